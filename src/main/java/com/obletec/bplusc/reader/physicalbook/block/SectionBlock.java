/*
 * Builds a column with the volume title and one line per name in chapterTitles, all kept in lines
 * for repainting. The preview constructor runs the full one first and then appends a "more" line.
 * Tapping that line removes it and appends the names in chapters from index chapterTitles.size()
 * on. So chapterTitles must be the leading names of chapters, in order, or names are skipped or
 * repeated.
 */
package com.obletec.bplusc.reader.physicalbook.block;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.presenter.model.ChapterEntry;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * One volume of the book's table of contents: its name and chapter names. The preview form shows
 * the first names only, with a line that opens the whole volume.
 */
public class SectionBlock extends BlockView implements SkinUpdatable
{
    private final LinearLayout layout;

    private final TextView titleView;

    private final ArrayList<TextView> lines = new ArrayList<TextView>();

    /**
     * Set only by the preview constructor and null again once tapped; updateUIResource checks it
     * for null.
     */
    private TextView moreView;

    /** The whole volume. */
    public SectionBlock(Context context, String volumeName, List<String> chapterTitles, List<ChapterEntry> chapters,
            String pageId, String blockId)
    {
        super(context);
        layout = ShopBlockViews.column(context);
        titleView = ShopBlockViews.title(context, layout, volumeName);
        addLines(chapterTitles);
        view = layout;
        updateUIResource();
    }

    /** The preview of a volume: chapterTitles are its first names, chapters all of them. */
    public SectionBlock(Context context, String volumeName, List<String> chapterTitles, final List<ChapterEntry> chapters,
            String pageId, String blockId, byte preview)
    {
        // The full constructor builds the title and the first lines and paints them before the
        // more line exists.
        this(context, volumeName, chapterTitles, chapters, pageId, blockId);
        moreView = ShopBlockViews.line(context, layout, context.getString(R.string.shop_volume_more));
        // Counted once, at construction: with 5 titles shown and 12 chapters, the tap adds the
        // names at indices 5 to 11.
        final int shown = chapterTitles.size();
        moreView.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Removed before the new lines are added, so they take its place at the end of the
                // column.
                layout.removeView(moreView);
                ArrayList<String> rest = new ArrayList<String>();
                for (int i = shown; i < chapters.size(); i++)
                {
                    rest.add(chapters.get(i).getName());
                }
                addLines(rest);
                // Cleared so updateUIResource no longer paints the removed view; with the view
                // gone, it cannot be tapped again.
                moreView = null;
                // Paints the new lines together with the ones already shown.
                updateUIResource();
            }
        });
        // Painted again so the new more line gets its gray color; the full constructor's paint ran
        // before the line existed.
        updateUIResource();
    }

    private void addLines(List<String> names)
    {
        for (String name : names)
        {
            // Each line goes into both layout and lines, so the two stay in step.
            lines.add(ShopBlockViews.line(context, layout, name));
        }
    }

    @Override
    public void updateUIResource()
    {
        ShopBlockViews.paintTitle(titleView);
        for (TextView line : lines)
        {
            ShopBlockViews.paintLine(line);
        }
        if (moreView != null)
        {
            moreView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        }
    }
}
