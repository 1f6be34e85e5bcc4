/*
 * Sends the deleteUserAddress call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Deletes one recipient address of the account. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class DeleteUserAddressPresenter extends AbsPresenter
{
    /**
     * This differs from GetUserAddressPresenter's 4717, so reading and deleting an address route
     * separately.
     */
    public static final int REQUEST_CODE = 4719;

    public DeleteUserAddressPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "deleteUserAddress";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
