/*
 * Single callback that carries a dialog's choice back to the code that sent the request.
 */
package com.obletec.bplusc.login;

/**
 * Answer of an error dialog that offers to send a failed request again: true to send it again,
 * false to give up.
 */
public interface ResendRequestListener {

    void resendRequest(boolean need);
}
