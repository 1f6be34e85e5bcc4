/*
 * Hosts one in-app web page: on creation it either loads a URL passed in the intent or asks a
 * presenter for a link, and the reply arrives on mHandler, whose message kinds 26, 27 and 28 parse
 * it and pass the resulting URL to initView. initView builds the JSWebView, toolbar and progress
 * bar, records the starting URL in sInitPages and loads it through mWebViewClient. That client
 * takes over every navigation: SMS links open the messaging app, reader URLs start BookReader or
 * ComicReader and close this page, and other URLs load in place. A single-shot 45-second Timer,
 * started in initView and on each page start and stopped on finish, error or a load-finished
 * resource, posts to mTimeoutHandler to stop loading. The static mSelf holds the newest instance,
 * and releasing the back key closes the page, optionally reopening the share screen and asking a
 * running comment, share or recommend screen to reload bind info.
 */
package com.obletec.bplusc.web;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BindInfoPresenter;
import com.obletec.bplusc.presenter.LinkPresenter;
import com.obletec.bplusc.presenter.PersonalLinkPresenter;
import com.obletec.bplusc.presenter.WeiboLinkPresenter;
import com.obletec.bplusc.presenter.model.ChargeLinkInfo;
import com.obletec.bplusc.presenter.model.LinkInfo;
import com.obletec.bplusc.presenter.model.PersonalLink;
import com.obletec.bplusc.presenter.parser.ChargeLinkInfoParser;
import com.obletec.bplusc.presenter.parser.LinkInfoParser;
import com.obletec.bplusc.presenter.parser.PersonalLinkParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ScreenInfo;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Registered as the web view's JsObserver in initView through setJsObserver(this).
 */
public class BSView extends CMActivity implements JsObserver
{
    /**
     * Milliseconds: 45000 ms is 45 s, the delay after which the scheduled TimeoutTask fires once
     * unless stopTimeoutTimer cancels it first.
     */
    private final int TIME_OUT_DELAY = 45000;//45秒
	/**
	 * Set in onCreate to the instance being created; a second onCreate finishes the previous
	 * instance and replaces it, and the web view client reaches the toolbar through it.
	 */
	static BSView mSelf;
	private LinearLayout mPageContentLayout;
	/**
	 * getIntentData overwrites this with the WEIBO_LIST_TAG extra, which may be null; a non-null
	 * value makes sendRequest take the weibo path before any other.
	 */
	private String mWeiboList = SHARE_SINA;
	private ProgressBarImplBlock mProgressBar;
	private LoadingDialog mProgressDialog;
	/**
	 * Read from LINK_TYPE, with -1 meaning the extra is absent; any other value sends a
	 * LinkPresenter request with mBlockId as objectId.
	 */
	private int mLinkType;
	private WebViewBarImplBlock mWebViewBar;
	String mBlockId;
	/**
	 * Passed to the readers as PAGE_ID_TAG; nothing in this class reassigns it.
	 */
	String mPageId = "-99";
	/**
	 * Passed to the readers as CHAPTER_NUM_TAG; it stays 0 in this class.
	 */
	int offset = 0;
	private String mPersonalLinkType;
	private String mPersonalLinkDes;
	/**
	 * Raw list of PersonalLink items filled by PersonalLinkParser on message 27 and scanned by
	 * getLoadUrl.
	 */
	ArrayList mPersonalLink;
	JSWebView mWebView;
	/**
	 * Taken from the CONTINUE_SHARE_TAG extra; when its value is that same string, releasing back
	 * reopens ShareWeiboActivity with this page's content extras.
	 */
	private String mReturnBackActivity;
	public static final String BIND_FROM_TAG = "BIND_FROM_TAG";
	public static final String FROM_COMMENT_TAG = "FROM_COMMENT_TAG";
	public static final String FROM_SHARE_TAG = "FROM_SHARE_TAG";
	public static final String FROM_RECOMMEND_TAG = "FROM_RECOMMEND_TAG";
	/**
	 * 1 from onCreate until onDestroy resets it to 0; read through status().
	 */
	private int status = 0;
    /**
     * Read from PAYMENT_LINK_TYPE, -1 when absent; only when it is set do the charge reply and the
     * back key set this activity's result.
     */
    int mPaymentLinkType;
	/**
	 * Share type codes sent as the "type" value of the WeiboLinkPresenter request.
	 */
	public static final String SHARE_SHUOKE = "1";
	public static final String SHARE_SINA = "2";
	public static final String SHARE_TENCENT = "3";
	public static final String SHARE_KAIXIN = "4";
	public static final String SHARE_RENREN = "5";
	/**
	 * These hide the Activity result constants of the same name inside this class, so callers must
	 * compare the returned result code against BSView.RESULT_OK and the others here.
	 */
	public static final int RESULT_CANCEL = 1;
	public static final int RESULT_OK = 2;
	public static final int RESULT_ERROR = 3;
	public static final int RESULT_CONTINUEAFTERCHARGE = 4;
    /**
     * While true mHandler ignores every reply; sendRequest clears it before each request.
     */
    boolean mIsCancel = false;
	private String mContent;
	private String mBookName;
	private int mStyle;
	/**
	 * Set when a back press goes down, so onKeyUp only acts on a back release whose press this
	 * activity saw.
	 */
	private boolean mIsKeyDown = false;
	/**
	 * From DIRECT_LOADING_TAG; when true onCreate loads LOADING_URL_TAG directly and no presenter
	 * request is made.
	 */
	private boolean mDirectLoading = false;
	private String mChannel ;
	/**
	 * From the BIND_FROM_TAG extra; passed to the toolbar and compared with the FROM_ tags to
	 * choose which running screen gets the bind info request.
	 */
	private String mClassName ;
    /**
     * Non-null exactly while a timeout is pending; startTimeoutTimer does nothing while it is set,
     * and stopTimeoutTimer clears it.
     */
    private Timer mTimer;
    private TimeoutTask mTimeoutTask;
    ErrorDialog mErrorDialog;
    /**
     * Appended as fsrc and fee to charge URLs; getIntentData replaces both, with defaults 1 and 5
     * when the extras are missing.
     */
    int mChargeFsrc = 0;
    int mChargeFee = 5;
    /** The address the page was opened on; back to it, the page has no history to go back in. */
    private static String[] sInitPages;
    
    public String getmContent()
    {
		return mContent;
	}

	public String getmContentID()
    {
		return mContentID;
	}

	public String getmBookName()
    {
		return mBookName;
	}

	public int getmStyle()
    {
		return mStyle;
	}

	public String getmReturnBackActivity()
    {
		return mReturnBackActivity;
	}

	public String getmChannel()
    {
		return mChannel;
	}

	
	/**
	 * Returns the most recently created instance, or null before any instance has been created.
	 */
	public static BSView Instance()
    {
		return mSelf;
	}

	
	public String getmWeiboList()
    {
		return mWeiboList;
	}

	/**
	 * Attached to the web view in initView; each callback below also keeps the timeout timer in
	 * step with the page load.
	 */
	WebViewClient mWebViewClient = new WebViewClient()
    {
		public void onPageStarted(WebView view, String url, Bitmap favicon) 
        {
			// A page starting on about:blank closes the activity; any other start arms the timer,
			// which does nothing if one is already pending.
			if(url.contains("about:blank"))  
            {
			    finish();
			}
	        else
	        {
	            startTimeoutTimer();
	        }
		}

		public void onPageFinished(WebView view, String url) 
        {
		    stopTimeoutTimer();
		}

		public void onLoadResource(WebView view, String url) 
        {
		    // UrlChecker decides which resource URLs mark the page as loaded, letting the timer
		    // stop before onPageFinished.
		    if(UrlChecker.isLoadFinishedUrl(url))
		        stopTimeoutTimer();
		}

		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) 
        {
	        String errorUrl;
			// The night skin gets error_night.html; both variants load with the error.html asset
			// as base URL so relative references inside them resolve against android_asset.
			if (AppSettings.getSkinName().equals(
					"com.renvilia.reader.skin.night")) {
				errorUrl = "error_night.html";
			} else {
				errorUrl = "error.html";
			}
            String content = ErrorMessages.readAssetFile(BSView.this, errorUrl);
			view.loadDataWithBaseURL("file:///android_asset/error.html",
                    content,"text/html","utf-8",null);
			view.setBackgroundColor(BSView.this.getResources().getColor(R.color.background_color_oct));
            stopTimeoutTimer();
		}

		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error)
        {
            // Cancelling the handler refuses the load on any certificate error, and the timer is
            // stopped here as with the other errors.
            handler.cancel();
            stopTimeoutTimer();
		}

		// Every branch returns true, so the WebView never navigates on its own: ordinary URLs are
		// loaded explicitly by view.loadUrl, and tel links are dropped.
		public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
			Logger.log("BSView", "the url loading is -- " + url);
			String reloadUrl;
			Intent intent;

			// 导航栏：可后退，不可前进
			if ((BSView.Instance() != null) && BSView.Instance().getBar() != null) {
				BSView.Instance().getBar().mBack
						.setBackgroundResource(R.drawable.browser_button_left_normal);
				BSView.Instance().getBar().mBackable = true;
				BSView.Instance().getBar().mForward
						.setBackgroundResource(R.drawable.browser_button_right_none);
				BSView.Instance().getBar().mForwardable = false;
			}
			// 发短信
			if (url.indexOf("sms:") != -1) {
				int pos = url.indexOf("sms:") + "sms:".length();
				Uri smsToUri = Uri.parse("smsto:"
						+ url.substring(pos));
				intent = new Intent(Intent.ACTION_SENDTO,
						smsToUri);
				// If no app handles SENDTO the exception is swallowed and the page simply stays
				// where it is.
				try {
					BSView.this.startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					// 没有可处理短信的应用
				}
			} else if (url.contains("tel:"))
			{
				// tel: links are ignored
			} 
			else if (url.contains("http://m.139site.com")) {
				// URLs on this host are not loaded; the themed error page is shown in their place.
				String mode = AppSettings.getSkinName();
				if (mode
						.equals("com.renvilia.reader.skin.night")) {
					reloadUrl = "error_night.html";
				} else {
					reloadUrl = "error.html";
				}
				String content = ErrorMessages.readAssetFile(
                        BSView.this, reloadUrl);
                view.loadDataWithBaseURL("file:///android_asset/error.html",
                        content,"text/html","utf-8",null);
			} 
			else if (url.contains("wml/l/readbook.jsp"))
			{
				// Values come from the query string, e.g. "readbook.jsp?bid=11&nid=22&cid=33"
				// gives 11, 22 and 33, and a missing key gives "".
				mContentID = getKeywordString(url, "bid=");
				mCatalogID = getKeywordString(url, "nid=");
				mChapterID = getKeywordString(url, "cid=");
				
				// The reader is named by class string and told through BSVIEW_FLAG that it came
				// from this page; this page then finishes so back from the reader does not return
				// here.
				Intent readbookintent = new Intent().setClassName(mSelf, "com.obletec.bplusc.reader.book.BookReader");
				readbookintent.putExtra("CONTENT_ID_TAG", mContentID);
				readbookintent.putExtra("CATALOG_ID_FLAG", mCatalogID);
				readbookintent.putExtra("CHAPTER_ID_TAG", mChapterID);
				readbookintent.putExtra("CHAPTER_NUM_TAG", offset);
				readbookintent.putExtra("BSVIEW_FLAG", true);
				readbookintent.putExtra("PAGE_ID_TAG", mPageId);
				readbookintent.putExtra("BLOCK_ID_TAG", mBlockId);
				startActivity(readbookintent);
				finish();
			} 
			else if (url.contains("cartoon/showimg.do"))
			{
				// Comic URLs carry the content and chapter under hwCntID and hwlid and have no
				// catalog id.
				mContentID = getKeywordString(url, "hwCntID=");
				mChapterID = getKeywordString(url, "hwlid=");	
				Intent readBookIntent = new Intent().setClassName(mSelf, "com.obletec.bplusc.reader.comic.ComicReader");
				readBookIntent.putExtra("CONTENT_ID_TAG", mContentID);
				readBookIntent.putExtra("CHAPTER_ID_TAG", mChapterID);
				readBookIntent.putExtra("CHAPTER_NUM_TAG", offset);
				readBookIntent.putExtra("BSVIEW_FLAG", true);
				readBookIntent.putExtra("PAGE_ID_TAG", mPageId);
				readBookIntent.putExtra("BLOCK_ID_TAG", mBlockId);
				startActivity(readBookIntent);
				finish();
			}
			else 
			{
				view.loadUrl(url);
			}
			return true;
		}
	};

	String mContentID;
	String mCatalogID;
	String mChapterID;
	/**
	 * Created without a Looper argument while the activity is being constructed, so its messages
	 * run on the main thread, where touching mWebView is allowed.
	 */
	Handler mTimeoutHandler = new Handler()
	{
	    public void handleMessage(Message msg)
	    {
	        super.handleMessage(msg);
	        // loading took longer than TIME_OUT_DELAY
	        stopTimeoutTimer();
	        if (mWebView != null)
	        {
	            mWebView.stopLoading();
	        }
	    }
	};
    /**
     * Receives presenter replies: arg1 holds the result code, what selects the reply kind and obj
     * holds the ResponseTree.
     */
    public Handler mHandler = new Handler()
    {
        public void handleMessage(Message msg) 
        {
            String resultCode;
            ResponseTree response;
            super.handleMessage(msg);
            
            // The int code becomes text so it can be compared with string codes, e.g. arg1 0
            // becomes "0".
            resultCode = String.valueOf(msg.arg1);
            if(mIsCancel || resultCode == null)
            {
                return;
            }
            else if(resultCode.equalsIgnoreCase("-1") || resultCode.equalsIgnoreCase("7071"))
            {
                dismissDialog();
                if(!ErrorDialog.isShowing(BSView.this))
                {
                    ErrorDialog errDialog = new ErrorDialog(BSView.this);
                    errDialog.show(resultCode, new ResendRequestListener() 
                    {
                        
                        @Override
                        public void resendRequest(boolean need) 
                        {
                            if(need)
                            {
                                sendRequest();
                            }
                        }
                    });
                }
                return;
            }
            else if(resultCode.equals("-2"))
            {    
                dismissDialog();
                String codeText = ErrorMessages.getMessage(resultCode);
                if (codeText != null && !codeText.equals("")) 
                {
                    Toast.makeText(BSView.this,codeText, Toast.LENGTH_SHORT).show();
                }
                finish();
                return;
            }
            // 26 is parsed by LinkInfoParser, 27 by PersonalLinkParser and 28 by
            // ChargeLinkInfoParser; other kinds are ignored after the code checks above.
            switch(msg.what)
            {
                case 26:
                    dismissDialog();
                    if (resultCode.equalsIgnoreCase("0"))
                    {
                        try 
                        {
                            response = (ResponseTree) msg.obj;
                            if (response != null)
                            {
                                LinkInfoParser payHelper = new LinkInfoParser(response);
                                LinkInfo commonData = payHelper.parse();
                                // When the parser yields nothing the progress dialog is already
                                // gone and the page stays empty without closing.
                                if(commonData != null)
                                {
                                    String url = commonData.getUrl();
                                    initView(url);
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            mErrorDialog = new ErrorDialog(BSView.this);
                            mErrorDialog.showDefaultError();
                            e.printStackTrace();
                        }
                    }
                    else if(resultCode.equalsIgnoreCase("2051"))
                    {
                        Toast.makeText(BSView.this, getString(R.string.server_response_2051), Toast.LENGTH_LONG).show();
                        finish();
                    }
                    else
                    {
                        String codeText = ErrorMessages.getMessage(resultCode);
                        // The mapped message is shown only when it is non-blank and not the
                        // literal text "null"; the page closes either way.
                        if (codeText != null && !"".equals(codeText.trim())
                                && !"null".equalsIgnoreCase(codeText))
                        {
                            Toast.makeText(BSView.this, codeText, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                    break;
                case 27:
                    dismissDialog();
                    if (resultCode.equalsIgnoreCase("0"))
                    {
                        try 
                        {
                            response = (ResponseTree) msg.obj;
                            if (response != null)
                            {
                                PersonalLinkParser helper = new PersonalLinkParser();
                                mPersonalLink = helper.parse(response);
                                if(mPersonalLink != null)
                                {
                                    // getLoadUrl returns "" when no link matches, which is taken
                                    // as failure to find a URL.
                                    String url = getLoadUrl();
                                    if (!url.equalsIgnoreCase(""))
                                    {
                                        initView(url);
                                    }
                                    else
                                    {
                                        Toast.makeText(BSView.this, getString(R.string.webview_get_url_fail),Toast.LENGTH_LONG).show();
                                        finish();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                            mErrorDialog = new ErrorDialog(BSView.this);
                            mErrorDialog.showDefaultError();
                            e.printStackTrace();
                        }
                        
                    }
                    else
                    {
                        String codeText = ErrorMessages.getMessage(resultCode);
                        if (codeText != null && !"".equals(codeText.trim())
                                && !"null".equalsIgnoreCase(codeText))
                        {
                            Toast.makeText(BSView.this, codeText, Toast.LENGTH_SHORT).show();
                        }
                        finish();
                    }
                    
                    break;
                case 28:
                    dismissDialog();
                    if (resultCode.equalsIgnoreCase("0"))
                    {
                        try 
                        {
                            response = (ResponseTree) msg.obj;
                            if (response != null)
                            {
                                ChargeLinkInfoParser payHelper = new ChargeLinkInfoParser(response);
                                ChargeLinkInfo commonData = payHelper.parse();
                                if(commonData != null)
                                {
                                    String url = commonData.getUrl();
                                    if (url != null)
                                    {
                                        // fsrc and fee are added only when fsrc is absent: "a/pay"
                                        // becomes "a/pay?fsrc=1&fee=5", "a/pay?x=1" becomes
                                        // "a/pay?x=1&fsrc=1&fee=5" and "a/pay?" becomes
                                        // "a/pay?fsrc=1&fee=5", with the default values.
                                        if (!url.contains("fsrc="))
                                        {
                                            if (!url.contains("?"))
                                            {
                                                url = url + "?fsrc=" + mChargeFsrc;
                                                url = url + "&fee=" + mChargeFee;
                                            }
                                            else  if (!url.endsWith("?"))
                                            {
                                                url = url + "&fsrc=" + mChargeFsrc;
                                                url = url + "&fee=" + mChargeFee;
                                            }
                                            else  if (url.endsWith("?"))
                                            {
                                                url = url + "fsrc=" + mChargeFsrc;
                                                url = url + "&fee=" + mChargeFee;
                                            }
                                        }
                                        initView(url);
                                        // For payment launches the result is set to RESULT_OK as
                                        // soon as the page starts loading, before the user acts on
                                        // it.
                                        if (mPaymentLinkType != -1 )
                                            setResult(BSView.RESULT_OK);
                                     }
                                     else
                                    {
                                        Toast.makeText(BSView.this, getString(R.string.webview_get_url_fail),Toast.LENGTH_LONG).show();
                                        if (mPaymentLinkType != -1 )
                                            setResult(BSView.RESULT_ERROR);
                                        finish();
                                    }
                                }
                            }
                        }
                        catch (Exception e)
                        {
                        	mErrorDialog = new ErrorDialog(BSView.this);
                        	mErrorDialog.showDefaultError();
                            e.printStackTrace();
                        }
                        
                    }
                    else
                    {
                        String codeText = ErrorMessages.getMessage(resultCode);
                        if (codeText != null && !"".equals(codeText.trim())
                                && !"null".equalsIgnoreCase(codeText))
                        {
                            Toast.makeText(BSView.this, codeText, Toast.LENGTH_SHORT).show();
                        }
                        if (mPaymentLinkType != -1 )
                            setResult(BSView.RESULT_ERROR);
                        finish();
                    }
                    
                    break;
                    
            }
        }
        
    };

	/**
	 * Searches from the first '?' or, without one, from the start of the string, since indexOf
	 * treats a negative start as 0; the value runs to the next '&' or the end, and "" means the
	 * keyword was not found.
	 */
	final String getKeywordString(String sourceString, String keyword) {
		int startIndex = 0;
		int endIndex = 0;
		if (sourceString.indexOf("?") != -1) {
			startIndex = sourceString.indexOf("?");
		} else {
			startIndex = -1;
		}
		if (sourceString.indexOf(keyword, startIndex) != -1) {
			startIndex = sourceString.indexOf(keyword, startIndex);
			startIndex += keyword.length();
			endIndex = sourceString.indexOf("&", startIndex);
			if (endIndex != -1) {
				return sourceString.substring(startIndex, endIndex);
			} else {
				return sourceString.substring(startIndex,
						sourceString.length());
			}
		}
		return "";
	}

	// the last personal link matching type (and, for type "0", description) wins
	final String getLoadUrl() {
		String url = "";
		for (int i = 0; i < mPersonalLink.size(); i++) {
			PersonalLink link = (PersonalLink) mPersonalLink.get(i);
			// Types compare ignoring case; for type "0" the description must also contain
			// mPersonalLinkDes, e.g. links (1,a) and (1,b) with type "1" give b's URL.
			if (link.getType().equalsIgnoreCase(mPersonalLinkType)
					&& (!mPersonalLinkType.equalsIgnoreCase("0")
							|| link.getDescription().contains(mPersonalLinkDes))) {
				url = link.getUrl();
			}
		}
		return url;
	}

    final void dismissDialog()
    {
        if(mProgressDialog != null && mProgressDialog.isShowing())
        {
            mProgressDialog.dismiss();
        }
    }
    
	protected void onCreate(Bundle savedInstanceState) 
    {
		// Must run before the content view is set, which happens later in this method.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		// only one instance may be open at a time
		if (mSelf != null && mSelf != this) {
			// The result is set on this new activity, and the older instance is finished and
			// unlinked before this one takes its place in mSelf.
			setResult(RESULT_CANCEL);
			mSelf.finish();
			mSelf = null;
		}
		mSelf = this;
        NetworkChecker netchecker = NetworkChecker.getInstance(this);
		// finish() does not return early, so without a network the layout below is still built and
		// the request still sent before the activity closes.
		if (!netchecker.isNetworkAvailable()) 
        {
			setResult(RESULT_CANCEL);
			finish();
        }
        status = 1;
		initDialog();
		// The MaskingImageView is added after the page content, so it is drawn on top of it.
		FrameLayout fl = new FrameLayout(this);
		mPageContentLayout = new LinearLayout(this);
		mPageContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout
				.setBackgroundResource(R.color.BS_Page_Background);
		MaskingImageView imageview = new MaskingImageView(this);
		fl.addView(mPageContentLayout);
		fl.addView(imageview);
		this.setContentView(fl);
		// Intent extras must be read before the direct-or-request choice below, which depends on
		// mDirectLoading and the link types.
		getIntentData();

        // A missing or empty LOADING_URL_TAG on the direct path shows a toast and closes instead.
        if (mDirectLoading)
        {
            if (getIntent().getStringExtra("LOADING_URL_TAG") != null
                    && !getIntent().getStringExtra("LOADING_URL_TAG").equalsIgnoreCase(""))
            {
                initView(getIntent().getStringExtra("LOADING_URL_TAG"));
            }
            else
            {
                Toast.makeText(this, getString(R.string.webview_get_url_fail), Toast.LENGTH_LONG).show();
                finish();
            }
        }
        else
        {
            sendRequest();
        }
		// mWebView is only set here when the direct path already ran initView.
		registerSkinView(mProgressDialog);
		registerSkinView(mWebView);

	}

	private void getIntentData() {
		mBlockId = getIntent().getStringExtra("blockID");
		mLinkType = getIntent().getIntExtra("LINK_TYPE", -1);
		mWeiboList = getIntent().getStringExtra("WEIBO_LIST_TAG");
		mPersonalLinkType = getIntent().getStringExtra("PERSONAL_LINK_TYPE");
		mPersonalLinkDes = getIntent().getStringExtra(
				"PERSONAL_LINK_DESCRIPTION");
		mReturnBackActivity = getIntent().getStringExtra(
		"CONTINUE_SHARE_TAG");

        mContent = getIntent().getStringExtra("CONTENT_TAG");
        mContentID = getIntent().getStringExtra("CONTENT_ID_TAG");
        mBookName = getIntent().getStringExtra("BOOKNAME_TAG");
        mPaymentLinkType = getIntent().getIntExtra("PAYMENT_LINK_TYPE", -1);
        mStyle = getIntent().getIntExtra("style", 0);
        mDirectLoading = getIntent().getBooleanExtra("DIRECT_LOADING_TAG",
                false);
        mChannel = getIntent().getStringExtra("CHANGE_TITLE");
        mClassName = getIntent().getStringExtra("BIND_FROM_TAG");
        // These defaults, 1 and 5, apply whenever the caller sets no charge extras.
        mChargeFsrc = getIntent().getIntExtra("CHARGE_FSRC", 1);
        mChargeFee = getIntent().getIntExtra("CHARGE_FEE", 5);
	}

	/**
	 * getInstance().getHandler() of the named screen (comment, share or recommend), or null when
	 * it is not running. The screens are named rather than imported, so that this page builds
	 * without them.
	 */
	public static Handler runningScreenHandler(String className) {
		// Any failure, whether the class or a method is missing or the cast does not fit, returns
		// null, as does a null getInstance() result.
		try {
			Object screen = Class.forName(className).getMethod("getInstance").invoke(null);
			return screen == null ? null : (Handler) screen.getClass().getMethod("getHandler").invoke(screen);
		} catch (Exception e) {
			return null;
		}
	}

	public WebViewBarImplBlock getBar() {
		return mWebViewBar;
	}

	/**
	 * Returns the shared array itself; each initView call replaces it with a new one-element
	 * array.
	 */
	public static String[] getInitPageArray() {
		return sInitPages;
	}

	/** Shows or hides the bar's back button. */
	public void setNavBackButtonVisibility(boolean visible) {
		if (mWebViewBar != null) {
			mWebViewBar.getBack().setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
		}
	}

	/**
	 * Each call builds a new web view, toolbar and progress bar and appends them to
	 * mPageContentLayout, so the vertical layout puts the toolbar above a frame in which the
	 * progress bar overlays the page.
	 */
	final void initView(String url)
    {
		mWebView = new JSWebView(this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT,
				ViewGroup.LayoutParams.FILL_PARENT));
		mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		mWebView.setJsObserver(this);
		mWebViewBar = new WebViewBarImplBlock(this, mWebView, mClassName);
		registerSkinView(mWebViewBar);
		mProgressBar = new ProgressBarImplBlock(this, mWebView);
		
        boolean isPortrait = ScreenInfo.getInstance().isPortrait;
		FrameLayout webLayout = new FrameLayout(this);
		webLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));
		webLayout.addView(mWebView);
		webLayout.addView(mProgressBar.getProgressBar());
		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(webLayout);
        // The timer is armed before loadUrl, so a page that never reports a start is still stopped
        // after the delay.
        startTimeoutTimer();
		sInitPages = new String[] { url };
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(mWebViewClient);
	}

	private void initDialog()
	{
		// Cancelling the loading dialog, for instance with back while a request is pending, closes
		// the activity.
		mProgressDialog = new LoadingDialog(BSView.this, false);
		mProgressDialog.prepare();
		mProgressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
		{

			public void onCancel(DialogInterface dialog) {
				finish();
			}
		});
	}

	
	/**
	 * Stops any pending timeout and clears the web view's HTTP cache and cookies before dropping
	 * it, then marks status 0.
	 */
	public void onDestroy() 
    {
		super.onDestroy();
        stopTimeoutTimer();
		if (mWebView != null) {
			mWebView.clearHTTPCache();
			mWebView.clearCookies(this);
			mWebView = null;
		}
		status = 0;
	}

	/**
	 * Only one request is sent, chosen in a fixed order: weibo list, personal link, link type,
	 * then payment link type; with none of them set the page closes.
	 */
	final void sendRequest() 
    {
        mIsCancel = false;
        mProgressDialog.show();
        Bundle b = new Bundle();
        
        if (mWeiboList != null)
        {
            WeiboLinkPresenter request = new WeiboLinkPresenter(mSelf, mHandler);
            b.putString("type", mWeiboList);
            request.sendRequest(b);
        }
        else if (mPersonalLinkType != null)
        {
            PersonalLinkPresenter request = new PersonalLinkPresenter(mSelf,
                    mHandler);
            request.sendRequest((Bundle) null);
        }
        else if (mLinkType != -1)
        {
            LinkPresenter request = new LinkPresenter(mSelf, mHandler);
            b.putInt("type", mLinkType);
            b.putString("objectId", mBlockId);
            request.sendRequest(b);
        }
        else if (mPaymentLinkType != -1)
        {
            // Payment links use the same presenter as plain links but with the payment type and no
            // objectId.
            LinkPresenter request = new LinkPresenter(mSelf, mHandler);
            b.putInt("type", mPaymentLinkType);
            b.putString("objectId", null);
            request.sendRequest(b);
        }
        else
        {
            dismissDialog();
            finish();
        }
    }

    /**
     * Back is consumed on key down and only recorded; all action happens on key up, so back never
     * walks the web view history here.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			if (event.getAction() == KeyEvent.ACTION_DOWN && event.getKeyCode()== KeyEvent.KEYCODE_BACK) {
				mIsKeyDown = true;
			} 
			handled = true;
			break;
		default: {
			handled = super.onKeyDown(keyCode, event);
			break;
		}
		}
		return handled;
	}
	public boolean onKeyUp(int keyCode, KeyEvent msg) 
    {
		boolean handled = true;
		if (msg.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& msg.getAction() == KeyEvent.ACTION_UP)
        {
			if (mIsKeyDown)
            {
                mIsKeyDown = false;
                // Reopens the share screen with the same extras this page received so the user
                // returns to it.
                if ("CONTINUE_SHARE_TAG".equals(mReturnBackActivity))
                {
                    Intent intent = new Intent().setClassName(this, "com.obletec.bplusc.reader.ui.ShareWeiboActivity");
                    //添加返回键回到微享界面
                    intent.putExtra("WEIBO_LIST_TAG", mWeiboList);
                    intent.putExtra("CONTENT_TAG", mContent);
                    intent.putExtra("CONTENT_ID_TAG", mContentID);
                    intent.putExtra("BOOKNAME_TAG", mBookName);
                    intent.putExtra("style", mStyle);
                    startActivity(intent);
                    // The named screen gets the bind info request only if it is running, since
                    // runningScreenHandler returns null otherwise.
                    if(mClassName != null){
                    	Handler handler = null;
                    	if(mClassName.equalsIgnoreCase(FROM_COMMENT_TAG)){
                    		handler = runningScreenHandler("com.obletec.bplusc.reader.ui.CommentIssue");
                    	}
                    	else if(mClassName.equalsIgnoreCase(FROM_SHARE_TAG))
                    	{
                    		handler = runningScreenHandler("com.obletec.bplusc.reader.ui.ShareWeiboActivity");
                    	}
                    	else if(mClassName.equalsIgnoreCase(FROM_RECOMMEND_TAG))
                    	{
                    		handler = runningScreenHandler("com.obletec.bplusc.reader.RecommendBook");
                    	}
                    	
                    	if(handler != null){
                        	Bundle bundle = new Bundle();
                        	HashMap<String, String> headers = new HashMap<String, String>();
                        	// The request carries the logged-in msisdn as a header, and its reply
                        	// goes to the other screen's handler, not to this page.
                        	headers.put("x-obletec-msisdn", LoginManager.getInstance(this).getMsisdn());
                        	bundle.putSerializable("hesders", headers);
                        	 
                        	BindInfoPresenter request = new BindInfoPresenter(this,handler);
                        	request.sendRequest(bundle);
                    	}
                    }
                }
                // Payment launches report RESULT_OK when left with back; others keep whatever
                // result was set earlier.
                if( mPaymentLinkType != -1 )
                    setResult(RESULT_OK);
                finish();
            }
        } 
		else 
        {
			handled = super.onKeyUp(keyCode, msg);
		}
		return handled;
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with onResume, which enables the web view's platform notifications again while
		// this page is in front.
		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView.enablePlatformNotifications();
	}
	public int status(){
		return status;
	}
	
	/**
	 * Schedules a single TimeoutTask only when none is pending, so repeated page starts do not
	 * restart the delay.
	 */
	final void startTimeoutTimer() 
    {
	    if (mTimer == null)
	    {
            mTimer = new Timer();
            mTimeoutTask = new TimeoutTask(this);
            mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
        }
    }

    /**
     * Synchronized because callers can race on mTimer; a cancelled Timer cannot be reused, so
     * clearing it lets the next start build a new one.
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
    
    /**
     * Sets RESULT_CONTINUEAFTERCHARGE and closes, telling the caller to go on with its task after
     * charging.
     */
    public void contibueTasksAfterCharge() 
    {
        setResult(RESULT_CONTINUEAFTERCHARGE);
        finish();
    }

    // posts the timeout to the UI thread
    static class TimeoutTask extends TimerTask
    {
        /**
         * Holds the activity until the task runs or its Timer is cancelled.
         */
        private final BSView mView;

        TimeoutTask(BSView view)
        {
            mView = view;
        }

        @Override
        public void run()
        {
            // Runs on the Timer's thread, so it only sends a message and leaves stopping the load
            // to mTimeoutHandler.
            mView.mTimeoutHandler.sendEmptyMessage(0);
        }
    }
}
