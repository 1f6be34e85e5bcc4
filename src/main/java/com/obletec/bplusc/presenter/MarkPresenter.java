/*
 * Sends a markContent request and routes its answer: onResponse reads the result code string from
 * extras, parses resultMsg into a tree and hands both to sendResult under REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Scores a content ("contentId", "mark": 1 to 5 stars); the reply's text is at Response.MarkContentRsp.description. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class MarkPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 65;

    public MarkPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "markContent";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // extras must be non-null; a missing RESULT_CODE entry reaches sendResult as null.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
