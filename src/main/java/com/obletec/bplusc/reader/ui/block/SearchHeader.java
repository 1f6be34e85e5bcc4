/*
 * Builds a horizontal search bar of a single-line field and a button, and opens PhySearchResult
 * with the trimmed keyword and the search type. The constructor lays out the bar and hooks both
 * the keyboard's action key and the button click to search(). It then sets the bar as the block's
 * view and applies the skin colours. updateUIResource repaints everything from ThemeResources and
 * can run again on a skin switch; it needs the field and the button, which exist once the
 * constructor has run.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

/**
 * The search bar block of the store pages: a keyword field and a search button. Searching opens
 * PhySearchResult with the keyword as typed (KEYWORD) and the search type (SEARCHTYPE).
 */
public class SearchHeader extends BlockView implements SkinUpdatable
{
    /**
     * This field is public and is also returned by getSearchInput and getInputView; all three
     * reach the same EditText.
     */
    public EditText searchEditText;

    private final Button searchButton;

    /**
     * Passed unchanged as the SEARCHTYPE extra of every search.
     */
    private final int searchType;

    /**
     * @param catalogId the catalog the bar stands on
     * @param searchType the kind of search PhySearchResult runs
     * @param blockId the block the bar is, "" for none
     * @param hint the text the empty field shows, "" for the default
     * @param focus whether the field takes the focus at once
     */
    public SearchHeader(Context context, String catalogId, int searchType, String blockId, String hint, boolean focus)
    {
        super(context);
        this.searchType = searchType;
        LinearLayout bar = new LinearLayout(context);
        bar.setOrientation(LinearLayout.HORIZONTAL);
        // Converts 6dp of padding to pixels. At density 2.0 that is 12px; at 1.5 it is 9px,
        // because the cast drops any fraction.
        int pad = (int) (6 * context.getResources().getDisplayMetrics().density);
        bar.setPadding(pad, pad, pad, pad);
        searchEditText = new EditText(context);
        searchEditText.setId(R.id.search_header_input);
        searchEditText.setSingleLine(true);
        // Turns the keyboard's action key into a search key, which the listener below answers.
        searchEditText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
        // A null or empty hint falls back to the search_header_hint string.
        searchEditText.setHint(hint == null || hint.length() == 0 ? context.getString(R.string.search_header_hint) : hint);
        searchEditText.setFocusable(true);
        if (focus)
        {
            searchEditText.requestFocus();
        }
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener()
        {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event)
            {
                // Any editor action starts a search, not only IME_ACTION_SEARCH. Returning true
                // marks the action as handled.
                search();
                return true;
            }
        });
        // A width of 0 with weight 1 lets the field take all the width the button leaves.
        bar.addView(searchEditText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
        searchButton = new Button(context);
        searchButton.setId(R.id.search_header_button);
        searchButton.setText(R.string.search_header_button);
        searchButton.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                search();
            }
        });
        bar.addView(searchButton, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        // view is what the BlockView shows. It must be set before updateUIResource runs, because
        // that method returns early without it.
        view = bar;
        updateUIResource();
    }

    /** Opens the results of the typed keyword. */
    final void search()
    {
        Intent intent = new Intent(context, PhySearchResult.class);
        // Surrounding spaces are trimmed, so an empty or blank field still starts a search, with
        // an empty keyword.
        intent.putExtra("KEYWORD", searchEditText.getText().toString().trim());
        intent.putExtra("SEARCHTYPE", searchType);
        // On Android, starting an activity from a context that is not an Activity, such as an
        // application context, needs FLAG_ACTIVITY_NEW_TASK.
        if (!(context instanceof android.app.Activity))
        {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    public EditText getSearchInput()
    {
        return searchEditText;
    }

    public EditText getInputView()
    {
        return searchEditText;
    }

    @Override
    public void updateUIResource()
    {
        // While view is unset this returns without painting, so colours are applied only once the
        // bar exists.
        if (view == null)
        {
            return;
        }
        view.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        searchEditText.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        searchEditText.setHintTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
        searchButton.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        searchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
    }
}
