/*
 * Sends the getLocalCartInfo call and passes its status and parsed priced cart on to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks the server to price a cart kept on the phone (content: ShoppingCartDb.toContent); read with ShoppingCartParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class LocalCartInfoPresenter extends AbsPresenter
{
    /**
     * This differs from CartInfoPresenter's 4703, so a handler can tell a priced phone cart from
     * the server cart.
     */
    public static final int REQUEST_CODE = 4704;

    public LocalCartInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getLocalCartInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The cart kept on the phone is not updated from the reply here.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
