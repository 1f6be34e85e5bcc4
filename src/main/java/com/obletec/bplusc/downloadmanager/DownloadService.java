/*
 * Packs one DownloadData, with its url and file suffix, into a Bundle and hands it with a
 * DownloadAction to a new DownloadPluginTask. Every task gets the same static Handler, which init
 * creates on the main looper and which only logs each acknowledgement's arg1. init should
 * therefore run before sendAction, or the task receives a null handler.
 */
package com.obletec.bplusc.downloadmanager;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.util.Logger;

/**
 * The download manager's way to the download service: starts, pauses or deletes the download of a
 * DownloadData (through DownloadPluginTask); the service's broadcasts tell the outcome.
 */
public final class DownloadService {

    /**
     * Created once by init and then shared by every task that sendAction starts.
     */
    private static Handler handler;

    private DownloadService() {
    }

    /** Prepares the handler the acts are acknowledged on (the main thread's). */
    public static synchronized void init() {
        if (handler == null) {
            handler = new Handler(Looper.getMainLooper(), new Handler.Callback() {
                @Override
                public boolean handleMessage(Message msg) {
                    Logger.debug("DownloadService", "download act taken, result " + msg.arg1);
                    return true;
                }
            });
        }
    }

    /** Hands one act on a download to the download service. */
    public static void sendAction(Context context, DownloadData data, DownloadAction action) {
        Bundle bundle = new Bundle();
        try {
            // A clone goes into the bundle, so the caller's own object is not the one handed on;
            // if cloning is refused, the original is sent instead.
            bundle.putSerializable("downloadData", (DownloadData) data.clone());
        } catch (CloneNotSupportedException e) {
            bundle.putSerializable("downloadData", data);
        }
        bundle.putString("url", data.url);
        bundle.putString("file_suffix", data.fileSuffix);
        new DownloadPluginTask(context, handler, action).sendRequest(bundle);
    }
}
