package com.obletec.bplusc.layout;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

/**
 * The standard title bar of a screen (secondary_title_layout): its back button closes the screen,
 * and its colours follow the skin.
 */
public class TitleBarLayout implements SkinUpdatable {

    private final View layout;

    private final TextView titleText;

    public TitleBarLayout(final Activity activity) {
        layout = activity.findViewById(R.id.secondary_title_layout);
        titleText = layout == null ? null : (TextView) layout.findViewById(R.id.secondary_title_text);
        View back = layout == null ? null : layout.findViewById(R.id.secondary_title_back_button);
        if (back != null) {
            back.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    activity.finish();
                }
            });
        }
        updateUIResource();
    }

    @Override
    public void updateUIResource() {
        if (layout != null) {
            layout.setBackgroundColor(ThemeResources.getColor(R.color.reader_base_title_bg));
        }
        if (titleText != null) {
            titleText.setTextColor(ThemeResources.getColor(R.color.reader_base_title_text));
        }
    }
}
