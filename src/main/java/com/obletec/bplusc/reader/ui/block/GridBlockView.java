/*
 * Shows only each item's author name in a three-column grid, with no detail line and no click or
 * scroll listener.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of names in a grid (block type 23), three to a row.
 */
public class GridBlockView extends ItemListBlockView {

    public GridBlockView(Context context, String title, ArrayList items, String categoryCode, String blockId) {
        // Three columns make the base class build a FullGridView.
        super(context, title, items, 3, null, null);
    }

    @Override
    protected String[] text(ContentItem item) {
        // The detail is always null, so the second text view of every cell stays GONE.
        return new String[] { item.authorName, null };
    }
}
