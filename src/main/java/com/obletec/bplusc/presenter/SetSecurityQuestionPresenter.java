/*
 * Requests setMySecurityQuestion and passes back the server's verdict: onResponse turns resultMsg
 * into a tree and sends it with the status to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sets the security question and answer ("question", "answer"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class SetSecurityQuestionPresenter extends AbsPresenter
{
    /**
     * 43 sits between ValidateSecurityQuestionPresenter (42) and ModifyPasswordPresenter (44), and
     * it must stay unique on a shared handler.
     */
    public static final int REQUEST_CODE = 43;

    public SetSecurityQuestionPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "setMySecurityQuestion";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
