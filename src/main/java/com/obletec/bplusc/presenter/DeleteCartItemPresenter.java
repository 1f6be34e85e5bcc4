/*
 * Sends the deleteCartItem call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Takes a book out of the signed-in account's cart. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class DeleteCartItemPresenter extends AbsPresenter
{
    /**
     * This sits next to ClearCartPresenter's 4705, but the two stay distinct, so a handler can
     * tell one removal from emptying the whole cart.
     */
    public static final int REQUEST_CODE = 4706;

    public DeleteCartItemPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "deleteCartItem";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
