/*
 * Hosts one main-screen channel as a web page: a JSWebView inside a pull-to-refresh container,
 * with a load timeout, an error page and a menu-key popup. updatePageVariables picks the channel's
 * URL and flags, restoring those a tab saved earlier with savePageVariables, and onResume then
 * loads or reloads it through loadUrl. The WebViewClient callbacks share the flags mHasCanceled,
 * mCompleteData and mNeedClearView with loadUrl. They also share the Timer started for each load:
 * success stops it, while a network or SSL error, or the timeout itself, shows a skin-specific
 * error page held in mView. Broadcasts for refresh, newspaper URLs and personal-page binding
 * change the same state from outside.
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
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.BookshelfUrlManager;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.NightModeTipDialog;
import com.obletec.bplusc.reader.ui.ShowQuitAlert;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPage;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SharedDataManager;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * updatePageVariables must run before any load or title update, because setTopTitle and
 * savePageVariables read mDataMap, which starts out null.
 */
@SuppressWarnings("deprecation")
public class MainWebPage extends BaseMainPage implements PullRefreshListener, SkinUpdatable
{
    /**
     * WebView
     */
    JSWebView mWebView;
    
    /**
     * 存放栏目变量的map
     */
    private HashMap mTabVariablesMap;
    
    /**
     * 栏目中传入
     */
    private HashMap mDataMap;
    
    /**
     * 栏目变量变量标识-是否被取消了
     */
    private final String VARIABLE_TAG_HAS_CANCELED = "VARIABLE_TAG_HAS_CANCELED";
    
    /**
     * 栏目变量变量标识-是否需要刷新
     */
    private final String VARIABLE_TAG_NEED_REFRESH = "VARIABLE_TAG_NEED_REFRESH";
    
    /**
     * 栏目变量变量标识-网址
     */
    private final String VARIABLE_TAG_URL = "VARIABLE_TAG_URL";
    
    /**
     * 下拉刷新控件
     */
    private PullRefreshView mPullRefreshView;
    
    /**
     * 进度条
     */
    private ProgressBarImplBlock mProgressBar;
    
    /**
     * 超时定时器
     */
    private Timer mTimer;
    
    /**
     * The task scheduled on mTimer; a new one is created whenever startTimeoutTimer starts a fresh
     * timer.
     */
    private TimeoutTask mTimeoutTask;
    
    /**
     * 超时延迟
     */
    private final int TIME_OUT_DELAY = 45000;
    
    /**
     * webview 是否被取消了
     */
    boolean mHasCanceled;
    
    /**
     * 是否需要刷新
     */
    boolean mNeedRefresh;
    
    /**
     * 数据是否加载完成
     */
    boolean mCompleteData;
    
    /**
     * 底部导航栏
     */
    String mBottomNavigationTabTag;
    
    /**
     * 是否是报刊栏目
     */
    boolean mIsNewsPaperChannel;
    
    /**
     * 是否听书栏目
     */
    boolean mIsListeningChannel;
    
    /**
     * 是否个人空间
     */
    private boolean mIsPersonalChannel;
    
    /**
     * url
     */
    String mUrl;
    
    //需要更新皮肤的控件列表
    protected List mSkinViewList;
    /**
     * 加载出错时当前页面变量
     */
    WebView mView;
    
    /**
     * 加载完毕后是否需要清除出错页面引用
     */
    boolean mNeedClearView;
    
    /**
     * Registered in initData and set to null after it is unregistered in onDestroy, so a second
     * onDestroy skips the unregister.
     */
    private BroadcastReceiver mBroadcastReceiver;
    
    /**
     * 菜单项资源
     */
    private CenterMenuItem mCenterMenuItem;
    /**
     * Rebuilt on every menu key press by setCenterMenuPanel and attached to the window through wm
     * with lp.
     */
    CenterMenuPanel mCenterMenuPanel;
    
    /**
     * Menu type passed to CenterMenuItem; when the login option matches neither case it keeps the
     * value from the last build.
     */
    private int Tag_Activity;
    private WindowManager wm;
    
    /**
     * Receives the timeout message sent from the Timer thread and turns it into the same error
     * handling as a failed load.
     */
    Handler mTimeoutHandler;

    private WindowManager.LayoutParams lp;

    /**
     * Used both by the WebView and by mTimeoutHandler, which calls its onReceivedError directly on
     * timeout.
     */
    WebViewClient mWebViewClient;
    
    /**
     * Dispatches on each menu item's tag, which must parse as an integer; tags with no case are
     * ignored.
     */
    protected View.OnClickListener mPopupMenuClickListener;
    
    /**
     * 推荐代理接口
     */
    LoginCallback mRecommendAgent;
    
    //构造方法
    public MainWebPage(SuperAbstractActivity parent) 
    {
        super(parent, parent);
        mTabVariablesMap = new HashMap();
        // Starts as "cancelled" so that the first onResume takes the mHasCanceled branch and loads
        // mUrl.
        mHasCanceled = true;
        mNeedRefresh = false;
        mCompleteData = false;
        mIsNewsPaperChannel = false;
        mIsListeningChannel = false;
        mIsPersonalChannel = false;
        mSkinViewList = new ArrayList();
        mNeedClearView = true;
        // Each success path stops the timeout timer and the loading hint; each failure path shows
        // the error page instead.
        mWebViewClient = new WebViewClient()
        {
            @Override
            public void onLoadResource(WebView view, String url)
            {
                // A resource URL that UrlChecker reports as a load-finished marker counts as
                // success before onPageFinished, and it clears mView regardless of mNeedClearView.
                if (!mHasCanceled && UrlChecker.isLoadFinishedUrl(url))
                {
                    mCompleteData = true;
                    pullRefreshFinish(true);
                    // 设置标题栏文字
                    setTopTitle(view.getTitle());
                    // 隐藏加载提示图标
                    hideLogionLoadingHintView();
                    // 结束超时定时器
                    stopTimeoutTimer();
                    // The page loaded correctly, so there is no error view left for
                    // updateUIResource to re-skin.
                    mView = null;
                }
            }
            
            public void onPageFinished(WebView view, String url) 
            {
                // Skipped after onReceivedError has set mHasCanceled, so the error page's own
                // finish is never treated as a successful load.
                if (!mHasCanceled)
                {
                    mCompleteData = true;
                    pullRefreshFinish(true);
                    // 设置标题栏文字
                    setTopTitle(view.getTitle());
                    // 隐藏加载提示图标
                    hideLogionLoadingHintView();
                    // 结束超时定时器
                    stopTimeoutTimer();
                    // False only after the portal-prefix branch of shouldOverrideUrlLoading, which
                    // keeps mView so that the error page it loaded can still be re-skinned.
                    if (mNeedClearView) {
                        mView = null;
                    }
                }
            }
            
            public void onPageStarted(WebView view, String url, Bitmap favicon) 
            {
                // The flag is cleared first, so the listening notice runs once per entry into the
                // listening channel and not on every later page start.
                if (mIsListeningChannel)
                {
                    mIsListeningChannel = false;
                    listenNotice();
                }
                // 开启超时定时器
                if (!mHasCanceled)
                {
                    // startTimeoutTimer does nothing while a timer is already running, so the
                    // 45000 ms limit counts from the first start. For example, loadUrl at 0 s and
                    // onPageStarted at 2 s still time out at 45 s.
                    startTimeoutTimer();
                }
            }
            
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
            {
                // Marking the page cancelled makes the next onResume reload mUrl and makes
                // onPageFinished ignore the error page's load.
                mHasCanceled = true;
                mCompleteData = true;
                pullRefreshFinish(false);
                String errorPageName = "error.html";
                String currentSkin = AppSettings.getSkinName();
                if (currentSkin.equals("com.renvilia.reader.skin.night"))
                {
                    errorPageName = "error_night.html";
                }
                
                // Kept so updateUIResource can reload the error page in the other skin when the
                // theme changes.
                mView = view;
                // Both error page variants use the asset folder as their base URL, so their
                // relative links resolve there.
                final String dataURL = "file:///" + "android_asset" + "/" + "error.html";
                view.loadDataWithBaseURL(dataURL, ErrorMessages.readAssetFile(mParent, errorPageName), "text/html", "utf-8", null);
                view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
                // 隐藏加载提示图标
                hideLogionLoadingHintView();
                // 结束超时定时器
                stopTimeoutTimer();
            }
            
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) 
            {
                // Handled like onReceivedError: the page is marked cancelled and complete, and the
                // error page is shown.
                mHasCanceled = true;
        		mCompleteData = true;
                pullRefreshFinish(false);
                // Cancelling the handler stops the WebView from continuing with the certificate
                // that raised the SSL error.
                handler.cancel();
                String errorPageName = "error.html";
                String currentSkin = AppSettings.getSkinName();
                if (currentSkin.equals("com.renvilia.reader.skin.night"))
                {
                    errorPageName = "error_night.html";
                }
                
                mView = view;
                final String dataURL = "file:///" + "android_asset" + "/" + "error.html";
                view.loadDataWithBaseURL(dataURL, ErrorMessages.readAssetFile(mParent, errorPageName), "text/html", "utf-8", null);
                view.setBackgroundColor(mParent.getResources().getColor(R.color.background_color_oct));
                // 隐藏加载提示图标
                hideLogionLoadingHintView();
                // 结束超时定时器
                stopTimeoutTimer();
            }
            
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) 
            {
                // 判断是否存在短信链接
                if(url.indexOf("sms:") != -1)
                {
                    // 获取smsto:11111111111格式的链接
                    String smsto = "smsto:" + url.substring((url.indexOf("sms:") + 4)); 
                    // The text after the first "sms:" becomes the recipient. For example,
                    // "sms:12345" becomes "smsto:12345" and opens a compose screen. If no app can
                    // handle it, nothing happens.
                    Uri uriStr = Uri.parse(smsto);
                    Intent itSend= new Intent(Intent.ACTION_SENDTO, uriStr);
                    try
                    {
                        mParent.startActivity(itSend);
                    }
                    catch (android.content.ActivityNotFoundException e)
                    {
                        // 没有可处理短信的应用
                    }
                }
                else if(url.contains("tel:") || url.contains("about:blank"))
                {
                    //do nothing.
                }else if(url.contains("http://m.portal.example")){
                    // 判断是不是加载需要需要盒子连接的出错页面
                    mNeedClearView = false;
                    // URLs with this portal prefix are not loaded; the error page is shown in
                    // place, and mNeedClearView is false so the error view is kept.
                    String errorPageName = "error.html";
                    String currentSkin = AppSettings.getSkinName();
                    if (currentSkin.equals("com.renvilia.reader.skin.night"))
                    {
                        errorPageName = "error_night.html";
                    }
                    
                    mView = view;
                    final String dataURL = "file:///" + "android_asset" + "/" + "error.html";
                    view.loadDataWithBaseURL(dataURL, ErrorMessages.readAssetFile(mParent, errorPageName), "text/html", "utf-8", null);
                }
                else if(mIsNewsPaperChannel || isTabUrl(url) || url.contains(mUrl)) 
                {
                    // Newspaper channels, tab URLs with "ftl_isTab=1" and URLs containing the
                    // current mUrl load in this page through loadUrl, which restarts the timeout
                    // and keeps the cache.
                    loadUrl(url, false);
                } 
                else 
                {
                    // Every other link opens in a separate CommonWebPage screen, and this page
                    // stays on its current URL.
                    Intent intent = new Intent(mParent, CommonWebPage.class);
                    intent.putExtra("URL", url);
                    mParent.startActivity(intent);
                }
                // Returning true means the WebView never follows a link by itself; every branch
                // above decides what happens to it.
                return true;
            }
        };
        
        // A Handler created without arguments uses the looper of the thread that builds this page,
        // so handleMessage runs there and not on the Timer thread.
        mTimeoutHandler = new Handler()
        {
            public void handleMessage(Message msg)
            {
                super.handleMessage(msg);
                // After onDestroy mWebView is null, and a timeout that arrives late only hides the
                // loading hint.
                if (mWebView != null)
                {
                    mWebView.stopLoading();
                    if (mWebViewClient != null)
                    {
                        // Calling the client's own error callback reuses its cleanup: mHasCanceled
                        // is set, the error page is shown and the timer is stopped.
                        mWebViewClient.onReceivedError(mWebView, 0, null, null);
                    }
                }
                // 隐藏加载提示图标
                hideLogionLoadingHintView();
            }
        };
        
        // The three actions are the ones added to the IntentFilter in initData.
        mBroadcastReceiver = new BroadcastReceiver()
        {
            
            @Override
            public void onReceive(Context context, Intent intent)
            {
                String action = intent.getAction();
                if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(action))
                {
                    // A refresh request while mLoginB is set is used up by clearing that flag, and
                    // nothing is reloaded.
                    if (mWebView.mLoginB)
                    {
                        mWebView.mLoginB = false;
                    }
                    else
                    {
                        // After a session timeout, the stored success URL is reloaded at once with
                        // session storage and cookies cleared. Otherwise the cache is cleared and
                        // the reload waits for onResume through mNeedRefresh.
                        if (mWebView.sessionOut)
                        {
                            mNeedRefresh = true;
                            mWebView.sessionOut = false;
                            if (mWebView.getSuccessUrl() != null && 
                                !mWebView.getSuccessUrl().equalsIgnoreCase(""))
                            {
                                // loadUrl sets mNeedRefresh back to false, so the refresh
                                // requested just above does not run a second time in onResume.
                                loadUrl(mWebView.getSuccessUrl(), true);
                            }
                        }
                        else
                        {
                            mWebView.clearCache(true);
                            mNeedRefresh = true;
                        }
                    }
                }
                else if ("NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client".equals(action))
                {
                    // The URL is filled in only when it is still empty, and it is loaded at once
                    // only if this page is not in the cancelled state.
                    if (mIsNewsPaperChannel && (mUrl == null || mUrl.equalsIgnoreCase("")))
                    {
                        mUrl = BookshelfUrlManager.getInstance(mParent).getUrl(mBottomNavigationTabTag);
                        if (!mHasCanceled)
                        {
                            loadUrl(mUrl, false);
                        }
                    }
                }
                else if ("PERSONAL_PAGE_BIND_BROADCAST_com.melderio.client".equals(action))
                {
                    handleUnbindPayMsisn(intent);
                }
            }
            
            private void handleUnbindPayMsisn(Intent intent) {
                // 显示/隐藏加载提示
                boolean isShowLoadingHint = intent.getBooleanExtra("showLoadingHint", false);
                // The extra "showLoadingHint" decides whether the hint is shown. When the hint is
                // being hidden, the page reloads only if "UNBIND_SUCCESS" is true.
                if (isShowLoadingHint) {
                    showLoadingHint();
                } else {
                    hideLoadingHint();
                    // 解绑成功则刷新页面
                    boolean unBindSuccess = intent.getBooleanExtra("UNBIND_SUCCESS", false);
                    if (unBindSuccess) {
                        refresh();
                    }
                }
            }
        };
        
        mPopupMenuClickListener = new View.OnClickListener() 
        {
            @Override
            public void onClick(View v) 
            {
                switch (Integer.parseInt(v.getTag().toString())) 
                {
                // Tag 0 dismisses the panel and reloads with storage, cookies and cache cleared.
                case 0:
                {
                    mCenterMenuPanel.dismiss();
                    refresh();
                    break;
                }
                // Tag 2 logs in through LoginHelper with mRecommendAgent, which opens the
                // recommend screen when login completes.
                case 2:
                {
                    mCenterMenuPanel.dismiss();
                    LoginHelper.login(mParent, mRecommendAgent);
                    break;
                }
                // Tag 6 exits directly when the host is a LocalMainActivity and otherwise opens
                // the ShowQuitAlert screen.
                case 6:
                {
                    mCenterMenuPanel.dismiss();
                    if (mParent instanceof LocalMainActivity)
                    {
                        ((LocalMainActivity)mParent).exitApp();
                    } else {
                        Intent quitAlert = new Intent(mParent, ShowQuitAlert.class);
                        mParent.startActivity(quitAlert);
                    }
                    break;
                }
                // Tags 32 and 33 share one handler that leaves the login or logout choice to
                // LoginHelper.
                case 32:
                case 33:
                {
                    mCenterMenuPanel.dismiss();
                    SuperAbstractActivity activity = mParent;
                    LoginHelper.getLoginOption();
                    LoginHelper.handleLoginMenu(activity);
                    break;
                }
                // Tag 46 switches between the default and night skins, broadcasts the switch and
                // saves the night-mode setting.
                case 46:
                {
                    mCenterMenuPanel.dismiss();
                    // If the night skin cannot be loaded, a tip dialog is shown and the skin stays
                    // as it is.
                    if (!ThemeResources.loadSkin("com.renvilia.reader.skin.night"))
                    {
                        NightModeTipDialog dialg = new NightModeTipDialog("0101");
                        dialg.showDialog(mParent.getSupportFragmentManager(), "dialog");
                        break;
                    }
                    // A skin named neither "default" nor the night skin matches no branch, but the
                    // settings are still saved and the UI is still refreshed below.
                    if (AppSettings.getSkinName().equals("default"))
                    {
                        if(!ThemeResources.loadSkin("com.renvilia.reader.skin.night"))
                        {
                            break;
                        }
                        AppSettings.setSkinName("com.renvilia.reader.skin.night");
                        Intent intent = new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client");
                        mParent.sendBroadcast(intent);
                        AppSettings.setNightMode(true);
                    }
                    else if (AppSettings.getSkinName().equalsIgnoreCase("com.renvilia.reader.skin.night"))
                    {
                        // Switching back from night mode reloads the default resources before the
                        // skin name is stored.
                        ThemeResources.loadSkin("");
                        AppSettings.setSkinName("default");
                        Intent intent = new Intent("SKIN_SWITCH_BROADCAST_com.melderio.client");
                        mParent.sendBroadcast(intent);
                        AppSettings.setNightMode(false);
                    }
                    // Saved once after either branch, so the skin name and night-mode flag are
                    // stored together.
                    AppSettings.save();
                    if (mParent instanceof LocalMainActivity)
                    {
                        ((LocalMainActivity)mParent).updateUIResource();
                    }
                    break;
                }
                default:
                {
                    break;
                }
                }
            }
        };
        // Runs only after a successful login started from menu tag 2, and opens the recommend
        // screen with recommend_style 1.
        mRecommendAgent = new LoginCallback()
        {
            @Override
            public void execute()
            {
                Intent intent = new Intent().setClassName(mParent, "com.obletec.bplusc.reader.RecommendBook");
                intent.putExtra("recommend_style", 1);
                mParent.startActivity(intent);
            }
        };
        mParent = parent;
        // The receiver is registered before the views exist. Its handlers read mWebView, which
        // initView sets just after.
        initData();
        initView();
        // These must come after initView, because both views are null until it runs.
        registerSkinView(mPullRefreshView);
        registerSkinView(mWebView);
    }
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // The actions match those handled in mBroadcastReceiver.onReceive.
        IntentFilter filter = new IntentFilter();
        filter.addAction("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        filter.addAction("NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client");
        filter.addAction("PERSONAL_PAGE_BIND_BROADCAST_com.melderio.client");
        mParent.registerReceiver(mBroadcastReceiver, filter);
    }
    
    /**
     * 初始化控件
     */
    private void initView()
    {
        // The JSWebView's own refresh requests go to this page's refresh, so they too clear
        // session data and bypass the cache.
        mWebView = new JSWebView(mParent) 
        {
            @Override
            protected void refreshView() 
            {
                MainWebPage.this.refresh();
            }
        };
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        mWebView.setWebViewClient(mWebViewClient);
        
        FrameLayout webViewContainer = new FrameLayout(mParent);
        webViewContainer.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
            FrameLayout.LayoutParams.FILL_PARENT));
        
        // The progress bar is given the WebView and is stacked above it in the same FrameLayout.
        mProgressBar = new ProgressBarImplBlock(mParent, mWebView);

        webViewContainer.addView(mWebView);
        webViewContainer.addView(mProgressBar.getProgressBar());
        // 初始化共享数据业务模块
        SharedDataManager.init();
        boolean initializeSuccess = SharedDataManager.initialized;
        
        // The pull-to-refresh view wraps the container and reports pulls to this page's
        // pullRefreshStart.
        mPullRefreshView = new PullRefreshView(mParent, webViewContainer, mWebView, this);
        addView(mPullRefreshView);
    }
    
    /**
     * A URL counts as a tab URL when it contains "ftl_isTab=1"; shouldOverrideUrlLoading then
     * keeps it in this page.
     */
    final boolean isTabUrl(String url)
    {
        if (url.contains("ftl_isTab=1"))
        {
            return true;
        }
        return false;
    }
    
    final void listenNotice()
    {
        NetworkChecker.init(mParent);
        // On WiFi, listening is enabled and saved without a toast.
        if (NetworkChecker.getNetworkType() == NetworkType.WIFI)
        {
            AppSettings.enableListening();
            AppSettings.save();
        }
        else if (!AppSettings.isListeningEnabled())
        {
            // On other networks the toast appears only while listening is not yet enabled.
            // Enabling and saving it right after means later visits skip the toast.
            Toast.makeText(mParent, R.string.toast_first_in_listenbook_channel,
                Toast.LENGTH_LONG).show();
            AppSettings.enableListening();
            AppSettings.save();
        }
    }
    
    /**
     * Does nothing when mWebView is null, which it is after onDestroy.
     */
    final void loadUrl(String url, boolean needClear)
    {
        if (mWebView != null)
        {
            // Starting the timer is skipped if one is already running, so a reload during a load
            // keeps the earlier deadline.
            startTimeoutTimer();
            // Reset before the load so the client callbacks treat the new page as live and
            // onResume does not load again.
            mHasCanceled = false;
            mNeedRefresh = false;
            mNeedClearView = true;
            // Personal channel URLs are rewritten through JSWebView, and the rewritten URL is what
            // is stored in mUrl.
            if (mIsPersonalChannel)
            {
                url = JSWebView.updatePersonalPageUrl(url);
            }
            mUrl = url;
            // needClear is true for refresh, pull-to-refresh, session recovery and a pending
            // mNeedRefresh.
            if (needClear)
            {
                // The JavaScript call runs in the page that is still loaded, before the new URL
                // replaces it.
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCookies(mParent);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                // The cache mode stays on the settings until the next loadUrl, so links followed
                // in the page use the mode of the last explicit load.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(url);
        }
    }
    
    private void registerSkinView(SkinUpdatable updatable)
    {
        mSkinViewList.add(updatable);
    }
    
    /**
     * Any existing panel is detached from the window and dropped, so each call builds a fresh
     * panel for the current login state and skin.
     */
    private void setCenterMenuPanel()
    {
        if (mCenterMenuPanel!= null)
        {
            if (mCenterMenuPanel.getParent() != null)
            {
                wm.removeView(mCenterMenuPanel);
            }
            mCenterMenuPanel = null;
        }
        
        if (mCenterMenuPanel == null)
        {
            // The menu type depends on both the login option and whether the skin is "default",
            // giving four possible values.
            switch (LoginHelper.getLoginOption())
            {
            case OPTION_LOGIN:
            {
                if (AppSettings.getSkinName().equals("default"))
                {
                    Tag_Activity = 75;
                }
                else
                {
                    Tag_Activity = 79;
                }
                break;
            }
            case OPTION_LOGOUT:
            {
                if (AppSettings.getSkinName().equals("default"))
                {
                    Tag_Activity = 76;
                }
                else
                {
                    Tag_Activity = 80;
                }
                break;
            }
            default:
            {
                break;
            }
            }
            // Icons, labels and item ids all come from one CenterMenuItem configured with
            // Tag_Activity.
            mCenterMenuItem = new CenterMenuItem();
            mCenterMenuItem.setMenuType(Tag_Activity);
            mCenterMenuPanel = new CenterMenuPanel(mParent, mCenterMenuItem.getIconIds(), 
            		mCenterMenuItem.getLabelIds(), mCenterMenuItem.getItemIds());
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            
            // Only the login or logout item matching the current option is shown, at position 1.
            switch (LoginHelper.getLoginOption())
            {
            case OPTION_LOGIN:
            {
                mCenterMenuPanel.showLoginItem(1);
                break;
            }
            case OPTION_LOGOUT:
            {
                mCenterMenuPanel.showLogoutItem(1);
                break;
            }
            default:
            {
                break;
            }
            }
            
            // wm is set here, so dispatchKeyEvent must call this method before it uses wm or lp.
            wm = mParent.getWindowManager();
            mCenterMenuPanel.setWindowManager(wm);
            
            int width = CenterMenuPanel.getPanelWidth(mParent);

            // The panel is an application panel with the width CenterMenuPanel reports for the
            // activity, content height and a transparent format, anchored bottom-center by the
            // gravity below.
            lp = new WindowManager.LayoutParams(
            		width,
        			WindowManager.LayoutParams.WRAP_CONTENT,
        			0,
        			0,
        			WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
        			WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM |
        			WindowManager.LayoutParams.FLAG_DITHER,
        			PixelFormat.TRANSPARENT);
        	lp.gravity = Gravity.BOTTOM | Gravity.CENTER;
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);
        }
    }
    
    /**
     * The channel and bottom-navigation values come from mDataMap, so updatePageVariables must
     * have run first. Listeners receive them together with the page title.
     */
    final void setTopTitle(String title) 
    {
        Intent intent = new Intent("MAIN_SCREEN_TOP_TITLE_UPDATE_com.melderio.client");
        intent.putExtra("CHANNEL_NAVIGATION_VIEW", 
                (String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        intent.putExtra("BOTTOM_NAVIGATION_VIEW", 
                (String)mDataMap.get("BOTTOM_NAVIGATION_VIEW"));
        intent.putExtra("TOP_TITLE_VIEW", title);
        mParent.sendBroadcast(intent);
    }
    
    final void startTimeoutTimer() 
    {
        // At most one timer exists at a time; a second call while one is pending leaves the
        // existing deadline in place.
        if (mTimer == null) 
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    
    /**
     * Synchronized because it is called from the UI callbacks and also from TimeoutTask.run on the
     * Timer thread.
     */
    final synchronized void stopTimeoutTimer() 
    {
        if (mTimer != null) 
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) 
    {
        boolean result = false;
        switch (event.getKeyCode())
        {
        // Only the ACTION_DOWN of the menu key is consumed; the key-up and every other key go to
        // the superclass.
        case KeyEvent.KEYCODE_MENU:
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
            	setCenterMenuPanel();
            	// The panel returned by setCenterMenuPanel is always new and detached, so this
            	// adds it to the window once per press.
            	if (mCenterMenuPanel.getParent() == null)
            	{
            		wm.addView(mCenterMenuPanel,lp);
            	}
                result = true;
            }
            else
            {
                result = super.dispatchKeyEvent(event);
            }
            break;
        }
        default:
        {
            result = super.dispatchKeyEvent(event);
            break;
        }
        }
        return result;
    }
    
    @Override
    public boolean handleResult(int result) 
    {
        // Always reports a result as unhandled.
        return false;
    }

    @Override
    public void onDestroy() 
    {
        // The timer is stopped first so that a late timeout does not post to a page being torn
        // down.
        stopTimeoutTimer();
        if (mBroadcastReceiver != null) 
        {
            mParent.unregisterReceiver(mBroadcastReceiver);
            mBroadcastReceiver = null;
        }
        if (mWebView != null) 
        {
            // The HTTP cache and cookies are cleared, then mWebView is set to null, so later
            // loadUrl calls and timeout messages do nothing.
            JSWebView.clearHTTPCache();
            mWebView.clearCookies(mParent);
            mWebView = null;
        }
    }
    
    @Override
    public void onPause() 
    {
        super.onPause();
        // Paired with enablePlatformNotifications in onResume.
        WebView.disablePlatformNotifications();
    }
    
    @Override
    public void onResume() 
    {
        super.onResume();
        this.hideCancelView();
        // mCompleteData is set by both the success and error callbacks, so the hint shows again
        // only while a load is still pending.
        if (mCompleteData)
        {
            hideLogionLoadingHintView();
        }
        else
        {
            showLogionLoadingHintView();
        }
        WebView.enablePlatformNotifications();
        // A pending refresh wins and reloads with data cleared. Otherwise a cancelled page, such
        // as a first visit, a failed load or a restored tab, reloads from the cache.
        if (mNeedRefresh) 
        {
            loadUrl(mUrl, true);
        } 
        else if (mHasCanceled) 
        {
            loadUrl(mUrl, false);
        }
    }
    
    @Override
    public void onStop() 
    {
        
    }

    /**
     * Stops the pull-to-refresh indicator after success or failure alike.
     */
    public void pullRefreshFinish(boolean refreshSuccess) 
    {
        if (mPullRefreshView != null)
        {
            mPullRefreshView.setRefreshing(false);
        }
    }

    @Override
    public void pullRefreshStart()
    {
        refresh();
    }
    
    @Override
    public void refresh() 
    {
        // loadUrl resets this flag as well; needClear is true, so session storage, cookies and
        // cache are bypassed.
        mNeedClearView = true;
        loadUrl(mUrl, true);
    }
    
    @Override
    public void savePageVariables() 
    {
        // Stored by tab: the mDataMap of the current tab is the key in mTabVariablesMap.
        super.savePageVariables();
        HashMap variableMap = new HashMap();
        // The cancelled flag is always saved as true, so coming back to this tab makes onResume
        // reload its URL.
        variableMap.put(VARIABLE_TAG_HAS_CANCELED, true);
        variableMap.put(VARIABLE_TAG_NEED_REFRESH, mNeedRefresh);
        if (mIsNewsPaperChannel)
        {
            variableMap.put(VARIABLE_TAG_URL, 
                BookshelfUrlManager.getInstance(mParent).getUrl(mBottomNavigationTabTag));
        }
        else
        {
            variableMap.put(VARIABLE_TAG_URL, 
                mDataMap.get("TOP_NAVIGATION_VIEW"));
        }
        // HashMap keys use content equality, so a later data map with the same entries finds this
        // saved state.
        mTabVariablesMap.put(mDataMap, variableMap);
    }

    @Override
    public void sendRequest() 
    {
        
    }
    
    @SuppressWarnings("unchecked")
    @Override
    public void updatePageVariables(HashMap data) 
    {
        super.updatePageVariables(data);
        // Every value below is read from this map, and it also becomes the key for the saved
        // state.
        mDataMap = data;
        mBottomNavigationTabTag = (String)mDataMap.get("BOTTOM_NAVIGATION_VIEW");
        // Exactly one channel flag can be true: "6" marks the newspaper channel, "5" listening,
        // and "CHANNEL_TAG_MYSPACE" the personal space.
        mIsNewsPaperChannel = "6".equals(
            (String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        mIsListeningChannel = "5".equals(
            (String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        mIsPersonalChannel = "CHANNEL_TAG_MYSPACE".equals(
            (String)mDataMap.get("CHANNEL_NAVIGATION_VIEW"));
        // A tab seen for the first time gets defaults: cancelled, no refresh, and the bookshelf
        // URL or the top navigation value as its URL.
        HashMap cachedVariablesMap = (HashMap)mTabVariablesMap.get(mDataMap);
        if (cachedVariablesMap == null)
        {
            cachedVariablesMap = new HashMap();
            cachedVariablesMap.put(VARIABLE_TAG_HAS_CANCELED, true);
            cachedVariablesMap.put(VARIABLE_TAG_NEED_REFRESH, false);
            if (mIsNewsPaperChannel)
            {
                cachedVariablesMap.put(VARIABLE_TAG_URL, 
                    BookshelfUrlManager.getInstance(mParent).getUrl(mBottomNavigationTabTag));
            }
            else
            {
                cachedVariablesMap.put(VARIABLE_TAG_URL, 
                    mDataMap.get("TOP_NAVIGATION_VIEW"));
            }
        }
        // The unboxing assumes both flags were stored as Booleans, as the defaults above and
        // savePageVariables do.
        mHasCanceled = (Boolean)cachedVariablesMap.get(VARIABLE_TAG_HAS_CANCELED);
        mNeedRefresh = (Boolean)cachedVariablesMap.get(VARIABLE_TAG_NEED_REFRESH);
        mUrl = (String)cachedVariablesMap.get(VARIABLE_TAG_URL);
        // A newspaper tab saved with an empty URL asks BookshelfUrlManager again, in case the URL
        // has become available since.
        if ("".equalsIgnoreCase(mUrl) && mIsNewsPaperChannel)
        {
            mUrl = BookshelfUrlManager.getInstance(mParent).getUrl(mBottomNavigationTabTag);
        }
    }
    
    @Override
    public void updateUIResource()
    {
        // The error page is chosen again from the current skin, so a theme switch reloads mView in
        // the matching variant.
        String errorPageName = "error.html";
        String currentSkin = AppSettings.getSkinName();
        if (currentSkin.equals("com.renvilia.reader.skin.night"))
        {
            errorPageName = "error_night.html";
        }
        
        if (mView != null)
        {
            final String dataURL = "file:///" + "android_asset" + "/" + "error.html";
            mView.loadDataWithBaseURL(dataURL, ErrorMessages.readAssetFile(mParent, errorPageName), "text/html", "utf-8", null);
        }
        // Each registered view, the pull-to-refresh view and the WebView, is updated; null entries
        // are skipped.
        for (Iterator iterator = mSkinViewList.iterator(); iterator.hasNext();) 
        {
            SkinUpdatable skinUpdate = (SkinUpdatable)iterator.next();
            if (skinUpdate != null)
            {
                skinUpdate.updateUIResource();
            }
        }
    }
    
    /**
     * Posts the load timeout to mTimeoutHandler, from the Timer thread.
     */
    static class TimeoutTask extends TimerTask
    {
        /**
         * Holds the page so that run can reach its handler and timer.
         */
        final MainWebPage webPage;
        
        TimeoutTask(MainWebPage webPage)
        {
            this.webPage = webPage;
        }
        
        @Override
        public void run()
        {
            // Only a message is posted here; the WebView is stopped later on the handler's thread,
            // not on the Timer thread.
            webPage.mTimeoutHandler.sendEmptyMessage(0);
            // Stopping the timer here lets the next load schedule a fresh timeout.
            webPage.stopTimeoutTimer();
        }
    }
}
