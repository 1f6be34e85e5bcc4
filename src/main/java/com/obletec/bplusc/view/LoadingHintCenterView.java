/*
 * Draws a themed spinner icon centred in a frame and rotates it with a repeating LoadingAnimation.
 * Construction builds the icon through updateUIResource and then the animation. startLoading makes
 * the repeat infinite and starts it on the current icon, stopLoading cancels it, and a skin update
 * swaps in a fresh icon view.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * 
 * 加载数据时显示的视图， 中间部分（旋转图标）
 * 
 */
public class LoadingHintCenterView extends FrameLayout implements SkinUpdatable {

    private LoadingAnimation loadingAnimation;
    private ImageView imageView;
    /**
     * Passed to LoadingAnimation when it is built; changing it later has no effect on the existing
     * animation.
     */
    private int animationDuration = 1200;
    private Context context;

    public LoadingHintCenterView(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public LoadingHintCenterView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        // Has to run first because it creates imageView, which startLoading animates.
        updateUIResource();
        loadingAnimation = new LoadingAnimation(this.animationDuration);
    }

    public final void startLoading() {
        loadingAnimation.setRepeatMode(-1);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(loadingAnimation);
    }

    /**
     * 停止显示加载动画
     */
    public final void stopLoading() {
        if (loadingAnimation != null) {
            loadingAnimation.cancel();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }

    @Override
    public void updateUIResource() {
        // Each call builds a new icon and replaces every child, so after a skin change the new
        // icon stays still until startLoading runs again.
        imageView = new ImageView(context);
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.loading_icon));
        // 40 by 40 in raw pixels, not scaled for screen density.
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(40, 40);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        removeAllViews();
        addView(imageView);
    }
}
