/*
 * Sends the getFascicleList call and passes its status and parsed reply on to the handler; a
 * failed exchange reaches the handler as it is.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the volumes (fascicles) of a content: contentId, start, count. The list is at
 * Response.GetFascicleListRsp (totalRecordCount, FascicleInfoList.FascicleInfo). The handler gets
 * what = REQUEST_CODE with the result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class FascicleListPresenter extends AbsPresenter
{
    /**
     * CachePresenter uses the same value, so one handler can read live and kept fascicle lists
     * alike.
     */
    public static final int REQUEST_CODE = 23;

    public FascicleListPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getFascicleList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The start and count paging is not checked here; the reply's totalRecordCount is left for
        // the caller.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
