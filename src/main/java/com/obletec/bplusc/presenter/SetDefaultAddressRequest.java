/*
 * Sends setDefaultUserAddress; no parameters are added here, and onResponse relays the status and
 * the parsed reply through sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Makes one address the account's default. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class SetDefaultAddressRequest extends AbsPresenter
{
    /**
     * Distinct from ModifyUserAddressPresenter's 4718, so address edits and default changes can
     * share a handler.
     */
    public static final int REQUEST_CODE = 4714;

    public SetDefaultAddressRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "setDefaultUserAddress";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
