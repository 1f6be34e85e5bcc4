/*
 * Sends the getCartInfo call and passes its status and parsed cart reply on to the handler without
 * reading them.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the signed-in account's cart at one cp (all carts without cpId); read with ShoppingCartParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class CartInfoPresenter extends AbsPresenter
{
    /**
     * The 47xx codes of the cart, order, address, catalog and channel presenters all differ, so a
     * handler serving several of them can route answers by what alone.
     */
    public static final int REQUEST_CODE = 4703;

    public CartInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getCartInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
