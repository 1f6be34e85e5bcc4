/*
 * Exercises the local shelf end to end on Robolectric's external storage. Files written with put
 * are scanned and imported by LocalFileActivity. LocalBookShelf then lists them, and the test
 * applies its filter, sort, search and delete buttons in sequence, each step reading the outcome
 * of the previous one. A second test opens LocalSearchActivity directly with an empty keyword.
 */
package com.obletec.bplusc.bookshelf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.database.model.DownloadData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

@RunWith(RobolectricTestRunner.class)
public class LocalBookShelfTest {

    /**
     * Writes a small fixed body so the file is not empty, creating missing parent folders first,
     * which FileOutputStream would not do.
     */
    private static void put(File dir, String name) throws Exception {
        File f = new File(dir, name);
        f.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(f);
        out.write("content".getBytes("UTF-8"));
        out.close();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about five seconds in all, idling the main looper
     * each turn so posted results get delivered. It returns silently on timeout, leaving the
     * following assertions to fail, and idles once more so work posted by the last step runs.
     */
    private static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 500 && !done.call(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
        ShadowLooper.idleMainLooper();
    }

    /** Names of the books on the grid, in grid order. */
    private static List<String> names(LocalBookShelf shelf) {
        List<String> names = new ArrayList<String>();
        // Index 0 is the leading card, so names start at 1 and stop before totalRecordCount; with
        // three books totalRecordCount is 4 and i runs from 1 to 3.
        for (int i = 1; i < shelf.totalRecordCount; i++) {
            names.add(((DownloadData) shelf.bookList.get(i)).contentName);
        }
        return names;
    }

    @Test
    public void scannedFilesAreImportedThenListedFilteredSearchedSortedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File storage = Environment.getExternalStorageDirectory();
        put(storage, "books/river.pdf");
        put(storage, "books/notes.txt");
        put(storage, "work/plan.docx");
        put(storage, "work/photo.jpg");

        // the newsstand menu opens the file screen; a scan finds the three supported files
        final LocalFileActivity files = Robolectric.buildActivity(LocalFileActivity.class,
                new Intent(app, LocalFileActivity.class)).setup().get();
        files.findViewById(R.id.button_scan).performClick();
        waitFor(() -> !files.scanning);
        // Four files are written, but photo.jpg is not among the supported types, which leaves
        // river.pdf, notes.txt and plan.docx.
        assertEquals(3, files.visibleFiles.size());
        files.findViewById(R.id.button_import_all).performClick();
        // The remove-all button turning visible is the sign that the import finished.
        waitFor(() -> files.removeAllButton.getVisibility() == View.VISIBLE);

        // the main shell opens the shelf: the three files, after the leading card
        LocalBookShelf shelf = Robolectric.buildActivity(LocalBookShelf.class, new Intent(app, LocalBookShelf.class))
                .setup().get();
        assertEquals(3, names(shelf).size());
        GridView grid = (GridView) shelf.findViewById(R.id.local_gridview);
        // The adapter count equals the whole bookList, leading card included, not just the books.
        assertEquals(shelf.bookList.size(), grid.getAdapter().getCount());

        // filter: PDF only
        shelf.findViewById(R.id.btn_filter).performClick();
        // Item 3 of the filter dialog is the PDF choice, which leaves river alone.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(3);
        assertEquals(Arrays.asList("river"), names(shelf));

        // sort: by name
        shelf.findViewById(R.id.btn_sort).performClick();
        // Sorting lists all three books again in name order, so the filter from the previous step
        // no longer applies.
        assertEquals(Arrays.asList("notes", "plan", "river"), names(shelf));

        // search: the word goes to the shelf search
        shelf.findViewById(R.id.btn_search).performClick();
        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        EditText word = (EditText) shadowOf(ask).getView();
        // Upper-case PLA still finds plan, so the shelf search matches without regard to case.
        word.setText("PLA");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent search = shadowOf(shelf).getNextStartedActivity();
        assertEquals("PLA", search.getStringExtra("keyword"));
        LocalSearchActivity result = Robolectric.buildActivity(LocalSearchActivity.class, search).setup().get();
        assertEquals(result.getString(R.string.local_search_result_text_1) + " 1 "
                + result.getString(R.string.local_search_result_text_2),
                ((TextView) result.findViewById(R.id.search_result_hint)).getText().toString());
        assertEquals("plan", ((DownloadData) result.items.get(0)).contentName);

        // delete: edit mode, pick "plan", delete
        shelf.findViewById(R.id.btn_del).performClick();
        // With the leading card at 0 and the sorted order notes, plan, river, grid position 2 is
        // plan.
        grid.performItemClick(null, 2, 2);
        shelf.findViewById(R.id.local_delete_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_positive).performClick();
        assertEquals(Arrays.asList("notes", "river"), names(shelf));
        // Deleting from the shelf leaves the file itself on storage.
        assertTrue(new File(storage, "work/plan.docx").exists());
    }

    @Test
    public void emptyKeywordShowsTheEmptyResultText() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = new Intent(app, LocalSearchActivity.class);
        intent.putExtra("keyword", "");
        LocalSearchActivity search = Robolectric.buildActivity(LocalSearchActivity.class, intent).setup().get();
        assertEquals(app.getString(R.string.search_result_empty),
                ((TextView) search.findViewById(R.id.search_result_hint)).getText().toString());
        // blank cells only, a full page of them
        assertEquals(new BookshelfHelper(app).getPageSize(), ((GridView) search.findViewById(R.id.offline_gridview))
                .getAdapter().getCount());
    }
}
