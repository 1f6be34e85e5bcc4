/*
 * A reader toolbar overlay that slides its comment bar in or out with a fade and switches the
 * reader window between fullscreen and normal. onFinishInflate finds the comment bar and builds
 * both animations from the toolbar height. toggle starts one animation and sets animating, and the
 * shared listener calls handleAnimationEnd, which clears animating and flips shown. Toggles that
 * arrive while an animation runs are ignored, and the toolbar becomes invisible only after a hide
 * animation ends.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

public class MnPaperReaderToolbar extends RelativeLayout implements
		SkinUpdatable {

	private MnPaperCommentBar commentBar;

	/**
	 * True while the comment bar is on screen; it flips only when an animation ends, so during an
	 * animation it still holds the previous state.
	 */
	boolean shown = true;

	private Animation showAnimation;
	private Animation hideAnimation;
	private Animation.AnimationListener animationListener = new ToolbarAnimationListener(this);
	/**
	 * Counts animation ends since the last toggle; it is reset to 0 once the end is handled.
	 */
	int animationCount;
	boolean animating;
	private float toolbarHeight;

	private Context context;

	public MnPaperReaderToolbar(Context context) {
		super(context);
		this.context = context;
	}

	public MnPaperReaderToolbar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	private Animation createSlideAnimation(float startY, float endY, boolean in) {
		// The set shares one interpolator, so the fade (0.3 to 1 for showing, 1 to 0.3 for hiding)
		// and the vertical slide run together for 300 ms, and fill-after keeps the final offset so
		// a hidden bar stays off screen.
		AnimationSet animation = new AnimationSet(true);
		if (in) {
			animation.addAnimation(new AlphaAnimation(0.3f, 1.0f));
		} else {
			animation.addAnimation(new AlphaAnimation(1.0f, 0.3f));
		}
		TranslateAnimation translateAnimation = new TranslateAnimation(0f, 0f, startY, endY);		
		animation.addAnimation(translateAnimation);
		animation.setDuration(300);
		animation.setFillAfter(true);
		animation.setAnimationListener(animationListener);	
		return animation;
	}

	// Called by the animation listener when a show or hide animation ends.
	static void handleAnimationEnd(MnPaperReaderToolbar toolbar) {
		// The count rises from 0 to 1 on the first end, so each finished animation is handled
		// once.
		if (1 == ++toolbar.animationCount) {
			toolbar.animating = false;
			toolbar.animationCount = 0;
			if (toolbar.shown) {
				toolbar.shown = false;
				toolbar.setVisibility(View.INVISIBLE);
			} else {
				toolbar.shown = true;
			}
		}
	}
	
	public final void toggle() {

		if (animating) {
			return;
		}
		
		Logger.debug("BookReaderToolbar", "Begin switch showing toolbar");
		commentBar.clearAnimation();
		
		if (MnPaperReader.getInstance() != null) {
			// A visible toolbar is about to hide, so the window goes fullscreen and may lay out
			// past the screen limits; otherwise both flags are removed as it reappears.
			if (this.getVisibility() == View.VISIBLE) {
				android.view.WindowManager.LayoutParams params = MnPaperReader
						.getInstance().getWindow().getAttributes();
				params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
				MnPaperReader.getInstance().getWindow().setAttributes(params);
				MnPaperReader.getInstance().getWindow().addFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);

			} else {
				android.view.WindowManager.LayoutParams params = MnPaperReader
						.getInstance().getWindow().getAttributes();
				params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
				MnPaperReader.getInstance().getWindow().setAttributes(params);


				MnPaperReader.getInstance().getWindow().clearFlags(
						WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
			}
		}

		if (shown) {
			commentBar.startAnimation(hideAnimation);
		} else {
			commentBar.startAnimation(showAnimation);
			// Made visible before showing so the slide-in can be seen; hiding waits for the
			// animation end instead.
			setVisibility(View.VISIBLE);
		}
		animating = true;

	}
	
	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		commentBar = (MnPaperCommentBar) findViewById(R.id.bottomtoolbar);


		Resources r = getContext().getResources();
		toolbarHeight = r.getDimension(R.dimen.reader_toolbar_height);

		// Showing slides from one toolbar height below its place up to 0; hiding does the reverse.
		showAnimation = createSlideAnimation(toolbarHeight, 0, true);
		hideAnimation = createSlideAnimation(0, toolbarHeight, false);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Consumes every touch so it does not pass to views underneath the toolbar.
		return true;
	}
	
	@Override
	public void updateUIResource() {
		
		if (commentBar != null) {
			commentBar.updateUIResource();
		}
	}


	/** Tells the toolbar when its show or hide animation has ended. */
	static final class ToolbarAnimationListener implements Animation.AnimationListener {
		private final MnPaperReaderToolbar toolbar;

		ToolbarAnimationListener(MnPaperReaderToolbar toolbar) {
			this.toolbar = toolbar;
		}

		@Override
		public void onAnimationStart(Animation animation) {
		}

		@Override
		public void onAnimationRepeat(Animation animation) {
		}

		@Override
		public void onAnimationEnd(Animation animation) {
			handleAnimationEnd(toolbar);
		}
	}
}
