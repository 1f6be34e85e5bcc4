/*
 * Saves the static lastOfflineTime as a string under "lastOfflineTime", passing 18, reading it at
 * run time.
 */
package sdk.core.state;

import android.content.Context;

import sdk.core.push.client.protocol.message.ContextTask;

final class LastOfflineTask extends ContextTask {
	
	LastOfflineTask(Context context) {
		super(context);
	}

	@Override
	public void run() {
		SdkConfig.saveValue(SdkConfig.getInstance(), this.context, 18, "lastOfflineTime",
				String.valueOf(SdkConfig.lastOfflineTime));
	}
}
