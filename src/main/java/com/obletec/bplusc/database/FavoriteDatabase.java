/*
 * Keeps the shelf of online books in table favorite through one shared instance bound to the
 * application context. getInstance hands out that instance, and addFavorite writes a whole row
 * keyed by content_id, stamped with the current time. contains looks for a row by that key, and
 * release closes the helper so that a later getInstance opens a fresh one.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

/**
 * The online books put on the shelf from a reader (table favorite of the reader database): the
 * book, its resource type, the chapter and offset reading stands at and the progress shown.
 */
public class FavoriteDatabase {

    private static FavoriteDatabase instance;

    /**
     * Gets its database from SQLiteOpenHelper on first use; only release closes it.
     */
    private final PaperDatabaseHelper helper;

    private final Context context;

    private FavoriteDatabase(Context context) {
        this.context = context;
        helper = new PaperDatabaseHelper(context);
    }

    public static synchronized FavoriteDatabase getInstance(Context context) {
        Context app = context.getApplicationContext();
        // Instances are compared on the application context, not the passed one, so every activity
        // and service of one application gets the same object.
        if (instance == null || instance.context != app) {
            instance = new FavoriteDatabase(app);
        }
        return instance;
    }

    /** Closes the shared instance; the next getInstance opens it again. */
    public static synchronized void release() {
        if (instance != null) {
            instance.helper.close();
            instance = null;
        }
    }

    /** Puts a book on the shelf, or moves its reading place when it is there. */
    public void addFavorite(String contentId, String name, int resourceType, String chapterId, String chapterName,
            String smallLogo, String bigLogo, int offset, String progress) {
        ContentValues v = new ContentValues();
        v.put("content_id", contentId);
        v.put("name", name);
        v.put("resource_type", resourceType);
        v.put("chapter_id", chapterId);
        v.put("chapter_name", chapterName);
        v.put("small_logo", smallLogo);
        v.put("big_logo", bigLogo);
        v.put("offset", offset);
        v.put("progress", progress);
        v.put("time", System.currentTimeMillis());
        // replace deletes any row with the same content_id and then inserts this one, so adding a
        // book twice leaves a single row holding the newest chapter, offset and time.
        helper.getWritableDatabase().replace("favorite", null, v);
    }

    /** True when the book is on the shelf. */
    public boolean contains(String contentId) {
        if (contentId == null) {
            return false;
        }
        Cursor c = helper.getReadableDatabase().query("favorite", new String[] { "content_id" }, "content_id = ?",
                new String[] { contentId }, null, null, null);
        try {
            // moveToFirst is true exactly when a row matched, and the finally block closes the
            // cursor even when the query step throws.
            return c.moveToFirst();
        } finally {
            c.close();
        }
    }
}
