/*
 * Sends the deleteNote call and passes its status and parsed reply on to the handler, with no
 * branching on the result.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Deletes one of the account's notes. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class DeleteNotePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 90;

    public DeleteNotePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "deleteNote";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Success and failure reach the handler the same way; the status alone tells them apart.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
