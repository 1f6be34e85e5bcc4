/*
 * Meets the PageView contract with a panel that does nothing on any callback, so the host can
 * drive it like any other page. dispatchKeyEvent comes from View itself.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;

import java.util.HashMap;

/**
 * The "could not load" panel (layout loading_data_error_view). SuperAbstractActivity shows it in
 * place of a page when no page is stored for a tab, so it is a PageView that keeps no state.
 */
public class LoadingErrorView extends LinearLayout implements PageView {

    /**
     * Only the constructor that layout inflation uses, taking an AttributeSet, is provided.
     */
    public LoadingErrorView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Returning false leaves context menu items to other handlers.
        return false;
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    @Override
    public void onDestroy() {
    }

    @Override
    public void onPause() {
    }

    @Override
    public void onResume() {
    }

    @Override
    public void onStop() {
    }

    @Override
    public void savePageVariables() {
    }

    @Override
    public void setResumed(boolean resumed) {
    }

    @Override
    public void updatePageVariables(HashMap data) {
    }
}
