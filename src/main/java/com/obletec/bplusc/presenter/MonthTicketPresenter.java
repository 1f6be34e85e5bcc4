/*
 * Sends submitMonthlyTicket and passes the answer on unread: the status string and the parsed tree
 * go through sendResult, and the handler reads the ticket result from the tree.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Votes a monthly ticket for a content (type 1: one of the user's tickets; type 2: buys the
 * ticket ticketCode first). Answer at Response.SubmitMonthlyTicketRsp (TicketParser); the handler
 * gets what = REQUEST_CODE.
 */
public class MonthTicketPresenter extends AbsPresenter
{
    /**
     * Must stay distinct from the other codes arriving at the same handler, because msg.what is
     * the only tag on the reply.
     */
    public static final int REQUEST_CODE = 15;

    public MonthTicketPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "submitMonthlyTicket";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
