package com.obletec.bplusc.login;

/**
 * What a screen runs once the user is signed in: LoginHelper.login and runWithLogin call
 * execute() after a successful sign-in (runWithLogin at once when already signed in).
 */
public interface LoginCallback
{
    void execute();
}
