/*
 * Plays one audiobook chapter at a time, either streamed from a server URL or from a finished
 * download, through the shared Player that ListeningBookApplication holds. onCreate builds the
 * presenters, views and broadcast receivers, and loadIntentData with loadDownloadedChapter chooses
 * local or online mode. initMediaPlayer then plays the file or requests chapter info, whose reply
 * reaches handleResult through PresenterHandler. Every chapter switch disables the controls, calls
 * syncChapterInfo so edits land on the controller's ChapterInfo, then plays locally or requests
 * info, and updatePlayInfo re-enables the controls when the player reports back.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookmarkSyncer;
import com.obletec.bplusc.bookshelf.BookshelfHelper;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.FavoriteDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BookSubscribePresenter;
import com.obletec.bplusc.presenter.BookmarkListPresenter;
import com.obletec.bplusc.presenter.BookmarkPresenter;
import com.obletec.bplusc.presenter.BookmarkSubmitPresenter;
import com.obletec.bplusc.presenter.BookmarkUpdatePresenter;
import com.obletec.bplusc.presenter.CatalogDownloadPresenter;
import com.obletec.bplusc.presenter.ChapterInfoPresenter;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.PromotionPresenter;
import com.obletec.bplusc.presenter.YDConfig;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.model.PlaybackSource;
import com.obletec.bplusc.presenter.parser.BookmarkItem;
import com.obletec.bplusc.presenter.parser.BookmarkParser;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ChapterListView;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.GuideDialog;
import com.obletec.bplusc.reader.ListeningBookCallback;
import com.obletec.bplusc.reader.ListeningBookReaderView;
import com.obletec.bplusc.reader.ReaderLifecycle;
import com.obletec.bplusc.reader.TitleBar;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.BlockItem;
import com.obletec.bplusc.upgrade.UpgradeDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class ListeningBookActivity extends CMActivity implements ListeningBookCallback
{
	/**
	 * Static, so it records across instances whether a playerReceiver is registered; onCreate and
	 * onDestroy unregister only while it is true, which keeps the same receiver from being
	 * unregistered twice.
	 */
	private static boolean receiverRegistered;
	/**
	 * Most recently created activity, returned by getInstance. It is set in onCreate, and in
	 * loadIntentData and onResume when empty, and cleared in onDestroy, so callers must expect
	 * null once the screen is gone.
	 */
	static ListeningBookActivity instance;
	/**
	 * Set through setBoutiqueType before the screen opens; onReserveSuccess picks the longer
	 * success message, which names the product, only for the values "3" and "4".
	 */
	private static String boutiqueType = null;
	/**
	 * Sent unchanged with the catalog subscription request; being static, it carries over to every
	 * later instance until it is set again.
	 */
	private static String promotionType = null;
	/**
	 * Catalog that sendSubscribeCatalogRequest subscribes; like the other static settings it is
	 * shared by all instances.
	 */
	static String catalogId = null;
	private static final int HIGHLIGHT_COLOR = Color.argb(255, 97, 155, 215);
	ListeningPopupMenu listeningPopupMenu;
	/**
	 * Volume and rate panel. Its volume field mirrors the music stream volume and is kept in step
	 * by the volume keys, vertical drags and onResume.
	 */
	ListeningBookVoiceBar voiceBar;
	private BookshelfHelper bookshelfHelper;
	private LinearLayout listenLayout;
	SeekBar progressSeekBar;
	Button playButton;
	TextView currentTimeView;
	TextView totalTimeView;
	ImageView loadingView;
	private AnimationDrawable loadingAnimation;
	private Button volumeButton;
	Button prevButton;
	Button nextButton;
	private Button listButton;
	/**
	 * Vertical volume bar at the right edge, shown while the volume changes and hidden by
	 * VoiceBarHandler one second after the last change.
	 */
	RelativeLayout verticalVoiceBar;
	private GestureDetector gestureDetector;
	VerticalSeekBar verticalSeekBar;
	/**
	 * Index into playbackSources of the stream being played, set by setupRateOptions and
	 * switchRate; initMediaPlayer reads it when it adopts the controller's chapter from the
	 * bookshelf.
	 */
	int chapterIndex;
	/**
	 * Target handed to the controller's seekTo when a gesture drag ends: on the seek bar's 0..1000
	 * scale for streamed chapters and in milliseconds for downloaded ones, as scrollProgress sets
	 * it.
	 */
	long seekTarget;
	/**
	 * True while end-of-chapter dialog 1 exists. onCreateDialog sets it; every chapter switch
	 * clears it and calls removeDialog(1), so the old dialog is not shown again for the new
	 * chapter.
	 */
	boolean finishDialogShowing;
	/**
	 * Intent being read by loadIntentData; it is null again once that call finishes.
	 */
	private Intent initialIntent;
	/**
	 * Auto-play prompt from showContinueListenDialog; if it is still open when a chapter ends,
	 * onCreateDialog answers it with yes and saves that.
	 */
	ConfirmDialog continueListenDialog;
	Context context;
	TitleBar titleBar;
	private ListeningBookTimer timerView;
	/**
	 * File size in bytes of the streamed chapter; divided by PlaybackSpeed.bytesPerMs it gives
	 * totalDuration.
	 */
	long fileSize;
	/**
	 * Stream URL, or the local file path once loadDownloadedChapter finds a finished download for
	 * the chapter.
	 */
	String sourceUrl;
	String contentId;
	/**
	 * Passed through unchanged to the product screen and to the content subscription request.
	 */
	private String fetchRemaining;
	String chapterId;
	/**
	 * Chapter the user asked for, through the intent or the chapter list; the product screen uses
	 * it when neither a next nor a previous chapter request is pending.
	 */
	private String originChapterId;
	/**
	 * Description of a downloaded chapter, taken from its download record and cut down to the text
	 * between the speaker and the neighbour ids.
	 */
	private String bookDesc;
	private CenterMenuPanel centerMenuPanel;
	private CenterMenuItem centerMenuItem;
	/**
	 * Page and block ids default to "-99" and "-1" in loadIntentData when the intent has none, and
	 * go with every chapter and chapter list request.
	 */
	private String pageId;
	private String blockId;
	private RelativeLayout rotateLayout;
	/**
	 * Rotation of the cover disk; startCoverRotation starts it only once and only after the cover
	 * has speaker text.
	 */
	private Animation rotateAnimation;
	private ChapterListPresenter chapterListPresenter;
	private BlockItem blockItem;
	private Button rateNormalButton;
	private Button rateClearButton;
	private Button rateHighButton;
	/**
	 * Rates the chapter offers, as one-entry maps from label to rate, built by buildRateOptions in
	 * the fixed order 32, 64, 128; RateClickListener keeps a position into this list.
	 */
	List rateOptions;
	/**
	 * Last ChapterInfo the player reported through updatePlayInfo; the offline no-network fallback
	 * of the chapter switches reads its neighbour ids to set the prev and next buttons.
	 */
	ChapterInfo playingInfo;
	private GuideDialog guideDialog;
	private ChapterInfoPresenter chapterInfoPresenter;
	BookmarkPresenter bookmarkPresenter;
	private BookmarkListPresenter bookmarkListPresenter;
	private BookSubscribePresenter bookSubscribePresenter;
	private FavoritePresenter favoritePresenter;
	private BookmarkSubmitPresenter bookmarkSubmitPresenter;
	private PromotionPresenter promotionPresenter;
	/**
	 * Sent unchanged with the catalog subscription request, together with the two credentials
	 * below.
	 */
	private int counter;
	private String simsi;
	private String stoken;
	private CatalogDownloadPresenter catalogDownloadPresenter;
	ChapterListView chapterListView;
	private ListeningBookReaderView readerView;
	ListeningBookScrollableIndicatorBar scrollableIndicatorBar;
	/**
	 * BookmarkItem list parsed from a 3124 bookmark reply; findBookmarkId searches it for the
	 * bookmark to update.
	 */
	private ArrayList bookmarkItems;
	/**
	 * Position in milliseconds of the last user bookmark request; the overwrite confirmation sends
	 * it again and findBookmarkId matches against it.
	 */
	int markPosition;
	private RelativeLayout contentRelativeLayout;
	private BookCoverDiskView bookCoverDiskView;
	/**
	 * Disk cover chosen at random in onCreate; it carries the speaker text that startCoverRotation
	 * needs before the disk spins.
	 */
	private DiskCover coverItem;
	protected String chapterName;
	protected String authorName;
	protected String bookName;
	DisplayMetrics displayMetrics;
	/**
	 * Pauses and resumes playback on the audio focus broadcasts; registered in onCreate and
	 * unregistered in onDestroy.
	 */
	BroadcastReceiver audioFocusReceiver;
	public ConfirmDialog readAgainDialog;
	public ConfirmDialog readAgainQuestionDialog;
	/**
	 * Optional hooks that onNewIntent and onResume forward to when set.
	 */
	public ReaderLifecycle readerLifecycle;
	private final int initialFlag;
	/**
	 * Mirrors the stored auto-play setting, reloaded in onResume; when true, the end of a chapter
	 * moves to the next one instead of showing dialog 1.
	 */
	boolean autoPlayNext;
	/**
	 * Written to AppSettings right after the continue prompt shows; the prompt needs a stored
	 * status of 0, so storing 1 keeps it from showing again.
	 */
	private int continueStatus;
	/**
	 * False once the player reports no next chapter; offline, the end-of-chapter step looks at
	 * nextChapterId only while this is true.
	 */
	public boolean hasNextChapter;
	/**
	 * Position compared with the player's after a bookmark succeeds, to decide whether the title
	 * bar shows the bookmark icon.
	 */
	long lastBookmarkOffset;
	/**
	 * Set by playFromBookmark; it makes handleGetChapterInfoRes and initMediaPlayer load the
	 * chapter again even when the controller is already playing it, so the bookmark's offset takes
	 * effect.
	 */
	private boolean bookmarkJump;
	/**
	 * Chapter being shown. After syncChapterInfo it is the very object the controller holds, so
	 * calling its setters changes the controller's state before setChapterInfo is called.
	 */
	protected ChapterInfo chapterInfo;
	/**
	 * The three popups are created on first use and then reused; dismissPopups and the popup touch
	 * listeners close them.
	 */
	PopupWindow chapterListPopup;
	PopupWindow ratePopup;
	PopupWindow timerPopup;
	/**
	 * Bit rate in kbit/s: 32, 64 or 128, or -1 for a downloaded chapter while the rate popup is
	 * open; applyBitRate turns it into bytes per millisecond.
	 */
	int rateMode;
	/**
	 * Start position in milliseconds handed to the controller with the chapter; addSystemBookmark
	 * also stores the current position here.
	 */
	protected int offset;
	private long lastSeekTime;
	/**
	 * True when the chapter streams, false when it plays from a download; loadDownloadedChapter
	 * sets it, and the no-network fallbacks of the chapter switches set it back to false.
	 */
	protected boolean isOnline;
	protected String speakerName;
	protected String chargeMode;
	/**
	 * 1 after onCreate or onNewIntent, 0 after onDestroy.
	 */
	private int lifecycleState;
	/**
	 * Set once chapter data is known; horizontal seek gestures need it, and cancelling the loading
	 * dialog while it is still false leaves the screen.
	 */
	protected boolean dataReady;
	/**
	 * Cleared when a chapter reply cannot be parsed or the product screen opens; set again by a
	 * parsed reply or a successful reservation.
	 */
	boolean infoValid;
	/**
	 * True exactly when the chapter plays from a download; handed to the chapter list with the
	 * other book data.
	 */
	private boolean downloadFlag;
	/**
	 * Cover image URLs taken from the intent and stored with the shelf entry.
	 */
	protected String bigLogoUrl;
	protected String smallLogoUrl;
	/**
	 * Spinner shown while chapter info is requested; its cancel listener may leave the screen.
	 */
	protected LoadingDialog loadingDialog;
	/**
	 * Progress dialog of the bookmark requests; dismissProgress closes and drops it.
	 */
	protected Dialog progressDialog;
	/**
	 * Set when the loading dialog is cancelled; handleLoadingCancel then only logs.
	 */
	boolean cancelled;
	/**
	 * Neighbour ids parsed from a downloaded chapter's description, or taken from the server's
	 * chapter info when streaming.
	 */
	String prevChapterId;
	String nextChapterId;
	/**
	 * Marks that the pending chapter request is for the next chapter, so retries, product screens
	 * and subscriptions use nextChapterId; handleGetChapterInfoRes clears both flags once it
	 * applies a reply.
	 */
	boolean usingNextChapter;
	/**
	 * Same as usingNextChapter, for the previous chapter and prevChapterId.
	 */
	boolean usingPrevChapter;
	/**
	 * Set on the back key's down event; onKeyUp acts only when it is set, so an up without its
	 * down is ignored.
	 */
	private boolean backKeyPressed;
	private float touchDownX;
	private float touchDownY;
	/**
	 * True while a drag seek is under way; updateProgress leaves the seek bar alone meanwhile, so
	 * the bar follows the finger and not the player.
	 */
	boolean isSeeking;
	/**
	 * Size and bottom margin of the vertical volume bar, and below it the screen size, all in
	 * pixels; dispatchTouchEvent uses them to tell a touch on the bar from one elsewhere.
	 */
	private int verticalSeekMarginBottom;
	private int verticalSeekWidth;
	private int verticalSeekHeight;
	private int screenWidth;
	private int screenHeight;
	private int densityDpi;
	/**
	 * Seek bar progress on the 0..1000 scale, from the player or from the user; switchRate turns
	 * it into the restart position of the new stream.
	 */
	long seekProgress;
	/**
	 * Progress during a gesture drag, started from the bar's progress at touch down and moved by
	 * scrollProgress.
	 */
	long dragProgress;
	protected boolean pendingLoad;
	/**
	 * Set when the screen is opened from the bookshelf; initMediaPlayer then takes the
	 * controller's chapter instead of requesting it from the server.
	 */
	private boolean bookshelfView;
	/**
	 * Opened from the mini player: initMediaPlayer adopts a prepared stream player, and
	 * resumePlayback does not restart a download.
	 */
	private boolean miniView;
	private boolean reserveFlag;
	/**
	 * Set when a focus loss paused playback, so that only this pause is undone when focus comes
	 * back.
	 */
	boolean resumeAfterFocus;
	private boolean menuShown;
	/**
	 * Set after the first purchase screen; later 2016 replies compare prices instead of stopping
	 * playback again.
	 */
	private boolean productShown;
	/**
	 * Price of the last subscription that succeeded; a chapter with the same price is subscribed
	 * without showing the product screen.
	 */
	private String lastPrice;
	/**
	 * Price chosen on the product screen (result code 2), copied to lastPrice when the
	 * subscription succeeds.
	 */
	private String subscribePrice;
	/**
	 * Set when a chapter was subscribed because its price matched; it suppresses the extra success
	 * toast of the subscription reply.
	 */
	private boolean priceMatched;
	/**
	 * Product data from the last 2016 reply; sendSubscribeContent2Request reads its product and
	 * catalog ids.
	 */
	ChapterProductInfoData productInfo;
	/**
	 * False when the intent names the chapter the controller already holds; initMediaPlayer and
	 * resumePlayback then keep the current playback instead of restarting.
	 */
	private boolean needsReload;
	/**
	 * True while a drag to the very end may still finish the stream; cleared after the forced
	 * completion so it runs once, and re-armed by a successful seek or setSeekEndPending.
	 */
	boolean seekEndPending;
	/**
	 * Taken from the intent; initMediaPlayer treats a downloaded chapter differently when it is
	 * set, then clears it.
	 */
	private boolean fromNotification;
	/**
	 * Id found by findBookmarkId and sent in the bookmark update request.
	 */
	protected String bookmarkId;
	private List pendingList;
	private String readTag;
	private ArrayList diskCoverItems;
	/**
	 * Rate chosen from the network type in onCreate: 128 on Wi-Fi, 32 otherwise.
	 */
	private int defaultRate;
	/**
	 * PlaybackSource entries in the server's order, each holding a rate string and a URL.
	 */
	ArrayList playbackSources;
	/**
	 * Estimated length in milliseconds of a streamed chapter: its file size divided by bytes per
	 * millisecond.
	 */
	long totalDuration;
	/**
	 * Length in milliseconds of a downloaded chapter, taken from the controller's ChapterInfo.
	 */
	long bookDuration;
	/**
	 * All presenters of this class post their replies to it, and it passes each one on to
	 * handleResult.
	 */
	private Handler presenterHandler;
	/**
	 * Set on the seek bar and handed to the application through sendEvent; its updatePlayInfo and
	 * updateProgress drive the display.
	 */
	PlaybackListener playbackListener;
	private View.OnClickListener bookmarkClickListener;
	private View.OnClickListener timerClickListener;
	private View.OnClickListener collectClickListener;
	private View.OnClickListener shareClickListener;
	private View.OnClickListener backClickListener;
	LoginCallback bookmarkLoginCallback;
	LoginCallback syncLoginCallback;
	private View.OnClickListener prevClickListener;
	private View.OnClickListener nextClickListener;
	private View.OnClickListener listClickListener;
	private View.OnClickListener volumeClickListener;
	private View.OnClickListener playClickListener;
	/**
	 * Receives the player and connectivity broadcasts; receiverRegistered tracks whether it is
	 * registered.
	 */
	protected BroadcastReceiver playerReceiver;
	protected BroadcastReceiver finishReceiver;
	LoginCallback subscribeLoginCallback;
	private Handler voiceBarHandler;
	private View.OnClickListener rateUnavailableClickListener;
	private LoginCallback collectLoginCallback;

	/**
	 * Fields start in their defaults before onCreate runs; the listeners and handlers are built
	 * here, each bound to this activity, so they exist before any view is wired to them.
	 */
	public ListeningBookActivity()
	{
		initialFlag = 1;
		autoPlayNext = false;
		continueStatus = 1;
		hasNextChapter = true;
		lastBookmarkOffset = 0L;
		bookmarkJump = false;
		chapterInfo = null;
		chapterListPopup = null;
		ratePopup = null;
		timerPopup = null;
		// -1 until onCreate picks the default rate from the network type.
		rateMode = -1;
		offset = 0;
		lastSeekTime = -1L;
		isOnline = true;
		speakerName = null;
		chargeMode = null;
		lifecycleState = 0;
		dataReady = false;
		infoValid = true;
		downloadFlag = false;
		bigLogoUrl = null;
		smallLogoUrl = null;
		loadingDialog = null;
		progressDialog = null;
		cancelled = false;
		prevChapterId = null;
		nextChapterId = null;
		usingNextChapter = false;
		usingPrevChapter = false;
		backKeyPressed = false;
		touchDownX = -1.0F;
		touchDownY = -1.0F;
		isSeeking = false;
		verticalSeekMarginBottom = 0;
		verticalSeekWidth = 0;
		verticalSeekHeight = 0;
		screenWidth = 0;
		screenHeight = 0;
		densityDpi = 0;
		seekProgress = 0L;
		dragProgress = 0L;
		pendingLoad = false;
		bookshelfView = false;
		miniView = false;
		reserveFlag = false;
		resumeAfterFocus = false;
		menuShown = false;
		productShown = false;
		lastPrice = null;
		subscribePrice = null;
		priceMatched = false;
		productInfo = null;
		// True means reload, unless loadIntentData finds the requested chapter already in the
		// controller.
		needsReload = true;
		seekEndPending = true;
		fromNotification = false;
		bookmarkId = null;
		pendingList = null;
		readTag = "read_listeningBook";
		diskCoverItems = null;
		// 32 stays the default rate unless onCreate sees Wi-Fi.
		defaultRate = 32;
		playbackSources = null;
		totalDuration = 0L;
		bookDuration = 0L;
		presenterHandler = new PresenterHandler(this);
		playbackListener = new SeekBarPlaybackListener(this);
		bookmarkClickListener = new BookmarkClickListener(this);
		timerClickListener = new TimerClickListener(this);
		collectClickListener = new CollectClickListener(this);
		shareClickListener = new ShareClickListener(this);
		backClickListener = new BackClickListener(this);
		bookmarkLoginCallback = new BookmarkLoginCallback(this);
		syncLoginCallback = new SyncLoginCallback(this);
		prevClickListener = new PrevClickListener(this);
		nextClickListener = new NextClickListener(this);
		listClickListener = new ListClickListener(this);
		volumeClickListener = new VolumeClickListener(this);
		playClickListener = new PlayClickListener(this);
		playerReceiver = null;
		finishReceiver = null;
		subscribeLoginCallback = new SubscribeLoginCallback(this);
		voiceBarHandler = new VoiceBarHandler(this);
		rateUnavailableClickListener = new RateUnavailableClickListener(this);
		collectLoginCallback = new CollectLoginCallback(this);
	}

	// Bytes of audio per millisecond for the current bit rate (kbit/s / 8)
	final void applyBitRate()
	{
		// Example: at 64 kbit/s a 4,800,000-byte file lasts 4,800,000 / 8 = 600,000 ms, ten
		// minutes. Any other value, -1 included, falls back to 4 bytes per millisecond.
		switch (rateMode)
		{
		case 32:
			PlaybackSpeed.bytesPerMs = 4.0;
			break;
		case 64:
			PlaybackSpeed.bytesPerMs = 8.0;
			break;
		case 128:
			PlaybackSpeed.bytesPerMs = 16.0;
			break;
		default:
			PlaybackSpeed.bytesPerMs = 4.0;
			break;
		}
	}

	/**
	 * Moves to the previous chapter, from the prev button or dialog 1's link. The controls stay
	 * disabled until updatePlayInfo runs for the new chapter. A downloaded neighbour plays at
	 * once; any other needs a chapter info request whose reply starts playback.
	 */
	static void turnPrevChapter(ListeningBookActivity activity)
	{
		// Lets seek gestures work as soon as the new chapter plays.
		activity.dataReady = true;
		activity.setControlsEnabled(false);
		ChapterController.getInstance().reset();
		// Online, the server's previous id takes precedence over one parsed from a download
		// description.
		if (activity.isOnline)
		{
			if (activity.chapterInfo != null && activity.chapterInfo.getPrevChapterId() != null)
			{
				activity.prevChapterId = activity.chapterInfo.getPrevChapterId();
			}
			// If the previous chapter is downloaded, this sets isOnline to false and hands its
			// file to the controller, which is why the checks below read isOnline again.
			activity.loadDownloadedChapter(activity.prevChapterId);
			// Still streaming and no network: the controls come back with a toast and nothing else
			// changes.
			if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
			{
				activity.setControlsEnabled(true);
				activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
				Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
			// Stop the stream and have the controller's chapter start from 0.
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
			{
				ListeningBookApplication.getInstance().getController().getOnlinePlayer().stop();
				activity.offset = 0;
				activity.syncChapterInfo();
				activity.chapterInfo.setOffset(activity.offset);
				ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
			}
			// The target turned out to be a download, so the stream's loading dialog is no longer
			// needed.
			if (!activity.isOnline && activity.loadingDialog != null && activity.loadingDialog.isShowing())
			{
				activity.loadingDialog.dismiss();
			}
		}
		else
		{
			// A downloaded chapter whose description names no previous one: nothing to play.
			if (activity.prevChapterId == null)
			{
				return;
			}
			activity.loadDownloadedChapter(activity.prevChapterId);
			// The previous chapter is not downloaded and there is no network: stay on the current
			// download, set the buttons from playingInfo, where the string "null" counts as no
			// chapter, and return to local mode.
			if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
			{
				activity.setControlsEnabled(true);
				if (activity.playingInfo.getNextChapterId() == null || activity.playingInfo.getNextChapterId().equals("null"))
				{
					activity.hasNextChapter = false;
					activity.nextButton.setEnabled(false);
					activity.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
				}
				if (activity.playingInfo.getPrevChapterId() == null || activity.playingInfo.getPrevChapterId().equals("null"))
				{
					activity.prevButton.setEnabled(false);
					activity.prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
				}
				activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
				activity.isOnline = false;
				activity.syncChapterInfo();
				activity.chapterInfo.setOnline(activity.isOnline);
				ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
				Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		// Any local playback stops before the new chapter starts.
		if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
		}
		// Close the end-of-chapter dialog if the switch came from it.
		if (activity.finishDialogShowing)
		{
			activity.finishDialogShowing = false;
			activity.showNetworkErrorHint();
			activity.removeDialog(1);
		}
		activity.offset = 0;
		// Local: rewind to 0 and replay the file that loadDownloadedChapter handed to the
		// controller, creating the local player or clearing its finished mark first.
		if (!activity.isOnline)
		{
			activity.offset = 0;
			activity.syncChapterInfo();
			activity.chapterInfo.setOffset(activity.offset);
			ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initLocalPlayer(activity.context);
			}
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null
					&& ListeningBookApplication.getInstance().getController().getLocalPlayer().finished)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer().finished = false;
			}
			ListeningBookApplication.getInstance().getController().replayLocal();
		}
		else
		{
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initOnlinePlayer(activity.context);
			}
			else
			{
				ListeningBookApplication.getInstance().getController().getOnlinePlayer().stop();
			}
			activity.loadingDialog.show();
			activity.sendGetChapterInfoRequest(activity.prevChapterId);
			activity.usingPrevChapter = true;
		}
		activity.chapterListView.setCurrentChapter(activity.chapterId);
	}

	/**
	 * Shows the button of rateMode in the click color and the other two in the plain color; -1 or
	 * any other rate leaves all three plain.
	 */
	final void updateRateButtons()
	{
		switch (rateMode)
		{
		case 32:
			rateNormalButton.setTextColor(getResources().getColor(R.color.booklist_title_click_color));
			rateClearButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateHighButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			break;
		case 64:
			rateNormalButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateClearButton.setTextColor(getResources().getColor(R.color.booklist_title_click_color));
			rateHighButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			break;
		case 128:
			rateNormalButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateClearButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateHighButton.setTextColor(getResources().getColor(R.color.booklist_title_click_color));
			break;
		default:
			rateNormalButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateClearButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			rateHighButton.setTextColor(getResources().getColor(R.color.booklist_title_text_color));
			break;
		}
	}

	/**
	 * Builds the offered rates in the order 32, 64, 128 whatever order the server used. Example:
	 * sources [128, 32] give options [32, 128], so findRateOptionIndex(128) is 1 while
	 * findSourceIndex(128) is 0; the buttons use the first, stream lookups the second.
	 */
	private List buildRateOptions()
	{
		List rateOptionsTemp = new ArrayList();
		if (findSourceIndex(32) != -1)
		{
			HashMap btnContent = new HashMap();
			btnContent.put(context.getResources().getString(R.string.listeningbook_rate_normal), 32);
			rateOptionsTemp.add(btnContent);
		}
		if (findSourceIndex(64) != -1)
		{
			HashMap btnContent = new HashMap();
			btnContent.put(context.getResources().getString(R.string.listeningbook_rate_clear), 64);
			rateOptionsTemp.add(btnContent);
		}
		if (findSourceIndex(128) != -1)
		{
			HashMap btnContent = new HashMap();
			btnContent.put(context.getResources().getString(R.string.listeningbook_rate_high), 128);
			rateOptionsTemp.add(btnContent);
		}
		return rateOptionsTemp;
	}

	/**
	 * Moves to the next chapter, from the next button or dialog 1's link, in the same steps as
	 * turnPrevChapter with the next ids. It also hides the seek indicator, and when streaming it
	 * does not stop the current stream before requesting the next chapter.
	 */
	static void turnNextChapter(ListeningBookActivity activity)
	{
		Logger.info("ListeningBook", "turnNextChapter");
		activity.scrollableIndicatorBar.hideSeekIndicator();
		activity.dataReady = true;
		activity.setControlsEnabled(false);
		ChapterController.getInstance().reset();
		if (activity.isOnline)
		{
			if (activity.chapterInfo != null && activity.chapterInfo.getNextChapterId() != null)
			{
				activity.nextChapterId = activity.chapterInfo.getNextChapterId();
			}
			activity.loadDownloadedChapter(activity.nextChapterId);
			if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
			{
				activity.setControlsEnabled(true);
				activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
				Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
			{
				activity.offset = 0;
				activity.syncChapterInfo();
				activity.chapterInfo.setOffset(activity.offset);
				ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
			}
		}
		else
		{
			// Offline with no next id parsed from the download: nothing to play.
			if (activity.nextChapterId == null)
			{
				return;
			}
			activity.loadDownloadedChapter(activity.nextChapterId);
			// The next chapter is not downloaded and there is no network: stay in local mode on
			// the current file, with the buttons set from playingInfo.
			if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
			{
				activity.setControlsEnabled(true);
				if (activity.playingInfo.getNextChapterId() == null || activity.playingInfo.getNextChapterId().equals("null"))
				{
					activity.hasNextChapter = false;
					activity.nextButton.setEnabled(false);
					activity.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
				}
				if (activity.playingInfo.getPrevChapterId() == null || activity.playingInfo.getPrevChapterId().equals("null"))
				{
					activity.prevButton.setEnabled(false);
					activity.prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
				}
				activity.isOnline = false;
				activity.syncChapterInfo();
				activity.chapterInfo.setOnline(activity.isOnline);
				ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
				activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
				Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
		}
		if (activity.finishDialogShowing)
		{
			activity.finishDialogShowing = false;
			activity.showNetworkErrorHint();
			activity.removeDialog(1);
		}
		if (!activity.isOnline)
		{
			activity.offset = 0;
			activity.syncChapterInfo();
			activity.chapterInfo.setOffset(activity.offset);
			ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initLocalPlayer(activity.context);
			}
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null
					&& ListeningBookApplication.getInstance().getController().getLocalPlayer().finished)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer().finished = false;
			}
			// Plays the file that loadDownloadedChapter handed the controller, from position 0.
			ListeningBookApplication.getInstance().getController().playLocal();
		}
		else
		{
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initOnlinePlayer(activity.context);
			}
			activity.loadingDialog.show();
			activity.sendGetChapterInfoRequest(activity.nextChapterId);
			activity.usingNextChapter = true;
		}
		activity.chapterListView.setCurrentChapter(activity.chapterId);
	}

	/**
	 * Handles a successful catalog reservation: chapter info counts as valid again and a broadcast
	 * lets other screens refresh. For boutique types "3" and "4" with product info loaded, the
	 * toast wraps the product description; otherwise the short message shows. Returns true in
	 * every case.
	 */
	private boolean onReserveSuccess()
	{
		infoValid = true;
		sendBroadcast(new Intent("com.melderio.client.BOUTIQUEMONTHDETAIL_NEW"));
		if (ChapterProductInfo.getInstance() != null && ("3".equals(boutiqueType) || "4".equals(boutiqueType)))
		{
			Toast.makeText(this,
					new StringBuilder(String.valueOf(getString(R.string.boutique_reserve_success1)))
							.append(ChapterProductInfo.getInstance().getProductDesc())
							.append(getString(R.string.boutique_reserve_success2)).toString(), Toast.LENGTH_SHORT).show();
		}
		else
		{
			Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
		}
		return true;
	}

	/**
	 * Asks for the book's chapter list; the current chapter id goes under the catalogId key. Does
	 * nothing before onCreate builds the presenter.
	 */
	private void sendGetChapterListRequest()
	{
		Logger.info("CMActivity", "sendGetChapterlistRequest");
		Bundle bundle = new Bundle();
		bundle.putString("catalogId", chapterId);
		bundle.putString("contentId", contentId);
		bundle.putString("blockId", blockId);
		bundle.putString("pageId", pageId);
		if (chapterListPresenter != null)
		{
			chapterListPresenter.sendRequest(bundle);
		}
	}

	/**
	 * Hands the book, the current chapter and the playing position to ChapterListView as intent
	 * extras, so the list opens on the right entry. Content type "5" is the type this class uses
	 * for its books throughout.
	 */
	private void sendIntentToChapterList()
	{
		Intent intent = new Intent();
		intent.putExtra("CONTENT_ID_TAG", contentId);
		intent.putExtra("BOOK_NAME_TAG", bookName);
		intent.putExtra("CONTENT_TYPE_TAG", "5");
		intent.putExtra("DOWNLOAD_FLAG", downloadFlag);
		intent.putExtra("BIG_LOGO_TAG", bigLogoUrl);
		intent.putExtra("PAGE_ID_TAG", pageId);
		intent.putExtra("BLOCK_ID_TAG", blockId);
		intent.putExtra("CHAPTER_ID_TAG", chapterId);
		intent.putExtra("CHAPTER_NAME_TAG", chapterName);
		intent.putExtra("isonline", isOnline);
		// Playing position in milliseconds: from the local player offline, from the stream online,
		// 0 when no stream player exists.
		int currentOffset = 0;
		if (!isOnline)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer();
			currentOffset = LocalPlayer.getPosition();
		}
		else if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
		{
			currentOffset = (int) ListeningBookApplication.getInstance().getController().getOnlinePlayer().getCurrentPosition();
		}
		intent.putExtra("tempOffset", currentOffset);
		if (chapterInfo != null)
		{
			intent.putExtra("ORDER_NUM", chapterInfo.orderNum);
		}
		chapterListView.applyIntent(intent);
	}

	/**
	 * Asks once whether to play on into the following chapters. It shows only while the stored
	 * continue status is 0 and auto-play is off, and it stores continueStatus (1) right away, so
	 * later calls do nothing. It runs for each new player and each chapter info reply with status
	 * 0.
	 */
	private void showContinueListenDialog()
	{
		AppSettings.init(context);
		if (AppSettings.getContinueStatus() == 0 && !AppSettings.isAutoPlayNext())
		{
			continueListenDialog = new ConfirmDialog(context, 2);
			continueListenDialog.setMessage(R.string.continue_listen_alert)
					.setPositiveButton(R.string.btn_continue, new ContinueYesListener(this))
					.setNegativeButton(R.string.btn_uncontinue, new ContinueNoListener(this)).setOnKeyListener(new ContinueKeyListener(this));
			continueListenDialog.show();
			AppSettings.setContinueStatus(continueStatus);
			AppSettings.save();
		}
	}

	/**
	 * Binds the chosen disk cover and starts it spinning, but only if the animation has not
	 * started yet and the cover has speaker text; the content info reply and initMediaPlayer call
	 * it again once the speaker is known.
	 */
	private void startCoverRotation()
	{
		bookCoverDiskView.bindData(coverItem);
		if (rotateAnimation != null && !rotateAnimation.hasStarted() && !coverItem.getSpeakerText().equals(""))
		{
			if (rotateLayout == null)
			{
				rotateLayout = (RelativeLayout) bookCoverDiskView.findViewById(R.id.rotate_layout);
			}
			rotateLayout.clearAnimation();
			rotateLayout.startAnimation(rotateAnimation);
		}
	}

	/**
	 * Restarts the stream at the rate in rateMode from the same share of the chapter. Example:
	 * totalDuration 600,000 ms and seekProgress 250 give 600,000 * 250 / 1000 = 150,000 ms, so the
	 * new stream starts 2.5 minutes in. Does nothing while playbackSources is null.
	 */
	static void switchRate(ListeningBookActivity activity)
	{
		if (activity.playbackSources != null)
		{
			// The position is computed before applyBitRate changes bytesPerMs, from the duration
			// known for the old stream.
			long position = activity.totalDuration * activity.seekProgress / 1000L;
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initOnlinePlayer(activity.context);
			}
			else
			{
				ListeningBookApplication.getInstance().getController().getOnlinePlayer().stop();
			}
			// bytesPerMs must match the new rate so that later duration estimates from the file
			// size are right.
			activity.applyBitRate();
			// The source is looked up by rate, since playbackSources keeps the server's order
			// while rateOptions is always 32, 64, 128. rateMode must be one of the offered rates.
			int index = activity.findSourceIndex(activity.rateMode);
			new PlaybackSource();
			PlaybackSource source = (PlaybackSource) activity.playbackSources.get(index);
			activity.chapterIndex = index;
			activity.syncChapterInfo();
			activity.sourceUrl = source.url;
			activity.syncChapterInfo();
			// The controller's chapter now carries the new rate, URL and start position, and
			// play() starts from them.
			activity.chapterInfo.setRate(activity.rateMode);
			activity.chapterInfo.setSourceUrl(activity.sourceUrl);
			activity.chapterInfo.setOffset((int) position);
			ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
			ListeningBookApplication.getInstance().getController().play();
		}
	}

	static void setCancelled(ListeningBookActivity activity)
	{
		activity.cancelled = true;
	}

	/**
	 * Finds the first source whose rate string parses to rate, in the server's order; returns -1
	 * when none matches or no sources are loaded. A rate string that is not a number throws
	 * NumberFormatException.
	 */
	private int findSourceIndex(int rate)
	{
		if (playbackSources != null)
		{
			for (int i = 0; i < playbackSources.size(); i++)
			{
				if (Integer.parseInt(((PlaybackSource) playbackSources.get(i)).rate) == rate)
				{
					return i;
				}
			}
		}
		return -1;
	}

	/**
	 * Steps the music volume by one per scroll event of a vertical drag on the right half.
	 * GestureDetector's distance is the previous y minus the current one, so a positive value
	 * means the finger moved up and the volume rises. The stored value is clamped into
	 * 0..maxVolume after the step.
	 */
	static void adjustVolume(ListeningBookActivity activity, float distance)
	{
		if (activity.verticalVoiceBar.getVisibility() != View.VISIBLE)
		{
			activity.verticalVoiceBar.setVisibility(View.VISIBLE);
		}
		if (activity.voiceBar.volume >= 0 && activity.voiceBar.volume <= activity.voiceBar.maxVolume)
		{
			if (distance >= 0.0F)
			{
				activity.voiceBar.volume++;
			}
			else
			{
				activity.voiceBar.volume--;
			}
			activity.voiceBar.seekBar.setProgress(activity.voiceBar.volume);
			activity.voiceBar.updateIcon();
			activity.voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, activity.voiceBar.volume, 0);
			activity.verticalSeekBar.setProgress(activity.voiceBar.volume);
		}
		if (activity.voiceBar.volume > activity.voiceBar.maxVolume)
		{
			activity.voiceBar.volume = activity.voiceBar.maxVolume;
		}
		if (activity.voiceBar.volume < 0)
		{
			activity.voiceBar.volume = 0;
		}
	}

	/**
	 * Dispatches the player's broadcasts. A play-info update recomputes totalDuration from the
	 * file size, e.g. 2,400,000 bytes at 4 bytes/ms is 600,000 ms; a connectivity change closes
	 * the chapter list; the exception broadcast closes the screen and stops the player; the
	 * played-complete broadcast ends the chapter. Meta, state and the other registered actions
	 * change nothing here.
	 */
	static void handlePlayerIntent(ListeningBookActivity activity, Intent intent)
	{
		String action = intent.getAction();
		Logger.info("ListeningBook", "handleIntent(Context context, Intent intent: action" + action);
		if (!action.equals("com.melderio.client.listeningbook.metachanged"))
		{
			if (action.equals("action_update_playinfo_com.melderio.client"))
			{
				activity.fileSize = ListeningBookApplication.getInstance().getController().getChapterInfo().getFileSize();
				Logger.info("ListeningBook", String.valueOf(activity.fileSize));
				activity.totalDuration = (long) (activity.fileSize / PlaybackSpeed.bytesPerMs);
				activity.playbackListener.updatePlayInfo(ListeningBookApplication.getInstance().getController().getChapterInfo());
				// Passes the listener to the application's sendEvent, as onResume also does.
				ListeningBookApplication.getInstance().sendEvent(activity.playbackListener);
			}
			else if (action.equals("android.net.conn.CONNECTIVITY_CHANGE"))
			{
				// The chapter list needs the network, so any connectivity change closes it with a
				// hint.
				if (activity.chapterListPopup != null && activity.chapterListPopup.isShowing())
				{
					Toast.makeText(activity, activity.getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
					activity.chapterListPopup.dismiss();
				}
			}
			else if (!action.equals("com.melderio.client.listeningbook.palybackcomplete")
					&& !action.equals("com.melderio.client.listeningbook.playstatechanged"))
			{
				if (action.equals("com.melderio.client.listeningbook.EXCEPTION"))
				{
					activity.backToLastView();
					ListeningBookApplication.getInstance().getController().stop();
				}
				else if (!action.equals("com.melderio.client.listeningbook.palylistend")
						&& action.equals("com.melderio.client.listeningbook.palyedcomplete"))
				{
					Logger.error("ListeningBook", "listeningbookactivity PLAYED_COMPLETE");
					boolean wasInfoValid = activity.infoValid;
					// Reset the display to the chapter's start before deciding what comes next.
					activity.currentTimeView.setVisibility(View.VISIBLE);
					activity.totalTimeView.setVisibility(View.VISIBLE);
					activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_play));
					activity.progressSeekBar.setEnabled(true);
					activity.progressSeekBar.setProgress(0);
					activity.progressSeekBar.setSecondaryProgress(0);
					activity.scrollableIndicatorBar.setCurrentTime(TimeFormat.format(0L));
					// Auto-play goes on only when a next chapter exists: online the server's next
					// id, offline nextChapterId while hasNextChapter holds. Otherwise dialog 1
					// offers the neighbours or a replay.
					if (activity.autoPlayNext
							&& (activity.isOnline ? activity.chapterInfo.getNextChapterId() : activity.hasNextChapter ? activity.nextChapterId : null) != null)
					{
						// Same steps as turnNextChapter written inline, except that the local
						// player is not stopped or created before playLocal.
						Logger.info("ListeningBook", "turnNextChapter");
						activity.scrollableIndicatorBar.hideSeekIndicator();
						activity.dataReady = true;
						activity.setControlsEnabled(false);
						ChapterController.getInstance().reset();
						if (activity.isOnline)
						{
							if (activity.chapterInfo != null && activity.chapterInfo.getNextChapterId() != null)
							{
								activity.nextChapterId = activity.chapterInfo.getNextChapterId();
							}
							activity.loadDownloadedChapter(activity.nextChapterId);
							if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
							{
								activity.setControlsEnabled(true);
								activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pause));
								Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
								return;
							}
							if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
							{
								activity.offset = 0;
								activity.syncChapterInfo();
								activity.chapterInfo.setOffset(activity.offset);
								ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
							}
						}
						else
						{
							if (activity.nextChapterId == null)
							{
								return;
							}
							activity.loadDownloadedChapter(activity.nextChapterId);
							if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable() && activity.isOnline)
							{
								activity.setControlsEnabled(true);
								if (activity.playingInfo.getNextChapterId() == null || activity.playingInfo.getNextChapterId().equals("null"))
								{
									activity.hasNextChapter = false;
									activity.nextButton.setEnabled(false);
									activity.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
								}
								if (activity.playingInfo.getPrevChapterId() == null || activity.playingInfo.getPrevChapterId().equals("null"))
								{
									activity.prevButton.setEnabled(false);
									activity.prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
								}
								activity.isOnline = false;
								activity.syncChapterInfo();
								activity.chapterInfo.setOnline(activity.isOnline);
								ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
								activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listening_book_play));
								Toast.makeText(activity, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
								return;
							}
						}
						if (activity.finishDialogShowing)
						{
							activity.finishDialogShowing = false;
							activity.showNetworkErrorHint();
							activity.removeDialog(1);
						}
						if (!activity.isOnline)
						{
							activity.offset = 0;
							activity.syncChapterInfo();
							activity.chapterInfo.setOffset(activity.offset);
							ListeningBookApplication.getInstance().getController().setChapterInfo(activity.chapterInfo);
							ListeningBookApplication.getInstance().getController().playLocal();
						}
						else
						{
							activity.loadingDialog.show();
							activity.sendGetChapterInfoRequest(activity.nextChapterId);
							activity.usingNextChapter = true;
						}
					}
					else
					{
						// Dialog 1 is removed after each use, so showDialog runs onCreateDialog
						// again and the dialog shows the current chapter's neighbours.
						activity.showDialog(1);
					}
				}
			}
		}
	}

	/**
	 * Applies the chapter the player reports: the play or pause icon from the controller's state,
	 * the seek bar and play button enabled, name and id copied, and prev and next enabled only for
	 * ids that are neither null nor the string "null". The total time label is given the duration
	 * divided by 1000.
	 */
	static void updatePlayInfo(ListeningBookActivity activity, ChapterInfo info)
	{
		activity.playingInfo = info;
		activity.playButton.setBackgroundDrawable(activity.getResources()
				.getDrawable(ListeningBookApplication.getInstance().getController().isPlaying() ? R.drawable.listenbook_pause
						: R.drawable.listenbook_play));
		activity.progressSeekBar.setEnabled(true);
		activity.playButton.setEnabled(true);
		activity.chapterName = info.getChapterName();
		activity.chapterId = info.getChapterId();
		if (info.getNextChapterId() != null && !info.getNextChapterId().equals("null"))
		{
			activity.hasNextChapter = true;
			activity.nextButton.setEnabled(true);
			activity.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_next));
		}
		else
		{
			activity.hasNextChapter = false;
			activity.nextButton.setEnabled(false);
			activity.nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
		}
		if (info.getPrevChapterId() != null && !info.getPrevChapterId().equals("null"))
		{
			activity.prevButton.setEnabled(true);
			activity.prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pre));
		}
		else
		{
			activity.prevButton.setEnabled(false);
			activity.prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
		}
		// Downloaded: the chapter's own duration. Streamed: totalDuration when known, else
		// estimated from the file size; e.g. 1,200,000 bytes at 4 bytes/ms is 300,000 ms, passed
		// on as 300.
		if (!info.isOnline())
		{
			activity.bookDuration = info.getTotalDuration();
			activity.scrollableIndicatorBar.setTotalTime(TimeFormat.format(activity.bookDuration / 1000L));
			activity.loadingView.setVisibility(View.GONE);
		}
		else if (activity.totalDuration != 0L)
		{
			activity.scrollableIndicatorBar.setTotalTime(TimeFormat.format(activity.totalDuration / 1000L));
		}
		else
		{
			activity.fileSize = info.getFileSize();
			activity.totalDuration = (long) (activity.fileSize / PlaybackSpeed.bytesPerMs);
			activity.scrollableIndicatorBar.setTotalTime(TimeFormat.format(activity.totalDuration / 1000L));
		}
		activity.progressSeekBar.setSecondaryProgress(0);
		if (activity.chapterListView != null)
		{
			activity.chapterListView.setCurrentChapter(activity.chapterId);
		}
	}

	/**
	 * Puts the book on the shelf with the current position and a progress percentage. The
	 * percentage uses integer division: 45,678 ms of a 300,000 ms chapter gives 4,567,800 /
	 * 300,000 = 15, stored as "15.0%". Streaming, signed in and with network, the position is also
	 * synced to the server; offline only the collected icon and a toast change.
	 */
	static void addSystemBookmark(ListeningBookActivity activity, boolean showResult)
	{
		float percent;
		// Offline, position and duration come from LocalPlayer's static getters; a duration of 0
		// gives 0%.
		if (!activity.isOnline)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer();
			activity.offset = LocalPlayer.getPosition();
			ListeningBookApplication.getInstance().getController().getLocalPlayer();
			if (LocalPlayer.getDuration() > 0L)
			{
				long scaled = activity.offset * 100;
				ListeningBookApplication.getInstance().getController().getLocalPlayer();
				percent = scaled / LocalPlayer.getDuration();
			}
			else
			{
				percent = 0.0F;
			}
		}
		else if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
		{
			activity.offset = (int) ListeningBookApplication.getInstance().getController().getOnlinePlayer().getCurrentPosition();
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer().duration > 0L)
			{
				percent = activity.offset * 100 / ListeningBookApplication.getInstance().getController().getOnlinePlayer().duration;
			}
			else
			{
				percent = 0.0F;
			}
		}
		else
		{
			percent = 0.0F;
		}
		Logger.debug("ListeningBook", "mark offset = " + activity.offset);
		// Fill ids the intent did not supply from the current ChapterInfo; without a chapter name
		// nothing is saved at all.
		if (activity.chapterId == null && activity.chapterInfo != null)
		{
			activity.chapterId = activity.chapterInfo.getChapterId();
		}
		if (activity.chapterName == null && activity.chapterInfo != null)
		{
			activity.chapterName = activity.chapterInfo.getChapterName();
		}
		if (activity.chapterName != null)
		{
			if (activity.isOnline)
			{
				if (NetworkChecker.getInstance(activity.context).isNetworkAvailable())
				{
					LoginManager.getInstance(activity.context);
					if (LoginManager.isLoggedIn())
					{
						new BookmarkSyncer(activity.getApplicationContext()).sync(activity, activity.contentId, activity.offset, activity.chapterId, showResult);
					}
				}
				// A chapter at 99% counts as finished: it is stored as 100% with position 0, so
				// reopening it starts from the beginning.
				if ((int) percent == 99)
				{
					percent = 100.0F;
					activity.offset = 0;
				}
				// Type 5 is the same content type this class passes as CONTENT_TYPE_TAG.
				FavoriteDatabase.getInstance(activity)
						.addFavorite(activity.contentId, activity.bookName, 5, activity.chapterId, activity.chapterName, activity.smallLogoUrl, activity.bigLogoUrl, activity.offset,
								new StringBuilder(String.valueOf(String.valueOf(percent))).append("%").toString());
				activity.titleBar.setCollected(true);
			}
			else
			{
				activity.titleBar.setCollected(true);
				Toast.makeText(activity.context, R.string.abstract_addshelfbookmark_has_exist, Toast.LENGTH_SHORT).show();
			}
		}
	}

	/**
	 * Enables or disables play, prev, next and the seek bar together. Disabled shows the greyed
	 * icons; enabled shows the normal prev and next icons and the play icon, so callers that are
	 * playing set the pause icon themselves afterwards.
	 */
	private void setControlsEnabled(boolean state)
	{
		playButton.setEnabled(state);
		prevButton.setEnabled(state);
		nextButton.setEnabled(state);
		progressSeekBar.setEnabled(state);
		if (!state)
		{
			playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_pause_not));
			nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_next_not));
			prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.cmcc_listen_prev_not));
		}
		else
		{
			nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_next));
			prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pre));
			playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_play));
		}
	}

	/**
	 * Handles statuses shared by all requests and returns true when it did. Null shows the default
	 * error and leaves; "-2" toasts and leaves; "-1", "7071", "9003" and "9002" open an error
	 * dialog whose retry resends request what, unless one is already showing. Any other status
	 * returns false so handleResult processes it.
	 */
	final boolean handleNetWorkError(int what, String status)
	{
		boolean handled = true;
		Logger.error("ListeningBook", "handleNetWorkError what = " + String.valueOf(what) + " status = " + status);
		if (status == null)
		{
			Logger.warn("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
			new ErrorDialog(this).showDefaultError();
			backToLastView();
		}
		else if (status != null && status.equals("-2"))
		{
			Logger.debug("ListeningBook", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
			Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
			backToLastView();
		}
		else if (status != null && (status.equalsIgnoreCase("-1") || status.equalsIgnoreCase("7071")
				|| status.equalsIgnoreCase("9003") || status.equalsIgnoreCase("9002")))
		{
			if (!ErrorDialog.isShowing(this))
			{
				new ErrorDialog(this).show(status, new NetworkRetryListener(this, what));
			}
		}
		else
		{
			handled = false;
		}
		return handled;
	}

	/**
	 * Applies a chapter info reply: the parsed ChapterInfo gets the book's fields and the current
	 * offset, the playback sources are copied, setupRateOptions picks the stream, and the chapter
	 * goes to the controller and plays. An unparseable reply toasts and leaves. Returns true in
	 * every case.
	 */
	private boolean handleGetChapterInfoRes(ResponseTree tree)
	{
		// The controller's chapter is cleared before the reply is parsed.
		ListeningBookApplication.getInstance().getController().setChapterInfo((ChapterInfo) null);
		dismissProgress();
		Logger.info("ListeningBook", "handleGetChapterInfoRes");
		infoValid = true;
		chapterInfo = new ChapterInfo();
		ChapterInfoParser.getInstance();
		chapterInfo = ChapterInfoParser.parse(tree);
		if (chapterInfo == null)
		{
			Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
			infoValid = false;
			backToLastView();
			return true;
		}
		chapterInfo.setAuthorName(authorName);
		chapterInfo.setBookName(bookName);
		chapterInfo.setContentId(contentId);
		chapterInfo.setPageId(pageId);
		chapterInfo.setBlockId(blockId);
		chapterInfo.setOffset(offset);
		if (speakerName != null)
		{
			chapterInfo.setSpeakerName(speakerName);
		}
		sourceUrl = chapterInfo.getSourceUrl();
		chapterName = chapterInfo.getChapterName();
		chapterId = chapterInfo.getChapterId();
		// Without a source list the single URL becomes a 32 kbit/s source, so rate lookups still
		// find one entry.
		if (chapterInfo.getSourceList() != null)
		{
			playbackSources = new ArrayList(chapterInfo.getSourceList());
		}
		else
		{
			playbackSources = new ArrayList();
			PlaybackSource source = new PlaybackSource();
			source.rate = "32";
			source.url = sourceUrl;
			playbackSources.add(source);
		}
		for (int i = 0; i < playbackSources.size(); i++)
		{
			Logger.error("dev", "duomalv listening source url " + ((PlaybackSource) playbackSources.get(i)).url);
		}
		setupRateOptions();
		if (chapterInfo == null)
		{
			Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
			infoValid = false;
			backToLastView();
		}
		else
		{
			String infoChapterId = chapterInfo.getChapterId();
			if (infoChapterId != null && !infoChapterId.equalsIgnoreCase(chapterId))
			{
				Logger.warn("ListeningBook", "handleGetChapterInfoRes, error mChapterID");
			}
			else
			{
				if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
				{
					ListeningBookApplication.getInstance().getController().initOnlinePlayer(context);
				}
				// The sources and the chosen rate travel with the chapter, so syncFromPlayer and
				// setupRateOptions can restore them later.
				chapterInfo.setSources(playbackSources);
				chapterInfo.setRate(rateMode);
				chapterInfo.setBookName(bookName);
				chapterInfo.setOnline(isOnline);
				chapterInfo.setBigLogoUrl(bigLogoUrl);
				chapterInfo.setSourceUrl(sourceUrl);
				dataReady = true;
				if (isOnline)
				{
					// A stream replaces any local playback.
					if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
					{
						ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
					}
					// The same chapter is already playing and this is not a bookmark jump: keep it
					// running and return, leaving the next or previous flags as they are.
					if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null
							&& chapterInfo.getChapterId().equals(ListeningBookApplication.getInstance().getController().getChapterInfo().getChapterId()) && !bookmarkJump
							&& ListeningBookApplication.getInstance().getController().isPlaying())
					{
						return true;
					}
					ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
					if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
					{
						ListeningBookApplication.getInstance().getController().play();
					}
				}
				if (chapterListView != null)
				{
					chapterListView.setCurrentChapter(chapterId);
				}
				// The pending switch is done, and a drag to the end may complete the stream again
				// only after a successful seek.
				usingNextChapter = false;
				usingPrevChapter = false;
				seekEndPending = false;
			}
		}
		return true;
	}

	/**
	 * Returns the position in rateOptions of the option whose value equals rate, compared as
	 * Integer, or -1. Positions follow the fixed order 32, 64, 128, not the server's order.
	 */
	private int findRateOptionIndex(int rate)
	{
		int index;
		for (index = 0; index < rateOptions.size(); index++)
		{
			if (((HashMap) rateOptions.get(index)).values().contains(rate))
			{
				return index;
			}
		}
		index = -1;
		return index;
	}

	/**
	 * Reads the chapter to play from the given intent, or from getIntent() when it is null.
	 * Without a chapter id it toasts and finishes. Otherwise it fills the fields and chapterInfo
	 * from the extras with defaults, then calls loadDownloadedChapter to decide local or online
	 * mode; context and titleBar must be set before.
	 */
	private void loadIntentData(Intent intent)
	{
		Logger.error("ListeningBook", "getIntentData");
		dataReady = false;
		if (instance == null)
		{
			instance = this;
		}
		if (intent != null)
		{
			this.initialIntent = intent;
		}
		else
		{
			this.initialIntent = getIntent();
		}
		// The object is reused, so values from an earlier chapter stay unless they are overwritten
		// below.
		if (chapterInfo == null)
		{
			chapterInfo = new ChapterInfo();
		}
		String bookId = this.initialIntent.getStringExtra("CONTENT_ID_TAG");
		fetchRemaining = this.initialIntent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
		chapterId = this.initialIntent.getStringExtra("CHAPTER_ID_TAG");
		if (chapterId == null)
		{
			Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
			finish();
		}
		else
		{
			originChapterId = chapterId;
			// The controller already holds this chapter: keep its playback and take its duration.
			if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null)
			{
				if (ListeningBookApplication.getInstance().getController().getChapterInfo().getChapterId() != null
						&& chapterId.equals(ListeningBookApplication.getInstance().getController().getChapterInfo().getChapterId()))
				{
					needsReload = false;
				}
				bookDuration = ListeningBookApplication.getInstance().getController().getChapterInfo().getTotalDuration();
			}
			chapterName = this.initialIntent.getStringExtra("CHAPTER_NAME_TAG");
			authorName = this.initialIntent.getStringExtra("AUTHOR_NAME_TAG");
			bookName = this.initialIntent.getStringExtra("BOOKNAME_TAG");
			// The second read replaces the first, so only is_from_notification counts.
			fromNotification = this.initialIntent.getBooleanExtra("LISTENINGBOOK_DOWNLOAD_NOTIFACATION", false);
			fromNotification = this.initialIntent.getBooleanExtra("is_from_notification", false);
			chargeMode = this.initialIntent.getStringExtra("CHARGEMODE");
			// Keep the cover of the same book; read it again for another book or when none is
			// known yet.
			if (bigLogoUrl == null || !contentId.equalsIgnoreCase(bookId))
			{
				bigLogoUrl = this.initialIntent.getStringExtra("BIG_LOGO_TAG");
			}
			contentId = bookId;
			smallLogoUrl = this.initialIntent.getStringExtra("SMALL_LOGO_TAG");
			bookDesc = this.initialIntent.getStringExtra("BOOK_DESC_TAG");
			downloadFlag = this.initialIntent.getBooleanExtra("DOWNLOAD_FLAG", false);
			// Negative values become 0, e.g. -5 gives offset 0, while chapterInfo receives the
			// value as read.
			offset = this.initialIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
			int orderNumber = this.initialIntent.getIntExtra("CHAPTER_NUM_TAG", 0);
			offset = orderNumber < 0 ? 0 : orderNumber;
			bookshelfView = this.initialIntent.getBooleanExtra("BSVIEW_FLAG", false);
			miniView = this.initialIntent.getBooleanExtra("MINIVIEWVIEW_FLAG", false);
			pageId = this.initialIntent.getStringExtra("PAGE_ID_TAG");
			// Missing or empty ids get the defaults "-99" and "-1" that go with every request.
			if (pageId == null || pageId.equals(""))
			{
				pageId = "-99";
			}
			blockId = this.initialIntent.getStringExtra("BLOCK_ID_TAG");
			if (blockId == null || blockId.equals(""))
			{
				blockId = "-1";
			}
			Logger.debug("ListeningBook", "got mOffset  = " + offset);
			chapterInfo.setChapterId(chapterId);
			chapterInfo.setChapterName(chapterName);
			chapterInfo.setAuthorName(authorName);
			chapterInfo.setBookName(bookName);
			chapterInfo.setBigLogoUrl(bigLogoUrl);
			chapterInfo.setContentId(contentId);
			chapterInfo.setPageId(pageId);
			chapterInfo.setBlockId(blockId);
			chapterInfo.setOffset(orderNumber);
			loadDownloadedChapter(chapterId);
			this.initialIntent = null;
		}
	}

	static void dismissChapterList(ListeningBookActivity activity)
	{
		if (activity.chapterListPopup != null && activity.chapterListPopup.isShowing())
		{
			activity.chapterListPopup.dismiss();
		}
	}

	/**
	 * Turns a horizontal drag into a seek preview. GestureDetector's distance is the previous x
	 * minus the current one, so negating it makes a drag to the right positive, and each pixel
	 * moves 20 thousandths (2%). Example: from 300, a 10-pixel drag right gives 500; for a 600,000
	 * ms download the target is 600,000 * 500 / 1000 = 300,000 ms. dispatchTouchEvent performs the
	 * seek on release.
	 */
	static void scrollProgress(ListeningBookActivity activity, float distance)
	{
		long position = 0L;
		activity.isSeeking = true;
		float delta = -distance;
		// Downloaded: the target is a time in milliseconds, held within 0..bookDuration.
		if (!activity.isOnline)
		{
			activity.dragProgress = (long) (delta * 20.0F + activity.dragProgress);
			activity.progressSeekBar.setProgress((int) activity.dragProgress);
			long target = activity.bookDuration * activity.dragProgress / 1000L;
			if (activity.dragProgress >= 1000L)
			{
				activity.progressSeekBar.setProgress(1000);
				position = activity.bookDuration;
				activity.seekTarget = position;
			}
			else if (activity.dragProgress <= 0L)
			{
				activity.dragProgress = 0L;
				activity.seekTarget = 0L;
			}
			else
			{
				activity.seekTarget = target;
				position = target;
			}
		}
		else
		{
			// Streamed: the target stays on the 0..1000 scale, and the position in milliseconds
			// only feeds the label.
			activity.dragProgress = (long) (delta * 20.0F + activity.dragProgress);
			activity.seekTarget = activity.dragProgress;
			activity.progressSeekBar.setProgress((int) activity.dragProgress);
			long target = activity.totalDuration * activity.dragProgress / 1000L;
			// Dragging to the end finishes the stream once, guarded by seekEndPending, and resets
			// the bar to 0.
			if (activity.dragProgress >= 1000L)
			{
				activity.progressSeekBar.setProgress(1000);
				activity.progressSeekBar.setEnabled(false);
				activity.dragProgress = 1000L;
				activity.seekTarget = target;
				position = activity.totalDuration;
				if (activity.seekEndPending)
				{
					Logger.error("dev", "seekToEnd3");
					ListeningBookApplication.getInstance().getController().getOnlinePlayer().complete();
					ListeningBookApplication.getInstance().getController().getOnlinePlayer().stop();
					activity.seekEndPending = false;
				}
				activity.progressSeekBar.setProgress(0);
				activity.progressSeekBar.setSecondaryProgress(0);
				activity.scrollableIndicatorBar.setCurrentTime(TimeFormat.format(0L));
			}
			else if (activity.dragProgress <= 0L)
			{
				activity.dragProgress = 0L;
				activity.seekTarget = 0L;
			}
			else
			{
				position = target;
			}
		}
		// Position is 0 when clamped at the start, so the label reads zero; it is passed on
		// divided by 1000.
		String timeText = TimeFormat.format(position / 1000L);
		activity.scrollableIndicatorBar.showSeekIndicator((int) activity.dragProgress, timeText);
	}

	/**
	 * Pauses on a focus loss and resumes on the regain. togglePause flips the state, so the resume
	 * happens only when resumeAfterFocus shows that this method made the pause; playback the user
	 * had paused stays paused.
	 */
	static void handleAudioFocusIntent(ListeningBookActivity activity, Intent intent)
	{
		String action = intent.getAction();
		if (action.equals("com.melderio.client.linsteningbook.audiofocusManager.losefocus"))
		{
			Logger.warn("ListeningBook", "loss focus, pause");
			// Local player when offline, stream player when online.
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null && !activity.isOnline)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer();
				if (LocalPlayer.isPlaying())
				{
					activity.resumeAfterFocus = true;
					ListeningBookApplication.getInstance().getController().togglePause();
				}
			}
			else if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null
					&& ListeningBookApplication.getInstance().getController().getOnlinePlayer().isPlaying())
			{
				activity.resumeAfterFocus = true;
				ListeningBookApplication.getInstance().getController().togglePause();
			}
		}
		else if (action.equals("com.melderio.client.linsteningbook.audiofocusManager.getfocus"))
		{
			Logger.warn("ListeningBook", "regain focus, resume");
			if (activity.resumeAfterFocus)
			{
				if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null && !activity.isOnline)
				{
					ListeningBookApplication.getInstance().getController().togglePause();
				}
				else if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
				{
					ListeningBookApplication.getInstance().getController().togglePause();
				}
				activity.resumeAfterFocus = false;
			}
		}
	}

	/**
	 * Static, so the value holds for every instance read afterwards.
	 */
	public static void setBoutiqueType(String type)
	{
		ListeningBookActivity.boutiqueType = type;
	}

	public static void setPromotionType(String type)
	{
		ListeningBookActivity.promotionType = type;
	}

	public static void setCatalogId(String id)
	{
		ListeningBookActivity.catalogId = id;
	}

	/**
	 * Null before the first onCreate and after onDestroy.
	 */
	public static ListeningBookActivity getInstance()
	{
		return instance;
	}

	/**
	 * Decides local or online mode for a chapter. A download record with status 3 and an existing
	 * file makes it local: sourceUrl becomes the file path, the description is parsed, and the
	 * filled ChapterInfo goes to the controller. A missing or unfinished record means streaming. A
	 * null contentId or id changes nothing, isOnline included.
	 */
	final void loadDownloadedChapter(String chapterIdValue)
	{
		boolean downloaded = false;
		if (contentId != null && chapterIdValue != null)
		{
			DownloadData record = new DownloadDatabase(context).query(contentId, chapterIdValue);
			boolean online;
			if (record != null && !UrlChecker.isEmpty(record.filePath))
			{
				// Status 3 is the only record state played from disk; a record in any other state
				// streams.
				if (new File(record.filePath).exists() && record.status == 3)
				{
					sourceUrl = record.filePath;
					if (record.description != null)
					{
						if (chapterInfo == null)
						{
							chapterInfo = new ChapterInfo();
						}
						bookDesc = record.description;
						chapterInfo.setDescription(bookDesc);
						chapterInfo.setChapterName(record.chapterName);
						chapterName = record.chapterName;
						chapterId = record.chapterId;
						// Description is stored as "<speaker>|||<desc>||<prevId>,<nextId>,<prevName>,<nextName>"
						int speakerEnd = bookDesc.lastIndexOf("|||");
						// The speaker is everything before the last "|||"; when that marker is
						// missing or at index 0, speakerName keeps its value.
						if (speakerEnd > 0)
						{
							speakerName = bookDesc.substring(0, speakerEnd);
						}
						// Example: "Reader|||Intro||c1,c3,One,Three" gives prev id c1, next id c3
						// and names "One" and "Three"; the part after the last "||" needs four
						// comma-separated fields.
						int neighboursStart = bookDesc.lastIndexOf("||");
						if (neighboursStart > 0)
						{
							String neighbours = bookDesc.substring(neighboursStart + 2);
							String[] parts = new String[2];
							if (neighbours != null)
							{
								parts = neighbours.split(",");
							}
							if (parts != null)
							{
								prevChapterId = parts[0];
								nextChapterId = parts[1];
								chapterInfo.setPrevChapterId(prevChapterId);
								chapterInfo.setNextChapterId(nextChapterId);
							}
							chapterInfo.setPrevChapterName(parts[2].trim());
							chapterInfo.setNextChapterName(parts[3].trim());
						}
						// With both markers present, the description is the text between them; the
						// example gives "Intro".
						if (speakerEnd > 0 && neighboursStart > 0)
						{
							String fullDesc = bookDesc;
							speakerEnd += 3;
							bookDesc = fullDesc.substring(speakerEnd, neighboursStart);
							chapterInfo.setDescription(bookDesc);
						}
					}
					if (chapterInfo != null)
					{
						chapterInfo.setChapterId(chapterId);
						chapterInfo.setContentId(contentId);
						chapterInfo.setTotalDuration(bookDuration);
						chapterInfo.setSpeakerName(speakerName);
						chapterInfo.setBigLogoUrl(bigLogoUrl);
						chapterInfo.setOnline(false);
						chapterInfo.setFilePath(sourceUrl);
						chapterInfo.setBookName(bookName);
						ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
					}
					online = false;
				}
				else
				{
					online = true;
				}
				// Any record, finished or not, marks the book as collected in the title bar.
				if (chapterListView != null)
				{
					chapterListView.setCurrentChapter(chapterId);
				}
				titleBar.setCollected(true);
			}
			else
			{
				online = true;
			}
			isOnline = online;
			// downloadFlag ends up true exactly when the chapter plays locally.
			downloadFlag = !isOnline ? true : downloaded;
		}
	}

	/**
	 * Opens the ChapterProductInfo purchase screen for the chapter with request code 0, unless the
	 * running-process scan finds a foreground process with the name in className. infoValid and
	 * priceMatched are cleared first; onActivityResult handles the screen's result codes.
	 */
	private void showProductInfo(String chapterIdValue)
	{
		String className = ChapterProductInfo.class.getClass().getName();
		List<ActivityManager.RunningAppProcessInfo> runningAppProcesses = ((ActivityManager) getApplicationContext()
				.getSystemService(Context.ACTIVITY_SERVICE)).getRunningAppProcesses();
		boolean currentTop = false;
		if (runningAppProcesses != null)
		{
			Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppProcesses.iterator();
			while (iterator.hasNext())
			{
				ActivityManager.RunningAppProcessInfo info = iterator.next();
				if (info.processName.equals(className) && info.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND)
				{
					currentTop = true;
					break;
				}
			}
		}
		if (!currentTop)
		{
			priceMatched = false;
			infoValid = false;
			Intent intent = new Intent(this, ChapterProductInfo.class);
			intent.putExtra("CONTENT_ID_TAG", contentId);
			intent.putExtra("CHAPTER_ID_TAG", chapterIdValue);
			intent.putExtra("CONTENT_TYPE_TAG", "5");
			intent.putExtra("REQUEST_TAG", 14);
			intent.putExtra("BOOKNAME_TAG", bookName);
			intent.putExtra("CHAPTER_FETCHREMAINING_TAG", fetchRemaining);
			intent.putExtra("PAGE_ID_TAG", pageId);
			intent.putExtra("BLOCK_ID_TAG", blockId);
			intent.putExtra("CATALOG_ID_TAG", "5");
			intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
			intent.putExtra("CHARGEMODE", chargeMode);
			startActivityForResult(intent, 0);
		}
	}

	/**
	 * Requests one chapter's info; the reply is handled as request 2, the code
	 * NetworkRetryListener resends. chapterInfoPresenter must have been built in onCreate.
	 */
	final void sendGetChapterInfoRequest(String chapterIdValue)
	{
		Logger.info("CMActivity", "sendGetChapterInfoRequest");
		Bundle bundle = new Bundle();
		bundle.putString("contentId", contentId);
		bundle.putString("chapterId", chapterIdValue);
		bundle.putString("pageId", pageId);
		bundle.putString("blockId", blockId);
		chapterInfoPresenter.sendRequest(bundle);
	}

	/**
	 * Shortcut to the application's shared player controller, used by the nested listeners.
	 */
	static Player getController()
	{
		return ListeningBookApplication.getInstance().getController();
	}

	/**
	 * Starts or adopts playback after onCreate or onNewIntent. Downloaded chapters play through
	 * the local player, reusing it when it exists. Streamed chapters adopt what the controller
	 * already has (from the bookshelf, the same chapter still playing, or a prepared mini player)
	 * or else request chapter info and the chapter list.
	 */
	private void initMediaPlayer()
	{
		Logger.error("ListeningBook", "initMediaPlayer");
		if (!isOnline)
		{
			// First local playback: prompt about auto-play, create the player and play.
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() == null)
			{
				showContinueListenDialog();
				ListeningBookApplication.getInstance().getController().initLocalPlayer(context);
				ListeningBookApplication.getInstance().getController().play();
				if (rotateAnimation != null && !rotateAnimation.hasStarted())
				{
					startCoverRotation();
				}
			}
			else if (fromNotification)
			{
				// From a notification: the same chapter restarts on a new player; another chapter
				// plays from 0 through resumePlayback.
				if (!needsReload)
				{
					showContinueListenDialog();
					ListeningBookApplication.getInstance().getController().initLocalPlayer(context);
					ListeningBookApplication.getInstance().getController().play();
					if (rotateAnimation != null && !rotateAnimation.hasStarted())
					{
						startCoverRotation();
					}
				}
				else
				{
					syncChapterInfo();
					offset = 0;
					chapterInfo.setOffset(offset);
					ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
					resumePlayback();
					if (!rotateAnimation.hasStarted())
					{
						startCoverRotation();
					}
				}
				// Both flags are reset so the next intent is judged on its own.
				needsReload = true;
				fromNotification = false;
			}
			else
			{
				resumePlayback();
				if (!rotateAnimation.hasStarted())
				{
					startCoverRotation();
				}
			}
		}
		else
		{
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
			{
				showContinueListenDialog();
				if (NetworkChecker.getInstance(context).isNetworkAvailable())
				{
					ListeningBookApplication.getInstance().getController().initOnlinePlayer(context);
				}
			}
			// From the bookshelf: take the controller's chapter and pick the stream for its rate,
			// without any request.
			if (bookshelfView)
			{
				chapterInfo = ListeningBookApplication.getInstance().getController().getChapterInfo();
				if (chapterInfo == null)
				{
					Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
				}
				else
				{
					chapterId = chapterInfo.getChapterId();
					sourceUrl = chapterInfo.getSourceUrl();
					chapterName = chapterInfo.getChapterName();
					playbackSources = chapterInfo.getSourceList();
					if (playbackSources != null)
					{
						setupRateOptions();
						new PlaybackSource();
						sourceUrl = ((PlaybackSource) playbackSources.get(chapterIndex)).url;
					}
					dataReady = true;
					if (isOnline && infoValid)
					{
						chapterId = chapterInfo.getChapterId();
					}
				}
			}
			else if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
			{
				if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null)
				{
					// The same chapter is still playing: copy the controller's state instead of
					// requesting it; if no speaker is known, the chapter list is requested.
					if (chapterId.equals(ListeningBookApplication.getInstance().getController().getChapterInfo().getChapterId()) && !bookmarkJump
							&& ListeningBookApplication.getInstance().getController().isPlaying())
					{
						dismissProgress();
						syncFromPlayer();
						updateTrackInfo();
						playbackSources = ListeningBookApplication.getInstance().getController().getChapterInfo().getSources();
						if (!rotateAnimation.hasStarted())
						{
							if (ListeningBookApplication.getInstance().getController().getChapterInfo().getSpeakerName() != null)
							{
								speakerName = ListeningBookApplication.getInstance().getController().getChapterInfo().getSpeakerName();
								coverItem.setSpeakerText(new StringBuilder(String.valueOf(getString(R.string.listening_speekername)))
										.append(speakerName).toString());
								startCoverRotation();
							}
							else
							{
								sendGetChapterListRequest();
							}
						}
					}
					else if (miniView && ListeningBookApplication.getInstance().getController().getOnlinePlayer().isPrepared())
					{
						dismissProgress();
						syncFromPlayer();
						updateTrackInfo();
						playbackSources = ListeningBookApplication.getInstance().getController().getChapterInfo().getSources();
						if (!rotateAnimation.hasStarted())
						{
							if (ListeningBookApplication.getInstance().getController().getChapterInfo().getSpeakerName() != null)
							{
								speakerName = ListeningBookApplication.getInstance().getController().getChapterInfo().getSpeakerName();
								coverItem.setSpeakerText(new StringBuilder(String.valueOf(getString(R.string.listening_speekername)))
										.append(speakerName).toString());
								startCoverRotation();
							}
							else
							{
								sendGetChapterListRequest();
							}
						}
					}
					else
					{
						// The loading dialog shows only with network, but the requests go out
						// either way.
						if (NetworkChecker.getInstance(context).isNetworkAvailable())
						{
							loadingDialog.show();
						}
						sendGetChapterInfoRequest(chapterId);
						sendGetChapterListRequest();
						Logger.error("ListeningBook", "sendGetChaperInfo");
					}
				}
				else
				{
					if (NetworkChecker.getInstance(context).isNetworkAvailable())
					{
						loadingDialog.show();
					}
					sendGetChapterInfoRequest(chapterId);
					sendGetChapterListRequest();
					Logger.error("ListeningBook", "sendGetChaperInfo");
				}
			}
			else if (!NetworkChecker.getInstance(context).isNetworkAvailable())
			{
				// No stream player exists, since initOnlinePlayer runs only with network: toast
				// and leave.
				Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
				backToLastView();
			}
		}
	}

	/**
	 * Re-arms the one-time completion at the end of a drag.
	 */
	static void setSeekEndPending(ListeningBookActivity activity)
	{
		activity.seekEndPending = true;
	}

	/**
	 * Copies the controller's ChapterInfo into the fields, sources and rate included, and restores
	 * bytesPerMs for that rate. A null chapter toasts and marks the info invalid.
	 */
	private void syncFromPlayer()
	{
		chapterInfo = ListeningBookApplication.getInstance().getController().getChapterInfo();
		if (chapterInfo == null)
		{
			Toast.makeText(this, getString(R.string.format_error), Toast.LENGTH_SHORT).show();
			infoValid = false;
		}
		else
		{
			String infoChapterId = chapterInfo.getChapterId();
			if (infoChapterId != null && !infoChapterId.equalsIgnoreCase(chapterId))
			{
				Logger.warn("ListeningBook", "handleGetChapterInfoRes, error mChapterID");
			}
			sourceUrl = chapterInfo.getSourceUrl();
			chapterName = chapterInfo.getChapterName();
			chapterId = chapterInfo.getChapterId();
			authorName = chapterInfo.getAuthorName();
			bookName = chapterInfo.getBookName();
			contentId = chapterInfo.getContentId();
			blockId = chapterInfo.getBlockId();
			playbackSources = chapterInfo.getSources();
			rateMode = chapterInfo.getRate();
			applyBitRate();
			if (blockId == null || blockId.equals(""))
			{
				blockId = "-1";
			}
		}
	}

	/**
	 * Shows the book name, with the chapter name when there is one, and sets the cover's speaker
	 * text when the speaker is known.
	 */
	final void updateTrackInfo()
	{
		Logger.error("ListeningBook", "updateTrackInfo");
		if (bookName != null && !bookName.equals(""))
		{
			if (chapterName != null && !chapterName.equals(""))
			{
				titleBar.setBookName(bookName);
				titleBar.setChapterName(chapterName);
			}
			else
			{
				titleBar.setBookName(bookName);
			}
		}
		if (speakerName != null)
		{
			coverItem.setSpeakerText(new StringBuilder(String.valueOf(getString(R.string.listening_speekername)))
					.append(speakerName).toString());
		}
	}

	static void disableControls(ListeningBookActivity activity)
	{
		activity.setControlsEnabled(false);
	}

	/**
	 * Right edge of the visible window frame in pixels; the popups are made this wide minus 40.
	 */
	final int getVisibleWidth()
	{
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.right;
	}

	/**
	 * Bottom edge of the visible window frame; popups are placed relative to it.
	 */
	final int getVisibleHeight()
	{
		Rect frame = new Rect();
		((Activity) context).getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		return frame.bottom;
	}

	/**
	 * Closes every open popup and returns true if any was open, so a back press first closes
	 * popups and only a back press with none open leaves. The timer and menu popups also reset
	 * their title bar icons.
	 */
	private boolean dismissPopups()
	{
		boolean dismissed;
		if (chapterListPopup != null && chapterListPopup.isShowing())
		{
			chapterListPopup.dismiss();
			dismissed = true;
		}
		else
		{
			dismissed = false;
		}
		if (ratePopup != null && ratePopup.isShowing())
		{
			ratePopup.dismiss();
			dismissed = true;
		}
		if (timerPopup != null && timerPopup.isShowing())
		{
			timerPopup.dismiss();
			titleBar.setTimerOn(false);
			dismissed = true;
		}
		if (listeningPopupMenu != null && listeningPopupMenu.isShowing())
		{
			listeningPopupMenu.dismiss();
			titleBar.setMenuSelected(false);
			dismissed = true;
		}
		return dismissed;
	}

	/**
	 * Toasts only while streaming without network.
	 */
	final void showNetworkErrorHint()
	{
		if (!NetworkChecker.getInstance(context).isNetworkAvailable() && isOnline)
		{
			Toast.makeText(this, getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Leaves the screen after dropping the bookmark progress dialog.
	 */
	final void finishRead()
	{
		Logger.error("ListeningBook", "finishRead");
		dismissProgress();
		backToLastView();
	}

	/**
	 * Scans bookmarkItems for the current chapter, ignoring case, at markPosition; the last match
	 * wins, and without a match the earlier bookmarkId is returned. bookmarkItems must have been
	 * set by a 3124 reply.
	 */
	private String findBookmarkId()
	{
		for (int i = 0; i < bookmarkItems.size(); i++)
		{
			String bookmarkChapterId = ((BookmarkItem) bookmarkItems.get(i)).getChapterId();
			int bookmarkOffset = ((BookmarkItem) bookmarkItems.get(i)).getPosition();
			if (chapterId != null && bookmarkChapterId != null && chapterId.equalsIgnoreCase(bookmarkChapterId) && markPosition == bookmarkOffset)
			{
				bookmarkId = ((BookmarkItem) bookmarkItems.get(i)).getBookmarkId();
			}
		}
		return bookmarkId;
	}

	/**
	 * Closes and drops the bookmark progress dialog when it is showing.
	 */
	final void dismissProgress()
	{
		if (progressDialog != null && progressDialog.isShowing())
		{
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Downloaded chapters only: refreshes the titles and, unless opened as a mini view or on the
	 * chapter already loaded, stops the local player and plays the controller's chapter when
	 * sourceUrl is known.
	 */
	private void resumePlayback()
	{
		if (!isOnline)
		{
			updateTrackInfo();
			if (!miniView && needsReload)
			{
				if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
				{
					ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
				}
				if (sourceUrl != null)
				{
					ListeningBookApplication.getInstance().getController().play();
				}
			}
		}
	}

	/**
	 * Restarts the one-second timer; message 0 makes VoiceBarHandler hide the vertical volume bar,
	 * so repeated changes keep it visible.
	 */
	private void scheduleVoiceBarHide()
	{
		voiceBarHandler.removeMessages(0);
		voiceBarHandler.sendEmptyMessageDelayed(0, 1000L);
	}

	/**
	 * Every exit path ends here; finish adds the slide-out animation.
	 */
	final void backToLastView()
	{
		Logger.info("ListeningBook", "enter backToLastView, from BSView: " + bookshelfView);
		Logger.error("ListeningBook", String.valueOf(System.currentTimeMillis()));
		finish();
	}

	/**
	 * Makes chapterInfo the same object the controller holds, compared by reference, so later
	 * setters edit the controller's chapter. If the controller holds none, chapterInfo becomes
	 * null, so callers that call its setters next need a chapter in the controller.
	 */
	final void syncChapterInfo()
	{
		if (ListeningBookApplication.getInstance().getController().getChapterInfo() != chapterInfo)
		{
			chapterInfo = ListeningBookApplication.getInstance().getController().getChapterInfo();
		}
	}

	/**
	 * Chooses the stream for the chapter's sources and wires the three rate buttons. When rateMode
	 * is not offered it falls back from 32 to 64 then 128, and from any other rate to 64 then 32;
	 * e.g. 128 on Wi-Fi with sources 32 and 64 becomes 64. If the controller's chapter already has
	 * a rate, that rate and its sources win, keeping the user's choice across reloads.
	 */
	private void setupRateOptions()
	{
		rateOptions = buildRateOptions();
		applyBitRate();
		chapterIndex = findRateOptionIndex(rateMode);
		if (chapterIndex == -1)
		{
			if (rateMode == 32)
			{
				chapterIndex = findRateOptionIndex(64);
				if (chapterIndex != -1)
				{
					rateMode = 64;
				}
				else
				{
					chapterIndex = findRateOptionIndex(128);
					rateMode = 128;
				}
			}
			else
			{
				chapterIndex = findRateOptionIndex(64);
				if (chapterIndex != -1)
				{
					rateMode = 64;
				}
				else
				{
					chapterIndex = findRateOptionIndex(32);
					rateMode = 32;
				}
			}
		}
		// Reached when neither the rate nor its fallbacks are offered.
		if (chapterIndex == -1)
		{
			if (playbackSources != null)
			{
				applyBitRate();
				new PlaybackSource();
				int index = findRateOptionIndex(rateMode);
				PlaybackSource source = (PlaybackSource) playbackSources.get(index);
				chapterIndex = index;
				sourceUrl = source.url;
			}
		}
		else
		{
			if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null
					&& ListeningBookApplication.getInstance().getController().getChapterInfo().getRate() != -1)
			{
				playbackSources = ListeningBookApplication.getInstance().getController().getChapterInfo().getSources();
				rateOptions = buildRateOptions();
				rateMode = ListeningBookApplication.getInstance().getController().getChapterInfo().getRate();
				chapterIndex = findRateOptionIndex(rateMode);
			}
			// The URL is looked up in the server's order with findSourceIndex, so chapterIndex
			// ends as a source index.
			new PlaybackSource();
			int index = findSourceIndex(rateMode);
			PlaybackSource source = (PlaybackSource) playbackSources.get(index);
			chapterIndex = index;
			sourceUrl = source.url;
			applyBitRate();
			updateRateButtons();
			// Offered rates get a RateClickListener holding their option position; the other
			// buttons only toast.
			if (playbackSources != null && playbackSources.size() > 0)
			{
				if (findRateOptionIndex(32) != -1)
				{
					rateNormalButton.setEnabled(true);
					rateNormalButton.setOnClickListener(new RateClickListener(this, findRateOptionIndex(32)));
				}
				else
				{
					rateNormalButton.setOnClickListener(rateUnavailableClickListener);
				}
				if (findRateOptionIndex(64) != -1)
				{
					rateClearButton.setEnabled(true);
					rateClearButton.setOnClickListener(new RateClickListener(this, findRateOptionIndex(64)));
				}
				else
				{
					rateClearButton.setOnClickListener(rateUnavailableClickListener);
				}
				if (findRateOptionIndex(128) != -1)
				{
					rateHighButton.setEnabled(true);
					rateHighButton.setOnClickListener(new RateClickListener(this, findRateOptionIndex(128)));
				}
				else
				{
					rateHighButton.setOnClickListener(rateUnavailableClickListener);
				}
			}
		}
	}

	/**
	 * Asks the server to bookmark the playing position in milliseconds, with a progress dialog
	 * until the reply. Without network only a toast shows. The reply is handled as request 4,
	 * which NetworkRetryListener resends through this method.
	 */
	static void addUserBookmark(ListeningBookActivity activity)
	{
		int position = 0;
		if (!NetworkChecker.getInstance(activity.context).isNetworkAvailable())
		{
			Toast.makeText(activity, activity.getString(R.string.network_error_hint), Toast.LENGTH_LONG).show();
		}
		else
		{
			if (activity.progressDialog != null && activity.progressDialog.isShowing())
			{
				activity.progressDialog.dismiss();
				activity.progressDialog = null;
			}
			activity.progressDialog = LoadingDialog.show(activity,
					activity.getString(R.string.boutique_reserve_progress_info), true, false);
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null && activity.isOnline)
			{
				position = (int) ListeningBookApplication.getInstance().getController().getOnlinePlayer().getCurrentPosition();
			}
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null && !activity.isOnline)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer();
				position = LocalPlayer.getPosition();
			}
			Logger.error("ListeningBook", "userbook mark offset:" + position);
			Bundle bundle = new Bundle();
			bundle.putString("contentID", activity.contentId);
			bundle.putString("chapterID", activity.chapterId);
			bundle.putInt("position", position);
			activity.bookmarkPresenter.sendRequest(bundle);
			// Kept for the overwrite confirmation and for findBookmarkId.
			activity.markPosition = position;
		}
	}

	/**
	 * Part of ListeningBookCallback: closes the chapter list popup.
	 */
	@Override
	public final void goBack()
	{
		dismissChapterList(this);
	}

	/**
	 * An intent from the chapter list is treated like a new launch of this screen.
	 */
	@Override
	public final void handleIntent(Intent intent)
	{
		onNewIntent(intent);
	}

	/**
	 * Plays a chapter picked in the chapter list from its start, in the same steps as the prev and
	 * next switches. Streaming without network stops after the toast, before anything is stopped.
	 */
	public final void playFromChapterList(ChapterInfo selected)
	{
		Logger.info("ListeningBook", "getChapterInfofromChapterList =" + selected.getChapterId());
		scrollableIndicatorBar.hideSeekIndicator();
		if (isOnline)
		{
			if (selected != null && selected.getChapterId() != null)
			{
				chapterId = selected.getChapterId();
				originChapterId = selected.getChapterId();
			}
			if (selected != null && selected.getChapterId() != null)
			{
				contentId = selected.getContentId();
			}
			if (chapterInfo != null && selected.getChapterName() != null)
			{
				chapterName = selected.getChapterName();
			}
			loadDownloadedChapter(chapterId);
			if (!NetworkChecker.getInstance(context).isNetworkAvailable() && isOnline)
			{
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null)
			{
				offset = 0;
				syncChapterInfo();
				chapterInfo.setOffset(offset);
				ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
			}
		}
		else
		{
			// Offline: the picked chapter's download is loaded and rewound; if it is not
			// downloaded, loadDownloadedChapter switches to streaming and the request path below
			// runs.
			if (selected.getChapterId() != null)
			{
				chapterId = selected.getChapterId();
				originChapterId = selected.getChapterId();
			}
			loadDownloadedChapter(chapterId);
			offset = 0;
			syncChapterInfo();
			chapterInfo.setOffset(offset);
			ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
		}
		if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
		}
		setControlsEnabled(false);
		if (finishDialogShowing)
		{
			finishDialogShowing = false;
			showNetworkErrorHint();
			removeDialog(1);
		}
		if (!isOnline)
		{
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initLocalPlayer(context);
			}
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null
					&& ListeningBookApplication.getInstance().getController().getLocalPlayer().finished)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer().finished = false;
			}
			ListeningBookApplication.getInstance().getController().playLocal();
		}
		else
		{
			if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initOnlinePlayer(context);
			}
			loadingDialog.show();
			sendGetChapterInfoRequest(chapterId);
		}
		chapterListView.setCurrentChapter(chapterId);
	}

	/**
	 * Handles every presenter reply by request code: 2 chapter info, 4 add user bookmark, 9
	 * subscribe content, 11 subscribe catalog, 38 delete bookmark, 76 content info, plus 5 and 7.
	 * Except for 5, handleNetWorkError sees the status first and the switch is skipped when it
	 * handles it, so the cases below never get a null status.
	 */
	public final void handleResult(String status, int what, Object results)
	{
		Logger.error("ListeningBook", "handleResult status = " + status + " request =" + String.valueOf(what));
		if (what == 5 || !handleNetWorkError(what, status))
		{
			switch (what)
			{
			case 2:
			{
				Logger.warn("ListeningBook", "ListeningBookActivity.onResponseForGetChapterInfo enter, status=" + status);
				switch (UrlChecker.parseInt(status, -1))
				{
				// Success: maybe ask about auto-play, then apply the reply and play.
				case 0:
				{
					showContinueListenDialog();
					handleGetChapterInfoRes((ResponseTree) results);
					break;
				}
				// An upgrade is required: the upgrade dialog opens for a result.
				case 2005:
				{
					Intent intent = new Intent(context, UpgradeDialog.class);
					intent.putExtra(UpgradeDialog.DIALOG_TYPE_KEY, 1);
					startActivityForResult(intent, 1);
					break;
				}
				// The chapter must be bought. The first time, the product screen opens for the
				// pending chapter and playback stops. Later, a price equal to the last successful
				// subscription subscribes directly; a different price opens the screen again.
				case 2016:
				{
					productInfo = (ChapterProductInfoData) results;
					if (productShown)
					{
						if (productInfo != null)
						{
							String price = productInfo.price;
							Logger.warn("ListeningBook", "ListeningBookActivity.onResponseForGetChapterInfo, price:" + price);
							if (lastPrice != null && lastPrice.equalsIgnoreCase(price))
							{
								priceMatched = true;
								if (usingNextChapter)
								{
									if (nextChapterId != null)
									{
										sendSubscribeContent2Request(nextChapterId);
									}
								}
								else if (usingPrevChapter)
								{
									if (prevChapterId != null)
									{
										sendSubscribeContent2Request(prevChapterId);
									}
								}
								else
								{
									sendSubscribeContent2Request(chapterId);
								}
							}
							else if (usingNextChapter)
							{
								if (nextChapterId != null)
								{
									showProductInfo(nextChapterId);
								}
							}
							else if (usingPrevChapter)
							{
								if (prevChapterId != null)
								{
									showProductInfo(prevChapterId);
								}
							}
							else
							{
								showProductInfo(originChapterId);
							}
						}
						break;
					}
					Logger.warn("ListeningBook", "show productinfo first");
					if (usingNextChapter)
					{
						if (nextChapterId != null)
						{
							showProductInfo(nextChapterId);
						}
					}
					else if (usingPrevChapter)
					{
						if (prevChapterId != null)
						{
							showProductInfo(prevChapterId);
						}
					}
					else
					{
						showProductInfo(originChapterId);
					}
					ListeningBookApplication.getInstance().getController().stop();
					productShown = true;
					break;
				}
				// Sign-in needed; ChapterInfoLoginCallback requests the chapter again afterwards.
				case 9009:
					LoginHelper.login(context, new ChapterInfoLoginCallback(this));
					break;
				default:
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					backToLastView();
					break;
				}
				break;
			}
			case 4:
			{
				Logger.info("ListeningBook", "status = " + status);
				dismissProgress();
				// 3125 asks whether to overwrite the bookmark already at this place.
				if (status.equalsIgnoreCase("3125"))
				{
					ConfirmDialog dialog = new ConfirmDialog(this, 1);
					dialog.setTitleText(R.string.abstract_addbookmark_overwrite)
							.setPositiveButton(R.string.button_confirm, new OverwriteConfirmListener(this, dialog)).show();
					break;
				}
				// 3109 is left without any reaction.
				if (!status.equalsIgnoreCase("3109"))
				{
					// 3124: the reply holds the bookmark list, and the matching bookmark is
					// updated.
					if (status.equalsIgnoreCase("3124"))
					{
						Logger.info("ListeningBook", "handlerAddUserBookmark 3124 entered");
						ResponseTree tree = (ResponseTree) results;
						if (tree != null)
						{
							BookmarkParser.getInstance();
							bookmarkItems = BookmarkParser.parse(tree);
							tree.release();
						}
						findBookmarkId();
						BookmarkUpdatePresenter bookmarkUpdatePresenter = new BookmarkUpdatePresenter(this, presenterHandler);
						Bundle bundle = new Bundle();
						bundle.putString("bookmarkId", bookmarkId);
						bookmarkUpdatePresenter.sendRequest(bundle);
						break;
					}
					if (!status.equalsIgnoreCase("0"))
					{
						Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
						break;
					}
					String toast = getString(R.string.abstract_addbookmark_from_bs_successed);
					Toast.makeText(context, toast, Toast.LENGTH_SHORT).show();
					// The bookmark icon shows only when the stream is paused exactly at
					// lastBookmarkOffset, or the local position equals it.
					if (isOnline)
					{
						if (ListeningBookApplication.getInstance().getController().getOnlinePlayer() != null
								&& ListeningBookApplication.getInstance().getController().getOnlinePlayer().state == PlayState.PAUSE)
						{
							if (ListeningBookApplication.getInstance().getController().getOnlinePlayer().getCurrentPosition() == lastBookmarkOffset)
							{
								titleBar.setBookmarked(true);
								break;
							}
							titleBar.setBookmarked(false);
						}
						break;
					}
					if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
					{
						ListeningBookApplication.getInstance().getController().getLocalPlayer();
						if (LocalPlayer.getPosition() == lastBookmarkOffset)
						{
							titleBar.setBookmarked(true);
							break;
						}
						titleBar.setBookmarked(false);
					}
				}
				break;
			}
			case 5:
				// Request 5 bypasses handleNetWorkError, so only a null status is acted on here:
				// leave.
				if (status == null)
				{
					Logger.warn("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
					backToLastView();
				}
				break;
			case 7:
				dismissProgress();
				// Request 7: a failure toasts its message, success a message built from two
				// strings.
				if (!status.equalsIgnoreCase("0"))
				{
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					break;
				}
				Toast.makeText(this,
						new StringBuilder(String.valueOf(getString(R.string.uilit_send_flower)))
								.append(getString(R.string.success)).toString(), Toast.LENGTH_SHORT).show();
				break;
			case 9:
			{
				ResponseTree tree = (ResponseTree) results;
				Logger.warn("ListeningBook", "ListeningBookActivity.onResponseForSubscribeContent(status=" + status + ") entered");
				switch (UrlChecker.parseInt(status, -1))
				{
				// Subscribed: the reply carries chapter info and is applied, and the price is kept
				// for comparing later chapters.
				case 0:
				{
					if (!priceMatched)
					{
						Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
					}
					lastPrice = subscribePrice;
					handleGetChapterInfoRes(tree);
					break;
				}
				// 2017 also carries chapter info.
				case 2017:
				{
					handleGetChapterInfoRes(tree);
					break;
				}
				// 2053 needs the product screen again.
				case 2053:
					showProductInfo(chapterId);
					break;
				case 9009:
					break;
				default:
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					backToLastView();
					break;
				}
				break;
			}
			case 11:
			{
				Logger.warn("ListeningBook", "ListeningBookActivity.onResponseForSubscribeCatalog(status=" + status + ") entered");
				switch (UrlChecker.parseInt(status, -1))
				{
				// 0 and 2023 both count as reserved, 2023 with an extra message first.
				case 0:
				{
					onReserveSuccess();
					break;
				}
				case 2023:
				{
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					onReserveSuccess();
					break;
				}
				// 2027 and 7086 end the screen with a message.
				case 2027:
					Toast.makeText(this, getString(R.string.subscribe_catalog_limit_non_cm_user), Toast.LENGTH_LONG).show();
					finish();
					break;
				// Network statuses that can be retried; the retry resends the catalog request.
				case 7071:
				case 9002:
				case 9003:
					if (!ErrorDialog.isShowing(this))
					{
						new ErrorDialog(this).show(status, new SubscribeRetryListener(this));
					}
					break;
				case 7086:
					Toast.makeText(this, getString(R.string.subscribe_catalog_failed), Toast.LENGTH_LONG).show();
					finish();
					break;
				case 9009:
					break;
				default:
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					backToLastView();
					break;
				}
				break;
			}
			case 38:
				dismissProgress();
				switch (UrlChecker.parseInt(status, -1))
				{
				// Deleted: the bookmark icon goes off.
				case 0:
					Toast.makeText(this, getString(R.string.delete_bookmark_sucess), Toast.LENGTH_SHORT).show();
					titleBar.setBookmarked(false);
					break;
				default:
					Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
					break;
				}
				break;
			case 76:
			{
				// Content info gives the speaker; the cover starts spinning and a play-info
				// broadcast makes handlePlayerIntent refresh the display.
				Logger.info("ListeningBook", "handleGetContentInfo");
				ContentInfoParser.getInstance();
				blockItem = ContentInfoParser.parse((ResponseTree) results);
				if (blockItem != null)
				{
					speakerName = blockItem.getSpeaker();
					syncChapterInfo();
					if (chapterInfo != null)
					{
						chapterInfo.setSpeakerName(speakerName);
						ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
						coverItem.setSpeakerText(new StringBuilder(String.valueOf(getString(R.string.listening_speekername)))
								.append(speakerName).toString());
						startCoverRotation();
						Intent intent = new Intent("action_update_playinfo_com.melderio.client");
						context.sendBroadcast(intent);
					}
				}
				break;
			}
			default:
				break;
			}
		}
	}

	/**
	 * Returns true unless the status is null; null shows the default error and leaves, and "-2"
	 * toasts and leaves.
	 */
	public final boolean handleStatus(String status)
	{
		boolean handled = false;
		if (status == null)
		{
			Logger.warn("ListeningBook", "ListeningBookActivity.handleResult, status==null!!!!");
			new ErrorDialog(this).showDefaultError();
			backToLastView();
		}
		else if (status != null && status.equals("-2"))
		{
			Logger.debug("ListeningBook", "CM_POSTREQUEST_ADD_SYSTEMBOOKMARK...///..//");
			Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
			backToLastView();
			handled = true;
		}
		else
		{
			handled = true;
		}
		return handled;
	}

	/**
	 * Opens or closes the chapter list popup; opening needs network. The popup is created once, as
	 * wide as the visible frame minus 40 and 60% as high, e.g. 768 px for a 1280 px frame. With
	 * BOTTOM gravity y counts from the bottom, so height - buttonTop + 3 puts the popup's bottom 3
	 * px above the list button.
	 */
	public final void toggleChapterList()
	{
		if (chapterListPopup != null && chapterListPopup.isShowing())
		{
			chapterListPopup.dismiss();
		}
		else if (!NetworkChecker.getInstance(context).isNetworkAvailable())
		{
			Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
		}
		else
		{
			int height = getVisibleHeight();
			if (chapterListPopup == null)
			{
				chapterListPopup = new PopupWindow(context);
				chapterListPopup.setWidth(getVisibleWidth() - 40);
				chapterListPopup.setHeight((int) (height * 0.6));
				chapterListPopup.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listening_book_popupwindow_bg));
				chapterListPopup.setOutsideTouchable(true);
				chapterListPopup.setTouchInterceptor(new ChapterPopupTouchListener(this));
			}
			if (chapterListView != null)
			{
				chapterListPopup.setContentView(chapterListView);
				chapterListView.showChapterList();
			}
			int[] location = new int[2];
			listButton.getLocationInWindow(location);
			chapterListPopup.showAtLocation(listButton, Gravity.BOTTOM, 0, height - location[1] + 3);
		}
	}

	/**
	 * Plays a bookmark: its offset goes to the controller's chapter first, and bookmarkJump forces
	 * a reload even of the chapter already playing. Local bookmarks play their download from that
	 * offset; streamed ones request chapter info without the loading dialog. syncChapterInfo
	 * precedes setOffset, so the controller must hold a chapter.
	 */
	public final void playFromBookmark(ChapterInfo bookmark)
	{
		Logger.info("ListeningBook", "getChapterInfofromBookMark = " + bookmark.getChapterId());
		scrollableIndicatorBar.hideSeekIndicator();
		offset = bookmark.getOffset();
		syncChapterInfo();
		chapterInfo.setOffset(offset);
		ListeningBookApplication.getInstance().getController().setChapterInfo(chapterInfo);
		bookmarkJump = true;
		if (isOnline)
		{
			if (bookmark != null && bookmark.getChapterId() != null)
			{
				chapterId = bookmark.getChapterId();
			}
			if (bookmark != null && bookmark.getChapterId() != null)
			{
				contentId = bookmark.getContentId();
			}
			if (chapterInfo != null && bookmark.getChapterName() != null)
			{
				chapterName = bookmark.getChapterName();
			}
			loadDownloadedChapter(chapterId);
			if (!NetworkChecker.getInstance(context).isNetworkAvailable() && isOnline)
			{
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		else
		{
			if (bookmark.getChapterId() != null)
			{
				chapterId = bookmark.getChapterId();
			}
			loadDownloadedChapter(chapterId);
			// The bookmark's chapter is not downloaded and there is no network: stay local on the
			// current file.
			if (!NetworkChecker.getInstance(context).isNetworkAvailable() && isOnline)
			{
				isOnline = false;
				Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
				return;
			}
		}
		if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null)
		{
			ListeningBookApplication.getInstance().getController().getLocalPlayer().stop();
		}
		setControlsEnabled(false);
		if (finishDialogShowing)
		{
			finishDialogShowing = false;
			showNetworkErrorHint();
			removeDialog(1);
		}
		if (!isOnline)
		{
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() == null)
			{
				ListeningBookApplication.getInstance().getController().initLocalPlayer(context);
			}
			if (ListeningBookApplication.getInstance().getController().getLocalPlayer() != null
					&& ListeningBookApplication.getInstance().getController().getLocalPlayer().finished)
			{
				ListeningBookApplication.getInstance().getController().getLocalPlayer().finished = false;
			}
			ListeningBookApplication.getInstance().getController().playLocal();
		}
		else
		{
			sendGetChapterInfoRequest(chapterId);
		}
		chapterListView.setCurrentChapter(chapterId);
	}

	/**
	 * Opens or closes the volume and rate popup above the volume button, placed like the chapter
	 * list. The rate buttons work only for streamed chapters; for a downloaded one rateMode
	 * becomes -1, so none is highlighted and each button only toasts.
	 */
	public final void toggleVoicePopup()
	{
		if (ratePopup != null && ratePopup.isShowing())
		{
			ratePopup.dismiss();
		}
		else
		{
			int height = getVisibleHeight();
			if (ratePopup == null)
			{
				ratePopup = new PopupWindow(context);
				ratePopup.setWidth(getVisibleWidth() - 40);
				ratePopup.setHeight(context.getResources()
						.getDimensionPixelSize(R.dimen.listenigbook_voice_and_rate_height));
				ratePopup.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listening_book_popupwindow_bg1));
				ratePopup.setOutsideTouchable(true);
				ratePopup.setTouchInterceptor(new VoicePopupTouchListener(this));
			}
			if (voiceBar != null)
			{
				ratePopup.setContentView(voiceBar);
				if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null)
				{
					if (ListeningBookApplication.getInstance().getController().getChapterInfo().isOnline())
					{
						setupRateOptions();
					}
					else
					{
						rateMode = -1;
						updateRateButtons();
						rateNormalButton.setOnClickListener(rateUnavailableClickListener);
						rateClearButton.setOnClickListener(rateUnavailableClickListener);
						rateHighButton.setOnClickListener(rateUnavailableClickListener);
					}
				}
			}
			int[] location = new int[2];
			volumeButton.getLocationInWindow(location);
			ratePopup.showAtLocation(volumeButton, Gravity.BOTTOM, 0, height - location[1] + 3);
		}
	}

	@Override
	public final void hideChapterList()
	{
		dismissChapterList(this);
	}

	/**
	 * Feeds every touch to the gesture detector first; when it consumes an event, the views get
	 * none of it. Otherwise touch down records the start progress and point, and touch up finishes
	 * a drag seek and may hide the volume panel before the event goes on to the views.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent event)
	{
		boolean handled = true;
		if (!gestureDetector.onTouchEvent(event))
		{
			switch (event.getAction())
			{
			case MotionEvent.ACTION_DOWN:
				dragProgress = progressSeekBar.getProgress();
				touchDownX = event.getX();
				touchDownY = event.getY();
				break;
			case MotionEvent.ACTION_UP:
				scheduleVoiceBarHide();
				// Streamed and dragged to the end: finish the chapter once and reset the bar.
				// Otherwise seekTo performs the seek, and a non-zero result counts as failure,
				// which resets and disables the bar.
				if (isSeeking)
				{
					if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null
							&& ListeningBookApplication.getInstance().getController().getChapterInfo().isOnline()
							&& seekTarget >= 1000L)
					{
						dragProgress = 1000L;
						if (seekEndPending)
						{
							Logger.error("dev", "seekToEnd3");
							ListeningBookApplication.getInstance().getController().getOnlinePlayer().complete();
							ListeningBookApplication.getInstance().getController().getOnlinePlayer().stop();
							seekEndPending = false;
						}
						scrollableIndicatorBar.hideSeekIndicator();
						progressSeekBar.setProgress(0);
						progressSeekBar.setSecondaryProgress(0);
						scrollableIndicatorBar.setCurrentTime(TimeFormat.format(0L));
					}
					else if (ListeningBookApplication.getInstance().getController().seekTo((int) seekTarget) != 0)
					{
						progressSeekBar.setProgress(0);
						progressSeekBar.setEnabled(false);
						scrollableIndicatorBar.setCurrentTime(TimeFormat.format(0L));
						scrollableIndicatorBar.hideSeekIndicator();
					}
					else
					{
						scrollableIndicatorBar.hideSeekIndicator();
						isSeeking = false;
						// Only a successful seek re-arms seekEndPending.
						seekEndPending = true;
					}
					isSeeking = false;
				}
				// Hides the panel when the touch began outside the vertical volume bar: inside its
				// vertical band but left of it, or anywhere outside the band. Example: a 1280 px
				// screen with margin 100 and bar height 400 gives a band of 780..1180.
				if (touchDownY > screenHeight - verticalSeekMarginBottom - verticalSeekHeight && touchDownY < screenHeight - verticalSeekMarginBottom
						&& touchDownX < screenWidth - verticalSeekWidth
						|| (touchDownY < screenHeight - verticalSeekMarginBottom - verticalSeekHeight || touchDownY > screenHeight - verticalSeekMarginBottom)
								&& touchDownX <= screenWidth && touchDownX > 0.0F)
				{
					voiceBar.hidePanel();
				}
				break;
			default:
				break;
			}
			handled = super.dispatchTouchEvent(event);
		}
		return handled;
	}

	/**
	 * Opens or closes the timer popup just below the title bar's timer icon (TOP gravity, y at the
	 * icon's bottom edge) and keeps the icon's on state in step with it.
	 */
	public final void toggleTimerPopup()
	{
		if (timerPopup != null && timerPopup.isShowing())
		{
			timerPopup.dismiss();
			titleBar.setTimerOn(false);
		}
		else
		{
			if (timerPopup == null)
			{
				timerPopup = new PopupWindow(context);
				timerPopup.setWidth(getVisibleWidth() - 40);
				timerPopup.setHeight(context.getResources()
						.getDimensionPixelSize(R.dimen.listenigbook_timer_height));
				timerPopup.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_listeningbook_timer));
				timerPopup.setOutsideTouchable(true);
				timerPopup.setTouchInterceptor(new TimerPopupTouchListener(this));
			}
			if (voiceBar != null)
			{
				timerPopup.setContentView(timerView);
			}
			int[] location = new int[2];
			ImageView timerButton = titleBar.getTimerView();
			timerButton.getLocationInWindow(location);
			timerPopup.showAtLocation(timerButton, Gravity.TOP, 0, location[1] + timerButton.getHeight());
			titleBar.setTimerOn(true);
		}
	}

	/**
	 * Subscribes one chapter with the product and catalog ids from productInfo, so a 2016 reply
	 * must have come first. Page order and counter go as 0 and both credentials as null.
	 */
	public final void sendSubscribeContent2Request(String chapterIdValue)
	{
		Logger.info("CMActivity", "sendSubscribeContent2Request");
		Bundle bundle = new Bundle();
		bundle.putString("fetchRemaining", fetchRemaining);
		bundle.putString("productId", productInfo.getProductId());
		bundle.putString("contentId", contentId);
		bundle.putString("chapterId", chapterIdValue);
		bundle.putString("catalogId", productInfo.getCatalogId());
		bundle.putInt("pageOrder", 0);
		bundle.putInt("counter", 0);
		bundle.putString("simsi", null);
		bundle.putString("stoken", null);
		bookSubscribePresenter.linkType = YDConfig.LISTENING_BOOK;
		bookSubscribePresenter.sendRequest(bundle);
	}

	/**
	 * Adds the slide-out animation to every finish.
	 */
	@Override
	public void finish()
	{
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}

	/**
	 * Dismisses the loading dialog unless the screen is already marked cancelled;
	 * LoadingCancelListener marks it first, so from there only the log runs. Returns true.
	 */
	public final boolean handleLoadingCancel()
	{
		if (cancelled)
		{
			Logger.debug("ListeningBook", "ListeningBookActivity. mCancled...///..//");
		}
		else if (loadingDialog != null && loadingDialog.isShowing())
		{
			loadingDialog.dismiss();
		}
		return true;
	}

	/**
	 * Subscribes the static catalogId with the stored counter and credentials, and puts the
	 * signed-in number in a header map. NetworkRetryListener (request 11) and
	 * SubscribeRetryListener call it again.
	 */
	public final void sendSubscribeCatalogRequest()
	{
		Logger.info("CMActivity", "sendSubscribeContent2Request");
		Bundle bundle = new Bundle();
		bundle.putString("catalogId", catalogId);
		bundle.putInt("counter", counter);
		bundle.putString("simsi", simsi);
		bundle.putString("stoken", stoken);
		bundle.putString("promotionType", promotionType);
		HashMap headers = new HashMap();
		headers.put("x-obletec-msisdn", LoginManager.getInstance(context).getMsisdn());
		bundle.putSerializable("hesders", headers);
		catalogDownloadPresenter.sendRequest(bundle);
	}

	/**
	 * Result codes of the product and upgrade screens: 1 and 3 leave, and 2 means a subscription
	 * was chosen, so its price is kept for the 2016 and 9 replies.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent)
	{
		Logger.warn("ListeningBook", "ListeningBookActivity.onActivityResult,resultCode:" + resultCode);
		switch (resultCode)
		{
		case 1:
			backToLastView();
			break;
		case 2:
			showContinueListenDialog();
			if (intent != null)
			{
				subscribePrice = intent.getStringExtra("PRODUCT_PRICE");
				Logger.warn("ListeningBook", "ListeningBookActivity.onActivityResult, to subscribe price:" + subscribePrice);
			}
			break;
		case 3:
			backToLastView();
			break;
		default:
			break;
		}
		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Builds the screen in an order later steps rely on: context and titleBar before
	 * loadIntentData, since loadDownloadedChapter uses both; presenters before any request; views
	 * before initMediaPlayer; and the receivers registered before playback starts. It ends by
	 * sending the chapter list its data and showing the guide when due.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Logger.error("ListeningBook", "onCreate,id:" + this);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		readerView = new ListeningBookReaderView(this);
		setContentView(readerView);
		this.titleBar = (TitleBar) findViewById(R.id.booktitle_bar);
		setVolumeControlStream(AudioManager.STREAM_MUSIC);
		context = this;
		if (playerReceiver != null && receiverRegistered)
		{
			unregisterReceiver(playerReceiver);
			receiverRegistered = false;
		}
		instance = this;
		dataReady = false;
		lifecycleState = 1;
		loadingDialog = new LoadingDialog(this, false);
		loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
		LoadingDialog.prepare();
		chapterInfoPresenter = new ChapterInfoPresenter(this, presenterHandler);
		bookmarkPresenter = new BookmarkPresenter(this, presenterHandler);
		bookmarkListPresenter = new BookmarkListPresenter(this, presenterHandler);
		bookSubscribePresenter = new BookSubscribePresenter(this, presenterHandler);
		favoritePresenter = new FavoritePresenter(this, presenterHandler);
		bookmarkSubmitPresenter = new BookmarkSubmitPresenter(this, presenterHandler);
		promotionPresenter = new PromotionPresenter(this, presenterHandler);
		catalogDownloadPresenter = new CatalogDownloadPresenter(context, presenterHandler);
		chapterListPresenter = new ChapterListPresenter(instance, presenterHandler);
		// chapterListView does not exist yet, so loadDownloadedChapter skips the list here.
		loadIntentData((Intent) null);
		chapterListView = new ChapterListView(this);
		bookshelfHelper = new BookshelfHelper(this);
		voiceBar = new ListeningBookVoiceBar(this);
		timerView = new ListeningBookTimer(this);
		gestureDetector = new GestureDetector(this, new ListeningGestureListener(this));
		NetworkChecker.getInstance(context);
		// Wi-Fi starts at 128 kbit/s, the mobile types at 32; any other type keeps the 32 set in
		// the constructor.
		if (NetworkChecker.getNetworkType() == NetworkType.WIFI)
		{
			defaultRate = 128;
		}
		else
		{
			NetworkChecker.getInstance(context);
			if (NetworkChecker.getNetworkType() != NetworkType.MOBILE_NET)
			{
				NetworkChecker.getInstance(context);
				if (NetworkChecker.getNetworkType() == NetworkType.MOBILE_WAP)
				{
					defaultRate = 32;
				}
			}
			else
			{
				defaultRate = 32;
			}
		}
		rateMode = defaultRate;
		applyBitRate();
		verticalSeekMarginBottom = (int) getResources().getDimension(R.dimen.vertical_seekbar_marginBottom);
		verticalSeekWidth = (int) getResources().getDimension(R.dimen.vertical_seekbar_width);
		verticalSeekHeight = (int) getResources().getDimension(R.dimen.vertical_seekbar_height);
		listenLayout = (LinearLayout) findViewById(R.id.listen_linearlayout);
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		displayMetrics = getResources().getDisplayMetrics();
		densityDpi = displayMetrics.densityDpi;
		this.titleBar.setBookmarkClickListener(bookmarkClickListener);
		this.titleBar.setCollectClickListener(collectClickListener);
		this.titleBar.setTimerClickListener(timerClickListener);
		this.titleBar.setShareClickListener(shareClickListener);
		this.titleBar.setBackClickListener(backClickListener);
		scrollableIndicatorBar = (ListeningBookScrollableIndicatorBar) findViewById(R.id.listeningbook_scrollable);
		totalTimeView = scrollableIndicatorBar.getTotalTimeView();
		currentTimeView = scrollableIndicatorBar.getCurrentTimeView();
		progressSeekBar = scrollableIndicatorBar.getSeekBar();
		progressSeekBar.setOnSeekBarChangeListener(playbackListener);
		loadingView = scrollableIndicatorBar.getLoadingView();
		loadingAnimation = (AnimationDrawable) loadingView.getBackground();
		loadingView.setVisibility(View.VISIBLE);
		loadingAnimation.start();
		volumeButton = (Button) findViewById(R.id.volume_image);
		volumeButton.setOnClickListener(volumeClickListener);
		rateNormalButton = voiceBar.getNormalRateButton();
		rateClearButton = voiceBar.getClearRateButton();
		rateHighButton = voiceBar.getHighRateButton();
		verticalVoiceBar = (RelativeLayout) findViewById(R.id.listenbook_vertical_voicebar);
		verticalVoiceBar.setVisibility(View.GONE);
		verticalSeekBar = (VerticalSeekBar) findViewById(R.id.vertical_seekbar);
		verticalSeekBar.setMax(voiceBar.maxVolume);
		verticalSeekBar.setProgress(voiceBar.volume);
		verticalSeekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voicebar_seekbar));
		if (ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb) != null)
		{
			verticalSeekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb));
		}
		playButton = (Button) findViewById(R.id.play);
		playButton.setOnClickListener(playClickListener);
		prevButton = (Button) findViewById(R.id.prev_image);
		prevButton.setOnClickListener(prevClickListener);
		nextButton = (Button) findViewById(R.id.next_image);
		nextButton.setOnClickListener(nextClickListener);
		listButton = (Button) findViewById(R.id.list_index);
		listButton.setOnClickListener(listClickListener);
		contentRelativeLayout = (RelativeLayout) readerView.findViewById(R.id.listenbook_content_relative);
		bookCoverDiskView = (BookCoverDiskView) readerView.findViewById(R.id.book_cover_dick_view);
		rotateLayout = (RelativeLayout) bookCoverDiskView.findViewById(R.id.rotate_layout);
		// Three covers take part, and one is picked at random with an index of 0..2.
		diskCoverItems = new ArrayList();
		DiskCover disk0 = new DiskCover(R.drawable.listenbook_disk0, 0, "", "");
		new DiskCover(R.drawable.listenbook_disk1, 1, "", "");
		DiskCover disk2 = new DiskCover(R.drawable.listenbook_disk2, 2, "", "");
		DiskCover disk3 = new DiskCover(R.drawable.listenbook_disk3, 3, "", "");
		diskCoverItems.add(disk0);
		diskCoverItems.add(disk2);
		diskCoverItems.add(disk3);
		coverItem = (DiskCover) diskCoverItems.get((int) (Math.random() * diskCoverItems.size()));
		rotateAnimation = AnimationUtils.loadAnimation(this, R.anim.rotate_center);
		LinearInterpolator interpolator = new LinearInterpolator();
		rotateAnimation.setInterpolator(interpolator);
		// Downloaded chapters can be controlled at once; streamed ones wait for the chapter's play
		// info.
		if (!isOnline)
		{
			titleBar.enableLocalMode();
			setControlsEnabled(true);
		}
		else
		{
			titleBar.enableOnlineMode();
			setControlsEnabled(false);
		}
		startCoverRotation();
		updateTrackInfo();
		IntentFilter filter = new IntentFilter();
		filter.addAction("com.melderio.client.listeningbook.playstatechanged");
		filter.addAction("com.melderio.client.listeningbook.metachanged");
		filter.addAction("com.melderio.client.listeningbook.preparedcomplete");
		filter.addAction("com.melderio.client.listeningbook.EXCEPTION");
		filter.addAction("com.melderio.client.listeningbook.bufferupdate");
		filter.addAction("com.melderio.client.listeningbook.palyedcomplete");
		filter.addAction("action_update_playinfo_com.melderio.client");
		filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
		playerReceiver = new PlayerReceiver(this);
		registerReceiver(playerReceiver, filter);
		receiverRegistered = true;
		IntentFilter focusFilter = new IntentFilter();
		focusFilter.addAction("com.melderio.client.linsteningbook.audiofocusManager.losefocus");
		focusFilter.addAction("com.melderio.client.linsteningbook.audiofocusManager.getfocus");
		audioFocusReceiver = new AudioFocusReceiver(this);
		registerReceiver(audioFocusReceiver, focusFilter);
		// The player and focus receivers are registered above, so broadcasts sent once playback
		// starts reach them.
		initMediaPlayer();
		// Already on the shelf: show the collected state.
		if (this.titleBar != null && FavoriteDatabase.getInstance(context).contains(contentId))
		{
			this.titleBar.setCollected(true);
		}
		Logger.error("ListeningBook", "initFinshReceiver");
		IntentFilter finishFilter = new IntentFilter();
		finishFilter.addAction("com.melderio.client.linsteningbook.finishliteningself");
		finishReceiver = new FinishReceiver(this);
		registerReceiver(finishReceiver, finishFilter);
		// From the bookshelf no request is made, so no loading dialog should stay open.
		if (loadingDialog != null && bookshelfView)
		{
			loadingDialog.dismiss();
		}
		sendIntentToChapterList();
		if (GuideDialog.shouldShow(this))
		{
			guideDialog = new GuideDialog(this, "1");
			guideDialog.show();
		}
	}

	/**
	 * Builds dialog 1, shown at the end of a chapter, and dialog 2, a replay question. Both are
	 * non-cancelable and 90% opaque, and each is removed after use so it is rebuilt with the
	 * current chapter.
	 */
	@Override
	protected Dialog onCreateDialog(int id)
	{
		Logger.info("ListeningBook", "onCreateDialog:" + id);
		ConfirmDialog dialog;
		switch (id)
		{
		case 1:
		{
			finishDialogShowing = true;
			View view = LayoutInflater.from(this).inflate(R.layout.alert_dialog_no_title_comic, null);
			TextView contentText = (TextView) view.findViewById(R.id.alert_text_content);
			TextView titleText = (TextView) view.findViewById(R.id.alert_text_title2);
			TextView prevText = (TextView) view.findViewById(R.id.alert_text_content_prv);
			TextView nextText = (TextView) view.findViewById(R.id.alert_text_content_next);
			prevText.setFocusable(false);
			nextText.setFocusable(false);
			TextView alertText = (TextView) view.findViewById(R.id.alert_text);
			ImageView prevFreeImage = (ImageView) view.findViewById(R.id.prev_free_image);
			ImageView nextFreeImage = (ImageView) view.findViewById(R.id.next_free_image);
			alertText.setText(R.string.listen_abstract_text_finish);
			titleText.setText(R.string.comic_abstract_text_title2);
			// A missing chapter gets an empty ChapterInfo, so the checks below read nulls.
			if (chapterInfo == null)
			{
				chapterInfo = new ChapterInfo();
			}
			if (chapterInfo.getChapterName() != null)
			{
				contentText.setText(chapterInfo.getChapterName());
			}
			// Neighbour names equal to the string "null" count as missing and hide their row.
			if (chapterInfo.getPrevChapterName() != null && !chapterInfo.getPrevChapterName().equals("null"))
			{
				prevText.setText(Html.fromHtml("<html><body>"
						+ new StringBuilder(String.valueOf(getString(R.string.comic_recommend_prev)))
								.append("       ").append(chapterInfo.getPrevChapterName()).toString() + "</body></html>"));
				prevText.setTextColor(getResources().getColor(R.color.recomend_block_Color));
				((LinearLayout) view.findViewById(R.id.alert_dialog_no_title_layout)).setVisibility(View.VISIBLE);
			}
			else
			{
				((RelativeLayout) view.findViewById(R.id.alert_dialog_text_pre_layout)).setVisibility(View.GONE);
			}
			// A free flag of "0" shows the free icon; when both flags are present and neither is
			// "0", both icons go and the texts shrink to their content.
			if (chapterInfo.getPrevFreeFlag() != null && chapterInfo.getPrevFreeFlag().equals("0"))
			{
				prevFreeImage.setVisibility(View.VISIBLE);
			}
			if (chapterInfo.getNextFreeFlag() != null && chapterInfo.getNextFreeFlag().equals("0"))
			{
				nextFreeImage.setVisibility(View.VISIBLE);
			}
			if (chapterInfo.getPrevFreeFlag() != null && !chapterInfo.getPrevFreeFlag().equals("0") && chapterInfo.getNextFreeFlag() != null
					&& !chapterInfo.getNextFreeFlag().equals("0"))
			{
				prevFreeImage.setVisibility(View.GONE);
				nextFreeImage.setVisibility(View.GONE);
				prevText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
				nextText.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
			}
			if (chapterInfo.getPrevChapterName() != null)
			{
				prevText.setOnClickListener(new RecommendPrevClickListener(this));
			}
			if (chapterInfo.getNextChapterName() != null && !chapterInfo.getNextChapterName().equals("null"))
			{
				nextText.setText(Html.fromHtml("<html><body>"
						+ new StringBuilder(String.valueOf(getString(R.string.comic_recommend_next)))
								.append("       ").append(chapterInfo.getNextChapterName()).toString() + "</body></html>"));
				nextText.setTextColor(getResources().getColor(R.color.recomend_block_Color));
				((LinearLayout) view.findViewById(R.id.alert_dialog_no_title_layout)).setVisibility(View.VISIBLE);
			}
			else
			{
				((RelativeLayout) view.findViewById(R.id.alert_dialog_text_next_layout)).setVisibility(View.GONE);
			}
			if (chapterInfo.getNextChapterName() != null)
			{
				nextText.setOnClickListener(new RecommendNextClickListener(this));
			}
			// An unanswered auto-play prompt is answered yes and saved when the chapter ends.
			if (continueListenDialog != null && continueListenDialog.isShowing())
			{
				autoPlayNext = true;
				AppSettings.setAutoPlayNext(autoPlayNext);
				AppSettings.save();
				continueListenDialog.dismiss();
			}
			this.readAgainDialog = new ConfirmDialog(this, 2);
			this.readAgainDialog.setCustomView(view).setPositiveButton(R.string.listen_read_again_button_no, new ReadAgainNoListener(this))
					.setNegativeButton(R.string.listen_read_again_button_yes, new ReadAgainYesListener(this))
					.setOnKeyListener(new ReadAgainKeyListener(this));
			this.readAgainDialog.setCancelable(false);
			WindowManager.LayoutParams attributes = this.readAgainDialog.getWindow().getAttributes();
			this.readAgainDialog.getWindow().setAttributes(attributes);
			attributes.alpha = 0.9F;
			dialog = this.readAgainDialog;
			break;
		}
		case 2:
		{
			readAgainQuestionDialog = new ConfirmDialog(this, 2);
			readAgainQuestionDialog.setTitleText(R.string.listen_read_again_question)
					.setPositiveButton(R.string.listen_read_again_button_no, new ReadAgainQuestionNoListener(this))
					.setNegativeButton(R.string.listen_read_again_button_yes, new ReadAgainQuestionYesListener(this))
					.setOnKeyListener(new ReadAgainQuestionKeyListener(this));
			readAgainQuestionDialog.setCancelable(false);
			WindowManager.LayoutParams attributes = readAgainQuestionDialog.getWindow().getAttributes();
			readAgainQuestionDialog.getWindow().setAttributes(attributes);
			attributes.alpha = 0.9F;
			dialog = readAgainQuestionDialog;
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	/**
	 * Releases the views, unregisters the three receivers, gives up audio focus and clears
	 * instance; the controller's player is not stopped here.
	 */
	@Override
	protected void onDestroy()
	{
		Logger.error("ListeningBook", "into ListeningBook onDestroy: this:" + this);
		if (chapterListView != null)
		{
			chapterListView.release();
		}
		instance = null;
		Logger.error("ListeningBook", String.valueOf(System.currentTimeMillis()));
		if (audioFocusReceiver != null)
		{
			unregisterReceiver(audioFocusReceiver);
			audioFocusReceiver = null;
		}
		AudioFocusManager.getInstance(this).abandonFocus();
		if (centerMenuPanel != null)
		{
			centerMenuPanel.release();
			centerMenuPanel = null;
		}
		if (centerMenuItem != null)
		{
			centerMenuItem.release();
			centerMenuItem = null;
		}
		lifecycleState = 0;
		if (playerReceiver != null && receiverRegistered)
		{
			unregisterReceiver(playerReceiver);
			receiverRegistered = false;
		}
		if (finishReceiver != null)
		{
			unregisterReceiver(finishReceiver);
			finishReceiver = null;
		}
		Logger.error("ListeningBook", String.valueOf(System.currentTimeMillis()));
		super.onDestroy();
	}

	/**
	 * Volume keys step the music stream by one within 0..maxVolume, show both volume bars, close
	 * popups and hide the vertical bar a second later; at a limit only the panel shows. Back only
	 * records the press for onKeyUp. Other keys get the default handling.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN)
		{
			voiceBar.hidePanel();
			voiceBar.updateIcon();
			voiceBar.showPanel();
			voiceBar.setVisibility(View.VISIBLE);
			if (voiceBar.volume > 0 && voiceBar.volume <= voiceBar.maxVolume)
			{
				dismissPopups();
				voiceBar.volume--;
				voiceBar.seekBar.setProgress(voiceBar.volume);
				voiceBar.updateIcon();
				voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceBar.volume, 0);
				if (verticalVoiceBar.getVisibility() != View.VISIBLE)
				{
					verticalVoiceBar.setVisibility(View.VISIBLE);
				}
				verticalSeekBar.setProgress(voiceBar.volume);
				scheduleVoiceBarHide();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP)
		{
			voiceBar.hidePanel();
			voiceBar.updateIcon();
			voiceBar.showPanel();
			voiceBar.setVisibility(View.VISIBLE);
			if (voiceBar.volume >= 0 && voiceBar.volume < voiceBar.maxVolume)
			{
				dismissPopups();
				voiceBar.volume++;
				voiceBar.seekBar.setProgress(voiceBar.volume);
				voiceBar.updateIcon();
				voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceBar.volume, 0);
				if (verticalVoiceBar.getVisibility() != View.VISIBLE)
				{
					verticalVoiceBar.setVisibility(View.VISIBLE);
				}
				verticalSeekBar.setProgress(voiceBar.volume);
				scheduleVoiceBarHide();
			}
		}
		else if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_DOWN)
			{
				backKeyPressed = true;
			}
		}
		else
		{
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * A full back press closes open popups, or leaves when none is open.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		boolean handled = true;
		if (keyCode == KeyEvent.KEYCODE_BACK)
		{
			if (event.getAction() == KeyEvent.ACTION_UP && backKeyPressed)
			{
				backKeyPressed = false;
				if (!dismissPopups())
				{
					finishRead();
				}
			}
		}
		else
		{
			handled = super.onKeyUp(keyCode, event);
		}
		return handled;
	}

	/**
	 * A new chapter launched into the running screen: the end dialogs close, the intent is read
	 * again, the titles and chapter list follow, and initMediaPlayer plays or adopts the chapter.
	 */
	@Override
	protected void onNewIntent(Intent intent)
	{
		Logger.info("ListeningBook", "on new intent enter");
		if (readerLifecycle != null)
		{
			readerLifecycle.onNewIntent();
		}
		lifecycleState = 1;
		if (readAgainDialog != null && readAgainDialog.isShowing())
		{
			Logger.error("ListeningBook", "dismiss alert dialog");
			readAgainDialog.dismiss();
		}
		if (readAgainQuestionDialog != null && readAgainQuestionDialog.isShowing())
		{
			readAgainQuestionDialog.dismiss();
		}
		loadIntentData(intent);
		updateTrackInfo();
		// An open chapter list stays only with network.
		if (chapterListPopup != null && chapterListPopup.isShowing())
		{
			if (!NetworkChecker.getInstance(context).isNetworkAvailable())
			{
				chapterListPopup.dismiss();
				Toast.makeText(context, getString(R.string.network_error_hint), Toast.LENGTH_SHORT).show();
			}
			else
			{
				chapterListView.showChapterList();
			}
		}
		chapterListView.setCurrentChapter(chapterId);
		initMediaPlayer();
		sendIntentToChapterList();
		super.onNewIntent(intent);
		Logger.error("ListeningBook", "into listeningBook onNewIntent");
	}

	@Override
	protected void onPause()
	{
		super.onPause();
	}

	/**
	 * Re-syncs with the outside: hands the playback listener to the application, reads the system
	 * music volume into both bars, reloads the auto-play setting and theme icons, and redraws the
	 * controller's current chapter.
	 */
	@Override
	protected void onResume()
	{
		super.onResume();
		if (instance == null)
		{
			instance = this;
		}
		ListeningBookApplication.getInstance().sendEvent(playbackListener);
		Logger.error("ListeningBook", "ListeningBookActivity. onResume");
		// Writing the same volume back keeps the stream and both bars in step.
		voiceBar.volume = voiceBar.audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
		voiceBar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, voiceBar.volume, 0);
		voiceBar.seekBar.setProgress(voiceBar.volume);
		verticalSeekBar.setProgress(voiceBar.volume);
		autoPlayNext = AppSettings.isAutoPlayNext();
		chapterListView.refreshState();
		if (titleBar != null)
		{
			titleBar.refreshTheme();
		}
		if (prevButton != null)
		{
			prevButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_pre));
		}
		if (nextButton != null)
		{
			nextButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listenbook_next));
		}
		if (readerLifecycle != null)
		{
			readerLifecycle.onResume();
		}
		if (ListeningBookApplication.getInstance().getController().getChapterInfo() != null)
		{
			playbackListener.updatePlayInfo(ListeningBookApplication.getInstance().getController().getChapterInfo());
		}
	}

	/**
	 * Slide-in animation each time the screen starts.
	 */
	@Override
	public void onStart()
	{
		super.onStart();
		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}

	/** The player's reports, shown on the seek bar and time texts; the seek bar's drags seek. */
	abstract static class PlaybackListener implements PlayerListener, SeekBar.OnSeekBarChangeListener
	{
	}

	/**
	 * Forwards play info to the activity and keeps the seek bar on the 0..1000 scale.
	 */
	static class SeekBarPlaybackListener extends PlaybackListener
	{
		private final ListeningBookActivity activity;

		SeekBarPlaybackListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void updatePlayInfo(ChapterInfo info)
		{
			if (info != null && activity.playButton != null)
			{
				ListeningBookActivity.updatePlayInfo(activity, info);
			}
		}

		/**
		 * Progress is position * 1000 / total, e.g. 150,000 ms of 600,000 ms is 250. Downloaded
		 * chapters use bookDuration, falling back to the player's duration when it is 0; the time
		 * label gets position / 1000.
		 */
		@Override
		public void updateProgress(long position, long duration)
		{
			if (activity.isSeeking || activity.progressSeekBar == null)
			{
				return;
			}
			long total = activity.isOnline ? duration : activity.bookDuration;
			if (total <= 0)
			{
				total = duration;
			}
			if (total > 0)
			{
				activity.progressSeekBar.setProgress((int) (position * 1000L / total));
			}
			activity.seekProgress = activity.progressSeekBar.getProgress();
			activity.scrollableIndicatorBar.setCurrentTime(TimeFormat.format(position / 1000L));
		}

		/**
		 * Only user changes update seekProgress here; player progress arrives through
		 * updateProgress.
		 */
		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser)
		{
			if (fromUser)
			{
				activity.seekProgress = progress;
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar)
		{
			activity.isSeeking = true;
		}

		/** Online chapters seek by the bar's 0-1000 progress, downloaded ones by time. */
		@Override
		public void onStopTrackingTouch(SeekBar seekBar)
		{
			activity.isSeeking = false;
			int progress = seekBar.getProgress();
			// Example for a download: bookDuration 600,000 ms and progress 250 give 150,000 ms.
			int target = activity.isOnline ? progress : (int) (activity.bookDuration * progress / 1000L);
			getController().seekTo(target);
		}
	}

	/** Replies of the presenters, by request code. */
	static class PresenterHandler extends Handler
	{
		private final ListeningBookActivity activity;

		PresenterHandler(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg)
		{
			// msg.what is the request code, the status comes from the message data, and msg.obj
			// carries the parsed result.
			activity.handleResult(msg.getData().getString("status"), msg.what, msg.obj);
		}
	}

	/** Hides the vertical volume bar. */
	static class VoiceBarHandler extends Handler
	{
		private final ListeningBookActivity activity;

		VoiceBarHandler(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg)
		{
			if (msg.what == 0 && activity.verticalVoiceBar != null)
			{
				activity.verticalVoiceBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Forwards the player and connectivity broadcasts to handlePlayerIntent.
	 */
	static class PlayerReceiver extends BroadcastReceiver
	{
		private final ListeningBookActivity activity;

		PlayerReceiver(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			handlePlayerIntent(activity, intent);
		}
	}

	/**
	 * Forwards focus loss and regain to handleAudioFocusIntent.
	 */
	static class AudioFocusReceiver extends BroadcastReceiver
	{
		private final ListeningBookActivity activity;

		AudioFocusReceiver(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			handleAudioFocusIntent(activity, intent);
		}
	}

	/** "Finish listening" from the shell closes the screen. */
	static class FinishReceiver extends BroadcastReceiver
	{
		private final ListeningBookActivity activity;

		FinishReceiver(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onReceive(Context context, Intent intent)
		{
			activity.finish();
		}
	}

	/**
	 * Toggles playback, then shows the icon for the resulting state.
	 */
	static class PlayClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		PlayClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			getController().togglePause();
			activity.playButton.setBackgroundDrawable(ThemeResources.getDrawable(getController().isPlaying() ? R.drawable.listenbook_pause
					: R.drawable.listenbook_play));
		}
	}

	/**
	 * Prev button; the same switch as dialog 1's previous link.
	 */
	static class PrevClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		PrevClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			turnPrevChapter(activity);
		}
	}

	/**
	 * Next button; the same switch as dialog 1's next link.
	 */
	static class NextClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		NextClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			turnNextChapter(activity);
		}
	}

	/**
	 * List button opens or closes the chapter list popup.
	 */
	static class ListClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ListClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.toggleChapterList();
		}
	}

	/**
	 * Volume button opens or closes the volume and rate popup.
	 */
	static class VolumeClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		VolumeClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.toggleVoicePopup();
		}
	}

	/**
	 * Title bar timer icon opens or closes the timer popup.
	 */
	static class TimerClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		TimerClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.toggleTimerPopup();
		}
	}

	/**
	 * Title bar back leaves like the back key with no popup open.
	 */
	static class BackClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		BackClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.finishRead();
		}
	}

	/** A bookmark at the playing position, once signed in. */
	static class BookmarkClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		BookmarkClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			LoginHelper.runWithLogin(activity, activity.bookmarkLoginCallback);
		}
	}

	/**
	 * Runs addUserBookmark after LoginHelper.runWithLogin.
	 */
	static class BookmarkLoginCallback implements LoginCallback
	{
		private final ListeningBookActivity activity;

		BookmarkLoginCallback(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute()
		{
			addUserBookmark(activity);
		}
	}

	/** Puts the book on the shelf with the playing position. */
	static class CollectClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		CollectClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			addSystemBookmark(activity, true);
		}
	}

	/**
	 * Adds the book to the shelf, with its toast, after sign-in.
	 */
	static class CollectLoginCallback implements LoginCallback
	{
		private final ListeningBookActivity activity;

		CollectLoginCallback(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute()
		{
			addSystemBookmark(activity, true);
		}
	}

	/** Once signed in, the shelf position is sent to the server too. */
	static class SyncLoginCallback implements LoginCallback
	{
		private final ListeningBookActivity activity;

		SyncLoginCallback(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute()
		{
			addSystemBookmark(activity, false);
		}
	}

	/**
	 * Sends the catalog subscription after sign-in.
	 */
	static class SubscribeLoginCallback implements LoginCallback
	{
		private final ListeningBookActivity activity;

		SubscribeLoginCallback(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute()
		{
			activity.sendSubscribeCatalogRequest();
		}
	}

	/** Asks for the chapter again once signed in. */
	static class ChapterInfoLoginCallback implements LoginCallback
	{
		private final ListeningBookActivity activity;

		ChapterInfoLoginCallback(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void execute()
		{
			activity.sendGetChapterInfoRequest(activity.chapterId);
		}
	}

	/**
	 * Shares "book - chapter" as plain text through the system chooser, titled with the book name.
	 */
	static class ShareClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ShareClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_TEXT, activity.bookName + " - " + activity.chapterName);
			activity.startActivity(Intent.createChooser(intent, activity.bookName));
		}
	}

	/** A rate of the popup: the stream goes on at the same share of the chapter in that rate. */
	static class RateClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		private final int index;

		RateClickListener(ListeningBookActivity activity, int index)
		{
			this.activity = activity;
			this.index = index;
		}

		@Override
		public void onClick(View v)
		{
			// The option's only value is its rate; picking the current rate just closes the popup.
			int rate = (Integer) ((HashMap) activity.rateOptions.get(index)).values().iterator().next();
			if (rate != activity.rateMode)
			{
				activity.rateMode = rate;
				activity.updateRateButtons();
				switchRate(activity);
			}
			activity.ratePopup.dismiss();
		}
	}

	/**
	 * Used for rates the chapter does not offer and for all rates of a downloaded chapter.
	 */
	static class RateUnavailableClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		RateUnavailableClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			Toast.makeText(activity, R.string.listeningbook_rate_unavailable, Toast.LENGTH_SHORT).show();
		}
	}

	/** Closes its popup on a touch outside it. */
	static class PopupTouchListener implements View.OnTouchListener
	{
		final ListeningBookActivity activity;

		PopupTouchListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		PopupWindow popup()
		{
			return null;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// The base popup() returns null, so only subclasses close anything; a touch outside
			// that closes the popup is consumed.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE && popup() != null)
			{
				popup().dismiss();
				return true;
			}
			return false;
		}
	}

	static class ChapterPopupTouchListener extends PopupTouchListener
	{
		ChapterPopupTouchListener(ListeningBookActivity activity)
		{
			super(activity);
		}

		@Override
		PopupWindow popup()
		{
			return activity.chapterListPopup;
		}
	}

	static class VoicePopupTouchListener extends PopupTouchListener
	{
		VoicePopupTouchListener(ListeningBookActivity activity)
		{
			super(activity);
		}

		@Override
		PopupWindow popup()
		{
			return activity.ratePopup;
		}
	}

	static class TimerPopupTouchListener extends PopupTouchListener
	{
		TimerPopupTouchListener(ListeningBookActivity activity)
		{
			super(activity);
		}

		@Override
		PopupWindow popup()
		{
			return activity.timerPopup;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event)
		{
			// Closing by an outside touch also turns the timer icon off.
			boolean closed = super.onTouch(v, event);
			if (closed)
			{
				activity.titleBar.setTimerOn(false);
			}
			return closed;
		}
	}

	/**
	 * Horizontal drags seek (released in dispatchTouchEvent), vertical drags on the right half
	 * change the volume.
	 */
	static class ListeningGestureListener extends GestureDetector.SimpleOnGestureListener
	{
		private final ListeningBookActivity activity;

		ListeningGestureListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY)
		{
			// The larger axis decides: horizontal drags seek only with data ready and the bar
			// enabled, vertical drags change the volume only on the right half. Returning false
			// lets dispatchTouchEvent go on with the event.
			if (Math.abs(distanceX) > Math.abs(distanceY))
			{
				if (activity.dataReady && activity.progressSeekBar.isEnabled())
				{
					scrollProgress(activity, distanceX);
				}
			}
			else if (e2.getX() > activity.screenWidth / 2)
			{
				adjustVolume(activity, distanceY);
				activity.scheduleVoiceBarHide();
			}
			return false;
		}
	}

	static class LoadingCancelListener implements DialogInterface.OnCancelListener
	{
		private final ListeningBookActivity activity;

		LoadingCancelListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onCancel(DialogInterface dialog)
		{
			// Marks the cancel, and leaves when no chapter data has arrived yet.
			setCancelled(activity);
			activity.handleLoadingCancel();
			if (!activity.dataReady)
			{
				activity.backToLastView();
			}
		}
	}

	/** The error dialog's answer for request what: send it again, or leave. */
	static class NetworkRetryListener implements ResendRequestListener
	{
		private final ListeningBookActivity activity;

		private final int what;

		NetworkRetryListener(ListeningBookActivity activity, int what)
		{
			this.activity = activity;
			this.what = what;
		}

		@Override
		public void resendRequest(boolean need)
		{
			// Declining leaves only for a chapter info request; for the others the error just
			// stays.
			if (!need)
			{
				if (what == 2)
				{
					activity.backToLastView();
				}
				return;
			}
			// The chapter request goes to the pending next or previous chapter, else to the
			// current one.
			if (what == 2)
			{
				activity.loadingDialog.show();
				activity.sendGetChapterInfoRequest(activity.usingNextChapter ? activity.nextChapterId
						: activity.usingPrevChapter ? activity.prevChapterId : activity.chapterId);
			}
			else if (what == 4)
			{
				addUserBookmark(activity);
			}
			else if (what == 11)
			{
				activity.sendSubscribeCatalogRequest();
			}
		}
	}

	/**
	 * Retry dialog of the catalog subscription; declining does nothing.
	 */
	static class SubscribeRetryListener implements ResendRequestListener
	{
		private final ListeningBookActivity activity;

		SubscribeRetryListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void resendRequest(boolean need)
		{
			if (need)
			{
				activity.sendSubscribeCatalogRequest();
			}
		}
	}

	/** Replaces the bookmark at this position. */
	static class OverwriteConfirmListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		private final ConfirmDialog dialog;

		OverwriteConfirmListener(ListeningBookActivity activity, ConfirmDialog dialog)
		{
			this.activity = activity;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v)
		{
			dialog.dismiss();
			Bundle bundle = new Bundle();
			bundle.putString("contentID", activity.contentId);
			bundle.putString("chapterID", activity.chapterId);
			bundle.putInt("position", activity.markPosition);
			activity.bookmarkSubmitPresenter.sendRequest(bundle);
		}
	}

	/** Continue prompt: yes plays on into the next chapters from now on. */
	static class ContinueYesListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ContinueYesListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.autoPlayNext = true;
			AppSettings.setAutoPlayNext(true);
			AppSettings.save();
			activity.continueListenDialog.dismiss();
		}
	}

	/**
	 * Turns auto-play off and saves it.
	 */
	static class ContinueNoListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ContinueNoListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.autoPlayNext = false;
			AppSettings.setAutoPlayNext(false);
			AppSettings.save();
			activity.continueListenDialog.dismiss();
		}
	}

	/** Back on the continue prompt answers no. */
	static class ContinueKeyListener implements DialogInterface.OnKeyListener
	{
		private final ListeningBookActivity activity;

		ContinueKeyListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Answers no without saving, so onResume reloads the stored setting. Any back event is
			// consumed, so the key down does not reach the dialog.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				activity.autoPlayNext = false;
				dialog.dismiss();
				return true;
			}
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}

	/** End-of-chapter dialog: "no" closes it and leaves the chapter finished. */
	static class ReadAgainNoListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ReadAgainNoListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.finishDialogShowing = false;
			activity.removeDialog(1);
		}
	}

	/** End-of-chapter dialog: "again" plays the chapter from its start. */
	static class ReadAgainYesListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ReadAgainYesListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.finishDialogShowing = false;
			activity.removeDialog(1);
			playAgain(activity);
		}
	}

	static class ReadAgainKeyListener implements DialogInterface.OnKeyListener
	{
		private final ListeningBookActivity activity;

		ReadAgainKeyListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Back closes dialog 1 and leaves the screen; every back event is consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				activity.finishDialogShowing = false;
				activity.removeDialog(1);
				activity.finishRead();
			}
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}

	/**
	 * Closes the replay question.
	 */
	static class ReadAgainQuestionNoListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ReadAgainQuestionNoListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.removeDialog(2);
		}
	}

	/**
	 * Closes the replay question and plays the chapter again from its start.
	 */
	static class ReadAgainQuestionYesListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		ReadAgainQuestionYesListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			activity.removeDialog(2);
			playAgain(activity);
		}
	}

	static class ReadAgainQuestionKeyListener implements DialogInterface.OnKeyListener
	{
		private final ListeningBookActivity activity;

		ReadAgainQuestionKeyListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
		{
			// Back closes the replay question; every back event is consumed.
			if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
			{
				activity.removeDialog(2);
			}
			return keyCode == KeyEvent.KEYCODE_BACK;
		}
	}

	/**
	 * Previous-chapter link in dialog 1; turnPrevChapter removes the dialog because
	 * finishDialogShowing is set.
	 */
	static class RecommendPrevClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		RecommendPrevClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			turnPrevChapter(activity);
		}
	}

	/**
	 * Next-chapter link in dialog 1; turnNextChapter removes the dialog because
	 * finishDialogShowing is set.
	 */
	static class RecommendNextClickListener implements View.OnClickListener
	{
		private final ListeningBookActivity activity;

		RecommendNextClickListener(ListeningBookActivity activity)
		{
			this.activity = activity;
		}

		@Override
		public void onClick(View v)
		{
			turnNextChapter(activity);
		}
	}

	/** The finished chapter once more from its start. */
	static void playAgain(ListeningBookActivity activity)
	{
		activity.offset = 0;
		activity.syncChapterInfo();
		// Without a chapter in the controller nothing plays.
		if (activity.chapterInfo != null)
		{
			activity.chapterInfo.setOffset(0);
			getController().setChapterInfo(activity.chapterInfo);
			getController().play();
		}
	}
}
