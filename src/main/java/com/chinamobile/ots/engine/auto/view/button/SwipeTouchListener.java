/*
 * Classifies each gesture by raw movement from the down point: both axes over 50 px sets swiped,
 * one axis over 50 sets direction 1 (horizontal) or 2 (vertical), and anything else sets 0. On
 * release it returns true only for a single-axis swipe, consuming the event. Otherwise it returns
 * false, letting the button's normal click handling run.
 */
package com.chinamobile.ots.engine.auto.view.button;

import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;

class SwipeTouchListener implements View.OnTouchListener {

	final AutoEngineButtonService service;

	float[] downPosition = new float[]{0, 0};
	boolean swiped = false;
	int swipeDirection = 0;

	SwipeTouchListener(AutoEngineButtonService service) {
		this.service = service;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		service.mainButton.layoutParams.gravity = Gravity.LEFT | Gravity.TOP;

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPosition[0] = event.getRawX();
			downPosition[1] = event.getRawY();
			swiped = false;
			swipeDirection = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			int cursor_x = (int) (event.getRawX() - downPosition[0]);
			int cursor_y = (int) (event.getRawY() - downPosition[1]);
			// swiped latches for the rest of the gesture, but direction follows the latest move.
			// For example, dx 60 with dy 20 gives direction 1, and a later dx 10 resets it to 0.
			if (Math.abs(cursor_x) > 50 && Math.abs(cursor_y) > 50) {
				swiped = true;
			} else if (Math.abs(cursor_x) > 50) {
				swipeDirection = 1;
			} else if (Math.abs(cursor_y) > 50) {
				swipeDirection = 2;
			} else {
				swipeDirection = 0;
			}
			break;
		case MotionEvent.ACTION_UP:
			// A diagonal or too-short movement is passed on; only direction 1 or 2 reaches the
			// final true.
			if(swiped || swipeDirection <= 0)
				return false;
			if(swipeDirection != 1 && swipeDirection != 2)
				return false;
			return true;
		}
		return false;
	}
}
