/*
 * Sends one notifyDownload request on a thread of its own. run builds an XML body from the
 * constructor's values and posts it to the configured server with the session token and, when
 * known, the user's number. It then logs the response code. Failures are logged and swallowed, so
 * callers only start the thread and never learn the outcome.
 */
package com.obletec.bplusc.download;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Tells the content server, off the main thread, that paid items were downloaded (request
 * notifyDownload: contentId, the issue or chapter ids, channelId, contentType), so it counts them
 * for the account. The reply is not waited for by anyone.
 */
public class DownloadThread extends Thread {

    private final String contentId;

    /**
     * Joined with commas into a single itemIds element.
     */
    private final String[] itemIds;

    private final String channelId;

    private final String contentType;

    /** The issues (fascicles) of a content that were started. */
    public DownloadThread(String contentId, String[] fascicleIds) {
        // channelId stays null so that run takes the configured channel, and contentType stays
        // null so that its element is left out.
        this.contentId = contentId;
        this.itemIds = fascicleIds;
        this.channelId = null;
        this.contentType = null;
    }

    /** One item (an issue) of a channel and content type. */
    public DownloadThread(String itemId, String channelId, String contentType) {
        // contentId stays null, so the request carries no contentId element.
        this.contentId = null;
        this.itemIds = new String[] { itemId };
        this.channelId = channelId;
        this.contentType = contentType;
    }

    @Override
    public void run() {
        StringBuilder body = new StringBuilder("<Request><notifyDownloadReq>");
        append(body, "contentId", contentId);
        StringBuilder ids = new StringBuilder();
        // Example: {"f1","f2"} gives "f1,f2", while a null array still sends an itemIds element,
        // with nothing inside it.
        for (int i = 0; itemIds != null && i < itemIds.length; i++) {
            if (i > 0) {
                ids.append(',');
            }
            ids.append(itemIds[i]);
        }
        append(body, "itemIds", ids.toString());
        append(body, "channelId", channelId != null ? channelId : ChannelConfig.getChannelId());
        append(body, "contentType", contentType);
        body.append("</notifyDownloadReq></Request>");
        HttpURLConnection connection = null;
        try {
            // The UTF-8 bytes match the charset named in the Content-Type header.
            byte[] bytes = body.toString().getBytes("UTF-8");
            connection = (HttpURLConnection) new URL(ChannelConfig.getServerUrl()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            connection.setDoOutput(true);
            connection.setRequestProperty("Action", "notifyDownload");
            connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
            connection.setRequestProperty("tokenId", String.valueOf(ErrorMessages.getToken()));
            String msisdn = LoginManager.getInstance(ChannelConfig.getContext()).getMsisdn();
            if (msisdn != null) {
                connection.setRequestProperty("x-obletec-msisdn", msisdn);
            }
            OutputStream out = connection.getOutputStream();
            out.write(bytes);
            out.close();
            // getResponseCode waits for the server's answer; the reply body is never read.
            Logger.info("DownloadThread", "notifyDownload " + ids + ": " + connection.getResponseCode());
        } catch (Exception e) {
            // Network and encoding failures alike are only logged, and the thread then ends.
            Logger.e("DownloadThread", "notifyDownload " + ids + " failed: " + e);
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }

    private static void append(StringBuilder body, String name, String value) {
        if (value != null) {
            // & is replaced first so that the & of the &lt; and &gt; added next is not escaped
            // again; a null value adds no element at all.
            body.append('<').append(name).append('>')
                    .append(value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;"))
                    .append("</").append(name).append('>');
        }
    }
}
