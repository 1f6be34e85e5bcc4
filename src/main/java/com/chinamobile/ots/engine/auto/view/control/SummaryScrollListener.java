/*
 * Tracks whether the user has scrolled away from the end of the summary list. Each time scrolling
 * comes to rest, summaryAutoScroll becomes true if the last row is visible and false otherwise.
 * ExecutingUiHandler uses that flag to set the summary list's transcript mode.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.widget.AbsListView;

class SummaryScrollListener implements AbsListView.OnScrollListener {
    final AutoEngineExecutingFragmentController controller;

    SummaryScrollListener(AutoEngineExecutingFragmentController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    if (!controller.summaryAutoScroll) controller.summaryAutoScroll = true;
                } else {
                    if (controller.summaryAutoScroll) controller.summaryAutoScroll = false;
                }
                break;
            // Only the idle state updates the flag, and touch and fling states are ignored.
            case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
                break;
            case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
                break;
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int i, int i1, int i2) {

    }
}
