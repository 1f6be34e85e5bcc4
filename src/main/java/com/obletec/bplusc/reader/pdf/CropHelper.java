/*
 * Turns raw touch events into taps. A touch counts as a tap when canTap holds at the down event,
 * it stays within touch slop of the down point, and no second pointer or cancel arrives before the
 * up. The up point is then matched against the zone rectangles from setCropRects. The listener
 * gets the first matching zone index, or ZONE_NONE.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.ViewConfiguration;

/**
 * Finds taps among the page gallery's touches and tells its {@link CropListener} which of the four
 * zones a tap hit.
 */
public class CropHelper {

	public static final int ZONE_NONE = -1;
	public static final int ZONE_TOP = 0;
	public static final int ZONE_BOTTOM = 1;
	public static final int ZONE_NEXT = 2;
	public static final int ZONE_PREVIOUS = 3;

	/**
	 * Indexed by the ZONE_ constants, so their values must stay 0 to 3; a null entry never
	 * matches.
	 */
	private final Rect[] zones = new Rect[4];
	/**
	 * The device's touch slop in pixels; a move beyond it on either axis ends the tap.
	 */
	private final int touchSlop;
	private CropListener listener;
	private float downX;
	private float downY;
	private boolean tapping;

	public CropHelper(Context context) {
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setCropListener(CropListener listener) {
		this.listener = listener;
	}

	/** The zones, in the order of the ZONE_ constants. */
	public final void setCropRects(Rect top, Rect bottom, Rect next, Rect previous) {
		zones[ZONE_TOP] = top;
		zones[ZONE_BOTTOM] = bottom;
		zones[ZONE_NEXT] = next;
		zones[ZONE_PREVIOUS] = previous;
	}

	/**
	 * @param canTap false while the touch is taken by something else (a page drag), which ends
	 *            the tap
	 */
	public final void handleTouchEvent(MotionEvent event, boolean canTap) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			tapping = canTap;
			break;
		case MotionEvent.ACTION_MOVE:
			// Each axis is tested on its own. Example with slop 8 and a down at (100, 100): a move
			// to (109, 100) ends the tap, and (107, 107) keeps it.
			if (!canTap || Math.abs(event.getX() - downX) > touchSlop
					|| Math.abs(event.getY() - downY) > touchSlop) {
				tapping = false;
			}
			break;
		case MotionEvent.ACTION_UP:
			// canTap is checked again at the up, so a drag that takes the touch at the last moment
			// still ends the tap. With no listener, nothing is reported.
			if (tapping && canTap && listener != null) {
				listener.onTap(zoneAt((int) event.getX(), (int) event.getY()));
			}
			tapping = false;
			break;
		case MotionEvent.ACTION_CANCEL:
		// A second finger or a cancel always ends the tap.
		case MotionEvent.ACTION_POINTER_DOWN:
			tapping = false;
			break;
		default:
			break;
		}
	}

	private int zoneAt(int x, int y) {
		for (int i = 0; i < zones.length; i++) {
			// Zones are tested in constant order, so where two overlap the lower index wins.
			if (zones[i] != null && zones[i].contains(x, y)) {
				return i;
			}
		}
		return ZONE_NONE;
	}
}
