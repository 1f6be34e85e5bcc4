/*
 * Names the modifyCartItem request; AbsPresenter does the sending, and the answer comes back
 * through onResponse, which forwards the status and the parsed tree to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Changes the count of a book in the signed-in account's cart (type 1 adds count, type 2 sets it). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ModifyCartItemPresenter extends AbsPresenter
{
    /**
     * A handler shared with other presenters tells this reply apart only by this value in
     * msg.what.
     */
    public static final int REQUEST_CODE = 4707;

    public ModifyCartItemPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "modifyCartItem";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
