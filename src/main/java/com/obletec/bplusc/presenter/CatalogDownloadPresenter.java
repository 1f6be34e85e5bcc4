/*
 * Sends the getContentInfo call and passes its status and parsed reply on to the handler; no
 * parameters are added or reshaped here.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for a content's description and chapters (getContentInfo: catalogId, contentId, blockId,
 * pageId...); the reply holds a ContentInfo (see ContentInfoParser). The handler gets what =
 * REQUEST_CODE with the result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class CatalogDownloadPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 76;

    public CatalogDownloadPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        // Despite the class name, the call only asks for the content's information and fetches
        // nothing to disk.
        return "getContentInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Failures arrive the same way as successes, carrying whatever code the server or the
        // exchange set.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
