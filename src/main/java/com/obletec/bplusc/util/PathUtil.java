/*
 * Path helpers: the cache folder comes from SdCardUtil, and file names are cut from the end of a
 * URL.
 */
package com.obletec.bplusc.util;

/**
 * Names and folders of cached files.
 */
public final class PathUtil {

    private PathUtil() {
    }

    /** The folder of cached pictures, ending with "/". */
    public static String getCacheDir() {
        // Each call also creates the Images folder if it is missing.
        return SdCardUtil.getImageDirectory();
    }

    /** The last path segment of an address or path, without its query; null for null. */
    public static String getFileName(String url) {
        if (url == null) {
            return null;
        }
        String path = url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }
}
