/*
 * Requests getPaperOrderList; onResponse builds only the generic tree and forwards it with the
 * status through sendResult, so reading the order entries is left to the receiver.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the account's paper book orders; read with OrderListParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class OrderListPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4710;

    public OrderListPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPaperOrderList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // A null status, which comes from a missing RESULT_CODE entry, is forwarded as it is.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
