/*
 * Lets the reader update each field of its status overlay separately, without knowing how the
 * overlay draws it.
 */
package com.obletec.bplusc.reader.book;

/**
 * The status shown over the reader's pages: battery level, clock, total and a hint text.
 */
public interface PageController {

    /** Battery level in percent. */
    void setBattery(int level);

    /** Clock text, e.g. "21:05". */
    void setTime(String time);

    void setTotal(int total);

    /** A hint over the page; null hides it. */
    void showText(String text);
}
