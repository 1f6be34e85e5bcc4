/*
 * Maps DownloadData and DownloadFascicle objects to and from rows of two SQLite tables through one
 * static helper. Every read goes through queryRows, which builds the ORDER BY, reads the download
 * rows into objects, closes the cursor, then attaches each row's issues by content id. Writes use
 * toValues for both insert and update, so they stay in step with read(); insert alone stamps
 * download_time. A constructor must run once with a context before the static queries can reach
 * the database.
 */
package com.obletec.bplusc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;

import java.util.ArrayList;
import java.util.List;

/**
 * The downloads: table download (one row per DownloadData) and table fascicle (the issues of a
 * content), in the reader database (PaperDatabaseHelper). Every instance of one application shares
 * one helper, so the static queries work once any instance was made; release() closes it.
 * <p>
 * The downloaded file (DownloadData.filePath) is the file the server sent, unchanged. A content
 * package (book, comic, magazine or newspaper issue) is a ZIP archive holding index.txt, UTF-8
 * lines with TAB-separated fields: line 1 "contentId, contentName, authorName, contentType", then
 * one line per chapter in reading order "chapterId, chapterName, entry". A text chapter's entry is
 * a file "&lt;chapterId&gt;.txt" of UTF-8 plain text (paragraphs end with "\n"); a picture chapter's
 * entry is a folder "&lt;chapterId&gt;/" whose files (PNG, in name order) are its pages. An optional
 * cover.png is the cover. An audio chapter is stored as the audio file itself.
 */
public class DownloadDatabase {

    /**
     * Shared by all instances and the static queries; null after release() until db() or a
     * constructor opens it again.
     */
    private static PaperDatabaseHelper helper;

    /**
     * Application context the helper was built on; db() reuses it to reopen after release(), and
     * queryByContentId returns null while it is unset.
     */
    private static Context helperContext;

    public DownloadDatabase(Context context) {
        synchronized (DownloadDatabase.class) {
            // Uses the application context so Activities of one app compare equal and keep one
            // helper; a null context, or one without an application context, changes nothing.
            Context app = context == null ? null : context.getApplicationContext();
            // A different application context builds a new helper in place of the old one.
            if (app != null && (helper == null || app != helperContext)) {
                helper = new PaperDatabaseHelper(app);
                helperContext = app;
            }
        }
    }

    /** Closes the shared database; the next use opens it again. */
    public static synchronized void release() {
        // A second call finds helper null and does nothing.
        if (helper != null) {
            helper.close();
            helper = null;
        }
    }

    private static synchronized SQLiteDatabase db() {
        if (helper == null) {
            // Reopens lazily after release(), on the context the last constructor stored.
            helper = new PaperDatabaseHelper(helperContext);
        }
        return helper.getWritableDatabase();
    }

    /** The download of a content's chapter (chapterId null: of the content itself); null when none. */
    public DownloadData query(String contentId, String chapterId) {
        // SQL "= ?" never matches NULL, so a content's own row, whose chapter_id is NULL, needs IS
        // NULL: query("c1", null) finds the book row, query("c1", "7") its chapter 7.
        List list = chapterId == null
                ? queryDownloads("download.content_id = ? AND download.chapter_id IS NULL", new String[] { contentId }, null, false)
                : queryDownloads("download.content_id = ? AND download.chapter_id = ?", new String[] { contentId, chapterId }, null, false);
        // Several rows may match; the lowest _id wins.
        return list.isEmpty() ? null : (DownloadData) list.get(0);
    }

    /** The downloads matching a selection on table download, oldest first. */
    public List query(String selection, String[] selectionArgs) {
        return queryDownloads(selection, selectionArgs, null, false);
    }

    /**
     * The downloads matching a selection on table download, with their issues, ordered by
     * orderBy (download order when null), newest first when descending is set.
     */
    public List queryDownloads(String selection, String[] selectionArgs, String orderBy, boolean descending) {
        return queryRows(selection, selectionArgs, orderBy, descending);
    }

    private static List queryRows(String selection, String[] selectionArgs, String orderBy, boolean descending) {
        // Builds the ORDER BY: null gives download._id, and " name " with descending gives "name
        // DESC". With several terms, DESC applies only to the last one.
        String order = (orderBy == null ? "download._id" : orderBy.trim()) + (descending ? " DESC" : "");
        List<DownloadData> out = new ArrayList<DownloadData>();
        // Null columns selects every column, which read() looks up by name.
        Cursor c = db().query("download", null, selection, selectionArgs, null, null, order);
        try {
            while (c.moveToNext()) {
                out.add(read(c));
            }
        } finally {
            c.close();
        }
        // Issues are read after the download cursor is closed, with one fascicle query per row;
        // rows sharing a content id each get the same issue list.
        for (DownloadData data : out) {
            data.fascicles.addAll(queryFascicles(data.contentId));
        }
        return out;
    }

    /** Every download, oldest first. */
    public List queryDownloads() {
        return queryRows(null, null, null, false);
    }

    /** The first download of a content (the content's own row before its chapters); null when none. */
    public static DownloadData queryByContentId(String contentId) {
        // Needs a context from an earlier constructor call; without one, or with a null id,
        // answers null rather than opening the database.
        if (helperContext == null || contentId == null) {
            return null;
        }
        // chapter_id IS NOT NULL sorts as 0 for the content's own row and 1 for chapters, then by
        // _id: rows (5, chapter 2) and (8, no chapter) return row 8.
        List list = queryRows("download.content_id = ?", new String[] { contentId },
                "download.chapter_id IS NOT NULL, download._id", false);
        return list.isEmpty() ? null : (DownloadData) list.get(0);
    }

    /** Stores a new download and sets its downloadId. */
    public long insert(DownloadData data) {
        ContentValues values = toValues(data);
        // Only insert stamps download_time; toValues leaves it out, so update() keeps the original
        // time.
        values.put("download_time", System.currentTimeMillis());
        long id = db().insert("download", null, values);
        // Row ids are long but downloadId is int; a failed insert returns -1, the same value
        // update() reads as not yet stored.
        data.downloadId = (int) id;
        return id;
    }

    /** Writes a stored download (by downloadId; by content and chapter id when it has none). */
    public void update(DownloadData data) {
        // -1 means no known id: look the row up by content and chapter, insert when absent, else
        // adopt the stored id and update that row.
        if (data.downloadId == -1) {
            DownloadData stored = query(data.contentId, data.chapterId);
            if (stored == null) {
                insert(data);
                return;
            }
            data.downloadId = stored.downloadId;
        }
        // toValues carries no _id, so the row keeps its id and every other listed column is
        // overwritten from data.
        db().update("download", toValues(data), "_id = ?", new String[] { String.valueOf(data.downloadId) });
    }

    /** Deletes the downloads matching a selection on table download; returns how many. */
    public int delete(String whereClause, String[] whereArgs) {
        return db().delete("download", whereClause, whereArgs);
    }

    /** Deletes a stored download with its issues. */
    public void delete(DownloadData data) {
        delete("_id = ?", new String[] { String.valueOf(data.downloadId) });
        // Issues are keyed by content, not by download, so this removes every issue of the content
        // even when other download rows of that content remain; a null contentId becomes the text
        // "null".
        db().delete("fascicle", "content_id = ?", new String[] { String.valueOf(data.contentId) });
    }

    /** Stores an issue of a content (replacing the stored one with the same ids). */
    public void insertFascicle(DownloadFascicle fascicle) {
        // Delete then insert keeps at most one row per content and issue id; the two steps are not
        // one transaction, and the replaced issue moves to the end of the _id order.
        removeFascicle(fascicle.contentId, fascicle.fascicleId);
        ContentValues values = new ContentValues();
        values.put("content_id", fascicle.contentId);
        values.put("fascicle_id", fascicle.fascicleId);
        values.put("name", fascicle.fascicleName);
        values.put("content_type", fascicle.contentType);
        values.put("url", fascicle.url);
        values.put("size_text", fascicle.sizeText);
        values.put("path", fascicle.localPath);
        values.put("state", fascicle.state);
        db().insert("fascicle", null, values);
    }

    public void removeFascicle(String contentId, String fascicleId) {
        db().delete("fascicle", "content_id = ? AND fascicle_id = ?", new String[] { contentId, fascicleId });
    }

    private static List<DownloadFascicle> queryFascicles(String contentId) {
        List<DownloadFascicle> out = new ArrayList<DownloadFascicle>();
        // No content id: an empty list, without touching the database.
        if (contentId == null) {
            return out;
        }
        // Ordered by _id, that is the order issues were last stored.
        Cursor c = db().query("fascicle", null, "content_id = ?", new String[] { contentId }, null, null, "_id");
        try {
            while (c.moveToNext()) {
                DownloadFascicle f = new DownloadFascicle();
                f.contentId = contentId;
                f.fascicleId = c.getString(c.getColumnIndexOrThrow("fascicle_id"));
                f.fascicleName = c.getString(c.getColumnIndexOrThrow("name"));
                f.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
                f.url = c.getString(c.getColumnIndexOrThrow("url"));
                f.sizeText = c.getString(c.getColumnIndexOrThrow("size_text"));
                f.localPath = c.getString(c.getColumnIndexOrThrow("path"));
                f.state = c.getInt(c.getColumnIndexOrThrow("state"));
                // Every issue read back is flagged downloading, as downloads are in read().
                f.downloading = true;
                out.add(f);
            }
        } finally {
            c.close();
        }
        return out;
    }

    /**
     * Column names here must match those read() looks up; _id and download_time are left out, so
     * update() keeps both.
     */
    private static ContentValues toValues(DownloadData d) {
        ContentValues v = new ContentValues();
        v.put("name", d.displayName);
        v.put("type", d.type);
        v.put("size", d.fileSize);
        v.put("uri", d.url);
        v.put("content_id", d.contentId);
        v.put("content_name", d.contentName);
        v.put("path", d.filePath);
        v.put("download_size", d.downloadedSize);
        v.put("image_path", d.coverImage);
        v.put("charge_mode", d.chargeMode);
        v.put("content_type", d.contentType);
        v.put("chapter_id", d.chapterId);
        v.put("image_uri", d.bigLogo);
        v.put("chapter_name", d.chapterName);
        v.put("desc", d.description);
        v.put("read_progress", d.readPosition);
        v.put("status", d.status);
        v.put("author_name", d.authorName);
        v.put("catalog_id", d.catalogId);
        v.put("file_suffix", d.fileSuffix);
        v.put("resource_type", d.resourceType);
        v.put("version", d.version);
        v.put("task_id", d.taskId);
        v.put("progress", d.progress);
        return v;
    }

    private static DownloadData read(Cursor c) {
        DownloadData d = new DownloadData();
        d.downloadId = c.getInt(c.getColumnIndexOrThrow("_id"));
        d.displayName = c.getString(c.getColumnIndexOrThrow("name"));
        d.type = c.getInt(c.getColumnIndexOrThrow("type"));
        d.fileSize = c.getString(c.getColumnIndexOrThrow("size"));
        d.url = c.getString(c.getColumnIndexOrThrow("uri"));
        d.contentId = c.getString(c.getColumnIndexOrThrow("content_id"));
        d.contentName = c.getString(c.getColumnIndexOrThrow("content_name"));
        d.filePath = c.getString(c.getColumnIndexOrThrow("path"));
        d.downloadedSize = c.getInt(c.getColumnIndexOrThrow("download_size"));
        d.coverImage = c.getString(c.getColumnIndexOrThrow("image_path"));
        d.chargeMode = c.getInt(c.getColumnIndexOrThrow("charge_mode"));
        d.contentType = c.getString(c.getColumnIndexOrThrow("content_type"));
        d.chapterId = c.getString(c.getColumnIndexOrThrow("chapter_id"));
        d.bigLogo = c.getString(c.getColumnIndexOrThrow("image_uri"));
        d.chapterName = c.getString(c.getColumnIndexOrThrow("chapter_name"));
        d.description = c.getString(c.getColumnIndexOrThrow("desc"));
        d.readPosition = c.getInt(c.getColumnIndexOrThrow("read_progress"));
        d.status = c.getInt(c.getColumnIndexOrThrow("status"));
        d.authorName = c.getString(c.getColumnIndexOrThrow("author_name"));
        d.catalogId = c.getString(c.getColumnIndexOrThrow("catalog_id"));
        d.fileSuffix = c.getString(c.getColumnIndexOrThrow("file_suffix"));
        d.resourceType = c.getString(c.getColumnIndexOrThrow("resource_type"));
        d.version = c.getString(c.getColumnIndexOrThrow("version"));
        d.taskId = c.getString(c.getColumnIndexOrThrow("task_id"));
        d.progress = c.getInt(c.getColumnIndexOrThrow("progress"));
        // Set on every stored row, whatever its status.
        d.downloading = true;
        // Size counts as known when the stored size text is non-empty: null or "" gives false.
        d.sizeCalculated = d.fileSize != null && d.fileSize.length() > 0;
        return d;
    }
}
