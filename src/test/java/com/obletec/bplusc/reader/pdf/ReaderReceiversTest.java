/*
 * Sends the broadcasts that the PDF and Office plug-ins use and checks what the app stores.
 * Brightness from either plug-in lands in AppSettings, and an Office page report updates the
 * reading progress of the matching shelf book. Each broadcast is followed by a main-looper run so
 * its receiver executes, and AppSettings is refreshed before each read.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.bookshelf.LocalBookSearcher;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/** The receivers the PDF and Office plug-ins send their brightness and reading progress to. */
@RunWith(RobolectricTestRunner.class)
public class ReaderReceiversTest {

    @Test
    public void receiversStoreBrightnessAndProgress() {
        Application app = RuntimeEnvironment.getApplication();
        // Initialised with the application before any refresh or read below.
        AppSettings.init(app);

        app.sendBroadcast(new Intent("pdf_broadcast_receiver_com.melderio.client").putExtra("BRIGHTNESS", 90));
        ShadowLooper.idleMainLooper();
        // Refreshed before reading, so the check covers what the receiver stored.
        AppSettings.refresh();
        assertEquals(90, AppSettings.getBrightness());

        app.sendBroadcast(new Intent("office_bright_broadcast_receiver_com.melderio.client").putExtra("BRIGHTNESS", 150));
        ShadowLooper.idleMainLooper();
        AppSettings.refresh();
        // The Office brightness receiver replaces the earlier 90 with 150.
        assertEquals(150, AppSettings.getBrightness());

        // a file on the shelf, read by the Office plug-in up to page 5 of 12
        ContentValues book = new ContentValues();
        book.put("path", "/sdcard/report.doc");
        book.put("name", "report");
        book.put("type", "doc");
        book.put("import_time", 1L);
        // The row goes straight into the localbook table of the shared database, where the shelf
        // search finds it by path.
        SQLiteDatabase db = PaperDatabaseHelper.getInstance(app).getWritableDatabase();
        db.insert("localbook", null, book);
        try {
            app.sendBroadcast(new Intent("office_broadcast_receiver_com.melderio.client")
                    .putExtra("OFFICEPAGECOUNT", 12).putExtra("PAGENUM", 5).putExtra("FILEPATH", "/sdcard/report.doc"));
            ShadowLooper.idleMainLooper();
            String progress = null;
            // The whole list is scanned by path, since the shared table may hold other rows.
            for (Object entry : LocalBookSearcher.getInstance(app).getLocalBooks(0)) {
                if ("/sdcard/report.doc".equals(((DownloadData) entry).filePath)) {
                    progress = ((DownloadData) entry).readProgress;
                }
            }
            // 5 / 12 = 0.41666…, shown as a percentage with one decimal place: 41.7%.
            assertEquals("41.7%", progress);
        } finally {
            // the shared database outlives this test
            db.delete("localbook", "path=?", new String[] { "/sdcard/report.doc" });
        }
    }
}
