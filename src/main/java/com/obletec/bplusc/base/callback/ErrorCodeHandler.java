/*
 * Implemented by screens that react to a load's numeric result code.
 */
package com.obletec.bplusc.base.callback;

/**
 * A screen that is told the error code a load of its content ended with (0: no error).
 */
public interface ErrorCodeHandler
{
    void handleError(int errorCode);
}
