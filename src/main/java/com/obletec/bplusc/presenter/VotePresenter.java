/*
 * Sends a voteContent request through AbsPresenter and passes the server's reply back to the
 * handler, tagged with REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Votes for a content ("contentID", "vote": how many). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class VotePresenter extends AbsPresenter
{
    /**
     * The message's what value, which tells the handler's receiver that a reply answers this
     * request; the other presenters here use 26 and 30.
     */
    public static final int REQUEST_CODE = 7;

    public VotePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "voteContent";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The result code is read from the extras under RESULT_CODE, and the raw reply text is
        // parsed before sendResult hands both on.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
