/*
 * Gives the channel pages of the main shell a common base. The loading and cancel overlay methods
 * forward to the SuperAbstractActivity passed at construction, and the PageView callbacks do
 * nothing by default. Subclasses supply handleResult, sendRequest and refresh. View's own
 * dispatchKeyEvent satisfies that PageView method.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;

import java.util.HashMap;

/**
 * A channel page of the main shell: a PageView hosted by a SuperAbstractActivity (mParent), whose
 * loading and cancel overlays it drives through the host.
 */
public abstract class BaseMainPage extends FrameLayout implements PageView {

    /** The shell showing this page. */
    protected SuperAbstractActivity mParent;

    /** Set while the page was paused by its host. */
    protected boolean mResumed;

    public BaseMainPage(Context context, SuperAbstractActivity parent) {
        super(context);
        // Every overlay method dereferences mParent, so it must not be null.
        mParent = parent;
    }

    /** Handles a result code handed to the page; true when the page used it. */
    public abstract boolean handleResult(int result);

    /** Sends the page's request for its data. */
    public abstract void sendRequest();

    /** Loads the page's content again. */
    public abstract void refresh();

    public final void showLoadingHint() {
        mParent.showLoadingHint(null);
    }

    public final void hideLoadingHint() {
        mParent.hideLoadingHint();
    }

    public final void showLogionLoadingHintView() {
        mParent.showLogionLoading(null);
    }

    public final void hideLogionLoadingHintView() {
        mParent.hideLogionLoading();
    }

    public final void hideCancelView() {
        mParent.hideCancelView();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves the selected menu item to other handlers.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
        // Resuming clears the flag that setResumed may have set.
        mResumed = false;
    }

    @Override
    public void setResumed(boolean resumed) {
        mResumed = resumed;
    }

    @Override
    public void savePageVariables() {
    }

    @Override
    public void updatePageVariables(HashMap data) {
    }
}
