/*
 * Shows one hot word's introduction and a list of related books, with at most one live instance:
 * each new onCreate finishes the earlier instance held in a static field. It reads the hot word
 * id, name and block id from the intent, shows a loading dialog and records the id in a static
 * list of opened ids. An upward swipe longer than a twentieth of the screen height, started while
 * the scroll view is at its bottom, advances pageIndex and calls loadMore, as long as fewer books
 * than pageCount are held. Tapping a book opens PhysicalBookAbstract. onDestroy clears the lists,
 * the dialog and the opened ids.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.widget.AdapterView;
import com.obletec.bplusc.reader.physicalbook.PhysicalBookAbstract;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 热词 热词的文字介绍
 * 
 * 
 */

public class HotWordsIntroduce extends CMActivity {

	private LinearLayout contentLayout;

	private ScrollView scrollView;

	private TextView nameView;

	/** 介绍信息 */
	private TextView introView;

	/** 关联书目列表 */
	private ListView listView;

	private String hotwordsId, hotwordsName, blockId;

	private String listTitle;
	
	private TextView titleView;

	ArrayList bookList;

	private LoadingDialog loadingDialog;

	private String sourceTag = "";
	
	private ArrayList loadedBooks;

	int pageIndex, pageCount;

	private int activeState = 0;

	private boolean firstLoad = true;

	/**
	 * Static, so it outlives each instance: every load appends the current id, and onDestroy of
	 * any instance clears the whole list.
	 */
	private static LinkedList openedIds = new LinkedList();

	protected void onCreate(Bundle savedInstanceState) {

		// Requested before super.onCreate and setContentView, because window features must be set
		// before content is attached.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);

		setContentView(R.layout.hotwords_introduce);

		// Finishes an earlier instance still held in the static field, so only the newest
		// introduction page stays open.
		if (null != activeInstance && activeInstance != this) {
			activeInstance.finish();
			activeInstance = null;
		}

		activeInstance = this;
		this.activeState = 1;

		setContentView(R.layout.hotwords_introduce);

		activeInstance = this;

		Intent intent = getIntent();

		this.hotwordsId = intent.getStringExtra("mHotwordsId");
		this.hotwordsName = intent.getStringExtra("mHotwordsName");
		this.blockId = intent.getStringExtra("blockID");
		this.listTitle = getString(R.string.hotwords_books_title);
		this.pageIndex = 0;
		this.bookList = new ArrayList();
		this.loadingDialog = new LoadingDialog(this, false);
		LoadingDialog.prepare();
		this.loadingDialog.setOnCancelListener(new HotWordsLoadListener(this));
		/*
		 * init view;
		 */
		contentLayout = (LinearLayout) findViewById(R.id.hotwords_introduce_layout);
		// INVISIBLE keeps the layout's space but draws nothing.
		contentLayout.setVisibility(View.INVISIBLE);
		TextView title = (TextView) this
				.findViewById(R.id.hotwords_introduce_title);
		title.setText(R.string.title_hotwords_information);

		ViewGroup group = (ViewGroup) contentLayout.getParent();
		group.setBackgroundColor(getResources().getColor(
				R.color.background_color_oct));
		group.requestFocus();

		nameView = (TextView) findViewById(R.id.hotwords_name);
		introView = (TextView) findViewById(R.id.hotwords_introduce);
		titleView = (TextView) findViewById(R.id.hotwords_ListView_Title);
		scrollView = (ScrollView) findViewById(R.id.hotwords_introduce_scorl);
		listView = (ListView) findViewById(R.id.hotwords_introduce_list);
		// The list takes no focus, so key navigation stays with the surrounding page.
		listView.setFocusable(false);
		listView.setVerticalScrollBarEnabled(false);
		listView.setOnItemClickListener(new HotWordsItemClickListener(this));
		loadingDialog.show();
		openedIds.add(hotwordsId);
	}

	/**
	 * loadMore clears loadPending and sets requesting; pagingTriggered is set after a swipe starts
	 * a load; cancelling the loading dialog clears requesting.
	 */
	boolean loadPending = false,
			pagingTriggered = false, 
			pagingActive = false,
			requesting = false;

	/**
	 * requesting blocks overlapping loads: a call made while it is true does nothing, and
	 * HotWordsLoadListener is what clears it.
	 */
	final void loadMore() {
		if(!requesting){
			loadPending = false;
			loadingDialog.show();
			openedIds.add(hotwordsId);
			requesting = true;
		}
	}
	
	private float touchStartY = 0.0F;
	
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// This holds the viewport height; adding the scroll offset gives the visible bottom
			// edge. For example, 800 + 400 = 1200 meets a content height of 1200, which arms the
			// swipe.
			int scrollY = scrollView.getHeight();
			int yOffset = scrollView.getScrollY();
			if (null != contentLayout && (scrollY + yOffset) >= contentLayout.getHeight()) {
				touchStartY = ev.getY();
			} else {
				// 0 marks the swipe as not armed; a touch that starts at exactly y = 0 is treated
				// the same way.
				touchStartY = 0.0F;
			}
			break;
		case MotionEvent.ACTION_MOVE:
			break;
		case MotionEvent.ACTION_UP:
			if (0.0F != touchStartY) {
				float touchEndY = ev.getY();
				float distance = (float) touchStartY - (float) touchEndY;
				Resources res = activeInstance.getResources();
				DisplayMetrics metrics = res.getDisplayMetrics();
				// On a 1920-pixel-high screen, the upward travel must be more than 96 pixels.
				float scrollPanelMiniOffset = (float) metrics.heightPixels / 20;
				if (distance > scrollPanelMiniOffset) {
					// Pages are requested only while fewer books are held than pageCount; while
					// pageCount is still 0, nothing is loaded.
					if (null != bookList && bookList.size() < pageCount) {
						pageIndex = pageIndex + 1;
						loadMore();
						pagingTriggered = true;
					}
				}
			} else {
				touchStartY = 0.0F;
			}
			break;
		default:
			break;
		}
		
		// The event always continues to the normal dispatch, so the scroll view still scrolls.
		return super.dispatchTouchEvent(ev);
	}
	
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Puts the author_introduce view into introView; when this layout lacks that id, introView
		// becomes null and the focus change is skipped.
		introView = (TextView) findViewById(R.id.author_introduce);
		if (null != introView) {
			introView.setFocusable(false);
			introView.clearFocus();
		}
		return super.onKeyUp(keyCode, event);
	}

	public void onDestroy() {
		super.onDestroy();

		activeState = 0;

		if (null != bookList && !bookList.isEmpty()) {
			bookList.clear();
			bookList = null;
		}

		if (null != loadedBooks && !loadedBooks.isEmpty()) {
			loadedBooks.clear();
			loadedBooks = null;
		}

		if (null != loadingDialog) {
			if(loadingDialog.isShowing())
				loadingDialog.dismiss();
			loadingDialog = null;
		}

		// Clears the static list shared by all instances.
		if (null != openedIds)
			openedIds.clear();
	}

	protected void onResume() {

		super.onResume();
		
		introView = (TextView) findViewById(R.id.hotwords_introduce);
		if (null != introView) {
			introView.setFocusable(false);
			introView.requestFocus();
		}
	}

	private static HotWordsIntroduce activeInstance;

	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean intercept = true;

		// Menu presses are consumed here; every other key goes to the default handling.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			return intercept;
		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * A tap on a book of the hot word opens it.
	 */
	static final class HotWordsItemClickListener implements AdapterView.OnItemClickListener {
		private final HotWordsIntroduce screen;

		HotWordsItemClickListener(HotWordsIntroduce screen) {
			this.screen = screen;
		}

		@Override
		public void onItemClick(AdapterView parent, View view, int position, long id) {
			Intent intent = new Intent(screen, PhysicalBookAbstract.class);
			// position indexes bookList directly, so the list must show books in the same order;
			// String.valueOf turns a null entry into the text null.
			intent.putExtra("CONTENT_ID_TAG", String.valueOf(screen.bookList.get(position)));
			intent.putExtra("BLOCK_ID_TAG", screen.blockId);
			screen.startActivity(intent);
		}
	}

	/**
	 * Cancelling the loading closes the screen.
	 */
	static final class HotWordsLoadListener implements DialogInterface.OnCancelListener {
		private final HotWordsIntroduce screen;

		HotWordsLoadListener(HotWordsIntroduce screen) {
			this.screen = screen;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// Cleared before finishing, so requesting is not left set.
			screen.requesting = false;
			screen.finish();
		}
	}
}
