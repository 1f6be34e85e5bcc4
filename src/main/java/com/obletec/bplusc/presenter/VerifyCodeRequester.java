/*
 * Requests getVerifyCode and relays the reply: onResponse builds the tree and sends it with the
 * status through sendResult, leaving the Base64 image to be decoded by the receiver.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for a registration verification code picture ("type", "accountName"); the picture is Base64 PNG at Response.GetVerifyCodeRsp.image. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class VerifyCodeRequester extends AbsPresenter
{
    public static final int REQUEST_CODE = 46;

    public VerifyCodeRequester(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getVerifyCode";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The image string stays encoded inside the tree.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
