/*
 * Sends the clearCart call and passes its status and parsed reply on to the handler; no cart kept
 * on the phone is touched here.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Empties the signed-in account's cart. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ClearCartPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4705;

    public ClearCartPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "clearCart";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Only the status the handler receives tells whether the cart was emptied.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
