/*
 * Builds a title-height bar with back, forward and close buttons for a WebView and handles their
 * touches. Back and forward act only while mBackable or mForwardable is true; the host sets these
 * flags through the setters, and the listeners update them after each navigation. Close works in
 * one of two modes chosen by the constructor: the three-argument form works with the BSView screen
 * and may hand off to a share screen, while the two-argument form closes the share, external and
 * host pages. updateUIResource repaints the bar for the current skin and also runs once during
 * construction.
 */
package com.obletec.bplusc.web.controls;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.BindInfoPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.web.BSView;
import com.obletec.bplusc.web.ExternalWebPage;
import com.obletec.bplusc.web.ShareWebPage;
import com.melderio.client.R;

import java.util.HashMap;
import java.util.Map;

public class WebViewBarImplBlock implements SkinUpdatable
{
    /**
     * webView.
     */
    protected WebView mWebView;
    
    /**
     * layoutInflater.
     */
    protected LayoutInflater mInflater;
    
    /**
     * context.
     */
    protected Context mContext;

    /**
     * layout.
     */
    protected RelativeLayout mRelativeLayout;
    
    /**
     * 当前页能否后退.
     */
    public boolean mBackable = false;

    /**
     * 当前页能否前进.
     */
    public boolean mForwardable = false;

    /**
     * back.
     */
    public ImageView mBack;

    /**
     * forward.
     */
    public ImageView mForward;
    
    /**
     * close.
     */
    public ImageView mClose;
    
    /**
     * mIsFromBSView.
     */
    boolean mIsFromBSView = true;
    
    /**
     * Tag for the screen that opened the bar, used on close to pick which running screen's handler
     * receives the bind-info request; null in the two-argument form, where it is never read.
     */
    String mClassName;
    
    /**
     * 构造方法.
     * 
     * @param context context
     * @param webView webView
     * @param className className
     */
    public WebViewBarImplBlock(Context context, WebView webView, String className)
    {
        // Stores the WebView the buttons navigate and builds the bar at once; getWebViewBar
        // returns it for the host to add to its layout.
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWebView = webView;
        mClassName = className;    
        initView();
    }
    
    /**
     * 构造方法.
     * 
     * @param context context
     * @param webView webView
     */
    public WebViewBarImplBlock(Context context, WebView webView)
    {
        mContext = context;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mWebView = webView;    
        // Marks the bar as not tied to BSView, so close finishes the share, external and host
        // pages instead.
        mIsFromBSView = false;
        initView();
    }
    
    /**
     * 初始化View.
     * 
     */
    private void initView()
    {
          mRelativeLayout = (RelativeLayout) mInflater
                .inflate(R.layout.webview_bar,null);
        // The bar fills the parent's width and takes its height from R.dimen.top_title_height.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.FILL_PARENT, (int) mContext.getResources().getDimension(
                        R.dimen.top_title_height));
        mRelativeLayout.setLayoutParams(layoutParams);

        mBack = (ImageView)mRelativeLayout.findViewById(R.id.webview_history_back);
        mForward = (ImageView)mRelativeLayout.findViewById(R.id.webview_history_forward);
        mClose = (ImageView)mRelativeLayout.findViewById(R.id.webview_history_close);
        
        mBack.setOnTouchListener(mBackListener);
        mForward.setOnTouchListener(mFowardListener);
        mClose.setOnTouchListener(mCloseListener);
        // Paints the starting state: back and forward show their disabled images, and the setters
        // do not repaint them.
        updateUIResource();
    }
    
    private View.OnTouchListener mBackListener = new View.OnTouchListener()
    {   
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // While back is not allowed the listener returns false, so the touch is left
            // unconsumed.
            if(mBackable)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        // The pressed image is shown only on down; on up it is replaced by the
                        // normal or disabled image chosen below.
                        mBack.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_pressed));
                        break;
                    case MotionEvent.ACTION_UP:
                        // After going back, forward is enabled without asking the WebView, while
                        // canGoBack decides whether back stays active and which image it shows.
                        mWebView.goBack();
                        mForward.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_right_normal));
                        mForwardable = true;
                        if (!mWebView.canGoBack())
                        {
                            mBack.setBackgroundDrawable(
                                    ThemeResources.getDrawable(R.drawable.browser_button_left_none));    
                            mBackable = false;
                        }
                        else
                        {
                            mBack.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_normal));    
                            mBackable = true;
                        }
                    // ACTION_UP reaches default, which only breaks; other actions such as moves
                    // are consumed with no effect.
                    default:
                        break;
                }
            }
            else
            {   
                return false;
            }
            return true;
        }
    };
    private View.OnTouchListener mFowardListener = new View.OnTouchListener()
    {        
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            if (mForwardable)
            {
                switch (event.getAction())
                {
                    case MotionEvent.ACTION_DOWN:
                        mForward.setBackgroundDrawable(ThemeResources.getDrawable(
                                R.drawable.browser_button_right_pressed));                        
                        break;
                    case MotionEvent.ACTION_UP:
                        // Mirror of back: after going forward, back is enabled and canGoForward
                        // decides whether forward stays active.
                        mWebView.goForward();
                        mBack.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_normal));
                        mBackable = true;
                        if (!mWebView.canGoForward())
                        {
                            mForward.setBackgroundDrawable(ThemeResources.getDrawable(
                                    R.drawable.browser_button_right_none));
                            mForwardable = false;
                        }
                        else
                        {
                            mForward.setBackgroundDrawable(ThemeResources.getDrawable(
                                    R.drawable.browser_button_right_normal));
                            mForwardable = true;
                        }
                    default:
                        break;
                }
            }
            else
            {
                return false;
            }
            return true;
        }
    };
    
    private View.OnTouchListener mCloseListener = new View.OnTouchListener()
    {   
        @Override
        public boolean onTouch(View v, MotionEvent event)
        {
            // Close is always active and consumes every touch; it shows the pressed image on down
            // and acts on up.
            switch (event.getAction())
            {
                case MotionEvent.ACTION_DOWN:
                    mClose.setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.browser_close_press));
                    break;
                case MotionEvent.ACTION_UP:
                    mClose.setBackgroundDrawable(ThemeResources
                            .getDrawable(R.drawable.browser_close_normal));
                    // BSView mode: only BSView is finished, and the break below skips closing the
                    // share, external and host pages.
                    if (mIsFromBSView)
                    {
                        if (BSView.Instance() != null)
                        {
                            // When BSView was opened to continue a share, its stored share data is
                            // copied into a new intent for the share activity before BSView
                            // closes.
                            if ("CONTINUE_SHARE_TAG".equals(BSView.Instance()
                                    .getmReturnBackActivity()))
                            {
                                Intent intent = new Intent().setClassName(mContext, "com.obletec.bplusc.reader.ui.ShareWeiboActivity");
                                intent.putExtra("WEIBO_LIST_TAG",
                                        BSView.Instance().getmWeiboList());
                                intent.putExtra("CONTENT_TAG", BSView.Instance()
                                        .getmContent());
                                intent.putExtra("CONTENT_ID_TAG", BSView.Instance()
                                        .getmContentID());
                                intent.putExtra("BOOKNAME_TAG", BSView.Instance()
                                        .getmBookName());
                                intent.putExtra("style", BSView.Instance().getmStyle());
                                mContext.startActivity(intent);
                                // The tag picks which running screen's handler receives the bind
                                // result; an unknown tag or a screen that is not running leaves
                                // handler null, and no request is sent.
                                if(mClassName != null)
                                {
                                    Handler handler = null;
                                    if (mClassName.equalsIgnoreCase("FROM_COMMENT_TAG"))
                                    {
                                        handler = BSView.runningScreenHandler("com.obletec.bplusc.reader.ui.CommentIssue");
                                    }
                                    else if(mClassName.equalsIgnoreCase("FROM_SHARE_TAG"))
                                    {
                                        handler = BSView.runningScreenHandler("com.obletec.bplusc.reader.ui.ShareWeiboActivity");
                                    }
                                    else if(mClassName.equalsIgnoreCase("FROM_RECOMMEND_TAG"))
                                    {
                                        handler = BSView.runningScreenHandler("com.obletec.bplusc.reader.RecommendBook");
                                    }
                                    if(handler != null)
                                    {
                                        Bundle bundle = new Bundle();
                                        Map hesders = new HashMap();
                                        // The request carries the logged-in msisdn as a header,
                                        // passed as a serializable HashMap under the key
                                        // 'hesders'.
                                        hesders.put("x-obletec-msisdn", LoginManager
                                                .getInstance(mContext).getMsisdn());
                                        bundle.putSerializable("hesders", (HashMap) hesders);
                                        new BindInfoPresenter(mContext,
                                                handler).sendRequest(bundle);
                                    }
                                }
                            }
                            // BSView closes whether or not the share hand-off happened.
                            BSView.Instance().finish();
                        }
                        break;
                    }
                    // Outside BSView mode each of these pages is closed if an instance exists,
                    // then the host; mContext must be a CMActivity or the cast fails.
                    if(ShareWebPage.Instance() != null)
                    {
                        ShareWebPage.Instance().finish();
                    }
                    if(ExternalWebPage.Instance() != null)
                    {
                        ExternalWebPage.Instance().finish();
                    }
                    if(mContext != null)
                    {
                        ((CMActivity)mContext).finish();
                    }
                default:
                    break;
            }
            return true;
        }
    };

    /**
     * get.
     * 
     * @return back
     */
    public ImageView getBack()
    {
        return mBack;
    }

    /**
     * get.
     * 
     * @return forward
     */
    public ImageView getForward()
    {
        return mForward;
    }
    
    /**
     * get.
     * 
     * @return bar
     */
    public View getWebViewBar()
    {
        return mRelativeLayout;
    }
    
    /**
     * 设置当前页能否后退.
     * 
     * @param backable 能否后退
     */
    public void setBackable(boolean backable)
    {
        // Only stores the flag; the button image is not repainted here.
        this.mBackable = backable;
    }
    
    /**
     * 设置当前页能否前进.
     * 
     * @param forwardable 能否前进
     */
    public void setForwardable(boolean forwardable)
    {
        this.mForwardable = forwardable;
    }

    /* (non-Javadoc)
     * @see com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable#updateUIResource()
     */
    @Override
    public void updateUIResource()
    {         
        // Resets back and forward to their disabled images whatever mBackable and mForwardable
        // hold, so after a skin change a button can look disabled while still responding to touch.
        RelativeLayout relativeLayout = (RelativeLayout) mRelativeLayout
        .findViewById(R.id.webview_bar_layout);
        relativeLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        mBack.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_none));
        mForward.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_right_none));
        mClose.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_close_normal));
    }
    
}
