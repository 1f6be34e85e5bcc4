/*
 * Shows a ranking as an item list with one item per row. ItemListBlockView builds the rows and
 * takes each row's texts from text(), which gives the item's authorName above its description.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A ranking block (block type 2): the ranked names with their recommendation.
 */
public class RankBlockView extends ItemListBlockView {

    public RankBlockView(Context context, String title, ArrayList items, String categoryCode, int totalRecords,
            AbsListView.OnScrollListener scrollListener, View.OnClickListener clickListener, String pageId,
            String blockId) {
        // 1 is the per-row count, where TagBlockView passes 3. The click listener goes before the
        // scroll listener in the base constructor's order.
        super(context, title, items, 1, clickListener, scrollListener);
    }

    @Override
    protected String[] text(ContentItem item) {
        return new String[] { item.authorName, item.description };
    }
}
