/*
 * Lists the articles of one magazine issue as tappable lines, one per chapter entry. Each line
 * gets its own ArticleClickListener holding that chapter. On a tap, openArticle starts the
 * magazine reader with the issue's id, name and logo taken from content and the article's id taken
 * from the chapter. The text views are kept so updateUIResource can recolour all of them.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The articles of a magazine issue (the chapters of a content reply, BlockItem entries with
 * chapterID and chapterName); a tap opens the magazine reader at the article.
 */
public class MagazineChapterBlock extends BlockView implements SkinUpdatable
{
    /**
     * The issue itself; every article intent takes its id and its contentName and bigLogo
     * attributes from it.
     */
    final BlockItem content;

    /**
     * An untyped list that holds only the TextViews built in the constructor.
     */
    private final ArrayList lines = new ArrayList();

    public MagazineChapterBlock(Context context, BlockItem content, ArrayList chapters)
    {
        super(context);
        this.content = content;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // Ten dp in pixels on all sides, e.g. 20 px at density 2.0.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        for (int i = 0; i < chapters.size(); i++)
        {
            // Every element must be a BlockItem; its chapterName attribute must be a String or the
            // cast below throws.
            BlockItem chapter = (BlockItem) chapters.get(i);
            TextView line = new TextView(context);
            line.setText((String) chapter.attributes.get("chapterName"));
            line.setPadding(pad, pad, pad, pad);
            // Each listener captures its own chapter, so the tap opens the article of that line.
            line.setOnClickListener(new ArticleClickListener(this, chapter));
            layout.addView(line);
            lines.add(line);
        }
        view = layout;
        updateUIResource();
    }

    final void openArticle(BlockItem chapter)
    {
        Intent intent = new Intent();
        // The reader is named by a class-name string, so it must exist under that exact name in
        // the app or startActivity fails.
        intent.setClassName(context, "com.obletec.bplusc.reader.mag.MagazineReader");
        intent.putExtra("CONTENT_ID_TAG", content.id);
        intent.putExtra("CHAPTER_ID_TAG", chapter.id);
        // The name and logo are cast to String; a missing attribute is passed as null.
        intent.putExtra("BOOKNAME_TAG", (String) content.attributes.get("contentName"));
        intent.putExtra("BIG_LOGO_TAG", (String) content.attributes.get("bigLogo"));
        context.startActivity(intent);
    }

    @Override
    public void updateUIResource()
    {
        // Applies the same theme colour to every article line.
        for (int i = 0; i < lines.size(); i++)
        {
            ((TextView) lines.get(i)).setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
        }
    }

    /**
     * Pairs one block with one chapter, so the block needs no lookup from view to chapter.
     */
    static final class ArticleClickListener implements View.OnClickListener
    {
        private final MagazineChapterBlock block;

        private final BlockItem chapter;

        ArticleClickListener(MagazineChapterBlock block, BlockItem chapter)
        {
            this.block = block;
            this.chapter = chapter;
        }

        @Override
        public void onClick(View v)
        {
            block.openArticle(chapter);
        }
    }
}
