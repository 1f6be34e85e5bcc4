/*
 * Stores a signed-out user's cart in table shoppingcart of reader.db, one row per book keyed by
 * contentId. An instance names one book, plus a count text, for the row operations delete, update
 * and add. clearAll, queryAll and toContent work on the whole table. Every call goes through open,
 * which creates the table when it is missing, and closes the database when done.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.util.Logger;

import java.util.ArrayList;

/**
 * The cart of a signed-out user, kept on the phone: table shoppingcart of reader.db, one row per
 * book (contentId, count). The server prices it from toContent(queryAll()).
 */
public class ShoppingCartDb
{
    private static final String TABLE = "shoppingcart";

    /**
     * Key of the single row this instance works on.
     */
    private final String contentId;

    /**
     * Count as text, parsed by update and add; null for an instance made only for delete.
     */
    private final String count;

    /** A row to delete. */
    public ShoppingCartDb(String contentId)
    {
        this(contentId, null);
    }

    /** A row to write with this count. */
    public ShoppingCartDb(String contentId, String count)
    {
        this.contentId = contentId;
        this.count = count;
    }

    /**
     * PaperDatabaseHelper.onCreate does not make this table, so every open creates it when
     * missing, before any statement runs on it.
     */
    private static SQLiteDatabase open()
    {
        SQLiteDatabase db = new PaperDatabaseHelper(ChannelConfig.getContext()).getWritableDatabase();
        db.execSQL("CREATE TABLE IF NOT EXISTS " + TABLE + " (contentId TEXT PRIMARY KEY, count INTEGER)");
        return db;
    }

    public void delete()
    {
        SQLiteDatabase db = open();
        try
        {
            db.delete(TABLE, "contentId = ?", new String[] { contentId });
        }
        finally
        {
            db.close();
        }
    }

    /** Sets the book's count (adds the book when it is not in the cart). */
    public void update()
    {
        SQLiteDatabase db = open();
        try
        {
            ContentValues values = new ContentValues();
            values.put("contentId", contentId);
            // parseInt throws NumberFormatException when count is null or not a number, so an
            // instance from the one-argument constructor cannot be used here.
            values.put("count", Integer.parseInt(count));
            // CONFLICT_REPLACE deletes any existing row with this contentId and inserts the new
            // one, so the count is set, not added to.
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally
        {
            db.close();
        }
    }

    /** Puts count more copies of the book into the cart. */
    public void add()
    {
        SQLiteDatabase db = open();
        try
        {
            // Stays 0 when the book is not in the cart yet, so add then behaves like update.
            int held = 0;
            Cursor cursor = db.query(TABLE, new String[] { "count" }, "contentId = ?", new String[] { contentId },
                    null, null, null);
            if (cursor.moveToFirst())
            {
                held = cursor.getInt(0);
            }
            cursor.close();
            ContentValues values = new ContentValues();
            values.put("contentId", contentId);
            // Example: 2 held and count "3" store 5, while a negative count lowers the held
            // number.
            values.put("count", held + Integer.parseInt(count));
            db.insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_REPLACE);
        }
        finally
        {
            db.close();
        }
    }

    public static void clearAll()
    {
        SQLiteDatabase db = open();
        try
        {
            db.delete(TABLE, null, null);
        }
        finally
        {
            db.close();
        }
    }

    /** Notes a cart operation in the log at the given level ("d", "i", "e"). */
    public static void logOperation(String level, String operation)
    {
        // Any level other than "e" or "i", null included, logs at debug.
        if ("e".equals(level))
        {
            Logger.error("ShoppingCartDb", operation);
        }
        else if ("i".equals(level))
        {
            Logger.info("ShoppingCartDb", operation);
        }
        else
        {
            Logger.debug("ShoppingCartDb", operation);
        }
    }

    /** Every book of the cart as {contentId, count}, in the order they were put in. */
    public static ArrayList queryAll()
    {
        ArrayList<String[]> rows = new ArrayList<String[]>();
        SQLiteDatabase db = open();
        try
        {
            // Sorted by rowid. Since a replace inserts a new row, a book whose count was changed
            // by update or add moves to the end.
            Cursor cursor = db.query(TABLE, new String[] { "contentId", "count" }, null, null, null, null, "rowid");
            while (cursor.moveToNext())
            {
                rows.add(new String[] { cursor.getString(0), String.valueOf(cursor.getInt(1)) });
            }
            cursor.close();
        }
        finally
        {
            db.close();
        }
        return rows;
    }

    /** The rows of queryAll as the server reads them: "contentId:count;contentId:count". */
    public static String toContent(ArrayList rows)
    {
        StringBuilder content = new StringBuilder();
        // Example: rows {"a","2"} and {"b","1"} give "a:2;b:1", and an empty list gives no text at
        // all.
        for (int i = 0; i < rows.size(); i++)
        {
            String[] row = (String[]) rows.get(i);
            if (content.length() > 0)
            {
                content.append(';');
            }
            content.append(row[0]).append(':').append(row[1]);
        }
        return content.toString();
    }
}
