/*
 * Sends updateNote and relays its answer: onResponse hands the status and the tree parsed from
 * resultMsg to sendResult.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Changes the text of one of the account's notes. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class UpdateNotePresenter extends AbsPresenter
{
    /**
     * Kept apart from NoteListPresenter's 75, so one handler can take both note edits and list
     * loads.
     */
    public static final int REQUEST_CODE = 88;

    public UpdateNotePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "updateNote";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
