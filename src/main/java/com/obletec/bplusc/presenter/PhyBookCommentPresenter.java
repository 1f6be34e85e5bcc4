/*
 * Posts through addPhyBookComment; the presenter adds no parameters of its own, and onResponse
 * sends the status and the parsed reply to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Posts a comment on a paper book ("contentID", "content"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class PhyBookCommentPresenter extends AbsPresenter
{
    /**
     * 73 sits beside 74 (PresentBookPresenter) and 75 (NoteListPresenter), and it must stay unique
     * among the codes one handler receives.
     */
    public static final int REQUEST_CODE = 73;

    public PhyBookCommentPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addPhyBookComment";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
