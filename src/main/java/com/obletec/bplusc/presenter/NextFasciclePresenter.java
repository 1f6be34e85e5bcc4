/*
 * Requests getNextFascicle; onResponse parses the reply and hands it, tagged with REQUEST_CODE and
 * the status, to sendResult without reading any field of it.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.ChapterInfo;

/**
 * Asks for the volume after the one a chapter belongs to (Response.GetNextFascicleRsp: fascicleID,
 * fascicleName; 2002 when it is the last). The handler gets what = REQUEST_CODE.
 */
public class NextFasciclePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 10;

    /** The chapter on screen when the request went out. */
    public ChapterInfo currentChapter;

    public NextFasciclePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getNextFascicle";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The fascicle fields stay inside the tree, and a status such as 2002 passes through as a
        // string for the handler to compare.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
