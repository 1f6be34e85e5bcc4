/*
 * Sends the getLinkInfo call and picks the message code from the bundle's type, so the handler can
 * tell a charge-page address from other links.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the address of a web store page (bundle "type", "objectId"); the address is at
 * Response.GetLinkInfoRsp.url. The handler gets what = CHARGE_LINK for type 4 (the charge page),
 * else REQUEST_CODE, with the result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class LinkPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 26;

    public static final int CHARGE_LINK = 28;

    /** PAYMENT_LINK_TYPE of the charge page. */
    public static final int TYPE_CHARGE = 4;

    /**
     * This is set by prepareParams and read in onResponse; -1 means no type was seen, which routes
     * as REQUEST_CODE.
     */
    private int type = -1;

    public LinkPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getLinkInfo";
    }

    @Override
    public void prepareParams(Bundle bundle)
    {
        // A null bundle or a missing "type" gives -1.
        type = bundle == null ? -1 : bundle.getInt("type", -1);
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // For example, type 4 sends what = 28, while type 1 or -1 sends what = 26.
        sendResult(type == TYPE_CHARGE ? CHARGE_LINK : REQUEST_CODE, extras.getString(RESULT_CODE),
                parseResponse(resultMsg));
    }
}
