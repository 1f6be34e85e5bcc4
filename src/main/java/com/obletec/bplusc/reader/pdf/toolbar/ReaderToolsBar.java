/*
 * Holds the reader's top title bar and bottom bar as one overlay and slides them in and out
 * together. toggleVisibility starts a paired show or hide animation on both bars and blocks
 * further toggles through the animating flag; onAnimationFinished clears that flag once both ends
 * are counted, and makes the container invisible after a hide. Touches inside the strip between
 * the bars, set by updateTouchArea, toggle the tools. The bottom bar's tool panels open in one
 * shared PopupWindow placed just above that bar.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.pdf.PDFMainActivity;
import com.melderio.client.R;

/**
 * ReaderToolsBar This class is the container view of the tools bar at top and
 * bottom of the reading page views.
 */
public class ReaderToolsBar extends RelativeLayout {
    public ToolsVisibilityListener visibilityListener;
    public TitleBar titleBar;
    public PopupWindow popupWindow;
    /**
     * True from the start of a toggle until both of its animations have ended.
     */
    boolean animating;
    /**
     * Flips only when an animation pair ends: true after a show finishes, which makes the next
     * toggle take the hide path.
     */
    boolean toolsHidden;
    private float titleOffset;
    private float bottomOffset;
    private Animation showTitleAnim;
    private Animation hideTitleAnim;
    private Animation showBottomAnim;
    private Animation hideBottomAnim;
    private Rect touchArea;
    private BottomBarListener toolsListener;
    private BottomBar bottomBar;
    private Context context;
    private ReaderButtonType currentTool;
    int animationCounter;
    /**
     * Set at once when a toggle starts, unlike toolsHidden; gates touch handling and is reported
     * to the tools listener.
     */
    private boolean hidden = true;

    public ReaderToolsBar(Context context) {
	super(context);
	this.context = context;
	initViews();
    }

    public ReaderToolsBar(Context context, AttributeSet attrs) {
	super(context, attrs);
	this.context = context;
	initViews();
    }

    private Animation.AnimationListener animationListener = new AnimationEndListener(this);

    /**
     * Builds a 200 ms slide along Y combined with a fade between 0.3 and 1 alpha; fillAfter keeps
     * the bar at its end position, and every animation shares one listener so the end counter sees
     * both bars.
     */
    private Animation createAnimation(float fromY, float toY, boolean isFadeIn) {
	AnimationSet animationSet = new AnimationSet(true);
	if (isFadeIn) {
	    animationSet.addAnimation(new AlphaAnimation(0.3f, 1f));
	} else {
	    animationSet.addAnimation(new AlphaAnimation(1f, 0.3f));
	}
	animationSet.addAnimation(new TranslateAnimation(0f, 0f, fromY, toY));
	animationSet.setDuration(200);
	animationSet.setFillAfter(true);
	animationSet.setAnimationListener(animationListener);
	return animationSet;
    }

    // Called when one toolbar animation ends; acts once both title and bottom animations have ended
    static void onAnimationFinished(ReaderToolsBar bar) {
	// Each toggle starts two animations, so the second end marks the pair as done.
	if (2 == ++bar.animationCounter) {
	    bar.animating = false;
	    bar.animationCounter = 0;
	    if (bar.toolsHidden) {
		// After a hide ends, the whole container is made invisible so it stops drawing.
		bar.setVisibility(View.INVISIBLE);
		bar.toolsHidden = false;
	    } else {
		bar.toolsHidden = true;
	    }
	}
    }

    // 初始化视图
    private void initViews() {
	final LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	inflater.inflate(R.layout.pdf_reader_toolbar, this);

	titleBar = (TitleBar) findViewById(R.id.reader_topbar);
	titleBar.findViewById(R.id.collect).setVisibility(View.INVISIBLE);
	bottomBar = (BottomBar) findViewById(R.id.reader_bottombar);
	
	bottomBar.hideDayMode();
	
	bottomBar.showZoom();
	bottomBar.showOrientation();
	
	Resources resources = this.getContext().getResources();
	titleOffset = resources.getDimension(R.dimen.reader_toolbar_height);
	bottomOffset = resources.getDimension(R.dimen.reader_toolbar_height);
	int statusBarHeight = PDFMainActivity.statusBarHeight;
	RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)titleBar.getLayoutParams();
	// The title bar is pushed below the status bar by a top margin of that height, so its hide
	// offset adds the same height: with a 48 px bar and a 24 px status bar the title slides
	// between -72 and 0.
	layoutParams.setMargins(layoutParams.leftMargin, statusBarHeight, layoutParams.rightMargin, layoutParams.bottomMargin);
	titleBar.setLayoutParams(layoutParams);
	titleOffset += statusBarHeight;
	showTitleAnim = createAnimation(-titleOffset, 0f, true);
	hideTitleAnim = createAnimation(0f, -titleOffset, false);
	showBottomAnim = createAnimation(bottomOffset, 0f, true);
	hideBottomAnim = createAnimation(0f, bottomOffset, false);
    }

    public final void toggleVisibility() {
	// Toggle the visibility of tools, showing animations
	if (animating) {
	    return;
	}
	titleBar.clearAnimation();
	bottomBar.clearAnimation();

	// Fullscreen follows the container's visibility at the moment of the toggle: visible sets it,
	// invisible clears it together with the inset-decor flag.
	if (this.getVisibility() == View.VISIBLE) {
	    ((Activity) context).getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
		    WindowManager.LayoutParams.FLAG_FULLSCREEN);
	} else {
	    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
	    ((Activity) context).getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_INSET_DECOR);
	}

	if (toolsHidden) {
	    dismissPopup();
	    titleBar.startAnimation(hideTitleAnim);
	    bottomBar.startAnimation(hideBottomAnim);

	    hidden = true;
	} else {
	    setVisibility(View.VISIBLE);
	    titleBar.startAnimation(showTitleAnim);
	    bottomBar.startAnimation(showBottomAnim);
	    hidden = false;
	}
	if (this.toolsListener != null) {
	    this.toolsListener.onToolsVisibilityChanged(hidden);
	}
	animating = true;
	// Forgets the last panel tool so the next showPopup opens a panel instead of toggling one
	// closed.
	currentTool = null;
    }

    /**
     * Updates the touch area lying between the title bar and the bottom bar.
     * 
     * @param screenWidth
     *            The current screen width.
     */
    public final void updateTouchArea(int screenWidth) {
	int[] loc1 = new int[2];
	int[] loc2 = new int[2];
	titleBar.getLocationOnScreen(loc1);
	bottomBar.getLocationOnScreen(loc2);

	// Spans the full width from the bottom edge of the title bar to the top edge of the bottom
	// bar, in screen coordinates; it stays null until first called, and touches don't toggle until
	// then.
	touchArea = new Rect(0, loc1[1] + titleBar.getHeight(), screenWidth, loc2[1]);
    }

    public final void showPopup(View v, ReaderButtonType currentTool) {
	if (popupWindow != null && popupWindow.isShowing()) {
	    popupWindow.dismiss();
	    // Tapping the tool whose panel is open only closes it; a different tool reopens the popup
	    // with its own content.
	    if (this.currentTool == currentTool) {
		return; // Toggle the popup window
	    }
	}
	this.currentTool = currentTool;

	// The popup is created once and reused, with only its content view changing per tool; touches
	// outside it go to TouchInterceptor.
	if (popupWindow == null) {
	    popupWindow = new PopupWindow(context);
	    popupWindow.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
	    popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	    popupWindow.setBackgroundDrawable(new BitmapDrawable());
	    popupWindow.setOutsideTouchable(true);
	    popupWindow.setTouchInterceptor(new TouchInterceptor(this));
	}

	popupWindow.setContentView(v);

	// Get the bottom of the visible frame to calculate the show position of
	// popupWindow
	int heightOfWindow;
	Rect localRect = new Rect();
	((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(localRect);
	heightOfWindow = localRect.bottom;

	int[] locations = new int[2];
	bottomBar.getLocationInWindow(locations);
	// Distance from the visible frame's bottom to the bottom bar's top, so the popup anchored at
	// Gravity.BOTTOM ends just above the bar: a frame bottom of 1280 and a bar top of 1184 give y
	// = 96.
	int y = heightOfWindow - locations[1];
	// 显示选择对话框PopWindow
	popupWindow.showAtLocation(this.bottomBar, Gravity.BOTTOM, 0, y);
    }

    public final void setToolsListener(BottomBarListener toolsListener) {
    	this.toolsListener = toolsListener;
    	// One listener serves the buttons on both bars as well as the visibility reports from
    	// toggleVisibility.
    	this.bottomBar.setListener(this.toolsListener);
    	this.titleBar.setToolsListener(this.toolsListener);
    }

    public final void setVisibilityListener(ToolsVisibilityListener listener) {
	this.visibilityListener = listener;
    }

    public final void setTitle(String title) {
    	this.titleBar.setBookName(title);
    }
    
    public final void setBookmarked(boolean mark) {
    	if(titleBar != null){
    		this.titleBar.setBookmarked(mark);
    	}    	
    }

    public final boolean handleTouch(MotionEvent event) {
	// A tap in the strip between the bars hides the tools only while they are shown; returns true
	// when it toggled so the caller can stop handling the event.
	if (!hidden) {
	    if (touchArea != null && touchArea.contains((int) event.getX(), (int) event.getY())) {
		toggleVisibility();
		return true;
	    }
	}
	return false;
    }

    // 释放view层占用的资源
    public final void release() {
		// Drops the references the toolbar holds; no other method may be called afterwards, since
		// titleBar and bottomBar become null.
		if (showTitleAnim != null) {
		    showTitleAnim = null;
		}
		if (hideTitleAnim != null) {
		    hideTitleAnim = null;
		}
		if (showBottomAnim != null) {
		    showBottomAnim = null;
		}
		if (hideBottomAnim != null) {
		    hideBottomAnim = null;
		}
		if (touchArea != null) {
		    touchArea = null;
		}
		if (toolsListener != null) {
		    toolsListener = null;
		}
		if (popupWindow != null) {
		    popupWindow = null;
		}
		if (titleBar != null) {
			titleBar.removeAllViews();
			titleBar = null;
		}
		if (bottomBar != null) {
		    bottomBar.release();
		    bottomBar = null;
		}
    }

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            // Also calls resetChecks on the bottom bar, as onTouchEvent does when it closes the
            // popup.
            bottomBar.resetChecks();
        }
    }

    public final boolean isPopupShowing() {
        return popupWindow == null ? false : popupWindow.isShowing();
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
	return super.dispatchTouchEvent(event);
    }

    public final void showBottomBarControls() {
	bottomBar.restoreDayMode();
    }

    public final void hideBottomBarControls() {
    	bottomBar.restoreZoom();
    }

    public final void releaseBottomBar() {
    	bottomBar.restoreOrientation();
    }

    public final ReaderButtonType getCurrentTool() {
	return currentTool;
    }

    public final boolean isHidden() {
	return hidden;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bottomBar.resetChecks();
        }
	// While the tools are shown every event is consumed and only ACTION_UP inside the touch area
	// toggles; while they are hidden it returns false so the touch passes on.
	if (!hidden) {
	    switch (event.getAction()) {
	    case MotionEvent.ACTION_UP:
		if (touchArea != null && touchArea.contains((int) event.getX(), (int) event.getY())) {
		    toggleVisibility();
		}
		break;
	    }
	} else {
	    return false;
	}
	return true;
    }

    @Override
    public void setVisibility(int visibility) {
    	super.setVisibility(visibility);
    	// Every visibility change, including the one at the end of a hide, is forwarded to
    	// visibilityListener, so it has to be set before any visibility change.
    	this.visibilityListener.onVisibilityChanged(visibility);
    }

    /** Told when the tools bar is shown or hidden (the View visibility constant). */
    public interface ToolsVisibilityListener {
	void onVisibilityChanged(int visibility);
    }

    /** Counts the ends of the show and hide animations. */
    static final class AnimationEndListener implements Animation.AnimationListener {
	private final ReaderToolsBar bar;

	AnimationEndListener(ReaderToolsBar bar) {
	    this.bar = bar;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
	    onAnimationFinished(bar);
	}
    }

    /** A touch outside the open panel closes it. */
    static final class TouchInterceptor implements View.OnTouchListener {
	private final ReaderToolsBar bar;

	TouchInterceptor(ReaderToolsBar bar) {
	    this.bar = bar;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
	    // Only touches outside the popup close it; returning false lets touches inside reach the
	    // panel.
	    if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
		bar.dismissPopup();
		return true;
	    }
	    return false;
	}
    }
}
