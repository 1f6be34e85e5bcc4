/*
 * Unlike the other presenters, it turns the reply into its own messages. It parses a BookInfo only
 * on status "0" and maps each outcome to a HandlerMessage code without sending the status along.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.physicalbook.HandlerMessage;

/**
 * Asks for a paper book (contentId, catalogId, pageId, blockId, channelCode). The handler gets
 * HandlerMessage.DATA_OK with the BookInfo as obj, TWO_ARG_SET_RETRY_TIP when the exchange failed
 * or there is no network, DATA_ERROR_UNKNOWN for any other refusal.
 */
public class BookDataRequest extends AbsPresenter
{
    public BookDataRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getPaperBookInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // With no handler the reply is dropped unparsed.
        if (handler == null)
        {
            return;
        }
        String status = extras.getString(RESULT_CODE);
        // A reply that is not "0" is never parsed. A "0" reply that BookInfo.parse cannot read
        // gives null and falls to DATA_ERROR_UNKNOWN.
        BookInfo info = "0".equals(status) ? BookInfo.parse(parseResponse(resultMsg)) : null;
        if (info != null)
        {
            handler.obtainMessage(HandlerMessage.DATA_OK, info).sendToTarget();
        }
        else if ("-1".equals(status) || "-2".equals(status))
        {
            // Only "-1" and "-2" lead here; any other refusal code, such as "3000", gets
            // DATA_ERROR_UNKNOWN.
            handler.sendEmptyMessage(HandlerMessage.TWO_ARG_SET_RETRY_TIP);
        }
        else
        {
            handler.sendEmptyMessage(HandlerMessage.DATA_ERROR_UNKNOWN);
        }
    }
}
