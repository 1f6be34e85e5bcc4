/*
 * Sends the same getChapterInfo call as ChapterInfoPresenter, but passes every answer, 2016
 * included, through sendResult as a plain parsed reply.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for one chapter of a content (getChapterInfo: contentId, chapterId or catalogId,
 * versionCartoon, pageId, blockId); the reply holds a ChapterInfo (see ChapterInfoParser). The
 * handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ChapterListPresenter extends AbsPresenter
{
    /**
     * This differs from ChapterInfoPresenter's 2, so a handler can tell which of the two chapter
     * calls answered.
     */
    public static final int REQUEST_CODE = 3;

    public ChapterListPresenter(Context context, Handler handler)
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
        // No offer object is built here, so a 2016 answer reaches the handler as the raw tree.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
