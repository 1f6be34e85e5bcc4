/*
 * Shows and hides one reused, non-cancelable progress dialog with a message.
 */
package com.cmcc.migupaysdk.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;

/**
 * 请求中的等待框
 */
public class ProgressDialogUtil {
    private final Context context;
    private ProgressDialog dialog;

    public ProgressDialogUtil(Context context) {
        this.context = context;
    }

    public void show(int messageId) {
        show(context.getString(messageId));
    }

    public void show(String message) {
        // Skips showing while the activity is finishing, since its window may be going away.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        // Created once and reused, so repeated show calls only change the message.
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            // Not cancelable, so only dismiss() closes it.
            dialog.setCancelable(false);
        }
        dialog.setMessage(message);
        dialog.show();
    }

    public void dismiss() {
        // Safe to call before any show or when already hidden; it then does nothing.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}
