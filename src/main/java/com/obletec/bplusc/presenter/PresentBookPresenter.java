/*
 * Both steps of a gift use the same presentBook request; onResponse does not tell them apart and
 * forwards the status and the parsed tree to sendResult under REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Gives a book to a phone number: with "contentId" alone it asks for the offer (Response.GetPresentBookInfoRsp.description), with "presentMsisdn" and "presentMessage" it makes the gift (Response.PresentBookReqRsp: ResultList.Result.resultCode, description). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class PresentBookPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 74;

    public PresentBookPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "presentBook";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The handler must know which step it asked for, to look under either
        // GetPresentBookInfoRsp or PresentBookReqRsp.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
