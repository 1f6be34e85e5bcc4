/*
 * Loading overlay that plays a themed frame animation on its image child and blocks touches
 * beneath it. onFinishInflate picks up the text (child 0) and the image (child 1), hides the text,
 * applies the skin and creates the handler. Attaching to a window sends message 0, which the
 * handler turns into AnimationDrawable.start. stopLoading stops the frames and drops any pending
 * message 0.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

public class LogionLoadingHintView extends RelativeLayout implements SkinUpdatable {

    TextView textView;

    static long loadingDelay = 3000;

    Handler handler;

    ImageView imageView;

    AnimationDrawable animationDrawable;

    Context context;

    public LogionLoadingHintView(Context context, AttributeSet atts) {
        super(context, atts);
        this.context = context;
    }

    public LogionLoadingHintView(Context context) {
        super(context);
    }

    public final void startLoading() {
        // Needs handler, which is created only in onFinishInflate; an instance built in code
        // without inflation has none.
        handler.sendEmptyMessage(0);
    }

    public final void stopLoading() {
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        // Removing the queued message 0 keeps a start that was sent but not yet handled from
        // restarting the animation after the stop.
        handler.removeMessages(0);
    }

    @Override
    protected void onAttachedToWindow() {
        startLoading();
        super.onAttachedToWindow();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        this.imageView = (ImageView) this.getChildAt(1);
        this.textView = (TextView) this.getChildAt(0);
        // 4 is View.INVISIBLE: the text keeps its space but is not drawn.
        this.textView.setVisibility(4);
        updateUIResource();
        this.handler = new LoadingHandler(this);

    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

    @Override
    public void updateUIResource() {
        imageView.setBackgroundDrawable(ThemeResources.getDrawable(R.anim.logion_anim));
        textView.setTextColor(ThemeResources.getColor(R.color.logion_loading_data_textcolor));
        // The frame animation is read back from the background that was just set, so after a skin
        // change both start and stop act on the new drawable.
        animationDrawable = (AnimationDrawable) imageView.getBackground();
    }
    /** Message 0 starts the frame animation of the hint. */
    static final class LoadingHandler extends Handler {

        private final LogionLoadingHintView view;

        LoadingHandler(LogionLoadingHintView view) {
            this.view = view;
        }

        @Override
        public void handleMessage(android.os.Message msg) {
            if (msg.what == 0 && view.animationDrawable != null) {
                view.animationDrawable.start();
            }
        }
    }
}
