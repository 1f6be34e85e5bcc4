package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

/**
 * Fetches a text chapter with the text of one of its pages. A "0" answer is handed on as
 * ChapterInfo, a 2016 answer (the chapter must be bought) as the offer, ChapterProductInfoData;
 * other answers carry the reply itself. The handler gets what = REQUEST_CODE.
 */
public class ChapterInfoPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 14;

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
        if (handler == null)
        {
            return;
        }
        Object data = "0".equals(status) ? ChapterInfoParser.parse(tree)
                : "2016".equals(status) ? ChapterProductInfoData.parse(tree) : tree;
        Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, data);
        Bundle bundle = new Bundle();
        bundle.putString("status", status);
        bundle.putSerializable("doc", tree);
        msg.setData(bundle);
        handler.sendMessage(msg);
    }
}
