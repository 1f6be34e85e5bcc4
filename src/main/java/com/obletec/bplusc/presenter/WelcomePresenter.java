/*
 * Sends a getWelcomeInfo request and passes the result code and parsed reply to the handler under
 * REQUEST_CODE, so the receiver can read the polling settings and the list of welcome items.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the welcome pages: Response.GetWelcomeInfoRsp.pollingType / pollingTime and
 * ItemList.Item (showType, detailUrl, imageUrl, shareText, onlineUrl) each. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class WelcomePresenter extends AbsPresenter
{
    /**
     * Tells the handler's receiver that this message answers the welcome request; the other
     * presenters shown use 7 and 26.
     */
    public static final int REQUEST_CODE = 30;

    public WelcomePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getWelcomeInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Every reply is forwarded, whatever its result code, so the receiver checks the code
        // before reading the items.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
