/*
 * Lists the help topics and opens HelpPage for the tapped one, passing its position as "page" and
 * its title as "page_name". HelpPage uses that position as the index of the text it shows, so the
 * titles here and its texts must stay in the same order. Through a static reference to the last
 * page created, a new page finishes the older one, so only the newest stays open.
 */
package com.obletec.bplusc.help;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;

public class HelpMainPage extends CMActivity {
/**
 * The last page created; a newer onCreate finishes the older one through it.
 */
private static HelpMainPage currentInstance;
	
	private HelpMainAdapter adapter;

	private BlockListView listView;

	ArrayList helpTitles;
	
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
	    // Back finishes the page on key down, and the event still goes on to super. The menu key
	    // is reported as handled and goes no further.
	    if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if(event.getAction() == KeyEvent.ACTION_DOWN)
            {
                finish();
            }
	    }
	    
	    return event.getKeyCode() == KeyEvent.KEYCODE_MENU || super.dispatchKeyEvent(event);
	}
	
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
	   return super.dispatchTouchEvent(ev);
	}
	
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		AppSettings.init(this);
		setContentView(R.layout.help_main);
		if (currentInstance != null && currentInstance != this) {
		    currentInstance.finish();
		    currentInstance = null;
		}
        currentInstance = this;
        // Ten titles. Their order must match the order of the texts HelpPage builds, since the row
        // position becomes its page index.
        helpTitles = new ArrayList();
        helpTitles.add(this.getString(R.string.help_software));
        helpTitles.add(this.getString(R.string.help_opreate));
        helpTitles.add(this.getString(R.string.help_set));
        helpTitles.add(this.getString(R.string.help_personal));
        helpTitles.add(this.getString(R.string.help_paid));
        helpTitles.add(this.getString(R.string.help_payway));
        helpTitles.add(this.getString(R.string.help_protocal));
        helpTitles.add(this.getString(R.string.help_copright));
        helpTitles.add(this.getString(R.string.help_complain));
        helpTitles.add(this.getString(R.string.help_private));
		adapter = new HelpMainAdapter(this, helpTitles);
		
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);//隐藏返回书架的按钮
		findViewById(R.id.help_main_page_body).setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		mTitleTextView.setText(R.string.title_help);
		mTitleTextView.setTextColor(ThemeResources.getColor(R.color.white));
		mTitleButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));

		listView = (BlockListView) findViewById(R.id.list);
		listView.setAdapter(adapter);
		// A one-pixel divider in the theme's colour.
		listView.setDivider(new ColorDrawable(ThemeResources.getColor(R.color.cacheColorHint)));
		listView.setDividerHeight(1);
		listView.setOnItemClickListener(new HelpItemClickListener(this));
	}

	@Override
	protected void onResume() {
		super.onResume();
	}
	
	@Override
    public void onStart()
    {
        super.onStart();
        overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

	/**
	 * One row per help title.
	 */
	static class HelpMainAdapter extends BaseAdapter {
		private final HelpMainPage page;

		private final ArrayList titles;

		HelpMainAdapter(HelpMainPage page, ArrayList titles) {
			this.page = page;
			this.titles = titles;
		}

		@Override
		public int getCount() {
			return titles.size();
		}

		@Override
		public Object getItem(int position) {
			return titles.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Rows are reused when the list passes one back. Text and colour are set on every
			// bind, so a reused row shows the right title.
			View row = convertView != null ? convertView
					: LayoutInflater.from(page).inflate(R.layout.help_main_item, parent, false);
			TextView title = (TextView) row.findViewById(R.id.help_item_title);
			title.setText((CharSequence) titles.get(position));
			title.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
			return row;
		}
	}

	/**
	 * Opens the help page of the clicked title.
	 */
	static class HelpItemClickListener implements AdapterView.OnItemClickListener {
		private final HelpMainPage page;

		HelpItemClickListener(HelpMainPage page) {
			this.page = page;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			Intent intent = new Intent(page, HelpPage.class);
			intent.putExtra("page", position);
			// The title is read from helpTitles, the same list the adapter shows, so position and
			// title agree.
			intent.putExtra("page_name", (String) page.helpTitles.get(position));
			page.startActivity(intent);
		}
	}
}
