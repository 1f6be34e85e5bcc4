/*
 * Builds a vertical column of a title, one line per chapter and a closing "more" line, and keeps
 * the text views so they can be recoloured. Each chapter line is the chapter name formatted into a
 * string resource. The "more" line is always created and only its visibility depends on showMore.
 * With an empty chapter list the block shows the title alone, plus the "more" line when asked.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The table of contents of a book page: a title, the first chapters and, when the book has more,
 * a "more" line.
 */
public class ContentListBlock extends BlockView implements SkinUpdatable
{
    private final TextView titleView;

    /**
     * Kept only so updateUIResource can recolour each chapter line; it fills in the same order as
     * the layout.
     */
    private final ArrayList<TextView> lines = new ArrayList<TextView>();

    private final TextView moreView;

    public ContentListBlock(Context context, String title, List<ChapterItem> chapters, boolean showMore)
    {
        super(context);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Eight dp in pixels; vertical padding uses half, e.g. density 1.5 gives 12 px left and
        // right and 6 px above and below.
        int pad = (int) (8 * context.getResources().getDisplayMetrics().density);
        titleView = new TextView(context);
        titleView.setText(title);
        titleView.setPadding(pad, pad / 2, pad, pad / 2);
        layout.addView(titleView);
        for (ChapterItem chapter : chapters)
        {
            TextView line = new TextView(context);
            // The chapter name fills the argument of the format string, so the resource decides
            // the wording around it.
            line.setText(context.getString(R.string.shop_chapter_number, chapter.getChapterName()));
            line.setPadding(pad, pad / 2, pad, pad / 2);
            layout.addView(line);
            lines.add(line);
        }
        moreView = new TextView(context);
        moreView.setText(R.string.more_content);
        // The bottom padding is the full value, closing the block with a larger gap than the lines
        // between.
        moreView.setPadding(pad, pad / 2, pad, pad);
        // GONE takes the line out of the layout entirely, so a hidden "more" leaves no empty
        // space.
        moreView.setVisibility(showMore ? TextView.VISIBLE : TextView.GONE);
        layout.addView(moreView);
        view = layout;
        // Runs after every view exists, because updateUIResource touches the title, each line and
        // moreView.
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        titleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        titleView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.block_title_bg));
        for (TextView line : lines)
        {
            line.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        }
        moreView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
    }
}
