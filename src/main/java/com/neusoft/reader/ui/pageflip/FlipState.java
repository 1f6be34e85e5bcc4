/*
 * Turns touches and flip requests into page turns. The page is always turned first through the
 * listener; when animation is on, begin then captures copies of the old and new pages and hands
 * them to the widget, which animates between them. A drag reaches the widget as a synthetic down
 * event followed by the live moves. The end of a flip comes back through dropFlip and
 * onFlipFinished, this object being the widget's registered observer, and is passed on to the
 * listener and the callback. setFlipWidget must come before any other call that uses the widget,
 * and setSize before a flip can animate.
 */
package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

/**
 * Drives the flip widget of a PageLayout: turns finger drags, taps on the page bounds and
 * flip requests into page turns of the OnPageFlipListener and the flip animation of the widget.
 * The static fields tell the widget about the flip going on.
 */
class FlipState implements PageFlipCallback {

    /** The flip going on turns forward (to the next page). */
    static boolean canFlip = false;

    /** Page turns are animated. */
    static boolean enabled = true;

    /** No flip animation is running. */
    static boolean finished = true;

    /** During a drag the finger last moved against the flip's direction. */
    static boolean scrollChanged = false;

    /** 0 idle, 1 dragging, 2 animating. */
    static int state = 0;

    /**
     * Distance in pixels the finger may move before the gesture counts as a drag instead of a tap.
     */
    private final int touchSlop;

    private PageFlipWidget flipWidget;

    private PageFlipCallback callback;

    private OnPageFlipListener listener;

    private boolean interactive = true;

    /** Tapping the first two turns back, the last two forward. */
    private Rect[] bounds;

    private int width;

    private int height;

    /**
     * -1 lets handleTouch choose the corner from the drag direction and the start point.
     */
    private int position = -1;

    /**
     * Set to NaN once the gesture has turned a page or been rejected, so one drag turns at most
     * one page.
     */
    private float downX;

    private float downY;

    /**
     * Moves only on steps over 2 pixels, so it serves as the reference for the direction test.
     */
    private float lastX;

    private boolean dragging;

    /**
     * True from down until the finger leaves the slop on either axis; only a tap can turn a page
     * through the bounds.
     */
    private boolean tapping;

    /**
     * Direction of the last flip that begin set up, read by dropFlip and by the scrollChanged
     * test.
     */
    private boolean forward;

    FlipState(Context context) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * Resets only the shared flags and the drag state; a running animation goes on, which is why
     * reset stops the widget first.
     */
    final void initialize() {
        state = 0;
        finished = true;
        canFlip = false;
        scrollChanged = false;
        dragging = false;
    }

    /** Ends any flip at once and goes back to idle. */
    final void reset() {
        // Stopping first releases the widget's bitmaps and clears dragging, after which the flags
        // read idle.
        stop();
        initialize();
    }

    final void setFlipWidget(PageFlipWidget widget) {
        flipWidget = widget;
        // Registers this object as the widget's observer, so dropFlip and onFlipFinished below are
        // called on it.
        widget.setFlipObserver(this);
    }

    final void setCallback(PageFlipCallback cb) {
        callback = cb;
    }

    final void setListener(OnPageFlipListener l) {
        listener = l;
    }

    /** False keeps drags and taps from turning the page. */
    final void setInteractive(boolean interactive) {
        this.interactive = interactive;
    }

    final void setPageBounds(Rect left, Rect top, Rect right, Rect bottom) {
        bounds = new Rect[] { left, top, right, bottom };
    }

    /** The corner the next flips curl from (as the widget's corner types); -1 picks it by the touch. */
    final void setPosition(int pos) {
        position = pos;
    }

    final void setSize(int width, int height) {
        this.width = width;
        this.height = height;
        // The outer corners fall on x = 0, so the current page is drawn at the left edge and a
        // flip released left of its middle goes on past the left edge.
        flipWidget.setCornerPoints(new Rect(-width, 0, width, height));
    }

    final boolean hasSize() {
        // False until setSize gives a positive width; begin refuses to animate while the width is
        // 0.
        return width > 0;
    }

    /** Turns one page, animated unless the page mode is 0. */
    final void flip(boolean toNext) {
        // A request during a running flip or drag, or with no listener, is dropped, not queued.
        if (flipWidget.isFlipping || dragging || listener == null) {
            return;
        }
        if (flipWidget.getPageMode() == 0 || !enabled) {
            listener.onPageFlip(toNext);
            return;
        }
        // If begin fails nothing animates; when it fails after the listener has already turned the
        // page, the page stays turned without animation.
        if (begin(toNext)) {
            // Forward uses the flip animation, back the settle animation, because begin put the
            // previous page on top.
            state = 2;
            if (toNext) {
                flipWidget.startFlipAnimation();
            } else {
                flipWidget.startSettleAnimation();
            }
        }
    }

    /** Stops a running flip: the animation jumps to its end. */
    final void stop() {
        // Clearing dragging lets flip run again after a stop.
        dragging = false;
        // Only a widget that is animating or still holds page bitmaps is aborted and released.
        if (flipWidget != null && (flipWidget.isFlipping || flipWidget.hasBitmaps())) {
            flipWidget.scroller.abortAnimation();
            flipWidget.releaseAndReset();
        }
    }

    private static Bitmap copyOf(Bitmap bitmap) {
        // A null or recycled source gives null, which begin treats as no page; the copy is
        // immutable ARGB_8888.
        return bitmap == null || bitmap.isRecycled() ? null : bitmap.copy(Bitmap.Config.ARGB_8888, false);
    }

    /**
     * Turns the page and hands the widget the old and the new page. The widget recycles what it
     * is given, so it gets copies. False when nothing was turned.
     */
    private boolean begin(boolean toNext) {
        // With no size yet nothing is captured and the page is not turned.
        if (listener == null || width == 0) {
            return false;
        }
        Bitmap from = copyOf(listener.getPageBitmap(PagePosition.CUR_PAGE));
        if (from == null) {
            return false;
        }
        // A refused turn frees the captured copy and leaves the page as it was.
        if (!listener.onPageFlip(toNext)) {
            from.recycle();
            return false;
        }
        Bitmap to = copyOf(listener.getPageBitmap(PagePosition.CUR_PAGE));
        if (to == null) {
            from.recycle();
            return false;
        }
        forward = toNext;
        // From here the shared flags report a running flip in this direction.
        canFlip = toNext;
        finished = false;
        scrollChanged = false;
        // The widget shows its first bitmap over the second: forward the old page curls off the
        // new one, back the new (previous) page comes down over the old one.
        if (toNext) {
            flipWidget.setPageBitmaps(from, to);
        } else {
            flipWidget.setPageBitmaps(to, from);
        }
        flipWidget.setVisibility(View.VISIBLE);
        return true;
    }

    private boolean inBounds(int from, float x, float y) {
        if (bounds == null) {
            return false;
        }
        // Checks bounds[from] and bounds[from + 1]: 0 covers left and top, 2 covers right and
        // bottom; null entries are skipped.
        for (int i = from; i < from + 2; i++) {
            if (bounds[i] != null && bounds[i].contains((int) x, (int) y)) {
                return true;
            }
        }
        return false;
    }

    /**
     * A horizontal drag turns the page at once and the widget follows the finger; letting go
     * finishes or drops the flip. A tap on the page bounds turns the page. The down event is
     * always taken, so the rest of the gesture arrives here.
     */
    final boolean handleTouch(MotionEvent event) {
        if (flipWidget == null) {
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                lastX = x;
                dragging = false;
                tapping = true;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!dragging) {
                    // Leaving the slop on either axis ends the tap even when the move does not
                    // start a drag.
                    float dx = x - downX;
                    if (Math.abs(dx) > touchSlop || Math.abs(y - downY) > touchSlop) {
                        tapping = false;
                    }
                    // A drag starts only when the horizontal move beats both the slop and the
                    // vertical move; e.g. with slop 8, dx -20 and dy 10 start a forward turn while
                    // dx -20 and dy 30 do not. A NaN downX makes dx NaN and blocks any further
                    // turn in this gesture.
                    if (!interactive || flipWidget.isFlipping || Float.isNaN(dx) || Math.abs(dx) <= touchSlop
                            || Math.abs(dx) < Math.abs(y - downY)) {
                        return true;
                    }
                    // A leftward drag turns to the next page, a rightward one goes back.
                    boolean toNext = dx < 0;
                    if (flipWidget.getPageMode() == 0 || !enabled) {
                        // Without animation the page turns once per drag.
                        downX = Float.NaN;
                        if (listener != null) {
                            listener.onPageFlip(toNext);
                        }
                        return true;
                    }
                    // A spent gesture, or a turn begin could not set up, is marked spent so that
                    // later moves do nothing.
                    if (Float.isNaN(downX) || !begin(toNext)) {
                        downX = Float.NaN;
                        return true;
                    }
                    dragging = true;
                    // State 1 marks the drag; release sets 2 and onFlipFinished sets 0.
                    state = 1;
                    // Slide and push (modes 2, 3) release by corner 1 forward and 3 back; the
                    // curl takes the corner on the side and half of the page the drag began in.
                    int mode = flipWidget.getPageMode();
                    // E.g. in curl mode with height 800, a forward drag starting at y 300 uses
                    // corner 1 and one starting at y 500 uses corner 3; a back drag uses corner 0
                    // or 2.
                    int corner = position != -1 ? position
                            : mode == 2 || mode == 3 ? (toNext ? 1 : 3)
                            : toNext ? (downY < height / 2 ? 1 : 3) : (downY < height / 2 ? 0 : 2);
                    // The widget gets the original start point here, since the synthetic down
                    // event below carries the current point.
                    flipWidget.flipOriginX = downX;
                    // A copy of this move, relabelled as a down, starts the widget's own gesture
                    // on the chosen corner and is recycled right after.
                    MotionEvent down = MotionEvent.obtain(event);
                    down.setAction(MotionEvent.ACTION_DOWN);
                    flipWidget.handleTouch(down, corner);
                    down.recycle();
                }
                // Steps of 2 pixels or less are ignored so jitter does not toggle scrollChanged; a
                // move against the flip's direction sets it, e.g. x rising during a forward flip.
                if (Math.abs(x - lastX) > 2) {
                    scrollChanged = forward ? x > lastX : x < lastX;
                    lastX = x;
                }
                // Every move of the drag, including the one that started it, goes on to the widget
                // with corner -1.
                flipWidget.handleTouch(event, -1);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Releasing a drag hands the up or cancel to the widget, which finishes or drops
                // the flip; state 2 covers the animation that follows.
                if (dragging) {
                    dragging = false;
                    state = 2;
                    flipWidget.handleTouch(event, -1);
                } else if (tapping && interactive && event.getActionMasked() == MotionEvent.ACTION_UP) {
                    // Only an up counts as a tap, never a cancel, and it goes through flip, so a
                    // tap obeys the same checks and animation as a requested turn.
                    if (inBounds(0, x, y)) {
                        flip(false);
                    } else if (inBounds(2, x, y)) {
                        flip(true);
                    }
                }
                tapping = false;
                return true;
            default:
                // Other actions, such as a second pointer, are taken and ignored.
                return true;
        }
    }

    @Override
    public void dropFlip() {
        // The listener gets the direction of the dropped flip; begin had already turned the page
        // through onPageFlip.
        if (listener != null) {
            listener.onFlipDropped(forward);
        }
        if (callback != null) {
            callback.dropFlip();
        }
    }

    @Override
    public void onFlipFinished() {
        // Marks the flip over and idle before the listener and the callback hear of it.
        state = 0;
        finished = true;
        if (listener != null) {
            listener.onFlipFinished();
        }
        if (callback != null) {
            callback.onFlipFinished();
        }
    }
}
