/*
 * Sends recommendApp; the presenter adds nothing to the request, and onResponse forwards the
 * status and the parsed tree to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Recommends the client to phone numbers ("msisdn": the numbers, comma separated, "message", "weiboList"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class RecommendAppPresenter extends AbsPresenter
{
    /**
     * Shares the value 63 with PluginInfoLoader.REQUEST_CODE, so msg.what alone does not separate
     * the two replies on one handler.
     */
    public static final int REQUEST_CODE = 63;

    public RecommendAppPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "recommendApp";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
