/*
 * Pages a row of tab views sideways, three tabs to a page, by scrolling itself one view-width per
 * page. Touches reach onInterceptTouchEvent first, which uses the slop to decide whether to claim
 * a horizontal drag. onTouchEvent then follows the finger within one page of currentItem and, on
 * release, picks the next, previous or same page through setCurrentItemInternal. That method
 * starts a Scroller animation that computeScroll advances each frame until completeScroll snaps it
 * to its end. Both touch paths share scrollState, the drag flags and lastMotionX, and a
 * TabMoveHandler, when set, hears of each touch, scroll step and layout.
 */
package com.obletec.bplusc.controls;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.Scroller;

import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.VelocityTrackerCompat;
import android.support.v4.view.ViewConfigurationCompat;

import com.obletec.bplusc.util.Logger;

public class CMTopMoveTabView extends ViewGroup {
    private Scroller scroller;
    /**
     * Static and reassigned by each constructor call, so it holds the most recently built view.
     */
    private static CMTopMoveTabView instance;
    /**
     * Direction of the last drag step or chosen fling: true when the content moves toward a higher
     * page. It is passed on to the move handler's onScroll.
     */
    private boolean scrollForward = true;
    /**
     * True only while settling after a release that changed the page; reset on each down, cancel
     * and snap-back.
     */
    private boolean smoothScroll = false;

    /**
     * Page index, not tab index: setCurrentItemInternal keeps it between 0 and (count + 2) / 3 -
     * 1, one page per three tabs.
     */
    private int currentItem;

    private TabAdapter adapter;

    private OnTabChangeListener tabChangeListener;

    public final int getCurrentItem() {
        return currentItem;
    }

    /**
     * While true, addView adds without a new layout request and measures the child with the stored
     * specs.
     */
    private boolean inLayout;

    private boolean scrollActive;

    /**
     * Paging slop in pixels; horizontal travel must exceed it, and also exceed the vertical
     * travel, before a drag starts.
     */
    private int touchSlop;

    /**
     * X of the down event; compared with lastMotionX on release to measure the drag distance.
     */
    private float initialMotionX;

    /**
     * X of the tracked pointer at the last handled step; during a drag it also carries the
     * sub-pixel part that scrollTo drops.
     */
    private float lastMotionX;

    /**
     * Set only on a down seen by onInterceptTouchEvent, so vertical travel is measured from that
     * point.
     */
    private float lastMotionY;

    /**
     * -1 when no gesture is tracked; set on down and on pointer changes, cleared on up and cancel.
     */
    private int activePointerId = -1;

    private int minFlingVelocity;

    private int maxFlingVelocity;

    private VelocityTracker velocityTracker;

    /**
     * Horizontal velocity in pixels per second from the last drag release.
     */
    private int flingVelocity;

    /**
     * True from the start of a page animation until completeScroll ends it.
     */
    private boolean isAnimating;
    private boolean isBeingDragged;
    /**
     * Set when a gesture first moves vertically past the slop; onInterceptTouchEvent then declines
     * every later event until up or cancel.
     */
    private boolean isUnableToDrag;

    public CMTopMoveTabView(Context context, AttributeSet attributeset) {
        super(context, attributeset);
        instance = this;
        // ViewGroups skip onDraw by default; this turns drawing back on.
        setWillNotDraw(false);
        scroller = new Scroller(getContext());
        ViewConfiguration configuration = ViewConfiguration.get(getContext());
        // Slop and fling bounds come from ViewConfiguration, already scaled to the screen density.
        touchSlop = ViewConfigurationCompat.getScaledPagingTouchSlop(configuration);
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity();
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * 0 idle, 1 dragging, 2 settling in a page animation, as set by the touch and scroll code
     * below.
     */
    private int scrollState = 0;

    private void setScrollState(int state) {
        if (scrollState == state)
            return;
        scrollState = state;
        if (tabChangeListener != null)
            ;
    }

    /**
     * When the lifted pointer is the tracked one, tracking passes to another of the first two
     * pointers, so lastMotionX continues from a finger still down.
     */
    private void onSecondaryPointerUp(MotionEvent motionevent) {
        int pointerIndex = MotionEventCompat.getActionIndex(motionevent);
        int pointerId = MotionEventCompat.getPointerId(motionevent, pointerIndex);
        if (pointerId == activePointerId) {
            // Another pointer takes over as the active one
            int newPointerIndex;
            if (pointerIndex == 0)
                newPointerIndex = 1;
            else
                newPointerIndex = 0;
            lastMotionX = MotionEventCompat.getX(motionevent, newPointerIndex);
            activePointerId = MotionEventCompat.getPointerId(motionevent, newPointerIndex);
            // Clearing the tracker keeps the new finger's velocity from mixing with the old
            // finger's samples.
            if (velocityTracker != null)
                velocityTracker.clear();
        }
    }

    private void setScrollActive(boolean active) {
        if (scrollActive != active) {
            scrollActive = active;
        }
    }

    /**
     * Clamps the page to the valid range and stores it. It then animates the scroll to width *
     * item over 1000 ms, or snaps if the view is already there; computeScroll carries the
     * animation.
     */
    private void setCurrentItemInternal(int item) {
        // With no adapter or no tabs nothing moves and currentItem is left as is.
        if (adapter != null && adapter.getCount() > 0) {
            // Example: 7 tabs give (7 + 2) / 3 = 3 pages, so item 5 becomes 2 and -1 becomes 0.
            if (item < 0)
                item = 0;
            else if (item >= (adapter.getCount() + 2) / 3)
                item = (adapter.getCount() + 2) / 3 - 1;
            boolean pageChanged = currentItem != item;
            currentItem = item;
            int width = getWidth();
            int destX = width * item;
            // Without children currentItem is updated but the scroll position is not.
            if (getChildCount() == 0) {
                setScrollActive(false);
            } else {
                int scrollX = getScrollX();
                int scrollY = getScrollY();
                // dy always brings the vertical scroll back to 0. Example: width 720, item 1 and
                // scrollX 500 give dx = 220.
                int dx = destX - scrollX;
                int dy = 0 - scrollY;
                if (dx == 0 && dy == 0) {
                    completeScroll();
                } else {
                    setScrollActive(true);
                    isAnimating = true;
                    // State 2 marks a settle, which lets a down during it turn straight into a
                    // drag.
                    setScrollState(2);
                    scroller.startScroll(scrollX, scrollY, dx, dy, 1000);
                    // Invalidating makes the framework call computeScroll, which advances the
                    // Scroller frame by frame.
                    invalidate();
                }
            }
            if (pageChanged && tabChangeListener != null)
                ;
        } else {
            setScrollActive(false);
        }
    }

    /**
     * Ends a running page animation by jumping to the Scroller's end position and returns the
     * state to idle. abortAnimation moves the Scroller's current position to its final one.
     */
    private void completeScroll() {
        if (isAnimating) {
            setScrollActive(false);
            scroller.abortAnimation();
            int oldX = getScrollX();
            int oldY = getScrollY();
            int x = scroller.getCurrX();
            int y = scroller.getCurrY();
            if (oldX != x || oldY != y)
                scrollTo(x, y);
            setScrollState(0);
        }
        // In linear mode isAnimating stays set, so a later completeScroll repeats the snap.
        if (!isLinearLayout)
            isAnimating = false;
    }

    /**
     * Clears both drag flags and returns the velocity tracker to its pool; onTouchEvent obtains a
     * new one on the next event.
     */
    private void endDrag() {
        isBeingDragged = false;
        isUnableToDrag = false;
        if (velocityTracker != null) {
            velocityTracker.recycle();
            velocityTracker = null;
            return;
        }
    }

    /**
     * Exact specs from the last onMeasure, reused to measure views added during layout.
     */
    private int childWidthSpec;
    private int childHeightSpec;

    @Override
    public void addView(View view, int i, android.view.ViewGroup.LayoutParams layoutparams) {
        // addViewInLayout adds without requesting another layout pass, so the child is measured
        // here by hand.
        if (inLayout) {
            addViewInLayout(view, i, layoutparams);
            view.measure(childWidthSpec, childHeightSpec);
            return;
        } else {
            super.addView(view, i, layoutparams);
            return;
        }
    }

    /**
     * Skips forwarding the next intercepted event to the move handler; the flag resets itself on
     * that event.
     */
    public final void disableIntercept() {
        interceptEnabled = false;
    }

    /**
     * Skips forwarding the next touch event to the move handler; the flag resets itself on that
     * event.
     */
    public final void disableTouch() {
        touchEnabled = false;
    }

    /**
     * The framework calls this after each invalidate while settling. It reports progress to the
     * move handler, moves to the Scroller's next position and invalidates again, ending in
     * completeScroll once the Scroller finishes.
     */
    @Override
    public void computeScroll() {
        if (!scroller.isFinished()) {
            // -1 means no progress could be computed, as when the animation has no horizontal
            // distance.
            float scrollLocation = -1f;
            if (!scroller.isFinished() && scroller.getFinalX() - scroller.getStartX() != 0) {
                // Fraction of the horizontal distance covered, made positive: from 0 to 720 with
                // currX 180 it is 0.25. It is read before computeScrollOffset, so it lags the new
                // position by one frame.
                scrollLocation = (float) (1 * (scroller.getCurrX() - scroller.getStartX())
                        / ((float) (scroller.getFinalX())
                        - 1 * (scroller.getStartX())));
                if (scrollLocation < 0)
                    scrollLocation = -scrollLocation;
            }
            if (moveHandler != null)
                moveHandler.onScroll(scrollForward, true, smoothScroll, scrollLocation);
            // computeScrollOffset returns false once the animation has ended, which falls through
            // to completeScroll.
            if (scroller.computeScrollOffset()) {
                int oldX = getScrollX();
                int oldY = getScrollY();
                int x = scroller.getCurrX();
                int y = scroller.getCurrY();
                if (oldX != x || oldY != y)
                    scrollTo(x, y);
                if (tabChangeListener != null)
                    getWidth();
                invalidate();
                return;
            }
        }
        completeScroll();
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    private boolean interceptEnabled = true;

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (interceptEnabled) {
            if (moveHandler != null)
                moveHandler.onInterceptTouch(ev);
        } else {
            interceptEnabled = true;
        }

        Logger.debug("FFF", "onInterceptTouchEvent");
        boolean flag = true;
        // Masking drops the pointer index from the action: 0 down, 1 up, 2 move, 3 cancel, 6
        // pointer up.
        int action = ev.getAction() & 255;
        // On up or cancel the gesture is released and the children keep it.
        if (action == 3 || action == 1) {	// 松手
            Logger.debug("FFF", "onInterceptTouchEvent# MotionEvent.ACTION_UP#Release the drag");
            isBeingDragged = false;
            isUnableToDrag = false;
            activePointerId = -1;
            return false;
        }
        // After the down, an earlier decision stands: a drag keeps being intercepted and a
        // vertical gesture is left to the children.
        if (action != 0) {
            if (isBeingDragged) {
                Logger.debug("FFF", "action != MotionEvent.ACTION_DOWN #mIsBeingDragged #Intercept returning true!");
                return flag;
            }
            if (isUnableToDrag) {
                Logger.debug("FFF", "action != MotionEvent.ACTION_DOWN #mIsUnableToDrag #Intercept returning false!");
                return false;
            }
        }
        switch (action) {
            default:
                break;

            case 0: // '\0'
                smoothScroll = false;
                float downX = ev.getX();
                lastMotionX = downX;
                initialMotionX = downX;
                float downY = ev.getY();
                lastMotionY = downY;
                activePointerId = MotionEventCompat.getPointerId(ev, 0);
                // A down during a settle is taken as a drag at once instead of being passed to the
                // children.
                if (scrollState == 2) {
                    isBeingDragged = true;
                    isUnableToDrag = false;
                    setScrollState(1);
                } else {
                    // Otherwise any animation is snapped to its end before the children see the
                    // touch.
                    completeScroll();
                    isBeingDragged = false;
                    isUnableToDrag = false;
                }
                Logger.debug("FFF", (new StringBuilder()).append("Down at ").append(lastMotionX).append(",").append(lastMotionY).append(" mIsBeingDragged=").append(isBeingDragged).append("mIsUnableToDrag=").append(isUnableToDrag).toString());
                break;

            case 2: // '\002'
                int pointerId = activePointerId;
                // Without a tracked pointer, moves are ignored except on very old platform levels.
                if (pointerId != -1 || Build.VERSION.SDK_INT <= 4) {
                    int pointerIndex = MotionEventCompat.findPointerIndex(ev, pointerId);
                    float x = MotionEventCompat.getX(ev, pointerIndex);
                    // Both deltas are measured from the down point, because lastMotionX and
                    // lastMotionY are not updated until a drag starts.
                    float deltaX = Math.abs(x - lastMotionX);
                    float y = MotionEventCompat.getY(ev, pointerIndex);
                    float deltaY = Math.abs(y - lastMotionY);
                    Logger.debug("FFF", (new StringBuilder()).append("Moved x to ").append(x).append(",").append(y).append(" diff=").append(deltaX).append(",").append(deltaY).append(", mLastMotionX=#").append(lastMotionX).toString());
                    // Example: touchSlop 16, dx 20 and dy 5 start a drag; dx 5 and dy 20 mark the
                    // gesture as vertical.
                    if (deltaX > (float) touchSlop && deltaX > deltaY) {
                        Logger.debug("FFF", "Starting drag onInterceptTouchEvent!");
                        isBeingDragged = true;
                        setScrollState(1);
                        lastMotionX = x;
                        setScrollActive(true);
                    } else if (deltaY > (float) touchSlop) {
                        Logger.debug("FFF", "Starting unable to drag!");
                        isUnableToDrag = true;
                    }
                }
                break;

            case 6: // '\006'
                onSecondaryPointerUp(ev);
                break;
        }

        Logger.info("zzh", "TopMoveTabView onInterceptTouchEvent " + isBeingDragged);
        return isBeingDragged;
    }

    private boolean touchEnabled = true;
    boolean measureEnabled = false;
    /**
     * Optional observer of touches, scroll steps and layout; each call to it is skipped when null.
     */
    private TabMoveHandler moveHandler;
    /**
     * Switches layout between one child per page and three children per page; it also stops
     * completeScroll from clearing isAnimating.
     */
    private boolean isLinearLayout = false;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int childCount = getChildCount();
        int width = r - l;
        Logger.verbose("FFF", "#onLayout in ----changed== " + changed
                + " l# " + l
                + " t# " + t
                + " r# " + r
                + " b# " + b
                + " #width= " + width);

        if (isLinearLayout) {	// 线性tab
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                // 8 is View.GONE; gone children are not placed.
                if (child.getVisibility() == 8) {
                    continue;
                }
                // Each child is measured to one page, so scrolling by width brings the next child
                // into view.
                int childLeft = getPaddingLeft() + i * width;
                int childTop = getPaddingTop();
                Logger.verbose("FFF", "Positioning #" + i + "  l# " + childLeft + " t# " + childTop
                        + " r# " + childLeft + child.getMeasuredWidth()
                        + " b# " + (childTop + child.getMeasuredHeight()));
                child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
            }
            // Because of this early return, onLayoutFinished is reached only in three-tab mode.
            return;
        } else {	// 3 tab
            for (int i = 0; i < childCount; i++) {
                View child = getChildAt(i);
                if (child.getVisibility() == 8) {
                    continue;
                }
                // Example: width 720 gives i = 0 and 1 offset 0, and i = 2, 3 and 4 offset 720.
                int pageRowId = ((i + 1) / 3) * width;	// 第几页
                if (i % 3 == 0) {
                    int childLeft = pageRowId + getPaddingLeft();
                    int childTop = getPaddingTop();
                    child.layout(childLeft, childTop, childLeft + child.getMeasuredWidth(), childTop + child.getMeasuredHeight());
                } else if (i % 3 == 1) {
                    // The neighbour is looked up by view id i - 1, so this relies on children
                    // having ids that match their indexes.
                    View leftView = findViewById(i - 1);
                    int leftViewWidth = leftView.getMeasuredWidth();
                    // Example: width 720, neighbour width 200, page offset 0: (720 - 200) / 2 +
                    // 200 + 180 = 640.
                    int middleViewXPosition = pageRowId + (width - leftViewWidth) / 2 + leftViewWidth + width / 4;
                    int childLeft = getPaddingLeft() + middleViewXPosition;
                    int childTop = getPaddingTop();
                    Logger.debug("FFF",
                            "i=" + i + "#middleViewWidth=" + leftViewWidth
                                    + "#child.getMeasuredWidth()="
                                    + child.getLayoutParams().width + "#leftDiff="
                                    + middleViewXPosition);
                    // These children are sized from their layout params, not from their measured
                    // size.
                    child.layout(childLeft, childTop, childLeft + child.getLayoutParams().width, childTop + child.getLayoutParams().height);
                } else if (i % 3 == 2) {
                    // The neighbour here is looked up by view id i + 1.
                    View rightView = findViewById(i + 1);
                    int rightViewWidth = rightView.getMeasuredWidth();
                    // Example: width 720, neighbour width 200, own width 100, offset 0: 260 - 100
                    // - 180 = -20.
                    int rightViewXPosition = pageRowId + (width - rightViewWidth) / 2 - child.getLayoutParams().width - width / 4;
                    int childLeft = getPaddingLeft() + rightViewXPosition;
                    int childTop = getPaddingTop();
                    Logger.debug("FFF",
                            "i=" + i + "#middleViewWidth=" + rightViewWidth
                                    + "#child.getMeasuredWidth()="
                                    + child.getLayoutParams().width + "#leftDiff="
                                    + rightViewXPosition);
                    child.layout(childLeft, childTop, childLeft + child.getLayoutParams().width, childTop + child.getLayoutParams().height);
                }
            }
        }

        if (moveHandler != null)
            moveHandler.onLayoutFinished();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = getDefaultSize(0, widthMeasureSpec);
        int heightSize = getDefaultSize(0, heightMeasureSpec);
        setMeasuredDimension(widthSize, heightSize);
        // 0x40000000 is MeasureSpec.EXACTLY; the specs are kept for addView during layout.
        childWidthSpec = android.view.View.MeasureSpec.makeMeasureSpec((getMeasuredWidth() - getPaddingLeft()) - getPaddingRight(), 0x40000000);
        childHeightSpec = android.view.View.MeasureSpec.makeMeasureSpec((getMeasuredHeight() - getPaddingTop()) - getPaddingBottom(), 0x40000000);
        int childCount = getChildCount();
        for (int i = 0; i < childCount; i++) {
            View childView = getChildAt(i);
            if (childView.getVisibility() == 8)
                continue;
            Logger.debug("FFF", (new StringBuilder()).append("Measuring #").append(i).append(" ")
                    .append(childView).append(": ").append(childWidthSpec).toString());
            childView.measure(childWidthSpec, childHeightSpec);
        }

    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        int targetScrollX = currentItem * w;
        if (targetScrollX != getScrollX()) {
            completeScroll();
            scrollTo(targetScrollX, getScrollY());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent motionevent) {
        boolean handled = false;
        if (touchEnabled) {
            if (moveHandler != null)
                moveHandler.onTouch(motionevent);
        } else {
            touchEnabled = true;
        }
        // A down that touches a screen edge is refused, so the rest of that gesture does not come
        // here.
        if (motionevent.getAction() == 0 && motionevent.getEdgeFlags() != 0)
            handled = false;
        else if (adapter != null && adapter.getCount() != 0) {
            // The tracker is created when missing and released by endDrag, so each drag gets a
            // fresh one.
            if (velocityTracker == null)
                velocityTracker = VelocityTracker.obtain();
            velocityTracker.addMovement(motionevent);
            int action = motionevent.getAction();
            switch (action & 255) {
                default:
                    break;

                case 0: // '\0'
                    // A down ends any animation at its target before tracking starts.
                    completeScroll();
                    float downX = motionevent.getX();
                    lastMotionX = downX;
                    initialMotionX = downX;
                    activePointerId = MotionEventCompat.getPointerId(motionevent, 0);
                    break;

                case 2: // '\002'
                    // Drag start is checked here too, for gestures the intercept pass did not
                    // claim, such as touches on areas no child handles.
                    if (!isBeingDragged) {
                        int pointerIndex = MotionEventCompat.findPointerIndex(motionevent, activePointerId);
                        float x = MotionEventCompat.getX(motionevent, pointerIndex);
                        float deltaX = Math.abs(x - lastMotionX);
                        float y = MotionEventCompat.getY(motionevent, pointerIndex);
                        // lastMotionY comes from the intercept pass, since the down case here does
                        // not set it.
                        float deltaY = Math
                                .abs(y - lastMotionY);
                        Logger.debug("FFF", "Moved x to " + x + "," + y + " diff=" + deltaX
                                + "," + deltaY);
                        if (deltaX > (float) touchSlop && deltaX > deltaY) {
                            Logger.debug("FFF", (new StringBuilder()).append("Starting drag! mLastMotionX=#")
                                    .append(x).toString());
                            lastMotionX = x;
                            isBeingDragged = true;
                            setScrollState(1);
                            setScrollActive(true);
                        }
                    }

                    if (isBeingDragged) {
                        float x = MotionEventCompat.getX(motionevent, MotionEventCompat.findPointerIndex(motionevent, activePointerId));
                        // deltaX is positive when the finger moves left, which scrolls toward the
                        // next page.
                        float deltaX = lastMotionX - x;
                        scrollForward = lastMotionX > x;
                        lastMotionX = x;
                        float scrollX = deltaX + (float) getScrollX();
                        int width = getWidth();
                        // Keep the scroll position within one page of the current item
                        float clampedScroll = Math.max(0, width * (currentItem - 1));
                        float rightBound = width
                                * Math.min(currentItem + 1, (adapter.getCount() + 2) / 3 - 1);
                        if (scrollX >= clampedScroll){
							if(scrollX > rightBound)
                                clampedScroll = rightBound;
							else
                                clampedScroll = scrollX;
						}
                        // scrollTo takes whole pixels, so the dropped fraction is added back to
                        // lastMotionX: 100.6 scrolls to 100 and adds 0.6, so the next step moves
                        // that much further.
                        lastMotionX += clampedScroll - (int) clampedScroll;
                        scrollTo((int) clampedScroll, getScrollY());
                        if (moveHandler != null)
                            moveHandler.onScroll(scrollForward, false, false, -1.0F);
                        if (tabChangeListener != null)
                            ;
                    }
                    break;

                case 6: // '\006'
                    onSecondaryPointerUp(motionevent);
                    // After the hand-off, lastMotionX is read from the pointer now tracked, so the
                    // next move does not jump.
                    int index = MotionEventCompat.findPointerIndex(motionevent, activePointerId);
                    lastMotionX = MotionEventCompat.getX(motionevent, index);
                    break;

                case 3: // '\003'
                    // A cancelled drag settles back on the current page.
                    if (isBeingDragged) {
                        smoothScroll = false;
                        setCurrentItemInternal(currentItem);
                        activePointerId = -1;
                        endDrag();
                    }
                    break;

                case 1: // '\001'
                    if (isBeingDragged) {
                        VelocityTracker velocitytracker = velocityTracker;
                        // Velocity is in pixels per second, capped at maxFlingVelocity.
                        velocitytracker.computeCurrentVelocity(1000, maxFlingVelocity);
                        int velocity = (int) VelocityTrackerCompat.getXVelocity(velocitytracker, activePointerId);
                        flingVelocity = velocity;
                        // Changes page on a fast enough fling or on a drag of at least a third of
                        // the width, e.g. 240 px at width 720. The direction comes from the drag
                        // distance, not from the sign of the velocity.
                        if (Math.abs(velocity) > minFlingVelocity || Math.abs(initialMotionX - lastMotionX) >= getWidth() / 3) {
                            // A finger ending right of its start goes back a page;
                            // setCurrentItemInternal clamps at the first and last page.
                            if (lastMotionX > initialMotionX) {
                                scrollForward = false;
                                smoothScroll = true;
                                setCurrentItemInternal(currentItem - 1);
                                Logger.debug("FFF", " setCurrentItemInternal(mCurItem-1)");
                            } else {
                                scrollForward = true;
                                smoothScroll = true;
                                setCurrentItemInternal(currentItem + 1);
                                Logger.debug("FFF", " setCurrentItemInternal(mCurItem+1)");
                            }
                        } else {
                            // A slow, short drag settles back on the current page.
                            smoothScroll = false;
                            setCurrentItemInternal(currentItem);
                            Logger.debug("FFF", " setCurrentItemInternal(mCurItem)");
                        }
                        activePointerId = -1;
                        endDrag();
                    }
                    break;

                case 5: // '\005'
                    // A new finger becomes the tracked one, and lastMotionX restarts from it so
                    // the drag does not jump.
                    int actionIndex = MotionEventCompat.getActionIndex(motionevent);
                    lastMotionX = MotionEventCompat.getX(motionevent, actionIndex);
                    activePointerId = MotionEventCompat.getPointerId(motionevent, actionIndex);
                    break;
            }
            handled = true;
        } else {
            handled = false;
        }
        return handled;
    }

    /** The tabs the view pages through, three to a page. */
    public interface TabAdapter {
        int getCount();
    }

    /** Told when another tab page is shown. */
    public interface OnTabChangeListener {
        void onTabChanged(int item);
    }

    /** Follows the view's touches, scrolling and layout (to move a tab indicator along). */
    public interface TabMoveHandler {
        void onInterceptTouch(MotionEvent event);

        void onTouch(MotionEvent event);

        /**
         * settling is true from computeScroll during an animation and false during a drag;
         * location is the animation progress from 0 to 1, or -1 when unknown.
         */
        void onScroll(boolean forward, boolean settling, boolean smooth, float location);

        void onLayoutFinished();
    }
}
