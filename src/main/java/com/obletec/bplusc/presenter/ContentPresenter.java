/*
 * Sends the reserveUpdate call and passes its status and parsed reply on to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Reserves the updates of a content ("catalogId", "contentId"): the account is told of its new chapters or issues. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ContentPresenter extends AbsPresenter
{
    /**
     * BookmarkSubmitPresenter also uses 69, so a handler serving both can only tell their answers
     * apart by which request it started.
     */
    public static final int REQUEST_CODE = 69;

    public ContentPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "reserveUpdate";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The reservation is not checked here; only the status tells the handler whether it took.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
