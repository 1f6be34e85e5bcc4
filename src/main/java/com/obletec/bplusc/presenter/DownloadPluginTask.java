/*
 * Maps one download action onto one of three download calls and tags the request with that action.
 * The answer carries only a status, with no parsed reply.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;

/**
 * Hands a download act to the download service: start (DOWNLOAD_START, DOWNLOAD_START_FASCICLE,
 * DOWNLOAD_PLUGIN, DOWNLOAD_IMAGE_HTTP), pause (DOWNLOAD_PAUSE, DOWNLOAD_PLUGIN_PAUSE,
 * DOWNLOAD_ALL_PAUSE) or delete (DOWNLOAD_DELETE, DOWNLOAD_PLUGIN_DELETE). Bundle: "downloadData"
 * (the DownloadData acted on), "url" (its address when not in the data), "file_suffix",
 * "UNZIP_PATH" (where a plugin zip is unpacked), "hesders". The handler (may be null) gets what =
 * REQUEST_CODE, arg1 0 once the service took the act; progress and results come as the service's
 * broadcasts (see DownloadContentService).
 */
public class DownloadPluginTask extends AbsPresenter
{
    public static final int REQUEST_CODE = 65;

    /**
     * The action is fixed for each instance, so every act needs a new task; it picks the call name
     * and is stamped on the request.
     */
    private final DownloadAction action;

    public DownloadPluginTask(Context context, Handler handler, DownloadAction action)
    {
        super(context, handler);
        this.action = action;
    }

    @Override
    protected String getRequestClassName()
    {
        // A null action throws here, so the constructor must be given one; any action not listed
        // falls to the default start call.
        switch (action)
        {
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_ALL_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
                return "PauseDownloadContent";
            case DOWNLOAD_DELETE:
            case DOWNLOAD_PLUGIN_DELETE:
                return "DeleteDownloadContent";
            default:
                // For example, DOWNLOAD_START_FASCICLE and DOWNLOAD_IMAGE_HTTP both give
                // "PlugInDownloadContent"; only the action set in prepareRequest tells them apart.
                return "PlugInDownloadContent";
        }
    }

    /**
     * The cast needs the request built for these call names to be a downloadContent; any other
     * type throws ClassCastException.
     */
    @Override
    protected void prepareRequest(NativeRequest request)
    {
        ((downloadContent) request).setmDownloadType(action);
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // No reply is parsed: resultMsg is ignored and the data is null, so the handler reads only
        // the status.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), null);
    }
}
