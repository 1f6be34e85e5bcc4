/*
 * Builds the search home page as a vertical column filling the page. At the top is a SearchHeader
 * for paper-book searches (type 3) that takes the focus at once, and below it is a hint line. The
 * header does the searching itself; this page passes its skin updates, its pausing and its
 * destruction on to the header. Of the page callbacks, only onPause, onResume and onDestroy do
 * anything.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * The search home: the search bar for paper books (search type 3) and a line on what it finds.
 */
public class SearchPage extends AbstractItemView implements SkinUpdatable
{
    /** The search type of paper books in PhySearchResult. */
    private static final int PAPER_BOOK_SEARCH = 3;

    private final SearchHeader header;

    private final TextView hintView;

    public SearchPage(Context context)
    {
        super(context, null);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        // The catalog id and block id are empty. The same shop_search_hint string serves as the
        // field's hint and as the text of the line below it.
        header = new SearchHeader(context, "", PAPER_BOOK_SEARCH, "", context.getString(R.string.shop_search_hint), true);
        content.addView(header.getView());
        hintView = new TextView(context);
        // Converts 12dp of padding to pixels, for example 24px at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        hintView.setPadding(pad, pad, pad, pad);
        hintView.setText(R.string.shop_search_hint);
        content.addView(hintView);
        // Index 0 puts the column before any child the base view already holds.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        hintView.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        // The header paints its own bar, field and button.
        header.updateUIResource();
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    public void onDestroy()
    {
        // Leaves the header's cleanup to BlockView.release.
        header.release();
    }

    /** The keyboard goes when the search is left. */
    public void onPause()
    {
        if (header.getSearchInput() != null)
        {
            // Hides any soft keyboard the focused field opened, using the field's window token.
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(header.getSearchInput().getWindowToken(), 0);
        }
    }

    /** The page has nothing to load: the host's loading overlay goes. */
    public void onResume()
    {
        ((SuperAbstractActivity) context).hideCancelView();
    }

    public void onStop()
    {
    }

    public void savePageVariables()
    {
    }

    public void setResumed(boolean resumed)
    {
    }

    public void updatePageVariables(HashMap navigationMap)
    {
    }
}
