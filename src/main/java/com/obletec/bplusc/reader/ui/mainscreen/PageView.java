/*
 * Declares the calls a host activity makes on each page it swaps in: key events, context-menu
 * events, lifecycle steps, and saving or restoring state for each tab map. dispatchKeyEvent
 * matches View's own method, so a View subclass meets it without writing it.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;

import java.util.HashMap;

/**
 * A page that SuperAbstractActivity shows in its content container, one at a time. The host
 * passes on its key events, context menu and lifecycle, and tells the page which tab map it
 * stands for (updatePageVariables) before it is shown.
 */
public interface PageView {

    boolean dispatchKeyEvent(KeyEvent event);

    boolean onContextItemSelected(MenuItem item);

    void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo);

    void onDestroy();

    void onPause();

    void onResume();

    void onStop();

    /** Keeps the page's state for the tab it leaves. */
    void savePageVariables();

    /** Marks that the page was paused and needs resuming. */
    void setResumed(boolean resumed);

    /** Restores or sets up the page's state for the given tab map. */
    void updatePageVariables(HashMap data);
}
