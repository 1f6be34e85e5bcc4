/*
 * Drives the my-space screens of a signed-in account against the server's store and the local
 * history database. A note sent through AddNotePresenter is listed in NoteBookActivity and opens
 * NoteIssue in update mode. Read and downloaded items are listed latest first in
 * RecentlyReadMoreActivity and open the right reader. A new security question and answer are saved
 * on the server and shown. Each test waits with waitFor, then reads list rows through pageList and
 * row.
 */
package com.obletec.bplusc.reader.recentlyread;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.DatabaseUtils;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.melderio.client.R;
import com.obletec.bplusc.login.AccountTestSupport;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.presenter.AddNotePresenter;
import com.obletec.bplusc.reader.RecentlyReadTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** My space: my notes, the security question. */
@RunWith(RobolectricTestRunner.class)
public class MySpaceTest extends AccountTestSupport {

    @Before
    public void signIn() {
        app.getSharedPreferences("login", 0).edit().putInt("loginType", 4).putString("msisdn", "13800138000").commit();
    }

    /**
     * Each row must have text1 and text2 views; the result is their texts joined by a colon and a
     * space.
     */
    private static String row(ListView list, int position) {
        View view = list.getAdapter().getView(position, null, list);
        return ((TextView) view.findViewById(android.R.id.text1)).getText() + ": "
                + ((TextView) view.findViewById(android.R.id.text2)).getText();
    }

    @Test
    public void myNotesListTheNotesTheReaderPublished() throws Exception {
        // the note screen of the reader publishes a note
        Bundle note = new Bundle();
        note.putString("contentId", "300000001");
        note.putString("noteContent", "云海在脚下");
        // The handler is bound to the main looper, which waitFor keeps running while it polls the
        // store.
        new AddNotePresenter(app, new Handler(Looper.getMainLooper())).sendRequest(note);
        waitFor("note kept", () -> server.getStore().all("note").size() == 1);

        NoteBookActivity notes = Robolectric.buildActivity(NoteBookActivity.class,
                new Intent().setClassName(app, NoteBookActivity.class.getName())).setup().get();
        final ListView list = pageList(notes);
        waitFor("notes listed", () -> list.getAdapter().getCount() == 1);
        // The row's first text is the book's name, the same name the history test gives content
        // 300000001; the second text is the note.
        assertEquals("山间小路: 云海在脚下", row(list, 0));
        // the loaded notes show without the host's loading overlay over them
        assertEquals(false, notes.getCancelButton().isShown());

        // a note opens in the note screen, in update mode from my space
        shadowOf(list).performItemClick(0);
        // The note screen is started for a result, so the result queue is read, not the plain
        // started-activity queue.
        Intent edit = shadowOf(notes).getNextStartedActivityForResult().intent;
        assertEquals("com.obletec.bplusc.reader.book.NoteIssue", edit.getComponent().getClassName());
        assertEquals("space", edit.getStringExtra("mIsSpaceNoteFlag"));
        // The id passed on must be the id the server gave the stored note.
        assertEquals(server.getStore().all("note").get(0).getAttribute("id"), edit.getStringExtra("NOTE_ID_TAG"));
    }

    /** The list of the page the screen shows (the page goes in before the loading overlays). */
    static ListView pageList(android.app.Activity screen) {
        // The screen's content container holds the page first, and the page holds the list first.
        ViewGroup page = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.activity_content)).getChildAt(0);
        return (ListView) page.getChildAt(0);
    }

    private long historyRows() {
        PaperDatabaseHelper helper = new PaperDatabaseHelper(app);
        // The helper is closed in finally, so a failed count does not leave the database open
        // between polls.
        try {
            return DatabaseUtils.queryNumEntries(helper.getReadableDatabase(), "recentlyread");
        } finally {
            helper.close();
        }
    }

    @Test
    public void theReadingHistoryListsWhatWasReadAndDownloadedLatestFirst() throws Exception {
        DownloadData magazine = new DownloadData();
        magazine.contentId = "300000004";
        magazine.contentType = "3";
        magazine.chapterName = "2014年第5期";
        // a download finished (DownloadContentService), then the reader opened a book
        RecentlyReadHelper.addRecord(app, magazine, "科学月刊", RecentlyReadType.NOTIFICATION_DOWNLOAD);
        // The 5 ms pause gives the book's record a later time than the magazine's, so the
        // latest-first order cannot tie.
        Thread.sleep(5);
        final DownloadData book = new DownloadData();
        book.contentId = "300000001";
        book.contentName = "山间小路";
        book.contentType = "1";
        book.chapterId = "300000001002";
        book.chapterName = "第二章 溪边";
        // The task's record is kept without the test waiting on it, so historyRows is polled until
        // both rows exist.
        new RecentlyReadTask(app, () -> book);
        waitFor("read kept", () -> historyRows() == 2);

        RecentlyReadMoreActivity history = Robolectric.buildActivity(RecentlyReadMoreActivity.class,
                new Intent().setClassName(app, RecentlyReadMoreActivity.class.getName())).setup().get();
        ListView list = pageList(history);
        // Row 0 is the book read last; row 1 is the download kept before it.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("山间小路: 第二章 溪边", row(list, 0));
        assertEquals("科学月刊: 2014年第5期", row(list, 1));
        assertEquals(false, history.getCancelButton().isShown());
        // Clicking the magazine row is expected to open the magazine reader with its content id.
        shadowOf(list).performItemClick(1);
        Intent open = shadowOf(history).getNextStartedActivity();
        assertEquals("com.obletec.bplusc.reader.mag.MagazineReader", open.getComponent().getClassName());
        assertEquals("300000004", open.getStringExtra("CONTENT_ID_TAG"));
    }

    @Test
    public void theSecurityQuestionIsSet() throws Exception {
        final MySpaceSetSecurityQuestionActivity set = Robolectric.buildActivity(MySpaceSetSecurityQuestionActivity.class,
                new Intent().setClassName(app, MySpaceSetSecurityQuestionActivity.class.getName())).setup().get();
        // The current question comes from the server for this account, so the field is polled
        // until it shows it.
        waitFor("current question", () -> "我的小学名称".equals(text(set, R.id.question)));
        type(set, R.id.question, "我的第一本书");
        type(set, R.id.answer, "山间小路");
        click(set, R.id.submit);
        // The appearance of the complete view is taken as the sign that the save was answered.
        waitFor("set", () -> set.findViewById(R.id.complete) != null);
        assertEquals("我的第一本书", text(set, R.id.question));
        // Both the question and the answer are checked on the account's stored user element.
        assertEquals("我的第一本书", server.getStore().user("13800138000").getAttribute("question"));
        assertEquals("山间小路", server.getStore().user("13800138000").getAttribute("answer"));
    }
}
