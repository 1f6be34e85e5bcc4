/*
 * Checks for a client update through checkUpdate; onResponse parses the reply and gives
 * REQUEST_CODE, the status and the tree to sendResult, leaving the ClientInfo node to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks the server whether a newer client exists ("clientVersion"); the reply holds
 * Response.CheckUpdateRsp.ClientInfo (updateVersion, updateURL, mustUpdate, updateMessage) when
 * one does. The handler gets what = REQUEST_CODE with the result code and the parsed reply.
 */
public class UpdatePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 61;

    public UpdatePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "checkUpdate";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // When no newer client exists, the tree lacks ClientInfo, so the handler must check that
        // it is there.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
