/*
 * Keeps the context passed at construction for subclasses, whose run() does the work, so the task
 * can be handed to anything that takes a Runnable.
 */
package sdk.core.push.client.protocol.message;

import android.content.Context;

/** A unit of work that needs the app's context. */
public abstract class ContextTask implements Runnable {
	protected Context context;

	public ContextTask(Context context) {
		this.context = context;
	}

	public abstract void run();
}
