/*
 * Exercises two content providers through the application's ContentResolver. ReaderProvider stores
 * and returns bookmark rows. FileContentProvider serves a script file from the app's jquery folder
 * while refusing a path that climbs out of it. read drains a stream into a byte array for
 * comparison.
 */
package com.obletec.bplusc.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
public class ReaderProvidersTest {

    /**
     * Copies in 8 KB chunks until read returns 0 or -1, then closes the stream, so callers hand
     * over streams they no longer need.
     */
    private static byte[] read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        int n;
        while ((n = in.read(buf)) > 0) {
            out.write(buf, 0, n);
        }
        in.close();
        return out.toByteArray();
    }

    @Test
    public void readerProviderAnswersQueriesOnItsTables() {
        Robolectric.setupContentProvider(ReaderProvider.class, "com.renvilia.reader");
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues bookmark = new ContentValues();
        bookmark.put("content_id", "300000001");
        bookmark.put("content_name", "山间小路");
        bookmark.put("position", 120);
        // The insert returns a URI ending in the new row id, which the next query appends after
        // bookmark.
        Uri added = resolver.insert(Uri.parse("content://com.renvilia.reader/bookmark"), bookmark);

        // the bookmark table is systembookmark, reached by its row id too
        Cursor c = resolver.query(Uri.parse("content://com.renvilia.reader/bookmark/" + ContentUris.parseId(added)),
                new String[] { "content_name", "position" }, null, null, null);
        assertTrue(c.moveToFirst());
        assertEquals("山间小路", c.getString(0));
        assertEquals(120, c.getInt(1));
        c.close();
        // The download table has no row for the id just bookmarked, so bookmarks and downloads are
        // kept apart.
        c = resolver.query(Uri.parse("content://com.renvilia.reader/download"), null, "content_id = ?",
                new String[] { "300000001" }, null);
        assertEquals(0, c.getCount());
        c.close();
    }

    @Test
    public void fileContentProviderServesACopiedScriptOnly() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        Robolectric.setupContentProvider(FileContentProvider.class, "com.melderio.client.jquery");
        // the shell copies the asset scripts to this folder at start
        byte[] script = read(app.getAssets().open("js/zepto.js"));
        File dir = new File("/data/data/com.melderio.client/jquery/");
        dir.mkdirs();
        File copy = new File(dir, "zepto.js");
        FileOutputStream out = new FileOutputStream(copy);
        out.write(script);
        out.close();
        try {
            ContentResolver resolver = app.getContentResolver();
            // The x segment is followed by the file name, and the bytes returned must match the
            // asset exactly.
            assertArrayEquals(script, read(resolver.openInputStream(Uri.parse("content://com.melderio.client.jquery/x/zepto.js"))));
            try {
                // The encoded ..%2Fcache must yield either null or FileNotFoundException; both
                // pass, and anything else fails.
                assertNull(resolver.openInputStream(Uri.parse("content://com.melderio.client.jquery/x/..%2Fcache")));
            } catch (FileNotFoundException expected) {
                // a path leading out of the folder gives nothing
            }
        } finally {
            // The copy is removed even if an assertion fails, so other tests do not find it.
            copy.delete();
        }
    }
}
