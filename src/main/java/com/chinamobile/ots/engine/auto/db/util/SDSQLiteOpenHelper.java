/*
 * Lets a database be opened at a full file path. Before the superclass constructor runs, it makes
 * sure the file's parent directory exists. Subclasses still supply the usual SQLiteOpenHelper
 * callbacks.
 */
package com.chinamobile.ots.engine.auto.db.util;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

/**
 * SQLiteOpenHelper whose database file lives at an absolute path (on the SD card) rather than in
 * the app's database directory. The parent directory is created when missing.
 */
public abstract class SDSQLiteOpenHelper extends SQLiteOpenHelper
{
    public SDSQLiteOpenHelper(Context context, String dbFilePath, SQLiteDatabase.CursorFactory factory, int version)
    {
        // The super call must come first in a constructor, so the directory is created inside a
        // static helper whose return value is passed straight through as the database name.
        super(context, createParentDir(dbFilePath), factory, version);
    }

    private static String createParentDir(String dbFilePath)
    {
        File parent = new File(dbFilePath).getParentFile();
        // getParentFile returns null for a bare name such as "a.db", and in that case nothing is
        // created. The return value of mkdirs is not checked, and the path is returned unchanged
        // either way.
        if (parent != null && !parent.exists())
        {
            parent.mkdirs();
        }
        return dbFilePath;
    }
}
