/*
 * Sends validateMySecurityQuestion; onResponse converts resultMsg into a tree and hands it, with
 * the status string, to sendResult, and the handler finds the desc text in that tree.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Checks a security answer ("answer"); the server's text is at Response.ValidateMySecurityQuestionRsp.desc. The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class ValidateSecurityQuestionPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 42;

    public ValidateSecurityQuestionPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "validateMySecurityQuestion";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Whether the answer is right is judged by the status the server returns; nothing is
        // compared on the device here.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
