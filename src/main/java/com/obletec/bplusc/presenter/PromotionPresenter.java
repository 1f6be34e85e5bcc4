/*
 * Sends subscribeCatalog and passes its outcome on: onResponse parses the reply and gives the
 * status and the tree to sendResult, so telling "0" from 2053 is the handler's job.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Subscribes a catalog (a monthly package or promotion). Billing: "0" subscribed, 2053 the balance does not cover it. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class PromotionPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 11;

    public PromotionPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeCatalog";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The tree is sent even when the status is 2053.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
