/*
 * Sends the getContentDownloadInfo call and passes its status and parsed reply on to the handler.
 * It is the whole-content counterpart of ChapterTask, with no parameter reshaping.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks where a whole content is downloaded from (getContentDownloadInfo: contentId): "0" with
 * DownloadInfo (contentID, url, fileSize), 2016 with the ProductInfo to buy first. The handler gets what = REQUEST_CODE with the
 * result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class ContentInfoTask extends AbsPresenter
{
    public static final int REQUEST_CODE = 77;

    public ContentInfoTask(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getContentDownloadInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Both a "0" address and a 2016 offer come back as the same parsed tree, and the handler
        // branches on the code.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
