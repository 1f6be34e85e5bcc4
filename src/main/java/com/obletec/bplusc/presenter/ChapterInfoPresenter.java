/*
 * Sends the getChapterInfo call but builds the handler message itself instead of using sendResult.
 * This lets a 2016 answer carry the parsed offer as obj while the raw reply still travels in the
 * message data.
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
 * Fetches one chapter of a content: the chapter with its neighbours and, for an audio chapter,
 * its play sources at Response.GetChapterInfoRsp.ChapterInfo (ChapterInfoParser). A chapter that
 * must be bought first answers 2016 with its offer, handed on as ChapterProductInfoData; other
 * answers carry the reply itself. The handler gets what = REQUEST_CODE.
 */
public class ChapterInfoPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 2;

    public ChapterInfoPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getChapterInfo";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        ResponseTree tree = parseResponse(resultMsg);
        // With no handler, the answer is dropped.
        if (handler == null)
        {
            return;
        }
        // For example, status "2016" gives obj = ChapterProductInfoData.parse(tree), while "0" or
        // any other status gives obj = the tree itself.
        Object data = "2016".equals(status) ? ChapterProductInfoData.parse(tree) : tree;
        // arg1 is the status as a number through UrlChecker.parseInt, with -1 as its fallback, so
        // "2016" gives 2016; arg2 is always 0.
        Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, data);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        // The whole tree is also stored under "doc", so a receiver that got the offer object can
        // still read the raw reply.
        bundle.putSerializable("doc", tree);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
