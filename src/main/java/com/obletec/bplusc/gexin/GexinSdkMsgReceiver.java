package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private final String tag = "GexinSdkMsgReceiver";
	private final String payloadKey = "payload";
	private final String clientIdKey = "clientid";

	@Override
	public void onReceive(Context context, Intent intent) {
	}

}
