package com.cmcc.migusso.sdk.common;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;

/**
 * 加载头像：先读本地缓存，参数为 true 时（头像刚更换）重新下载
 */
public class ImageLoadTask extends AsyncTask<Boolean, Void, Bitmap> {
    private final Context context;
    private final ImageView imageView;
    private final String url;

    public ImageLoadTask(Context context, ImageView imageView, String url) {
        this.context = context.getApplicationContext();
        this.imageView = imageView;
        this.url = url;
    }

    @Override
    protected Bitmap doInBackground(Boolean... refresh) {
        File cache = new File(context.getCacheDir(), "migusso_avatar_" + Integer.toHexString(url.hashCode()));
        boolean reload = refresh.length > 0 && Boolean.TRUE.equals(refresh[0]);
        try {
            if (reload || !cache.exists()) {
                InputStream in = new URL(url).openStream();
                OutputStream out = new FileOutputStream(cache);
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                out.close();
                in.close();
            }
            return BitmapFactory.decodeFile(cache.getPath());
        } catch (Exception e) {
            cache.delete();
            return null;
        }
    }

    @Override
    protected void onPostExecute(Bitmap bitmap) {
        if (bitmap != null) {
            imageView.setImageBitmap(bitmap);
        }
    }
}
