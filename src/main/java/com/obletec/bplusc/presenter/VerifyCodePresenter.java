/*
 * Requests getSMSVerifyCode and forwards the answer: onResponse parses resultMsg and passes the
 * status and the tree to sendResult, for the handler to compare against "0" or 2010.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for an SMS verification code sent to a payment number: "0" sent, 2010 not a phone number. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class VerifyCodePresenter extends AbsPresenter
{
    /**
     * Differs from VerifyCodeRequester's 46, which fetches a picture code.
     */
    public static final int REQUEST_CODE = 33;

    public VerifyCodePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getSMSVerifyCode";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
