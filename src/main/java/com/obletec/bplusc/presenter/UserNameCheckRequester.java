/*
 * Asks checkUserName and relays the verdict: the status from extras and the parsed reply go to
 * sendResult under REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks whether a user name ("accountName") is free. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class UserNameCheckRequester extends AbsPresenter
{
    /**
     * Follows 44 and comes before the registration codes 46 and 47, all distinct on one handler.
     */
    public static final int REQUEST_CODE = 45;

    public UserNameCheckRequester(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "checkUserName";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
