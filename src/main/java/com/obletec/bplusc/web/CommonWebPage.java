/*
 * Shows one web address in a custom web view inside a pull-to-refresh container, with a loading
 * hint, a top-bar search button, a menu-key panel and a 45-second load timeout. Each load goes
 * through loadUrl, which starts the timeout timer and clears the canceled flag. The WebViewClient
 * callbacks then either mark success or render a bundled error page, and in both cases hide the
 * hint and stop the timer. The flags mHasCanceled, mNeedRefresh and mHasEverSucceeded tie those
 * callbacks to onResume, the broadcast receiver and back-key handling. The first load happens in
 * onResume, because mHasCanceled starts out true.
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
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.gexin.GexinItem;
import com.obletec.bplusc.gexin.GexinManager;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class CommonWebPage extends CMActivity implements PullRefreshListener {
    CenterMenuPanel mCenterMenuPanel;
    /**
     * The channel id is read once, when the activity instance is built, and added to the query
     * string; the search button and the search menu pass this address to a new instance of this
     * page.
     */
    final String SEARCH_URL = "http://wap.obletec.com/rbc/p/ts_search.jsp?vt=3&cm="
            + ChannelConfig.getChannelId();
    /**
     * Milliseconds, so a load that has not finished or failed within 45 seconds is treated as an
     * error.
     */
    private final int TIME_OUT_DELAY = 45000;
    // Web View 基础 Layout
    private FrameLayout mPageContentLayout;
    private ProgressBarImplBlock mProgressBar;
    private PullRefreshView mPullRefreshView;
    private CenterMenuItem mCenterMenuItem;
    private WindowManager wm;
    private WindowManager.LayoutParams lp;
    private LogionLoadingHintView mLogionLoadingHintView;

    /**
     * Set on back-key down and checked on back-key up, so an up event without a matching down on
     * this screen is ignored.
     */
    private boolean mIsKeyDown = false;
    /**
     * True means no load started by loadUrl is pending, so success callbacks are skipped and
     * onResume reloads. It starts true so that the first onResume performs the initial load, and
     * every error sets it back to true.
     */
    boolean mHasCanceled = true;
    /**
     * Set by broadcasts while the page is in the background; onResume then reloads with session
     * data cleared instead of from cache.
     */
    boolean mNeedRefresh = false;
    /**
     * Becomes true only after a load finishes; while false, the back key closes the page instead
     * of running the page's own back script.
     */
    boolean mHasEverSucceeded = false;

    private Timer mTimer;
    private TimeoutTask mTimeoutTask;
    /**
     * When true, the first finished page reports a click for mGexinItemData and then clears the
     * flag, so the report is made at most once.
     */
    boolean mIsFromNotice = false;

    GexinItem mGexinItemData;

    /**
     * Last http address loaded or started; refresh and onResume reload it, and the error page
     * never replaces it because its address has no "http".
     */
    String mUrl;
    String mTitleText;
    boolean mIsSearchView = false;

    JSWebView mWebView;

    /**
     * 无网/服务请求超时的情况
     */
    Handler mTimeoutHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            // Created on the main thread, so the timer thread's message is handled here, where the
            // web view may be touched; it stops loading and reuses the error path with code 0 and
            // null text.
            super.handleMessage(msg);
            if (null != mWebView) {
                mWebView.stopLoading();
                if (mWebViewClient != null)
                    mWebViewClient.onReceivedError(mWebView, 0, null, null);
            }
            hideLogionLoadingHintView();// 停止加载
        }
    };

    WebViewClient mWebViewClient = new WebViewClient() {
        @Override
        public void onLoadResource(WebView view, String url) {
            // Skipped once a load is canceled or failed, so resources of the error page cannot
            // mark the page as loaded.
            if (mHasCanceled)
                return;
            // A resource address that UrlChecker accepts counts as the end of the load, so the
            // page is shown and the timer stopped before onPageFinished arrives.
            if (UrlChecker.isLoadFinishedUrl(url)) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                // A title taken from the address in onPageStarted wins; the document title is used
                // only when that one was empty.
                if (mTitleText == null || mTitleText.equals("")) {
                    mTitleTextView.setText(view.getTitle());
                }
                if (null != mWebView)
                    mWebView.setVisibility(View.VISIBLE);
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            if (!mHasCanceled) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (mTitleText == null || mTitleText.equals("")) {
                    mTitleTextView.setText(view.getTitle());
                }
                if (null != mWebView)
                    mWebView.setVisibility(View.VISIBLE);
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }

            // Runs even after an error, so a page opened from a notice reports its click once,
            // whether or not it loaded.
            if (mIsFromNotice) {
                GexinManager.getInstance(CommonWebPage.this).reportClick(mGexinItemData);
                mIsFromNotice = false;
            }

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // A blank page start closes the activity instead of showing an empty view.
            if (url.contains("about:blank")) {
                finish();
                return;
            }
            if (url.contains("http")) {
                mUrl = url;
            }

            // The title is taken from mUrl, not from the new url, so a non-http start keeps the
            // title of the last http address.
            mTitleText = JSWebView.getTitleInUrl(mUrl);
            if (null != mTitleText && !mTitleText.equals(""))
                mTitleTextView.setText(mTitleText);
            if (null != mTitleButtonRight) {
                // Hidden on the search page itself, so the search button cannot open a second
                // search page on top of it.
                mTitleButtonRight.setVisibility(mIsSearchView ? View.INVISIBLE : View.VISIBLE);
                mTitleButtonRight.setBackgroundDrawable(ThemeResources
                        .getDrawable(R.drawable.top_title_search_background));
                mTitleButtonRight.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View clickedView) {
                        Intent searchPage = new Intent(getBaseContext(), CommonWebPage.class);
                        searchPage.putExtra("URL", SEARCH_URL);
                        searchPage.putExtra("isSearchView", true);
                        startActivity(searchPage);
                    }
                });
            }
            // startTimeoutTimer does nothing while a timer already runs, so redirects inside one
            // load do not extend the 45-second limit.
            if (!mHasCanceled) {
                startTimeoutTimer();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Marking the load as canceled makes the next onResume reload mUrl from
            // cache-else-network and blocks the error page's own finish callbacks.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);

            String theErrorPage = "error.html";
            // The night skin gets its own error asset; any other skin name uses the default page.
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                theErrorPage = "error_night.html";
            }
            if (null != mWebView)
                mWebView.setVisibility(View.VISIBLE);
            // The asset text is rendered as the page content, so mUrl keeps the failed address for
            // a later refresh.
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                    CommonWebPage.this, theErrorPage), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            // The certificate error is always refused, then shown through the same error page as a
            // network failure.
            handler.cancel();

            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);

            String theErrorPage = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                theErrorPage = "error_night.html";
            }
            if (null != mWebView)
                mWebView.setVisibility(View.VISIBLE);
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                    CommonWebPage.this, theErrorPage), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            Uri uri;
            Intent intent;
            if (url.indexOf("sms:") != -1) {
                // Everything after "sms:" becomes the recipient, so "sms:12345" opens a compose
                // screen for "smsto:12345". If no app handles it, the exception is swallowed and
                // nothing happens.
                uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + 4));
                intent = new Intent(android.content.Intent.ACTION_SENDTO, uri);
                try {
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            } else if (!url.contains("tel:")) {
                if (url.contains("http://m.139site.com")) {
                    String theErrorPage = "error.html";
                    if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                        theErrorPage = "error_night.html";
                    }
                    view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                            CommonWebPage.this, theErrorPage), "text/html", "utf-8", null);
                } else {
                    // Other links go through loadUrl, which reuses the cache and restarts the
                    // timeout for the new address.
                    loadUrl(url, false);
                }
            }
            return true;

        }
    };

    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(action)) {
                // A pending login flag only consumes this refresh broadcast; it is cleared and
                // nothing reloads.
                if (mWebView.mLoginB) {
                    mWebView.mLoginB = false;
                } else if (mWebView.sessionOut) {
                    // After a session timeout the page reloads the success address right away,
                    // with session data cleared. If that address is null or empty, only the
                    // refresh on resume is marked.
                    mNeedRefresh = true;
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null
                            && !mWebView.getSuccessUrl().equalsIgnoreCase(""))
                        loadUrl(mWebView.getSuccessUrl(), true);
                } else {
                    mNeedRefresh = true;
                }
            } else if ("CHANGE_CITY_REFRESH_ACTION_com.melderio.client".equals(action)) {
                refresh();
            }
            // This is a separate if, not an else, so the skin and finish actions are checked for
            // every broadcast, including the two handled above.
            if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equalsIgnoreCase(action)) {

                mNeedRefresh = true;
                updateUIResource();

            } else if ("FINISH_COMMON_WEB_PAGEcom.melderio.client".equalsIgnoreCase(action)) {
                finish();
            }
        }

    };

    /**
     * 获取启动Activity需要的extra数据
     */
    private void getIntentData() {
        Intent intent = getIntent();
        // The URL extra is required. finish only asks the activity to close, so the remaining
        // extras are still read and onCreate still continues.
        if (intent.getStringExtra("URL") != null && intent.getStringExtra("URL").length() > 0) {
            mUrl = intent.getStringExtra("URL");
        } else {
            finish();
        }

        mIsFromNotice = intent.getBooleanExtra("isFromNotice", false);
        if (mIsFromNotice) {
            mGexinItemData = (GexinItem) intent.getSerializableExtra("GexinItemData");
        }

        mIsSearchView = intent.getBooleanExtra("isSearchView", false);
    }

    /**
     * Called from every success, error and timeout path, so the hint is removed from the layout
     * when a load ends, however it ends.
     */
    final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    private void initData() {
        getIntentData();

        // Each action registered here is handled in mBroadcastReceiver; the receiver is
        // unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        filter.addAction("CHANGE_CITY_REFRESH_ACTION_com.melderio.client");
        filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        filter.addAction("FINISH_COMMON_WEB_PAGEcom.melderio.client");
        registerReceiver(mBroadcastReceiver, filter);
    }

    private void initView() {
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        // Runs right after the content layout is found, because updateUIResource paints that
        // layout's background.
        updateUIResource();

        // The subclass routes the web view's refresh request to this page's refresh, which reloads
        // mUrl with session data cleared.
        mWebView = new JSWebView(this) {

            @Override
            protected void refreshView() {
                CommonWebPage.this.refresh();
            }
        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        FrameLayout view = new FrameLayout(this);
        view.setLayoutParams(new FrameLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT,
                android.view.ViewGroup.LayoutParams.FILL_PARENT));
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        // The progress bar is added after the web view, so it draws on top of the page inside the
        // same frame.
        view.addView(mWebView);
        view.addView(mProgressBar.getProgressBar());

        ResourceInitializer.getInstance();
        boolean isInitialized = ResourceInitializer.initialized;

        // The pull-refresh view wraps the frame, and the loading hint is added after it, so the
        // hint covers the page. The web view stays invisible until a load finishes or fails.
        mPullRefreshView = new PullRefreshView(this, view, mWebView, this);
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(
                R.layout.logion_loading_data_hint, null);
        mPageContentLayout.addView(mPullRefreshView);
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }

    /**
     * 加载地址
     * 
     * @param url
     */
    final void loadUrl(final String url, boolean isNeedSessionId) {
        if (null != mWebView) {
            // The timer starts before the flags reset and before the load begins, so even a load
            // that never calls back ends in the error page after 45 seconds.
            startTimeoutTimer();
            mHasCanceled = false;
            mNeedRefresh = false;
            mUrl = url;
            // True wipes session storage through a script, clears cookies and bypasses the cache.
            // False lets the web view use cached content when it has any.
            if (isNeedSessionId) {
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCookies(this);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            } else {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            // Does nothing once onDestroy has set mWebView to null.
            mWebView.loadUrl(url);
        }
    }

    final void refresh() {
        loadUrl(mUrl, true);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean result = true;

        // The menu key is consumed on key down: a new panel is built each time, and it is added to
        // the window only when it is not already attached. All other keys go to the normal
        // dispatch.
        if ((event.getKeyCode() == KeyEvent.KEYCODE_MENU)
                && (event.getAction() == KeyEvent.ACTION_DOWN)) {
            setCenterMenuPanel();
            if (mCenterMenuPanel.getParent() == null) {
                wm.addView(mCenterMenuPanel, lp);
            }
        } else {
            result = super.dispatchKeyEvent(event);
        }

        return result;
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        if (resultCode == 2) {
            // 当状态码为2时，直接刷新页面
            refresh();
        }
    }

    @Override
    protected void onBackButtonClick() {
        // Without network, or before any load has succeeded, the page closes; otherwise the page's
        // own go-back script decides what back means.
        if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
            finish();
        }
        if (!mHasEverSucceeded) {
            finish();
        }
        // The script is read by name through getJavaScript and run in the current page as a
        // javascript: address.
        String onKeyDown = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + onKeyDown);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The window feature must be requested before setContentView, which is why it comes first.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);

        // initData runs before initView, so mIsSearchView and mUrl are set before any web view
        // callback can use them.
        initData();
        initView();

        registerSkinView(mPullRefreshView);

        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mWebView);
        registerSkinView((CommonSecondaryPageLayout) findViewById(R.id.common_secondary_page_layout));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mBroadcastReceiver);
        stopTimeoutTimer();

        // The shared HTTP cache, this view's cache and its cookies are cleared when the page goes
        // away. Nulling the field makes later loadUrl calls and timeout messages skip the web
        // view.
        JSWebView.clearHTTPCache();
        mWebView.clearCache(true);
        mWebView.clearCookies(this);
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, final KeyEvent event) {

        boolean result = true;
        switch (keyCode) {
            // Back is only recorded on key down; the action runs in onKeyUp, so a single press
            // acts once.
            case KeyEvent.KEYCODE_BACK:
                // 返回键在 onKeyUp 中处理
                mIsKeyDown = true;
                break;

            default:
                result = super.onKeyDown(keyCode, event);
                break;
        }

        return result;

    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {

        boolean result = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if (mIsKeyDown) {
                mIsKeyDown = false;
                // Same checks as onBackButtonClick: no network or no successful load closes the
                // page before the back script runs.
                if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
                    finish();
                }
                if (!mHasEverSucceeded) {
                    finish();
                }
                String onKeyDown = mWebView.getJavaScript("c2b_pressGoBack.js");
                mWebView.loadUrl("javascript:" + onKeyDown);
            }
        } else {
            result = super.onKeyUp(keyCode, event);
        }

        return result;

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with enablePlatformNotifications in onResume, so these static web view
        // notifications are off only while the page is paused.
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
        // A pending refresh reloads without cache; otherwise a canceled, failed or not-yet-started
        // load is retried with cache allowed. A page that loaded fine is left alone.
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

    /**
     * 刷新操作结束
     * 
     * @param state 刷新成功:true;刷新失败:false.
     */
    public void pullRefreshFinish(boolean state) {
        // Only stops the pull-to-refresh indicator; success and failure are handled the same way
        // here.
        if (mPullRefreshView != null) {
            mPullRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void pullRefreshStart() {
        refresh();
    }

    private void setCenterMenuPanel() {
        // Any previous panel is dismissed and dropped, so each menu press builds a fresh one; the
        // null check below therefore always passes.
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }

        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            if (mIsSearchView) {
                mCenterMenuItem.setMenuType(77);
                Integer[] iArray = mCenterMenuItem.getIconIds();
                Integer[] nArray = mCenterMenuItem.getLabelIds();
                Integer[] dArray = mCenterMenuItem.getItemIds();
                mCenterMenuPanel = new CenterMenuPanel(CommonWebPage.this, iArray, nArray, dArray);
            } else {
                mCenterMenuItem.setMenuType(77);
                Integer[] iArray = mCenterMenuItem.getIconIds();
                Integer[] nArray = mCenterMenuItem.getLabelIds();
                Integer[] dArray = mCenterMenuItem.getItemIds();
                mCenterMenuPanel = new CenterMenuPanel(CommonWebPage.this, iArray, nArray, dArray);
            }

            mCenterMenuPanel.setVisibility(View.VISIBLE);
            wm = CommonWebPage.this.getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);

            // The panel is as wide as CenterMenuPanel decides for this context, as tall as its
            // content, and anchored at the bottom center of the screen.
            int width = CenterMenuPanel.getPanelWidth(CommonWebPage.this);
            lp = new WindowManager.LayoutParams(width, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            lp.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);

        }

    }

    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            // The clicked item's tag must hold an integer string, or parseInt throws. Tags other
            // than 0, 2 and 33 are ignored and leave the panel open.
            int tag = Integer.parseInt(v.getTag().toString());
            switch (tag) {
                case 0:// 刷新
                {
                    mCenterMenuPanel.dismiss();
                    refresh();
                    break;
                }
                case 2:// 书单
                {
                    mCenterMenuPanel.dismiss();
                    // The book list screen is started by class name with recommend_style set to 1.
                    Intent recommend = new Intent().setClassName(CommonWebPage.this, "com.obletec.bplusc.reader.RecommendBook");
                    recommend.putExtra("recommend_style", 1);
                    startActivity(recommend);
                    break;
                }
                case 33:
                {
                    mCenterMenuPanel.dismiss();
                    // The menu is dismissed first, then the login menu handling is passed this
                    // activity as its context.
                    LoginHelper.getInstance();
                    LoginHelper.handleLoginMenu(CommonWebPage.this);
                    break;
                }
                default:
                    break;
            }

        }
    };

    final void startTimeoutTimer() {
        // A one-shot timer is created only when none exists, so repeated calls keep the first
        // deadline until stopTimeoutTimer clears it.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * Synchronized because the timer thread calls it from TimeoutTask while the main thread calls
     * it from load callbacks and onDestroy.
     */
    final synchronized void stopTimeoutTimer() {
        if (mTimer != null) {
            // Cancel and purge stop the pending task. Nulling the field lets the next
            // startTimeoutTimer create a fresh timer.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }

    final void updateUIResource() {

        // Re-read on every skin switch broadcast, so the background follows the current theme
        // color.
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    /**
     * Runs once on the timer thread after TIME_OUT_DELAY; it only posts to mTimeoutHandler and
     * never touches views directly.
     */
    public class TimeoutTask extends TimerTask {

        @Override
        public void run() {
            // 告诉Handler要停止等待，已经超过指定时间。
            mTimeoutHandler.sendEmptyMessage(0);
            // Clearing the timer here lets the next load start a new 45-second window.
            stopTimeoutTimer();
        }
    }
}
