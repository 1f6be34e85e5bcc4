/*
 * Builds a horizontal row with a fixed-size cover and a column of three text lines, stores it in
 * view, and then paints it. updateUIResource also works out the stock line from
 * bookInfo.getSaleStatus(): "1" shows in stock in green, any other value shows out of stock in
 * gray, and null hides the line. Because this runs again on every skin change, the stock line is
 * recomputed from bookInfo each time.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

/**
 * The head of the paper book page: the cover, the title, the author and whether the book is in
 * stock.
 */
public class BookInfoBlock extends BlockView implements SkinUpdatable
{
    private final ImageView coverView;

    private final TextView titleView;

    private final TextView authorView;

    private final TextView stockView;

    private final BookInfo bookInfo;

    public BookInfoBlock(Context context, String title, BookInfo bookInfo, String pageId, String blockId, Handler handler)
    {
        super(context);
        this.bookInfo = bookInfo;
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.HORIZONTAL);
        int pad = ShopBlockViews.dp(context, 8);
        row.setPadding(pad, pad, pad, pad);
        coverView = new ImageView(context);
        row.addView(coverView, new LinearLayout.LayoutParams(ShopBlockViews.dp(context, 60), ShopBlockViews.dp(context, 80)));
        LinearLayout text = ShopBlockViews.column(context);
        titleView = ShopBlockViews.line(context, text, title);
        // The author is read once here, with the prefix string in front; only the stock line is
        // rebuilt on a repaint.
        authorView = ShopBlockViews.line(context, text, context.getString(R.string.shop_author_prefix) + bookInfo.getAuthor());
        stockView = ShopBlockViews.line(context, text, "");
        // Width 0 with weight 1 lets the text column take all the width the cover leaves.
        row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        // view must be set before updateUIResource, which does nothing while it is null.
        view = row;
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        if (view == null)
        {
            return;
        }
        coverView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_bookshelf_defaultbook));
        ShopBlockViews.paintLine(titleView);
        // setTextSize(float) takes scaled pixels, so the title is 18 sp.
        titleView.setTextSize(18);
        authorView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        boolean inStock = "1".equals(bookInfo.getSaleStatus());
        // The text is always built, from the prefix plus the have-goods or none-goods string.
        stockView.setText(context.getString(R.string.shop_sale_status)
                + context.getString(inStock ? R.string.have_goods : R.string.none_goods));
        stockView.setTextColor(ThemeResources.getColor(inStock ? R.color.Unite_Green_Text : R.color.Unite_Gray_Text));
        // A null status still produces the out-of-stock text above, but the line is hidden.
        stockView.setVisibility(bookInfo.getSaleStatus() == null ? View.GONE : View.VISIBLE);
    }
}
