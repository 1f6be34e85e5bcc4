/*
 * Builds the path of the books folder from the store-location setting, choosing between the
 * external storage root and a fixed app-private data path.
 */
package com.obletec.bplusc.util;

import android.os.Environment;

import com.obletec.bplusc.config.AppSettings;

/**
 * Where the client keeps its files.
 */
public final class CMUtility {

    private CMUtility() {
    }

    /** The external storage root, e.g. "/sdcard". */
    public static String getSdCardPath() {
        return Environment.getExternalStorageDirectory().getPath();
    }

    /**
     * The folder of downloaded books: on the SD card, or in the app's data when the store setting is
     * "phone".
     */
    public static String getBookPath() {
        // The constant sits on the left, so a null setting falls through to the SD card path; no
        // mount check is made here.
        if ("phone".equals(AppSettings.getStoreLocation())) {
            return "/data/data/com.melderio.client/Books/";
        }
        return getSdCardPath() + "/com.melderio.client/Books/";
    }
}
