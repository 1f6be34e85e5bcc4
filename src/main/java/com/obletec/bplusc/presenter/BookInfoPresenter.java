/*
 * Names the getPartContent request and forwards the status and parsed tree. Parsing the
 * ChapterInfo is left to the reader.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Fetches a part of a comic or magazine (its ChapterInfo, read with ChapterInfoParser by the
 * reader). The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookInfoPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 41;

    public BookInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPartContent";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Failed fetches reach the handler in the same shape; only the status tells them apart.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
