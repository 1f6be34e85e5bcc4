/*
 * Shows one web page in a bare screen, with a loading hint laid over it until the load completes,
 * fails or times out. initData takes the URL from the intent and initView builds the WebView,
 * progress bar and hint view in code. The first onResume starts the load, because mHasCanceled
 * starts true. Every later navigation also goes through loadUrl, so each load arms the 45-second
 * Timer. Success, error and timeout are reported to the WebViewClient callbacks and to
 * mTimeoutHandler, and each of these stops the timer and removes the hint. Back closes the screen
 * with CMCC_TAB_RESULT_CODE_BACK.
 */
package com.obletec.bplusc.web;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.melderio.client.R;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 裸页面（自定义web页面）
 */
public class RawWebPage extends CMActivity
{
    /**
     * Result code handed to setResult on every back-close, whether from the title bar button or
     * the hardware key, so callers compare against 10 to see that the user left by going back.
     */
    public static final int CMCC_TAB_RESULT_CODE_BACK = 10;

    private FrameLayout mPageContentLayout;
    
    /**
     * Built in code in initView rather than inflated. onDestroy sets it to null, and the timeout
     * handler checks for that so it ignores a message arriving after destruction.
     */
    WebView mWebView;
    
    private ProgressBarImplBlock mProgressBar;
    
   /** 网络加载超时时间（毫秒） */
    private final int TIME_OUT_DELAY = 45000;
    
    /** 计时器 */
    private Timer mTimer;
    
    /** 计时任务 */
    private TimeoutTask mTimeoutTask;
    
    private String mTitleText;
    
    private String mUrl;
    
    /** 登录提示框 */
    private LogionLoadingHintView mLogionLoadingHintView;
    
    /**
     * 标识keydown事件是否被触发
     */
    private boolean mIsKeyDown = false;
    
    /**
     * 加载是否已取消或失败
     */
    boolean mHasCanceled = true;
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // An absent or empty "URL" extra closes the activity instead of setting mUrl.
        Intent intent = getIntent();
        if (intent.getStringExtra("URL") != null
                && intent.getStringExtra("URL").length() > 0)
        {
            mUrl = intent.getStringExtra("URL");
        }
        else
        {
            finish();
        }
        // The title always comes from the string resource, whatever URL is loaded.
        mTitleText = getResources().getString(R.string.cmcc_login_title);
    }
    

    /**
     * 初始化控件
     */
    
    private void initView()
    {     
        FrameLayout pageContainerLayout;
        findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
        mTitleTextView.setText(mTitleText);
        
        // 页面主内容
        mPageContentLayout = (FrameLayout)findViewById(R.id.simple_page_content_frameLayout);
        // JavaScript is enabled and scripts may open windows without a user gesture. The WebView
        // fills its parent.
        mWebView = new WebView(this);
        mWebView.getSettings().setJavaScriptEnabled(true);
        mWebView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        
        FrameLayout.LayoutParams paramPhoneDetails = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        mWebView.setLayoutParams(paramPhoneDetails);
        // Routes every page event to mWebViewClient below, which drives the timeout timer and the
        // hint view.
        mWebView.setWebViewClient(mWebViewClient);
        mWebView.setScrollbarFadingEnabled(true);
        mWebView.setHorizontalScrollBarEnabled(false);
        mWebView.setVerticalScrollBarEnabled(true);
        mWebView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);

        pageContainerLayout = new FrameLayout(this);
        FrameLayout.LayoutParams l = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);

        pageContainerLayout.setLayoutParams(l);

        // The progress bar is given the WebView and added after it, so in the FrameLayout it draws
        // on top of the page.
        mProgressBar = new ProgressBarImplBlock(this, mWebView);
        pageContainerLayout.addView(mWebView);
        pageContainerLayout.addView(mProgressBar.getProgressBar());
        
        ResourceInitializer.getInstance();
        boolean hasInitResource = ResourceInitializer.initialized;
         MaskingImageView imageView;
         imageView = new MaskingImageView(this);
         
         // Order of stacking: page container first, then the MaskingImageView, then the hint view
         // added by showLogionLoadingHintView, which therefore covers the page until
         // hideLogionLoadingHintView removes it.
         mPageContentLayout.addView(pageContainerLayout);
         mPageContentLayout.addView(imageView);
         showLogionLoadingHintView();
    }
    

    /**
     * 按指定的URL加载页面并开始超时计时器
     * @param url 要加载的URL
     * @param clearCache 未使用
     */
    final void loadUrl(String url, boolean clearCache)
    {
        // Does nothing after onDestroy has cleared mWebView. Clearing mHasCanceled marks a live
        // load, which is what lets onPageStarted, onPageFinished and onLoadResource act. mUrl
        // records the target so that onResume can retry it after a failure. clearCache has no
        // effect here.
        if (mWebView != null)
        {
            startTimeoutTimer();
            mHasCanceled = false;
            mUrl = url;
            mWebView.loadUrl(url);
        }
    }
    
    /**
     * 显示提示框
     */
    private void showLogionLoadingHintView()
    {
        // Inflated once and reused on later calls.
        if (mLogionLoadingHintView == null)
        {
            mLogionLoadingHintView = (LogionLoadingHintView)LayoutInflater.from(this).inflate(R.layout.logion_loading_data_hint, null);
        }
        
        // addView throws if the view already has a parent, so a second call while the hint is
        // showing is swallowed here and leaves the layout unchanged.
        try
        {
            mPageContentLayout.addView(mLogionLoadingHintView);
        }
        catch (Exception e)
        {
            // do nothing
        }
    }
    
    /**
     * 隐藏提示框
     */
    final void hideLogionLoadingHintView()
    {
        if (mLogionLoadingHintView != null)
        {
            // The hint's loading state is stopped before it is detached from the page layout.
            mLogionLoadingHintView.stopLoading();
            mPageContentLayout.removeView(mLogionLoadingHintView);
        }
    }
    
    /**
     * 开始一个定时任务
     */
    final void startTimeoutTimer()
    {
        // Arms a timer only when none is running, so repeated calls during one load keep the first
        // deadline. For example, loadUrl at 0 s followed by onPageStarted at 2 s still times out
        // at 45 s, not at 47 s.
        if (mTimer == null)
        {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }
    
    /**
     * 结束定时器
     */
    final synchronized void stopTimeoutTimer()
    {
        // Synchronized because it runs both on the UI thread and on the Timer thread, from
        // TimeoutTask.run. Setting mTimer to null lets the next startTimeoutTimer create a new
        // Timer, because a cancelled java.util.Timer rejects new tasks.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    @Override
    protected void onBackButtonClick()
    {
        // The title bar back button closes the screen with the same result code as the hardware
        // back key.
        setResult(CMCC_TAB_RESULT_CODE_BACK);
        finish();
    };
  
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        // A window feature must be requested before any content is set, so this call comes before
        // setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.common_simple_page_layout);
        // initData must run first, because initView reads mTitleText. registerSkinView comes last
        // because the hint view only exists after initView.
        initData();
        initView();
        registerSkinView(mLogionLoadingHintView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Cancels a pending timeout so TimeoutTask cannot post to a destroyed activity. The fields
        // are then set to null, and the timeout handler checks mWebView for that.
        stopTimeoutTimer();
        
        JSWebView.clearHTTPCache();
        
        mWebView = null;
        mLogionLoadingHintView = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        
        // A back key press is only recorded here, and onKeyUp acts on it. Menu is consumed by
        // returning true. Other keys get the default handling.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
            {
                mIsKeyDown = true;
            }
            break;
            case KeyEvent.KEYCODE_MENU:
            {
                break;
            }
            default:
                result = super.onKeyDown(keyCode, event);
        }
        
        return result;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean result = true;
        
        // Closes only when the matching key down was seen by this activity, so a back release
        // whose press began on another screen does not close this one. Back is always consumed.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (mIsKeyDown)
            {
                mIsKeyDown = false;
                setResult(CMCC_TAB_RESULT_CODE_BACK);
                finish();
            }
        }
        else
        {
            result = super.onKeyUp(keyCode, event);
        }
        return result;
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        
        // WebView platform notifications are paused and resumed in step with the activity
        // lifecycle.
        WebView.disablePlatformNotifications();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        WebView.enablePlatformNotifications();
        // mHasCanceled is true before the first load and again after an error, SSL failure, so
        // each return to the foreground in that state loads mUrl, the last URL given to loadUrl.
        if (mHasCanceled)
        {
            loadUrl(mUrl, false);
        }
    }
    
    WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Sends every navigation through loadUrl so that it gets a timer and updates mUrl.
            // Returning true keeps the WebView from loading the URL on its own.
            loadUrl(url, false);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Acts only during a live load, not after a failure has set mHasCanceled.
            if (mHasCanceled == false)
            {
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {

            // Any URL containing about:blank closes the screen. Page starts after a failure, such
            // as the error page, do not arm a new timer.
            if (url.contains("about:blank"))
            {
                finish();
            }
            else if (!mHasCanceled)
            {
                startTimeoutTimer();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Setting the flag first stops the other callbacks from acting and makes the next
            // onResume retry mUrl. The night skin gets error_night.html and every other skin gets
            // error.html. The asset base URL lets relative references in the page resolve from the
            // app assets.
            mHasCanceled = true;
            String content = null;
            String errorFileName = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorFileName = "error_night.html";
            }
            content = ErrorMessages.readAssetFile(RawWebPage.this, errorFileName);
            view.loadDataWithBaseURL("file:///android_asset/error.html", content, "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Every SSL error cancels the request instead of proceeding. The failure is then
            // handled like a load error, and the same error page is shown.
            handler.cancel();
            mHasCanceled = true;
            String content = null;
            String errorFileName = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorFileName = "error_night.html";
            }
            content = ErrorMessages.readAssetFile(RawWebPage.this, errorFileName);
            view.loadDataWithBaseURL("file:///android_asset/error.html", content, "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            
            hideLogionLoadingHintView();
            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // A resource URL that UrlChecker.isLoadFinishedUrl accepts counts as completion, which
            // can come before onPageFinished.
            if (!mHasCanceled && UrlChecker.isLoadFinishedUrl(url))
            {
                hideLogionLoadingHintView();
                stopTimeoutTimer();
            }
        }

    };

    
    /**
     * 超时后回调函数区
     */
    Handler mTimeoutHandler = new Handler()
    {
      @Override
      public void handleMessage(Message msg)
      {
          // Runs on the thread that created the handler, the UI thread here, because TimeoutTask
          // fires on the Timer thread and cannot touch views.
          switch (msg.what)
          {
              /** web loading操作超时 */
              case TimeoutTask.MESSAGE_TIME_OUT:
              {
                  if (mWebView == null)
                  {
                      break;
                  }
                  Toast toast = Toast.makeText(RawWebPage.this,
                                               getString(R.string.network_error_time_out), 
                                               Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0); 
                  toast.show();
                  
                  // Stops the stalled load and removes the hint, but leaves mHasCanceled false.
                  // The screen closes only when no network is available. Otherwise it stays on the
                  // partial page.
                  mWebView.stopLoading();        
                  mWebView.freeMemory();
                  
                  hideLogionLoadingHintView();
                  if (NetworkChecker.getInstance(RawWebPage.this).isNetworkAvailable() == false)
                  {
                      finish();
                  }
              }
              break;
              
              default:
                 break;             
          }  
      }
    };
    
    /**
     * Posts MESSAGE_TIME_OUT to mTimeoutHandler, from the Timer thread, when a load takes too long.
     */
    static class TimeoutTask extends TimerTask
    {
        /**
         * Must match the case label in mTimeoutHandler.handleMessage.
         */
        static final int MESSAGE_TIME_OUT = 0;
        
        /**
         * Keeps a strong reference to the activity until the task runs or its Timer is cancelled.
         */
        final RawWebPage webPage;
        
        TimeoutTask(RawWebPage webPage)
        {
            this.webPage = webPage;
        }
        
        @Override
        public void run()
        {
            // Posts the message first, then stops the timer. That sets mTimer to null, so a later
            // load can arm a new timer.
            webPage.mTimeoutHandler.sendEmptyMessage(MESSAGE_TIME_OUT);
            webPage.stopTimeoutTimer();
        }
    }
}
