/*
 * Runs the app's main screen. While a splash image shows, a network step (a WLAN check when
 * settings enable it, else an immediate go-ahead) leads to initialize, which starts the launch
 * helper or handles an SMS wake-up intent. A result code 0 in onActivityResult then swaps in the
 * channel shell and sets isReady. Channel changes go through loadChannel, which posts a message to
 * ChannelLoadHandler; that handler builds a navigation map for switchPage, and loadPage stores the
 * page for a map in pages: native pages for channel 47 and the one shared web page otherwise. The
 * shared viewMode field (1 channel list uncovered, 2 content shown) decides how keys and channel
 * loads behave, and isReady gates broadcasts, the menu key, most new intents and the cleanup in
 * onDestroy.
 */
package com.obletec.bplusc.bookshelf;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.os.Parcelable;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DatabaseCache;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.httpservice.block.parser.WelcomeParser;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.service.DownloadContentService;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.WelcomePresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.GuideDialog;
import com.obletec.bplusc.reader.listeningbook.ChapterController;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.listeningbook.Player;
import com.obletec.bplusc.reader.listeningbook.TimeFormat;
import com.obletec.bplusc.reader.physicalbook.MyOrdersPage;
import com.obletec.bplusc.reader.physicalbook.ShoppingCartPage;
import com.obletec.bplusc.reader.physicalbook.rank.RankPage;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.ChannelNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.MainContentView;
import com.obletec.bplusc.reader.ui.mainscreen.MainScreenLayout;
import com.obletec.bplusc.reader.ui.mainscreen.MiniPlayerView;
import com.obletec.bplusc.reader.ui.mainscreen.NavigationListener;
import com.obletec.bplusc.reader.ui.mainscreen.PhysicalBookPage;
import com.obletec.bplusc.reader.ui.mainscreen.RecentPlayDialogView;
import com.obletec.bplusc.reader.ui.mainscreen.SMS_wakeup;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.reader.ui.mainscreen.TopNavigationView;
import com.obletec.bplusc.reader.ui.mainscreen.TopTitleView;
import com.obletec.bplusc.reader.ui.mainscreen.WakeupListener;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.view.WelcomeItem;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.MainWebPage;
import com.melderio.client.R;
import com.renvilia.reader.wifi.connecter.AppGlobals;
import com.renvilia.reader.wifi.connecter.WifiChecker;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class LocalMainActivity extends SuperAbstractActivity {

    /**
     * Set in onCreate once the duplicate-launch check passes, and used as the Context for the exit
     * toast, the bookshelf intent, the welcome database helper and the recent-play dialog view.
     */
    static LocalMainActivity instance = null;

    private TextView titleLabel;
    private TextView subtitleLabel;
    private TextView badgeView;
    private ImageButton backButton;
    private ImageButton menuButton;
    private LinearLayout toolbarLayout;
    /**
     * Filled by initialize, or lazily by getBookshelfHelper. onDestroy releases it and sets it to
     * null, so later callers must go through getBookshelfHelper.
     */
    LaunchHelper bookshelfHelper;
    ChannelNavigationView channelNavigationView;
    private FrameLayout contentView;
    /**
     * A single instance serves every web channel: loadPage puts this same object into pages for
     * each non-47 navigation map, and onResume re-themes it after a skin change.
     */
    private MainWebPage mainWebPage;
    /**
     * Holds the top title, top navigation, mini player and content frame, which onCreate looks up
     * by id inside it.
     */
    private MainContentView headerView;

    /**
     * Created in onCreate. The WLAN checker reports to it, and onActivityResult with result code
     * 10 calls its proceed to run initialize again.
     */
    private NetworkCheckHandler networkHandler = null;
    /**
     * Set only when the WLAN check is enabled in settings; otherwise the network step goes
     * straight to proceed.
     */
    private WifiChecker wifiConnecter = null;

    private IntentFilter actionFilter;
    MiniPlayerView miniPlayerView;

    /**
     * Built once, when the class is initialized, which happens before the first instance's
     * onCreate sets the channel id in ChannelConfig, so the cm value is whatever ChannelConfig
     * held at that moment. ChannelLoadHandler falls back to this address when a web channel has no
     * URL.
     */
    static final String mainPageUrl = "http://wap.bookportal.example/rbc/p/ts_shouye.jsp?vt=3&cm="
            + ChannelConfig.getChannelId();

    MainScreenLayout rootLayout;
    /**
     * The night-mode state the views were last themed for. It starts false, so onResume re-themes
     * on the first resume when night mode is already on.
     */
    private boolean skinMode;
    TopNavigationView topNavigationView;
    TopTitleView topTitleView;

    Context context;
    /**
     * Ends in a slash because copyJsAssets appends bare file names to it.
     */
    private final String jqueryPath = "/data/data/com.melderio.client/jquery/";

    private final String uninstallShortcutAction = "com.android.launcher.action.UNINSTALL_SHORTCUT";
    private final String installShortcutAction = "com.android.launcher.action.INSTALL_SHORTCUT";
    private final String loadingTag = "Loading";
    private final String appPackage = "com.melderio.client";

    private ArrayList recentItems = new ArrayList();
    private ArrayList offlineItems = new ArrayList();

    private final String launcherSettingsAuthority = "com.android.launcher2.settings";
    private final Uri favoritesUri =  Uri.parse("content://"
            + launcherSettingsAuthority + "/favorites");

    private final String resourceDir = "/sdcard/Resource/";
    private final String mscDir = "/sdcard/msc/";

    private final int defaultTab = 0;
    /**
     * Milliseconds a channel load waits after the content is uncovered from the channel list.
     */
    private final int shortDelay = 300;
    /**
     * Set by each loadChannel call: shortDelay when coming from the channel list, 0 otherwise.
     */
    private int loadDelay = shortDelay;

    /**
     * 1 while the channel list is uncovered (showChannels), 2 while the content is shown
     * (showContent). Listeners and the receiver switch it; loadChannel and dispatchKeyEvent read
     * it.
     */
    int viewMode = 2;
    private boolean hasRegistered = false;
    private boolean firstRun = true;
    /**
     * Checked in onCreate to spot a second launch and returned by getInstance. onDestroy clears it
     * only on the ready path.
     */
    static LocalMainActivity currentActivity;
    /**
     * False until onActivityResult gets result code 0 or markReady runs. Until then broadcasts are
     * dropped, the menu key does nothing, most new intents are ignored and onDestroy skips the
     * cleanup.
     */
    boolean isReady;
    /**
     * Read from settings in initialize. showRecentPlayDialog shows the dialog only when both this
     * and the mini player's recent info are set.
     */
    boolean recentPromptEnabled;
    /**
     * Replaced wholesale by parseWelcomeResponse and read by saveWelcomeItems.
     */
    ArrayList bannerItems = new ArrayList();

    /**
     * Filled from the welcome reply, together with pollingTime, and written into every stored
     * welcome row.
     */
    String pollingType = "";
    String pollingTime = "";

    /**
     * Display width minus the top title image width, passed to MainScreenLayout.
     */
    private int screenWidth;

    /**
     * True for the two seconds after a first back press. A second press in that window exits the
     * app; message 105 resets the flag.
     */
    boolean exitPending = false;

    /**
     * Registered with SMS_wakeup by initialize on the SMS path.
     */
    WakeupListener wakeupListener = new MainWakeupListener(this);

    /**
     * Created with the activity, so it runs on the main thread's looper. It handles message 105
     * from the back key, the welcome reply and the images-ready message.
     */
    public Handler mainHandler = new MainHandler(this);

    /**
     * The top of the visible display frame is the height taken above the window, and it is stored
     * as the status bar height. onActivityResult calls this after the shell view is set.
     */
    final void saveWindowTop() {
        Rect frame = new Rect();
        getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        int statusBarHeight = frame.top;

        AppSettings.init(context);
        AppSettings.setStatusBarHeight(statusBarHeight);
        AppSettings.save();
    }

    /**
     * Called after setContentView(rootLayout), once the splash view no longer shows the bitmap.
     * The null check makes a second call do nothing.
     */
    final void recycleSplash() {
        if (this.splashBitmap != null &&
                !this.splashBitmap.isRecycled()) {
            this.splashBitmap.recycle();
            this.splashBitmap = null;
        }
    }

    /**
     * Each action carries the package name as a suffix, and ActionReceiver matches them by prefix
     * with startsWith. onDestroy unregisters the receiver only on the ready path.
     */
    final void registerActionReceiver() {
        actionFilter = new IntentFilter();
        actionFilter
                .addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTION_com.melderio.client");
        actionFilter
                .addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION_LISTEN_ET_com.melderio.client");
        actionFilter
                .addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_RIGHT_CHANNEL_SWITCH_ACTION_com.melderio.client");
        actionFilter.addAction("CHANNEL_JUMP_ACTION_com.melderio.client");
        actionFilter.addAction("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE_com.melderio.client");
        actionFilter.addAction("LOCAL_BOOKSHELF_DISMISS_POPUPWINDOW_ACTION_com.melderio.client");
        actionFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        actionFilter.addAction("action_get_recently_info_com.melderio.client");
        actionFilter.addAction("action_update_playinfo_com.melderio.client");
        registerReceiver(actionReceiver, actionFilter);
    }

    /**
     * Field initializers run at construction, so this is set before onCreate calls
     * registerActionReceiver, although it is declared further down.
     */
    private BroadcastReceiver actionReceiver = new ActionReceiver(this);

    // Copies the bundled script files from the assets into the given directory
    public static void copyJsAssets(Context context, String filepath) {
        // filepath must end with a separator, since the file names are appended to it directly.
        String jquery = filepath + "jquery-1.8.2.min.js";
        String zepto = filepath + "zepto.js";
        String b2cAtClient = filepath + "b2c-at-client.js";
        File path = new File(filepath);
        // mkdir creates only the last level, so the parent folder must already exist.
        if (!path.exists()) {
            path.mkdir();
        }

        try {
            InputStream is = context.getResources().getAssets().open("js/jquery-1.8.2.min.js");
            // false opens the file for overwriting, so each call replaces the file with a fresh
            // copy.
            FileOutputStream fostream = new FileOutputStream(jquery, false);
            int length = -1;
            // A 7 KB buffer. read returns -1 at the end of the stream, and the loop also stops on
            // a read of 0.
            byte[] buffer = new byte[7*1024];

            while((length = is.read(buffer)) > 0) {
                fostream.write(buffer, 0, length);
            }

            fostream.close();
            is.close();
            is = context.getResources().getAssets().open("js/zepto.js");
            fostream = new FileOutputStream(zepto, false);
            length = -1;
            buffer = new byte[7*1024];

            while((length = is.read(buffer)) > 0) {
                fostream.write(buffer, 0, length);
            }

            fostream.close();
            is.close();
            is = context.getResources().getAssets().open("js/b2c-at-client.js");
            fostream = new FileOutputStream(b2cAtClient, false);
            length = -1;
            buffer = new byte[7*1024];

            while((length = is.read(buffer)) > 0) {
                fostream.write(buffer, 0, length);
            }

            fostream.close();
            is.close();
        } catch (Exception e) {
            // Any failure ends the copying at that point: files already written stay, the rest are
            // not copied, and the error is only printed.
            e.printStackTrace();
        }
    }

    /**
     * Returns currentActivity, which is null before the first onCreate sets it and after a ready
     * instance is destroyed.
     */
    public static LocalMainActivity getInstance() {
        return currentActivity;
    }

    /**
     * Runs, on the main looper, the channel loads that loadChannel posts.
     */
    private Handler channelHandler = new ChannelLoadHandler(this);

    /**
     * Passed to the channel list in onCreate.
     */
    private NavigationListener channelListener = new ChannelNavigationListener(this);

    private NavigationListener titleListener = new TitleNavigationListener(this);

    /**
     * Passed to the top navigation in onCreate.
     */
    private NavigationListener navListener = new TopNavigationListener(this);

    public final boolean isReady() {
        return isReady;
    }

    /**
     * Acts only on content type 5; any other type, or a missing extra (default 0), does nothing.
     * The new intent always carries DOWNLOAD_FLAG and COME_FROM_OFFLINE as true and copies the
     * chapter and book extras. It adds the description only when that is non-empty.
     */
    private void openListeningBook(Intent intent) {
        if (intent.getIntExtra("notification_contentType", 0) == 5) {
            Intent i = new Intent(LocalMainActivity.this.getApplicationContext(),
                    ListeningBookActivity.class);
            i.putExtra("CONTENT_ID_TAG", intent.getStringExtra("CONTENT_ID_TAG"));
            i.putExtra("CHAPTER_ID_TAG", intent.getStringExtra("CHAPTER_ID_TAG"));
            i.putExtra("CHAPTER_NAME_TAG", intent.getStringExtra("CHAPTER_NAME_TAG"));
            i.putExtra("CHAPTER_NUM_TAG", intent.getIntExtra("CHAPTER_NUM_TAG", 0));
            i.putExtra("BOOKNAME_TAG", intent.getStringExtra("BOOKNAME_TAG"));
            i.putExtra("DOWNLOAD_FLAG", true);
            i.putExtra("BIG_LOGO_TAG", intent.getStringExtra("BIG_LOGO_TAG"));
            i.putExtra("COME_FROM_OFFLINE", true);

            String desc = intent.getStringExtra("BOOK_DESC_TAG");
            if (desc != null && !desc.equals("")) {
                i.putExtra("BOOK_DESC_TAG", desc);
            }

            LocalMainActivity.this.startActivity(i);
        }
    }

    /**
     * Null until onCreate looks up the content frame; onResume replaces the reference after a skin
     * change.
     */
    @Override
    protected final ViewGroup getContentContainer() {
        return contentView;
    }

    /**
     * Hides the badge for null or "0". A value longer than two characters shows as "new", so "7"
     * and "99" show as they are while "100" shows "new". Does nothing before the badge view exists
     * or after onDestroy clears it.
     */
    public final void updateBadge(String count) {
        if (badgeView != null) {
            if (count == null || count.equals("0")) {
                badgeView.setVisibility(View.GONE);
            } else {
                if (count.length() > 2) {
                    count = "new";
                }
                badgeView.setVisibility(View.VISIBLE);
                badgeView.setText(count);
            }
        }
    }

    /**
     * Resolves the channel now but does the load later, by posting a message to channelHandler
     * after loadDelay. From the channel list (viewMode 1), the content is uncovered first and the
     * load waits 300 ms; otherwise the message is posted with no delay. This method never changes
     * viewMode; the callers set it to 2 after calling.
     */
    private void loadChannel(String channel, String tab) {
        if (viewMode == 1) {
            loadDelay = shortDelay;
            this.rootLayout.showContent();
        } else {
            loadDelay = 0;
        }
        if (channel == null) {
            // With a null channel and nothing shown yet, the last saved channel is used, falling
            // back to "1" when it is empty or the personal space; e.g. a saved "" gives "1". When
            // the personal space is shown, "1" is loaded instead. Any other shown channel leaves
            // channel null, and ChannelLoadHandler then reloads that shown channel.
            if (this.channelNavigationView.getCurrentChannel() == null) {
                channel = AppSettings.getLastChannel();
                if (channel.equals("") || channel.equals("CHANNEL_TAG_MYSPACE")) {
                    channel = "1";
                }
            } else if (this.channelNavigationView.getCurrentChannel().equals("CHANNEL_TAG_MYSPACE")) {
                channel = "1";
            }
        }

        Bundle data = new Bundle();
        data.putString("CHANNEL_TAG_KEY", channel);
        data.putString("TOP_TAB_TAG_KEY", tab);

        Message msg = Message.obtain();
        msg.setData(data);
        channelHandler.sendMessageDelayed(msg, loadDelay);
    }

    private Bitmap splashBitmap;

    /**
     * Sets up settings, channel id and theme, shows the splash, builds the shell views without
     * showing them, queues the first channel load and starts the network step. The shell replaces
     * the splash only later, in onActivityResult.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NetworkChecker.getInstance(this).start();
        AppSettings.init(this);
        ResourceInitializer.getInstance();
        ResourceInitializer.init(LocalMainActivity.this);

        AppSettings.setPendingRestart(false);
        AppSettings.save();

        ThemeResources.init(getApplicationContext());

        // With no stored channel id, the resource default is stored and used; otherwise the stored
        // one is used.
        if (AppSettings.getChannelId() == null) {
            AppSettings.setChannelId(getResources().getString(R.string.channel_id));
            ChannelConfig.setChannelId(getResources().getString(R.string.channel_id));
        } else {
            ChannelConfig.setChannelId(AppSettings.getChannelId());
        }
        // The saved skin is loaded before any themed view is built below.
        ThemeResources.loadSkin(AppSettings.getSkinName());

        // A second launch that only brings the running task to front is closed again
        if (!(currentActivity == null || (this.getIntent().getFlags() & 4194304) == 0)) {
            // Taken only when another instance is already recorded in currentActivity and the
            // intent has that flag bit. isReady stays false, so this instance's onDestroy skips
            // the cleanup that would tear down state the running instance shares.
            isReady = false;
            this.finish();
            return;
        }

        // requestWindowFeature has to come before the first setContentView, which here is the
        // splash.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        instance = this;

        this.getWindow().setFormat(PixelFormat.TRANSPARENT);
        this.getWindow().setBackgroundDrawableResource(R.color.white);
        // Sets the resource channel id again, after the stored one was applied above, so from here
        // on ChannelConfig holds the resource value.
        ChannelConfig.setChannelId(getResources().getString(R.string.channel_id));

        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);

        ChannelConfig.setScreenSize(dm.widthPixels, dm.heightPixels);

        // The splash stays the content view until onActivityResult swaps in rootLayout.
        MaskingImageView splashView = new MaskingImageView(this);
        splashView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));

        AppSettings.setCurrentContentId("-1");
        AppSettings.save();

        // Kept in a field so recycleSplash can free it after the swap.
        splashBitmap = BitmapFactory.decodeStream(getResources().openRawResource(R.drawable.offline_loading_bg));
        splashView.setBackgroundDrawable(new BitmapDrawable(getResources(), splashBitmap));
        setContentView(splashView);

        Intent i = new Intent(this, DownloadContentService.class);
        startService(i);

        // context and currentActivity are set again by initialize.
        context = this;
        currentActivity = this;
        new BookshelfSetup();
        // Creates the storage folders at every start; mkdirs on a folder that already exists
        // changes nothing.
        BookshelfSetup.init(this);

        AppSettings.init(context);
        // A font size of 0 means none has been chosen yet. The default depends on the exact pixel
        // count of the display: 22 for 921600 or 2073600 pixels, 21 for any other. The value is
        // saved, so this runs only once.
        if (AppSettings.getFontSize() == 0) {
            DisplayMetrics d = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(d);
            float s = d.widthPixels * d.heightPixels;
            if (s == 921600.0F || s == 2073600.0F) {
                AppSettings.setFontSize(22);
            } else {
                AppSettings.setFontSize(21);
            }
            AppSettings.save();
        }

        // Registered after the duplicate-launch return, so only an instance that stays registers
        // it. Its receiver drops every action until isReady.
        registerActionReceiver();

        screenWidth = getWindowManager().getDefaultDisplay().getWidth() - (int) getResources().getDimension(
                R.dimen.top_title_image_width);
        channelNavigationView = new ChannelNavigationView(this);
        channelNavigationView.setNavigationListener(this.channelListener);

        headerView = new MainContentView(this,
                this);

        // The root layout holds the channel list and the header view, sized by screenWidth.
        rootLayout = new MainScreenLayout(this,
                screenWidth);
        rootLayout.addView(channelNavigationView);
        rootLayout.addView(headerView);
        topTitleView = (TopTitleView) headerView.findViewById(R.id.top_title_view);
        TopTitleView.reset();
        topNavigationView = (TopNavigationView) headerView.findViewById(R.id.top_navigation_view);
        topNavigationView.setNavigationListener(this.navListener);
        topNavigationView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));

        miniPlayerView = (MiniPlayerView) headerView.findViewById(R.id.mini_player);
        // Hidden until an action_update_playinfo broadcast reaches the ready activity.
        miniPlayerView.setVisibility(View.GONE);
        // the last chapter played: the bar shows it, and the prompt offers it once the shell shows
        miniPlayerView.restoreState();
        // Checks isReady every two seconds and offers the recent book once the shell is ready.
        scheduleDelayedStart(this);

        contentView = (FrameLayout) headerView.findViewById(R.id.content_view);
        contentView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        mainWebPage = new MainWebPage(this);
        // Unbound again in exitApp.
        ChapterController.getInstance().bind(context);

        // Registered under the same keys the navigation maps use.
        putSelectable("CHANNEL_NAVIGATION_VIEW", channelNavigationView);
        putSelectable("TOP_NAVIGATION_VIEW", topNavigationView);

        // Posted now, while the splash still shows. A null channel extra resolves as loadChannel
        // describes; a null tab gives the channel's default page.
        loadChannel(getIntent().getStringExtra("CHANNEL_TAG_KEY"), getIntent()
                .getStringExtra("TOP_TAB_TAG_KEY"));

        this.networkHandler = new NetworkCheckHandler(this);
        AppGlobals.init(context);
        // With the WLAN check on, the checker reports to networkHandler when it is done; otherwise
        // proceed posts message 0 at once. Either way, initialize runs later from
        // NetworkCheckHandler, not inside onCreate.
        if (AppSettings.isWifiCheckEnabled()) {
            this.wifiConnecter = new WifiChecker(this,
                    this.networkHandler);
            this.wifiConnecter.check();
        } else {
            this.networkHandler.proceed();
        }
        // Runs on the main thread at every start and overwrites the script files.
        copyJsAssets(this,jqueryPath);
    }

    @Override
    protected void onDestroy() {
        // An instance that never became ready, such as one closed by the duplicate-launch check,
        // only calls through. That leaves the running instance's static state, receivers and
        // services alone.
        if (!isReady) {
            super.onDestroy();
        } else {
            currentActivity = null;
            titleLabel = null;
            subtitleLabel = null;
            badgeView = null;
            backButton = null;
            menuButton = null;
            toolbarLayout = null;
            if (this.bookshelfHelper != null) {
                this.bookshelfHelper.release();
                this.bookshelfHelper = null;
            }

            if (this.rootLayout != null) {
                this.rootLayout.release();
            }

            if (this.headerView != null) {
                this.headerView.release();
            }

            if (this.channelNavigationView != null) {
                this.channelNavigationView.release();
            }

            if (miniPlayerView != null) {
                this.miniPlayerView.unregisterPlayReceiver();
            }

            if (this.topTitleView != null) {
                topTitleView.unregisterUpdateReceiver();
            }

            if (this.topNavigationView != null) {
                topNavigationView.clearTabs();
            }

            if (mainWebPage != null) {
                mainWebPage.onDestroy();
            }
            // Releases the shared objects: the listening controller, the storage and WLAN helpers,
            // the network checker and the resources.
            ListeningBookApplication.getInstance().getController().release();
            SdCardUtil.release(getApplicationContext());
            AppGlobals.release(getApplicationContext());
            sendBroadcast(new Intent("OFFLINE_DOWNLOAD_BROADCAST_com.melderio.client"));
            NetworkChecker.getInstance(this).stop();
            ResourceInitializer.getInstance();
            ResourceInitializer.release();
            // Pairs with the registration in registerActionReceiver, called from onCreate.
            unregisterReceiver(actionReceiver);
            super.onDestroy();
        }
    }

    /**
     * The request code is not looked at. Result code 10 runs the network step again. Result code
     * 0, which is also the platform's RESULT_CANCELED, shows the shell and marks it ready. Any
     * other code goes to the launch helper.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == 10) {
            this.networkHandler.proceed();
        } else if (resultCode == 0) {
            // The shell replaces the splash first, so recycleSplash at the end frees a bitmap no
            // view shows. Setting isReady opens the way for broadcasts and the delayed recent-play
            // prompt.
            this.setContentView(rootLayout);
            isReady = true;
            AppGlobals.register(context.getApplicationContext(), (Handler) null);
            showNoticeDialog();
            createShortcut();
            saveWindowTop();
            recycleSplash();
        } else {
            this.getBookshelfHelper().handleResult(resultCode);
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * The download, notification and share branches act even before the shell is ready; any other
     * intent waits for isReady.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
            // The book to open sits inside the extra SMS_wakeupintent, not in this intent itself.
            this.openListeningBook((Intent) intent.getExtras().get("SMS_wakeupintent"));
        } else if (intent.getBooleanExtra("is_from_notification", false)) {
            this.openListeningBook(intent);
        } else if (intent.getBooleanExtra("isFromSharePage", false)) {
            Logger.debug("zh.d", "[SMS_wakeup] onCreate() 21");
            String type = intent.getStringExtra("CONTENT_TYPE_TAG");

            String cid = intent.getStringExtra("CONTENT_ID_TAG");
            String chaptnerid = intent.getStringExtra("CHAPTER_ID_TAG");
            String logoUrl = intent.getStringExtra("BIG_LOGO_TAG");
            String BookName = intent.getStringExtra("BOOKNAME_TAG");

            // Only listening resources, type 5, are opened. For any other type the method returns
            // before the channel load at the end.
            if (Integer.parseInt(type) != 5) {
                Logger.debug("zh.d", "[SMS_wakeup] not listen resource");
                return;
            }

            // Reusing the intent variable means the channel load at the end reads this new intent,
            // which has no CHANNEL_TAG_KEY. So a shared type-5 book opens the player and also
            // switches to channel "5".
            intent = new Intent(this.getApplicationContext(),
                    ListeningBookActivity.class);
            intent.putExtra("CONTENT_ID_TAG", cid);
            intent.putExtra("CHAPTER_ID_TAG", chaptnerid);
            intent.putExtra("BOOKNAME_TAG", BookName);
            intent.putExtra("DOWNLOAD_FLAG", true);
            intent.putExtra("BIG_LOGO_TAG", logoUrl);
            intent.putExtra("COME_FROM_OFFLINE", true);
            intent.putExtra("BOOK_DESC_TAG", "");

            startActivity(intent);
        } else if (!isReady) {
            return;
        } else if (intent.getBooleanExtra("return_local_bookshelf", false)) {
            // Every other screen is closed first; then the local bookshelf opens on top of this
            // one.
            SuperAbstractActivity.finishAllExceptMain();

            Intent intent_bookshelf =  new Intent(LocalMainActivity.instance,LocalBookShelf.class);
            startActivity(intent_bookshelf);
        } else if (intent.getBooleanExtra("logout", false)) {
            // This broadcast reaches this activity's own ActionReceiver, which requests channel
            // "1", in addition to the load at the end of this method.
            Intent i = new Intent("CHANNEL_JUMP_ACTION_com.melderio.client");
            i.putExtra("CHANNEL_TAG_KEY", "1");
            sendBroadcast(i);
            sendBroadcast(new Intent("WEB_VIEW_REFRESH_ACTION_com.melderio.client"));
        }
        // This is reached after any branch above that did not return, including the shortcut and
        // logout branches: the channel the intent names (the quit dialog's channel jump), else "5".
        String channel = intent.getStringExtra("CHANNEL_TAG_KEY");
        loadChannel(channel != null ? channel : "5", intent.getStringExtra("TOP_TAB_TAG_KEY"));
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        // Reload the themed resources when the skin changed while in the background
        if (skinMode != ThemeResources.isNightMode()) {
            skinMode = ThemeResources.isNightMode();
            contentView = (FrameLayout) headerView.findViewById(R.id.content_view);
            contentView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            topNavigationView.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));
            // After the re-theme, the channel list is set to the personal space entry.
            channelNavigationView.setCurrentChannel("CHANNEL_TAG_MYSPACE");
            channelNavigationView.updateUIResource();
            topTitleView.updateUIResource();
            topNavigationView.updateUIResource();
            miniPlayerView.refreshViews();
            mainWebPage.updateUIResource();
        }
        super.onResume();
    }

    /**
     * Menu and back presses return true here. Back is also passed on to the default handling while
     * the login loading view shows. Key releases and all other keys take the default path.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = true;
        if (event.getKeyCode() == android.view.KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // Before the shell is ready, menu does nothing. In content mode the current page gets
            // the key; in channel-list mode the list gets it.
            if (this.isReady) {
                if (viewMode == 2 && this.currentPage != null) {
                    this.currentPage.dispatchKeyEvent(event);
                }

                if (viewMode == 1 && this.channelNavigationView != null) {
                    this.channelNavigationView.dispatchKeyEvent(event);
                }
                exitPending = false;
            }
        } else if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
                && event.getAction() == KeyEvent.ACTION_DOWN) {
            // From the channel list, back goes to the root layout and never exits the app.
            if (viewMode == 1) {
                this.rootLayout.handleBackKey();
                exitPending = false;
            } else if (getLogionLoadingView().isShown()) {
                exitPending = false;
                super.dispatchKeyEvent(event);
            } else if (exitPending) {
                exitApp();
                finish();
            } else {
                exitPending = true;
                Toast.makeText(LocalMainActivity.instance, R.string.exit_notice, Toast.LENGTH_SHORT).show();
                Message msg = mainHandler.obtainMessage(105);
                mainHandler.sendMessageDelayed(msg, 2000);
            }
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

    /**
     * Uncovers the channel list; does nothing before onCreate builds the root layout.
     */
    public final void refreshTopBar() {
        if (rootLayout != null) {
            this.rootLayout.showChannels();
        }
    }

    public final void refreshMainScreen() {
        if (this.rootLayout != null) {
            this.rootLayout.showContent();
        }
    }

    /**
     * Stores in pages the page for a navigation map. A channel-47 map that matches none of the
     * cases stores nothing.
     */
    @Override
    protected final void loadPage(HashMap navigationMap) {
        String channelTag  = (String)navigationMap.get("CHANNEL_NAVIGATION_VIEW");
        String bottomTag = (String)navigationMap.get("BOTTOM_NAVIGATION_VIEW");
        String topTag = (String)navigationMap.get("TOP_NAVIGATION_VIEW");

        Logger.info("zzh","ChannelTag: " + channelTag);
        Logger.info("zzh","BottomTag: " + bottomTag);
        Logger.info("zzh","TopTag: " + topTag);

        // Channel 47 is served by the physical book pages, every other channel by the web page
        if("47".equals(channelTag)) {
            // Traced from ChannelLoadHandler: no tab gives top "47" and bottom recommend, so a
            // PhysicalBookPage. Tab TAB_TAG_RANK becomes the bottom tag and gives a RankPage.
            // TAB_TAG_MYSHOPPINGCART is both tags and falls through to the cart case.
            if("TAB_TAG_RECOMMEND".equals(bottomTag) || "TAB_TAG_CLASSIFICATION".equals(bottomTag)) {
                // A recommend or catalog map without a top tag stores no page.
                if(topTag != null) {
                    PhysicalBookPage physicalBookPage = new PhysicalBookPage(this,navigationMap);
                    this.pages.put(navigationMap,physicalBookPage);
                    // Native pages are registered through the static instance, so a skin switch
                    // re-themes them.
                    LocalMainActivity.instance.registerSkinView((SkinUpdatable) physicalBookPage);
                }
            } else if("TAB_TAG_RANK".equals(bottomTag)) {
                RankPage rankPage = new RankPage(this,navigationMap);
                this.pages.put(navigationMap,rankPage);
                LocalMainActivity.instance.registerSkinView((SkinUpdatable) rankPage);
            } else if("TAB_TAG_MYSHOPPINGCART".equals(topTag)) {
                ShoppingCartPage shoppingCartPage = new ShoppingCartPage(this);
                this.pages.put(navigationMap,shoppingCartPage);
                LocalMainActivity.instance.registerSkinView((SkinUpdatable) shoppingCartPage);
            } else if("TAB_TAG_MYORDER".equals(topTag)) {
                MyOrdersPage myOrdersPage = new MyOrdersPage(this);
                this.pages.put(navigationMap,myOrdersPage);
                LocalMainActivity.instance.registerSkinView((SkinUpdatable) myOrdersPage);
            }
        } else {
            // The same mainWebPage object is stored for every web map.
            this.pages.put(navigationMap,mainWebPage);
        }
    }

    /**
     * Only the channel list is re-themed on the skin broadcast; onResume covers the other views
     * after a skin change.
     */
    public final void updateUIResource() {
        this.channelNavigationView.updateUIResource();
    }

    /**
     * Shuts down the whole app, in this order: playback and controllers; static caches and
     * settings (marked exited, session cleared, saved); the HTTP cache and the login; then every
     * activity; and the databases last. The back-key path calls finish again after this.
     */
    public final void exitApp() {
        ListeningBookApplication.getInstance().playing = false;
        ChapterController.getInstance().unbind(context);
        ChapterController.getInstance().release();
        ListeningBookApplication.getInstance().getController().release();
        ShelfStatusReceiver.clear();
        LocalFileActivity.clearStaticState();

        AppSettings.setCurrentBookType("electronicbook");
        DatabaseCache.clear();

        DownloadNotifier.cancelAll(this);
        AppSettings.init(this);
        AppSettings.setExited(true);
        AppSettings.clearSession();
        AppSettings.setPendingRestart(false);
        AppSettings.save();

        JSWebView.clearHTTPCache();
        LoginManager.logout();
        ResourceInitializer.getInstance().release();
        SuperAbstractActivity.finishAll();
        CMActivity.popAllActivity();
        if(currentActivity != null) {
            currentActivity.finish();
        }
        DatabaseManager.closeAll();
    }

    /**
     * Returns null when the listening application has no instance.
     */
    static Player getListeningPresenter() {
        if(null != ListeningBookApplication.getInstance()){
            return ListeningBookApplication.getInstance().getController();
        }

        return null;
    }

    private GuideDialog noticeDialog;

    /**
     * Shows the notice at most once per notice version: only when a version exists, differs from
     * the saved last one and no SMS wake-up is active; the shown version is then saved. E.g. saved
     * "3", current "4": the notice shows and "4" is saved; at the next start nothing shows.
     */
    final void showNoticeDialog() {
        AppSettings.init(LocalMainActivity.this);
        String announcement = ErrorMessages.getNoticeVersion();
        if (!(announcement == null || announcement
                .equals(AppSettings.getLastNotice())) && !SMS_wakeup.isActive()) {
            noticeDialog = new GuideDialog(LocalMainActivity.this, "2");
            if (noticeDialog != null) {
                noticeDialog.show();
                AppSettings.setLastNotice(announcement);
                AppSettings.save();
            }
        }
    }

    /**
     * Fetches the helper lazily. This is needed because onDestroy sets the field to null, and
     * onActivityResult calls this for any code other than 0 and 10.
     */
    final LaunchHelper getBookshelfHelper() {
        if (this.bookshelfHelper == null) {
            this.bookshelfHelper = LaunchHelper.getInstance(this.context);
        }
        return this.bookshelfHelper;
    }

    /**
     * The class name is always built from the given appPackage. For example,
     * ("com.melderio.client", "Loading") gives "com.melderio.client.Loading". appExisted picks
     * only the component's package: the given one, or this app's own.
     */
    private void removeShortcut(String name, String appPackage, String activityName, boolean appExisted) {
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        String className = appPackage + "." + activityName;
        if (appExisted) {
            shortcutIntent.setComponent(new ComponentName(appPackage, className));
        } else {
            shortcutIntent.setComponent(new ComponentName(getPackageName(), className));
        }
        shortcutIntent.setAction(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);

        // The uninstall broadcast names the shortcut by its title and by the launch intent built
        // above.
        Intent shortcut = new Intent(uninstallShortcutAction);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, name);
        shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        sendBroadcast(shortcut);
    }

    /**
     * Runs each time the shell appears. It first removes two shortcuts under the old app name: the
     * Loading activity of appPackage, and LocalMainActivity under this app's own package. It then
     * installs the current shortcut only if settings say none was made yet, and records that.
     */
    final void createShortcut() {
        removeShortcut(context.getResources().getString(R.string.old_app_name), appPackage, loadingTag, true);

        // With appExisted false, the component uses getPackageName with the class name
        // "com.obletec.bplusc.bookshelf.LocalMainActivity".
        removeShortcut(context.getResources().getString(R.string.old_app_name), "com.obletec.bplusc.bookshelf", "LocalMainActivity", false);

        if (!AppSettings.isShortcutCreated()) {
            Intent intent = new Intent(getApplicationContext(), LocalMainActivity.class);
            intent.setClass(this, LocalMainActivity.class);
            intent.setAction(Intent.ACTION_MAIN);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);

            Intent shortcut = new Intent(installShortcutAction);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
            // duplicate false asks the launcher not to add a second copy of the shortcut.
            shortcut.putExtra("duplicate", false);
            Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.cmcc_mainmenu_mobilereader);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
            shortcut.putExtra(Intent.EXTRA_SHORTCUT_INTENT, intent);

            sendBroadcast(shortcut);
            AppSettings.setShortcutCreated();
            AppSettings.save();
        }
    }

    // Reads the welcome page polling settings and items from a server response
    static void parseWelcomeResponse(LocalMainActivity activity, ResponseNode response) {
        // The parser is given mainHandler, the handler that runs saveWelcomeItems on IMAGES_READY.
        WelcomeParser parser = new WelcomeParser(activity.mainHandler);
        activity.pollingType = WelcomeParser.getPollingType(response);
        activity.pollingTime = WelcomeParser.getPollingTime(response);
        activity.bannerItems = parser.parseItems(response);
    }

    /**
     * A static bridge the nested listeners and the receiver use to reach the private loadChannel.
     */
    static void requestChannel(LocalMainActivity activity, String channel, String tab) {
        activity.loadChannel(channel, tab);
    }

    // Stores the welcome items, but only when every item's image is already on disk
    static void saveWelcomeItems(LocalMainActivity activity) {
        boolean allImagesExist = false;
        // A null or empty list leaves the flag false, so nothing is stored. With items A, B and C
        // where B's file is missing, the loop stops at B and the method returns.
        if (activity.bannerItems != null && activity.bannerItems.size() != 0) {
            for (int index = 0; index < activity.bannerItems.size(); index++) {
                String imagePath = ((WelcomeItem) activity.bannerItems.get(index)).imagePath;
                if (imagePath == null || !new File(imagePath).exists()) {
                    allImagesExist = false;
                    break;
                }
                allImagesExist = true;
            }
        }
        if (!allImagesExist) {
            return;
        }

        List<ContentValues> list = new ArrayList<ContentValues>();
        for (int index = 0; index < activity.bannerItems.size(); index++) {
            WelcomeItem item = (WelcomeItem) activity.bannerItems.get(index);
            ContentValues values = new ContentValues();
            values.clear();
            values.put("show_type", item.showType);
            values.put("detail_url", item.detailUrl);
            // The local image path, not a web address, goes into the image_url column.
            values.put("image_url", item.imagePath);
            values.put("share_text", item.shareText);
            values.put("polling_type", activity.pollingType);
            values.put("polling_time", activity.pollingTime);
            values.put("online_url", item.onlineUrl);
            list.add(values);
        }

        // The old rows are deleted and the new ones inserted in one transaction. If any step
        // throws, endTransaction runs without setTransactionSuccessful, so the earlier rows stay.
        PaperDatabaseHelper helper = null;
        SQLiteDatabase database = null;
        try {
            // instance, not the activity argument, is the Context here.
            helper = new PaperDatabaseHelper(instance);
            database = helper.getWritableDatabase();
            database.beginTransaction();
            database.delete("paperwelcome", null, null);
            for (int index = 0; index < activity.bannerItems.size(); index++) {
                database.insert("paperwelcome", null, list.get(index));
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (database != null && database.isOpen()) {
                if (database.inTransaction()) {
                    database.endTransaction();
                }
                database.close();
            }
            if (helper != null) {
                helper.close();
            }
        }
    }

    /**
     * Runs when message 105 arrives, two seconds after a first back press.
     */
    static void clearExitPending(LocalMainActivity activity) {
        activity.exitPending = false;
    }

    // Offers to resume the most recently played listening book
    static void showRecentPlayDialog(LocalMainActivity activity) {
        // The dialog is built on every call but shown only when the mini player holds recent info
        // and the prompt is enabled.
        RecentPlayDialogView dialogView = new RecentPlayDialogView(instance);
        ConfirmDialog dialog = new ConfirmDialog(activity, 2);
        dialog.setCustomView(dialogView)
                .setPositiveButton(R.string.listeningbook_recently_dialog_yes,
                        new RecentPlayConfirmListener(activity, dialog))
                .setNegativeButton(R.string.listeningbook_recently_dialog_no,
                        new RecentPlayCancelListener(activity, dialog));
        if (activity.miniPlayerView.hasRecentInfo && activity.recentPromptEnabled) {
            ChapterInfo playInfo = getListeningPresenter().getChapterInfo();
            // The offset is divided by 1000 before formatting, so an offset of 95000 passes 95 to
            // TimeFormat. The text is set only after show.
            String message = activity.getString(R.string.listeningbook_recently_dialog_message)
                    + "\u3010" + playInfo.getBookName() + "\u3011\u3010"
                    + playInfo.getChapterName() + "\u3011\u3010"
                    + TimeFormat.format(playInfo.getOffset() / 1000) + "\u3011"
                    + activity.getString(R.string.listeningbook_recently_dialog_message2);
            dialog.show();
            dialogView.messageView.setText(message);
        }
    }

    /**
     * Run by NetworkCheckHandler. A normal launch starts the launch helper. An SMS launch from a
     * download starts it and opens the book in the wake-up intent. Any other SMS launch registers
     * the wake-up listener and hands the wake-up intent to the helper instead of starting it.
     */
    static void initialize(LocalMainActivity activity) {
        activity.context = activity;
        currentActivity = activity;
        activity.bookshelfHelper = LaunchHelper.getInstance(activity.context);
        Intent intent = activity.getIntent();
        if (!intent.getBooleanExtra("SMS", false)) {
            activity.bookshelfHelper.start();
        } else if (intent.getBooleanExtra("IS_FROM_DOWNLOAD", false)) {
            activity.bookshelfHelper.start();
            activity.openListeningBook((Intent) activity.getIntent().getExtras().get("SMS_wakeupintent"));
        } else {
            Intent wakeupIntent = (Intent) activity.getIntent().getExtras().get("SMS_wakeupintent");
            SMS_wakeup.register(activity.context, activity.wakeupListener);
            activity.bookshelfHelper.handleWakeup(wakeupIntent);
        }
        // Read last, after the launch path is chosen.
        activity.recentPromptEnabled = AppSettings.isRecentPlayPromptEnabled();
    }

    /**
     * Creates a new handler on each call; that handler checks isReady every two seconds.
     */
    static void scheduleDelayedStart(LocalMainActivity activity) {
        new DelayedStartHandler(activity).sendEmptyMessageDelayed(0, 2000L);
    }

    /**
     * Broadcasts the action string with no extras.
     */
    static void finishListening(LocalMainActivity activity) {
        Intent intent = new Intent();
        intent.setAction("com.melderio.client.linsteningbook.finishliteningself");
        activity.sendBroadcast(intent);
    }

    /**
     * A second way to set isReady besides onActivityResult; unlike that path, it does not swap in
     * the shell view.
     */
    static void markReady(LocalMainActivity activity) {
        activity.isReady = true;
    }

    /** Tab of the bottom row that every channel opens on. */
    static final String DEFAULT_BOTTOM_TAB = "TAB_TAG_RECOMMEND";

    /**
     * Message 105 ends the wait for a second back press. The welcome reply is read and its images
     * fetched; once they are on disk the pages are kept for the next start.
     */
    static final class MainHandler extends Handler {

        private final LocalMainActivity activity;

        MainHandler(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // Posted by dispatchKeyEvent two seconds after a first back press.
            case 105:
                clearExitPending(activity);
                break;
            case WelcomePresenter.REQUEST_CODE:
                // Only a successful reply (arg1 0) that carries a tree is read, and only its first
                // GetWelcomeInfoRsp node.
                if (msg.arg1 == 0 && msg.obj != null) {
                    ArrayList<ResponseNode> reply = ((ResponseTree) msg.obj).getNodes("Response.GetWelcomeInfoRsp");
                    if (!reply.isEmpty()) {
                        parseWelcomeResponse(activity, reply.get(0));
                    }
                }
                break;
            case WelcomeParser.IMAGES_READY:
                saveWelcomeItems(activity);
                break;
            default:
                break;
            }
        }
    }

    /**
     * Shows a channel: data CHANNEL_TAG_KEY (null: the channel shown) and TOP_TAB_TAG_KEY. A web
     * channel's top tab is the address its page loads (the channel's own page when none is
     * given); channel 47 opens its native pages, on the catalog "47" when no tab is given.
     */
    static final class ChannelLoadHandler extends Handler {

        private final LocalMainActivity activity;

        ChannelLoadHandler(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            String channel = msg.getData().getString("CHANNEL_TAG_KEY");
            String tab = msg.getData().getString("TOP_TAB_TAG_KEY");
            // A null channel reloads the channel that is shown; with none shown, the message is
            // dropped.
            if (channel == null) {
                channel = activity.channelNavigationView.getCurrentChannel();
            }
            if (channel == null) {
                return;
            }
            activity.channelNavigationView.setCurrentChannel(channel);
            // only the paper-book channel's pages are the shell's own, with tabs; web pages carry theirs
            activity.topNavigationView.setChannel(channel, "47".equals(channel) ? DEFAULT_BOTTOM_TAB : null);
            activity.topTitleView.setNavigation(channel, DEFAULT_BOTTOM_TAB);
            HashMap navigation = new HashMap();
            navigation.put("CHANNEL_NAVIGATION_VIEW", channel);
            navigation.put("BOTTOM_NAVIGATION_VIEW", DEFAULT_BOTTOM_TAB);
            if ("47".equals(channel)) {
                // E.g. no tab selects top "47", the catalog page.
                navigation.put("TOP_NAVIGATION_VIEW", tab != null ? tab : "47");
                activity.topNavigationView.selectTab((String) navigation.get("TOP_NAVIGATION_VIEW"));
                // the shop's rank, cart and order tabs stand for the bottom tab their page goes by
                if (tab != null && tab.startsWith("TAB_TAG_")) {
                    navigation.put("BOTTOM_NAVIGATION_VIEW", tab);
                }
            } else if (tab != null) {
                // A web channel with a tab loads the tab as its address.
                navigation.put("TOP_NAVIGATION_VIEW", tab);
            } else {
                // Example: channel "3" with no tab and an empty URL from the list uses
                // mainPageUrl; a non-empty URL is used as it is.
                String url = activity.channelNavigationView.getChannelUrl(channel);
                navigation.put("TOP_NAVIGATION_VIEW", url == null || url.length() == 0 ? mainPageUrl : url);
            }
            // switchPage is handed the map, and loadPage supplies the page for it.
            activity.switchPage(navigation);
        }
    }

    /** A channel picked in the channel list is shown, and the list is covered again. */
    static final class ChannelNavigationListener implements NavigationListener {

        private final LocalMainActivity activity;

        ChannelNavigationListener(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNavigationSelected(View view, String tag) {
            // requestChannel runs before viewMode becomes 2, so loadChannel still sees mode 1,
            // uncovers the content and waits 300 ms. Swapping the two lines would leave the
            // channel list covering the new channel.
            requestChannel(activity, tag, null);
            activity.viewMode = 2;
        }
    }

    /** A pick in the title bar uncovers the channel list. */
    static final class TitleNavigationListener implements NavigationListener {

        private final LocalMainActivity activity;

        TitleNavigationListener(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNavigationSelected(View view, String tag) {
            // Mode 1 is set before the list is uncovered, so a following back press or channel
            // pick sees channel-list mode.
            activity.viewMode = 1;
            activity.refreshTopBar();
        }
    }

    /** A top tab picked is shown in the current channel. */
    static final class TopNavigationListener implements NavigationListener {

        private final LocalMainActivity activity;

        TopNavigationListener(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onNavigationSelected(View view, String tag) {
            // The tab is shown in the channel currently marked in the list. A null current channel
            // gets the fallback in loadChannel.
            requestChannel(activity, activity.channelNavigationView.getCurrentChannel(), tag);
        }
    }

    /**
     * The shell's broadcasts: view mode, channel jumps, skin switch, the recent-play prompt and the
     * player bar shown while a chapter plays.
     */
    static final class ActionReceiver extends BroadcastReceiver {

        private final LocalMainActivity activity;

        ActionReceiver(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            // Until the shell is ready, every action is dropped, including skin switches and
            // play-info updates.
            if (action == null || !activity.isReady) {
                return;
            }
            // Prefix matching ignores the package suffix the actions are registered with.
            if (action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTION")
                    || action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_RIGHT_CHANNEL_SWITCH_ACTION")) {
                activity.viewMode = 1;
                activity.refreshTopBar();
            } else if (action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION")) {
                activity.viewMode = 2;
                activity.refreshMainScreen();
            } else if (action.startsWith("CHANNEL_JUMP_ACTION")) {
                // As in the channel listener, the load is requested while viewMode may still be 1,
                // and only then is mode 2 set.
                requestChannel(activity, intent.getStringExtra("CHANNEL_TAG_KEY"),
                        intent.getStringExtra("TOP_TAB_TAG_KEY"));
                activity.viewMode = 2;
            } else if (action.startsWith("CHANNEL_NAVIGATION_SYNCHRONOUS_UPDATE")) {
                // Only marks the channel in the list; nothing is loaded.
                if (intent.getStringExtra("CHANNEL_TAG_KEY") != null) {
                    activity.channelNavigationView.setCurrentChannel(intent.getStringExtra("CHANNEL_TAG_KEY"));
                }
            } else if (action.startsWith("SKIN_SWITCH_BROADCAST")) {
                activity.updateUIResource();
            } else if (action.startsWith("action_get_recently_info")) {
                showRecentPlayDialog(activity);
            } else if (action.startsWith("action_update_playinfo")) {
                // The bar is only made visible; nothing here hides it again.
                activity.miniPlayerView.setVisibility(View.VISIBLE);
            }
        }
    }

    /** Opens the listening book a wake-up intent names. */
    static final class MainWakeupListener implements WakeupListener {

        private final LocalMainActivity activity;

        MainWakeupListener(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onWakeup(Intent wakeupIntent) {
            // A null intent is ignored.
            if (wakeupIntent != null) {
                activity.openListeningBook(wakeupIntent);
            }
        }
    }

    /** Offers the recent listening book a while after the start, once the welcome step is over. */
    static final class DelayedStartHandler extends Handler {

        private final LocalMainActivity activity;

        DelayedStartHandler(LocalMainActivity activity) {
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Retries every two seconds while the shell is not ready and stops once the activity
            // is finishing. After the dialog is offered once, no new message is queued.
            if (activity.isReady) {
                showRecentPlayDialog(activity);
            } else if (!activity.isFinishing()) {
                sendEmptyMessageDelayed(0, 2000L);
            }
        }
    }

    /** "Go on listening": opens the player on what was played last. */
    static final class RecentPlayConfirmListener implements View.OnClickListener {

        private final LocalMainActivity activity;

        private final ConfirmDialog dialog;

        RecentPlayConfirmListener(LocalMainActivity activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // Opens the player with no extras.
            dialog.dismiss();
            activity.startActivity(new Intent(activity, ListeningBookActivity.class));
        }
    }

    static final class RecentPlayCancelListener implements View.OnClickListener {

        private final LocalMainActivity activity;

        private final ConfirmDialog dialog;

        RecentPlayCancelListener(LocalMainActivity activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * The network step of the start: message 0 (sent by proceed, or by the WLAN check when it is
     * done) goes on with initialize.
     */
    static final class NetworkCheckHandler extends Handler {

        private final LocalMainActivity activity;

        NetworkCheckHandler(LocalMainActivity activity) {
            this.activity = activity;
        }

        final void proceed() {
            sendEmptyMessage(0);
        }

        @Override
        public void handleMessage(Message msg) {
            // Message 0 is ignored once the activity is finishing, so a closing instance never
            // runs initialize.
            if (msg.what == 0 && !activity.isFinishing()) {
                initialize(activity);
            }
        }
    }

    /** Makes the folders the bookshelf and the plugins keep their files in. */
    static final class BookshelfSetup {

        static void init(Context context) {
            // mkdirs also creates the root folder. The results are not checked, so missing or
            // read-only storage leaves the folders absent without any error.
            File root = new File(Environment.getExternalStorageDirectory(), "com.melderio.client");
            new File(root, "Books").mkdirs();
            new File(root, "Fonts").mkdirs();
            new File(root, "TTS").mkdirs();
        }
    }

    /** The kept server replies the shelf and the pages were shown from; dropped on exit. */
    static final class BookshelfCache {

        static void clear() {
            // listFiles gives null when the folder is missing or unreadable. Only names ending in
            // .xml are deleted, and a failed delete is ignored.
            File[] files = new File("/data/data/com.melderio.client/cache/").listFiles();
            if (files != null) {
                for (File file : files) {
                    if (file.getName().endsWith(".xml")) {
                        file.delete();
                    }
                }
            }
        }
    }
}
