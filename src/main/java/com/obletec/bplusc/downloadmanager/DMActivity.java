/*
 * Hosts the download-manager screen: onCreate builds one DMView as the whole window content, and
 * each lifecycle and context-menu callback is passed to that view before the superclass handles
 * it.
 */
package com.obletec.bplusc.downloadmanager;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;

import com.obletec.bplusc.app.CMActivity;

public class DMActivity extends CMActivity {
    private DMView contentView;

    @Override
    public boolean onContextItemSelected(MenuItem itm) {
        // The view performs the delete itself; the value returned is the superclass result,
        // because the view's own method returns false in every case.
        contentView.onContextItemSelected(itm);
        return super.onContextItemSelected(itm);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, so this call has to stay ahead
        // of installing the view.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        contentView = new DMView(this);
        setContentView(contentView);
        registerSkinView(contentView);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo mi) {
        contentView.createContextMenu(menu, mi);
        super.onCreateContextMenu(menu, v, mi);
    }

    @Override
    protected void onDestroy() {
        contentView.release();
        super.onDestroy();
    }
    
    @Override
    protected void onPause() {
        contentView.onPause();
        super.onPause();
    }

    @Override
    protected void onRestart() {
        contentView.onRestart();
        super.onRestart();

    }

    @Override
    protected void onResume() {
        contentView.onResume();
        super.onResume();
    }

    @Override
    protected void onStop() {
        contentView.onStop();
        super.onStop();
    }
}
