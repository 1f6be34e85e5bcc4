/*
 * Callbacks that a download manager view implements: the activity forwards its lifecycle and
 * context-menu events here, and list rows ask it to pause or start the download of their
 * DownloadData.
 */
package com.obletec.bplusc.downloadmanager;

import android.view.ContextMenu;
import android.view.MenuItem;

import com.obletec.bplusc.database.model.DownloadData;

/**
 * The download manager's view as its screen and its list rows drive it: the screen's life, the
 * rows' context menu, and pausing or starting a row's download.
 */
public interface DownloadViewCallback {

    void onResume();

    void onPause();

    void onRestart();

    void onStop();

    void release();

    void createContextMenu(ContextMenu menu, ContextMenu.ContextMenuInfo info);

    boolean onContextItemSelected(MenuItem item);

    void pauseDownload(DownloadData downloadData);

    void startDownload(DownloadData downloadData);
}
