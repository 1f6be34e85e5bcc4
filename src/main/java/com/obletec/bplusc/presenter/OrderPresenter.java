/*
 * Orders a volume through subscribeFascicle and builds the handler's message itself instead of
 * using sendResult: prepareParams remembers the fascicleId from the request bundle, and onResponse
 * puts that id next to the status and the parsed tree, so the receiver knows which volume the
 * reply is for.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

/**
 * Orders one volume (fascicle) of a content and fetches where it is downloaded from (billing: 2053
 * unless paid). The handler gets what = REQUEST_CODE, data "status", "doc" (the reply, read by
 * FascicleConverter) and "fascicleId" (the volume ordered).
 */
public class OrderPresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 24;

    private String fascicleId;

    public OrderPresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "subscribeFascicle";
    }

    @Override
    public void prepareParams(Bundle bundle)
    {
        if (bundle != null)
        {
            // The id is kept across calls, and a null bundle leaves the previous id in place.
            fascicleId = bundle.getString("fascicleId");
        }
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
        // The tree rides both as obj and as the "doc" extra.
        Message msg = handler.obtainMessage(REQUEST_CODE, UrlChecker.parseInt(status, -1), 0, tree);
        Bundle data = new Bundle();
        data.putString("status", status);
        data.putSerializable("doc", tree);
        // This is null if prepareParams never saw a non-null bundle.
        data.putString("fascicleId", fascicleId);
        msg.setData(data);
        handler.sendMessage(msg);
    }
}
