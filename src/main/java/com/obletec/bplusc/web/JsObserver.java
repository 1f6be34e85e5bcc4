package com.obletec.bplusc.web;

/**
 * The screen behind a JSWebView that a page's calls report back to.
 */
public interface JsObserver {

    /** The charge page finished: the screen goes on with what it was doing before the charge. */
    void contibueTasksAfterCharge();
}
