/*
 * One call with no arguments: implementers learn only that something changed, not what.
 */
package com.obletec.bplusc.bookshelf;

/**
 * Told when the books on the shelf change (added, removed or re-downloaded).
 */
public interface BookshelfListener {

	void onBookshelfChanged();
}
