package com.obletec.bplusc.reader.book;

/**
 * The bookmark helper a picture reader (comic, magazine) keeps while its bookmark dialog is up.
 */
public class ReaderBookmarkHelper {
}
