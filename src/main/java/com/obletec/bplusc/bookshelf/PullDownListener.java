/*
 * One call with no arguments; no pull distance or state is passed.
 */
package com.obletec.bplusc.bookshelf;

/**
 * Told by LocalPullDownLayout when its header has been pulled down.
 */
public interface PullDownListener {

	void onPull();
}
