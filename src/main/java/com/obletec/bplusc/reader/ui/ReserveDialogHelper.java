/*
 * Builds a vertical layout with equal padding on every side, holding a single text view with the
 * phone-storage confirmation string. It is coloured from the current skin in the constructor, and
 * updateUIResource recolours the text after a skin change.
 */
package com.obletec.bplusc.reader.ui;

import android.content.Context;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * Body of the confirm dialog shown before the download store moves to the phone memory: the
 * prompt in the theme's dialog colours.
 */
public class ReserveDialogHelper extends LinearLayout implements SkinUpdatable {

    private final TextView messageView;

    public ReserveDialogHelper(Context context) {
        super(context);
        setOrientation(VERTICAL);
        // Converts 12dp to pixels for the screen's density and truncates the result, so a density
        // of 2.0 gives 24 pixels of padding.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                context.getResources().getDisplayMetrics());
        setPadding(padding, padding, padding, padding);
        messageView = new TextView(context);
        messageView.setText(R.string.setting_store_phone_confirm);
        addView(messageView);
        updateUIResource();
    }

    @Override
    public void updateUIResource() {
        messageView.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
    }
}
