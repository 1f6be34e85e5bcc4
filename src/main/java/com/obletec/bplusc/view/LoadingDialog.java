/*
 * Wraps the platform Dialog as a loading box whose message hides when empty and whose colours
 * follow the skin. A static pointer remembers the dialog shown last: show() sets it, prepare()
 * dismisses that dialog before a new one comes up, and release() clears it only when it still
 * points at the releasing dialog. The static show() creates and shows a dialog in one call but
 * does not call prepare(), so callers who want an earlier one closed call prepare() first.
 */
package com.obletec.bplusc.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * The "loading" dialog: a spinner and a line of text. Show, dismiss, isShowing, setCancelable and
 * the cancel and dismiss listeners are the Dialog's own. Only one loading dialog shows at a time.
 * Its colours follow the skin.
 */
public class LoadingDialog extends Dialog implements SkinUpdatable {

    /** The loading dialog shown last. */
    private static LoadingDialog current;

    /**
     * The message line of the layout; its parent view is the one that takes the background colour.
     */
    private final TextView messageView;

    /**
     * @param cancelable whether the back key cancels the dialog
     */
    public LoadingDialog(Context context, boolean cancelable) {
        super(context);
        // The no-title feature is requested before setContentView, because the platform only
        // accepts window features before content is added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_base_loading_dialog);
        messageView = (TextView) findViewById(R.id.loading_dialog_message);
        setCancelable(cancelable);
        // A touch outside never cancels the dialog, whatever cancelable says; only the back key
        // can, and only when cancelable is true.
        setCanceledOnTouchOutside(false);
    }

    /** Creates, shows and returns a loading dialog with a message. */
    public static LoadingDialog show(Context context, CharSequence message, boolean indeterminate,
            boolean cancelable) {
        LoadingDialog dialog = new LoadingDialog(context, cancelable);
        dialog.setMessage(message);
        dialog.show();
        return dialog;
    }

    /** Closes a loading dialog still showing from before, so a new one does not stack on it. */
    public static void prepare() {
        // current is cleared even when the last dialog is no longer showing, so a stale pointer is
        // not kept.
        LoadingDialog last = current;
        current = null;
        if (last != null && last.isShowing()) {
            last.dismiss();
        }
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
        // Null or empty text hides the line entirely, leaving only the spinner.
        messageView.setVisibility(message == null || message.length() == 0 ? View.GONE : View.VISIBLE);
    }

    @Override
    public void show() {
        // current is recorded before showing, so prepare() can find the dialog from the moment it
        // is on screen.
        current = this;
        super.show();
    }

    @Override
    public void updateUIResource() {
        ((View) messageView.getParent()).setBackgroundColor(ThemeResources.getColor(R.color.reader_base_dialog_bg));
        messageView.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
    }

    /** Closes the dialog and drops its listeners. */
    public void release() {
        // Listeners are removed before dismiss(), so releasing does not fire the owner's dismiss
        // callback.
        setOnCancelListener(null);
        setOnDismissListener(null);
        if (isShowing()) {
            dismiss();
        }
        // An older dialog's release does not forget a newer one that is now current.
        if (current == this) {
            current = null;
        }
    }
}
