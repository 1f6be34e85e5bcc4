/*
 * Plain constants with no data or behaviour; EInit comes first, so its ordinal is 0.
 */
package com.obletec.bplusc.reader.book;

/**
 * State of the text reader: set up (EInit), waiting for a chapter's data (EWaitingData), or
 * stopped by the user before anything was shown (EStop).
 */
public enum ReaderStatus {
    EInit, EWaitingData, EStop
}
