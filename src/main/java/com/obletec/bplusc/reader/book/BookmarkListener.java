/*
 * The reader receives the outcome of the pull-down bookmark gesture through these two callbacks,
 * one for each direction.
 */
package com.obletec.bplusc.reader.book;

/**
 * What a pull on PullAddBookMarkView decided: a bookmark is added to or removed from the page.
 */
public interface BookmarkListener {

    void onBookmarkAdded();

    void onBookmarkRemoved();
}
