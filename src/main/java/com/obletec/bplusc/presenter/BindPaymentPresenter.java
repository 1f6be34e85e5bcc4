/*
 * Names the bindPayMsisdn request and forwards each reply's status and tree without interpreting
 * the codes.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Binds a payment number with the SMS code sent to it: "0" bound, 7110 the code is wrong. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BindPaymentPresenter extends AbsPresenter
{
    /**
     * The what value under which the bind result, 7110 included, reaches the handler.
     */
    public static final int REQUEST_CODE = 34;

    public BindPaymentPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "bindPayMsisdn";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
