/*
 * Names the getBookmarkList request and forwards the status with the parsed tree, which the
 * handler reads for each bookmark.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Fetches the account's bookmarks of a content (Response.GetBookmarkListRsp.BookmarkList.Bookmark). The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookmarkListPresenter extends AbsPresenter
{
    /**
     * The what value that marks bookmark list replies on a shared handler.
     */
    public static final int REQUEST_CODE = 68;

    public BookmarkListPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getBookmarkList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
