/*
 * Sends the submitBookmark call and passes the server's result code and parsed reply straight on
 * to the handler, with no branching on the result.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sends a reading position as the account's bookmark of a content. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookmarkSubmitPresenter extends AbsPresenter
{
    /**
     * BookmarkSubmitPresenter and ContentPresenter both use 69, so a handler serving both can only
     * tell their answers apart by which request it started.
     */
    public static final int REQUEST_CODE = 69;

    public BookmarkSubmitPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "submitBookmark";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
