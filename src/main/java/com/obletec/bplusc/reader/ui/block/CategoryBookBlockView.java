/*
 * Shows books in a single-column list that forwards the caller's click and scroll listeners to the
 * base view. The row lines are the title, then the author name joined with the catalog name.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of books with their category (block type 28): name, then author and category.
 */
public class CategoryBookBlockView extends ItemListBlockView {

    public CategoryBookBlockView(Context context, String title, ArrayList items, String categoryCode,
            View.OnClickListener clickListener, AbsListView.OnScrollListener scrollListener, int totalRecords,
            String pageId, String blockId) {
        super(context, title, items, 1, clickListener, scrollListener);
    }

    /**
     * The returned strings are the row's lines in order.
     */
    @Override
    protected String[] text(ContentItem item) {
        return new String[] { item.title, join(item.authorName, item.catalogName) };
    }
}
