/*
 * Lets a page start its reload when a pull on PullRefreshView is released far enough.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

/**
 * Told when the user pulls a PullRefreshView down far enough to refresh its content.
 */
public interface PullRefreshListener {

    void pullRefreshStart();
}
