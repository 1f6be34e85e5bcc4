/*
 * Turns a tap on the floating button into a request to the client: while stopping it only shows a
 * toast, while running it sets stopping and sends 5, and otherwise it sends 4 through the
 * Messenger registered by code 3.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.os.Message;
import android.os.RemoteException;
import android.view.View;

import com.chinamobile.ots.library.R;
import com.chinamobile.ots.util.common.ToastUtil;

class ButtonClickListener implements View.OnClickListener {

	final AutoEngineButtonService service;

	ButtonClickListener(AutoEngineButtonService service) {
		this.service = service;
	}

	@Override
	public void onClick(View v) {
		try {
			// stopping stays true until the client sends 6 or 7, so repeated taps show the toast
			// instead of resending 5.
			if (service.stopping) {
				ToastUtil.getInstance(service.getApplicationContext()).showToast(
						service.getString(R.string.stopping_test), 0);
			} else {
				if (service.running) {
					service.stopping = true;
					Message msg = Message.obtain(null, 5, 0, 0);
					service.clientMessenger.send(msg);
					ToastUtil.getInstance(service.getApplicationContext()).showToast(
							service.getString(R.string.stopping_test), 0);
				} else {
					Message msg = Message.obtain(null, 4, 0, 0);
					service.clientMessenger.send(msg);
				}
			}

		} catch (RemoteException e) {
			e.printStackTrace();
		}
	}
}
