/*
 * Drives the download manager screen end to end against rows seeded as half-fetched newspaper
 * issues. begun writes both a database row and a 100-byte partial file for an issue, the activity
 * is built on top of that state, and action finds an issue's button by chapter id, so the test
 * does not depend on the order the adapter lists rows in. Each step relies on the one before: the
 * pause must be stored before the same button reads as continue, and the delete runs only after
 * the other issue has left the unfinished tab.
 */
package com.obletec.bplusc.downloadmanager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.android.internal.view.menu.ContextMenuBuilder;
import com.melderio.client.R;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.service.DownloadTestSupport;
import com.obletec.bplusc.util.SdCardUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class DMActivityTest extends DownloadTestSupport {

    /**
     * Set at the start of the test and used by begun to write rows, so it must be assigned before
     * begun is first called.
     */
    private DownloadDatabase database;

    /** A newspaper issue the service had begun: its row and the first bytes of its file. */
    private DownloadData begun(String fascicleId, DownloadState state) throws Exception {
        // Starts from the same issue request the other download tests use, then fills in the
        // fields a row has once the service has begun it.
        DownloadData data = issue(fascicleId);
        data.chapterId = fascicleId;
        data.chapterName = fascicleId;
        data.url = ((DownloadFascicle) data.fascicles.get(0)).url;
        data.fileSuffix = "zip";
        // The path is built from the storage root, the paper id and the fascicle id; the resumed
        // download must write to this same path for the final byte check to hold.
        data.filePath = SdCardUtil.getRootPath() + "Books/" + PAPER + "_" + fascicleId + ".zip";
        // Stored as the enum's ordinal, which is how the test later compares statuses read back
        // from the database.
        data.status = state.ordinal();
        File file = new File(data.filePath);
        file.getParentFile().mkdirs();
        // Writes only the first 100 bytes the server serves for this issue (Arrays.copyOf pads
        // with zeros if the served file is shorter), which makes the file a partial download.
        Files.write(file.toPath(), Arrays.copyOf(served(fascicleId), 100));
        // Written after every field is set, so the activity reads a complete row when it loads.
        database.update(data);
        return data;
    }

    /** The pause/continue button of an unfinished issue's row. */
    private static Button action(DMView view, String fascicleId) {
        // Walks positions upward from 0 until a row's chapterId matches, so the issue must be in
        // the unfinished list when this is called.
        int position = 0;
        while (!fascicleId.equals(view.unfinishedAdapter.getDownloadData(position).chapterId)) {
            position++;
        }
        // Builds a fresh row view on every call, so the button text reflects the adapter's current
        // data rather than an earlier view.
        View row = view.unfinishedAdapter.getView(position, null, view.unfinishedListView);
        return (Button) row.findViewById(R.id.download_manager_item_action);
    }

    @Test
    public void listsPausesResumesAndDeletesAnIssue() throws Exception {
        // Must come before begun, which writes through this field.
        database = new DownloadDatabase(app);
        final DownloadData running = begun(PAPER + "001", DownloadState.DOWNLOAD_STARTING);
        final DownloadData paused = begun(PAPER + "002", DownloadState.DOWNLOAD_PAUSE);
        DMActivity activity = Robolectric.buildActivity(DMActivity.class).setup().get();
        // Expects DMView to be the first child of the activity's content frame.
        final DMView view = (DMView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        assertEquals(0, view.completedAdapter.getCount());
        // Both seeded issues show in the unfinished tab, whichever state they were stored in.
        view.startTab.performClick();
        assertEquals(2, view.unfinishedAdapter.getCount());

        // pause the running issue
        action(view, PAPER + "001").performClick();
        // The pause takes effect through the download service, so waitFor keeps pumping it until
        // the stored status is the pause ordinal.
        waitFor("paused", () -> database.query(PAPER, PAPER + "001").status == DownloadState.DOWNLOAD_PAUSE.ordinal());
        assertEquals(activity.getString(R.string.reader_downloads_continue), action(view, PAPER + "001").getText().toString());

        // resume it: the rest of the file is fetched and the row moves to the finished tab
        action(view, PAPER + "001").performClick();
        // The resume is done once the completed tab's adapter holds one row.
        waitFor("finished", () -> view.completedAdapter.getCount() == 1);
        DownloadData done = database.query(PAPER, PAPER + "001");
        assertEquals(DownloadState.DOWNLOAD_FINISH.ordinal(), done.status);
        // The whole file must equal the served bytes, so the 100 seeded bytes and everything
        // fetched afterwards must together form the exact file.
        assertArrayEquals(served(PAPER + "001"), Files.readAllBytes(new File(done.filePath).toPath()));

        // delete the paused one from its context menu: file and row go
        assertEquals(1, view.unfinishedAdapter.getCount());
        // A real menu builder lets onCreateContextMenu add its items; position 0 in the menu info
        // is the paused issue, the only unfinished row left.
        ContextMenuBuilder menu = new ContextMenuBuilder(activity);
        activity.onCreateContextMenu(menu, view.unfinishedListView,
                new AdapterView.AdapterContextMenuInfo(view.unfinishedListView, 0, 0));
        // The first menu item is the one that deletes.
        activity.onContextItemSelected(menu.getItem(0));
        // The file is removed off the test thread, so its disappearance is waited for.
        waitFor("deleted", () -> !new File(paused.filePath).exists());
        assertNull(database.query(PAPER, PAPER + "002"));
        assertEquals(0, view.unfinishedAdapter.getCount());
        // With no unfinished rows the content area holds a text view in place of the list.
        assertFalse(view.contentLayout.getChildAt(0) instanceof AdapterView);
        assertEquals(activity.getString(R.string.download_manage_none_content),
                ((TextView) view.contentLayout.getChildAt(0)).getText().toString());
    }
}
