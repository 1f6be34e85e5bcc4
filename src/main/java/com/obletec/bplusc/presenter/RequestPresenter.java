/*
 * Builds a download task by passing the context, the handler and
 * DownloadAction.GENERALIZATION_HTTP to DownloadPluginTask; there is no REQUEST_CODE or response
 * handling here, and all download behaviour lives in that superclass.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.request.RequestType;

/**
 * Hands the download service a file that no content owns: the client upgrade
 * (RequestType.DOWNLOAD_UPDATE, bundle "url"). The service keeps it under Update/ and reports it
 * as CLIENT_UPDATE_BROADCAST_com.melderio.client (see DownloadContentService); the handler (may
 * be null) hears when the service took it.
 */
public class RequestPresenter extends DownloadPluginTask
{
    /**
     * The action constant is fixed here, so callers choose only the context and the handler.
     */
    public RequestPresenter(Context context, Handler handler, RequestType type)
    {
        // a download without a content kind is the service's client upgrade
        super(context, handler, DownloadAction.GENERALIZATION_HTTP);
    }
}
