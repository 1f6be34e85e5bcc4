/*
 * Stacks three prefixed text lines (publisher, ISBN and cp name) and a button in one column; the
 * button starts BookPublish with the book's contentId. The lines are kept in lines, so
 * updateUIResource can repaint them with ShopBlockViews.paintLine and restyle the button after a
 * skin change. The BookInfo values are read once, when the block is built; only contentId is read
 * again, on each tap.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.physicalbook.BookPublish;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The book's details on the paper book page: publisher, ISBN and the cp that sells it, with a
 * button to the full publishing details (BookPublish).
 */
public class DetailBlock extends BlockView implements SkinUpdatable
{
    private final ArrayList<TextView> lines = new ArrayList<TextView>();

    private final Button publishButton;

    public DetailBlock(Context context, final BookInfo bookInfo, String pageId, String blockId)
    {
        super(context);
        LinearLayout layout = ShopBlockViews.column(context);
        // Each line is a fixed prefix plus the value; string concatenation would turn a null value
        // into the text "null".
        lines.add(ShopBlockViews.line(context, layout, context.getString(R.string.bookabstract_publisher_2)
                + bookInfo.getPublisher()));
        lines.add(ShopBlockViews.line(context, layout, context.getString(R.string.bookabstract_isbn_prefix_2)
                + bookInfo.getIsbn()));
        lines.add(ShopBlockViews.line(context, layout, context.getString(R.string.shop_cp_prefix) + bookInfo.getCpName()));
        publishButton = new Button(context);
        publishButton.setText(R.string.shop_publish_info);
        publishButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // DetailBlock.this.context names the block's field rather than the constructor
                // parameter that is also called context.
                Intent intent = new Intent(DetailBlock.this.context, BookPublish.class);
                intent.putExtra("contentId", bookInfo.getContentId());
                DetailBlock.this.context.startActivity(intent);
            }
        });
        layout.addView(publishButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // view is set only after all children are added, and the block is then painted once.
        view = layout;
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        for (TextView line : lines)
        {
            ShopBlockViews.paintLine(line);
        }
        publishButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        publishButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
    }
}
