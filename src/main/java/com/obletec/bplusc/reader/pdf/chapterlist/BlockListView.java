/*
 * A ListView that, on a key press, replays a stored touch event as a cancel, so any touch-driven
 * scroll stops before the key is handled.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.widget.ListAdapter;
import android.widget.ListView;

public class BlockListView extends ListView {

	public MotionEvent lastTouchEvent = null;
	
	public BlockListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onAttachedToWindow() {
		requestLayout();
		super.onAttachedToWindow();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		try {
			// Acts only once a caller has put an event in lastTouchEvent; that stored event is
			// itself changed to ACTION_CANCEL, and if anything throws, the trace is printed and
			// the key still goes to ListView.
			if(null != lastTouchEvent) {
				// Cancel ListView's scrolling
				lastTouchEvent.setAction(MotionEvent.ACTION_CANCEL);
				super.onTouchEvent(lastTouchEvent);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {

		return super.onTouchEvent(event);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {

		super.setAdapter(adapter);
	}
}
