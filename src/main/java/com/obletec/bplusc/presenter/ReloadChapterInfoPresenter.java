/*
 * Uses the getChapterInfo request but, unlike SubscribeContentPresenter, does not build a
 * ChapterInfo: onResponse passes the parsed tree and the status straight to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Fetches a chapter again (the next one, to have it at hand); the reply is handed on as it is. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ReloadChapterInfoPresenter extends AbsPresenter
{
    /**
     * Its own code lets the handler keep these replies apart from the other chapter answers.
     */
    public static final int REQUEST_CODE = 13;

    public ReloadChapterInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getChapterInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
