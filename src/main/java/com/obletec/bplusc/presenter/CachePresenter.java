/*
 * Wraps the getFascicleList call with a fallback: when the exchange fails and a reply is kept, the
 * kept reply is answered as a success, and every other status passes through as usual.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.response.ResponseTree;

/**
 * The fascicle list that still answers without the server: it asks like FascicleListPresenter
 * (contentId, start, count), and when the exchange fails ("-1", "-2") it answers "0" with the
 * reply kept from the last success, if there is one. The handler gets what = REQUEST_CODE.
 */
public class CachePresenter extends AbsPresenter
{
    /**
     * This is the same value as FascicleListPresenter.REQUEST_CODE, so one handler can read live
     * and kept lists alike.
     */
    public static final int REQUEST_CODE = 23;

    public CachePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "getFascicleList";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        // Only the two exchange-failure codes fall back; any other status, server errors included,
        // skips the kept reply.
        if ("-1".equals(status) || "-2".equals(status))
        {
            ResponseTree cached = loadCachedDoc();
            // If nothing is kept, the failure code and the parse of the failed reply go on, so
            // "-1" with no kept reply reaches the handler as "-1".
            if (cached != null)
            {
                // The status is rewritten to "0" so that the handler treats the kept reply as a
                // success; resultMsg is not parsed on this path.
                sendResult(REQUEST_CODE, "0", cached);
                return;
            }
        }
        sendResult(REQUEST_CODE, status, parseResponse(resultMsg));
    }
}
