/*
 * Saves the static registerId as a string under "registerid", passing 21 and the SdkConfig given
 * at construction.
 */
package sdk.core.state;

import android.content.Context;

import sdk.core.push.client.protocol.message.ContextTask;

class RegisterIdTask extends ContextTask {
	
	final SdkConfig owner;

	RegisterIdTask(SdkConfig owner, Context context) {
		super(context);
		this.owner = owner;
	}

	@Override
	public void run() {
		SdkConfig.saveValue(this.owner, this.context, 21, "registerid", String
				.valueOf(SdkConfig.registerId));
	}
}
