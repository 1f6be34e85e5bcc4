/*
 * Buys and fetches content through subscribeContent2 and builds its own message instead of calling
 * sendResult: onResponse parses the reply, picks either a ChapterInfo or the raw tree for obj by
 * status, and always adds the status and the tree as data.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

/**
 * Buys a chapter or a volume for a reader and fetches it (billing: unpaid unless bought). An
 * answer holding the chapter ("0", 2017, 2022) is handed on as ChapterInfo; 2053 (the balance does
 * not cover it) and others carry the reply itself. The handler gets what = REQUEST_CODE.
 */
public class SubscribeContentPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 9;

    /** The screen the purchase is made from. */
    public SubscribeSource source;

    public SubscribeContentPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeContent2";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        ResponseTree tree = parseResponse(resultMsg);
        // Parsing runs first, yet nothing is sent when there is no handler.
        if (handler == null)
        {
            return;
        }
        // The equality tests are made on the literals, so a null status counts as no chapter; for
        // example, "2053" sends the tree as obj.
        boolean withChapter = "0".equals(status) || "2017".equals(status) || "2022".equals(status);
        Object data = withChapter ? ChapterInfoParser.parse(tree) : tree;
        Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, data);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        // "doc" holds the tree even when obj is a ChapterInfo, so the handler can read both.
        bundle.putSerializable("doc", tree);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
