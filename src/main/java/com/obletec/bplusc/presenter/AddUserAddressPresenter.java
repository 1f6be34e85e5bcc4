/*
 * Names the addUserAddress request. Every reply, success or not, is forwarded with its status and
 * parsed tree.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Adds a recipient address to the account (Response.AddUserAddressRsp.addressId). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class AddUserAddressPresenter extends AbsPresenter
{
    /**
     * The what value of this reply, set apart from the small codes of the other presenters.
     */
    public static final int REQUEST_CODE = 4715;

    public AddUserAddressPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addUserAddress";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
