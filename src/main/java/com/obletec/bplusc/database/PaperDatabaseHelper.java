/*
 * Creates and opens reader.db, the one SQLite file that the shelf, download, history, guide and
 * provider classes read and write. onCreate runs only when the file does not exist yet: it creates
 * every table at schema version 1 and fills versiondata from two string-array resources. Callers
 * either make a helper per call and close it, or use the one shared instance from getInstance.
 * queryCatalog reads the catalog children of a parent through whichever helper it is called on.
 */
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
 * server (read by the welcome screen). Tables download, fascicle: the downloads (DownloadDatabase);
 * channel, catalog, systembookmark, document, userclickcount, scrawlcount, channeltag: the tables
 * ReaderProvider shares.
 */
public class PaperDatabaseHelper extends SQLiteOpenHelper {

    private static final String DATABASE = "reader.db";

    /**
     * Schema version handed to SQLiteOpenHelper; raising it makes an existing file go through
     * onUpgrade instead of onCreate.
     */
    private static final int VERSION = 1;

    /**
     * Kept so that onCreate can read the server address resources through it.
     */
    private final Context context;

    /**
     * Made on the first getInstance call from the application context, so it does not hold on to
     * an activity.
     */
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
        // parentId must not be null, because Android refuses null bind arguments. Rows come sorted
        // by order_id, and the caller must close the cursor.
        return getReadableDatabase().query("catalog", new String[] { "id", "name", "has_child" }, "parent = ?",
                new String[] { parentId }, null, null, "order_id");
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE paperwelcome (_id INTEGER PRIMARY KEY AUTOINCREMENT, show_type TEXT,"
                + " detail_url TEXT, image_url TEXT, share_text TEXT, polling_type TEXT, polling_time TEXT,"
                + " online_url TEXT)");
        // _id carries no AUTOINCREMENT here; the loop below sets it to the entry's index in
        // type_item.
        db.execSQL("CREATE TABLE versiondata (_id INTEGER PRIMARY KEY, type INTEGER, address TEXT,"
                + " drm_address TEXT, number TEXT)");
        // bookshelf: files put on the local shelf (path, name, extension, size, import and last
        // read time, last read position and its progress text, title of that place) and the
        // reading progress of downloaded contents
        db.execSQL("CREATE TABLE localbook (path TEXT PRIMARY KEY, name TEXT, type TEXT, size INTEGER,"
                + " import_time INTEGER, read_time INTEGER, readPosition INTEGER, progress TEXT, title TEXT,"
                + " downloadPath TEXT)");
        // Keyed by content_id, so one reading place is held per content.
        db.execSQL("CREATE TABLE shelfprogress (content_id TEXT PRIMARY KEY, resource_type INTEGER,"
                + " chapter_id TEXT, offset INTEGER, progress TEXT, read_time INTEGER)");
        // downloads: one row per download (DownloadDatabase), the issues of a content in fascicle
        db.execSQL("CREATE TABLE download (_id INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, type INTEGER,"
                + " size TEXT, uri TEXT, content_id TEXT, content_name TEXT, download_time INTEGER, path TEXT,"
                + " send_url TEXT, download_size INTEGER, image_path TEXT, charge_mode INTEGER, content_type TEXT,"
                + " chapter_id TEXT, speed INTEGER, image_uri TEXT, chapter_name TEXT, page INTEGER, desc TEXT,"
                + " initial INTEGER, update_order INTEGER, mime_type TEXT, read_progress INTEGER, is_ordered INTEGER,"
                + " status INTEGER, author_name TEXT, catalog_id TEXT, file_suffix TEXT, resource_type TEXT,"
                + " version TEXT, task_id TEXT, progress INTEGER)");
        db.execSQL("CREATE TABLE fascicle (_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
                + " fascicle_id TEXT, name TEXT, content_type TEXT, url TEXT, size_text TEXT, path TEXT,"
                + " state INTEGER)");
        // reading history (RecentlyReadHelper): one row per content
        db.execSQL("CREATE TABLE recentlyread (content_id TEXT PRIMARY KEY, content_name TEXT, content_type TEXT,"
                + " chapter_id TEXT, chapter_name TEXT, big_logo TEXT, path TEXT, record_type INTEGER, time INTEGER)");
        // online books put on the shelf from a reader (FavoriteDatabase)
        db.execSQL("CREATE TABLE favorite (content_id TEXT PRIMARY KEY, name TEXT, resource_type INTEGER,"
                + " chapter_id TEXT, chapter_name TEXT, small_logo TEXT, big_logo TEXT, offset INTEGER, progress TEXT,"
                + " time INTEGER)");
        // the tables ReaderProvider serves (authority com.renvilia.reader)
        db.execSQL("CREATE TABLE channel (id TEXT PRIMARY KEY, name TEXT, image TEXT)");
        // parent holds the id of the parent catalog row, and queryCatalog sorts siblings by
        // order_id.
        db.execSQL("CREATE TABLE catalog (id TEXT PRIMARY KEY, order_id INTEGER, name TEXT, recommend TEXT,"
                + " has_child INTEGER, image TEXT, type TEXT, parent TEXT)");
        db.execSQL("CREATE TABLE systembookmark (bookmark_id INTEGER PRIMARY KEY AUTOINCREMENT, content_id TEXT,"
                + " content_type TEXT, content_name TEXT, chapter_id TEXT, chapter_name TEXT, big_logo TEXT,"
                + " small_logo TEXT, position INTEGER)");
        db.execSQL("CREATE TABLE document (_id INTEGER PRIMARY KEY AUTOINCREMENT, request TEXT, doc TEXT)");
        db.execSQL("CREATE TABLE userclickcount (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT, count INTEGER)");
        db.execSQL("CREATE TABLE scrawlcount (id INTEGER PRIMARY KEY AUTOINCREMENT, user_id TEXT,"
                + " user_clicked_falg INTEGER, user_comic_clicked_falg INTEGER, user_magzine_clicked_falg INTEGER,"
                + " user_bookshelf_clicked_falg INTEGER, user_book_clicked_falg INTEGER,"
                + " user_mnpaper_clicked_falg INTEGER, user_mnpaper_menu_clicked_falg INTEGER, client_version TEXT,"
                + " magzine_client_version TEXT, comic_client_version TEXT, bookshelf_client_version TEXT,"
                + " book_client_version TEXT, mnpaper_client_version TEXT, mnpaper_menu_client_version TEXT)");
        db.execSQL("CREATE TABLE channeltag (id TEXT PRIMARY KEY, timestamp TEXT)");
        // type_item fixes how many versiondata rows are written, and reader_base_server_addresses
        // gives their addresses.
        String[] names = context.getResources().getStringArray(R.array.type_item);
        String[] addresses = context.getResources().getStringArray(R.array.reader_base_server_addresses);
        // Example with three names and two addresses: rows _id 0, 1 and 2 get type 0, 1 and 1,
        // addresses[0], addresses[1] and addresses[0] again, and number "1", "2" and "3".
        for (int i = 0; i < names.length; i++) {
            ContentValues row = new ContentValues();
            row.put("_id", i);
            // Only the first entry is type 0; every later entry is type 1.
            row.put("type", i == 0 ? 0 : 1);
            // Indexes past the end of the address array fall back to the first address, so the
            // array needs at least one entry whenever type_item has any; drm_address takes the
            // same value.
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
