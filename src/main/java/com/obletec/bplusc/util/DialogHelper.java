/*
 * Builds and shows a two-button confirm dialog; its OK path dismisses the dialog and hands the
 * delete back to the calling screen.
 */
package com.obletec.bplusc.util;

import android.app.Activity;
import android.view.View;

import com.obletec.bplusc.plugin.DeleteCallback;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.melderio.client.R;

/**
 * Confirm dialogs of the plugin screens.
 */
public final class DialogHelper {

    private DialogHelper() {
    }

    /**
     * Asks to confirm a delete; on OK the screen (a DeleteCallback) is called with dialog id 1
     * (remove the download).
     */
    public static void showConfirmDialog(final Activity activity, String message) {
        // Precondition: the activity must implement DeleteCallback, because OK casts it; otherwise
        // the click throws ClassCastException.
        final ConfirmDialog dialog = new ConfirmDialog(activity, 2);
        dialog.setMessage(message).setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed before the callback, so the screen's handling starts
                // with the dialog already gone.
                dialog.dismiss();
                ((DeleteCallback) activity).onPluginOperation(1);
            }
        }).setNegativeButton(R.string.button_cancel, null);
        dialog.show();
    }
}
