/*
 * Callback with one method and no data; listeners refresh themselves on it.
 */
package com.obletec.bplusc.bookshelf;

/**
 * Told when what the shelf shows changes: its data, its order or the pages it links to.
 */
public interface ShelfSortComparator {

	void onShelfChanged();
}
