/*
 * Exposes a set of SQLite tables through Android's ContentProvider interface and routes each
 * request by its URI. A static UriMatcher turns a path under the provider's authority into a
 * numeric code. Codes ending in 01 address a whole table, and codes ending in 02 address one row
 * by the numeric id in the second path segment. query, insert, update and delete switch on that
 * code to pick the table; query also limits the readable columns through per-table projection
 * maps, and single-row paths add an id condition. Writes then call notifyChange on the request
 * URI, and query registers each returned cursor on its URI, so observers learn of changes.
 */
package com.obletec.bplusc.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.text.TextUtils;

import com.obletec.bplusc.util.Logger;

import java.util.HashMap;

public class ReaderProvider extends ContentProvider {
    
    /**
     * Starts out matching nothing, so an unregistered path yields NO_MATCH. That code reaches each
     * switch's default branch and throws IllegalArgumentException, or SQLException in insert.
     */
    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    /**
     * Set only in onCreate. The platform calls onCreate before any request method, so query,
     * insert, update and delete can dereference it without a null check.
     */
    private PaperDatabaseHelper dbHelper;
    
    /**
     * Each projection map lists the columns a query may return for one table, with every name
     * mapped to itself. SQLiteQueryBuilder rejects a requested column that is missing from the
     * active map, so a new table column must be added to its map before it can be queried.
     */
    private static HashMap channelProjectionMap;

    private static HashMap documentProjectionMap;
    
    private static HashMap catalogProjectionMap;    
    
    private static HashMap bookmarkProjectionMap;
    
    /**
     * The widest map. Its keys go into the SQL unchanged, so each must equal a column name in the
     * download table exactly.
     */
    private static HashMap downloadProjectionMap;
    
    private static HashMap userClickCountProjectionMap;
    
    /**
     * The keys are kept exactly as spelled because they must equal the scrawlcount column names;
     * correcting a spelling here alone would make queries for that column fail.
     */
    private static HashMap scrawlCountProjectionMap;
    
    private static HashMap channelTagProjectionMap;
    static {
        uriMatcher.addURI("com.renvilia.reader", "channel", 101);
        uriMatcher.addURI("com.renvilia.reader", "channel/#", 102);  
        
        uriMatcher.addURI("com.renvilia.reader", "catalog", 201);
        uriMatcher.addURI("com.renvilia.reader", "catalog/#", 202);   
        
        uriMatcher.addURI("com.renvilia.reader", "bookmark", 301);
        uriMatcher.addURI("com.renvilia.reader", "bookmark/#", 302);           
        
        uriMatcher.addURI("com.renvilia.reader", "document", 401);
        uriMatcher.addURI("com.renvilia.reader", "document/#", 402);
        
        uriMatcher.addURI("com.renvilia.reader", "download", 501);
        uriMatcher.addURI("com.renvilia.reader", "download/#", 502);

        uriMatcher.addURI("com.renvilia.reader", "userclickcount", 601);
        uriMatcher.addURI("com.renvilia.reader", "userclickcount/#", 602); 
        
        uriMatcher.addURI("com.renvilia.reader", "scrawlcount", 701);
        uriMatcher.addURI("com.renvilia.reader", "scrawlcount/#", 702); 
        
        uriMatcher.addURI("com.renvilia.reader", "channeltag", 801);
        uriMatcher.addURI("com.renvilia.reader", "channeltag/#", 802);
        
        channelProjectionMap = new HashMap();
        channelProjectionMap.put("id", "id");
        channelProjectionMap.put("name", "name");
        channelProjectionMap.put("image", "image");

        documentProjectionMap = new HashMap();
        documentProjectionMap.put("_id", "_id");
        documentProjectionMap.put("request", "request");
        documentProjectionMap.put("doc", "doc");        
        
        catalogProjectionMap = new HashMap();
        catalogProjectionMap.put("id", "id");
        catalogProjectionMap.put("order_id", "order_id");       
        catalogProjectionMap.put("name", "name");
        catalogProjectionMap.put("recommend", "recommend");
        catalogProjectionMap.put("has_child", "has_child");
        catalogProjectionMap.put("image", "image");
        catalogProjectionMap.put("type", "type");
        catalogProjectionMap.put("parent", "parent");        
        
        bookmarkProjectionMap = new HashMap();
        bookmarkProjectionMap.put("content_id", "content_id");
        bookmarkProjectionMap.put("content_type", "content_type");
        bookmarkProjectionMap.put("content_name", "content_name");
        bookmarkProjectionMap.put("chapter_id", "chapter_id");
        bookmarkProjectionMap.put("chapter_name", "chapter_name");
        bookmarkProjectionMap.put("big_logo", "big_logo");
        bookmarkProjectionMap.put("small_logo", "small_logo");
        bookmarkProjectionMap.put("position", "position");        
        
        downloadProjectionMap = new HashMap();
        downloadProjectionMap.put("_id", "_id");
        downloadProjectionMap.put("name", "name");
        downloadProjectionMap.put("type", "type");
        downloadProjectionMap.put("size", "size");
        downloadProjectionMap.put("uri", "uri");
        downloadProjectionMap.put("content_id", "content_id");
        downloadProjectionMap.put("content_name", "content_name");
        downloadProjectionMap.put("download_time", "download_time");
        downloadProjectionMap.put("path", "path");
        downloadProjectionMap.put("send_url", "send_url");
        downloadProjectionMap.put("download_size", "download_size");
        downloadProjectionMap.put("image_path", "image_path");
         downloadProjectionMap.put("charge_mode", "charge_mode");
         downloadProjectionMap.put("content_type", "content_type");
         downloadProjectionMap.put("chapter_id", "chapter_id");
         downloadProjectionMap.put("speed", "speed");
         downloadProjectionMap.put("image_uri", "image_uri");
         downloadProjectionMap.put("chapter_name", "chapter_name");
         downloadProjectionMap.put("page", "page");
         downloadProjectionMap.put("desc", "desc");
         downloadProjectionMap.put("initial", "initial");
         downloadProjectionMap.put("update_order", "update_order");
         downloadProjectionMap.put("mime_type", "mime_type");
         downloadProjectionMap.put("read_progress", "read_progress");
         downloadProjectionMap.put("is_ordered", "is_ordered");              

         userClickCountProjectionMap = new HashMap();
         userClickCountProjectionMap.put("id", "id");
         userClickCountProjectionMap.put("user_id", "user_id");
         userClickCountProjectionMap.put("count", "count");
         
         scrawlCountProjectionMap = new HashMap();
         scrawlCountProjectionMap.put("id", "id");
         scrawlCountProjectionMap.put("user_id", "user_id");
         scrawlCountProjectionMap.put("user_clicked_falg", "user_clicked_falg");
         scrawlCountProjectionMap.put("user_comic_clicked_falg", "user_comic_clicked_falg");
         scrawlCountProjectionMap.put("user_magzine_clicked_falg", "user_magzine_clicked_falg");
         scrawlCountProjectionMap.put("user_bookshelf_clicked_falg", "user_bookshelf_clicked_falg");
         scrawlCountProjectionMap.put("user_book_clicked_falg", "user_book_clicked_falg");
         scrawlCountProjectionMap.put("user_mnpaper_clicked_falg", "user_mnpaper_clicked_falg");
         scrawlCountProjectionMap.put("user_mnpaper_menu_clicked_falg", "user_mnpaper_menu_clicked_falg");
         
         scrawlCountProjectionMap.put("client_version", "client_version");
         scrawlCountProjectionMap.put("magzine_client_version", "magzine_client_version");
         scrawlCountProjectionMap.put("comic_client_version", "comic_client_version");
         scrawlCountProjectionMap.put("bookshelf_client_version", "bookshelf_client_version");
         scrawlCountProjectionMap.put("book_client_version", "book_client_version");
         scrawlCountProjectionMap.put("mnpaper_client_version", "mnpaper_client_version");
         scrawlCountProjectionMap.put("mnpaper_menu_client_version", "mnpaper_menu_client_version");
         
         channelTagProjectionMap = new HashMap();
         channelTagProjectionMap.put("id", "id");
         channelTagProjectionMap.put("timestamp", "timestamp");
    }
    @Override
    public int delete(Uri uri, String where, String[] whereArgs) {
        // The writable database is obtained before the URI is matched, so an unknown URI still
        // opens it before the default branch throws.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        String finalWhere;
        int count;
        switch (uriMatcher.match(uri)) {
        case 101:
            // The caller's where clause passes through unchanged on table URIs, and a null where
            // removes every row in the table. Of the single-row URIs, only channel/# is handled;
            // the others reach the default branch and throw.
            count = db.delete("channel", where, whereArgs);
            break;
        case 102:
            // For the path channel/5 the segments are channel and 5, so index 1 gives 5. With
            // where "name=?" the clause becomes id=5 AND (name=?), and whereArgs still bind to the
            // caller's placeholders inside the parentheses.
            String channelId = uri.getPathSegments().get(1);
            finalWhere = "id=" + channelId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.delete("channel", finalWhere, whereArgs);
            break;
        case 201:
            count = db.delete("catalog", where, whereArgs);
            break;
        case 301:
            count = db.delete("systembookmark", where, whereArgs);
            break;
        case 401:
            count = db.delete("document", where, whereArgs);
            break;
        case 501:
            count = db.delete("download", where, whereArgs);
            break;
        case 601:
            count = db.delete("userclickcount", where, whereArgs);
            break;
        case 701:
            count = db.delete("scrawlcount", where, whereArgs);
            break;
        case 801:
            count = db.delete("channeltag", where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Runs after every matched delete, even when count is 0, so observers of this URI are
        // always told to requery.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        // Returns a dir MIME type for table codes and an item type for row codes. The bookmark
        // codes 301 and 302 return the catalog types. The channeltag codes 801 and 802 are not
        // listed, so they throw.
        switch (uriMatcher.match(uri)) {
        case 101:
            return "vnd.android.cursor.dir/vnd.ophone.channel";

        case 102:
            return "vnd.android.cursor.item/vnd.ophone.channel";
        case 201:
            return "vnd.android.cursor.dir/vnd.ophone.catalog";

        case 202:
            return "vnd.android.cursor.item/vnd.ophone.catalog";

        case 301:
            return "vnd.android.cursor.dir/vnd.ophone.catalog";

        case 302:
            return "vnd.android.cursor.item/vnd.ophone.catalog";

        case 401:
            return "vnd.android.cursor.dir/vnd.ophone.document";

        case 402:
            return "vnd.android.cursor.item/vnd.ophone.document";

        case 501:
            return "vnd.android.cursor.dir/vnd.ophone.download";

        case 502:
            return "vnd.android.cursor.item/vnd.ophone.download";

        case 601:
            return "vnd.android.cursor.dir/vnd.ophone.userclickcount";
        
        case 602:
            return "vnd.android.cursor.item/vnd.ophone.userclickcount";
        
        case 701:
            return "vnd.android.cursor.dir/vnd.ophone.scrawlcount";
        
        case 702:
            return "vnd.android.cursor.item/vnd.ophone.scrawlcount";
                
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts one row and returns the request URI with the new row id appended, or null when
        // nothing was inserted. Only table URIs are accepted.
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        long rowId = -1;
        Uri newUri = null;
        switch (uriMatcher.match(uri)) {
        case 101:
            // The second argument names a column that SQLite fills with NULL when values is empty,
            // because an INSERT with no columns is invalid. Catalog passes null here, so inserting
            // empty values into catalog fails and yields -1.
            rowId = db.insert("channel", "name", values);
            break;
        case 201:
            rowId = db.insert("catalog", null, values);
            break;
        case 301:
            rowId = db.insert("systembookmark", "content_name", values);
            break;
        case 401:
            rowId = db.insert("document", "doc", values);
            break;
        case 501:
            rowId = db.insert("download", "name", values);
            break;                   
        case 601:
            rowId = db.insert("userclickcount", "user_id", values);
            break; 
        case 701:
            Logger.log("janedoe", "insert...mSUriMatcher.match(url)....SCRAWL_COUNT701");
            Logger.log("janedoe", "insert...mSUriMatcher.match(url)....values" + values);
            Logger.log("janedoe", "insert...mSUriMatcher.match(url)....ScrawlCount.USER_IDuser_id");
            rowId = db.insert("scrawlcount", "user_id", values);
            Logger.log("janedoe", "insert...mSUriMatcher.match(url)....rowId=" + rowId);
            break; 
            
        case 801:
            rowId = db.insert("channeltag", "id", values);
            break;
        default:
            // Single-row and unknown URIs both land here. android.database.SQLException is a
            // RuntimeException, so callers get an unchecked failure, just as the other methods
            // give them.
            throw new SQLException("Failed to insert row into " + uri);
        }
        // db.insert returns -1 on failure, so only a positive id builds a URI and sends a change
        // notification. For example, channel with new row id 12 gives channel/12.
        if (rowId > 0) {
            newUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(uri, null);
        }
        return newUri;
    }

    @Override
    public boolean onCreate() {
        // Only constructs the helper. Returning true reports that the provider loaded.
        dbHelper = new PaperDatabaseHelper(getContext());
        return true;
        
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        SQLiteQueryBuilder qb = new SQLiteQueryBuilder();
        String orderBy;
        switch (uriMatcher.match(uri)) {
        case 101:
            qb.setTables("channel");
            qb.setProjectionMap(channelProjectionMap);
            break;
        case 102:
            qb.setTables("channel");
            qb.setProjectionMap(channelProjectionMap);
            // The id comes from the second path segment. Bookmark rows are matched on bookmark_id,
            // document and download rows on _id, and the remaining tables on id.
            qb.appendWhere("id=" + uri.getPathSegments().get(1));
            break;
        case 201:
            qb.setTables("catalog");
            qb.setProjectionMap(catalogProjectionMap);
            break;
        case 202:
            qb.setTables("catalog");
            qb.setProjectionMap(catalogProjectionMap);
            qb.appendWhere("id=" + uri.getPathSegments().get(1));
            break;
        case 301:
            qb.setTables("systembookmark");
            qb.setProjectionMap(bookmarkProjectionMap);
            break;
        case 302:
            qb.setTables("systembookmark");
            qb.setProjectionMap(bookmarkProjectionMap);
            // Uses the same bookmark_id column that update applies for bookmark/#, so reads and
            // writes of one bookmark URI address the same row.
            qb.appendWhere("bookmark_id" + "=" +uri.getPathSegments().get(1));
            break;
        case 401:
            qb.setTables("document");
            qb.setProjectionMap(documentProjectionMap);
            break;
        case 402:
            qb.setTables("document");
            qb.setProjectionMap(documentProjectionMap);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;            
        case 501:
            qb.setTables("download");
            qb.setProjectionMap(downloadProjectionMap);            
            break;
        case 502:
            qb.setTables("download");
            qb.setProjectionMap(downloadProjectionMap);
            qb.appendWhere("_id=" + uri.getPathSegments().get(1));
            break;            
        case 601:
            qb.setTables("userclickcount");
            qb.setProjectionMap(userClickCountProjectionMap);            
            break;  
        case 602:
            qb.setTables("userclickcount");
            qb.setProjectionMap(userClickCountProjectionMap);
            qb.appendWhere("id=" + uri.getPathSegments().get(1));
            break;      
        case 701:
            qb.setTables("scrawlcount");
            qb.setProjectionMap(scrawlCountProjectionMap);            
            break;  
        case 702:
            qb.setTables("scrawlcount");
            qb.setProjectionMap(scrawlCountProjectionMap);
            qb.appendWhere("id=" + uri.getPathSegments().get(1));
            break;      
            
        case 801:
            qb.setTables("channeltag");
            qb.setProjectionMap(channelTagProjectionMap);
            break;
        
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // These tables are queried without any sort order.
        switch (uriMatcher.match(uri)) {
        // The caller's sortOrder is discarded for userclickcount, scrawlcount and channeltag URIs,
        // both table and row forms. Every other table forwards it unchanged.
        case 601:
        case 602:
        case 701:
        case 702:    
        case 801:
            orderBy = null;
            break;
        default:
            orderBy = sortOrder;
            break;
        }
        SQLiteDatabase db = dbHelper.getReadableDatabase();
        // groupBy and having are always null. A null projection returns every column listed in the
        // active projection map, not every column in the table.
        Cursor c = qb.query(db, projection, selection, selectionArgs, null, null, orderBy);
        // Registering on the request URI ties the cursor to the notifyChange calls that insert,
        // update and delete make, so loaders watching it can requery after a write.
        c.setNotificationUri(getContext().getContentResolver(), uri);
        return c;
    }

    @Override
    public int update(Uri uri, ContentValues values, String where, String[] whereArgs) {
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        // Logs the match code before the switch, so unknown URIs are also recorded before the
        // exception.
        Logger.log("janedoe", "update...mSUriMatcher.match(url)" + uriMatcher.match(uri));
        int count;
        String finalWhere;
        switch (uriMatcher.match(uri)) {
        case 101:
            count = db.update("channel", values, where, whereArgs);
            break;
        case 102:
            String channelId = uri.getPathSegments().get(1);
            // For channel/7 with a null where, finalWhere is just id=7. TextUtils.isEmpty treats
            // an empty string like null, so "" also adds no AND clause.
            finalWhere = "id=" + channelId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("channel", values, finalWhere, whereArgs);
            break;
        case 201:
            count = db.update("catalog", values, where, whereArgs);
            break;
        case 202:
            String catalogId = uri.getPathSegments().get(1);
            finalWhere = "id=" + catalogId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("catalog", values, finalWhere, whereArgs);
            break;
        case 301:
            count = db.update("systembookmark", values, where, whereArgs);
            break;
        case 302:
            String bookmarkId = uri.getPathSegments().get(1);
            // Bookmark rows are keyed by bookmark_id rather than id.
            finalWhere = "bookmark_id" + "=" + bookmarkId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("systembookmark", values, finalWhere, whereArgs);
            break;
        case 401:
            count = db.update("document", values, where, whereArgs);
            break;
        case 402:
            String documentId = uri.getPathSegments().get(1);
            // Document and download rows use _id, the same column that query narrows on for their
            // row URIs.
            finalWhere = "_id=" + documentId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("document", values, finalWhere, whereArgs);
            break;
        case 501:
            count = db.update("download", values, where, whereArgs);
            break;
        case 502:
            String downloadId = uri.getPathSegments().get(1);
            finalWhere = "_id=" + downloadId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("download", values, finalWhere, whereArgs);
            break;
        case 601:
            count = db.update("userclickcount", values, where, whereArgs);
            break;
        case 602:
            String userClickCountId = uri.getPathSegments().get(1);
            finalWhere = "id=" + userClickCountId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("userclickcount", values, finalWhere, whereArgs);
            break;
        case 701:
            Logger.log("janedoe", "update...mSUriMatcher.match(url)....where" + where);
            Logger.log("janedoe", "update...mSUriMatcher.match(url)....values" + values);
            // A null where here updates every row in scrawlcount.
            count = db.update("scrawlcount", values, where, whereArgs);
            Logger.log("janedoe", "update...mSUriMatcher.match(url)....count" + count);
            break;
        case 702:
            String scrawlCountId = uri.getPathSegments().get(1);
            finalWhere = "id=" + scrawlCountId + (!TextUtils.isEmpty(where) ? " AND (" + where + ")" : "");
            count = db.update("scrawlcount", values, finalWhere, whereArgs);
            break;
            
        case 801:
            // Only the table URI is accepted for channeltag; channeltag/# (802) reaches the
            // default branch and throws.
            count = db.update("channeltag", values, where, whereArgs);
            break;
        default:
            throw new IllegalArgumentException("Unknown URI " + uri);
        }
        // Sent even when count is 0, so observers are notified on every matched update.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

}
