/*
 * Wraps content in a vertical layout under a zero-height header row, and turns a downward drag at
 * the content's top into a refresh. onInterceptTouchEvent watches each gesture and takes it over
 * once the finger has moved down past the touch slop while the target is at its top. onTouchEvent
 * then grows the header by half the drag. On a release past the threshold, it enters the
 * refreshing state and calls the listener. The refreshing flag blocks new pulls until
 * setRefreshing(false) collapses the header.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * Puts a "pull to refresh" header above a page's content. Dragging down while the scrollable view
 * is at its top pulls the header out; letting go past the threshold shows "refreshing" and tells
 * the listener, and the page calls setRefreshing(false) once its load has ended.
 */
public class PullRefreshView extends LinearLayout implements SkinUpdatable {

    private final View scrollTarget;

    private final PullRefreshListener listener;

    private final TextView headerView;

    /**
     * Converts 56dp to pixels, for example 112px at density 2.0. Because the header grows by half
     * the drag, the finger must travel 224px to reach it.
     */
    private final int threshold;

    private final int touchSlop;

    /**
     * The finger's position at ACTION_DOWN, in this view's coordinates; every pull distance is
     * measured from it.
     */
    private float downY;

    /**
     * True once the gesture has been taken from the content; onTouchEvent handles the gesture only
     * then.
     */
    private boolean dragging;

    private boolean refreshing;

    /** The content is both what is shown and what is checked for being scrolled to its top. */
    public PullRefreshView(Context context, View content, PullRefreshListener listener) {
        this(context, content, content, listener);
    }

    /**
     * @param container what is shown under the header
     * @param scrollTarget the scrollable view inside it (a pull starts only when it is at its top)
     */
    public PullRefreshView(Context context, View container, View scrollTarget, PullRefreshListener listener) {
        super(context);
        this.scrollTarget = scrollTarget;
        this.listener = listener;
        setOrientation(VERTICAL);
        float density = context.getResources().getDisplayMetrics().density;
        threshold = (int) (56 * density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();

        headerView = new TextView(context);
        headerView.setGravity(Gravity.CENTER);
        headerView.setText(R.string.pull_refresh_pull);
        // A height of 0 keeps the header hidden until a pull or setRefreshing sizes it.
        addView(headerView, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        // A view that already has a parent cannot be added to another, so such a container is left
        // where it is.
        if (container.getParent() == null) {
            addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
        updateUIResource();
    }

    /** true shows the header in its refreshing state; false ends a refresh and hides it. */
    public final void setRefreshing(boolean refreshing) {
        this.refreshing = refreshing;
        if (refreshing) {
            headerView.setText(R.string.pull_refresh_loading);
            setHeaderHeight(threshold);
        } else {
            headerView.setText(R.string.pull_refresh_pull);
            setHeaderHeight(0);
        }
    }

    private void setHeaderHeight(int height) {
        LayoutParams params = (LayoutParams) headerView.getLayoutParams();
        params.height = height;
        headerView.setLayoutParams(params);
    }

    private boolean isTargetAtTop() {
        if (scrollTarget instanceof AbsListView) {
            AbsListView list = (AbsListView) scrollTarget;
            // An empty list counts as being at its top. Otherwise the first item must be visible,
            // with its top not above the list's top padding.
            return list.getChildCount() == 0
                    || (list.getFirstVisiblePosition() == 0 && list.getChildAt(0).getTop() >= list.getPaddingTop());
        }
        // Any other view is at its top when it is not scrolled down.
        return scrollTarget.getScrollY() <= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        if (refreshing) {
            // No pull can start while a refresh is running.
            return false;
        }
        switch (event.getAction()) {
        case MotionEvent.ACTION_DOWN:
            downY = event.getY();
            dragging = false;
            break;
        case MotionEvent.ACTION_MOVE:
            // Only a downward move beyond touchSlop counts, so taps and small jitters still reach
            // the content.
            if (event.getY() - downY > touchSlop && isTargetAtTop()) {
                dragging = true;
            }
            break;
        default:
            break;
        }
        return dragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!dragging) {
            return super.onTouchEvent(event);
        }
        // Half the drag, never negative: a finger 300px below downY gives 150.
        int pulled = (int) Math.max(0, (event.getY() - downY) / 2);
        switch (event.getAction()) {
        case MotionEvent.ACTION_MOVE:
            setHeaderHeight(pulled);
            headerView.setText(pulled >= threshold ? R.string.pull_refresh_release : R.string.pull_refresh_pull);
            return true;
        case MotionEvent.ACTION_UP:
        case MotionEvent.ACTION_CANCEL:
            dragging = false;
            // ACTION_CANCEL never starts a refresh, even past the threshold.
            if (pulled >= threshold && event.getAction() == MotionEvent.ACTION_UP) {
                setRefreshing(true);
                if (listener != null) {
                    listener.pullRefreshStart();
                }
            } else {
                // A short or cancelled pull collapses the header and shows the pull text again.
                setRefreshing(false);
            }
            return true;
        default:
            return true;
        }
    }

    @Override
    public void updateUIResource() {
        headerView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        headerView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    }
}
