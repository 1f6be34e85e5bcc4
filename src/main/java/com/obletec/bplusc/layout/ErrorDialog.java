package com.obletec.bplusc.layout;

import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

import java.util.Map;
import java.util.WeakHashMap;

/**
 * Error prompt of a failed request. For a result code it shows the code's text; with a listener
 * it offers to send the request again ("retry" gives resendRequest(true), "cancel" gives false).
 * At most one error dialog per screen is tracked as showing.
 */
public class ErrorDialog {

    private static final Map<Context, ConfirmDialog> showing = new WeakHashMap<Context, ConfirmDialog>();

    private final Context context;

    public ErrorDialog(Context context) {
        this.context = context;
    }

    /** True while an error dialog of this screen is showing. */
    public static boolean isShowing(Context context) {
        ConfirmDialog dialog = showing.get(context);
        return dialog != null && dialog.isShowing();
    }

    /** Closes every error dialog still showing. */
    public static void release() {
        for (ConfirmDialog dialog : showing.values()) {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        showing.clear();
    }

    /** Shows the text of a result code; with a listener, offers to retry. */
    public void show(String code, final ResendRequestListener listener) {
        final ConfirmDialog dialog = new ConfirmDialog(context, listener == null ? 1 : 2);
        dialog.setTitleText(R.string.reader_base_error_title);
        dialog.setMessage(ErrorMessages.getMessage(code));
        if (listener == null) {
            dialog.setPositiveButton(R.string.reader_base_ok, null);
        } else {
            dialog.setPositiveButton(R.string.reader_base_retry, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    listener.resendRequest(true);
                }
            });
            dialog.setNegativeButton(R.string.reader_base_cancel, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.cancel();
                }
            });
            dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface d) {
                    listener.resendRequest(false);
                }
            });
        }
        open(dialog);
    }

    /** Shows the general "something went wrong" text with one button. */
    public void showDefaultError() {
        ConfirmDialog dialog = new ConfirmDialog(context, 1);
        dialog.setTitleText(R.string.reader_base_error_title);
        dialog.setMessage(R.string.reader_base_error_default);
        dialog.setPositiveButton(R.string.reader_base_ok, null);
        open(dialog);
    }

    private void open(ConfirmDialog dialog) {
        showing.put(context, dialog);
        dialog.show();
    }
}
