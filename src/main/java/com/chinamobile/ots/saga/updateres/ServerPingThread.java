/*
 * Runs one timed connect on its own thread so that measureLatency can join it and read the result.
 */
package com.chinamobile.ots.saga.updateres;

class ServerPingThread extends Thread {

    private final String host;
    private final int port;
    /**
     * Stays -1 until run completes, and also when the connect fails.
     */
    long duration = -1;

    ServerPingThread(String host, int port) {
        super();
        this.host = host;
        this.port = port;
    }

    public long getDuration() {
        return duration;
    }

    @Override
    public void run() {
        duration = OTSCTPServerCheckManager.connectAndMeasure(host, port);
    }
}
