/*
 * Builds file names from download addresses and deletes download files.
 */
package com.obletec.bplusc.httpservice.file;

import java.io.File;

/**
 * File names of downloads and their removal.
 */
public final class FileHelper {

    private FileHelper() {
    }

    /** A file name made from a download address: every character outside [A-Za-z0-9._-] becomes '_'. */
    public static String toFileName(String url) {
        return url == null ? "" : url.replaceAll("[^A-Za-z0-9._-]", "_");
    }

    /** Deletes a file; true when it is gone. */
    public static boolean deleteFile(String path) {
        if (path == null) {
            return true;
        }
        File file = new File(path);
        // A missing file counts as deleted, and so does a null path above.
        return !file.exists() || file.delete();
    }
}
