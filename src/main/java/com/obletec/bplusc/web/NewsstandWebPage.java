/*
 * Shows newsstand web content in a JS-enabled web view inside a pull-to-refresh frame, with a
 * loading hint, a progress bar, a 45-second load timeout, themed error pages, a bottom menu panel
 * and broadcast-driven reloads. Each load goes through loadUrl, which starts the timeout and
 * clears mHasCanceled. The WebViewClient callbacks act only while that flag is false. Timeout,
 * load errors and SSL errors set it back to true, which ends the spinner and the hint. mView
 * remembers which view is showing an error page, so a theme switch in updateUIResource can reload
 * it. The broadcast receiver registered in the constructor must be released through onDestroy.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.bookshelf.BookshelfUrlManager;
import com.obletec.bplusc.bookshelf.LocalFileActivity;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.help.HelpAbout;
import com.obletec.bplusc.help.HelpMainPage;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.NightModeTipDialog;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/** 报刊页面*/
public class NewsstandWebPage extends FrameLayout implements PullRefreshListener, SkinUpdatable {
    // 超时的延时
    private final int TIME_OUT_DELAY = 45 * 1000;
    
    // 是否手动撤销这次请求
    boolean mHasCanceled = true;
    
    // 是否需要刷新成登录状态的界面，true是需要，false是不需要
    boolean mNeedRefresh = false;
    
    /**
     * Theme seen at the last check; updateUIResource reapplies resources only when ThemeResources
     * reports a different mode.
     */
    private  boolean isNightTheme;
    
    /**
     * Night variant of the error page; other skins use "error.html". Both are read from assets and
     * loaded against the asset base URL below.
     */
    private static final String ERROR_PAGE_LOAD_COM_NIGHT = "error_night.html";
    private static final String ERROR_PAGE_URL_BASE = "file:///android_asset/";
    /**
     * Filled in the constructor with the loading hint, the pull view and the web view;
     * updateUIResource walks it and casts each entry to SkinUpdatable.
     */
    protected List mSkinViewList = new ArrayList();
    
    /**
     * Runs on the Timer's own thread, so it only posts a message and leaves all view work to the
     * handler.
     */
    private class TimeoutTask extends TimerTask {
        public void run() {
            mTimeoutHandler.sendEmptyMessage(0);
        }
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that builds the page, so the
     * timeout work below runs where views may be touched.
     */
    Handler mTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            // 1.更改标志，说明请求超时
            mHasCanceled = true;
            // 2.停止加载WEB资源
            stopTimeoutTimer();
            // mWebView is null after onDestroy, so a late timeout stops here.
            if (mWebView == null) {
                return;
            }
            mWebView.stopLoading();
            hideLogionLoadingHintView();
            pullRefreshFinish(false);
        }
    };
    
    /**
     * Serves as the Context for receivers, inflation, asset reads and started activities, and it
     * receives badge and theme updates.
     */
    LocalMainActivity mParent;
    private WindowManager windowManager;
    // CenterMenuPanel引用
    CenterMenuPanel mCenterMenuPanel;
    private CenterMenuItem mCenterMenuItem;
    private WindowManager.LayoutParams  layoutParams;
    
    // 上下文
    Context mContext;
    
    // 网页视图
    WebView mView;
    
    // 网页
    JSWebView mWebView;
    
    // 网页的链接
    String mUrl;
    
    // 进度条
    private ProgressBarImplBlock mProgressBar;
    
    // 定时器，用来处理超时
    private Timer mTimer;

    // 定时超时任务
    private TimeoutTask mTimeoutTask;
    
    /**
     * Inflated once and reused; it is removed from this layout each time a load ends, times out or
     * fails.
     */
    private LogionLoadingHintView mLogionLoadingHintView;
    
    private PullRefreshView mPullRefreshView;
    
    /**
     * Success callbacks only act while mHasCanceled is false, which means a load started by
     * loadUrl has not yet timed out or failed.
     */
    WebViewClient mWebViewClient = new WebViewClient() {

        // 资源加载
        public void onLoadResource(WebView view, String url) {
            // A resource that UrlChecker reports as the end marker counts as a finished load
            // before onPageFinished fires. Clearing mView records that no error page is showing.
            if (!mHasCanceled && UrlChecker.isLoadFinishedUrl(url)) {
                // 正文加载结束隐藏下拉刷新
                pullRefreshFinish(true);
                hideLogionLoadingHintView();
                stopTimeoutTimer();
                mView = null;
            }
        }
        
        public void onPageFinished(WebView view, String url) {
            if (!mHasCanceled) {
                // 整体页面加载结束隐藏下拉刷新
                pullRefreshFinish(true);
                if (mParent != null)
                {
                    // 将网页的版本号传给父界面
                    String versionbase = null;
                    if (mWebView != null)
                        versionbase = mWebView.getmUpdateCount();
                    // Passes the page's update count to the parent's badge; it passes null if the
                    // web view is already gone.
                    mParent.updateBadge(versionbase);
                }
                hideLogionLoadingHintView();
                stopTimeoutTimer();
                // mNeedClearView is false only after the portal-URL branch has loaded the error
                // page. Keeping mView then lets a theme switch reload that error page.
                if(mNeedClearView){
                    mView = null;
                }
            }
        }

        // 页面开始
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Has no effect when loadUrl already started the timer, so the deadline counts from
            // the loadUrl call.
            if (!mHasCanceled) {
                startTimeoutTimer();
            }
        }

        // 加载出错
        public void onReceivedError(WebView view, int errorCode, String description,
                String failingUrl) {
            // Setting mHasCanceled here stops the onPageFinished of the error page from updating
            // the badge or clearing mView, and it makes onResume retry the URL.
            pullRefreshFinish(false);
            mHasCanceled = true;
            String str = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                str = ERROR_PAGE_LOAD_COM_NIGHT;
            }
            mView = view;
            // The base URL is always the day page's asset path, even when the night content is
            // loaded, so relative references resolve inside assets.
            view.loadDataWithBaseURL(ERROR_PAGE_URL_BASE + "error.html", 
                    ErrorMessages.readAssetFile(mParent, str), "text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(
                    R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        // ssl出错
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
            pullRefreshFinish(false);
            // Cancelling aborts the request instead of proceeding over the bad certificate, then
            // the same error page as in onReceivedError is shown.
            handler.cancel();
            mHasCanceled = true;
            String str = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                str = ERROR_PAGE_LOAD_COM_NIGHT;
            }
            mView = view;
            view.loadDataWithBaseURL(ERROR_PAGE_URL_BASE + "error.html",
                    ErrorMessages.readAssetFile(mParent, str), "text/html", "utf-8", null);
            view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        // 是否转向某一个URL
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // A URL that contains "sms:" anywhere becomes an SMS intent. The text after the first
            // "sms:" becomes the smsto: target, so "sms:12345" gives "smsto:12345". A missing SMS
            // app is ignored.
            if (url.indexOf("sms:") != -1) {
                Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:") + "sms:".length()));
                Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
                try {
                    mContext.startActivity(intent);
                } catch (android.content.ActivityNotFoundException e) {
                    // 没有可处理短信的应用
                }
            } else if(url.contains("http://m.portal.example")){
                // This portal URL is never loaded; the error page replaces it. mHasCanceled stays
                // unchanged, so onPageFinished still runs but keeps mView.
                mNeedClearView = false;
                String str = "error.html";
                if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                    str = ERROR_PAGE_LOAD_COM_NIGHT;
                }
                mView = view;
                view.loadDataWithBaseURL(ERROR_PAGE_URL_BASE + "error.html",
                        ErrorMessages.readAssetFile(mParent, str), "text/html", "utf-8", null);
            }else {
                // Other navigations go through loadUrl with caching allowed, which resets the
                // flags and the timeout. Returning true stops the WebView from loading the URL by
                // itself.
                loadUrl(url, false);
            }
            return true;
        }
    };
    
    
    /**
     * 
     * @param context Android Context
     * @param parent 父界面
     * @param url 报刊url
     */
        public NewsstandWebPage(Context context, LocalMainActivity parent, String url) {
            // initData must run before initView. It registers the receiver and records the theme
            // before the first load starts, and the skin views only exist after initView.
            super(context);
            this.mContext = context;
            this.mParent = parent;
            mUrl = url;
            initData();
            initView();
            registerSkinView(mLogionLoadingHintView);
            registerSkinView(mPullRefreshView);
            registerSkinView(mWebView);
        }

    final void hideLogionLoadingHintView() {
        if (mLogionLoadingHintView != null) {
            mLogionLoadingHintView.stopLoading();
            removeView(mLogionLoadingHintView);
        }
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // Handles two actions: login-driven refresh and the newspaper URL becoming available;
        // onDestroy unregisters the receiver.
        IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        intentFilter.addAction("NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client");
        mParent.registerReceiver(mBroadcastReceiver, intentFilter);
        isNightTheme = ThemeResources.isNightMode();
    }

    
    /**
     * 初始化界面
     */
    private void initView() {
        // Page-driven refresh requests from JSWebView go to refresh(), which reloads without cache
        // and clears cookies.
        mWebView = new JSWebView(mParent){

            @Override
            protected void refreshView() {
                NewsstandWebPage.this.refresh();
            }
        };

        LayoutParams webViewParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(webViewParams);
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        FrameLayout webViewFrameLayout = new FrameLayout(mParent);
        webViewFrameLayout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        // 加载进度条
        mProgressBar = new ProgressBarImplBlock(mParent, mWebView);
        webViewFrameLayout.addView(mWebView);
        webViewFrameLayout.addView(mProgressBar.getProgressBar());
        
        ResourceInitializer.getInstance();
        boolean ret = ResourceInitializer.initialized;

        // The pull view wraps the inner frame and gets this page as its listener, so a pull
        // gesture calls pullRefreshStart.
        mPullRefreshView = new PullRefreshView(mParent, webViewFrameLayout, mWebView, this);
        addView(mPullRefreshView);
        // The hint covers the content until the first load finishes, fails or times out.
        showLogionLoadingHintView();
        // 设置整个控件的背景色
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        // The first load may use the cache. mUrl may be empty until the URL-available broadcast
        // fills it.
        loadUrl(mUrl,false);
    }
    
    /**
     * Tells onPageFinished whether to forget mView; loadUrl resets it to true on each load.
     */
    boolean mNeedClearView = true;
    /** 页面载入地址 */
    final void loadUrl(String url, boolean needClear) {
        // A timer is only created if none is running, so a navigation during a pending load keeps
        // the earlier deadline. With a load at 0 s and a navigation at 30 s, the timeout still
        // fires at 45 s.
        startTimeoutTimer();
        mHasCanceled = false;
        mNeedRefresh = false;
        mNeedClearView = true;
        mUrl = url;
        // A cleared load runs clearSessionStorage in the current page, removes cookies and
        // bypasses the cache. Otherwise the cache is preferred. The mode stays in effect until the
        // next loadUrl sets it again.
        if (needClear)
        {
            //清理内存中的缓存数据
            mWebView.loadUrl("javascript:clearSessionStorage()");
            //清理 cookies
            mWebView.clearCookies(mParent);
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        else
        {
        	mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        }
        mWebView.loadUrl(mUrl);
    }
    /** 页面刷新 */
    final void refresh() {
    	// Reloads the current mUrl with session storage, cookies and cache cleared.
    	mNeedClearView = true;
    	loadUrl(mUrl, true);
    }
    
    private void registerSkinView(SkinUpdatable skinView){
        mSkinViewList.add(skinView);
    }
    
    // 显示数据加载提示
    private void showLogionLoadingHintView() {
        // addView throws if the hint still has a parent; that exception is ignored, so the hint is
        // attached at most once.
        if (mLogionLoadingHintView == null) {
            mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(mParent)
                    .inflate(R.layout.logion_loading_data_hint, null);
        }
        try {
            addView(mLogionLoadingHintView);
        } catch (Exception e) {
        }
    }
    
    /** 网页加载时开启超时定时器 */
    final void startTimeoutTimer() {
        // A single-shot task, 45000 ms after the first start with no timer pending.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    
    /**
     * Sends a tracking report through ResourceInitializer with mContext.
     */
    private void startTrackOKEvent(String eventCode, String eventValue, String pageCode)
    {
        Map<String, String> event = new HashMap<String, String>();
        event.put(eventCode, eventValue);
        ResourceInitializer.getInstance();
        ResourceInitializer.reportTrackEvent(mContext);
    }
    
    /** 网页加载结束时关闭超时定时器 */
    final synchronized void stopTimeoutTimer() {
        // Cancel and purge, then null, because a cancelled Timer cannot schedule again; the next
        // startTimeoutTimer builds a fresh one.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    /** 按键分放 */
    public boolean dispatchKeyEvent(KeyEvent e) {
        boolean ret = false;
        // Only the Menu key-down is consumed to open the panel; the key-up and other keys go to
        // the normal dispatch.
        if ((e.getKeyCode() == KeyEvent.KEYCODE_MENU) && (e.getAction() == KeyEvent.ACTION_DOWN))
        {
            // 弹出中心菜单
            startMenuList();
            ret = true;
        }
        else
        {
            ret = super.dispatchKeyEvent(e);
        }
        return ret;
    }
    
    /** 页面销毁时调用 */
    public void onDestroy() {
        // The receiver is unregistered first because its handler dereferences mWebView, which is
        // nulled a few lines below.
        mParent.unregisterReceiver(mBroadcastReceiver);
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        mWebView.clearCookies(mParent);
        mWebView = null;
        mLogionLoadingHintView= null;
    }
    
    /** 页面暂停时 */
    public void onPause() {
        // 暂停加载和JS执行,且暂停期间抛的系统通知会被缓存到Queue中.
        WebView.disablePlatformNotifications();
    }

    /** 页面恢复时 */
    public void onResume() {
        // 恢复加载和JS执行,并恢复后将缓存到Queue里的系统通知抛出.
        WebView.enablePlatformNotifications();
        // Theme changes made while the page was away apply first. Then a pending login refresh
        // reloads with cleared data, or a load that was cancelled by timeout or error is retried
        // with caching.
        updateUIResource();
        // 完成登陆后的动作
        if (mNeedRefresh) {
            loadUrl(mUrl, true);
        } else if (mHasCanceled) {
            loadUrl(mUrl, false);
        }
    }
    
    /**
     * 更新下拉刷新的图片
     *
     * @param result pull结果,true表示成功,false表示失败
     */
    public void pullRefreshFinish(boolean result) {
        // Stops the refresh spinner whether the load succeeded or failed.
        if (mPullRefreshView != null) {
            mPullRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void pullRefreshStart() {
       // A pull gesture triggers the same uncached reload as the menu refresh item.
       refresh();
    }
    
    // 设置CenterMenu
    public void setCenterMenuPanel() {
        // The panel is dismissed and rebuilt each time, so its item set and login or logout item
        // match the current skin and login state.
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {// 允许点
            mCenterMenuItem = new CenterMenuItem();
            // The default skin picks one menu type and any other skin picks the other; the item
            // builder derives icons, labels and ids from it.
            if(AppSettings.getSkinName().equals("default"))
            	mCenterMenuItem.setMenuType(89);
            else 
            	mCenterMenuItem.setMenuType(90);
            mCenterMenuPanel = new CenterMenuPanel(mContext, mCenterMenuItem.getIconIds(),
                    mCenterMenuItem.getLabelIds(), mCenterMenuItem.getItemIds());
            mCenterMenuItem = null;
            LoginManager.getInstance(mContext);
            // Slot 0 shows logout when a user is logged in and login otherwise.
            if (LoginManager.isLoggedIn()) {
                mCenterMenuPanel.showLogoutItem(0);
            } else {
                mCenterMenuPanel.showLoginItem(0);
            }
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            windowManager = mParent.getWindowManager();
            mCenterMenuPanel.setWindowManager(windowManager);
            
            int width = CenterMenuPanel.getPanelWidth(mContext);
            // The window panel takes the panel's computed width and wraps its content height;
            // gravity pins it at the bottom centre. startMenuList adds it with these params.
            layoutParams = new WindowManager.LayoutParams(width,
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                            | WindowManager.LayoutParams.FLAG_DITHER, WindowManager.LayoutParams.WRAP_CONTENT);
            layoutParams.gravity = Gravity.CENTER | Gravity.BOTTOM;
            mCenterMenuPanel.setOnMenuClickListener(mPopupShelfMenuClickListener);
        }
    }

    // 菜单弹出列表
    public void startMenuList() {
        startTrackOKEvent("ps_click_menu", "pscm_click_menu", "paper_shelf");
        setCenterMenuPanel();
        // The panel is only added when not already attached, so a second Menu press does not add
        // it twice.
        if (mCenterMenuPanel.getParent() == null) {
            windowManager.addView(mCenterMenuPanel, layoutParams);
        }
    }
    
    protected View.OnClickListener mPopupShelfMenuClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View clickedView) {
            if (mContext == null)
            {
                mContext = mParent;
            }
            // Each item's tag holds its numeric id as text; the cases below switch on that id.
            int id = Integer.parseInt(clickedView.getTag().toString());
            switch (id) {
                case 0:
                	mCenterMenuPanel.dismiss();
                    refresh();
                    break;
                case 3:
                    // 进行反馈的操作
                    mCenterMenuPanel.dismiss();
                    // Feedback is passed to LoginHelper.runWithLogin as mFeedbackAgent.
                    LoginHelper.runWithLogin(mParent, mFeedbackAgent);
                    break;
    
                case 5: {
                    // 跳转到帮助中心
                    mCenterMenuPanel.dismiss();
                    Intent intent = new Intent(mContext, HelpMainPage.class);
                    mContext.startActivity(intent);
                }
                    break;
                case 38: {
                    // 跳转到关于页面
                    mCenterMenuPanel.dismiss();
                    Intent intent = new Intent(mContext, HelpAbout.class);
                    mContext.startActivity(intent);
                }
                    break;
                case 39: {
                	mCenterMenuPanel.dismiss();
                	Intent intent = new Intent(mContext, LocalFileActivity.class);
                	mContext.startActivity(intent);
                }
                	break;
                    // 关闭程序
                case 6: {
                    // 跳转到退出页面
                    mCenterMenuPanel.dismiss();
                    Intent intent = new Intent(mContext, ShowQuitAlert.class);
                    mContext.startActivity(intent);
                }
                    break;
                case 70:
                	// 进入下载管理
                	mCenterMenuPanel.dismiss();
                	Intent intent = new Intent(mContext, DMActivity.class);
                	mContext.startActivity(intent);
                	break;
                case 46:
                	mCenterMenuPanel.dismiss();
                	// If the night skin cannot be loaded, a tip dialog is shown and nothing else
                	// changes. This casts mContext, so mContext must be a CMActivity here.
                	if(!ThemeResources.loadSkin("com.renvilia.reader.skin.night")) {
                		NightModeTipDialog paymentDialog = new NightModeTipDialog("0101");
                		paymentDialog.showDialog(((CMActivity)mContext).getSupportFragmentManager(), "dialog");
                		break;
                	}
                	// Toggles between the default and night skins. The skin switch is broadcast
                	// and the settings saved, then updateUIResource applies the change to this
                	// page.
                	if(AppSettings.getSkinName().equals("default"))
            		{
            		    if (!ThemeResources.loadSkin("com.renvilia.reader.skin.night"))
                        {
                            return;
                        }
            			AppSettings.setSkinName("com.renvilia.reader.skin.night");
            			mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
            			AppSettings.setNightMode(true);
            		}else if(AppSettings.getSkinName().equalsIgnoreCase("com.renvilia.reader.skin.night")){
            			ThemeResources.loadSkin("");
            			AppSettings.setSkinName("default");
            			mParent.sendBroadcast(new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client"));
            			AppSettings.setNightMode(false);
            		}
                	AppSettings.save();
                	updateUIResource();
                	break;
            }
            // Dropping the reference makes the next Menu press build a fresh panel.
            mCenterMenuPanel = null;
        }      
    };
        
    // 登陆后的反馈操作
    LoginCallback mFeedbackAgent = new LoginCallback() {
            
        @Override
        public void execute() {
            // The feedback screen is started by class name.
            Intent intent = new Intent().setClassName(mParent, "com.obletec.bplusc.reader.ui.CommentIssue");    		
            mParent.startActivity(intent);
        }
    };
    
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver() {
        public void onReceive(Context arg0, Intent intent) {
            String action = intent.getAction();
            if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(action)) {
                // If mLoginB is set, the flag is only reset. After a session timeout, the next
                // resume must refresh, and a non-empty success URL loads at once with data
                // cleared. In any other case a refresh waits for onResume.
                if (mWebView.mLoginB){
                	// 主动登录
                	mWebView.mLoginB  = false;
                } else if (mWebView.sessionOut){
                	// 被动登录  有successUrl
                	mNeedRefresh = true;//sessionOut 时，继续登录操作
                	mWebView.sessionOut = false;
                	if(mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase("")){
                	    loadUrl(mWebView.getSuccessUrl(), true);
                	}
                } else {
                	mNeedRefresh = true;
                }
                
            } else if ("NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client".equals(action)) {
                // Only an empty mUrl is filled in. It loads at once when a load is active;
                // otherwise onResume's cancelled branch loads it later.
                if(mUrl.equalsIgnoreCase("")) {
                    mUrl = BookshelfUrlManager.getInstance(mParent).getUrl(
                            "pub_subscription_magazine_news_id");
                    if(!mHasCanceled) {
                        loadUrl(mUrl, false);
                    }
                }
            }
        }
    };

    @Override
    public void updateUIResource() {
        // Does nothing unless night mode changed since the last check, so repeated onResume calls
        // do not reload the error page.
        if(isNightTheme != ThemeResources.isNightMode()){
            isNightTheme = ThemeResources.isNightMode();
            mParent.updateUIResource();

            String str = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night")) {
                str = ERROR_PAGE_LOAD_COM_NIGHT;
            }
            // mView is non-null only while an error page is showing; that page is reloaded in the
            // new theme's variant.
            if (null != mView){
                mView.loadDataWithBaseURL(ERROR_PAGE_URL_BASE + "error.html", 
                        ErrorMessages.readAssetFile(mParent, str), "text/html", "utf-8", null);
            }

            setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            // The list holds the three views registered in the constructor; null entries are
            // skipped.
            for (Object object : mSkinViewList) {
                SkinUpdatable skinUpdatable = (SkinUpdatable) object;
                if (skinUpdatable == null) {
                    continue;
                }
                skinUpdatable.updateUIResource();
            }
        }
    }
}
