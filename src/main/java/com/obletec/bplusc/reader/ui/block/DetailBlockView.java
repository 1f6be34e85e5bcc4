/*
 * Shows each content as a two-line row in a single-column list: the name, then a detail line. The
 * first constructor passes on the click and scroll listeners. The second passes neither, so its
 * rows take no taps and scrolling is not reported.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of contents with their details (block types 4 and 13): name, then author and
 * description.
 */
public class DetailBlockView extends ItemListBlockView {

    public DetailBlockView(Context context, String title, ArrayList items, View.OnClickListener clickListener,
            AbsListView.OnScrollListener scrollListener, int totalRecords, String pageId, String blockId) {
        // One column makes the base class build a list rather than a grid.
        super(context, title, items, 1, clickListener, scrollListener);
    }

    public DetailBlockView(Context context, String title, ArrayList items, String pageId, String blockId) {
        super(context, title, items, 1, null, null);
    }

    @Override
    protected String[] text(ContentItem item) {
        // Example: author "A" and description null give the detail "A"; both null give null, which
        // hides the detail line.
        return new String[] { item.title, join(item.authorName, item.description) };
    }
}
