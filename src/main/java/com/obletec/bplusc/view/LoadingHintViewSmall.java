/*
 * Smaller variant of the centre spinner: a 20 by 20 pixel themed icon centred in a frame, rotated
 * by an endlessly repeating LoadingAnimation once startLoading is called. The icon is built only
 * once, at construction, and isLoading reports whether startLoading has run.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 小区域的正在加载状态
 * 
 */
public class LoadingHintViewSmall extends FrameLayout {

    private LoadingAnimation loadingAnimation;
    private ImageView imageView;
    private boolean loading;
    private int animationDuration = 1200;
    private Context context;

    public LoadingHintViewSmall(Context context) {
        super(context);
        this.context = context;
        initialize();
    }

    public LoadingHintViewSmall(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initialize();
    }

    private void initialize() {
        imageView = new ImageView(context);
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.loading_icon_small));
        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(20, 20);
        layoutParams.gravity = Gravity.CENTER;
        imageView.setLayoutParams(layoutParams);
        // Clears any existing children before adding the icon, so the frame holds only the
        // spinner.
        removeAllViews();
        addView(imageView);
        // Built after the icon so that startLoading can animate it right away, using
        // animationDuration (1200).
        loadingAnimation = new LoadingAnimation(this.animationDuration);
    }

    public final void startLoading() {
        loadingAnimation.setRepeatMode(-1);
        loadingAnimation.setRepeatCount(Animation.INFINITE);
        imageView.startAnimation(loadingAnimation);
        // Set after the animation starts; isLoading returns this flag rather than querying the
        // animation.
        loading = true;
    }

    public final boolean isLoading() {
        return loading;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    }
}
