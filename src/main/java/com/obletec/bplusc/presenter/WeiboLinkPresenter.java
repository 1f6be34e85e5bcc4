/*
 * Sends a getWeiboBindLink request and hands the server's result code and parsed reply to the
 * handler under REQUEST_CODE; the receiver reads the bind address from the parsed reply.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the page that binds a share account (bundle "type"); the address is at
 * Response.GetWeiboBindLinkRsp.url. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class WeiboLinkPresenter extends AbsPresenter
{
    /**
     * Marks the handler message as the reply to this request; the other presenters shown use 7 and
     * 30.
     */
    public static final int REQUEST_CODE = 26;

    public WeiboLinkPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getWeiboBindLink";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // extras carries the result code under RESULT_CODE, and resultMsg is the raw reply that
        // parseResponse turns into the parsed form the receiver reads url from.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
