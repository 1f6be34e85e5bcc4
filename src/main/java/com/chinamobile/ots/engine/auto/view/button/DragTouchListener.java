/*
 * Drags the main button under the finger and, on release, either stops the service when the finger
 * is within 100 px of the bottom-right corner or records the drop point. It then hands touch
 * handling to the swipe listener.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.graphics.Point;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

class DragTouchListener implements View.OnTouchListener {

	final AutoEngineButtonService service;

	float[] downPosition = new float[]{0, 0};

	DragTouchListener(AutoEngineButtonService service) {
		this.service = service;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		service.mainButton.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// Finger offset inside the view, subtracted later from the raw screen position.
			downPosition[0] = event.getX();
			downPosition[1] = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:

			// For example, raw (500, 800) with offset (30, 40) gives (470, 760), which moveButton
			// then treats as the button centre.
			int cursor_x = (int) (event.getRawX() - downPosition[0]);
			int cursor_y = (int) (event.getRawY() - downPosition[1]);
			service.moveButton(service.mainButton, cursor_x, cursor_y);
			break;
		case MotionEvent.ACTION_UP:

			// On a 1080x1920 screen, this needs rawX > 980 and rawY > 1820.
			if (event.getRawX() > service.screenWidth - 100 && event.getRawY() > service.screenHeight - 100)
				service.stopSelf();
			else {
				int x = (int) event.getRawX();
				int y = (int) event.getRawY();
				
				service.mainButton.position = new Point(x, y);
			}
			
			service.mainButton.button.setOnTouchListener(service.swipeTouchListener);
			// Returns false on release so the view's own handling of the up event still runs.
			return false;
		}
		return true;
	}
}
