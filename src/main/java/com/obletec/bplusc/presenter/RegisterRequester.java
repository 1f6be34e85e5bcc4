/*
 * Sends the register request; the reply comes back through onResponse, which parses it and passes
 * it with the status string to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Registers the account named by the x-obletec-msisdn header ("password", "verifyCode"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class RegisterRequester extends AbsPresenter
{
    public static final int REQUEST_CODE = 47;

    public RegisterRequester(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "register";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The status is not checked here, so a failed registration reaches the handler in the same
        // message shape as a success.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
