/*
 * Draws a page-turn effect on top of a reader page. In the default mode it renders a curled corner
 * with Bezier edges, a mirrored page back and gradient shadows; modes 2 and 3 instead slide page
 * bitmaps horizontally. Callers set the page rectangle with setCornerPoints and the bitmaps with
 * setPageBitmaps, then feed touches to handleTouch or call one of the start animations. A release
 * or start posts an AnimationRunnable that starts the Scroller; each frame onDraw renders from
 * touchPoint and dispatchDraw steps touchPoint along the scroll. When the scroll ends,
 * releaseAndReset hides the view, reports through the observer and the static FlipState flags, and
 * releases the bitmaps.
 */
package com.neusoft.reader.ui.pageflip;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Region;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.DecelerateInterpolator;
import android.widget.Scroller;

import com.obletec.bplusc.reader.book.BookPageDecorator;
import com.obletec.bplusc.util.Logger;

/**
 * A view with no children: all output comes from onDraw, and dispatchDraw only advances the
 * animation. It is INVISIBLE between flips and made visible again when an animation starts.
 */
class PageFlipWidget extends View {
    /**
     * Receives dropFlip when a release picks its return branch and onFlipFinished from
     * releaseAndReset; handleTouch calls dropFlip on it directly, so it must be set before
     * releases arrive.
     */
    private PageFlipCallback flipObserver = null;
    /**
     * When true, the release branches that test it take their first choice whatever the position;
     * unlockDrag clears it.
     */
    private boolean dragBlocked;
    /**
     * Cycles through three values: 4112 at start and after any reset, 4128 after ACTION_DOWN, 4144
     * after a release or a start animation. Only ACTION_DOWN leaves 4112, only up or cancel leaves
     * 4128, and releaseAndReset or resetDragState return it to 4112.
     */
    private int dragState = 4112;
    /**
     * Reference x for the current drag: release thresholds compare touchPoint.x with it, and modes
     * 2 and 3 measure their slide offset from it. Both start animations set it to 0 in the slide
     * modes.
     */
    public float flipOriginX;
    /**
     * Set by AnimationRunnable and cleared by releaseAndReset; dispatchDraw tears the flip down
     * only while it is true, and shouldFinishFlip acts only while it is true.
     */
    public boolean isFlipping;
    public boolean isEnabled = true;
    private Context context;
    /**
     * When false, releaseAndReset only drops its references and leaves recycling of the bitmaps to
     * whoever supplied them.
     */
    private boolean recycleBitmaps = true;
    private DisplayMetrics displayMetrics;
    /**
     * When set, handleTouch pins touchPoint.y to the bottom (corner 3) or top (corner 1) so the
     * curl moves only sideways; the portrait clamp in onDraw then also keeps y as is.
     */
    private boolean isVerticalDrag = false;
    /**
     * Dragged corner: selectActiveCorner maps 0 and 1 to the top corners, 2 and everything else to
     * the bottom ones; handleTouch also has a case for 4. Starts at -1 and a handleTouch corner of
     * -1 keeps the previous value.
     */
    private int cornerType = -1;
    /**
     * Corner and midpoint positions in view coordinates, all written by setCornerPoints; the "out"
     * points lie at rect.right + rect.left.
     */
    private PointF bottomRightCorner = new PointF();
    private PointF bottomOutCorner = new PointF();
    private PointF topOutCorner = new PointF();
    private PointF topRightCorner = new PointF();
    private PointF topMidPoint = new PointF();
    private PointF bottomMidPoint = new PointF();
    /**
     * Tip of the curled corner: handleTouch sets it, dispatchDraw moves it along the scroll, and
     * onDraw may pull it back into range, so drawing writes to it too.
     */
    private PointF touchPoint = new PointF();
    /**
     * Always refers to one of the four corner objects, assigned by reference in
     * selectActiveCorner; it is not a separate point.
     */
    private PointF activeCorner = new PointF();
    /**
     * Where the fold line crosses the horizontal edge through the active corner; the control point
     * of the curve that starts at foldStartPoint.
     */
    private PointF controlPointA = new PointF();
    /**
     * Where the fold line crosses the vertical edge through the active corner; the control point
     * of the curve that ends at curlEndPoint.
     */
    private PointF controlPointB = new PointF();
    /**
     * On the corner's horizontal edge, half of the corner-to-controlPointA distance further out
     * than controlPointA.
     */
    private PointF foldStartPoint = new PointF();
    /**
     * On the corner's vertical edge, half of the corner-to-controlPointB distance further out than
     * controlPointB; computed in onDraw.
     */
    private PointF curlEndPoint = new PointF();
    /**
     * Ends of the two curves on the line from foldStartPoint to curlEndPoint; onDraw replaces
     * these objects each frame with the results of intersectPoints.
     */
    private PointF curvePointA = new PointF();
    private PointF curvePointB = new PointF();
    /**
     * Midpoints (t = 0.5) of the two quadratic curves; they separate the visible back of the flap
     * from the uncovered area.
     */
    private PointF bezierStartPoint = new PointF();
    private PointF bezierEndPoint = new PointF();
    /**
     * Outline of the flap together with the area it has uncovered, rebuilt every curl frame.
     */
    private Path pageClipPath;
    /**
     * Reused for four different outlines in turn during one curl frame: uncovered area, two corner
     * shadow triangles, and the back of the flap.
     */
    private Path shadowClipPath;
    /**
     * Set together by selectActiveCorner: isLeftFlip picks the side of the fold that the shadow
     * strips extend to, isRightFlip where the uncovered page is anchored and which way the
     * landscape back-page translation goes.
     */
    private boolean isLeftFlip;
    private boolean isRightFlip;
    /**
     * Degrees from atan2 of the controlPointA and controlPointB offsets; shadow strips and the
     * landscape back page are rotated by it.
     */
    private float curlAngle = 0.0F;
    /**
     * Distance from tip to active corner; a quarter of it is the width of the shadow on the
     * uncovered page.
     */
    private float curlLength;
    /**
     * Package-visible so AnimationRunnable can start it; the decelerate interpolator slows the tip
     * toward its end point.
     */
    Scroller scroller;
    /**
     * Linear gradient strips for the shadows; each LR/RL or TB/BT pair shares colours and differs
     * only in direction, and isLeftFlip picks one. Bounds are reset before every draw.
     */
    private GradientDrawable foldShadowLR;
    private GradientDrawable foldShadowRL;
    private GradientDrawable frontShadowLR;
    private GradientDrawable frontShadowRL;
    private GradientDrawable backShadowLR;
    private GradientDrawable backShadowRL;
    private GradientDrawable cornerShadowBT;
    private GradientDrawable cornerShadowTB;
    /**
     * Shared paint; its colour filter is set only while the mirrored back of the page is drawn and
     * removed right after.
     */
    private Paint paint;
    /**
     * Reused every frame; reset before each use.
     */
    private Matrix pageMatrix;
    /**
     * Built by setColorMatrix from one of the three matrices below; applied only to the mirrored
     * back of the flap.
     */
    private ColorMatrixColorFilter colorFilter;
    // 3x3 matrix values, filled in to mirror the back of the page along the fold
    private float[] colorMatrixValues = {0.0F,0.0F,0.0F,0.0F,0.0F,0.0F,
                                         0.0F,0.0F,1.0F};
    /**
     * Turned into the 35 px wide edgeBitmap for mode 2; that width matches the extra 35 px mode 2
     * adds to a negative release distance.
     */
    private GradientDrawable edgeShadow;
    /**
     * Supplied by setPageBitmaps and dropped by releaseAndReset after every flip, so each flip
     * needs bitmaps set again.
     */
    private Bitmap prevPageBitmap = null;
    private Bitmap currentPageBitmap = null;
    private Bitmap nextPageBitmap = null;
    private Bitmap backPageBitmap = null;
    private Bitmap cachedBitmap = null;
    /**
     * Built lazily in mode 2; unlike the page bitmaps it is kept across flips when recycling is
     * off.
     */
    private Bitmap edgeBitmap;
    /**
     * Length of the shadow strips, taken from the page diagonal so a rotated strip still spans the
     * page.
     */
    private float maxRadius;
    private float halfPageWidth;
    /**
     * Set only by enableFixedRadius; forces the portrait radius and clamp and the mirrored back
     * even in landscape.
     */
    private boolean isFixedRadius = false;
    private boolean isLandscape = false;
    /**
     * When true onDraw first paints prev and current pages flat; both setPageBitmaps forms clear
     * it.
     */
    private boolean drawPrevBitmaps = false;
    private boolean isLocked;
    /**
     * touchPoint.x − flipOriginX for modes 2 and 3; shouldFinishFlip compares it with the screen
     * width.
     */
    private float moveDistanceX = 0.0F;
    /**
     * moveDistanceX plus the page width: mode 3's split line while sliding left.
     */
    private float moveEndX = 0.0F;
    /**
     * Fill behind the mirrored back of the flap and the value setPageTint compares against; one
     * particular value also turns off the shadows and the edge bitmap throughout onDraw.
     */
    private int backgroundColor = -2368549;
    private int pendingFlipCount = 0;
    private long lastTouchTime = 0L;
    private int touchOffsetX = 0;
    private int touchOffsetY = 0;
    /**
     * 2 and 3 draw horizontal slides; every other value draws the curl. The mode also changes
     * touch clamping, release distances and animation lengths.
     */
    private int pageMode = 1;
    /**
     * When true the book decorator draws over every frame that gets past the bitmap check in
     * onDraw.
     */
    private boolean drawOverlay = true;

    /**
     * Reused for every slide draw in modes 2 and 3 to avoid allocating per frame.
     */
    Rect srcRect = new Rect();
    Rect dstRect = new Rect();

    /**
     * Copy of the tip after clamping in each curl frame.
     */
    private PointF lastTouchPoint = new PointF();

    /**
     * 4×5 ColorMatrix, rows R, G, B, A with an offset column: red scaled by 0.5, green and blue by
     * 0.55, each raised by 150, alpha scaled by 0.4.
     */
    private final float matrixPaper[] = new float[] {
            0.5F,0.0F,0.0F,0.0F,150.0F,
            0.0F,0.55F,0.0F,0.0F,150.0F,
            0.0F,0.0F,0.55F,0.0F,150.0F,
            0.0F,0.0F,0.0F,0.4F,0.0F
    };

    /**
     * Leaves RGB unchanged and sets alpha to 0.1·(R + G + B) + 0.05·A.
     */
    private final float matrixNight[] = new float[] {
            1.0F,0.0F,0.0F,0.0F,0,
            0.0F,1.0F,0.0F,0.0F,0,
            0.0F,0.0F,1.0F,0.0F,0,
            0.1F,0.1F,0.1F,0.05F,0
    };

    /**
     * Leaves RGB unchanged and scales alpha by 0.8.
     */
    private final float matrixDim[] = new float[] {
            1.0F,0.0F,0.0F,0.0F,0,
            0.0F,1.0F,0.0F,0.0F,0,
            0.0F,0.0F,1.0F,0.0F,0,
            0.0F,0.0F,0.0F,0.8F,0
    };

    /**
     * Every constructor needs an Activity as context, because initPaints casts it to read the
     * display metrics.
     */
    public PageFlipWidget(Context context) {
        super(context);
        this.context = context;
        initPaints();
    }

    public PageFlipWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initPaints();
    }

    public PageFlipWidget(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initPaints();
    }

    // Intersection of the line through lineAStart/lineAEnd with the line through lineBStart/lineBEnd;
    // vertical or parallel lines are nudged to avoid division by zero.
    private static PointF intersectPoints(PointF lineAStart, PointF lineAEnd, PointF lineBStart, PointF lineBEnd) {
        PointF result = new PointF();
        // Both lines are turned into y = slope·x + intercept. The vertical-line nudges write into
        // lineAEnd and lineBEnd, so the caller's own points move 0.1 in x.
        if (lineAEnd.x == lineAStart.x)
            lineAEnd.x = (0.1F + lineAEnd.x);
        if (lineBEnd.x == lineBStart.x)
            lineBEnd.x = (0.1F + lineBEnd.x);
        // Intercept from the two-point form b = (x1·y2 − x2·y1)/(x1 − x2). Example: A through
        // (0,0),(2,2) gives slope 1, intercept 0; B through (0,4),(4,0) gives slope −1, intercept
        // 4; result x = 4/2 = 2, y = 2.
        float slopeA = (lineAEnd.y - lineAStart.y) / (lineAEnd.x - lineAStart.x);
        float interceptA = (lineAStart.x * lineAEnd.y - lineAEnd.x * lineAStart.y) / (lineAStart.x - lineAEnd.x);
        float slopeB = (lineBEnd.y - lineBStart.y) / (lineBEnd.x - lineBStart.x);
        float interceptB = (lineBStart.x * lineBEnd.y - lineBEnd.x * lineBStart.y) / (lineBStart.x - lineBEnd.x);
        // Equal slopes would make the divisor below zero; the nudge yields a distant but finite
        // point instead.
        if (slopeA == slopeB)
            slopeB += 0.1F;
        result.x = ((interceptB - interceptA) / (slopeA - slopeB));
        result.y = (slopeA * result.x + interceptA);
        return result;
    }

    public static void doNothing() {
    }

    /**
     * Posts instead of starting the scroller at once, so the scroll starts on the UI thread's next
     * message; the arguments are passed in AnimationRunnable's constructor order.
     */
    private void scheduleAnimation(int startX, int startY, int deltaX, int deltaY, int duration) {
        post(new AnimationRunnable(this, deltaX, duration, startX, startY, deltaY));
    }

    /**
     * Takes a 20-value 4×5 colour matrix and builds a fresh filter, used from the next mirrored
     * back drawn.
     */
    private void setColorMatrix(float[] values) {
        ColorMatrix colorMatrix = new ColorMatrix();
        colorMatrix.set(values);
        this.colorFilter = new ColorMatrixColorFilter(colorMatrix);
    }

    public static void noOpHelper() {
    }

    /**
     * Called by every constructor. The initial filter is the paper matrix, matching the initial
     * backgroundColor, which setPageTint also pairs with the paper matrix.
     */
    private void initPaints() {
        setFocusable(true);
        this.shadowClipPath = new Path();
        this.pageClipPath = new Path();
        this.paint = new Paint();
        this.pageMatrix = new Matrix();
        this.paint.setStyle(Paint.Style.FILL);
        this.paint.setAntiAlias(true);
        setColorMatrix(this.matrixPaper);

        // The first colour stop keeps the array default of 0.
        int[] backShadowColors = new int[2];
        backShadowColors[1] = 1711276032;

        this.backShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, backShadowColors);
        // Gradient type 0 is a linear gradient.
        this.backShadowRL.setGradientType(0);

        this.backShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, backShadowColors);
        this.backShadowLR.setGradientType(0);

        int[] frontShadowColors = new int[2];
        frontShadowColors[0] = -13421773;
        frontShadowColors[1] = 3355443;

        this.frontShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, frontShadowColors);
        this.frontShadowRL.setGradientType(0);

        this.frontShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, frontShadowColors);
        this.frontShadowLR.setGradientType(0);

        int[] foldShadowColors = new int[2];
        foldShadowColors[0] = -2144128205;
        foldShadowColors[1] = 3355443;

        this.foldShadowLR = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, foldShadowColors);
        this.foldShadowLR.setGradientType(0);

        this.foldShadowRL = new GradientDrawable(GradientDrawable.Orientation.RIGHT_LEFT, foldShadowColors);
        this.foldShadowRL.setGradientType(0);

        this.cornerShadowTB = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, foldShadowColors);
        this.cornerShadowTB.setGradientType(0);

        this.cornerShadowBT = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, foldShadowColors);
        this.cornerShadowBT.setGradientType(0);

        int[] edgeShadowColors = new int[2];
        edgeShadowColors[0] = 1882403635;
        edgeShadowColors[1] = 3355443;

        this.edgeShadow = new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, edgeShadowColors);
        this.edgeShadow.setGradientType(0);

        // Scroller whose current position dispatchDraw copies into touchPoint each frame.
        this.scroller = new Scroller(this.context, new DecelerateInterpolator(1.1F));
        this.recycleBitmaps = true;
        // The screen width read here sets the thresholds in shouldFinishFlip; a context that is
        // not an Activity makes the cast throw ClassCastException.
        this.displayMetrics = new DisplayMetrics();
        ((Activity)this.context).getWindowManager().getDefaultDisplay().getMetrics(this.displayMetrics);
    }

    /**
     * Recomputes A, B and foldStartPoint after onDraw has moved touchPoint: A and B are where the
     * perpendicular bisector of tip→corner meets the corner's horizontal and vertical edges.
     * Example: corner (480,800), tip (400,700): midpoint (440,750), A.x = 440 − 50²/40 = 377.5,
     * B.y = 750 − 40²/50 = 718, foldStart.x = 377.5 − 102.5/2 = 326.25. Unlike onDraw it adds no
     * 0.1 to the midpoint.
     */
    private void calcControlPoints() {
        float midX = (this.touchPoint.x + this.activeCorner.x) / 2.0F;
        float midY = (this.touchPoint.y + this.activeCorner.y) / 2.0F;
        this.controlPointA.x = (midX - (this.activeCorner.y - midY) * (this.activeCorner.y - midY) / (this.activeCorner.x - midX));
        this.controlPointA.y = this.activeCorner.y;
        this.controlPointB.x = this.activeCorner.x;
        this.controlPointB.y = (midY - (this.activeCorner.x - midX) * (this.activeCorner.x - midX) / (this.activeCorner.y - midY));
        this.foldStartPoint.x = (this.controlPointA.x - (this.activeCorner.x - this.controlPointA.x) / 2.0F);
        this.foldStartPoint.y = this.activeCorner.y;
    }

    /**
     * Called at the start of every curl frame, so a new cornerType takes effect on the next draw;
     * 3, 4 and -1 all fall to the bottom-right corner.
     */
    private void selectActiveCorner() {
        switch (this.cornerType) {
            case 0:
                this.activeCorner = this.topOutCorner;
                this.isLeftFlip = false;
                this.isRightFlip = true;
                break;
            case 1:
                this.activeCorner = this.topRightCorner;
                this.isLeftFlip = true;
                this.isRightFlip = false;
                break;
            case 2:
                this.activeCorner = this.bottomOutCorner;
                this.isLeftFlip = true;
                this.isRightFlip = true;
                break;
            default:
                this.activeCorner = this.bottomRightCorner;
                this.isLeftFlip = false;
                this.isRightFlip = false;
                break;
        }
    }

    /**
     * Does nothing when the colour is unchanged. Otherwise the initial colour value selects the
     * paper matrix, one other value the night matrix, and any other value the dim matrix; the
     * filter tints only the mirrored back of the flap.
     */
    public final void setPageTint(int color) {
        if (color != this.backgroundColor) {
            this.backgroundColor = color;
            setColorMatrix(this.matrixDim);
            if (this.backgroundColor == -2368549)
                setColorMatrix(this.matrixPaper);
            else if (this.backgroundColor == -15658735) {
                this.backgroundColor = -15658735;
                setColorMatrix(this.matrixNight);
            }
            else
                setColorMatrix(this.matrixDim);
        }
    }

    /**
     * Single-page form: the same bitmap serves as current page and as the flap's back, and prev is
     * left untouched.
     */
    public final void setPageBitmaps(Bitmap current, Bitmap back) {
        this.currentPageBitmap = current;
        this.nextPageBitmap = current;
        this.backPageBitmap = back;
        this.drawPrevBitmaps = false;
        switch(this.pageMode) {
            case 2:
                float f1 = this.topRightCorner.x;
                float f2 = this.topOutCorner.x;
                int i = (int)(this.bottomOutCorner.y - this.topOutCorner.y);
                // Refreshes the slide offset so the first frame starts from the current tip.
                this.moveDistanceX =  this.touchPoint.x - this.flipOriginX;
                // edgeBitmap is built only when absent or recycled, and never under the colour
                // that turns off shadows; its height is the page height between the out corners.
                if ((this.backgroundColor != -15658735) && ((this.edgeBitmap == null) || (this.edgeBitmap.isRecycled()))) {
                    edgeShadow.setBounds(0, 0, 35, i);
                    this.edgeBitmap = null;
                    this.edgeBitmap = BitmapUtil.drawableToBitmap(edgeShadow, i, Bitmap.Config.ARGB_8888);
                }
                break;
            case 3:
                int nextPageRight = this.currentPageBitmap.getWidth();
                int nextPageBottom = this.currentPageBitmap.getHeight();
                break;
        }
    }

    /**
     * Four-bitmap form: back is shown in the uncovered area and next on the back of the flap in
     * curl modes; in slide modes back and next are the two sliding pages.
     */
    public final void setPageBitmaps(Bitmap prev, Bitmap current, Bitmap back, Bitmap next) {
        this.prevPageBitmap = prev;
        this.currentPageBitmap = current;
        this.backPageBitmap = back;
        this.nextPageBitmap = next;
        this.drawPrevBitmaps = false;
        switch(this.pageMode) {
            case 2:
                float f1 = this.topRightCorner.x;
                float f2 = this.topOutCorner.x;
                int i = (int)(this.bottomOutCorner.y - this.topOutCorner.y);
                this.moveDistanceX =  this.touchPoint.x - this.flipOriginX;
                if ((this.backgroundColor != -15658735) && ((this.edgeBitmap == null) || (this.edgeBitmap.isRecycled()))) {
                    edgeShadow.setBounds(0, 0, 35, i);
                    this.edgeBitmap = null;
                    this.edgeBitmap = BitmapUtil.drawableToBitmap(edgeShadow, i, Bitmap.Config.ARGB_8888);
                }
                break;
            case 3:
                float f3 = this.topRightCorner.x;
                float f4 = this.topOutCorner.x;
                break;
        }
    }

    /**
     * Stores corners from the rectangle. Example with rect (0,0,480,800): bottomRight and
     * bottomOut are both (480,800), topRight and topOut (480,0), midpoints at x = 240; the out
     * points differ from the right ones only when left is non-zero.
     */
    public final void setCornerPoints(Rect rect) {
        int left = rect.left;
        int top = rect.top;
        int right = rect.right;
        int bottom = rect.bottom;
        this.bottomRightCorner.set(right, bottom);
        this.bottomOutCorner.set(right + left, bottom);
        this.topMidPoint.set((right + left) / 2, top);
        this.bottomMidPoint.set((right + left) / 2, bottom);
        this.topOutCorner.set(right + left, top);
        this.topRightCorner.set(right, top);
        // Puts the tip on the corner so the page lies flat until a touch or animation moves it.
        this.touchPoint.set(this.bottomRightCorner.x, this.bottomRightCorner.y);
    }

    public final void setFlipObserver(PageFlipCallback observer) {
        this.flipObserver = observer;
    }

    /**
     * Takes effect on the next handleTouch; releaseAndReset clears it.
     */
    final void setVerticalDrag(boolean verticalDrag) {
        this.isVerticalDrag = verticalDrag;
    }

    /**
     * Returns true for every event. The x position is clamped to the page, offsets subtracted and
     * vertical drags pinned before the action is read; moves only redraw, since onDraw reads
     * touchPoint directly, and only a release computes an end point and posts an animation.
     */
    public final boolean handleTouch(MotionEvent event, int corner) {
        if (corner != -1)
            this.cornerType = corner;
        // Mode 1 stops 10 px short of the right edge and uses 2 for negative x; other modes clamp
        // to exactly the edge and 0. Example: edge 480, x 500 gives 470 in mode 1, 480 otherwise.
        int currentPointX;
        if (event.getX() > this.bottomRightCorner.x) {
            if (this.pageMode == 1) {
                currentPointX = (int)this.bottomRightCorner.x - 10;
            }
            else {
                currentPointX = (int)this.bottomRightCorner.x;
            }
        }
        else {
            if (event.getX() < 0.0F) {
                if (this.pageMode == 1) {
                    currentPointX = 2;
                }
                else {
                    currentPointX = 0;
                }
            }
            else {
                currentPointX = (int)event.getX();
            }
        }
        // touchOffsetX and touchOffsetY shift the tip relative to the finger.
        this.touchPoint.set(currentPointX - this.touchOffsetX, event.getY() - this.touchOffsetY);
        if (this.isVerticalDrag) {
            if (3 == this.cornerType) {
                this.touchPoint.y = this.getHeight();
            }
            else {
                if (1 == this.cornerType) {
                    this.touchPoint.y = 0.0F;
                }
            }
        }
        // Actions are MotionEvent codes: 0 down, 1 up, 2 move, 3 cancel; up and cancel are handled
        // alike and anything else is ignored.
        switch (event.getAction()) {
            default:
                return true;
            case 2:
                // Moves redraw only while a drag is armed; otherwise they are ignored.
                if (this.dragState == 4128) {
                    postInvalidate();
                    return true;
                }
                return true;
            case 1:
            case 3:
                // A release is acted on once, because dragState moves on; j and k become the
                // scroller's x and y deltas toward the chosen end point.
                if (this.dragState == 4128) {
                    this.dragState = 4144;
                    int j = 0;
                    int k = 0;
                    switch (this.cornerType) {
                        default:
                            break;
                        // Bottom-right drag in curl modes: left of the point half-way between
                        // flipOriginX and the right edge (or when blocked) the tip heads to
                        // bottomOutCorner; otherwise it returns to bottomRightCorner and dropFlip
                        // is reported. Example: origin 400, edge 480 gives a cut-off at 440.
                        case 3:
                            if (this.pageMode != 3 && this.pageMode != 2) {
                                if (!this.isVerticalDrag) {
                                    if ((this.flipOriginX + (this.bottomRightCorner.x - this.flipOriginX) * 0.5 >= this.touchPoint.x) || (this.dragBlocked)) {
                                        j = (int)(this.bottomOutCorner.x - this.touchPoint.x);
                                        k = (int)(this.bottomOutCorner.y - this.touchPoint.y);
                                    }
                                    else {
                                        j = (int)Math.abs(this.bottomRightCorner.x - this.touchPoint.x);
                                        k = (int)Math.abs(this.bottomRightCorner.y - this.touchPoint.y);
                                        this.flipObserver.dropFlip();
                                    }
                                }
                                else {
                                    // Vertical drags compare with flipOriginX alone; the move
                                    // toward the out corner has its j forced to zero or below and
                                    // reports dropFlip.
                                    if ((this.flipOriginX <= this.touchPoint.x) || (this.dragBlocked)) {
                                        j = (int)Math.abs(this.bottomRightCorner.x - this.touchPoint.x);
                                    }
                                    else {
                                        j = (int)(this.touchPoint.x - this.bottomOutCorner.x);
                                        if (j > 0) {
                                            j = -1 * j;
                                        }
                                        this.flipObserver.dropFlip();
                                    }
                                }
                            }
                            else {
                                // Slide modes follow FlipState.scrollChanged: if unchanged the tip
                                // goes to bottomRightCorner.x + flipOriginX, otherwise back to
                                // flipOriginX with dropFlip.
                                Logger.debug("PageTurnerWidget", "goEnd() CORNERTYPE_BR mIsScrollChanged = " + FlipState.scrollChanged);
                                if (!FlipState.scrollChanged) {
                                    j = (int)(this.bottomRightCorner.x + this.flipOriginX - this.touchPoint.x);
                                }
                                else {
                                    Logger.debug("PageTurnerWidget", "goEnd() CORNERTYPE_BR TopRightCorner.x = " + this.topRightCorner.x + ", touchPoint.x = " + this.touchPoint.x);
                                    j = (int)(this.flipOriginX - this.touchPoint.x);
                                    this.flipObserver.dropFlip();
                                    Logger.debug("PageTurnerWidget", "goEnd() CORNERTYPE_BR mObserve.dropFlip()");
                                }
                            }
                            break;
                        case 2:
                            // Same test at flipOriginX itself: at or right of it (or blocked) the
                            // tip goes to bottomRightCorner, left of it to bottomOutCorner with
                            // dropFlip.
                            if ((this.flipOriginX <= this.touchPoint.x) || (this.dragBlocked)) {
                                j = (int)Math.abs(this.bottomRightCorner.x - this.touchPoint.x);
                                k = (int)Math.abs(this.bottomRightCorner.y - this.touchPoint.y);
                            }
                            else {
                                j = (int)(this.bottomOutCorner.x - this.touchPoint.x);
                                k = (int)(this.bottomOutCorner.y - this.touchPoint.y);
                                this.flipObserver.dropFlip();
                            }
                            break;
                        case 4:
                            // Only x moves here, so k stays 0; the target is topRightCorner or
                            // topOutCorner by the flipOriginX test.
                            if ((this.flipOriginX <= this.touchPoint.x) || (this.dragBlocked)) {
                                j = (int)Math.abs(this.topRightCorner.x - this.touchPoint.x);
                            }
                            else {
                                j = (int)(this.topOutCorner.x - this.touchPoint.x);
                                this.flipObserver.dropFlip();
                            }
                            break;
                        case 1:
                            // Top-right drag: slide modes aim at flipOriginX − topRightCorner.x
                            // when scrollChanged is false, else at flipOriginX with dropFlip. Curl
                            // modes send the tip to topOutCorner when at or left of flipOriginX
                            // (or blocked) and otherwise back to topRightCorner with dropFlip;
                            // vertical drags use the half-way cut-off instead.
                            if ((this.pageMode == 3) || (this.pageMode == 2)) {
                                if (!FlipState.scrollChanged) {
                                    j = (int)(this.flipOriginX - this.topRightCorner.x - this.touchPoint.x);
                                }
                                else {
                                    j = (int)(this.flipOriginX - this.touchPoint.x);
                                    this.flipObserver.dropFlip();
                                }
                            }
                            else if (!this.isVerticalDrag) {
                                if ((this.flipOriginX >= this.touchPoint.x) || (this.dragBlocked))
                                {
                                    j = (int)(this.topOutCorner.x - this.touchPoint.x);
                                    k = (int)(this.topOutCorner.y - this.touchPoint.y);
                                }
                                else
                                {
                                    j = (int)Math.abs(this.topRightCorner.x - this.touchPoint.x);
                                    k = (int)Math.abs(this.topRightCorner.y - this.touchPoint.y);
                                    this.flipObserver.dropFlip();
                                }
                            }
                            else {
                                if ((this.flipOriginX + (this.bottomRightCorner.x - this.flipOriginX)*0.5 >= this.touchPoint.x) || (this.dragBlocked))
                                {
                                    j = (int)(this.topOutCorner.x - this.touchPoint.x);
                                }
                                else
                                {
                                    j = (int)Math.abs(this.topRightCorner.x - this.touchPoint.x);
                                    this.flipObserver.dropFlip();
                                }
                            }
                            break;
                        case 0:
                            // Top counterpart of case 2: at or right of flipOriginX (or blocked)
                            // back to topRightCorner, else to topOutCorner with dropFlip.
                            if ((this.flipOriginX <= this.touchPoint.x) || (this.dragBlocked))
                            {
                                j = (int)Math.abs(this.topRightCorner.x - this.touchPoint.x);
                                k = (int)Math.abs(this.topRightCorner.y - this.touchPoint.y);
                            }
                            else
                            {
                                j = (int)(this.topOutCorner.x - this.touchPoint.x);
                                k = (int)(this.topOutCorner.y - this.touchPoint.y);
                                this.flipObserver.dropFlip();
                            }
                            break;
                    }
                    // Mode 2 carries a negative move 35 px further, the edge strip's width; modes
                    // other than 2 and 3 push a zero or negative move a full view width further so
                    // the tip ends beyond the left edge. Example: j = −200 in a 480 px view
                    // becomes −680.
                    if (this.pageMode == 2) {
                        if (j < 0) {
                            j = j - 35;
                        }
                        if (FlipState.canFlip) {
                        }
                    }
                    else if (this.pageMode == 3) {
                        if (FlipState.scrollChanged) {
                        }
                    }
                    else if (this.pageMode == 1) {
                        if (j <= 0) {
                            j = j - getWidth();
                        }
                    }
                    else {
                        if (j <= 0) {
                            j = j - getWidth();
                        }
                    }
                    // Vertical drags pass the current y as the y delta in place of k; every
                    // release animates over 300 ms.
                    if (this.isVerticalDrag) {
                        scheduleAnimation((int)this.touchPoint.x, (int)this.touchPoint.y, j, (int)this.touchPoint.y, 300);
                    }
                    else {
                        scheduleAnimation((int)this.touchPoint.x, (int)this.touchPoint.y, j, k, 300);
                    }
                }
                return true;

            case 0:
                // Down only arms a drag from the starting value, so while an animation runs with
                // 4144 touches cannot restart it.
                if (this.dragState == 4112) {
                    postInvalidate();
                    this.dragState = 4128;
                }
                return true;
        }
    }

    public final void setPageMode(int mode) {
        this.pageMode = mode;
    }

    public final void setDrawOverlay(boolean draw) {
        this.drawOverlay = draw;
    }

    public final void enableFixedRadius() {
        this.isFixedRadius = true;
    }

    /**
     * Same test onDraw uses before drawing any page movement.
     */
    public final boolean hasBitmaps() {
        return (this.backPageBitmap != null) && (this.nextPageBitmap != null);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        // View.draw calls onDraw before dispatchDraw, so each frame is drawn from the previous tip
        // and then the tip steps here and another frame is requested. When the scroller has
        // stopped and a flip is running, the flip is torn down.
        if (this.scroller.computeScrollOffset()) {
            this.touchPoint.x = this.scroller.getCurrX();
            this.touchPoint.y = this.scroller.getCurrY();
            postInvalidate();
        }
        else if (this.isFlipping)
            releaseAndReset();
    }

    /**
     * Lets the release threshold tests decide again.
     */
    public final void unlockDrag() {
        this.dragBlocked = false;
    }

    /**
     * Ends a flip: hides the view, publishes completion through FlipState and the observer, resets
     * the drag flags and releases every bitmap. The observer runs before the bitmaps are recycled.
     * Synchronized on the widget.
     */
    final synchronized void releaseAndReset() {
        // 4 is View.INVISIBLE; AnimationRunnable makes the view visible again.
        setVisibility(4);
        FlipState.finished = true;

        if (this.flipObserver != null)
            this.flipObserver.onFlipFinished();

        this.isVerticalDrag = false;
        this.isFlipping = false;
        this.dragState = 4112;
        FlipState.state = 0;

        // Each page bitmap reference is dropped whether or not it was recycled, so callers must
        // supply new ones for the next flip.
        if ((this.prevPageBitmap != null) && (!this.prevPageBitmap.isRecycled())) {
            if (this.recycleBitmaps)
                this.prevPageBitmap.recycle();
            this.prevPageBitmap = null;
        }

        if ((this.currentPageBitmap != null) && (!this.currentPageBitmap.isRecycled())) {
            if (this.recycleBitmaps)
                this.currentPageBitmap.recycle();
            this.currentPageBitmap = null;
        }

        if ((this.nextPageBitmap != null) && (!this.nextPageBitmap.isRecycled())) {
            if (this.recycleBitmaps)
                this.nextPageBitmap.recycle();
            this.nextPageBitmap = null;
        }

        if ((this.backPageBitmap != null) && (!this.backPageBitmap.isRecycled())) {
            if (this.recycleBitmaps)
                this.backPageBitmap.recycle();
            this.backPageBitmap = null;
        }

        if ((this.cachedBitmap != null) && (!this.cachedBitmap.isRecycled())) {
            if (this.recycleBitmaps)
                this.cachedBitmap.recycle();
            this.cachedBitmap = null;
        }

        // edgeBitmap is dropped only together with recycling, so with recycling off it is reused
        // by the next mode-2 flip.
        if ((this.edgeBitmap != null) && (!this.edgeBitmap.isRecycled()) && (this.recycleBitmaps)) {
            this.edgeBitmap.recycle();
            this.edgeBitmap = null;
        }
    }

    public final void resetDragState() {
        // Puts the drag back to its starting value without the rest of releaseAndReset.
        this.dragState = 4112;
    }

    public final void clearPages() {
        releaseAndReset();
    }

    /**
     * Runs a forward flip from the bottom-right corner without a touch; dragState jumps past the
     * armed value, so touches are ignored until reset. Curl modes start 1 px inside the right edge
     * and travel twice the page width left; slide modes start at 0 and travel one page width (70
     * px more in mode 2). Example: edge 480 in mode 1 moves from 479 to −481 in 250 ms.
     */
    public final void startFlipAnimation() {
        this.cornerType = 3;
        this.dragState = 4144;
        if (pageMode == 3) {
            touchPoint.set(0.0F, this.bottomRightCorner.y);
            this.flipOriginX = 0.0F;
            scheduleAnimation((int) touchPoint.x, (int) touchPoint.y, (int) -this.bottomRightCorner.x, 0, 300);
        }
        else if (pageMode == 1) {
            touchPoint.set(bottomRightCorner.x - 1.0F, this.bottomRightCorner.y);
            scheduleAnimation((int) touchPoint.x, (int) touchPoint.y, (int) (-2.0F * bottomRightCorner.x), 0, 250);
        }
        else if (pageMode == 2) {
            touchPoint.set(0.0F, this.bottomRightCorner.y);
            this.flipOriginX = 0.0F;
            scheduleAnimation((int) touchPoint.x, (int) touchPoint.y, (int) (-this.bottomRightCorner.x-70.0F), 0, 300);
        }
        else {
            touchPoint.set(bottomRightCorner.x - 1.0F, this.bottomRightCorner.y);
            scheduleAnimation((int)(this.bottomRightCorner.x) - 1, (int) bottomRightCorner.y, (int) (-2.0F * bottomRightCorner.x), 0, 300);
        }
    }

    /**
     * Moves the tip rightwards from the left side without a touch. Landscape uses the bottom-out
     * corner, portrait the bottom-right one, and touches are locked out as in startFlipAnimation.
     */
    public final void startSettleAnimation() {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            this.cornerType = 2;
        }
        else {
            this.cornerType = 3;
        }

        this.dragState = 4144;
        selectActiveCorner();
        // Start point for modes 2, 3 and the default; mode 1 overrides it below, and the slide
        // modes' scroll itself starts at (0,0).
        touchPoint.set(0.0F, this.bottomRightCorner.y);

        // Slide modes move one page width right; mode 1 starts a page width left of zero and moves
        // two widths right in 150 ms; other modes move from 0 two widths right.
        if (pageMode == 3 || pageMode == 2) {
            this.flipOriginX = 0.0F;
            scheduleAnimation(0, 0, (int)this.bottomRightCorner.x, 0, 300);
        }
        else if (pageMode == 1) {
            touchPoint.set(-this.bottomRightCorner.x, this.bottomRightCorner.y);
            scheduleAnimation((int)-this.bottomRightCorner.x, (int) bottomRightCorner.y, (int) (2.0F * bottomRightCorner.x), 0, 150);
        }
        else {
            scheduleAnimation(0, (int) bottomRightCorner.y, (int) bottomRightCorner.x* 2, 0, 300);
        }
    }

    public final int getPageMode() {
        return this.pageMode;
    }

    /**
     * After this, releaseAndReset leaves recycling to the caller.
     */
    public final void disableRecycle() {
        this.recycleBitmaps = false;
    }

    /**
     * Finishes a running flip early once the tip is far enough left: mode 1 at half a screen width
     * left of zero, modes 2 and 3 when the slide offset reaches a full screen width. Example: a
     * 1080 px screen gives −540 and −1080. When it does, the scroll is aborted and the flip torn
     * down at once; the return value says which happened.
     */
    public final boolean shouldFinishFlip() {
        boolean bool = true;
        if (this.isFlipping && FlipState.canFlip) {
            switch (pageMode) {
                case 1:
                    if (touchPoint.x <= -displayMetrics.widthPixels / 2) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                    break;
                case 2:
                case 3:
                    if (moveDistanceX <= -displayMetrics.widthPixels) {
                        bool = true;
                    } else {
                        bool = false;
                    }
                    break;
                default:
                    bool = false;
            }
        }
        else {
            bool = false;
        }

        if (bool) {
            this.scroller.abortAnimation();
            releaseAndReset();
        }
        return bool;
    }

    @Override
    public void onDraw(Canvas canvas) {
        // Optional flat layer: prev page at the out corner and current page at the middle.
        if (this.drawPrevBitmaps) {
            if ((prevPageBitmap != null) && (!prevPageBitmap.isRecycled())) {
                canvas.drawBitmap(prevPageBitmap, topOutCorner.x, topOutCorner.y, this.paint);
            }
            if ((this.currentPageBitmap != null) && (!this.currentPageBitmap.isRecycled())) {
                canvas.drawBitmap(this.currentPageBitmap, topMidPoint.x, topMidPoint.y, this.paint);
            }
        }
        // Back and next bitmaps are required for every mode; returning here also skips the overlay
        // decoration.
        if ((this.backPageBitmap == null) || (this.nextPageBitmap == null)) {
            return;
        }
        int page_width;
        int page_height;

        if(this.pageMode  == 2) {
            // Page width is topRightCorner.x − topOutCorner.x, which setCornerPoints makes equal
            // to −rect.left.
            page_width = (int) (topRightCorner.x - topOutCorner.x);
            page_height = (int) (bottomRightCorner.y );
            moveDistanceX = touchPoint.x - flipOriginX;
            // Offset measured from the left: the back page's part right of moveDistanceX stays in
            // place with the edge strip at its left edge, and next's rightmost moveDistanceX
            // pixels fill 0..moveDistanceX. Example: width 480, offset 100: back shows 100..480,
            // next's 380..480 lands at 0..100.
            if(!FlipState.canFlip) {
                canvas.save();
                srcRect.left = (int) moveDistanceX;
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = (int) (moveDistanceX);
                dstRect.top = 0;
                dstRect.right = page_width;
                dstRect.bottom = page_height;
                canvas.drawBitmap(backPageBitmap,srcRect,dstRect, null);
                if(backgroundColor != -15658735) {
                    canvas.drawBitmap(edgeBitmap, moveDistanceX, topMidPoint.y, null);
                }
                srcRect.left = (int) -moveDistanceX + page_width;
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = (int) moveDistanceX ;
                dstRect.bottom = page_height;
                canvas.drawBitmap(nextPageBitmap,srcRect,dstRect,null);
            } else {
                // Offsets are clamped to zero or below: back shows its right strip in place, and
                // next is shifted left by the offset. Example: width 480, offset −100: back shows
                // 380..480, next's 100..480 lands at 0..380.
                if(moveDistanceX > 0.0F) {
                    moveDistanceX = 0.0F;
                }
                srcRect.left = (int) (moveDistanceX + page_width);
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = (int) (moveDistanceX + page_width);
                dstRect.top = 0;
                dstRect.right = page_width;
                dstRect.bottom = page_height;
                canvas.drawBitmap(backPageBitmap,srcRect,dstRect,null);
                if(backgroundColor != -15658735) {
                    canvas.drawBitmap(edgeBitmap, moveDistanceX + page_width, topMidPoint.y, null);
                }
                srcRect.left = (int) -moveDistanceX;
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = (int) (page_width + moveDistanceX);
                dstRect.bottom = page_height;
                canvas.drawBitmap(nextPageBitmap,srcRect,dstRect,null);
            }
        } else if(this.pageMode  == 3) {
            page_width = (int) (topRightCorner.x - topOutCorner.x);
            page_height =(int) (bottomRightCorner.y);
            moveDistanceX = touchPoint.x - flipOriginX;
            moveEndX = touchPoint.x - flipOriginX + page_width;
            Bitmap offBitmap = null;
            Bitmap onBitmap = null;

            // canFlip swaps which bitmap plays the part sliding in and the part sliding out.
            if(!FlipState.canFlip ) {
                offBitmap = nextPageBitmap;
                onBitmap = backPageBitmap;
            } else {
                offBitmap = backPageBitmap;
                onBitmap = nextPageBitmap;
            }

            canvas.save();

            // Positive offset shifts both right: off's last d pixels at 0..d, on's first W − d at
            // d..W. Example: W 480, d 100 puts off's 380..480 at 0..100 and on's 0..380 at
            // 100..480.
            if(moveDistanceX > 0) {
                srcRect.left = (int) (page_width - moveDistanceX);
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = (int) (moveDistanceX);
                dstRect.bottom = page_height;
                canvas.drawBitmap(offBitmap,srcRect,dstRect,null);
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = (int) (page_width - moveDistanceX);
                srcRect.bottom = page_height;
                dstRect.left = (int) moveDistanceX;
                dstRect.top = 0;
                dstRect.right = page_width;
                dstRect.bottom = page_height;
                canvas.drawBitmap(onBitmap,srcRect,dstRect,null);
            } else  {
                // Negative offset splits at moveEndX. Example: W 480, d −100 gives 380: on's
                // 100..480 at 0..380, off's 0..100 at 380..480.
                srcRect.left = (int) (page_width - moveEndX);
                srcRect.top = 0;
                srcRect.right = page_width;
                srcRect.bottom = page_height;
                dstRect.left = 0;
                dstRect.top = 0;
                dstRect.right = (int) moveEndX;
                dstRect.bottom = page_height;
                canvas.drawBitmap(onBitmap,srcRect,dstRect,null);
                srcRect.left = 0;
                srcRect.top = 0;
                srcRect.right = (int) (page_width - moveEndX);
                srcRect.bottom = page_height;
                dstRect.left = (int) (moveEndX);
                dstRect.top = 0;
                dstRect.right = page_width;
                dstRect.bottom = page_height;
                canvas.drawBitmap(offBitmap,srcRect,dstRect,null);
            }
        } else {
            // Landscape here is judged from the view's own width and height.
            this.isLandscape = getWidth() > getHeight();
            // halfPageWidth and maxRadius come from currentPageBitmap, so it must be set for curl
            // modes. Example: a 480×800 page gives maxRadius ≈ 933, and ≈ 1250 in landscape
            // without fixed radius, where twice the width is used.
            this.halfPageWidth = (this.currentPageBitmap.getWidth() / 2);
            if (!this.isFixedRadius) {
                if (this.isLandscape) {
                    this.maxRadius = ((float)Math.hypot(this.currentPageBitmap.getWidth() * 2, this.currentPageBitmap.getHeight()));
                }
                else {
                    this.maxRadius = ((float)Math.hypot(this.currentPageBitmap.getWidth(), this.currentPageBitmap.getHeight()));
                }
            }
            else {
                this.maxRadius = ((float)Math.hypot(this.currentPageBitmap.getWidth(), this.currentPageBitmap.getHeight()));
            }
            // Keeping the tip at least 1 px inside the top and bottom keeps the midpoint off the
            // corner's y, which the controlPointB formula divides by. Example: y 800 on an 800 px
            // page becomes 799.
            this.touchPoint.y = this.touchPoint.y <= this.topOutCorner.y + 0.4F ? this.topOutCorner.y + 1.0F : this.touchPoint.y;
            this.touchPoint.y = this.touchPoint.y >= this.bottomRightCorner.y - 0.4F ? this.bottomRightCorner.y - 1.0F : this.touchPoint.y;

            // Bezier control points of the fold
            selectActiveCorner();
            // The 0.1 keeps activeCorner.x − mid_touch_x non-zero when the tip's x equals the
            // corner's; the formulas match calcControlPoints.
            float mid_touch_x = (touchPoint.x + activeCorner.x) / 2.0F + 0.1F;
            float mid_touch_y = (touchPoint.y + activeCorner.y) / 2.0F;
            controlPointA.x = mid_touch_x - (activeCorner.y - mid_touch_y) * (activeCorner.y - mid_touch_y) / (activeCorner.x - mid_touch_x);
            controlPointA.y = activeCorner.y;
            controlPointB.x = activeCorner.x;
            controlPointB.y = mid_touch_y - (activeCorner.x - mid_touch_x) * (activeCorner.x - mid_touch_x) / (activeCorner.y - mid_touch_y);
            foldStartPoint.x = (controlPointA.x - (activeCorner.x - controlPointA.x) / 2.0F) ;
            foldStartPoint.y = activeCorner.y;

            // Keep the fold inside the page by pulling the touch point back
            if (!this.isFixedRadius) {
                // Landscape limits the fold to the near half: right flips must keep foldStartPoint
                // left of the page middle, others right of it, scaling by bottomMidPoint.x.
                if (this.isLandscape) {
                    if (this.isRightFlip) {
                        if (foldStartPoint.x > bottomMidPoint.x) {
                            float f1 = Math.abs(activeCorner.x - touchPoint.x);
                            float f2 = bottomMidPoint.x * f1 / foldStartPoint.x;
                            this.touchPoint.x = Math.abs(activeCorner.x - f2);
                            float f3 = Math.abs(activeCorner.x - touchPoint.x) * Math.abs(activeCorner.y - touchPoint.y) / f1;
                            this.touchPoint.y = Math.abs(activeCorner.y - f3);
                            calcControlPoints();
                        }
                    } else {
                        if (foldStartPoint.x < bottomMidPoint.x) {
                            foldStartPoint.x = bottomRightCorner.x - foldStartPoint.x;
                            float f1 = Math.abs(activeCorner.x - touchPoint.x);
                            float f2 = bottomMidPoint.x * f1 / foldStartPoint.x;
                            this.touchPoint.x = Math.abs(activeCorner.x - f2);
                            float f3 = Math.abs(activeCorner.x - touchPoint.x) * Math.abs(activeCorner.y - touchPoint.y) / f1;
                            this.touchPoint.y = Math.abs(activeCorner.y - f3);
                            calcControlPoints();
                        }
                    }
                } else {
                    // When the fold start falls outside the page, the tip moves back toward the
                    // active corner along the same line, both offsets scaled by width /
                    // foldStart.x, and the control points are recomputed. Example: width 480,
                    // corner (480,800), tip (100,700), foldStart.x −120 taken as 600: scale 0.8,
                    // new tip (176,720).
                    if (touchPoint.x > 0 && touchPoint.x < bottomRightCorner.x) {
                        if (foldStartPoint.x < 0 || foldStartPoint.x > bottomRightCorner.x) {
                            if (foldStartPoint.x < 0) {
                                foldStartPoint.x = bottomRightCorner.x - foldStartPoint.x;
                            }
                            float f1 = Math.abs(activeCorner.x - touchPoint.x);
                            float f2 = bottomRightCorner.x * f1 / foldStartPoint.x;
                            this.touchPoint.x = Math.abs(activeCorner.x - f2);
                            float f3 = Math.abs(activeCorner.x - touchPoint.x) * Math.abs(activeCorner.y - touchPoint.y) / f1;
                            // A pinned vertical drag keeps its y.
                            if (!isVerticalDrag) {
                                this.touchPoint.y = Math.abs(activeCorner.y - f3);
                            }
                            calcControlPoints();
                        }
                    }
                }
            } else if (touchPoint.x > 0 && touchPoint.x < bottomRightCorner.x) {
                // Fixed radius uses the portrait rule in any orientation, and also moves y for
                // vertical drags.
                if (foldStartPoint.x < 0 || foldStartPoint.x > bottomRightCorner.x) {
                    if (foldStartPoint.x < 0) {
                        foldStartPoint.x = bottomRightCorner.x - foldStartPoint.x;
                    }
                    float f1 = Math.abs(activeCorner.x - touchPoint.x);
                    float f2 = bottomRightCorner.x * f1 / foldStartPoint.x;
                    this.touchPoint.x = Math.abs(activeCorner.x - f2);
                    float f3 = Math.abs(activeCorner.x - touchPoint.x) * Math.abs(activeCorner.y - touchPoint.y) / f1;
                    this.touchPoint.y = Math.abs(activeCorner.y - f3);
                    calcControlPoints();
                }
            }
            // curlEndPoint lies on the vertical edge beyond B, mirroring how foldStartPoint lies
            // beyond A.
            this.curlEndPoint.x = (this.activeCorner.x);
            this.curlEndPoint.y = (this.controlPointB.y - (this.activeCorner.y - this.controlPointB.y) / 2.0F);
            this.curlLength = ((float)Math.hypot(this.touchPoint.x - this.activeCorner.x, this.touchPoint.y - this.activeCorner.y));

            // intersectPoints may shift controlPointA, controlPointB or curlEndPoint by 0.1 in x
            // when a line is vertical.
            this.curvePointA = intersectPoints(this.touchPoint, this.controlPointA, this.foldStartPoint, this.curlEndPoint);
            this.curvePointB = intersectPoints(this.touchPoint, this.controlPointB, this.foldStartPoint, this.curlEndPoint);
            // A quadratic Bezier at t = 0.5 is (P0 + 2·P1 + P2)/4.
            this.bezierStartPoint.x = ((this.foldStartPoint.x + this.controlPointA.x * 2.0F + this.curvePointA.x) / 4.0F);
            this.bezierStartPoint.y = ((this.foldStartPoint.y + this.controlPointA.y * 2.0F + this.curvePointA.y) / 4.0F);
            this.bezierEndPoint.x = ((this.curlEndPoint.x + this.controlPointB.x * 2.0F + this.curvePointB.x) / 4.0F);
            this.bezierEndPoint.y = ((this.curlEndPoint.y + this.controlPointB.y * 2.0F + this.curvePointB.y) / 4.0F);

            lastTouchPoint.x = this.touchPoint.x;
            lastTouchPoint.y = this.touchPoint.y;

            // Outline of the curled corner; the current page is drawn outside it
            this.pageClipPath.reset();
            // The outline runs fold start, first curve, tip, second curve, curl end, corner, so it
            // covers the flap and what it has uncovered.
            this.pageClipPath.moveTo(this.foldStartPoint.x, this.foldStartPoint.y);
            this.pageClipPath.quadTo(this.controlPointA.x, this.controlPointA.y, this.curvePointA.x, this.curvePointA.y);
            this.pageClipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
            this.pageClipPath.lineTo(this.curvePointB.x, this.curvePointB.y);
            this.pageClipPath.quadTo(this.controlPointB.x, this.controlPointB.y, this.curlEndPoint.x, this.curlEndPoint.y);
            this.pageClipPath.lineTo(this.activeCorner.x, this.activeCorner.y);
            this.pageClipPath.close();

            Bitmap prevPageBitmapTmp = this.prevPageBitmap;
            Bitmap currentPageBitmapTmp = this.currentPageBitmap;
            // XOR with the full canvas clip keeps only what lies outside the curl, where the flat
            // current page, and prev at the out corner, stay visible.
            if ((this.currentPageBitmap != null) && (!this.currentPageBitmap.isRecycled())) {
                canvas.save();
                Logger.debug("PageTurnerWidget", "drawCurrentPageArea1 touchPoint.x = " + this.touchPoint.x);
                canvas.clipPath(this.pageClipPath, Region.Op.XOR);
                Logger.debug("PageTurnerWidget", "drawCurrentPageArea2 touchPoint.x = " + this.touchPoint.x);
                canvas.drawBitmap(currentPageBitmapTmp, this.topMidPoint.x, this.topMidPoint.y, null);
                if ((this.prevPageBitmap != null) && (!this.prevPageBitmap.isRecycled()))
                    canvas.drawBitmap(prevPageBitmapTmp, this.topOutCorner.x, this.topOutCorner.y, this.paint);
                canvas.restore();
            }
            Bitmap backPageBitmapTmp = this.backPageBitmap;

            // Page revealed under the fold, with its shadow
            this.shadowClipPath.reset();
            // Uncovered area bounded by the curve midpoints: the part of the outline not hidden
            // behind the flap's back.
            this.shadowClipPath.moveTo(this.foldStartPoint.x, this.foldStartPoint.y);
            this.shadowClipPath.lineTo(this.bezierStartPoint.x, this.bezierStartPoint.y);
            this.shadowClipPath.lineTo(this.bezierEndPoint.x, this.bezierEndPoint.y);
            this.shadowClipPath.lineTo(this.curlEndPoint.x, this.curlEndPoint.y);
            this.shadowClipPath.lineTo(this.activeCorner.x, this.activeCorner.y);
            this.shadowClipPath.close();

            this.curlAngle = ((float)Math.toDegrees(Math.atan2(this.controlPointA.x - this.activeCorner.x, this.controlPointB.y - this.activeCorner.y)));
            int i3;
            int i4;
            GradientDrawable backShadowGradientDrawable;
            // The shadow on the uncovered page is a quarter of curlLength wide, on the side of
            // foldStartPoint set by isLeftFlip. Example: curlLength 200 gives a 50 px strip.
            if (this.isLeftFlip) {
                i3 = (int)this.foldStartPoint.x;
                i4  = (int)(this.foldStartPoint.x + this.curlLength / 4.0F);
                backShadowGradientDrawable = this.frontShadowLR;
            } else {
                i3 = (int)(this.foldStartPoint.x - this.curlLength/ 4.0F);
                i4  = (int)(this.foldStartPoint.x);
                backShadowGradientDrawable = this.frontShadowRL;
            }
            canvas.save();
            // Clipping to both outlines keeps the revealed page inside the uncovered area;
            // isRightFlip anchors it at topOutCorner or topMidPoint.
            canvas.clipPath(this.pageClipPath);
            canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);
            if (this.isRightFlip) {
                canvas.drawBitmap(backPageBitmapTmp, this.topOutCorner.x, this.topOutCorner.y, this.paint);
            }
            else {
                canvas.drawBitmap(backPageBitmapTmp, this.topMidPoint.x, this.topMidPoint.y, this.paint);
            }

            // Rotating about the fold start aligns the vertical strip with the fold; its height of
            // maxRadius covers the page at any angle.
            canvas.rotate(this.curlAngle, this.foldStartPoint.x, this.foldStartPoint.y);

            if (this.backgroundColor != -15658735) {
                backShadowGradientDrawable.setBounds(i3, (int) this.foldStartPoint.y, i4, (int) (this.foldStartPoint.y + this.maxRadius));
                backShadowGradientDrawable.draw(canvas);
            }
            canvas.restore();

            // Shadows cast by the curled corner onto the current page
            if (this.backgroundColor != -15658735) {
                double bottomRightCornerRad;
                if (this.isLeftFlip) {
                    // 0.7853981633974483 is π/4. The far vertex of both shadow triangles sits a
                    // fixed distance from the tip in this direction, with the y sign chosen by
                    // isLeftFlip.
                    bottomRightCornerRad = 0.7853981633974483 - Math.atan2(this.controlPointA.y - this.touchPoint.y, this.touchPoint.x - this.controlPointA.x);
                }  else {
                    bottomRightCornerRad = 0.7853981633974483 - Math.atan2(this.touchPoint.y - this.controlPointA.y, this.touchPoint.x - this.controlPointA.x);
                }

                double f12 = 21.209999999999997 * Math.cos(bottomRightCornerRad);
                double f13 = 21.209999999999997 * Math.sin(bottomRightCornerRad);
                float f14;
                float f3 = ((float)(f12 + this.touchPoint.x));
                if (this.isLeftFlip) {
                    f14 = ((float)(f13 + this.touchPoint.y));
                }
                else {
                    f14 = ((float)(this.touchPoint.y - f13));
                }
                // Triangle along the tip→controlPointA edge, drawn only outside the curl.
                this.shadowClipPath.reset();
                this.shadowClipPath.moveTo(f3, f14);
                this.shadowClipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
                this.shadowClipPath.lineTo(this.controlPointA.x, this.controlPointA.y);
                this.shadowClipPath.lineTo(this.foldStartPoint.x, this.foldStartPoint.y);
                this.shadowClipPath.close();
                int i1, i2;
                canvas.save();
                canvas.clipPath(this.pageClipPath, Region.Op.XOR);
                canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);
                GradientDrawable foldShadow;
                // A 15 px strip beside controlPointA, rotated to the tip→A edge, reaching
                // maxRadius above A and halfPageWidth below it.
                if (this.isLeftFlip) {
                    i1 = (int)this.controlPointA.x;
                    i2 = (int)this.controlPointA.x + 15;
                    foldShadow = this.foldShadowLR;
                }  else {
                    i1 = (int)(this.controlPointA.x - 15.0F);
                    i2 = (int)this.controlPointA.x + 1;
                    foldShadow = this.foldShadowRL;
                }

                float f15 = (float)Math.toDegrees(Math.atan2(this.touchPoint.x - this.controlPointA.x, this.controlPointA.y - this.touchPoint.y));
                canvas.rotate(f15, this.controlPointA.x, this.controlPointA.y);
                foldShadow.setBounds(i1, (int)(this.controlPointA.y - this.maxRadius), i2, (int)(this.controlPointA.y + this.halfPageWidth));
                foldShadow.draw(canvas);
                canvas.restore();

                // Second triangle, along the tip→controlPointB edge.
                this.shadowClipPath.reset();
                this.shadowClipPath.moveTo(f3, f14);
                this.shadowClipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
                this.shadowClipPath.lineTo(this.controlPointB.x, this.controlPointB.y);
                this.shadowClipPath.lineTo(this.curlEndPoint.x, this.curlEndPoint.y);
                this.shadowClipPath.close();
                GradientDrawable cornerShadow;
                canvas.save();
                canvas.clipPath(this.pageClipPath, Region.Op.XOR);
                canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);

                RectF localRect = new RectF();
                localRect.set(this.topOutCorner.x, this.topOutCorner.y, this.bottomRightCorner.x, this.bottomRightCorner.y);
                // Further limited to the page rectangle so this shadow stays on the page.
                canvas.clipRect(localRect);
                int i5, i6;
                if (this.isLeftFlip) {
                    i5 = (int)this.controlPointB.y;
                    i6 = (int)(this.controlPointB.y + 15.0F);
                    cornerShadow = this.cornerShadowTB;
                } else {
                    i5 = (int)(this.controlPointB.y - 15.0F);
                    i6 = (int)(this.controlPointB.y + 1.0F);
                    cornerShadow = this.cornerShadowBT;
                }

                float f8 = (float)Math.toDegrees(Math.atan2(this.controlPointB.y - this.touchPoint.y, this.controlPointB.x - this.touchPoint.x));
                canvas.rotate(f8, this.controlPointB.x, this.controlPointB.y);
                float f9;
                // Strip length uses the distance from the origin to B, with B.y offset by the page
                // height when B is above the top; when that exceeds maxRadius the strip is shifted
                // left by it.
                if (this.controlPointB.y < 0.0F) {
                    f9 = this.controlPointB.y - this.bottomRightCorner.y;
                }
                else {
                    f9 = this.controlPointB.y;
                }
                int i7 = (int)Math.hypot(this.controlPointB.x, f9);
                if (i7 > this.maxRadius) {
                    cornerShadow.setBounds((int)(this.controlPointB.x - 15.0F) - i7, i5, (int)(this.controlPointB.x + this.maxRadius) - i7, i6);
                }  else {
                    cornerShadow.setBounds((int)(this.controlPointB.x - this.maxRadius), i5, (int)(this.controlPointB.x + this.halfPageWidth), i6);
                }

                cornerShadow.draw(canvas);
                canvas.restore();
            }

            // Back of the curled page, mirrored along the fold
            Bitmap nextPageBitmapTmp = this.nextPageBitmap;
            // Back shadow width is the smaller half-span between the fold start and A or the curl
            // end and B, with midpoints truncated. Example: foldStart 326.25, A 377.5 → |351 −
            // 377.5| = 26.5; curlEnd 677, B 718 → |697 − 718| = 21; width 21.
            float f5 = (float)Math.abs((int)(this.foldStartPoint.x + this.controlPointA.x) / 2 - this.controlPointA.x);
            float curlSpan = (float)Math.abs((int)(this.curlEndPoint.y + this.controlPointB.y) / 2 - this.controlPointB.y);
            f5 = Math.min(f5, curlSpan);
            this.shadowClipPath.reset();
            // Outline of the visible back of the flap: curve midpoints, curve ends and the tip.
            this.shadowClipPath.moveTo(this.bezierEndPoint.x, this.bezierEndPoint.y);
            this.shadowClipPath.lineTo(this.bezierStartPoint.x, this.bezierStartPoint.y);
            this.shadowClipPath.lineTo(this.curvePointA.x, this.curvePointA.y);
            this.shadowClipPath.lineTo(this.touchPoint.x, this.touchPoint.y);
            this.shadowClipPath.lineTo(this.curvePointB.x, this.curvePointB.y);
            this.shadowClipPath.close();

            int i1,i2;
            GradientDrawable backShadow;

            if (this.isLeftFlip) {
                i1 = (int)(this.foldStartPoint.x - 1.0F);
                i2 = (int)(f5 + this.foldStartPoint.x + 1.0F);
                backShadow = this.backShadowLR;
            }  else {
                i1 = (int)(this.foldStartPoint.x - f5 - 1.0F);
                i2 = (int)(this.foldStartPoint.x + 1.0F);
                backShadow = this.backShadowRL;
            }
            canvas.save();

            canvas.clipPath(this.pageClipPath);
            canvas.clipPath(this.shadowClipPath, Region.Op.INTERSECT);
            // Filling first means transparent parts of the back show the page colour.
            canvas.drawColor(this.backgroundColor);

            if (!this.isFixedRadius) {
                // Landscape without fixed radius translates the next page and rotates it by twice
                // curlAngle about B instead of mirroring it; no colour filter is used and the
                // shadow is drawn under every colour.
                if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    pageMatrix.reset();
                    if (isRightFlip) {
                        pageMatrix.postTranslate(-topMidPoint.x, 0);
                    }  else {
                        pageMatrix.postTranslate(topRightCorner.x, 0);
                    }
                    pageMatrix.postRotate(2.0F * curlAngle, controlPointB.x, controlPointB.y);
                    canvas.drawBitmap(nextPageBitmapTmp, pageMatrix, paint);
                    canvas.rotate(curlAngle, foldStartPoint.x, foldStartPoint.y);
                    backShadow.setBounds(i1, (int) foldStartPoint.y, i2, (int) (foldStartPoint.y + maxRadius));
                    backShadow.draw(canvas);
                    canvas.restore();
                } else {
                    paint.setColorFilter(colorFilter);
                    // (f7, f8) is the unit direction from controlPointA to controlPointB. The
                    // values form the reflection [[1 − 2f8², 2f7f8], [2f7f8, 1 − 2f7²]] across
                    // that direction, and the two translations pivot it at A, so the next page
                    // appears mirrored across the fold line.
                    float f6 = (float)Math.hypot(this.activeCorner.x - this.controlPointA.x, this.controlPointB.y - this.activeCorner.y);
                    float f7 = (this.activeCorner.x - this.controlPointA.x) / f6;
                    float f8 = (this.controlPointB.y - this.activeCorner.y) / f6;
                    colorMatrixValues[0] = (1.0F - 2.0F * f8 * f8);
                    colorMatrixValues[1] = (2.0F * f7 * f8);
                    colorMatrixValues[3] = colorMatrixValues[1];
                    colorMatrixValues[4] = (1.0F - 2.0F * f7 * f7);
                    pageMatrix.reset();
                    pageMatrix.setValues(colorMatrixValues);
                    pageMatrix.preTranslate(-controlPointA.x, -controlPointA.y);
                    pageMatrix.postTranslate(controlPointA.x, controlPointA.y);
                    canvas.drawBitmap(nextPageBitmapTmp, pageMatrix, this.paint);
                    // Removed at once so no other bitmap drawn with this paint is tinted.
                    paint.setColorFilter(null);
                    canvas.rotate(curlAngle, foldStartPoint.x, foldStartPoint.y);

                    if (backgroundColor != -15658735) {
                        backShadow.setBounds(i1, (int) foldStartPoint.y, i2, (int) (foldStartPoint.y + maxRadius));
                        backShadow.draw(canvas);
                    }
                    canvas.restore();
                }

            }
            else {
                // Fixed radius always mirrors the back, as in portrait.
                paint.setColorFilter(colorFilter);
                float f6 = (float)Math.hypot(this.activeCorner.x - this.controlPointA.x, this.controlPointB.y - this.activeCorner.y);
                float f7 = (this.activeCorner.x - this.controlPointA.x) / f6;
                float f8 = (this.controlPointB.y - this.activeCorner.y) / f6;
                colorMatrixValues[0] = (1.0F - 2.0F * f8 * f8);
                colorMatrixValues[1] = (2.0F * f7 * f8);
                colorMatrixValues[3] = colorMatrixValues[1];
                colorMatrixValues[4] = (1.0F - 2.0F * f7 * f7);
                pageMatrix.reset();
                pageMatrix.setValues(colorMatrixValues);
                pageMatrix.preTranslate(-controlPointA.x, -controlPointA.y);
                pageMatrix.postTranslate(controlPointA.x, controlPointA.y);
                canvas.drawBitmap(nextPageBitmapTmp, pageMatrix, this.paint);
                paint.setColorFilter(null);
                canvas.rotate(curlAngle, foldStartPoint.x, foldStartPoint.y);
                if (backgroundColor != -15658735) {
                    backShadow.setBounds(i1, (int) foldStartPoint.y, i2, (int) (foldStartPoint.y + maxRadius));
                    backShadow.draw(canvas);
                }
                canvas.restore();
            }
        }

        // Decorations are drawn on top of every mode's output.
        if (this.drawOverlay) {
            BookPageDecorator.drawDecoration(canvas);
        }
    }

    /**
     * Runs a flip animation: the scroller moves the touch point by (deltaX, deltaY) from
     * (startX, startY), and each frame drawn follows it until dispatchDraw sees it stop.
     */
    static final class AnimationRunnable implements Runnable {
        private final PageFlipWidget widget;
        private final int deltaX;
        private final int duration;
        private final int startX;
        private final int startY;
        private final int deltaY;

        AnimationRunnable(PageFlipWidget widget, int deltaX, int duration, int startX, int startY, int deltaY) {
            this.widget = widget;
            this.deltaX = deltaX;
            this.duration = duration;
            this.startX = startX;
            this.startY = startY;
            this.deltaY = deltaY;
        }

        @Override
        public void run() {
            // The scroller only stores start and deltas here; dispatchDraw reads its position on
            // each frame that invalidate triggers.
            widget.scroller.startScroll(startX, startY, deltaX, deltaY, duration);
            // Setting this lets dispatchDraw and shouldFinishFlip end the flip later.
            widget.isFlipping = true;
            widget.setVisibility(VISIBLE);
            widget.invalidate();
        }
    }
}
