/*
 * Names the getBlockContent request and forwards one reply per page with its status and parsed
 * tree.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * One page of a block's items ("blockId", 1-based "start", "count"): the reply holds
 * Response.GetBlockContentRsp.Block.ContentInfoList and totalRecordCount. The handler gets
 * what = REQUEST_CODE with the result code and the parsed reply.
 */
public class BlockContentRequest extends AbsPresenter
{
    public static final int REQUEST_CODE = 62;

    public BlockContentRequest(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getBlockContent";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // Paging belongs to the caller: the next start is the last start plus count, for example
        // start 1 with count 20, then 21.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
