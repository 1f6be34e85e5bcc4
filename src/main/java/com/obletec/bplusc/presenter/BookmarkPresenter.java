/*
 * Names the addBookmark request and forwards the reply's status and tree as they are.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Adds a bookmark: "0" added, 3125 a bookmark stands there already, 3124 the bookmarks are full. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookmarkPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4;

    public BookmarkPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addBookmark";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // 3125 and 3124 reach the handler as the status string, not as messages of their own.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
