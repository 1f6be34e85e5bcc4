/*
 * Base for service-bound tasks. Both handlers return true by default, and execute() runs run() at
 * most once.
 */
package sdk.core.task;

import com.igexin.sdk.SdkMainService;

import sdk.net.socket.event.Event;
import sdk.net.socket.event.RequestContext;

public abstract class BaseTask {

	protected SdkMainService service;
	protected boolean executed;

	public BaseTask(SdkMainService service) {
		this.service = service;
	}

	public abstract void start();

	public boolean onMessage(Object event, RequestContext requestContext) {
		return true;
	}

	public boolean onEvent(Event requestEvent, RequestContext requestContext) {
		return true;
	}

	public abstract void run();

	public final void execute() {
		if (!executed) {
			run();
			// The flag is set after run(), so if run() throws it stays false and a later execute()
			// calls run() again.
			executed = true;
		}
	}

	public final boolean isExecuted() {
		return executed;
	}
}
