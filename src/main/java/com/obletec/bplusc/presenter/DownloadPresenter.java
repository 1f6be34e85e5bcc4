/*
 * Sends the getDownloadOrderInfo call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the batch download order of a content. Billing as BuyPresenter. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class DownloadPresenter extends AbsPresenter
{
    /**
     * This differs from the purchase codes 8 and 10, so batch-order answers route on their own.
     */
    public static final int REQUEST_CODE = 82;

    public DownloadPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getDownloadOrderInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
