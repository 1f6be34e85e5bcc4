/*
 * Shows catalog items as a single-column list with no click or scroll listener. Each row's first
 * line is the title, and the second joins the author name with the description.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of catalogs (block type 3): catalog name, then its leading name and recommendation.
 */
public class CatalogBlockView extends ItemListBlockView {

    public CatalogBlockView(Context context, String title, ArrayList items, String categoryCode, int kind,
            String pageId, String blockId) {
        super(context, title, items, 1, null, null);
    }

    @Override
    protected String[] text(ContentItem item) {
        return new String[] { item.title, join(item.authorName, item.description) };
    }
}
