/*
 * Runs the full-screen comic reader. It resolves a chapter either to a finished file recorded in
 * the download database or to a part-content request sent to the server, opens the result in a
 * ComicView, and keeps the tool bars, page indicator, bookmarks, shelf and purchase flow in step
 * with it. Presenter replies come back as Handler messages: PresenterHandler routes part-content
 * and comic subscription replies into handleResultPartContent, and ReaderHandler routes the others
 * into handleResult, which switch on request codes and server status strings. The static isOnline
 * flag, rewritten by every loadDownloadedChapter call, chooses between the local and remote paths
 * throughout. onCreate and onNewIntent must run setupViews before getIntentData and
 * initializeService, because loading a chapter updates the tool bar that setupViews creates.
 */
package com.obletec.bplusc.reader.comic;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookmarkSyncer;
import com.obletec.bplusc.bookshelf.LocalBookSearcher;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.FavoriteDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BookInfoPresenter;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkUpdatePresenter;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.ComicSubscribePresenter;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.MonthTicketPresenter;
import com.obletec.bplusc.presenter.PromotionPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.BottomMenuBar;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.DisplayView;
import com.obletec.bplusc.reader.ListeningBookCallback;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthTicketInfo;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.PageController;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.ReaderLifecycle;
import com.obletec.bplusc.reader.RecentlyReadTask;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderBookmarkHelper;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadList;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.IndicatorCallback;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.settings.PreferenceHelper;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.PathUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BSView;
import com.melderio.client.R;

import java.io.File;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * One reader is published through the static instance field in onCreate, and other screens reach
 * it through getInstance(). onDestroy clears the field only if it still points at this reader, so
 * a newer reader is not unpublished by an older one being destroyed.
 */
public class ComicReader extends CMActivity implements SkinUpdatable,
		ListeningBookCallback, IndicatorCallback {
	static String catalogId;
	protected static ComicReader instance;
	/**
	 * Shared by every reader instance. It is true when the current chapter comes from the server
	 * and false when loadDownloadedChapter found a finished local file. Network checks, page
	 * loading, shelving and the back-key prompt all branch on it.
	 */
	public static boolean isOnline = true;
	protected static String catalogType = null;
	/**
	 * Sent as versionCartoon with the part-content, subscribe and chapter-list requests.
	 */
	public static String versionCartoon = "2";
	static String promotionType = null;
	/**
	 * Resource type codes held in resourceType. loadDownloadedChapter turns a stored "6" into
	 * RESOURCE_TYPE_2 and anything else into RESOURCE_TYPE_1, and saveReadingProgress and
	 * addToBookshelf map them back to 2 and 6 for the shelf records.
	 */
	private static String RESOURCE_TYPE_1 = "1";
	static String RESOURCE_TYPE_2 = "2";

	/**
	 * Created by setupViews. Its ComicHandler shows the loading bar (message 2), hides it (3), or
	 * hides it and reveals comicView once a file has loaded (4).
	 */
	public ComicHandler uiHandler;
	String nextChargeMode;
	String prevPrice;
	String nextPrice;
	private String pageId;
	private String blockId;
	private DisplayMetrics displayMetrics;
	private Intent pendingIntent;
	private String productPrice;
	private RecentReadList recentReadList;
	private BookInfoPresenter bookInfoPresenter;
	private ComicSubscribePresenter comicSubscribePresenter;
	private BuyPresenter buyPresenter;
	private PromotionPresenter promotionPresenter;
	private FavoritePresenter chapterPresenter2;
	private FavoritePresenter favoritePresenter;
	private BookmarkListPresenter bookmarkListPresenter;
	BookmarkPresenter bookmarkPresenter;
	private ChapterListPresenter chapterListPresenter;
	/**
	 * Vertical band, in view pixels, inside which dispatchTouchEvent acts on taps.
	 * enterFullScreen, exitFullScreen, onResume and LayoutListener keep it matched to the bars
	 * that are visible.
	 */
	private float titleBarTop;
	private float titleBarBottom;
	private int counter;
	private String simsi;
	private String stoken;
	ChapterProductInfoData productData;
	private boolean fromBookmarkList;
	private AudioManager audioManager;
	private CenterMenuPanel centerMenuPanel;
	private CenterMenuItem centerMenuItem;
	String prevChargeMode;
	DisplayView displayView;
	MoreView moreView;
	ReaderLifecycle readerLifecycle;
	ChapterListView chapterListView;
	private MonthTicketInfo monthTicketInfo;
	String ticketTitle;
	String ticketSubtitle;
	private String progressText;
	private DownloadPluginTask coverDownloadTask;
	int readMode;
	String autoPlaySpeed;
	/**
	 * Server bookmarks of this content as BookmarkItem objects. It is filled from bookmark list
	 * replies (request 68) and bookmark add replies (request 4), and it stays null until the first
	 * reply arrives.
	 */
	private ArrayList bookmarkList;
	/**
	 * Page position that getDeleteBookmarkId matches against. addBookmark sets it to 0, the same
	 * position it sends.
	 */
	int currentPosition;
	private PowerManager.WakeLock wakeLock;
	ConfirmDialog addShelfDialog;
	protected Context context;
	public long lastKeyTime;
	public ConfirmDialog readAgainDialog;
	public ConfirmDialog readAgainQuestionDialog;

	ScrollableIndicatorBar indicatorBar = null;
	private boolean bsViewFlag = false;
	boolean toolsVisible = false;
	protected FrameLayout contentLayout = null;
	protected LoadingDialog loadingDialog = null;
	public ComicView comicView = null;
	String contentId = null;
	protected String chapterId = null;
	protected String bookName = null;
	protected String chapterName = null;
	protected String chargeMode = null;
	protected String productId = null;
	protected String bigLogoUrl = null;
	protected String smallLogoUrl = null;
	/**
	 * True once updateUI or refreshContent has run for the current chapter. Progress is saved only
	 * while it is true, and chapter changes and new intents clear it.
	 */
	protected boolean initialized = false;
	/**
	 * Coordinates of the last ACTION_DOWN. A value of -1 means no tap is pending, and both are
	 * reset to -1 after each ACTION_UP that passes the checks.
	 */
	protected float touchX = -1.0F;
	protected float touchY = -1.0F;
	protected ChapterInfo chapterInfo = null;
	/**
	 * Set by reloadContent when the chapter list is requested again for a downloaded chapter. The
	 * next chapter info reply then shows the end-of-chapter dialog instead of opening the chapter.
	 */
	protected boolean showDialogPending = false;
	protected Dialog progressDialog = null;
	protected BottomMenuBar bottomMenuBar = null;
	String localPath = null;
	int chapterNum = 0;
	private int parameterValue = 0;
	/**
	 * Page on screen when the tool bars were last opened. The reset button returns to it, and
	 * updateControlPanelText disables that button while the reader is already there.
	 */
	int resetPage = 0;
	private boolean downloadFlag = false;
	private boolean loadable = true;
	/**
	 * Set when the loading dialog is cancelled. handleResult then ignores every reply until
	 * reloadContent clears the flag.
	 */
	boolean skipResults = false;
	boolean autoPlaying = false;
	/**
	 * Tracks the purchase flow. It becomes true after the first successful purchase or
	 * subscription reply, so later 2016 offers are bought or subscribed without the product
	 * screen, and success toasts appear only once.
	 */
	private boolean awaitingResult = false;
	private int loadState = 0;
	private boolean networkErrorShown = false;
	private boolean backKeyPressed = false;
	public boolean firstLoad = true;
	/**
	 * Holds at most one placeholder entry after enqueueEmptyRequest. A chapter list reply (request
	 * 2) is handled only while an entry is present, and handling it consumes the entry.
	 */
	private LinkedList requestOrderList = new LinkedList();
	ReaderBookmarkHelper readerBookmarkHelper = null;

	public final int TYPE_FIRST = 1;
	public final int TYPE_SECOND = 2;
	public final int TYPE_THIRD = 3;
	public final int TYPE_FOURTH = 4;

	private String contentFileName = "";
	/**
	 * Gates tap handling in dispatchTouchEvent and the add-to-shelf prompt in handleBackKey. It is
	 * reset whenever a chapter changes or a new intent arrives.
	 */
	public boolean showing = false;
	private boolean resumePending = false;
	private boolean reloadPending = false;
	String fileSuffix = null;
	String resourceType = null;
	public ToolsBar toolsBar = null;
	private int screenWidth = 0;
	protected String bookmarkId = null;
	public boolean needsRefresh = true;
	private boolean bookmarkLoaded = false;
	/**
	 * Content ids added to favorites in this session by request 6 and removed by request 83.
	 * Together with FavoriteDatabase, this list decides whether the content already counts as
	 * shelved.
	 */
	List favoriteIds = null;
	String trackPageName = "read_comic";
	private boolean nightMode = false;
	/**
	 * Set first thing in onDestroy, so both reply handlers drop any message still queued.
	 */
	boolean destroyed = false;
	/**
	 * Receives part-content and comic subscription replies. The other presenters post to handler
	 * instead.
	 */
	private Handler presenterHandler = new PresenterHandler(this);

	protected View.OnClickListener menuClickListener = new MenuClickListener(this);
	protected View.OnClickListener prevClickListener = new PrevClickListener(this);
	protected View.OnClickListener nextClickListener = new NextClickListener(this);
	protected View.OnClickListener shareClickListener = new ShareClickListener(this);
	protected View.OnClickListener recommendClickListener = new RecommendClickListener(this);
	protected View.OnClickListener scoreClickListener = new ScoreClickListener(this);
	protected View.OnClickListener ticketClickListener = new TicketClickListener(this);
	protected View.OnClickListener commentClickListener = new CommentClickListener(this);
	LoginCallback bookmarkLoginCallback = new BookmarkLoginCallback(this);
	protected View.OnClickListener resetClickListener = new ResetClickListener(this);
	protected View.OnClickListener chapterClickListener = new ChapterClickListener(this);

	/**
	 * Counts part-content replies. Its only increment sits inside the log string at the top of
	 * handleResultPartContent.
	 */
	int resultCount = 0;
	Handler handler = new ReaderHandler(this);

	LoginCallback chapterLoginCallback = new ChapterLoginCallback(this);
	private LoginCallback buyLoginCallback = new BuyLoginCallback(this);
	private LoginCallback subscribeLoginCallback = new SubscribeLoginCallback(this);
	LoginCallback favoriteLoginCallback = new FavoriteLoginCallback(this);
	LoginCallback ticketLoginCallback = new TicketLoginCallback(this);
	LoginCallback commentLoginCallback = new CommentLoginCallback(this);

	public BottomBarListener bottomBarListener = new BottomBarListenerImpl(this);
	PageController pageController = new PageControllerImpl(this);

	private View.OnClickListener contentClickListener = new ContentClickListener(this);
	boolean firstLaunch = true;
	/**
	 * Registered for ReaderBroadcastReceiver in onCreate and unregistered in onDestroy.
	 */
	IntentFilter readerIntentFilter = new IntentFilter(
			"com.melderio.client.COMICREADER");

	private BroadcastReceiver readerReceiver = new ReaderBroadcastReceiver(this);
	/**
	 * Kept as a single final object, so the remove-then-add in setupViews finds the same listener
	 * and it stays registered only once.
	 */
	private final LayoutListener layoutListener = new LayoutListener(this);

	LoginCallback shareLoginCallback = new ShareLoginCallback(this);
	LoginCallback catalogLoginCallback = new CatalogLoginCallback(this);
	public LoginCallback loginCallback = new ReaderLoginCallback(this);
	LoginCallback promotionLoginCallback = new PromotionLoginCallback(this);

	/**
	 * Switches to the previous chapter named in chapterInfo. The neighbour's id, name, charge mode
	 * and price are copied before chapterInfo is cleared, because they exist only there; with no
	 * chapterInfo, the current chapterId is loaded again. loadDownloadedChapter then uses the new
	 * id to decide whether a local file exists, and checkNetworkOnLoad closes the reader if the
	 * chapter must be fetched while no network is up. A local chapter opens at once through
	 * updateUI, and a remote one opens when its reply arrives.
	 */
	static void gotoPrevChapter(ComicReader reader) {
		reader.initialized = false;
		reader.showing = false;
		if (reader.chapterInfo != null) {
			reader.chapterId = reader.chapterInfo.getPrevChapterId();
			reader.chapterName = reader.chapterInfo.getPrevChapterName();
			reader.prevChargeMode = reader.chapterInfo.getPrevChargeMode();
			reader.prevPrice = reader.chapterInfo.prevPrice;
			Logger.info("ComicReader",
					"ComicReader.gotoPrevchapter() entered, mPrevChargeMode= "
							+ reader.prevChargeMode + "mPrevPrice= " + reader.prevPrice);
		}
		// The new chapter starts from its first page, and the old path and reply count are dropped
		// before anything is reloaded.
		reader.chapterNum = 0;
		if (reader.comicView != null) {
			reader.comicView.stop();
		}
		reader.chapterInfo = null;
		reader.localPath = null;
		reader.resultCount = 0;
		reader.loadDownloadedChapter();
		reader.checkNetworkOnLoad();
		// Drops the cached end-of-chapter dialog, so it is rebuilt with the new chapter's
		// neighbours the next time it is shown.
		reader.removeDialog(1);
		reader.firstLoad = true;
		if ((reader.toolsBar != null) && (reader.toolsBar.isPopupShowing())) {
			reader.toolsBar.dismissPopup();
		}
		if (reader.comicView != null) {
			// The view stays hidden until ComicHandler message 4 reveals it after the new file has
			// loaded.
			reader.comicView.setVisibility(8);
		}
		reader.enterFullScreen();
		if (!isOnline) {
			reader.updateUI();
			if ((reader.loadingDialog != null) && (reader.loadingDialog.isShowing())) {
				reader.loadingDialog.dismiss();
			}
		} else {
			// The placeholder lets a later chapter list reply pass the check in handleResult.
			reader.sendPartContentRequest();
			reader.enqueueEmptyRequest();
		}
		if ((reader.indicatorBar != null) && (reader.indicatorBar.titleText != null)
				&& (reader.chapterName != null)) {
			reader.indicatorBar.titleText.setVisibility(0);
			reader.indicatorBar.setTitleText(reader.chapterName);
		}
	}

	static void clearPromotionType() {
		promotionType = null;
	}

	/**
	 * Mirror of gotoPrevChapter that uses the next chapter's id, name, charge mode and price
	 * instead, with the same reset, local-or-remote choice and title update.
	 */
	static void gotoNextChapter(ComicReader reader) {
		Logger.debug("ComicReader", "gotoNextchapter() entered");
		reader.initialized = false;
		reader.showing = false;
		if (reader.chapterInfo != null) {
			reader.chapterId = reader.chapterInfo.getNextChapterId();
			reader.chapterName = reader.chapterInfo.getNextChapterName();
			reader.nextChargeMode = reader.chapterInfo.getNextChargeMode();
			reader.nextPrice = reader.chapterInfo.nextPrice;
			Logger.info("ComicReader",
					"ComicReader.gotoNextchapter() entered, mNextChargeMode= "
							+ reader.nextChargeMode + "mNextPrice= " + reader.nextPrice);
		}
		reader.chapterNum = 0;
		if (reader.comicView != null) {
			reader.comicView.stop();
		}
		reader.chapterInfo = null;
		reader.localPath = null;
		reader.resultCount = 0;
		reader.loadDownloadedChapter();
		reader.checkNetworkOnLoad();
		reader.removeDialog(1);
		reader.firstLoad = true;
		if ((reader.toolsBar != null) && (reader.toolsBar.isPopupShowing())) {
			reader.toolsBar.dismissPopup();
		}
		if (reader.comicView != null) {
			reader.comicView.setVisibility(8);
		}
		reader.enterFullScreen();
		if (!isOnline) {
			reader.updateUI();
			if ((reader.loadingDialog != null) && (reader.loadingDialog.isShowing())) {
				reader.loadingDialog.dismiss();
			}
		} else {
			reader.sendPartContentRequest();
		}
		if ((reader.indicatorBar != null) && (reader.indicatorBar.titleText != null)
				&& (reader.chapterName != null)) {
			reader.indicatorBar.titleText.setVisibility(0);
			reader.indicatorBar.setTitleText(reader.chapterName);
		}
	}

	/**
	 * Rebuilds the view tree inside contentLayout and the presenters, so it can run again from
	 * onNewIntent. Preconditions: contentLayout, displayMetrics (read by initIndicatorBar) and
	 * chapterListView (read by updateUIResource) must already exist, which onCreate arranges. Any
	 * previous ComicView is stopped, released and removed before the new one is added, so only one
	 * view is ever attached.
	 */
	private void setupViews() {
		// The loading dialog is created only once and then reused. Its second constructor argument
		// is true while the tool bars are hidden and false while they are shown.
		if (this.loadingDialog == null) {
			if (!this.toolsVisible) {
				this.loadingDialog = new LoadingDialog(this, true);
			} else {
				this.loadingDialog = new LoadingDialog(this, false);
			}
		}

		// The cancel listener and LoadingDialog.prepare() are applied on every call, even when the
		// dialog is reused.
		this.loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
		LoadingDialog.prepare();

		if (this.comicView != null) {
			this.comicView.stop();
			this.comicView.release();
			this.contentLayout.removeView(this.comicView);
			this.comicView = null;
		}

		this.comicView = new ComicView(this.context);
		this.contentLayout.addView(this.comicView);

		this.comicView.setBackgroundColor(getResources().getColor(
				R.color.background_color_oct));
		this.comicView.requestFocus();
		this.comicView.requestFocusFromTouch();
		this.audioManager = ((AudioManager) getSystemService("audio"));
		this.readMode = AppSettings.getReadMode();

		this.autoPlaySpeed = AppSettings.getAutoPlay();
		initIndicatorBar();
		this.uiHandler = new ComicHandler(this);
		this.displayView = new DisplayView(this);
		this.displayView.setListener(this.pageController);
		this.moreView = new MoreView(this);
		this.moreView.setRecommendClickListener(this.recommendClickListener);
		this.moreView.setScoreClickListener(this.scoreClickListener);
		this.moreView.setTicketClickListener(this.ticketClickListener);
		this.moreView.setCallback(this.bottomBarListener);

		// The previous tool bar is removed first, so repeated calls never stack two bars.
		this.contentLayout.removeView(this.toolsBar);
		this.toolsBar = new ToolsBar(this);
		if (this.toolsBar != null) {
			this.toolsBar.setListener(this.bottomBarListener);
			this.toolsBar.bottomBar.hideVoiceButtons();
			this.toolsBar.bottomBar.playLayout.setVisibility(0);
			this.toolsBar.titleBar.setVisibility(8);
			this.toolsBar.bottomBar.setVisibility(8);
			this.contentLayout.addView(this.toolsBar);
		}
		// Removing before adding keeps exactly one registration across repeated setupViews calls.
		this.contentLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
		this.contentLayout.getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);

		if (this.bottomMenuBar == null) {
			this.bottomMenuBar = new BottomMenuBar(this.context);
		}
		if (this.contentLayout != null) {
			this.contentLayout.removeView(this.bottomMenuBar);
			this.contentLayout.addView(this.bottomMenuBar);
			this.bottomMenuBar.init();
		}
		// The new view stays hidden until the first file has loaded.
		this.comicView.setVisibility(8);

		// The subscribe presenter posts to presenterHandler, so its replies go through
		// handleResultPartContent. Every other presenter here posts to handler and reaches
		// handleResult.
		this.comicSubscribePresenter = new ComicSubscribePresenter(this.context,
				this.presenterHandler);
		this.buyPresenter = new BuyPresenter(this.context, this.handler);
		this.promotionPresenter = new PromotionPresenter(this.context,
				this.handler);
		this.chapterPresenter2 = new FavoritePresenter(this, this.handler);
		this.favoritePresenter = new FavoritePresenter(this, this.handler);
		this.bookmarkListPresenter = new BookmarkListPresenter(this.context,
				this.handler);
		this.bookmarkPresenter = new BookmarkPresenter(this.context,
				this.handler);
		this.chapterListPresenter = new ChapterListPresenter(this.context,
				this.handler);

		// Snapshot of the night mode setting. onResume compares against it to notice a change made
		// elsewhere.
		this.nightMode = AppSettings.isNightMode();

		updateUIResource();
	}

	/**
	 * Starts loading the chapter set by getIntentData. An online chapter is requested from the
	 * server with a placeholder queued; a downloaded chapter has already been opened by
	 * getIntentData itself. When any network is up, the reading history records this chapter. The
	 * book title falls back to a fixed string when bookName is null or the literal text "null".
	 */
	private void initializeService() {
		Logger.debug("ComicReader", "initializeService() entered isOnLine="
				+ isOnline);
		if (isOnline) {
			initialized = false;
			sendPartContentRequest();
			enqueueEmptyRequest();
			LoadingDialog.prepare();
		}
		// This test does not depend on isOnline, so local chapters are also recorded in the
		// reading history whenever a network exists.
		if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
			recentReadList = new RecentReadList(this, contentId, handler);
			new RecentlyReadTask(this, new RecentlyReadCallback(this));
		}
		if ((toolsBar != null) && (toolsBar.titleBar != null)) {
			if ((bookName != null) && (!bookName.equalsIgnoreCase("null"))) {
				toolsBar.titleBar.setBookName(bookName);
			} else {
				toolsBar.titleBar
						.setBookName(context.getString(R.string.abstract_readonline));
			}
		}
		if ((indicatorBar != null) && (chapterName != null)
				&& (indicatorBar.titleText != null)) {
			indicatorBar.titleText.setVisibility(0);
			indicatorBar.setTitleText(chapterName);
		}
	}

	static void addToBookshelfLater(ComicReader reader) {
		reader.addToBookshelf(true);
	}

	/**
	 * Shows the status bar and both tool bars, and narrows the tap band to the space between them.
	 * Example: a title bar 80 px high, a bottom bar 120 px high and a view 1200 px high give a
	 * band from 80 to 1080, so taps on the bars are not read as page turns. Nothing happens unless
	 * the view and both bars exist.
	 */
	private void exitFullScreen() {
		if ((comicView != null) && (toolsBar != null)
				&& (toolsBar.titleBar != null) && (toolsBar.bottomBar != null)) {
			getWindow().clearFlags(1024);
			toolsBar.titleBar.setVisibility(0);
			toolsBar.bottomBar.setVisibility(0);
			// Remembered so the reset button can return to the page shown when the bars opened.
			resetPage = comicView.getCurrentPage();
			Logger.debug("ComicReader", "notfullScreen() mResetPage = " + resetPage);
			comicView.setFullScreen(false);
			titleBarTop = toolsBar.titleBar.getHeight();
			titleBarBottom = (this.comicView.viewHeight - toolsBar.bottomBar
					.getHeight());
		}
	}

	/**
	 * Records how far this chapter has been read. It fills a missing chapter id and name from
	 * chapterInfo, asks the server for the bookmark list when signed in with a network, and
	 * updates the local shelf progress. When the content is a favorite, in this session or in
	 * FavoriteDatabase, the shelf entry is written again through addToBookshelf(false). Callers
	 * run it only while loadable and initialized are both true.
	 */
	private void saveReadingProgress() {
		comicView.getCurrentPage();
		comicView.getCurrentPage();
		comicView.isLastPage();
		getProgress();

		if ((chapterId == null) && (chapterInfo != null)) {
			chapterId = chapterInfo.getChapterId();
		}

		if ((chapterName == null) && (chapterInfo != null)) {
			chapterName = chapterInfo.getChapterName();
		}

		if (chapterName != null) {
			if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
				LoginManager.getInstance(context);
				if (LoginManager.isLoggedIn()) {
					// The bookmark list request always carries position 0 and isResponse 0. Its
					// reply comes back as request 68 and updates the bookmark flag.
					Bundle localBundle = new Bundle();
					localBundle.putString("contentID", contentId);
					localBundle.putString("chapterID", chapterId);
					localBundle.putInt("position", 0);
					localBundle.putInt("isResponse", 0);
					if (bookmarkListPresenter != null) {
						bookmarkListPresenter.sendRequest(localBundle);
					}
				}
			}
			if (chapterListView != null) {
				chapterListView.updateContentInfo(contentId, chapterId,
						chapterName, bigLogoUrl);
			}
		}

		comicView.getCurrentPage();
		comicView.getCurrentPage();
		comicView.isLastPage();
		String str = getProgress();
		if ((chapterId == null) && (chapterInfo != null)) {
			chapterId = chapterInfo.getChapterId();
		}
		// Maps the held type for the shelf record. Example: "1" gives 2, "2" gives 6, and null or
		// any other value gives 0.
		int resourceTypeInt = 0;
		if ((resourceType != null)
				&& (resourceType.equalsIgnoreCase(RESOURCE_TYPE_1))) {
			resourceTypeInt = 2;
		} else if ((resourceType != null)
				&& (resourceType.equalsIgnoreCase(RESOURCE_TYPE_2))) {
			resourceTypeInt = 6;
		}

		LocalBookSearcher.getInstance(this).updateProgress(resourceTypeInt,
				contentId, chapterId, 0, str);
		// The session list is checked as well, so a favorite added over the network in this
		// session is updated before FavoriteDatabase knows of it.
		if ((FavoriteDatabase.getInstance(context).contains(contentId))
				|| ((favoriteIds != null) && (contentId != null) && (favoriteIds
						.contains(contentId)))) {
			addToBookshelf(false);
		}
	}

	/**
	 * Acts only when the view reports pageReady. The indicator is set to page 1, and the reset
	 * button is disabled when the current page already equals resetPage, since going back would
	 * change nothing.
	 */
	private void updateControlPanelText() {
		Logger.info("ComicReader",
				"ComicReader.updateComicControlPanelDisplayedText() entered");
		if ((indicatorBar != null) && (comicView != null)
				&& (comicView.pageReady)) {
			comicView.getCurrentPage();
			comicView.isLastPage();
			indicatorBar.setCurrentPage(1);
			indicatorBar.setCurrentPage(1);
			// Example: resetPage 4 with the view on page 4 disables the reset button; on page 6
			// the button keeps its state.
			if ((indicatorBar != null) && (resetPage == comicView.getCurrentPage())) {
				indicatorBar.setResetEnabled(false);
			}
			Logger.info(
					"ComicReader",
					"ComicReader.updateComicControlPanelDisplayedText(),total pages is 1, current page is 1");
		}
	}

	/**
	 * Opens the chapter file at localPath and applies the brightness and volume-key settings. With
	 * no path it does nothing, and initialized keeps its old value.
	 */
	final void updateUI() {
		Logger.info("ComicReader", "ComicReader.updateUI() entered, path="
				+ localPath);

		if (localPath != null) {
			if (comicView != null) {
				comicView.open(localPath, isOnline, chapterNum, fileSuffix);
			}
			updateControlPanelText();

			applyReaderSettings();

			updateVolumeSettings();
			initialized = true;
		}
	}

	static void markSkipResults(ComicReader reader) {
		reader.skipResults = true;
	}

	/**
	 * Starts timed paging only when the display panel reports visible. An online chapter with no
	 * network gets a toast instead, and the panel's auto-play choice goes back to close. Starting
	 * enters full screen, stops the side panel from sliding and holds a wake lock.
	 */
	final void startAutoPlay() {
		Logger.debug("ComicReader", "startAutoPlay() mDisplayView.getAutoPlayButtonState() = "
				+ displayView.isPanelVisible());
		if (!NetworkChecker.getInstance(context).isNetworkAvailable() && isOnline) {
			Toast.makeText(context,
					getString(R.string.network_error_hint), 1).show();
			displayView.setPageMode(ReaderButtonType.close);
		} else {
			if ((displayView != null) && (displayView.isPanelVisible())) {
				enterFullScreen();
				toolsVisible = false;
				readerLifecycle.setSlidable(false);

				autoPlaying = true;
				if (comicView != null) {
					comicView.startAutoPlay();
				}

				if (displayView != null) {
					displayView.setPanelVisible(Boolean.valueOf(true));
				}
				// Any earlier lock is released before a new one is made, so at most one is held.
				// It is not reference counted, so the single release in releaseWakeLock frees it.
				PowerManager localPowerManager = (PowerManager) getSystemService("power");
				releaseWakeLock();
				wakeLock = localPowerManager.newWakeLock(536870922,
						"ComicReader");
				wakeLock.setReferenceCounted(false);
				wakeLock.acquire();
			}
		}
	}

	/**
	 * Stops only when the panel reports not visible. That is why stopAutoPlayAndHide hides the
	 * panel before calling this.
	 */
	final void stopAutoPlay() {
		Logger.debug("ComicReader", "mCloseAutoPlayListener mDisplayView.getAutoPlayButtonState() = "
				+ displayView.isPanelVisible());
		if ((displayView != null) && (!displayView.isPanelVisible())) {
			autoPlaying = false;
			if (comicView != null) {
				comicView.stopAutoPlay();
			}

			if (displayView != null) {
				displayView.setPanelVisible(Boolean.valueOf(false));
			}
			releaseWakeLock();
		}
	}

	/**
	 * Marks the tool bar bookmarked when some bookmark has this chapter id (compared ignoring
	 * case) and the page now shown. Without a view, chapterNum stands in for the page. Example:
	 * bookmarks (c1, 3) and (c2, 0) with chapter "C1" on page 3 set the flag; on page 2 it is
	 * cleared. toolsBar must exist.
	 */
	private void refreshBookmarkFlag() {
		boolean showFlag = false;
		int pos = chapterNum;
		if (comicView != null) {
			pos = comicView.getCurrentPage();
		}

		if ((bookmarkList != null) && (bookmarkList.size() > 0)) {
			Iterator localIterator = bookmarkList.iterator();
			while (localIterator.hasNext()) {
				BookmarkItem item = (BookmarkItem) localIterator.next();
				if ((item != null) && (chapterId != null)
						&& (chapterId.equalsIgnoreCase(item.getChapterId()))
						&& (item.getPosition() == pos)) {
					showFlag = true;
					break;
				}
			}
		}

		if (showFlag)
			toolsBar.setBookmarked(true);
		else
			toolsBar.setBookmarked(false);
	}

	/**
	 * Used after a deletion reply. It removes from bookmarkList the first bookmark whose position
	 * equals the current page, matching on position alone, and clears the flag. The loop stops
	 * right after the removal, so the iterator is never advanced over the changed list.
	 */
	private void removeBookmarkFlag() {
		int pos = this.chapterNum;
		if (this.comicView != null) {
			pos = this.comicView.getCurrentPage();
		}

		if ((this.bookmarkList != null) && (this.bookmarkList.size() > 0)) {
			Iterator localIterator = this.bookmarkList.iterator();
			while (localIterator.hasNext()) {
				BookmarkItem item = (BookmarkItem) localIterator.next();
				if ((item != null) && (item.getPosition() == pos)) {
					this.bookmarkList.remove(item);
					break;
				}
			}
		}

		this.toolsBar.setBookmarked(false);
	}

	/**
	 * Makes the view apply the brightness now stored in the settings.
	 */
	private void applyReaderSettings() {
		AppSettings.getBrightnessMode();
		if (this.comicView != null) {
			this.comicView.applyBrightness();
		}
	}

	/**
	 * Turns volume-key paging off, then on again if the setting asks for it, so the view always
	 * follows the saved choice. It runs on resume, after a file opens and on every volume key
	 * release.
	 */
	private void updateVolumeSettings() {
		boolean isVolumeKeyEnable = AppSettings.isVolumeKeyPaging();
		if (this.comicView != null) {
			this.comicView.disableVolumeKeyTurning();
		}

		if (isVolumeKeyEnable) {
			int volume = this.audioManager.getStreamVolume(2);
			int maxVolume = this.audioManager.getStreamMaxVolume(2);
			if (this.comicView != null) {
				this.comicView.enableVolumeKeyTurning();
			}
		}
	}

	/**
	 * Used by retry callbacks when the user declines. A toast appears only for an online chapter
	 * with no network; in every other case nothing happens.
	 */
	static void showNetworkErrorIfOffline(ComicReader reader) {
		if ((NetworkChecker.getInstance(reader.context).isNetworkAvailable())
				|| (!isOnline)) {
			return;
		}
		if ((reader.loadingDialog != null)
				&& (reader.loadingDialog.isShowing())) {
			reader.loadingDialog.dismiss();
		}
		Toast.makeText(reader.context,
				reader.getString(R.string.network_error_hint), 1)
				.show();
	}

	/**
	 * Finds the server id of the bookmark at this chapter and currentPosition. Every match
	 * overwrites bookmarkId, so with duplicates the last one wins. Without a match the field keeps
	 * whatever it held before, and that value is returned. The result is null only when
	 * bookmarkList is null and nothing was stored earlier.
	 */
	private String getDeleteBookmarkId() {
		String bookMarkId = null;
		if (this.bookmarkList != null) {
			for (int i = 0; i < this.bookmarkList.size(); ++i) {
				String chapterId = ((BookmarkItem) this.bookmarkList.get(i))
						.getChapterId();
				int position = ((BookmarkItem) this.bookmarkList.get(i)).getPosition();
				if ((this.chapterId != null) && (chapterId != null)
						&& (this.chapterId.equalsIgnoreCase(chapterId))
						&& (this.currentPosition == position)) {
					this.bookmarkId = ((BookmarkItem) this.bookmarkList.get(i))
							.getBookmarkId();
					Logger.debug("ComicReader",
							"getDeleteBookMarkId() mBookMarkId="
									+ this.bookmarkId + ",position = "
									+ position);
				}
			}
			bookMarkId = this.bookmarkId;
		}

		return bookMarkId;
	}

	/**
	 * Releases the view's resources and finishes the activity. Both branches finish; the BSView
	 * flag is only cleared first.
	 */
	final void closeReader() {
		if (this.comicView != null) {
			this.comicView.release();
		}
		if (this.bsViewFlag) {
			this.bsViewFlag = false;
			finish();
		} else {
			finish();
		}
	}

	/**
	 * Reads the chapter to show from the intent passed to onNewIntent, or from the launch intent
	 * otherwise, and consumes pendingIntent at the end. It must follow setupViews, because
	 * loadDownloadedChapter updates the tool bar.
	 */
	final void getIntentData() {
		Logger.info("ComicReader", "ComicReader.getIntentData() entered");
		Intent intent;
		if (this.pendingIntent != null) {
			intent = this.pendingIntent;
		} else
			intent = getIntent();

		this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
		this.chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
		this.chapterName = intent.getStringExtra("CHAPTER_NAME_TAG");
		this.fromBookmarkList = intent.getBooleanExtra("isFromBookMarkList",
				false);
		// A launch from the bookmark list keeps the book name already held instead of reading it
		// from the intent.
		if (!this.fromBookmarkList)
			this.bookName = intent.getStringExtra("BOOKNAME_TAG");
		this.chargeMode = intent.getStringExtra("CHARGEMODE");
		this.bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
		this.smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
		this.chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
		this.downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
		this.pageId = intent.getStringExtra("PAGE_ID_TAG");
		// Missing or empty ids get the defaults "-99" and "-1", so every request carries a page id
		// and a block id.
		if ((this.pageId == null) || (this.pageId.equals("")))
			this.pageId = "-99";
		this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
		if ((this.blockId == null) || (this.blockId.equals("")))
			this.blockId = "-1";
		this.bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);

		loadDownloadedChapter();

		if ((this.bigLogoUrl != null) && (this.bigLogoUrl.startsWith("http://"))) {
			String fileName = PathUtil.getFileName(this.bigLogoUrl);
			// download the cover only when it is not cached yet
			if ((fileName != null)
					&& (!FileUtil.exists(String.valueOf(SdCardUtil.getImageDirectory()) + fileName))
					&& (NetworkChecker.getInstance(this.context).isNetworkAvailable())) {
				this.coverDownloadTask = new DownloadPluginTask(this,
						this.handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
				Bundle parameters = new Bundle();
				parameters.putString("url", this.bigLogoUrl);
				this.coverDownloadTask.sendRequest(parameters);
			}
		}

		// A downloaded chapter is opened right here. Remote chapters wait for the request sent by
		// initializeService.
		if ((!isOnline) && (!this.initialized))
			refreshContent();

		// Cleared so a later call falls back to getIntent(), which onNewIntent has already
		// replaced through setIntent.
		this.pendingIntent = null;
	}

	/**
	 * Formats reading progress as a percentage with at most one decimal and keeps it in
	 * progressText. Both counts are fixed at 1, so 1 × 100 / 1 gives 100 and the text is "100%".
	 */
	private String getProgress() {
		int currentPage = 1;
		int totalPage = 1;
		Logger.debug("ComicReader", "getProgress() mOffset= " + currentPage
				+ ",totalPage = " + totalPage);
		DecimalFormat df = new DecimalFormat("#0.#");
		double percentage = currentPage * 100.00D / totalPage;
		this.progressText = (df.format(percentage) + "%");
		Logger.debug("ComicReader", "getProgress() curProcess= "
				+ this.progressText);
		return this.progressText;
	}

	private void nextPage() {
		Logger.debug("ComicReader", "nextPage() entered");
		if (this.comicView != null) {
			this.comicView.nextPage();
		}
	}

	private void prevPage() {
		Logger.debug("ComicReader", "prevPage() entered");
		if (this.comicView != null) {
			this.comicView.prevPage();
		}
	}

	/**
	 * Looks up the current content and chapter in the download database. Only a record whose path
	 * is non-empty, exists on disk and has status 3 counts. It supplies localPath, fileSuffix,
	 * resourceType and, if none is known, the chapter name, and it marks the chapter local. Any
	 * other case sets isOnline to true and leaves localPath untouched. toolsBar must exist, so
	 * setupViews has to run first.
	 */
	final void loadDownloadedChapter() {
		DownloadDatabase downloadDatabase = new DownloadDatabase(this.context);
		DownloadData data = downloadDatabase.query(this.contentId, this.chapterId);
		boolean online = true;
		if ((data != null) && (!UrlChecker.isEmpty(data.filePath))
				&& (new File(data.filePath).exists()) && (data.status == 3)) {
			this.localPath = data.filePath;
			this.fileSuffix = data.fileSuffix;
			this.resourceType = data.resourceType;
			Logger.debug("ComicReader", "mResourceType = " + resourceType);
			// Example: a stored "6" becomes RESOURCE_TYPE_2 ("2"); "1", null or any other value
			// becomes RESOURCE_TYPE_1 ("1").
			if ((this.resourceType != null)
					&& ("6".equals(this.resourceType)))
				this.resourceType = RESOURCE_TYPE_2;
			else {
				this.resourceType = RESOURCE_TYPE_1;
			}
			online = false;
			if ((this.chapterName == null) && (data.chapterName != null)) {
				this.chapterName = data.chapterName;
			}
			Logger.info("ComicReader",
					"ComicReader.queryFormDB(), chapter is downloaded, path="
							+ this.localPath);
		}
		// isOnline is static, so this assignment changes the mode for every reader instance.
		isOnline = online;
		if (!online)
			this.toolsBar.onTitleShow();
		else
			this.toolsBar.onTitleHide();
	}

	/**
	 * Hides the bars when they are shown and the chapter list is closed; in every other case it
	 * shows them. So a toggle with the chapter list open always shows the bars. The side panel may
	 * slide only while the bars are shown.
	 */
	private void toggleToolsPanel() {
		if ((this.toolsVisible) && (!this.readerLifecycle.isChapterListOpen())) {
			this.readerLifecycle.setSlidable(false);
			enterFullScreen();
			this.toolsVisible = false;
		} else {
			this.readerLifecycle.setSlidable(true);
			exitFullScreen();
			this.toolsVisible = true;
		}
	}

	/**
	 * Builds the intent that ChapterListView reads to list this content and mark the current
	 * chapter. comicView and chapterListView must exist when this runs.
	 */
	final void applyIntentToChapterList() {
		Intent intent = new Intent();
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOK_NAME_TAG", bookName);
		intent.putExtra("CONTENT_TYPE_TAG", "2");
		intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
		comicView.getCurrentPage();
		if ((chapterId == null) && (chapterInfo != null)) {
			chapterId = chapterInfo.getChapterId();
		}

		if ((chapterName == null) && (chapterInfo != null)) {
			chapterName = chapterInfo.getChapterName();
		}

		// The temp chapter extras are added only when both the id and the name are known and
		// non-empty. Otherwise the list gets no current chapter.
		if (((chapterName != null) && (!chapterName.equalsIgnoreCase("")))
				&& (chapterId != null) && (!chapterId.equalsIgnoreCase(""))) {
			intent.putExtra("tempChapterID", chapterId);
			intent.putExtra("tempChaterName", chapterName);
			intent.putExtra("tempOffset", 0);
		}

		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
		intent.putExtra("isonline", isOnline);
		// The order number is sent only for an online chapter whose info has arrived.
		if ((chapterInfo != null) && (isOnline)) {
			intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
		}

		chapterListView.applyIntent(intent);
	}

	/**
	 * Handles leaving the reader. For an online chapter being shown whose content is neither in
	 * favoriteIds nor in FavoriteDatabase, the user is first asked whether to shelve it, and both
	 * dialog buttons close the reader. Otherwise the reader closes at once.
	 */
	final void handleBackKey() {
		if ((showing)
				&& (isOnline)
				&& ((favoriteIds == null) || (contentId == null) || (!favoriteIds
						.contains(contentId)))
				&& (!FavoriteDatabase.getInstance(context).contains(contentId))) {
			addShelfDialog = new ConfirmDialog(instance, 2);
			addShelfDialog.setMessage(R.string.abstract_addshelfbookmark)
					.setPositiveButton(R.string.abstract_addshelfbookmark_confirm,
							new ShelfConfirmListener(this))
					.setNegativeButton(R.string.abstract_addshelfbookmark_cancel,
							new ShelfCancelListener(this));
			addShelfDialog.setCancelable(true);
			addShelfDialog.setCanceledOnTouchOutside(true);
			addShelfDialog.show();
		} else {
			// The chapter's order number is broadcast before closing, when chapterInfo has
			// arrived.
			if (chapterInfo != null) {
				Intent orderNumIntent = new Intent("BROADCAST_ORDER_NUM");
				orderNumIntent.putExtra("ORDER_NUM", chapterInfo.orderNum);
				sendBroadcast(orderNumIntent);
			}
			closeReader();
		}
	}

	/**
	 * Exceptions from release are logged and swallowed, so this can be called when no lock is held
	 * or it was already released.
	 */
	final void releaseWakeLock() {
		try {
			if (wakeLock != null) {
				wakeLock.release();
			}
		} catch (Exception e) {
			Logger.debug("ComicReader", "mWakeLock exception");
		}
	}

	/**
	 * The panel is marked hidden first because stopAutoPlay acts only while the panel reports not
	 * visible. The auto-play choice is then reset to close.
	 */
	final void stopAutoPlayAndHide() {
		this.displayView.setPanelVisible(false);
		stopAutoPlay();
		this.displayView.setPageMode(ReaderButtonType.close);
	}

	/**
	 * Maps the display panel's choice to the stored read mode. bigPictureMode gives 2,
	 * morePictureMode gives 1, and mixMode or anything else gives 0.
	 */
	static void onReadModeButtonChecked(ComicReader reader, ReaderButtonType type) {
		int mode = 0;
		switch (type) {
		case bigPictureMode:
			mode = 2;
			break;
		case morePictureMode:
			mode = 1;
			break;
		default:
			break;
		}
		reader.setReadMode(mode);
	}

	public static void setCatalogType(String value) {
		catalogType = value;
	}

	/**
	 * Only status "0" with a tree replaces bookmarkList. Any reply, even a failed one, marks
	 * bookmarks as loaded and refreshes the flag against whatever list is held.
	 */
	private void handleBookmarkList(String status, ResponseTree doc) {
		if ((status != null) && (status.equals("0"))) {
			if (doc != null) {
				BookmarkParser.getInstance();
				bookmarkList = BookmarkParser.parse(doc);
				doc.release();
			}
		}
		this.bookmarkLoaded = true;
		refreshBookmarkFlag();
	}

	/**
	 * Creates a fresh indicator sized from displayMetrics, which onCreate must already have
	 * filled.
	 */
	private void initIndicatorBar() {
		indicatorBar = new ScrollableIndicatorBar(this, "2");
		indicatorBar.setLayoutMetrics(displayMetrics.widthPixels, displayMetrics.density);
		indicatorBar.resetButton.setOnClickListener(resetClickListener);
		indicatorBar.setSeekListener(new SeekListener(this));
		indicatorBar.setOnClickListener(new IndicatorClickListener(this));
	}

	/**
	 * Gate before page turns and progress updates. A local chapter always passes. An online
	 * chapter fails when there is no network and UMS mode is off; that shows a toast and sets
	 * networkErrorShown. The next call that passes after such a failure shows the reconnected
	 * toast once and clears the flag.
	 */
	private boolean checkNetwork() {
		if (!isOnline) {
			return true;
		}
		if (!NetworkChecker.getInstance(context).isNetworkAvailable()
				&& !AppSettings.isUmsMode()) {
			networkErrorShown = true;
			Toast.makeText(context,
					getString(R.string.network_error_hint), 1).show();
			return false;
		}

		// The flag makes the reconnected toast follow only a shown error, not every call.
		if (networkErrorShown) {
			networkErrorShown = false;
			Toast.makeText(context,
					getString(R.string.toast_connected), 1).show();
		}
		return true;
	}

	/**
	 * Closes the reader when an online chapter is about to be loaded with no network. Local
	 * chapters and any case with a network pass through.
	 */
	final void checkNetworkOnLoad() {
		if ((NetworkChecker.getInstance(context).isNetworkAvailable())
				|| (!isOnline)) {
			return;
		}
		if ((loadingDialog != null) && (loadingDialog.isShowing())) {
			loadingDialog.dismiss();
		}
		Toast.makeText(context,
				getString(R.string.network_error_hint), 1).show();

		closeReader();
	}

	/**
	 * The first call always shows the dialog. Later calls show a new one only when the previous
	 * one exists and is no longer showing, so an open dialog is never doubled. The last argument
	 * follows tool bar visibility, like the loading dialog built in setupViews.
	 */
	final void showLoadingDialog() {
		if (firstLaunch || ((progressDialog != null)
				&& (!progressDialog.isShowing()))) {
			firstLaunch = false;
			if (!toolsVisible)
				progressDialog = LoadingDialog.show(this,
						getString(R.string.boutique_reserve_progress_info),
						true, true);
			else
				progressDialog = LoadingDialog.show(this,
						getString(R.string.boutique_reserve_progress_info),
						true, false);
		}
	}

	private void dismissProgressDialog() {
		if (progressDialog != null)
			progressDialog.dismiss();
	}

	/**
	 * Opens ChapterProductInfo with this chapter and the last product data. The requestCode
	 * travels only as the REQUEST_TAG extra: the activity is started with request code 0, and
	 * onActivityResult looks at the result code alone.
	 */
	private void openProductInfo(int requestCode) {
		Intent localIntent = new Intent(this, ChapterProductInfo.class);
		localIntent.putExtra("CONTENT_ID_TAG", contentId);
		localIntent.putExtra("CATALOG_ID_TAG", "2");
		localIntent.putExtra("CHAPTER_ID_TAG", chapterId);
		localIntent.putExtra("CONTENT_TYPE_TAG", "2");
		localIntent.putExtra("REQUEST_TAG", requestCode);
		localIntent.putExtra("PAGE_ID_TAG", pageId);
		localIntent.putExtra("BLOCK_ID_TAG", blockId);
		localIntent.putExtra("CHARGEMODE", chargeMode);
		localIntent.putExtra("CHAPTER_FIRST_NUM_TAG", 0);
		localIntent.putExtra("CONTENT_PRODUCT_INFO", productData);
		super.startActivityForResult(localIntent, 0);
	}

	/**
	 * Handles the display panel's auto-play choices. Comfort stores "second2" (2000 ms per page in
	 * updateAutoPlaySpeed) and slow stores "second4" (6000 ms); each then applies the speed and
	 * starts auto play. Close hides the panel and stops. Each choice is also reported as a
	 * tracking event.
	 */
	static void onAutoPlayModeButtonChecked(ComicReader reader, ReaderButtonType type) {
		Logger.debug("ComicReader", "autoplayModeButtonChecked() type = " + type);
		switch (type) {
		case comfort:
			reader.startTrackOKEvent("rc_display", "rcd_autoplay_comfort", reader.trackPageName);
			reader.displayView.resetPanelVisibility();
			setAutoPlaySpeed("second2");
			reader.updateAutoPlaySpeed();
			reader.startAutoPlay();
			break;
		case slow:
			reader.startTrackOKEvent("rc_display", "rcd_autoplay_slow", reader.trackPageName);
			reader.displayView.resetPanelVisibility();
			setAutoPlaySpeed("second4");
			reader.updateAutoPlaySpeed();
			reader.startAutoPlay();
			break;
		case close:
			reader.startTrackOKEvent("rc_display", "rcd_autoplay_close", reader.trackPageName);
			reader.displayView.setPanelVisible(false);
			reader.stopAutoPlay();
			break;
		default:
			break;
		}
	}

	public static void setCatalogId(String value) {
		catalogId = value;
	}

	public static void setPromotionType(String value) {
		promotionType = value;
	}

	/**
	 * Writes this content to the shelf with the current chapter, and does nothing without a
	 * chapter name. For an online chapter, the bookmark is synced to the server when signed in
	 * with a network, with isLater passed through. The local favorite record is then added whether
	 * or not that sync ran, the tool bar shows the content as collected, and any loading dialog
	 * closes.
	 */
	private void addToBookshelf(boolean isLater) {
		comicView.getCurrentPage();
		comicView.getCurrentPage();
		comicView.isLastPage();
		String str = getProgress();

		if ((chapterId == null) && (chapterInfo != null)) {
			chapterId = chapterInfo.getChapterId();
		}

		if ((chapterName == null) && (chapterInfo != null)) {
			chapterName = chapterInfo.getChapterName();
		}

		if (chapterName != null) {
			int resourceTypeInt = 0;
			if ((resourceType != null)
					&& (resourceType.equalsIgnoreCase(RESOURCE_TYPE_1))) {
				resourceTypeInt = 2;
			} else if ((resourceType != null)
					&& (resourceType.equalsIgnoreCase(RESOURCE_TYPE_2))) {
				resourceTypeInt = 6;
			}
			// Local chapters skip the sync and the favorite record; only the chapter list below is
			// updated for them.
			if (isOnline) {
				if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
					LoginManager.getInstance(context);
					if (LoginManager.isLoggedIn()) {
						BookmarkSyncer bSyncer = new BookmarkSyncer(
								getApplicationContext());
						bSyncer.sync(this, contentId, 0, chapterId, isLater);
					}
				}

				FavoriteDatabase.getInstance(this).addFavorite(contentId, bookName,
						resourceTypeInt, chapterId, chapterName, smallLogoUrl,
						bigLogoUrl, 0, str);

				this.toolsBar.setCollected(true);
				if (this.loadingDialog != null) {
					this.loadingDialog.dismiss();
				}
				dismissProgressDialog();
			}
			if (chapterListView != null)
				chapterListView.updateContentInfo(contentId, chapterId,
						chapterName, bigLogoUrl);
		}
	}

	/**
	 * Stores and saves a new speed key in AppSettings. updateAutoPlaySpeed later turns that key
	 * into the page interval.
	 */
	static void setAutoPlaySpeed(String speed) {
		Logger.debug("ComicReader", "setAutoPlaySpeed() ReaderPreferences.getAutoPlay() = "
				+ AppSettings.getAutoPlay()
				+ ",autoPlaySpeed = "
				+ speed);
		if (speed == AppSettings.getAutoPlay())
			return;
		AppSettings.setAutoPlay(speed);
		AppSettings.save();
	}

	/**
	 * Sends a bookmark request for the current chapter at position 0 and shows the loading dialog;
	 * the reply comes back to handleResult as request 4. currentPosition gets the same 0, so a
	 * later getDeleteBookmarkId looks for that position.
	 */
	static void addBookmark(ComicReader reader) {
		reader.showLoadingDialog();
		reader.comicView.getCurrentPage();
		reader.currentPosition = 0;
		if ((reader.chapterId == null) && (reader.chapterInfo != null)) {
			reader.chapterId = reader.chapterInfo.getChapterId();
		}
		Bundle bundle = new Bundle();
		bundle.putString("contentID", reader.contentId);
		bundle.putString("chapterID", reader.chapterId);
		bundle.putInt("position", 0);
		bundle.putSerializable("hesders", new HashMap());
		reader.bookmarkPresenter.sendRequest(bundle);
	}

	public static ComicReader getInstance() {
		return instance;
	}

	static void confirmAddToBookshelf(ComicReader reader) {
		reader.addToBookshelf(true);
	}

	@Override
	public final void goBack() {
		this.readerLifecycle.closeChapterList();
	}

	/**
	 * The view is told to update its read mode on every call. The setting is written and saved
	 * only when the mode differs from the stored one.
	 */
	public final void setReadMode(int mode) {
		Logger.debug("ComicReader", "setReadMode() mode = " + mode);
		if (this.comicView != null) {
			this.comicView.updateReadMode();
		}
		if (mode == AppSettings.getReadMode())
			return;
		AppSettings.setReadMode(mode);
		AppSettings.save();
	}

	/**
	 * Any drag on the indicator ends auto play before the page changes.
	 */
	@Override
	public final void onIndicatorProgress(int progress, int max) {
		this.autoPlaying = false;
		stopAutoPlayAndHide();
		if (this.comicView != null)
			this.comicView.isLastPage();
	}

	@Override
	public final void handleIntent(Intent intent) {
		onNewIntent(intent);
	}

	/**
	 * Handles the part-content and comic subscription replies that PresenterHandler posts. Status
	 * "0" or "2017" brings either the chapter info (an XML tree) or the name of a downloaded file;
	 * "2016" is an offer to buy or subscribe; error codes lead to a retry, a sign-in or closing.
	 * The log line's resultCount++ is that counter's only increment.
	 */
	public final void handleResultPartContent(String status, int request,
			Bundle bundle, Object data) {
		Logger.info("ComicReader", "ComicReader.handleResultPartContent() entered, count="
				+ (this.resultCount++));
		// Replies with no bundle or with request 0 are ignored.
		if ((bundle == null) || (request == 0)) {
			return;
		}
		Logger.info("ComicReader",
				"ComicReader.handleResultPartContent(), request=" + request
						+ ", status=" + status);
		// A reply with no status at all is treated as fatal: a default error dialog is shown and
		// the reader closes.
		if (status == null) {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			new ErrorDialog(this).showDefaultError();
			closeReader();
			return;
		} else if ((status != null)
				&& ((status.equalsIgnoreCase("-1"))
						|| (status.equalsIgnoreCase("7071"))
						|| (status.equalsIgnoreCase("9002")) || (status
						.equalsIgnoreCase("9003")))) {
			// Statuses -1, 7071, 9002 and 9003 offer a retry through PartRetryCallback. The
			// isShowing check keeps a second error dialog from stacking on the first.
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}

			dismissProgressDialog();
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(status, new PartRetryCallback(this, request));
			}
			return;
		} else if ((status != null) && ("9009".equals(status))) {
			// Status 9009 asks the user to sign in, and ReaderLoginCallback then requests the part
			// content again.
			LoginHelper.login(this, this.loginCallback);
			return;
		} else if ((status.equalsIgnoreCase("0"))
				|| (status.equalsIgnoreCase("2017"))) {
			boolean isXmlData = bundle.getBoolean("isXML");
			Logger.info("ComicReader",
					"ComicReader.onReqPartContentSuccess() entered, request="
							+ request + ", status = " + status
							+ ", isXmlData = " + isXmlData);
			// The chapter info gives the path, the neighbours' charge modes and prices, and the
			// title. After this returns, PresenterHandler opens the path through updateUI.
			if (isXmlData) {
				ResponseTree localDocElement = (ResponseTree) bundle
						.getSerializable("doc");
				if (localDocElement != null) {
					ChapterInfoParser.getInstance();
					this.chapterInfo = ChapterInfoParser
							.parse(localDocElement);
					localDocElement.release();
				}
				if (this.chapterInfo != null) {
					this.localPath = this.chapterInfo.getPath();
					Logger.debug("ComicReader", "onReqPartContentSuccess() mPath = "
							+ this.localPath);
					if ((this.comicView != null) && (this.localPath != null)) {
						this.comicView.setPath(this.localPath);
					}
					this.fileSuffix = this.chapterInfo.getFileSuffix();
					this.resourceType = this.chapterInfo.getResourceType();
					this.prevChargeMode = this.chapterInfo.getPrevChargeMode();
					this.nextChargeMode = this.chapterInfo.getNextChargeMode();
					this.prevPrice = this.chapterInfo.prevPrice;
					this.nextPrice = this.chapterInfo.nextPrice;
					this.chapterName = this.chapterInfo.getChapterName();
					if (this.indicatorBar != null) {
						if (this.indicatorBar.titleText != null) {
							this.indicatorBar.titleText.setVisibility(0);
						}
						if (this.chapterName != null) {
							this.indicatorBar.setTitleText(this.chapterName);
						}
					}
				} else {
					// A reply that cannot be parsed marks the chapter as not loadable, so progress
					// is never saved for it, and the reader closes.
					this.loadable = false;
					Logger.debug("ComicReader", "onReqPartContentSuccess() .....1");
					Toast.makeText(this,
							getString(R.string.format_error),
							0).show();
					closeReader();
				}
				return;
			} else if ((bundle.getString("filename") != null)
					&& (this.localPath != null)) {
				// A file name arrives only while a path is already known. For request 10, a "0"
				// reply shows the success toast only until awaitingResult is set.
				if (request == 10) {
					if ((!this.awaitingResult)
							&& (status.equalsIgnoreCase("0"))) {
						Toast.makeText(this,
								getString(R.string.boutique_reserve_success),
								0).show();
					}
					this.awaitingResult = true;
				}
				// The file is handed to the view, and message 4 then hides the loading bar and
				// reveals the view.
				this.contentFileName = bundle.getString("filename");
				if (this.comicView != null) {
					this.comicView.loadFile(contentFileName);
					this.uiHandler.sendEmptyMessage(4);
				}
				return;
			} else {
				Logger.debug("ComicReader", "onReqPartContentSuccess() .....2");
				Toast.makeText(this, getString(R.string.format_error), 0)
						.show();
				closeReader();
				return;
			}
		}
		// 2016: the chapter is offered for sale, and data holds the parsed ChapterProductInfoData.
		if (status.equalsIgnoreCase("2016")) {
			boolean isXmlData = bundle.getBoolean("isXML");
			if (isXmlData) {
				ChapterProductInfoData productInfo = (ChapterProductInfoData) data;
				if (productInfo == null) {
					Toast.makeText(this,
							getString(R.string.boutique_reserve_failed),
							0).show();
					closeReader();
					return;
				}
				this.productData = productInfo;
				this.chargeMode = productInfo.getChargeMode();
				this.productId = productInfo.getProductId();
				this.productPrice = productInfo.price;
				// After a first purchase, the next offer is handled without the product screen.
				// Example: prevChargeMode "2", prevPrice "10" and an offer at "10" send a
				// subscribe request; an offer at "20" with nextPrice "15" opens the product screen
				// instead and clears awaitingResult. When neither neighbour has charge mode "2",
				// the offer is bought directly.
				if (this.awaitingResult) {
					if (((this.prevChargeMode != null) && (this.prevChargeMode
							.equals("2")))
							|| ((this.nextChargeMode != null) && (this.nextChargeMode
									.equals("2")))) {

						if (((this.prevPrice != null)
								&& (this.productPrice != null) && (this.productPrice
									.equals(this.prevPrice)))
								|| ((this.nextPrice != null)
										&& (this.productPrice != null) && (this.productPrice
											.equals(this.nextPrice)))) {
							if (this.productData != null) {
								this.productId = this.productData
										.getProductId();
							}
							sendSubscribeRequest();
						} else {
							openProductInfo(3);

							if ((this.loadingDialog != null)
									&& (this.loadingDialog.isShowing())) {
								this.loadingDialog.dismiss();
							}
							this.awaitingResult = false;
						}
					} else {
						if (this.productData != null)
							this.productId = this.productData
									.getProductId();
						sendBuyRequest();
					}
				} else {
					// Without an earlier purchase, the user decides on the product screen, opened
					// with request code 3.
					openProductInfo(3);
					if ((this.loadingDialog != null)
							&& (this.loadingDialog.isShowing())) {
						this.loadingDialog.dismiss();
					}
				}
			}
		} else if (status.equalsIgnoreCase("2049")) {
			this.awaitingResult = false;
			Toast.makeText(this,
					getString(R.string.server_response_2049), 1)
					.show();
			closeReader();
		} else if (status.equalsIgnoreCase("2053")) {
			// 2053 opens the product screen with this request code, but only while a purchase is
			// in progress.
			if (this.awaitingResult) {
				openProductInfo(request);
				this.awaitingResult = false;
			}
		} else if (status.equalsIgnoreCase("2045")) {
			Toast.makeText(this,
					getString(R.string.server_response_2045), 1)
					.show();
			closeReader();
		} else {
			new ErrorDialog(this).showDefaultError();
			closeReader();
		}
	}

	/**
	 * Shows the loading bar (true) or hides it (false) through uiHandler. Showing posts message 2
	 * only when the bottom bar is absent or not visible. Hiding refreshes the bookmark flag and
	 * the page text, then posts message 3 only when the bar is absent or visible. Nothing happens
	 * when checkNetwork fails.
	 */
	public final void updateProgressState(boolean show) {
		if (!checkNetwork()) {
			return;
		}
		setProgressBarIndeterminateVisibility(show);
		if (show) {
			if (((this.bottomMenuBar == null) || (this.bottomMenuBar
					.getVisibility() != 0)) && (this.uiHandler != null))
				this.uiHandler.sendEmptyMessage(2);
		} else {
			refreshBookmarkFlag();
			updateControlPanelText();
			if (((this.bottomMenuBar == null) || (this.bottomMenuBar
					.getVisibility() == 0)) && (this.uiHandler != null))
				this.uiHandler.sendEmptyMessage(3);
		}
	}

	/**
	 * Dispatches the replies posted to handler by request code. Common statuses are handled before
	 * the per-request branches: null closes the reader, -1, 7071, 9002 and 9003 offer a retry,
	 * 9009 asks for sign-in, and -2 closes with a message. The return value is false only for a
	 * null status.
	 */
	public final boolean handleResult(String status, int request,
			Object data) {
		Logger.info("ComicReader", "ComicReader.handleResult(request=" + request
				+ "), entered");
		// Once the loading dialog was cancelled, every reply is ignored. Requests 0, 1 and 5 are
		// always ignored, and request 68 is the bookmark list.
		if (this.skipResults)
			return true;
		if (request == 0)
			return true;
		if ((request == 1) || (request == 5))
			return true;
		if (request == 68) {
			handleBookmarkList(status, (ResponseTree) data);
			return true;
		}
		Logger.info("ComicReader", "ComicReader.handleResult(request=" + request
				+ "), response status =" + status);
		// A request 2 reply with null status also lands here and closes the reader, even with no
		// placeholder queued.
		if (status == null) {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			new ErrorDialog(this).showDefaultError();
			closeReader();
			return false;
		}
		if ((status != null)
				&& ((status.equalsIgnoreCase("-1"))
						|| (status.equalsIgnoreCase("7071"))
						|| (status.equalsIgnoreCase("9002")) || (status
							.equalsIgnoreCase("9003"))) && (request != 5)) {
			// Retries go through RetryCallback with this request code, so the same request is sent
			// again.
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}

			dismissProgressDialog();
			if (!ErrorDialog.isShowing(this)) {
				new ErrorDialog(this).show(status, new RetryCallback(this, request));
			}
			return true;
		}

		// After sign-in, ReaderLoginCallback requests the part content again, whatever request
		// failed.
		if ((status != null) && ("9009".equals(status))) {
			LoginHelper.login(this, this.loginCallback);
			return true;
		}
		// -2 ends the reader with the message that ErrorMessages gives for that status.
		if ((status != null) && (status.equals("-2"))
				&& (request != 5)) {
			if (this.loadingDialog != null) {
				this.loadingDialog.dismiss();
			}
			Toast.makeText(this,
					ErrorMessages.getMessage(status), 0).show();
			closeReader();
			return true;
		}

		Logger.info("ComicReader",
				"ComicReader.handleResult(), mRequestOrderList.size() ="
						+ this.requestOrderList.size());

		// A chapter list reply counts only while the placeholder queued by enqueueEmptyRequest is
		// present, and handling it consumes that placeholder. Example: two replies arrive after
		// one enqueue; the first is handled, and the second finds the list empty and is dropped.
		if ((request == 2) && (this.requestOrderList.size() != 0)) {
			Logger.info("ComicReader",
					"ComicReader.processGetChapterInfoResult(request=, status="
							+ status + ") entered");
			if ((this.loadingDialog != null)
					&& (this.loadingDialog.isShowing())) {
				this.loadingDialog.dismiss();
			}
			this.requestOrderList.poll();
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				if (data == null) {
					Logger.error("ComicReader",
							"ComicReader.processGetChapterInfoResult(request=, status="
									+ status
									+ "), CM_Utility.getSaxData return null");
					break;
				}

				ResponseTree localDocElement = (ResponseTree) data;
				if (localDocElement != null) {
					ChapterInfoParser.getInstance();
					this.chapterInfo = ChapterInfoParser.parse(localDocElement);
				}

				if (this.chapterInfo == null) {
					Toast.makeText(this.context,
							getString(R.string.format_error),
							0).show();
					break;
				}
				this.chapterId = this.chapterInfo.getChapterId();
				// Set by reloadContent: the chapter was finished, so the end-of-chapter dialog is
				// shown instead of opening the chapter again.
				if (this.showDialogPending) {
					this.showDialogPending = false;
					updateProgressState(false);
					showDialog(1);
					break;
				}
				// loadDownloadedChapter may replace this server path with a downloaded file, and
				// it decides isOnline before updateUI opens the chapter.
				this.localPath = this.chapterInfo.getPath();
				loadDownloadedChapter();
				updateUI();
				break;
			// 2016 opens the product screen with request code 2, carrying the offer's charge mode.
			case 2016:
				this.productData = ((ChapterProductInfoData) data);
				if (this.productData != null) {
					this.chargeMode = this.productData.getChargeMode();
				}
				openProductInfo(2);
				break;
			default:
				new ErrorDialog(this).showDefaultError();
				break;
			}
			return true;
		} else if (request == 8) {
			Logger.info("ComicReader",
					"ComicReader.processSubscribeContentRusult(request=, status="
							+ status + ") entered");
			if (this.skipResults) {
				return true;
			}
			if ((this.loadingDialog != null)
					&& (this.loadingDialog.isShowing())) {
				this.loadingDialog.dismiss();
			}

			if (status == null) {
				new ErrorDialog(this).showDefaultError();
				closeReader();
			} else if ((status != null)
					&& ((status.equalsIgnoreCase("-1"))
							|| (status.equalsIgnoreCase("7071"))
							|| (status.equalsIgnoreCase("9002")) || (status
								.equalsIgnoreCase("9003")))) {
				if (this.loadingDialog != null) {
					this.loadingDialog.dismiss();
				}

				dismissProgressDialog();
				if (!ErrorDialog.isShowing(this)) {
					new ErrorDialog(this).show(status, new SubscribeRetryCallback(this));
				}
			} else if ((status != null)
					&& ("9009".equals(status))) {
				LoginHelper.login(this, this.loginCallback);
			} else if (status.equals("-2")) {
				Toast.makeText(this,
						getResources().getString(R.string.network_error_hint),
						0).show();
				closeReader();
			} else {
				dismissProgressDialog();

				switch (UrlChecker.parseInt(status, -1)) {
				case 0:
				case 2017:
					// The first success toasts (for "0" only) and sets awaitingResult. If the view
					// was waiting for a purchase, it reloads the chapter, and a downloaded chapter
					// that is already initialized is also reopened. Later successes just reload.
					if (!this.awaitingResult) {
						if ("0".equalsIgnoreCase(status)) {
							Toast.makeText(this,
									getString(R.string.boutique_reserve_success),
									0).show();
						}
						this.awaitingResult = true;
						if ((this.comicView != null)
								&& (this.comicView.needSubscribe)) {
							this.comicView.needSubscribe = false;
							loadDownloadedChapter();
							initializeService();

							Logger.debug("ComicReader", "processSubscribeContentRusult hasInitialized="
									+ this.initialized);
							Logger.debug("ComicReader", "processSubscribeContentRusult isOnLine="
									+ isOnline);
							if ((!isOnline) && (this.initialized))
								refreshContent();
							break;
						}
					}
					loadDownloadedChapter();
					initializeService();
					break;
				case 2049:
					this.awaitingResult = false;
					Toast.makeText(this,
							getString(R.string.server_response_2049),
							1).show();
					closeReader();
					break;
				case 2053:
					if (this.awaitingResult) {
						openProductInfo(8);
						this.awaitingResult = false;
					}
					break;
				default:
					Logger.error("ComicReader",
							"ComicReader.processSubscribeContentRusult(request=, status="
									+ status
									+ "), unexpected result code");

					this.awaitingResult = false;
					Toast.makeText(this,
							ErrorMessages.getMessage(status),
							0).show();
					closeReader();
					break;
				}
			}
			return true;
		} else if (request == 11) {
			Logger.info("ComicReader",
					"ComicReader.processSubscribeCatalogResult(request=, status="
							+ status + ") entered");
			String str = ErrorMessages.getMessage(status);
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				if (ChapterProductInfo.getCatalogInfo() != null) {
					Logger.error(
							"ComicReader",
							"ComicReader.processSubscribeCatalogResult(request=, status="
									+ status
									+ "), CatalogName is : "
									+ ChapterProductInfo.getCatalogInfo().getCatalogName());

					// Catalog types "3" and "4" get a toast that names the catalog; other types
					// with known catalog info get no toast.
					if (("3".equals(catalogType))
							|| ("4".equals(catalogType))) {
						Toast.makeText(
								this,
								getString(R.string.boutique_reserve_success1)
										+ ChapterProductInfo.getCatalogInfo()
												.getCatalogName()
										+ getString(R.string.boutique_reserve_success2),
								0).show();
					}
				} else {
					Toast.makeText(this,
							getString(R.string.boutique_reserve_success),
							0).show();
				}
				if (!this.awaitingResult) {
					this.awaitingResult = true;
					if ((this.comicView != null)
							&& (this.comicView.needSubscribe)) {
						this.comicView.needSubscribe = false;
						loadDownloadedChapter();
						initializeService();
						if ((!isOnline) && (this.initialized))
							refreshContent();
						break;
					}
				}
				loadDownloadedChapter();
				initializeService();
				break;
			case 2027:
				Toast.makeText(
						this,
						getString(R.string.subscribe_catalog_limit_non_cm_user),
						1).show();
				closeReader();
				break;
			case 2049:
				Toast.makeText(this,
						getString(R.string.server_response_2049),
						1).show();
				closeReader();
				break;
			case 7086:
				Toast.makeText(this,
						getString(R.string.subscribe_catalog_failed),
						1).show();
				closeReader();
				break;
			default:
				// The server's message is shown only when it exists and the status is not -1;
				// otherwise the generic failure text is shown.
				if ((status != null)
						&& (!status.equalsIgnoreCase("-1"))
						&& (str != null) && (str.length() > 0)) {
					Toast.makeText(this, str, 0).show();
				} else {
					Toast.makeText(this,
							getString(R.string.boutique_reserve_failed),
							0).show();
				}
				break;
			}
			return true;
		} else if (request == 6) {
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				dismissProgressDialog();
				// The id is added only once, so handleBackKey and saveReadingProgress treat the
				// content as shelved.
				if (this.favoriteIds == null) {
					this.favoriteIds = new ArrayList();
				}
				if ((this.contentId != null)
						&& (!this.favoriteIds.contains(this.contentId))) {
					this.favoriteIds.add(this.contentId);
				}
				if (this.toolsBar != null) {
					this.toolsBar.setCollected(true);
				}

				Toast.makeText(
						this,
						getString(R.string.abstract_favoriate_toast)
								+ getString(R.string.success),
						0).show();
				break;
			// The resend goes through favoritePresenter, so its reply comes back here as request 6
			// again.
			case 2019:
				Bundle bundle = new Bundle();
				bundle.putString("contentID", contentId);
				this.favoritePresenter.sendRequest(bundle);
				break;
			case 7018:
				dismissProgressDialog();
				final ConfirmDialog confirmDialog = new ConfirmDialog(this, 1);
				confirmDialog
						.setMessage(R.string.abstract_favoriate_full)
						.setPositiveButton(R.string.button_confirm,
								new FavoriteFullConfirm(this, confirmDialog)).show();
				break;
			default:
				dismissProgressDialog();
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						0).show();
				break;
			}
			return true;
		} else if (request == 83) {
			dismissProgressDialog();
			if (!status.equalsIgnoreCase("0")) {
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						0).show();
			} else {
				if ((this.contentId != null)
						&& (this.favoriteIds != null)) {
					this.favoriteIds.remove(this.contentId);
				}
				if (this.toolsBar != null) {
					this.toolsBar.setCollected(false);
				}

				Toast.makeText(
						this,
						getString(R.string.abstract_delete_favoriate_toast)
								+ getString(R.string.success),
						0).show();
			}
			return true;
		} else if (request == 4) {
			ResponseTree responseDoc = (ResponseTree) data;
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				dismissProgressDialog();
				if (responseDoc != null) {
					BookmarkParser.getInstance();
					this.bookmarkList = BookmarkParser.parse(responseDoc);
					responseDoc.release();
				}
				if (this.toolsBar != null)
					this.toolsBar.setBookmarked(true);
				String addedText = getString(R.string.abstract_addbookmark_from_bs_successed);
				Toast.makeText(this.context, addedText, 0).show();
				break;
			case 3109:
				dismissProgressDialog();
				break;
			case 3124:
				if (responseDoc != null) {
					BookmarkParser.getInstance();
					this.bookmarkList = BookmarkParser.parse(responseDoc);
					responseDoc.release();
				}
				// The lookup stores its result in bookmarkId, which the update request below
				// reads.
				getDeleteBookmarkId();
				BookmarkUpdatePresenter bookmarkUpdatePresenter = new BookmarkUpdatePresenter(
						this, this.handler);
				Bundle bookmarkBundle = new Bundle();
				bookmarkBundle.putString("bookmarkId", this.bookmarkId);
				bookmarkUpdatePresenter.sendRequest(bookmarkBundle);
				break;
			case 3125:
				dismissProgressDialog();
				final ConfirmDialog overwriteDialog = new ConfirmDialog(this, 1);
				overwriteDialog
						.setMessage(R.string.abstract_addbookmark_overwrite)
						.setPositiveButton(R.string.button_confirm,
								new BookmarkOverwriteConfirm(this, overwriteDialog))
						.show();
				break;
			default:
				dismissProgressDialog();
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						0).show();
				break;
			}
			return true;
		} else if (request == 38) {
			dismissProgressDialog();
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				String deletedText = getString(R.string.delete_bookmark_sucess);
				removeBookmarkFlag();
				Toast.makeText(this.context, deletedText, 0).show();
				break;
			default:
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						0).show();
				break;
			}
			return true;
		} else if (request == 15) {
			ResponseTree responseDoc = (ResponseTree) data;
			dismissProgressDialog();
			switch (UrlChecker.parseInt(status, -1)) {
			case 0:
				if (responseDoc != null) {
					TicketParser.getInstance();
					this.monthTicketInfo = TicketParser.parseSubmitResult(responseDoc);
				}
				if ((responseDoc != null) && (this.monthTicketInfo != null)) {
					Toast.makeText(this,
							R.string.submit_minthly_ticket_successed,
							1).show();
					break;
				}
				Toast.makeText(this, R.string.network_error_hint, 1).show();
				break;
			case 7107:
				try {
					if (responseDoc != null) {
						TicketParser.getInstance();
						this.monthTicketInfo = TicketParser.parseShortageResult(responseDoc);
					}
					if ((responseDoc != null) && (this.monthTicketInfo != null)) {
						this.ticketTitle = this.monthTicketInfo.getTitle();
						this.ticketSubtitle = this.monthTicketInfo.getSubtitle();
						MonthTicketDialog monthTicketDialog = new MonthTicketDialog(this);
						registerSkinView(monthTicketDialog);
						monthTicketDialog.setConfirmListener(new TicketCallback(this,
								monthTicketDialog));
						// Each "$" in the message text is replaced by the book name.
						monthTicketDialog.setMessage(getString(
								R.string.need_buy_month_ticket).replace("$", bookName));
						monthTicketDialog.show();
						break;
					}
					Toast.makeText(this, R.string.network_error_hint, 1).show();
				} catch (Exception e) {
					dismissProgressDialog();
					e.printStackTrace();
				}
				break;
			default:
				Toast.makeText(this,
						ErrorMessages.getMessage(status),
						1).show();
				break;
			}
			return true;
		}
		// Unknown request codes are accepted silently.
		return true;
	}

	@Override
	public final void onIndicatorTouchStart() {
	}

	public final void setReloadPending(boolean reloadPending) {
		this.reloadPending = reloadPending;
	}

	@Override
	public final void onIndicatorTouchEnd() {
	}

	@Override
	public final void hideChapterList() {
		this.readerLifecycle.closeChapterList();
	}

	/**
	 * Catches presses of the menu key (82). Unless the bottom menu bar is shown, a press toggles
	 * the tool bars for ".dmh" chapters and for ".p2f" chapters whose zoomState is 0. Every menu
	 * press is consumed; releases and all other keys go to the normal dispatch.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if ((event.getKeyCode() == 82)
				&& (event.getAction() == 0)) {
			if ((this.bottomMenuBar == null)
					|| (!this.bottomMenuBar.isShown())) {

				startTrackOKEvent("rc_click_menu", "rccm_click_menu",
						this.trackPageName);

				if ((".p2f".equalsIgnoreCase(this.fileSuffix))
						&& (this.comicView != null)
						&& (this.comicView.zoomState == 0)) {
					toggleToolsPanel();
				} else if (".dmh".equalsIgnoreCase(this.fileSuffix)) {
					toggleToolsPanel();
				}
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * Turns taps into page turns and tool bar toggles while showing is true. With no comicView,
	 * nothing is dispatched and true is returned. A touch taken by the center menu, or any touch
	 * while the bottom menu bar is shown, is consumed here. Otherwise the tap is judged on
	 * ACTION_UP from its ACTION_DOWN point, and the event still goes on to the normal dispatch.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event) {
		boolean handled = true;
		Logger.debug("ComicReader", "dispatchTouchEvent() isOverlayShow = " + showing);
		Logger.debug("ComicReader", "dispatchTouchEvent() mComicview = " + comicView);
		if (comicView != null) {
			if (showing) {
				// This return skips the normal dispatch, so the view underneath never sees these
				// touches.
				if (((centerMenuPanel != null) && (centerMenuPanel.handleTouchEvent(event)))
						|| ((this.bottomMenuBar != null) && (this.bottomMenuBar.isShown()))) {
					return handled;
				}

				// Action 0 is the platform's ACTION_DOWN and 1 its ACTION_UP.
				switch (event.getAction()) {
				case 0:
					touchX = event.getX();
					touchY = event.getY();
					break;
				case 1:
					if (!(touchX < 0.0F) && !(touchY < 0.0F)) {
						// Only taps whose down point lies inside the band between the tool bars
						// count. The stored coordinates are cleared either way.
						if ((touchY > titleBarTop) && (touchY < titleBarBottom)) {
							// left or upper area turns back, right or lower area turns forward, center toggles tools
							if (!(touchX < comicView.viewWidth * 0.4)
									&& (!(touchY < comicView.viewHeight * 1 / 6) || !(touchX < comicView.viewWidth * 0.6))) {
								// Example for a 1000 × 1200 view: (300, 600) has x below 400 and
								// turns back; (500, 100) lies in the top sixth left of 600 and
								// turns back; (500, 1100) lies in the bottom sixth right of 400
								// and turns forward; (500, 600) is the center.
								if (!(touchX > comicView.viewWidth * 0.6)
										&& (!(touchY > comicView.viewHeight * 5 / 6) || !(touchX > comicView.viewWidth * 0.4))) {
									// The center toggles the bars only after the first load, and
									// only when the finger moved at most 20% of the width and 20%
									// of the height between down and up. For ".p2f" chapters it
									// also needs zoomState 0.
									if (!this.firstLoad) {
										float deltaX = Math.abs(event.getX() - touchX);
										float deltaY = Math.abs(event.getY() - touchY);
										if ((deltaX <= comicView.viewWidth * 0.2)
												&& (deltaY <= comicView.viewHeight * 0.2)) {
											startTrackOKEvent("rc_click_screenCenter",
													"rccsc_click_screenCenter", this.trackPageName);

											if ((!".p2f".equalsIgnoreCase(this.fileSuffix))
													|| ((this.comicView != null) && (this.comicView.zoomState == 0))) {
												if ((this.toolsVisible)
														&& (!this.readerLifecycle.isChapterListOpen())) {
													enterFullScreen();
													this.readerLifecycle.setSlidable(false);
													this.toolsVisible = false;
												} else {
													this.readerLifecycle.setSlidable(true);
													this.toolsVisible = true;
													exitFullScreen();
												}
											}
										}
									}
								} else if (checkNetwork()) {
									// Page turns end auto play, and they happen only while the
									// bars are hidden and for chapters that are not ".p2f".
									this.autoPlaying = false;
									stopAutoPlayAndHide();
									if ((!this.toolsVisible)
											&& (!".p2f".equalsIgnoreCase(this.fileSuffix))) {
										nextPage();
									}
								}
							} else if (checkNetwork()) {
								this.autoPlaying = false;
								stopAutoPlayAndHide();
								if ((!this.toolsVisible)
										&& (!".p2f".equalsIgnoreCase(this.fileSuffix))) {
									prevPage();
								}
							}
						}
						touchY = -1.0F;
						touchX = -1.0F;
					}
					break;
				default:
					break;
				}
			}
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Asks the server for the chapter from page chapterNum, sent as text (0 becomes "0"). The
	 * presenter is created on first use and posts to presenterHandler, so the reply reaches
	 * handleResultPartContent.
	 */
	public final void sendPartContentRequest() {
		Bundle localBundle = new Bundle();
		localBundle.putString("catalogId", "");
		localBundle.putString("contentId", this.contentId);
		localBundle.putString("chapterId", this.chapterId);
		localBundle.putString("parameters", String.valueOf(this.chapterNum));
		localBundle.putString("version", null);
		localBundle.putString("versionCartoon", versionCartoon);
		localBundle.putString("pageId", this.pageId);
		localBundle.putString("blockId", this.blockId);
		// The login's msisdn travels in a header map stored under the "hesders" key, as in the
		// other requests here.
		HashMap hm = new HashMap();
		hm.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
		localBundle.putSerializable("hesders", hm);
		if (this.bookInfoPresenter == null)
			this.bookInfoPresenter = new BookInfoPresenter(this.context,
					this.presenterHandler);
		this.bookInfoPresenter.sendRequest(localBundle);
		Logger.debug("ComicReader", "sendGetPartContentRequest");
	}

	/**
	 * Hides the status bar and both tool bars, closes any open popup, and widens the tap band to
	 * the whole view height. Nothing happens until the view and both bars exist.
	 */
	public final void enterFullScreen() {
		if ((this.comicView == null) || (this.toolsBar == null)
				|| (this.toolsBar.titleBar == null)
				|| (this.toolsBar.bottomBar == null))
			return;
		this.toolsBar.dismissPopup();
		getWindow().setFlags(1024, 1024);

		this.toolsBar.titleBar.setVisibility(8);
		this.toolsBar.bottomBar.setVisibility(8);

		this.comicView.setFullScreen(true);
		this.titleBarTop = 0.0F;
		this.titleBarBottom = this.comicView.viewHeight;
	}

	public final void markResumePending() {
		this.resumePending = true;
	}

	/**
	 * Acts once after markResumePending, during the first load: it saves progress when a chapter
	 * is open and applies the full-screen state that matches toolsVisible. Setting firstLoad to
	 * false then unlocks center taps, the options menu and saving progress on pause.
	 */
	public final void resumeIfNeeded() {
		if (this.resumePending) {
			if (this.firstLoad) {
				this.needsRefresh = true;
				if ((this.loadable) && (this.initialized))
					saveReadingProgress();
			}
			if ((this.firstLoad) && (!this.toolsVisible)) {
				enterFullScreen();
			} else if ((this.firstLoad) && (this.toolsVisible)) {
				exitFullScreen();
			}
			this.firstLoad = false;
		}
	}

	/**
	 * Turns the stored speed key into a page interval. "second2" gives 2000 ms, "second4" 6000 ms,
	 * "second6" 10000 ms, and any other key 2000 ms. A null key leaves the view's interval
	 * unchanged.
	 */
	public final void updateAutoPlaySpeed() {
		String autoPlay = AppSettings.getAutoPlay();
		Logger.debug("ComicReader", "updateSetting() autoPlay = " + autoPlay);
		if (autoPlay != null) {
			int delayMillis;
			if (!autoPlay.equalsIgnoreCase("second2")) {
				if (autoPlay.equalsIgnoreCase("second4"))
					delayMillis = 6000;
				else if (autoPlay.equalsIgnoreCase("second6"))
					delayMillis = 10000;
				else
					delayMillis = 2000;
			} else {
				delayMillis = 2000;
			}
			if (this.comicView != null)
				this.comicView.setAutoPlayInterval(delayMillis);
		}
	}

	/**
	 * Marks initialized even when updateUI found no path to open.
	 */
	protected final void refreshContent() {
		updateUI();
		this.initialized = true;
	}

	/**
	 * Uses the static catalogId and promotionType set through their setters, together with the
	 * counter, simsi and stoken fields.
	 */
	public final void sendPromotionRequest() {
		Bundle localBundle = new Bundle();
		localBundle.putString("catalogId", catalogId);
		localBundle.putInt("counter", this.counter);
		localBundle.putString("simsi", this.simsi);
		localBundle.putString("stoken", this.stoken);
		localBundle.putString("promotionType", promotionType);
		HashMap hm = new HashMap();
		hm.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
		localBundle.putSerializable("hesders", hm);
		this.promotionPresenter.sendRequest(localBundle);
	}

	/**
	 * Subscribes productId for this chapter through the comic subscribe presenter, whose reply
	 * comes back through presenterHandler.
	 */
	public final void sendSubscribeRequest() {
		Bundle localBundle = new Bundle();
		localBundle.putString("productId", this.productId);
		localBundle.putString("contentId", this.contentId);
		localBundle.putString("chapterId", this.chapterId);
		localBundle.putString("parameters", String.valueOf(this.parameterValue));
		localBundle.putString("version", null);
		localBundle.putString("versionCartoon", versionCartoon);
		localBundle.putString("catalogId", null);
		localBundle.putInt("counter", this.counter);
		localBundle.putString("simsi", this.simsi);
		localBundle.putString("stoken", this.stoken);
		localBundle.putString("verifyCode", null);
		HashMap hm = new HashMap();
		hm.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
		localBundle.putSerializable("hesders", hm);
		this.comicSubscribePresenter.sendRequest(localBundle);
	}

	/**
	 * Buys one unit of productId for this chapter; the reply comes back through handler.
	 */
	public final void sendBuyRequest() {
		Bundle localBundle = new Bundle();
		localBundle.putString("productId", this.productId);
		localBundle.putString("contentId", this.contentId);
		localBundle.putString("chapterId", this.chapterId);
		localBundle.putString("fascicleId", null);
		localBundle.putString("catalogId", null);
		localBundle.putInt("count", 1);
		localBundle.putInt("counter", this.counter);
		localBundle.putString("simsi", this.simsi);
		localBundle.putString("stoken", this.stoken);
		localBundle.putString("verifyCode", null);
		HashMap hm = new HashMap();
		hm.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
		localBundle.putSerializable("hesders", hm);
		this.buyPresenter.sendRequest(localBundle);
	}

	/**
	 * Offers the chapter again after auto play stops and progress is saved. With a network, a
	 * downloaded chapter requests the chapter list again and sets showDialogPending, so that reply
	 * shows the end-of-chapter dialog; an online chapter shows that dialog at once unless it is
	 * already open. Without a network, the shorter read-again question (dialog 2) is shown.
	 */
	public final void reloadContent() {
		if (this.autoPlaying) {
			stopAutoPlayAndHide();
		}

		if ((this.loadable) && (this.initialized)) {
			saveReadingProgress();
		}

		if (NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
			if (!isOnline) {
				// Skipped while a loading dialog is showing, so the request is not sent twice.
				if ((this.loadingDialog == null)
						|| (!this.loadingDialog.isShowing())) {
					sendChapterListRequest();
					enqueueEmptyRequest();
					this.showDialogPending = true;
					this.chapterNum = 0;
					// An existing dialog is replaced so its flag matches the current tool bar
					// state. When none exists yet, none is shown.
					if (this.loadingDialog != null) {
						this.loadingDialog = null;
						if (!this.toolsVisible) {
							this.loadingDialog = new LoadingDialog(this, true);
						} else {
							this.loadingDialog = new LoadingDialog(this, false);
						}
					}
					if ((this.loadingDialog != null)
							&& (!this.loadingDialog.isShowing())) {
						this.loadingDialog.show();
					}
					// Clears an earlier cancel so the coming chapter list reply is handled.
					if (this.skipResults)
						this.skipResults = false;
				}
			} else if ((this.readAgainDialog == null)
					|| (!this.readAgainDialog.isShowing()))
				showDialog(1);
		} else
			showDialog(2);
	}

	/**
	 * Result 1 or 3 from the product screen closes the reader, and result 2 carries the price
	 * chosen there.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		Logger.debug("ComicReader", "onActivityResult entered");
		switch (resultCode) {
		case 1:
		case 3:
			closeReader();
			break;
		case 2:
			if (data != null) {
				this.productPrice = data.getStringExtra("PRODUCT_PRICE");
				Logger.debug("ComicReader", "onActivityResult comicSubscribePrice="
						+ this.productPrice);
			}
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * Builds the reader. A side-panel container holds the chapter list and contentLayout; then
	 * setupViews, getIntentData and initializeService run in that order, because loading needs the
	 * views and then the chapter ids.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		Logger.info("ComicReader", "ComicReader.onCreate() entered");
		// Feature 1 is the platform's no-title feature and flag 1024 its full-screen flag. Both
		// are set before super.onCreate and setContentView, as the platform requires for window
		// features.
		requestWindowFeature(1);
		getWindow().setFlags(1024, 1024);
		super.onCreate(savedInstanceState);
		AppSettings.init(this);
		this.context = this;
		ResourceInitializer.getInstance();
		ResourceInitializer.loadResources(this.context);
		instance = this;
		this.displayMetrics = new DisplayMetrics();
		// displayMetrics must be filled before setupViews, because its indicator bar reads them.
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		if (this.contentLayout != null) {
			this.contentLayout.removeAllViews();
			this.contentLayout = null;
		}

		this.contentLayout = new FrameLayout(this.context);
		this.contentLayout
				.setOnClickListener(new ComicRootClickListener(this));
		// On API level 11 and later, the system UI is hidden through SystemUiHelper.
		if (Build.VERSION.SDK_INT >= 11) {
			new SystemUiHelper(this, this.context);
			SystemUiHelper.hideSystemUi();
		}
		this.contentLayout.setFocusable(false);

		this.screenWidth = ErrorMessages.getDisplaySize(
				((WindowManager) getSystemService("window")).getDefaultDisplay()).x;
		this.readerLifecycle = new ReaderLifecycle(this, this.screenWidth);
		this.chapterListView = new ChapterListView(this);

		this.readerLifecycle.addView(this.chapterListView);
		this.readerLifecycle.addView(this.contentLayout);
		setContentView(this.readerLifecycle);

		setupViews();

		getIntentData();

		initializeService();
		this.loadState = 1;

		// Result code 2 is what the caller receives unless it is changed later.
		setResult(2);
		registerReceiver(this.readerReceiver, this.readerIntentFilter);

		applyIntentToChapterList();
		registerSkinView(this.chapterListView);
	}

	/**
	 * Builds dialog 1, the end-of-chapter dialog that offers reading again or jumping to the
	 * previous or next chapter, and dialog 2, the read-again question alone. Both dialogs are kept
	 * in fields so their listeners can dismiss them. removeDialog(1) elsewhere forces dialog 1 to
	 * be rebuilt for a new chapter.
	 */
	@Override
	protected Dialog onCreateDialog(int id) {
		Dialog dialog;
		WindowManager.LayoutParams lpParams;
		switch (id) {
		case 1:
			View view = LayoutInflater.from(this).inflate(
					R.layout.alert_dialog_no_title_comic, null);
			TextView chaptername = (TextView) view
					.findViewById(R.id.alert_text_content);
			TextView alert_text_title2 = (TextView) view
					.findViewById(R.id.alert_text_title2);
			TextView prev_content = (TextView) view
					.findViewById(R.id.alert_text_content_prv);
			TextView next_content = (TextView) view
					.findViewById(R.id.alert_text_content_next);

			prev_content.setFocusable(false);
			next_content.setFocusable(false);
			TextView availableText = (TextView) view
					.findViewById(R.id.alert_text);

			ImageView previousImageView = (ImageView) view
					.findViewById(R.id.prev_free_image);

			ImageView nextImageView = (ImageView) view
					.findViewById(R.id.next_free_image);

			availableText.setText(R.string.comic_abstract_text_finish);
			alert_text_title2.setText(R.string.comic_abstract_text_title2);
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getChapterName() != null)) {
				chaptername.setText(this.chapterInfo.getChapterName());
			}
			// With no neighbours at all, the whole recommendation block stays hidden (the layout's
			// default); with a neighbour it shows.
			if ((this.chapterInfo != null)
					&& ((this.chapterInfo.getPrevChapterName() != null)
					|| (this.chapterInfo.getNextChapterName() != null))) {
				LinearLayout linearLayout = (LinearLayout) view
						.findViewById(R.id.alert_dialog_no_title_layout);
				linearLayout.setVisibility(0);
			}
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getPrevChapterName() != null)) {
				prev_content.setText(Html.fromHtml("<html><body>"
						+ getString(R.string.comic_recommend_prev)
						+ "       " + this.chapterInfo.getPrevChapterName()
						+ "</body></html>"));
				prev_content.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
			} else {
				RelativeLayout relativeLayout = (RelativeLayout) view
						.findViewById(R.id.alert_dialog_text_pre_layout);
				relativeLayout.setVisibility(8);
			}
			// A free flag of "0" shows that neighbour's badge image.
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getPrevFreeFlag() != null)
					&& (this.chapterInfo.getPrevFreeFlag().equals("0"))) {
				previousImageView.setVisibility(0);
			}
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getNextFreeFlag() != null)
					&& (this.chapterInfo.getNextFreeFlag().equals("0"))) {
				nextImageView.setVisibility(0);
			}
			// When both neighbours are flagged as not free, both images are hidden and the texts
			// wrap their content (-2).
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getPrevFreeFlag() != null)
					&& (!this.chapterInfo.getPrevFreeFlag().equals("0"))
					&& (this.chapterInfo.getNextFreeFlag() != null)
					&& (!this.chapterInfo.getNextFreeFlag().equals("0"))) {
				previousImageView.setVisibility(8);
				nextImageView.setVisibility(8);
				prev_content.getLayoutParams().width = -2;
				next_content.getLayoutParams().width = -2;
			}
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getPrevChapterName() != null)) {
				prev_content
						.setOnClickListener(new PreviewPrevListener(
								ComicReader.this));
			}
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getNextChapterName() != null)) {
				next_content.setText(Html.fromHtml("<html><body>"
						+ getString(R.string.comic_recommend_next)
						+ "       " + this.chapterInfo.getNextChapterName()
						+ "</body></html>"));
				next_content.setTextColor(getResources().getColor(
						R.color.recomend_block_Color));
			} else {
				RelativeLayout relativeLayout = (RelativeLayout) view
						.findViewById(R.id.alert_dialog_text_next_layout);
				relativeLayout.setVisibility(8);
			}
			if ((this.chapterInfo != null)
					&& (this.chapterInfo.getNextChapterName() != null)) {
				next_content
						.setOnClickListener(new PreviewNextListener(
								ComicReader.this));
			}

			// The positive button reads "no" and closes the reader; the negative button reads
			// "yes" and reads the chapter again.
			this.readAgainDialog = new ConfirmDialog(this, 2).setCustomView(view)
					.setPositiveButton(R.string.comic_read_again_button_no,
							new ReadAgainNoListener(ComicReader.this))
					.setNegativeButton(R.string.comic_read_again_button_yes,
							new ReadAgainYesListener(ComicReader.this));

			lpParams = this.readAgainDialog.getWindow().getAttributes();
			this.readAgainDialog.getWindow().setAttributes(lpParams);
			lpParams.alpha = 0.9F;
			dialog = this.readAgainDialog;
			break;
		case 2:
			this.readAgainQuestionDialog = new ConfirmDialog(this, 2);

			this.readAgainQuestionDialog
					.setMessage(R.string.comic_read_again_question)
					.setPositiveButton(R.string.comic_read_again_button_no,
							new ReadAgainQNoListener(ComicReader.this))
					.setNegativeButton(R.string.comic_read_again_button_yes,
							new ReadAgainQYesListener(ComicReader.this));

			lpParams = this.readAgainQuestionDialog.getWindow()
					.getAttributes();
			this.readAgainQuestionDialog.getWindow()
					.setAttributes(lpParams);
			lpParams.alpha = 0.9F;
			dialog = this.readAgainQuestionDialog;
			break;
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * No options menu is shown during the first load.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (this.firstLoad)
			return false;
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Tears down in an order that keeps late callbacks harmless: destroyed is set first so both
	 * reply handlers ignore queued messages, and instance is cleared only if it still refers to
	 * this reader. Presenters, views and chapter state are dropped.
	 */
	@Override
	public void onDestroy() {
		Logger.info("ComicReader", "ComicReader.onDestroy() entered");
		this.destroyed = true;
		if (instance == this)
			instance = null;
		this.handler = null;
		this.presenterHandler = null;
		this.bookInfoPresenter = null;
		this.comicSubscribePresenter = null;
		this.buyPresenter = null;
		this.promotionPresenter = null;
		this.chapterPresenter2 = null;
		this.favoritePresenter = null;
		this.bookmarkListPresenter = null;
		this.bookmarkPresenter = null;
		this.chapterListPresenter = null;
		this.coverDownloadTask = null;

		if (this.comicView != null) {
			this.comicView.stop();
			this.comicView.release();
			this.comicView = null;
		}

		this.awaitingResult = false;
		this.loadState = 0;
		if (this.centerMenuPanel != null) {
			this.centerMenuPanel.release();
			this.centerMenuPanel = null;
		}

		if (this.centerMenuItem != null) {
			this.centerMenuItem.release();
			this.centerMenuItem = null;
		}

		this.prevChargeMode = null;
		this.nextChargeMode = null;
		this.localPath = null;
		if (this.toolsBar != null) {
			this.toolsBar.dismissPopup();
			this.toolsBar.release();
			this.toolsBar = null;
		}

		this.indicatorBar = null;
		this.contentId = null;
		this.chapterId = null;
		this.bookName = null;
		this.chapterName = null;
		this.chargeMode = null;
		this.bigLogoUrl = null;
		this.chapterInfo = null;
		this.bottomMenuBar = null;
		this.audioManager = null;
		this.pageId = null;
		this.blockId = null;
		this.progressDialog = null;
		if (instance == this)
			instance = null;
		this.uiHandler = null;
		this.pendingIntent = null;
		// Pairs with the registerReceiver call in onCreate.
		unregisterReceiver(this.readerReceiver);
		this.chapterListView.release();
		if (this.favoriteIds != null) {
			this.favoriteIds.clear();
			this.favoriteIds = null;
		}

		if (this.bookmarkList != null) {
			this.bookmarkList.clear();
			this.bookmarkList = null;
		}
		// The system brightness goes back to the saved setting before super.onDestroy.
		PreferenceHelper.setSystemBrightness((Context) this, AppSettings.getBrightness());
		super.onDestroy();
	}

	/**
	 * The back key's press is only recorded here, and onKeyUp acts on it. Other keys keep their
	 * default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean flag = true;
		if (event.getKeyCode() == 4) {
			if (event.getAction() == 0)
				this.backKeyPressed = true;
		} else
			flag = super.onKeyDown(keyCode, event);
		return flag;
	}

	/**
	 * Key releases within 500 ms of the last handled one go straight to the default handling.
	 * Example: one handled at 1000 ms and the next at 1300 ms; 300 is below 500, so the second
	 * turns no page. Volume keys (24, 25) reapply volume paging, and left and right (21, 22) turn
	 * pages for non-".p2f" chapters after checkNetwork.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean flag = false;
		if (event.getEventTime() - this.lastKeyTime < 500L)
			flag = super.onKeyUp(keyCode, event);
		else {
			this.lastKeyTime = event.getEventTime();
			if ((event.getKeyCode() == 25) || (event.getKeyCode() == 24))
				updateVolumeSettings();
			else if (event.getKeyCode() == 21) {
				if (!checkNetwork()) {
					return flag;
				}
				if ((this.fileSuffix != null)
						&& (!".p2f".equalsIgnoreCase(this.fileSuffix)))
					prevPage();
				updateControlPanelText();
			} else if (event.getKeyCode() == 22) {
				if (!checkNetwork()) {
					return flag;
				}
				if ((this.fileSuffix != null)
						&& (!".p2f".equalsIgnoreCase(this.fileSuffix)))
					nextPage();
				updateControlPanelText();
			} else if (event.getKeyCode() == 4) {
				if ((event.getAction() == 1) && (this.backKeyPressed)) {
					this.backKeyPressed = false;
					if ((this.toolsVisible)
							&& (this.readerLifecycle != null)
							&& (!this.readerLifecycle.isChapterListOpen())) {
						enterFullScreen();
						this.readerLifecycle.setSlidable(false);
						this.toolsVisible = false;
					} else if ((this.readerLifecycle != null)
							&& (this.readerLifecycle.isChapterListOpen())) {
						this.readerLifecycle.closeChapterList();
					} else {
						handleBackKey();
					}
				}
				return true;
			}

			flag = super.onKeyUp(keyCode, event);
		}

		return flag;
	}

	/**
	 * Opens another chapter without a new activity. It closes panels and dialogs, stops the view,
	 * stores the intent in pendingIntent for getIntentData, and clears chapter state. It then
	 * repeats onCreate's order of setupViews, getIntentData and initializeService.
	 */
	@Override
	protected void onNewIntent(Intent intent) {
		Logger.debug("ComicReader", "onNewIntent");
		if (this.readerLifecycle != null)
			this.readerLifecycle.reset();
		if (this.centerMenuPanel != null)
			this.centerMenuPanel.setVisibility(8);
		if ((this.readerLifecycle != null) && (this.readerLifecycle.isChapterListOpen())) {
			this.readerLifecycle.closeChapterList();
		}

		this.firstLoad = true;
		this.toolsVisible = false;
		this.needsRefresh = true;
		this.showing = false;
		removeDialog(1);
		removeDialog(2);
		if (this.comicView != null) {
			this.comicView.stop();
		}

		if ((this.readAgainDialog != null) && (this.readAgainDialog.isShowing())) {
			this.readAgainDialog.dismiss();
		}
		if ((this.readAgainQuestionDialog != null)
				&& (this.readAgainQuestionDialog.isShowing())) {
			this.readAgainQuestionDialog.dismiss();
		}

		if (this.firstLoad) {
			if (!this.toolsVisible) {
				enterFullScreen();
				this.toolsVisible = false;
			} else {
				exitFullScreen();
				this.toolsVisible = true;
			}
		}
		// getIntentData reads pendingIntent first; setIntent also makes getIntent() return this
		// intent afterwards.
		this.pendingIntent = intent;
		setIntent(intent);
		this.initialized = false;
		this.chapterInfo = null;
		this.localPath = null;
		this.resultCount = 0;
		setupViews();
		getIntentData();
		initializeService();
		applyIntentToChapterList();
		this.loadState = 1;
		this.readerLifecycle.setSlidable(false);
		super.onNewIntent(intent);
	}

	/**
	 * Pausing during auto play after the first load stops it and shows the bars, so the reader
	 * comes back paused. Progress is saved when a chapter is open.
	 */
	@Override
	protected void onPause() {
		Logger.info("ComicReader", "ComicReader.onPause() entered");
		super.onPause();
		if ((this.autoPlaying) && (!this.firstLoad)) {
			exitFullScreen();
			this.toolsVisible = true;
			stopAutoPlayAndHide();
			this.autoPlaying = false;
		}
		if ((this.loadable) && (this.initialized) && (!this.firstLoad))
			saveReadingProgress();
	}

	@Override
	protected void onRestart() {
		Logger.info("ComicReader", "ComicReader.onRestart() entered");
		super.onRestart();
	}

	/**
	 * Finishes any other reader screens still open, so this reader is the only one. The tap band
	 * is recomputed, and settings changed elsewhere (speed, brightness, volume keys, night mode)
	 * are applied again.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Logger.info("ComicReader", "ComicReader.onResume() entered");
		if (ListeningBookActivity.getInstance() != null)
			ListeningBookActivity.getInstance().finish();
		if (BookReader.getInstance() != null)
			BookReader.getInstance().finish();
		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}
		if (MnPaperReader.getInstance() != null) {
			MnPaperReader.getInstance().finish();
		}

		// Rebuilt when missing and reset to page 1.
		if (this.indicatorBar == null) {
			initIndicatorBar();
			this.indicatorBar.setCurrentPage(1);
			this.indicatorBar.setCurrentPage(1);
			this.indicatorBar.clearFocus();
		}

		if ((this.comicView != null) && (this.toolsBar != null)) {
			if (this.toolsVisible) {
				this.titleBarTop = this.toolsBar.titleBar.getHeight();
				this.titleBarBottom = (this.comicView.viewHeight - this.toolsBar.bottomBar
						.getHeight());
			} else {
				this.titleBarTop = 0.0F;
				this.titleBarBottom = this.comicView.viewHeight;
			}
		}
		if (this.initialized) {
			updateAutoPlaySpeed();
			applyReaderSettings();
			updateVolumeSettings();
		}
		// Orientation 1 is the platform's portrait setting.
		setRequestedOrientation(1);
		if (this.readerLifecycle != null) {
			this.readerLifecycle.refresh();
		}

		// The UI resources are reloaded only when night mode changed since the last snapshot.
		if (this.nightMode != AppSettings.isNightMode()) {
			this.nightMode = AppSettings.isNightMode();
			updateUIResource();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle bundle) {
	}

	/**
	 * Asks for the chapter list. ReaderHandler maps its reply to request 2, and that reply needs a
	 * placeholder from enqueueEmptyRequest to be handled.
	 */
	public final void sendChapterListRequest() {
		Bundle localBundle = new Bundle();
		localBundle.putString("catalogId", null);
		localBundle.putString("contentId", this.contentId);
		localBundle.putString("chapterId", this.chapterId);
		localBundle.putString("versionCartoon", versionCartoon);
		localBundle.putString("pageId", this.pageId);
		localBundle.putString("blockId", this.blockId);
		this.chapterListPresenter.sendRequest(localBundle);
	}

	/**
	 * Closes the reader with a message when the open chapter file lies on external storage.
	 */
	public final void checkSdCard() {
		File storageDirectory = Environment.getExternalStorageDirectory();
		if ((this.localPath != null) && (storageDirectory != null)
				&& (this.localPath.startsWith(storageDirectory.toString()))) {
			Toast.makeText(this, R.string.checkout_sdcard_message, 0)
					.show();
			closeReader();
		}
	}

	/**
	 * Cleans up through SdCardUtil only when the open chapter file lies on external storage.
	 */
	public final void handleSdCardMount() {
		File storageDirectory = Environment.getExternalStorageDirectory();
		if ((this.localPath != null) && (storageDirectory != null)
				&& (this.localPath.startsWith(storageDirectory.toString())))
			SdCardUtil.cleanup();
	}

	@Override
	public void registerSkinView(SkinUpdatable view) {
		if (this.mSkinViewList != null)
			this.mSkinViewList.add(view);
	}

	/**
	 * Runs when the SD card is available again. With UMS mode off and a network up, the chapter is
	 * read from the intent again and, if online, the chapter list is requested again. Otherwise a
	 * toast is shown and the reader closes. The second test comes down to network availability,
	 * since UMS mode is already known to be off there.
	 */
	public final void reloadAfterMount() {
		if (SdCardUtil.isSdCardAvailable()) {
			if (!AppSettings.isUmsMode()
					&& ((NetworkChecker.getInstance(this.context).isNetworkAvailable())
							|| (AppSettings.isUmsMode()))) {
				getIntentData();
				if (isOnline) {
					sendChapterListRequest();
					enqueueEmptyRequest();
				}
			} else {
				Toast.makeText(this,
						getString(R.string.download_complete_UMSMode), 1)
						.show();
				closeReader();
			}
		}
	}

	/**
	 * After a download broadcast, the chapter is read from the intent again. If it is now a local
	 * file, the view reloads from that path.
	 */
	public final void reloadIfPending() {
		if (this.reloadPending) {
			this.initialized = false;
			getIntentData();
			if (!isOnline) {
				this.comicView.setPath(this.localPath);
				this.comicView.reload();
			}
		}
	}

	public final String getPageId() {
		return this.pageId;
	}

	/**
	 * chapterListView is used without a null check, so it must be created before the first call
	 * from setupViews.
	 */
	@Override
	public void updateUIResource() {
		boolean isNightMode = AppSettings.isNightMode();
		this.chapterListView.setNightMode(isNightMode);
		if (this.toolsBar != null)
			this.toolsBar.refreshTheme();

		if (this.moreView != null) {
			this.moreView.updateTextColors();
		}

		if (this.indicatorBar != null)
			this.indicatorBar.applyThemeColors();
	}

	public final String getBlockId() {
		return this.blockId;
	}

	/**
	 * Keeps exactly one placeholder: any existing one is removed before adding. Example: a size of
	 * 1 stays 1, and a size of 0 becomes 1.
	 */
	public final void enqueueEmptyRequest() {
		if ((this.requestOrderList != null)
				&& (this.requestOrderList.size() > 0)) {
			this.requestOrderList.poll();
		}
		this.requestOrderList.add("");
	}

	public final void resetState() {
		this.loadState = 1;
	}

	/**
	 * Opens a screen of another part by name, for this content, with the extras that screen reads besides.
	 */
	static void openScreen(ComicReader reader, String className, Intent intent) {
		intent.setClassName(reader, className);
		intent.putExtra("CONTENT_ID_TAG", reader.contentId);
		intent.putExtra("BOOKNAME_TAG", reader.bookName);
		reader.startActivity(intent);
	}

	/**
	 * The part content and comic subscription replies: the reply tree goes on as the "doc" of an
	 * XML bundle (a 2016 reply as the offer to buy), and a chapter whose address arrived is opened.
	 */
	static final class PresenterHandler extends Handler {
		private final ComicReader reader;

		PresenterHandler(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message msg) {
			// Replies that arrive after onDestroy are dropped.
			if (reader.destroyed) {
				return;
			}
			String status = msg.getData().getString("status");
			ResponseTree tree = (ResponseTree) msg.obj;
			Bundle bundle = new Bundle();
			bundle.putBoolean("isXML", tree != null);
			bundle.putSerializable("doc", tree);
			Object data = tree;
			// For 2016, the tree is parsed into ChapterProductInfoData, and the view is marked as
			// waiting for a purchase; the subscription success path reads that mark.
			if ("2016".equals(status)) {
				data = ChapterProductInfoData.parse(tree);
				if (reader.comicView != null) {
					reader.comicView.needSubscribe = true;
				}
			}
			reader.handleResultPartContent(status, msg.what, bundle, data);
			// The chapter opens only after handleResultPartContent has stored its path, and not
			// while the activity is finishing.
			if (("0".equals(status) || "2017".equals(status)) && tree != null
					&& reader.chapterInfo != null && reader.localPath != null
					&& !reader.isFinishing()) {
				reader.updateUI();
			}
		}
	}

	/**
	 * The other presenters' replies: the chapter info reply is request 2, an offer to buy is handed
	 * on as its ChapterProductInfoData.
	 */
	static final class ReaderHandler extends Handler {
		private final ComicReader reader;

		ReaderHandler(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message msg) {
			if (reader.destroyed) {
				return;
			}
			String status = msg.getData().getString("status");
			// The chapter list presenter's code is mapped to 2, so handleResult treats it as the
			// chapter info reply.
			int request = msg.what == ChapterListPresenter.REQUEST_CODE ? 2 : msg.what;
			// A 2016 tree is parsed into ChapterProductInfoData here; every other reply passes its
			// object unchanged.
			Object data = "2016".equals(status) ? ChapterProductInfoData.parse((ResponseTree) msg.obj)
					: msg.obj;
			reader.handleResult(status, request, data);
		}
	}

	/** Shows (2) or hides (3, 4) the loading bar while pages load. */
	static final class ComicHandler extends Handler {
		private final ComicReader reader;

		ComicHandler(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(Message msg) {
			// Messages are ignored once the bottom menu bar is gone, as after onDestroy.
			if (reader.bottomMenuBar == null) {
				return;
			}
			switch (msg.what) {
			case 2:
				reader.bottomMenuBar.reload();
				break;
			case 3:
				reader.bottomMenuBar.setVisibility(View.GONE);
				break;
			case 4:
				reader.bottomMenuBar.setVisibility(View.GONE);
				if (reader.comicView != null) {
					reader.comicView.setVisibility(View.VISIBLE);
				}
				break;
			default:
				break;
			}
		}
	}

	/** The loading dialog was cancelled: results are dropped and the reader closes. */
	static final class LoadingCancelListener implements DialogInterface.OnCancelListener {
		private final ComicReader reader;

		LoadingCancelListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onCancel(DialogInterface dialog) {
			// skipResults is set before closing, so replies still in flight are ignored.
			markSkipResults(reader);
			reader.closeReader();
		}
	}

	/** The buttons of the title bar, the bottom bar and its panels. */
	static final class BottomBarListenerImpl implements BottomBarListener {
		private final ComicReader reader;

		BottomBarListenerImpl(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onButtonClick(View view) {
			// Only views tagged with a ReaderButtonType are handled.
			if (!(view.getTag() instanceof ReaderButtonType)) {
				return;
			}
			ReaderButtonType type = (ReaderButtonType) view.getTag();
			switch (type) {
			case PROGRESSBUTTON:
				reader.toolsBar.showPopup(reader.indicatorBar, type);
				break;
			case DISPLAYBUTTON:
				reader.toolsBar.showPopup(reader.displayView, type);
				break;
			case MOREBUTTON:
				reader.toolsBar.showPopup(reader.moreView, type);
				break;
			case PLAYBUTTON:
				// The play button toggles: while playing it stops, otherwise it starts at the
				// comfort speed.
				onAutoPlayModeButtonChecked(reader, reader.autoPlaying ? ReaderButtonType.close
						: ReaderButtonType.comfort);
				break;
			case DAYMODEBUTTON:
				// Night mode flips and is saved, then copied into nightMode so onResume does not
				// apply the change a second time.
				AppSettings.setNightMode(!AppSettings.isNightMode());
				AppSettings.save();
				reader.nightMode = AppSettings.isNightMode();
				reader.updateUIResource();
				break;
			case ADDBOOKMARK:
				// Bookmarking and collecting run only after sign-in.
				LoginHelper.runWithLogin(reader, reader.bookmarkLoginCallback);
				break;
			case COLLECTION:
				LoginHelper.runWithLogin(reader, reader.favoriteLoginCallback);
				break;
			case LISTBUTTON:
			case CHAPTERANDBOOKMARK:
				reader.chapterClickListener.onClick(view);
				break;
			case SHAREBUTTON:
				reader.shareClickListener.onClick(view);
				break;
			case COMMENTBUTTON:
				reader.commentClickListener.onClick(view);
				break;
			case TICKETBUTTON:
				reader.ticketClickListener.onClick(view);
				break;
			case RECOMMENDBUTTON:
				reader.recommendClickListener.onClick(view);
				break;
			case SCOREBUTTON:
				reader.scoreClickListener.onClick(view);
				break;
			case NEXTBUTTON:
				// The chapter buttons do nothing until a neighbour id is known.
				if ((reader.chapterInfo != null) && (reader.chapterInfo.getNextChapterId() != null)) {
					gotoNextChapter(reader);
				}
				break;
			case PREBUTTON:
				if ((reader.chapterInfo != null) && (reader.chapterInfo.getPrevChapterId() != null)) {
					gotoPrevChapter(reader);
				}
				break;
			case RESETBUTTON:
				reader.resetClickListener.onClick(view);
				break;
			case LEAVEREADERPAGE:
				reader.handleBackKey();
				break;
			default:
				break;
			}
		}

		@Override
		public void onToolbarToggled(boolean hidden) {
			// Hidden bars put the reader into full screen; shown bars refresh the bookmark mark
			// for the current page.
			if (hidden) {
				reader.enterFullScreen();
				reader.readerLifecycle.setSlidable(false);
				reader.toolsVisible = false;
			} else {
				reader.refreshBookmarkFlag();
			}
		}

		@Override
		public void onToolsVisibilityChanged(boolean hidden) {
			// Keeps toolsVisible in step when the bar changes its own visibility.
			reader.toolsVisible = !hidden;
		}
	}

	/** The display panel's choices: read mode (mix, big, more pictures) and auto play. */
	static final class PageControllerImpl implements PageController {
		private final ComicReader reader;

		PageControllerImpl(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onControl(ReaderButtonType type) {
			switch (type) {
			case mixMode:
			case bigPictureMode:
			case morePictureMode:
				onReadModeButtonChecked(reader, type);
				break;
			case comfort:
			case slow:
			case close:
				onAutoPlayModeButtonChecked(reader, type);
				break;
			default:
				break;
			}
		}
	}

	/** The page indicator was moved to a page (1 for the first). */
	static final class SeekListener implements com.obletec.bplusc.reader.widget.SeekListener {
		private final ComicReader reader;

		SeekListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onPageChanged(int page, int offset) {
			reader.onIndicatorProgress(page, 0);
			if (reader.comicView != null) {
				// The indicator counts from 1 and the view from 0, so page 3 goes to index 2.
				reader.comicView.gotoPage(page - 1);
			}
			reader.updateControlPanelText();
		}
	}

	/** Goes back to the page shown when the tool bars opened. */
	static final class ResetClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ResetClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			if (reader.comicView != null) {
				// resetPage was recorded by exitFullScreen when the bars opened.
				reader.comicView.gotoPage(reader.resetPage);
			}
			reader.updateControlPanelText();
		}
	}

	/** Touches on the indicator stay there. */
	static final class IndicatorClickListener implements View.OnClickListener {
		IndicatorClickListener(ComicReader reader) {
		}

		/**
		 * Does nothing; having a listener makes the indicator clickable, so clicks on it are taken
		 * there.
		 */
		@Override
		public void onClick(View v) {
		}
	}

	/** A tap on the reader's root closes an open tool bar menu. */
	static final class ComicRootClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ComicRootClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			if (reader.toolsBar != null) {
				reader.toolsBar.dismissPopup();
			}
		}
	}

	/** Shows or hides the tool bars. */
	static final class MenuClickListener implements View.OnClickListener {
		private final ComicReader reader;

		MenuClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.toggleToolsPanel();
		}
	}

	/** Shows or hides the tool bars. */
	static final class ContentClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ContentClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.toggleToolsPanel();
		}
	}

	/** The previous page; auto play stops. */
	static final class PrevClickListener implements View.OnClickListener {
		private final ComicReader reader;

		PrevClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			if (reader.checkNetwork()) {
				reader.stopAutoPlayAndHide();
				reader.prevPage();
			}
		}
	}

	/** The next page; auto play stops. */
	static final class NextClickListener implements View.OnClickListener {
		private final ComicReader reader;

		NextClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			if (reader.checkNetwork()) {
				reader.stopAutoPlayAndHide();
				reader.nextPage();
			}
		}
	}

	/** The chapter list side panel is brought up to date and may be pulled open. */
	static final class ChapterClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ChapterClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			// The list is brought up to date with the current chapter before the panel may slide.
			reader.applyIntentToChapterList();
			reader.readerLifecycle.setSlidable(true);
		}
	}

	static final class ShareClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ShareClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.shareLoginCallback);
		}
	}

	static final class CommentClickListener implements View.OnClickListener {
		private final ComicReader reader;

		CommentClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.commentLoginCallback);
		}
	}

	static final class TicketClickListener implements View.OnClickListener {
		private final ComicReader reader;

		TicketClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.ticketLoginCallback);
		}
	}

	static final class RecommendClickListener implements View.OnClickListener {
		private final ComicReader reader;

		RecommendClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			openScreen(reader, "com.obletec.bplusc.reader.RecommendBook", new Intent());
		}
	}

	/** Rating is given with a comment. */
	static final class ScoreClickListener implements View.OnClickListener {
		private final ComicReader reader;

		ScoreClickListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.commentLoginCallback);
		}
	}

	static final class BookmarkLoginCallback implements LoginCallback {
		private final ComicReader reader;

		BookmarkLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			addBookmark(reader);
		}
	}

	static final class FavoriteLoginCallback implements LoginCallback {
		private final ComicReader reader;

		FavoriteLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.showLoadingDialog();
			Bundle bundle = new Bundle();
			bundle.putString("contentID", reader.contentId);
			HashMap hm = new HashMap();
			hm.put("x-obletec-msisdn", LoginManager.getInstance(reader.context).getMsisdn());
			bundle.putSerializable("hesders", hm);
			reader.favoritePresenter.sendRequest(bundle);
		}
	}

	static final class ShareLoginCallback implements LoginCallback {
		private final ComicReader reader;

		ShareLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			// Opens the sharing screen with the share target constant from BSView and this
			// content.
			openScreen(reader, "com.obletec.bplusc.reader.ui.ShareWeiboActivity", new Intent().putExtra("WEIBO_LIST_TAG", BSView.SHARE_SINA));
		}
	}

	static final class CommentLoginCallback implements LoginCallback {
		private final ComicReader reader;

		CommentLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			openScreen(reader, "com.obletec.bplusc.reader.ui.CommentIssue", new Intent().putExtra("CONTENTID", reader.contentId));
		}
	}

	/** Votes with a monthly ticket for this content (request 15). */
	static final class TicketLoginCallback implements LoginCallback {
		private final ComicReader reader;

		TicketLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.showLoadingDialog();
			Bundle bundle = new Bundle();
			bundle.putString("contentId", reader.contentId);
			// The vote is sent as type 1 with the msisdn header; the reply comes back through
			// handler.
			bundle.putInt("type", 1);
			HashMap hm = new HashMap();
			hm.put("x-obletec-msisdn", LoginManager.getInstance(reader.context).getMsisdn());
			bundle.putSerializable("hesders", hm);
			new MonthTicketPresenter(reader, reader.handler).sendRequest(bundle);
		}
	}

	/** No ticket left: the ticket on sale is offered on its buying screen. */
	static final class TicketCallback implements View.OnClickListener {
		private final ComicReader reader;
		private final MonthTicketDialog dialog;

		TicketCallback(ComicReader reader, MonthTicketDialog dialog) {
			this.reader = reader;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
			Intent intent = new Intent();
			intent.setClassName(reader, "com.obletec.bplusc.reader.BuyMonthticket");
			intent.putExtra("CONTENT_ID_TAG", reader.contentId);
			// Without ticket info, the buying screen gets only the content id.
			if (reader.monthTicketInfo != null) {
				intent.putExtra("TICKETCODE", reader.monthTicketInfo.getTicketCode());
				intent.putExtra("PRICEDESC", reader.ticketSubtitle);
			}
			reader.startActivity(intent);
		}
	}

	/** Signed in again after 9009: the part content is asked for again. */
	static final class ReaderLoginCallback implements LoginCallback {
		private final ComicReader reader;

		ReaderLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.sendPartContentRequest();
			reader.enqueueEmptyRequest();
		}
	}

	static final class ChapterLoginCallback implements LoginCallback {
		private final ComicReader reader;

		ChapterLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			// After sign-in, the chapter list is requested again with a fresh placeholder so its
			// reply is handled.
			reader.sendChapterListRequest();
			reader.enqueueEmptyRequest();
		}
	}

	static final class BuyLoginCallback implements LoginCallback {
		private final ComicReader reader;

		BuyLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			// Runs after sign-in and resends the purchase with the product already held.
			reader.sendBuyRequest();
		}
	}

	static final class SubscribeLoginCallback implements LoginCallback {
		private final ComicReader reader;

		SubscribeLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.sendSubscribeRequest();
		}
	}

	/** Subscribes the monthly package (catalog) the content is in. */
	static final class CatalogLoginCallback implements LoginCallback {
		private final ComicReader reader;

		CatalogLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.sendPromotionRequest();
		}
	}

	/** Subscribes the promotion once; its type is then forgotten. */
	static final class PromotionLoginCallback implements LoginCallback {
		private final ComicReader reader;

		PromotionLoginCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			reader.sendPromotionRequest();
			clearPromotionType();
		}
	}

	/** The error dialog of a request: try it again, or give up. */
	static final class RetryCallback implements ResendRequestListener {
		private final ComicReader reader;
		private final int request;

		RetryCallback(ComicReader reader, int request) {
			this.reader = reader;
			this.request = request;
		}

		@Override
		public void resendRequest(boolean need) {
			// Declining shows the network toast only when an online chapter has no network.
			if (!need) {
				showNetworkErrorIfOffline(reader);
				return;
			}
			// Example: request 2 resends the chapter list with its placeholder, 4 the bookmark, 8
			// the buy request and 11 the promotion; any other code resends the part content.
			switch (request) {
			case 2:
				reader.sendChapterListRequest();
				reader.enqueueEmptyRequest();
				break;
			case 4:
				addBookmark(reader);
				break;
			case 8:
				reader.sendBuyRequest();
				break;
			case 11:
				reader.sendPromotionRequest();
				break;
			default:
				reader.sendPartContentRequest();
				break;
			}
		}
	}

	/** The error dialog of the part content: try again, or leave. */
	static final class PartRetryCallback implements ResendRequestListener {
		private final ComicReader reader;
		private final int request;

		PartRetryCallback(ComicReader reader, int request) {
			this.reader = reader;
			this.request = request;
		}

		@Override
		public void resendRequest(boolean need) {
			if (!need) {
				reader.closeReader();
			} else if (request == ComicSubscribePresenter.REQUEST_CODE) {
				reader.sendSubscribeRequest();
			} else {
				reader.sendPartContentRequest();
				reader.enqueueEmptyRequest();
			}
		}
	}

	/** The error dialog of the purchase: try again, or give up. */
	static final class SubscribeRetryCallback implements ResendRequestListener {
		private final ComicReader reader;

		SubscribeRetryCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void resendRequest(boolean need) {
			if (need) {
				reader.sendBuyRequest();
			} else {
				showNetworkErrorIfOffline(reader);
			}
		}
	}

	/** The bookmarks are full: the bookmark at this place stays as it is. */
	static final class BookmarkOverwriteConfirm implements View.OnClickListener {
		private final ComicReader reader;
		private final ConfirmDialog dialog;

		BookmarkOverwriteConfirm(ComicReader reader, ConfirmDialog dialog) {
			this.reader = reader;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only dismisses the dialog and marks the page; no request is sent.
			dialog.dismiss();
			if (reader.toolsBar != null) {
				reader.toolsBar.setBookmarked(true);
			}
		}
	}

	static final class FavoriteFullConfirm implements View.OnClickListener {
		private final ConfirmDialog dialog;

		FavoriteFullConfirm(ComicReader reader, ConfirmDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Only dismisses the dialog; the favorites stay unchanged.
			dialog.dismiss();
		}
	}

	/** Leaving: the content is put on the shelf first. */
	static final class ShelfConfirmListener implements View.OnClickListener {
		private final ComicReader reader;

		ShelfConfirmListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.addShelfDialog.dismiss();
			// Shelving runs before closeReader, while the view and chapter fields still describe
			// this chapter.
			confirmAddToBookshelf(reader);
			reader.closeReader();
		}
	}

	/** Leaving without putting the content on the shelf. */
	static final class ShelfCancelListener implements View.OnClickListener {
		private final ComicReader reader;

		ShelfCancelListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.addShelfDialog.dismiss();
			reader.closeReader();
		}
	}

	/** The chapter is read: not again, the reader closes. */
	static final class ReadAgainNoListener implements View.OnClickListener {
		private final ComicReader reader;

		ReadAgainNoListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainDialog.dismiss();
			reader.closeReader();
		}
	}

	/** The chapter is read: again from its first page. */
	static final class ReadAgainYesListener implements View.OnClickListener {
		private final ComicReader reader;

		ReadAgainYesListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainDialog.dismiss();
			readAgain(reader);
		}
	}

	static final class ReadAgainQNoListener implements View.OnClickListener {
		private final ComicReader reader;

		ReadAgainQNoListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainQuestionDialog.dismiss();
			reader.closeReader();
		}
	}

	static final class ReadAgainQYesListener implements View.OnClickListener {
		private final ComicReader reader;

		ReadAgainQYesListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainQuestionDialog.dismiss();
			readAgain(reader);
		}
	}

	static void readAgain(ComicReader reader) {
		reader.chapterNum = 0;
		if ((reader.comicView != null) && (reader.localPath != null)) {
			// Reopens the current file from page 0; nothing happens without a view or a path.
			reader.comicView.open(reader.localPath, isOnline, 0, reader.fileSuffix);
		}
	}

	/** The end-of-chapter dialog's link to the previous chapter. */
	static final class PreviewPrevListener implements View.OnClickListener {
		private final ComicReader reader;

		PreviewPrevListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainDialog.dismiss();
			gotoPrevChapter(reader);
		}
	}

	/** The end-of-chapter dialog's link to the next chapter. */
	static final class PreviewNextListener implements View.OnClickListener {
		private final ComicReader reader;

		PreviewNextListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			reader.readAgainDialog.dismiss();
			gotoNextChapter(reader);
		}
	}

	/** The content's chapter download finished: the chapter is opened again from its file. */
	static final class ReaderBroadcastReceiver extends BroadcastReceiver {
		private final ComicReader reader;

		ReaderBroadcastReceiver(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Any broadcast on the reader action triggers a reload; the intent's extras are not
			// read.
			reader.setReloadPending(true);
			reader.reloadIfPending();
		}
	}

	/** The tap band follows the tool bars once the views are laid out. */
	static final class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
		private final ComicReader reader;

		LayoutListener(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public void onGlobalLayout() {
			// Runs after every layout, so the band picks up the bars' real heights once they are
			// measured; before layout, getHeight would give 0.
			if ((reader.comicView == null) || (reader.toolsBar == null) || (reader.toolsBar.titleBar == null)) {
				return;
			}
			if (reader.toolsVisible) {
				reader.titleBarTop = reader.toolsBar.titleBar.getHeight();
				reader.titleBarBottom = reader.comicView.viewHeight - reader.toolsBar.bottomBar.getHeight();
			} else {
				reader.titleBarTop = 0.0F;
				reader.titleBarBottom = reader.comicView.viewHeight;
			}
		}
	}

	/** The chapter opened heads the reading history. */
	static final class RecentlyReadCallback implements RecentlyReadTask.Callback {
		private final ComicReader reader;

		RecentlyReadCallback(ComicReader reader) {
			this.reader = reader;
		}

		@Override
		public DownloadData getRecord() {
			// A fresh record is built on each call from the reader's current fields.
			DownloadData record = new DownloadData();
			record.contentId = reader.contentId;
			record.contentName = reader.bookName;
			record.contentType = "2";
			record.chapterId = reader.chapterId;
			record.chapterName = reader.chapterName;
			record.bigLogo = reader.bigLogoUrl;
			return record;
		}
	}
}
