package com.obletec.bplusc.login;

/**
 * The account item a menu offers (LoginHelper.getLoginOption): OPTION_LOGIN while nobody is
 * signed in, OPTION_LOGOUT while an account is.
 */
public enum CMAction
{
    OPTION_LOGIN, OPTION_LOGOUT
}
