/*
 * Sends the getChargeInfo call and builds the handler message itself. A "0" answer carries the
 * parsed offer as obj, while the raw reply travels alongside in the message data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

/**
 * Asks for the purchase offer of a content or chapter again; a "0" answer carries the offer, handed on as ChapterProductInfoData. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class ChargePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 12;

    public ChargePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getChargeInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        ResponseTree tree = parseResponse(resultMsg);
        // With no handler, the answer is dropped after parsing.
        if (handler == null)
        {
            return;
        }
        // the offer is handed on parsed; other answers carry the reply itself
        Object data = "0".equals(status) ? ChapterProductInfoData.parse(tree) : tree;
        // arg1 is the status through UrlChecker.parseInt, with -1 as its fallback, so "0" gives 0;
        // arg2 is always 0.
        Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, data);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        // The raw tree is kept under "doc" even when obj holds the offer, so a receiver can read
        // either one.
        bundle.putSerializable("doc", tree);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
