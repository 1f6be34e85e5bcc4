package com.obletec.bplusc.reader;

/**
 * What the opening animation of a reader (BookFlipAnimationLayout) reports.
 */
public interface BookFlipLayoutListener {

    /** The opening animation ended. */
    void onFlipLayoutFinished();
}
