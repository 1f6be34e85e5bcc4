/*
 * Writes one reading-history row per call into the recentlyread table, opening and closing its own
 * PaperDatabaseHelper each time. RecentlyReadPage reads the same table back ordered by time.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.ContentValues;
import android.content.Context;

import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;

/**
 * The reading history (table recentlyread of the reader database): one row per content, the
 * latest first when read back by time.
 */
public class RecentlyReadHelper {

    /**
     * Puts a content at the head of the history: its row (content id, name, type, chapter,
     * cover, file and how it came in) is replaced with a fresh time.
     */
    public static void addRecord(Context context, DownloadData data, String name, RecentlyReadType type) {
        // Nothing is written without data or a content id.
        if (data == null || data.contentId == null) {
            return;
        }
        ContentValues row = new ContentValues();
        row.put("content_id", data.contentId);
        row.put("content_name", name);
        row.put("content_type", data.contentType);
        row.put("chapter_id", data.chapterId);
        row.put("chapter_name", data.chapterName);
        row.put("big_logo", data.bigLogo);
        row.put("path", data.filePath);
        // Stored as the enum's ordinal, so reordering RecentlyReadType changes the meaning of rows
        // already saved.
        row.put("record_type", type.ordinal());
        // The page sorts on this column, so the most recent call comes first.
        row.put("time", System.currentTimeMillis());
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            // SQLite's replace inserts the row, first deleting any existing row that clashes with
            // it on a unique key. The helper is closed even if this throws.
            helper.getWritableDatabase().replace("recentlyread", null, row);
        } finally {
            helper.close();
        }
    }
}
