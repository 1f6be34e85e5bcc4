/*
 * Requests getPersonalLink and relays the result: onResponse parses the raw reply into a tree and
 * gives it, with the status string, to sendResult under REQUEST_CODE.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the personal page addresses; each is a
 * Response.GetPersonalLinkRsp.LinkList.Link (type, description, url). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class PersonalLinkPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 27;

    public PersonalLinkPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPersonalLink";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // The Link entries stay as tree nodes; nothing is filtered or reordered here.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
