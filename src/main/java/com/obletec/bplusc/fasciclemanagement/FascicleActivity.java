package com.obletec.bplusc.fasciclemanagement;

import android.os.Bundle;
import android.view.ContextMenu;
import android.view.ContextMenu.ContextMenuInfo;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 期数列表
 * 
 */
public class FascicleActivity extends CMActivity {
	
	/**
	 * The adapter is also the content view. Every lifecycle call and context-menu call below is
	 * forwarded to it.
	 */
	private FascicleAdapter adapter;
	
	private DownloadData downloadData;
	
	@Override
	public void finish() {
		super.finish();
		// 页面切换退出动画设置
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}
	
	@Override
	public boolean onContextItemSelected(MenuItem item) {
		adapter.handleContextItem(item);
		return super.onContextItemSelected(item);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This is passed to the adapter as read, so it is null when the intent has no
		// "DownloadData" extra.
		downloadData = (DownloadData)getIntent().getSerializableExtra("DownloadData");
		adapter = new FascicleAdapter(this, downloadData);
		setContentView(adapter);
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenuInfo menuInfo) {
		adapter.buildContextMenu(menu, menuInfo);
		super.onCreateContextMenu(menu, v, menuInfo);
	}
	
	@Override
	protected void onDestroy() {
		// The adapter's resources are released before the activity itself is torn down.
		adapter.release();
		super.onDestroy();
	}
	
	@Override
	protected void onRestart() {
		adapter.restart();
		super.onRestart();
	}
	
	@Override
	protected void onResume() {
		adapter.resume();
		super.onResume();
	}
	
	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right,R.anim.in_anim_left_to_right);
	}
	
	@Override
	protected void onStop() {
		adapter.pause();
		super.onStop();
	}

	/**
	 * The issues of the downloaded item, one row each (name and state); a row's context menu
	 * deletes that file and record.
	 */
	static class FascicleAdapter extends LinearLayout {

		private final FascicleActivity activity;

		private final DownloadData downloadData;

		private final ListView listView;

		private final List fascicles = new ArrayList();

		private ArrayAdapter rows;

		private int selectedPosition = -1;

		FascicleAdapter(FascicleActivity activity, DownloadData downloadData) {
			super(activity);
			this.activity = activity;
			this.downloadData = downloadData;
			setOrientation(VERTICAL);
			setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
			TextView title = new TextView(activity);
			title.setText(downloadData == null ? "" : downloadData.contentName);
			title.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
			title.setTextSize(18);
			title.setPadding(16, 16, 16, 16);
			addView(title);
			listView = new ListView(activity);
			rows = new ArrayAdapter(activity, android.R.layout.simple_list_item_1, new ArrayList());
			listView.setAdapter(rows);
			addView(listView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
			activity.registerForContextMenu(listView);
			load();
		}

		/** Reads the issues again from the database (the extra's copy when the item is not stored). */
		private void load() {
			fascicles.clear();
			if (downloadData != null) {
				DownloadData stored = DownloadDatabase.queryByContentId(downloadData.contentId);
				fascicles.addAll(stored != null ? stored.fascicles : downloadData.fascicles);
			}
			rows.clear();
			for (Object f : fascicles) {
				DownloadFascicle fascicle = (DownloadFascicle) f;
				String name = fascicle.fascicleName != null ? fascicle.fascicleName : fascicle.fascicleId;
				rows.add(activity.getString(fascicle.state == DownloadState.DOWNLOAD_FINISH.ordinal()
						? R.string.reader_downloads_fascicle_done : R.string.reader_downloads_fascicle_unfinished, name));
			}
			rows.notifyDataSetChanged();
		}

		final void buildContextMenu(ContextMenu menu, ContextMenuInfo menuInfo) {
			selectedPosition = ((AdapterView.AdapterContextMenuInfo) menuInfo).position;
			menu.add(0, 0, 0, R.string.bookmark_context_menu_delete);
		}

		final void handleContextItem(MenuItem item) {
			if (item.getItemId() != 0 || selectedPosition < 0 || selectedPosition >= fascicles.size()) {
				return;
			}
			DownloadFascicle fascicle = (DownloadFascicle) fascicles.get(selectedPosition);
			if (fascicle.localPath != null) {
				new File(fascicle.localPath).delete();
			}
			DownloadDatabase database = new DownloadDatabase(activity);
			database.removeFascicle(downloadData.contentId, fascicle.fascicleId);
			database.delete("content_id = ? AND chapter_id = ?",
					new String[] { downloadData.contentId, fascicle.fascicleId });
			selectedPosition = -1;
			load();
		}

		final void restart() {
			load();
		}

		final void resume() {
			rows.notifyDataSetChanged();
		}

		final void pause() {
			selectedPosition = -1;
		}

		final void release() {
			activity.unregisterForContextMenu(listView);
			fascicles.clear();
		}
	}
}
