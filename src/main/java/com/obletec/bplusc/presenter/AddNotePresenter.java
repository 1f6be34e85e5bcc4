/*
 * Names the addNote request. The reply goes to the handler as its status and parsed tree, with no
 * reading of its own.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Publishes a note on a content: "0" with its noteId. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class AddNotePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 89;

    public AddNotePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addNote";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The status and tree go out unchanged, so the handler has to read the noteId from the
        // tree itself.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
