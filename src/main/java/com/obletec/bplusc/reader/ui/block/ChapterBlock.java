/*
 * Keeps a volume's chapters, a set of checked chapter ids and a few modes, and rebuilds every row
 * whenever any of them changes: each state setter ends in refreshRows, which asks the inner
 * adapter for fresh row views. A tap goes through RowClickListener to onRowClicked, which either
 * toggles the chapter's box and tells the selection listener, or opens the chapter. The details
 * from setContentInfo and setFascicleId go into the open intent and into the download items, so
 * set them before rows can be tapped. Downloaded chapters can never be checked.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ChapterSelectionListener;
import com.obletec.bplusc.reader.DownloadChapterItem;
import com.obletec.bplusc.reader.ListeningBookCallback;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashSet;

/**
 * One volume of a chapter list: its title line and a row per chapter. A tap on a row opens the
 * chapter: in a reader's chapter panel (from "CHAPTER_LIST_VIEW") the reader is handed the chapter,
 * elsewhere the reader of the content type is started. A selectable block (batch download) shows a
 * box per chapter not yet downloaded; the reader's panel shows the boxes only in its edit mode.
 */
public class ChapterBlock extends BlockView implements SkinUpdatable
{
    /** Caller of the reader's chapter panel. */
    public static final String FROM_READER = "CHAPTER_LIST_VIEW";

    /** Set by the chapter lists that show the block; kept for their checks. */
    public boolean inChapterList = false;

    /** The volume's title line. */
    public TextView headerView;

    /** The volume's title. */
    public String title;

    final String bookName;

    final String contentId;

    final String contentType;

    final String pageId;

    final String blockId;

    /**
     * Compared with FROM_READER to set the initial edit mode and to choose between handing the
     * chapter to the reader and starting a reader activity.
     */
    final String from;

    /**
     * Boxes appear only while both this and editMode are true; updateChapters can change it.
     */
    boolean selectable;

    /**
     * When true, every opened chapter is marked as downloaded in the intent, whatever its own
     * state.
     */
    final boolean downloadFlag;

    final boolean fromOffline;

    /**
     * Starts as the constructor's logo; setContentInfo replaces it only with a non-null value.
     */
    String bigLogo;

    /**
     * Null until setContentInfo is called; the book name takes its place in the intent and in the
     * download items.
     */
    String contentName;

    String authorName;

    String chargeMode;

    String fascicleId;

    /**
     * The row whose chapter id equals this one gets the clicked title colour.
     */
    String currentChapterId;

    boolean editMode;

    /**
     * Never null, because both the constructor and updateChapters replace null with an empty list;
     * its elements are read as ChapterItem.
     */
    ArrayList chapters;

    /** Ids of the chapters whose box is checked. */
    final HashSet checked = new HashSet();

    /**
     * Told of box changes made by taps and by setAllSelected, but not of those made by
     * updateChapterState.
     */
    ChapterSelectionListener selectListener;

    /**
     * Final and set once in the constructor, before refreshRows first runs.
     */
    private final LinearLayout rowsLayout;

    public ChapterBlock(Context context, String bookName, String title, ArrayList chapters, String contentId,
            boolean selectable, boolean downloadFlag, String contentType, String bigLogo, boolean fromOffline,
            String from)
    {
        // Delegates with null page and block ids, and these nulls then go into the open intent.
        this(context, bookName, title, chapters, contentId, selectable, downloadFlag, contentType, bigLogo,
                fromOffline, null, null, from);
    }

    public ChapterBlock(Context context, String bookName, String title, ArrayList chapters, String contentId,
            boolean selectable, boolean downloadFlag, String contentType, String bigLogo, boolean fromOffline,
            String pageId, String blockId, String from)
    {
        super(context);
        this.bookName = bookName;
        this.title = title;
        this.chapters = chapters != null ? chapters : new ArrayList();
        this.contentId = contentId;
        this.selectable = selectable;
        this.downloadFlag = downloadFlag;
        this.contentType = contentType;
        this.bigLogo = bigLogo;
        this.fromOffline = fromOffline;
        this.pageId = pageId;
        this.blockId = blockId;
        this.from = from;
        // the chapter list page always offers its boxes, the reader's panel only while editing
        editMode = !FROM_READER.equals(from);
        // The adapter must exist before refreshRows runs at the end of the constructor, because
        // the rows are built from it.
        adapter = new ChapterRowAdapter(this);

        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        int pad = dp(8);
        headerView = new TextView(context);
        headerView.setText(title);
        headerView.setPadding(pad, pad, pad, pad);
        // The title line fills the width and has a fixed height of 36dp.
        headerView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, dp(36)));
        layout.addView(headerView);
        rowsLayout = new LinearLayout(context);
        rowsLayout.setOrientation(LinearLayout.VERTICAL);
        layout.addView(rowsLayout);
        view = layout;
        refreshRows();
        updateUIResource();
    }

    final int dp(int value)
    {
        // Converts dp to pixels by density and truncates, so 10dp at density 1.5 gives 15 pixels
        // and 8dp gives 12.
        return (int) (value * context.getResources().getDisplayMetrics().density);
    }

    /** Builds the rows again from the chapters and their state. */
    final void refreshRows()
    {
        // Returns quietly when the layout or context is missing, for example if called before the
        // constructor has assigned rowsLayout.
        if (rowsLayout == null || context == null)
        {
            return;
        }
        // Every row is rebuilt from scratch with no convertView, so each state change costs work
        // in proportion to the chapter count.
        rowsLayout.removeAllViews();
        for (int i = 0; i < adapter.getCount(); i++)
        {
            rowsLayout.addView(adapter.getView(i, null, rowsLayout));
        }
    }

    final boolean showsBoxes()
    {
        return selectable && editMode;
    }

    final ChapterItem chapterAt(int position)
    {
        return (ChapterItem) chapters.get(position);
    }

    /** Book name, author, cover and charge mode handed on to the reader and to downloads. */
    public final void setContentInfo(String contentName, String authorName, String bigLogo, String chargeMode)
    {
        this.contentName = contentName;
        this.authorName = authorName;
        if (bigLogo != null)
        {
            this.bigLogo = bigLogo;
        }
        this.chargeMode = chargeMode;
    }

    public final void setSelectListener(ChapterSelectionListener listener)
    {
        selectListener = listener;
    }

    public final void setFascicleId(String fascicleId)
    {
        this.fascicleId = fascicleId;
    }

    /** The chapter shown in the reader is marked. */
    public final void setCurrentChapter(String chapterId)
    {
        currentChapterId = chapterId;
        // Rebuilding the rows moves the highlight at once.
        refreshRows();
    }

    public final void setEditMode(boolean editMode)
    {
        this.editMode = editMode;
        // Switching modes shows or hides the boxes at once; the checked ids are kept, so leaving
        // and re-entering edit mode brings the ticks back.
        refreshRows();
    }

    /** Puts other chapters in the rows, with a new title (batch selection starts again). */
    public final void updateChapters(ArrayList chapters, boolean selectableRows, String title)
    {
        this.chapters = chapters != null ? chapters : new ArrayList();
        this.title = title;
        selectable = selectableRows;
        headerView.setText(title);
        // The old checks are dropped because their ids belong to the chapters being replaced.
        checked.clear();
        refreshRows();
    }

    /** Whether every chapter that can still be downloaded is checked. */
    public final boolean isAllSelected()
    {
        // Downloaded chapters are skipped, so the answer is true for an empty list or for a list
        // where every chapter is downloaded.
        for (int i = 0; i < chapters.size(); i++)
        {
            ChapterItem item = chapterAt(i);
            if (!item.isDownloaded() && !checked.contains(item.getChapterId()))
            {
                return false;
            }
        }
        return true;
    }

    /** Checks or clears one chapter's box (as another block asked); the listener is not told. */
    public final void updateChapterState(String chapterId, boolean state)
    {
        for (int i = 0; i < chapters.size(); i++)
        {
            ChapterItem item = chapterAt(i);
            // Downloaded chapters cannot be checked. The loop does not stop at the first match, so
            // an id that appears twice updates both rows and rebuilds once per match.
            if (item.getChapterId() != null && item.getChapterId().equals(chapterId) && !item.isDownloaded())
            {
                if (state)
                {
                    checked.add(chapterId);
                }
                else
                {
                    checked.remove(chapterId);
                }
                refreshRows();
            }
        }
    }

    /** A chapter's download finished: its box goes away. */
    public final void setChapterDownloaded(String chapterId)
    {
        for (int i = 0; i < chapters.size(); i++)
        {
            ChapterItem item = chapterAt(i);
            if (item.getChapterId() != null && item.getChapterId().equals(chapterId))
            {
                // Marks the item object itself, so it keeps reporting downloaded across rebuilds
                // and for as long as the same item objects are in use.
                item.setDownloaded();
                checked.remove(chapterId);
                refreshRows();
            }
        }
    }

    /** Checks or clears every chapter not yet downloaded, telling the listener of each. */
    public final void setAllSelected(boolean selected)
    {
        for (int i = 0; i < chapters.size(); i++)
        {
            ChapterItem item = chapterAt(i);
            if (item.isDownloaded())
            {
                continue;
            }
            if (selected)
            {
                checked.add(item.getChapterId());
            }
            else
            {
                checked.remove(item.getChapterId());
            }
            if (selectListener != null)
            {
                // The listener is called once for every chapter not yet downloaded, even one
                // already in the wanted state, so five such chapters give five calls.
                selectListener.onChapterChecked(toDownloadItem(item), selected);
            }
        }
        // The rows are rebuilt once after the loop rather than once per chapter.
        refreshRows();
    }

    /** What the batch download needs of a chapter. */
    final DownloadChapterItem toDownloadItem(ChapterItem item)
    {
        // size is left empty, and the content name falls back to the book name when setContentInfo
        // was never called.
        DownloadChapterItem d = new DownloadChapterItem();
        d.chapterId = item.getChapterId();
        d.chapterName = item.getChapterName();
        d.contentName = contentName != null ? contentName : bookName;
        d.authorName = authorName;
        d.bigLogo = bigLogo;
        d.chargeMode = chargeMode;
        d.size = "";
        return d;
    }

    /** A tap on a row: its box while picking, otherwise the chapter is opened. */
    final void onRowClicked(int position)
    {
        ChapterItem item = chapterAt(position);
        if (showsBoxes())
        {
            // While boxes show, a downloaded chapter ignores taps entirely and does not open
            // either.
            if (item.isDownloaded())
            {
                return;
            }
            // Toggles the box: a checked id is removed and an unchecked one is added.
            boolean nowChecked = !checked.contains(item.getChapterId());
            if (nowChecked)
            {
                checked.add(item.getChapterId());
            }
            else
            {
                checked.remove(item.getChapterId());
            }
            // The checked set and the rows are updated before the listener is told.
            refreshRows();
            if (selectListener != null)
            {
                selectListener.onChapterChecked(toDownloadItem(item), nowChecked);
            }
            return;
        }
        openChapter(item);
    }

    /** The reader class of a content type: 2 comic, 3 magazine, 5 audio book, else text. */
    static String readerClass(String contentType)
    {
        // A null type fails every comparison, so it also gets the text reader.
        if ("2".equals(contentType))
        {
            return "com.obletec.bplusc.reader.comic.ComicReader";
        }
        if ("3".equals(contentType))
        {
            return "com.obletec.bplusc.reader.mag.MagazineReader";
        }
        if ("5".equals(contentType))
        {
            return "com.obletec.bplusc.reader.listeningbook.ListeningBookActivity";
        }
        return "com.obletec.bplusc.reader.book.BookReader";
    }

    final void openChapter(ChapterItem item)
    {
        Intent intent = new Intent();
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", item.getChapterId());
        intent.putExtra("CHAPTER_NAME_TAG", item.getChapterName());
        intent.putExtra("BOOKNAME_TAG", contentName != null ? contentName : bookName);
        intent.putExtra("AUTHOR_NAME_TAG", authorName);
        intent.putExtra("BIG_LOGO_TAG", bigLogo);
        intent.putExtra("CHARGEMODE", chargeMode);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("FASCICLE_ID_TAG", fascicleId);
        // The chapter counts as downloaded when the whole block was built as downloaded or when
        // the chapter itself is.
        intent.putExtra("DOWNLOAD_FLAG", downloadFlag || item.isDownloaded());
        intent.putExtra("COME_FROM_OFFLINE", fromOffline);
        // The intent goes to the hosting reader only when the context itself implements the
        // callback; otherwise even the reader's panel starts a new reader activity.
        if (FROM_READER.equals(from) && context instanceof ListeningBookCallback)
        {
            ListeningBookCallback reader = (ListeningBookCallback) context;
            // The panel is hidden before the reader switches chapters.
            reader.hideChapterList();
            reader.handleIntent(intent);
        }
        else
        {
            // The target class is chosen by content type, so type "5" starts the listening book
            // activity.
            intent.setClassName(context, readerClass(contentType));
            context.startActivity(intent);
        }
    }

    @Override
    public void updateUIResource()
    {
        headerView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        headerView.setBackgroundColor(ThemeResources.getColor(R.color.chapterlist_interal_line));
        // Rows read their colours while they are rebuilt, so rebuilding them is how they follow a
        // skin switch.
        refreshRows();
    }

    /** One row per chapter: its box (while picking), its name and whether it is downloaded. */
    static final class ChapterRowAdapter extends BaseAdapter
    {
        /**
         * The adapter reads the block's chapters, checked set and modes live, so it never holds a
         * copy that could go stale.
         */
        private final ChapterBlock block;

        ChapterRowAdapter(ChapterBlock block)
        {
            this.block = block;
        }

        @Override
        public int getCount()
        {
            return block.chapters.size();
        }

        @Override
        public Object getItem(int position)
        {
            return block.chapters.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent)
        {
            // Builds a new row on every call and ignores convertView, which refreshRows passes as
            // null anyway.
            Context context = block.context;
            ChapterItem item = block.chapterAt(position);
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(LinearLayout.HORIZONTAL);
            int pad = block.dp(10);
            row.setPadding(pad, pad, pad, pad);
            CheckBox box = new CheckBox(context);
            // The box takes neither clicks nor focus, so a tap anywhere on the row reaches the
            // row's listener, and onRowClicked does the toggling.
            box.setClickable(false);
            box.setFocusable(false);
            box.setChecked(block.checked.contains(item.getChapterId()));
            // The box shows only while boxes are on and only for chapters not yet downloaded; its
            // tick comes from the checked set.
            box.setVisibility(block.showsBoxes() && !item.isDownloaded() ? View.VISIBLE : View.GONE);
            row.addView(box);
            TextView name = new TextView(context);
            name.setText(item.getChapterName());
            boolean current = item.getChapterId() != null && item.getChapterId().equals(block.currentChapterId);
            name.setTextColor(ThemeResources.getColor(current ? R.color.booklist_title_click_color
                    : R.color.booklist_title_unclick_color));
            // A zero width with weight 1 lets the name take the remaining width, which pushes the
            // downloaded label to the row's end.
            row.addView(name, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
            if (item.isDownloaded())
            {
                TextView state = new TextView(context);
                state.setText(R.string.chapterlist_downloaded);
                state.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
                row.addView(state);
            }
            // The stored position stays valid because the rows are rebuilt whenever the chapter
            // list changes.
            row.setOnClickListener(new RowClickListener(block, position));
            return row;
        }
    }

    /**
     * A named static listener that holds its block and row position, and forwards the position to
     * onRowClicked on a tap.
     */
    static final class RowClickListener implements View.OnClickListener
    {
        private final ChapterBlock block;

        private final int position;

        RowClickListener(ChapterBlock block, int position)
        {
            this.block = block;
            this.position = position;
        }

        @Override
        public void onClick(View v)
        {
            block.onRowClicked(position);
        }
    }
}
