/*
 * Hosts a single WebView screen that opens the URL passed in the launching intent and routes every
 * navigation through loadUrl, so each load restarts a timer that drives the progress bar overlay.
 * The WebViewClient stops that timer when a page finishes, fails, or loads a resource the
 * UrlChecker accepts, and it swaps in a local error page on load or SSL errors. It also keeps the
 * toolbar's back and forward buttons in step with the WebView history. A broadcast receiver,
 * registered in onCreate and unregistered in onDestroy, reloads the page or reloads the stored
 * success URL with cookies cleared. The back key is handed to page script instead of closing the
 * activity.
 */
package com.obletec.bplusc.web;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.web.controls.ProgressBarImplBlock;
import com.obletec.bplusc.web.controls.WebViewBarImplBlock;
import com.melderio.client.R;

import java.util.Timer;
import java.util.TimerTask;

public class ExternalWebPage extends CMActivity {
	/**
	 * Result code set in onCreate, so the caller receives it whenever this activity finishes.
	 */
	public static final int EXTERNAL_WEBPAGE_FINISHED = 2;
	/**
	 * Set by the first onPageFinished and never cleared; until then the back key closes the
	 * activity instead of calling page script.
	 */
	boolean mHasEverSucceeded = false;

	private String mUrl;
	/**
	 * Points at the live activity from onCreate to onDestroy, and is null outside that span.
	 */
	private static ExternalWebPage mSelf;

	JSWebView mWebView;
	private LinearLayout mPageContentLayout;
	private ProgressBarImplBlock mProgressBar;

	private Timer mTimer;

	/**
	 * Delay in milliseconds (45 s) before the scheduled TimeoutTask runs.
	 */
	private final int TIME_OUT_DELAY = 45 * 1000;

	private ExternalWebPage.TimeoutTask mTimeoutTask;
	WebViewBarImplBlock mWebViewBar;
	/**
	 * Lets onKeyUp act only on a back press whose key-down reached this activity.
	 */
	private boolean mIsKeyDown = false;

	public static ExternalWebPage Instance() {
		return mSelf;
	}

	WebViewClient mWebViewClient = new WebViewClient() {

		@Override
		public void onLoadResource(WebView view, String url) {
			// A resource the UrlChecker accepts counts as the end of loading even before
			// onPageFinished.
			if (UrlChecker.isLoadFinishedUrl(url))
				stopTimeoutTimer();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			mHasEverSucceeded = true;
			stopTimeoutTimer();

			// The back and forward buttons get both a drawable and an enabled flag from the
			// WebView's current history after each page.
			if (view.canGoBack()) {
				mWebViewBar.getBack().setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_normal));
				mWebViewBar.setBackable(true);
			} else {
				mWebViewBar.getBack().setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_left_none));
				mWebViewBar.setBackable(false);
			}

			if (view.canGoForward()) {
				mWebViewBar.getForward().setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_right_normal));
				mWebViewBar.setForwardable(true);
			} else {
				mWebViewBar.getForward().setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.browser_button_right_none));
				mWebViewBar.setForwardable(false);
			}
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			// A page containing about:blank closes the activity instead of loading.
			if (url.contains("about:blank")) {
				finish();
			} else
				startTimeoutTimer();
		}

		@Override
		public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
			String errorUrl = "error.html";
			// The night skin swaps in error_night.html; both versions are read from assets and
			// shown under the error.html base URL.
			if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
				errorUrl = "error_night.html";
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
			        ExternalWebPage.this, errorUrl), "text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

			stopTimeoutTimer();
		}

		@Override
		public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
			// cancel() aborts the failed secure load before the local error page is shown.
			handler.cancel();
			String errorUrl = "error.html";
			if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
				errorUrl = "error_night.html";
			view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
			        ExternalWebPage.this, errorUrl), "text/html", "utf-8", null);
			view.setBackgroundColor(getResources().getColor(R.color.background_color_oct));

			stopTimeoutTimer();
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Everything after "sms:" becomes the target, so "sms:123" opens an SMS composer for
			// "smsto:123"; if no app handles it, nothing happens.
			if (url.indexOf("sms:") != -1) {
				String phoneNum = url.substring(url.indexOf("sms:") + 4);
				Uri uriSMSURI = Uri.parse("smsto:" + phoneNum);
				Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, uriSMSURI);
				try {
					startActivity(intent);
				} catch (android.content.ActivityNotFoundException e) {
					// 没有可处理短信的应用
				}
			} else if (url.contains("tel:")) {
			} else {
				// URLs on this host get the local error page instead of loading.
				if (url.contains("http://m.portal.example")) {
					String errorUrl = "error.html";
					if (AppSettings.getSkinName().equals("com.renvilia.reader.skin.night"))
						errorUrl = "error_night.html";
					view.loadDataWithBaseURL("file:///android_asset/error.html", ErrorMessages.readAssetFile(
					        ExternalWebPage.this, errorUrl), "text/html", "utf-8", null);
				} else {
					// Other links go through loadUrl so they restart the timer and use cache-first
					// loading.
					loadUrl(url, false);
				}
			}
			// Returning true for every URL stops the WebView from loading anything itself, so tel:
			// links are dropped.
			return true;
		}
	};

	Handler mTimeoutHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			// What 1 falls through to what 0, so it resets the bar and then sets its progress from
			// arg1; TimeoutTask only sends what 0.
			case 1:
				mProgressBar.reset();
			case 0:
				mProgressBar.setProgress(msg.arg1);
				break;
			}
		}
	};

	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			if ("WEB_VIEW_REFRESH_ACTION_com.melderio.client".equals(intent.getAction())) {
				// A pending login flag consumes one refresh broadcast without reloading; a session
				// timeout reloads the stored success URL with cookies and cache bypassed, if that
				// URL is not empty, and anything else reloads the current page.
				if (mWebView.mLoginB) {
					mWebView.mLoginB = false;
				} else if (mWebView.sessionOut) {
					mWebView.sessionOut = false;
					if (mWebView.getSuccessUrl() != null
					        && !mWebView.getSuccessUrl().equalsIgnoreCase("")) {
						loadUrl(mWebView.getSuccessUrl(), true);
					}
				} else
					mWebView.reload();
			}
		}
	};

	private void initData() {
		mUrl = getIntent().getStringExtra("LOADING_URL_TAG");
		IntentFilter intentFilter = new IntentFilter("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
		// Pairs with unregisterReceiver in onDestroy.
		registerReceiver(mReceiver, intentFilter);
	}

	private void initView() {
		FrameLayout layoutBg = new FrameLayout(ExternalWebPage.this);

		mPageContentLayout = new LinearLayout(ExternalWebPage.this);
		mPageContentLayout.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mPageContentLayout.setOrientation(LinearLayout.VERTICAL);
		mPageContentLayout.setBackgroundResource(R.color.BS_Page_Background);

		// 初始化WebView
		mWebView = new JSWebView(ExternalWebPage.this);
		mWebView.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		mWebView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

		mWebView.setWebViewClient(mWebViewClient);

		mWebViewBar = new WebViewBarImplBlock(ExternalWebPage.this, mWebView);
		registerSkinView(mWebViewBar);
		mProgressBar = new ProgressBarImplBlock(ExternalWebPage.this, mWebView);

		// The progress bar is added after the WebView, so it draws on top of the page.
		FrameLayout rotateLayout = new FrameLayout(ExternalWebPage.this);
		rotateLayout.setLayoutParams(new ViewGroup.LayoutParams(
		        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
		rotateLayout.addView(mWebView);
		rotateLayout.addView(mProgressBar.getProgressBar());

		ResourceInitializer.getInstance();
		boolean nightMode = ResourceInitializer.initialized;
		mPageContentLayout.addView(mWebViewBar.getWebViewBar());
		mPageContentLayout.addView(rotateLayout);

		// Added last, so the mask covers the whole content layout.
		MaskingImageView mask = new MaskingImageView(ExternalWebPage.this);
		layoutBg.addView(mPageContentLayout);
		layoutBg.addView(mask);

		this.setContentView(layoutBg);

		// First load; it needs mUrl from initData, so initData must run first.
		loadUrl(mUrl, false);
	}

	final void loadUrl(String url, boolean deleteCookies) {
		// mWebView is null before initView and after onDestroy, and then nothing is loaded.
		if (mWebView == null) {
			return;
		}

		startTimeoutTimer();

		// Cookies cleared means no cache at all; otherwise cached content is preferred over the
		// network.
		if (deleteCookies) {
			mWebView.clearCookies(mSelf);
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		} else {
			mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		}
		mWebView.loadUrl(url);

	}

	final void startTimeoutTimer() {
		// The guard means repeated starts do not reschedule while a timer is pending, so the delay
		// counts from the first start since the last stop.
		if (mTimer == null) {
			mTimer = new Timer();
			mTimeoutTask = new TimeoutTask();
			mTimer.schedule(mTimeoutTask, TIME_OUT_DELAY);
		}
	}

	final synchronized void stopTimeoutTimer() {
		if (mTimer != null) {
			// A cancelled Timer cannot be scheduled again, so it is dropped here and
			// startTimeoutTimer builds a new one.
			mTimer.cancel();
			mTimer.purge();
			mTimer = null;
		}
	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The title feature must be requested before any content view is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mSelf = this;
		initData();
		initView();
		setResult(EXTERNAL_WEBPAGE_FINISHED);

		registerSkinView(mWebView);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops refresh broadcasts from reaching this activity once it is destroyed.
		unregisterReceiver(mReceiver);
		stopTimeoutTimer();
		if (mWebView != null)
			mWebView = null;
		mSelf = null;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_MENU:
			return true;
		case KeyEvent.KEYCODE_BACK:
			mIsKeyDown = true;
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// Without network, or before any page has finished, finish() is requested, but execution
		// still goes on to inject the back-press script.
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && mIsKeyDown) {
			mIsKeyDown = false;
			NetworkChecker networkChecker = NetworkChecker.getInstance(this);
			if (!networkChecker.isNetworkAvailable()) {
				finish();
			}
			if (!mHasEverSucceeded) {
				finish();
			}

			String jsCommand = mWebView
			        .getJavaScript("c2b_pressGoBack.js");
			mWebView.loadUrl("javascript:" + jsCommand);
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Paired with enablePlatformNotifications in onResume.
		WebView.disablePlatformNotifications();
	}

	@Override
	protected void onResume() {
		super.onResume();
		WebView.enablePlatformNotifications();
	}

	@Override
	public void onStart() {
		super.onStart();

		overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
	}

	/**
	 * Moves the bar toward a ceiling of 95 in steps of ceil(delta / count).
	 */
	private class TimeoutTask extends TimerTask {
		private int mCurProgress = 0;

		@Override
		public void run() {
			int delta = 95 - mCurProgress;
			// 45000 / 80 gives count 562, so the first run from 0 gives delta 95 and a step of (95
			// + 561) / 562 = 1.
			int count = TIME_OUT_DELAY / 80;
			if (delta > 0) {
				// The rounding-up division keeps every step at least 1 while delta is positive,
				// and the clamp below keeps the value at 95 or less.
				mCurProgress += (delta + count - 1) / count;
				if (mCurProgress >= 95) {
					mCurProgress = 95;
				}
				Message referMessage = Message.obtain();
				referMessage.what = 0;
				referMessage.arg1 = mCurProgress;
				// Posted to the handler so the bar is updated from the handler's thread rather
				// than the timer thread.
				mTimeoutHandler.sendMessage(referMessage);
			}
		}
	}

}
