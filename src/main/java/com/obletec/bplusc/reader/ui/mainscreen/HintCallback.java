/*
 * Lets the owner of a loading hint react when the hint is cancelled before its load ends.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told when a loading hint is cancelled (Back, or a page switch) before the load it waits for ends.
 */
public interface HintCallback {

    void dismiss();
}
