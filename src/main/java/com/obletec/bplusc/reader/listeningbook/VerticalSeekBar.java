/*
 * Turns a standard seek bar into a vertical one whose minimum is at the bottom. Measurement and
 * size callbacks are given width and height swapped, drawing is rotated a quarter turn, and
 * touches are turned into progress from their vertical position. onTouchEvent drives
 * updateProgressFromTouch, which calls setProgress, and each progress change re-runs the swapped
 * size callback so the thumb is placed again. The tracking flag marks a drag in progress between
 * down and up; pendingDrag, touchDownY and touchSlop let a drag start only after the finger moves
 * past the slop distance.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.SeekBar;

public class VerticalSeekBar extends SeekBar {
	
	/**
	 * Added to the progress only when the touch lies inside the padded track; touches past either
	 * end give exactly 0 or the maximum.
	 */
	float offset;
    private boolean pendingDrag = false;
    private int touchSlop;
    private float touchDownY;
    private boolean tracking;

    public VerticalSeekBar(Context context) {
        super(context); 
        
    }

    public VerticalSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
       
    }

    public VerticalSeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle); 
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop(); 
    }

    private void disallowParentIntercept() {
        ViewParent parent = getParent();
        if (parent != null) {
            parent.requestDisallowInterceptTouchEvent(true);
        }
    }

    private void updateProgressFromTouch(MotionEvent event) {
        int height = getHeight() ;
    	int paddingTop = getPaddingTop();
    	int paddingBottom = getPaddingBottom();
    	// Length of the usable track after padding; in the rotated view the track runs along the
    	// height.
    	int progressHeight = height - paddingTop - paddingBottom;
        float progress = 0;
        float start = 0f;
        int y = (int) event.getY();
        if (y > height - paddingBottom)
            progress = 0.0f;
        else if (y < paddingTop)
            progress = 1.0f;
        else {
            // Inverts y so the bottom is 0 and the top is 1, e.g. height 200 with padding 10 on
            // each side and y 100 gives (180 - 100 + 10) / 180 = 0.5, so with max 100 the progress
            // becomes 50 plus offset.
            progress = (float) (progressHeight - y + paddingTop) / progressHeight;
            start = offset;
        }
        setProgress((int) (start + progress * getMax()));
    }

    protected synchronized void onDraw(Canvas canvas) {
        // Rotating by -90 degrees and then shifting by the height maps the superclass's
        // left-to-right drawing onto a bottom-to-top track inside the view's bounds.
        canvas.rotate(-90);
        canvas.translate(-getHeight(), 0);
        super.onDraw(canvas);
    }

    protected synchronized void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Measures as a horizontal bar with the specs swapped, then swaps the result back, so a
        // tall thin view is reported.
        super.onMeasure(heightMeasureSpec, widthMeasureSpec);
        setMeasuredDimension(getMeasuredHeight(), getMeasuredWidth());
    }

    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        // Passes swapped sizes so the superclass lays out its track and thumb as if the view were
        // horizontal, matching the rotated canvas.
        super.onSizeChanged(h, w, oldh, oldw);
    }

    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled())
            return false;

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // With a pending drag the down only records where it began; tracking starts in the
                // move branch once the slop is exceeded.
                if (pendingDrag)
                    touchDownY = event.getY();
                else {
                    setPressed(true);
                    invalidate();
                    tracking = true;
                    updateProgressFromTouch(event);

                    disallowParentIntercept();

                    onSizeChanged(getWidth(), getHeight(), 0, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
                if (tracking) {
                    updateProgressFromTouch(event);
                    tracking = false;
                    setPressed(false);
                } else {
                    // A tap that never started tracking still sets the progress at the release
                    // point; tracking is set around the update and cleared after it.
                    tracking = true;
                    updateProgressFromTouch(event);
                    tracking = false;
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                invalidate();
                break;
            case MotionEvent.ACTION_MOVE:
                if (tracking)
                    updateProgressFromTouch(event);
                else {
                    if (Math.abs(event.getY() - touchDownY) > touchSlop) {
                        setPressed(true);
                        invalidate();
                        tracking = true;
                        updateProgressFromTouch(event);

                        disallowParentIntercept();
                    }
                }
                onSizeChanged(getWidth(), getHeight(), 0, 0);
                break;
        }
        // Every event is consumed while the view is enabled, so it keeps receiving the rest of the
        // gesture.
        return true;
    }

    public synchronized void setProgress(int progress) {
        super.setProgress(progress);
        // Re-running the swapped size callback after every change, including changes set from
        // code, keeps the thumb in step with the rotated track.
        onSizeChanged(getWidth(), getHeight(), 0, 0);
    }
}
