/*
 * Shows contents as two-line rows in one column, the name and then the author and description,
 * with optional click and scroll listeners. The block keeps its current page number, which the
 * constructor sets and setCurrentPage updates.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block shown as a list of contents (block type 1): name, then author and description; the
 * current page of the block is kept for its paging.
 */
public class ListBlockView extends ItemListBlockView {

    /**
     * The block's page number; this class only writes it.
     */
    private int currentPage;

    public ListBlockView(Context context, String title, ArrayList items, String categoryCode,
            View.OnClickListener clickListener, AbsListView.OnScrollListener scrollListener, int totalRecords,
            int pageCount, int currentPage, String pageId, String blockId) {
        // One column gives the full-height list; clickListener makes each row tappable, with the
        // item as its tag.
        super(context, title, items, 1, clickListener, scrollListener);
        this.currentPage = currentPage;
    }

    /**
     * Only stores the value; it does not reload or redraw the items.
     */
    public void setCurrentPage(int currentPage) {
        this.currentPage = currentPage;
    }

    @Override
    protected String[] text(ContentItem item) {
        // The detail line joins author and description with two spaces, or shows whichever is
        // non-null.
        return new String[] { item.title, join(item.authorName, item.description) };
    }
}
