/*
 * Builds a horizontal bar in code: a previous button, a page text that takes all the spare width,
 * and a next button. One click listener serves all three views. The buttons call the listener's
 * chapter methods. A tap on the text opens a dialog listing every page, and the pick is passed on
 * through seekToPage. The pager never moves currentPage itself; it changes only through
 * setPageInfo, which also enables or disables the buttons.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.melderio.client.R;

/**
 * The page bar under a paged chapter list: previous and next page and "page/pages"; a tap on the
 * page number offers every page to jump to. Pages are 1-based.
 */
public class ChapterPager extends LinearLayout implements SkinUpdatable
{
    private final PageChangeListener listener;

    private final Button prevButton;

    private final Button nextButton;

    private final TextView pageText;

    /**
     * Read by the picker and by the click listener. setPageCount keeps it at least 1.
     */
    int pageCount = 1;

    /**
     * The 1-based page shown. It is only ever set from setPageInfo.
     */
    int currentPage = 1;

    private int screenOrientation = 1;

    private String contentType;

    private boolean online = true;

    public ChapterPager(Context context, PageChangeListener listener)
    {
        super(context);
        this.listener = listener;
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        setPadding(pad, pad, pad, pad);
        // the lists copy these parameters before the bar has a parent
        setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        // A single listener is shared by the three views and tells them apart by identity.
        View.OnClickListener click = new PagerClickListener(this);
        prevButton = new Button(context);
        prevButton.setText(R.string.chapterlist_prev_page);
        prevButton.setOnClickListener(click);
        addView(prevButton);
        pageText = new TextView(context);
        pageText.setGravity(Gravity.CENTER);
        pageText.setOnClickListener(click);
        // A width of 0 with weight 1 lets the page text fill the space between the two buttons.
        addView(pageText, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        nextButton = new Button(context);
        nextButton.setText(R.string.chapterlist_next_page);
        nextButton.setOnClickListener(click);
        addView(nextButton);
        // The bar shows "1/1" until the list calls setPageCount and setPageInfo.
        showPage();
        updateUIResource();
    }

    private void showPage()
    {
        pageText.setText(currentPage + "/" + pageCount);
    }

    public final void setPageCount(int pageCount)
    {
        // A count below 1 is raised to 1, so 0 pages shows "…/1" and the picker never gets an
        // empty list.
        this.pageCount = Math.max(1, pageCount);
        showPage();
    }

    /**
     * The page shown; start and count are the list's first chapter and page size (kept by the list
     * for its requests).
     */
    public final void setPageInfo(int start, int count, int page)
    {
        // The page is not checked against pageCount. Page 1 of 5 disables only previous, page 5 of
        // 5 disables only next, and page 1 of 1 disables both.
        currentPage = page;
        showPage();
        setButtonsEnabled(page > 1, page < pageCount);
    }

    public final void setButtonsEnabled(boolean prevEnabled, boolean nextEnabled)
    {
        prevButton.setEnabled(prevEnabled);
        nextButton.setEnabled(nextEnabled);
    }

    /** 1 portrait, 2 landscape. */
    public final void setScreenOrientation(int orientation)
    {
        screenOrientation = orientation;
    }

    public final int getScreenOrientation()
    {
        return screenOrientation;
    }

    /** Narrow screens get narrower buttons. */
    public final void setScreenSize(int width, float density)
    {
        // Buttons are 96 dp wide but never more than a quarter of the screen: at density 2 on a
        // 320-pixel screen, min(192, 80) gives 80.
        int buttonWidth = Math.min((int) (96 * density), width / 4);
        prevButton.setWidth(buttonWidth);
        nextButton.setWidth(buttonWidth);
    }

    public final void setContentType(String contentType)
    {
        this.contentType = contentType;
    }

    public final void setOnline(boolean online)
    {
        this.online = online;
    }

    /** Offers the pages; the one picked goes to the list. */
    final void pickPage()
    {
        // The labels are "1" to pageCount, so item i in the dialog stands for page i + 1.
        CharSequence[] pages = new CharSequence[pageCount];
        for (int i = 0; i < pageCount; i++)
        {
            pages[i] = String.valueOf(i + 1);
        }
        new AlertDialog.Builder(getContext()).setTitle(R.string.fascicle_page_jump)
                .setItems(pages, new PagePickListener(this)).show();
    }

    @Override
    public void updateUIResource()
    {
        // Runs in the constructor and again on every skin update to recolour the background and
        // the page text.
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        pageText.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
    }

    static final class PagerClickListener implements View.OnClickListener
    {
        private final ChapterPager pager;

        PagerClickListener(ChapterPager pager)
        {
            this.pager = pager;
        }

        @Override
        public void onClick(View v)
        {
            // Views are matched by identity: a click on either button goes straight to the
            // listener, even when that button is disabled.
            if (v == pager.prevButton)
            {
                pager.listener.gotoPrevChapter();
            }
            else if (v == pager.nextButton)
            {
                pager.listener.gotoNextChapter();
            }
            else if (pager.pageCount > 1)
            {
                // Reached only for the page text, and it opens the picker only when there is more
                // than one page.
                pager.pickPage();
            }
        }
    }

    static final class PagePickListener implements DialogInterface.OnClickListener
    {
        private final ChapterPager pager;

        PagePickListener(ChapterPager pager)
        {
            this.pager = pager;
        }

        @Override
        public void onClick(DialogInterface dialog, int which)
        {
            // which is the 0-based item, so picking the third item asks for page 3. The page shown
            // at that moment is passed along with it.
            pager.listener.seekToPage(which + 1, pager.currentPage);
        }
    }
}
