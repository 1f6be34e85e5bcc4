/*
 * Requests a rank page through getSpecifiedRank and relays the reply: the status and the parsed
 * tree go to sendResult unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Asks for one page of a rank (Response.GetSpecifiedRankRsp). The handler gets what = REQUEST_CODE with the result code and the parsed reply (see
 * AbsPresenter.sendResult).
 */
public class RankListRequest extends AbsPresenter
{
    /**
     * No paging state is kept here; every page request comes back under this same code.
     */
    public static final int REQUEST_CODE = 4721;

    public RankListRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getSpecifiedRank";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
