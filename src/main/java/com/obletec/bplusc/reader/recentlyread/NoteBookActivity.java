/*
 * Shows the reading notes list under a single title bar. onCreate builds the frame and then calls
 * switchPage. The activity supplies its base class's two hooks: loadPage creates one
 * NoteBookHelper, registers it under the given map and makes it the current page, and
 * getContentContainer returns the frame it is shown in. Results, the context menu, pause and
 * destroy are passed on to that helper.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.os.Bundle;
import android.view.ContextMenu;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * 读书笔记入口类
 */
public class NoteBookActivity extends SuperAbstractActivity
{
    private LayoutInflater inflater;
    private View rootView;
    private FrameLayout contentLayout;
    private TextView titleView;
    private NoteBookHelper noteHelper;

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity#loadPage(java.util.HashMap)
     */
    @Override
	protected final void loadPage(HashMap map)
    {
    	// The helper is also kept in a field so that onActivityResult, onPause, onDestroy and the
    	// context menu can reach it.
    	noteHelper = new NoteBookHelper(this);
        pages.put(map, noteHelper);
        currentPage = noteHelper;
    }

    /*
     * (non-Javadoc)
     * 
     * @see com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity#getContentContainer()
     */
    @Override
	protected final ViewGroup getContentContainer()
    {
        return contentLayout;
    }

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The note screen answers 6 once a note of my space was changed or deleted; that reloads
		// the notes, whatever the request code.
		if (resultCode == 6){
			noteHelper.refresh();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

    @Override
    protected void onCreate(Bundle state)
    {
        // Here the feature is requested even before super.onCreate, ahead of any content being
        // added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(state);
        inflater = LayoutInflater.from(this);
        rootView = inflater.inflate(R.layout.single_title, null);
        titleView = (TextView) rootView.findViewById(R.id.secondary_title_text);
        titleView.setText(getResources().getText(R.string.my_note));
        contentLayout = (FrameLayout) rootView.findViewById(R.id.activity_content);
        // The frame's background colour is set here once and is not reapplied on resume, unlike in
        // RecentlyReadMoreActivity.
        contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        
		setContentView(rootView);
		
        // switchPage runs last, once contentLayout is assigned for getContentContainer.
        switchPage(new HashMap());
    }

    /**
     * 由读书笔记辅助类创建ContextMenu
     * @param menu
     * @param v
     * @param menuInfo
     */
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo)
	{
		if(noteHelper != null){
			// The helper builds its menu items first, and then the base class adds its own.
			noteHelper.onCreateContextMenu(menu, v, menuInfo);
		}
		super.onCreateContextMenu(menu, v, menuInfo);
	}


    /*
     * (non-Javadoc)
     * 
     * @see android.app.Activity#onDestroy()
     */
	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		if(noteHelper != null){
			// The helper is told about destruction after the base class, and only if loadPage ever
			// created it.
			noteHelper.onDestroy();
		}
	}

    @Override
    protected void onPause()
    {
        super.onPause();
        noteHelper.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }
}
