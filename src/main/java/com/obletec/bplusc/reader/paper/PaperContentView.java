/*
 * Hosts a newspaper page in a web view and turns gestures, script calls and page loads into reader
 * actions. A long enough horizontal fling turns the page, and a vertical one toggles the tool bar
 * through the navigation listener. The page's script reports its neighbour addresses through
 * PaperBridge, and these are passed on on the main thread. PaperClient opens article links from a
 * download's contents page and updates the reader's state and title after each load.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.obletec.bplusc.reader.paper.pic.MnPaperPicture;

import java.util.HashMap;

/**
 * 报纸阅读器的正文页面：页面告知前后两页的地址，左右滑动翻页，上下滑动显示/隐藏工具条；
 * 下载的报纸从目录页打开文章，图片栏目打开看图
 */
public class PaperContentView extends PaperWebView {

	private final PaperNavigationListener navigationListener;
	private final MnPaperReader reader;
	private final GestureDetector gestureDetector;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public PaperContentView(Context context, PaperNavigationListener navigationListener, MnPaperReader reader) {
		super(context);
		this.navigationListener = navigationListener;
		this.reader = reader;
		addJavascriptInterface(new PaperBridge(), "paper");
		setWebViewClient(new PaperClient());
		gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				if (e1 == null || e2 == null) {
					return false;
				}
				// The threshold is the screen width times flipRatio: with a 1080 px screen and a
				// ratio of 0.25, a fling must move more than 270 px.
				float distance = PaperUrlUtil.getDisplayMetrics(getContext()).widthPixels * flipRatio;
				float dx = e2.getX() - e1.getX();
				float dy = e2.getY() - e1.getY();
				// Horizontal counts only when it is the larger movement: dx -400 with dy 120 goes
				// to the next page, while dx 100 with dy 400 toggles the tool bar.
				if (Math.abs(dx) > Math.abs(dy) && Math.abs(dx) > distance) {
					if (dx < 0) {
						PaperContentView.this.navigationListener.goNextPage();
					} else {
						PaperContentView.this.navigationListener.goPrevPage();
					}
					return true;
				}
				if (Math.abs(dy) > distance) {
					// down shows the tool bar, up hides it
					PaperContentView.this.navigationListener.toggleToolbar(dy < 0);
					return true;
				}
				return false;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector's result is ignored and the event still reaches the web view, so scrolling
		// and taps keep working.
		gestureDetector.onTouchEvent(event);
		return super.onTouchEvent(event);
	}

	/** The pictures of a newspaper open in the picture viewer; the rest as any page. */
	@Override
	public void onCallBack(Actions action, HashMap callbackInfo) {
		if (action != Actions.startPicReader) {
			super.onCallBack(action, callbackInfo);
			return;
		}
		Intent intent = new Intent(getContext(), MnPaperPicture.class);
		// String.valueOf turns a missing key into "null", which parses as false and takes the URL
		// branch.
		if (Boolean.parseBoolean(String.valueOf(callbackInfo.get("isLocal")))) {
			intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
			intent.putExtra("IMAGE_GROUP", (String) callbackInfo.get("source"));
		} else {
			intent.putExtra("URL", (String) callbackInfo.get("URL"));
		}
		getContext().startActivity(intent);
	}

	/** What newspaper pages call as "paper": the addresses of the pages around them. */
	final class PaperBridge {

		/**
		 * Script interface calls arrive off the main thread, so the listener is called through
		 * mainHandler.
		 */
		@JavascriptInterface
		public void deliveryNext(final String url, final String nextUrl, String shareUrl, String picUrl, String sr,
				String ids) {
			final PaperInfo info = new PaperInfo(nextUrl, shareUrl, picUrl, sr, ids);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					navigationListener.onNextUrlDelivered(url, nextUrl, info);
				}
			});
		}

		@JavascriptInterface
		public void deliveryPrev(final String url, final String prevUrl, String shareUrl, String picUrl, String sr,
				String ids) {
			final PaperInfo info = new PaperInfo(prevUrl, shareUrl, picUrl, sr, ids);
			mainHandler.post(new Runnable() {
				@Override
				public void run() {
					navigationListener.onPrevUrlDelivered(url, prevUrl, info);
				}
			});
		}
	}

	/** Page loads: the reader's state, title and dialogs follow them; article links of a download open the article. */
	final class PaperClient extends WebViewClient {

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			// Needs a reader data source. Returning true keeps the web view from loading the link
			// itself; other addresses return false and load normally.
			if (url != null && url.startsWith(ChapterListHtmlBuilder.CHAPTER_LINK) && reader.dataSource != null) {
				reader.readerStatus = ReaderStatus.EWaitingData;
				reader.dataSource.loadChapter(Uri.decode(url.substring(ChapterListHtmlBuilder.CHAPTER_LINK.length())),
						1000);
				return true;
			}
			return false;
		}

		@Override
		public void onPageStarted(WebView view, String url, Bitmap favicon) {
			super.onPageStarted(view, url, favicon);
			reader.hidePopups();
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
			reader.dismissDialogs();
			// Every finished load resets the reader to idle and not loading, whatever started it.
			reader.readerStatus = ReaderStatus.EIdle;
			reader.loading = false;
			// paperInfo is passed on only for papers that are not read from a download.
			if (!reader.fromLocal && paperInfo != null) {
				reader.setPaperInfo(paperInfo);
			}
			reader.setTitleText(view.getTitle());
			reader.clearFirstLoad();
			// Flipping is turned on only while the flip layout is on screen.
			if (reader.flipLayout != null && reader.flipLayout.isShown()) {
				reader.flipLayout.setFlipping(true);
			}
			reader.showGuide();
		}
	}
}
