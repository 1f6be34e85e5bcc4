package com.obletec.bplusc.reader.ui.mainscreen;

import android.view.View;

/**
 * Told when the user picks a tab of a navigation view (channel list, top tabs, bottom tabs).
 */
public interface NavigationListener {

    /**
     * @param view the navigation view the tab belongs to
     * @param tag the tag of the picked tab
     */
    void onNavigationSelected(View view, String tag);
}
