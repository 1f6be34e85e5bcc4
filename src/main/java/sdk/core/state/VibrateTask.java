/*
 * Saves the static vibrate value as a string under "vibrate", passing 38, at run time.
 */
package sdk.core.state;

import android.content.Context;

import sdk.core.push.client.protocol.message.ContextTask;

final class VibrateTask extends ContextTask {
	
	VibrateTask(Context context) {
		super(context);
	}

	@Override
	public void run() {
		SdkConfig.saveValue(SdkConfig.getInstance(), this.context, 38, "vibrate",
				String.valueOf(SdkConfig.vibrate));
	}
}
