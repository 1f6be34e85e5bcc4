/*
 * Names the getBindInfo request and forwards the status with the parsed tree. Reading the bind
 * list is left to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks which share accounts are bound (headers under "hesders"); each is a
 * Response.GetBindInfoRsp.BindList.Bind (type, bound "1" or "0"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class BindInfoPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 29;

    public BindInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getBindInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Failures are forwarded too; the handler must check the status before reading the list.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
