/*
 * Holds one shared, mutable session record whose imsi field LoginManager writes and clears
 * directly.
 */
package com.obletec.bplusc.login;

/**
 * The running sign-in session: the IMSI of the device it was opened on, which requests of an
 * IMSI sign-in are signed with. LoginManager fills it when a session opens and clears it when it
 * ends.
 */
public class LoginSession
{
    public static final LoginSession current = new LoginSession();

    public String imsi;
}
