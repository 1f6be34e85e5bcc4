/*
 * Serves files from one fixed app data directory as read-only file descriptors; every other
 * provider operation does nothing and returns 0, null or false. openFile takes the third element
 * of the URI path split on "/" and appends it to the base directory. It opens the file only when
 * it exists and its canonical path lies inside that directory; otherwise it returns null.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;
import android.os.ParcelFileDescriptor;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * jquery目录下文件的内容提供程序
 *
 */
public class FileContentProvider extends ContentProvider {

    @Override
    public int delete(Uri uri, String arg1, String[] arg2) {
        return 0;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public boolean onCreate() {
        return false;
    }

    @Override
    public ParcelFileDescriptor openFile(Uri uri,String mode) throws FileNotFoundException {
        ParcelFileDescriptor pfd = null;
        
        String baseDir = "/data/data/com.melderio.client/jquery/";
        // The leading "/" yields an empty first element, so "/x/name.js" splits to ["", "x",
        // "name.js"] and index 2 is "name.js".
        String path = baseDir + uri.getPath().split("/")[2];
        File file = new File(path);
        if(file.exists() && isInsideDir(new File(baseDir), file))
        {
            // 为指定路径的文件创建一个parcelfile对象
            pfd = ParcelFileDescriptor.open(file, ParcelFileDescriptor.MODE_READ_ONLY);
        }

        // 通过ParcelFileDescriptor，响应方可以获取一个文件的描述符。 
        // 这时，响应方就可以通过描述符直接对文件进行操作了
        return pfd;  
    }

    private static boolean isInsideDir(File dir, File file) {
        try {
            // Canonical paths resolve ".." and symlinks; the trailing separator keeps a sibling
            // such as "/d/jqueryX/f" from matching base "/d/jquery/".
            String dirPath = dir.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(dirPath);
        } catch (IOException e) {
            // A path that cannot be resolved is treated as outside, so openFile returns null.
            return false;
        }
    }

    @Override
    public Cursor query(Uri uri, String[] arg1, String arg2, String[] arg3,String arg4) {
        return null;
    }

    @Override
    public int update(Uri uri, ContentValues arg1, String arg2, String[] arg3) {
        return 0;
    }

}
