/*
 * Sends the subscribeChapters call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Buys a list of recommended chapters of a book (chapterId: the list). Billing as BuyPresenter. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ChapterRequestPresenter extends AbsPresenter
{
    /**
     * This equals BuyPresenter.REQUEST_CODE, so the handler receives both purchase answers under
     * what = 8 and reads them alike.
     */
    public static final int REQUEST_CODE = 8;

    public ChapterRequestPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeChapters";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
