/*
 * Shows a charge payment page inside a WebView and reacts to where it navigates. onCreate reads
 * the target url and the charge details from the Intent, finds the WebView, and only then
 * configures and loads it. That order matters because setupWebView uses both mWebView and url.
 * Every page start is checked against the host's recharge success path. A match opens
 * MiGuChargePaySuccessActivity with the same passId, amount and entrance type; any other page
 * shows a progress dialog until it finishes loading.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 充值中心支付
 */
@SuppressLint("NewApi")
public class ChargeMiGuCMCCPayActivity extends BaseActivity {
    protected static final String TAG = ChargeMiGuCMCCPayActivity.class.getSimpleName();
    private final Context context = this;
    protected WebView mWebView;
    protected String url;

    /**
     * These are kept only to be passed on unchanged to the success screen. entrance_type defaults
     * to 0 when the Intent lacks it.
     */
    private String chargeAmount;
    private String passId;
    private int chargeEntrance;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_webview"));

        initializeData();
        initializeView();
        setupWebView();
    }

    private void initializeData() {
        url = getIntent().getStringExtra("url");
        chargeAmount = getIntent().getStringExtra("chargeAmount");
        passId = getIntent().getStringExtra("passId");
        chargeEntrance = getIntent().getIntExtra("entrance_type", 0);
    }

    private void initializeView() {
        mWebView = (WebView) findViewById(ResourceUtil.getId(context, "mWebView"));
    }

    @SuppressLint("SetJavaScriptEnabled")
    private void setupWebView() {
        //设置滚动条的样式
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        //在开始加载网页也同时开始监听
        mWebView.requestFocus();
        //支持javascript
        mWebView.getSettings().setJavaScriptEnabled(true);
        //设置webView推荐使用的窗口
        mWebView.getSettings().setUseWideViewPort(true);
        //设置webView加载的页面的模式
        mWebView.getSettings().setLoadWithOverviewMode(true);

        // 设置可以支持缩放
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        // On API 19 and above the cache is skipped, so each visit fetches the pages afresh.
        if (Build.VERSION.SDK_INT >= 19) {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        }
        //5.0以上不允许混合模式加载
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21 and above, HTTP subresources inside an HTTPS page are blocked.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }

        mWebView.setWebViewClient(new WebViewClient() {
            private ProgressDialogUtil progressDialogUtil;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading.url = " + url);

                // Every link, whatever its scheme or host, is loaded in this same WebView.
                // Returning true tells the WebView that the navigation was handled here.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError");
                // Any certificate problem cancels the request, so that page does not load.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This is a plain substring test, so the success path under the configured host
                // may appear anywhere in the URL, for example followed by a query string. Each
                // time that page starts, the success screen is launched again.
                if (url.contains(GlobalParamsUtil.getUrlHost(context) + "/recharge/success.html")) {
                    //加载的页面是充值付款成功的页面
                    Intent intent = new Intent(context, MiGuChargePaySuccessActivity.class);

                    intent.putExtra("passId", passId);
                    intent.putExtra("chargeAmount", chargeAmount);
                    intent.putExtra("entrance_type", chargeEntrance);

                    startActivity(intent);

                } else {
                    //如果加载的不是充值付款成功的页面，则显示加载进度框
                    if (progressDialogUtil == null) {
                        // The dialog is created once, on the first non-success page, and reused
                        // for every later load.
                        progressDialogUtil = new ProgressDialogUtil(ChargeMiGuCMCCPayActivity.this);
                    }
                    progressDialogUtil.show(ResourceUtil.getStringId(context, "app_progress_msg"));
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                // Closes the dialog opened in onPageStarted for the same load.
                progressDialogUtil.dismiss();
            }
        });

        mWebView.loadUrl(url);
        Log.d(TAG, "loadUrl.url = " + url);
    }

    @Override
    public void onBackPressed() {
        // Back walks the WebView history first. Only when no history is left is the payment shown
        // as cancelled and the screen closed.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            Toast.makeText(context, "支付取消", Toast.LENGTH_SHORT).show();
            finish();
        }
    }
}
