/*
 * Sends the confirmPaperOrder call and passes its status and parsed confirmation reply on to the
 * handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Confirms a created order and asks for its confirmation details; read with OrderInfoParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ConfirmOrderPresenter extends AbsPresenter
{
    /**
     * This differs from the other cart and order codes, so one handler can route order answers by
     * what alone.
     */
    public static final int REQUEST_CODE = 4709;

    public ConfirmOrderPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "confirmPaperOrder";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The order is confirmed only as far as the returned status says; this class keeps
        // nothing.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
