/*
 * The callback for the end of a reader's opening flip animation.
 */
package com.obletec.bplusc.reader.widget;

/**
 * What the opening flip of a reader reports when it has run.
 */
public interface FlipAnimationListener {

    void onAnimationEnd();
}
