/*
 * One call for each panel control, carrying its button type; nothing is returned.
 */
package com.obletec.bplusc.reader;

/**
 * A reader that a display panel (DisplayView) drives: the panel's controls are handed on as the
 * ReaderButtonType they carry.
 */
public interface PageController {

    void onControl(ReaderButtonType type);
}
