/*
 * Shows a list block of paper books with two text lines per item, handing the title, items and
 * listeners to ItemListBlockView.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.view.View;
import android.widget.AbsListView;

import com.obletec.bplusc.reader.ui.block.ItemListBlockView;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.MoreActionView.ContentItem;

import java.util.ArrayList;

/**
 * A block of paper books (block type 29): name and author, then price (from the lowest price when
 * there are several), discount and sale state.
 */
public class PaperBlockView extends ItemListBlockView {

    public PaperBlockView(Context context, String title, ArrayList items, String categoryCode,
            View.OnClickListener clickListener, AbsListView.OnScrollListener scrollListener, int totalRecords,
            String pageId, String blockId) {
        super(context, title, items, 1, clickListener, scrollListener);
    }

    @Override
    protected String[] text(ContentItem item) {
        // minBookPrice is used when present, so an item with several prices shows its lowest.
        // Otherwise bookPrice is used, and a null price reaches join as null without being
        // formatted.
        String price = item.minBookPrice != null ? item.minBookPrice : item.bookPrice;
        return new String[] { join(item.title, item.authorName),
                join(join(price == null ? null : UrlChecker.formatPrice(price), item.extraInfo), item.saleStatus) };
    }
}
