/*
 * Lays its children out as a sliding drawer. The first child is measured to 5/6 of the screen and
 * placed at x 0, while the last child is shifted right by offset. Touches are intercepted to start
 * horizontal drags, and onTouchEvent moves offset with the finger. On release, moveTo snaps the
 * content fully open or shut and tells the DrawerListener when the state flips.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;

/**
 * The root view of a reader: the first child (the chapter list) lies under the second (the
 * reading content). Dragging the content to the right, while sliding is allowed, uncovers the
 * chapter list; dragging it back or tapping the uncovered content covers it again.
 */
public class ReaderLifecycle extends ViewGroup {

	/** Told when the chapter list is uncovered or covered again. */
	public interface DrawerListener {
		void onDrawerOpened();

		void onDrawerClosed();
	}

	private final int screenWidth;
	private final int panelWidth;
	private final int touchSlop;
	private int offset;
	private boolean open;
	private boolean slidable = true;
	private boolean dragging;
	private float downX;
	private float downY;
	private int downOffset;
	private DrawerListener drawerListener;

	public ReaderLifecycle(Context context, int screenWidth) {
		super(context);
		this.screenWidth = screenWidth;
		// For example, a 1080 px screen gives a 900 px panel, and the content never slides further
		// than that.
		this.panelWidth = screenWidth * 5 / 6;
		this.touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	public final void setDrawerListener(DrawerListener listener) {
		this.drawerListener = listener;
	}

	/** Whether a drag may uncover the chapter list. */
	public final void setSlidable(boolean slidable) {
		this.slidable = slidable;
	}

	public final boolean isChapterListOpen() {
		return open;
	}

	public final void closeChapterList() {
		moveTo(0);
	}

	/** A new book or chapter is opened: the content covers the list again. */
	public final void onNewIntent() {
		moveTo(0);
	}

	public final void onResume() {
		refresh();
	}

	/** Lays the children out again (after a skin or size change). */
	public final void refresh() {
		requestLayout();
		invalidate();
	}

	/** Covers the list at once, without telling the listener. */
	public final void reset() {
		// Unlike moveTo, this tells the listener nothing, even when the list was open.
		open = false;
		dragging = false;
		offset = 0;
		requestLayout();
	}

	/**
	 * The listener hears only a real change, so moving to 0 while already closed reports nothing.
	 */
	private void moveTo(int target) {
		boolean wasOpen = open;
		offset = target;
		open = target > 0;
		requestLayout();
		if (drawerListener != null && wasOpen != open) {
			if (open) {
				drawerListener.onDrawerOpened();
			} else {
				drawerListener.onDrawerClosed();
			}
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = MeasureSpec.getSize(widthMeasureSpec);
		int height = MeasureSpec.getSize(heightMeasureSpec);
		if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
			width = screenWidth;
		}
		for (int i = 0; i < getChildCount(); i++) {
			// The first child is narrowed to the panel width only when there are two or more
			// children; a single child fills the width.
			int childWidth = i == 0 && getChildCount() > 1 ? Math.min(panelWidth, width) : width;
			getChildAt(i).measure(MeasureSpec.makeMeasureSpec(childWidth, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
		}
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int count = getChildCount();
		for (int i = 0; i < count; i++) {
			View child = getChildAt(i);
			int left = i == count - 1 && count > 1 ? offset : 0;
			child.layout(left, 0, left + child.getMeasuredWidth(), child.getMeasuredHeight());
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downY = event.getY();
			downOffset = offset;
			dragging = false;
			// a tap on the uncovered content covers the list again
			return open && downX >= offset;
		case MotionEvent.ACTION_MOVE:
			float dx = event.getX() - downX;
			// A drag starts only when four things hold: sliding is allowed or the list is open;
			// the finger has moved past the touch slop; it moved more sideways than up or down;
			// and, while the list is closed, it moved to the right.
			if ((slidable || open) && Math.abs(dx) > touchSlop
					&& Math.abs(dx) > Math.abs(event.getY() - downY) && (open || dx > 0)) {
				dragging = true;
			}
			return dragging;
		default:
			return false;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downX = event.getX();
			downOffset = offset;
			// Returning false when the list is closed and sliding is not allowed stops the rest of
			// the gesture from arriving here, so the move branch needs no slidable test.
			return open || slidable;
		case MotionEvent.ACTION_MOVE:
			if (dragging || Math.abs(event.getX() - downX) > touchSlop) {
				dragging = true;
				// Offset follows the finger relative to where it was at touch down, clamped to the
				// range 0 to panelWidth.
				offset = Math.max(0, Math.min(panelWidth, downOffset + (int) (event.getX() - downX)));
				requestLayout();
			}
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (dragging) {
				dragging = false;
				// The content snaps open past a third of the panel. With a 900 px panel, an offset
				// of 350 opens fully and an offset of 250 closes.
				moveTo(offset > panelWidth / 3 ? panelWidth : 0);
			} else if (open) {
				// A touch that never became a drag while the list was open is treated as a tap,
				// and it covers the list.
				moveTo(0);
			}
			return true;
		default:
			return true;
		}
	}
}
