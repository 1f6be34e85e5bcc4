/*
 * Sends getPaperOrderDetail and passes back the server's answer: the status from extras and the
 * tree parsed from resultMsg both go to sendResult under REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the details of one order (Response.GetPaperOrderDetailRsp.Order). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class OrderDetailPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4711;

    public OrderDetailPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPaperOrderDetail";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The Order node is not extracted here; the handler reads it from the tree.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
