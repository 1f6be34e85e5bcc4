/*
 * Sends the getCatalogInfo call and passes its status and parsed page reply on to the handler
 * untouched.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the blocks of a catalog page (Response.GetCatalogInfoRsp.Block), built into views by BlockListBuilder. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class CatalogRequest extends AbsPresenter
{
    /**
     * This differs from ChannelRequest's 4720, so one handler can serve a catalog page and a rank
     * channel together.
     */
    public static final int REQUEST_CODE = 4722;

    public CatalogRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getCatalogInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The reply is parsed here, so the handler gets a tree rather than the raw text.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
