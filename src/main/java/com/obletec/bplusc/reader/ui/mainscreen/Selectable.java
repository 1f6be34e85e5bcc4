package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * A navigation view whose selected tab is part of the page key of SuperAbstractActivity.
 */
public interface Selectable {

    /** The tag of the selected tab, or null when none is selected. */
    String getSelectedTab();
}
