package com.obletec.bplusc.util;

import java.io.File;

/**
 * File checks.
 */
public final class FileUtil {

    private FileUtil() {
    }

    /** True when a file or folder is at the path. */
    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
