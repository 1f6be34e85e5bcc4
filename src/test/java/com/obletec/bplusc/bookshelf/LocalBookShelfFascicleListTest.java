/*
 * Drives the issue list of a book in volumes. open builds the activity with the extras the shelf
 * passes and waits until rows appear; each test then reads a row's text views and clicks its
 * button. One test downloads a free issue and checks the stored file against what the test server
 * served. The other follows an unpaid volume to the payment page. The app context, waitFor, PAPER
 * and served come from DownloadTestSupport.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.service.DownloadTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class LocalBookShelfFascicleListTest extends DownloadTestSupport {

    /** The issue list as the shelf opens it for a book in volumes. */
    private LocalBookShelfFascicleList open(String contentId, String name, String contentType) throws Exception {
        Intent intent = new Intent().setClassName(app, "com.obletec.bplusc.bookshelf.LocalBookShelfFascicleList");
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("BOOKNAME_TAG", name);
        intent.putExtra("CONTENT_TYPE_TAG", contentType);
        intent.putExtra("CHARGEMODE", "0");
        intent.putExtra("NAME_TAG", name);
        // An empty issue list is passed, so the rows the tests read come from the activity's own
        // load.
        intent.putExtra("fascicleInfos", new ArrayList());
        final LocalBookShelfFascicleList list = Robolectric.buildActivity(LocalBookShelfFascicleList.class, intent)
                .setup().get();
        // Rows fill in asynchronously; without this wait, the assertions would race the load.
        waitFor("issues listed", () -> rows(list).getChildCount() > 0);
        return list;
    }

    private static ViewGroup rows(LocalBookShelfFascicleList list) {
        return (ViewGroup) list.findViewById(R.id.book_main_page_layout);
    }

    private static String text(ViewGroup row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void theIssuesOfAShelfBookLoadFromTheServerAndAFreeOneDownloads() throws Exception {
        LocalBookShelfFascicleList list = open(PAPER, "江城日报", "7");
        assertEquals(2, rows(list).getChildCount());
        ViewGroup first = (ViewGroup) rows(list).getChildAt(0);
        assertEquals("2014-05-20", text(first, R.id.local_fascicle_name));
        assertEquals("免费", text(first, R.id.local_fascicle_fee));
        assertEquals(list.getString(R.string.button_download), text(first, R.id.local_fascicle_button));

        first.findViewById(R.id.local_fascicle_button).performClick();
        final DownloadDatabase database = new DownloadDatabase(app);
        // Polls the download database until the row keyed by PAPER and PAPER + "001" exists with
        // status 3, the state this test treats as a finished download.
        waitFor("issue stored", () -> {
            DownloadData row = database.query(PAPER, PAPER + "001");
            return row != null && row.status == 3;
        });
        // Once the download is stored, the activity has set result code 2 for its caller.
        assertEquals(2, shadowOf(list).getResultCode());
        // The stored file path must hold exactly the bytes the test server served for that issue
        // id.
        assertArrayEquals(served(PAPER + "001"), Files.readAllBytes(Paths.get(database.query(PAPER, PAPER + "001").filePath)));
    }

    @Test
    public void anUnpaidVolumeOffersThePaymentPage() throws Exception {
        LocalBookShelfFascicleList list = open("300000701", "江河故事", "1");
        ViewGroup second = (ViewGroup) rows(list).getChildAt(1);
        assertEquals(list.getString(R.string.reader_bookshelf_order), text(second, R.id.local_fascicle_button));
        second.findViewById(R.id.local_fascicle_button).performClick();
        // The offer dialog may appear only after a round trip, so the wait requires it to be
        // showing with its confirm button present before its message is read.
        waitFor("offer", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive) != null);
        assertEquals(list.getString(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_message)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        // Confirming starts the in-app web view for a result with PAYMENT_LINK_TYPE 4; if the
        // extra were missing, the 0 default would show up instead.
        Intent pay = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals("com.obletec.bplusc.web.BSView", pay.getComponent().getClassName());
        assertEquals(4, pay.getIntExtra("PAYMENT_LINK_TYPE", 0));
    }
}
