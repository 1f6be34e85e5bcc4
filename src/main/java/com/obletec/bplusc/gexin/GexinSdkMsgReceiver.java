package com.obletec.bplusc.gexin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.util.Logger;

import java.io.UnsupportedEncodingException;

public class GexinSdkMsgReceiver extends BroadcastReceiver {
	private final String tag = "GexinSdkMsgReceiver";
	private final String payloadKey = "payload";
	private final String clientIdKey = "clientid";

	/**
	 * From the push SDK: "action" 10001 brings a payload (a notice, or several, shown as a
	 * notification), 10002 the client id of this device.
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		switch (bundle.getInt("action")) {
		case 10001:
			byte[] payload = bundle.getByteArray(payloadKey);
			if (payload != null) {
				try {
					GexinManager.getInstance(context).handlePayload(new String(payload, "UTF-8"));
				} catch (UnsupportedEncodingException e) {
					Logger.error(tag, e.toString());
				}
			}
			break;
		case 10002:
			Logger.info(tag, "push client id " + bundle.getString(clientIdKey));
			break;
		default:
			break;
		}
	}

}
