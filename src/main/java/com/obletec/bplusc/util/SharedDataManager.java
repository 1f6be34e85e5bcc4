/*
 * Holds only a flag: init marks the shared page data as set up, under the class lock.
 */
package com.obletec.bplusc.util;

/**
 * The data the web pages share within one run of the client: set up by the first page that
 * needs it; initialized tells whether that has happened.
 */
public final class SharedDataManager {

    public static boolean initialized;

    private SharedDataManager() {
    }

    public static synchronized void init() {
        initialized = true;
    }
}
