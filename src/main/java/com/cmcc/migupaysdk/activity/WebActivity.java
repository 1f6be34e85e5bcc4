/*
 * Shows a payment web page in a WebView and reports how it ended. The page URL and the request and
 * ask-response parameter objects arrive as intent extras. Page-start and page-finish callbacks
 * show and hide a progress dialog. A page whose URL starts with the request's return URL counts as
 * a successful payment. Pressing back with no web history left counts as a cancel. Both outcomes
 * fill the one shared PayResultXMLParams, send it through PayResultIntent, and then finish the
 * activity.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

/** SDK 公用的 webView */

public class WebActivity extends BaseActivity {

    protected static final String TAG = WebActivity.class.getSimpleName();

    protected WebView mWebView;
    
    protected String url;
    
    protected PayRequestParams payRequestParams;

    protected PayAskResponseParams payAskResponseParams;
    
    private PayResultXMLParams payResultXMLParams;

    private Context context = this;

    /** 等待对话框 */
    private ProgressDialogUtil progressDialogUtil;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout is looked up by name through ResourceUtil, not through R. The three calls
        // below must stay in this order, because setupWebView needs the url, mWebView,
        // progressDialogUtil and payRequestParams that the first two set.
        setContentView(ResourceUtil.getLayoutId(context, "activity_webview"));
        initializeData();
        initializeView();
        setupWebView();
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The dialog is created in initializeData, so it exists by the time the activity stops.
        progressDialogUtil.dismiss();
    }

    @Override
    public void onBackPressed() {
        // Back first steps through the WebView's own history. Only when no earlier page remains
        // does it report a user cancel and close.
        if (mWebView.canGoBack()) {
            mWebView.goBack();
        } else {
            sendCmccPayCancel();
        }
    }

    /** 数据初始化 */
    private void initializeData() {
        url = getIntent().getStringExtra("url");
        if (progressDialogUtil == null) {
            progressDialogUtil = new ProgressDialogUtil(this);
        }
        payResultXMLParams = new PayResultXMLParams();
        // The return URL, transaction ID, total price and order ID used in both result broadcasts
        // come from these two extras.
        payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
        payAskResponseParams = (PayAskResponseParams) getIntent().getExtras()
                .get("payAskResponseParams");
    }

    /** view 初始化 */
    private void initializeView() {
        mWebView = (WebView) findViewById(ResourceUtil.getId(context, "mWebView"));
    }

    /** 设置 webView 的行为 */
    @SuppressLint({"SetJavaScriptEnabled", "NewApi"})
    private void setupWebView() {
        mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        mWebView.requestFocus();
        mWebView.getSettings().setJavaScriptEnabled(true);
        // set pagewidth  
        mWebView.getSettings().setUseWideViewPort(true);
        mWebView.getSettings().setLoadWithOverviewMode(true);
        mWebView.getSettings().setBuiltInZoomControls(true);
        mWebView.getSettings().setSupportZoom(true);
        //no cache
        int sysVersion = Build.VERSION.SDK_INT;
        // No-cache loading is applied only on API 19 and above. Older devices keep the default
        // cache mode.
        if (sysVersion >= 19)
        {
            mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);  
        }
        //debug  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {  
            // Remote WebView debugging is turned on only when the app is built debuggable.
            WebView.setWebContentsDebuggingEnabled(
                    (getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);  
        }  
         // 不允许https与http混合  
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {  
            // Blocks plain-http resources inside https pages, on API 21 and above.
            mWebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);  
        }  
       mWebView.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d(TAG, "shouldOverrideUrlLoading.url = " + url);
                // Every link is loaded in this same WebView, so navigation stays in the activity
                // and builds the history that back uses.
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                Log.d(TAG, "onReceivedSslError");
                // Any SSL error cancels the load, so the page is never shown.
                handler.cancel();
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // Shown at every page start and hidden again in onPageFinished.
                progressDialogUtil.show(ResourceUtil.getStringId(context,"app_progress_msg"));

                // Uses a prefix match, so a return URL with an added query string still counts as
                // success. The dialog is dismissed here because finish follows straight away.
                if(url.startsWith(payRequestParams.getReturnUrl())){
                    progressDialogUtil.dismiss();
                    sendCmccPaySuccess();
                }

            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialogUtil.dismiss();
           }

        });

        mWebView.loadUrl(url);
        Log.d(TAG, "loadUrl.url = " + url);
    }

    /** 发送广播消息：用户中途取消 code 6001 */
    private void sendCmccPayCancel() {
        payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
        payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
        // A cancel is sent as order result "2" with code 6001. A success is sent as "1" with code
        // 200. Both set other price equal to total price.
        payResultXMLParams.setOrderResult("2");
        payResultXMLParams.setCode("6001");
        payResultXMLParams.setMessage("用户中途取消");
        payResultXMLParams.setOtherType("1");
        payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
        payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());
        PayResultIntent payIntent = PayResultIntent.getInstance();
        payIntent.sendIntent(context, payResultXMLParams);
        // Closes the activity once the cancel result is sent, so no further page events can report
        // success.
        finish();
    }
    
    /** 发送广播消息：支付成功 code 200 */
    private void sendCmccPaySuccess() {
        payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
        payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
        payResultXMLParams.setOrderResult("1");
        payResultXMLParams.setCode("200");
        payResultXMLParams.setMessage("支付成功");

        payResultXMLParams.setOtherType("1");
        payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
        payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());
        PayResultIntent payIntent = PayResultIntent.getInstance();
        payIntent.sendIntent(context, payResultXMLParams);
        // Finishing right after the broadcast keeps later page loads from sending the success
        // result a second time.
        finish();
    }
}
