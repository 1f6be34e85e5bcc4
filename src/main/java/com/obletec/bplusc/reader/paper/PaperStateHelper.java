package com.obletec.bplusc.reader.paper;

/**
 * Holder of a newspaper reader's state between its pages.
 */
public class PaperStateHelper {
}
