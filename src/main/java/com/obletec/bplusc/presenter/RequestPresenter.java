package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.file.FileHelper;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.util.CMUtility;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Downloads a file of a request type that is not a server request: the client upgrade
 * (DOWNLOAD_UPDATE, "url") goes to &lt;SD card&gt;/&lt;FileHelper.toFileName(url)&gt;.apk on a worker
 * thread. Progress is broadcast as CLIENT_UPDATE_BROADCAST_com.melderio.client with "state" (a
 * DownloadState name), "downloadedSize", "totalSize", "filePath" and "result-code" ("0"; "-1" when
 * the server cannot be reached, "-3" when the file cannot be written); a handler, when given, gets
 * the last of these bundles as what = the request type's ordinal.
 */
public class RequestPresenter
{
    private final Context context;

    private final Handler handler;

    private final RequestType type;

    public RequestPresenter(Context context, Handler handler, RequestType type)
    {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        this.handler = handler;
        this.type = type;
    }

    public final void sendRequest(Bundle bundle)
    {
        final String url = bundle.getString("url");
        final String path = CMUtility.getSdCardPath() + "/" + FileHelper.toFileName(url) + ".apk";
        new Thread("RequestPresenter")
        {
            @Override
            public void run()
            {
                download(url, path);
            }
        }.start();
    }

    final void download(String url, String path)
    {
        HttpURLConnection connection = null;
        long done = 0;
        long total = 0;
        try
        {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestProperty("User-Agent", ErrorMessages.getUserAgent());
            if (connection.getResponseCode() >= 400)
            {
                report(DownloadState.DOWNLOAD_PAUSE, 0, 0, path, "-1");
                return;
            }
            total = connection.getContentLength();
            InputStream in = connection.getInputStream();
            OutputStream out;
            try
            {
                out = new FileOutputStream(path);
            }
            catch (IOException e)
            {
                in.close();
                report(DownloadState.DOWNLOAD_PAUSE, 0, total, path, "-3");
                return;
            }
            try
            {
                byte[] buffer = new byte[8192];
                int n;
                long reported = 0;
                report(DownloadState.DOWNLOAD_STARTING, 0, total, path, "0");
                while ((n = in.read(buffer)) > 0)
                {
                    out.write(buffer, 0, n);
                    done += n;
                    // about every 64 KB
                    if (done - reported >= 65536)
                    {
                        reported = done;
                        report(DownloadState.DOWNLOAD_STARTING, done, total, path, "0");
                    }
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            report(DownloadState.DOWNLOAD_FINISH, done, total > 0 ? total : done, path, "0");
        }
        catch (IOException e)
        {
            Logger.e("RequestPresenter", "download " + url + ": " + e);
            report(DownloadState.DOWNLOAD_PAUSE, done, total, path, "-1");
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    private void report(DownloadState state, long done, long total, String path, String code)
    {
        Bundle extras = new Bundle();
        extras.putString("state", state.name());
        extras.putLong("downloadedSize", done);
        extras.putLong("totalSize", total);
        extras.putString("filePath", path);
        extras.putString("result-code", code);
        Intent intent = new Intent("CLIENT_UPDATE_BROADCAST_com.melderio.client");
        intent.putExtras(extras);
        context.sendBroadcast(intent);
        if (handler != null)
        {
            Message msg = handler.obtainMessage(type.ordinal());
            msg.setData(extras);
            handler.sendMessage(msg);
        }
    }
}
