/*
 * Turns the welcome reply tree into WelcomeItems and gives each one a local image path under
 * filesDir/welcome, numbered in reply order. A background thread then stores every item's image in
 * turn and finally sends IMAGES_READY to the handler. Text fields are read through value, which
 * yields an empty string for a missing child or a null node.
 */
package com.obletec.bplusc.httpservice.block.parser;

import android.content.Context;
import android.os.Handler;
import android.util.Base64;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.WelcomeItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

/**
 * Reads the welcome reply (the GetWelcomeInfoRsp node: pollingType, pollingTime,
 * ItemList.Item) and fetches each page's image (http(s) or a data: URI) into the app's files
 * (welcome/N.img, the item's imagePath). When the fetching is over the handler gets IMAGES_READY;
 * an image that could not be fetched is simply missing from disk.
 */
public class WelcomeParser {

    public static final int IMAGES_READY = 31;

    private static final String TAG = "WelcomeParser";

    private final Handler handler;

    public WelcomeParser(Handler handler) {
        this.handler = handler;
    }

    public static String getPollingType(ResponseNode response) {
        return value(response, "pollingType");
    }

    public static String getPollingTime(ResponseNode response) {
        return value(response, "pollingTime");
    }

    /**
     * Takes the first child of that name; extra children are ignored.
     */
    private static String value(ResponseNode node, String name) {
        if (node == null || node.getChildren(name).isEmpty()) {
            return "";
        }
        return node.getChildren(name).get(0).getValue();
    }

    /** The welcome pages of the reply; their images are fetched in the background. */
    public ArrayList parseItems(ResponseNode response) {
        final ArrayList items = new ArrayList();
        if (response == null) {
            return items;
        }
        // Needs ChannelConfig.init to have supplied the application context.
        Context context = ChannelConfig.getContext();
        File dir = new File(context.getFilesDir(), "welcome");
        for (ResponseNode list : response.getChildren("ItemList")) {
            for (ResponseNode node : list.getChildren("Item")) {
                WelcomeItem item = new WelcomeItem();
                item.showType = value(node, "showType");
                item.detailUrl = value(node, "detailUrl");
                item.imageUrl = value(node, "imageUrl");
                item.shareText = value(node, "shareText");
                item.onlineUrl = value(node, "onlineUrl");
                // Numbering runs across all ItemLists: two lists with 2 and 1 items give 0.img,
                // 1.img and 2.img.
                item.imagePath = new File(dir, items.size() + ".img").getPath();
                items.add(item);
            }
        }
        // The directory is created before the thread starts, so each FileOutputStream can open its
        // file.
        dir.mkdirs();
        // The thread iterates the same list that is returned, so callers should leave that list
        // unchanged until IMAGES_READY arrives.
        new Thread(new Runnable() {
            @Override
            public void run() {
                for (Object item : items) {
                    fetch((WelcomeItem) item);
                }
                // A null handler is allowed; the images are still stored.
                if (handler != null) {
                    handler.sendEmptyMessage(IMAGES_READY);
                }
            }
        }, TAG).start();
        return items;
    }

    static void fetch(WelcomeItem item) {
        File file = new File(item.imagePath);
        // Any image left from an earlier run is removed first, so a failed or empty source leaves
        // no file rather than a stale one.
        file.delete();
        try {
            String url = item.imageUrl;
            if (url.startsWith("data:")) {
                int comma = url.indexOf(',');
                // Everything after the first comma is decoded as Base64 and written in one piece.
                byte[] data = Base64.decode(url.substring(comma + 1), Base64.DEFAULT);
                OutputStream out = new FileOutputStream(file);
                try {
                    out.write(data);
                } finally {
                    out.close();
                }
            } else if (url.length() > 0) {
                HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                // Each of connecting and waiting for data may take up to 15 s before the attempt
                // fails.
                connection.setConnectTimeout(15000);
                connection.setReadTimeout(15000);
                InputStream in = connection.getInputStream();
                OutputStream out = new FileOutputStream(file);
                try {
                    byte[] buffer = new byte[8192];
                    int n;
                    while ((n = in.read(buffer)) > 0) {
                        out.write(buffer, 0, n);
                    }
                } finally {
                    out.close();
                    in.close();
                    connection.disconnect();
                }
            }
        } catch (Exception e) {
            // Any failure removes the partial file, so an image is either complete on disk or
            // missing.
            file.delete();
            Logger.warn(TAG, "welcome image not fetched: " + e);
        }
    }
}
