/*
 * Runs a keyword search over the local bookshelf and shows the hits in a grid styled like the
 * shelf. onCreate reads the keyword from the launching intent, sets up the grid and calls
 * refreshData, which asks LocalBookSearcher for the matching entries, records the number of real
 * hits in resultCount, pads the list with blank DownloadData entries and hands it to
 * SearchResultAdapter. The adapter and the click listener both treat positions below resultCount
 * as hits and the rest as blank cells. A tap on a hit opens the book through LocalBookStore and
 * flags the activity so the next onResume searches again.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地书架 搜索实现 
 *
 */
public class LocalSearchActivity extends CMActivity {

	/**
	 * Smallest number of cells the grid shows; onCreate replaces this default with the shelf page
	 * size from BookshelfHelper, and refreshData pads the list with blank entries up to it.
	 */
	private int minItemCount = 9;

	private TextView resultHint = null;
	/**
	 * Number of real hits from the last search; grid positions from this value on are blank
	 * padding cells.
	 */
	private int resultCount = 0;
	private String keyword = "";
	
	public Context context;
	public List items;
	
	private LinearLayout rootLayout;
	
	public LocalBookStore localBookStore;
	private LocalBookSearcher localBookSearcher;
	SearchResultAdapter adapter;

	private GridView gridView;
	/**
	 * Set by a tap on a hit so that the next onResume repeats the search once and then clears it.
	 */
	boolean needsRefresh = false;

	@Override
	public void onStart() {
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right,
				R.anim.in_anim_left_to_right);
	}

	@Override
	public void finish() {
		super.finish();
		// Called right after super.finish() so this close uses the given animation instead of the
		// default one.
		overridePendingTransition(R.anim.out_anim_left_to_right,
				R.anim.out_anim_left_to_right);
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		rootLayout = (LinearLayout)LayoutInflater.from(this).inflate(R.layout.local_search, null);
		rootLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background2));
		setContentView(rootLayout);

		context = this;
		this.localBookStore = new LocalBookStore(context);
		this.items = new ArrayList();
		this.keyword = getIntent().getStringExtra("keyword");
		this.minItemCount = (new BookshelfHelper(context)).getPageSize();

		mTitleButtonRight.setVisibility(View.INVISIBLE);
		mTitleTextView.setText(getResources().getString(R.string.local_search));

		resultHint = (TextView) findViewById(R.id.search_result_hint);

		adapter = new SearchResultAdapter(this, items);
		
		gridView = (GridView) rootLayout.findViewById(R.id.offline_gridview);
		gridView.setAdapter(adapter);
		gridView.setFocusable(false);
		// setOverScrollMode exists only from API level 9, so older platforms skip the call.
		if (Build.VERSION.SDK_INT >= 9) {
			gridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
		}
		gridView.setOnItemClickListener(itemClickListener);
		
		// The first search runs here, so needsRefresh starts false and the first onResume does not
		// search again.
		refreshData();

		Logger.verbose("LocalSearch", "onCreate");
	}

	@Override
	protected void onDestroy() {
		gridView = null;
		localBookSearcher = null;
		localBookStore = null;
		adapter = null;
		items = null;
		resultHint = null;
		mTitleButton = null;
		Logger.verbose("LocalSearch", "onDestroy");
		super.onDestroy();
	}

	@Override
	protected void onResume() {
		// Only after a book was opened from a hit does coming back here search again with the same
		// keyword.
		if (needsRefresh) {
			refreshData();
			needsRefresh = false;
		}
		Logger.verbose("LocalSearch", "onResume");

		super.onResume();
	}

	// 标记返回时需要刷新搜索结果
	void markNeedsRefresh() {
		needsRefresh = true;
	}

	@SuppressWarnings("unchecked")
	private void refreshData() {
		Logger.debug("LocalSearch", "refreshData");

		// Empties the list the adapter still holds before the field is pointed at the new search
		// result.
		this.items.clear();
		
		this.localBookSearcher = LocalBookSearcher.getInstance(this);
		this.items = this.localBookSearcher.search(this.keyword);
		
		// Taken before any padding, so resultCount counts only real hits.
		resultCount = this.items.size();

		//补齐1-2个
		if (this.items.size() % 3 == 1) {
			// The count is raised to a multiple of three: with 4 hits two blanks are added (6),
			// with 5 hits one is added (6), with 3 or 0 hits none.
			for (int i=0; i<2; i++){
				DownloadData download = new DownloadData();
				download.selected = false;

				this.items.add(download);
			}
		} else if (this.items.size() % 3 == 2) {
			DownloadData download = new DownloadData();
			download.selected = false;

			this.items.add(download);
		}
		//补齐到要求的最少个数
		while (true) {
			// Blanks are then added until minItemCount is reached; for example 6 cells and a page
			// size of 9 get 3 more blanks, while 12 cells are left as they are.
			if (this.items.size() < minItemCount){
				DownloadData download = new DownloadData();
				download.selected = false;

				this.items.add(download);				
			}else{
				break;
			}
		}
		
		// Swaps the background set in onCreate for the shelf background and refreshes the title
		// bar's resources before the grid is shown.
		rootLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.local_book_shelf_background));
		CommonSecondaryPageLayout secondaryPage = (CommonSecondaryPageLayout) rootLayout.findViewById(R.id.secondary_title);
		secondaryPage.updateUIResource();
		gridView.setVisibility(View.VISIBLE);
		// setItems points the adapter at the padded list; setting the adapter on the grid again
		// makes it rebuild its cells from this list.
		adapter.setItems(this.items);
		gridView.setAdapter(adapter);

		// 搜索结果信息提示
		if (resultCount > 0) {
			// With 7 hits the hint reads the first string, a space, 7, a space and the second
			// string.
			String prefix = getString(R.string.local_search_result_text_1);
			int num = resultCount;
			String suffix = getString(R.string.local_search_result_text_2);
			resultHint.setText(prefix + " " + num + " " + suffix);
		} else {
			// No hits: the hint shows the empty-result text in red, and the grid still shows the
			// blank padding cells.
			resultHint.setText(getString(R.string.search_result_empty));
			resultHint.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
		}
	}

	
	// 点击搜索结果之后的处理
	protected AdapterView.OnItemClickListener itemClickListener = new SearchItemClickListener(this);

	/** A tap on a hit opens the book; the hits are searched again on return. */
	static class SearchItemClickListener implements AdapterView.OnItemClickListener {
		private final LocalSearchActivity activity;

		SearchItemClickListener(LocalSearchActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			// Positions at or past resultCount are padding cells and do nothing on a tap.
			if (position >= activity.resultCount) {
				return;
			}
			DownloadData entry = (DownloadData) activity.items.get(position);
			// The flag is set before the book is opened so the search reruns when the user comes
			// back.
			activity.markNeedsRefresh();
			activity.localBookStore.openBook(entry);
		}
	}

	/** The hits on shelf cells (cover, name, reading progress), then blank cells. */
	static class SearchResultAdapter extends BaseAdapter {
		private final LocalSearchActivity activity;
		private List items;

		SearchResultAdapter(LocalSearchActivity activity, List items) {
			this.activity = activity;
			this.items = items;
		}

		void setItems(List items) {
			this.items = items;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Recycled cells are rebound in full: both branches below set the cover visibility and
			// both texts, so nothing carries over from the cell's earlier position.
			View cell = convertView;
			if (cell == null) {
				cell = LayoutInflater.from(activity).inflate(R.layout.local_book_item, parent, false);
			}
			LocalDownloadProgressView cover = (LocalDownloadProgressView) cell.findViewById(R.id.local_book_cover);
			TextView name = (TextView) cell.findViewById(R.id.local_book_name);
			TextView info = (TextView) cell.findViewById(R.id.local_book_info);
			// The check mark is hidden on every cell.
			cell.findViewById(R.id.local_book_check).setVisibility(View.GONE);
			cell.setBackgroundColor(ThemeResources.getColor(R.color.reader_bookshelf_shelf_bg));
			// Hits get a cover chosen by isLocalFile, the content name and the reading progress
			// (empty text when null); padding cells keep the shelf background with a hidden cover
			// and no text.
			if (position < activity.resultCount) {
				DownloadData entry = (DownloadData) items.get(position);
				cover.setVisibility(View.VISIBLE);
				cover.setImageDrawable(ThemeResources.getDrawable(entry.isLocalFile
						? R.drawable.local_book_file_cover : R.drawable.local_book_cover));
				cover.updateProgress(1f, null, null);
				name.setText(entry.contentName);
				info.setText(entry.readProgress == null ? "" : entry.readProgress);
			} else {
				cover.setVisibility(View.INVISIBLE);
				name.setText("");
				info.setText("");
			}
			name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
			info.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
			return cell;
		}
	}
}
