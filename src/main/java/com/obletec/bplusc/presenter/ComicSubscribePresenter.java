/*
 * Sends the subscribeComic call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Subscribes a comic or magazine product. Billing as BuyPresenter. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ComicSubscribePresenter extends AbsPresenter
{
    /**
     * This differs from BuyPresenter's 8, so comic purchases arrive under their own what.
     */
    public static final int REQUEST_CODE = 10;

    public ComicSubscribePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeComic";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
