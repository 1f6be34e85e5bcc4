/*
 * A single callback with no arguments, so the tap's position is not passed.
 */
package com.obletec.bplusc.reader;

/**
 * What a reader's page view reports: a tap in the middle of the page.
 */
public interface ReaderViewListener {

    void onCenterTapped();
}
