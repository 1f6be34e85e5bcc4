package com.neusoft.reader.ui.pageflip;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.FrameLayout;

import com.obletec.bplusc.util.Logger;

/**
 * Frame that holds a hidden PageFlipWidget, draws it in place of its children while it has
 * bitmaps, and sends touches to the FlipState.
 */
public class PageLayout extends FrameLayout{

    private LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER);

    /**
     * 判断当前翻页效果是否是pageFlip效果
     * 
     * @return true：pageFlip效果
     */
    public static boolean isPageFlipEnabled() {
        return FlipState.enabled;
    }
    
    /**
     * Whether the page flip animation is available.
     * 
     * @return True if page flip is available.
     */
    public static boolean isPageFlipAvailable() {
        return FlipState.enabled;
    }

    private Context context;
    public int currentPage;
    /**
     * When true, touches get normal FrameLayout handling instead of going to the flip controller;
     * false by default.
     */
    private boolean defaultTouch;

    FlipState flipController = null;
  
    private PageFlipWidget flipWidget = null;
    
    private boolean active = true;

    public PageLayout(Context context) {
        super(context);
        init(context);
    }
    
    public PageLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        active = true;
        setLayoutParams(layoutParams);
        this.context = context;

        flipController = new FlipState(context);
        flipWidget = new PageFlipWidget(this.context);
        if (flipController == null && flipWidget == null)
            Logger.e(PageLayout.class.getSimpleName(), "Page Flip Controller set Error!");
        else {
            flipController.initialize();
            flipWidget.enableFixedRadius();
        }
        
        // The controller needs the widget before any touch or size call reaches it.
        flipController.setFlipWidget(flipWidget);        

        // Added as a child but hidden; dispatchDraw paints it directly when it has bitmaps.
        super.addView(flipWidget);
        flipWidget.setVisibility(INVISIBLE);
        getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutListener(this));
    }

    /**
     * Gets the layout ready for a new book: active again, no flip going on.
     */
    public final void init() {
        active = true;
        flipController.initialize();
    }

    /**
     * The reader whose pages the flips turn.
     *
     * @param listener OnPageFlipListener, or null
     */
    public final void setOnPageFlipListener(OnPageFlipListener listener) {
        flipController.setListener(listener);
    }

    /**
     * Turns one page as a tap or a key does: 1 the next page, 2 the previous one.
     *
     * @param direction int
     */
    public final void flipPage(int direction) {
        if (active) {
            flipController.flip(direction == 1);
        }
    }

    /**
     * Ends a running flip animation at once.
     */
    public final void stopAnimation() {
        flipController.stop();
    }

    /**
     * @return true when no flip animation is running
     */
    public static boolean isFlipFinished() {
        return FlipState.finished;
    }

    /**
     * resumeFlip.
     */
    public final void resumeFlip() {
        flipWidget.unlockDrag();
    }

    /**
     * setFlipDirection.
     * 
     * @param direction
     */
    public final void setFlipDirection(final int direction) {
        flipWidget.setPageTint(direction);
    }

    /**
     * setSize.
     * 
     * @param width int
     * @param height int
     */
    public final void setSize(int width, int height) {
        flipController.setSize(width, height);
    }

    /**
     * setPageBounds.
     * 
     * @param left Rect
     * @param top Rect
     * @param right Rect
     * @param bottom Rect
     */
    public final void setPageBounds(Rect left, Rect top, Rect right, Rect bottom) {
        if (flipController != null)
            flipController.setPageBounds(left, top, right, bottom);
        else
            Logger.e(PageLayout.class.getSimpleName(), "Page Flip Controller set Error!");
    }

    /**
     * setCallback.
     * 
     * @param cb PageFlipCallback
     */
    public final void setCallback(final PageFlipCallback cb) {
        if (flipController != null)
            flipController.setCallback(cb);
        else
            Logger.e(PageLayout.class.getSimpleName(), "Page Flip Controller set Error!");
    }

    /**
     * setInteractive.
     * 
     * @param i boolean
     */
    public final void setInteractive(final boolean i) {
        flipController.setInteractive(i);
    }

    /**
     * refreshPage.
     */
    public final void refreshPage() {
        flipWidget.clearPages();
    }

    /**
     * 
     * @param visible
     */
    public final void setFlipSwitch(final boolean visible) {
        if (flipWidget != null) {
            flipWidget.setDrawOverlay(visible);
        }
    }

    /**
     * setFlipPosition.
     * 
     * @param pos int
     * @return boolean
     */
    public final boolean setFlipPosition(final int pos) {
        if (flipController == null) {
            Logger.e(PageLayout.class.getSimpleName(), "Page Flip Controller set Error!");
            return false;
        } else {
            flipController.setPosition(pos);
            return true;
        }
    }

    /**
     * enableFlipTouch.
     */    
    public final void enableFlipTouch() {    	
    	defaultTouch = false;//设置标志位，控制是否可以翻页
    }

    /**
     * 设置当前页面号
     * @param index 当前页面号
     */
    public final void setCurrentPage(final int index) {
    	// Kept in a public field and also passed to the widget as its page mode.
    	currentPage = index;
        flipWidget.setPageMode(index);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void dispatchDraw(final Canvas canvas) {
    	// Fills the canvas with opaque black first, so nothing from an earlier frame shows around
    	// the pages.
    	canvas.drawColor(0xFF000000);
        // While the widget has page bitmaps, only the widget is drawn; otherwise the children are
        // drawn as usual.
        if (flipWidget.hasBitmaps()) {
            flipWidget.draw(canvas);
        } else {
            super.dispatchDraw(canvas);
        }
    }

    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public void draw(final Canvas canvas) {
        // Skips View.draw, so no background or foreground is drawn; only dispatchDraw paints.
        dispatchDraw(canvas);
    }
    
    /**
     * releaseResources.
     */
    public final void releaseResources() {
        flipWidget.shouldFinishFlip();
    }
    
    /**
     * destroy.
     */
    public final void destroy() {
        // Marks the layout inactive and resets the controller; the widget stays attached.
        active = false;
        flipController.reset();
        flipWidget.disableRecycle();
    }
    
    /**
     * 
     * {@inheritDoc}
     */
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
    	if (defaultTouch) {
    		return super.onTouchEvent(event);
    	}
    	// If this returns false on the down event, the rest of that gesture is not delivered here.
    	return flipController.handleTouch(event);//flipController维护着flipWidget控件
    }
    

    /**
     * Gives the flip controller the layout's size once it is first laid out, unless a size was
     * set already.
     */
    static final class PageLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
        private final PageLayout layout;

        PageLayoutListener(PageLayout layout) {
            this.layout = layout;
        }

        @Override
        public void onGlobalLayout() {
            if (layout.getWidth() > 0 && !layout.flipController.hasSize()) {
                layout.setSize(layout.getWidth(), layout.getHeight());
            }
        }
    }
}
