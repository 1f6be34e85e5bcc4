/*
 * Single-method callback interface whose finishWrite takes no arguments and returns nothing.
 */
package com.chinamobile.ots.eventlogger.ifunction;

public interface WriteReportCallBack {
    public void finishWrite();
}
