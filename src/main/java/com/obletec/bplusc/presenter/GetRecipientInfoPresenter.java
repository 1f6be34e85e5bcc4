/*
 * Sends the getRecepterInfo call and passes its status and parsed province list on to the handler.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the provinces, cities and areas a cp delivers to (Response.GetRecepterInfoRsp.ProvinceList). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class GetRecipientInfoPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 4716;

    public GetRecipientInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        // The server name is spelled recepter; changing it to the class name's spelling would call
        // a different request.
        return "getRecepterInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
