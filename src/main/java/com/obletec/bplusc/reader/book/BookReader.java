/*
 * Shows a text book page by page, reading each chapter either from a downloaded file through
 * ChapterDataSource or from the server through presenters, and adds bookmarks, favourites,
 * purchases, display settings and read-aloud on top. Every move sets the target fields
 * toDisplayChapterId, toDisplayPageIndex, characterOffset and charOffsetMode. The chapter is then
 * taken from a held buffer or requested, and once it sits in toDisplayRsp, sinkData builds the
 * Page, makes that chapter displayedRsp and calls displayCurrentPage to refresh the views. Server
 * replies reach onPresenterResult on the main thread through PresenterResultHandler and are
 * matched to their requests by the first-in first-out id lists dataRequestChapterIds and
 * subscribeChapterIds. Loading begins only after the page layout has a size, when
 * PageLayoutGlobalLayoutListener calls initBookData; onPause stores progress and sends bookmark
 * changes, and onDestroy releases views, bitmaps, lists and receivers.
 */
package com.obletec.bplusc.reader.book;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalBookSearcher;
import com.obletec.bplusc.bookshelf.BookmarkSyncer;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.FavoriteDatabase;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.localbook.ChapterDataSource;
import com.obletec.bplusc.localbook.listener.ResponseHandler;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.PageEntry;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.plugin.FontManagement;
import com.obletec.bplusc.plugin.TTSManagement;
import com.obletec.bplusc.plugin.TtsResourceChecker;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkSubmitPresenter;
import com.obletec.bplusc.presenter.BookmarkUpdatePresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.DeleteFavoritePresenter;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.MonthTicketPresenter;
import com.obletec.bplusc.presenter.NextFasciclePresenter;
import com.obletec.bplusc.presenter.ReloadChapterInfoPresenter;
import com.obletec.bplusc.presenter.SubscribeContentPresenter;
import com.obletec.bplusc.presenter.SubscribeSource;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.PageInfo;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.BookmarkListParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.BookFlipLayoutListener;
import com.obletec.bplusc.reader.BookmarkRequester;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.DisplaySettingListener;
import com.obletec.bplusc.reader.ListeningBookCallback;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthTicketInfo;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NightModeTipDialog;
import com.obletec.bplusc.reader.ReaderBottomBarScoring;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.ReaderDisplaySettingView;
import com.obletec.bplusc.reader.ReaderLifecycle;
import com.obletec.bplusc.reader.ReaderViewListener;
import com.obletec.bplusc.reader.TTSMoreView;
import com.obletec.bplusc.reader.TtsCallback;
import com.obletec.bplusc.reader.TtsMoreListener;
import com.obletec.bplusc.reader.TtsPlayerManager;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.AudioFocusManager;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.page.CoverPage;
import com.obletec.bplusc.reader.page.Page;
import com.obletec.bplusc.reader.paper.UrlBuilder;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.FlipAnimationListener;
import com.obletec.bplusc.settings.ScreenTimeoutSetting;
import com.obletec.bplusc.util.DeviceInfo;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.FileUtil;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.PathUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BSView;
import com.obletec.bplusc.web.CommonWebPage;
import com.neusoft.reader.ui.pageflip.OnPageFlipListener;
import com.neusoft.reader.ui.pageflip.PageBitmap;
import com.neusoft.reader.ui.pageflip.PageBitmapProvider;
import com.neusoft.reader.ui.pageflip.PageLayout;
import com.neusoft.reader.ui.pageflip.PagePosition;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/**
 * The nested classes at the end each keep a reference to this reader and read and change its
 * fields directly, so the meaning of a field is shared between the methods here and those classes.
 */
public class BookReader
  extends CMActivity
  implements SkinUpdatable, ListeningBookCallback
{
  /**
   * Cleared to false by purchase replies that close the reader (codes 2049 and 2053 and failed
   * subscriptions); being static, the value stays after this activity is gone.
   */
  public static boolean fromBookstoreFlag = true;
  /**
   * The one live reader: onCreate finishes any other instance before taking its place, and
   * onDestroy clears the field only while it still points to this one, so a newer reader started
   * meanwhile is not lost.
   */
  public static BookReader instance = null;

  /**
   * Set through setReserveType; when it is "3" or "4" and the buy page still exists, a successful
   * catalog subscription names the product in its toast.
   */
  private static String reserveType = null;

  /**
   * Static, so it keeps the last intent's CATALOG_ID_FLAG across readers; it is passed to
   * subscription requests and to newly built download entries.
   */
  private static String catalogId = null;

  /**
   * Folder of the last local chapter's first page path, up to and including its last slash, e.g.
   * "a/b/p1.html" gives "a/b/"; reset to null before each local chapter and left null when that
   * chapter's page list cannot be read.
   */
  static String chapterDirPath = null;

  /**
   * addBookmark moves the oldest bookmark into removedBookmarks before a sixth one is added.
   */
  static int maxBookmarks = 5;

  public static boolean flagReserved = false;
  /**
   * Chapter being prepared for display; sinkData turns its target page into currentPage and then
   * makes this chapter displayedRsp.
   */
  ChapterInfo toDisplayRsp;
  /**
   * Chapter of the page on screen; it stays null until the first page is shown, which is why many
   * failure paths close the reader only while it is null.
   */
  ChapterInfo displayedRsp;
  /**
   * Put back into displayedRsp when the buy page is cancelled (result 1 for request 10) while no
   * chapter is on screen.
   */
  ChapterInfo backupRsp;
  /**
   * Local neighbour buffer filled by chapter loads of request type 101; loadLocalChapter swaps it
   * in when it holds the chapter wanted.
   */
  ChapterInfo cachedRsp;
  /**
   * Second local buffer, filled by chapter loads of request types other than 100 and 101 and
   * rotated like cachedRsp.
   */
  ChapterInfo spareRsp;
  /**
   * The Page on screen; a CoverPage stands for the book cover before the first chapter.
   */
  Page currentPage;
  /**
   * Set only around a nextPage or previousPage call from the flip and read-aloud callbacks and
   * cleared right after; while set, those methods show it directly instead of computing a target.
   */
  Page nextPreparedPage;
  /**
   * Width and height of the page layout as first laid out, not of the display; the touch areas,
   * flip sizes and the pull threshold derive from them.
   */
  int screenWidth;
  int screenHeight;
  private Toast toast;
  int gestureState;
  /**
   * Raw screen point of the long press that started text selection; the first move events are
   * measured from it.
   */
  float selectionStartX;
  float selectionStartY;
  /**
   * True from the long press until the first move beyond 10 pixels picks a selection direction.
   */
  boolean selectionMoveStarted;
  /**
   * Direction found for the selection handle: 1 for down or right, 0 for up or left, -1 for none,
   * or whatever hitTestPicker returns on a press.
   */
  private int selectionDirection;
  ReaderPanel readerPanel;
  ReaderDisplaySettingView displaySettingView;
  BookScrollableIndicatorBar indicatorBar;
  MoreView moreView;
  TTSMoreView ttsMoreView;
  /**
   * Page turn style as used here: 0 none, 1 simulated curl (page drawn 8 dp narrower), 2 smooth, 3
   * translate; stored with AppSettings.setPageTurnMode.
   */
  int flipMode;
  /**
   * Background theme 0 to 4 (white, green, sheepskin, pink, dark); night mode draws background 5
   * instead and keeps this index for leaving night mode.
   */
  int themeIndex;
  float lineSpacing;
  int fontSize;
  int brightness;
  /**
   * Night mode as last applied; onResume compares it with the stored setting to pick up a change
   * made on another screen.
   */
  boolean nightMode;
  int displayState;
  /**
   * Read-aloud is active; while it is set, displayCurrentPage plays or pauses the player on every
   * new page.
   */
  boolean ttsPlaying;
  /**
   * Voice 0 is male and 1 female, as changeTtsVoice maps the voice buttons.
   */
  int ttsVoice;
  int ttsSpeed;
  /**
   * Page and block ids sent with every chapter request; getIntentData puts "-99" and "-1" in place
   * of missing or empty values.
   */
  private String pageId;
  private String blockId;
  DisplayMetrics displayMetrics;
  PageLayout pageLayout;
  /**
   * The view that draws the page text; it also holds the font, line spacing, background, flip mode
   * and the selection share bar.
   */
  ContentDisplayView displayView;
  private TextView loadingText;
  /**
   * The middle of the page left free by the four corner areas; single taps inside it toggle the
   * tool bars.
   */
  Rect contentRect;
  private MonthTicketInfo monthTicketInfo;
  /** Set by the buy page when it subscribes for this reader. */
  public boolean subscribeRequested;
  String monthTicketTitle;
  String monthTicketSubtitle;
  String extraInfo;
  /**
   * Caches page bitmaps by position (current, next) for the flip animation and for showPage.
   */
  PageBitmapProvider pageBitmapProvider;
  /**
   * Offers to add an online book to the shelf when leaving; both of its buttons end in
   * broadcastOrderAndExit.
   */
  ConfirmDialog addShelfDialog;
  private BroadcastReceiver audioFocusReceiver;
  private ReaderEventMonitor eventMonitor;
  /**
   * Download record of this content found by initBookData, or null; getPreviewRecord hands it out
   * only when its file path contains "pre_".
   */
  private DownloadData downloadRecord;
  /**
   * First of "0", "1" or "2" met in a displayed chapter's downloadAttribute, kept until the
   * content or volume changes; "1" and "2" show the download item when online and choose the
   * download type in startDownload.
   */
  private String validDownloadAttribute;
  ConfirmDialog retryDialog;
  /**
   * First bookmark of the server list from a 3124 reply; its bookmarkID is sent with
   * BookmarkUpdatePresenter.
   */
  private Map bookmarkInfo;
  /**
   * Drawer that holds the chapter list beside the pull view that wraps the page.
   */
  ReaderLifecycle drawerLayout;
  ChapterListView chapterListView;
  ReaderView readerView;
  int pageTurnCount;
  boolean useSystemBrightness;
  boolean destroyed;
  /**
   * Position of the last press, against which move events decide between a bookmark pull and a
   * page flip.
   */
  private int touchDownX;
  private int touchDownY;
  /**
   * True once the current gesture has been decided as a pull or a flip, so the other one cannot
   * start as well.
   */
  private boolean gestureDecided;
  /**
   * Whether this gesture may still become a bookmark pull; cleared while loading, while the
   * chapter list may slide, or while a flip is still running.
   */
  private boolean canPullBookmark;
  PullAddBookMarkView bookmarkPullView;
  /**
   * Set by BookmarkRequestCallback before it passes a reply on, and used by the bookmark list
   * reply (type 68) to parse the server list.
   */
  private BookmarkListParser bookmarkParser;
  /**
   * Last parsed server bookmark list; it is added to bookmarkList only on the first load.
   */
  private ArrayList parsedBookmarks;
  /**
   * Bookmarks held for this book, each a map with "contentId", "chapterID", "location" (a decimal
   * string), "chapterName" and, once known on the server, "bookmarkID".
   */
  ArrayList bookmarkList;
  /**
   * Bookmarks removed in this session; onPause deletes those with a bookmarkID on the server, and
   * addBookmark takes one back when the same spot is marked again.
   */
  ArrayList removedBookmarks;
  /**
   * The bookmark lying on the page shown, or null; it decides whether the bookmark button adds or
   * removes.
   */
  private Map currentBookmark;
  /**
   * Chapter id and order last passed to the chapter list, so the list is told again only when they
   * change; the cover sets the id to "" so the first chapter page after it updates the list.
   */
  String lastChapterId;
  int lastChapterOrder;
  Context appContext;
  private ArrayList serverBookmarks;
  long lastTouchTime;
  public ReaderToolsBar readerToolsBar;
  /**
   * Whether the last page move hit the start or the end of the book.
   */
  boolean reachedEnd;
  public LoadingDialog waitingDialog;
  /**
   * Source of the text chosen by initBookData: ONLINE, LOCAL_NORMAL for a downloaded file, or
   * LOCAL_FASCICLE for downloaded volumes.
   */
  BookType bookType;
  /**
   * Set while the cover image for the listening player downloads; the next image reply then goes
   * to the player instead of to the page images.
   */
  private boolean coverDownloading;
  private boolean bsViewFlag = false;
  private boolean offsetInPage = false;
  /**
   * Set while the buy page is open so a second reply cannot open it again; every buy page result
   * and the purchase retry clear it.
   */
  private boolean productRequestPending = false;
  private boolean downloadFlag = false;
  /**
   * A purchase succeeded for this book; the type 9 reply uses it so the success toast appears only
   * once.
   */
  private boolean subscribedFlag = false;
  /**
   * Price returned by the buy page; a later 2016 reply whose product has the same price subscribes
   * straight away instead of opening the buy page.
   */
  private String subscribePrice = null;
  public boolean IsCommingFromPlayback = false;
  private boolean comeFromOffline = false;
  /**
   * From the FLIP_ANIMATION extra; when set, the opening flip layout is hidden at once instead of
   * running its loading animation.
   */
  boolean flipAnimation = false;
  private boolean firstIn = true;
  Dialog progressDialog = null;
  private LoadingDialog loadingDialog = null;
  BookFlipAnimationLayout flipLayout = null;
  protected Thread timerThread = null;
  String bigLogoUrl = null;
  private String smallLogoUrl = null;
  String contentId = null;
  String chapterId = null;
  String fascicleId = null;
  String bookName = null;
  String chargeMode = null;
  private String productId = null;
  /**
   * Fetch-remaining flag passed to the buy page.
   */
  private String fetchRemaining = "1";
  private String downloadAttribute = "0";
  /**
   * Image replies take the first url of this list, or else of pendingResourceUrls, and then
   * refresh the page images.
   */
  private LinkedList pendingImageUrls = new LinkedList<>();
  private LinkedList pendingResourceUrls = new LinkedList<>();
  /**
   * Online chapter after the one shown, prefetched or kept when moving back; handleEndOfChapter
   * shows it at once when it holds page 0.
   */
  private ChapterInfo nextChapterRsp = null;
  /**
   * Online chapter before the one shown, kept by sinkData when moving forward;
   * handleStartOfChapter reuses it instead of asking the server.
   */
  private ChapterInfo prevChapterRsp = null;
  /**
   * Ids of subscription requests in flight, oldest first; each subscription reply takes the first
   * one as the chapter it answers.
   */
  private LinkedList subscribeChapterIds = new LinkedList<>();
  /**
   * Ids of chapter requests in flight, oldest first; each reply takes the first one, and
   * isRequesting keeps a chapter from being asked for twice.
   */
  LinkedList dataRequestChapterIds = new LinkedList<>();
  /**
   * Chapters reloaded from the server; cleared on each successful subscription.
   */
  private LinkedList reloadedChapterIds = new LinkedList<>();
  /**
   * Start offset of a page keyed "chapterId_pageIndex", stored by nextPage when a page is left, so
   * that going back shows the same page start; cleared whenever font, spacing or font name change
   * the page breaks.
   */
  Hashtable chapterOffsets = new Hashtable<>();
  /**
   * Reads chapters from the downloaded file or volumes; it stays null for online books.
   */
  private ChapterDataSource dataSource = null;
  /**
   * The user paused read-aloud; page changes keep the player paused while it is set.
   */
  boolean ttsPausedByUser = false;
  /**
   * Read-aloud uses the online voice, which needs the network.
   */
  boolean ttsOnlineVoice = false;
  /**
   * One sixth, the same fraction initTouchAreas uses for its corner areas.
   */
  private final float edgeRatio;
  /**
   * One-based number of the chapter shown, sent to the chapter list.
   */
  int currentChapterNum;
  /**
   * Chapter wanted next; null when nothing is awaited, e.g. after loading is cancelled or once
   * sinkOnlineData has shown the page.
   */
  String toDisplayChapterId;
  /**
   * Page wanted in the target chapter; -2 means find it from characterOffset and -1 means the
   * chapter's last page.
   */
  int toDisplayPageIndex;
  /**
   * Character offset within the chapter that anchors the page wanted; -1 means no anchor is known.
   */
  int characterOffset;
  /**
   * How Page uses characterOffset: 1 where the anchor is a page start, 2 where it is a page end or
   * unknown (-1).
   */
  int charOffsetMode;
  /**
   * True between a page flip callback and onFlipFinished.
   */
  boolean flipping;
  private GestureDetector gestureDetector;
  /**
   * A back press seen on key down, acted on at key up.
   */
  private boolean backKeyPressed;
  /**
   * Text selection with the share bar is active; it blocks bookmark pulls and center taps.
   */
  boolean selectMode;
  /**
   * EInit until a fetch starts, EWaitingData while a target is awaited, EStop after the user gave
   * up with nothing shown; sinkData ignores data in EInit and EStop.
   */
  ReaderStatus readerStatus;
  /**
   * Product data from the last 2016 reply, handed to the buy page.
   */
  private ChapterProductInfoData productInfo;
  protected String bookmarkId;
  /**
   * Last button of the progress indicator; displayCurrentPage uses it to enable the reset button
   * after a seek and disable it otherwise.
   */
  ReaderButtonType lastAction;
  ReaderButtonType previousAction;
  /**
   * The server bookmark list has arrived; finishFlipAnimation marks the page only after that, or
   * when offline.
   */
  boolean bookmarkLoaded;
  /**
   * False while the opening flip animation runs; dispatchTouchEvent refuses touches then.
   */
  boolean touchEnabled;
  /**
   * Content ids added to favourites in this session, checked besides the favourite database.
   */
  List favoriteContentIds;
  String trackPageName;
  /**
   * The next bitmap drawn is the NEXT_PAGE one of a flip rather than the current page.
   */
  boolean showNextPage;
  /**
   * Font chosen; "" is the system font.
   */
  String fontName;
  /**
   * Set once the first page is shown; before that displayCurrentPage draws no bitmap and leaving
   * offers no shelf dialog.
   */
  private boolean firstPageShown;
  /**
   * The cover page may be shown before the first chapter.
   */
  private boolean coverEnabled;
  /**
   * The cover extracted from the local book has one of the two supported sizes.
   */
  private boolean coverValid;
  /**
   * A never-read local book opened without a chapter: the first page shown steps back once to the
   * cover.
   */
  private boolean pendingStartOfBook;
  private boolean bookmarkLoadedFlag;
  private boolean dataReady;
  /**
   * Allows one read-aloud retry dialog per failure; every page shown sets it again.
   */
  boolean retryAllowed;
  private int selectedChapterIndex;
  private boolean initialViewFlag;
  /**
   * Progress is saved only while this is set; getIntentData clears it for each new intent.
   */
  private boolean progressSaveEnabled;
  Handler mainHandler;
  /**
   * Read-aloud was active when a chapter request failed; such a failure offers the retry dialog
   * instead of a plain toast.
   */
  private boolean ttsReading;
  int drawableIndex;
  /**
   * These callbacks are created once in the constructor, each bound to this reader, and handed to
   * the data source, views, player and presenters.
   */
  private ResponseHandler localDataCallback;
  Handler fascicleHandler;
  private ContentDisplayView.ContentChangeListener displayViewCallback;
  private BottomBarListener toolsBarCallback;
  ReaderViewListener readerViewCallback;
  FlipAnimationListener flipAnimationCallback;
  private TtsCallback ttsCallback;
  DisplaySettingListener displaySettingCallback;
  private OnPageFlipListener pageFlipCallback;
  Bitmap coverBitmap;
  Bitmap backBitmap;
  GestureDetector.OnGestureListener gestureListener;
  /**
   * Refreshes the chapter list after the server bookmark list has arrived.
   */
  private final Handler bookmarkHandler;
  LoginCallback bookmarkLoginCallback;
  LoginCallback favoriteLoginCallback;
  LoginCallback commentLoginCallback;
  private LoginCallback shareLoginCallback;
  LoginCallback scoreLoginCallback;
  LoginCallback ticketLoginCallback;
  LoginCallback presentLoginCallback;
  LoginCallback recommendLoginCallback;
  private LoginCallback downloadLoginCallback;
  LoginCallback subscribeLoginCallback;
  private Handler presenterHandler;
  private BookmarkListener pullBookmarkCallback;
  /**
   * Receives the replies of bookmark deletions sent on pause; made without a bookmark map, it only
   * logs them.
   */
  private Handler bookmarkSyncHandler;
  private BroadcastReceiver packageReceiver;
  private BroadcastReceiver pluginNetworkReceiver;
  TtsMoreListener ttsMoreCallback;
  private Handler hideHandler;
  LoginCallback ttsLoginCallback;
  BookFlipLayoutListener bookFlipLayoutCallback;
  private ReaderEventListener eventCallback;

  /**
   * Only sets defaults and creates the callbacks; views, settings and the intent are read in
   * onCreate.
   */
  public BookReader()
  {
    edgeRatio = 0.167F;
    currentChapterNum = 1;
    toDisplayChapterId = null;
    toDisplayPageIndex = 0;
    characterOffset = 0;
    charOffsetMode = 1;
    flipping = false;
    gestureDetector = null;
    backKeyPressed = false;
    selectMode = false;
    // sinkData ignores data until a fetch moves the status to EWaitingData.
    readerStatus = ReaderStatus.EInit;
    productInfo = null;
    bookmarkId = null;
    lastAction = null;
    previousAction = null;
    bookmarkLoaded = false;
    touchEnabled = true;
    favoriteContentIds = null;
    trackPageName = "read_book";
    showNextPage = false;
    fontName = "";
    firstPageShown = false;
    coverEnabled = true;
    coverValid = false;
    pendingStartOfBook = false;
    bookmarkLoadedFlag = false;
    dataReady = false;
    retryAllowed = true;
    selectedChapterIndex = -1;
    initialViewFlag = true;
    progressSaveEnabled = false;
    mainHandler = new Handler();
    ttsReading = false;
    drawableIndex = 0;
    localDataCallback = new LocalDataCallback(this);
    fascicleHandler = new FascicleHandler(this);
    displayViewCallback = new DisplayViewCallback(this);
    toolsBarCallback = new ToolsBarCallback(this);
    readerViewCallback = new ReaderViewCallback(this);
    flipAnimationCallback = new FlipAnimationCallback(this);
    ttsCallback = new TtsCallbackImpl(this);
    displaySettingCallback = new DisplaySettingCallback(this);
    pageFlipCallback = new PageFlipCallback(this);
    coverBitmap = null;
    backBitmap = null;
    gestureListener = new ReaderGestureListener(this);
    bookmarkHandler = new BookmarkHandler(this);
    bookmarkLoginCallback = new BookmarkLoginCallback(this);
    favoriteLoginCallback = new FavoriteLoginCallback(this);
    commentLoginCallback = new CommentLoginCallback(this);
    shareLoginCallback = new ShareLoginCallback(this);
    scoreLoginCallback = new ScoreLoginCallback(this);
    ticketLoginCallback = new TicketLoginCallback(this);
    presentLoginCallback = new PresentLoginCallback(this);
    recommendLoginCallback = new RecommendLoginCallback(this);
    downloadLoginCallback = new DownloadLoginCallback(this);
    subscribeLoginCallback = new SubscribeLoginCallback(this);
    presenterHandler = new PresenterResultHandler(this);
    pullBookmarkCallback = new PullBookmarkCallback(this);
    bookmarkSyncHandler = new BookmarkSyncHandler(this, null);
    packageReceiver = new PackageChangeReceiver(this);
    pluginNetworkReceiver = new PluginNetworkReceiver(this);
    ttsMoreCallback = new TtsMoreCallback(this);
    hideHandler = new ToolsBarHideHandler(this);
    ttsLoginCallback = new TtsLoginCallback(this);
    bookFlipLayoutCallback = new BookFlipLayoutCallback(this);
    eventCallback = new ReaderEventCallback(this);
  }

  /**
   * Moves one page back. A page prepared by a flip callback is shown directly; otherwise page 0
   * leads to the previous chapter's last page through handleStartOfChapter, and any other page to
   * the one before it in the same chapter, taken from the chapter held or fetched.
   */
  final void previousPage()
  {
    boolean reached = false;
    // The simulated curl draws the page 8 dp narrower, e.g. 1080 - 8 × 3.0 = 1056 pixels at
    // density 3.
    if (flipMode == 1)
    {
      pageLayout.setSize((int) (screenWidth - 8.0F * displayMetrics.density), screenHeight);
    }
    else
    {
      pageLayout.setSize(screenWidth, screenHeight);
    }
    // Mode 2: the page to show must end where the current one starts.
    charOffsetMode = 2;
    if (nextPreparedPage != null)
    {
      currentPage = nextPreparedPage;
      displayCurrentPage();
    }
    else
    {
      if (displayedRsp != null && displayedRsp.pageIndex >= 0)
      {
        if (displayedRsp.pageIndex == 0)
        {
          // -1 for both the page and the offset makes the previous chapter open on its last page,
          // anchored at its end unless a start offset was stored for it.
          toDisplayPageIndex = -1;
          characterOffset = -1;
          reached = handleStartOfChapter();
        }
        else
        {
          toDisplayChapterId = displayedRsp.getChapterId();
          toDisplayPageIndex = displayedRsp.pageIndex - 1;
          characterOffset = -1;
          toDisplayRsp = displayedRsp;
          // A page whose content the chapter already holds is shown without a request.
          if (toDisplayRsp.hasPage(toDisplayPageIndex))
          {
            sinkOnlineData();
          }
          else if (!isRequesting(toDisplayChapterId))
          {
            showLoading();
            readerStatus = ReaderStatus.EWaitingData;
            fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, false);
          }
          else
          {
            showLoading();
            readerStatus = ReaderStatus.EWaitingData;
          }
        }
      }
      else
      {
        Logger.error("BookReader", "BookReader.previousPage() error called");
      }
      // reached is true only when handleStartOfChapter hit the cover or the head of the book.
      reachedEnd = reached;
    }
  }

  /**
   * Shows toDisplayChapterId of a local book. If cachedRsp or spareRsp already holds it, the three
   * buffers rotate: the displayed chapter moves into the other neighbour slot, the held one is
   * shown, and the old other neighbour, emptied of pages, takes the freed slot. Otherwise the
   * chapter is loaded with request type 100 and shown by onLocalChapterLoaded. Nothing happens
   * before a first chapter is displayed.
   */
  final void loadLocalChapter()
  {
    if (displayedRsp != null)
    {
      showLoading();
      if (cachedRsp != null && cachedRsp.getChapterId() != null && cachedRsp.getChapterId().equals(toDisplayChapterId))
      {
        if (spareRsp != null)
        {
          spareRsp.clearPages();
        }
        ChapterInfo previous = spareRsp;
        spareRsp = displayedRsp;
        toDisplayRsp = cachedRsp;
        cachedRsp = previous;
        sinkData();
      }
      else if (spareRsp != null && spareRsp.getChapterId() != null && spareRsp.getChapterId().equals(toDisplayChapterId))
      {
        if (cachedRsp != null)
        {
          cachedRsp.clearPages();
        }
        ChapterInfo previous = cachedRsp;
        cachedRsp = displayedRsp;
        toDisplayRsp = spareRsp;
        spareRsp = previous;
        sinkData();
      }
      else
      {
        // The id marks the load in flight so handleEndOfChapter and handleStartOfChapter do not
        // ask for it twice; onLocalChapterLoaded removes it.
        dataRequestChapterIds.add(toDisplayChapterId);
        readerStatus = ReaderStatus.EWaitingData;
        dataSource.loadChapter(toDisplayChapterId, 100);
        // onLocalChapterLoaded later sets the number from the loaded chapter's order.
        currentChapterNum++;
      }
    }
  }

  /**
   * Sends the reading position, the chapter shown and the start offset of its page, to the server
   * as request 5 with "isResponse" 0; it needs progressSaveEnabled, a page and the network.
   */
  final void syncReadingProgress()
  {
    if (progressSaveEnabled && displayedRsp != null && currentPage != null)
    {
      String title = currentPage.getTitle();
      if (title != null)
      {
        title.trim();
      }
      int offset = getCurrentOffset();
      String currentChapterId = displayedRsp.getChapterId();
      if (currentChapterId != null && NetworkChecker.getInstance(appContext).isNetworkAvailable())
      {
        sendPresenterRequest(5, contentId, currentChapterId, Integer.valueOf(offset), Integer.valueOf(0));
      }
    }
  }

  /**
   * Stores the reading position of a local book in the local bookshelf with the trimmed page
   * title; online books are skipped and errors are only printed.
   */
  final void saveLocalProgress()
  {
    if (progressSaveEnabled && displayedRsp != null && currentPage != null)
    {
      String title = currentPage.getTitle();
      String trimmedTitle = title == null ? "" : title.trim();
      int offset = getCurrentOffset();
      String currentChapterId = displayedRsp.getChapterId();
      try
      {
        if (bookType != BookType.ONLINE)
        {
          LocalBookSearcher.getInstance(getApplicationContext()).updateProgress(1, contentId, currentChapterId, offset, trimmedTitle);
        }
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
    }
  }

  /**
   * Builds the intent the chapter list reads: the book's data, the chapter shown and its order.
   * The temp extras are added only with the network; CHAPTER_ID_TAG is finally replaced by the
   * chapter shown.
   */
  final void updateChapterList()
  {
    Intent intent = new Intent();
    intent.putExtra("CONTENT_ID_TAG", contentId);
    intent.putExtra("BOOK_NAME_TAG", bookName);
    intent.putExtra("CONTENT_TYPE_TAG", "1");
    intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
    intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
    intent.putExtra("COME_FROM_OFFLINE", comeFromOffline);
    intent.putExtra("CHARGE_MODE_TAG", chargeMode);
    intent.putExtra("CURRENT_CHAPTER_NUM_TAG", currentChapterNum);
    intent.putExtra("CHAPTER_ID_TAG", chapterId);
    intent.putExtra("PAGE_ID_TAG", pageId);
    intent.putExtra("BLOCK_ID_TAG", blockId);
    intent.putExtra("isonline", bookType == BookType.ONLINE);
    if (bookType != BookType.ONLINE)
    {
      intent.putExtra("CHARGEMODE", chargeMode);
    }
    intent.putExtra("FASCICLE_ID_TAG", fascicleId);
    if (displayedRsp != null)
    {
      intent.putExtra("ORDER_NUM", displayedRsp.chapterOrder);
      int offset = getCurrentOffset();
      String currentChapterId = displayedRsp.getChapterId();
      String currentChapterName = displayedRsp.getChapterName();
      if (NetworkChecker.getInstance(appContext).isNetworkAvailable())
      {
        intent.putExtra("tempChapterID", currentChapterId);
        intent.putExtra("tempChaterName", currentChapterName);
        intent.putExtra("tempOffset", offset);
      }
      intent.putExtra("CHAPTER_ID_TAG", currentChapterId);
    }
    chapterListView.applyIntent(intent);
  }

  /**
   * Opens the buy page (request code 10) for the chapter awaited. productInfo may be null here;
   * the exception is caught and productId and chargeMode keep their values. With the network,
   * productRequestPending stops a second page opening until onActivityResult or a retry clears it;
   * offline, the reader closes if nothing is shown yet.
   */
  private void gotoChapterProductInfo()
  {
    Logger.info("BookReader", "BookReader.gotoChapterProductInfo() entered");
    try
    {
      productId = productInfo.getProductId();
      chargeMode = productInfo.getChargeMode();
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
    if (NetworkChecker.getInstance(appContext).isNetworkAvailable())
    {
      if (!productRequestPending)
      {
        productRequestPending = true;
        subscribedFlag = false;
        Intent intent = new Intent(this, ChapterProductInfo.class);
        intent.putExtra("CONTENT_ID_TAG", contentId);
        intent.putExtra("CHAPTER_ID_TAG", toDisplayChapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "1");
        intent.putExtra("REQUEST_TAG", 14);
        intent.putExtra("BOOKNAME_TAG", bookName);
        intent.putExtra("CHAPTER_FETCHREMAINING_TAG", fetchRemaining);
        intent.putExtra("PAGE_ID_TAG", pageId);
        intent.putExtra("BLOCK_ID_TAG", blockId);
        intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        intent.putExtra("CHARGEMODE", chargeMode);
        intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
        startActivityForResult(intent, 10);
        dismissLoading();
      }
    }
    else if (displayedRsp == null)
    {
      finish();
    }
  }

  static void clearPreviousAction(BookReader reader)
  {
    reader.previousAction = null;
  }

  /**
   * Hides the progress dialog and the loading dialog when they show; either may be absent.
   */
  final void dismissLoading()
  {
    if (progressDialog != null && progressDialog.isShowing())
    {
      progressDialog.dismiss();
    }
    if (loadingDialog != null && loadingDialog.isShowing())
    {
      loadingDialog.dismiss();
    }
  }

  /**
   * Broadcasts the order number of the chapter shown as BROADCAST_ORDER_NUM, then closes the data
   * source and finishes.
   */
  final void broadcastOrderAndExit()
  {
    if (displayedRsp != null)
    {
      Intent intent = new Intent("BROADCAST_ORDER_NUM");
      intent.putExtra("ORDER_NUM", displayedRsp.chapterOrder);
      sendBroadcast(intent);
    }
    closeAndFinish();
  }

  /**
   * Moves past the last page of the chapter shown and returns true only when the book's end is
   * reached. Without a next chapter, an online book closes (opening the recommendation page first
   * when there is one), a downloaded file says the end is reached, and a volume book asks for the
   * next volume online or says the volume ends when offline. With a next chapter, its first page
   * is shown from nextChapterRsp or loaded.
   */
  final boolean handleEndOfChapter()
  {
    boolean fetchAll = true;
    boolean reached = false;
    if (displayedRsp != null)
    {
      if (displayedRsp.getNextChapterId() == null)
      {
        if (bookType == BookType.ONLINE)
        {
          if (displayedRsp != null)
          {
            if (displayedRsp.recommendInfo != null)
            {
              // The recommendation page is started through the application context before the
              // reader finishes.
              Intent intent = new Intent(appContext, CommonWebPage.class);
              intent.putExtra("URL", UrlBuilder.buildRecommendUrl(1, contentId));
              appContext.startActivity(intent);
            }
            finish();
          }
        }
        else if (bookType != BookType.LOCAL_FASCICLE)
        {
          dismissLoading();
          showToast(getString(com.melderio.client.R.string.bookreader_reach_end));
          reached = true;
        }
        else if (!NetworkChecker.getInstance(appContext).isNetworkAvailable())
        {
          dismissLoading();
          showToast(getString(com.melderio.client.R.string.bookreader_fascile_reach_end));
          reached = true;
        }
        else if (displayedRsp != null && displayedRsp.getChapterId() != null)
        {
          showLoading();
          // The reply reaches FascicleHandler, which fetches the next volume or reports the end of
          // this one.
          NextFasciclePresenter presenter = new NextFasciclePresenter(this, fascicleHandler);
          Bundle bundle = new Bundle();
          bundle.putString("contentId", contentId);
          bundle.putString("chapterId", displayedRsp.getChapterId());
          presenter.currentChapter = displayedRsp;
          presenter.sendRequest(bundle);
        }
      }
      else
      {
        showLoading();
        toDisplayChapterId = displayedRsp.getNextChapterId();
        // The next chapter opens on page 0 at offset 0, anchored at its start.
        charOffsetMode = 1;
        toDisplayPageIndex = 0;
        characterOffset = 0;
        // A prefetched chapter that is not the next one is dropped so it is never shown in its
        // place.
        if (nextChapterRsp != null && !toDisplayChapterId.equalsIgnoreCase(nextChapterRsp.getChapterId()))
        {
          nextChapterRsp = null;
        }
        if (bookType != BookType.ONLINE)
        {
          // A chapter already loading from the local book is not asked for again.
          if (!dataRequestChapterIds.contains(toDisplayChapterId))
          {
            loadLocalChapter();
          }
        }
        else if (nextChapterRsp != null && nextChapterRsp.getPageContent(toDisplayPageIndex) != null)
        {
          toDisplayRsp = nextChapterRsp;
          nextChapterRsp = null;
          sinkOnlineData();
        }
        else if (!isRequesting(toDisplayChapterId))
        {
          readerStatus = ReaderStatus.EWaitingData;
          // The remaining pages are fetched only when no prefetched copy exists; a prefetched
          // chapter lacking page 0 gets just that page.
          boolean fetchRemainingPages = nextChapterRsp != null ? false : fetchAll;
          fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, fetchRemainingPages);
        }
        else
        {
          readerStatus = ReaderStatus.EWaitingData;
        }
      }
    }
    return reached;
  }

  /**
   * Moves before the first page of the chapter shown and returns true only at the book's start.
   * With a previous chapter, the toDisplayPageIndex set by the caller picks its page: -1 for the
   * last page (from previousPage) or 0 for the first (from the previous-chapter button). Without
   * one, a local book with a valid cover shows the CoverPage; otherwise a toast says the cover or
   * the head is reached.
   */
  final boolean handleStartOfChapter()
  {
    boolean fetchAll = true;
    boolean reached = false;
    if (displayedRsp != null && displayedRsp.getPrevChapterId() != null)
    {
      showLoading();
      toDisplayChapterId = displayedRsp.getPrevChapterId();
      // The previous chapter may belong to another product; its id is kept for a later buy page.
      if (displayedRsp.getPrevProductId() != null)
      {
        productId = displayedRsp.getPrevProductId();
      }
      if (bookType != BookType.ONLINE)
      {
        if (!dataRequestChapterIds.contains(toDisplayChapterId))
        {
          toDisplayPageIndex = 0;
          loadLocalChapter();
        }
      }
      else if (prevChapterRsp != null && toDisplayChapterId != null && toDisplayChapterId.equals(prevChapterRsp.getChapterId()))
      {
        if (toDisplayPageIndex == -1)
        {
          // The kept chapter knows its page count, so -1 becomes its last index, e.g. 5 pages give
          // index 4, anchored at that page's end; a missing page is fetched alone.
          toDisplayPageIndex = prevChapterRsp.getPageCount() - 1;
          characterOffset = -1;
          charOffsetMode = 2;
          fetchAll = false;
        }
        else if (toDisplayPageIndex == 0)
        {
          charOffsetMode = 1;
        }
        if (prevChapterRsp.hasPage(toDisplayPageIndex))
        {
          toDisplayRsp = prevChapterRsp;
          prevChapterRsp = null;
          sinkOnlineData();
        }
        else
        {
          readerStatus = ReaderStatus.EWaitingData;
          fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, fetchAll);
        }
      }
      else if (!isRequesting(toDisplayChapterId))
      {
        if (toDisplayPageIndex == -1)
        {
          // The index stays -1 so sinkOnlineData takes the last page once the chapter arrives; the
          // remaining pages are not fetched.
          toDisplayPageIndex = -1;
          characterOffset = -1;
          charOffsetMode = 2;
          fetchAll = false;
        }
        else if (toDisplayPageIndex == 0)
        {
          toDisplayPageIndex = 0;
          characterOffset = 0;
          charOffsetMode = 1;
        }
        showLoading();
        readerStatus = ReaderStatus.EWaitingData;
        fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, fetchAll);
      }
      else
      {
        readerStatus = ReaderStatus.EWaitingData;
      }
    }
    else if (coverEnabled && currentPage != null && !(currentPage instanceof CoverPage) && coverValid)
    {
      // Cover branch: reached only when a page is shown that is not the cover yet and the
      // extracted cover has a valid size.
      dismissLoading();
      String coverPath = getCoverPath();
      // The cover takes the whole screen, so the page layout returns to full size and the bitmap
      // cache is reset before it is drawn.
      currentPage = new CoverPage(coverPath);
      currentPage.setBookInfo(displayedRsp);
      toDisplayChapterId = null;
      if (pageLayout != null)
      {
        pageLayout.setSize(screenWidth, screenHeight);
        pageLayout.refreshPage();
      }
      if (pageBitmapProvider != null)
      {
        pageBitmapProvider.reset();
      }
      chapterListView.setCurrentChapter(displayedRsp.getChapterId());
      displayCurrentPage();
    }
    else
    {
      dismissLoading();
      // At the cover already, so the start of the book counts as reached.
      if (currentPage != null && currentPage instanceof CoverPage)
      {
        showToast(getString(com.melderio.client.R.string.bookreader_reach_cover));
        reached = true;
      }
      else
      {
        if (bookType != BookType.LOCAL_FASCICLE)
        {
          showToast(getString(com.melderio.client.R.string.bookreader_reach_head));
        }
        else
        {
          showToast(getString(com.melderio.client.R.string.bookreader_fascicle_reach_head));
        }
        reached = true;
      }
    }
    return reached;
  }

  /**
   * Start offset of the page shown, or 0 without a page; it serves as the reading position and the
   * bookmark location.
   */
  final int getCurrentOffset()
  {
    return currentPage != null ? currentPage.getStartOffset() : 0;
  }

  /**
   * Asks the server for a whole volume through a subscription request (type 9) and makes that
   * volume the target from its first page. The chapter slot of the request stays null; the volume
   * id is queued in subscribeChapterIds so the type 9 reply is matched to it.
   */
  final void fetchFascicleDataOnline()
  {
    Object[] args = new Object[10];
    args[0] = "1";
    args[1] = productId;
    args[2] = contentId;
    args[4] = fascicleId;
    args[5] = catalogId;
    args[6] = 0;
    args[7] = 0;
    sendPresenterRequest(9, args);
    subscribeChapterIds.add(fascicleId);
    toDisplayChapterId = fascicleId;
    toDisplayPageIndex = 0;
    characterOffset = 0;
    Logger.info("BookReader",
        "BookReader.fetchFascicleDataOnline(), request subcribeContent2 , mProductID=" + productId + ", mContentID=" + contentId
        + ", mFascicleID=" + fascicleId);
  }

  /**
   * Only one reader screen stays open: any open comic, listening or magazine reader is finished.
   */
  private static void finishOtherReaders()
  {
    if (ComicReader.getInstance() != null)
    {
      ComicReader.getInstance().finish();
    }
    if (ListeningBookActivity.getInstance() != null)
    {
      ListeningBookActivity.getInstance().finish();
    }
    if (MagazineReader.getInstance() != null)
    {
      MagazineReader.getInstance().finish();
    }
  }

  /**
   * Finds the bookmark of this book and chapter whose location lies on the page shown and marks
   * the pull view and title bar from it. A page covers its start up to but not including its end:
   * on a page from 1200 to 1800, a bookmark at 1500 matches and one at 1800 belongs to the next
   * page. The cover never has a bookmark. Nothing happens after destroy or before the page and
   * list exist.
   */
  final void updateBookmarkState()
  {
    if (!destroyed && bookmarkList != null && displayedRsp != null && currentPage != null)
    {
      currentBookmark = null;
      int startOffset = currentPage.getStartOffset();
      int endOffset = currentPage.getEndOffset();
      String currentChapterId = displayedRsp.getChapterId();
      search:
      {
        if (currentPage == null || !(currentPage instanceof CoverPage))
        {
          Iterator iterator = bookmarkList.iterator();
          Map map;
          int location;
          do
          {
            if (!iterator.hasNext())
            {
              break search;
            }
            map = (Map) iterator.next();
            // Locations are stored as decimal strings and parsed for each comparison.
            location = Integer.parseInt((String) map.get("location"));
          } while (!map.get("contentId").equals(contentId) || !map.get("chapterID").equals(currentChapterId) || location < startOffset
              || location >= endOffset);
          currentBookmark = map;
        }
        else
        {
          currentBookmark = null;
        }
      }
      if (currentBookmark != null)
      {
        bookmarkPullView.setBookmarked(true);
        readerToolsBar.titleBar.setBookmarked(true);
      }
      else
      {
        bookmarkPullView.setBookmarked(false);
        readerToolsBar.titleBar.setBookmarked(false);
      }
    }
  }

  final void onSeekFinished()
  {
    if (currentPage != null && currentPage instanceof CoverPage)
    {
    }
  }

  /**
   * Path of the cover extracted from a local book: the cache folder, then contentId, then ".jpg".
   */
  private String getCoverPath()
  {
    return new StringBuilder(String.valueOf(PathUtil.getCacheDir())).append(contentId).append(".jpg").toString();
  }

  // The cover page is only shown for covers of the two supported sizes.
  private boolean isCoverValid()
  {
    boolean valid;
    try
    {
      String coverPath = getCoverPath();
      BitmapFactory.Options options = new BitmapFactory.Options();
      // The bitmap is decoded only to read its size and recycled at once; any error, running out
      // of memory included, counts as invalid.
      Bitmap bitmap = BitmapFactory.decodeFile(coverPath, options);
      int outWidth = options.outWidth;
      int outHeight = options.outHeight;
      valid = bitmap != null && outWidth == 600 && outHeight == 800 || outWidth == 360 && outHeight == 480;
      if (bitmap != null && !bitmap.isRecycled())
      {
        bitmap.recycle();
      }
    }
    catch (OutOfMemoryError | Exception e)
    {
      valid = false;
    }
    return valid;
  }

  /**
   * Restarts read-aloud on the page shown: gives the player the page text, marks the speech
   * panel's voice and source, sets the speed, and asks the tool bars to hide after 15 seconds
   * through message 3 to ToolsBarHideHandler.
   */
  final void restartTts()
  {
    TtsPlayerManager.getInstance(appContext).setText(getCurrentPageText());
    ttsPlaying = false;
    if (ttsMoreView != null)
    {
      ttsMoreView.setPlaying(ttsPlaying);
    }
    ReaderButtonType voice = ReaderButtonType.VOICE_FEMALE;
    // Voice 0 checks the male button; every other value leaves the female one checked.
    if (ttsVoice == 0)
    {
      voice = ReaderButtonType.VOICE_MALE;
    }
    else if (ttsVoice == 1)
    {
      voice = ReaderButtonType.VOICE_FEMALE;
    }
    if (ttsMoreView != null)
    {
      ttsMoreView.checkVoice(voice);
      ttsMoreView.setOnlineVoice(ttsOnlineVoice);
    }
    setSpeed(ttsSpeed);
    ttsPlaying = true;
    hideHandler.sendEmptyMessageDelayed(3, 15000L);
  }

  /**
   * Persists the read-aloud voice source, speed and voice; onDestroy calls it.
   */
  final void saveTtsSettings()
  {
    AppSettings.setTtsOnlineVoice(ttsOnlineVoice);
    AppSettings.setTtsSpeed(ttsSpeed);
    AppSettings.setTtsVoice(ttsVoice);
    AppSettings.save();
  }

  /**
   * Shows the night tip when night mode is on, the night skin package fails to load and the stored
   * tip state is 0; it always returns true.
   */
  static boolean showNightTipIfNeeded(BookReader reader)
  {
    if (reader.nightMode && !ThemeResources.loadSkin("com.renvilia.reader.skin.night")
        && AppSettings.getNightSkinTipState() == 0)
    {
      new NightModeTipDialog("0101").showDialog(reader.getSupportFragmentManager(), "dialog");
    }
    return true;
  }

  /**
   * Long toast (1 is LENGTH_LONG), then the read-aloud management screen opens.
   */
  final void showTtsResourceMissing()
  {
    Toast.makeText(appContext, com.melderio.client.R.string.tts_local_res_not_found, 1).show();
    startActivity(new Intent(this, TTSManagement.class));
  }

  /**
   * The text of the page on screen, as read aloud; empty for the cover.
   */
  private String getCurrentPageText()
  {
    // When the page properties are a list, its items are joined without separators; any other page
    // gives "".
    StringBuilder text = new StringBuilder();
    if (currentPage != null && currentPage.getProperties() instanceof List)
    {
      for (Object line : (List) currentPage.getProperties())
      {
        text.append(line);
      }
    }
    return text.toString();
  }

  private String getCurrentPageTitle()
  {
    String result = "";
    if (currentPage != null)
    {
      String title = currentPage.getTitle();
      result = title == null ? "" : title.trim();
    }
    return result;
  }

  /**
   * The download record only when it is a preview file, with "pre_" in its path; startDownload
   * then downloads that record instead of a newly built entry.
   */
  private DownloadData getPreviewRecord()
  {
    if (downloadRecord != null)
    {
      String filePath = downloadRecord.filePath;
      if (filePath != null && filePath.contains("pre_"))
      {
        return downloadRecord;
      }
    }
    return null;
  }

  /**
   * True without a flip layout or while it is not VISIBLE (0); the loading dialogs show only then.
   */
  final boolean isFlipLayoutHidden()
  {
    return flipLayout == null || flipLayout.getVisibility() != 0;
  }

  /**
   * Gives the flip layout the bitmap to draw. A cached bitmap made for another page is replaced by
   * the current-page bitmap, and null is returned for a missing or recycled one. Drawing a page
   * also hides the bookmark-added hint for signed-in users and ends showNextPage.
   */
  static Bitmap getPageBitmap(BookReader reader, PageBitmap pageBitmap)
  {
    Bitmap bitmap = pageBitmap.getBitmap();
    if (bitmap != null && !bitmap.isRecycled())
    {
      if (pageBitmap.getPage() != reader.currentPage)
      {
        bitmap = reader.pageBitmapProvider.getPage(PagePosition.CUR_PAGE).getBitmap();
      }
      LoginManager.init(reader.appContext);
      if (LoginManager.isLoggedIn())
      {
        reader.bookmarkPullView.setBookmarkAddedVisible(false);
      }
      reader.showNextPage = false;
    }
    else
    {
      bitmap = null;
    }
    return bitmap;
  }

  /**
   * Jumps to a character position in the chapter shown and anchors the page on it. Positions at or
   * below 0 go to the start and those at or past the total length to the last page; otherwise page
   * and offset are looked up, and an offset outside its page snaps to that page's start (mode 1)
   * or end (mode 2). E.g. for a page from 2000 to 2600, offset 1990 becomes 2000 in mode 1, 2700
   * becomes 2600 in mode 2, and 2300 stays in mode 1.
   */
  private void seekToPageByPercentInChapter(int position, boolean reachedLast)
  {
    charOffsetMode = 1;
    boolean pageIndexError;
    if (position <= 0)
    {
      characterOffset = 0;
      toDisplayPageIndex = 0;
      pageIndexError = false;
    }
    else if (position >= displayedRsp.getTotalLength())
    {
      characterOffset = displayedRsp.getTotalLength();
      toDisplayPageIndex = displayedRsp.getPageCount() - 1;
      pageIndexError = false;
    }
    else
    {
      toDisplayPageIndex = displayedRsp.getPageIndexByPosition(position);
      // -2 from the lookup means no page holds the position; the last page is then shown anchored
      // at its end and the seek counts as reaching the end.
      if (toDisplayPageIndex == -2)
      {
        Logger.error("BookReader", "BookReader.seekToPageByPercentInChapter() get page index error");
        pageIndexError = true;
      }
      else
      {
        pageIndexError = false;
      }
      characterOffset = displayedRsp.getOffsetByPosition(position);
    }
    if (pageIndexError)
    {
      toDisplayPageIndex = displayedRsp.getPageCount() - 1;
      int pageEnd = displayedRsp.getPageStart(toDisplayPageIndex) + displayedRsp.getPageLength(toDisplayPageIndex);
      charOffsetMode = 2;
      characterOffset = pageEnd;
      reachedLast = true;
    }
    else
    {
      int pageStart = displayedRsp.getPageStart(toDisplayPageIndex);
      int pageEnd = displayedRsp.getPageLength(toDisplayPageIndex) + pageStart;
      if (characterOffset <= pageStart)
      {
        charOffsetMode = 1;
        characterOffset = pageStart;
      }
      else if (characterOffset >= pageEnd)
      {
        charOffsetMode = 2;
        characterOffset = pageEnd;
      }
      else
      {
        charOffsetMode = 1;
      }
    }
    // The page already shown is laid out again at the new anchor from the chapter held.
    if (toDisplayPageIndex == displayedRsp.pageIndex)
    {
      toDisplayRsp = displayedRsp;
      sinkData();
    }
    else
    {
      // A negative index is raised to 0 before the range check.
      toDisplayPageIndex = toDisplayPageIndex < 0 ? 0 : toDisplayPageIndex;
      if (displayedRsp != null && toDisplayPageIndex < displayedRsp.getPageCount() && toDisplayPageIndex != displayedRsp.pageIndex)
      {
        toDisplayChapterId = displayedRsp.getChapterId();
        if (!loadingDialog.isShowing() && isFlipLayoutHidden())
        {
          loadingDialog.show();
        }
        // Online chapters show a held page at once or ask the server for just that page.
        if (bookType == BookType.ONLINE)
        {
          if (displayedRsp.hasPage(toDisplayPageIndex))
          {
            toDisplayRsp = displayedRsp;
            sinkOnlineData();
          }
          else if (!isRequesting(toDisplayChapterId))
          {
            readerStatus = ReaderStatus.EWaitingData;
            showLoading();
            fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, false);
          }
          else
          {
            readerStatus = ReaderStatus.EWaitingData;
          }
        }
      }
    }
    if (reachedLast)
    {
      onSeekFinished();
    }
  }

  /**
   * Builds the Bundle for one request type and sends it; each presenter gets presenterHandler,
   * which passes its messages to onPresenterResult. Types: 1 image download, 4 add bookmark, 5
   * submit reading position, 6 add favourite, 9 subscribe content, 13 reload the next chapter, 14
   * chapter info, 15 monthly ticket, 83 delete favourite; other values send nothing. The args
   * positions must match the case, e.g. type 14 reads fetch-remaining at 0, content at 2, chapter
   * at 3, page at 4, offset at 5, page id at 6 and block id at 7.
   */
  private void sendPresenterRequest(int requestType, Object... args)
  {
    Bundle bundle = new Bundle();
    switch (requestType)
    {
    case 1:
    {
      DownloadPluginTask presenter = new DownloadPluginTask(this, presenterHandler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
      bundle.putString("url", (String) args[0]);
      presenter.sendRequest(bundle);
      break;
    }
    case 4:
    {
      AbsPresenter presenter = new BookmarkPresenter(this, presenterHandler);
      bundle.putString("contentID", (String) args[0]);
      bundle.putString("chapterID", (String) args[1]);
      bundle.putInt("position", (Integer) args[2]);
      presenter.sendRequest(bundle);
      break;
    }
    case 5:
    {
      AbsPresenter presenter = new BookmarkSubmitPresenter(this, presenterHandler);
      bundle.putString("contentID", (String) args[0]);
      bundle.putString("chapterID", (String) args[1]);
      bundle.putInt("position", (Integer) args[2]);
      bundle.putInt("isResponse", (Integer) args[3]);
      presenter.sendRequest(bundle);
      break;
    }
    case 6:
    {
      AbsPresenter presenter = new FavoritePresenter(this, presenterHandler);
      bundle.putString("contentID", contentId);
      presenter.sendRequest(bundle);
      break;
    }
    case 9:
    {
      AbsPresenter presenter = new SubscribeContentPresenter(this, presenterHandler);
      bundle.putString("fetchRemaining", (String) args[0]);
      bundle.putString("productId", (String) args[1]);
      bundle.putString("contentId", (String) args[2]);
      bundle.putString("chapterId", (String) args[3]);
      bundle.putString("fascicleId", (String) args[4]);
      bundle.putString("catalogId", (String) args[5]);
      bundle.putInt("pageOrder", (Integer) args[6]);
      ((SubscribeContentPresenter) presenter).source = SubscribeSource.BOOK_READER;
      presenter.sendRequest(bundle);
      break;
    }
    case 13:
    {
      AbsPresenter presenter = new ReloadChapterInfoPresenter(this, presenterHandler);
      bundle.putString("catalogId", null);
      bundle.putString("contentId", contentId);
      // Always the chapter after the one shown, so displayedRsp must be set when type 13 is sent.
      bundle.putString("chapterId", displayedRsp.getNextChapterId());
      presenter.sendRequest(bundle);
      break;
    }
    case 14:
    {
      AbsPresenter presenter = new ChapterInfoPresenter(getApplicationContext(), presenterHandler);
      bundle.putString("fetchRemaining", (String) args[0]);
      bundle.putString("catalogID", (String) args[1]);
      bundle.putString("contentId", (String) args[2]);
      bundle.putString("chapterId", (String) args[3]);
      bundle.putInt("pageOrder", (Integer) args[4]);
      bundle.putInt("offset", (Integer) args[5]);
      bundle.putString("pageId", (String) args[6]);
      bundle.putString("blockId", (String) args[7]);
      presenter.sendRequest(bundle);
      break;
    }
    case 15:
    {
      AbsPresenter presenter = new MonthTicketPresenter(this, presenterHandler);
      bundle.putString("contentId", contentId);
      bundle.putInt("type", 1);
      bundle.putString("ticketCode", null);
      bundle.putString("verifyCode", null);
      bundle.putString("needSubVC", null);
      presenter.sendRequest(bundle);
      break;
    }
    case 83:
    {
      AbsPresenter presenter = new DeleteFavoritePresenter(this, presenterHandler);
      bundle.putString("contentID", contentId);
      presenter.sendRequest(bundle);
      break;
    }
    default:
      break;
    }
  }

  /**
   * Copies a locally loaded chapter into a ChapterInfo as one page covering the whole chapter,
   * whose length is the last entry's offset plus its length: entries at 0, 4000 and 8000 with the
   * last 3500 long give 11500. The page's base path is the folder of the first entry. The chapter
   * then has one page, index 0, source type 1 and the book's chapter count.
   */
  private void fillChapterInfo(ChapterInfo info, ChapterData data)
  {
    info.setChapterId(data.chapterId);
    info.setChapterName(data.chapterName);
    if (data.content != null)
    {
      info.setContent(new String(data.content));
    }
    info.setPrevChapterId(data.prevChapterId);
    info.setNextChapterId(data.nextChapterId);
    info.setPrevChapterName(data.prevChapterName);
    info.setNextChapterName(data.nextChapterName);
    // Without entries, pages and total length keep whatever the reused object already held.
    if (data.pages != null && data.pages.size() > 0)
    {
      data.pageCount = data.pages.size();
      ArrayList list = new ArrayList<>();
      PageEntry lastEntry = (PageEntry) data.pages.get(data.pages.size() - 1);
      PageInfo pageInfo = new PageInfo();
      pageInfo.setStartOffset(0);
      pageInfo.setLength(lastEntry.offset + lastEntry.length);
      pageInfo.setIndex(0);
      String firstPath = ((PageEntry) data.pages.elementAt(0)).path;
      pageInfo.setBasePath(firstPath.substring(0, firstPath.lastIndexOf("/") + 1));
      pageInfo.setContent(info.getContent());
      // offsetInPage becomes true the first time the requested offset falls inside a loaded
      // chapter's text.
      if (!offsetInPage && characterOffset >= pageInfo.getStartOffset() && characterOffset < pageInfo.getStartOffset() + pageInfo.getLength())
      {
        offsetInPage = true;
      }
      list.add(pageInfo);
      info.setPages(list);
      int lastOffset = lastEntry.offset;
      info.setTotalLength(lastEntry.length + lastOffset);
    }
    info.setPageCount(1);
    info.chapterOrder = data.chapterOrder;
    info.sourceType = 1;
    info.pageIndex = 0;
    ChapterInfo bookInfo = dataSource.getBookInfo();
    if (bookInfo != null)
    {
      info.chapterCount = String.valueOf(bookInfo.chapterCount);
    }
  }

  static void handleAudioFocus(BookReader reader, Intent intent)
  {
    String action = intent.getAction();
    if (action.equals("com.melderio.client.linsteningbook.audiofocusManager.losefocus"))
    {
      if (reader.ttsPlaying)
      {
      }
    }
    else if (action.equals("com.melderio.client.linsteningbook.audiofocusManager.getfocus") && !reader.ttsPausedByUser)
    {
    }
  }

  /**
   * Handles a chapter read from the local book, by the request type given to loadChapter. Type 100
   * is shown at once as the new chapter, with currentChapterNum set to its order plus 1; type 101
   * fills cachedRsp and other types fill spareRsp, and either is shown through loadLocalChapter
   * when it is the chapter awaited. A null result only resets chapterDirPath.
   */
  static void onLocalChapterLoaded(BookReader reader, ChapterData data, int requestType)
  {
    chapterDirPath = null;
    if (data != null)
    {
      if (data.chapterId != null && !reader.dataRequestChapterIds.isEmpty())
      {
        // The load is no longer in flight, so the chapter may be asked for again.
        reader.dataRequestChapterIds.remove(data.chapterId);
      }
      try
      {
        String firstPath = ((PageEntry) data.pages.elementAt(0)).path;
        chapterDirPath = firstPath.substring(0, firstPath.lastIndexOf("/") + 1);
      }
      catch (Exception e)
      {
        e.printStackTrace();
      }
      if (100 == requestType)
      {
        if (reader.toDisplayRsp == null)
        {
          reader.toDisplayRsp = new ChapterInfo();
        }
        reader.fillChapterInfo(reader.toDisplayRsp, data);
        String loadedChapterId;
        if (data.chapterId == null)
        {
          // A chapter without id is recorded as "" in both chapterId and toDisplayChapterId.
          loadedChapterId = "";
        }
        else
        {
          loadedChapterId = data.chapterId;
        }
        reader.chapterId = loadedChapterId;
        reader.toDisplayChapterId = loadedChapterId;
        reader.currentChapterNum = data.chapterOrder + 1;
        reader.sinkData();
        reader.lastChapterId = data.chapterId;
        reader.lastChapterOrder = data.chapterOrder;
        reader.chapterListView.setCurrentChapterPage(data.chapterId, data.displayOrder);
      }
      else if (101 == requestType)
      {
        if (reader.cachedRsp == null)
        {
          reader.cachedRsp = new ChapterInfo();
        }
        reader.fillChapterInfo(reader.cachedRsp, data);
        if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(data.chapterId))
        {
          reader.loadLocalChapter();
        }
      }
      else
      {
        if (reader.spareRsp == null)
        {
          reader.spareRsp = new ChapterInfo();
        }
        reader.fillChapterInfo(reader.spareRsp, data);
        if (reader.toDisplayChapterId != null && reader.toDisplayChapterId.equalsIgnoreCase(data.chapterId))
        {
          reader.loadLocalChapter();
        }
      }
    }
  }

  /**
   * Asks again for a chapter with all remaining pages; the retry and sign-in callbacks use it.
   */
  static void fetchChapterData(BookReader reader, String requestChapterId, int pageIndex, int offset)
  {
    reader.fetchChapterDataOnLine(requestChapterId, pageIndex, offset, true);
  }

  static void addToBookshelf(BookReader reader, boolean showResult)
  {
    reader.addToBookshelf(showResult);
  }

  static void requestMonthTicket(BookReader reader, Object[] args)
  {
    reader.sendPresenterRequest(15, args);
  }

  public static void setReserveType(String type)
  {
    reserveType = type;
  }

  /**
   * Asks the server for a chapter through request 14 unless the id is null or blank. The id goes
   * to the end of dataRequestChapterIds, and the reply takes it from the front; the catalog slot
   * stays null. pageIndex may be -2 (page by offset) or -1 (last page).
   */
  private void fetchChapterDataOnLine(String requestChapterId, int pageIndex, int offset, boolean fetchRemainingPages)
  {
    Logger.info("BookReader", "BookReader.fetchChapterDataOnLine() entered, chapterId=" + requestChapterId);
    if (requestChapterId != null && requestChapterId.trim().length() > 0 && dataRequestChapterIds != null)
    {
      Logger.info("BookReader",
          "BookReader.fetchChapterDataOnLine() requesting data from server, chapterID=" + requestChapterId + ", pageIndex="
          + pageIndex + ", offset=" + offset);
      dataRequestChapterIds.add(requestChapterId);
      String remaining = fetchRemainingPages ? "1" : "0";
      Object[] args = new Object[8];
      args[0] = remaining;
      args[2] = contentId;
      args[3] = requestChapterId;
      args[4] = pageIndex;
      args[5] = offset;
      args[6] = pageId;
      args[7] = blockId;
      sendPresenterRequest(14, args);
    }
  }

  /**
   * Stores an online book in the favourite database with the chapter, page offset and trimmed
   * title shown, and marks the title bar as collected. Signed in with the network, the position is
   * also synced as a bookmark on the server. Local books, or a missing page or chapter, change
   * nothing.
   */
  private void addToBookshelf(boolean showResult)
  {
    if (displayedRsp != null && currentPage != null)
    {
      String title = currentPage.getTitle();
      String trimmedTitle = title == null ? "" : title.trim();
      int offset = getCurrentOffset();
      String currentChapterId = displayedRsp.getChapterId();
      String currentChapterName = displayedRsp.getChapterName();
      if (currentChapterId != null && bookType == BookType.ONLINE)
      {
        if (NetworkChecker.getInstance(appContext).isNetworkAvailable())
        {
          LoginManager.init(appContext);
          if (LoginManager.isLoggedIn())
          {
            new BookmarkSyncer(getApplicationContext()).sync(this, contentId, offset, currentChapterId, showResult);
          }
        }
        FavoriteDatabase.getInstance(this).addFavorite(contentId, bookName, 1, currentChapterId, currentChapterName, smallLogoUrl, bigLogoUrl, offset, trimmedTitle);
        readerToolsBar.titleBar.setCollected(true);
        if (favoriteContentIds != null)
        {
          favoriteContentIds.add(contentId);
        }
        dismissLoading();
      }
    }
  }

  /**
   * Ends the opening flip animation only while touches are off, that is while it runs: the layout
   * hides, touches return, the chapter list updates and, once bookmarks are loaded or when
   * offline, the page's bookmark mark too.
   */
  static void finishFlipAnimation(BookReader reader)
  {
    if (reader.flipLayout != null && !reader.touchEnabled)
    {
      reader.flipLayout.setFlipping(true);
      reader.flipLayout.setVisibility(8);
      reader.touchEnabled = true;
      reader.updateChapterList();
      if (reader.bookmarkLoaded || !NetworkChecker.getInstance(reader.appContext).isNetworkAvailable())
      {
        reader.updateBookmarkState();
      }
    }
  }

  /**
   * Shows the reserve progress dialog unless the flip layout is visible; it is created once, its
   * last flag chosen by whether the tool bars are hidden, and shown again on later calls.
   */
  static void showProgressDialog(BookReader reader)
  {
    if (reader.isFlipLayoutHidden())
    {
      if (reader.progressDialog == null)
      {
        if (reader.readerToolsBar != null && reader.readerToolsBar.isHidden())
        {
          reader.progressDialog = LoadingDialog.show(reader,
              reader.getString(com.melderio.client.R.string.boutique_reserve_progress_info), true, false);
        }
        else
        {
          reader.progressDialog = LoadingDialog.show(reader,
              reader.getString(com.melderio.client.R.string.boutique_reserve_progress_info), true, true);
        }
      }
      else
      {
        reader.progressDialog.show();
      }
    }
  }

  /**
   * Moves every bookmark of this book and chapter lying on the page shown from bookmarkList to
   * removedBookmarks, so onPause can delete it on the server, and clears the marks. Each removal
   * steps index and count back by one so the entry that slides into the freed slot is checked too:
   * with matches at 1 and 2, removing 1 brings the second to 1, which is checked next.
   */
  static void removeBookmarkOnPage(BookReader reader)
  {
    if (reader.currentPage != null)
    {
      int startOffset = reader.currentPage.getStartOffset();
      int endOffset = reader.currentPage.getEndOffset();
      String currentChapterId = reader.displayedRsp.getChapterId();
      String currentContentId = reader.contentId;
      int count = reader.bookmarkList != null ? reader.bookmarkList.size() : 0;
      for (int index = 0; index < count; index++)
      {
        Map map = (Map) reader.bookmarkList.get(index);
        int location = Integer.parseInt((String) map.get("location"));
        if (map.get("contentId").equals(currentContentId) && map.get("chapterID").equals(currentChapterId) && location >= startOffset
            && location < endOffset)
        {
          count--;
          reader.bookmarkList.remove(map);
          reader.removedBookmarks.add(map);
          index--;
        }
      }
      reader.currentBookmark = null;
      reader.bookmarkPullView.setBookmarked(false);
      reader.bookmarkPullView.setBookmarkAddedVisible(false);
      reader.readerToolsBar.titleBar.setBookmarked(false);
      return;
    }
  }

  /**
   * Marks the page shown at its start offset. At five bookmarks the oldest is moved to
   * removedBookmarks first. A removed bookmark with the same content, chapter and location is
   * taken back, keeping its bookmarkID so onPause neither deletes nor sends it; otherwise a new
   * map without bookmarkID is added, which onPause sends to the server. The added map becomes
   * currentBookmark.
   */
  static void addBookmark(BookReader reader)
  {
    int offset = reader.getCurrentOffset();
    String currentChapterId = reader.displayedRsp.getChapterId();
    String currentContentId = reader.contentId;
    String location = String.valueOf(offset);
    if (reader.bookmarkList.size() >= maxBookmarks)
    {
      reader.removedBookmarks.add((Map) reader.bookmarkList.get(0));
      reader.bookmarkList.remove(0);
    }
    Iterator iterator = reader.removedBookmarks.iterator();
    boolean restored;
    while (true)
    {
      if (!iterator.hasNext())
      {
        restored = false;
        break;
      }
      Map map = (Map) iterator.next();
      if (map.get("contentId").equals(currentContentId) && map.get("chapterID").equals(currentChapterId) && map.get("location").equals(location))
      {
        reader.bookmarkList.add(map);
        reader.removedBookmarks.remove(map);
        restored = true;
        break;
      }
    }
    if (!restored)
    {
      Map map = new HashMap<>();
      map.put("contentId", currentContentId);
      map.put("chapterID", currentChapterId);
      map.put("location", location);
      map.put("chapterName", reader.currentPage.getTitle());
      reader.bookmarkList.add(map);
    }
    reader.currentBookmark = (Map) reader.bookmarkList.get(reader.bookmarkList.size() - 1);
    reader.bookmarkPullView.setBookmarked(true);
    reader.bookmarkPullView.setBookmarkAddedVisible(true);
    reader.readerToolsBar.titleBar.setBookmarked(true);
    Logger.info("BookReader", "addBookMark() chapterID = " + currentChapterId + ", offset = " + offset);
  }

  static void setTtsPlaying(BookReader reader)
  {
    reader.ttsPlaying = true;
  }

  static void disableTouch(BookReader reader)
  {
    reader.touchEnabled = false;
  }

  // Corner areas of the screen used for page flipping; the middle area toggles the tools bar.
  static void initTouchAreas(BookReader reader)
  {
    // On a 1080 × 1920 page: top left (0, 0, 360, 320), bottom left (0, 1599, 360, 1920), top
    // right (719, 0, 1080, 320), bottom right (719, 1599, 1080, 1920); the left areas are a third
    // of the width wide and the right ones start at two thirds.
    Rect topLeft = new Rect(0, 0, (int) (reader.screenWidth * 0.167F * 2.0F), (int) (reader.screenHeight * 0.167F));
    Rect bottomLeft = new Rect(0, (int) (reader.screenHeight * 0.833F), (int) (reader.screenWidth * 0.167F * 2.0F), reader.screenHeight);
    Rect topRight = new Rect((int) (reader.screenWidth * 0.666F), 0, reader.screenWidth, (int) (reader.screenHeight * 0.167F));
    Rect bottomRight = new Rect((int) (reader.screenWidth * 0.666F), (int) (reader.screenHeight * 0.833F), reader.screenWidth, reader.screenHeight);
    reader.pageLayout.setPageBounds(topLeft, bottomLeft, topRight, bottomRight);
    // The area between the corners, (360, 320, 719, 1599) in the same example, is where a tap
    // toggles the tool bars.
    reader.contentRect = new Rect(topLeft.right, topLeft.bottom, topRight.left, bottomRight.top);
    reader.readerToolsBar.updateRects(reader.screenWidth, reader.screenHeight);
  }

  static void resetPageIndex(BookReader reader)
  {
    reader.toDisplayPageIndex = 0;
  }

  static void resetCharOffsetMode(BookReader reader)
  {
    reader.charOffsetMode = 1;
  }

  /**
   * Moves one page forward. Leaving the cover recycles it and restores the page size; a page
   * prepared by a flip callback is shown directly. Otherwise the start offset of the page shown is
   * stored in chapterOffsets, then the last page leads to handleEndOfChapter and any other page to
   * the next one in the chapter, taken from the chapter held or fetched with the remaining pages.
   */
  static void nextPage(BookReader reader)
  {
    boolean reached = false;
    if (reader.currentPage != null && reader.currentPage instanceof CoverPage)
    {
      reader.currentPage.recycle();
      if (reader.pageLayout != null)
      {
        if (reader.flipMode == 1)
        {
          reader.pageLayout.setSize(reader.screenWidth, reader.screenHeight);
        }
        reader.pageLayout.refreshPage();
      }
    }
    else if (reader.flipMode == 1)
    {
      reader.pageLayout.setSize((int) (reader.screenWidth - 8.0F * reader.displayMetrics.density), reader.screenHeight);
    }
    reader.charOffsetMode = 1;
    if (reader.nextPreparedPage != null)
    {
      reader.currentPage = reader.nextPreparedPage;
      reader.displayCurrentPage();
    }
    else
    {
      int offset = reader.getCurrentOffset();
      reader.displayedRsp.getPageIndexByOffset(reader.characterOffset);
      // The key is "chapterId_pageIndex", e.g. "c12_3" for page 3 of chapter c12; sinkData reads
      // it back when this page is reached again without an anchor.
      String key = new StringBuilder(String.valueOf(reader.displayedRsp.getChapterId())).append("_").append(reader.displayedRsp.getPageIndexByOffset(offset)).toString();
      reader.chapterOffsets.put(key, offset);
      if (reader.displayedRsp == null)
      {
        Logger.error("BookReader", "BookReader.nextPage() error called");
      }
      else if (reader.displayedRsp.pageIndex >= reader.displayedRsp.getPageCount() - 1)
      {
        reached = reader.handleEndOfChapter();
      }
      else
      {
        reader.toDisplayChapterId = reader.displayedRsp.getChapterId();
        reader.toDisplayPageIndex = reader.displayedRsp.pageIndex + 1;
        // The next page is anchored at its own start.
        reader.characterOffset = reader.displayedRsp.getPageStart(reader.toDisplayPageIndex);
        reader.toDisplayRsp = reader.displayedRsp;
        if (reader.toDisplayRsp.hasPage(reader.toDisplayPageIndex))
        {
          reader.sinkOnlineData();
        }
        else if (!reader.isRequesting(reader.toDisplayChapterId))
        {
          reader.readerStatus = ReaderStatus.EWaitingData;
          reader.showLoading();
          reader.fetchChapterDataOnLine(reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset, true);
        }
        else
        {
          reader.showLoading();
          reader.readerStatus = ReaderStatus.EWaitingData;
        }
      }
      reader.reachedEnd = reached;
    }
  }

  static void clearFlipLayout(BookReader reader)
  {
    reader.flipLayout = null;
  }

  static void enterSelectMode(BookReader reader)
  {
    reader.selectMode = true;
  }

  static void startSelectionMove(BookReader reader)
  {
    reader.selectionMoveStarted = true;
  }

  /**
   * Applies a turn style to the reader, the display view and the page layout, sizes the layout (8
   * dp narrower for the curl, mode 1) and stores the style.
   */
  private void setFlipMode(int flipMode)
  {
    this.flipMode = flipMode;
    displayView.flipMode = flipMode;
    pageLayout.setCurrentPage(flipMode);
    if (flipMode == 1)
    {
      pageLayout.setSize((int) (screenWidth - 8.0F * displayMetrics.density), screenHeight);
    }
    else
    {
      pageLayout.setSize(screenWidth, screenHeight);
    }
    AppSettings.setPageTurnMode(flipMode);
  }

  /**
   * Steps the font size by 2 within 12 to 35, e.g. 34 + 2 gives 35 and 13 - 2 gives 12. A change
   * clears chapterOffsets because every page start moves. Only the decrease and increase buttons
   * are routed here by DisplaySettingCallback.
   */
  static void changeFontSize(BookReader reader, ReaderButtonType action)
  {
    int size = 0;
    switch (action)
    {
    case FONTDECREASE:
      reader.startTrackOKEvent("rb_display", "rbd_worldSmall", reader.trackPageName);
      size = Math.max(reader.fontSize - 2, 12);
      break;
    case FONTINCREASE:
      reader.startTrackOKEvent("rb_display", "rbd_worldBig", reader.trackPageName);
      size = Math.min(reader.fontSize + 2, 35);
      break;
    default:
      break;
    }
    if (size != reader.fontSize)
    {
      reader.chapterOffsets.clear();
      reader.displayView.setFontSize(size);
      reader.fontSize = size;
    }
    reader.updateFontButtons();
  }

  static void applyNightMode(BookReader reader, boolean night)
  {
    reader.setNightMode(night);
  }

  /**
   * Switches night mode. Night draws background 5 and tries to load the night skin; when it
   * cannot, the chapter list keeps its look. Leaving night while the night skin is the active one
   * returns to the default skin and broadcasts the skin switch. The setting is stored and every
   * themed view is refreshed.
   */
  private void setNightMode(boolean nightMode)
  {
    if (nightMode)
    {
      displayView.setBackground(5);
    }
    else
    {
      displayView.setBackground(themeIndex);
    }
    // The bottom bar's state follows day mode.
    readerToolsBar.setBottomState(!nightMode);
    this.nightMode = nightMode;
    AppSettings.setNightMode(nightMode);
    boolean updateChapterList = true;
    if (nightMode)
    {
      if (ThemeResources.getInstance() == null)
      {
        ThemeResources.init(this);
      }
      if (!ThemeResources.loadSkin("com.renvilia.reader.skin.night"))
      {
        Logger.debug("BookReader", "no night package now");
        updateChapterList = false;
      }
    }
    else if (AppSettings.getSkinName().equalsIgnoreCase("com.renvilia.reader.skin.night"))
    {
      if (ThemeResources.getInstance() == null)
      {
        ThemeResources.init(this);
      }
      ThemeResources.loadSkin("");
      AppSettings.setSkinName("default");
      appContext.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
    }
    if (updateChapterList)
    {
      chapterListView.setNightMode(nightMode);
    }
    updateUIResource();
  }

  /**
   * Whether a request for this chapter is in flight, comparing ids without regard to case; the id
   * must not be null.
   */
  private boolean isRequesting(String requestChapterId)
  {
    boolean requesting;
    for (String pendingId : (LinkedList<String>) dataRequestChapterIds)
    {
      if (requestChapterId.equalsIgnoreCase(pendingId))
      {
        requesting = true;
        return requesting;
      }
    }
    requesting = false;
    return requesting;
  }

  /**
   * Turns a percentage of the chapter into a character position, e.g. 40 % of 5000 gives 2000; 100
   * % also counts as reaching the end.
   */
  static void seekByPercent(BookReader reader, int percent)
  {
    reader.seekToPageByPercentInChapter((int) (reader.displayedRsp.getTotalLength() * percent / 100.0F), percent == 100);
  }

  /**
   * Steps the stored brightness by 30 within 30 to 255 and applies it to the window as a fraction:
   * 240 + 30 is capped at 255, giving 1.0, and 60 - 30 gives 30, about 0.118.
   */
  static void changeBrightness(BookReader reader, ReaderButtonType action)
  {
    reader.brightness = AppSettings.getBrightness();
    WindowManager.LayoutParams attributes = reader.getWindow().getAttributes();
    switch (action)
    {
    case LIGHTDOWN:
      reader.startTrackOKEvent("rb_display", "rbd_lightDecrease", reader.trackPageName);
      reader.brightness = Math.max(reader.brightness - 30, 30);
      attributes.screenBrightness = reader.brightness / 255.0F;
      reader.getWindow().setAttributes(attributes);
      AppSettings.setBrightness(reader.brightness);
      break;
    case LIGHTUP:
      reader.startTrackOKEvent("rb_display", "rbd_lightIncrease", reader.trackPageName);
      reader.brightness = Math.min(reader.brightness + 30, 255);
      attributes.screenBrightness = reader.brightness / 255.0F;
      reader.getWindow().setAttributes(attributes);
      AppSettings.setBrightness(reader.brightness);
      break;
    default:
      break;
    }
    AppSettings.save();
    reader.updateBrightnessButtons();
  }

  /**
   * One toast is reused, so a new message replaces the one showing instead of queueing behind it.
   */
  private void showToast(String message)
  {
    if (toast == null)
    {
      toast = Toast.makeText(this, message, 0);
    }
    else
    {
      toast.setText(message);
    }
    toast.show();
  }

  static void seekToCharacter(BookReader reader, int position)
  {
    reader.seekToPageByPercentInChapter(position, false);
  }

  /**
   * Standard spacing is 1.25, compact 1.0 and loose 1.5; only a value that differs from the stored
   * one is applied, clearing chapterOffsets since the page breaks move.
   */
  static void changeLineSpacing(BookReader reader, ReaderButtonType action)
  {
    float spacing = 1.25F;
    switch (action)
    {
    case FORMATSTANDARD:
      reader.startTrackOKEvent("rb_display", "rbd_nomFormat", reader.trackPageName);
      break;
    case FORMATCOMPACT:
      reader.startTrackOKEvent("rb_display", "rbd_compactFormat", reader.trackPageName);
      spacing = 1.0F;
      break;
    case FORMATLOOSE:
      reader.startTrackOKEvent("rb_display", "rbd_looseFormat", reader.trackPageName);
      spacing = 1.5F;
      break;
    default:
      break;
    }
    if (spacing != AppSettings.getLineSpacing())
    {
      reader.chapterOffsets.clear();
      reader.displayView.setLineSpacing(spacing);
      AppSettings.setLineSpacing(spacing);
      AppSettings.save();
    }
  }

  /**
   * Maps the button to a turn style: smooth 2, simulated 1, none 0, and any other button,
   * translate included, 3. A change resets the layout and redraws the current page bitmap.
   */
  static void changeFlipMode(BookReader reader, ReaderButtonType action)
  {
    int mode = 3;
    switch (action)
    {
    case FLIPSMOOTH:
      mode = 2;
      break;
    case FLIPSIMULATE:
      reader.startTrackOKEvent("rb_display", "rbd_sumultFlip", reader.trackPageName);
      mode = 1;
      break;
    case FLIPTRANSLATE:
      reader.startTrackOKEvent("rb_display", "rbd_translationFlip", reader.trackPageName);
      reader.displayView.flipMode = 3;
      break;
    case FLIPNONE:
      reader.startTrackOKEvent("rb_display", "rbd_noFlip", reader.trackPageName);
      mode = 0;
      break;
    default:
      break;
    }
    if (reader.flipMode != mode)
    {
      reader.setFlipMode(mode);
      reader.displayView.setBackground(reader.displayView.themeIndex);
      if (reader.pageBitmapProvider != null)
      {
        reader.displayView.showPage(reader.pageBitmapProvider.getPage(PagePosition.CUR_PAGE), true);
        reader.onSeekFinished();
      }
    }
  }

  /**
   * Switches read-aloud between the online voice, which needs the network, and local voices, which
   * need at least one installed voice package. Going local with the chosen voice missing takes the
   * other one, e.g. voice 0 without the male package becomes 1. On failure the panel's source
   * button is set back and a toast or the management screen says why.
   */
  static void switchTtsVoiceSource(BookReader reader, boolean onlineVoice)
  {
    if (onlineVoice != reader.ttsOnlineVoice)
    {
      if (onlineVoice && NetworkChecker.getInstance(reader.appContext).isNetworkAvailable())
      {
        if (NetworkChecker.getInstance(reader).isNetworkAvailable())
        {
          reader.ttsOnlineVoice = onlineVoice;
          reader.ttsMoreView.setOnlineVoice(true);
          reader.restartTts();
        }
        else
        {
          reader.ttsMoreView.checkVoiceSource(ReaderButtonType.TTS_LOCAL);
          Toast.makeText(reader, com.melderio.client.R.string.tts_online_voice_disconnect_toast, 1).show();
        }
      }
      else
      {
        boolean maleInstalled = TtsResourceChecker.isMaleVoiceInstalled();
        boolean femaleInstalled = TtsResourceChecker.isFemaleVoiceInstalled();
        if (!maleInstalled && !femaleInstalled)
        {
          reader.ttsMoreView.checkVoiceSource(ReaderButtonType.TTS_ONLINE);
          reader.showTtsResourceMissing();
        }
        else
        {
          reader.ttsOnlineVoice = false;
          reader.ttsMoreView.setOnlineVoice(false);
          if (reader.ttsVoice == 0 && !maleInstalled)
          {
            reader.ttsVoice = 1;
          }
          else if (reader.ttsVoice == 1 && !femaleInstalled)
          {
            reader.ttsVoice = 0;
          }
          reader.restartTts();
        }
      }
    }
  }

  public static BookReader getInstance()
  {
    return instance;
  }

  /**
   * Sets themeIndex from the theme button (white 0, green 1, sheepskin 2, pink 3, dark 4); the
   * background is redrawn and stored when the index changed or night mode is on.
   */
  static void changeTheme(BookReader reader, ReaderButtonType action)
  {
    switch (action)
    {
    case THEMEWHITE:
      reader.startTrackOKEvent("rb_display", "rbd_whiteTheme", reader.trackPageName);
      reader.themeIndex = 0;
      break;
    case THEMEGREEN:
      reader.startTrackOKEvent("rb_display", "rbd_greenTheme", reader.trackPageName);
      reader.themeIndex = 1;
      break;
    case THEMESHEEPSKIN:
      reader.startTrackOKEvent("rb_display", "rbd_parchmentTheme", reader.trackPageName);
      reader.themeIndex = 2;
      break;
    case THEMEPINK:
      reader.startTrackOKEvent("rb_display", "rbd_pinkTheme", reader.trackPageName);
      reader.themeIndex = 3;
      break;
    case THEMEDARK:
      reader.startTrackOKEvent("rb_display", "rbd_darkTheme", reader.trackPageName);
      reader.themeIndex = 4;
      break;
    default:
      break;
    }
    if (reader.themeIndex != AppSettings.getThemeIndex() || AppSettings.isNightMode())
    {
      reader.displayView.setBackground(reader.themeIndex);
      AppSettings.setThemeIndex(reader.themeIndex);
      AppSettings.save();
    }
  }

  /**
   * 131072 is FLAG_ACTIVITY_REORDER_TO_FRONT, so an open font screen comes forward instead of a
   * second one starting.
   */
  static void openFontManagement(BookReader reader, ReaderButtonType action)
  {
    Intent intent = new Intent(reader.appContext, FontManagement.class);
    intent.addFlags(131072);
    reader.appContext.startActivity(intent);
  }

  /**
   * Changes the read-aloud voice, male 0 and any other button female 1. Online it needs the
   * network; locally the voice package must be installed, otherwise the management screen opens
   * and the panel's check returns to the other voice. Each accepted change restarts reading the
   * page.
   */
  static void changeTtsVoice(BookReader reader, ReaderButtonType action)
  {
    int voice;
    switch (action)
    {
    case VOICE_MALE:
      voice = 0;
      break;
    default:
      voice = 1;
      break;
    }
    if (voice != reader.ttsVoice)
    {
      if (reader.ttsOnlineVoice && NetworkChecker.getInstance(reader.appContext).isNetworkAvailable())
      {
        reader.ttsVoice = voice;
        reader.ttsMoreView.setOnlineVoice(true);
        reader.restartTts();
      }
      else if (reader.ttsOnlineVoice)
      {
        Toast.makeText(reader.appContext, com.melderio.client.R.string.tts_online_voice_disconnect_toast, 1).show();
      }
      else
      {
        boolean maleInstalled = TtsResourceChecker.isMaleVoiceInstalled();
        boolean femaleInstalled = TtsResourceChecker.isFemaleVoiceInstalled();
        if (!maleInstalled && !femaleInstalled)
        {
          reader.showTtsResourceMissing();
        }
        else
        {
          reader.ttsOnlineVoice = false;
          reader.ttsMoreView.setOnlineVoice(false);
          if (voice == 0)
          {
            if (!maleInstalled)
            {
              reader.showTtsResourceMissing();
              reader.ttsMoreView.checkVoice(ReaderButtonType.VOICE_FEMALE);
              return;
            }
            reader.ttsVoice = 0;
          }
          if (voice == 1)
          {
            if (!femaleInstalled)
            {
              reader.showTtsResourceMissing();
              reader.ttsMoreView.checkVoice(ReaderButtonType.VOICE_MALE);
              return;
            }
            reader.ttsVoice = 1;
          }
          reader.restartTts();
        }
      }
    }
  }

  static void clearCachedRsp(BookReader reader)
  {
    reader.cachedRsp = null;
  }

  static void applyFlipMode(BookReader reader, int mode)
  {
    reader.setFlipMode(mode);
  }

  static void clearSpareRsp(BookReader reader)
  {
    reader.spareRsp = null;
  }

  static void onTtsPrepared() {}

  static void onTtsBufferStart() {}

  static void onTtsBufferEnd() {}

  static void onTtsError() {}

  /**
   * Asks the audio focus manager for focus for read-aloud and returns its answer.
   */
  static boolean requestAudioFocus()
  {
    return AudioFocusManager.getInstance(instance).requestFocus();
  }

  static void onTtsCompleted() {}

  /**
   * Reads the book and position from the current intent. Same content and volume with the same
   * chapter returns early and keeps all state; a new content or volume resets the buffers, request
   * lists and offsets, starts the cover download for the listening player and the bookmark
   * request. Otherwise the page is found from characterOffset (index -2, mode 1).
   */
  private void getIntentData()
  {
    progressSaveEnabled = false;
    String oldContentId = contentId;
    String oldFascicleId = fascicleId;
    String oldChapterId;
    if (displayedRsp == null)
    {
      oldChapterId = this.toDisplayChapterId;
    }
    else
    {
      oldChapterId = displayedRsp.getChapterId();
    }
    Intent intent = getIntent();
    productId = intent.getStringExtra("ProductId");
    catalogId = intent.getStringExtra("CATALOG_ID_FLAG");
    contentId = intent.getStringExtra("CONTENT_ID_TAG");
    fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");
    this.toDisplayChapterId = chapterId = intent.getStringExtra("CHAPTER_ID_TAG");
    characterOffset = intent.getIntExtra("CHAPTER_NUM_TAG", 0);
    // A negative start offset from the intent is treated as 0.
    characterOffset = characterOffset < 0 ? 0 : characterOffset;
    chargeMode = intent.getStringExtra("CHARGEMODE");
    downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);
    comeFromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);
    firstIn = intent.getBooleanExtra("ISFIRSTIN", true);
    bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);
    pageId = intent.getStringExtra("PAGE_ID_TAG");
    blockId = intent.getStringExtra("BLOCK_ID_TAG");
    flipAnimation = intent.getBooleanExtra("FLIP_ANIMATION", false);
    if (pageId == null || pageId.equals(""))
    {
      pageId = "-99";
    }
    if (blockId == null || blockId.equals(""))
    {
      blockId = "-1";
    }
    // Same content and volume (or no volume before) but another chapter skips the reset block and
    // only retargets.
    if (oldContentId != null && oldContentId.equals(contentId) && (oldFascicleId == null || oldFascicleId.equals(fascicleId)))
    {
      if (this.toDisplayChapterId != null && this.toDisplayChapterId.equals(oldChapterId) || this.toDisplayChapterId == null && oldChapterId == null)
      {
        return;
      }
    }
    else
    {
      bookName = intent.getStringExtra("BOOKNAME_TAG");
      bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
      smallLogoUrl = intent.getStringExtra("SMALL_LOGO_TAG");
      readerStatus = ReaderStatus.EInit;
      productRequestPending = false;
      subscribedFlag = false;
      subscribePrice = null;
      toDisplayRsp = null;
      displayedRsp = null;
      backupRsp = null;
      prevChapterRsp = null;
      reloadedChapterIds.clear();
      dataRequestChapterIds.clear();
      subscribeChapterIds.clear();
      chapterOffsets.clear();
      // Only http logo urls are downloaded, and only when the file is not yet in the cache folder
      // and the network is up.
      if (bigLogoUrl != null && bigLogoUrl.startsWith("http://"))
      {
        String fileName = PathUtil.getFileName(bigLogoUrl);
        if (fileName != null)
        {
          String coverPath = new StringBuilder(String.valueOf(PathUtil.getCacheDir())).append(fileName).toString();
          if (!FileUtil.exists(coverPath) && NetworkChecker.getInstance(appContext).isNetworkAvailable())
          {
            coverDownloading = true;
            sendPresenterRequest(1, new Object[]{bigLogoUrl});
          }
          else if (FileUtil.exists(coverPath))
          {
            TtsPlayerManager.getInstance(appContext).setCover(bigLogoUrl);
          }
        }
      }
      // The requester's replies come through BookmarkRequestCallback, which sets bookmarkParser
      // before onPresenterResult reads the list.
      new BookmarkRequester(this, new BookmarkRequestCallback(this));
      if (oldFascicleId != null && !oldFascicleId.equals(fascicleId) || oldContentId != null && !oldContentId.equals(contentId))
      {
        validDownloadAttribute = null;
      }
      // A changed content with an existing chapter list clears all bookmarks and swaps in a fresh
      // list, adding it before the pull view again. On a first start oldContentId is null, so this
      // never reaches views that onCreate has not made yet.
      if (oldContentId != null && !oldContentId.equals(contentId) && chapterListView != null)
      {
        bookmarkLoaded = false;
        bookmarkParser = null;
        if (parsedBookmarks != null)
        {
          parsedBookmarks.clear();
        }
        if (bookmarkList != null)
        {
          bookmarkList.clear();
        }
        if (removedBookmarks != null)
        {
          removedBookmarks.clear();
        }
        drawerLayout.removeView(chapterListView);
        drawerLayout.removeView(bookmarkPullView);
        chapterListView.reset();
        chapterListView = new ChapterListView(this);
        drawerLayout.addView(chapterListView);
        drawerLayout.addView(bookmarkPullView);
        readerToolsBar.setTitle(bookName != null ? bookName : "");
      }
    }
    toDisplayPageIndex = -2;
    charOffsetMode = 1;
    ttsPlaying = false;
    TtsPlayerManager.getInstance(appContext).setBookName(bookName);
    Logger.info("BookReader",
        "BookReader.getIntentData() entered: mContentID=" + contentId + ", mToDisplayChapterID=" + this.toDisplayChapterId
        + ", mCharacterOffset=" + characterOffset);
  }

  /**
   * Leaves the reader. It runs the same test as initBookData on whether the book is read locally;
   * an online book whose first page was shown and that is neither in this session's favourites nor
   * in the favourite database gets the add-to-shelf dialog, and every other case exits at once
   * through broadcastOrderAndExit.
   */
  final void exitReader()
  {
    BookType localType = BookType.ONLINE;
    new DownloadDatabase(this);
    DownloadData record = DownloadDatabase.queryByContentId(contentId);
    boolean isLocalBook;
    if (record != null)
    {
      if (fascicleId == null || toDisplayChapterId != null)
      {
        if (!UrlChecker.isEmpty(record.filePath))
        {
          File file = new File(record.filePath);
          if (!bsViewFlag && file.exists() && record.status == 3)
          {
            dataSource = new ChapterDataSource(record.filePath, localDataCallback, this);
            localType = BookType.LOCAL_NORMAL;
            if (record.readPosition == -1 && toDisplayChapterId == null)
            {
              pendingStartOfBook = true;
            }
          }
        }
        else if (record.fascicles.size() > 0 && fascicleId == null)
        {
          dataSource = new ChapterDataSource(record, localDataCallback, this);
          localType = BookType.LOCAL_FASCICLE;
        }
        else
        {
          localType = BookType.ONLINE;
        }
      }
      else
      {
        localType = BookType.ONLINE;
      }
      if (localType != BookType.ONLINE)
      {
        isLocalBook = true;
      }
      else
      {
        isLocalBook = false;
      }
    }
    else
    {
      isLocalBook = false;
    }
    if (!isLocalBook && firstPageShown && bookType == BookType.ONLINE && (favoriteContentIds == null || contentId == null || !favoriteContentIds.contains(contentId))
        && !FavoriteDatabase.getInstance(appContext).contains(contentId))
    {
      addShelfDialog = new ConfirmDialog(instance, 2);
      addShelfDialog.setMessage(com.melderio.client.R.string.abstract_addshelfbookmark)
          .setPositiveButton(com.melderio.client.R.string.abstract_addshelfbookmark_confirm, new AddShelfConfirmListener(this))
          .setNegativeButton(com.melderio.client.R.string.abstract_addshelfbookmark_cancel, new AddShelfCancelListener(this));
      addShelfDialog.setCancelable(true);
      addShelfDialog.setCanceledOnTouchOutside(true);
      addShelfDialog.show();
    }
    else
    {
      broadcastOrderAndExit();
    }
  }

  static void resetCharacterOffset(BookReader reader)
  {
    reader.characterOffset = 0;
  }

  /**
   * Chooses the source of the book. A downloaded file with status 3 that exists (and
   * bsViewFlag is not set) is read locally as LOCAL_NORMAL. A record with fascicles and no
   * fascicle requested is LOCAL_FASCICLE. Everything else is ONLINE. A fascicle request without a
   * chapter always goes online.
   */
  final void initBookData()
  {
    pendingStartOfBook = false;
    BookType localType = BookType.ONLINE;
    new DownloadDatabase(this);
    downloadRecord = DownloadDatabase.queryByContentId(contentId);
    if (downloadRecord != null)
    {
      if (fascicleId == null || toDisplayChapterId != null)
      {
        if (!UrlChecker.isEmpty(downloadRecord.filePath))
        {
          File file = new File(downloadRecord.filePath);
          if (!bsViewFlag && file.exists() && downloadRecord.status == 3)
          {
            dataSource = new ChapterDataSource(downloadRecord.filePath, localDataCallback, this);
            localType = BookType.LOCAL_NORMAL;
            dataSource.getBookInfo();
            // The cover is extracted and its size checked before the first page, so
            // handleStartOfChapter can offer it.
            dataSource.extractCover(getCoverPath());
            coverValid = isCoverValid();
            // A record never read (readPosition -1) opened without a chapter shows the cover once
            // the first page is up.
            if (downloadRecord.readPosition == -1 && toDisplayChapterId == null)
            {
              pendingStartOfBook = true;
            }
          }
        }
        else if (downloadRecord.fascicles.size() > 0 && fascicleId == null)
        {
          dataSource = new ChapterDataSource(downloadRecord, localDataCallback, this);
          localType = BookType.LOCAL_FASCICLE;
        }
        else
        {
          localType = BookType.ONLINE;
        }
      }
      else
      {
        localType = BookType.ONLINE;
      }
    }
    bookType = localType;
    startDataFetching();
    // Local books hide the tool bar items; displayCurrentPage sets them again from the download
    // attribute.
    if (bookType != BookType.ONLINE)
    {
      readerToolsBar.hideItem();
    }
    else
    {
      readerToolsBar.showItem();
    }
  }

  /**
   * Starts loading the first page. Local books load the target chapter with request type 100 from
   * page 0; online books fetch a volume when only a volume id is known, or the chapter with the
   * page found from characterOffset (-2). With neither id and nothing shown, the downloaded file
   * is reported lost and the reader closes.
   */
  final void startDataFetching()
  {
    int minOffset = 0;
    Logger.info("BookReader", "BookReader.startDataFetching() entered");
    // The loading dialog is not shown over the opening flip layout.
    if (flipLayout == null || !flipLayout.isShown())
    {
      showLoading();
    }
    readerStatus = ReaderStatus.EWaitingData;
    if (bookType != BookType.ONLINE)
    {
      toDisplayPageIndex = 0;
      chapterListView.setDataSource(dataSource, bookType);
      Logger.info("BookReader",
          "BookReader.startDataFetching() retrieving data from MEB, chapterID=" + toDisplayChapterId);
      dataSource.loadChapter(toDisplayChapterId, 100);
    }
    else if (toDisplayChapterId == null && fascicleId != null && fascicleId.trim().length() > 0)
    {
      fetchFascicleDataOnline();
    }
    else if (toDisplayChapterId != null && toDisplayChapterId.trim().length() > 0)
    {
      Logger.info("BookReader",
          "BookReader.startDataFetching() requesting data from server, chapterID=" + toDisplayChapterId + ", pageOrder="
          + toDisplayPageIndex + ", mCharacterOffset=" + characterOffset);
      toDisplayPageIndex = -2;
      characterOffset = characterOffset >= 0 ? characterOffset : minOffset;
      fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, true);
    }
    else if (toDisplayChapterId == null && fascicleId == null && !firstPageShown)
    {
      Toast.makeText(this, com.melderio.client.R.string.download_complete_file_lost_alert_msg, 1).show();
      finish();
    }
  }

  /**
   * Turns the target in toDisplayRsp into currentPage and shows it; ignored in EInit and EStop. It
   * resolves the page index sentinels, switches the chapter's held content to the target page,
   * records the chapter left as a neighbour, fixes the anchor and builds the Page.
   */
  final void sinkData()
  {
    if (readerStatus != ReaderStatus.EStop && readerStatus != ReaderStatus.EInit)
    {
      // -2: the page holding characterOffset, e.g. offset 2300 with pages starting at 0, 1000 and
      // 2000 gives page 2.
      if (toDisplayPageIndex == -2)
      {
        characterOffset = characterOffset < 0 ? 0 : characterOffset;
        toDisplayPageIndex = toDisplayRsp.getPageIndexByOffset(characterOffset);
      }
      else if (toDisplayPageIndex == -1)
      {
        // -1: the last page; a start offset stored by nextPage for it becomes a start anchor,
        // otherwise the page is anchored at the chapter end. Returning to a chapter c6 of 5 pages
        // looks up "c6_4".
        toDisplayPageIndex = toDisplayRsp.getPageCount() - 1;
        String key = new StringBuilder(String.valueOf(toDisplayRsp.getChapterId())).append("_").append(toDisplayPageIndex).toString();
        if (!chapterOffsets.isEmpty() && chapterOffsets.containsKey(key))
        {
          characterOffset = (Integer) chapterOffsets.get(key);
          charOffsetMode = 1;
        }
        else
        {
          charOffsetMode = 2;
          characterOffset = -1;
        }
      }
      else if (characterOffset == -1)
      {
        // With no anchor on a known page, that page's stored start is used when there is one.
        String key = new StringBuilder(String.valueOf(toDisplayRsp.getChapterId())).append("_").append(toDisplayPageIndex).toString();
        if (!chapterOffsets.isEmpty() && chapterOffsets.containsKey(key))
        {
          characterOffset = (Integer) chapterOffsets.get(key);
          charOffsetMode = 1;
        }
      }
      // The chapter holds one page's content at a time: the current page's text is saved back and
      // the target page's text loaded.
      if (toDisplayPageIndex != toDisplayRsp.pageIndex)
      {
        toDisplayRsp.savePageContent(toDisplayRsp.pageIndex, toDisplayRsp.getContent());
        toDisplayRsp.setContent(toDisplayRsp.getPageContent(toDisplayPageIndex));
        toDisplayRsp.pageIndex = toDisplayPageIndex;
      }
      // The chapter left behind is kept as the neighbour of the new one, previous when moving
      // forward and next when moving back, so stepping back across the boundary needs no request.
      if (displayedRsp != null)
      {
        if (displayedRsp.getChapterId().equalsIgnoreCase(toDisplayRsp.getPrevChapterId()))
        {
          prevChapterRsp = displayedRsp;
          nextChapterRsp = null;
        }
        else if (displayedRsp.getChapterId().equalsIgnoreCase(toDisplayRsp.getNextChapterId()))
        {
          nextChapterRsp = displayedRsp;
          prevChapterRsp = null;
        }
      }
      if (characterOffset == -1)
      {
        charOffsetMode = 2;
      }
      else if (characterOffset < toDisplayRsp.getPageStart(toDisplayPageIndex))
      {
        // An anchor before the target page is moved to that page's start.
        characterOffset = toDisplayRsp.getPageStart(toDisplayPageIndex);
        charOffsetMode = 1;
      }
      // The text held is laid out from the anchor and the page it gives is shown.
      currentPage = new Page(toDisplayRsp.getChapterName(), toDisplayRsp.getContent(), toDisplayRsp.getPageStart(toDisplayPageIndex),
          characterOffset, charOffsetMode);
      displayedRsp = toDisplayRsp;
      dismissLoading();
      displayCurrentPage();
    }
  }

  /**
   * Resolves the page sentinels for an online chapter (-2 by offset at a start anchor, -1 to the
   * last page anchored at its end) and shows the page if the chapter holds it, clearing the
   * target. A missing page is fetched while a chapter is shown; with nothing shown the reader
   * reports a network error and closes.
   */
  final void sinkOnlineData()
  {
    if (toDisplayPageIndex == -2)
    {
      charOffsetMode = 1;
      characterOffset = characterOffset < 0 ? 0 : characterOffset;
      toDisplayPageIndex = toDisplayRsp.getPageIndexByOffset(characterOffset);
    }
    if (toDisplayPageIndex == -1)
    {
      charOffsetMode = 2;
      characterOffset = -1;
      toDisplayPageIndex = toDisplayRsp.getPageCount() - 1;
    }
    if (toDisplayRsp.hasPage(toDisplayPageIndex))
    {
      Logger.info("BookReader",
          "BookReader.sinkOnlineData(), next charge mode=" + toDisplayRsp.getNextChargeMode() + ", prev charge mode=" + toDisplayRsp.getPrevChargeMode());
      sinkData();
      toDisplayChapterId = null;
    }
    else if (displayedRsp != null)
    {
      Logger.info("BookReader",
          "BookReader.sinkOnlineData() data is not in current rsp,  fetching it");
      showLoading();
      fetchChapterDataOnLine(toDisplayChapterId, toDisplayPageIndex, characterOffset, true);
    }
    else
    {
      showToast(getString(com.melderio.client.R.string.network_error_hint));
      closeAndFinish();
    }
  }

  final void displayCurrentPage()
  {
    // The chapter list gets its intent once, with the first page shown.
    if (chapterListView != null && !chapterListView.isIntentApplied())
    {
      updateChapterList();
    }
    if (this.currentPage != null && displayView != null)
    {
      // The player always gets the new page text; while reading aloud it plays on unless the user
      // paused it.
      TtsPlayerManager.getInstance(instance).setText(getCurrentPageText());
      if (ttsPlaying)
      {
        if (!ttsPausedByUser)
        {
          TtsPlayerManager.getInstance(instance).play();
        }
        else
        {
          TtsPlayerManager.getInstance(instance).pause();
        }
      }
      exitSelectMode();
      updateBookmarkState();
      displayView.setPage(this.currentPage);
      // The first page is only set on the view; later pages draw a bitmap, the NEXT_PAGE one
      // during a flip.
      if (firstPageShown)
      {
        if (this.showNextPage)
        {
          displayView.showPage(pageBitmapProvider.getPage(PagePosition.NEXT_PAGE), false);
        }
        else
        {
          displayView.showPage(pageBitmapProvider.getPage(PagePosition.CUR_PAGE), false);
        }
      }
      firstPageShown = true;
      downloadAttribute = displayedRsp.downloadAttribute;
      Logger.info("rd", "bookreader...1419..mDisplayedPageRsp.downloadAttribute=" + displayedRsp.downloadAttribute);
      // The first valid download attribute is kept for the whole book; later chapters do not
      // change it.
      if (("1".equals(downloadAttribute) || "2".equals(downloadAttribute) || "0".equals(downloadAttribute)) && validDownloadAttribute == null)
      {
        validDownloadAttribute = downloadAttribute;
      }
      Logger.info("rd", "bookreader...2138..validDownloadAttribute=" + validDownloadAttribute);
      if (NetworkChecker.getInstance(instance).isNetworkAvailable() && ("1".equals(validDownloadAttribute) || "2".equals(validDownloadAttribute)))
      {
        this.readerToolsBar.showItem();
        this.readerToolsBar.setTitleCallback(ReaderButtonType.ADDBOOKMARK);
      }
      else
      {
        this.readerToolsBar.hideItem();
        this.readerToolsBar.clearItemTip();
      }
      // With the progress popup open, the indicator shows the new page; after the previous, next
      // or reset button the reset button is disabled, after a seek it is enabled.
      if (indicatorBar != null && this.readerToolsBar != null && this.readerToolsBar.isPopupShowing()
          && this.readerToolsBar.getPopupSource() == ReaderButtonType.PROGRESSBUTTON)
      {
        indicatorBar.showPageInfo(this.currentPage, isOnline());
        if (lastAction != null)
        {
          switch (lastAction)
          {
          case NEXTBUTTON:
          case PREBUTTON:
          case RESETBUTTON:
            lastAction = null;
            indicatorBar.setResetEnabled(false);
            break;
          case SEEKBAR:
            indicatorBar.setResetEnabled(true);
            break;
          default:
            break;
          }
        }
        previousAction = lastAction;
      }
      String displayedChapterId = displayedRsp.getChapterId();
      // The chapter list is told only when the chapter id or order changes, with a one-based
      // order.
      if (lastChapterId == null || !displayedChapterId.equals(lastChapterId) || lastChapterOrder != displayedRsp.chapterOrder)
      {
        lastChapterId = displayedChapterId;
        lastChapterOrder = displayedRsp.chapterOrder;
        chapterListView.setCurrentChapterPage(lastChapterId, displayedRsp.chapterOrder + 1);
      }
    }
    // For a never-read local book with a valid cover the position is saved and, when the first
    // page of the first chapter is shown, previousPage steps back onto the cover.
    if (coverEnabled && pendingStartOfBook && coverValid)
    {
      pendingStartOfBook = false;
      syncReadingProgress();
      saveLocalProgress();
      if (displayedRsp != null && this.currentPage != null && this.currentPage.getStartOffset() == 0 && displayedRsp.getPrevChapterId() == null)
      {
        previousPage();
      }
    }
    pendingStartOfBook = false;
    // While the cover is shown the pull view is set to pass through, and lastChapterId "" makes
    // the next chapter page update the chapter list.
    if (this.currentPage != null && this.currentPage instanceof CoverPage)
    {
      if (bookmarkPullView != null)
      {
        bookmarkPullView.setPassThrough(true);
      }
      lastChapterId = "";
    }
    else if (bookmarkPullView != null)
    {
      bookmarkPullView.setPassThrough(false);
    }
    if (pageLayout != null)
    {
      pageLayout.invalidate();
    }
    // A page shown allows the read-aloud retry dialog again.
    retryAllowed = true;
  }

  /**
   * Starts a download chosen by validDownloadAttribute: "2" downloads the whole book (type 1), "1"
   * downloads through the content map (type 2), and any other value says there is nothing to
   * download. A preview record, when present, is downloaded instead of a newly built entry.
   */
  final void startDownload()
  {
    DownloadData previewRecord = getPreviewRecord();
    if (previewRecord != null)
    {
      String filePath = previewRecord.filePath;
      if (filePath != null)
      {
        filePath.substring(filePath.lastIndexOf("/") + 1).contains("fas_");
      }
    }
    if ("2".equals(validDownloadAttribute))
    {
      ArrayList list = new ArrayList<>();
      if (previewRecord != null)
      {
        list.add(previewRecord);
      }
      else
      {
        HashMap map = new HashMap<>();
        map.put("contentID", contentId);
        map.put("authorName", "");
        map.put("catalogId", catalogId);
        map.put("contentName", bookName);
        map.put("bigLogo", bigLogoUrl);
        map.put("chargeMode", chargeMode);
        map.put("contentType", "1");
        list.add(DownloadContentController.buildContent(map, 1));
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("datas", list);
      bundle.putString("imageUrl", bigLogoUrl);
      bundle.putInt("DownloadType", 1);
      DownloadContentController.getInstance(this).startDownload(bundle);
    }
    else if ("1".equals(validDownloadAttribute))
    {
      HashMap map = new HashMap<>();
      if (previewRecord != null)
      {
        map.put("contentID", previewRecord.contentId);
        map.put("authorName", "");
        map.put("catalogId", previewRecord.catalogId);
        map.put("contentName", previewRecord.contentName);
        map.put("bigLogo", previewRecord.bigLogo);
        map.put("chargeMode", String.valueOf(previewRecord.chargeMode));
        map.put("contentType", "1");
      }
      else
      {
        map.put("contentID", contentId);
        map.put("authorName", "");
        map.put("catalogId", catalogId);
        map.put("contentName", bookName);
        map.put("bigLogo", bigLogoUrl);
        map.put("chargeMode", chargeMode);
        map.put("contentType", "1");
      }
      ArrayList list = new ArrayList<>();
      DownloadData record = getPreviewRecord();
      if (record != null)
      {
        list.add(record);
      }
      else
      {
        list.add(DownloadContentController.buildContent(map, 2));
      }
      Bundle bundle = new Bundle();
      bundle.putSerializable("datas", list);
      bundle.putInt("DownloadType", 2);
      bundle.putString("imageUrl", (String) map.get("bigLogo"));
      bundle.putString("contentType", (String) map.get("contentType"));
      DownloadContentController.getInstance(appContext).startDownload(bundle);
    }
    else
    {
      Toast.makeText(appContext, getString(com.melderio.client.R.string.no_download_chapter), 1).show();
    }
  }

  @Override
  public final void goBack()
  {
    drawerLayout.closeChapterList();
  }

  /**
   * Only stores and logs the speed.
   */
  protected final void setSpeed(int speed)
  {
    ttsSpeed = speed;
    Logger.debug("TTSPlayer", "BookReader.mSynListener.setSpeed(), mVoiceSpeed=" + ttsSpeed);
  }

  /**
   * Intents passed in from outside are handled as a new intent.
   */
  @Override
  public final void handleIntent(Intent intent)
  {
    onNewIntent(intent);
  }

  /**
   * Handles every server reply on the main thread by request type. Chapter replies take their
   * chapter id from the front of dataRequestChapterIds or subscribeChapterIds and act on the
   * screen only when that id is toDisplayChapterId and the reader is waiting; other chapter data
   * is merged into the chapters held. Code 7071 offers a retry dialog, and failures close the
   * reader when nothing is shown yet.
   */
  public final void onPresenterResult(String status, int requestType, Object result)
  {
    String noValue = null;
    boolean displayed = true;
    switch (requestType)
    {
    case 1:
    case 20:
    {
      String url = "";
      // A cover download for the player ends here without touching page images.
      if (coverDownloading)
      {
        coverDownloading = false;
        TtsPlayerManager.getInstance(appContext).setCover(bigLogoUrl);
        break;
      }
      if (pendingImageUrls.size() > 0)
      {
        url = (String) pendingImageUrls.removeFirst();
      }
      else if (pendingResourceUrls.size() > 0)
      {
        url = (String) pendingResourceUrls.removeFirst();
      }
      if (url != null && !url.equals(""))
      {
        if (this.currentPage != null)
        {
          PathUtil.getFileName(url);
          Page.refreshImages();
        }
        break;
      }
      Logger.error("BookReader", "BookReader.processGetResourcesResult(), error url");
      break;
    }
    // Add-bookmark replies: -1 and 7071 offer a retry, 0 confirms, 3109 is silent, 3124 and 3125
    // mean a bookmark already exists.
    case 4:
    {
      ResponseTree node = (ResponseTree) result;
      switch (UrlChecker.parseInt(status, -1))
      {
      case -1:
      case 7071:
        dismissLoading();
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new AddBookmarkRetryListener(this));
        }
        break;
      case 0:
        dismissLoading();
        showToast(getString(com.melderio.client.R.string.abstract_addbookmark_from_bs_successed));
        break;
      case 3109:
        dismissLoading();
        break;
      // 3124: the server list is parsed, its first bookmarkID taken and sent with
      // BookmarkUpdatePresenter; without a node, bookmarkId keeps its older value.
      case 3124:
      {
        if (node != null)
        {
          BookmarkListParser.getInstance();
          serverBookmarks = BookmarkListParser.parse(node);
          bookmarkInfo = (Map) serverBookmarks.get(0);
          bookmarkId = (String) bookmarkInfo.get("bookmarkID");
          node.release();
        }
        BookmarkUpdatePresenter presenter = new BookmarkUpdatePresenter(this, presenterHandler);
        Bundle bundle = new Bundle();
        bundle.putString("bookmarkId", bookmarkId);
        presenter.sendRequest(bundle);
        break;
      }
      // 3125: a dialog tells that a bookmark already stands there.
      case 3125:
      {
        dismissLoading();
        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setMessage(com.melderio.client.R.string.abstract_addbookmark_overwrite)
            .setPositiveButton(com.melderio.client.R.string.button_confirm, new BookmarkOverwriteConfirmListener(this, dialog)).show();
        break;
      }
      default:
        dismissLoading();
        Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        break;
      }
      break;
    }
    // Reading position replies need no action.
    case 5:
      break;
    // Add-favourite replies.
    case 6:
      dismissLoading();
      switch (UrlChecker.parseInt(status, -1))
      {
      case -1:
      case 7071:
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new FavoriteRetryListener(this));
        }
        break;
      case 0:
        if (favoriteContentIds == null)
        {
          favoriteContentIds = new ArrayList<>();
        }
        if (contentId != null && !favoriteContentIds.contains(contentId))
        {
          favoriteContentIds.add(contentId);
        }
        readerToolsBar.titleBar.setCollected(true);
        Toast.makeText(this,
            new StringBuilder(String.valueOf(getString(com.melderio.client.R.string.abstract_favoriate_toast)))
            .append(getString(com.melderio.client.R.string.success)).toString(), 0).show();
        break;
      // 2019: a favourite delete (type 83) is sent, whose reply is handled further down.
      case 2019:
        sendPresenterRequest(83, new Object[0]);
        break;
      // 7018: the favourite list is full.
      case 7018:
      {
        ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setMessage(com.melderio.client.R.string.abstract_favoriate_full)
            .setPositiveButton(com.melderio.client.R.string.button_confirm, new FavoriteFullConfirmListener(this, dialog)).show();
        break;
      }
      default:
        Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        break;
      }
      break;
    // Purchase replies (types 8 and 82).
    case 8:
    case 82:
    {
      Logger.error("BookReader",
          new StringBuilder("BookReader.processSubscribeContentResult() entered, status=").append(status)
          .append(", mToDisplayChapterID=").append(this.toDisplayChapterId)
          .append(", mSubscribeContentChapterIDLinkedList[0]=")
          .append(subscribeChapterIds.isEmpty() ? null : (String) subscribeChapterIds.getFirst()).append(", mReaderStatus=").append(readerStatus)
          .append(", isFirstPageDisplayed=").append(displayedRsp != null).toString());
      String requestChapterId;
      if (subscribeChapterIds.isEmpty())
      {
        requestChapterId = this.toDisplayChapterId;
      }
      else
      {
        requestChapterId = (String) subscribeChapterIds.removeFirst();
      }
      dismissLoading();
      switch (UrlChecker.parseInt(status, -1))
      {
      case -1:
      case 7071:
      case 9002:
      case 9003:
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new SubscribeContentRetryListener(this));
        }
        break;
      // 0 and 2022 count as subscribed: the chapter awaited is fetched again with its pages, and
      // type 82 also starts the download with attribute "1".
      case 0:
      case 2022:
        subscribedFlag = true;
        reloadedChapterIds.clear();
        Toast.makeText(appContext, getString(com.melderio.client.R.string.boutique_reserve_success), 0)
            .show();
        fetchChapterDataOnLine(this.toDisplayChapterId, toDisplayPageIndex, characterOffset, true);
        if (requestType == 82)
        {
          downloadAttribute = "1";
          startDownload();
        }
        break;
      case 2049:
        Toast.makeText(appContext, appContext.getString(com.melderio.client.R.string.server_response_2049), 1)
            .show();
        fromBookstoreFlag = false;
        finish();
        break;
      // 2053 opens the buy page again, but only for the chapter awaited.
      case 2053:
        fromBookstoreFlag = false;
        if (requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          productRequestPending = false;
          gotoChapterProductInfo();
        }
        break;
      default:
        Toast.makeText(appContext, getString(com.melderio.client.R.string.boutique_reserve_failed), 0)
            .show();
        fromBookstoreFlag = false;
        finish();
        break;
      }
      break;
    }
    // Subscription replies carrying chapter data (type 9), sent by fetchFascicleDataOnline,
    // automatic subscription and its retry.
    case 9:
    {
      Logger.error("BookReader",
          new StringBuilder("BookReader.processSubscribeContent2Result() entered, status=").append(status)
          .append(", mToDisplayChapterID=").append(this.toDisplayChapterId)
          .append(", mSubscribeContentChapterIDLinkedList[0]=")
          .append(!subscribeChapterIds.isEmpty() ? (String) subscribeChapterIds.getFirst() : noValue).append(", mReaderStatus=").append(readerStatus)
          .append(", isFirstPageDisplayed=").append(displayedRsp != null).toString());
      String requestChapterId;
      if (subscribeChapterIds.isEmpty())
      {
        requestChapterId = this.toDisplayChapterId;
      }
      else
      {
        requestChapterId = (String) subscribeChapterIds.removeFirst();
      }
      switch (UrlChecker.parseInt(status, -1))
      {
      case -2:
      case -1:
        if (readerStatus == ReaderStatus.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          dismissLoading();
          Toast.makeText(this, getString(com.melderio.client.R.string.network_error_hint), 0)
              .show();
          if (displayedRsp == null)
          {
            finish();
          }
        }
        break;
      // A reply for the chapter awaited is shown; one for another chapter is merged into the
      // chapters held.
      case 0:
      case 2017:
      case 2022:
      {
        ChapterInfo receivedRsp = (ChapterInfo) result;
        if (requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId) && readerStatus == ReaderStatus.EWaitingData)
        {
          if (receivedRsp == null)
          {
            dismissLoading();
            Toast.makeText(this,
                getString(com.melderio.client.R.string.bookreader_format_error), 0)
                .show();
            finish();
            break;
          }
          // The success toast shows only on the first subscription answered with "0".
          if (!subscribedFlag && status.equalsIgnoreCase("0"))
          {
            Toast.makeText(this,
                getString(com.melderio.client.R.string.boutique_reserve_success), 0)
                .show();
          }
          subscribedFlag = true;
          toDisplayRsp = receivedRsp;
          this.toDisplayChapterId = toDisplayRsp.getChapterId();
          sinkOnlineData();
          break;
        }
        if (toDisplayRsp != null)
        {
          toDisplayRsp.merge(receivedRsp);
        }
        if (displayedRsp != null)
        {
          displayedRsp.merge(receivedRsp);
        }
        break;
      }
      // 2049 closes the reader unless a chapter is shown and the reply is not the one awaited.
      case 2049:
        if (displayedRsp != null && (readerStatus != ReaderStatus.EWaitingData || requestChapterId == null || !requestChapterId.equalsIgnoreCase(this.toDisplayChapterId)))
        {
          break;
        }
        Toast.makeText(this, getString(com.melderio.client.R.string.server_response_2049), 1).show();
        fromBookstoreFlag = false;
        finish();
        break;
      case 2053:
        if (displayedRsp != null && (requestChapterId == null || !requestChapterId.equalsIgnoreCase(this.toDisplayChapterId)))
        {
          break;
        }
        productRequestPending = false;
        gotoChapterProductInfo();
        break;
      case 7071:
      case 9002:
      case 9003:
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new SubscribeContent2RetryListener(this, requestChapterId));
        }
        break;
      default:
        dismissLoading();
        if (readerStatus == ReaderStatus.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          Toast.makeText(this, getString(com.melderio.client.R.string.boutique_reserve_failed), 0)
              .show();
          if (displayedRsp == null)
          {
            fromBookstoreFlag = false;
            finish();
          }
        }
        break;
      }
      break;
    }
    case 11:
    {
      // Catalog subscription replies; building this log line already takes the first subscription
      // id off its list.
      Logger.error("BookReader",
          "BookReader.processSubscribeCatalogResult() entered ,requestChapterID="
          + (subscribeChapterIds.isEmpty() ? this.toDisplayChapterId : (String) subscribeChapterIds.removeFirst()) + " ,mToDisplayChapterID="
          + this.toDisplayChapterId + " ,mToDisplayPageIndex=" + toDisplayPageIndex + " ,mCharacterOffset=" + characterOffset);
      switch (UrlChecker.parseInt(status, -1))
      {
      case -2:
        dismissLoading();
        Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        if (displayedRsp == null)
        {
          finish();
        }
        break;
      case -1:
      case 7071:
      case 9002:
      case 9003:
        dismissLoading();
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new SubscribeCatalogRetryListener(this));
        }
        break;
      case 0:
        subscribedFlag = true;
        reloadedChapterIds.clear();
        sendBroadcast(new Intent("com.melderio.client.BOUTIQUEMONTHDETAIL_NEW"));
        if (ChapterProductInfo.getInstance() != null && ("3".equals(reserveType) || "4".equals(reserveType)))
        {
          Toast.makeText(this,
              new StringBuilder(String.valueOf(getString(com.melderio.client.R.string.boutique_reserve_success1)))
              .append(ChapterProductInfo.getInstance().getProductName())
              .append(getString(com.melderio.client.R.string.boutique_reserve_success2))
              .toString(), 0).show();
        }
        else
        {
          Toast.makeText(this, getString(com.melderio.client.R.string.boutique_reserve_success),
              0).show();
        }
        fetchChapterDataOnLine(this.toDisplayChapterId, toDisplayPageIndex, characterOffset, true);
        break;
      case 2027:
        dismissLoading();
        Toast.makeText(this,
            getString(com.melderio.client.R.string.subscribe_catalog_limit_non_cm_user), 1)
            .show();
        finish();
        break;
      case 2049:
        dismissLoading();
        Toast.makeText(this, getString(com.melderio.client.R.string.server_response_2049), 1).show();
        finish();
        break;
      case 7086:
        dismissLoading();
        Toast.makeText(this, getString(com.melderio.client.R.string.subscribe_catalog_failed), 1)
            .show();
        finish();
        break;
      default:
        dismissLoading();
        Toast.makeText(this, getString(com.melderio.client.R.string.boutique_reserve_failed), 0)
            .show();
        break;
      }
      break;
    }
    // Replies to the reload of the next chapter (type 13).
    case 13:
    {
      ResponseTree node = (ResponseTree) result;
      Logger.error("BookReader",
          new StringBuilder("BookReader.processGetReloadChapterInfoResult() entered, status=")
          .append(status).append(", mToDisplayChapterID=").append(this.toDisplayChapterId)
          .append(", mDataRequestChapterIDLinkedList[0]=")
          .append(dataRequestChapterIds.isEmpty() ? null : (String) dataRequestChapterIds.getFirst()).append(", mReaderStatus=").append(readerStatus)
          .append(", isFirstPageDisplayed=").append(displayedRsp == null ? false : displayed).toString());
      String requestChapterId;
      if (dataRequestChapterIds.isEmpty())
      {
        requestChapterId = this.toDisplayChapterId;
      }
      else
      {
        requestChapterId = (String) dataRequestChapterIds.removeFirst();
      }
      switch (UrlChecker.parseInt(status, -1))
      {
      case -2:
      case -1:
        if (readerStatus == ReaderStatus.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          dismissLoading();
          Toast.makeText(this, getString(com.melderio.client.R.string.network_error_hint), 0)
              .show();
          if (displayedRsp == null)
          {
            finish();
          }
        }
        break;
      case 0:
      {
        ChapterInfo reloadedRsp = ChapterInfoParser.parse(node);
        Logger.error("BookReader",
            new StringBuilder("BookReader.processGetReloadChapterInfoResult(), handle 0: reloadedChapterInfo2Rsp.chapterId=")
            .append(reloadedRsp == null ? null : reloadedRsp.getChapterId())
            .append(", reloadedChapterRsp.prevChapterId=").append(reloadedRsp != null ? reloadedRsp.getPrevChapterId() : noValue)
            .toString());
        if (reloadedRsp != null)
        {
          reloadedRsp.fromCache = false;
        }
        if (reloadedRsp == null)
        {
          Logger.error("BookReader",
              "BookReader.processGetReloadChapterInfoResult(), error parsing chapterinfo");
          break;
        }
        // The chapter awaited is shown; otherwise it is kept as nextChapterRsp only when it is the
        // chapter after the one shown.
        if (reloadedRsp.getChapterId().equalsIgnoreCase(this.toDisplayChapterId) && readerStatus == ReaderStatus.EWaitingData)
        {
          toDisplayRsp = reloadedRsp;
          reloadedChapterIds.add(reloadedRsp.getChapterId());
          sinkOnlineData();
          break;
        }
        if (displayedRsp != null && !reloadedRsp.getChapterId().equalsIgnoreCase(displayedRsp.getNextChapterId()))
        {
          Logger.error("BookReader",
              "BookReader.processGetReloadChapterInfoResult(), error request condition");
          break;
        }
        nextChapterRsp = reloadedRsp;
        reloadedChapterIds.add(reloadedRsp.getChapterId());
        break;
      }
      case 7071:
        if (!ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new ReloadChapterRetryListener(this, requestChapterId));
        }
        break;
      default:
        dismissLoading();
        if (readerStatus == ReaderStatus.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        }
        break;
      }
      break;
    }
    // Chapter info replies.
    case 2:
    {
      Logger.error("BookReader",
          new StringBuilder("BookReader.processGetChapterInfo2Result() entered, status=").append(status)
          .append(", mToDisplayChapterID=").append(this.toDisplayChapterId)
          .append(", mDataRequestChapterIDLinkedList[0]=")
          .append(dataRequestChapterIds.isEmpty() ? null : (String) dataRequestChapterIds.getFirst()).append(", mReaderStatus=").append(readerStatus)
          .append(", isFirstPageDisplayed=").append(displayedRsp != null).toString());
      String requestChapterId;
      if (dataRequestChapterIds.isEmpty())
      {
        requestChapterId = this.toDisplayChapterId;
      }
      else
      {
        requestChapterId = (String) dataRequestChapterIds.removeFirst();
      }
      switch (UrlChecker.parseInt(status, -1))
      {
      case -2:
      case -1:
        if (readerStatus == ReaderStatus.EWaitingData && requestChapterId != null && requestChapterId.equalsIgnoreCase(this.toDisplayChapterId))
        {
          dismissLoading();
          if (this.ttsReading)
          {
            if (retryAllowed)
            {
              boolean reading = this.ttsReading;
              View view = LayoutInflater.from(appContext)
                  .inflate(com.melderio.client.R.layout.bookstore_dialog, null);
              TextView textView = (TextView) view.findViewById(com.melderio.client.R.id.DialogText);
              textView.setTextColor(ThemeResources.getColor(com.melderio.client.R.color.white));
              LinearLayout lineLayout = (LinearLayout) view.findViewById(com.melderio.client.R.id.line_layout);
              LinearLayout checkboxLayout = (LinearLayout) view.findViewById(com.melderio.client.R.id.DialogLinearLayout_checkbox);
              // The usable text width is the dialog width less two paddings; when the tip is
              // wider, the character at the first line break is inspected.
              float textWidth = appContext.getResources()
                  .getDimension(com.melderio.client.R.dimen.cm_reader_dialog_width)
                  - appContext.getResources()
                  .getDimension(com.melderio.client.R.dimen.Common_Padding2) * 2.0F;
              Paint paint = textView.getPaint();
              String tip = instance.getResources()
                  .getString(com.melderio.client.R.string.tts_connect_tip);
              if (textWidth < paint.measureText(tip))
              {
                // breakText returns how many characters fit, so that index is the first character
                // of the second line.
                int breakIndex = paint.breakText(tip, true, textWidth,
                    new float[tip.length()]);
                String breakChar = tip.substring(breakIndex, breakIndex + 1);
                // Punctuation must not start the second line.
                if (Pattern.matches("\uff0c", breakChar) || Pattern.matches("\u3002", breakChar)
                    || Pattern.matches("\u3001", breakChar) || Pattern.matches("\uff01", breakChar))
                {
                  textView.setTextScaleX(1.2F);
                }
              }
              textView.setText(tip);
              lineLayout.setVisibility(8);
              checkboxLayout.setVisibility(8);
              retryDialog = new ConfirmDialog(appContext, 2);
              retryDialog.setCustomView(view).setPositiveButton(com.melderio.client.R.string.tts_connect_retry, new TtsRetryListener(this, reading))
                  .setNegativeButton(com.melderio.client.R.string.tts_connect_cancle, new TtsCancelListener(this));
              retryDialog.setOnCancelListener(new TtsDialogCancelListener(this));
              retryDialog.show();
            }
            else
            {
              retryAllowed = true;
              Toast.makeText(this, getString(com.melderio.client.R.string.network_error_hint),
                  0).show();
            }
          }
          else
          {
            Toast.makeText(this, getString(com.melderio.client.R.string.network_error_hint), 0)
                .show();
          }
          if (displayedRsp == null)
          {
            finish();
          }
        }
        break;
      case 0:
      {
        ChapterInfo requestedRsp = ChapterInfoParser.parse((ResponseTree) result);
        if (requestedRsp == null)
        {
          Logger.error("BookReader",
              "BookReader.processGetChapterInfo2Result(), error parsing chapter info, requestedChapterRsp is null");
          dismissLoading();
          if (readerStatus == ReaderStatus.EWaitingData)
          {
            Toast.makeText(this,
                getString(com.melderio.client.R.string.bookreader_format_error), 0)
                .show();
          }
          if (displayedRsp == null && this.toDisplayChapterId != null && this.toDisplayChapterId.equalsIgnoreCase(requestChapterId))
          {
            finish();
          }
          break;
        }
        // Not the awaited chapter: the next chapter is kept as nextChapterRsp, any other data
        // merged into the chapters held.
        if (displayedRsp != null && (!requestedRsp.getChapterId().equalsIgnoreCase(this.toDisplayChapterId) || readerStatus != ReaderStatus.EWaitingData))
        {
          if (requestedRsp.getChapterId().equalsIgnoreCase(displayedRsp.getNextChapterId()))
          {
            nextChapterRsp = requestedRsp;
            break;
          }
          if (displayedRsp != null)
          {
            displayedRsp.merge(requestedRsp);
          }
          if (toDisplayRsp != null)
          {
            toDisplayRsp.merge(requestedRsp);
          }
          break;
        }
        // The awaited chapter; if it is also the chapter shown, the pages already held are merged
        // in before it is shown.
        toDisplayRsp = requestedRsp;
        if (displayedRsp != null && displayedRsp.getChapterId().equals(this.toDisplayChapterId))
        {
          toDisplayRsp.merge(displayedRsp);
        }
        sinkOnlineData();
        break;
      }
      // 2016: the chapter must be bought. When the product's price equals the price just paid, it
      // is subscribed at once (type 9); otherwise the buy page opens.
      case 2016:
        if (this.toDisplayChapterId != null && this.toDisplayChapterId.equalsIgnoreCase(requestChapterId))
        {
          Logger.info("BookReader",
              new StringBuilder("BookReader.processGetChapterInfo2Result(), handle 2016: , mSubscribePrice=")
              .append(subscribePrice).append(", mProductID=").append(productInfo != null ? productInfo.getProductId() : null)
              .append(", mChargeMode=").append(productInfo != null ? productInfo.getChargeMode() : null)
              .append(", curPrice=").append(productInfo != null ? productInfo.price : noValue).toString());
          productInfo = (ChapterProductInfoData) result;
          if (productInfo != null)
          {
            productId = productInfo.getProductId();
            chargeMode = productInfo.getChargeMode();
            String price = productInfo.price;
            if (price != null && price.equalsIgnoreCase(subscribePrice))
            {
              String autoChapterId = this.toDisplayChapterId;
              Logger.info("BookReader",
                  "BookReader.doAutoSubscribe(), fetch remaining pages, requestChapterId="
                  + autoChapterId + ", pageIndex=0");
              subscribeChapterIds.add(this.toDisplayChapterId);
              Object[] args = new Object[10];
              args[0] = "1";
              args[1] = productId;
              args[2] = contentId;
              args[3] = autoChapterId;
              args[6] = 0;
              args[7] = 0;
              sendPresenterRequest(9, args);
            }
            else
            {
              gotoChapterProductInfo();
            }
          }
          else if (displayedRsp == null)
          {
            Toast.makeText(this,
                getString(com.melderio.client.R.string.bookreader_format_error), 0).show();
            finish();
          }
        }
        break;
      case 7071:
        if (readerStatus == ReaderStatus.EWaitingData && this.toDisplayChapterId != null && this.toDisplayChapterId.equalsIgnoreCase(requestChapterId)
            && !ErrorDialog.isShowing(this))
        {
          new ErrorDialog(this).show(status, new ChapterInfoRetryListener(this, requestChapterId));
        }
        break;
      // 8001: opened from the bookstore view, the content moves to the listening book screen.
      case 8001:
        dismissLoading();
        if (bsViewFlag)
        {
          finish();
          Intent intent = new Intent(this, ListeningBookActivity.class);
          intent.putExtra("CONTENT_ID_TAG", contentId);
          intent.putExtra("BSVIEW_FLAG", true);
          startActivity(intent);
        }
        break;
      // 9009: the user signs in, and ChapterInfoLoginListener fetches the chapter again.
      case 9009:
        if (displayedRsp != null && (this.toDisplayChapterId == null || !this.toDisplayChapterId.equalsIgnoreCase(requestChapterId)))
        {
          break;
        }
        LoginHelper.login(this, new ChapterInfoLoginListener(this));
        break;
      default:
        dismissLoading();
        if (this.toDisplayChapterId != null && this.toDisplayChapterId.equalsIgnoreCase(requestChapterId))
        {
          if (readerStatus == ReaderStatus.EWaitingData)
          {
            Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
          }
          if (displayedRsp == null)
          {
            finish();
          }
        }
        break;
      }
      break;
    }
    // Monthly ticket replies.
    case 15:
    {
      ResponseTree node = (ResponseTree) result;
      dismissLoading();
      switch (UrlChecker.parseInt(status, -1))
      {
      case 0:
      {
        TicketParser.getInstance();
        monthTicketInfo = TicketParser.parseSubmitResult(node);
        if (node != null && monthTicketInfo != null)
        {
          Toast.makeText(this, com.melderio.client.R.string.submit_minthly_ticket_successed,
              1).show();
          break;
        }
        Toast.makeText(this, com.melderio.client.R.string.network_error_hint, 1).show();
        break;
      }
      // 7107: no ticket left; the dialog offers buying one, its message with "$" replaced by the
      // book name.
      case 7107:
        try
        {
          TicketParser.getInstance();
          monthTicketInfo = TicketParser.parseShortageResult(node);
          if (node != null && monthTicketInfo != null)
          {
            monthTicketTitle = monthTicketInfo.getTitle();
            monthTicketSubtitle = monthTicketInfo.getSubtitle();
            MonthTicketDialog dialog = new MonthTicketDialog(this);
            registerSkinView(dialog);
            dialog.setConfirmListener(new MonthTicketConfirmListener(this, dialog));
            dialog.setMessage(getString(com.melderio.client.R.string.need_buy_month_ticket).replace("$", bookName));
            dialog.show();
            break;
          }
          Toast.makeText(this, com.melderio.client.R.string.network_error_hint, 1).show();
          break;
        }
        catch (Exception e)
        {
          dismissLoading();
          e.printStackTrace();
          break;
        }
      default:
        Toast.makeText(this, ErrorMessages.getMessage(status), 1).show();
        break;
      }
      break;
    }
    case 38:
      dismissLoading();
      switch (UrlChecker.parseInt(status, -1))
      {
      case 0:
        Toast.makeText(this, getString(com.melderio.client.R.string.delete_bookmark_sucess), 0).show();
        break;
      default:
        Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        break;
      }
      break;
    // Bookmark list reply: the list is parsed when the status is "0", and the chapter list is
    // refreshed either way.
    case 68:
    {
      ResponseTree node = (ResponseTree) result;
      if (status != null && status.equals("0"))
      {
        parsedBookmarks = bookmarkParser.parse(node);
      }
      // Added only on the first load, so a second reply does not duplicate bookmarks.
      if (parsedBookmarks != null && !bookmarkLoaded)
      {
        bookmarkList.addAll(parsedBookmarks);
      }
      bookmarkHandler.sendEmptyMessage(0);
      bookmarkLoaded = true;
      updateBookmarkState();
      break;
    }
    // Favourite delete replies.
    case 83:
      dismissLoading();
      if (!status.equalsIgnoreCase("0"))
      {
        Toast.makeText(this, ErrorMessages.getMessage(status), 0).show();
        break;
      }
      if (contentId != null && favoriteContentIds != null)
      {
        favoriteContentIds.remove(contentId);
      }
      Toast.makeText(this,
          new StringBuilder(String.valueOf(getString(com.melderio.client.R.string.abstract_delete_favoriate_toast)))
          .append(getString(com.melderio.client.R.string.success)).toString(), 0).show();
      break;
    // Any other type: only 7071 shows a retry dialog, which fetches the chapter awaited again.
    default:
      if ("7071".equalsIgnoreCase(status) && !ErrorDialog.isShowing(this))
      {
        new ErrorDialog(this).show(status, new DefaultRetryListener(this));
      }
      break;
    }
  }

  public final ArrayList getBookmarkList()
  {
    return bookmarkList;
  }

  /**
   * Clamps fontSize to 12..35 and disables the increase or decrease button at either end.
   */
  public final void updateFontButtons()
  {
    if (fontSize >= 35)
    {
      fontSize = 35;
      displaySettingView.setActionEnabled(ReaderButtonType.FONTINCREASE, false);
    }
    else
    {
      displaySettingView.setActionEnabled(ReaderButtonType.FONTINCREASE, true);
    }
    if (fontSize <= 12)
    {
      fontSize = 12;
      displaySettingView.setActionEnabled(ReaderButtonType.FONTDECREASE, false);
    }
    else
    {
      displaySettingView.setActionEnabled(ReaderButtonType.FONTDECREASE, true);
    }
  }

  @Override
  public final void hideChapterList()
  {
    drawerLayout.closeChapterList();
  }

  /**
   * 4 is KEYCODE_BACK and 82 KEYCODE_MENU; the menu key toggles the tool bars on press unless
   * selecting or the chapter list is open, and is always consumed.
   */
  @Override
  public boolean dispatchKeyEvent(KeyEvent event)
  {
    boolean dispatched;
    switch (event.getKeyCode())
    {
    // Back has no break: after clearing focus it reaches the default dispatch.
    case 4:
      if (getCurrentFocus() != null)
      {
        getCurrentFocus().clearFocus();
      }
    default:
      dispatched = super.dispatchKeyEvent(event);
      break;
    case 82:
      if (event.getAction() == 0 && !selectMode && !drawerLayout.isChapterListOpen())
      {
        readerToolsBar.switchShowing();
      }
      dispatched = true;
      break;
    }
    return dispatched;
  }

  /**
   * Routes touches once a chapter is shown; before that events are not dispatched and true is
   * returned, and during the opening animation false is returned. A press stops flips and sets the
   * drawer slide and the bookmark pull for this gesture; moves decide between pull and flip; then
   * the gesture detector and text selection see the event before normal dispatch.
   */
  @Override
  public boolean dispatchTouchEvent(MotionEvent event)
  {
    boolean handled = true;
    if (displayedRsp != null)
    {
      if (!touchEnabled)
      {
        handled = false;
      }
      else
      {
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction())
        {
        case 0:
        {
          pageLayout.stopAnimation();
          canPullBookmark = true;
          gestureDecided = false;
          bookmarkPullView.setPullEnabled(false);
          pageLayout.setInteractive(false);
          touchDownX = x;
          touchDownY = y;
          // While loading, neither the drawer nor a pull can start.
          if (loadingDialog != null && loadingDialog.isShowing())
          {
            drawerLayout.setSlidable(false);
            chapterListView.setVisibility(8);
            canPullBookmark = false;
          }
          else if (!readerToolsBar.isHidden() && !drawerLayout.isChapterListOpen())
          {
            // With the tool bars showing, the drawer cannot slide but a pull may start.
            drawerLayout.setSlidable(false);
            chapterListView.setVisibility(8);
          }
          else
          {
            // Otherwise the drawer may slide and no pull starts.
            drawerLayout.setSlidable(true);
            chapterListView.setVisibility(0);
            canPullBookmark = false;
          }
          if (!PageLayout.isFlipFinished())
          {
            canPullBookmark = false;
          }
          if (bookmarkPullView.isScrolling())
          {
            pageLayout.setInteractive(false);
          }
          break;
        }
        case 1:
          if (!bookmarkPullView.isPullEnabled() && !bookmarkPullView.isScrolling())
          {
            pageLayout.setInteractive(true);
          }
          break;
        case 2:
        {
          int deltaX = x - touchDownX;
          int deltaY = y - touchDownY;
          // A downward drag pulls a bookmark, a horizontal drag flips the page.
          if (!gestureDecided && canPullBookmark && !selectMode && deltaY > screenWidth / 6 && deltaY > Math.abs(deltaX))
          {
            gestureDecided = true;
            bookmarkPullView.setPullEnabled(true);
            pageLayout.setInteractive(false);
          }
          // A flip needs the tool bars hidden and more than 10 pixels sideways, more than
          // downwards; the pull above needs more than a sixth of the width down, e.g. 180 pixels
          // on a 1080-pixel page.
          if (!readerToolsBar.isShown() && !gestureDecided && !bookmarkPullView.isScrolling() && Math.abs(deltaX) > 10 && Math.abs(deltaX) > Math.abs(deltaY))
          {
            gestureDecided = true;
            pageLayout.setInteractive(true);
            bookmarkPullView.setPullEnabled(false);
          }
          break;
        }
        default:
          break;
        }
        gestureDetector.onTouchEvent(event);
        // In selection, a press off the handles (-1) ends it; the first move past 10 pixels after
        // the long press picks the handle direction and is passed on as a press.
        if (selectMode && !displayView.isTouchOnShareBar(event))
        {
          int rawX = (int) event.getRawX();
          int rawY = (int) event.getRawY();
          switch (event.getAction())
          {
          case 0:
            selectionDirection = displayView.hitTestPicker(rawX, rawY);
            if (selectionDirection == -1)
            {
              exitSelectMode();
              return handled;
            }
            break;
          case 2:
            if (selectionMoveStarted)
            {
              if (!(rawY - selectionStartY > 10.0F) && !(rawX - selectionStartX > 10.0F))
              {
                if (!(selectionStartY - rawY > 10.0F) && !(selectionStartX - rawX > 10.0F))
                {
                  selectionDirection = -1;
                }
                else
                {
                  selectionDirection = 0;
                }
              }
              else
              {
                selectionDirection = 1;
              }
              if (selectionDirection != -1)
              {
                event.setAction(0);
                selectionMoveStarted = false;
              }
            }
            break;
          default:
            selectionDirection = -1;
            break;
          }
        }
        if (hideHandler != null)
        {
          // Any touch cancels the pending auto-hide of the tool bars.
          hideHandler.removeMessages(3);
        }
        handled = super.dispatchTouchEvent(event);
      }
    }
    return handled;
  }

  /**
   * Clamps brightness to 30..255 and disables the lighter or darker button at either end.
   */
  public final void updateBrightnessButtons()
  {
    if (brightness >= 255)
    {
      brightness = 255;
      displaySettingView.setActionEnabled(ReaderButtonType.LIGHTUP, false);
    }
    else
    {
      displaySettingView.setActionEnabled(ReaderButtonType.LIGHTUP, true);
    }
    if (brightness <= 30)
    {
      brightness = 30;
      displaySettingView.setActionEnabled(ReaderButtonType.LIGHTDOWN, false);
    }
    else
    {
      displaySettingView.setActionEnabled(ReaderButtonType.LIGHTDOWN, true);
    }
  }

  /**
   * Marks the reader destroyed as soon as it finishes, so handlers and receivers checking the flag
   * ignore late replies.
   */
  @Override
  public void finish()
  {
    super.finish();
    destroyed = true;
  }

  public final boolean isOnline()
  {
    return bookType == BookType.ONLINE;
  }

  /**
   * Shown only when not already showing and the flip layout is hidden.
   */
  public final void showLoading()
  {
    if (!loadingDialog.isShowing() && isFlipLayoutHidden())
    {
      loadingDialog.show();
    }
  }

  /**
   * Ends text selection: page flips take touches again and the share bar hides.
   */
  public final void exitSelectMode()
  {
    selectMode = false;
    pageLayout.enableFlipTouch();
    displayView.setShareVisible(selectMode);
  }

  /**
   * Closes the local data source before finishing.
   */
  public final void closeAndFinish()
  {
    if (dataSource != null)
    {
      dataSource.close();
    }
    finish();
  }

  public final void refreshChapterList()
  {
    if (!destroyed && chapterListView != null)
    {
      chapterListView.setRecentListReversed(bookmarkList);
    }
  }

  public final synchronized void lockReader() {}

  /**
   * Handles the buy page (request 10): result 1 cancelled, 2 bought, 3 failed, 6 refresh the
   * chapter list; result 5 for request 0 closes the reader.
   */
  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data)
  {
    switch (resultCode)
    {
    case 1:
      if (requestCode == 10)
      {
        productRequestPending = false;
        Logger.info("BookReader",
            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve canceled");
        // Cancelled with nothing shown: a backed-up chapter returns to display, otherwise the
        // reader closes.
        if (displayedRsp == null)
        {
          if (backupRsp != null)
          {
            displayedRsp = backupRsp;
            backupRsp = null;
            break;
          }
          finish();
          break;
        }
        // Cancelled while reading: pending requests are forgotten and nothing is awaited.
        dataRequestChapterIds.clear();
        subscribeChapterIds.clear();
        dismissLoading();
        toDisplayChapterId = null;
      }
      break;
    case 2:
      if (requestCode == 10)
      {
        productRequestPending = false;
        subscribedFlag = true;
        if (data != null)
        {
          // The price paid; a later 2016 reply compares it to subscribe without the buy page.
          subscribePrice = data.getStringExtra("PRODUCT_PRICE");
        }
        Logger.info("BookReader",
            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve succeed, mSubscribePrice ="
            + subscribePrice);
      }
      break;
    case 3:
      if (requestCode == 10)
      {
        productRequestPending = false;
        Logger.info("BookReader",
            "BookReader.onActivityResult(), back from ChapterProductInfoActivtiy reserve error");
        finish();
      }
      break;
    case 5:
      if (requestCode == 0)
      {
        closeAndFinish();
      }
      break;
    case 6:
      if (requestCode == 10 && chapterListView != null)
      {
        chapterListView.refreshState();
      }
      break;
    default:
      break;
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  /**
   * Builds the view tree and reader state; the book itself loads only once the page layout reports
   * its size.
   */
  @Override
  protected void onCreate(Bundle bundle)
  {
    // Other reader screens close before this one appears.
    finishOtherReaders();
    super.onCreate(bundle);
    TtsPlayerManager.getInstance(this).stop();
    appContext = this;
    DeviceInfo.getInstance();
    DeviceInfo.init(appContext);
    // 1 is FEATURE_NO_TITLE and 1024 FLAG_FULLSCREEN; both must be set before setContentView.
    requestWindowFeature(1);
    getWindow().setFlags(1024, 1024);
    displayMetrics = new DisplayMetrics();
    getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
    // Page bitmaps are sized to the whole display.
    pageBitmapProvider = new PageBitmapProvider(displayMetrics.widthPixels, displayMetrics.heightPixels);
    ContentDisplayView.firstLayout = true;
    readerView = new ReaderView(this);
    readerView.setOnClickListener(new ReaderViewClickListener(this));
    bookmarkPullView = new PullAddBookMarkView(this);
    bookmarkPullView.setBookmarkListener(pullBookmarkCallback);
    drawerLayout = new ReaderLifecycle(this, displayMetrics.widthPixels);
    chapterListView = new ChapterListView(this);
    readerView.setLayoutParams(new ViewGroup.LayoutParams(displayMetrics.widthPixels, displayMetrics.heightPixels));
    // The page view sits inside the pull view, which sits beside the chapter list in the drawer.
    bookmarkPullView.addInnerView(readerView);
    drawerLayout.addView(chapterListView);
    drawerLayout.addView(bookmarkPullView);
    drawerLayout.setDrawerListener(new DrawerCallback(this));
    bookmarkList = new ArrayList<>();
    removedBookmarks = new ArrayList<>();
    setContentView(drawerLayout);
    // An older reader is finished so only one stays live.
    if (instance != null && instance != this)
    {
      instance.finish();
      instance = null;
    }
    instance = this;
    // The tool bar does not exist yet; on a first start getIntentData cannot reach the code that
    // uses it.
    getIntentData();
    if (Build.VERSION.SDK_INT >= 11)
    {
      new HardwareAccelerationHelper(this, this);
      HardwareAccelerationHelper.apply();
    }
    readerToolsBar = new ReaderToolsBar(this);
    bookmarkPullView.addView(readerToolsBar);
    displayView = (ContentDisplayView) readerView.findViewById(com.melderio.client.R.id.reader_display_view);
    pageLayout = (PageLayout) readerView.findViewById(com.melderio.client.R.id.reader_pagelayout);
    pageLayout.init();
    displayView.setPageLayout(pageLayout);
    loadingText = (TextView) readerView.findViewById(com.melderio.client.R.id.reader_loading_text);
    flipMode = AppSettings.getPageTurnMode();
    themeIndex = AppSettings.getThemeIndex();
    lineSpacing = AppSettings.getLineSpacing();
    fontSize = AppSettings.getFontSize();
    brightness = AppSettings.getBrightness();
    nightMode = AppSettings.isNightMode();
    loadingDialog = new LoadingDialog(this, true);
    loadingDialog.setMessage(getString(com.melderio.client.R.string.loading_inprocess));
    loadingDialog.setCancelable(true);
    loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
    // 4 is INVISIBLE and 8 GONE.
    readerToolsBar.setVisibility(4);
    loadingText.setVisibility(8);
    flipLayout = new BookFlipAnimationLayout(this);
    flipLayout.setFlipListener(flipAnimationCallback);
    readerView.addView(flipLayout, new ViewGroup.LayoutParams(-1, -1));
    // Without FLIP_ANIMATION the opening layout runs its loading animation; with it the layout is
    // hidden and released at once.
    if (!flipAnimation)
    {
      flipLayout.startLoading();
    }
    else
    {
      flipLayout.setVisibility(8);
      flipLayout.releaseResources();
      flipLayout.clearBackground();
    }
    // The layout listener sizes everything and calls initBookData once the page layout has a
    // width.
    pageLayout.getViewTreeObserver().addOnGlobalLayoutListener(new PageLayoutGlobalLayoutListener(this));
    readerToolsBar.setToolbarListener(toolsBarCallback);
    pageLayout.setOnPageFlipListener(pageFlipCallback);
    displayView.setChangeListener(displayViewCallback);
    gestureDetector = new GestureDetector(this, gestureListener);
    // setNightMode also refreshes the views already made through updateUIResource.
    setNightMode(nightMode);
    chapterListView.setLayoutParams(readerToolsBar.getContentLayoutParams());
    readerToolsBar.setTitle(bookName != null ? bookName : "");
    // Package add and remove broadcasts with the "package" scheme reapply the night skin; audio
    // focus and plugin or network receivers follow, all unregistered in onDestroy.
    IntentFilter packageFilter = new IntentFilter();
    packageFilter.addAction("android.intent.action.PACKAGE_ADDED");
    packageFilter.addAction("android.intent.action.PACKAGE_REMOVED");
    packageFilter.addDataScheme("package");
    registerReceiver(packageReceiver, packageFilter);
    IntentFilter audioFocusFilter = new IntentFilter();
    audioFocusFilter.addAction("com.melderio.client.linsteningbook.audiofocusManager.losefocus");
    audioFocusFilter.addAction("com.melderio.client.linsteningbook.audiofocusManager.getfocus");
    audioFocusReceiver = new AudioFocusReceiver(this);
    registerReceiver(audioFocusReceiver, audioFocusFilter);
    IntentFilter pluginFilter = new IntentFilter();
    pluginFilter.addAction("PLUGIN_UNZIP_COMPLETED_com.melderio.client");
    pluginFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
    registerReceiver(pluginNetworkReceiver, pluginFilter);
    eventMonitor = new ReaderEventMonitor(this);
    eventMonitor.setListener(eventCallback);
  }

  /**
   * Restores the screen timeout, gives up audio focus, stops read-aloud and saves its settings,
   * then releases views, bitmaps, chapters, lists and receivers; instance is cleared only while it
   * still points here.
   */
  @Override
  public void onDestroy()
  {
    super.onDestroy();
    ScreenTimeoutSetting.apply((Context) this, AppSettings.getScreenOffTimeout());
    AudioFocusManager.getInstance(instance).abandonFocus();
    destroyed = true;
    ttsPlaying = false;
    TtsPlayerManager.getInstance(appContext).stop();
    if (audioFocusReceiver != null)
    {
      unregisterReceiver(audioFocusReceiver);
      audioFocusReceiver = null;
    }
    saveTtsSettings();
    if (dataSource != null)
    {
      dataSource.close();
    }
    if (readerView != null)
    {
      readerView.removeAllViews();
      readerView = null;
    }
    if (readerToolsBar != null)
    {
      readerToolsBar.dismissPopup();
      readerToolsBar.releaseViews();
      readerToolsBar = null;
    }
    if (displayView != null)
    {
      displayView.release();
      Drawable background = displayView.getBackground();
      if (background != null)
      {
        background.setCallback(null);
        // A bitmap background is recycled after its callback is removed.
        if (background instanceof BitmapDrawable)
        {
          ((BitmapDrawable) background).getBitmap().recycle();
        }
      }
      displayView.removeAllViews();
      displayView = null;
    }
    loadingText = null;
    loadingDialog = null;
    gestureDetector = null;
    if (pageLayout != null)
    {
      pageLayout.stopAnimation();
      pageLayout.setOnPageFlipListener(null);
      pageLayout = null;
    }
    if (displaySettingView != null)
    {
      displaySettingView.releaseViews();
      displaySettingView = null;
    }
    if (coverBitmap != null)
    {
      coverBitmap.recycle();
      coverBitmap = null;
    }
    if (backBitmap != null)
    {
      backBitmap.recycle();
      backBitmap = null;
    }
    if (currentPage != null)
    {
      currentPage.recycle();
      currentPage = null;
    }
    if (productInfo != null)
    {
      productInfo = null;
    }
    progressDialog = null;
    loadingDialog = null;
    if (flipLayout != null)
    {
      flipLayout.releaseResources();
      flipLayout.clearBackground();
      flipLayout = null;
    }
    toDisplayRsp = null;
    displayedRsp = null;
    cachedRsp = null;
    spareRsp = null;
    nextChapterRsp = null;
    prevChapterRsp = null;
    indicatorBar = null;
    moreView = null;
    readerPanel = null;
    presenterHandler = null;
    pendingImageUrls.clear();
    pendingImageUrls = null;
    pendingResourceUrls.clear();
    pendingResourceUrls = null;
    subscribeChapterIds.clear();
    subscribeChapterIds = null;
    dataRequestChapterIds.clear();
    dataRequestChapterIds = null;
    reloadedChapterIds.clear();
    reloadedChapterIds = null;
    if (chapterOffsets != null)
    {
      chapterOffsets.clear();
    }
    chapterOffsets = null;
    displayViewCallback = null;
    toolsBarCallback = null;
    pageFlipCallback = null;
    gestureListener = null;
    if (bookmarkList != null)
    {
      bookmarkList.clear();
      bookmarkList = null;
    }
    if (removedBookmarks != null)
    {
      removedBookmarks.clear();
      removedBookmarks = null;
    }
    if (parsedBookmarks != null)
    {
      parsedBookmarks.clear();
      parsedBookmarks = null;
    }
    if (chapterListView != null)
    {
      chapterListView.reset();
      chapterListView.release();
      chapterListView = null;
    }
    if (pageBitmapProvider != null)
    {
      pageBitmapProvider.release();
      pageBitmapProvider = null;
    }
    if (favoriteContentIds != null)
    {
      favoriteContentIds.clear();
      favoriteContentIds = null;
    }
    if (hideHandler != null)
    {
      hideHandler.removeMessages(3);
    }
    hideHandler = null;
    unregisterReceiver(packageReceiver);
    unregisterReceiver(pluginNetworkReceiver);
    System.gc();
    if (instance == this)
    {
      instance = null;
    }
  }

  /**
   * Back closes an open popup; with a loading dialog up it cancels the wait, stopping and closing
   * the reader when nothing is shown; in selection it ends the selection; otherwise it is
   * remembered for key up.
   */
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event)
  {
    boolean handled = true;
    switch (event.getKeyCode())
    {
    case 4:
      if (readerToolsBar.isPopupShowing())
      {
        readerToolsBar.dismissPopup();
      }
      if (progressDialog != null && progressDialog.isShowing() || loadingDialog != null && loadingDialog.isShowing())
      {
        dismissLoading();
        toDisplayChapterId = null;
        if (displayedRsp == null)
        {
          readerStatus = ReaderStatus.EStop;
          finish();
        }
        break;
      }
      if (selectMode)
      {
        exitSelectMode();
        break;
      }
      backKeyPressed = true;
      break;
    default:
      handled = super.onKeyDown(keyCode, event);
      break;
    }
    return handled;
  }

  /**
   * A remembered back shows hidden tool bars first, then closes an open chapter list, and only
   * then leaves the reader. 21 and 22 are the left and right d-pad keys, flipping with 2 and 1.
   */
  @Override
  public boolean onKeyUp(int keyCode, KeyEvent event)
  {
    boolean handled = true;
    switch (event.getKeyCode())
    {
    case 4:
      if (backKeyPressed)
      {
        backKeyPressed = false;
        if (readerToolsBar.isHidden() && drawerLayout != null && !drawerLayout.isChapterListOpen())
        {
          readerToolsBar.switchShowing();
          return handled;
        }
        if (drawerLayout != null && drawerLayout.isChapterListOpen())
        {
          drawerLayout.closeChapterList();
          return handled;
        }
        exitReader();
      }
      return handled;
    case 21:
    {
      pageLayout.flipPage(2);
      break;
    }
    case 22:
    {
      pageLayout.flipPage(1);
      break;
    }
    default:
      break;
    }
    handled = super.onKeyUp(keyCode, event);
    return handled;
  }

  /**
   * Intents marked FromNotice are ignored; others replace the intent, reload the book and reset
   * the drawer.
   */
  @Override
  protected void onNewIntent(Intent intent)
  {
    super.onNewIntent(intent);
    if (!intent.getBooleanExtra("FromNotice", false))
    {
      setIntent(intent);
      getIntentData();
      initBookData();
      if (drawerLayout != null)
      {
        drawerLayout.reset();
      }
    }
  }

  /**
   * Saves progress locally and on the server, sends bookmark changes, stops the flip and, for a
   * book on the shelf, updates its favourite entry with the position.
   */
  @Override
  protected void onPause()
  {
    super.onPause();
    dismissLoading();
    syncReadingProgress();
    saveLocalProgress();
    // Bookmarks removed this session are deleted on the server only when they carry a server
    // bookmarkID; once sent, the list is cleared.
    for (Map map : (ArrayList<Map>) removedBookmarks)
    {
      if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals(""))
      {
        String removedBookmarkId = (String) map.get("bookmarkID");
        BookmarkUpdatePresenter presenter = new BookmarkUpdatePresenter(this, bookmarkSyncHandler);
        Bundle bundle = new Bundle();
        bundle.putString("bookmarkId", removedBookmarkId);
        presenter.sendRequest(bundle);
      }
    }
    removedBookmarks.clear();
    // Bookmarks without a bookmarkID exist only locally and are sent to the server, which answers
    // with the bookmarkID they keep; those with one are skipped.
    for (Map map : (ArrayList<Map>) bookmarkList)
    {
      if (map.get("bookmarkID") != null && !map.get("bookmarkID").equals(""))
      {
        continue;
      }
      String bookmarkChapterId = (String) map.get("chapterID");
      int location = Integer.parseInt((String) map.get("location"));
      AbsPresenter presenter = new BookmarkPresenter(this, new BookmarkSyncHandler(this, map));
      Bundle bundle = new Bundle();
      bundle.putString("contentID", contentId);
      bundle.putString("chapterID", bookmarkChapterId);
      bundle.putInt("position", location);
      presenter.sendRequest(bundle);
    }
    if (pageLayout != null)
    {
      pageLayout.stopAnimation();
    }
    // A book already favoured gets its stored position updated without a result message.
    if (FavoriteDatabase.getInstance(appContext).contains(contentId) || favoriteContentIds != null && contentId != null && favoriteContentIds.contains(contentId))
    {
      addToBookshelf(false);
    }
  }

  @Override
  public void onPhoneIdle()
  {
    if (!ttsPausedByUser)
    {
    }
  }

  @Override
  public void onPhoneRing()
  {
  }

  /**
   * Reloads fonts and applies a font chosen elsewhere (clearing page offsets once a page is
   * shown), refreshes brightness and settings, falls back to the default font when the chosen one
   * is missing, and applies a night mode changed elsewhere.
   */
  @Override
  protected void onResume()
  {
    super.onResume();
    Logger.info("BookReader", "BookReader.onResume() entered!");
    finishOtherReaders();
    displayView.loadFonts("/sdcard/com.melderio.client/Fonts/");
    String savedFontName = AppSettings.getFontName();
    if (displaySettingView != null)
    {
      displaySettingView.updateFontAvailability(displayView.fontNameToFile);
    }
    if (firstPageShown && !savedFontName.equalsIgnoreCase(this.fontName) && !savedFontName.equals(this.fontName))
    {
      chapterOffsets.clear();
      this.fontName = savedFontName;
      if (displayView != null)
      {
        displayView.setFontName(savedFontName);
      }
    }
    this.fontName = savedFontName;
    this.brightness = AppSettings.getBrightness();
    displayView.invalidateContent();
    ReaderToolsBar.onStop();
    AppSettings.refresh();
    ReaderToolsBar.onStart();
    useSystemBrightness = false;
    if (useSystemBrightness)
    {
      ContentResolver contentResolver = getContentResolver();
      int systemBrightness;
      try
      {
        systemBrightness = Settings.System.getInt(contentResolver, "screen_brightness");
      }
      catch (Exception e)
      {
        e.printStackTrace();
        systemBrightness = this.brightness;
      }
      WindowManager.LayoutParams attributes = getWindow().getAttributes();
      attributes.screenBrightness = Float.valueOf(systemBrightness) / 255.0F;
      getWindow().setAttributes(attributes);
      attributes.screenBrightness = this.brightness / 255.0F;
      getWindow().setAttributes(attributes);
      if (displaySettingView != null)
      {
        displaySettingView.setActionEnabled(ReaderButtonType.LIGHTUP, false);
        displaySettingView.setActionEnabled(ReaderButtonType.LIGHTDOWN, false);
      }
    }
    else if (displaySettingView != null)
    {
      updateFontButtons();
      updateBrightnessButtons();
    }
    if (displaySettingView != null)
    {
      String currentFont = this.fontName;
      // A missing font name or an uninstalled font selects the default in the settings panel.
      if (displayView != null && currentFont != null ? !displayView.hasFont(currentFont) : true)
      {
        displaySettingView.selectDefaultFont();
      }
    }
    if (drawerLayout != null)
    {
      drawerLayout.refresh();
    }
    boolean savedNightMode = AppSettings.isNightMode();
    if (savedNightMode != nightMode)
    {
      nightMode = savedNightMode;
      setNightMode(nightMode);
    }
  }

  /**
   * Nothing is written into the state bundle.
   */
  @Override
  protected void onSaveInstanceState(Bundle bundle) {}

  /**
   * Touches are handled in dispatchTouchEvent; this reports none consumed.
   */
  @Override
  public boolean onTouchEvent(MotionEvent event)
  {
    return false;
  }

  /**
   * Reapplies skin colours to every panel and view that exists.
   */
  @Override
  public void updateUIResource()
  {
    if (readerToolsBar != null)
    {
      readerToolsBar.refreshBars();
    }
    if (bookmarkPullView != null)
    {
      bookmarkPullView.applyTheme();
    }
    if (displaySettingView != null)
    {
      displaySettingView.applyTextColors();
    }
    if (moreView != null)
    {
      moreView.updateTextColors();
    }
    if (ttsMoreView != null)
    {
      ttsMoreView.applyTheme();
    }
    if (indicatorBar != null)
    {
      indicatorBar.applyThemeColors();
    }
    if (displayView != null)
    {
      displayView.invalidateContent();
    }
  }

  // ------------------------------------------------------------------ helpers of the reader

  /**
   * A chapter read from the downloaded book: type 100 is shown, 101 and others fill the neighbour
   * buffers (see onLocalChapterLoaded).
   */
  static final class LocalDataCallback implements ResponseHandler
  {
    private final BookReader reader;

    LocalDataCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onResult(Object result, int request)
    {
      // Results after destroy are dropped.
      if (!reader.destroyed)
      {
        onLocalChapterLoaded(reader, (ChapterData) result, request);
      }
    }

    @Override
    public void onError(int status, int request, String message)
    {
      Logger.error("BookReader", "local chapter not read: " + message);
      // Only failures of the chapter to show (type 100) are reported; neighbour loads fail
      // quietly.
      if (!reader.destroyed && request == 100)
      {
        reader.dismissLoading();
        reader.showToast(reader.getString(com.melderio.client.R.string.bookreader_format_error));
        if (reader.displayedRsp == null)
        {
          reader.finish();
        }
      }
    }
  }

  /**
   * The next volume of a volume book: it is fetched online; without one the reader says the
   * volume's end is reached.
   */
  static final class FascicleHandler extends Handler
  {
    private final BookReader reader;

    FascicleHandler(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg)
    {
      if (reader.destroyed)
      {
        return;
      }
      // The next volume id comes from the reply body's "fascicleID"; status "0" with an id
      // continues with that volume.
      String next = ResponseValues.value(ResponseValues.body((ResponseTree) msg.obj), "fascicleID");
      if ("0".equals(msg.getData().getString("status")) && next != null)
      {
        reader.fascicleId = next;
        reader.fetchFascicleDataOnline();
      }
      else
      {
        reader.dismissLoading();
        reader.showToast(reader.getString(com.melderio.client.R.string.bookreader_fascile_reach_end));
      }
    }
  }

  /**
   * Line spacing or display mode changed: the page on screen is laid out again.
   */
  static final class DisplayViewCallback implements ContentDisplayView.ContentChangeListener
  {
    private final BookReader reader;

    DisplayViewCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onChanged()
    {
      // Stored page starts no longer fit the new layout; the cover is not laid out again.
      reader.chapterOffsets.clear();
      if (reader.currentPage != null && !(reader.currentPage instanceof CoverPage))
      {
        reader.currentPage.relayout();
        reader.displayCurrentPage();
      }
    }
  }

  /**
   * The buttons of the title bar, the bottom bar and its panels.
   */
  static final class ToolsBarCallback implements BottomBarListener
  {
    private final BookReader reader;

    ToolsBarCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onButtonClick(View view)
    {
      // Views without a ReaderButtonType tag are ignored.
      if (!(view.getTag() instanceof ReaderButtonType))
      {
        return;
      }
      ReaderButtonType type = (ReaderButtonType) view.getTag();
      switch (type)
      {
      case PROGRESSBUTTON:
        // Panels are made on first use and reused afterwards.
        if (reader.indicatorBar == null)
        {
          reader.indicatorBar = new BookScrollableIndicatorBar(reader);
          reader.indicatorBar.setOnClickListener(new ReaderViewClickListener(reader));
          reader.indicatorBar.setButtonListener(reader.toolsBarCallback);
        }
        reader.readerToolsBar.showPopup(reader.indicatorBar, type);
        reader.indicatorBar.showPageInfo(reader.currentPage, reader.isOnline());
        break;
      case DISPLAYBUTTON:
        if (reader.displaySettingView == null)
        {
          reader.displaySettingView = new ReaderDisplaySettingView(reader);
          reader.displaySettingView.setListener(reader.displaySettingCallback);
        }
        reader.displaySettingView.applySettings(AppSettings.getLineSpacing(), reader.flipMode, reader.themeIndex);
        reader.displaySettingView.showMainPanel();
        reader.updateFontButtons();
        reader.updateBrightnessButtons();
        reader.readerToolsBar.showPopup(reader.displaySettingView, type);
        break;
      case MOREBUTTON:
        if (reader.moreView == null)
        {
          reader.moreView = new MoreView(reader);
          reader.moreView.setCallback(reader.toolsBarCallback);
        }
        reader.readerToolsBar.showPopup(reader.moreView, type);
        break;
      case TTSBUTTON:
        // Actions sent through LoginHelper.runWithLogin run their LoginCallback's execute.
        LoginHelper.runWithLogin(reader, reader.ttsLoginCallback);
        break;
      case DAYMODEBUTTON:
        applyNightMode(reader, !reader.nightMode);
        showNightTipIfNeeded(reader);
        break;
      case ADDBOOKMARK:
        LoginHelper.runWithLogin(reader, reader.bookmarkLoginCallback);
        break;
      case COLLECTION:
        LoginHelper.runWithLogin(reader, reader.favoriteLoginCallback);
        break;
      case DOWNLOAD:
        LoginHelper.runWithLogin(reader, reader.downloadLoginCallback);
        break;
      case SHAREBUTTON:
        LoginHelper.runWithLogin(reader, reader.shareLoginCallback);
        break;
      case COMMENTBUTTON:
        LoginHelper.runWithLogin(reader, reader.commentLoginCallback);
        break;
      case SCOREBUTTON:
        LoginHelper.runWithLogin(reader, reader.scoreLoginCallback);
        break;
      case TICKETBUTTON:
        LoginHelper.runWithLogin(reader, reader.ticketLoginCallback);
        break;
      case PRESENTBUTTON:
        LoginHelper.runWithLogin(reader, reader.presentLoginCallback);
        break;
      case RECOMMENDBUTTON:
        LoginHelper.runWithLogin(reader, reader.recommendLoginCallback);
        break;
      case NEXTBUTTON:
        reader.lastAction = type;
        reader.handleEndOfChapter();
        break;
      case PREBUTTON:
        reader.lastAction = type;
        // Page 0 makes the previous chapter open at its first page.
        reader.toDisplayPageIndex = 0;
        reader.handleStartOfChapter();
        break;
      case LEAVEREADERPAGE:
        reader.exitReader();
        break;
      default:
        break;
      }
    }

    @Override
    public void onToolbarToggled(boolean hidden)
    {
      // Showing the tool bars refreshes the bookmark mark in the title bar.
      if (!hidden)
      {
        reader.updateBookmarkState();
      }
    }

    @Override
    public void onToolsVisibilityChanged(boolean hidden)
    {
      onToolbarToggled(hidden);
    }
  }

  /**
   * A tap in the middle of the page: the chapter list closes, or the tool bars come and go.
   */
  static final class ReaderViewCallback implements ReaderViewListener
  {
    private final BookReader reader;

    ReaderViewCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onCenterTapped()
    {
      if (reader.drawerLayout != null && reader.drawerLayout.isChapterListOpen())
      {
        reader.drawerLayout.closeChapterList();
      }
      else if (reader.readerToolsBar != null)
      {
        reader.readerToolsBar.switchShowing();
      }
    }
  }

  /**
   * Clicks on the reader view or the indicator act as a tap in the middle of the page.
   */
  static final class ReaderViewClickListener implements View.OnClickListener
  {
    private final BookReader reader;

    ReaderViewClickListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
      reader.readerViewCallback.onCenterTapped();
    }
  }

  /**
   * The opening animation has run: the page takes touches again.
   */
  static final class FlipAnimationCallback implements FlipAnimationListener
  {
    private final BookReader reader;

    FlipAnimationCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onAnimationEnd()
    {
      finishFlipAnimation(reader);
    }
  }

  /**
   * The opening flip layout finished, handled like the animation's end.
   */
  static final class BookFlipLayoutCallback implements BookFlipLayoutListener
  {
    private final BookReader reader;

    BookFlipLayoutCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onFlipLayoutFinished()
    {
      finishFlipAnimation(reader);
    }
  }

  /**
   * Speech events; a page read to its end turns to the next page, which is read on.
   */
  static final class TtsCallbackImpl implements TtsCallback
  {
    private final BookReader reader;

    TtsCallbackImpl(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onPrepared()
    {
      onTtsPrepared();
    }

    @Override
    public void onBufferStart()
    {
      onTtsBufferStart();
    }

    @Override
    public void onBufferEnd()
    {
      onTtsBufferEnd();
    }

    @Override
    public void onCompleted()
    {
      onTtsCompleted();
      // A page read to its end turns to the next page, which displayCurrentPage hands to the
      // player; a pause or stop prevents it.
      if (reader.ttsPlaying && !reader.ttsPausedByUser && reader.currentPage != null)
      {
        reader.showNextPage = true;
        reader.nextPreparedPage = (Page) reader.currentPage.getNextPage();
        nextPage(reader);
        reader.nextPreparedPage = null;
      }
    }

    @Override
    public void onError()
    {
      onTtsError();
    }

    @Override
    public boolean requestAudioFocus()
    {
      return BookReader.requestAudioFocus();
    }
  }

  /**
   * The display settings panel: each choice goes to its change.
   */
  static final class DisplaySettingCallback implements DisplaySettingListener
  {
    private final BookReader reader;

    DisplaySettingCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onDisplaySetting(ReaderButtonType type)
    {
      switch (type)
      {
      case FONTDECREASE:
      case FONTINCREASE:
        changeFontSize(reader, type);
        break;
      case LIGHTDOWN:
      case LIGHTUP:
        changeBrightness(reader, type);
        break;
      case FORMATSTANDARD:
      case FORMATCOMPACT:
      case FORMATLOOSE:
        changeLineSpacing(reader, type);
        break;
      case FLIPSMOOTH:
      case FLIPSIMULATE:
      case FLIPTRANSLATE:
      case FLIPNONE:
        changeFlipMode(reader, type);
        break;
      case THEMEWHITE:
      case THEMEGREEN:
      case THEMESHEEPSKIN:
      case THEMEPINK:
      case THEMEDARK:
        changeTheme(reader, type);
        break;
      case FONTSYSTEM:
        selectFont(type, "");
        break;
      case FONTSONGDYNASTY:
        selectFont(type, "\u6c49\u4eea\u4e66\u5b8b\u4e8cK Regular");
        break;
      case FONTPRINTED:
        selectFont(type, "\u6c49\u4eea\u6977\u4f53K Regular");
        break;
      case FONTGROUP:
        selectFont(type, "\u7fbf\u521b\u4f18\u5706K Regular");
        break;
      default:
        break;
      }
    }

    /** A font that is not installed opens the font management screen instead. */
    private void selectFont(ReaderButtonType type, String name)
    {
      // "" is the system font and never opens font management.
      if (name.length() > 0 && !reader.displayView.hasFont(name))
      {
        openFontManagement(reader, type);
        return;
      }
      // A change clears stored page starts since the page breaks move.
      if (!name.equals(reader.fontName))
      {
        reader.chapterOffsets.clear();
        reader.fontName = name;
        reader.displayView.setFontName(name);
      }
    }
  }

  /**
   * Page turns of the flip layout: the reader turns the page, and the flip animates the bitmaps
   * of the old and the new page.
   */
  static final class PageFlipCallback implements OnPageFlipListener
  {
    private final BookReader reader;

    PageFlipCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public boolean onPageFlip(boolean forward)
    {
      // Returns whether the page changed; with nothing shown no flip happens.
      Page before = reader.currentPage;
      if (before == null || reader.displayedRsp == null)
      {
        return false;
      }
      reader.showNextPage = true;
      reader.flipping = true;
      if (forward)
      {
        // The neighbour page computed by the current page is shown directly by nextPage or
        // previousPage.
        reader.nextPreparedPage = (Page) before.getNextPage();
        nextPage(reader);
      }
      else
      {
        reader.nextPreparedPage = (Page) before.getPrevPage();
        reader.previousPage();
      }
      reader.nextPreparedPage = null;
      return reader.currentPage != before;
    }

    @Override
    public Bitmap getPageBitmap(PagePosition position)
    {
      PageBitmap page = reader.pageBitmapProvider.getPage(position);
      // The first page shown was only set on the view; it is drawn when a flip first needs it.
      if (position == PagePosition.CUR_PAGE && page.getPage() != reader.currentPage && !reader.showNextPage)
      {
        reader.displayView.showPage(page, false);
      }
      return BookReader.getPageBitmap(reader, page);
    }

    @Override
    public void onFlipDropped(boolean forward)
    {
      // A dropped flip turns the page back the other way.
      onPageFlip(!forward);
    }

    @Override
    public void onFlipFinished()
    {
      reader.flipping = false;
    }
  }

  /**
   * Taps and long presses on the page: the middle toggles the tool bars, a long press starts
   * choosing text to share or note.
   */
  static final class ReaderGestureListener implements GestureDetector.OnGestureListener
  {
    private final BookReader reader;

    ReaderGestureListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public boolean onDown(MotionEvent e)
    {
      return false;
    }

    @Override
    public void onShowPress(MotionEvent e)
    {
    }

    @Override
    public boolean onSingleTapUp(MotionEvent e)
    {
      // Only taps inside contentRect, outside selection, toggle the tool bars.
      if (!reader.selectMode && reader.contentRect != null && reader.contentRect.contains((int) e.getX(), (int) e.getY()))
      {
        reader.readerViewCallback.onCenterTapped();
        return true;
      }
      return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
    {
      return false;
    }

    @Override
    public void onLongPress(MotionEvent e)
    {
      // The cover cannot be selected.
      if (reader.currentPage != null && !(reader.currentPage instanceof CoverPage))
      {
        enterSelectMode(reader);
        startSelectionMove(reader);
        reader.selectionStartX = e.getRawX();
        reader.selectionStartY = e.getRawY();
        reader.displayView.setShareVisible(true);
      }
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY)
    {
      return false;
    }
  }

  /** Bookmarks came from the server: the chapter list shows them. */
  static final class BookmarkHandler extends Handler
  {
    private final BookReader reader;

    BookmarkHandler(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg)
    {
      reader.refreshChapterList();
    }
  }

  /** The bookmark changes sent on pause answered; a failed one stays for the next pause. */
  static final class BookmarkSyncHandler extends Handler
  {
    private final BookReader reader;

    private final Map bookmark;

    BookmarkSyncHandler(BookReader reader, Map bookmark)
    {
      this.reader = reader;
      this.bookmark = bookmark;
    }

    /** A bookmark added on the server keeps the bookmarkID of the reply. */
    @Override
    public void handleMessage(Message msg)
    {
      Logger.debug("BookReader", "bookmark sync " + msg.what + ": " + msg.getData().getString("status"));
      // arg1 0 means success; the map takes the server bookmarkID so the next pause does not send
      // it again.
      if (bookmark != null && msg.arg1 == 0)
      {
        bookmark.put("bookmarkID", ResponseValues.value(ResponseValues.body((ResponseTree) msg.obj), "bookmarkID"));
      }
    }
  }

  /** Presenter replies are handled on the main thread by request type. */
  static final class PresenterResultHandler extends Handler
  {
    private final BookReader reader;

    PresenterResultHandler(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg)
    {
      if (!reader.destroyed)
      {
        // Replies after destroy are dropped.
        reader.onPresenterResult(msg.getData().getString("status"), msg.what, msg.obj);
      }
    }
  }

  /** Bookmark requests answer to the reader as presenter replies; the parser is made once. */
  static final class BookmarkRequestCallback extends Handler
  {
    private final BookReader reader;

    BookmarkRequestCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg)
    {
      if (!reader.destroyed)
      {
        reader.bookmarkParser = BookmarkListParser.getInstance();
        reader.onPresenterResult(msg.getData().getString("status"), msg.what, msg.obj);
      }
    }
  }

  /** The pull-down view added or removed the page's bookmark. */
  static final class PullBookmarkCallback implements BookmarkListener
  {
    private final BookReader reader;

    PullBookmarkCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onBookmarkAdded()
    {
      addBookmark(reader);
    }

    @Override
    public void onBookmarkRemoved()
    {
      removeBookmarkOnPage(reader);
    }
  }

  /** Auto-hide of the tool bars while reading aloud (message 3). */
  static final class ToolsBarHideHandler extends Handler
  {
    private final BookReader reader;

    ToolsBarHideHandler(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void handleMessage(Message msg)
    {
      // Only message 3 hides, and only while the tool bars show.
      if (msg.what == 3 && reader.readerToolsBar != null && !reader.readerToolsBar.isHidden())
      {
        reader.readerToolsBar.switchShowing();
      }
    }
  }

  /** The speech panel's controls. */
  static final class TtsMoreCallback implements TtsMoreListener
  {
    private final BookReader reader;

    TtsMoreCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onTtsAction(ReaderButtonType type)
    {
      switch (type)
      {
      case VOICE_MALE:
      case VOICE_FEMALE:
        changeTtsVoice(reader, type);
        break;
      case TTS_LOCAL:
        switchTtsVoiceSource(reader, false);
        break;
      case TTS_ONLINE:
        switchTtsVoiceSource(reader, true);
        break;
      case TTSPLAYBUTTON:
        // The play button toggles the user pause.
        reader.ttsPausedByUser = !reader.ttsPausedByUser;
        if (reader.ttsPausedByUser)
        {
          TtsPlayerManager.getInstance(reader.appContext).pause();
        }
        else
        {
          TtsPlayerManager.getInstance(reader.appContext).play();
        }
        if (reader.ttsMoreView != null)
        {
          reader.ttsMoreView.setPlaying(!reader.ttsPausedByUser);
        }
        break;
      case TTSMOREBUTTON:
        if (reader.ttsMoreView != null)
        {
          reader.ttsMoreView.showMoreLayout();
        }
        break;
      case TTSFINISHBUTTON:
        reader.ttsPlaying = false;
        TtsPlayerManager.getInstance(reader.appContext).stop();
        break;
      default:
        break;
      }
    }

    @Override
    public void onSpeedChanged(int speed)
    {
      reader.setSpeed(speed);
    }
  }

  /** Skin and speech plugins installed or removed: the night skin is applied again. */
  static final class PackageChangeReceiver extends BroadcastReceiver
  {
    private final BookReader reader;

    PackageChangeReceiver(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      // The night skin is loaded again after a package change.
      if (!reader.destroyed && reader.nightMode)
      {
        applyNightMode(reader, true);
      }
    }
  }

  /**
   * A font plugin unpacked: the fonts are read again. The network went away while the online
   * voice reads: reading pauses.
   */
  static final class PluginNetworkReceiver extends BroadcastReceiver
  {
    private final BookReader reader;

    PluginNetworkReceiver(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      if (reader.destroyed)
      {
        return;
      }
      if ("PLUGIN_UNZIP_COMPLETED_com.melderio.client".equals(intent.getAction()))
      {
        // Fonts are read again from the fonts folder.
        reader.displayView.loadFonts("/sdcard/com.melderio.client/Fonts/");
      }
      else if (reader.ttsPlaying && reader.ttsOnlineVoice && !NetworkChecker.getInstance(context).isNetworkAvailable())
      {
        TtsPlayerManager.getInstance(reader.appContext).pause();
        Toast.makeText(context, com.melderio.client.R.string.tts_online_voice_disconnect_toast, 1).show();
      }
    }
  }

  /**
   * Audio focus loss and regain broadcasts go to handleAudioFocus.
   */
  static final class AudioFocusReceiver extends BroadcastReceiver
  {
    private final BookReader reader;

    AudioFocusReceiver(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onReceive(Context context, Intent intent)
    {
      handleAudioFocus(reader, intent);
    }
  }

  /** What the reader's window tells: it lost or got the input focus. */
  interface ReaderEventListener
  {
    void onFocusChanged(boolean hasFocus);
  }

  /** Watches the reader's window focus (a dialog, the notification shade, another screen). */
  static final class ReaderEventMonitor implements ViewTreeObserver.OnWindowFocusChangeListener
  {
    private ReaderEventListener listener;

    ReaderEventMonitor(BookReader reader)
    {
      // Registers on the decor view at construction, so focus events flow until the view tree goes
      // away.
      reader.getWindow().getDecorView().getViewTreeObserver().addOnWindowFocusChangeListener(this);
    }

    final void setListener(ReaderEventListener listener)
    {
      this.listener = listener;
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
      if (listener != null)
      {
        listener.onFocusChanged(hasFocus);
      }
    }
  }

  /** The reading position is kept whenever the reader loses the focus. */
  static final class ReaderEventCallback implements ReaderEventListener
  {
    private final BookReader reader;

    ReaderEventCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onFocusChanged(boolean hasFocus)
    {
      // Progress is saved whenever the window loses focus.
      if (!hasFocus && !reader.destroyed)
      {
        reader.saveLocalProgress();
      }
    }
  }

  /** A panel of the tool bars. */
  static final class ReaderPanel
  {
  }

  /**
   * The page view has its size: the touch areas, the flip and text settings follow it, and the
   * book starts loading.
   */
  static final class PageLayoutGlobalLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener
  {
    private final BookReader reader;

    PageLayoutGlobalLayoutListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onGlobalLayout()
    {
      // Before layout the width is 0; the listener waits, then removes itself after the first real
      // size, so the setup and initBookData run once.
      if (reader.pageLayout == null || reader.pageLayout.getWidth() == 0)
      {
        return;
      }
      reader.pageLayout.getViewTreeObserver().removeGlobalOnLayoutListener(this);
      reader.screenWidth = reader.pageLayout.getWidth();
      reader.screenHeight = reader.pageLayout.getHeight();
      initTouchAreas(reader);
      applyFlipMode(reader, reader.flipMode);
      reader.displayView.setLineSpacing(reader.lineSpacing);
      reader.displayView.setFontSize(reader.fontSize);
      // Touches stay off while the opening animation is visible.
      if (!reader.isFlipLayoutHidden())
      {
        disableTouch(reader);
      }
      reader.initBookData();
    }
  }

  /** The chapter list slid open: it shows the current chapter. */
  static final class DrawerCallback implements ReaderLifecycle.DrawerListener
  {
    private final BookReader reader;

    DrawerCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onDrawerOpened()
    {
      reader.updateChapterList();
      // Opening the list hides the tool bars.
      if (reader.readerToolsBar != null && !reader.readerToolsBar.isHidden())
      {
        reader.readerToolsBar.switchShowing();
      }
    }

    @Override
    public void onDrawerClosed()
    {
      reader.updateBookmarkState();
    }
  }

  /** Back on the loading dialog: nothing more is awaited; with nothing shown the reader closes. */
  static final class LoadingCancelListener implements DialogInterface.OnCancelListener
  {
    private final BookReader reader;

    LoadingCancelListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
      // Cancelling leaves nothing awaited; with nothing shown the reader stops.
      reader.toDisplayChapterId = null;
      if (reader.displayedRsp == null)
      {
        reader.readerStatus = ReaderStatus.EStop;
        reader.finish();
      }
    }
  }

  // ------------------------------------------------------------------ sign-in callbacks

  /** Signed in: the page's bookmark is added, or removed when it has one. */
  static final class BookmarkLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    BookmarkLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      // Neither the cover nor an empty reader takes bookmarks.
      if (reader.currentPage == null || reader.currentPage instanceof CoverPage || reader.displayedRsp == null)
      {
        return;
      }
      if (reader.currentBookmark != null)
      {
        removeBookmarkOnPage(reader);
      }
      else
      {
        addBookmark(reader);
      }
    }
  }

  /**
   * Signed in: the favourite request (type 6) is sent with the loading dialog up.
   */
  static final class FavoriteLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    FavoriteLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      reader.showLoading();
      reader.sendPresenterRequest(6);
    }
  }

  /** Opens a screen of the social part by name, for the book being read, with the extras that screen reads besides. */
  static void openScreen(BookReader reader, String className, Intent intent)
  {
    intent.setClassName(reader, className);
    intent.putExtra("CONTENT_ID_TAG", reader.contentId);
    intent.putExtra("BOOKNAME_TAG", reader.bookName);
    reader.startActivity(intent);
  }

  /**
   * Signed in: the comment screen opens, also given CONTENTID.
   */
  static final class CommentLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    CommentLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      openScreen(reader, "com.obletec.bplusc.reader.ui.CommentIssue", new Intent().putExtra("CONTENTID", reader.contentId));
    }
  }

  static final class ShareLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    ShareLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      openScreen(reader, "com.obletec.bplusc.reader.ui.ShareWeiboActivity", new Intent().putExtra("WEIBO_LIST_TAG", BSView.SHARE_SINA));
    }
  }

  /**
   * Signed in: the scoring dialog opens for this content.
   */
  static final class ScoreLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    ScoreLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      ReaderBottomBarScoring.newInstance(reader.contentId).show(reader.getSupportFragmentManager(), "scoring");
    }
  }

  /**
   * Signed in: the monthly ticket request (type 15) is sent.
   */
  static final class TicketLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    TicketLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      reader.showLoading();
      requestMonthTicket(reader, new Object[0]);
    }
  }

  /**
   * Signed in: the gift screen opens with book_id.
   */
  static final class PresentLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    PresentLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      openScreen(reader, "com.obletec.bplusc.reader.ui.PresentBook", new Intent().putExtra("book_id", reader.contentId));
    }
  }

  /**
   * Signed in: the recommendation screen opens.
   */
  static final class RecommendLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    RecommendLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      openScreen(reader, "com.obletec.bplusc.reader.RecommendBook", new Intent());
    }
  }

  /**
   * Signed in: the download starts.
   */
  static final class DownloadLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    DownloadLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      reader.startDownload();
    }
  }

  /** Signed in for a purchase: the chapter awaited is asked for again. */
  static final class SubscribeLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    SubscribeLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      if (reader.toDisplayChapterId != null)
      {
        fetchChapterData(reader, reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
    }
  }

  /** Signed in (a chapter answered 9009): the chapter is asked for again. */
  static final class ChapterInfoLoginListener implements LoginCallback
  {
    private final BookReader reader;

    ChapterInfoLoginListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      if (reader.toDisplayChapterId != null)
      {
        reader.showLoading();
        fetchChapterData(reader, reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
    }
  }

  /** Signed in: the page is read aloud, and the pages after it. */
  static final class TtsLoginCallback implements LoginCallback
  {
    private final BookReader reader;

    TtsLoginCallback(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void execute()
    {
      // The callback is set before playing so each finished page turns the page.
      TtsPlayerManager player = TtsPlayerManager.getInstance(reader.appContext);
      player.setCallback(reader.ttsCallback);
      reader.ttsPausedByUser = false;
      reader.restartTts();
      player.play();
      // the speech panel (play/pause, speed, voice) opens over the bottom bar
      if (reader.ttsMoreView == null)
      {
        reader.ttsMoreView = new TTSMoreView(reader, null);
        reader.ttsMoreView.setListener(reader.ttsMoreCallback);
      }
      reader.ttsMoreView.setPlaying(true);
      reader.readerToolsBar.showPopup(reader.ttsMoreView, ReaderButtonType.TTSBUTTON);
    }
  }

  // ------------------------------------------------------------------ retries after errors

  static final class AddBookmarkRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    AddBookmarkRetryListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need && reader.displayedRsp != null)
      {
        // The bookmark request is sent again at the page shown.
        reader.sendPresenterRequest(4, reader.contentId, reader.displayedRsp.getChapterId(), Integer.valueOf(reader.getCurrentOffset()));
      }
    }
  }

  /**
   * Retry of the favourite request.
   */
  static final class FavoriteRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    FavoriteRetryListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need)
      {
        reader.showLoading();
        reader.sendPresenterRequest(6);
      }
    }
  }

  /** The chapter fetch failed: fetched again, or the reader closes when nothing is shown. */
  static final class ChapterInfoRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    private final String requestChapterId;

    ChapterInfoRetryListener(BookReader reader, String requestChapterId)
    {
      this.reader = reader;
      this.requestChapterId = requestChapterId;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need)
      {
        reader.showLoading();
        // The id kept from the failure is asked for again.
        fetchChapterData(reader, requestChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
      else if (reader.displayedRsp == null)
      {
        reader.finish();
      }
    }
  }

  /**
   * Retry of the next chapter reload.
   */
  static final class ReloadChapterRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    private final String requestChapterId;

    ReloadChapterRetryListener(BookReader reader, String requestChapterId)
    {
      this.reader = reader;
      this.requestChapterId = requestChapterId;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need && reader.displayedRsp != null)
      {
        // The failed reply took the id off the list, so it is queued again before resending.
        reader.dataRequestChapterIds.add(requestChapterId);
        reader.sendPresenterRequest(13);
      }
    }
  }

  /** Any other failed request: the chapter awaited is asked for again. */
  static final class DefaultRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    DefaultRetryListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need && reader.toDisplayChapterId != null)
      {
        fetchChapterData(reader, reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
      else if (!need && reader.displayedRsp == null)
      {
        reader.finish();
      }
    }
  }

  /** The purchase result was lost: the buy page is opened again. */
  static final class SubscribeContentRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    SubscribeContentRetryListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need)
      {
        reader.productRequestPending = false;
        reader.gotoChapterProductInfo();
      }
      else if (reader.displayedRsp == null)
      {
        reader.finish();
      }
    }
  }

  /**
   * Retry of a content subscription for the chapter of the failed reply.
   */
  static final class SubscribeContent2RetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    private final String requestChapterId;

    SubscribeContent2RetryListener(BookReader reader, String requestChapterId)
    {
      this.reader = reader;
      this.requestChapterId = requestChapterId;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need)
      {
        // Queued again because the failed reply took the id off the list.
        reader.subscribeChapterIds.add(requestChapterId);
        Object[] args = new Object[10];
        args[0] = "1";
        args[1] = reader.productId;
        args[2] = reader.contentId;
        args[3] = requestChapterId;
        args[4] = reader.fascicleId;
        args[5] = catalogId;
        args[6] = 0;
        args[7] = 0;
        reader.sendPresenterRequest(9, args);
      }
      else if (reader.displayedRsp == null)
      {
        reader.finish();
      }
    }
  }

  /**
   * Catalog subscription failed: the chapter awaited is fetched again, or the reader closes when
   * nothing is shown.
   */
  static final class SubscribeCatalogRetryListener implements ResendRequestListener
  {
    private final BookReader reader;

    SubscribeCatalogRetryListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void resendRequest(boolean need)
    {
      if (need && reader.toDisplayChapterId != null)
      {
        fetchChapterData(reader, reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
      else if (!need && reader.displayedRsp == null)
      {
        reader.finish();
      }
    }
  }

  // ------------------------------------------------------------------ dialog buttons

  static final class AddShelfConfirmListener implements View.OnClickListener
  {
    private final BookReader reader;

    AddShelfConfirmListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
      // The shelf entry is added with a result message, then the reader exits.
      reader.addShelfDialog.dismiss();
      addToBookshelf(reader, true);
      reader.broadcastOrderAndExit();
    }
  }

  /**
   * Leave without adding to the shelf.
   */
  static final class AddShelfCancelListener implements View.OnClickListener
  {
    private final BookReader reader;

    AddShelfCancelListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
      reader.addShelfDialog.dismiss();
      reader.broadcastOrderAndExit();
    }
  }

  /** A bookmark already stands there: the dialog only closes. */
  static final class BookmarkOverwriteConfirmListener implements View.OnClickListener
  {
    private final BookReader reader;

    private final ConfirmDialog dialog;

    BookmarkOverwriteConfirmListener(BookReader reader, ConfirmDialog dialog)
    {
      this.reader = reader;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
      // The bookmark mark is refreshed after the dialog closes.
      reader.updateBookmarkState();
    }
  }

  /**
   * The full favourite list dialog only closes.
   */
  static final class FavoriteFullConfirmListener implements View.OnClickListener
  {
    private final BookReader reader;

    private final ConfirmDialog dialog;

    FavoriteFullConfirmListener(BookReader reader, ConfirmDialog dialog)
    {
      this.reader = reader;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
    }
  }

  /** No monthly ticket left: the ticket purchase screen opens. */
  static final class MonthTicketConfirmListener implements View.OnClickListener
  {
    private final BookReader reader;

    private final MonthTicketDialog dialog;

    MonthTicketConfirmListener(BookReader reader, MonthTicketDialog dialog)
    {
      this.reader = reader;
      this.dialog = dialog;
    }

    @Override
    public void onClick(View v)
    {
      dialog.dismiss();
      Intent intent = new Intent();
      // The ticket screen gets the ticket code and price text when the shortage reply held them.
      intent.setClassName(reader, "com.obletec.bplusc.reader.BuyMonthticket");
      intent.putExtra("CONTENT_ID_TAG", reader.contentId);
      if (reader.monthTicketInfo != null)
      {
        intent.putExtra("TICKETCODE", reader.monthTicketInfo.getTicketCode());
        intent.putExtra("PRICEDESC", reader.monthTicketSubtitle);
      }
      reader.startActivity(intent);
    }
  }

  /** The network failed while reading aloud: try again. */
  static final class TtsRetryListener implements View.OnClickListener
  {
    private final BookReader reader;

    private final boolean reading;

    TtsRetryListener(BookReader reader, boolean reading)
    {
      this.reader = reader;
      this.reading = reading;
    }

    @Override
    public void onClick(View v)
    {
      reader.retryDialog.dismiss();
      // With retries off, a second failure shows only a toast; the next page shown allows the
      // dialog again.
      reader.retryAllowed = false;
      reader.ttsReading = reading;
      if (reader.toDisplayChapterId != null)
      {
        reader.showLoading();
        fetchChapterData(reader, reader.toDisplayChapterId, reader.toDisplayPageIndex, reader.characterOffset);
      }
    }
  }

  /** Give up reading aloud. */
  static final class TtsCancelListener implements View.OnClickListener
  {
    private final BookReader reader;

    TtsCancelListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onClick(View v)
    {
      reader.retryDialog.dismiss();
      // Reading aloud stops and is no longer active.
      reader.ttsPlaying = false;
      reader.ttsReading = false;
      TtsPlayerManager.getInstance(reader.appContext).stop();
    }
  }

  /**
   * Cancelling the retry dialog stops reading aloud like its cancel button.
   */
  static final class TtsDialogCancelListener implements DialogInterface.OnCancelListener
  {
    private final BookReader reader;

    TtsDialogCancelListener(BookReader reader)
    {
      this.reader = reader;
    }

    @Override
    public void onCancel(DialogInterface dialog)
    {
      reader.ttsPlaying = false;
      reader.ttsReading = false;
      TtsPlayerManager.getInstance(reader.appContext).stop();
    }
  }
}
