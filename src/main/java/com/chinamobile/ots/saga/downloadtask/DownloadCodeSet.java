/*
 * A process-wide static map from case id to the list of files saved for it. The download manager
 * checks it to skip cases that were already fetched, and adds to it after each success. Anything
 * that runs in the same process shares one map.
 */
package com.chinamobile.ots.saga.downloadtask;

import java.util.HashMap;
import java.util.List;

/**
 * The set of code to download.
 * 
 */
public class DownloadCodeSet {
    
    private static HashMap uploadCode = new HashMap();
    
    public static HashMap getUploadCode() {
        return uploadCode;
    }
    public static void setUploadCode(HashMap uploadCode) {
        DownloadCodeSet.uploadCode = uploadCode;
    }
    
    public static boolean contains(String key) {
        return uploadCode.containsKey(key);
    }

    public static void add(String key, List value) {
        uploadCode.put(key, value);
    }

    /**
     * Returns true whether or not the key was present.
     */
    public static boolean remove(String key) {
        uploadCode.remove(key);
        return true;
    }

    public static boolean removeAll() {
        uploadCode.clear();
        return true;
    }

    public static List get(String key) {
        return (List) uploadCode.get(key);
    }
}
