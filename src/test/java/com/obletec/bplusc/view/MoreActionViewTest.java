/*
 * Opens MoreActionView for one block and waits for its first page of items. It then checks that 20
 * items are shown out of two pages, makes the last row visible so paging turns on, and swipes up
 * to load the second page. Items are appended in place, so the list and the adapter both reach 25.
 * Finally a row click is shown to start BookChapterList. Results arrive from the server on worker
 * threads, so each step is polled with await.
 */
package com.obletec.bplusc.view;

import static org.robolectric.Shadows.shadowOf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import com.obletec.bplusc.reader.BookChapterList;

import com.obletec.bplusc.settings.ServerTestBase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MoreActionViewTest extends ServerTestBase {

    /**
     * Sends only DOWN and UP events, 100 ms apart at x = 100, from three quarters down the screen
     * to one quarter. For a height of 800 this is 600 to 200, which reads as an upward swipe.
     */
    private static void swipeUp(MoreActionView page) {
        long now = SystemClock.uptimeMillis();
        int height = page.getResources().getDisplayMetrics().heightPixels;
        page.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, height * 3 / 4, 0));
        page.dispatchTouchEvent(MotionEvent.obtain(now, now + 100, MotionEvent.ACTION_UP, 100, height / 4, 0));
    }

    @Test
    public void blockItemsComeTwentyToAPageAndTheLastSwipeBringsTheNextPage() throws Exception {
        Intent intent = new Intent(app, MoreActionView.class);
        intent.putExtra("blockID", "9001");
        intent.putExtra("blockType", "1");
        intent.putExtra("blockName", "新书推荐");
        final MoreActionView page = Robolectric.buildActivity(MoreActionView.class, intent).setup().get();
        // The block view is set only once the first reply has been handled; 20 items on the first
        // of 2 pages follow from that reply.
        assertTrue(await(() -> page.currentBlockView != null));
        assertEquals(20, page.itemList.size());
        assertEquals(2, page.pageCount);
        assertEquals("晨光里的小镇", ((MoreActionView.ContentItem) page.itemList.get(0)).title);

        // Lays out the list, so the last row counts as in sight and paging is enabled.
        ShadowLooper.idleMainLooper();
        assertTrue("the last row is in sight", page.pagingEnabled);
        swipeUp(page);
        // The second page appends 5 items: 20 + 5 = 25, with currentPage now 2 and the new items
        // at the end.
        assertTrue(await(() -> page.itemList.size() == 25));
        assertEquals(2, page.currentPage);
        assertEquals("春水", ((MoreActionView.ContentItem) page.itemList.get(24)).title);
        assertEquals(25, page.contentView.adapter.getCount());

        // a row opens the book's chapter list
        View row = new View(page);
        // The listener is handed a bare View whose tag is the first item, which is what a row
        // carries.
        row.setTag(page.itemList.get(0));
        page.itemClickListener.onClick(row);
        // The intent the click started is used to build the chapter list activity.
        BookChapterList list = Robolectric.buildActivity(BookChapterList.class,
                shadowOf(page).getNextStartedActivity()).setup().get();
        assertEquals("1", list.getIntent().getStringExtra("CONTENT_TYPE_TAG"));
    }
}
