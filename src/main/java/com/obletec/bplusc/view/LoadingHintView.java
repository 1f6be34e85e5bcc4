/*
 * Full-area loading overlay that swallows every touch and spins the LoadingHintCenterView found in
 * its inflated layout. startLoading posts the start to the view's message queue, and stopLoading
 * stops the centre view directly. Skin updates are forwarded to each entry of childViews.
 */
package com.obletec.bplusc.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/** 加载数据时显示的视图 */
public class LoadingHintView extends LinearLayout implements SkinUpdatable {

    LoadingHintCenterView centerView;

    /** 包含多皮肤更新元素的子视图 */
    protected List childViews = new ArrayList();

    public LoadingHintView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // centerView is still null here, so this adds a null entry that updateUIResource skips;
        // the real view is added in onFinishInflate.
        childViews.add(centerView);
    }

    public final void startLoading() {
        // Posting defers the start until the UI thread handles the task, after any work already
        // queued for it.
        this.post(new ShowLoadingTask(this));
    }

    public final void stopLoading() {
        // There is no null check here, unlike in the posted start, so onFinishInflate must have
        // found the centre view first.
        this.centerView.stopLoading();
    }

    @Override
    public void onFinishInflate() {
        super.onFinishInflate();
        centerView = (LoadingHintCenterView) findViewById(R.id.loading_data_view_anim);
        childViews.add(centerView);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consuming every touch keeps taps from reaching the views behind the overlay while it is
        // shown.
        return true;
    }

    @Override
    public void updateUIResource() {
        Iterator iter = childViews.iterator();
        while (iter.hasNext()) {
            // Every entry is cast, so anything added to childViews must implement SkinUpdatable.
            SkinUpdatable view = (SkinUpdatable) iter.next();
            if (view != null) {
                view.updateUIResource();
            }
        }
    }

    /** Starts the spinning icon once the view has been laid out. */
    static final class ShowLoadingTask implements Runnable {

        private final LoadingHintView view;

        ShowLoadingTask(LoadingHintView view) {
            this.view = view;
        }

        @Override
        public void run() {
            if (view.centerView != null) {
                view.centerView.startLoading();
            }
        }
    }
}
