/*
 * Fetches the note list with getUserNoteList; no request fields are added here, and onResponse
 * delivers the status and the parsed tree through sendResult for the handler to walk.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for the notes of the account (x-obletec-msisdn header): Response.GetUserNoteListRsp.NoteList.Note
 * (noteID, contentID, contentName, noteContent). The handler gets what = REQUEST_CODE with the
 * result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class NoteListPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 75;

    public NoteListPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getUserNoteList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Each Note node stays in the tree; building per-note objects is left to the handler.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
