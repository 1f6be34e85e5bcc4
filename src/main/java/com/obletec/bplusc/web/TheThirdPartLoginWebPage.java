/*
 * A login page that hosts a third-party sign-in web flow in a WebView and hands the page's login
 * data to the app's login manager. onResume loads the start URL from the launching Intent, and
 * every later navigation goes through loadUrl, which adds a login_type header and arms a 45-second
 * timeout. The WebViewClient callbacks, the timeout Handler and loadUrl share mHasCanceled and
 * mTimer: a finished page or resource cancels the timer, while an error, an SSL failure or the
 * timeout shows a skin-dependent local error page. A JavaScript bridge named "obletec" lets the
 * page start the in-app login.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

public class TheThirdPartLoginWebPage extends CMActivity
{
    private String mTitleText;
    
    /**
     * Result code set only by onBackButtonClick before the activity finishes.
     */
    public static final int CMCC_TAB_RESULT_CODE_BACK = 10;
    
    private String mUrl;
    
    private ProgressBarImplBlock mProgressBar;
    
    private FrameLayout mPageContentLayout;
    
    WebView mWebView;
    
    // 登录加载提示
    private LogionLoadingHintView mLogionLoadingHintView;
    
    private Timer mTimer;
    
    private TimeoutTask mTimeoutTask;
    
    /**
     * Delay in milliseconds before TimeoutTask fires, i.e. 45 seconds.
     */
    private final int TIME_OUT_DELAY = 45000;
    
    
    private boolean mIsKeyDown = false;
    /**
     * Starts true so the first onResume performs the initial load; it is set true again on an
     * error or SSL failure, so the next resume reloads mUrl, and cleared by loadUrl.
     */
    boolean mHasCanceled = true;
    
    // 登录类型，取自URL最后一个"="之后的部分
    private String mLoginType = "1";
    
    /**
     * Extra request headers sent with every load; the single login_type key is overwritten on each
     * call, so the map never grows.
     */
    private Map mExtraHeaderMap = new HashMap();
    
    /**
     * Routes WebView events into the shared timeout and hint-view state; callbacks ignore load
     * progress while mHasCanceled is true.
     */
    WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public void onLoadResource(WebView view, String url)
        {

            // A resource that UrlChecker reports as the load-finished marker ends the wait before
            // the whole page finishes.
            if ((!mHasCanceled) && UrlChecker.isLoadFinishedUrl(url))
            {
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }

        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            if (!mHasCanceled)
            {
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // Navigating to about:blank closes the activity instead of showing an empty page.
            if (url.contains("about:blank"))
            {
                finish();
            }
            else if (!mHasCanceled)
            {
                // Has no effect while a timer is already armed, because startTimeoutTimer only
                // schedules when mTimer is null.
                startTimeoutTimer();
            }

        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {           

            // Marking the load as canceled stops onPageFinished from treating the error page as a
            // success and makes onResume retry mUrl.
            mHasCanceled = true;

            String errorHtmlFileName = "error.html";
            String currentSkinID = AppSettings.getSkinName();
            // The night skin gets its own error page; the base URL points into android_asset so
            // relative references in either file resolve against the app's assets.
            if (currentSkinID.equals("com.renvilia.reader.skin.night"))
            {
                errorHtmlFileName = "error_night.html";
            }

            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages
                    .readAssetFile(TheThirdPartLoginWebPage.this, errorHtmlFileName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {          
            // 证书错误时不继续加载
            handler.cancel();

            // Same error handling as onReceivedError, applied after the SSL load has been refused.
            mHasCanceled = true;

            String errorHtmlFileName = "error.html";
            String currentSkinID = AppSettings.getSkinName();
            if (currentSkinID.equals("com.renvilia.reader.skin.night"))
            {
                errorHtmlFileName = "error_night.html";
            }

            view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages
                    .readAssetFile(TheThirdPartLoginWebPage.this, errorHtmlFileName), "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every link is reloaded through loadUrl so it carries the login_type header and a
            // fresh timeout, and mUrl follows the page the user is on.
            loadUrl(url,false);
            return true;
        }      
    };
    
    /**
     * 加载超时处理
     */ 
    Handler mTimeoutHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case TimeoutTask.TIME_OUT_MSG:
                    hideLogionLoadingHintView();
                    // The WebView is nulled in onDestroy, so a timeout that fires after the
                    // activity is gone only tries to hide the hint view and stop the timer.
                    if (mWebView != null)
                    {
                        String errorHtmlFileName = "error.html";
                        if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
                        {
                            errorHtmlFileName = "error_night.html";
                        }
                        mWebView.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages
                                .readAssetFile(TheThirdPartLoginWebPage.this, errorHtmlFileName), "text/html",
                                "utf-8", null);
                        mWebView.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
                    }
                    stopTimeoutTimer();
                    break;
                default:
                    break;
            }
        }
    };

    public TheThirdPartLoginWebPage()
    {
    }
    
    @Override
    protected void onBackButtonClick()
    {
        // Unlike the hardware back key in onKeyUp, the title-bar back path reports a result code
        // to the caller.
        setResult(CMCC_TAB_RESULT_CODE_BACK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        // Window features must be requested before any content is set, so this precedes
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // initData must run first because initView reads mTitleText.
        initData();
        initView();
        // Registered after initView, which is where the hint view is created.
        registerSkinView(mLogionLoadingHintView);
    }
    
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        stopTimeoutTimer();
        JSWebView.clearHTTPCache();
        // Nulling the WebView makes loadUrl and the timeout handler skip any late work.
        mWebView = null;
        mLogionLoadingHintView = null;

    }
    
    private void initData()
    {
        Intent intent = getIntent();
        // Without a non-empty URL extra the activity finishes, but mUrl stays null.
        if (intent.getStringExtra("URL") != null && intent.getStringExtra("URL").length() > 0)
        {
            mUrl = intent.getStringExtra("URL");
            // The login type is the text after the last "=", e.g. "...?type=3" gives "3"; with no
            // "=" lastIndexOf returns -1 and the whole URL is used.
            mLoginType = mUrl.substring(mUrl.lastIndexOf("=") + 1);
        }
        else
        {
            finish();
        }
        mTitleText = getResources().getString(R.string.the_third_login_title);
    }

    
    @SuppressWarnings("deprecation")
    private void initView()
    {
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);

        mTitleTextView.setText(mTitleText);
        mPageContentLayout =  (FrameLayout) findViewById(R.id.simple_page_content_frameLayout);
        mWebView = new WebView(TheThirdPartLoginWebPage.this);
        // init webview
        WebSettings setting = mWebView.getSettings();
        setting.setJavaScriptEnabled(true);
        setting.setJavaScriptCanOpenWindowsAutomatically(true);
        setting.setUserAgentString(ErrorMessages.getUserAgent());
        mCallBack = new AbsClientCallback();
        // Exposes mCallBack to page scripts as the global object obletec, so pages call
        // obletec.callBackClient(...).
        mWebView.addJavascriptInterface(mCallBack, "obletec");
        FrameLayout.LayoutParams webViewParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT);
        mWebView.setLayoutParams(webViewParams);
        mWebView.setWebViewClient(mWebViewClient);

        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        
        FrameLayout frameLayout = new FrameLayout(TheThirdPartLoginWebPage.this);
        frameLayout
                .setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT,
                        FrameLayout.LayoutParams.FILL_PARENT));

        // init progress bar
        mProgressBar = new ProgressBarImplBlock(this, mWebView);

        frameLayout.addView(mWebView);
        // The progress bar shares the frame with the WebView and is added after it, so it draws on
        // top.
        frameLayout.addView(mProgressBar.getProgressBar());
        
        MaskingImageView maskingImage = new MaskingImageView(this);
        
        mPageContentLayout.addView(frameLayout);
        mPageContentLayout.addView(maskingImage);
        // The hint view is added last to the content layout, so it covers the page until the first
        // load finishes or fails.
        showLogionLoadingHintView();
    }
    
    final void loadUrl(String url,boolean isClearWebViewCache)
    {
        // Does nothing once onDestroy has nulled the WebView.
        if (null != mWebView)
        {
            startTimeoutTimer();
            mHasCanceled = false;
            mUrl = url;
            
            // 清除缓存
            if(isClearWebViewCache)
            {
                mWebView.clearCache(true);
            }

            // Sent as an HTTP request header with each load, including links rerouted from
            // shouldOverrideUrlLoading.
            mExtraHeaderMap.put("login_type", mLoginType);
            
            mWebView.loadUrl(url,(Map)mExtraHeaderMap);
        }
    }
    
    /**
     * 显示正在登录加载提示View
     */
    private void showLogionLoadingHintView()
    {
        if (mLogionLoadingHintView == null)
        {
            mLogionLoadingHintView = (LogionLoadingHintView)LayoutInflater.from(this)
                    .inflate(R.layout.logion_loading_data_hint, null);

        }
        try
        {
            // addView throws if the view already has a parent; that exception is swallowed, so
            // repeated calls leave a single attached hint view.
            mPageContentLayout.addView(mLogionLoadingHintView);
        }
        catch (Exception e)
        {
        }
    }
    
    /**
     * 隐藏正在登录加载提示View
     */
     final void hideLogionLoadingHintView()
    {

        if (mLogionLoadingHintView != null)
        {
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    /**
     * startTimer.
     * 
     */
     final void startTimeoutTimer()
    {
        // At most one timer runs; a second call while one is pending keeps the original deadline
        // instead of extending it.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask();               
            // One-shot schedule: TimeoutTask runs once after TIME_OUT_DELAY on the Timer's own
            // thread.
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * stopTimer.
     * 
     */
     final synchronized void stopTimeoutTimer()
    {
        if (mTimer != null)
        {
            // cancel discards the pending TimeoutTask, and nulling mTimer lets the next
            // startTimeoutTimer create a new Timer, since a cancelled Timer cannot schedule again.
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    

    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;

        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                // Back is only recorded here; the activity closes on the matching key-up.
                this.mIsKeyDown = true;
                break;
            case KeyEvent.KEYCODE_MENU:
                break;
            default:
                result = super.onKeyDown(keyCode, event);
        }

        return result;
    };
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean isProccessedOk = false;
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Requiring the key-down to have reached this activity keeps a back release that
            // started elsewhere from closing the page.
            if (this.mIsKeyDown)
            {
                this.mIsKeyDown = false;
                finish();
            }

            isProccessedOk = true;
        }
        else
        {
            isProccessedOk = super.onKeyUp(keyCode, event);
        }

        return isProccessedOk;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        WebView.disablePlatformNotifications();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        WebView.enablePlatformNotifications();

        // True before the first load and after any failure, so resuming reloads the last requested
        // URL.
        if (mHasCanceled)
        {
            loadUrl(mUrl, false);
        }
    }
    
    public class AbsClientCallback
    {
        public AbsClientCallback()
        {      
        }

        @JavascriptInterface
        public void callBackClient(String callBackType, String popUpText, String jsData)
        {
            // 只接受与起始页面同一主机的页面发起登录，其他站点的页面不能设置登录数据
            if (callBackType.equalsIgnoreCase("startTpLogin")
                    && TextUtils.equals(Uri.parse(mUrl).getHost(), Uri.parse(getIntent().getStringExtra("URL")).getHost()))
            {
                // Accepted only for callBackType "startTpLogin" (any case) when the current mUrl
                // has the same host as the URL the activity was started with.
                AppSettings.setThirdPartLoginData(jsData);
                LoginManager signInControler = LoginManager.getInstance(TheThirdPartLoginWebPage.this);
                getApplicationContext();
                signInControler.autoLogin(true, null);
            }
        }
    }   
    
    /**
     * 超时后通知mTimeoutHandler
     */
    private class TimeoutTask extends TimerTask
    {
        static final int TIME_OUT_MSG = 0;

        @Override
        public void run()
        {
            // Hands the timeout back to the Handler created with this activity, which shows the
            // error page and stops the timer.
            mTimeoutHandler.sendEmptyMessage(TIME_OUT_MSG);
        }
    }
    
    protected AbsClientCallback mCallBack;

}
