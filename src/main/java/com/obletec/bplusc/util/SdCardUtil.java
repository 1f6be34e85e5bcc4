/*
 * Chooses and caches the reader's storage folder. getRootPath decides once between the external
 * card, the context's files folder and a fixed data path, creates that folder and keeps its path
 * with a trailing slash. getImageDirectory and getAvailableSize build on that path. cleanup and
 * release drop the cached path, so the next call decides again, for example after the card is
 * removed.
 */
package com.obletec.bplusc.util;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.config.ChannelConfig;

import java.io.File;

/**
 * Where the reader keeps its files: on the SD card (/sdcard/com.melderio.client/) when one is
 * mounted and the storage setting does not ask for the phone's memory, else in the app's files
 * folder. Books/ holds the downloads, Images/ the cover pictures.
 */
public final class SdCardUtil {

    private static String rootPath;

    private SdCardUtil() {
    }

    /** True when an SD card is mounted and writable. */
    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** The reader's folder, ending with "/". */
    public static synchronized String getRootPath() {
        // Synchronized lazy choice: the first caller fixes the path until cleanup runs.
        if (rootPath == null) {
            File root;
            Context context = ChannelConfig.getContext();
            // The card is used only when it is mounted and the setting is not "phone"; a null
            // setting counts as not "phone".
            if (isSdCardAvailable() && !"phone".equals(AppSettings.getStoreLocation())) {
                root = new File(Environment.getExternalStorageDirectory(), "com.melderio.client");
            } else if (context != null) {
                root = context.getFilesDir();
            } else {
                // Used when no shared context exists yet.
                root = new File("/data/data/com.melderio.client/files");
            }
            // mkdirs creates any missing parent folders and does nothing when the folder already
            // exists.
            root.mkdirs();
            rootPath = root.getAbsolutePath() + "/";
        }
        return rootPath;
    }

    /** The folder of the cover pictures, ending with "/". */
    public static String getImageDirectory() {
        File dir = new File(getRootPath(), "Images");
        dir.mkdirs();
        return dir.getAbsolutePath() + "/";
    }

    /** Free bytes where the reader keeps its files. */
    public static long getAvailableSize() {
        try {
            StatFs stat = new StatFs(getRootPath());
            // Free blocks times block size gives bytes, e.g. 1000 blocks of 4096 bytes is 4096000;
            // any error, such as a missing folder, yields 0.
            return stat.getAvailableBlocksLong() * stat.getBlockSizeLong();
        } catch (Exception e) {
            return 0;
        }
    }

    /** The card went away: the folder is looked up again on next use. */
    public static synchronized void cleanup() {
        rootPath = null;
    }

    /** The app closes: forgets the folder. */
    public static void release(Context context) {
        // The context is not used; the call only resets the cached path.
        cleanup();
    }
}
