/*
 * Tracks whether the user has left the bottom of the detail list. When scrolling settles,
 * detailAutoScroll is set true if the last item is visible and false otherwise. ExecutingUiHandler
 * reads that flag to choose the detail list's transcript mode.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.widget.AbsListView;

class DetailScrollListener implements AbsListView.OnScrollListener {
    final AutoEngineExecutingFragmentController controller;

    DetailScrollListener(AutoEngineExecutingFragmentController controller) {
        super();
        this.controller = controller;
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        switch (scrollState) {
            case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
                if (absListView.getLastVisiblePosition() == (absListView.getCount() - 1)) {
                    if (!controller.detailAutoScroll) controller.detailAutoScroll = true;
                } else {
                    if (controller.detailAutoScroll) controller.detailAutoScroll = false;
                }
                break;
            // Touch and fling states leave the flag alone, so only the idle state decides it.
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
