/*
 * Sends the deleteBookmark call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Removes one bookmark (to make room for a new one). The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookmarkUpdatePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 38;

    public BookmarkUpdatePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        // The server call is deleteBookmark, even though the class name says update.
        return "deleteBookmark";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Every status reaches the handler, success or not, so callers must read the code to know
        // whether the bookmark is gone.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
