/*
 * Runs libraryInit.stopMonitor on its own thread, then calls the optional stop listener, so onStop
 * fires only after stopMonitor returns.
 */
package com.chinamobile.ots;

class MonitorStopThread extends Thread {

    MonitorStopThread(OTSLibraryInit libraryInit, OTSLibraryInit.MonitorStopListener listener) {
        this.libraryInit = libraryInit;
        this.stopListener = listener;
    }

    final OTSLibraryInit libraryInit;
    private final OTSLibraryInit.MonitorStopListener stopListener;

    @Override
    public void run() {
        libraryInit.stopMonitor();
        if (stopListener != null)
            stopListener.onStop();
    }
}
