/*
 * Shows one web address from the launching intent in a JSWebView with pull-to-refresh, a progress
 * bar and a loading hint, and swaps in a bundled error page when a load fails, times out or hits
 * an SSL error. Every navigation goes through loadUrl, which sets the shared flags mHasCanceled
 * and mNeedRefresh, picks the cache mode and starts a 45-second timeout timer. The client
 * callbacks then finish the load, show the page and stop the timer, or mark the load as failed.
 * The first load happens in onResume, and broadcasts, the back key and a bottom-centred menu panel
 * drive later reloads or navigation.
 */
package com.obletec.bplusc.web;

import android.content.ActivityNotFoundException;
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

/**
 * An activity to display a web page with simple functionality.
 */
public class PersonalWebPage extends CMActivity implements PullRefreshListener {
    /** Currently displayed web page's URL. */
    String mUrl;
    
    /**
     * Title taken from the URL in onPageStarted; when it is null or empty, the success callbacks
     * show the page's own title instead.
     */
    String mTitleText; 
    
    /** Currently displayed web page's web view. */
    JSWebView mWebView;
    
    /** The progress bar of the web view. */
    private ProgressBarImplBlock mProgressBar;
    
    /** The pull refresh view. */
    private PullRefreshView mPullRefreshView;
    
    /** The logion loading hint view. */
    private LogionLoadingHintView mLogionLoadingHintView;
    
    /** The frame layout to display page content. */
    private FrameLayout mPageContentLayout;
    
    /** 用户使用菜单labs时，生成的内容 */
    private CenterMenuItem mCenterMenuItem;
    
    /** center menu 用户使用菜单 labs时的显示View */
    CenterMenuPanel mCenterMenuPanel;
    
    /** 用户向右跳转搜索页的url */
    final String SEARCH_URL = "http://wap.reader.example/rbc/p/ts_search.jsp?vt="
    + "3" + "&cm="+ ChannelConfig.getChannelId();
    
    /** 启动一个新的Activity标识，处理是否为搜索页，用以处理SEARCH按钮 */
    boolean mIsSearchView;
    
    /** The timeout value. */
    private final int TIME_OUT_DELAY = 1000 * 45; // 45 seconds
    /**
     * Starts true, so the first onResume after onCreate does the initial load. loadUrl clears it
     * and both error paths set it again. While it is true, the success callbacks and onPageStarted
     * leave the load state and the timer alone.
     */
    boolean mHasCanceled = true;// 判断是否结束
    /**
     * Set by broadcasts; the next onResume reloads with cookies cleared and no cache, and loadUrl
     * resets it.
     */
    boolean mNeedRefresh = false;// 判断是否刷新
    /**
     * True only after a success callback; while false, the back key finishes the activity.
     */
    boolean mHasEverSucceeded = false;// 网页是否载入成功过
    /** The timeout timer. */
    private Timer mTimer;
    
    /** The timeout task. */
    private TimeoutTask mTimeoutTask;
    
    /** Whether the web page is started from notice. */
    boolean mIsFromNotice = false;
    
    /** a structure which record all info about this item. */
    GexinItem mGexinItemData;
    
    /**
     * Kept together with layoutParams so dispatchKeyEvent can attach the panel that
     * setCenterMenuPanel builds.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams layoutParams;
    
    /** The WebViewClient of the Web View. */
    WebViewClient mWebViewClient = new WebViewClient()
    {
    	/**
         * On load error. If error occurred, show error page.
         *
         * @param webview the webview
         * @param errorCode the error code
         * @param description the description
         * @param failingUrl the failing url
         */
        @Override
        public void onReceivedError(WebView webview, int errorCode, String description, String failingUrl)
        {
            // Marks the load as ended, so later success callbacks for the same load don't count it
            // as loaded.
            mHasCanceled = true;
            mHasEverSucceeded = false;
            pullRefreshFinish(false);
            
            // The night skin gets its own asset, but both are loaded under the same error.html
            // base URL.
            String errorPage = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorPage = "error_night.html";
            }
            
            // The web view starts INVISIBLE in initView and would otherwise stay hidden behind the
            // error state.
            if (mWebView != null) {
            	mWebView.setVisibility(View.VISIBLE);
            }
            
            String error = ErrorMessages.readAssetFile(PersonalWebPage.this, errorPage);
            String mMime = "text/html";
            // The base URL does not contain "http", so onPageStarted for this page leaves mUrl on
            // the failed address, and a later retry reloads that address.
            webview.loadDataWithBaseURL("file:///android_asset/error.html", error, mMime, "utf-8", null);
            webview.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            // Error and success paths both hide the hint and stop the timer, so the timeout cannot
            // fire after the load has ended.
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView webview, String url){
            // A resource URL that UrlChecker.isLoadFinishedUrl accepts counts as a finished load
            // before onPageFinished, for a load that hasn't failed.
            if (!mHasCanceled && UrlChecker.isLoadFinishedUrl(url)) 
            {
    	       mHasEverSucceeded = true;
    	       pullRefreshFinish(true);
    	       // The page's own title is used only when no title could be taken from the URL.
    	       if (mTitleText == null || mTitleText.equals("")) {
    	    		   mTitleTextView.setText(webview.getTitle());
    	       }
	           
	           if (mWebView != null) {
	           	mWebView.setVisibility(View.VISIBLE);
	           }
                
               hideLogionLoadingHintView();
               stopTimeoutTimer();
            }
        }

        /**
         * On page finished.
         *
         * @param webview the webview
         * @param url the url
         */
        @Override
        public void onPageFinished(WebView webview, String url)
        {
            // Skipped after an error, because loading the error page also ends in this callback.
            if (!mHasCanceled) {
	           mHasEverSucceeded = true; 
	           pullRefreshFinish(true);
	           if (mTitleText == null || mTitleText.equals("")) {
	        	   mTitleTextView.setText(webview.getTitle());
	           }
	           
	           if (mWebView != null) {
	            	mWebView.setVisibility(View.VISIBLE);
	           }
               
               hideLogionLoadingHintView();
               stopTimeoutTimer();
            }
            
            // if this is started from notice, then report the clicked item
            if (mIsFromNotice)
            {
                // The click is reported once, and clearing the flag keeps later page loads from
                // reporting it again.
                GexinManager.getInstance(PersonalWebPage.this).reportClick(mGexinItemData);
                mIsFromNotice = false;
            }
            
        }
        
        /**
         * On page started.
         *
         * @param view the view
         * @param url the url
         * @param favicon the favicon
         */
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // Navigating to about:blank closes the activity instead of showing an empty page.
            if (url.contains("about:blank"))
            {
                PersonalWebPage.this.finish();
            }
            else
            {
                // Only web addresses replace mUrl, so refreshes and resumes never reload a data or
                // asset page.
                if (url.contains("http"))
                {
                    PersonalWebPage.this.mUrl = url;
                }
                // Taken from mUrl, not from url, so for a non-http start the title comes from the
                // last web address.
                mTitleText = JSWebView.getTitleInUrl(mUrl);
                if (mTitleText != null && !mTitleText.equals(""))
                {
                    mTitleTextView.setText(mTitleText);
                }
                // The right title button is rebound on each page start. It is hidden on a search
                // page and otherwise opens CommonWebPage on the search URL with isSearchView set.
                if (mTitleButtonRight != null) {
                	// 去掉搜索页面显示搜索按钮
                	mTitleButtonRight.setVisibility(mIsSearchView?View.INVISIBLE:View.VISIBLE);
                	mTitleButtonRight.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_search_background));
                	
                	// 打开搜索页面
                	mTitleButtonRight.setOnClickListener(new View.OnClickListener() {
                        
                        @Override
                        public void onClick(View v) {
                        	Intent intent = new Intent(getBaseContext(), CommonWebPage.class);
                            intent.putExtra("URL", SEARCH_URL);
                            intent.putExtra("isSearchView", true);// 用以处理右上角按钮
                            startActivity(intent);
                        }
                    });
                }
                
                // startTimeoutTimer doesn't restart a running timer, so redirects keep the
                // deadline set by loadUrl.
                if (!mHasCanceled)
                {
                    startTimeoutTimer();
                }
            }
            
        }
        
        /**
         * On ssl error.
         *
         * @param view the view
         * @param handler the handler
         * @param error the error
         */
        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
        	// Cancelling stops the load, and then the page is handled like onReceivedError.
        	handler.cancel();
        	
        	mHasCanceled = true;
        	mHasEverSucceeded = false;
        	pullRefreshFinish(false);
        	
        	String errorPage = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorPage = "error_night.html";
            }
            
            if (mWebView != null) {
            	mWebView.setVisibility(View.VISIBLE);
            }
            
            String error2 = ErrorMessages.readAssetFile(PersonalWebPage.this, errorPage);
            String mMime = "text/html";
            view.loadDataWithBaseURL("file:///android_asset/error.html", error2, mMime, "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            hideLogionLoadingHintView();
            stopTimeoutTimer();
            
        }
        
        /**
         * On load.
         *
         * @param view the view
         * @param url the url
         * @return true, if successful
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // "sms:" anywhere in the URL is turned into an smsto URI from the text after it; for
            // example "sms:12345" becomes "smsto:12345". A missing messaging app is ignored.
            if (url.indexOf("sms:") != -1) {
            	Uri uri = Uri.parse("smsto:" + url.substring(url.indexOf("sms:")+4)); 
            	Intent mIntent = new Intent(Intent.ACTION_SENDTO, uri); 
            	try {
            		startActivity(mIntent);
            	} catch (ActivityNotFoundException e) {
            		// no messaging app available
            	}
            }else if(url.contains("tel:")){
            	// tel: links are ignored
            }else 
            if(url.contains("http://m.portal.example")){
            	// URLs containing this portal address are never loaded; the error page is shown in
            	// their place, without changing the load flags or the timer.
            	String error2 = "";
            	String errorPage = "error.html";
                if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
                {
                    errorPage = "error_night.html";
                }
                error2 = ErrorMessages.readAssetFile(PersonalWebPage.this,errorPage);
                String mMime = "text/html";
                view.loadDataWithBaseURL("file:///android_asset/error.html", error2, mMime, "utf-8", null);
            }else{
            	// Goes through the activity's loadUrl so each followed link resets the flags, uses
            	// the cache and gets a timeout.
            	loadUrl(url, false);
            }
            // Returning true for every URL means the WebView never navigates on its own; each case
            // above handles or drops the link.
            return true;
        }
        
    };
	
    /** Receives web refresh, city change and skin switch broadcasts. */
    private BroadcastReceiver mBroadcastReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
            // Only actions added in initData reach here. The refresh and city actions are
            // exclusive, and the skin action is checked apart from them.
            String action = intent.getAction();
		    
		    // 处理session过期情况下的再次链接操作
            if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(action))
            {
            	// mLoginB makes the receiver skip exactly one refresh broadcast, clearing the flag
            	// as it does so.
            	if (PersonalWebPage.this.mWebView.mLoginB)
                {
            		PersonalWebPage.this.mWebView.mLoginB = false;
                	return;
                }
            	else{
            		// After a session timeout, the stored success URL is reloaded at once with
            		// cookies cleared, if one is set.
            		if (PersonalWebPage.this.mWebView.sessionOut)
            		{
            			mNeedRefresh = true;
                    	PersonalWebPage.this.mWebView.sessionOut = false;
                    	// Null and empty (in any case) success URLs are both skipped, but
                    	// mNeedRefresh stays set, so onResume still reloads mUrl.
                    	if (PersonalWebPage.this.mWebView.getSuccessUrl() != null && !PersonalWebPage.this.mWebView.getSuccessUrl().equalsIgnoreCase("")) {
                    		loadUrl(PersonalWebPage.this.mWebView.getSuccessUrl(), true);
                    	}
                    	
            		}
            		else{
                   		// No reload now; the next onResume reloads mUrl with cookies cleared.
                   		mNeedRefresh = true;
            		}
            	}
            }
            else if ("CHANGE_CITY_REFRESH_ACTION_com.melderio.client".equals(action))
            {
                // A city change reloads at once, without waiting for onResume.
                PersonalWebPage.this.refresh();
                
            }
            
            // A skin switch repaints the background now and defers the reload to onResume.
            if ("SKIN_SWITCH_BROADCAST_com.melderio.client".equalsIgnoreCase(action)) { // 改皮肤
            	mNeedRefresh = true;
            	updateUIResource();
            }
		}
	};
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Result code 2 from a started activity makes the page reload without cache.
        if (resultCode == 2) {
            this.refresh();
        }
    }
    
	/**
	 * onStart。
	 */
	@Override
	public void onStart(){
		super.onStart();
		// The same animation resource is passed as both enter and exit animation.
		this.overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}
	
	/**
	 * finish。
	 */
	@Override
	public void finish()
	{
		// Called after super.finish so the slide-out animation replaces the default one.
		super.finish();
		this.overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}
	
    /**
     * Called when the activity is first created.
     *
     * @param savedInstanceState the saved instance state
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content view is set, so this comes before
        // super.onCreate and setContentView.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.common_simple_page_layout);
        
        // initData reads the intent and registers the receiver. initView then builds the views,
        // which the registerSkinView calls need to exist.
        initData();
        initView();
        
        registerSkinView(mPullRefreshView);
        registerSkinView(mLogionLoadingHintView);
        registerSkinView(mWebView);
        registerSkinView((CommonSecondaryPageLayout) findViewById(R.id.common_secondary_page_layout));
    }
    
    /**
     * On destroy.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Unregisters the receiver that initData registered.
        unregisterReceiver(mBroadcastReceiver);
        
        // Stopped before the web view is dropped, so a pending timeout can't reach it.
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        mWebView.clearCache(true);
        mWebView.clearCookies(this);
        // After this, loadUrl and the timeout handler do nothing, because both check for a null
        // web view.
        mWebView = null;
    }

	/**
     * Determines whether KEY DOWN event of back key has been detected.
     */
    private boolean mIsKeyDown = false;
    
    /**
     * Records that the back key has been pressed down.
     *
     * @param keyCode the key code
     * @param event the event
     * @return true, if successful
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back presses are consumed on key down and only acted on in onKeyUp.
        switch (keyCode)
        {
        case KeyEvent.KEYCODE_BACK:
        {
            // Records a down seen by this activity, so a stray up without a matching down is
            // ignored.
            mIsKeyDown = true;
            
            return true;
        }
        default:
        {
            return super.onKeyDown(keyCode, event);
        }
        }
    }
    
    /**
     * Handles the release of the back key, which is only processed after a matching key down.
     *
     * @param keyCode the key code
     * @param event the event
     * @return true, if successful
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Needs a matching down; the flag is cleared so one press is handled once.
            if (mIsKeyDown)
            {
                mIsKeyDown = false;
                
                // With no network, or when no page has ever loaded, the activity finishes instead
                // of the page deciding.
                boolean isOn = NetworkChecker.getInstance(this).isNetworkAvailable();
                if (!isOn)
                {
                	this.finish();
                }
                
                if(!mHasEverSucceeded) {
                	this.finish();//错误页面后退直接返回
                } 
                
                // Back navigation is left to the page's script c2b_pressGoBack.js, run through a
                // javascript: URL.
                String jScript = mWebView.getJavaScript("c2b_pressGoBack.js");
                mWebView.loadUrl("javascript:" + jScript);
            }
            
            return true;
        }

        return super.onKeyUp(keyCode, event);
    }
    
    /**
     * Handle back key down event.
     */
    @Override
    protected void onBackButtonClick()
    {
        // Same steps as the back-key release in onKeyUp, for the on-screen back button.
        boolean isOn = NetworkChecker.getInstance(this).isNetworkAvailable();
        if (!isOn)
        {
        	this.finish();
        }
        
        if(!mHasEverSucceeded) {
        	this.finish();//错误页面后退直接返回
        } 
        
        String jScript = mWebView.getJavaScript("c2b_pressGoBack.js");
        mWebView.loadUrl("javascript:" + jScript);
    }
    
    /**
     * On pause.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Static WebView call, paired with enablePlatformNotifications in onResume.
        WebView.disablePlatformNotifications();
    }
    
    /**
     * On resume.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        
        WebView.enablePlatformNotifications();

        // Pending refreshes reload without cache. A load that ended in error, or the first load,
        // is retried with cache allowed.
        if (mNeedRefresh)
        {
            loadUrl(mUrl, true);
        }
        else if (mHasCanceled)
        {
            // 尝试重加载一下
            loadUrl(mUrl, false);
        }
    }
    
    /**
     * Refresh.
     */
    final void refresh()
    {
        // Reloads mUrl with cookies cleared and no cache; used by the pull gesture, the menu,
        // broadcasts and the JSWebView refreshView callback.
        loadUrl(mUrl, true);
    }
    
    /**
     * Updates the UI resources.
     */
    final void updateUIResource()
    {
        // Reads the colour through ThemeResources, so calling it again after a skin switch applies
        // the new theme.
        mPageContentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }
    
    /**
     * Load url.
     *
     * @param url the url
     * @param clearHistory whether to clear session storage and cookies and skip the cache
     */
    final void loadUrl(String url, boolean clearHistory)
    {
        // Does nothing once onDestroy has nulled the web view.
        if (mWebView != null)
        {
            // Started first, so even a load that fails at once has a deadline.
            startTimeoutTimer();
            
            mHasCanceled = false;
            mNeedRefresh = false;
            this.mUrl = url;
            
            // true clears the page's session storage via its clearSessionStorage function and
            // removes cookies. The cache mode stays on the settings until the next call.
            if (clearHistory)
            {
                // Clear/remove the cookies
                mWebView.loadUrl("javascript:clearSessionStorage()");
                mWebView.clearCookies(this);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                // Normal loads take cached content first and use the network only when nothing is
                // cached.
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            
            mWebView.loadUrl(url);
        }
    }
    
    /**
     * 获取意图参数。
     */
    private void getIntentData(){
    	Intent intent = getIntent();
        // A missing or empty URL finishes the activity. The rest of this method still runs, and
        // mUrl stays null.
        if (intent.getStringExtra("URL") == null || intent.getStringExtra("URL").length() <= 0)
        {// 无URL链接直接返回
        	 finish();
        }
        else
        {
        	this.mUrl = intent.getStringExtra("URL");
        }
        
        // from notice's url
        mIsFromNotice = intent.getBooleanExtra("isFromNotice", false);
        // get mGexinItemData from the intent extras
        if (mIsFromNotice)
        {
            // The notice item is only read when the page was opened from a notice, for the click
            // report in onPageFinished.
            mGexinItemData = (GexinItem) intent.getSerializableExtra("GexinItemData");
        }
        // 右上角 搜索按钮
        mIsSearchView = intent.getBooleanExtra("isSearchView", false);
    }
	
    /**
     * Hide logion loading hint view.
     */
    final void hideLogionLoadingHintView()
    {
        // Called from every end of a load. It stops the hint's animation and takes it out of the
        // content layout.
        if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    /**
     * Inits the data.
     */
    private void initData()
    {
        // Must run before initView, since it sets mIsSearchView and mUrl, which the page callbacks
        // read.
        getIntentData();
        
        // Register the corresponding broadcast actions
        IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        intentFilter.addAction("CHANGE_CITY_REFRESH_ACTION_com.melderio.client");
		intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // Registered here and unregistered in onDestroy.
        registerReceiver(mBroadcastReceiver, intentFilter);
    }
    
    /**
     * Inits the view.
     */
    private void initView()
    {
        // Background is painted before the web view is added, so the themed colour shows while
        // loading.
        mPageContentLayout = (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        
        updateUIResource();
        
        // The anonymous subclass sends the view's own refresh requests to this activity's refresh.
        mWebView = new JSWebView(this)
        {
            @Override
            protected void refreshView()
            {
                PersonalWebPage.this.refresh();
            }
        };
        // FILL_PARENT and the later addView order put the progress bar on top of the web view,
        // filling the same frame.
        mWebView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT));
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        // 设置页面跳转专门的mWebViewClient
        mWebView.setWebViewClient(mWebViewClient);

        // 进度条的外部frameLayout
        FrameLayout progressBarFrameLayout = new FrameLayout(this);
        FrameLayout.LayoutParams progressBarLp = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        progressBarFrameLayout.setLayoutParams(progressBarLp);
        /** 进度条装入webview **/
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        
        // The web view is added before the progress bar, so the bar is drawn over the page.
        progressBarFrameLayout.addView(mWebView);
        progressBarFrameLayout.addView(mProgressBar.getProgressBar());
        
        // 页面加载时候的UI样式判断
        ResourceInitializer.getInstance();
        boolean isLogicSkin = ResourceInitializer.initialized;
        // The pull refresh view wraps the frame with the web view and calls back into this
        // activity as its PullRefreshListener.
        mPullRefreshView = new PullRefreshView(this, progressBarFrameLayout, mWebView, this);
        
        // Inflated without a parent and added after the pull refresh view, so it covers the
        // content until hideLogionLoadingHintView removes it.
        mLogionLoadingHintView = (LogionLoadingHintView) LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        
        mPageContentLayout.addView(mPullRefreshView);
        
        // Stays invisible until a success or error callback shows it.
        mWebView.setVisibility(View.INVISIBLE);
        mPageContentLayout.addView(mLogionLoadingHintView);
    }
    
    /**
     * Start timeout timer.
     */
    final void startTimeoutTimer()
    {
        // Only one timer exists at a time; a second start while it runs keeps the first deadline
        // of 45000 ms.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            // One-shot task: it fires once TIME_OUT_DELAY has passed unless stopTimeoutTimer
            // cancels it first.
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    
    /**
     * Stop timeout timer.
     */
    final synchronized void stopTimeoutTimer()
    {
        // Synchronized because it is also called from the timer's own thread in TimeoutTask.run.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            // A cancelled java.util.Timer can't schedule again, so it is dropped, and the next
            // start makes a new one.
            mTimer = null;
        }
    }
    
    /**
     * Timeout handler.
     */
    Handler mTimeoutHandler = new Handler()
    {
        // Created during activity construction, so messages run on the UI thread, where the web
        // view may be touched.
        @Override
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            
            if (mWebView != null)
            {
                // Stops the slow load, then reuses the error path with code 0 and null details to
                // show the error page.
                mWebView.stopLoading();
                
                // 转向超时错误界面
                if (mWebViewClient != null)
                {
                    mWebViewClient.onReceivedError(mWebView, 0, null, null);
                }
            }
            
            hideLogionLoadingHintView();
        }
    };
    
    /**
     * The timeout task.
     */
    static class TimeoutTask extends TimerTask
    {
        /**
         * Static nested class with an explicit reference, so the task holds only this page and
         * nothing else outside.
         */
        final PersonalWebPage webPage;
        
        TimeoutTask(PersonalWebPage webPage)
        {
            this.webPage = webPage;
        }
        
        /**
         * Reports the timeout and stops the timer.
         */
        @Override
        public void run()
        {
            // Runs on the timer thread, so the UI work is posted to the handler instead of done
            // here.
            webPage.mTimeoutHandler.sendEmptyMessage(0);
            // Discards the spent timer so the next load can start a fresh one.
            webPage.stopTimeoutTimer();
        }
    };
    
	/**
	 * 下拉刷新开始。
	 * 
	 */
	@Override
	public void pullRefreshStart() {
        // A pull gesture reloads without cache.
        refresh();
	}
	/**
	 * 刷新结束。
	 * 
	 */
	public void pullRefreshFinish(boolean flag) {
	    // The flag is ignored; success and failure both just end the refreshing state.
	    if (mPullRefreshView != null)
        {
            mPullRefreshView.setRefreshing(false);
        }
	}
	
    /** center menu ,用户labs菜单 弹出框的点击事件 */
    protected View.OnClickListener mPopupMenuClickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) { // menu选择操作
            
            // Each menu view's tag must hold a decimal integer string; other tags throw here.
            int mMenuTag = Integer.parseInt(v.getTag().toString());
            switch (mMenuTag) {
            // Tags 0, 2 and 33 dismiss the panel before acting; any other tag does nothing.
            case 0: // 刷新
            	mCenterMenuPanel.dismiss();
                refresh();
                break;
            case 2: // 推荐
                mCenterMenuPanel.dismiss();
                // The recommendation screen is started by class name, with recommend_style 1.
                Intent intent = new Intent().setClassName(PersonalWebPage.this, "com.obletec.bplusc.reader.RecommendBook");
                intent.putExtra("recommend_style", 1);
                startActivity(intent);
                break;
            // LoginHelper.login is called with this activity and a null second argument.
            case 33: //用户使用登录
            	mCenterMenuPanel.dismiss();
                LoginHelper.getInstance();
                LoginHelper.login(PersonalWebPage.this, null);
                break;
            default:
                break;
            }
        }
    };
    
    private void setCenterMenuPanel() {
        // Any old panel is dismissed and discarded, so each menu press builds a new one.
        if (mCenterMenuPanel != null) {
            mCenterMenuPanel.dismiss();
            mCenterMenuPanel = null;
        }
        if (mCenterMenuPanel == null) {
            mCenterMenuItem = new CenterMenuItem();
            // Search and non-search pages both get menu type 86.
            if (!mIsSearchView) { // 但不为搜索页面
                mCenterMenuItem.setMenuType(86);// 使用默认的menu
                final Integer mIdDrawables[] = mCenterMenuItem.getIconIds();
                final Integer mIdMenu[] = mCenterMenuItem.getLabelIds();
                final Integer mIdWords[] = mCenterMenuItem.getItemIds();
                mCenterMenuPanel = new CenterMenuPanel(this, mIdDrawables, mIdMenu, mIdWords);
            } else {
            	mCenterMenuItem.setMenuType(86);// 使用默认的menu
                final Integer mIdDrawables[] = mCenterMenuItem.getIconIds();
                final Integer mIdMenu[] = mCenterMenuItem.getLabelIds();
                final Integer mIdWords[] = mCenterMenuItem.getItemIds();
                mCenterMenuPanel = new CenterMenuPanel(this, mIdDrawables, mIdMenu, mIdWords);
            }
            
            // The panel is set visible and given the window manager here, but it is attached to
            // the window only in dispatchKeyEvent.
            mCenterMenuPanel.setVisibility(View.VISIBLE);
            windowManager = getWindowManager();
            mCenterMenuPanel.setWindowManager(windowManager);
            int mWidth = CenterMenuPanel.getPanelWidth(this);
            // Panel width comes from CenterMenuPanel.getPanelWidth, with height wrapping its
            // content. An application-panel window with a transparent format is used.
            layoutParams = new WindowManager.LayoutParams(mWidth, WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                    WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 
                    WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                    PixelFormat.TRANSPARENT);

            // Places the panel centred at the bottom of the screen.
            layoutParams.gravity=Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;// 面板居中底部显示
            mCenterMenuPanel.setOnMenuClickListener(mPopupMenuClickListener);// 注册事件监听器
        }
    }

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
        // Only a MENU key down is handled here and always consumed. Every other event, including
        // the MENU up, goes to the default dispatch.
        boolean isStop = false;
        // 添加menu菜单功能 
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
        	setCenterMenuPanel();
            // Since the panel was just rebuilt, it has no parent yet, and the check keeps a view
            // from being added to the window twice.
            if (mCenterMenuPanel.getParent() == null) {
                windowManager.addView(mCenterMenuPanel, layoutParams);
            }
        	isStop = true;
        }else {
        	isStop = super.dispatchKeyEvent(event);
        }
        return isStop;
	}
}
