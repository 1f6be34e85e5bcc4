/*
 * Requests one chapter of a book through ChapterListPresenter, using the service and server set up
 * by DownloadTestSupport, and parses the reply with ChapterInfoParser. The checks cover the ids
 * and names of the chapter and its neighbours, the text, and the page arithmetic. There is a
 * single page whose length equals the text, positions map to page 0 up to the last character and
 * to -2 past the end, and a null tree parses to null.
 */
package com.obletec.bplusc.presenter.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.service.DownloadTestSupport;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.response.ResponseTree;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChapterInfoParserTest extends DownloadTestSupport {

    @Test
    public void aChapterReplyGivesItsTextPagesAndNeighbours() throws Exception {
        final List<Message> replies = new ArrayList<Message>();
        Handler handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                // Copied because the original message is recycled once handling returns.
                replies.add(Message.obtain(msg));
            }
        };
        Bundle request = new Bundle();
        request.putString("contentId", "300000903");
        request.putString("catalogId", "300000903002");
        new ChapterListPresenter(app, handler).sendRequest(request);
        // waitFor, from DownloadTestSupport, pumps the main looper until the reply arrives.
        waitFor("the chapter", () -> !replies.isEmpty());

        assertEquals(ChapterListPresenter.REQUEST_CODE, replies.get(0).what);
        ChapterInfo chapter = ChapterInfoParser.parse((ResponseTree) replies.get(0).obj);
        assertEquals("300000903002", chapter.getChapterId());
        assertEquals("300000903001", chapter.getPrevChapterId());
        assertEquals("第三章 灯会", chapter.getNextChapterName());
        assertEquals("小城故事", chapter.getBookName());
        String text = chapter.getContent();
        assertTrue(text.startsWith("渡船每天只开三班。"));
        assertEquals(1, chapter.getPageCount());
        assertEquals(text.length(), chapter.getTotalLength());
        // Trace: with text length n, position n - 1 is the last character and falls on page 0,
        // while position n is one past the end and yields -2.
        assertEquals(0, chapter.getPageIndexByPosition(text.length() - 1));
        assertEquals(-2, chapter.getPageIndexByPosition(text.length()));
        assertTrue(chapter.hasPage(0));
        assertFalse(chapter.hasPage(1));
        // A null tree gives null rather than throwing.
        assertNull(ChapterInfoParser.parse(null));
    }
}
