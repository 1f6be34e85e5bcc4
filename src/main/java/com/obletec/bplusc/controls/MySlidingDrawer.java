/*
 * A sliding drawer whose measured size leaves room for a topOffset gap next to the handle. Both
 * constructors read orientation and topOffset as raw ints from the android attribute namespace.
 * onMeasure gives the content what remains after the handle and offset, then sizes the drawer to
 * fit handle, offset and content together.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SlidingDrawer;

public class MySlidingDrawer extends SlidingDrawer {

	private int topOffset;
	private boolean vertical;

	public MySlidingDrawer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// A missing orientation counts as vertical and a missing topOffset as 0.
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
				ORIENTATION_VERTICAL);
		topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);
	}

	public MySlidingDrawer(Context context, AttributeSet attrs) {
		super(context, attrs);
		int orientation = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "orientation",
				ORIENTATION_VERTICAL);
		topOffset = attrs.getAttributeIntValue("http://schemas.android.com/apk/res/android", "topOffset", 0);
		vertical = (orientation == SlidingDrawer.ORIENTATION_VERTICAL);

	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
		int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);

		int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
		int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);

		int widthSize = 0;
		int heightSize = 0;

		final View handle = getHandle();
		// The handle is measured first because the content's share depends on its size.
		measureChild(handle, widthMeasureSpec, heightMeasureSpec);

		if (vertical) {
			// Example: height spec 800, handle 60 and topOffset 40 give the content 700 in the
			// same spec mode; the drawer's height is then 60 + 40 + the content's measured height.
			int height = heightSpecSize - handle.getMeasuredHeight()
					- topOffset;
			getContent().measure(widthMeasureSpec,
					MeasureSpec.makeMeasureSpec(height, heightSpecMode));
			heightSize = handle.getMeasuredHeight() + topOffset
					+ getContent().getMeasuredHeight();
			// Width is the larger of content and handle.
			widthSize = getContent().getMeasuredWidth();
			if (handle.getMeasuredWidth() > widthSize) {
				widthSize = handle.getMeasuredWidth();
			}
		} else {
			// Horizontal drawers split the width the same way, and height is the larger of content
			// and handle.
			int width = widthSpecSize - handle.getMeasuredWidth() - topOffset;
			getContent().measure(MeasureSpec.makeMeasureSpec(width, widthSpecMode),
					heightMeasureSpec);
			widthSize = handle.getMeasuredWidth() + topOffset
					+ getContent().getMeasuredWidth();
			heightSize = getContent().getMeasuredHeight();
			if (handle.getMeasuredHeight() > heightSize) {
				heightSize = handle.getMeasuredHeight();
			}
		}
		setMeasuredDimension(widthSize, heightSize);
	}
	
}
