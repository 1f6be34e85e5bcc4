/*
 * A layout block holding a chapter list inflated from a layout resource. setChapters hands the
 * list to a ChapterAdapter built on first use and stretches the list to the full height of its
 * rows. setNightMode swaps the divider colour and the text colour. A tap on a row passes the
 * matching ChapterInfo to the ChapterSelectListener.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.melderio.client.R;

import java.util.List;

public class LocalBookChapterListBlock extends RelativeLayout
{
	Context context;
	List chapters;
	private ChapterAdapter adapter;
	private LayoutInflater inflater;

	ChapterSelectListener listener;
	private AdapterView.OnItemClickListener itemClickListener;
	private ListView listView;

	public LocalBookChapterListBlock(Context context) {
		this(context, null);
	}

	public LocalBookChapterListBlock(Context context, AttributeSet attrs) {
		super(context, attrs);

		// The click listener reads listener and chapters only at tap time, so both may be set
		// after construction.
		this.itemClickListener = new ChapterItemClickListener(this);
		this.context = context;
		this.inflater = (LayoutInflater) (this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));

		this.inflater.inflate(R.layout.readlocal_chapterlist_block, this);
		this.listView = ((ListView)this.findViewById(R.id.localbook_chapterlist_block_list));
		this.listView.setOnItemClickListener(this.itemClickListener);
		// 去掉滚动条
		this.listView.setVerticalScrollBarEnabled(false);
	}

	public final void setChapterSelectListener(ChapterSelectListener listener) {
		this.listener = listener;
	}

	public final void setChapters(List chapters) {
		this.chapters = chapters;
		// The adapter is made and attached once; later calls only swap the chapters list and
		// notify it.
		if (this.adapter == null) {
			this.adapter = new ChapterAdapter(this);
			this.listView.setAdapter(this.adapter);
		}

		if (chapters != null) {
			adapter.notifyDataSetChanged();

			ListView listView = this.listView;
			ListAdapter listAdapter = listView.getAdapter();

			if (listAdapter != null) {
				// Adds every row's natural height plus the dividers between rows, so the list is
				// tall enough to show all rows without scrolling itself: 3 rows of 48 px with 1 px
				// dividers give 144 + 2 = 146.
				int totalHeight = 0;
				for (int i = 0; i < listAdapter.getCount(); i ++) {
					// A null convertView makes the adapter build a fresh row for each measurement,
					// and measure(0, 0) passes UNSPECIFIED specs so each row reports its own
					// height.
					View listViewItem = listAdapter.getView(i, null, listView);
					listViewItem.measure(0, 0);
					totalHeight += listViewItem.getMeasuredHeight();
				}

				ViewGroup.LayoutParams params = listView.getLayoutParams();
				params.height = totalHeight + 
						listView.getDividerHeight() * (listAdapter.getCount() - 1);
				listView.setLayoutParams(params);
			}
		}
	}
	
	public final void setNightMode(boolean bNightMode) {
	    if (bNightMode) {
	    	listView.setDivider(new ColorDrawable(0xFF494444));	
	    }else {
	    	listView.setDivider(new ColorDrawable(0xFFDADADA));	
	    }
	    // setDivider takes the divider height from the drawable, so the height is set back to 1 px
	    // after each colour change.
	    listView.setDividerHeight(1); 
	    textColor = bNightMode ? 0xFFB0B0B0 : 0xFF333333;
	    if (adapter != null) {
	    	adapter.notifyDataSetChanged();
	    }
	}

	/** Text colour of the rows, set with the night mode. */
	int textColor = 0xFF333333;

	/** Tells the listener which entry was picked. */
	static final class ChapterItemClickListener implements AdapterView.OnItemClickListener {
		private final LocalBookChapterListBlock block;

		ChapterItemClickListener(LocalBookChapterListBlock block) {
			this.block = block;
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			// Taps past the end of chapters, or made before a listener and a list are set, are
			// dropped; each element must be a ChapterInfo for the cast to succeed.
			if (block.listener != null && block.chapters != null && position < block.chapters.size()) {
				block.listener.onChapterSelected((com.obletec.bplusc.reader.catalog.model.ChapterInfo) block.chapters.get(position));
			}
		}
	}
}
