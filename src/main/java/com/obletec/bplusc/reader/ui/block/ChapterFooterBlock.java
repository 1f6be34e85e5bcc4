/*
 * Builds the single tappable line that ends the chapter panel, and opens the volume list when it
 * is tapped. A tap goes from FooterClickListener to openFascicleList, which copies the book's
 * identity extras from the host activity's launch intent into a new intent for FascicleList. It
 * hides the chapter panel when the host implements ListeningBookCallback, then starts the list.
 * The colour is set once in the constructor and set again by each later call to updateUIResource.
 */
package com.obletec.bplusc.reader.ui.block;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.FascicleList;
import com.obletec.bplusc.reader.ListeningBookCallback;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

/**
 * The last line of the chapter panel of a book downloaded in volumes: it opens the book's volume
 * list (FascicleList), where the other volumes are bought and fetched.
 */
public class ChapterFooterBlock extends BlockView implements SkinUpdatable
{
    /**
     * The only view of this block; updateUIResource recolours it.
     */
    private final TextView line;

    /** listView is the panel the footer ends; the footer needs only its host activity. */
    public ChapterFooterBlock(Context context, ChapterListView listView)
    {
        super(context);
        line = new TextView(context);
        // Twelve density-independent pixels turned into pixels and cut to an int, e.g. density 2.0
        // gives 24 px on every side.
        int pad = (int) (12 * context.getResources().getDisplayMetrics().density);
        line.setPadding(pad, pad, pad, pad);
        line.setText(R.string.chapterlist_more_fascicles);
        // The listener holds the block rather than the view, so the tap reaches openFascicleList.
        line.setOnClickListener(new FooterClickListener(this));
        view = line;
        // Called last so the line starts in the current theme colour rather than the TextView
        // default.
        updateUIResource();
    }

    /** The reader's own launch intent names the book. */
    final void openFascicleList()
    {
        // The cast requires the context to be an Activity; any other Context throws
        // ClassCastException here.
        Intent readerIntent = ((Activity) context).getIntent();
        Intent intent = new Intent(context, FascicleList.class);
        // Each extra is copied under the same key; an extra the reader intent lacks arrives as
        // null.
        intent.putExtra("CONTENT_ID_TAG", readerIntent.getStringExtra("CONTENT_ID_TAG"));
        intent.putExtra("BOOKNAME_TAG", readerIntent.getStringExtra("BOOKNAME_TAG"));
        intent.putExtra("BIG_LOGO_TAG", readerIntent.getStringExtra("BIG_LOGO_TAG"));
        intent.putExtra("CHARGEMODE", readerIntent.getStringExtra("CHARGEMODE"));
        // Always sent as "1", whatever the reader intent holds.
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra(FascicleList.comeFromBookReaderTag, true);
        // The panel is hidden before the new activity starts, so it is closed when the user comes
        // back.
        if (context instanceof ListeningBookCallback)
        {
            ((ListeningBookCallback) context).hideChapterList();
        }
        context.startActivity(intent);
    }

    /**
     * Reads the colour again from ThemeResources, so calling it after a theme change recolours the
     * line.
     */
    @Override
    public void updateUIResource()
    {
        line.setTextColor(ThemeResources.getColor(R.color.booklist_title_click_color));
    }

    /**
     * A static nested class holding the block explicitly, so the listener's only link to the block
     * is that field.
     */
    static final class FooterClickListener implements View.OnClickListener
    {
        private final ChapterFooterBlock block;

        FooterClickListener(ChapterFooterBlock block)
        {
            this.block = block;
        }

        @Override
        public void onClick(View v)
        {
            block.openFascicleList();
        }
    }
}
