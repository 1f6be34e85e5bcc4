/*
 * Names the getUserAddressList request and forwards each reply as its status with the parsed tree,
 * leaving the reading to the parser.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the account's recipient addresses; read with AddressListParser. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class AddressListRequest extends AbsPresenter
{
    public static final int REQUEST_CODE = 4713;

    public AddressListRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        // getRequestClassName names the server request; here that name differs from the class
        // name.
        return "getUserAddressList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
