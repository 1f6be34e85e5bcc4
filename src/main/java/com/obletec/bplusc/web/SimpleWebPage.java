/*
 * Shows one web page in a full-screen activity: intent extras give the URL and optional share and
 * comment data, and a custom web view renders it inside a pull-to-refresh container with a loading
 * hint over it. Each load goes through loadUrl, which arms a 45-second one-shot timer. The web
 * view client callbacks then either mark success and stop the timer, or replace the page with a
 * bundled error page; the timer's handler does the same when no success came in time. The flags
 * mHasCanceled, mHasEverSucceeded and mNeedRefresh are shared by these callbacks, the refresh
 * broadcast receiver and onResume, which use them to decide whether to reload and whether to
 * bypass the cache. Back presses go to page script, and the menu key opens a floating center menu.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.paper.MnPaperCommentBar;
import com.obletec.bplusc.reader.paper.MnPaperReaderToolbar;
import com.obletec.bplusc.reader.paper.PaperUrlUtil;
import com.obletec.bplusc.reader.paper.PaperWebView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.DeviceConfig;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class SimpleWebPage extends CMActivity implements PullRefreshListener,
		SkinUpdatable {
	JSWebView mWebView;
	boolean mHasEverSucceeded;
	/**
	 * Starts true, so onLoadResource and onPageFinished ignore events until loadUrl clears it, and
	 * onResume performs the first load because onCreate never calls loadUrl itself. Error, SSL and
	 * timeout paths set it back to true.
	 */
	boolean mHasCanceled = true;
	/**
	 * Milliseconds, so a load gets 45 seconds to report success before the error page replaces it.
	 */
	private final int TIME_OUT_DELAY = 45000;
	/**
	 * Set on a back key down so onKeyUp acts only on a back release whose press this activity also
	 * received.
	 */
	private boolean mIsKeyDown = false;
	/**
	 * Comes from the SIMPLE_PAGE_CLOSE_TAG extra; when true, releasing back closes the activity
	 * instead of running the page's go-back script.
	 */
	private boolean mNeedClose = false;
	/**
	 * Set by the refresh broadcast so the next onResume reloads with the cache cleared; loadUrl
	 * resets it.
	 */
	boolean mNeedRefresh = false;
	private boolean isShare;

	String mTitleText;
	String mUrl;
	// for sharing
	String mShareUrl;
	String mPicUrl;
	String mSR;
	String mIds;
	
	/**
	 * Minimum vertical swipe, in pixels, that toggles the toolbar in share mode: screen width
	 * times PaperWebView.flipRatio, e.g. 1080 pixels wide with a ratio of 0.2 gives 216.
	 */
	private int flipDistince;
	/**
	 * Y position of the last ACTION_DOWN; reset to 0 on every ACTION_UP.
	 */
	private float savedY;

	private MnPaperReaderToolbar toolBarLayout;
	private MnPaperCommentBar mCommentBar;
	private RelativeLayout mReadLineLayout;
	private FrameLayout mPageContentLayout;
	CenterMenuPanel mCenterMenuPanel;
	private WindowManager.LayoutParams lp;
	private CenterMenuItem mCenterMenuItem;
	private WindowManager wm;
    private ProgressBarImplBlock mProgressBar;
    private LogionLoadingHintView mLogionLoadingHintView;
    private PullRefreshView mPullRefreshView;
    /**
     * Created during construction on the main thread, so messages posted from the Timer thread are
     * handled on the UI thread, where the web view may be touched. Message 1 means the load timed
     * out.
     */
    Handler mTimeoutHandler = new Handler() {
        @Override
		public void handleMessage(Message msg) {
            switch (msg.what) {
            case 1:
                // The web view is nulled in onDestroy, so a timeout delivered after that does
                // nothing.
                if (mWebView == null)
                    break;
                // Marking the load canceled makes the callbacks ignore the finish of the error
                // page below, so showing it never counts as success.
                mHasCanceled = true;
                mHasEverSucceeded = false;
                mWebView.stopLoading();
                mWebView.clearHistory();
                // The night skin gets its own error page file; the base URL lets the page resolve
                // relative asset references.
                mWebView.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.readAssetFile(SimpleWebPage.this, AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html" : "error.html"),
                        "text/html", "utf-8", null);
                mWebView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }
    };
	/**
	 * Runs on the Timer's background thread, so it only posts message 1 and leaves all UI work to
	 * mTimeoutHandler.
	 */
	class TimeoutTask extends TimerTask {
		@Override
		public void run() {
			if (!mHasEverSucceeded) {
				mTimeoutHandler.sendEmptyMessage(1);
			}
		}
	}
	/**
	 * Non-null while a timeout is armed; startTimeoutTimer does not re-arm while one is pending,
	 * so a redirect keeps the first load's deadline.
	 */
	private Timer mTimer;
	private TimeoutTask mTimeoutTask;
	WebViewClient mWebViewClient = new WebViewClient() {
        @Override
		public void onLoadResource(WebView view, String url) {
            if (mHasCanceled)
                return;
            // A resource that UrlChecker recognises as the end marker counts as success before
            // onPageFinished, which lets the hint disappear early.
            if (UrlChecker.isLoadFinishedUrl(url)) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                // The page's own title is used only when the URL gave no title.
                if (mTitleText == null || mTitleText.equals(""))
                    mTitleTextView.setText(view.getTitle());
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
		public void onPageFinished(WebView view, String url) {
            if (mHasCanceled)
                return;
            mHasEverSucceeded = true;
            pullRefreshFinish(true);
            if (mTitleText == null || mTitleText.equals(""))
                mTitleTextView.setText(view.getTitle());
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Navigation to about:blank closes the activity instead of showing an empty page.
            if (url.contains("about:blank")) {
                finish();
            } else {
                // Only URLs containing "http" become the current URL, so refresh and share keep
                // pointing at the last real page.
                if (url.contains("http"))
                    mUrl = url;
                // Covers navigations the page starts itself; it does nothing if a timer is already
                // armed.
                if (!mHasCanceled)
                    startTimeoutTimer();
            }
        }

        @Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Same recovery as a timeout: mark failed, stop the pull spinner, swap in the
            // skin-matched error page and remove the loading hint.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            view.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.readAssetFile(SimpleWebPage.this, AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html" : "error.html"),
                    "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
		public void onReceivedSslError(WebView webView, SslErrorHandler handler, SslError error) {
            // Any certificate error cancels the request, and the page then gets the same error
            // handling as a network failure.
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            webView.loadDataWithBaseURL("file:///android_asset/error.html",
                    ErrorMessages.readAssetFile(SimpleWebPage.this, AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html" : "error.html"),
                    "text/html", "utf-8", null);
            webView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Rewrites the link for ACTION_SENDTO by taking everything after "sms:", e.g.
            // "sms:12345" becomes "smsto:12345". When no app can handle it, the exception is
            // swallowed and the page stays as it is.
            if (url.indexOf("sms:") != -1) {
                String weburl = "smsto:" + url.substring(url.indexOf("sms:") + 4);
                Uri uri = Uri.parse(weburl);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            } else if (url.contains("tel:")) {
                // Phone links are consumed without any action.
                return true;
            } else if (url.contains("http://m.portal.example")) {
                // URLs containing this host show the error page instead of being loaded.
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        ErrorMessages.readAssetFile(SimpleWebPage.this, AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html" : "error.html"),
                        "text/html", "utf-8", null);
            } else {
                // Other links go through loadUrl so each navigation re-arms the timeout and resets
                // the flags; returning true keeps the WebView from loading on its own.
                loadUrl(url, false);
            }
            return true;
        }
    };

	/**
	 * Reacts to the app-wide web view refresh action, registered in initData and unregistered in
	 * onDestroy.
	 */
	private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
		public void onReceive(Context context, Intent intent) {
            final String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(action)) {
                // The first refresh broadcast after mLoginB is set is consumed only to clear that
                // flag.
                if (mWebView.mLoginB) {
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {// session过期，刷新页面
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    // Reloads the stored success URL with the cache cleared when it is non-empty.
                    // loadUrl resets mNeedRefresh, so onResume does not reload a second time.
                    if (mWebView.getSuccessUrl()!= null && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                } else {
                    // Otherwise the reload waits until this activity is resumed.
                    mNeedRefresh = true;
                }
            }
        }
    };
	/**
	 * Run through LoginHelper.runWithLogin; opens another instance of this activity on the comment
	 * URL built from mIds.
	 */
	LoginCallback mCommentAgent = new LoginCallback() {
        @Override
		public void execute() {
            Intent intent = new Intent(SimpleWebPage.this, SimpleWebPage.class);
            intent.putExtra("URL", PaperUrlUtil.getCommentUrl(mIds));
            startActivity(intent);
        }
    };
	/**
	 * Passes the current URL to ShareWebPage, and adds each share or comment extra only when it is
	 * non-empty.
	 */
	LoginCallback mShareAgent = new LoginCallback() {
        @Override
		public void execute() {
            Intent intent = new Intent(SimpleWebPage.this, ShareWebPage.class);
            intent.putExtra("URL", mUrl);
            if (mShareUrl != null && mShareUrl.length() > 0) {
                intent.putExtra("SHARE_CONTENT_SHARE_URL", mShareUrl);
            }
            if (mPicUrl != null && mPicUrl.length() > 0) {
                intent.putExtra("SHARE_CONTENT_PIC_URL", mPicUrl);
            }
            if (mSR != null && mSR.length() > 0) {
                intent.putExtra("SHARE_CONTENT_SR", mSR);
            }
            if (mIds != null && mIds.length() > 0) {
                intent.putExtra("SET_COMMENT_IDS", mIds);
            }
            startActivity(intent);
        }
    };
	protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {
            // Menu items carry numeric tags; tag 0 closes the panel and reloads with the cache
            // cleared.
            switch (Integer.parseInt(v.getTag().toString())) {
            case 0:
                mCenterMenuPanel.dismiss();
                refresh();
                break;
            default:
                break;
            }
        }
    };

	/**
	 * Called on every success, error and timeout path, so it may run more than once per load; it
	 * stops the hint's animation and detaches it.
	 */
	final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

	/**
	 * Must run before initView, which reads mTitleText and isShare set here.
	 */
	private void initData() {
        getIntentData();
        mTitleText = JSWebView.getTitleInUrl(mUrl);
        flipDistince = (int) (PaperUrlUtil.getDisplayMetrics(this).widthPixels * PaperWebView.flipRatio);
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        registerReceiver(mBroadcastReceiver, filter);
    }

	private void initView() {
        mReadLineLayout = (RelativeLayout) findViewById(R.id.readonline_layout);
        mTitleTextView.setText(mTitleText);
        toolBarLayout = (MnPaperReaderToolbar) findViewById(R.id.readerToolbar);
        mCommentBar = (MnPaperCommentBar) toolBarLayout.findViewById(R.id.bottomtoolbar);

        // Outside share mode the toolbar stays invisible, and dispatchTouchEvent never toggles it.
        if (!isShare)
            toolBarLayout.setVisibility(View.INVISIBLE);
        setCommentBarListener();

        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // Anonymous subclass so the web view's night check follows the activity's isNight.
        mWebView = new JSWebView(this) {
            @Override
            public boolean isNight() {
                return SimpleWebPage.this.isNight();
            }
        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        FrameLayout webViewContainer = new FrameLayout(this);
        webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        // The progress bar tracks this web view and is stacked above it in the same container.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        webViewContainer.addView(mWebView);
        webViewContainer.addView(mProgressBar.getProgressBar());
        DeviceConfig.load();
        boolean loaded = DeviceConfig.loaded;
        // This activity is the refresh listener, so pulling down calls pullRefreshStart.
        mPullRefreshView = new PullRefreshView(this, webViewContainer, mWebView, this);
        mPageContentLayout.addView(mPullRefreshView);
        // The hint covers the content until the first success, error or timeout removes it.
        showLogionLoadingHintView();
        updateUIResource();
    }

	/**
	 * Arms the timer and clears mHasCanceled before loading, so the callbacks for this page are
	 * honoured. With clearCache it runs the page's clearSessionStorage function, clears cookies
	 * and switches to LOAD_NO_CACHE. The cache mode stays on the settings for later loads until
	 * another call changes it.
	 */
	final void loadUrl(String url, boolean clearCache) {
        if (mWebView != null) {
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            if (clearCache) {
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCookies(this);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(url);
        }
    }

	/**
	 * Reloads the current URL and bypasses the cache; used by the menu item and the pull gesture.
	 */
	final void refresh() {
        loadUrl(mUrl, true);
    }

	/**
	 * Each menu key press closes any existing panel and builds a new one of menu type 77. Window
	 * type 1000 is the application-panel type, anchored at bottom centre and as wide as
	 * CenterMenuPanel asks.
	 */
	private void setCenterMenuPanel() {
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            mCenterMenuItem.setMenuType(77);
            Integer[] entries = mCenterMenuItem.getIconIds();
            Integer[] icons = mCenterMenuItem.getLabelIds();
            Integer[] tags = mCenterMenuItem.getItemIds();
            mCenterMenuPanel = new CenterMenuPanel(this, entries, icons, tags);
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            wm = getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);
            int width = CenterMenuPanel.getPanelWidth(this);
            lp = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }

	/**
	 * Both buttons do nothing until a URL is known, and they run their agents only after login
	 * through LoginHelper.
	 */
	private void setCommentBarListener() {
        mCommentBar.setCommentClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUrl != null && !"".equals(mUrl)) {
                    LoginHelper.runWithLogin(SimpleWebPage.this, mCommentAgent);
                }
            }
        });
        mCommentBar.setShareClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (mUrl != null && !"".equals(mUrl)) {
                    LoginHelper.runWithLogin(SimpleWebPage.this, mShareAgent);
                }
            }
        });
    }

	/**
	 * The hint is inflated once and reused. addView throws when the view already has a parent, and
	 * catching that lets a repeated call leave the attached hint in place.
	 */
	private void showLogionLoadingHintView() {
        if (mLogionLoadingHintView == null) {
            mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(
                    R.layout.logion_loading_data_hint, null);
        }
        try {
            mPageContentLayout.addView(mLogionLoadingHintView);
        } catch (Exception e) {
        }
    }

	/**
	 * A fresh Timer is created each time because a cancelled Timer cannot schedule again;
	 * stopTimeoutTimer nulls it for this reason.
	 */
	final void startTimeoutTimer() {
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

	/**
	 * Synchronized, and it nulls mTimer, so the next startTimeoutTimer arms a new deadline.
	 */
	final synchronized void stopTimeoutTimer() {
        if (mTimer != null) {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

	/**
	 * A menu key down is consumed here and shows the rebuilt panel if it is not attached to a
	 * window yet; other keys go through normal dispatch.
	 */
	public boolean dispatchKeyEvent(KeyEvent event) {
        boolean ret = false;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            setCenterMenuPanel();
            if (mCenterMenuPanel.getParent() == null) {
                wm.addView(mCenterMenuPanel, lp);
            }
            ret = true;
        } else {
            ret = super.dispatchKeyEvent(event);
        }
        return ret;
    }

	/**
	 * In share mode a vertical swipe longer than flipDistince toggles the toolbar: down at y=100
	 * and up at y=400 with a threshold of 216 moves 300 pixels and shows a hidden toolbar, while
	 * the reverse swipe hides a visible one. The event is always passed on.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (isShare) {
			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				savedY = ev.getY();

			} else if (ev.getAction() == MotionEvent.ACTION_UP) {
				if (ev.getY() - savedY > flipDistince
                        && toolBarLayout.getVisibility() != View.VISIBLE) {
					toolBarLayout.toggle();
				} else if (savedY - ev.getY() > flipDistince && toolBarLayout.getVisibility() == View.VISIBLE) {
					toolBarLayout.toggle();
				}
			}
		}
		if (ev.getAction() == MotionEvent.ACTION_UP) {
			savedY = 0;
		}
		return super.dispatchTouchEvent(ev);
	}

	/**
	 * Night mode requires both the app setting and the theme to agree.
	 */
	public boolean isNight() {
        return AppSettings.isNightMode() && ThemeResources.isNightMode();
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent dataIntent) {
        super.onActivityResult(requestCode, resultCode, dataIntent);

        switch (requestCode) {
        case 1:
        case 2:
            switch (resultCode) {
            case RESULT_OK:
                ArrayList<String> v = new ArrayList<String>();
                v.add(dataIntent.getStringExtra("PICKER_CONTACT_NAME"));
                v.add(dataIntent.getStringExtra("PICKER_CONTACT_NUMBER"));
                mWebView.submitToServer(BPlusCWebView.Actions.addContact,
                        v);
                return;
            default:
            }
            return;
        default:
        }
    }

	@Override
	protected void onBackButtonClick() {
        if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
            finish();
        }
        if (!mHasEverSucceeded) { // already show load failed page
            finish();
        }
        String js = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + js);
    }

	@Override
	protected void onCreate(Bundle savedInstanceState) {
        // Must come before setContentView for the no-title feature to apply.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mn_paper_readonline);
        initData();
        initView();
        // Registered views are refreshed by updateUIResource when the skin changes.
        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mPullRefreshView);
        registerSkinView(mWebView);
    }

	@Override
	protected void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver from initData and stops the timer, so no timeout fires after
        // teardown.
        unregisterReceiver(mBroadcastReceiver);
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        mWebView.clearCookies(this);
        mWebView = null;
        mLogionLoadingHintView = null;
    }

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = true;
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            mIsKeyDown = true;
            break;
        default:
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

	public boolean onKeyUp(int keyCode, KeyEvent event) {
        boolean ret = false;
        switch (event.getKeyCode()) {
        case KeyEvent.KEYCODE_BACK:

            if (mIsKeyDown) {
                mIsKeyDown = false;

                // Offline, or with the error page showing, back closes the activity instead of
                // asking the page.
                if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    finish();
                }
                if (!mHasEverSucceeded) { // already show load failed page
                    finish();
                }
                if (mNeedClose) {
                    finish();
                } else {
                    String js = mWebView.getJavaScript("c2b_pressGoBack.js");
                    mWebView.loadUrl("javascript:" + js);
                }
            }

            ret = true;
            break;

        default:
            ret = super.onKeyUp(keyCode, event);
            break;
        }
        return ret;
    }

	@Override
	protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        getIntentData();
        if (isShare && toolBarLayout != null && toolBarLayout.getVisibility() != View.VISIBLE) {
            toolBarLayout.toggle();
        }
        loadUrl(mUrl, false);
    }

	@Override
	protected void onPause() {
        super.onPause();
        // Web view platform notifications are paused while this activity is in the background.
        WebView.disablePlatformNotifications();// disable webview notifications
    }

	@Override
	protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();// enable webview notifications

        // A refresh requested by broadcast clears the cache; after an error or timeout, or on the
        // first resume, the same URL is retried from cache.
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else {
            if (mHasCanceled) {
                loadUrl(mUrl, false);
            }
        }
    }

	/**
	 * Stops the pull spinner whatever the outcome.
	 */
	public void pullRefreshFinish(boolean success) {
        if (mPullRefreshView != null) {
            mPullRefreshView.setRefreshing(false);
        }
    }

	public void pullRefreshStart() {
        refresh();
    }

	/**
	 * Reapplies theme colours to the toolbar and layouts, then to every registered skin view,
	 * skipping null entries.
	 */
	public void updateUIResource() {
        if (toolBarLayout != null)
            toolBarLayout.updateUIResource();
        mReadLineLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        for (SkinUpdatable v : (List<SkinUpdatable>) mSkinViewList) {
            if (v != null)
                v.updateUIResource();
        }
    }

	/**
	 * With a missing or empty URL the activity closes and no field changes. Boolean.valueOf makes
	 * only a case-insensitive "true" set mNeedClose, so "yes" gives false.
	 */
	private void getIntentData() {
        Intent intent = getIntent();
        String str = intent.getStringExtra("URL");
        if (str == null || str.length() <= 0) {
            finish();
        } else {
            this.mUrl = str;
            isShare = intent.getBooleanExtra("isShare", false);
            String shareUrl = intent.getStringExtra("SHARE_CONTENT_SHARE_URL");
            String picUrl = intent.getStringExtra("SHARE_CONTENT_PIC_URL");
            String sR = intent.getStringExtra("SHARE_CONTENT_SR");
            String ids = intent.getStringExtra("SET_COMMENT_IDS");
            String closeTag = intent.getStringExtra("SIMPLE_PAGE_CLOSE_TAG");
            if (shareUrl != null && shareUrl.length() > 0) {
                mShareUrl = shareUrl;
            }
            if (picUrl != null && picUrl.length() > 0) {
                mPicUrl = picUrl;
            }
            if (sR != null && sR.length() > 0) {
                mSR = sR;
            }
            if (ids != null && ids.length() > 0) {
                mIds = ids;
            }
            if (closeTag != null && closeTag.length() > 0) {
                mNeedClose = Boolean.valueOf(closeTag);
            }
        }
    }
}
