/*
 * Inflates the main content layout into a vertical view and registers its title bar and its top
 * tab view with the given activity, so they follow skin switches.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.melderio.client.R;

/**
 * The content side of the main shell (layout main_content_view): top title bar, top tabs, mini
 * player and the frame the channel pages go into. The title bar and tabs follow skin switches of
 * the given screen.
 */
public class MainContentView extends LinearLayout {

    public MainContentView(Context context, CMActivity activity) {
        super(context);
        setOrientation(VERTICAL);
        LayoutInflater.from(context).inflate(R.layout.main_content_view, this, true);
        // Both views in the layout must implement SkinUpdatable, or the cast throws.
        activity.registerSkinView((SkinUpdatable) findViewById(R.id.top_title_view));
        activity.registerSkinView((SkinUpdatable) findViewById(R.id.top_navigation_view));
    }

    public final void release() {
        removeAllViews();
    }
}
