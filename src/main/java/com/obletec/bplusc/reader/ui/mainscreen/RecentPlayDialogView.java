/*
 * Builds the message body of the resume-listening dialog: a padded LinearLayout holding a single
 * TextView, which the dialog code fills through the public messageView.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * The body of the "go on listening?" dialog: one text naming the book, chapter and position.
 */
public class RecentPlayDialogView extends LinearLayout {

    /**
     * Public and final so the caller can set the text right after construction; it is never null
     * once the view is built.
     */
    public final TextView messageView;

    public RecentPlayDialogView(Context context) {
        super(context);
        // 16 dp is converted to pixels for the current screen density, e.g. 32 px at density 2.0,
        // so the inset looks the same on every screen.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        messageView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        addView(messageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }
}
