/*
 * Sends the getRankChannelInfo call and passes its status and parsed reply on to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the ranks of a channel: rank entries, rank groups and time options (Response.GetRankChannelInfoRsp). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ChannelRequest extends AbsPresenter
{
    /**
     * This differs from CatalogRequest's 4722, so a handler serving both pages can route by what.
     */
    public static final int REQUEST_CODE = 4720;

    public ChannelRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getRankChannelInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // No status is checked here; a failed call still reaches the handler, which decides what
        // to show.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
