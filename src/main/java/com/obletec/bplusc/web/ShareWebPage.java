/*
 * Opens a share page inside a JSWebView, with a back/forward bar above it and a progress bar over
 * it. initData builds a form body from the intent extras, picks the share page URL by server
 * environment and registers a refresh receiver. initView lays out the screen, adds a token to the
 * URL and POSTs the body. Later navigations go through loadUrl, which arms the same 45-second
 * timeout Timer that the callbacks and mTimeoutHandler stop. The static mSelf exposes the live
 * instance from onCreate until onDestroy.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.ServerEnvironment;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.melderio.client.R;

import java.util.Timer;
import java.util.TimerTask;

import org.apache.http.util.EncodingUtils;

public class ShareWebPage extends CMActivity 
{
    /**
     * Root layout built in code and passed to setContentView. It stacks the web view bar above the
     * page container, vertically.
     */
    private LinearLayout  mPageContentLayout;
    
    /**
     * Its mLoginB and sessionOut flags and its getSuccessUrl() decide how mReceiver refreshes the
     * page.
     */
    JSWebView mWebView;
    
    WebViewBarImplBlock mWebViewBar;
    
    private ProgressBarImplBlock mProgressBar;
    
   /** 网络加载超时时间（毫秒） */
    private final int TIME_OUT_DELAY = 45000;
    
    /** 计时器 */
    private Timer mTimer;
    
    /** 计时任务 */
    private TimeoutTask mTimeoutTask;
    
    /**
     * POST body, built up by appending. For example, extras with a share URL of "a" and sr "b" end
     * up as "backurl=client&shareurl=a&sr=b&revisable=1" once initView adds its part.
     */
    private String data = "backurl=client";
    
    /**
     * Set by environment in initData. initView then appends the token to it.
     */
    private String mSharePageURL;
    /**
     * 标识keydown事件是否被触发
     */
    private boolean mIsKeyDown = false;
    
    /** 当前页面对象 */
    private static ShareWebPage mSelf;
    
    /** 是否曾经加载成功  */
    boolean mHasEverSucceeded = false;
    
    /**
     * 初始化数据
     */
    private void initData()
    {
        // Extras are appended to data before anything else uses it.
        getIntentData();
        
        // The FORMAL environment and every other environment each use a fixed, different share
        // page address.
        if ( ErrorMessages.environment == ServerEnvironment.FORMAL)
        {
            mSharePageURL = "http://wap.share.example/bbc/p/share.jsp?vt=3";
        }
        else
        {
            mSharePageURL = "http://203.0.113.10/sns/wap/p/myspace/commonShare.jsp?layout=2";
        }

        // Registered here and unregistered in onDestroy. The two calls must stay paired, or
        // onDestroy fails to unregister, or the receiver leaks.
        IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        registerReceiver(mReceiver, intentFilter);
    }
    

    /**
     * 初始化控件
     */
    private void initView()
    {     
        
        // 总体布局
        mPageContentLayout = new LinearLayout(this);
        mPageContentLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
        // Page background shows while the web content loads.
        mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);
        
        // Web主体
        mWebView = new JSWebView(this);
        mWebView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        // Background matches the colour the error pages set, taken from the current theme.
        mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        
        // All page events go to mWebViewClient, which handles the timeout, the error pages and the
        // bar state.
        mWebView.setWebViewClient(mWebViewClient);

        // Web底部操作栏
      mWebViewBar = new WebViewBarImplBlock(this, mWebView);
      // Registered so the bar follows skin changes.
      registerSkinView(mWebViewBar);
      
      // progressBar
      mProgressBar = new ProgressBarImplBlock(this, mWebView);
      
      // FrameLayout so the progress bar, added second, draws over the web view.
      FrameLayout pageContainerLayout = new FrameLayout(this);
      LinearLayout.LayoutParams pageContainerLp = new LinearLayout.LayoutParams(
          LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
      
      pageContainerLayout.setLayoutParams(pageContainerLp);
      pageContainerLayout.addView(mWebView);
      
      pageContainerLayout.addView(mProgressBar.getProgressBar());
      
      // Bar added first, so it sits above the page in the vertical layout.
      mPageContentLayout.addView(mWebViewBar.getWebViewBar());
      mPageContentLayout.addView(pageContainerLayout);
      setContentView(mPageContentLayout);
      
      ResourceInitializer.getInstance();
      boolean hasInitResource = ResourceInitializer.initialized;
      
      // Body encoded as UTF-8 and sent with postUrl. This first load does not go through loadUrl,
      // so onPageStarted is what arms its timeout.
      mSharePageURL += "&tokenid=" +  ErrorMessages.getToken();
      data += "&revisable=1";
      mWebView.postUrl(mSharePageURL, EncodingUtils.getBytes(data, "utf-8"));
    }
    

    /**
     * 按指定的URL加载页面并开始超时计时器
     * @param url 要加载的URL
     * @param clearCache 是否清空缓存
     */
    final void loadUrl(String url, boolean clearCache)
    {
        // Does nothing after onDestroy. With clearCache true, cookies are cleared through mSelf
        // and the network is forced with LOAD_NO_CACHE. Otherwise the cache is preferred. The
        // cache mode stays on the settings for later loads and reloads.
        if (mWebView != null)
        {
            startTimeoutTimer();
            if (clearCache)
            {
                mWebView.clearCookies(mSelf);
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
            }
            else
            {
                mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            }
            mWebView.loadUrl(url);
        }
    }
    
    
    /**
     * 开始一个定时任务
     */
    final void startTimeoutTimer()
    {
        // Arms a timer only when none is running, so repeated calls keep the first 45-second
        // deadline.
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
        // Synchronized because it runs on both the UI thread and the Timer thread. Setting mTimer
        // to null allows a fresh Timer, since a cancelled one cannot schedule again.
        if (mTimer != null)
        {
            mTimer.cancel();
            mTimer.purge();
            mTimer = null;
        }
    }
    
    /**
     * Returns the running instance, or null before onCreate or after onDestroy.
     */
    public static ShareWebPage Instance()
    {
        return mSelf;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {        
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // Set before initData and initView, because loadUrl with clearCache passes mSelf to
        // clearCookies.
        mSelf = this;
        initData();
        initView();
        
        // The web view is registered after initView has created it.
        registerSkinView(mWebView);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        
        // Pairs with registerReceiver in initData.
        unregisterReceiver(mReceiver);
      
        stopTimeoutTimer();
        
        // Cache and cookies are cleared only while the web view still exists. Setting it to null
        // makes a late timeout message do nothing.
        if (mWebView != null)
        {
            JSWebView.clearHTTPCache();
            mWebView.clearCookies(this);
            mWebView = null;
        }
  
        mSelf = null;
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean result = true;
        
        // Back down is only recorded. Menu is consumed. Other keys get the default handling.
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
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            // Acts only on a back release whose press was seen here.
            if (mIsKeyDown)
            {
                mIsKeyDown = false;
                
                // 没有网络或者从未加载成功时关闭页面
                if (NetworkChecker.getInstance(this).isNetworkAvailable() == false)
                {
                    this.finish();
                }
                if(mHasEverSucceeded == false)
                  this.finish();
                String js = mWebView.getJavaScript("c2b_pressGoBack.js");
                mWebView.loadUrl("javascript:" + js);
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
        
        // WebView platform notifications follow the activity lifecycle. There is no reload on
        // resume here.
        WebView.disablePlatformNotifications();
    }
    
    @Override
    protected void onResume()
    {
        super.onResume();
        
        WebView.enablePlatformNotifications();
    }
    
    WebViewClient mWebViewClient = new WebViewClient()
    {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {            
            // For a URL containing "sms:", everything after it is taken as the recipient. For
            // example, "sms:12345" opens an SMS composer for "smsto:12345". If no app can handle
            // it, the link is silently dropped.
            if (url.indexOf("sms:") != -1)
            { //发短信
                int smsPos = url.indexOf("sms:");
                String phone = url.substring(smsPos+4);

                Uri uri = Uri.parse("smsto:" + phone);
                Intent it = new Intent(Intent.ACTION_SENDTO, uri);
                try
                {
                    ShareWebPage.this.startActivity(it);
                }
                catch (android.content.ActivityNotFoundException e)
                {
                    // 没有可处理短信的应用
                }
            }
            else if (url.contains("tel:"))
            {

                // tel: links are consumed and nothing is opened.
                return true;
            }
            else if (url.contains("http://m.site.example"))
            {
                // URLs containing this host get the skin-matched error page instead of loading.
                String content = null;
                String errorFileName = "error.html";
                if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
                {
                    errorFileName = "error_night.html";
                }
                content = ErrorMessages.readAssetFile(ShareWebPage.this, errorFileName);
                view.loadDataWithBaseURL("file:///android_asset/error.html", content, "text/html", "utf-8", null);
            }
            else
            {
                // Every other URL goes through loadUrl, so it gets a timeout and prefers the
                // cache.
                loadUrl(url, false);
            }
                        
            // Always true, so the WebView never navigates on its own.
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            // Any finished page, the error page included, counts as a success and stops the timer.
            mHasEverSucceeded = true;
            stopTimeoutTimer();
            
            // Each bar button gets its normal or "none" drawable, and a matching enabled flag,
            // from the WebView history. They are refreshed after every finished page.
            if (view.canGoBack())
            {
                Drawable drawable = ThemeResources.getDrawable(R.drawable.browser_button_left_normal);
                mWebViewBar.getBack().setBackgroundDrawable(drawable);
                mWebViewBar.setBackable(true);
            }
            else
            {
              Drawable drawable;
              drawable = ThemeResources.getDrawable(R.drawable.browser_button_left_none);
              mWebViewBar.getBack().setBackgroundDrawable(drawable);
              mWebViewBar.setBackable(false);
            }
            
            if (view.canGoForward())
            {
                Drawable drawable = ThemeResources.getDrawable(R.drawable.browser_button_right_normal);
                mWebViewBar.getForward().setBackgroundDrawable(drawable);               
                mWebViewBar.setForwardable(true);
            }
            else
            {
              Drawable drawable;
              drawable = ThemeResources.getDrawable(R.drawable.browser_button_right_none);
              mWebViewBar.getForward().setBackgroundDrawable(drawable);
              mWebViewBar.setForwardable(false);
            }
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon)
        {
            // URLs containing about:blank close the screen. Every other start arms the timer,
            // since there is no cancel flag here.
            if (url.contains("about:blank"))
            {
                finish();
            }
            else
            {
                startTimeoutTimer();
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
        {
            // Shows the night or day error page from assets and stops the timer. mHasEverSucceeded
            // is not changed here.
            String content = null;
            String errorFileName = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorFileName = "error_night.html";
            }
            content = ErrorMessages.readAssetFile(ShareWebPage.this, errorFileName);
            view.loadDataWithBaseURL("file:///android_asset/error.html", content, "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            
            stopTimeoutTimer();
        }

        @Override
        public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Every SSL error cancels the request and shows the same error page as a load error.
            handler.cancel();
            
            String content = null;
            String errorFileName = "error.html";
            if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
            {
                errorFileName = "error_night.html";
            }
            content = ErrorMessages.readAssetFile(ShareWebPage.this, errorFileName);
            view.loadDataWithBaseURL("file:///android_asset/error.html", content, "text/html", "utf-8", null);
            view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));
            
            stopTimeoutTimer();
        }

        @Override
        public void onLoadResource(WebView view, String url)
        {
            // Completion can also be signalled by a resource URL that UrlChecker.isLoadFinishedUrl
            // accepts.
            if (UrlChecker.isLoadFinishedUrl(url))
            {
                stopTimeoutTimer();
            }
        }

    };
    
    /** 刷新页面的广播 */
    private BroadcastReceiver mReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // When mLoginB is set, it is cleared without reloading. When sessionOut is set, it is
            // cleared and a non-empty success URL is loaded with cache and cookies cleared.
            // Otherwise the current page is simply reloaded.
            if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(intent.getAction()))
            {
                if(mWebView.mLoginB)
                {                    
                    mWebView.mLoginB = false;
                }                
                else if(mWebView.sessionOut)
                {
                    mWebView.sessionOut = false;
                    if (mWebView.getSuccessUrl() != null && !mWebView.getSuccessUrl().equalsIgnoreCase(""))
                    {
                        loadUrl(mWebView.getSuccessUrl(), true);
                    }
                }
                else
                {    
                    mWebView.reload();               
                }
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
          // Runs on the UI thread, because TimeoutTask fires on the Timer thread.
          switch (msg.what)
          {
              /** web loading操作超时 */
              case TimeoutTask.MESSAGE_TIME_OUT:
              {
                  if (mWebView == null)
                  {
                      break;
                  }
                  Toast toast = Toast.makeText(ShareWebPage.this,
                          getString(R.string.network_error_time_out), 
                          Toast.LENGTH_SHORT);
                  toast.setGravity(Gravity.CENTER, 0, 0); 
                  toast.show();
                  
                  // Stops the stalled load. Unlike RawWebPage, there is no hint view to remove.
                  // The screen closes only without a network.
                  mWebView.stopLoading();      
                  mWebView.freeMemory();
                  
                  if (NetworkChecker.getInstance(ShareWebPage.this).isNetworkAvailable() == false)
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
   * Appends each non-empty extra to data in a fixed order: shareurl, then picurl, then sr. Each
   * value is appended exactly as received.
   */
  private void getIntentData()
  {
    Intent intent = getIntent();
    if (intent.getStringExtra("SHARE_CONTENT_SHARE_URL") != null
        && intent.getStringExtra("SHARE_CONTENT_SHARE_URL").length() > 0)
    {
      data += "&shareurl=" +  intent.getStringExtra("SHARE_CONTENT_SHARE_URL");
    }
    
    if (intent.getStringExtra("SHARE_CONTENT_PIC_URL") != null
        && intent.getStringExtra("SHARE_CONTENT_PIC_URL").length() > 0)
    {
      data += "&picurl=" +  intent.getStringExtra("SHARE_CONTENT_PIC_URL");
    }
    
    if (intent.getStringExtra("SHARE_CONTENT_SR") != null
        && intent.getStringExtra("SHARE_CONTENT_SR").length() > 0)
    {
      data += "&sr=" +  intent.getStringExtra("SHARE_CONTENT_SR");
    }
    
    if (intent.getStringExtra("SET_COMMENT_IDS") != null)
    {
      intent.getStringExtra("SET_COMMENT_IDS").length();
    }
 
  } 
    
    /**
     * Posts MESSAGE_TIME_OUT to mTimeoutHandler, from the Timer thread, when a load takes too long.
     */
    static class TimeoutTask extends TimerTask
    {
        /**
         * Must match the case label in mTimeoutHandler.
         */
        static final int MESSAGE_TIME_OUT = 0;
        
        final ShareWebPage webPage;
        
        TimeoutTask(ShareWebPage webPage)
        {
            this.webPage = webPage;
        }
        
        @Override
        public void run()
        {
            // Posting before stopping lets the UI thread handle the timeout. Stopping sets mTimer
            // to null, so the next load can arm a new timer.
            webPage.mTimeoutHandler.sendEmptyMessage(MESSAGE_TIME_OUT);
            webPage.stopTimeoutTimer();
        }
    }
}
