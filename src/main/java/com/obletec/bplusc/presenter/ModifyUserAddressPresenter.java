/*
 * Issues modifyUserAddress and forwards the outcome: getRequestClassName supplies the request
 * name, while onResponse pairs the status from extras with the parsed reply in one sendResult
 * call.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Changes a recipient address: the bundle holds "names" and "values", two lists matched by
 * position (addressId first), and their size as "totalRecordCount". The handler gets what =
 * REQUEST_CODE with the result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class ModifyUserAddressPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4718;

    public ModifyUserAddressPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "modifyUserAddress";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // RESULT_CODE is read from extras as a string and passed on as it is, so any numeric
        // reading happens in sendResult or the handler.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
