/*
 * Calls shareWeibo; onResponse parses the reply and forwards it with the status string through
 * sendResult, leaving the handler to react to a code such as 9006.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Shares a text to the account's bound weibo platforms: 9006 when one is not bound. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ShareWeiboPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 64;

    public ShareWeiboPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "shareWeibo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The reply tree goes out even when sharing failed.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
