/*
 * Checks how LocalBookDistribution routes a VIEW intent for a local file. A PDF, when the PDF
 * plug-in's folder holds files, goes to PDFMainActivity, which is then built and paged by taps.
 * Any other file, or a PDF with no plug-in, goes to the shelf. distribute runs the routing
 * activity and returns the intent it started, which each test inspects and, for the PDF, opens.
 */
package com.obletec.bplusc.reader.pdf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.melderio.client.R;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.LocalBookDistribution;
import com.obletec.bplusc.util.SdCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Local files opened from a VIEW intent, as the shelf and the file screen send it. */
@RunWith(RobolectricTestRunner.class)
public class PdfReaderTest {

    /** What LocalBookDistribution does with a VIEW of the file. */
    private static Intent distribute(File file, String type) {
        // setDataAndType sets both at once, because setData and setType each clear the other.
        Intent view = new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.fromFile(file), type);
        Activity activity = Robolectric.buildActivity(LocalBookDistribution.class, view).setup().get();
        // The routing activity must finish itself after starting the target, leaving only the
        // started intent to inspect.
        assertTrue(activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void pdfOpensThroughViewAndPages() throws Exception {
        File file = new File(SdCardUtil.getRootPath() + "Books/three.pdf");
        file.getParentFile().mkdirs();
        // Builds a minimal PDF: a catalog, a page tree with three kids sharing one 300 by 400
        // media box, and the three page objects appended below.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj<</Type/Catalog/Pages 2 0 R>>endobj\n")
                .append("2 0 obj<</Type/Pages/Kids[3 0 R 4 0 R 5 0 R]/Count 3/MediaBox[0 0 300 400]>>endobj\n");
        for (int i = 3; i <= 5; i++) {
            pdf.append(i).append(" 0 obj<</Type/Page/Parent 2 0 R>>endobj\n");
        }
        // ISO-8859-1 maps each character to a single byte, so the text goes to disk exactly as
        // written.
        Files.write(file.toPath(), pdf.append("trailer<</Root 1 0 R>>\n%%EOF\n").toString().getBytes(StandardCharsets.ISO_8859_1));
        // the PDF plug-in is installed: its folder holds files
        File plugin = new File("/data/data/com.melderio.client/Plugins/pdf/manifest.xml");
        plugin.getParentFile().mkdirs();
        Files.write(plugin.toPath(), "<plugin><updateVersion>1.0</updateVersion></plugin>".getBytes(StandardCharsets.UTF_8));
        Intent open;
        try {
            open = distribute(file, "application/pdf");
        } finally {
            // Deleted even when distribute throws, so the plug-in does not look installed to the
            // other test, which needs it absent.
            plugin.delete();
        }
        assertEquals(PDFMainActivity.class.getName(), open.getComponent().getClassName());
        // visible() attaches the window so views get laid out; the gallery width used by the taps
        // and the top bar height would otherwise be zero.
        PDFMainActivity reader = Robolectric.buildActivity(PDFMainActivity.class, open).setup().visible().get();
        ShadowLooper.idleMainLooper();
        // One gallery item per page of the three-page file, with position 0 showing first.
        assertEquals(3, reader.pageGallery.getCount());
        assertEquals(0, reader.getCurrentPosition());
        // the tool bar's title bar is a bar at the top, not the page's height
        assertEquals(reader.getResources().getDimensionPixelSize(R.dimen.reader_toolbar_height),
                reader.findViewById(R.id.reader_topbar).getHeight());
        // a tap in the top right corner turns to the next page
        tap(reader, reader.pageGallery.getWidth() - 5, 5);
        assertEquals(1, reader.getCurrentPosition());
        // A tap 5 px in from the top left corner goes back, from position 1 to 0.
        tap(reader, 5, 5);
        assertEquals(0, reader.getCurrentPosition());
    }

    /**
     * A down and an up at one point 50 ms apart, then a looper run so the page change lands before
     * the caller checks.
     */
    private static void tap(PDFMainActivity reader, float x, float y) {
        long now = SystemClock.uptimeMillis();
        reader.pageGallery.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        reader.pageGallery.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void otherFilesAndPdfWithoutPluginGoToTheShelf() throws Exception {
        // The text file is never written; this case checks only where the intent is routed.
        File file = new File(SdCardUtil.getRootPath() + "Books/notes.txt");
        Intent open = distribute(file, "text/plain");
        assertEquals(LocalMainActivity.class.getName(), open.getComponent().getClassName());
        // The shelf is marked as opened from a download and carries the VIEW intent as its wakeup
        // intent, whose data is the file's Uri.
        assertTrue(open.getBooleanExtra("IS_FROM_DOWNLOAD", false));
        Intent wakeup = open.getParcelableExtra("SMS_wakeupintent");
        assertNotNull(wakeup);
        assertEquals(Uri.fromFile(file), wakeup.getData());

        // a PDF while the PDF plug-in is not installed: the shelf, told to get the plug-in
        open = distribute(new File(SdCardUtil.getRootPath() + "Books/one.pdf"), "application/pdf");
        assertEquals(LocalMainActivity.class.getName(), open.getComponent().getClassName());
        // Compared with the app's own string, so the check holds whatever that text says.
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.plug_in_pdf_download_toast),
                ShadowToast.getTextOfLatestToast());
    }
}
