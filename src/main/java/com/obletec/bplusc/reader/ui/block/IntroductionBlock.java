/*
 * Builds a vertical column of a heading and the book's description, keeping both text views so
 * updateUIResource can recolour them. bookInfo must be non-null, since its description is read in
 * the constructor.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

/**
 * The introduction of a book page: a title and the book's description.
 */
public class IntroductionBlock extends BlockView implements SkinUpdatable
{
    private final TextView titleView;

    private final TextView textView;

    public IntroductionBlock(Context context, String title, BookInfo bookInfo, String pageId, String blockId)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Eight dp in pixels; the title uses half of it above and below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        layout.addView(titleView);
        textView = new TextView(context);
        textView.setText(bookInfo.getDescription());
        // A full bottom pad, e.g. 16 px at density 2.0, separates this block from the next.
        textView.setPadding(pad, pad / 2, pad, pad);
        layout.addView(textView);
        view = layout;
        // Called once the views exist, so the block opens in the current theme.
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        titleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        titleView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
        textView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    }
}
