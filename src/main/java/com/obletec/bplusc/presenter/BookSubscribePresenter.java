/*
 * Names the subscribeBook request and adds the caller's linkType to the outgoing parameters. The
 * reply is forwarded with its status and parsed tree.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Subscribes a book or audio book product while reading (linkType: YDConfig). Billing as BuyPresenter. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class BookSubscribePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 9;

    /** Where the subscription comes from (YDConfig), sent as linkType. */
    public int linkType;

    public BookSubscribePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeBook";
    }

    @Override
    public void prepareParams(Bundle bundle)
    {
        // A null bundle is skipped; linkType is then not sent.
        if (bundle != null)
        {
            // Set linkType before sending, because an unset field goes out as 0.
            bundle.putInt("linkType", linkType);
        }
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
