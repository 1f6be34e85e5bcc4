/*
 * Lets the reader tell books read from the server apart from the two kinds of downloaded ones.
 */
package com.obletec.bplusc.reader.book;

/**
 * Where a book being read comes from: the server, a downloaded book, or a downloaded volume.
 */
public enum BookType {
	ONLINE, LOCAL_NORMAL, LOCAL_FASCICLE
}
