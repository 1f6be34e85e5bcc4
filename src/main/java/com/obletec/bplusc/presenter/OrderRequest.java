/*
 * Drives createPaperOrder: the request name comes from getRequestClassName, and the reply returns
 * through onResponse, which parses it and hands the status and the tree to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Creates or changes a paper book order: type 1 one book, 2 the cart of a cp, 3 a count change, 4 a new receiver; read with OrderResponseParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class OrderRequest extends AbsPresenter
{
    /**
     * All four order types share this code, so the handler must remember which type it sent.
     */
    public static final int REQUEST_CODE = 4708;

    public OrderRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "createPaperOrder";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
