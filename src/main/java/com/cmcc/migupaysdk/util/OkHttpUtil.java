/*
 * Sends one HTTP request on a new thread and reports the outcome to a Handler exactly once. A URL
 * that does not parse throws OkhttpException synchronously; everything after that arrives as a
 * Message whose what is the caller's code with the UTF-8 body in obj, 9998 for HTTP 500, or 9999
 * for any other status or exception. Callers must therefore pick a what other than 9998 and 9999.
 */
package com.cmcc.migupaysdk.util;

import android.os.Handler;
import android.os.Message;

import com.cmcc.migupaysdk.exception.OkhttpException;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * 异步请求支付服务：应答正文以 what 回给 handler；服务端错误（HTTP 500）回 9998，网络错误回 9999
 */
public class OkHttpUtil {
    public static final int METHOD_GET = 0;
    public static final int METHOD_POST = 1;

    public static void stringEnqueueWithHandler(final int method, final String body, String url, final String tag,
            final int what, final Handler handler) throws OkhttpException {
        // Parsing the URL before starting the thread means a bad URL surfaces as an exception to
        // the caller rather than as a message.
        final URL target;
        try {
            target = new URL(url);
        } catch (MalformedURLException e) {
            throw new OkhttpException(tag + ": " + url);
        }
        // The thread takes the tag as its name, which PayHostRequest sets to the request path.
        new Thread(tag) {
            @Override
            public void run() {
                // Obtained from the handler, so sendMessage delivers it to that handler's looper
                // thread.
                Message msg = handler.obtainMessage();
                try {
                    HttpURLConnection conn = (HttpURLConnection) target.openConnection();
                    // 15 seconds each for connecting and reading; a timeout throws and is reported
                    // as 9999.
                    conn.setConnectTimeout(15000);
                    conn.setReadTimeout(15000);
                    // For GET the body is ignored; for POST a null body throws and also ends as
                    // 9999.
                    if (method == METHOD_POST) {
                        conn.setRequestMethod("POST");
                        conn.setDoOutput(true);
                        conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
                        OutputStream out = conn.getOutputStream();
                        out.write(body.getBytes("UTF-8"));
                        out.close();
                    }
                    int status = conn.getResponseCode();
                    // Only status 200 reads a body; any other status leaves obj null.
                    if (status == HttpURLConnection.HTTP_OK) {
                        InputStream in = conn.getInputStream();
                        ByteArrayOutputStream buf = new ByteArrayOutputStream();
                        byte[] chunk = new byte[4096];
                        int n;
                        // read returns -1 at end of stream, which ends the loop.
                        while ((n = in.read(chunk)) > 0) {
                            buf.write(chunk, 0, n);
                        }
                        in.close();
                        msg.what = what;
                        msg.obj = buf.toString("UTF-8");
                    } else {
                        msg.what = status == HttpURLConnection.HTTP_INTERNAL_ERROR ? 9998 : 9999;
                    }
                    conn.disconnect();
                } catch (Exception e) {
                    msg.what = 9999;
                }
                // Runs on every path, success or failure, so the handler always gets one message
                // per request.
                handler.sendMessage(msg);
            }
        }.start();
    }
}
