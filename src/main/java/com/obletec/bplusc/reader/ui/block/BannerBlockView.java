/*
 * Shows banner items as a single-column item list that forwards the caller's click and scroll
 * listeners to the base view. Each row's first line joins title and description, and the second
 * joins author name and extra info.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of recommendation banners (block type 27): the two book names, then the catalog and its
 * count.
 */
public class BannerBlockView extends ItemListBlockView {

    public BannerBlockView(Context context, String title, ArrayList items, String categoryCode,
            View.OnClickListener clickListener, AbsListView.OnScrollListener scrollListener, int totalRecords,
            String pageId, String blockId) {
        super(context, title, items, 1, clickListener, scrollListener);
    }

    /**
     * Gives the row lines for one item in order, combining pairs of fields with the base class's
     * join.
     */
    @Override
    protected String[] text(ContentItem item) {
        return new String[] { join(item.title, item.description), join(item.authorName, item.extraInfo) };
    }
}
