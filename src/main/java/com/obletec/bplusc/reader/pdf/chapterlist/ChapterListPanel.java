/*
 * Frame with two children. The first is the list, 80% of the screen wide and hidden at start; the
 * second is the reader, full size above it. Opening shows the list and shifts the reader right by
 * the list width, and closing shifts it back and hides the list; each change tells the
 * ViewListener. While scrolling is enabled and the list is shown, touches on the reader's visible
 * part are taken by the panel, and lifting a finger there closes the list.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.obletec.bplusc.reader.pdf.view.ViewController;
import com.obletec.bplusc.reader.pdf.view.ViewListener;

/**
 * Holds the chapter list under the reader: opening the list slides the reader to the right and
 * shows the list on the left; a tap on the reader's part closes it again.
 */
public class ChapterListPanel extends FrameLayout implements ViewController {

	/** Share of the screen width the list takes. */
	private static final float LIST_RATIO = 0.8f;

	private int listWidth;
	private boolean listShown = false;
	private boolean scrollEnabled = false;
	private ViewListener viewListener;

	public ChapterListPanel(Context context, int screenWidth) {
		super(context);
		// Example: a screen 1080 px wide gives a list 864 px wide, which leaves 216 px of the
		// shifted reader visible.
		listWidth = (int) (screenWidth * LIST_RATIO);
	}

	/** The first view added is the list, the second the reader. */
	@Override
	public void addView(View child) {
		// The order of adding matters. The first child becomes the list, every later one is full
		// size, and opening and closing assume the reader is child 1.
		if (getChildCount() == 0) {
			super.addView(child, new LayoutParams(listWidth, LayoutParams.MATCH_PARENT));
			child.setVisibility(View.INVISIBLE);
		} else {
			super.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
	}

	@Override
	public void setViewListener(ViewListener listener) {
		viewListener = listener;
	}

	public final boolean isListShown() {
		return listShown;
	}

	public final void openList() {
		// Both children are needed. The call is ignored when fewer have been added or the list is
		// already shown, so the listener is not told twice.
		if (listShown || getChildCount() < 2) {
			return;
		}
		listShown = true;
		getChildAt(0).setVisibility(View.VISIBLE);
		// The translation moves the reader without a new layout pass.
		getChildAt(1).setTranslationX(listWidth);
		if (viewListener != null) {
			viewListener.onViewShown();
		}
	}

	public final void closeList() {
		if (!listShown || getChildCount() < 2) {
			return;
		}
		listShown = false;
		getChildAt(1).setTranslationX(0);
		getChildAt(0).setVisibility(View.INVISIBLE);
		if (viewListener != null) {
			viewListener.onViewHidden();
		}
	}

	/** While enabled, the shown list can be closed from the reader's part. */
	public final void setScrollEnabled(boolean enabled) {
		scrollEnabled = enabled;
	}

	public final void onScreenWidthChanged(Context context, int screenWidth) {
		listWidth = (int) (screenWidth * LIST_RATIO);
		if (getChildCount() > 0) {
			// The list's layout params are changed in place and a layout is requested. A shown
			// list also moves the reader to the new width.
			getChildAt(0).getLayoutParams().width = listWidth;
			getChildAt(0).requestLayout();
		}
		if (listShown && getChildCount() > 1) {
			getChildAt(1).setTranslationX(listWidth);
		}
	}

	/** Brings the list's bookmarks up to date. */
	public final void refresh() {
		// Only a ChapterListView as the first child has bookmarks to refresh; any other view is
		// left alone.
		if (getChildCount() > 0 && getChildAt(0) instanceof ChapterListView) {
			((ChapterListView) getChildAt(0)).refreshBookmarks();
		}
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		// Touches at x >= listWidth fall on the shifted reader, and taking them keeps the reader
		// from acting while the list is open.
		return listShown && scrollEnabled && ev.getX() >= listWidth;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (listShown && scrollEnabled) {
			// Only an up at or right of listWidth closes the list, and every event is consumed in
			// the meantime.
			if (event.getAction() == MotionEvent.ACTION_UP && event.getX() >= listWidth) {
				closeList();
			}
			return true;
		}
		return super.onTouchEvent(event);
	}
}
