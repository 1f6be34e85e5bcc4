/*
 * Wraps a load progress bar for a WebView. The constructor inflates the bar, starts it at 10 and
 * installs a WebChromeClient whose onProgressChanged shows the bar below 100 and hides it at 100.
 * Callers add getProgressBar() to their layout, and setProgress and reset drive the same view by
 * hand.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.LinearLayout;

import com.obletec.bplusc.reader.ui.MaskingProgress;
import com.melderio.client.R;

public class ProgressBarImplBlock
{
    protected LayoutInflater mInflater;
    
    protected Context mContext;
    
    protected LinearLayout mLinearLayout;
    
    protected MaskingProgress mProgressBar;
    
    protected WebView mWebView;
    
    /**
     * Value shown before the first progress callback and again after reset.
     */
    private static final int DEFAULT_PROGRESS = 10;
    
    public WebChromeClient mWebChromeClient;
    
    public ProgressBarImplBlock(Context context,WebView webview)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        mWebView = webview;
        initView();
    }
    
    private void initView()
    {
        mLinearLayout = (LinearLayout) mInflater.inflate(R.layout.webview_progress_bar, null);
        mProgressBar = (MaskingProgress) mLinearLayout.findViewById(R.id.webview_progress_bar);
        mProgressBar.setProgressDrawable(mContext.getResources()
                .getDrawable(R.drawable.browser_progress));
        mProgressBar.setProgress(DEFAULT_PROGRESS);     
        
        // Installing this client replaces any WebChromeClient already set on the WebView, and a
        // client set later replaces it, after which the bar stops following the load.
        mWebChromeClient = new WebChromeClient()
        {

            @Override
            public void onProgressChanged(WebView view, int newProgress)
            {
                mProgressBar.setProgress(newProgress);
                if (newProgress == 100)
                {
                	// At 100 the WebView is redrawn and the bar hidden; any lower value, such as
                	// 40 during a later load, makes it visible again.
                	mWebView.invalidate();//刷新界面
                	mLinearLayout.setVisibility(View.GONE);
                    mProgressBar.setProgress(100);
                }
                else
                {
                    mLinearLayout.setVisibility(View.VISIBLE);
                }
            }
        };
        mWebView.setWebChromeClient(mWebChromeClient);        
    }
    
    public View getProgressBar()
    {
        return mLinearLayout;
    }
    
    /**
     * Shows the bar again at its starting value, for a new load.
     */
    public void reset()
    {
        mProgressBar.setProgress(DEFAULT_PROGRESS);
        mLinearLayout.setVisibility(View.VISIBLE);
    }
    
    /**
     * Shows the given progress (0-100); 100 hides the bar.
     */
    public void setProgress(int progress)
    {
        // Routes through the chrome client so manual and WebView-driven updates follow the same
        // hide-at-100 rule.
        mWebChromeClient.onProgressChanged(mWebView, progress);
    }
}
