/*
 * Supplies only the request name addFeedback. Each reply is forwarded as the status string plus
 * the parsed tree, with no checks here.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Sends the user's feedback on the client ("content"). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class AddFeedbackPresenter extends AbsPresenter
{
    /**
     * The what value a shared handler uses to pick out feedback replies.
     */
    public static final int REQUEST_CODE = 72;

    public AddFeedbackPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addFeedback";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
