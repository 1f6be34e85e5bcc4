/*
 * build reads every BlockList.Block node of the reply tree once and makes one view per block, in
 * the server's order. A block whose type is "search" becomes a SearchHeader, and any other becomes
 * a BookListBlock built from its ContentList.Content children. Every book row carries catalogId,
 * otherId and its block id into the intent that opens the paper book page, so these constructor
 * values apply to the whole page. refreshAction and the refresh flag only appear in a debug log.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * Turns a catalog page (Response.GetCatalogInfoRsp.BlockList.Block) into block views, in the
 * server's order: a "search" block becomes a SearchHeader, every other block a list of its books,
 * each opening the paper book page.
 */
public class BlockListBuilder
{
    private final Context context;

    private final ResponseTree tree;

    private final String catalogId;

    private final String otherId;

    private final String refreshAction;

    private final Handler handler;

    /**
     * @param otherId the page the catalog is shown on, passed on as the books' page id
     * @param refreshAction the broadcast the page reloads on
     */
    public BlockListBuilder(Context context, ResponseTree tree, String catalogId, String otherId, String refreshAction,
            Handler handler)
    {
        this.context = context;
        this.tree = tree;
        this.catalogId = catalogId;
        this.otherId = otherId;
        this.refreshAction = refreshAction;
        this.handler = handler;
    }

    /**
     * The block views; empty when the reply holds no block.
     *
     * @param refresh whether the page is reloading (logged only)
     */
    public ArrayList build(String tag, Boolean refresh)
    {
        ArrayList<BlockView> blocks = new ArrayList<BlockView>();
        for (ResponseNode block : ResponseValues.nodes(tree, "BlockList.Block"))
        {
            String blockId = ResponseValues.value(block, "blockId");
            if ("search".equals(ResponseValues.value(block, "blockType")))
            {
                // The search header gets this page's catalog id and the block id, and its search
                // type is read from the block as a number, with 3 passed to parseInt alongside the
                // raw text.
                blocks.add(new SearchHeader(context, catalogId, UrlChecker.parseInt(
                        ResponseValues.value(block, "searchType"), 3), blockId, "", false));
            }
            else
            {
                // The book rows follow the order of the block's ContentList.Content children.
                blocks.add(new BookListBlock(ResponseValues.value(block, "blockName"), blockId,
                        block.getChildren("ContentList.Content")));
            }
        }
        // This log is the only place that reads refresh and refreshAction.
        Logger.debug(tag, "catalog " + catalogId + ": " + blocks.size() + " blocks, refresh " + refresh
                + ", reload on " + refreshAction);
        return blocks;
    }

    /**
     * A titled list of books; a tap on a book opens it.
     */
    final class BookListBlock extends BlockView implements SkinUpdatable
    {
        private final TextView titleView;

        /**
         * The rows are kept so that updateUIResource can recolour them after construction.
         */
        private final ArrayList<TextView> rows = new ArrayList<TextView>();

        BookListBlock(String title, final String blockId, ArrayList<ResponseNode> contents)
        {
            super(BlockListBuilder.this.context);
            // The block's view is a plain vertical layout: the title first, then one text row per
            // book.
            LinearLayout layout = new LinearLayout(context);
            layout.setOrientation(LinearLayout.VERTICAL);
            // 8dp scaled by density, giving 16 pixels at density 2.0; the title uses half of that
            // as its bottom padding.
            int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
            titleView = new TextView(context);
            titleView.setText(title);
            titleView.setPadding(pad, pad, pad, pad / 2);
            layout.addView(titleView);
            for (ResponseNode content : contents)
            {
                // Captured for each row, so every click listener opens its own book.
                final String contentId = ResponseValues.value(content, "contentId");
                TextView row = new TextView(context);
                String author = ResponseValues.value(content, "authorName");
                String price = ResponseValues.value(content, "price");
                // The row text is the content name, then the author and the price, each added with
                // two leading spaces only when present; the price is formatted and followed by the
                // price unit string.
                row.setText(ResponseValues.value(content, "contentName")
                        + (author == null ? "" : "  " + author)
                        + (price == null ? "" : "  " + UrlChecker.formatPrice(price)
                                + context.getString(R.string.paperbookprice_units_price)));
                row.setGravity(Gravity.CENTER_VERTICAL);
                row.setPadding(pad, pad, pad, pad);
                row.setTag(contentId);
                row.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(context, PhysicalBookAbstract.class);
                        intent.putExtra("CONTENT_ID_TAG", contentId);
                        intent.putExtra("SpecialArea_ID", catalogId);
                        intent.putExtra("PAGE_ID_TAG", otherId);
                        intent.putExtra("BLOCK_ID_TAG", blockId);
                        // Starting an activity from a context that is not an Activity needs
                        // FLAG_ACTIVITY_NEW_TASK, otherwise startActivity throws.
                        if (!(context instanceof android.app.Activity))
                        {
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        }
                        context.startActivity(intent);
                    }
                });
                layout.addView(row);
                rows.add(row);
            }
            view = layout;
            updateUIResource();
        }

        @Override
        public void updateUIResource()
        {
            // Colours are read from the current skin at call time, so this must run again after a
            // skin switch to recolour the title and every row.
            titleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            titleView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
            for (TextView row : rows)
            {
                row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
                row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
            }
        }
    }
}
