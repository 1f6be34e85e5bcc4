/*
 * Shows a book's chapters in pages of 400, plus a bookmark tab and a description tab, and lets
 * types "2" and "5" pick chapters for batch download. applyIntent stores the book's fields and
 * calls loadCurrentPage. That method either asks ChapterPresenter for a page or reads one from the
 * local ChapterDataSource. Server replies come back through ChapterListHandler into
 * handleResponse, which keeps the page in chapterListRsp; buildBlocks turns it into one
 * ChapterBlock per volume, refreshViews places them and setCurrentChapter highlights. The static
 * pendingRequests queue and progressDialog are shared by every instance, and release must run once
 * per view to unregister the receiver and drop all views.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.localbook.ChapterDataSource;
import com.obletec.bplusc.localbook.model.ChapterRawItem;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupBuilder;
import com.obletec.bplusc.presenter.model.ChapterHead;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ContentInfo;
import com.obletec.bplusc.presenter.parser.ChapterParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.book.BookType;
import com.obletec.bplusc.reader.chapterlist.ChapterAdapter;
import com.obletec.bplusc.reader.chapterlist.ChapterPager;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.recentlyread.RecentReadList;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.ChapterBlock;
import com.obletec.bplusc.reader.ui.block.ChapterFooterBlock;
import com.obletec.bplusc.reader.ui.block.SimpleChapterBlock;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * This class is used to display a chapter list in the pattern of multiple
 * views, the Views consist of ChapterBlcok objects and a LinearLayout
 * containing these ChapterBlock Views.
 * 
 */
public class ChapterListView extends LinearLayout implements
		SkinUpdatable {

	/**
	 * One loading dialog shared by all instances. showProgress reuses it while it exists, and
	 * dismissProgress nulls it so the next call builds a new one with the then current context.
	 */
	private static Dialog progressDialog = null;
	String contentId = null;
	String bookName = null;
	private String fascicleId = null;
	String bigLogoUrl = null;
	private String pageId;
	private String blockId;
	/**
	 * Static, so the last applyIntent of any instance decides it; it holds the CHARGEMODE extra.
	 */
	public static String chargeMode = null;

	String totalText;
	String megaUnit;
	private ChapterAdapter chapterAdapter;
	RecentReadList recentReadList;

	/**
	 * The page of chapters on screen, grouped into volumes. handleResponse sets it from a server
	 * reply, fetchChapterPage sets it offline, and reset clears it.
	 */
	ChapterGroupBuilder chapterListRsp;
	
	private DisplayMetrics displayMetrics = null;
	private RelativeLayout downloadBar;
	Button selectAllButton;
	String downloadStatusText;
	private Button downloadButton;
	private Button cancelEditButton;
	/**
	 * Holds the DownloadChapterItem objects the user has ticked. downloadSelectedChapters reads
	 * it, and DownloadSelectListener keeps it in step with the blocks.
	 */
	ChapterSelection chapterSelection;
	private BookType bookType;
	private ChapterPresenter chapterPresenter;

	// Layouts and controls
	private LayoutInflater layoutInflater;

	private IntentFilter intentFilter;

	LinearLayout chapterListLayout;
	LinearLayout bookmarkLayout;
	LinearLayout descLayout;
	private EditText bookDescEdit;
	ScrollView mainScrollView;
	private RelativeLayout mainPageLayout;
	TextView chapterListTab;
	TextView bookmarkTab;
	TextView bookDescTab;
	private ImageView downloadEditButton;
	TextView bottomText;

	private ImageView bookmarkFlag;
	private Bitmap bookmarkBitmap;
	private BlockListView bookmarkList;
	/**
	 * Page bar added to the bottom of mainPageLayout in initViews; it reports page clicks through
	 * pageListener.
	 */
	ChapterPager pageNavigator;

	ArrayList recentList;

	private String chapterId;

	/**
	 * Last page whose reply was applied. requestChapters and handleResponse move currentPage and
	 * the page bar back to it when a request fails; savedPage plays the same role for the
	 * downloaded mode.
	 */
	int confirmedPage;
	int savedPage;

	/**
	 * Content type code from the intent: "3" skips block building, "2" and "5" make chapters
	 * selectable for download, and "1" with isOnline false reads pages locally.
	 */
	String contentType;
	/**
	 * One based; page p covers chapters (p - 1) * 400 + 1 through p * 400.
	 */
	int currentPage = 1;
	int lastPage = 1;
	int totalPages = 1;
	/**
	 * Page count from the first successful reply; later calls to updatePageCount reuse it instead
	 * of recomputing.
	 */
	private int cachedTotalPages = 1;
	private int loadState = 0;
	int viewMode = ChapterListView.MODE_ALL;
	/**
	 * First chapter index sent with a request: -1 for the first page, otherwise (currentPage - 1)
	 * * 400 + 1, so page 3 starts at 801.
	 */
	int startIndex = 1;

	private boolean nightMode = false;
	private boolean backKeyPressed = false;

	/**
	 * Starts true, but applyIntent overwrites it with the isonline extra, which itself defaults to
	 * false.
	 */
	boolean isOnline = true;
	private boolean downloadFlag = false;
	private boolean firstLoad = true;
	/**
	 * Stays true until a page reply is applied; while true, errors show a toast instead of moving
	 * the page bar back.
	 */
	private boolean fromOffline = false;
	boolean dataReady = false;
	boolean requesting = false;

	private ContentInfo contentInfo = null;

	private ChapterBlock currentBlock = null;
	private ChapterFooterBlock footerBlock = null; 

	/**
	 * Static FIFO of contentId_page tokens, one per chapter request in the order sent. Each reply
	 * polls one token, and a success reply is only applied when its token names the page now
	 * wanted.
	 */
	static LinkedList pendingRequests = new LinkedList();
	
	// View modes
	static int MODE_ALL = 0;
	static int MODE_DOWNLOADED = 1;
	static int MODE_BOOKMARK = 2;
	boolean editMode = false;

	// variables to host objects
	private ArrayList blockList = new ArrayList();
	/**
	 * blockList holds only ChapterBlock objects, one per volume. viewList holds those plus any
	 * footer block; refreshViews places viewList on screen, and the selection methods walk it.
	 */
	ArrayList viewList = new ArrayList();
	private ChapterDataSource dataSource = null;
	boolean showToast = false;
	protected List pendingItems = new ArrayList();
	protected LoadingDialog progressHelper = null;
	private int lastLoadedPage = 0;

	/**
	 * Link prefixes built once at class load from the channel id in ChannelConfig; each ends with
	 * an open bid= parameter.
	 */
	public static final String rbcListUrl = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3"
			+ "&cm=" + ChannelConfig.getChannelId() + "&bid=";

	public static final String rbcBidUrl = "http://wap.bookstore.example/rbc/l/v.jsp?vt=3"
			+ "&cm=" + ChannelConfig.getChannelId() + "bid=";

	public static final String mbcListUrl = "http://wap.bookstore.example/mbc/l/v.jsp?vt=3"
			+ "&cm=" + ChannelConfig.getChannelId() + "bid=";

	public static final String cbcListUrl = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3"
			+ "&cm=" + ChannelConfig.getChannelId() + "bid=";

	public static final String cbcListUrlAlt = "http://wap.bookstore.example/cbc/l/v.jsp?vt=3"
			+ "&cm=" + ChannelConfig.getChannelId() + "bid=";

	private boolean intentApplied = false;

	public static int VIEW_MODE_DEFAULT = 0;
	public static int VIEW_MODE_LIST = 1;

	/**
	 * Counters for one download click, zeroed by DownloadClickListener before
	 * downloadSelectedChapters adds to them. Chapters of size 0KB count as downloaded and empty;
	 * the rest count as queued.
	 */
	int downloadedCount = 0;
	int queuedCount = 0;
	int emptySizeCount = 0;

	Context context;

	// Handler to process messages
	Handler handler = new ChapterListHandler(this);

	// Handles broadcasts
	private BroadcastReceiver updateReceiver = new ChapterListReceiver(this);

	/**
	 * One-arg constructor
	 * 
	 * @param context
	 *            The context of this activity
	 */
	public ChapterListView(Context context) {
		super(context);
		// initViews needs the context stored first, since it inflates the layout and reads the
		// Activity's window through it.
		this.context = context;
		initViews();
		// Registered on construction, so every instance must later call release to unregister it.
		registerUpdateReceiver();
	}

	public ChapterListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
		registerUpdateReceiver();
	}

	public ChapterListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		initViews();
		registerUpdateReceiver();
	}

	/**
	 * checks for any download records
	 * 
	 * @return the records, null if there is no download record
	 */
	final List getDownloadRecords() {
		// Opens the download database on every call and asks for this content's records with type
		// "3". Each chapter-state check calls this, so each check queries again.
		DownloadDatabase downloadDatabase = new DownloadDatabase(context);
		List records = downloadDatabase.queryDownloads(
				"download.content_id = ? AND download.type = ?",
				new String[] { contentId, "3" }, null, false);

		// An empty list is folded into null, so callers need only a null test.
		return (records == null || records.size() == 0) ? null : records;
	}

	/**
	 * Checks if all chapters are selected
	 * 
	 * @return true if all chapters are selected, false if otherwise
	 */
	final boolean isAllSelected() {
		// Check if all items are selected
		for (int i = 0; i < viewList.size(); i++) {
			// Null entries and entries that are not ChapterBlock, such as the footer, are skipped;
			// an empty viewList therefore counts as all selected.
			if (viewList.get(i) != null) {
				BlockView blockView = (BlockView) viewList.get(i);

				if (blockView instanceof ChapterBlock
						&& !((ChapterBlock) blockView).isAllSelected()) {
					return false;
				}
			}
		}

		return true;
	}

	/**
	 * Reset all selection state
	 */
	private void resetSelectAll() {
		// Only types "2" and "5" have a selection. contentType must be non-null here, since equals
		// is called on it.
		if (contentType.equals("2") || contentType.equals("5")) {
			if (selectAllButton != null) {
				selectAllButton
						.setText(R.string.chapterlist_download_select_all);
			}

			// onSelectionReset clears chapterSelection, so the button label and the picked set
			// return to empty together.
			selectListener.onSelectionReset();
		}
	}

	/**
	 * Checks if every chapter that is not downloaded yet is selected
	 * 
	 * @return true if all of them are selected, false if otherwise
	 */
	boolean isAllUndownloadedSelected() {
		// Stays false when chapterListRsp is null, so with no page loaded the answer is false.
		boolean result = false;
		boolean allSelected = true;
		if (chapterListRsp != null) {
			// The latest chapter is checked first. If it is not downloaded and not picked, the
			// answer is false at once.
			ChapterHead head = chapterListRsp.getLatestChapter();
			if (head != null) {
				ChapterHead checkedHead = markDownloadedHead(head);
				if (!checkedHead.downloaded) {
					// Only the chapter id is filled in on the probe item passed to isSelected.
					DownloadChapterItem item = new DownloadChapterItem();
					item.chapterId = checkedHead.chapterId;
					if (!chapterSelection.isSelected(item)) {
						return result;
					}
				}
			}

			ArrayList volList = chapterListRsp.getVolumes();
			if (volList != null) {
				int volSize = volList.size();
				for (int i = 0; i < volSize; i++) {
					// Each volume's chapters are marked from the database and the file system
					// before testing, so chapters already downloaded never need to be picked.
					ArrayList items = markDownloaded(((ChapterGroup) volList
							.get(i)).getChapters());
					for (int j = 0; j < items.size(); j++) {
						ChapterItem chapterItem = (ChapterItem) items.get(j);
						if (!chapterItem.isDownloaded()) {
							DownloadChapterItem item = new DownloadChapterItem();
							item.chapterId = chapterItem.getChapterId();
							if (!chapterSelection.isSelected(item)) {
								// The break leaves only this volume's loop; later volumes are
								// still scanned, but allSelected cannot become true again. For
								// example, volume one [a picked, b not] and volume two [c picked]
								// gives false.
								allSelected = false;
								break;
							}
						}
					}
				}
			}
			result = allSelected;
		}
		return result;
	}

	void resetDownloadedCount() {
		downloadedCount = 0;
	}

	void resetEmptySizeCount() {
		emptySizeCount = 0;
	}

	void resetQueuedCount() {
		queuedCount = 0;
	}

	/**
	 * Starts downloading the selected chapters that are not downloaded yet
	 */
	void downloadSelectedChapters() {
		// With no network nothing changes; only a toast is shown.
		if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
			Toast.makeText(context, R.string.network_error_hint,
					Toast.LENGTH_SHORT).show();
		} else {
			Vector selected = chapterSelection.getSelected();
			List records = getDownloadRecords();
			// Drop the chapters that already have a download record
			if (records != null && selected != null && selected.size() != 0) {
				for (int i = 0; i < records.size(); i++) {
					DownloadData record = (DownloadData) records.get(i);
					if (record.contentId.equals(contentId)) {
						Iterator iterator = selected.iterator();
						while (iterator.hasNext()) {
							DownloadChapterItem item = (DownloadChapterItem) iterator
									.next();
							if (record.chapterId.equals(item.chapterId)) {
								iterator.remove();
							}
						}
					}
				}
			}

			if (selected != null && selected.size() != 0) {
				ArrayList downloadItems = new ArrayList();
				for (int i = 0; i < selected.size(); i++) {
					DownloadChapterItem item = (DownloadChapterItem) selected
							.get(i);
					// A size of "0KB", compared ignoring case, means there is nothing to fetch.
					// Such a chapter is counted as downloaded and empty instead of being queued.
					if (item.size.equalsIgnoreCase("0KB")) {
						downloadedCount++;
						emptySizeCount++;
					} else {
						queuedCount++;
						HashMap map = new HashMap();
						map.put("contentID", contentId);
						map.put("authorName", item.authorName);
						map.put("catalogId", "");
						map.put("contentName", item.contentName);
						map.put("bigLogo", item.bigLogo);
						map.put("chargeMode", item.chargeMode);
						map.put("contentType", contentType);
						map.put("chapterID", item.chapterId);
						map.put("chapterName", item.chapterName);
						downloadItems.add(DownloadContentController
								.buildContent(map, 1));
						// The toast shows once every chapter left after filtering is accounted
						// for. Example with three items, the first "0KB": after it, downloaded is
						// 1. At the second, 1 != 3 - 1; at the third, 1 == 3 - 2 and
						// emptySizeCount is 1, so the toast shows. The test sits in the queued
						// branch, so a batch made only of "0KB" items shows no toast.
						if (downloadedCount == selected.size() - queuedCount
								&& emptySizeCount > 0) {
							Toast.makeText(
									context,
									context.getString(R.string.add_book)
											+ emptySizeCount
											+ context
													.getString(R.string.book_downloading_list),
									Toast.LENGTH_SHORT).show();
						}
					}
				}
				// The status text uses the selection's total size, and the bundle goes to
				// DownloadContentController with download type 3, the same value
				// getDownloadRecords queries for.
				downloadStatusText = totalText
						+ ChapterSelection.getTotalSize(selected) + megaUnit;
				Bundle bundle = new Bundle();
				bundle.putSerializable("datas", downloadItems);
				bundle.putInt("DownloadType", 3);
				DownloadContentController.getInstance(context).startDownload(
						bundle);
				return;
			}

			// Reached when the selection is null, empty, or emptied by the filter above.
			Toast.makeText(context,
					R.string.chapterlist_download_no_selected,
					Toast.LENGTH_SHORT).show();
			downloadStatusText = totalText
					+ ChapterSelection.getTotalSize(selected) + megaUnit;
		}
	}

	/**
	 * Gets chapters of one page
	 * 
	 * @param startIndex
	 *            The starting index
	 * @return The page of chapters, null if it could not be read
	 */
	private ChapterGroupBuilder fetchChapterPage(int startIndex) {
		try {
			// Reads up to 400 chapters from startIndex. The source must return a two-element
			// Vector: the raw chapter list, then the total chapter count as an Integer.
			Vector v = dataSource.getChapterList(startIndex, 400);
			if ((v != null) && (v.size() == 2)) {
				ChapterGroupBuilder st = new ChapterGroupBuilder();
				st.setTotalCount(((Integer) v.elementAt(1)).intValue());
				List data = ((List) v.elementAt(0));
				int n = data.size();
				ChapterGroup group = new ChapterGroup();
				String vip = null;
				for (int i = 0; i < n; i++) {
					ChapterItem item = new ChapterItem();
					item.setChapterId(((ChapterRawItem) data.get(i)).chapterId);
					item.setChapterName(((ChapterRawItem) data.get(i)).chapterName);
					item.setType(100);

					if (vip == null) {
						vip = ((ChapterRawItem) data.get(i)).volumeId;
					}

					// A new group starts whenever the volume id changes, and the finished group
					// takes its name from the previous raw item. Example: volume ids A, A, B give
					// groups [1, 2], named after item 2, and [3], named after item 3.
					if (!((ChapterRawItem) data.get(i)).volumeId
							.equalsIgnoreCase(vip)) {
						vip = ((ChapterRawItem) data.get(i)).volumeId;
						group.setVolumeName(((ChapterRawItem) data.get(i - 1)).volumeName);
						st.addVolume(group);
						group = new ChapterGroup();
					}
					group.addChapter(item);
				}

				// The last group is closed after the loop. With an empty list, data.get(-1) throws
				// inside the try, so the method returns null.
				group.setVolumeName(((ChapterRawItem) data.get(n - 1)).volumeName);
				st.addVolume(group);
				return st;
			}
		} catch (Exception e) {
			// Any failure, including a wrong shape or cast, is printed and ends as null;
			// loadCurrentPage then logs and stops.
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Determines the download status for one chapter
	 * 
	 * @param item
	 *            The chapter to determine the status for
	 * @return The updated chapter
	 */
	ChapterHead markDownloadedHead(ChapterHead item) {
		DownloadData record = null;
		List recordList = getDownloadRecords();
		String path;

		if (recordList == null || recordList.size() == 0) {
			return item;
		}

		int recordSize = recordList.size();
		for (int i = 0; i < recordSize; i++) {
			record = (DownloadData) recordList.get(i);

			// The item is marked only when a record for this content and chapter exists and its
			// file is still on disk. The passed item itself is changed and returned.
			if (record.contentId.equals(contentId)
					&& record.chapterId.equals(item.chapterId)) {
				path = record.filePath;
				File fd = new File(path);
				if (fd.exists()) {
					item.downloaded = true;
					return item;
				}
			}
		}

		return item;
	}

	/**
	 * Determines the download status for chapters
	 * 
	 * @param raw
	 *            The chapters to determine the status for
	 * @return The updated chapters
	 */
	ArrayList markDownloaded(ArrayList raw) {
		DownloadData rec = null;
		List recList = getDownloadRecords();
		String path;

		if (recList == null || recList.size() == 0) {
			return raw;
		}

		int recNum = recList.size();
		for (int i = 0; i < recNum; i++) {
			rec = (DownloadData) recList.get(i);
			// For each record of this content, only the first chapter with a matching id whose
			// file exists is marked. The list passed in is changed in place and returned.
			if (rec.contentId.equals(contentId)) {
				for (int j = 0; j < raw.size(); j++) {
					if (rec.chapterId
							.equals(((ChapterItem) raw.get(j)).getChapterId())) {
						path = rec.filePath;
						File fd = new File(path);
						if (fd.exists()) {
							((ChapterItem) raw.get(j))
									.setDownloaded();
							break;
						}
					}
				}
			}
		}
		return raw;
	}

	/**
	 * Passes the state of one chapter to every block
	 */
	void updateChapterState(String chapterId, boolean state) {
		// Every non-null entry of viewList that is one of the two chapter block types is told;
		// other entries are skipped.
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i) != null) {
				BlockView blockView = (BlockView) viewList.get(i);
				if (blockView instanceof SimpleChapterBlock) {
					((SimpleChapterBlock) blockView).updateChapterState(chapterId, state);
				}
				if (blockView instanceof ChapterBlock) {
					((ChapterBlock) blockView).updateChapterState(chapterId, state);
				}
			}
		}
	}

	/**
	 * Binds the info of this content to each block
	 * 
	 * @param block
	 *            The object to bind the information to
	 * @return void
	 */
	private void bindBlockInfo(ChapterBlock block) {
		// The activity's intent supplies the name, author and charge mode; the book name from
		// applyIntent is only the fallback for a missing CONTENTNAME. The context must be an
		// Activity.
		String contentName = ((Activity) context).getIntent().getStringExtra(
				"CONTENTNAME");
		if (contentName == null) {
			contentName = bookName;
		}

		String authorName = ((Activity) context).getIntent().getStringExtra(
				"AUTHORNAME");
		String chargeModeTmp = ((Activity) context).getIntent().getStringExtra(
				"CHARGEMODE");
		block.setContentInfo(contentName, authorName, bigLogoUrl, chargeModeTmp);
	}

	static int parseNumber(String value) {
		// Throws NumberFormatException for null or non-numeric text.
		return Integer.parseInt(value);
	}

	/**
	 * Marks the selected chapters of the given content that have a download
	 * record as downloaded in every block
	 * 
	 * @return always null
	 */
	DownloadData updateDownloadedChapters(String id) {
		List records = getDownloadRecords();
		Vector selected = chapterSelection.getSelected();
		// Only chapters that are both picked and recorded for id in the database are marked, and
		// each marked chapter is passed to every block in viewList.
		if (records != null && selected != null) {
			for (int i = 0; i < records.size(); i++) {
				DownloadData record = (DownloadData) records.get(i);
				if (record.contentId.equals(id)) {
					for (int j = 0; j < selected.size(); j++) {
						if (record.chapterId
								.equals(((DownloadChapterItem) selected.get(j)).chapterId)) {
							String downloadedId = record.chapterId;
							for (int k = 0; k < viewList.size(); k++) {
								if (viewList.get(k) != null) {
									BlockView blockView = (BlockView) viewList.get(k);
									if (blockView instanceof SimpleChapterBlock) {
										((SimpleChapterBlock) blockView)
												.setChapterDownloaded(downloadedId);
									}
									if (blockView instanceof ChapterBlock) {
										((ChapterBlock) blockView)
												.setChapterDownloaded(downloadedId);
									}
								}
							}
						}
					}
				}
			}
		}
		return null;
	}

	void updateEditButton(int tab) {
		// Does nothing before downloadBar is found. Any tab other than MODE_ALL hides the bar and
		// disables the switch; the chapter tab enables the switch and shows the bar only in edit
		// mode.
		if (downloadBar != null) {
			if (tab != ChapterListView.MODE_ALL) {
				downloadBar.setVisibility(GONE);
				downloadEditButton
						.setBackgroundDrawable(ThemeResources
								.getDrawable(R.drawable.download_icon_unclick));
				downloadEditButton.setEnabled(false);
			} else {
				downloadBar.setVisibility((editMode) ? VISIBLE : GONE);
				downloadEditButton
						.setBackgroundDrawable(ThemeResources
								.getDrawable(R.drawable.download_icon_click));
				downloadEditButton.setEnabled(true);
			}
		}
	}

	/**
	 * Stores the given list in reverse order as the recent list
	 */
	public void setRecentListReversed(ArrayList list) {
		if (list != null) {
			ArrayList reversed = new ArrayList();
			// Walks from the last index down, so [a, b, c] is stored as [c, b, a]. Each entry must
			// be a Map or the cast throws; a null list leaves recentList unchanged.
			for (int i = list.size() - 1; i >= 0; i--) {
				reversed.add((Map) list.get(i));
			}
			recentList = reversed;
		}
	}

	/**
	 * Turns on/off edit mode
	 * 
	 * @param mode
	 *            indicates if it's edit mode
	 */
	void setEditMode(boolean mode) {
		if (blockList != null) {
			// Only blockList is walked, so the footer block in viewList never enters edit mode.
			for (ChapterBlock block : (ArrayList<ChapterBlock >) blockList) 
			{
				block.setEditMode(mode);
			}
		}
		// Set after the loop, so the flag is updated even when blockList is null.
		editMode = mode;
	}

	/**
	 * Selects or deselects the chapters of every block
	 */
	void setAllChaptersSelected(boolean selected) {
		for (int i = 0; i < viewList.size(); i++) {
			if (viewList.get(i) != null) {
				BlockView blockView = (BlockView) viewList.get(i);
				if (blockView instanceof SimpleChapterBlock) {
					((SimpleChapterBlock) blockView).setAllSelected(selected);
				}
				if (blockView instanceof ChapterBlock) {
					((ChapterBlock) blockView).setAllSelected(selected);
				}
			}
		}
	}

	/**
	 * registers the broadcast receiver
	 */
	private void registerUpdateReceiver() {
		// Listens for two page actions; the receiver stays registered until release unregisters
		// it.
		intentFilter = new IntentFilter();
		intentFilter.addAction("READER_PAGE_com.melderio.client");
		intentFilter.addAction("CHAPTER_LIST_PAGE_com.melderio.client");
		context.registerReceiver(updateReceiver, intentFilter);
	}

	/**
	 * initializing views
	 */
	private void initViews() {
		layoutInflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		chapterPresenter = new ChapterPresenter(context, handler);
		// The layout is inflated into this view itself, so every findViewById below depends on
		// this step coming first.
		layoutInflater.inflate(R.layout.book_chapterlist_and_mark, this);

		// Screen metrics are read once here and later used for the page bar size and for the
		// header adjustment in buildBlocks.
		displayMetrics = new DisplayMetrics();
		((Activity) context).getWindowManager().getDefaultDisplay()
				.getMetrics(displayMetrics);

		// Obtain references to the controls
		chapterListTab = (TextView) findViewById(R.id.read_chapter_list);
		chapterListTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_select_bar));
		chapterListTab.setOnClickListener(chapterListClick);
		bookmarkTab = (TextView) findViewById(R.id.bookmark);
		bookmarkTab.setOnClickListener(bookmarkClick);
		bookDescTab = (TextView) findViewById(R.id.book_description);
		bookDescTab.setOnClickListener(bookDescClick);
		downloadEditButton = (ImageView) findViewById(R.id.switch_download_edit_mode);
		downloadEditButton.setEnabled(true);
		downloadEditButton.setOnClickListener(editModeClick);

		mainPageLayout = (RelativeLayout) findViewById(R.id.new_book_main_page);
		chapterListLayout = (LinearLayout) findViewById(R.id.book_main_page_layout);
		bookmarkLayout = (LinearLayout) findViewById(R.id.bookmark_layout);
		descLayout = (LinearLayout) findViewById(R.id.bookdesc_layout);
		bookmarkList = (BlockListView) findViewById(R.id.bookmark_list);
		bookmarkList.setDivider(new ColorDrawable(0xFFDADADA));
		bookmarkList.setDividerHeight(1);
		bookmarkList.setOnItemClickListener(bookmarkItemClick);
		bookDescEdit = (EditText) findViewById(R.id.book_desc_edittext);
		bookDescEdit.setFocusable(false);
		bookDescEdit.setFocusableInTouchMode(false);
		mainScrollView = (ScrollView) findViewById(R.id.book_main_page_scrollview);
		pageNavigator = new ChapterPager(context, pageListener);
		bottomText = (TextView) findViewById(R.id.book_chapterlist_page_bottom);
		bookmarkFlag = (ImageView) findViewById(R.id.bookmark_flag);
		// The flag first copies mainPageLayout's layout params; showBookmarkPlaceholder later
		// replaces them with centred full-size params.
		bookmarkFlag.setLayoutParams(mainPageLayout.getLayoutParams());
		// The page bar is created in code and pinned to the bottom of mainPageLayout using a copy
		// of its own layout params.
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				pageNavigator.getLayoutParams());
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		mainPageLayout.addView(pageNavigator, params);

		// Orientation goes to the page bar as 2 for landscape and 1 otherwise, the same mapping
		// onConfigurationChanged uses.
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			pageNavigator.setScreenOrientation(2);
		} else {
			pageNavigator.setScreenOrientation(1);
		}
		pageNavigator.setVisibility(INVISIBLE);
		pageNavigator.setScreenSize(displayMetrics.widthPixels,
				displayMetrics.density);

		downloadBar = (RelativeLayout) findViewById(R.id.chapter_list_multidownload_item);

		totalText = getResources().getString(
				R.string.chapterlist_download_totaltext);
		megaUnit = getResources().getString(
				R.string.chapterlist_download_mega);
		selectAllButton = (Button) downloadBar.findViewById(R.id.select_all);
		selectAllButton
				.setText(R.string.chapterlist_download_select_all);
		selectAllButton.setOnClickListener(new SelectAllClickListener(this));

		downloadButton = (Button) downloadBar.findViewById(R.id.buttondownload);
		downloadButton
				.setTextColor(ThemeResources
						.getColor(R.color.booklist_title_unclick_color));
		downloadButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		downloadButton.setOnClickListener(new DownloadClickListener(this));

		cancelEditButton = (Button) downloadBar
				.findViewById(R.id.download_edit_mode_cancel);
		cancelEditButton
				.setTextColor(ThemeResources
						.getColor(R.color.booklist_title_unclick_color));
		cancelEditButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.button_background));
		cancelEditButton.setOnClickListener(new CancelEditClickListener(this));

		// editMode is false at construction, so the bar starts hidden.
		downloadBar.setVisibility((editMode) ? View.VISIBLE : View.GONE);
		chapterSelection = new ChapterSelection();

		// The download bar is only shown for editable content in the chapter list
		if ((viewMode != MODE_ALL)
				|| (!"2".equals(contentType) && !"5"
						.equals(contentType))) {
			// During construction contentType is still null, so this test hides the bar. Later,
			// updateUIResource and updateEditButton decide its visibility.
			downloadBar.setVisibility(GONE);
		}

		// Applies the theme to the freshly found views. intentApplied is cleared, so
		// isIntentApplied reports false until applyIntent runs.
		updateUIResource();
		intentApplied = false;
	}

	/**
	 * Loads a chapters of a page
	 */
	final void loadCurrentPage() {
		// Online content, or any type other than "1", goes to the server; only offline type "1"
		// reads from the local source.
		if (isOnline || !"1".equalsIgnoreCase(contentType)) {
			requestChapters();
		} else {
			// Check if this is a new request
			if (chapterListRsp == null || lastLoadedPage != currentPage) {
				// Read the page from the local data source
				chapterListRsp = fetchChapterPage((currentPage - 1)
						* 400);
				// The local source counts from 0, so page 2 reads from index 400, while the server
				// path starts page 2 at 401. A null result is logged and leaves the previous page
				// on screen.
				if (chapterListRsp == null) {
					Logger.error("ChapterListView", "local mChapterListRsp is null");
					return;
				}
				// The order matters: the page count comes first, then blocks are built from
				// chapterListRsp, placed on screen, and the current chapter is highlighted in the
				// new blocks.
				updatePageCount();
				buildBlocks();
				refreshViews();
				setCurrentChapter(chapterId);
			}
			// Recorded even when nothing was reloaded, so asking again for the same offline page
			// does no work.
			lastLoadedPage = currentPage;
		}

	}

	/**
	 * Constructs all the chapter blocks
	 */
	private void buildBlocks() {
		// Reset selection logic
		if (viewList != null) {
			// viewList is cleared and the selection reset before rebuilding, so picks from the
			// previous page do not carry over.
			viewList.clear();
		}
		resetSelectAll();

		// Obtain screen height and width
		int screenWidth = displayMetrics.widthPixels;
		int screenHeight = displayMetrics.heightPixels;

		if (contentType.equals("3")) { // Ignore magazine
		} else {
			if (chapterListRsp != null) {
				// Parse Volume ID && Volume Name
				if (blockList != null) {
					blockList.clear();
				}
				ArrayList volList = chapterListRsp.getVolumes();
				if (volList != null) {
					int volSize = volList.size();

					for (int volCount = 0; volCount < volSize; volCount++) {
						String volID = null;
						volID = ((ChapterGroup) volList
								.get(volCount)).getVolumeName();
						if (volID == null) {
							volID = context
									.getString(R.string.abstract_contentlist);
						}

						// Check if it is editable
						if (!contentType.equals("2") && !contentType.equals("5")) {
							currentBlock = new ChapterBlock(
									context, bookName,
									volID,
									((ChapterGroup) volList
											.get(volCount)).getChapters(),
									contentId, false, downloadFlag,
									contentType, bigLogoUrl, fromOffline,
									pageId, blockId, "CHAPTER_LIST_VIEW");
							currentBlock.inChapterList = true;
							bindBlockInfo(currentBlock);
						} else {
							// Editable types get the download marks before the block is built, and
							// get the selection listener so ticks reach chapterSelection.
							markDownloaded(((ChapterGroup) volList
									.get(volCount)).getChapters());
							currentBlock = new ChapterBlock(
									context, bookName,
									volID,
									((ChapterGroup) volList
											.get(volCount)).getChapters(),
									contentId, true, downloadFlag,
									contentType, bigLogoUrl, fromOffline,
									pageId, blockId, "CHAPTER_LIST_VIEW");
							currentBlock.inChapterList = true;
							bindBlockInfo(currentBlock);
							currentBlock.setSelectListener(selectListener);
						}

						// Adjust the view heights
						if ((screenHeight == 400) && (screenWidth == 240)) {
							// On a 240 by 400 display the header height grows by 30; on any other
							// size it grows by 5. The change is made on the block's existing
							// layout params.
							currentBlock.headerView.getLayoutParams().height = currentBlock.headerView.getLayoutParams().height + 30;
						} else {
							currentBlock.headerView.getLayoutParams().height = currentBlock.headerView.getLayoutParams().height + 5;
						}

						currentBlock.setFascicleId(fascicleId);
						
						if(blockList != null){
							blockList.add(currentBlock);
						}
						
						if(viewList != null){
							viewList.add(currentBlock);
						}
						
						// On the last page of a local fascicle book, a footer block is placed
						// after the volume's block. It goes only into viewList, so edit mode and
						// theme updates that walk blockList skip it.
						if ((bookType == BookType.LOCAL_FASCICLE)
								&& (currentPage == totalPages)) {
							// Update footer block
							footerBlock = new ChapterFooterBlock(
									context, this);
							viewList
									.add(footerBlock);
						}
					}
				}
			}
		}
	}

	/**
	 * Updates views
	 */
	private void refreshViews() {
		if (chapterListLayout != null) {
			// Old block views are removed first, so calling this twice does not duplicate them;
			// null entries in viewList are skipped.
			chapterListLayout.removeAllViews();
		}

		if (viewList != null) {
			int viewSize = viewList.size();
			for (int i = 0; i < viewSize; i++) {
				if (viewList.get(i) != null) {
					// Now add views to the linear layout
					chapterListLayout
							.addView(((BlockView) viewList.get(i)).getView());
				}
			}
		}
	}

	/**
	 * Updates page count
	 */
	final void updatePageCount() {
		// Special handling for magazine
		if (contentType.equalsIgnoreCase("3")) {
			Logger.info("ChapterListView",
					"BookChapterList.updateView() exiting with doing nothing on magazine content");
		} else {
			if (viewMode == MODE_ALL) {
				// update page count
				if (!firstLoad || chapterListRsp == null) {
					totalPages = cachedTotalPages;
				} else { 
					totalPages = chapterListRsp
							.getTotalCount()
							/ 400;
					if (chapterListRsp.getTotalCount()
							% 400 != 0) {
						++totalPages;
					}
					cachedTotalPages = totalPages;
				}

				// setPageInfo receives the request's start index, the page size and the current
				// page. MODE_DOWNLOADED changes nothing in this method.
				pageNavigator.setPageCount(totalPages);
				pageNavigator.setPageInfo(startIndex,
						400, currentPage);
			} else if (viewMode == MODE_BOOKMARK) { // Show only the bookmark
				// The same ceiling division over the bookmark count, setting only totalPages; with
				// no bookmark list yet the count is 0.
				if (recentReadList != null) {
					totalPages = recentReadList.getTotalCount()
							/ 400;
					if (recentReadList.getTotalCount()
							% 400 != 0) {
						++totalPages;
					}
				} else {
					totalPages = 0;
				}
			}
		}
	}

	final void showProgress() {
		// A dialog that exists but is hidden is shown again rather than rebuilt; one already
		// showing is left alone.
		if (progressDialog == null) {
			progressDialog = LoadingDialog.show(context,
					context
							.getString(R.string.boutique_reserve_progress_info),
					true, false);
		} else {
			if (!progressDialog.isShowing()) {
				progressDialog.show();
			}
		}
	}

	static void dismissProgress() {
		if (progressDialog != null) {
			// Dismissing a dialog whose window is gone throws IllegalArgumentException. The
			// exception is logged and the field keeps the old dialog, so the next showProgress
			// tries to show that one again.
			try {
				progressDialog.dismiss();
				progressDialog = null;
			} catch (IllegalArgumentException e) {
				Logger.error("ChapterListView", "IllegalArgumentException"
						+ e.toString());
			}
		}
	}
	
	final void requestChapters() {
		// Offline, after the first load, the page bar and currentPage go back to the last
		// confirmed page. The "-2" message shows only when showToast is set.
		if (!NetworkChecker.getInstance(context).isNetworkAvailable()) {
			dismissProgress();
			if (!firstLoad && pageNavigator != null) {
				pageNavigator.setPageInfo(startIndex,
						400, confirmedPage);
				currentPage = confirmedPage;
			}
			if (showToast)
				Toast
						.makeText(
								context,
								ErrorMessages
										.getMessage("-2"),
								Toast.LENGTH_SHORT).show();
		} else {
			// The progress dialog is only shown when showToast is set. For content type "2" it
			// also needs a ComicReader on screen.
			if (showToast) {
				if (contentType == null || !contentType.equalsIgnoreCase("2")
						|| (ComicReader.getInstance() != null && ComicReader.getInstance().showing)) {
					showProgress();
				}
			}

			// Pages below 2 ask with start -1 and queue the token for page 1; page 3 asks with
			// start 801 and queues contentId_3. Tokens are queued in send order, which is the
			// order handleResponse polls them.
			if (currentPage < 2) {
				startIndex = -1;
				sendChapterRequest();
				pendingRequests.add(contentId + "_" + "1");
			} else {
				startIndex = ((currentPage - 1) * 400) + 1;
				sendChapterRequest();
				pendingRequests.add(contentId + "_" + currentPage);
			}
		}
	}

	private void sendChapterRequest() {
		if (chapterPresenter != null) {
			Bundle info = new Bundle();
			info.putString("contentId", contentId);
			info.putInt("start", startIndex);
			info.putInt("count", 400);
			chapterPresenter.sendRequest(info);
			// Set only when a presenter exists, and cleared by handleResponse for any reply. After
			// reset the presenter is null, so nothing is sent.
			requesting = true;
		}
	}

	/**
	 * shows the bookmark place holder
	 */
	final void showBookmarkPlaceholder() {
		// A bitmap recycled by hideBookmarkFlag is decoded again here, and nightMode picks the
		// drawable.
		if ((bookmarkBitmap == null) || (bookmarkBitmap.isRecycled())) {
			BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
			bitmapOptions.inJustDecodeBounds = true;

			try {
				if ("1".equalsIgnoreCase(contentType)) {
					if (nightMode) {
						bookmarkBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.night_nobookmark);
					} else {
						bookmarkBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.nobookmark);
					}
				} else {
					if (nightMode) {
						bookmarkBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.night_nobookmark);
					} else {
						bookmarkBitmap = BitmapFactory.decodeResource(
								getResources(), R.drawable.nobookmark);
					}
				}

				Logger.info("here", "here");

			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		if (bookmarkBitmap != null) {
			// Replaces the params copied in initViews so the image fills its parent and is
			// centred. If decoding failed, nothing is shown.
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
					RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			bookmarkFlag.setLayoutParams(layoutParams);
			bookmarkFlag.setImageBitmap(bookmarkBitmap);
			bookmarkFlag.setVisibility(View.VISIBLE);
		}
	}

	final void hideBookmarkFlag() {
		// The image is cleared before recycling, so the view no longer draws the bitmap being
		// freed.
		bookmarkFlag.setImageBitmap(null);
		if ((bookmarkBitmap != null) && (!bookmarkBitmap.isRecycled())) {
			bookmarkBitmap.recycle();
			bookmarkBitmap = null;
		}
		bookmarkFlag.setVisibility(View.GONE);
	}

	/**
	 * release all the resources
	 */
	public final void release() {
		// Unregister broadcast receiver
		context.unregisterReceiver(updateReceiver);
		// pendingRequests is static, so this also drops tokens queued by other instances; replies
		// still in flight then find no matching token.
		if (pendingRequests != null) {
			pendingRequests.clear();
		}

		if (blockList != null) {
			BlockView blockView = null;
			int blockSize = blockList.size();
			for (int i = 0; i < blockSize; i++) {
				blockView = (BlockView) blockList.get(i);
				// Each block frees its own resources before the lists are dropped.
				blockView.release();
			}

			blockList.clear();
			blockList = null;
		}

		if (viewList != null) {
			viewList.clear();
			viewList = null;
		}

		if (recentList != null) {
			recentList.clear();
			recentList = null;
		}

		// reset does the rest of the teardown and nulls the views, so the instance cannot show
		// another book afterwards. The receiver is unregistered only above, so release must run
		// exactly once.
		reset();
	}

	/**
	 * Processes the intent to show the chapter list view
	 * @param intent
	 *            The intent to process
	 * @return void
	 */
	public final void applyIntent(Intent intent) {
		boolean loadNow = false;
		if (intent != null) {
			intentApplied = true;
			// Missing extras fall back to chapter 1, offline, and no download flag.
			int chapterNum = intent.getIntExtra("CURRENT_CHAPTER_NUM_TAG", 1);
			fromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
			fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
			isOnline = intent.getBooleanExtra("isonline", false);
			contentId = intent.getStringExtra("CONTENT_ID_TAG");
			bookName = intent.getStringExtra("BOOK_NAME_TAG");
			chargeMode = intent.getStringExtra("CHARGEMODE");
			downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
			contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
			bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
			chapterId = intent.getStringExtra("CHAPTER_ID_TAG");

			int ordernum = intent.getIntExtra("ORDER_NUM", 1);
			if (isOnline) {
				// When online, ORDER_NUM replaces the chapter number.
				chapterNum = ordernum;
			}

			// initialize page id and block id
			pageId = intent.getStringExtra("PAGE_ID_TAG");
			if (pageId == null || pageId.equals("")) {
				// Missing or empty ids get fixed defaults, so the blocks always receive a value.
				pageId = "-99";
			}

			blockId = intent.getStringExtra("BLOCK_ID_TAG");
			if (blockId == null || blockId.equals("")) {
				blockId = "-1";
			}

			// Chapter is 1 based, while our table is 0 based, let's adjust
			chapterNum--;

			// Get page to load based on the chapter number
			currentPage = chapterNum / 400 + 1;
			// Chapter 401 becomes 400 after the decrement, so currentPage is 400 / 400 + 1 = 2;
			// chapter 400 becomes 399 and stays on page 1.
			lastPage = 1;

			loadNow = true;
		}
		// These run even for a null intent, but then nothing is loaded.
		pageNavigator.setContentType(contentType);
		pageNavigator.setOnline(isOnline);
		loadState = 1;
		confirmedPage = 1;

		if (loadNow) {
			// Loading starts only after the page bar knows the content type and the online state.
			loadCurrentPage();
		}
	}

	/**
	 * Set data source
	 * @param dataSource
	 *            The data source to use
	 * @return void
	 */
	public final void setDataSource(ChapterDataSource dataSource,
			BookType bookType) {
		// Must be set before an offline load of type "1" or a page lookup in
		// setCurrentChapterPage, both of which use it.
		this.dataSource = dataSource;
		this.bookType = bookType;
	}

	/**
	 * set the id of the current chapter
	 * 
	 * @param chapterId
	 */
	public final void setCurrentChapter(String chapterId) {
		this.chapterId = chapterId;

		// Highlights the chapter in every volume block of the loaded page; a chapter on another
		// page is only stored.
		if (blockList != null) {
			for (ChapterBlock block : (ArrayList<ChapterBlock >) blockList) {
				block.setCurrentChapter(ChapterListView.this.chapterId);
			}
		}
	}

	/**
	 * set the chapter id and current page in chapter list view
	 * 
	 * @param chapterId
	 * @param chapterCurrent
	 *            The chapter number, 1 based
	 */
	public final void setCurrentChapterPage(String chapterId, int chapterCurrent) {
		this.chapterId = chapterId;

		int curPage = currentPage;
		int page;
		// Offline with a data source, the source gives the page. Otherwise the page is computed:
		// chapter 801 gives 800 / 400 + 1 = 3.
		if (!isOnline && dataSource != null) {
			page = dataSource.getPageOfChapter(this.chapterId);
		} else {
			page = ((chapterCurrent - 1) / 400) + 1;
		}

		// A different page triggers a load, which highlights the stored chapterId once it arrives;
		// the same page only moves the highlight.
		if (currentPage != page) {
			currentPage = page;
			loadCurrentPage();
		} else {
			setCurrentChapter(chapterId);
		}
	}

	/**
	 * Update the info of this content.
	 * 
	 * @param contentId
	 *            The id of the content
	 * @param chargeMode
	 *            The charge mode
	 * @param authorName
	 *            The author name
	 * @param bigLogoURL
	 *            The url of the big logo
	 * @return void
	 */
	public final void updateContentInfo(String contentId, String chargeMode, String authorName, String bigLogoURL) {
		// Updates for another content are ignored; a null contentId argument throws here.
		if (!contentId.equalsIgnoreCase(this.contentId)) {
			return;
		}

		if (contentInfo == null) {
			contentInfo = new ContentInfo();
		}
		contentInfo.setChargeMode(chargeMode);
		contentInfo.setAuthorName(authorName);
		contentInfo.setStatus(0);

		// A null logo keeps the previous url.
		if (bigLogoURL != null) {
			bigLogoUrl = bigLogoURL;
		}
	}

	public final void setNightMode(boolean nightMode) {
		this.nightMode = nightMode;

		// The dark colours need both the flag passed here and the theme's night mode; otherwise
		// the light ones are used.
		if (nightMode && ThemeResources.isNightMode()) {
			mainPageLayout.setBackgroundColor(0xFF111111);
			bookmarkList.setDivider(new ColorDrawable(0xFF494444));
		} else {
			mainPageLayout.setBackgroundColor(0xFFF3F3F3);
			bookmarkList.setDivider(new ColorDrawable(0xFFDADADA));
		}
		bookmarkList.setDividerHeight(1);

		if (viewMode == MODE_BOOKMARK) {
			// An empty bookmark list gets its placeholder rebuilt: the old bitmap is recycled, and
			// one matching the new mode is decoded.
			if (recentList == null || recentList.size() == 0) {
				hideBookmarkFlag();
				showBookmarkPlaceholder();
			}
		}

		if (viewMode == MODE_DOWNLOADED) {
			hideBookmarkFlag();
		}


		// The highlight is reapplied to every block only once a block has been built.
		if (currentBlock != null) {
			for (ChapterBlock block : (ArrayList<ChapterBlock >) blockList) {
				block.setCurrentChapter(ChapterListView.this.chapterId);
			}
		}

		updateUIResource();
	}

	/**
	 * This is the callback function for handling the response from the server
	 * 
	 * @param errCode
	 *            The error code of the request, "0" means
	 *            success
	 * @param action
	 *            The request this response belongs to
	 * @param result
	 *            The response from server
	 * @return always true
	 */
	public final boolean handleResponse(String errCode, int action,
			ResponseTree result) {
		// Cleared for every reply, whatever its outcome.
		requesting = false;

		if (errCode != null
				&& (errCode.equalsIgnoreCase("-1") || errCode
						.equalsIgnoreCase("7071"))) {
			// "-1" and "7071" are failures of any request. The oldest token is dropped and, after
			// the first load and for non-magazine content, the page bar goes back to the last
			// applied page of the current mode.
			pendingRequests.poll();
			dismissProgress();
			if (!firstLoad && !contentType.equalsIgnoreCase("3")) {
				if (viewMode == MODE_ALL) {
					pageNavigator.setPageInfo(startIndex,
							400, confirmedPage);
					currentPage = confirmedPage;
				} else if (viewMode == MODE_DOWNLOADED) {
					pageNavigator.setPageInfo(startIndex,
							400, savedPage);
					lastPage = savedPage;
				}
			}

			// 7071 opens at most one error dialog at a time, whose retry goes through
			// RetryRequestListener with this action. -1 shows the network toast only when
			// showToast is set.
			if (errCode.equalsIgnoreCase("7071") && !ErrorDialog.isShowing(context)) {
				ErrorDialog errorDialog = new ErrorDialog(context);
				errorDialog.show(errCode, new RetryRequestListener(this, action));
			} else if (errCode.equalsIgnoreCase("-1") && showToast) {
				Toast.makeText(context,
						context.getString(R.string.network_error_hint),
						Toast.LENGTH_SHORT).show();
			}
		} else if (errCode != null && errCode.equals("-2")) {
			dismissProgress();
			pendingRequests.poll();
			if (showToast) {
				Toast
						.makeText(
								context,
								ErrorMessages
										.getMessage(errCode),
								Toast.LENGTH_SHORT).show();
			}
		} else if (action == 67
				&& !contentType.equalsIgnoreCase("3")) {
			// This branch handles action 67, which carries a chapter page. A failure drops its
			// token, then shows a toast on the first load or moves the page bar back afterwards.
			if (!errCode.equalsIgnoreCase("0")) {
				pendingRequests.poll();
				dismissProgress();
				if (firstLoad && showToast) {
					Toast.makeText(context,
							ErrorMessages.getMessage(errCode),
							Toast.LENGTH_SHORT).show();
				} else {
					pageNavigator.setPageInfo(startIndex,
							400, confirmedPage);
					currentPage = confirmedPage;
				}
			} else if (errCode.equalsIgnoreCase("0")) { // Success
				// Success is applied only when the oldest token names this content and the page
				// now wanted. Example: the user clicks page 2 and then page 3 before any reply, so
				// the tokens are id_2 and id_3. The page 2 reply polls id_2, does not match
				// currentPage 3, and only closes the dialog.
				String pendingReqString = (String) pendingRequests.poll();
				if (pendingReqString != null
						&& pendingReqString.equalsIgnoreCase(contentId + "_"
								+ currentPage)) {
					ChapterParser.getInstance();
					chapterListRsp = ChapterParser
							.parse(result);
					// A reply the parser rejects brings the default error dialog and leaves the
					// previous page and confirmedPage unchanged.
					if (chapterListRsp == null) {
						dismissProgress();
						new ErrorDialog(
								context).showDefaultError();
					} else { // Valid response
						// The reply's logo is used only when no logo came with the intent or
						// updateContentInfo.
						if (bigLogoUrl == null) {
							bigLogoUrl = chapterListRsp.getBigLogo();
						}
						// update page count
						totalPages = chapterListRsp
								.getTotalCount()
								/ 400;
						if (chapterListRsp.getTotalCount()
								% 400 != 0) {
							++totalPages;
						}
						cachedTotalPages = totalPages;

						updatePageCount();
						// confirmedPage moves only here, so failures return to the last page
						// actually shown.
						confirmedPage = currentPage;

						buildBlocks();
						refreshViews();
						setCurrentChapter(chapterId);

						dismissProgress();
						// Scrolls to the top so the new page starts at its first volume.
						mainScrollView.scrollTo(0, 0);
						
						// Receive a successful reply, set firstload to false
						firstLoad = false;
						dataReady = true;
					}
				} else {
					dismissProgress();
				}
			}
		} else {
			if (action == 68
					&& (errCode != null && (errCode.equals("0") || errCode
							.equals("9009")))) {
				// Bookmark replies ("0" or "9009") are parsed only for types other than "1", using
				// the RecentReadList that requestBookmarks created. They change the screen only
				// while the bookmark tab is shown.
				dismissProgress();
				if (!"1".equalsIgnoreCase(contentType)) { 
					recentList = recentReadList.parse(result);
				}

				if (viewMode == MODE_BOOKMARK) {
					if (recentList == null) {
						// With no bookmarks, the adapter is emptied and the placeholder shown.
						if (chapterAdapter != null) {
							chapterAdapter.clear();
							chapterAdapter.notifyDataSetChanged();
						}

						showBookmarkPlaceholder();
					} else {
						updatePageCount();

						// The adapter is created on the first non-empty reply and refilled
						// afterwards.
						if (chapterAdapter == null) {
							chapterAdapter = new ChapterAdapter(context, recentList, contentType);
							bookmarkList.setAdapter(chapterAdapter);
						} else {
							chapterAdapter.setData(recentList);
							chapterAdapter.notifyDataSetChanged();
						}
						hideBookmarkFlag();
					}
				}
			}

			// On success of action 91, the page count is redrawn and the flag hidden only while
			// the description tab is open.
			if (action == 91
					&& errCode != null && errCode.equals("0")) {
				if (!errCode.equalsIgnoreCase("0")) {
					dismissProgress();
					if (firstLoad && showToast) {
						Toast.makeText(context,
								ErrorMessages.getMessage(errCode),
								Toast.LENGTH_SHORT).show();
					} else if (viewMode == MODE_DOWNLOADED) {
						pageNavigator.setPageInfo(startIndex,
								400, savedPage);
						lastPage = savedPage;
					}
				} else {
					dismissProgress();

					// For downloaded mode, refresh the view
					if (viewMode == MODE_DOWNLOADED) {
						updatePageCount();
						hideBookmarkFlag();
					}
				}
			}

			if( action == 90)
			{
				// Action 90 success shows a toast and reloads the description. A failure shows the
				// error text only when ErrorMessages has a non-empty message for the code.
				if( errCode != null && errCode.equalsIgnoreCase("0"))
				{
					Toast.makeText(context, R.string.note_manager_delete_success3,
							Toast.LENGTH_SHORT).show();
					refreshBookDesc();
				}
				else if (ErrorMessages.getMessage(errCode) != null
						&& !"".equals(ErrorMessages.getMessage(errCode)))
				{
				    String errorString = ErrorMessages.getMessage(errCode);
				    Toast.makeText(context, errorString, Toast.LENGTH_LONG).show();
	            	dismissProgress();
				}
			}
		}
		
		return true;
	}

	public final void refreshBookmark() {
		// Refreshes only when a network is reachable.
		if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
			refreshBookDesc();
		}
	}

	public final void refreshBookDesc() {
		// The description comes from the application controller's chapter info; without chapter
		// info the field is emptied.
		if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null) {
			String remark = ListeningBookApplication.getInstance().getController().getChapterInfo().getDescription();
		    bookDescEdit.setText(remark);
		} else {
			bookDescEdit.setText("");
		}
	}
	
	public final void reset() {
		// Drops the book's fields and the views. Child views are removed from each layout and
		// references are set to null, so later calls that touch views need a new instance.
		contentId = null;
		bookName = null;
		fascicleId = null;
		bigLogoUrl = null;
		pageId = null;
		blockId = null;

		// Bookmark List related objects
		if (chapterAdapter != null) {
			chapterAdapter.clear();
			chapterAdapter = null;
		}
		if (recentReadList != null) {
			recentReadList = null;
		}

		contentInfo = null;
		currentBlock = null;

		chapterListRsp = null;
		displayMetrics = null;

		chapterPresenter = null;
		layoutInflater = null;
		intentFilter = null;

		// Layouts and controls
		if (chapterListLayout != null) {
			chapterListLayout.removeAllViews();
			chapterListLayout = null;
		}
		if (bookmarkLayout != null) {
			bookmarkLayout.removeAllViews();
			bookmarkLayout = null;
		}
		if (descLayout != null) {
			descLayout.removeAllViews();
			descLayout = null;
		}
		if (mainScrollView != null) {
			mainScrollView.removeAllViews();
			mainScrollView = null;
		}
		if (mainPageLayout != null) {
			mainPageLayout.removeAllViews();
			mainPageLayout = null;
		}
		chapterListTab = null;
		bookmarkTab = null;
		bookDescTab = null;
		bottomText = null;
		if (bookmarkFlag != null) {
			hideBookmarkFlag();
			bookmarkFlag = null;
		}
		bookmarkList = null;
		if (pageNavigator != null) {
			pageNavigator.removeAllViews();
			pageNavigator = null;
		}
		if (blockList != null) {
			blockList.clear();
			blockList = null;
		}
		
		if (viewList != null) {
			viewList.clear();
			// resetSelectAll runs after the clear, while contentType still holds the old type, so
			// the picked set is emptied too.
			resetSelectAll();
			viewList = null;
		}
		
		if (recentList != null) {
			recentList.clear();
			recentList = null;
		}
		
		if (dataSource != null) {
			// The local data source is closed here, so a later offline load needs a new
			// setDataSource.
			dataSource.close();
			dataSource = null;
		}
		
		chapterId = null;
		intentApplied = false;
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// The menu key passes through unchanged like any other key.
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
			event.getAction();
			// Do not do anything
		}

		return super.dispatchKeyEvent(event);
	}

	/**
	 * Shows the book description tab
	 * 
	 * @return void
	 */
	public final void showBookDescTab() {
		// Acts only in MODE_DOWNLOADED with a network. BookDescTabClickListener sets that mode
		// first, so without a network viewMode changes but the screen stays as it was.
		if (viewMode == MODE_DOWNLOADED && NetworkChecker.getInstance(context).isNetworkAvailable()) {
			updateEditButton(viewMode);
			lastPage = 1;
			bookDescTab.setTextColor(getResources().getColor(
					R.color.booklist_title_click_color));
			bookDescTab.setBackgroundDrawable(getResources().getDrawable(
					R.drawable.tab_select_bar));
			bookmarkTab.setTextColor(getResources().getColor(
					R.color.booklist_title_text_color));
			bookmarkTab.setBackgroundDrawable(null);
			chapterListTab.setTextColor(getResources().getColor(
					R.color.booklist_title_text_color));
			chapterListTab.setBackgroundDrawable(null);

			chapterListLayout.setVisibility(View.GONE);
			mainScrollView.setVisibility(View.GONE);
			pageNavigator.setVisibility(GONE);
			bottomText.setVisibility(GONE);
			// hideBookmarkFlag also recycles the placeholder bitmap.
			hideBookmarkFlag();
			bookmarkLayout.setVisibility(GONE);
			descLayout.setVisibility(View.VISIBLE);
		}
	}

	public final void switchToOnline() {
		// Forces the server path in loadCurrentPage for the current page.
		isOnline = true;
		bookType = BookType.ONLINE;
		loadCurrentPage();
	}

	public final void refreshState() {
		updateEditButton(viewMode);
		updateUIResource();
	}

	public final boolean isIntentApplied() {
		return intentApplied;
	}

	// Listeners
	private View.OnClickListener chapterListClick = new ChapterTabClickListener(this);

	private View.OnClickListener bookmarkClick = new BookmarkTabClickListener(this);
	
	private View.OnClickListener bookDescClick = new BookDescTabClickListener(this);
	
	/**
	 * Edit mode switch
	 */
	private View.OnClickListener editModeClick = new EditModeClickListener(this);
	
	/**
	 * The page listener, which will be called when the user clicks on the
	 * previous page/next page/other page buttons.
	 */
	PageChangeListener pageListener = new ChapterPageChangeListener(this);
	
	private AdapterView.OnItemClickListener bookmarkItemClick = new BookmarkItemClickListener(this);

	ChapterSelectionListener selectListener = new DownloadSelectListener(this);

	@Override
	public void onConfigurationChanged(Configuration config) {
		super.onConfigurationChanged(config);
		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			// Returns early after reset, when the page bar is gone.
			if (pageNavigator == null) {
				return;
			}
			pageNavigator.setScreenOrientation(2);
		} else {
			if (pageNavigator == null) {
				return;
			}
			pageNavigator.setScreenOrientation(1);
		}
	}

	public final void showChapterList() {
		viewMode = MODE_ALL;
		// Leaving edit mode and clearing every block's ticks and chapterSelection means the bar
		// and the picked set are empty when the chapter tab reopens.
		setEditMode(false);

		updateEditButton(viewMode);

		selectAllButton.setText(R.string.chapterlist_download_select_all);
		if (blockList != null) {
			for (ChapterBlock block : (ArrayList<ChapterBlock >) blockList) {
				block.setAllSelected(false);
			}
			selectListener.onSelectionReset();
		}

		chapterListTab.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.tab_select_bar));
		chapterListTab.setTextColor(getResources().getColor(
				R.color.booklist_title_click_color));
		bookmarkTab.setTextColor(getResources().getColor(
				R.color.booklist_title_text_color));
		bookmarkTab.setBackgroundDrawable(null);
		bookDescTab.setTextColor(getResources().getColor(
				R.color.booklist_title_text_color));
		bookDescTab.setBackgroundDrawable(null);
		chapterListLayout.setVisibility(View.VISIBLE);
		mainScrollView.setVisibility(View.VISIBLE);
		bottomText.setVisibility(View.VISIBLE);
		bookmarkLayout.setVisibility(GONE);
		descLayout.setVisibility(GONE);
		hideBookmarkFlag();

		// Only the page count is refreshed; the blocks of the loaded page are reused, not
		// requested again.
		updatePageCount();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean cancel = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)
				&& (event.getAction() == KeyEvent.ACTION_DOWN)) {
			// The back key is consumed on down and only remembered; going back waits for the
			// matching up.
			backKeyPressed = true;
		} else {
			cancel = super.onKeyDown(keyCode, event);
		}
		return cancel;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean cancel = true;
		if ((event.getKeyCode() == KeyEvent.KEYCODE_BACK)) {
			// An up with no remembered down is consumed and ignored. The context must implement
			// ListeningBookCallback.
			if ((event.getAction() == KeyEvent.ACTION_UP) && backKeyPressed) {
				backKeyPressed = false;
				((ListeningBookCallback)context).goBack();
			}
		} else {
			cancel = super.onKeyUp(keyCode, event);
		}
		return cancel;
	}
	
	/**
	 * Localize UI
	 */
	@Override
	public void updateUIResource() {
		Logger.debug("Chw", "ChapterListView updateUIResource");
		
		// Update edit mode operation button
		downloadBar = (RelativeLayout) findViewById(R.id.chapter_list_multidownload_item);

		// The select-all label and the download button's theme are refreshed only for type "5".
		if ("5".equals(contentType)) {
			downloadBar.setVisibility((editMode) ? View.VISIBLE : View.GONE);

			selectAllButton = (Button) downloadBar.findViewById(R.id.select_all);
			if (isAllSelected()) {
				selectAllButton
						.setText(R.string.chapterlist_download_cacel_all);
			} else {
				selectAllButton
						.setText(R.string.chapterlist_download_select_all);
			}

			downloadButton = (Button) downloadBar.findViewById(R.id.buttondownload);
			downloadButton
					.setTextColor(ThemeResources
							.getColor(R.color.booklist_title_unclick_color));
			downloadButton.setBackgroundDrawable(ThemeResources
					.getDrawable(R.drawable.button_background));
		}
		
		// The dark background needs both the app setting and the theme's night mode.
		if(AppSettings.isNightMode() && ThemeResources.isNightMode()){
			mainPageLayout.setBackgroundColor(0xFF111111);
		} else {
			mainPageLayout.setBackgroundColor(0xFFF3F3F3);
		}
		
		if (blockList != null) {
			for (ChapterBlock block : (ArrayList<ChapterBlock>) blockList) {
				block.updateUIResource();
			}
		}
		
		if (pageNavigator != null) {
			pageNavigator.updateUIResource();
		}
		
		if (chapterAdapter != null) {
			chapterAdapter.notifyDataSetChanged();
		}
	}

	/** Asks the server for the content's bookmarks (answered as action 68). */
	final void requestBookmarks() {
		// The list object that parses the reply in handleResponse is created on the first request
		// and kept until reset.
		if (recentReadList == null) {
			recentReadList = new RecentReadList(context, contentId, handler);
		}
		Bundle info = new Bundle();
		info.putString("contentID", contentId);
		new BookmarkListPresenter(context, handler).sendRequest(info);
	}

	/** The tab's text colour and underline; the other tabs are drawn plain. */
	final void selectTab(TextView tab) {
		// Must run before reset, which sets the three tabs to null.
		TextView[] tabs = { chapterListTab, bookmarkTab, bookDescTab };
		for (TextView t : tabs) {
			t.setTextColor(getResources().getColor(
					t == tab ? R.color.booklist_title_click_color : R.color.booklist_title_text_color));
			t.setBackgroundDrawable(t == tab ? getResources().getDrawable(R.drawable.tab_select_bar) : null);
		}
	}

	/** Presenter replies: status, request type (what) and the reply. */
	static final class ChapterListHandler extends Handler {
		private final ChapterListView view;

		ChapterListHandler(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages that arrive after reset, or before applyIntent, are dropped because
			// contentId is null then.
			if (view.contentId == null) {
				return;
			}
			// The status string is read from the message's data bundle and the request type from
			// what; an obj that is not a ResponseTree becomes null.
			ResponseTree tree = msg.obj instanceof ResponseTree ? (ResponseTree) msg.obj : null;
			view.handleResponse(msg.getData().getString("status"), msg.what, tree);
		}
	}

	/** A page asks the panel to show the chapters downloaded since (CONTENT_ID_TAG, else this content). */
	static final class ChapterListReceiver extends BroadcastReceiver {
		private final ChapterListView view;

		ChapterListReceiver(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String id = intent.getStringExtra("CONTENT_ID_TAG");
			if (id == null) {
				id = view.contentId;
			}
			// viewList is null after release or reset, so late broadcasts do nothing.
			if (id != null && view.viewList != null) {
				view.updateDownloadedChapters(id);
			}
		}
	}

	/** Picks every chapter not yet downloaded, or clears them all when all are picked. */
	static final class SelectAllClickListener implements View.OnClickListener {
		private final ChapterListView view;

		SelectAllClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The toggle looks only at chapters not yet downloaded, so downloaded chapters do not
			// keep the cancel label from showing.
			boolean all = !view.isAllUndownloadedSelected();
			view.setAllChaptersSelected(all);
			view.selectAllButton.setText(all ? R.string.chapterlist_download_cacel_all
					: R.string.chapterlist_download_select_all);
		}
	}

	/** Starts the download of the picked chapters and leaves the edit mode. */
	static final class DownloadClickListener implements View.OnClickListener {
		private final ChapterListView view;

		DownloadClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Counters are zeroed first, so the empty-size toast test counts only this click's
			// chapters.
			view.resetDownloadedCount();
			view.resetQueuedCount();
			view.resetEmptySizeCount();
			view.downloadSelectedChapters();
		}
	}

	/** Leaves the edit mode; nothing stays picked. */
	static final class CancelEditClickListener implements View.OnClickListener {
		private final ChapterListView view;

		CancelEditClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The blocks are unticked, the picked set cleared and the label reset, then edit mode
			// is left and the switch redrawn for the current tab.
			view.setAllChaptersSelected(false);
			view.selectListener.onSelectionReset();
			view.selectAllButton.setText(R.string.chapterlist_download_select_all);
			view.setEditMode(false);
			view.updateEditButton(view.viewMode);
		}
	}

	/** The error dialog's retry sends the failed request again. */
	static final class RetryRequestListener implements ResendRequestListener {
		private final ChapterListView view;

		private final int action;

		RetryRequestListener(ChapterListView view, int action) {
			this.view = view;
			this.action = action;
		}

		@Override
		public void resendRequest(boolean need) {
			// A declined retry, or a view reset since the failure, sends nothing.
			if (!need || view.contentId == null) {
				return;
			}
			if (action == ChapterPresenter.REQUEST_CODE) {
				view.requestChapters();
			} else if (action == BookmarkListPresenter.REQUEST_CODE) {
				view.requestBookmarks();
			}
		}
	}

	static final class ChapterTabClickListener implements View.OnClickListener {
		private final ChapterListView view;

		ChapterTabClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Only switches the screen back to the chapter list; no chapter request is sent.
			view.showChapterList();
		}
	}

	/** The bookmark tab: the list (or its placeholder), asked of the server again when online. */
	static final class BookmarkTabClickListener implements View.OnClickListener {
		private final ChapterListView view;

		BookmarkTabClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The bookmark mode disables the download switch through updateEditButton before the
			// layouts are swapped.
			view.viewMode = MODE_BOOKMARK;
			view.updateEditButton(view.viewMode);
			view.selectTab(view.bookmarkTab);
			view.chapterListLayout.setVisibility(GONE);
			view.mainScrollView.setVisibility(GONE);
			view.pageNavigator.setVisibility(GONE);
			view.bottomText.setVisibility(GONE);
			view.descLayout.setVisibility(GONE);
			view.bookmarkLayout.setVisibility(VISIBLE);
			view.hideBookmarkFlag();
			if (view.recentList == null || view.recentList.size() == 0) {
				view.showBookmarkPlaceholder();
			}
			// The request is sent each time the tab opens with a network; offline, the list from
			// the last reply stays.
			if (NetworkChecker.getInstance(view.context).isNetworkAvailable()) {
				view.requestBookmarks();
			}
		}
	}

	/** The description tab (the panel's MODE_DOWNLOADED view). */
	static final class BookDescTabClickListener implements View.OnClickListener {
		private final ChapterListView view;

		BookDescTabClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// viewMode must be set before showBookDescTab, which checks it.
			view.viewMode = MODE_DOWNLOADED;
			view.showBookDescTab();
			view.refreshBookmark();
		}
	}

	/** The batch download switch: the boxes and the download bar come and go. */
	static final class EditModeClickListener implements View.OnClickListener {
		private final ChapterListView view;

		EditModeClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Turning edit mode off clears every tick and the picked set first.
			if (view.editMode) {
				view.setAllChaptersSelected(false);
				view.selectListener.onSelectionReset();
			}
			view.setEditMode(!view.editMode);
			view.updateEditButton(view.viewMode);
		}
	}

	/** The page bar: another page of 400 chapters is loaded. */
	static final class ChapterPageChangeListener implements PageChangeListener {
		private final ChapterListView view;

		ChapterPageChangeListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void seekToPage(int pageNum, int lastNum) {
			// Pages outside 1 to totalPages, and the page already shown, are ignored. With 3
			// pages, next on page 3 asks for page 4 and does nothing.
			if (pageNum != view.currentPage && pageNum >= 1 && pageNum <= view.totalPages) {
				view.lastPage = lastNum;
				view.currentPage = pageNum;
				// Set so that the load shows the progress dialog and the error toasts.
				view.showToast = true;
				view.loadCurrentPage();
			}
		}

		@Override
		public void gotoNextChapter() {
			seekToPage(view.currentPage + 1, view.currentPage);
		}

		@Override
		public void gotoPrevChapter() {
			seekToPage(view.currentPage - 1, view.currentPage);
		}
	}

	/** A bookmark opens its chapter at its place in the reader. */
	static final class BookmarkItemClickListener implements AdapterView.OnItemClickListener {
		private final ChapterListView view;

		BookmarkItemClickListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onItemClick(AdapterView parent, View v, int position, long id) {
			Map bookmark = (Map) parent.getItemAtPosition(position);
			Intent intent = new Intent();
			intent.putExtra("CONTENT_ID_TAG", view.contentId);
			intent.putExtra("BOOKNAME_TAG", view.bookName);
			intent.putExtra("BIG_LOGO_TAG", view.bigLogoUrl);
			// The server's bookmark lists say chapterId/position, the text reader's own list chapterID/location.
			boolean own = !bookmark.containsKey("chapterId");
			intent.putExtra("CHAPTER_ID_TAG", (String) bookmark.get(own ? "chapterID" : "chapterId"));
			intent.putExtra("CHAPTER_NAME_TAG", (String) bookmark.get("chapterName"));
			// String.valueOf turns a missing value into the text null before UrlChecker.parseInt
			// sees it, with 0 as its second argument.
			intent.putExtra("CHAPTER_NUM_TAG", UrlChecker.parseInt(String.valueOf(bookmark.get(own ? "location" : "position")), 0));
			intent.putExtra("isFromBookMarkList", true);
			// The context must implement ListeningBookCallback; the list is hidden before the
			// reader handles the intent.
			ListeningBookCallback reader = (ListeningBookCallback) view.context;
			reader.hideChapterList();
			reader.handleIntent(intent);
		}
	}

	/** Keeps the picked chapters, the blocks and the select-all button in step. */
	static final class DownloadSelectListener implements ChapterSelectionListener {
		private final ChapterListView view;

		DownloadSelectListener(ChapterListView view) {
			this.view = view;
		}

		@Override
		public void onChapterChecked(DownloadChapterItem item, boolean checked) {
			// The picked set changes first, so updateChapterState and the select-all check see the
			// new state.
			view.chapterSelection.setSelected(item, checked);
			view.updateChapterState(item.chapterId, checked);
			view.selectAllButton.setText(view.isAllUndownloadedSelected() ? R.string.chapterlist_download_cacel_all
					: R.string.chapterlist_download_select_all);
			// After each tick the status text follows the picked set's total size.
			view.downloadStatusText = view.totalText + ChapterSelection.getTotalSize(view.chapterSelection.getSelected())
					+ view.megaUnit;
		}

		@Override
		public void onSelectionReset() {
			// Only clears the picked set; callers untick the blocks themselves.
			view.chapterSelection.clear();
		}
	}
}
