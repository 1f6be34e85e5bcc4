/*
 * On a long press, vibrates for 50 ms and swaps the button's touch listener for the service's
 * shared drag listener, so the following moves drag the button. Returning true consumes the long
 * press, so no click follows.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.content.Context;
import android.os.Vibrator;
import android.view.View;

class ButtonLongClickListener implements View.OnLongClickListener {

	final AutoEngineButtonService service;
	private final AutoEngineButtonService.FloatingButton floatingButton;

	ButtonLongClickListener(AutoEngineButtonService service, AutoEngineButtonService.FloatingButton floatingButton) {
		this.service = service;
		this.floatingButton = floatingButton;
	}

	@Override
	public boolean onLongClick(View v) {
		Vibrator vibrator = (Vibrator) service.getApplication().getSystemService(Context.VIBRATOR_SERVICE);
		vibrator.vibrate(50);
		floatingButton.button.setOnTouchListener(service.dragTouchListener);
		return true;
	}
}
