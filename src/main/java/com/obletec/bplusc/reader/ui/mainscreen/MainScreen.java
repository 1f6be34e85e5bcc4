/*
 * Hosts the reader's main screen: a sliding layout that holds a channel list and a content area. A
 * chosen channel and top tab are turned into a navigation map and handed to switchPage, and
 * loadPage maps such a map either to the shared web page or to a native shop page for channel 47.
 * Channel loads are always queued as a message on ChannelLoadHandler, delayed 300 ms when the
 * channel list was in view. viewMode (1 for the channel list, 2 for content) is shared by the key
 * handling, the listeners and the broadcast receiver, and decides where the menu and back keys go.
 * A second back press within two seconds tears down the app's state. MainHandler clears the first
 * press and also takes the welcome reply, whose entries are stored in the paperwelcome table once
 * all their images exist.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.LocalBookShelf;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.bookshelf.ShelfStatusReceiver;
import com.obletec.bplusc.database.DatabaseCache;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.DatabaseManager;
import com.obletec.bplusc.httpservice.block.parser.WelcomeParser;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.WelcomePresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.GuideDialog;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.listeningbook.ListeningBookApplication;
import com.obletec.bplusc.reader.listeningbook.TimeFormat;
import com.obletec.bplusc.reader.listeningbook.Player;
import com.obletec.bplusc.reader.physicalbook.MyOrdersPage;
import com.obletec.bplusc.reader.physicalbook.ShoppingCartPage;
import com.obletec.bplusc.reader.physicalbook.rank.RankPage;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.view.WelcomeItem;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.MainWebPage;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainScreen extends SuperAbstractActivity{

	/**
	 * Hidden in onCreate and made visible by the play-info broadcast when listening is enabled;
	 * its hasRecentInfo flag also decides whether the recent-listening dialog is shown.
	 */
	MiniPlayerView miniPlayer;
	private MainWebPage webPage;
	private Handler delayHandler;
	/**
	 * Night-mode state the theme resources were last applied with; refreshSkin compares against
	 * it, so resources are reapplied only after a change.
	 */
	private boolean skinMode;
	/**
	 * Screen width less the top title image width, computed once in onCreate and handed to
	 * MainScreenLayout; for example, 720 px minus 96 px gives 624.
	 */
	private int contentWidth;
	private FrameLayout contentView;
	/**
	 * Fallback address for a web channel that has neither a tab nor a channel URL of its own; the
	 * channel id is appended when the class is loaded.
	 */
	static final String homeUrl = "http://wap.reader.example/rbc/p/ts_shouye.jsp?vt=3&cm&"
			+ ChannelConfig.getChannelId();
	private final int defaultMode = 0;
	private final int delayMillis = 300;
	/**
	 * Delay for the next channel-load message, set by loadChannel on each call: 300 ms when the
	 * channel list was in view, 0 otherwise.
	 */
	private int currentDelay = delayMillis;
	private MainScreenLayout mainLayout;
	TopTitleView topTitleView;
	TopNavigationView topNavigationView;
	private BroadcastReceiver screenReceiver;
	/**
	 * 1 while the channel list is shown, 2 while content is shown; it starts at 2 and steers the
	 * menu and back keys as well as loadChannel's delay.
	 */
	int viewMode = 2;
	ChannelNavigationView channelNavigationView;
	private MainContentView bottomView;
	private IntentFilter receiverFilter;
	boolean listeningBookEnabled;
	private boolean hasResumed = false;
	private GuideDialog noticeDialog;
	private boolean enabled = true;
	/**
	 * Raw list of WelcomeItem objects; parseWelcomeEntries replaces it as a whole and
	 * saveWelcomeEntries reads it.
	 */
	ArrayList entries = new ArrayList();
	/**
	 * Polling values from the last welcome reply, written unchanged into every stored welcome row.
	 */
	String pollingType = "";
	String pollingTime = "";
	/**
	 * True between a first back press and either the second press or message 105, which is posted
	 * to mainHandler two seconds later to clear it.
	 */
	boolean backPressed = false;
	public Handler mainHandler;
	/**
	 * Set in onCreate to the latest created screen, so it is null until then; the exit path,
	 * onNewIntent and the dialog use it as their context.
	 */
	static MainScreen instance;
	public static MainScreen getInstance(){
		return instance;
	}
	private NavigationListener channelListener;

	/**
	 * 根据⌨返回键的次数，分别执行相应的操作
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent se) {
		// Menu and back key-downs are consumed here and return true; every other event goes to the
		// superclass, and its result is returned.
		boolean flag = true;
		// Key code 82 is KEYCODE_MENU and action 0 is ACTION_DOWN. The menu key goes to the
		// current page when content is shown and to the channel list when the list is shown, and
		// it cancels a pending exit.
		if (se.getKeyCode() == 82 && se.getAction() == 0) {
			if (viewMode == 2 && currentPage != null) {
				currentPage.dispatchKeyEvent(se);
			}
			if (viewMode == 1 && channelNavigationView != null) {
				channelNavigationView.dispatchKeyEvent(se);
			}
			backPressed = false;
		} else if (se.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& se.getAction() == KeyEvent.ACTION_DOWN) {
			// With the channel list open, back is handled by the layout and does not count toward
			// exiting.
			if (viewMode == 1) {
				mainLayout.handleBackKey();
				backPressed = false;
			} else {
				// 如果当前有内容正在显示，将其关闭
				if (getLogionLoadingView().isShown()) {
					// While the loading view is visible, back is passed to the superclass and does
					// not count as the first press.
					backPressed = false;
					super.dispatchKeyEvent(se);
				} else if (backPressed) {
					// 停所有下载任务
					DownloadPluginTask downLoadPluginTask = new DownloadPluginTask(
							instance, null, DownloadAction.DOWNLOAD_ALL_PAUSE);
					// Second press within the two-second window: downloads are paused, shared
					// static state, caches and notifications are cleared, settings are saved,
					// activities and the player are stopped, databases are closed, and finally
					// this screen finishes.
					downLoadPluginTask.sendRequest((Bundle) null);
					ShelfStatusReceiver.clear();
					LocalFileActivity.clearStaticState();
					AppSettings.setCurrentBookType("electronicbook");
					DatabaseCache.clear();
					DownloadNotifier.cancelAll(this);
					AppSettings.save();
					AppSettings.setExited(true);
					// Clear recently read flag
					AppSettings.clearSession();
					// Hide shelf
					AppSettings.setShelfVisible(false);
					// Clear login info
					AppSettings.clearSession();
					// 清理http缓存
					JSWebView.clearHTTPCache();
					// logout
					LoginManager.logout();
					// Shared resources are released before the other activities are finished;
					// LocalMainActivity is finished through its own static instance when one
					// exists.
					ResourceInitializer.getInstance().release();
					SuperAbstractActivity.finishAll();
					CMActivity.popAllActivity();
					if (LocalMainActivity.getInstance() != null) {
						LocalMainActivity.getInstance().finish();
					}
					ListeningBookApplication.getInstance().getController()
							.stop();
					// Databases are closed only after the activities and the listening player have
					// been told to stop.
					DatabaseManager.closeAll();
					finish();
				} else {
					// First press: arm the exit, show the notice and queue message 105 for two
					// seconds later. For example, presses at 0 s and 1.5 s exit, while presses at
					// 0 s and 2.5 s only re-arm.
					backPressed = true;
					Toast.makeText(instance, R.string.exit_notice,
							Toast.LENGTH_SHORT).show();
					Message msg = mainHandler
							.obtainMessage(105);
					mainHandler
							.sendMessageDelayed(msg, 2000L);
				}
			}
		} else {
			flag = super.dispatchKeyEvent(se);
		}
		return flag;
	}

	/**
	 * Queues a channel load on delayHandler instead of loading at once; a null tag is resolved
	 * here only far enough to avoid the personal-space channel, and ChannelLoadHandler fills in
	 * the rest.
	 */
	private void loadChannel(String tag, String topTabTag) {
		// Coming from the channel list, the content is brought back into view and the load waits
		// 300 ms; in content mode it is queued with no delay.
		if (viewMode == 1) {
			currentDelay = delayMillis;
			mainLayout.showContent();
		} else {
			currentDelay = 0;
		}
		// With no current channel, an empty saved tag or the personal-space tag becomes channel
		// "1". A current channel other than personal space leaves the tag null, so the handler
		// reuses it. Example: saved "" gives "1"; current "5" gives null, then "5".
		if (tag == null) {
			if (channelNavigationView.getCurrentChannel() == null) {
				tag = AppSettings.getLastChannel();
				if (tag.equals("")
						|| tag.equals("CHANNEL_TAG_MYSPACE")) {
					tag = "1";
				}
			} else {
				if (channelNavigationView.getCurrentChannel().equals(
						"CHANNEL_TAG_MYSPACE")) {
					tag = "1";
				}
			}
		}
		// Both tags travel in the message's data bundle under the keys ChannelLoadHandler reads; a
		// null top tab is stored as null.
		Bundle bundle = new Bundle();
		bundle.putString("CHANNEL_TAG_KEY", tag);
		bundle.putString("TOP_TAB_TAG_KEY", topTabTag);
		Message msg = Message.obtain();
		msg.setData(bundle);
		delayHandler.sendMessageDelayed(msg, currentDelay);
	}

	@Override
	protected final ViewGroup getContentContainer() {
		return contentView;
	}

	/**
	 * Same host and channel-id suffix as homeUrl, built anew on each call.
	 */
	public static String getBaoyueUrl() {
		return "http://wap.reader.example/rbc/p/baoyue_ts.jsp?vt=3&cm&"
				+ ChannelConfig.getChannelId();
	}

	@Override
	public void onCreate(Bundle bundle) {
		// Feature 1 is Window.FEATURE_NO_TITLE, which must be requested before content is set, so
		// it comes ahead of super.onCreate and setContentView.
		requestWindowFeature(1);
		super.onCreate(bundle);
		// The receiver and listeners used below were created in the constructor, so none of them
		// is null when registered or attached here.
		instance = this;
		// Each action ends in the package suffix; MainScreenReceiver matches only prefixes, so the
		// suffix does not change which branch runs.
		receiverFilter = new IntentFilter();
		receiverFilter
				.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTION_com.melderio.client");
		receiverFilter
				.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION_LISTEN_ET_com.melderio.client");
		receiverFilter
				.addAction("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_RIGHT_CHANNEL_SWITCH_ACTION_com.melderio.client");
		receiverFilter.addAction("CHANNEL_JUMP_ACTION_com.melderio.client");
		receiverFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		receiverFilter.addAction("action_get_recently_info_com.melderio.client");
		receiverFilter.addAction("action_update_playinfo_com.melderio.client");
		registerReceiver(screenReceiver, receiverFilter);
		contentWidth = getWindowManager().getDefaultDisplay().getWidth()
				- (int) getResources().getDimension(
						R.dimen.top_title_image_width);
		skinMode = ThemeResources.isNightMode();
		listeningBookEnabled = AppSettings.isListeningEnabled();

		// The channel list is added to the layout first and the content view second;
		// setContentView has to run before the findViewById lookups below, which search the layout
		// just set.
		channelNavigationView = new ChannelNavigationView(this);
		channelNavigationView.setNavigationListener(channelListener);
		bottomView = new MainContentView(this,this);
		mainLayout = new MainScreenLayout(this, contentWidth);
		mainLayout.addView(channelNavigationView);
		mainLayout.addView(bottomView);
		setContentView(mainLayout);
		topTitleView = (TopTitleView) findViewById(R.id.top_title_view);
		TopTitleView.reset();
		topNavigationView = (TopNavigationView) findViewById(R.id.top_navigation_view);
		topNavigationView.setNavigationListener(topNavListener);
		topNavigationView
				.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_navigation_background));
		miniPlayer = (MiniPlayerView) findViewById(R.id.mini_player);
		miniPlayer.setVisibility(View.GONE);
		contentView = (FrameLayout) findViewById(R.id.content_view);
		contentView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		webPage = new MainWebPage(this);
		// Registered under the same key strings that navigation maps use for the channel and the
		// top tab.
		putSelectable("CHANNEL_NAVIGATION_VIEW", channelNavigationView);
		putSelectable("TOP_NAVIGATION_VIEW", topNavigationView);
		// The first load uses the launching intent's extras; with none, loadChannel's fallbacks
		// choose the channel, and since viewMode starts at 2 there is no delay.
		loadChannel(getIntent().getStringExtra("CHANNEL_TAG_KEY"),
				getIntent().getStringExtra("TOP_TAB_TAG_KEY"));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Undoes the receiver registration from onCreate, releases the views and web page built
		// there, then broadcasts the offline-download action.
		unregisterReceiver(screenReceiver);
		webPage.onDestroy();
		mainLayout.release();
		bottomView.release();
		channelNavigationView.release();
		miniPlayer.unregisterPlayReceiver();
		topTitleView.unregisterUpdateReceiver();
		topNavigationView.clearTabs();
		sendBroadcast(new Intent("OFFLINE_DOWNLOAD_BROADCAST_com.melderio.client"));
	}

	@Override
	protected void onNewIntent(Intent intent) {
		// A bookshelf or notification request first closes every activity except this one and
		// opens that screen; in every case channel "5" is then loaded with the intent's top tab.
		if (intent.getBooleanExtra("return_local_bookshelf", false)) {
			SuperAbstractActivity.finishAllExceptMain();
			Intent intent1 = new Intent(instance, LocalBookShelf.class);
			instance.startActivity(intent1);
		} else if(intent.getBooleanExtra("is_from_notification", false)){
			SuperAbstractActivity.finishAllExceptMain();
			// The notification intent is copied so that its extras reach ListeningBookActivity.
			Intent intent1 = new Intent(intent);
			intent1.setClass(instance, ListeningBookActivity.class);
			instance.startActivity(intent1);
		}
		loadChannel("5",
				intent.getStringExtra("TOP_TAB_TAG_KEY"));
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		// The skin is checked on every resume, but the guide dialog is considered only on the
		// first resume of this instance.
		refreshSkin();
		if (!hasResumed) {
			hasResumed = true;
			if (GuideDialog.shouldShow(this)) {
				noticeDialog = new GuideDialog(this, "1");
				noticeDialog.show();
			}
		}
		super.onResume();
	}

	private NavigationListener topNavListener;
	@Override
	protected final void loadPage(HashMap hashmap) {
		// Stores a page in pages under the navigation map itself: channel 47 gets a new native
		// page, and every other channel gets the single shared webPage.
		String channelTag = (String) hashmap.get("CHANNEL_NAVIGATION_VIEW");
		String bottomTag = (String) hashmap.get("BOTTOM_NAVIGATION_VIEW");
		String topTag = (String) hashmap.get("TOP_NAVIGATION_VIEW");
		Logger.debug("devtag", "ChannelTag: " + channelTag);
		Logger.debug("devtag", "BottomTag: " + bottomTag);
		Logger.debug("devtag", "TopTag: " + topTag);
		// For channel 47 the bottom tag is tested before the top tag. A cart or order tab reaches
		// its branch because ChannelLoadHandler puts the same tag in both, and a combination
		// matching no branch stores nothing. Example: top and bottom "TAB_TAG_RANK" gives a
		// RankPage.
		if ("47".equals(channelTag)) {
			if ("TAB_TAG_RECOMMEND".equals(bottomTag)
					|| "TAB_TAG_CLASSIFICATION".equals(bottomTag)) {
				// Recommend and classification need a top tag; without one, no page is stored.
				if (topTag != null) {
					PhysicalBookPage classView = new PhysicalBookPage(this, hashmap);
					pages.put(hashmap, classView);
					// Each native page is registered for skin updates, while the shared web page
					// is refreshed directly by refreshSkin.
					instance.registerSkinView((SkinUpdatable) classView);
				}
			} else if ("TAB_TAG_RANK".equals(bottomTag)) {
				RankPage rankView = new RankPage(this, hashmap);
				pages.put(hashmap, rankView);
				instance.registerSkinView((SkinUpdatable) rankView);
			} else if ("TAB_TAG_MYSHOPPINGCART".equals(topTag)) {
				ShoppingCartPage bl = new ShoppingCartPage(this);
				pages.put(hashmap,bl);
				instance.registerSkinView((SkinUpdatable) bl);
			} else if ("TAB_TAG_MYORDER".equals(topTag)) {
				MyOrdersPage myOrderView = new MyOrdersPage(this);
				pages.put(hashmap,myOrderView);
				instance.registerSkinView((SkinUpdatable) myOrderView);
			}
		} else {
			pages.put(hashmap,webPage);
		}

	}

	/**
	 * Handlers, receiver and listeners are built here, before onCreate runs, because onCreate
	 * registers the receiver and hands the listeners to the views.
	 */
	public MainScreen() {
		mainHandler = new MainHandler(this);
		screenReceiver = new MainScreenReceiver(this);
		delayHandler = new ChannelLoadHandler(this);
		channelListener = new ChannelNavigationListener(this);
		topTitleListener = new TopTitleListener(this);
		topNavListener = new TopNavigationListener(this);
	}

	private NavigationListener topTitleListener; 

	/**
	 * Reapplies theme colours and drawables only when night mode differs from skinMode, so
	 * repeated calls with no change do nothing.
	 */
	public final void refreshSkin() {
		if (skinMode != ThemeResources.isNightMode()) {
			skinMode = ThemeResources.isNightMode();
			contentView = (FrameLayout) findViewById(R.id.content_view);
			contentView.setBackgroundColor(ThemeResources
					.getColor(R.color.background_color_oct));
			topNavigationView
					.setBackgroundDrawable(ThemeResources
							.getDrawable(R.drawable.top_navigation_background));
			// A skin switch also sets the channel list's current channel to the personal-space
			// tag, which loadChannel maps to channel "1" when no tag is given.
			channelNavigationView
					.setCurrentChannel("CHANNEL_TAG_MYSPACE");
			channelNavigationView.updateUIResource();
			topTitleView.updateUIResource();
			topNavigationView.updateUIResource();
			miniPlayer.initViews();
			webPage.updateUIResource();
		}
	}

	/**
	 * Stores the welcome entries, but only when every entry's image is present locally.
	 */
	static void saveWelcomeEntries(MainScreen screen) {
		SQLiteDatabase database = null;
		boolean allImagesExist;
		// allImagesExist ends true only when the loop passes every entry; a null path or a missing
		// file stops it at false, and a null or empty list stays false. Example: three entries
		// with the second file missing means nothing is written.
		if (screen.entries != null && screen.entries.size() != 0) {
			allImagesExist = false;
			for (int i = 0; i < screen.entries.size(); i++) {
				String imagePath = ((WelcomeItem) screen.entries.get(i)).imagePath;
				if (imagePath == null) {
					allImagesExist = false;
					break;
				}
				if (!new File(imagePath).exists()) {
					allImagesExist = false;
					break;
				}
				allImagesExist = true;
			}
		} else {
			allImagesExist = false;
		}
		if (allImagesExist) {
			// Rows are built before the database is opened; image_url receives the local
			// imagePath, and every row carries the same polling values.
			List<ContentValues> valuesList = new ArrayList<>();
			for (int i = 0; i < screen.entries.size(); i++) {
				WelcomeItem entry = (WelcomeItem) screen.entries.get(i);
				ContentValues values = new ContentValues();
				values.clear();
				values.put("show_type", entry.showType);
				values.put("detail_url", entry.detailUrl);
				values.put("image_url", entry.imagePath);
				values.put("share_text", entry.shareText);
				values.put("polling_type", screen.pollingType);
				values.put("polling_time", screen.pollingTime);
				values.put("online_url", entry.onlineUrl);
				valuesList.add(values);
			}
			PaperDatabaseHelper helper = null;
			try {
				helper = new PaperDatabaseHelper(instance);
				database = helper.getWritableDatabase();
				// Old rows are deleted and the new ones inserted in one transaction; if anything
				// throws, it is never marked successful, so endTransaction rolls it back and the
				// previous rows remain.
				database.beginTransaction();
				database.delete("paperwelcome", null, null);
				for (int i = 0; i < screen.entries.size(); i++) {
					database.insert("paperwelcome", null, valuesList.get(i));
				}
				database.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// The transaction is ended before the database is closed, and the helper is closed
				// last, whether or not the writes succeeded.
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
	}

	/**
	 * Reads the polling values and items from one reply node and replaces entries wholesale; the
	 * parser is given mainHandler, where the IMAGES_READY case is handled.
	 */
	static void parseWelcomeEntries(MainScreen screen, ResponseNode response) {
		WelcomeParser parser = new WelcomeParser(screen.mainHandler);
		screen.pollingType = WelcomeParser.getPollingType(response);
		screen.pollingTime = WelcomeParser.getPollingTime(response);
		screen.entries = parser.parseItems(response);
	}

	/**
	 * Static forwarder that the nested listeners and receiver call with their screen.
	 */
	static void loadChannel(MainScreen screen, String tag, String topTabTag) {
		screen.loadChannel(tag, topTabTag);
	}

	static void resetBackPressed(MainScreen screen) {
		screen.backPressed = false;
	}

	static void showRecentlyListenDialog(MainScreen screen) {
		// The dialog and its buttons are always built, but the dialog is shown only when the mini
		// player has recent info and listening is enabled.
		RecentPlayDialogView dialogView = new RecentPlayDialogView(instance);
		ConfirmDialog dialog = new ConfirmDialog(screen, 2);
		dialog.setCustomView(dialogView)
				.setPositiveButton(R.string.listeningbook_recently_dialog_yes, new ResumeListeningListener(screen, dialog))
				.setNegativeButton(R.string.listeningbook_recently_dialog_no, new CancelListeningListener(screen, dialog));
		if (screen.miniPlayer.hasRecentInfo && screen.listeningBookEnabled) {
			ChapterInfo playInfo = ListeningBookApplication.getInstance().getController().getChapterInfo();
			// The message is the title string, then book name, chapter name and formatted time
			// each in a bracket pair, then the second string; the offset is divided by 1000 first,
			// so 125000 reaches TimeFormat as 125.
			String title = screen.getString(R.string.listeningbook_recently_dialog_message);
			String message = new StringBuilder(String.valueOf(title)).append("\u3010").append(playInfo.getBookName())
					.append("\u3011\u3010").append(playInfo.getChapterName()).append("\u3011\u3010")
					.append(TimeFormat.format(playInfo.getOffset() / 1000)).append("\u3011")
					.append(screen.getString(R.string.listeningbook_recently_dialog_message2)).toString();
			dialog.show();
			// The text is set after show(), on the custom view attached above.
			dialogView.messageView.setText(message);
		}
	}

	static Player getPlayer() {
		// Returns null when the listening application has no instance, rather than failing on the
		// lookup.
		return ListeningBookApplication.getInstance() != null ? ListeningBookApplication.getInstance().getController() : null;
	}

	/**
	 * Message 105 ends the wait for a second back press. The welcome reply is read and its images
	 * fetched; once they are on disk the entries are kept for the next start.
	 */
	static final class MainHandler extends Handler {

		private final MainScreen screen;

		MainHandler(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 105:
				resetBackPressed(screen);
				break;
			case WelcomePresenter.REQUEST_CODE:
				// Only a reply with arg1 of 0 and a tree object is read, and only its first
				// GetWelcomeInfoRsp node; an empty node list leaves entries unchanged.
				if (msg.arg1 == 0 && msg.obj != null) {
					ArrayList<ResponseNode> reply = ((ResponseTree) msg.obj).getNodes("Response.GetWelcomeInfoRsp");
					if (!reply.isEmpty()) {
						parseWelcomeEntries(screen, reply.get(0));
					}
				}
				break;
			case WelcomeParser.IMAGES_READY:
				saveWelcomeEntries(screen);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Shows a channel: data CHANNEL_TAG_KEY (null: the channel shown) and TOP_TAB_TAG_KEY. A web
	 * channel's top tab is the address its page loads (the channel's own page, else the home page,
	 * when none is given); channel 47 opens its native pages, on the catalog "47" when no tab is
	 * given.
	 */
	static final class ChannelLoadHandler extends Handler {

		private final MainScreen screen;

		ChannelLoadHandler(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void handleMessage(Message msg) {
			String channel = msg.getData().getString("CHANNEL_TAG_KEY");
			String tab = msg.getData().getString("TOP_TAB_TAG_KEY");
			// A null channel means the current one; if the list has none yet, the message is
			// dropped and nothing is shown.
			if (channel == null) {
				channel = screen.channelNavigationView.getCurrentChannel();
			}
			if (channel == null) {
				return;
			}
			screen.channelNavigationView.setCurrentChannel(channel);
			// only the paper-book channel's pages are the shell's own, with tabs; web pages carry theirs
			screen.topNavigationView.setChannel(channel, "47".equals(channel) ? "TAB_TAG_RECOMMEND" : null);
			// The title bar is always set to the recommend tab, whatever tab is being loaded.
			screen.topTitleView.setNavigation(channel, "TAB_TAG_RECOMMEND");
			HashMap navigation = new HashMap();
			navigation.put("CHANNEL_NAVIGATION_VIEW", channel);
			navigation.put("BOTTOM_NAVIGATION_VIEW", "TAB_TAG_RECOMMEND");
			// Example: channel "47" with no tab gives top "47" and bottom recommend; with
			// "TAB_TAG_RANK", both become that tag, which loadPage turns into a RankPage.
			if ("47".equals(channel)) {
				navigation.put("TOP_NAVIGATION_VIEW", tab != null ? tab : "47");
				screen.topNavigationView.selectTab((String) navigation.get("TOP_NAVIGATION_VIEW"));
				// the shop's rank, cart and order tabs stand for the bottom tab their page goes by
				if (tab != null && tab.startsWith("TAB_TAG_")) {
					navigation.put("BOTTOM_NAVIGATION_VIEW", tab);
				}
			} else if (tab != null) {
				navigation.put("TOP_NAVIGATION_VIEW", tab);
			} else {
				// A web channel with no tab uses its own URL, falling back to homeUrl when that is
				// null or empty; for example, channel "5" with no URL loads the home page.
				String url = screen.channelNavigationView.getChannelUrl(channel);
				navigation.put("TOP_NAVIGATION_VIEW", url == null || url.length() == 0 ? homeUrl : url);
			}
			screen.switchPage(navigation);
		}
	}

	/** A channel picked in the channel list is shown, and the list is covered again. */
	static final class ChannelNavigationListener implements NavigationListener {

		private final MainScreen screen;

		ChannelNavigationListener(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onNavigationSelected(View view, String tag) {
			// viewMode is set to 2 only after the load is queued, so loadChannel still sees mode
			// 1, shows the content and delays the load by 300 ms.
			loadChannel(screen, tag, null);
			screen.viewMode = 2;
		}
	}

	/** A pick in the title bar uncovers the channel list. */
	static final class TopTitleListener implements NavigationListener {

		private final MainScreen screen;

		TopTitleListener(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onNavigationSelected(View view, String tag) {
			// The mode is set before the layout slides, so keys pressed from then on go to the
			// channel list.
			screen.viewMode = 1;
			screen.mainLayout.showChannels();
		}
	}

	/** A top tab picked is shown in the current channel. */
	static final class TopNavigationListener implements NavigationListener {

		private final MainScreen screen;

		TopNavigationListener(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onNavigationSelected(View view, String tag) {
			// Passes the current channel explicitly; if none is set yet, the handler drops the
			// load.
			loadChannel(screen, screen.channelNavigationView.getCurrentChannel(), tag);
		}
	}

	/**
	 * The screen's broadcasts: view mode, channel jumps, skin switch, the recent-listening prompt
	 * and play info (the mini player shows once something plays, where listening is enabled).
	 */
	static final class MainScreenReceiver extends BroadcastReceiver {

		private final MainScreen screen;

		MainScreenReceiver(MainScreen screen) {
			this.screen = screen;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// Actions are matched by prefix, so the package suffix added at registration does not
			// matter; an action matching no branch is ignored.
			if (action == null) {
				return;
			}
			if (action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTION")
					|| action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_RIGHT_CHANNEL_SWITCH_ACTION")) {
				screen.viewMode = 1;
				screen.mainLayout.showChannels();
			} else if (action.startsWith("MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION")) {
				screen.viewMode = 2;
				screen.mainLayout.showContent();
			} else if (action.startsWith("CHANNEL_JUMP_ACTION")) {
				loadChannel(screen, intent.getStringExtra("CHANNEL_TAG_KEY"),
						intent.getStringExtra("TOP_TAB_TAG_KEY"));
				// viewMode switches to 2 only after loadChannel, so a jump made while the list is
				// open still gets the content shown and the 300 ms delay.
				screen.viewMode = 2;
			} else if (action.startsWith("SKIN_SWITCH_BROADCAST")) {
				screen.refreshSkin();
			} else if (action.startsWith("action_get_recently_info")) {
				showRecentlyListenDialog(screen);
			} else if (action.startsWith("action_update_playinfo")) {
				// With listening disabled, the broadcast leaves the mini player as it is.
				if (screen.listeningBookEnabled) {
					screen.miniPlayer.setVisibility(View.VISIBLE);
				}
			}
		}
	}

	/** "Go on listening": opens the player on what was played last. */
	static final class ResumeListeningListener implements View.OnClickListener {

		private final MainScreen screen;

		private final ConfirmDialog dialog;

		ResumeListeningListener(MainScreen screen, ConfirmDialog dialog) {
			this.screen = screen;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is dismissed before the player screen starts; that activity is opened
			// with no extras.
			dialog.dismiss();
			screen.startActivity(new Intent(screen, ListeningBookActivity.class));
		}
	}

	/**
	 * "Not now" button: only closes the dialog.
	 */
	static final class CancelListeningListener implements View.OnClickListener {

		private final MainScreen screen;

		private final ConfirmDialog dialog;

		CancelListeningListener(MainScreen screen, ConfirmDialog dialog) {
			this.screen = screen;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			dialog.dismiss();
		}
	}

}
