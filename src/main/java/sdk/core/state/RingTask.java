/*
 * Saves the static ring value as a string under "ring", passing 37.
 */
package sdk.core.state;

import android.content.Context;

import sdk.core.push.client.protocol.message.ContextTask;

final class RingTask extends ContextTask {
	
	RingTask(Context context) {
		super(context);
	}

	@Override
	public void run() {
		SdkConfig.saveValue(SdkConfig.getInstance(), this.context, 37, "ring", String
				.valueOf(SdkConfig.ring));
	}
}
