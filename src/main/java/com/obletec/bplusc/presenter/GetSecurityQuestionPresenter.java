/*
 * Sends the getMySecurityQuestion call and passes its status and parsed reply on to the handler;
 * no header is set here.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the security question of an account (x-obletec-msisdn header); the question is at Response.GetMySecurityQuestionRsp.question. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class GetSecurityQuestionPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 41;

    public GetSecurityQuestionPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getMySecurityQuestion";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // An unknown account or a failed call reaches the handler as a status, with whatever the
        // parse of that reply gives.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
