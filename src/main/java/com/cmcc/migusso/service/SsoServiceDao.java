/*
 * Operations on the loaded sign-in core: start it, enqueue a request with its callback, check
 * whether it is running, and cancel it.
 */
package com.cmcc.migusso.service;

import android.content.Context;
import android.os.Bundle;

/**
 * The request queue of the sign-in core that SsoService loads at run time.
 */
public interface SsoServiceDao {

    void start(Context context);

    void addPacket(Bundle packet, IPCCallback callback);

    boolean isAlive();

    void cancelThread();
}
