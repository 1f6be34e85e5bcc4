/*
 * Sends the getChapterList call and passes its status and parsed page of chapters on to the
 * handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Fetches one page of a content's chapter list: chapters start .. start+count-1 (1-based) at Response.GetChapterListRsp (ChapterParser). The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ChapterPresenter extends AbsPresenter
{
    /**
     * Each call answers one page under this what.
     */
    public static final int REQUEST_CODE = 67;

    public ChapterPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getChapterList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Paging is left to the caller: this class keeps no position between calls.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
