/*
 * Wraps the modifyPassword call: the request name comes from getRequestClassName, and onResponse
 * turns the raw reply into a tree and passes it, with the status, to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Changes the password ("oldPassword" or "answer", "newPassword"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ModifyPasswordPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 44;

    public ModifyPasswordPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "modifyPassword";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The tree is built before sendResult whatever the status, so a failure still carries the
        // server's reply.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
