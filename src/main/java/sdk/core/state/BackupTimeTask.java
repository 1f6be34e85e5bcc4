/*
 * Saves the static lastChange2BackupTime as a string under "lastChange2BackupTime", passing 19,
 * when run() executes.
 */
package sdk.core.state;

import android.content.Context;

import sdk.core.push.client.protocol.message.ContextTask;

final class BackupTimeTask extends ContextTask {
	
	BackupTimeTask(Context context) {
		super(context);
	}

	@Override
	public void run() {
		SdkConfig.saveValue(SdkConfig.getInstance(), this.context, 19,
				"lastChange2BackupTime",
				String.valueOf(SdkConfig.lastChange2BackupTime));
	}
}
