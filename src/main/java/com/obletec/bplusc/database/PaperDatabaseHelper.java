package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.melderio.client.R;

/**
 * The reader's database. Table versiondata holds the server versions the client can talk to
 * (one row per entry of array type_item, _id = its index): type, address (the request server),
 * drm_address and number. Table paperwelcome holds the welcome pages the main shell saved from the
 * server (read by the welcome screen).
 */
public class PaperDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE = "reader.db";

    private static final int VERSION = 1;

    private final Context context;

    private static PaperDatabaseHelper instance;

    public PaperDatabaseHelper(Context context) {
        super(context, DATABASE, null, VERSION);
        this.context = context;
    }

    /** The helper shared by the screens that keep no helper of their own. */
    public static synchronized PaperDatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new PaperDatabaseHelper(context.getApplicationContext());
        }
        return instance;
    }

    /** The catalog rows (id, name, has_child) under the given parent, in their order. */
    public Cursor queryCatalog(String parentId) {
        return getReadableDatabase().query("catalog", new String[] { "id", "name", "has_child" }, "parent = ?",
                new String[] { parentId }, null, null, "order_id");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT,"
                + " detail_url TEXT, image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT,"
                + " online_url TEXT)");
        db.execSQL("CREATE TABLE versiondata (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT,"
                + " drm_address TEXT, number TEXT)");
        // bookshelf: files put on the local shelf (path, name, extension, size, import and last
        // read time, last read position and its progress text, title of that place) and the
        // reading progress of downloaded contents
        db.execSQL("CREATE TABLE localbook (path TEXT PRIMARY KEY, name TEXT, type TEXT, size INTEGER,"
                + " import_time INTEGER, read_time INTEGER, readPosition INTEGER, progress TEXT, title TEXT,"
                + " downloadPath TEXT)");
        db.execSQL("CREATE TABLE shelfprogress (content_id TEXT PRIMARY KEY, resource_type INTEGER,"
                + " chapter_id TEXT, offset INTEGER, progress TEXT, read_time INTEGER)");
        String[] names = context.getResources().getStringArray(R.array.type_item);
        String[] addresses = context.getResources().getStringArray(R.array.reader_base_server_addresses);
        for (int i = 0; i < names.length; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", i);
            row.put("type", i == 0 ? 0 : 1);
            row.put("address", i < addresses.length ? addresses[i] : addresses[0]);
            row.put("drm_address", i < addresses.length ? addresses[i] : addresses[0]);
            row.put("number", String.valueOf(i + 1));
            db.insert("versiondata", null, row);
        }
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
    }
}
