/*
 * Reads and writes guide records in table scrawlcount, opening a fresh PaperDatabaseHelper on
 * every call and closing it before returning. getReadingRecord copies the newest matching row into
 * a ReadingRecord, and insertReadingRecord stores one as a new row. updateReadingRecord changes
 * rows by a selection the caller gives. Because inserts always add rows, one user can own several,
 * and the one with the highest id is the one read back.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.ReadingRecord;
import com.obletec.bplusc.login.LoginManager;

/**
 * The readers' guide records (table scrawlcount of the reader database): per user, which guides
 * were shown and in which client version.
 */
public class ReaderDatabaseHelper {

    /**
     * Used to build a helper on each call and to ask LoginManager for the signed-in user.
     */
    private final Context context;

    public ReaderDatabaseHelper(Context context) {
        this.context = context;
    }

    /** The record of the signed-in user (of the last record when nobody is signed in); null when none. */
    public ReadingRecord getReadingRecord() {
        String user = LoginManager.getInstance(context).getUserId();
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            // Ordering by id DESC puts the most recently inserted row first, so when a user has
            // several rows the newest one wins.
            Cursor c = user == null
                    ? helper.getReadableDatabase().query("scrawlcount", null, null, null, null, null, "id DESC")
                    : helper.getReadableDatabase().query("scrawlcount", null, "user_id = ?", new String[] { user },
                            null, null, "id DESC");
            try {
                // An empty table, or no row for this user, gives null rather than an empty record.
                if (!c.moveToFirst()) {
                    return null;
                }
                ReadingRecord r = new ReadingRecord();
                // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing
                // instead of reading a wrong index. The flag columns are INTEGER but are read as
                // text, so a stored 1 comes back as "1".
                r.userId = c.getString(c.getColumnIndexOrThrow("user_id"));
                r.defaultClickedFlag = c.getString(c.getColumnIndexOrThrow("user_clicked_falg"));
                r.comicClickedFlag = c.getString(c.getColumnIndexOrThrow("user_comic_clicked_falg"));
                r.magazineClickedFlag = c.getString(c.getColumnIndexOrThrow("user_magzine_clicked_falg"));
                r.spareClickedFlag = c.getString(c.getColumnIndexOrThrow("user_bookshelf_clicked_falg"));
                r.bookClickedFlag = c.getString(c.getColumnIndexOrThrow("user_book_clicked_falg"));
                r.paperClickedFlag = c.getString(c.getColumnIndexOrThrow("user_mnpaper_clicked_falg"));
                r.secondPaperClickedFlag = c.getString(c.getColumnIndexOrThrow("user_mnpaper_menu_clicked_falg"));
                r.defaultClientVersion = c.getString(c.getColumnIndexOrThrow("client_version"));
                r.magazineClientVersion = c.getString(c.getColumnIndexOrThrow("magzine_client_version"));
                r.comicClientVersion = c.getString(c.getColumnIndexOrThrow("comic_client_version"));
                r.spareClientVersion = c.getString(c.getColumnIndexOrThrow("bookshelf_client_version"));
                r.bookClientVersion = c.getString(c.getColumnIndexOrThrow("book_client_version"));
                r.paperClientVersion = c.getString(c.getColumnIndexOrThrow("mnpaper_client_version"));
                r.secondPaperClientVersion = c.getString(c.getColumnIndexOrThrow("mnpaper_menu_client_version"));
                return r;
            } finally {
                c.close();
            }
        } finally {
            // Runs on every path, the early null return included, so the database is released each
            // time.
            helper.close();
        }
    }

    /**
     * Always adds a new row, since id is AUTOINCREMENT, and never replaces the user's earlier row;
     * null fields are stored as NULL.
     */
    public void insertReadingRecord(ReadingRecord r) {
        ContentValues v = new ContentValues();
        v.put("user_id", r.userId);
        v.put("user_clicked_falg", r.defaultClickedFlag);
        v.put("user_comic_clicked_falg", r.comicClickedFlag);
        v.put("user_magzine_clicked_falg", r.magazineClickedFlag);
        v.put("user_bookshelf_clicked_falg", r.spareClickedFlag);
        v.put("user_book_clicked_falg", r.bookClickedFlag);
        v.put("user_mnpaper_clicked_falg", r.paperClickedFlag);
        v.put("user_mnpaper_menu_clicked_falg", r.secondPaperClickedFlag);
        v.put("client_version", r.defaultClientVersion);
        v.put("magzine_client_version", r.magazineClientVersion);
        v.put("comic_client_version", r.comicClientVersion);
        v.put("bookshelf_client_version", r.spareClientVersion);
        v.put("book_client_version", r.bookClientVersion);
        v.put("mnpaper_client_version", r.paperClientVersion);
        v.put("mnpaper_menu_client_version", r.secondPaperClientVersion);
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            helper.getWritableDatabase().insert("scrawlcount", null, v);
        } finally {
            helper.close();
        }
    }

    /** Changes the records matching a selection; returns how many. */
    public int updateReadingRecord(ContentValues values, String whereClause, String[] whereArgs) {
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            // A null whereClause changes every row, and whereArgs fill the ? marks of whereClause
            // in order.
            return helper.getWritableDatabase().update("scrawlcount", values, whereClause, whereArgs);
        } finally {
            helper.close();
        }
    }
}
