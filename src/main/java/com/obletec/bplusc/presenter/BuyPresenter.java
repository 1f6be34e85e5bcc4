/*
 * Sends the subscribeContent call and passes its status and parsed reply on to the handler, which
 * reads the billing codes itself.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Buys a content's product (a chapter, volume or the whole book) for the signed-in account. Billing: "0" bought, 2053 the account's balance does not cover it. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BuyPresenter extends AbsPresenter
{
    /**
     * ChapterRequestPresenter also uses this value, so both kinds of purchase answer arrive under
     * what = 8.
     */
    public static final int REQUEST_CODE = 8;

    public BuyPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeContent";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The status goes on as the server's string, so 2053 arrives as "2053" and is not turned
        // into anything else here.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
