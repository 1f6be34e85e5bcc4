/*
 * An activity that loads a web page from the URL intent extra into a script-enabled web view
 * wrapped in a pull-to-refresh view. It adds an optional title bar, a panel menu on the Menu key,
 * and contact-picker results sent on to the page. onCreate reads the URL, builds the views and
 * loads only when the network is up. ReaderWebViewClient drives the refresh indicator and clears
 * finishOnNetworkError after the first finished page, so later failures only show a toast instead
 * of closing the reader. Pull-to-refresh and menu item 0 both reload bypassing the cache, and Back
 * closes the reader on key up after a matching key down.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BPlusCWebView;
import com.obletec.bplusc.web.JSWebView;
import com.melderio.client.R;

import java.util.ArrayList;

public class MnPaperRichReader extends CMActivity implements
		PullRefreshListener {

	String title;
	private String url;

	JSWebView webView;
    private RelativeLayout readonlineLayout;
    private CenterMenuItem menuData;

    private WindowManager windowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    CenterMenuPanel menuPopup;
    private boolean backPressed = false;
    /**
     * True until a page finishes loading; while it is true, a missing network or a load error
     * finishes the activity.
     */
    boolean finishOnNetworkError = true;
	LoadingDialog loadingDialog;
    private PullRefreshView pageLayout;
    LinearLayout titleBar = null;
    /**
     * Set from the URL: false when it contains viewnews_paper, true otherwise.
     */
    boolean titleBarVisible = false;
    private FrameLayout contentFrame;
    private MnPaperReaderToolbar toolbar;
    
    public final void reloadPage() {
    	// No-cache mode forces the reload from the network; the mode stays until the next
    	// loadUrlIfNetworkAvailable sets cache-else-network.
    	webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
    	webView.reload();
    }
    private void loadUrlIfNetworkAvailable(String url) {
		// When offline, the method shows a hint and drops any loading indicator. It then leaves if
		// no page has loaded yet, or else stops loading and keeps the current page.
		if (!NetworkChecker.getInstance(this).isNetworkAvailable()) {
			Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			if (loadingDialog != null) {
	    		if (loadingDialog.isShowing()) {
	    			loadingDialog.dismiss();
	    		}
	    	}
	    	setPageLoading(false);
			if(finishOnNetworkError) {
				finish();
			}
			else {
				webView.stopLoading();
			}
		} else {
			// With a network, the cache is used first and the network only for what is not cached.
			webView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
			webView.loadUrl(url);
		}
		
	}
    
	private void parseUrlFromIntent() {
		// A missing or empty URL extra finishes the activity.
		if (getIntent().getStringExtra("URL") == null || getIntent().getStringExtra("URL").length() <= 0) {
			finish();
		}
		else {
			url = getIntent().getStringExtra("URL");
			if (url != null) {
	    		titleBarVisible = url.contains("viewnews_paper") ? false : true;
	    	}
		}
	}
    public final void setPageLoading(boolean loading) {
		if (pageLayout != null) {
			pageLayout.setRefreshing(loading);
		}
	
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
			// Any earlier panel reference is dropped, so every Menu press builds a fresh panel
			// from freshly initialized menu data.
			if (menuPopup != null) {
				menuPopup = null;
			}
			if (menuPopup == null) {
				initMenuData();
				menuPopup = new CenterMenuPanel(this, menuData.getIconIds(), 
						menuData.getLabelIds(), menuData.getItemIds());
				menuPopup.setVisibility(View.VISIBLE);
				windowManager = getWindowManager();
				menuPopup.setWindowManager(windowManager);
				menuLayoutParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(this), 
						WindowManager.LayoutParams.WRAP_CONTENT, 
						0, 0, 
						WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
						WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER, 
						PixelFormat.TRANSPARENT);
				menuLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
				menuPopup.setOnMenuClickListener(menuClickListener);
			}
			// The panel is added to the window only when it is not already attached, so it is
			// never added twice.
			if (menuPopup.getParent() == null) {
				windowManager.addView(menuPopup, menuLayoutParams);
			}
			// The Menu key press is consumed here and not passed on.
			return true;
		} else {
			return super.dispatchKeyEvent(event);
		}
	}
	private void initMenuData() {
		menuData = new CenterMenuItem();
		menuData.setMenuType(77);
	}
	protected View.OnClickListener menuClickListener = new MenuClickListener(this);
    
    @Override
	public boolean dispatchTouchEvent(MotionEvent event) {
    	return super.dispatchTouchEvent(event);
	}
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);
      switch (requestCode) {
      			// Request codes 1 and 2 are treated alike: on RESULT_OK the picked name and number
      			// go to the page as a two-item list, name first, with the addContact action; other
      			// results are ignored.
      			case 1:
      			case 2:
      				switch (resultCode) {
      					case RESULT_OK:
      						ArrayList<String>	arrData = new ArrayList<String>();

      						String strName = data.getStringExtra("PICKER_CONTACT_NAME");
      						String strMobileNumber = data.getStringExtra("PICKER_CONTACT_NUMBER");
      				       	arrData.add( strName );
      				        arrData.add( strMobileNumber );
    				        webView.submitToServer( BPlusCWebView.Actions.addContact, arrData );
      					}
      					break;
      }
    }
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before the content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		super.onCreate(savedInstanceState);

		parseUrlFromIntent();

		setContentView(R.layout.mn_paper_readonline);
		readonlineLayout = (RelativeLayout) findViewById(R.id.readonline_layout);
		toolbar = (MnPaperReaderToolbar) readonlineLayout
				.findViewById(R.id.readerToolbar);
		toolbar.setVisibility(View.GONE);
		titleBar = (LinearLayout)findViewById(R.id.titlebar);
		// The title is taken from the URL and shown in the inherited title text view.
		title = JSWebView.getTitleInUrl(url);
		mTitleTextView.setText(title);
		if (titleBarVisible) {
			titleBar.setVisibility(View.VISIBLE);
		} else {
			titleBar.setVisibility(View.GONE);
		}
		contentFrame = (FrameLayout) readonlineLayout
				.findViewById(R.id.simple_page_content_frameLayout);
		webView = new ReaderWebView(this, MnPaperRichReader.this);
		webView.setLayoutParams(new FrameLayout.LayoutParams(
				LinearLayout.LayoutParams.FILL_PARENT,
				LinearLayout.LayoutParams.FILL_PARENT));
		webView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
		ResourceInitializer.getInstance();
		boolean hasInited = ResourceInitializer.initialized;
		// The pull-to-refresh view wraps the web view and reports pulls to this activity through
		// pullRefreshStart.
		pageLayout = new PullRefreshView(MnPaperRichReader.this, webView, this);
		contentFrame.addView(pageLayout);
		webView.setVisibility(View.VISIBLE);
		webView.setWebViewClient(new ReaderWebViewClient(MnPaperRichReader.this));

		loadingDialog = new LoadingDialog(this, false);

		LoadingDialog.prepare();
		// Cancelling the dialog stops the page load and the refresh indicator.
		loadingDialog.setOnCancelListener(new LoadingListener(this));

		loadUrlIfNetworkAvailable(url);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the HTTP cache and cookies, then drops the web view so that later callbacks such
		// as LoadingListener see null.
		JSWebView.clearHTTPCache();
		webView.clearCookies(getApplicationContext());
		webView = null;
		if (loadingDialog != null) {
			if (loadingDialog.isShowing()) {
				loadingDialog.dismiss();
			}
			loadingDialog = null;
		}
    	setPageLoading(false);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back presses are consumed on key down and only remembered; the activity finishes on
			// the matching key up.
			if (event.getAction() == KeyEvent.ACTION_DOWN)
				backPressed = true;
			return true;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			// Finishing needs a down seen first, so a back key up without a prior down in this
			// activity is ignored.
			if (event.getAction() == KeyEvent.ACTION_UP && backPressed) {
				backPressed = false;
				finish();
			}
		} else {
			return super.onKeyUp(keyCode, event);
		}
		return true;
	}
    
    @Override
	protected void onNewIntent(Intent intent) {
    	 super.onNewIntent(intent);
    	 // The new intent replaces the old one so parseUrlFromIntent reads its URL; the current
    	 // page is stopped and cleared before the new load.
    	 setIntent(intent);	
		 parseUrlFromIntent();
    	 if (titleBarVisible) {
    		 titleBar.setVisibility(View.VISIBLE);
    	 } else {
    		 titleBar.setVisibility(View.GONE);
    	 }
    	 
    	 webView.stopLoading();
    	 webView.clearView();
    	 loadUrlIfNetworkAvailable(url);
	}
    
    @Override
    protected void onPause()
    {
    	super.onPause();
         // Platform notifications for web views are switched off while paused and back on when
         // resumed.
         WebView.disablePlatformNotifications();
    }

    @Override
    protected void onResume()
    {
    	super.onResume();
    	WebView.enablePlatformNotifications();
    }

	@Override
	public void pullRefreshStart() {
		reloadPage();
	}
	

	/** A page load: the loading state shown while it runs; a failed first load leaves the reader. */
	static final class ReaderWebViewClient extends android.webkit.WebViewClient {
		private final MnPaperRichReader reader;

		ReaderWebViewClient(MnPaperRichReader reader) {
			this.reader = reader;
		}

		@Override
		public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			// Shows the refresh indicator for every page start, including reloads.
			reader.setPageLoading(true);
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			reader.setPageLoading(false);
			if (reader.loadingDialog != null && reader.loadingDialog.isShowing()) {
				reader.loadingDialog.dismiss();
			}
			// After the first finished page, network problems no longer close the reader.
			reader.finishOnNetworkError = false;
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			reader.setPageLoading(false);
			Toast.makeText(reader, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			// Only a failure before any page has finished closes the reader; later errors just
			// show the hint.
			if (reader.finishOnNetworkError) {
				reader.finish();
			}
		}
	}

	/** Cancelling the loading stops the page. */
	static final class LoadingListener implements android.content.DialogInterface.OnCancelListener {
		private final MnPaperRichReader reader;

		LoadingListener(MnPaperRichReader reader) {
			this.reader = reader;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			// The web view is null after onDestroy, so the stop is skipped then.
			if (reader.webView != null) {
				reader.webView.stopLoading();
			}
			reader.setPageLoading(false);
		}
	}

	/** The menu: 0 reloads the page, 1 leaves. */
	static final class MenuClickListener implements View.OnClickListener {
		private final MnPaperRichReader reader;

		MenuClickListener(MnPaperRichReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			if (reader.menuPopup != null) {
				// The panel is dismissed before the chosen action runs.
				reader.menuPopup.dismiss();
			}
			// The clicked item's tag is read as an int through its string form.
			switch (Integer.parseInt(String.valueOf(v.getTag()))) {
			case 0:
				reader.reloadPage();
				break;
			case 1:
				reader.finish();
				break;
			default:
				break;
			}
		}
	}
}
