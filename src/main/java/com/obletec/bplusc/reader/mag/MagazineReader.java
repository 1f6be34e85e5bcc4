/*
 * Runs a full-screen reader for one magazine issue. It reads the issue id and other extras from
 * the launching intent, opens a downloaded file when a finished download is recorded, and
 * otherwise asks the server for the issue through presenters. Presenter replies arrive on two
 * Handlers. ResultHandler feeds handleResult, which dispatches on a numeric request code
 * (bookmarks, favourites, subscription, monthly tickets, chapter info). OrderResultHandler feeds
 * handleResultPartContent, which drives the part content and purchase flow and then opens the
 * pages through MagazineReaderHelper. Font size, brightness and night mode are kept in fields,
 * clamped to fixed ranges and stored in AppSettings, while many small listener and LoginCallback
 * classes call back into the activity's package-private fields and static helpers.
 */
package com.obletec.bplusc.reader.mag;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.base.callback.ErrorCodeHandler;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.FavoriteDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.error.ErrorActivityLauncher;
import com.obletec.bplusc.error.ErrorRetryManager;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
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
import com.obletec.bplusc.presenter.CatalogRequest;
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
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.MonthTicketDialog;
import com.obletec.bplusc.reader.MonthTicketInfo;
import com.obletec.bplusc.reader.MoreView;
import com.obletec.bplusc.reader.NightModeTipDialog;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.RecentlyReadTask;
import com.obletec.bplusc.reader.ToolsBar;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.book.ReaderBookmarkHelper;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.paper.MnPaperReader;
import com.obletec.bplusc.reader.recentlyread.RecentReadList;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.widget.ScrollableIndicatorBar;
import com.obletec.bplusc.reader.widget.SeekListener;
import com.obletec.bplusc.settings.PreferenceHelper;
import com.obletec.bplusc.settings.ScreenTimeoutSetting;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BSView;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MagazineReader extends CMActivity implements ErrorCodeHandler
{
    /**
     * Tag for this class's Logger calls, set in the static block; logVmagStyle is the one method
     * that logs under its own tag instead.
     */
    public static String logTag;
    /**
     * The running reader. onCreate stores it, and onDestroy clears it only while it still points
     * at the reader being destroyed; getInstance reads it.
     */
    static MagazineReader instance;
    /**
     * Static and shared by every instance: set through setCatalogId and sent as "catalogId" by
     * sendOrderRequest.
     */
    static String catalogId;
    public static String defaultStatus;
    /**
     * Static, set through setProductType. When it is "3" or "4", a successful subscription
     * (request 11) names the product in its toast.
     */
    public static String productType;
    /**
     * Static, set by setPromotionType and cleared by clearPromotionType; sendOrderRequest sends it
     * as "promotionType".
     */
    static String promotionType;
    private MagazineReaderHelper helper;
    /**
     * An intent left by onNewIntent. readIntentExtras prefers it over getIntent() and then clears
     * it, so it is read only once.
     */
    private Intent pendingIntent;
    private String blockId;
    private BuyPresenter productOrderPresenter;
    private PromotionPresenter subscribePresenter;
    private FavoritePresenter chapterPresenter;
    private BookmarkPresenter bookmarkActionPresenter;
    private ChapterListPresenter chapterInfoPresenter;
    private BookmarkListPresenter bookmarkPresenter;
    private CatalogRequest catalogPresenter;
    private FavoritePresenter favoritePresenter;
    /**
     * Raw list holding BookmarkItem objects. It is replaced each time a bookmark reply parses, and
     * findBookmarkId scans it.
     */
    private ArrayList bookmarkList;
    /**
     * Position sent with a new bookmark: BookmarkLoginCallback sets it to chapterNum raised to at
     * least 1, and findBookmarkId matches list items against this same value.
     */
    private int chapterIndex;
    private RecentReadList recentlyReadRecorder;
    MaskingImageView maskImageView;
    String contentId;
    private String bigLogoUrl;
    /**
     * Path of the issue's file: either the finished download found by loadContentState or the path
     * carried in a parsed part content reply. RootLayoutListener and OrderResultHandler open it.
     */
    private String localFilePath;
    String pageId;
    /**
     * Purchase offer taken from a 2016 reply and passed to ChapterProductInfo as
     * CONTENT_PRODUCT_INFO; readIntentExtras clears it for each new issue.
     */
    private ChapterProductInfoData productInfo;
    /**
     * Price that ChapterProductInfo returned with result 2. When the next 2016 offer carries the
     * same price, the chapter is bought without showing that screen again; reloadContent clears
     * it.
     */
    private String productPrice;
    String productId;
    private String qualityFlag;
    /**
     * When set, a successful chapter info reply (request 2) shows dialog 1 instead of reloading
     * the state, and is then cleared; handleError also clears it.
     */
    private boolean pendingDialog;
    private int counter;
    private String simsi;
    private String stoken;
    BookInfoPresenter bookInfoPresenter;
    private ComicSubscribePresenter orderPresenter;
    /**
     * Set on a Back key-down in this activity, so that only a matching key-up leads on to
     * exitWithBookmarkPrompt.
     */
    private boolean backKeyPressed;
    public Context context;
    public ConfirmDialog readAgainDialog;
    public ConfirmDialog readAgainQuestionDialog;
    public ConfirmDialog updateDialog;
    public String bookName;
    private final int baseRequestCode;
    public FrameLayout rootLayout;
    public ToolsBar toolsBar;
    ScrollableIndicatorBar indicatorBar;
    public Dialog progressDialog;
    ReaderBookmarkHelper bookmarkDialogHelper;
    protected BottomMenuBar loadingView;
    protected View dialogView;
    /**
     * Written by onToolsVisibilityChanged and toggleFullScreen; showLoadingDialog passes its value
     * as the last argument of LoadingDialog.show.
     */
    public boolean toolsVisible;
    /**
     * Chapter number taken from the intent, where 0 or below becomes -1. It is the first part of
     * the "number,flag" request parameter and the place helper.open starts from.
     */
    public int chapterNum;
    public int lastChapterNum;
    int displayMode;
    int retries;
    private String progressPercent;
    /**
     * Starts at 24. changeFontSize and updateFontSizeButtons clamp it to 12..35, and onResume
     * reloads it from AppSettings.
     */
    int fontSize;
    int textColor;
    int backgroundColor;
    /**
     * Starts at 0 until onResume loads it from AppSettings. changeBrightness and
     * updateBrightnessButtons clamp it to 30..255, and the window gets it as brightness / 255.
     */
    int brightness;
    float brightnessLevel;
    boolean nightMode;
    /**
     * saveReadingState does its work only while this is set.
     */
    private boolean firstLoad;
    private boolean bsViewFlag;
    boolean pageTurned;
    private boolean hasNextPage;
    public boolean useVolumeKeys;
    public int retryCount;
    /**
     * Set by loadContentState to the opposite of "a finished download with an existing file was
     * found". When set, the issue comes from the server, and many branches test it.
     */
    public boolean inShelf;
    protected ChapterInfo partContent;
    /**
     * Whether a reservation has already been confirmed. It keeps the success toast from showing
     * twice and gates the 2053 case of handleReserveStatus.
     */
    private boolean reserved;
    public boolean isLocal;
    public boolean isOnline;
    /**
     * When set, the next sendChapterInfoRequestWithParams ends its parameter with ",1" and clears
     * the flag. loadContentState sets it, and an offline reader sets it on every call.
     */
    public boolean requestInfoFlag;
    public boolean statusFlag;
    private boolean updateFlag;
    /**
     * True while ChapterProductInfo is open for result; onNewIntent closes that screen first when
     * this is set.
     */
    private boolean awaitingResult;
    private final int requestCodeDefault;
    protected String bookmarkId;
    /**
     * Set through setPendingReturn; while it is set, reloadIfPending rereads the intent and the
     * state.
     */
    private boolean pendingReturn;
    boolean contentLoaded;
    /**
     * Content ids favourited during this session. The list is created on the first successful add,
     * and exitWithBookmarkPrompt checks it alongside FavoriteDatabase.
     */
    List favoriteIds;
    String trackPageName;
    /**
     * Set first thing in onDestroy; after that, handleResult returns at once.
     */
    private boolean finishing;
    /**
     * Part content failures in a row. The third failure makes the reader give up with a toast;
     * loadContentState and the other statuses of request 3 reset it.
     */
    int errorCount;
    /**
     * Receives the replies of most presenters and passes them to handleResult through
     * ResultHandler.
     */
    Handler handler;
    MoreView moreView;
    /**
     * Wired in onCreate to the indicator's reset button.
     */
    protected View.OnClickListener pageTurnListener;
    LoginCallback readerLoginCallback;
    LoginCallback resumeLoginCallback;
    /**
     * Run by LoginHelper.login after a 9009 status; it sends the part content request again.
     */
    public LoginCallback loginCallback;
    /**
     * These three are wired in onCreate to the more panel's recommend, score and ticket buttons,
     * in that order.
     */
    protected View.OnClickListener prevClickListener;
    protected View.OnClickListener nextClickListener;
    protected View.OnClickListener menuClickListener;
    LoginCallback moreViewLoginCallback;
    LoginCallback ticketLoginCallback;
    protected View.OnClickListener bookmarkClickListener;
    LoginCallback bookmarkLoginCallback;
    protected View.OnClickListener shareClickListener;
    protected View.OnClickListener commentClickListener;
    LoginCallback commentLoginCallback;
    public BottomBarListener toolsBarListener;
    ReaderDialogListener dialogListener;
    ConfirmDialog confirmDialog;
    private View.OnClickListener menuListener;
    LoginCallback menuLoginCallback;
    /**
     * Receives the replies of BookInfoPresenter and ComicSubscribePresenter and passes them to
     * handleResultPartContent through OrderResultHandler.
     */
    private Handler presenterHandler;
    LoginCallback orderLoginCallback;
    /**
     * Display panel whose font and brightness buttons get enabled or disabled at the ends of their
     * ranges.
     */
    ButtonStateController buttonStateController;
    
    /**
     * Resets the per-load state and works out where the issue comes from. A downloaded file sets
     * localFilePath and makes inShelf false, which shows the title; otherwise localFilePath stays
     * null and inShelf is true. With a network, a RecentReadList and a RecentlyReadTask are
     * created for this issue, and the task takes its record from RecentlyReadCallback. Nothing is
     * opened here: RootLayoutListener and OrderResultHandler act on the fields this method sets.
     */
    final void loadContentState() {
        this.errorCount = 0;
        this.isOnline = false;
        // Makes the next parameter string end in ",1".
        this.requestInfoFlag = true;
        this.localFilePath = null;
        final DownloadData downloadData = new DownloadDatabase(this.context).queryByContentId(this.contentId);
        boolean downloaded;
        // All four checks must pass. Example: a record with status 3 whose file was deleted gives
        // downloaded false, so inShelf becomes true and the issue is requested from the server.
        if (downloadData != null && !UrlChecker.isEmpty(downloadData.filePath) && new File(downloadData.filePath).exists() && downloadData.status == 3) {
            this.localFilePath = downloadData.filePath;
            downloaded = true;
        }
        else {
            downloaded = false;
        }
        this.inShelf = !downloaded;
        if (!this.inShelf) {
            this.toolsBar.onTitleShow();
        }
        else {
            this.toolsBar.onTitleHide();
        }
        // The recent-read bookkeeping is skipped entirely without a network.
        if (NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
            this.recentlyReadRecorder = new RecentReadList(this, this.contentId, this.handler);
            new RecentlyReadTask(this, new RecentlyReadCallback(this));
        }
        if (this.bookName != null && this.toolsBar != null) {
            this.toolsBar.titleBar.setBookName(this.bookName);
        }
        Logger.debug(MagazineReader.logTag, "mPath = " + this.localFilePath);
    }
    
    /**
     * Reads the issue's extras, from pendingIntent when onNewIntent left one and from getIntent()
     * otherwise, then normalizes them. Example: CHAPTER_NUM_TAG 0 becomes -1, an empty PAGE_ID_TAG
     * becomes "-99" and a missing BLOCK_ID_TAG becomes "-1". productInfo is cleared first so that
     * an offer for the previous issue cannot be reused.
     */
    private void readIntentExtras() {
        this.productInfo = null;
        Intent intent;
        if (this.pendingIntent != null) {
            intent = this.pendingIntent;
        }
        else {
            intent = this.getIntent();
        }
        this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
        this.bookName = intent.getStringExtra("BOOKNAME_TAG");
        this.chapterNum = intent.getIntExtra("CHAPTER_NUM_TAG", -1);
        this.bsViewFlag = intent.getBooleanExtra("BSVIEW_FLAG", false);
        this.bigLogoUrl = intent.getStringExtra("BIG_LOGO_TAG");
        if (this.bigLogoUrl != null && this.bigLogoUrl.startsWith("http://")) {
            final DownloadPluginTask downloadPluginTask = new DownloadPluginTask(this, this.handler, DownloadAction.DOWNLOAD_IMAGE_HTTP);
            final Bundle bundle = new Bundle();
            bundle.putString("url", this.bigLogoUrl);
            downloadPluginTask.sendRequest(bundle);
        }
        if (this.chapterNum <= 0) {
            this.chapterNum = -1;
        }
        this.lastChapterNum = -1;
        this.pageId = intent.getStringExtra("PAGE_ID_TAG");
        if (this.pageId == null || this.pageId.equals("")) {
            this.pageId = "-99";
        }
        this.blockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (this.blockId == null || this.blockId.equals("")) {
            this.blockId = "-1";
        }
        // Cleared last, so later calls fall back to getIntent(); onNewIntent has already set that
        // to the same intent.
        this.pendingIntent = null;
    }
    
    /**
     * Scans the whole list for an item whose content id equals contentId, ignoring case, and whose
     * position equals chapterIndex. Each match overwrites bookmarkId, so the last match wins; with
     * no match, bookmarkId keeps its previous value, which may be null. The 3124 branch of request
     * 4 calls this before asking for the bookmark to be updated.
     */
    private String findBookmarkId() {
        for (int i = 0; i < this.bookmarkList.size(); ++i) {
            final String itemContentId = ((BookmarkItem)this.bookmarkList.get(i)).getContentId();
            final int itemChapterIndex = ((BookmarkItem)this.bookmarkList.get(i)).getPosition();
            if (this.contentId != null && itemContentId != null && this.contentId.equalsIgnoreCase(itemContentId) && this.chapterIndex == itemChapterIndex) {
                this.bookmarkId = ((BookmarkItem)this.bookmarkList.get(i)).getBookmarkId();
            }
        }
        return this.bookmarkId;
    }
    
    /**
     * Dismisses the dialog and drops the reference, so a second call does nothing.
     */
    private void dismissProgressDialog() {
        if (this.progressDialog != null) {
            this.progressDialog.dismiss();
            this.progressDialog = null;
        }
    }
    
    /**
     * Leaves the reader. It first offers to put the issue on the shelf when the reader is online,
     * the issue is not downloaded (inShelf), and it is in neither favoriteIds nor
     * FavoriteDatabase. Every other case finishes at once. The Back key and the LEAVEREADERPAGE
     * button both come here.
     */
    final void exitWithBookmarkPrompt() {
        if (this.isOnline && this.inShelf && (this.favoriteIds == null || this.contentId == null || !this.favoriteIds.contains(this.contentId)) && !FavoriteDatabase.getInstance(this.context).contains(this.contentId)) {
            (this.confirmDialog = new ConfirmDialog(getInstance(), 2)).setMessage(R.string.abstract_addshelfbookmark).setPositiveButton(R.string.abstract_addshelfbookmark_confirm, new AddShelfConfirmListener(this)).setNegativeButton(R.string.abstract_addshelfbookmark_cancel, new AddShelfCancelListener(this));
            // Back or a touch outside only closes the dialog and leaves the reader open, because
            // only the two buttons' listeners call finish.
            this.confirmDialog.setCancelable(true);
            this.confirmDialog.setCanceledOnTouchOutside(true);
            this.confirmDialog.show();
        }
        else {
            this.finish();
        }
    }
    
    /**
     * Called from onPause when online. While firstLoad is set, and the book name is known, a
     * network is up and the user is logged in, it sends a bookmark list request with position 0
     * and the msisdn header. As in the other requests here, the content id also serves as the
     * chapter id.
     */
    final void saveReadingState() {
        if (this.firstLoad) {
            if (this.bookName != null) {
                if (NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
                    LoginManager.getInstance(this.context);
                    if (LoginManager.isLoggedIn()) {
                        final Bundle bundle = new Bundle();
                        bundle.putString("contentID", this.contentId);
                        bundle.putString("chapterID", this.contentId);
                        bundle.putInt("position", 0);
                        bundle.putInt("isResponse", 0);
                        final HashMap<String, String> hashMap = new HashMap<String, String>();
                        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
                        bundle.putSerializable("hesders", hashMap);
                        this.bookmarkPresenter.sendRequest(bundle);
                    }
                }
            }
            if (!FavoriteDatabase.getInstance(this.context).contains(this.contentId) && this.favoriteIds != null && this.contentId != null) {
                this.favoriteIds.contains(this.contentId);
            }
        }
    }
    
    private void updateCatalogLayout() {
        if (this.isOnline && this.toolsBar == null) {}
    }
    
    /**
     * Synchronized on the class. Returns the reader stored by onCreate, or null before that and
     * after that reader's onDestroy.
     */
    public static synchronized MagazineReader getInstance() {
        return MagazineReader.instance;
    }
    
    /**
     * Shows the error dialog for the status with a retry that resends the request through resend.
     * When an error dialog is already showing, none is added, so repeated failures do not stack
     * dialogs. Example: request 8 failing with 9002 gives a retry that calls sendBuyRequest.
     */
    private void retryAfterLayoutCheck(final int request, final String status) {
        this.dismissProgressDialog();
        if (!ErrorDialog.isShowing(this)) {
            new ErrorDialog(this).show(status, new RequestRetryListener(this, request));
        }
    }
    
    /**
     * Takes the part content from the bundle built by OrderResultHandler. For XML, the tree is
     * parsed into partContent, released, and localFilePath, hasNextPage and qualityFlag are copied
     * from the result; OrderResultHandler then opens localFilePath. A non-XML bundle without
     * "filename" only logs and dismisses the progress dialog, and one with a filename changes
     * nothing.
     */
    private void onPartContentReceived(final Bundle bundle) {
        final boolean isXml = bundle.getBoolean("isXML");
        Logger.info(MagazineReader.logTag, "MagazineReader.OnGetPartContentSucceed() entered, isXML=" + isXml);
        if (isXml) {
            final ResponseTree responseTree = (ResponseTree)bundle.getSerializable("doc");
            ChapterInfoParser.getInstance();
            this.partContent = ChapterInfoParser.parse(responseTree);
            if (responseTree != null) {
                // The tree is released once parsed, as at the other parse sites, and is not used
                // after this point.
                responseTree.release();
            }
            this.localFilePath = this.partContent.getFilePath();
            this.hasNextPage = this.partContent.hasNextPage();
            this.qualityFlag = this.partContent.getQualityFlag();
        }
        else if (bundle.getString("filename") == null) {
            Logger.error(MagazineReader.logTag, "MagzineReader.OnGetPartContentSucceed(), isXMl= false, dataPath=null");
            this.dismissProgressDialog();
        }
    }
    
    /**
     * Steps fontSize by 2 within 12..35, then saves it and refreshes the button states. Example:
     * 34 + 2 = 36 is clamped to 35; 13 - 2 = 11 is raised to 12. For any other button type the
     * current size is only saved again. The tracking event is sent before the change.
     */
    static void changeFontSize(final MagazineReader reader, final ReaderButtonType type) {
        int size = reader.fontSize;
        switch (type) {
            case FONTDECREASE: {
                reader.startTrackOKEvent("rmz_display", "rmzd_worldSmall", reader.trackPageName);
                size -= 2;
                reader.fontSize = Math.max(size, 12);
                reader.logVmagStyle();
                break;
            }
            case FONTINCREASE: {
                reader.startTrackOKEvent("rmz_display", "rmzd_worldBig", reader.trackPageName);
                size += 2;
                reader.fontSize = Math.min(size, 35);
                reader.logVmagStyle();
                break;
            }
            default: {
                break;
            }
        }
        // Saved on every call, even when the type changed nothing.
        AppSettings.setFontSize(reader.fontSize);
        AppSettings.save();
        reader.updateFontSizeButtons();
    }
    
    public static void setProductType(final String productType) {
        MagazineReader.productType = productType;
    }
    
    /**
     * Opens ChapterProductInfo for result with request code 0, and onActivityResult handles its
     * return. The parameter is chapterNum followed by ",1" when offline or ",0" when online; for
     * example, chapterNum -1 online gives "-1,0". The request code argument goes in as
     * REQUEST_TAG, and awaitingResult marks the screen as open so onNewIntent can close it.
     */
    private void openChapterInfo(final int requestCode) {
        final String string = String.valueOf(this.chapterNum);
        String s;
        if (!this.isOnline) {
            s = new StringBuilder(String.valueOf(string)).append(",1").toString();
        }
        else {
            s = new StringBuilder(String.valueOf(string)).append(",0").toString();
        }
        final Intent intent = new Intent(this, ChapterProductInfo.class);
        intent.putExtra("CONTENT_ID_TAG", this.contentId);
        intent.putExtra("CATALOG_ID_TAG", "3");
        intent.putExtra("CHAPTER_ID_TAG", "-1");
        intent.putExtra("REQUEST_PARAMETER_TAG", s);
        intent.putExtra("CHAPTER_FIRST_NUM_TAG", this.chapterNum);
        intent.putExtra("CONTENT_TYPE_TAG", "3");
        intent.putExtra("REQUEST_TAG", requestCode);
        intent.putExtra("CONTENT_PRODUCT_INFO", this.productInfo);
        this.awaitingResult = true;
        super.startActivityForResult(intent, 0);
    }
    
    /**
     * Steps brightness by 30 within 30..255, applies it to this activity's window as a 0..1
     * fraction and saves it. Example: 240 + 30 = 270 is clamped to 255, giving 1.0; 0 - 30 = -30
     * is raised to 30, giving 30 / 255, about 0.118.
     */
    static void changeBrightness(final MagazineReader reader, final ReaderButtonType type) {
        int level = reader.brightness;
        final WindowManager.LayoutParams attributes = reader.getWindow().getAttributes();
        switch (type) {
            case LIGHTDOWN: {
                reader.startTrackOKEvent("rmz_display", "rmzd_lightDecrease", reader.trackPageName);
                level -= 30;
                level = Math.max(level, 30);
                break;
            }
            case LIGHTUP: {
                reader.startTrackOKEvent("rmz_display", "rmzd_lightIncrease", reader.trackPageName);
                level += 30;
                level = Math.min(level, 255);
                break;
            }
            default: {
                break;
            }
        }
        reader.brightness = level;
        reader.updateBrightnessButtons();
        // WindowManager.LayoutParams.screenBrightness takes a value from 0 to 1, hence the
        // division by 255 in float arithmetic.
        attributes.screenBrightness = level / 255.0F;
        reader.getWindow().setAttributes(attributes);
        AppSettings.setBrightness(reader.brightness);
        AppSettings.save();
    }
    
    public static void setPromotionType(final String promotionType) {
        MagazineReader.promotionType = promotionType;
    }
    
    /**
     * Asks ChapterListPresenter for the issue's chapter info. ResultHandler maps that presenter's
     * code to request 2 for handleResult. The content id doubles as the chapter id, the page id is
     * fixed at "-1" and the catalog id is null. handleError and resend (for request 2) call this.
     */
    public final void sendChapterInfoRequest() {
        final Bundle bundle = new Bundle();
        bundle.putString("catalogId", (String)null);
        bundle.putString("contentId", this.contentId);
        bundle.putString("chapterId", this.contentId);
        bundle.putString("pageId", "-1");
        bundle.putString("blockId", this.blockId);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        Logger.info(MagazineReader.logTag, "MagazineReader.sendGetChapterInfoRequest() send request");
        this.chapterInfoPresenter.sendRequest(bundle);
    }
    
    /**
     * Sends the content id, a null catalog id and the msisdn header through CatalogRequest; its
     * reply arrives on handler.
     */
    public final void sendCatalogRequest() {
        final Bundle bundle = new Bundle();
        bundle.putString("catalogId", (String)null);
        bundle.putString("contentId", this.contentId);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        this.catalogPresenter.sendRequest(bundle);
    }
    
    /**
     * Subscribes to the issue's package using the static catalogId and promotionType, plus
     * counter, simsi and stoken. OrderLoginCallback runs it after login, and resend calls it again
     * for request 11.
     */
    public final void sendOrderRequest() {
        final Bundle bundle = new Bundle();
        bundle.putString("catalogId", MagazineReader.catalogId);
        bundle.putInt("counter", this.counter);
        bundle.putString("simsi", this.simsi);
        bundle.putString("stoken", this.stoken);
        bundle.putString("promotionType", MagazineReader.promotionType);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        this.subscribePresenter.sendRequest(bundle);
    }
    
    /**
     * Switches the skin and the reading colours. With night mode on, the night skin is loaded and,
     * when that succeeds, stored and announced by broadcast; a failed load only logs. With night
     * mode off, the default skin is restored only when the night skin is the stored one. The
     * colours are set either way, then each widget that exists is refreshed. onCreate,
     * toggleNightMode and onResume (when the setting changed) call this.
     */
    private void applyNightMode(final boolean mIsNightMode) {
        if (mIsNightMode) {
            if (ThemeResources.loadSkin("com.renvilia.reader.skin.night")) {
                AppSettings.setSkinName("com.renvilia.reader.skin.night");
                this.context.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
            }
            else {
                Logger.debug(MagazineReader.logTag, "no night package now");
            }
        }
        else if (AppSettings.getSkinName().equalsIgnoreCase("com.renvilia.reader.skin.night")) {
            ThemeResources.loadSkin("");
            AppSettings.setSkinName("default");
            this.context.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
        }
        if (mIsNightMode) {
            // -16777216 is 0xFF000000, opaque black.
            this.backgroundColor = -16777216;
            this.textColor = -12434110;
            // The tip about the missing night skin appears only when the field is on, the skin
            // still fails to load, and the tip state in AppSettings is 0.
            if (this.nightMode && !ThemeResources.loadSkin("com.renvilia.reader.skin.night") && AppSettings.getNightSkinTipState() == 0) {
                new NightModeTipDialog("0101").showDialog(this.getSupportFragmentManager(), "dialog");
            }
        }
        else {
            this.backgroundColor = -2368549;
            this.textColor = -11913167;
        }
        // Each widget is null-checked, so the call does no harm when one of them has not been
        // built.
        if (this.toolsBar != null) {
            this.toolsBar.bottomBar.setDayMode(!this.nightMode);
        }
        if (this.toolsBar != null) {
            this.toolsBar.refreshTheme();
        }
        if (this.buttonStateController != null) {
            this.buttonStateController.applyTheme();
        }
        if (this.moreView != null) {
            this.moreView.updateTextColors();
        }
        if (this.indicatorBar != null) {
            this.indicatorBar.applyThemeColors();
        }
    }
    
    public static void setCatalogId(final String catalogId) {
        MagazineReader.catalogId = catalogId;
    }
    
    // Returns to the start of the magazine and reloads its state.
    static void restartReading(final MagazineReader reader) {
        // Both chapter numbers go back to -1, the same value readIntentExtras gives a missing
        // chapter.
        reader.chapterNum = -1;
        reader.lastChapterNum = -1;
        // The Activity caches managed dialogs, so dialog 1 is removed here; the next showDialog(1)
        // then rebuilds it from the new partContent.
        reader.removeDialog(1);
        reader.pageId = "-22";
        // Emptying the root lets the next layout pass of RootLayoutListener attach the views again
        // and open or request the issue.
        reader.rootLayout.removeAllViews();
        reader.setContentView(reader.rootLayout);
        reader.contentLoaded = false;
        reader.loadContentState();
        if (reader.inShelf) {
            reader.toolsBar.bottomBar.refreshIcons();
        }
        // Cleared after loadContentState, which does not touch it, so the old titles no longer
        // feed the dialogs.
        reader.partContent = null;
    }
    
    /**
     * Handles a reservation or buy reply by its numeric status. 0 toasts success once and reloads.
     * 2017 marks the issue reserved without a toast and reloads. 2053 opens ChapterProductInfo
     * only when already reserved. 9002 and 9003 offer a retry of request 8 (sendBuyRequest). 9009
     * starts login, and 2049 toasts and finishes. -1 and -2 toast a failure, and any other status
     * clears reserved and toasts its message. Request 8 of handleResult and the last branch of
     * handleResultPartContent lead here.
     */
    private void handleReserveStatus(final String status) {
        switch (UrlChecker.parseInt(status, -1)) {
            default: {
                this.reserved = false;
                Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                break;
            }
            case -2:
            case -1: {
                Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_failed), 0).show();
                break;
            }
            case 2053: {
                // Acts only when an earlier reply already marked the reservation, and clears the
                // mark so that it acts once.
                if (this.reserved) {
                    this.openChapterInfo(3);
                    this.reserved = false;
                }
                break;
            }
            case 9002:
            case 9003: {
                this.retryAfterLayoutCheck(8, status);
                break;
            }
            case 9009: {
                this.dismissProgressDialog();
                LoginHelper.login(this, this.loginCallback);
                break;
            }
            case 2017: {
                this.reserved = true;
                this.loadContentState();
                break;
            }
            case 0: {
                if (!this.reserved) {
                    Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_success), 0).show();
                    this.reserved = true;
                }
                this.loadContentState();
                break;
            }
            case 2049: {
                this.reserved = false;
                Toast.makeText((Context)this, (CharSequence)this.getString(R.string.server_response_2049), 1).show();
                this.finish();
                break;
            }
        }
    }
    
    /**
     * Flips night mode, stores it in AppSettings, applies it at once and returns the new state.
     */
    static boolean toggleNightMode(final MagazineReader reader) {
        reader.nightMode = !reader.nightMode;
        AppSettings.setNightMode(reader.nightMode);
        AppSettings.save();
        reader.applyNightMode(reader.nightMode);
        return reader.nightMode;
    }
    
    static void skipIndicatorUpdate() {}
    
    static void skipToolsBarUpdate() {}
    
    /**
     * The next sendOrderRequest then sends a null promotionType.
     */
    static void clearPromotionType() {
        MagazineReader.promotionType = null;
    }
    
    static void markPageTurned(final MagazineReader reader) {
        reader.pageTurned = true;
    }
    
    /**
     * Prepares for a fresh issue. It clears the remembered price and the loaded flag, goes full
     * screen, empties the root so that RootLayoutListener opens the issue again, rereads the
     * intent extras and reloads the bottom bar. Callers run loadContentState afterwards, because
     * that method queries the contentId that readIntentExtras sets here.
     */
    private void reloadContent() {
        this.productPrice = null;
        this.contentLoaded = false;
        // 1024 is WindowManager.LayoutParams.FLAG_FULLSCREEN, set in both the value and the mask.
        this.getWindow().setFlags(1024, 1024);
        this.rootLayout.removeAllViews();
        this.setContentView((View)this.rootLayout);
        this.readIntentExtras();
        if (this.bookName != null && this.toolsBar != null) {
            this.toolsBar.titleBar.setBookName(this.bookName);
        }
        this.loadingView.reload();
    }
    
    /**
     * Code 0 is ignored. A 401 is retried through ErrorRetryManager while retryCount stays under
     * 3: the first and second 401 retry and return, and the third falls through to the general
     * path. retryCount is not reset in this method. On the general path, a downloaded issue with a
     * network asks for chapter info again; otherwise the reader closes and ErrorActivityLauncher
     * handles the code.
     */
    @Override
    public final void handleError(final int errorCode) {
        Logger.info(MagazineReader.logTag, "MagazineReader.handleError(), errorCode=" + errorCode + " , type=");
        if (errorCode == 0) {
            return;
        }
        if (errorCode == 401) {
            ++this.retryCount;
            if (this.retryCount < 3) {
                if (getInstance() != null) {
                    ErrorRetryManager.getInstance().retry(this.contentId, this, false);
                }
                return;
            }
        }
        // !inShelf means a downloaded issue, so only a downloaded issue with a network goes back
        // to the server for chapter info.
        if (getInstance() != null && !this.inShelf && NetworkChecker.getInstance(this.context).isNetworkAvailable()) {
            this.sendChapterInfoRequest();
            this.pendingDialog = false;
        }
        else {
            if (getInstance() != null) {
                this.finish();
            }
            ErrorActivityLauncher.from((Activity)this.context).handleError(errorCode);
        }
    }
    
    /**
     * Moves the page indicator; does nothing once onDestroy has dropped it.
     */
    public final void updateScrollPosition(final int scrollPage, final int currentPage) {
        if (this.indicatorBar != null) {
            this.indicatorBar.setCurrentPage(currentPage);
            this.indicatorBar.setScrollPage(scrollPage);
        }
    }
    
    /**
     * Handles replies routed through OrderResultHandler. For a downloaded issue, only status 0
     * matters, and it reloads the state. Otherwise, request 3 (the part content) is dispatched on
     * its status. For any other request, 0 and 2017 mark the reservation and take the part
     * content, 9002 and 9003 offer a retry, and everything else goes to handleReserveStatus.
     */
    public final void handleResultPartContent(final String status, final int request, final Bundle bundle, final Object data) {
        Logger.info(MagazineReader.logTag, "MagzineReader.handleResultPartContent(), request=" + request + ", status=" + status);
        if (!this.inShelf) {
            if ("0".equalsIgnoreCase(status)) {
                this.loadContentState();
            }
        }
        else if (request == 3) {
            switch (UrlChecker.parseInt(status, -1)) {
                default: {
                    this.dismissProgressDialog();
                    Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                    if (!this.isOnline) {
                        this.finish();
                    }
                    break;
                }
                case -2:
                case -1:
                // -1, -2 and 7071 are retried through an error dialog twice. The third failure in
                // a row resets the count, shows a toast and closes an offline reader. Example:
                // errorCount 0 to 1 shows a dialog, 1 to 2 shows a dialog, and 2 to 3 shows the
                // toast.
                case 7071: {
                    ++this.errorCount;
                    if (this.errorCount < 3) {
                        if (!ErrorDialog.isShowing(this)) {
                            new ErrorDialog(this).show(status, new PartContentRetryListener(this));
                        }
                    }
                    else {
                        this.errorCount = 0;
                        this.dismissProgressDialog();
                        Toast.makeText((Context)this, (CharSequence)this.getString(R.string.network_error_hint), 0).show();
                        if (!this.isOnline) {
                            this.finish();
                        }
                    }
                    break;
                }
                case 9009: {
                    this.errorCount = 0;
                    this.dismissProgressDialog();
                    LoginHelper.login(this, this.loginCallback);
                    break;
                }
                // A purchase offer. When its price equals the productPrice from the last
                // ChapterProductInfo result, the chapter is bought at once; otherwise that screen
                // opens. The data is read only when the bundle is marked as XML.
                case 2016: {
                    this.errorCount = 0;
                    if (bundle != null && bundle.getBoolean("isXML")) {
                        final ChapterProductInfoData productInfo = (ChapterProductInfoData)data;
                        if (productInfo != null) {
                            this.productInfo = productInfo;
                            this.productId = this.productInfo.getProductId();
                            final String price = this.productInfo.price;
                            // equals(null) is false, so without a remembered price the offer
                            // screen always opens.
                            if (price != null && price.equals(this.productPrice)) {
                                this.sendBuyChapterRequest();
                            }
                            else {
                                this.openChapterInfo(3);
                            }
                        }
                    }
                    break;
                }
                case 0: {
                    this.errorCount = 0;
                    this.onPartContentReceived(bundle);
                    break;
                }
                case 2049: {
                    Toast.makeText((Context)this, (CharSequence)this.getString(R.string.server_response_2049), 1).show();
                    this.finish();
                    break;
                }
            }
        }
        else if ("0".equalsIgnoreCase(status)) {
            if (!this.reserved) {
                Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_success), 0).show();
                this.reserved = true;
            }
            this.onPartContentReceived(bundle);
        }
        else if ("2017".equalsIgnoreCase(status)) {
            this.reserved = true;
            this.onPartContentReceived(bundle);
        }
        else if (status != null && (status.equalsIgnoreCase("9002") || status.equalsIgnoreCase("9003"))) {
            this.retryAfterLayoutCheck(request, status);
        }
        else {
            this.handleReserveStatus(status);
        }
    }
    
    public final void setPendingReturn(final boolean pendingReturn) {
        this.pendingReturn = pendingReturn;
    }
    
    /**
     * Dispatch for the replies that ResultHandler passes on. Nothing happens after onDestroy or
     * for requests 0, 1 and 5. Request 68 stores the bookmark list. For the others, a null status
     * shows the default error and finishes, which is the only case that returns false. -1, 7071,
     * 9002 and 9003 offer a retry of the same request, 9009 starts login, and -2 toasts and
     * finishes. Only after these checks is the request matched to its own branch.
     */
    public final boolean handleResult(final String status, final int request, final Object data) {
        boolean result = true;
        Logger.info(MagazineReader.logTag, "MagazineReader.handleResult(request=" + request + "), entered");
        if (!this.finishing && request != 0 && request != 1 && request != 5) {
            if (request == 68) {
                final ResponseTree responseTree = (ResponseTree)data;
                if (status != null && status.equals("0")) {
                    BookmarkParser.getInstance();
                    this.bookmarkList = BookmarkParser.parse(responseTree);
                    responseTree.release();
                }
                // contentLoaded is set even when the bookmark list reply failed.
                this.contentLoaded = true;
                this.updateCatalogLayout();
            }
            else {
                Logger.info(MagazineReader.logTag, "MagazineReader.handleResult(request=" + request + "), response status =" + status);
                if (status == null) {
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    new ErrorDialog(this).showDefaultError();
                    this.finish();
                    result = false;
                }
                else if (status != null && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071") || status.equalsIgnoreCase("9002") || status.equalsIgnoreCase("9003")) && request != 5) {
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    this.dismissProgressDialog();
                    if (!ErrorDialog.isShowing(this)) {
                        new ErrorDialog(this).show(status, new ResultRetryListener(this, request));
                    }
                }
                else if (status != null && "9009".equals(status)) {
                    LoginHelper.login(this, this.loginCallback);
                }
                else if (status.equals("-2") && request != 5) {
                    if (this.progressDialog != null) {
                        this.progressDialog.dismiss();
                    }
                    Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                    this.finish();
                }
                else if (request == 2) {
                    this.dismissProgressDialog();
                    switch (UrlChecker.parseInt(status, -1)) {
                        default: {
                            new ErrorDialog(this).showDefaultError();
                            this.finish();
                            break;
                        }
                        case -2: {
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                            this.finish();
                            break;
                        }
                        case -1:
                        case 7071: {
                            this.retryAfterLayoutCheck(request, status);
                            break;
                        }
                        // With null data, status 0 does nothing beyond the dismissal above.
                        case 0: {
                            if (data != null) {
                                final ResponseTree responseTree = (ResponseTree)data;
                                ChapterInfoParser.getInstance();
                                this.partContent = ChapterInfoParser.parse(responseTree);
                                if (responseTree != null) {
                                    responseTree.release();
                                }
                                // A reply that does not parse counts as a format error; an online
                                // reader stays open after the toast.
                                if (this.partContent == null) {
                                    Toast.makeText(this.context, (CharSequence)this.getString(R.string.format_error), 0).show();
                                    if (!this.isOnline) {
                                        this.finish();
                                    }
                                }
                                else {
                                    this.hasNextPage = this.partContent.hasNextPage();
                                    this.qualityFlag = this.partContent.getQualityFlag();
                                    // pendingDialog turns this reply into the end-of-issue dialog
                                    // instead of a reload, and is used once.
                                    if (this.pendingDialog) {
                                        this.showDialog(1);
                                        this.pendingDialog = false;
                                    }
                                    else {
                                        this.loadContentState();
                                    }
                                }
                            }
                            break;
                        }
                        // ResultHandler already parsed the offer; openChapterInfo receives request
                        // 2 as its REQUEST_TAG.
                        case 2016: {
                            final ChapterProductInfoData productInfo = (ChapterProductInfoData)data;
                            if (productInfo != null) {
                                this.productInfo = productInfo;
                                this.openChapterInfo(request);
                            }
                            break;
                        }
                        case 9009: {
                            LoginHelper.login(this, this.loginCallback);
                            break;
                        }
                    }
                }
                else if (request == 8) {
                    this.handleReserveStatus(status);
                }
                else if (request == 11) {
                    switch (UrlChecker.parseInt(status, -1)) {
                        default: {
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                            break;
                        }
                        case -2:
                        case -1: {
                            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_failed), 0).show();
                            break;
                        }
                        case 2049: {
                            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.server_response_2049), 1).show();
                            this.finish();
                            break;
                        }
                        case 2027: {
                            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.subscribe_catalog_limit_non_cm_user), 1).show();
                            this.finish();
                            break;
                        }
                        case 7086: {
                            Toast.makeText((Context)this, (CharSequence)this.getString(R.string.subscribe_catalog_failed), 1).show();
                            this.finish();
                            break;
                        }
                        case 9002:
                        case 9003: {
                            this.retryAfterLayoutCheck(11, status);
                            break;
                        }
                        case 9009: {
                            this.dismissProgressDialog();
                            LoginHelper.login(this, this.loginCallback);
                            break;
                        }
                        case 0: {
                            this.sendBroadcast(new Intent("com.melderio.client.BOUTIQUEMONTHDETAIL_NEW"));
                            if (ChapterProductInfo.getInstance() != null) {
                                if ("3".equals(MagazineReader.productType) || "4".equals(MagazineReader.productType)) {
                                    Toast.makeText((Context)this, (CharSequence)(String.valueOf(this.getString(R.string.boutique_reserve_success1)) + ChapterProductInfo.getInstance().getProductName() + this.getString(R.string.boutique_reserve_success2)), 0).show();
                                }
                                else {
                                    Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_success), 0).show();
                                }
                            }
                            else {
                                Toast.makeText((Context)this, (CharSequence)this.getString(R.string.boutique_reserve_success), 0).show();
                            }
                            this.loadContentState();
                            break;
                        }
                    }
                }
                else if (request == 6) {
                    this.dismissProgressDialog();
                    if (this.isOnline && this.toolsBar != null) {
                        switch (UrlChecker.parseInt(status, -1)) {
                            default: {
                                Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                                break;
                            }
                            case -2: {
                                Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                                this.finish();
                                break;
                            }
                            case 7018: {
                                final ConfirmDialog confirmDialog = new ConfirmDialog(this, 1);
                                confirmDialog.setMessage(R.string.abstract_favoriate_full).setPositiveButton(R.string.button_confirm, new FavoriteFullListener(this, confirmDialog)).show();
                                break;
                            }
                            case 9009: {
                                LoginHelper.login(this, this.loginCallback);
                                break;
                            }
                            case 2019: {
                                final Bundle bundle = new Bundle();
                                bundle.putString("contentID", this.contentId);
                                this.favoritePresenter.sendRequest(bundle);
                                break;
                            }
                            case 0: {
                                Toast.makeText((Context)this, (CharSequence)(String.valueOf(this.getString(R.string.abstract_favoriate_toast)) + this.getString(R.string.success)), 0).show();
                                if (this.favoriteIds == null) {
                                    this.favoriteIds = new ArrayList();
                                }
                                if (this.contentId != null && !this.favoriteIds.contains(this.contentId)) {
                                    this.favoriteIds.add(this.contentId);
                                }
                                this.toolsBar.setCollected(true);
                                break;
                            }
                        }
                    }
                }
                else if (request == 83) {
                    this.dismissProgressDialog();
                    if (this.isOnline && this.toolsBar != null) {
                        if (!status.equalsIgnoreCase("0")) {
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                        }
                        else if (this.toolsBar != null) {
                            if (this.contentId != null && this.favoriteIds != null) {
                                this.favoriteIds.remove(this.contentId);
                            }
                            this.toolsBar.setCollected(false);
                            Toast.makeText((Context)this, (CharSequence)(String.valueOf(this.getString(R.string.abstract_delete_favoriate_toast)) + this.getString(R.string.success)), 0).show();
                        }
                    }
                }
                else if (request == 4) {
                    final ResponseTree responseTree2 = (ResponseTree)data;
                    switch (UrlChecker.parseInt(status, -1)) {
                        default: {
                            this.dismissProgressDialog();
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                            break;
                        }
                        case -2: {
                            this.dismissProgressDialog();
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                            this.finish();
                            break;
                        }
                        case 9009: {
                            this.dismissProgressDialog();
                            LoginHelper.login(this, this.loginCallback);
                            break;
                        }
                        case 3124: {
                            if (responseTree2 != null) {
                                BookmarkParser.getInstance();
                                this.bookmarkList = BookmarkParser.parse(responseTree2);
                                responseTree2.release();
                            }
                            // bookmarkId may be left from an earlier search, or null, when no item
                            // has this content id and chapterIndex.
                            this.findBookmarkId();
                            final BookmarkUpdatePresenter bookmarkUpdatePresenter = new BookmarkUpdatePresenter(this, this.handler);
                            final Bundle bundle2 = new Bundle();
                            bundle2.putString("bookmarkId", this.bookmarkId);
                            bookmarkUpdatePresenter.sendRequest(bundle2);
                            break;
                        }
                        // A 3125 status means a bookmark stands at this place already. Confirming
                        // in BookmarkOverwriteListener only shows the page as bookmarked.
                        case 3125: {
                            this.dismissProgressDialog();
                            final ConfirmDialog confirmDialog2 = new ConfirmDialog(this, 1);
                            confirmDialog2.setMessage(R.string.abstract_addbookmark_overwrite).setPositiveButton(R.string.button_confirm, new BookmarkOverwriteListener(this, confirmDialog2)).show();
                            break;
                        }
                        case 0: {
                            this.dismissProgressDialog();
                            if (responseTree2 != null) {
                                BookmarkParser.getInstance();
                                this.bookmarkList = BookmarkParser.parse(responseTree2);
                                responseTree2.release();
                            }
                            this.toolsBar.setBookmarked(true);
                            Toast.makeText(this.context, (CharSequence)this.getString(R.string.abstract_addbookmark_from_bs_successed), 0).show();
                            break;
                        }
                        case 3109: {
                            this.dismissProgressDialog();
                            break;
                        }
                    }
                }
                else if (request == 38) {
                    this.dismissProgressDialog();
                    switch (UrlChecker.parseInt(status, -1)) {
                        default: {
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 0).show();
                            break;
                        }
                        case 0: {
                            Toast.makeText(this.context, (CharSequence)this.getString(R.string.delete_bookmark_sucess), 0).show();
                            if (this.isOnline && this.toolsBar != null) {
                                this.toolsBar.setBookmarked(false);
                            }
                            break;
                        }
                    }
                }
                else if (request == 69) {
                    this.dismissProgressDialog();
                    if ("0".equalsIgnoreCase(status)) {
                        Toast.makeText((Context)this, (CharSequence)this.getString(R.string.magazine_reserveupdate_success), 0).show();
                    }
                    else {
                        Toast.makeText((Context)this, (CharSequence)this.getString(R.string.magazine_reserveupdate_fail), 0).show();
                    }
                    this.finish();
                }
                else if (request == 15) {
                    this.dismissProgressDialog();
                    final ResponseTree responseTree3 = (ResponseTree)data;
                    this.dismissProgressDialog();
                    switch (UrlChecker.parseInt(status, -1)) {
                        default: {
                            Toast.makeText((Context)this, (CharSequence)ErrorMessages.getMessage(status), 1).show();
                            break;
                        }
                        case 0: {
                            TicketParser.getInstance();
                            final MonthTicketInfo ticketInfo = TicketParser.parseSubmitResult(responseTree3);
                            if (responseTree3 != null && ticketInfo != null) {
                                Toast.makeText((Context)this, R.string.submit_minthly_ticket_successed, 1).show();
                            }
                            else {
                                Toast.makeText((Context)this, R.string.network_error_hint, 1).show();
                            }
                            break;
                        }
                        case 7107: {
                            // Any exception while parsing or building the dialog lands in the
                            // catch, which only closes the progress dialog and prints the trace.
                            try {
                                TicketParser.getInstance();
                                final MonthTicketInfo shortageInfo = TicketParser.parseShortageResult(responseTree3);
                                if (responseTree3 != null && shortageInfo != null) {
                                    final String ticketId = shortageInfo.getTicketCode();
                                    final String ticketName = shortageInfo.getTitle();
                                    final MonthTicketDialog monthTicketDialog = new MonthTicketDialog(this);
                                    this.registerSkinView(monthTicketDialog);
                                    monthTicketDialog.setConfirmListener(new MonthTicketListener(this, ticketId, ticketName, monthTicketDialog));
                                    // Each "$" in the message is replaced by the book name.
                                    monthTicketDialog.setMessage(this.getString(R.string.need_buy_month_ticket).replace("$", this.bookName));
                                    monthTicketDialog.show();
                                }
                                else {
                                    Toast.makeText((Context)this, R.string.network_error_hint, 1).show();
                                }
                            }
                            catch (Exception ex) {
                                this.dismissProgressDialog();
                                ex.printStackTrace();
                            }
                            break;
                        }
                    }
                }
            }
        }
        return result;
    }
    
    /**
     * Buys the chapter through ComicSubscribePresenter, whose reply reaches
     * handleResultPartContent through presenterHandler. The parameter is built as in
     * openChapterInfo: chapterNum followed by ",1" offline or ",0" online. Nothing is sent once
     * onDestroy has dropped the presenter.
     */
    public final void sendBuyChapterRequest() {
        final String string = String.valueOf(this.chapterNum);
        String s;
        if (!this.isOnline) {
            s = new StringBuilder(String.valueOf(string)).append(",1").toString();
        }
        else {
            s = new StringBuilder(String.valueOf(string)).append(",0").toString();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("productId", this.productId);
        bundle.putString("contentId", this.contentId);
        bundle.putString("chapterId", "-1");
        bundle.putString("parameters", s);
        bundle.putString("version", ChannelConfig.version);
        bundle.putString("catalogId", (String)null);
        bundle.putInt("counter", this.counter);
        bundle.putString("simsi", this.simsi);
        bundle.putString("stoken", this.stoken);
        bundle.putString("verifyCode", (String)null);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        if (this.orderPresenter != null) {
            this.orderPresenter.sendRequest(bundle);
        }
    }
    
    /**
     * Buys one copy of productId through BuyPresenter, with the content id, counter, simsi, stoken
     * and the msisdn header. resend calls it again for request 8.
     */
    public final void sendBuyRequest() {
        final Bundle bundle = new Bundle();
        bundle.putString("productId", this.productId);
        bundle.putString("contentId", this.contentId);
        bundle.putString("chapterId", "-1");
        bundle.putString("fascicleId", (String)null);
        bundle.putString("catalogId", (String)null);
        bundle.putInt("count", 1);
        bundle.putInt("counter", this.counter);
        bundle.putString("simsi", this.simsi);
        bundle.putString("stoken", this.stoken);
        bundle.putString("verifyCode", (String)null);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        this.productOrderPresenter.sendRequest(bundle);
    }
    
    /**
     * Key code 82 is KEYCODE_MENU and action 0 is ACTION_DOWN. A menu key-down is tracked and
     * never passed to super, and it returns true only when the reader is online and the loading
     * view is hidden. The menu key-up and every other key go to super.
     */
    @Override
    public boolean dispatchKeyEvent(final KeyEvent keyEvent) {
        boolean handled;
        if (keyEvent.getKeyCode() == 82 && keyEvent.getAction() == 0) {
            this.startTrackOKEvent("rmz_click_menu", "rmzcm_click_menu", this.trackPageName);
            handled = this.isOnline && (this.loadingView == null || !this.loadingView.isShown());
        }
        else {
            handled = super.dispatchKeyEvent(keyEvent);
        }
        return handled;
    }
    
    /**
     * toolsVisible is set to true just before the test, so each call dismisses any popup, hides
     * both bars and sets the full-screen flag.
     */
    public final void toggleFullScreen() {
        this.ensureToolsBar();
        this.toolsVisible = true;
        if (this.toolsVisible) {
            this.toolsBar.dismissPopup();
            this.toolsBar.titleBar.setVisibility(8);
            this.toolsBar.bottomBar.setVisibility(8);
        }
        else {
            this.toolsBar.titleBar.setVisibility(0);
            this.toolsBar.bottomBar.setVisibility(0);
        }
        if (this.toolsVisible) {
            this.getWindow().setFlags(1024, 1024);
        }
        else {
            this.getWindow().clearFlags(1024);
        }
    }
    
    protected final void ensureToolsBar() {
        if (this.isOnline && this.toolsBar == null) {}
    }
    
    /**
     * The dialog is kept in progressDialog so that dismissProgressDialog and the result branches
     * can close it; its last argument follows toolsVisible.
     */
    public final void showLoadingDialog() {
        if (this.toolsVisible) {
            this.progressDialog = LoadingDialog.show(this, this.getString(R.string.boutique_reserve_progress_info), true, true);
        }
        else {
            this.progressDialog = LoadingDialog.show(this, this.getString(R.string.boutique_reserve_progress_info), true, false);
        }
    }
    
    /**
     * Logs the night mode under its own tag after each font size change.
     */
    public final void logVmagStyle() {
        Logger.debug("ZM", "setVmagStyle() mIsNightMode = " + this.nightMode);
    }
    
    /**
     * Clamps fontSize to 12..35 and disables the button that would leave the range. Example: 35
     * disables increase, 12 disables decrease, and 24 leaves both enabled.
     */
    public final void updateFontSizeButtons() {
        if (this.fontSize >= 35) {
            this.fontSize = 35;
            this.buttonStateController.setButtonEnabled(ReaderButtonType.FONTINCREASE, false);
        }
        else {
            this.buttonStateController.setButtonEnabled(ReaderButtonType.FONTINCREASE, true);
        }
        if (this.fontSize <= 12) {
            this.fontSize = 12;
            this.buttonStateController.setButtonEnabled(ReaderButtonType.FONTDECREASE, false);
        }
        else {
            this.buttonStateController.setButtonEnabled(ReaderButtonType.FONTDECREASE, true);
        }
    }
    
    /**
     * Clamps brightness to 30..255 and disables the button that would leave the range. Example:
     * 255 disables up, 30 disables down, and 120 leaves both enabled.
     */
    public final void updateBrightnessButtons() {
        if (this.brightness >= 255) {
            this.brightness = 255;
            this.buttonStateController.setButtonEnabled(ReaderButtonType.LIGHTUP, false);
        }
        else {
            this.buttonStateController.setButtonEnabled(ReaderButtonType.LIGHTUP, true);
        }
        if (this.brightness <= 30) {
            this.brightness = 30;
            this.buttonStateController.setButtonEnabled(ReaderButtonType.LIGHTDOWN, false);
        }
        else {
            this.buttonStateController.setButtonEnabled(ReaderButtonType.LIGHTDOWN, true);
        }
    }
    
    /**
     * Only an issue that is not downloaded (inShelf) also reloads the bottom bar.
     */
    public final void refreshReader() {
        if (!this.inShelf) {
            this.updateCatalogLayout();
        }
        else {
            this.updateCatalogLayout();
            this.loadingView.reload();
        }
    }
    
    /**
     * Finishes without the shelf prompt that exitWithBookmarkPrompt shows.
     */
    public final void exitReader() {
        this.finish();
    }
    
    /**
     * Asks BookInfoPresenter for the issue's part content; OrderResultHandler maps that
     * presenter's code to request 3 for handleResultPartContent. The parameter ends in ",1" when
     * requestInfoFlag is set, which also clears it, and in ",0" otherwise; an offline reader sets
     * the flag first. Example online after loadContentState: the first call sends "-1,1" and the
     * next sends "-1,0". RootLayoutListener, ReloginCallback and the default case of resend call
     * this.
     */
    public final void sendChapterInfoRequestWithParams() {
        final String string = String.valueOf(this.chapterNum);
        if (!this.isOnline) {
            this.requestInfoFlag = true;
        }
        String s;
        if (this.requestInfoFlag) {
            s = new StringBuilder(String.valueOf(string)).append(",1").toString();
            this.requestInfoFlag = false;
        }
        else {
            s = new StringBuilder(String.valueOf(string)).append(",0").toString();
        }
        final Bundle bundle = new Bundle();
        bundle.putString("catalogId", "");
        bundle.putString("contentId", this.contentId);
        bundle.putString("chapterId", "-1");
        bundle.putString("parameters", s);
        bundle.putString("version", ChannelConfig.version);
        bundle.putString("pageId", this.pageId);
        bundle.putString("blockId", this.blockId);
        final HashMap<String, String> hashMap = new HashMap<String, String>();
        hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.context).getMsisdn());
        bundle.putSerializable("hesders", hashMap);
        Logger.info(MagazineReader.logTag, "MagazineReader.sendGetChapterInfoRequest() send request");
        this.bookInfoPresenter.sendRequest(bundle);
    }
    
    /**
     * Handles ChapterProductInfo, which was opened with request code 0. Results 1 and 3 reload the
     * bottom bar, then close an offline reader. Result 2 keeps PRODUCT_PRICE so that the next 2016
     * offer at that price is bought directly. Any other result, such as a plain back, only clears
     * awaitingResult.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent intent) {
        if (requestCode == 0) {
            this.awaitingResult = false;
            switch (resultCode) {
                default: {
                    break;
                }
                case 1:
                case 3: {
                    if (this.loadingView != null) {
                        this.loadingView.reload();
                    }
                    if (!this.isOnline) {
                        this.finish();
                    }
                    else {
                        this.ensureToolsBar();
                    }
                    break;
                }
                case 2: {
                    if (intent != null) {
                        this.productPrice = intent.getStringExtra("PRODUCT_PRICE");
                    }
                    break;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    /**
     * Builds the views, wires in the listeners made by the constructor, creates the presenters on
     * their two handlers, then applies night mode, reads the intent and loads the state. Opening
     * the issue waits for RootLayoutListener, which acts when layout finds the root empty.
     */
    @Override
    protected void onCreate(final Bundle bundle) {
        Logger.info(MagazineReader.logTag, "MagazineReader.onCreate() entered");
        // 1 is Window.FEATURE_NO_TITLE. Window features must be requested before any content is
        // set, so this comes before super.onCreate and every setContentView.
        this.requestWindowFeature(1);
        this.getWindow().setFlags(1024, 1024);
        super.onCreate(bundle);
        AppSettings.init(this);
        this.context = this;
        // Stored early so that getInstance already returns this reader during the rest of setup,
        // for example for the dialogs.
        MagazineReader.instance = this;
        ResourceInitializer.getInstance();
        ResourceInitializer.init(this.context);
        if (this.rootLayout == null) {
            this.rootLayout = new FrameLayout((Context)this);
        }
        if (this.maskImageView == null) {
            (this.maskImageView = new MaskingImageView(this)).setLayoutParams(new ViewGroup.LayoutParams(-1, -1));
        }
        // The listeners passed here were created in the constructor, which runs before onCreate,
        // so none of them is null.
        if (this.toolsBar == null) {
            this.toolsBar = new ToolsBar(this);
            this.toolsBar.bottomBar.enableDayMode();
            this.toolsBar.titleBar.setBookmarkClickListener(this.bookmarkClickListener);
            this.toolsBar.titleBar.setMenuListener(this.menuListener);
            this.toolsBar.titleBar.setShareClickListener(this.shareClickListener);
            this.toolsBar.titleBar.setCommentListener(this.commentClickListener);
            this.toolsBar.setListener(this.toolsBarListener);
        }
        if (this.loadingView == null) {
            this.loadingView = new BottomMenuBar(this.context);
        }
        if (this.helper == null) {
            this.helper = new MagazineReaderHelper(this);
        }
        this.nightMode = AppSettings.isNightMode();
        final DisplayMetrics displayMetrics = new DisplayMetrics();
        this.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        (this.indicatorBar = new ScrollableIndicatorBar(this, "3")).setLayoutMetrics(displayMetrics.widthPixels, displayMetrics.density);
        // The reset button, the seek listener and the click listener of the indicator are all set
        // here, once per activity.
        this.indicatorBar.resetButton.setOnClickListener(this.pageTurnListener);
        this.indicatorBar.setSeekListener(new IndicatorSeekListener(this));
        this.indicatorBar.setOnClickListener(new IndicatorClickListener(this));
        (this.moreView = new MoreView(this)).setRecommendClickListener(this.prevClickListener);
        this.moreView.setScoreClickListener(this.nextClickListener);
        this.moreView.setTicketClickListener(this.menuClickListener);
        // Opens the issue once a layout pass finds the root empty; see RootLayoutListener.
        this.rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutListener(this));
        // BookInfoPresenter and ComicSubscribePresenter reply on presenterHandler, and every other
        // presenter replies on handler.
        this.bookInfoPresenter = new BookInfoPresenter(this.context, this.presenterHandler);
        this.orderPresenter = new ComicSubscribePresenter(this.context, this.presenterHandler);
        this.productOrderPresenter = new BuyPresenter(this.context, this.handler);
        this.subscribePresenter = new PromotionPresenter(this.context, this.handler);
        this.chapterPresenter = new FavoritePresenter(this, this.handler);
        this.bookmarkPresenter = new BookmarkListPresenter(this.context, this.handler);
        this.bookmarkActionPresenter = new BookmarkPresenter(this.context, this.handler);
        this.chapterInfoPresenter = new ChapterListPresenter(this.context, this.handler);
        this.catalogPresenter = new CatalogRequest(this.context, this.handler);
        this.favoritePresenter = new FavoritePresenter(this, this.handler);
        // The order matters: colours first, then reloadContent reads the intent and empties the
        // root, then loadContentState uses the contentId just read.
        this.applyNightMode(this.nightMode);
        this.reloadContent();
        this.loadContentState();
    }
    
    static {
        // Static defaults: no product type, catalog or promotion until the setters run.
        MagazineReader.logTag = "MagazineReader";
        MagazineReader.productType = null;
        MagazineReader.catalogId = null;
        MagazineReader.defaultStatus = "1";
        MagazineReader.promotionType = null;
    }
    
    /**
     * Sets the defaults and builds the handlers, listeners and login callbacks. All of these exist
     * before onCreate, which passes them to the views and presenters.
     */
    public MagazineReader() {
        this.baseRequestCode = 1;
        this.rootLayout = null;
        this.toolsBar = null;
        this.indicatorBar = null;
        this.progressDialog = null;
        this.bookmarkDialogHelper = null;
        this.loadingView = null;
        this.dialogView = null;
        this.toolsVisible = true;
        this.chapterNum = -1;
        this.lastChapterNum = -1;
        this.displayMode = 1;
        this.retries = 0;
        this.progressPercent = "0%";
        // Defaults that onResume replaces with the values stored in AppSettings.
        this.fontSize = 24;
        this.textColor = -16777216;
        // Light starting background; applyNightMode in onCreate replaces both colours.
        this.backgroundColor = Color.rgb(222, 227, 247);
        this.brightness = 0;
        this.brightnessLevel = 0.0f;
        this.nightMode = false;
        this.firstLoad = true;
        this.bsViewFlag = false;
        this.pageTurned = false;
        this.hasNextPage = false;
        this.useVolumeKeys = false;
        this.retryCount = 0;
        this.inShelf = false;
        this.partContent = null;
        this.reserved = false;
        this.isLocal = false;
        this.isOnline = false;
        this.requestInfoFlag = false;
        this.statusFlag = false;
        this.updateFlag = false;
        this.awaitingResult = false;
        this.requestCodeDefault = 0;
        this.bookmarkId = null;
        this.pendingReturn = false;
        this.contentLoaded = false;
        this.favoriteIds = null;
        this.trackPageName = "read_magazine";
        this.finishing = false;
        this.errorCount = 0;
        this.handler = new ResultHandler(this);
        this.pageTurnListener = new ResetClickListener(this);
        this.readerLoginCallback = new ReaderLoginCallback(this);
        this.resumeLoginCallback = new ResumeLoginCallback(this);
        this.loginCallback = new ReloginCallback(this);
        this.prevClickListener = new PrevClickListener(this);
        this.nextClickListener = new NextClickListener(this);
        this.menuClickListener = new MenuClickListener(this);
        this.moreViewLoginCallback = new MoreViewLoginCallback(this);
        this.ticketLoginCallback = new TicketLoginCallback(this);
        this.bookmarkClickListener = new BookmarkClickListener(this);
        this.bookmarkLoginCallback = new BookmarkLoginCallback(this);
        this.shareClickListener = new ShareClickListener(this);
        this.commentClickListener = new CommentClickListener(this);
        this.commentLoginCallback = new CommentLoginCallback(this);
        this.toolsBarListener = new MagazineBottomBarListener(this);
        this.dialogListener = new MagazineDialogListener(this);
        this.menuListener = new TitleMenuClickListener(this);
        this.menuLoginCallback = new MenuLoginCallback(this);
        this.presenterHandler = new OrderResultHandler(this);
        this.orderLoginCallback = new OrderLoginCallback(this);
    }
    
    /**
     * Builds managed dialogs for showDialog. Id 1 is the end-of-issue dialog with links to the
     * previous and next issue, id 2 asks whether to read again, and id 3 asks about updates with a
     * checkbox. The Activity caches each dialog after it is first built until removeDialog, which
     * is why restartReading removes dialog 1. Any other id returns null.
     */
    @Override
    protected Dialog onCreateDialog(final int id) {
        ConfirmDialog readAgainDialog = null;
        switch (id) {
            default: {
                readAgainDialog = null;
                break;
            }
            case 1: {
                // dialogView keeps the layout of whichever dialog was built last.
                this.dialogView = LayoutInflater.from((Context)this).inflate(R.layout.alert_dialog_no_title_comic, (ViewGroup)null);
                final TextView contentText = (TextView)this.dialogView.findViewById(R.id.alert_text_content);
                final TextView titleText = (TextView)this.dialogView.findViewById(R.id.alert_text_title2);
                final TextView prevText = (TextView)this.dialogView.findViewById(R.id.alert_text_content_prv);
                final TextView nextText = (TextView)this.dialogView.findViewById(R.id.alert_text_content_next);
                prevText.setFocusable(false);
                nextText.setFocusable(false);
                final TextView finishText = (TextView)this.dialogView.findViewById(R.id.alert_text);
                final ImageView prevFreeImage = (ImageView)this.dialogView.findViewById(R.id.prev_free_image);
                final ImageView nextFreeImage = (ImageView)this.dialogView.findViewById(R.id.next_free_image);
                finishText.setText(R.string.comic_abstract_text_finish);
                titleText.setText(R.string.comic_abstract_text_title2);
                // The issue title comes from partContent, falling back to the book name; with
                // neither, the text is left unchanged.
                if (this.partContent != null && this.partContent.getTitle() != null) {
                    contentText.setText((CharSequence)this.partContent.getTitle());
                }
                else if (this.bookName != null) {
                    contentText.setText((CharSequence)this.bookName);
                }
                // The whole recommendation block stays hidden (the layout's default) when the content
                // has neither a previous nor a next title; with either it shows.
                if (this.partContent != null && (this.partContent.getPrevTitle() != null || this.partContent.getNextTitle() != null)) {
                    ((LinearLayout)this.dialogView.findViewById(R.id.alert_dialog_no_title_layout)).setVisibility(0);
                }
                if (this.partContent != null && this.partContent.getPrevTitle() != null) {
                    prevText.setText(Html.fromHtml("<html><body>" + this.getString(R.string.magzine_recommend_prev) + "       " + this.partContent.getPrevTitle() + "</body></html>"));
                    prevText.setTextColor(this.getResources().getColor(R.color.recomend_block_Color));
                }
                else {
                    ((RelativeLayout)this.dialogView.findViewById(R.id.alert_dialog_text_pre_layout)).setVisibility(8);
                }
                // A free flag of "0" shows the free mark beside that link.
                if (this.partContent != null && this.partContent.getPrevFreeFlag() != null && this.partContent.getPrevFreeFlag().equals("0")) {
                    prevFreeImage.setVisibility(0);
                }
                if (this.partContent != null && this.partContent.getNextFreeFlag() != null && this.partContent.getNextFreeFlag().equals("0")) {
                    nextFreeImage.setVisibility(0);
                }
                // When both flags are present and neither is "0", both marks are hidden and both
                // links wrap their text (-2 is WRAP_CONTENT). A null flag skips this step.
                if (this.partContent != null && this.partContent.getPrevFreeFlag() != null && !this.partContent.getPrevFreeFlag().equals("0") && this.partContent.getNextFreeFlag() != null && !this.partContent.getNextFreeFlag().equals("0")) {
                    prevFreeImage.setVisibility(8);
                    nextFreeImage.setVisibility(8);
                    prevText.getLayoutParams().width = -2;
                    nextText.getLayoutParams().width = -2;
                }
                // Each link gets a click listener only when its title exists, so a hidden link
                // cannot be clicked.
                if (this.partContent != null && this.partContent.getPrevTitle() != null) {
                    prevText.setOnClickListener(new PrevChapterListener(this));
                }
                if (this.partContent != null && this.partContent.getNextTitle() != null) {
                    nextText.setText(Html.fromHtml("<html><body>" + this.getString(R.string.magzine_recommend_next) + "       " + this.partContent.getNextTitle() + "</body></html>"));
                    nextText.setTextColor(this.getResources().getColor(R.color.recomend_block_Color));
                }
                else {
                    ((RelativeLayout)this.dialogView.findViewById(R.id.alert_dialog_text_next_layout)).setVisibility(8);
                }
                if (this.partContent != null && this.partContent.getNextTitle() != null) {
                    nextText.setOnClickListener(new NextChapterListener(this));
                }
                (this.readAgainDialog = new ConfirmDialog(this, 2)).setCustomView(this.dialogView).setPositiveButton(R.string.comic_read_again_button_no, new ReadAgainNoListener(this)).setNegativeButton(R.string.comic_read_again_button_yes, new ReadAgainYesListener(this));
                final WindowManager.LayoutParams attributes = this.readAgainDialog.getWindow().getAttributes();
                this.readAgainDialog.getWindow().setAttributes(attributes);
                attributes.alpha = 0.9f;
                readAgainDialog = this.readAgainDialog;
                break;
            }
            case 2: {
                (this.readAgainQuestionDialog = new ConfirmDialog(this, 2)).setMessage(R.string.magzine_read_again_question).setPositiveButton(R.string.comic_read_again_button_no, new ReadAgainQuestionNoListener(this)).setNegativeButton(R.string.comic_read_again_button_yes, new ReadAgainQuestionYesListener(this));
                final WindowManager.LayoutParams attributes2 = this.readAgainQuestionDialog.getWindow().getAttributes();
                this.readAgainQuestionDialog.getWindow().setAttributes(attributes2);
                attributes2.alpha = 0.9f;
                readAgainDialog = this.readAgainQuestionDialog;
                break;
            }
            case 3: {
                // The checkbox is passed to the text listener and to the button and cancel
                // listeners of the update dialog.
                this.dialogView = LayoutInflater.from((Context)this).inflate(R.layout.update_magziner_dialog, (ViewGroup)null);
                ((TextView)this.dialogView.findViewById(R.id.alert_text)).setText(R.string.magzine_read_update_question);
                final CheckBox checkBox = (CheckBox)this.dialogView.findViewById(R.id.hint_checkbox);
                ((TextView)this.dialogView.findViewById(R.id.hint_textview)).setOnClickListener(new HintTextClickListener(this, checkBox));
                this.updateDialog = new ConfirmDialog(this, 2).setCustomView(this.dialogView).setPositiveButton(R.string.pickcontactsnew_ok, new UpdateConfirmListener(this, checkBox)).setNegativeButton(R.string.magzine_update_cancel, new UpdateCancelListener(this, checkBox));
                this.updateDialog.setOnCancelListener(new UpdateDialogCancelListener(this, checkBox));
                this.updateDialog.setOnKeyListener(new UpdateDialogKeyListener(this));
                final WindowManager.LayoutParams attributes3 = this.updateDialog.getWindow().getAttributes();
                this.updateDialog.getWindow().setAttributes(attributes3);
                attributes3.alpha = 0.9f;
                readAgainDialog = this.updateDialog;
                break;
            }
        }
        return (Dialog)readAgainDialog;
    }
    
    /**
     * Presenters and views are dropped so that late callbacks find nulls, and handleResult ignores
     * late results. The system backlight timeout is restored from settings before the superclass
     * teardown.
     */
    @Override
    protected void onDestroy() {
        this.finishing = true;
        this.helper = null;
        this.loadingView = null;
        this.progressDialog = null;
        if (this.rootLayout != null) {
            this.rootLayout.removeAllViews();
            this.rootLayout = null;
        }
        if (this.toolsBar != null) {
            this.toolsBar.release();
        }
        this.toolsBar = null;
        this.indicatorBar = null;
        this.moreView = null;
        this.dialogView = null;
        this.bookInfoPresenter = null;
        this.orderPresenter = null;
        this.productOrderPresenter = null;
        this.subscribePresenter = null;
        this.chapterPresenter = null;
        this.bookmarkPresenter = null;
        this.bookmarkActionPresenter = null;
        this.chapterInfoPresenter = null;
        this.catalogPresenter = null;
        this.favoritePresenter = null;
        // Clears the static only while it still points here, so a newer reader's instance is not
        // unset.
        if (getInstance() == this) {
            MagazineReader.instance = null;
        }
        // The screen-off timeout is applied from AppSettings before the superclass teardown.
        ScreenTimeoutSetting.apply((Context)this, AppSettings.getScreenOffTimeout());
        super.onDestroy();
    }
    
    /**
     * Back (key code 4, KEYCODE_BACK) is only recorded and consumed here, and onKeyUp acts on it.
     * Every other key goes to super.
     */
    @Override
    public boolean onKeyDown(final int keyCode, final KeyEvent keyEvent) {
        boolean backKeyPressed = true;
        if (keyEvent.getKeyCode() == 4) {
            this.backKeyPressed = backKeyPressed;
        }
        else {
            backKeyPressed = super.onKeyDown(keyCode, keyEvent);
        }
        return backKeyPressed;
    }
    
    /**
     * On Back up, an open read-again, read-again question or update dialog is dismissed first and
     * the press is forgotten. Only with none of them open and a recorded key-down (action 1 is
     * ACTION_UP) does the reader leave through exitWithBookmarkPrompt. A Back up without a
     * key-down here goes to super.
     */
    @Override
    public boolean onKeyUp(final int keyCode, final KeyEvent keyEvent) {
        boolean handled = true;
        if (keyEvent.getKeyCode() == 4) {
            if (this.readAgainDialog != null && this.readAgainDialog.isShowing()) {
                this.readAgainDialog.dismiss();
                this.backKeyPressed = false;
            }
            else if (this.readAgainQuestionDialog != null && this.readAgainQuestionDialog.isShowing()) {
                this.readAgainQuestionDialog.dismiss();
                this.backKeyPressed = false;
            }
            else if (this.updateDialog != null && this.updateDialog.isShowing()) {
                this.updateDialog.dismiss();
                this.backKeyPressed = false;
            }
            else if (keyEvent.getAction() == 1 && this.backKeyPressed) {
                this.backKeyPressed = false;
                this.exitWithBookmarkPrompt();
            }
            else {
                handled = super.onKeyUp(keyCode, keyEvent);
            }
        }
        else {
            handled = super.onKeyUp(keyCode, keyEvent);
        }
        return handled;
    }
    
    @Override
    protected void onNewIntent(final Intent pendingIntent) {
        // finishActivity(0) closes the ChapterProductInfo screen that openChapterInfo started with
        // request code 0.
        if (this.awaitingResult) {
            this.finishActivity(0);
        }
        // This must be stored before reloadContent. readIntentExtras prefers pendingIntent over
        // getIntent(); setIntent keeps the new intent for the rereads after pendingIntent is used.
        this.pendingIntent = pendingIntent;
        this.setIntent(pendingIntent);
        // Dialogs still open from the previous issue are closed before the reload.
        if (this.readAgainDialog != null && this.readAgainDialog.isShowing()) {
            this.readAgainDialog.dismiss();
        }
        if (this.readAgainQuestionDialog != null && this.readAgainQuestionDialog.isShowing()) {
            this.readAgainQuestionDialog.dismiss();
        }
        if (this.updateDialog != null && this.updateDialog.isShowing()) {
            this.updateDialog.dismiss();
        }
        this.reloadContent();
        this.loadContentState();
        super.onNewIntent(pendingIntent);
    }
    
    /**
     * When online, the reading state is saved first; the display settings are written to
     * AppSettings on every pause, and onResume reads them back.
     */
    @Override
    protected void onPause() {
        if (this.isOnline) {
            this.saveReadingState();
        }
        AppSettings.setNightMode(this.nightMode);
        AppSettings.setBrightness(this.brightness);
        AppSettings.setFontSize(this.fontSize);
        AppSettings.save();
        super.onPause();
    }
    
    /**
     * Finishes any live ListeningBookActivity, BookReader, ComicReader or MnPaperReader, so this
     * is the only reader left running. The display settings are then reread from AppSettings, and
     * night mode is applied again only when it differs from the field.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (ListeningBookActivity.getInstance() != null) {
            ListeningBookActivity.getInstance().finish();
        }
        if (BookReader.getInstance() != null) {
            BookReader.getInstance().finish();
        }
        if (ComicReader.getInstance() != null) {
            ComicReader.getInstance().finish();
        }
        if (MnPaperReader.getInstance() != null) {
            MnPaperReader.getInstance().finish();
        }
        if (this.nightMode != AppSettings.isNightMode()) {
            this.nightMode = AppSettings.isNightMode();
            this.applyNightMode(this.nightMode);
        }
        this.fontSize = AppSettings.getFontSize();
        this.brightness = AppSettings.getBrightness();
        this.brightnessLevel = AppSettings.getBrightnessLevel();
        this.useVolumeKeys = AppSettings.isVolumeKeyPaging();
        this.toolsBar.bottomBar.setDayMode(!this.nightMode);
    }
    
    /**
     * Closes the reader when its file lies under external storage, judged by a path prefix test.
     * Example: a path starting with the external storage directory gives a toast and finish. A
     * null path or null storage directory does nothing.
     */
    public final void finishIfOnSdCard() {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (this.localFilePath != null && externalStorageDirectory != null && this.localFilePath.startsWith(externalStorageDirectory.toString())) {
            Toast.makeText((Context)this, R.string.checkout_sdcard_message, 0).show();
            this.finish();
        }
    }
    
    /**
     * Calls SdCardUtil.cleanup only when the file lies under external storage, by the same prefix
     * test as finishIfOnSdCard.
     */
    public final void cleanupSdCardFiles() {
        final File externalStorageDirectory = Environment.getExternalStorageDirectory();
        if (this.localFilePath != null && externalStorageDirectory != null && this.localFilePath.startsWith(externalStorageDirectory.toString())) {
            SdCardUtil.cleanup();
        }
    }
    
    /**
     * With the SD card available, the condition reduces to "not in UMS mode and a network is
     * available"; then the intent and state are reread. Otherwise, in UMS mode or with no network,
     * the UMS toast shows and the reader closes. Without an SD card, nothing happens.
     */
    public final void reloadAfterMount() {
        if (SdCardUtil.isSdCardAvailable()) {
            if (!AppSettings.isUmsMode() && (NetworkChecker.getInstance(this.context).isNetworkAvailable() || AppSettings.isUmsMode())) {
                this.readIntentExtras();
                this.loadContentState();
            }
            else {
                Toast.makeText((Context)this, (CharSequence)this.getString(R.string.download_complete_UMSMode), 1).show();
                this.finish();
            }
        }
    }
    
    /**
     * Rereads the intent and state only while setPendingReturn has set the flag; the flag itself
     * is not cleared here.
     */
    public final void reloadIfPending() {
        if (this.pendingReturn) {
            this.readIntentExtras();
            this.loadContentState();
        }
    }

    /**
     * Opens a screen of another part by name, for this issue, with the extras that screen reads besides.
     */
    static void openScreen(final MagazineReader reader, final String className, final Intent intent) {
        // The target class is given by name, so startActivity throws ActivityNotFoundException
        // when no activity of that name is declared.
        intent.setClassName(reader, className);
        intent.putExtra("CONTENT_ID_TAG", reader.contentId);
        intent.putExtra("BOOKNAME_TAG", reader.bookName);
        reader.startActivity(intent);
    }
    
    /**
     * The sending of the bookmarks, favourites, purchases and chapter info: the chapter info reply
     * is request 2, an offer to buy goes on as its ChapterProductInfoData.
     */
    static final class ResultHandler extends Handler {
        private final MagazineReader reader;
        
        ResultHandler(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void handleMessage(final Message msg) {
            final String status = msg.getData().getString("status");
            // ChapterListPresenter's code is mapped to 2, so handleResult sees chapter info under
            // that number; every other what value passes through unchanged.
            final int request = msg.what == ChapterListPresenter.REQUEST_CODE ? 2 : msg.what;
            // Only a 2016 status carries an offer. Its tree is parsed here, and the offer replaces
            // the tree as the data.
            final Object data = "2016".equals(status) ? ChapterProductInfoData.parse((ResponseTree)msg.obj) : msg.obj;
            this.reader.handleResult(status, request, data);
        }
    }
    
    /**
     * The part content (request 3) and subscription replies: the reply tree goes on as the "doc"
     * of an XML bundle; once the issue's address is known its pages are opened.
     */
    static final class OrderResultHandler extends Handler {
        private final MagazineReader reader;
        
        OrderResultHandler(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void handleMessage(final Message msg) {
            // onDestroy sets helper to null, so replies that arrive late stop here.
            if (this.reader.helper == null) {
                return;
            }
            final String status = msg.getData().getString("status");
            final ResponseTree tree = (ResponseTree)msg.obj;
            final Bundle bundle = new Bundle();
            // isXML is true for any non-null tree.
            bundle.putBoolean("isXML", tree != null);
            bundle.putSerializable("doc", tree);
            // BookInfoPresenter's code is mapped to 3; every other what value, such as a
            // ComicSubscribePresenter reply, keeps its own value.
            final int request = msg.what == BookInfoPresenter.REQUEST_CODE ? 3 : msg.what;
            final Object data = "2016".equals(status) ? ChapterProductInfoData.parse(tree) : tree;
            // Cleared first, so the open below follows only a reply that parsed new part content.
            this.reader.partContent = null;
            this.reader.handleResultPartContent(status, request, bundle, data);
            // The open also needs a file path and a reader that is not finishing; chapterNum tells
            // helper where to start.
            if (this.reader.partContent != null && this.reader.localFilePath != null && !this.reader.isFinishing()) {
                this.reader.helper.open(this.reader.localFilePath, this.reader.chapterNum);
            }
        }
    }
    
    /**
     * Once the reader's root is laid out empty (a new issue or a restart), its views are put back
     * and the issue is opened: a downloaded one from its file, else asked for from the server.
     */
    static final class RootLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
        private final MagazineReader reader;
        
        RootLayoutListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onGlobalLayout() {
            // Returns unless the root is empty and the reader is still alive; reloadContent and
            // restartReading are what empty the root.
            if (this.reader.rootLayout == null || this.reader.helper == null || this.reader.rootLayout.getChildCount() > 0) {
                return;
            }
            this.reader.helper.attachViews();
            // A downloaded file opens directly. Otherwise the part content is requested, and
            // OrderResultHandler opens it when the reply arrives.
            if (!this.reader.inShelf && this.reader.localFilePath != null) {
                this.reader.helper.open(this.reader.localFilePath, this.reader.chapterNum);
            }
            else {
                this.reader.sendChapterInfoRequestWithParams();
            }
        }
    }
    
    /**
     * The buttons of the title bar, the bottom bar and the display panel.
     */
    static final class MagazineBottomBarListener implements BottomBarListener {
        private final MagazineReader reader;
        
        MagazineBottomBarListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onButtonClick(final View view) {
            // Buttons are recognised by a ReaderButtonType tag; a view without one is ignored.
            if (!(view.getTag() instanceof ReaderButtonType)) {
                return;
            }
            final ReaderButtonType type = (ReaderButtonType)view.getTag();
            switch (type) {
                case PROGRESSBUTTON: {
                    this.reader.toolsBar.showPopup(this.reader.indicatorBar, type);
                    break;
                }
                case DISPLAYBUTTON: {
                    // The button states are refreshed before the display panel appears, so a value
                    // at a range end shows its button disabled.
                    this.reader.updateFontSizeButtons();
                    this.reader.updateBrightnessButtons();
                    this.reader.toolsBar.showPopup(this.reader.buttonStateController, type);
                    break;
                }
                case MOREBUTTON: {
                    this.reader.toolsBar.showPopup(this.reader.moreView, type);
                    break;
                }
                case FONTDECREASE:
                case FONTINCREASE: {
                    changeFontSize(this.reader, type);
                    break;
                }
                case LIGHTDOWN:
                case LIGHTUP: {
                    changeBrightness(this.reader, type);
                    break;
                }
                case DAYMODEBUTTON: {
                    toggleNightMode(this.reader);
                    break;
                }
                // Both ADDBOOKMARK and COLLECTION go through LoginHelper.runWithLogin with their
                // callbacks, which send requests 4 and 6.
                case ADDBOOKMARK: {
                    LoginHelper.runWithLogin(this.reader, this.reader.bookmarkLoginCallback);
                    break;
                }
                case COLLECTION: {
                    LoginHelper.runWithLogin(this.reader, this.reader.readerLoginCallback);
                    break;
                }
                case LEAVEREADERPAGE: {
                    this.reader.exitWithBookmarkPrompt();
                    break;
                }
                default: {
                    break;
                }
            }
        }
        
        @Override
        public void onToolbarToggled(final boolean hidden) {
            // Only hiding leads to full screen; the opposite case changes nothing here.
            if (hidden) {
                this.reader.toggleFullScreen();
            }
        }
        
        @Override
        public void onToolsVisibilityChanged(final boolean hidden) {
            // Stores the flag that showLoadingDialog passes on.
            this.reader.toolsVisible = hidden;
        }
    }
    
    /**
     * The indicator was moved to a page (1 for the first).
     */
    static final class IndicatorSeekListener implements SeekListener {
        private final MagazineReader reader;
        
        IndicatorSeekListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onPageChanged(final int page, final int offset) {
            // offset is not used. The page goes straight to helper, which is null after onDestroy.
            if (this.reader.helper != null) {
                this.reader.helper.gotoPage(page);
            }
        }
    }
    
    /**
     * Touches on the indicator stay there.
     */
    static final class IndicatorClickListener implements View.OnClickListener {
        IndicatorClickListener(final MagazineReader reader) {
        }
        
        @Override
        public void onClick(final View view) {
        }
    }
    
    /**
     * The indicator's reset: back to the issue's first page.
     */
    static final class ResetClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ResetClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            if (this.reader.helper != null) {
                this.reader.helper.gotoPage(1);
            }
        }
    }
    
    /**
     * The more panel's recommend button.
     */
    static final class PrevClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        PrevClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            // openScreen adds the issue's content id and name to the intent for the recommend
            // screen.
            openScreen(this.reader, "com.obletec.bplusc.reader.RecommendBook", new Intent());
        }
    }
    
    /**
     * The more panel's score button: rating is given with a comment.
     */
    static final class NextClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        NextClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            // Uses commentLoginCallback, the same action as the title bar's comment button.
            LoginHelper.runWithLogin(this.reader, this.reader.commentLoginCallback);
        }
    }
    
    /**
     * The more panel's monthly ticket button.
     */
    static final class MenuClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        MenuClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            LoginHelper.runWithLogin(this.reader, this.reader.ticketLoginCallback);
        }
    }
    
    /**
     * The title bar's menu: the more panel, for a signed-in user.
     */
    static final class TitleMenuClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        TitleMenuClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            LoginHelper.runWithLogin(this.reader, this.reader.menuLoginCallback);
        }
    }
    
    /**
     * Title bar bookmark button; same action as the bottom bar's ADDBOOKMARK.
     */
    static final class BookmarkClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        BookmarkClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            LoginHelper.runWithLogin(this.reader, this.reader.bookmarkLoginCallback);
        }
    }
    
    /**
     * Title bar share button; after login, MoreViewLoginCallback opens the share screen.
     */
    static final class ShareClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ShareClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            LoginHelper.runWithLogin(this.reader, this.reader.moreViewLoginCallback);
        }
    }
    
    /**
     * Title bar comment button; after login, the comment screen opens for this issue.
     */
    static final class CommentClickListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        CommentClickListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            LoginHelper.runWithLogin(this.reader, this.reader.commentLoginCallback);
        }
    }
    
    /**
     * Bookmarks the page on screen (request 4).
     */
    static final class BookmarkLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        BookmarkLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.showLoadingDialog();
            // chapterNum -1 (no chapter) becomes position 1. findBookmarkId later matches list
            // items against this same value.
            this.reader.chapterIndex = Math.max(this.reader.chapterNum, 1);
            final Bundle bundle = new Bundle();
            bundle.putString("contentID", this.reader.contentId);
            bundle.putString("chapterID", this.reader.contentId);
            bundle.putInt("position", this.reader.chapterIndex);
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.reader.context).getMsisdn());
            bundle.putSerializable("hesders", hashMap);
            this.reader.bookmarkActionPresenter.sendRequest(bundle);
        }
    }
    
    /**
     * Adds the issue to the account's favourites (request 6).
     */
    static final class ReaderLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        ReaderLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.showLoadingDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("contentID", this.reader.contentId);
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.reader.context).getMsisdn());
            bundle.putSerializable("hesders", hashMap);
            // The request 6 branch of handleResult closes the loading dialog opened here.
            this.reader.favoritePresenter.sendRequest(bundle);
        }
    }
    
    /**
     * Signed in: the issue's state is read again.
     */
    static final class ResumeLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        ResumeLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.loadContentState();
        }
    }
    
    /**
     * Signed in again after 9009: the part content is asked for again.
     */
    static final class ReloginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        ReloginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.sendChapterInfoRequestWithParams();
        }
    }
    
    static final class MoreViewLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        MoreViewLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            // Opens the share screen by class name, with a list tag taken from BSView, besides the
            // extras openScreen adds.
            openScreen(this.reader, "com.obletec.bplusc.reader.ui.ShareWeiboActivity", new Intent().putExtra("WEIBO_LIST_TAG", BSView.SHARE_SINA));
        }
    }
    
    /**
     * Votes with a monthly ticket for this issue (request 15).
     */
    static final class TicketLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        TicketLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.showLoadingDialog();
            final Bundle bundle = new Bundle();
            bundle.putString("contentId", this.reader.contentId);
            bundle.putInt("type", 1);
            final HashMap<String, String> hashMap = new HashMap<String, String>();
            hashMap.put("x-obletec-msisdn", LoginManager.getInstance(this.reader.context).getMsisdn());
            bundle.putSerializable("hesders", hashMap);
            // A new MonthTicketPresenter is built for each vote, replying on handler; type 1 is
            // sent as given.
            new MonthTicketPresenter(this.reader, this.reader.handler).sendRequest(bundle);
        }
    }
    
    static final class CommentLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        CommentLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            // Opens the comment screen with CONTENTID besides the extras openScreen adds.
            openScreen(this.reader, "com.obletec.bplusc.reader.ui.CommentIssue", new Intent().putExtra("CONTENTID", this.reader.contentId));
        }
    }
    
    static final class MenuLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        MenuLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            // Shows the same popup as the bottom bar's MOREBUTTON.
            this.reader.toolsBar.showPopup(this.reader.moreView, ReaderButtonType.MOREBUTTON);
        }
    }
    
    /**
     * Subscribes the monthly package (catalog) of the issue.
     */
    static final class OrderLoginCallback implements LoginCallback {
        private final MagazineReader reader;
        
        OrderLoginCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void execute() {
            this.reader.sendOrderRequest();
        }
    }
    
    /**
     * No ticket left: the ticket on sale is offered on its buying screen.
     */
    static final class MonthTicketListener implements View.OnClickListener {
        private final MagazineReader reader;
        private final String ticketId;
        private final String ticketName;
        private final MonthTicketDialog dialog;
        
        MonthTicketListener(final MagazineReader reader, final String ticketId, final String ticketName, final MonthTicketDialog dialog) {
            this.reader = reader;
            this.ticketId = ticketId;
            this.ticketName = ticketName;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(final View view) {
            // The ticket code and title from the 7107 reply go to the buying screen as TICKETCODE
            // and PRICEDESC.
            this.dialog.dismiss();
            final Intent intent = new Intent();
            intent.setClassName(this.reader, "com.obletec.bplusc.reader.BuyMonthticket");
            intent.putExtra("CONTENT_ID_TAG", this.reader.contentId);
            intent.putExtra("TICKETCODE", this.ticketId);
            intent.putExtra("PRICEDESC", this.ticketName);
            this.reader.startActivity(intent);
        }
    }
    
    /**
     * The error dialog of a request: try it again, or give up (an issue not shown yet closes).
     */
    static final class ResultRetryListener implements ResendRequestListener {
        private final MagazineReader reader;
        private final int request;
        
        ResultRetryListener(final MagazineReader reader, final int request) {
            this.reader = reader;
            this.request = request;
        }
        
        @Override
        public void resendRequest(final boolean need) {
            resend(this.reader, this.request, need);
        }
    }
    
    /**
     * Same routing as ResultRetryListener; retryAfterLayoutCheck builds this one.
     */
    static final class RequestRetryListener implements ResendRequestListener {
        private final MagazineReader reader;
        private final int request;
        
        RequestRetryListener(final MagazineReader reader, final int request) {
            this.reader = reader;
            this.request = request;
        }
        
        @Override
        public void resendRequest(final boolean need) {
            resend(this.reader, this.request, need);
        }
    }
    
    /**
     * Routes a retry by request code: 2 resends chapter info, 8 the buy, 11 the subscription, and
     * every other code, including 3, the part content request with parameters. When need is false
     * the user gave up, so an offline reader closes and an online one stays. Example: request 6
     * failing with -1 and then retried sends sendChapterInfoRequestWithParams.
     */
    static void resend(final MagazineReader reader, final int request, final boolean need) {
        if (!need) {
            if (!reader.isOnline) {
                reader.finish();
            }
            return;
        }
        switch (request) {
            case 2: {
                reader.sendChapterInfoRequest();
                break;
            }
            case 8: {
                reader.sendBuyRequest();
                break;
            }
            case 11: {
                reader.sendOrderRequest();
                break;
            }
            default: {
                reader.sendChapterInfoRequestWithParams();
                break;
            }
        }
    }
    
    /**
     * The error dialog of the part content: try again, or give up.
     */
    static final class PartContentRetryListener implements ResendRequestListener {
        private final MagazineReader reader;
        
        PartContentRetryListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void resendRequest(final boolean need) {
            // Request 3 falls to resend's default case, which sends the part content request
            // again.
            resend(this.reader, 3, need);
        }
    }
    
    /**
     * Closes the favourites-full notice; the reader argument is not kept.
     */
    static final class FavoriteFullListener implements View.OnClickListener {
        private final ConfirmDialog dialog;
        
        FavoriteFullListener(final MagazineReader reader, final ConfirmDialog dialog) {
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(final View view) {
            this.dialog.dismiss();
        }
    }
    
    /**
     * A bookmark stands at this place already: it stays as it is.
     */
    static final class BookmarkOverwriteListener implements View.OnClickListener {
        private final MagazineReader reader;
        private final ConfirmDialog dialog;
        
        BookmarkOverwriteListener(final MagazineReader reader, final ConfirmDialog dialog) {
            this.reader = reader;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(final View view) {
            this.dialog.dismiss();
            if (this.reader.toolsBar != null) {
                this.reader.toolsBar.setBookmarked(true);
            }
        }
    }
    
    /**
     * Leaving: the issue is put on the shelf first.
     */
    static final class AddShelfConfirmListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        AddShelfConfirmListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.confirmDialog.dismiss();
            // Stored as type 3, with the content id and book name also used as the chapter id and
            // name, plus the large logo, chapterNum and progressPercent; then the reader closes.
            FavoriteDatabase.getInstance(this.reader.context).addFavorite(this.reader.contentId, this.reader.bookName, 3, this.reader.contentId, this.reader.bookName, null, this.reader.bigLogoUrl, this.reader.chapterNum, this.reader.progressPercent);
            this.reader.finish();
        }
    }
    
    /**
     * Leaving without putting the issue on the shelf.
     */
    static final class AddShelfCancelListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        AddShelfCancelListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.confirmDialog.dismiss();
            this.reader.finish();
        }
    }
    
    /**
     * The issue is read: not again, the reader closes.
     */
    static final class ReadAgainNoListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ReadAgainNoListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainDialog.dismiss();
            this.reader.exitReader();
        }
    }
    
    /**
     * The issue is read: again from its first page.
     */
    static final class ReadAgainYesListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ReadAgainYesListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainDialog.dismiss();
            restartReading(this.reader);
        }
    }
    
    /**
     * "No" on the read-again question: the reader closes.
     */
    static final class ReadAgainQuestionNoListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ReadAgainQuestionNoListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainQuestionDialog.dismiss();
            this.reader.exitReader();
        }
    }
    
    /**
     * "Yes" on the read-again question: restartReading reopens the issue from its start.
     */
    static final class ReadAgainQuestionYesListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        ReadAgainQuestionYesListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainQuestionDialog.dismiss();
            restartReading(this.reader);
        }
    }
    
    /**
     * The end-of-issue dialog's link to the previous issue.
     */
    static final class PrevChapterListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        PrevChapterListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainDialog.dismiss();
            // The previous issue's id and title become the new intent's CONTENT_ID_TAG and
            // BOOKNAME_TAG through openIssue.
            openIssue(this.reader, this.reader.partContent.getPrevChapterId(), this.reader.partContent.getPrevTitle());
        }
    }
    
    /**
     * The end-of-issue dialog's link to the next issue.
     */
    static final class NextChapterListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        NextChapterListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.readAgainDialog.dismiss();
            // The next issue's id and title become the new intent's CONTENT_ID_TAG and
            // BOOKNAME_TAG through openIssue.
            openIssue(this.reader, this.reader.partContent.getNextChapterId(), this.reader.partContent.getNextTitle());
        }
    }
    
    /**
     * Another issue of the magazine replaces this one (the reader takes it as a new intent).
     */
    static void openIssue(final MagazineReader reader, final String issueId, final String title) {
        final Intent intent = new Intent(reader, MagazineReader.class);
        intent.putExtra("CONTENT_ID_TAG", issueId);
        intent.putExtra("BOOKNAME_TAG", title);
        // With FLAG_ACTIVITY_SINGLE_TOP, while this reader is on top of its task the intent goes
        // to onNewIntent instead of starting a second reader.
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        reader.startActivity(intent);
    }
    
    /**
     * The update question's hint text ticks its box.
     */
    static final class HintTextClickListener implements View.OnClickListener {
        private final CheckBox checkBox;
        
        HintTextClickListener(final MagazineReader reader, final CheckBox checkBox) {
            this.checkBox = checkBox;
        }
        
        @Override
        public void onClick(final View view) {
            // Tapping the text toggles the box, the same as tapping the box itself.
            this.checkBox.toggle();
        }
    }
    
    /**
     * New issues are wanted: the magazine's package is subscribed.
     */
    static final class UpdateConfirmListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        UpdateConfirmListener(final MagazineReader reader, final CheckBox checkBox) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.updateDialog.dismiss();
            // The subscription runs after login through OrderLoginCallback.
            LoginHelper.runWithLogin(this.reader, this.reader.orderLoginCallback);
        }
    }
    
    /**
     * The update question's cancel button: the reader closes.
     */
    static final class UpdateCancelListener implements View.OnClickListener {
        private final MagazineReader reader;
        
        UpdateCancelListener(final MagazineReader reader, final CheckBox checkBox) {
            this.reader = reader;
        }
        
        @Override
        public void onClick(final View view) {
            this.reader.updateDialog.dismiss();
            this.reader.exitReader();
        }
    }
    
    /**
     * Cancelling the update question other than by its buttons, for example by touching outside
     * it, also closes the reader.
     */
    static final class UpdateDialogCancelListener implements DialogInterface.OnCancelListener {
        private final MagazineReader reader;
        
        UpdateDialogCancelListener(final MagazineReader reader, final CheckBox checkBox) {
            this.reader = reader;
        }
        
        @Override
        public void onCancel(final DialogInterface dialog) {
            this.reader.exitReader();
        }
    }
    
    /**
     * Back on the update question leaves the reader.
     */
    static final class UpdateDialogKeyListener implements DialogInterface.OnKeyListener {
        private final MagazineReader reader;
        
        UpdateDialogKeyListener(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public boolean onKey(final DialogInterface dialog, final int keyCode, final KeyEvent event) {
            // Consumes Back on key-up: the dialog is dismissed and the reader closes. Other keys
            // and actions return false and are left to the dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
                this.reader.exitReader();
                return true;
            }
            return false;
        }
    }
    
    /**
     * Told when one of the reader's dialogs is answered.
     */
    interface ReaderDialogListener extends DialogInterface.OnClickListener {
    }
    
    /**
     * A dialog answered: it goes.
     */
    static final class MagazineDialogListener implements ReaderDialogListener {
        MagazineDialogListener(final MagazineReader reader) {
        }
        
        @Override
        public void onClick(final DialogInterface dialog, final int which) {
            dialog.dismiss();
        }
    }
    
    /**
     * The issue opened heads the reading history.
     */
    static final class RecentlyReadCallback implements RecentlyReadTask.Callback {
        private final MagazineReader reader;
        
        RecentlyReadCallback(final MagazineReader reader) {
            this.reader = reader;
        }
        
        @Override
        public DownloadData getRecord() {
            // A fresh record on each call, with content type "3", the content id and book name
            // doubling as the chapter id and name, and the large logo address.
            final DownloadData record = new DownloadData();
            record.contentId = this.reader.contentId;
            record.contentName = this.reader.bookName;
            record.contentType = "3";
            record.chapterId = this.reader.contentId;
            record.chapterName = this.reader.bookName;
            record.bigLogo = this.reader.bigLogoUrl;
            return record;
        }
    }
}
