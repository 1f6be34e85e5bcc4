/*
 * Builds a dialog from a fixed layout and lets callers fill it through chained setters in any
 * order after construction. The constructor looks up every view once, hides the negative button
 * unless two buttons are asked for, gives both buttons a default click handler and paints the skin
 * colours. Each text setter also makes its view visible, and setCustomView hides the message in
 * favour of a caller's view. updateUIResource can be called again after a skin switch to recolour
 * the dialog.
 */
package com.obletec.bplusc.reader.ui;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * The app's message dialog: an optional title, a message or a custom view, and one or two buttons
 * (positive on the left, negative on the right). The setters return the dialog, so they chain. A
 * button with no listener just closes the dialog; a button with a listener leaves closing to it.
 */
public class ConfirmDialog extends Dialog implements SkinUpdatable {

    private final TextView titleView;

    private final TextView messageView;

    private final FrameLayout contentFrame;

    private final Button positiveButton;

    private final Button negativeButton;

    /**
     * @param buttonCount 1 shows only the positive button, 2 shows both
     */
    public ConfirmDialog(Context context, int buttonCount) {
        super(context);
        // The title bar must be removed before setContentView, because Android throws when a
        // window feature is requested after content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.reader_base_confirm_dialog);
        titleView = (TextView) findViewById(R.id.confirm_dialog_title);
        messageView = (TextView) findViewById(R.id.confirm_dialog_message);
        contentFrame = (FrameLayout) findViewById(R.id.confirm_dialog_content);
        positiveButton = (Button) findViewById(R.id.confirm_dialog_positive);
        negativeButton = (Button) findViewById(R.id.confirm_dialog_negative);
        // Any count above 1 shows the negative button, and 0 or 1 hides it, though a later
        // setNegativeButton makes it visible again.
        negativeButton.setVisibility(buttonCount > 1 ? View.VISIBLE : View.GONE);
        // These defaults give a button whose setter is never called a handler that dismisses the
        // dialog; without them, tapping it would do nothing.
        setButton(positiveButton, null);
        setButton(negativeButton, null);
        updateUIResource();
    }

    public ConfirmDialog setTitleText(CharSequence title) {
        titleView.setText(title);
        titleView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setTitleText(int titleId) {
        return setTitleText(getContext().getText(titleId));
    }

    public ConfirmDialog setMessage(CharSequence message) {
        messageView.setText(message);
        messageView.setVisibility(View.VISIBLE);
        return this;
    }

    public ConfirmDialog setMessage(int messageId) {
        return setMessage(getContext().getText(messageId));
    }

    /** Adds a line under the message (PresentBook: the words given with a book). */
    public ConfirmDialog setDetailMessage(CharSequence detail) {
        // Appends to whatever the message view already holds, so call it after setMessage; it does
        // not change the message view's visibility.
        messageView.append("\n" + detail);
        return this;
    }

    /** Shows a view of the caller in place of the message. */
    public ConfirmDialog setCustomView(View view) {
        // Only one custom view is shown at a time, so any earlier one is removed first.
        contentFrame.removeAllViews();
        // A view still attached to another parent is detached first, because adding a view that
        // already has a parent throws IllegalStateException.
        if (view.getParent() instanceof ViewGroup) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
        contentFrame.addView(view);
        contentFrame.setVisibility(View.VISIBLE);
        messageView.setVisibility(View.GONE);
        return this;
    }

    public ConfirmDialog setPositiveButton(CharSequence text, View.OnClickListener listener) {
        positiveButton.setText(text);
        setButton(positiveButton, listener);
        return this;
    }

    public ConfirmDialog setPositiveButton(int textId, View.OnClickListener listener) {
        return setPositiveButton(getContext().getText(textId), listener);
    }

    public ConfirmDialog setNegativeButton(CharSequence text, View.OnClickListener listener) {
        negativeButton.setText(text);
        negativeButton.setVisibility(View.VISIBLE);
        setButton(negativeButton, listener);
        return this;
    }

    public ConfirmDialog setNegativeButton(int textId, View.OnClickListener listener) {
        return setNegativeButton(getContext().getText(textId), listener);
    }

    /**
     * Each call replaces the button's previous handler. A non-null listener must call dismiss
     * itself if the dialog should close.
     */
    private void setButton(Button button, final View.OnClickListener listener) {
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                } else {
                    dismiss();
                }
            }
        });
    }

    @Override
    public void updateUIResource() {
        // Colours are read from the current skin at call time; the buttons are not recoloured here
        // and keep their layout colours.
        findViewById(R.id.confirm_dialog_root).setBackgroundColor(ThemeResources.getColor(R.color.reader_base_dialog_bg));
        titleView.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
        messageView.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
    }
}
