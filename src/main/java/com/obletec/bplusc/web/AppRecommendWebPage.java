/*
 * Shows one web page, passed in the URL intent extra, in a JSWebView wrapped in pull-to-refresh,
 * with a loading overlay, a 45-second timeout and a bundled error page. onCreate reads the URL and
 * builds the views, and onResume starts the first load because mHasCanceled begins as true.
 * loadUrl clears mHasCanceled and starts the timer. The WebViewClient then either marks success
 * and hides the overlay, or, on a load, SSL or timeout error, sets mHasCanceled and shows the
 * error page. The menu panel, the pull gesture and refreshView all call refresh, which reloads the
 * current URL without cache.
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
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 应用推荐WebPage
 * 
 */
public class AppRecommendWebPage extends CMActivity implements PullRefreshListener {

    /**
     * In milliseconds, as Timer.schedule expects: 45 000 ms, counted from the first
     * startTimeoutTimer call of a load.
     */
    private final int TIME_OUT_DELAY = 45 * 1000;

    private FrameLayout mPageContentLayout;

    /** 主要的webview */
    JSWebView mWebView;

    /** 进度条 */
    private ProgressBarImplBlock mProgressBar;

    /** 加载提示控件 */
    private LogionLoadingHintView mLogionLoadingHintView;

    /** 是否是键盘触发事件 */
    private boolean mIsKeyDown = false;

    /** 是否已经被取消过一次了 */
    boolean mHasCanceled = true;

    /**
     * Only cleared, in loadUrl; while it is true, onResume reloads without cache instead of from
     * cache.
     */
    private boolean mNeedRefresh = false;

    // 控制下拉刷新的view
    private PullRefreshView mPullRefreshView;

    /**
     * Set by a finished load and cleared by any error; onBackButtonClick finishes the activity
     * while it is false.
     */
    boolean mHasEverSucceeded = false;

    /** web页面 URL */
    String mUrl;

    /** 标题 */
    String mTitleText;

    /** 用于超时的定时器 */
    private Timer mTimer;

    /** 超时任务 */
    private TimeoutTask mTimeoutTask;

    CenterMenuPanel mCenterMenuPanel;

    private CenterMenuItem mCenterMenuItem;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /**
     * 功能描述： 负责进行页面加载的WebViewClient
     */
    WebViewClient mWebViewClient = new WebViewClient() {
        // When UrlChecker.isLoadFinishedUrl accepts a fetched resource URL, the same success steps
        // as in onPageFinished run, possibly before the page itself finishes; nothing happens once
        // the load is canceled.
        @Override
        public void onLoadResource(WebView view, String url) {
            if (!mHasCanceled) {
                if (UrlChecker.isLoadFinishedUrl(url)) {
                    mHasEverSucceeded = true;
                    pullRefreshFinish(true);
                    // A title taken from the URL in onPageStarted wins; the page's own title is
                    // used only when none was found.
                    if (mTitleText == null || mTitleText.equals("")) {
                        mTitleTextView.setText(view.getTitle());
                    }
                    hideLogionLoadingHintView();
                    stopTimeoutTimer();
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            // After an error mHasCanceled is true, so the error page finishing does not count as a
            // success.
            if (!mHasCanceled) {
                mHasEverSucceeded = true;
                pullRefreshFinish(true);
                if (mTitleText == null || mTitleText.equals("")) {
                    mTitleTextView.setText(view.getTitle());
                }
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Navigating to about:blank closes the activity instead of showing an empty page.
            if (url.contains("about:blank")) {
                finish();
            } else {
                if (url.contains("http")) {
                    mUrl = url;
                }
                mTitleText = JSWebView.getTitleInUrl(mUrl);
                if (mTitleText != null && !(mTitleText.equals(""))) {
                    mTitleTextView.setText(mTitleText);
                }
                if (mTitleButtonRight != null) {
                    mTitleButtonRight.setVisibility(View.INVISIBLE);
                }
                // No timer is started for pages that begin after an error, such as the error page
                // itself, since mHasCanceled is still true.
                if (!mHasCanceled) {
                    startTimeoutTimer();
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            // Marking the load as canceled makes the callbacks above ignore the error page's own
            // events, and makes onResume retry from cache.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            String errorHTMLName = AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html"
                    : "error.html";
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                    AppRecommendWebPage.this, errorHTMLName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            /* 当加载https时遇到证书错误，取消加载并显示错误页 */
            handler.cancel();
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            String errorHTMLName = AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html"
                    : "error.html";
            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                    AppRecommendWebPage.this, errorHTMLName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Checked first and matched anywhere in the URL: everything after the first sms:
            // becomes an smsto: URI, so sms:12345 opens a message draft to 12345.
            if (url.indexOf("sms:") != -1) { // 使用新建短信模板
                int beginIndex = url.indexOf("sms:");
                url = url.substring(beginIndex + 4);
                Uri uri = Uri.parse("smsto:" + url);
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    // Without an app that handles SMS, the exception is swallowed and the page
                    // stays as it is.
                    startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            } else if (url.contains("tel:")) { // 拨号链接不做处理
            } else if (url.contains("http://m.portal.example")) {
                // Links to this host are not followed; the bundled error page is shown instead,
                // without touching the timer or mHasCanceled.
                String errorHTMLName = AppSettings.getSkinName().equals("com.renvilia.reader.skin.night") ? "error_night.html"
                        : "error.html";
                view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
                        AppRecommendWebPage.this, errorHTMLName), "text/html", "utf-8", null);
            } else {
                // Other links go through loadUrl, so they get the timeout and the cache-first
                // mode.
                loadUrl(url, false);
            }
            // Returning true for every URL means the WebView never navigates by itself.
            return true;
        }

    };

    /**
     * 功能描述： 根据intent获取浏览器需要加载的URL 参数：无 返回值：无
     */
    private void getIntentData() {

        Intent intent = getIntent();
        // A missing or empty URL extra closes the activity; finish() only schedules the close, so
        // onCreate still goes on to build the views.
        if (intent.getStringExtra("URL") != null
                && intent.getStringExtra("URL").length() > 0) {
            mUrl = intent.getStringExtra("URL");
        } else {
            finish();
        }
    }

    /**
     * 功能描述： 隐藏加载图标 参数：无 返回值：无
     */
    final void hideLogionLoadingHintView() {
        // Stops the frames and takes the overlay out of the content layout; initView is the only
        // place it is added, so later loads run without it.
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }

    /** 用于处理加载超时的情况 */
    Handler mTimeoutHandler = new TimeoutHandler(this);

    /**
     * 功能描述：清除缓存后重新加载当前页面 参数： 返回值：
     */
    final void refresh() {
        // Reuses mUrl, which onPageStarted keeps on the latest http page, and clears storage,
        // cookies and cache first.
        loadUrl(mUrl, true);
    }

    /**
     * 功能描述：启动加载超时定时器 参数： 返回值：
     */
    final void startTimeoutTimer() {
        // A running timer is kept, so repeated calls during one load do not push the deadline
        // back; the timeout counts from the first call.
        if (mTimer == null) {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * Synchronized because it runs both on the UI thread and on the Timer thread, through
     * TimeoutTask.
     */
    final synchronized void stopTimeoutTimer() {
        if (mTimer != null) {
            // A cancelled Timer cannot be reused, which is why it is set to null and
            // startTimeoutTimer builds a new one.
            mTimer.cancel(); // 取消计时器
            mTimer.purge(); // 清除所有任务
            mTimer = null;
        }
    }

    /**
     * 功能描述： 更新主题变换控件 参数： 返回值：
     */
    final void updateUIResource() {
        // Also called by the skin broadcast receiver, so the page background follows the theme.
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    /**
     * 功能描述： 初始化view 参数：无 返回值：无
     */
    private void initView() {

        View shelf = this.findViewById(R.id.secondary_title_bookshelf_button);
        shelf.setVisibility(View.INVISIBLE);

        mPageContentLayout = (FrameLayout) this.findViewById(R.id.simple_page_content_frameLayout);

        MaskingImageView maskView = new MaskingImageView(this);

        // 更新主题相关信息
        updateUIResource();
        // The JSWebView refreshView hook is routed to refresh, so a reload it triggers also clears
        // cache and cookies.
        mWebView = new JSWebView(this) {

            @Override
            protected void refreshView() {
                refresh();

            }
        };

        FrameLayout.LayoutParams fp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(fp);
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        mWebView.setWebViewClient(mWebViewClient);

        FrameLayout parent = new FrameLayout(this);
        parent.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                FrameLayout.LayoutParams.FILL_PARENT));

        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        ResourceInitializer.getInstance();
        boolean ready = ResourceInitializer.initialized;
        parent.addView(mWebView);
        // Added after the web view, so the progress bar draws on top of it inside the
        // pull-to-refresh parent.
        parent.addView(mProgressBar.getProgressBar());
        mPullRefreshView = new PullRefreshView(AppRecommendWebPage.this, parent, mWebView,
                AppRecommendWebPage.this);
        LayoutInflater inflate = (LayoutInflater) LayoutInflater.from(this);
        mLogionLoadingHintView = (LogionLoadingHintView) inflate.inflate(R.layout.logion_loading_data_hint, null);

        // 添加到主页面
        mPageContentLayout.addView(mPullRefreshView);
        mPageContentLayout.addView(mLogionLoadingHintView);
        mPageContentLayout.addView(maskView);
    }

    /**
     * 功能描述： 加载页面 参数：url，供页面加载的web地址 返回值：无
     */
    final void loadUrl(String url, boolean cleanCache) {
        // After onDestroy sets mWebView to null, every further load request is ignored.
        if (mWebView == null) {
            return;
        }
        startTimeoutTimer();
        // Clearing the flag lets this load's WebViewClient callbacks count, and keeps onResume
        // from loading the page again.
        mHasCanceled = false;
        mNeedRefresh = false;

        mUrl = url;

        if (cleanCache) {
            // 清除页面的sessionStorage
            mWebView.loadUrl("javascript:clearSessionStorage()");

            // 清除Cookie
            mWebView.clearCookies(this);

            // 不使用缓存：
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        } else {
            // 当加载的时候优先使用缓存
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }

        mWebView.loadUrl(url);
    }

    private void setCenterMenuPanel() {
        // Any earlier panel is dismissed and dropped, so the next check always passes and a fresh
        // panel is built on every call.
        if (this.mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            mCenterMenuItem.setMenuType(77);
            Integer[] imageRes = mCenterMenuItem.getIconIds();
            Integer[] strRes = mCenterMenuItem.getLabelIds();
            Integer[] viewFlag = mCenterMenuItem.getItemIds();
            mCenterMenuPanel = new CenterMenuPanel(this, imageRes, strRes, viewFlag);
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            this.windowManager = getWindowManager();
            mCenterMenuPanel.setWindowManager(windowManager);
            int centerWidth = CenterMenuPanel.getPanelWidth(this);
            // Panel window: width from CenterMenuPanel.getPanelWidth, height wrapping its content,
            // a translucent application panel placed at the bottom centre.
            this.layoutParams = new WindowManager.LayoutParams(centerWidth,
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }

    /**
     * 功能描述： 中间Menu事件监听 参数：无 返回值：无
     */
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        public void onClick(View v) {

            // Menu items carry their id as a numeric tag; only id 0 is handled, closing the panel
            // and reloading without cache.
            int id = Integer.parseInt(v.getTag().toString());

            switch (id) {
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
     * 功能描述： 从后台接受皮肤更改的广播 参数：无 返回值：无
     */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equalsIgnoreCase(intent.getAction())) {
                updateUIResource();

            }
        }
    };

    /**
     * 功能描述： 初始化数据 参数：无 返回值：无
     */
    private void initData() {

        getIntentData();

        IntentFilter filter = new IntentFilter("SKIN_SWITCH_BROADCAST_com.melderio.client");
        registerReceiver(mBroadcastReceiver, filter);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Window features must be requested before setContentView, so this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);

        // The URL is read before initView builds the web view; the actual load waits for onResume.
        initData();
        initView();

        this.registerSkinView(mPullRefreshView);
        this.registerSkinView(mLogionLoadingHintView);
        this.registerSkinView(mWebView);
        this.registerSkinView((CommonSecondaryPageLayout) findViewById((R.id.common_secondary_page_layout)));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        unregisterReceiver(mBroadcastReceiver);
        // A timeout message that was already posted still reaches TimeoutHandler, which checks
        // mWebView for null.
        stopTimeoutTimer();

        JSWebView.clearHTTPCache();

        // 删除应用的Cookie:
        mWebView.clearCookies(this);

        // With the view gone, loadUrl and TimeoutHandler skip any later work.
        mWebView = null;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch (keyCode) {
        case KeyEvent.KEYCODE_BACK:
            // The back press is consumed on key down and acted on only at key up.
            mIsKeyDown = true;
            return true;
        default:
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            // A key up whose key down went elsewhere, for example to the previous screen, is
            // ignored because the flag was never set here.
            if (mIsKeyDown) {
                mIsKeyDown = false;
                onBackButtonClick();
            }
            return true;
        }
        return super.onKeyUp(keyCode, event);

    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            setCenterMenuPanel();
            // The panel is rebuilt on each press, so a new panel window is added each time.
            if (mCenterMenuPanel.getParent() == null) {
                windowManager.addView(mCenterMenuPanel, layoutParams);
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onBackButtonClick() {

        // 如果网络状态没准备好或加载发生问题，则直接返回上一页
        if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
            finish();
        }
        if (!mHasEverSucceeded) {
            finish();
        }

        // Runs the c2b_pressGoBack.js script from JSWebView inside the current page instead of
        // finishing the activity.
        String protocolStr = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + protocolStr);
    }

    @Override
    protected void onPause() {
        super.onPause();
        WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
        // On the first resume after onCreate, mNeedRefresh is false and mHasCanceled is still
        // true, so the page loads cache-first; after an error the same branch retries it, while a
        // page that already loaded is not reloaded.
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

    /** 关闭页面 */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
    }

    /**
     * The finished flag changes nothing: the pull view's refreshing indicator is cleared on
     * success and failure alike.
     */
    public void pullRefreshFinish(boolean finished) {
        if (mPullRefreshView != null) {
            mPullRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void pullRefreshStart() {
        // A pull gesture is a full reload that clears cache, cookies and session storage.
        refresh();
    }

    /**
     * Posts the load timeout to mTimeoutHandler, from the Timer thread.
     */
    static class TimeoutTask extends TimerTask {

        final AppRecommendWebPage webPage;

        TimeoutTask(AppRecommendWebPage webPage) {
            this.webPage = webPage;
        }

        @Override
        public void run() {
            // run executes on the Timer thread, so the timeout is handed to mTimeoutHandler, which
            // was created with the activity on the main thread, instead of touching views here.
            webPage.mTimeoutHandler.sendEmptyMessage(0);
            // Clears mTimer so the next load can schedule a new timeout.
            webPage.stopTimeoutTimer();
        }
    }

    /**
     * A load that timed out is stopped and shown as a load error.
     */
    static class TimeoutHandler extends Handler {

        final AppRecommendWebPage webPage;

        TimeoutHandler(AppRecommendWebPage webPage) {
            this.webPage = webPage;
        }

        @Override
        public void handleMessage(Message msg) {
            if (webPage.mWebView != null) {
                // A timeout is handled as a load error with code 0 and no description or URL,
                // which shows the error page and stops the timer.
                webPage.mWebView.stopLoading();
                webPage.mWebViewClient.onReceivedError(webPage.mWebView, 0, null, null);
            }
            // Runs even when the web view is already gone after onDestroy.
            webPage.hideLogionLoadingHintView();
        }
    }
}
