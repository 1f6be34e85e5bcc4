/*
 * Hosts a newspaper reader that shows either web pages loaded by URL or the articles of a
 * downloaded newspaper file, all in one web view with a toolbar, a cover image, a settings bar and
 * two loading dialogs around it. onCreate reads the launch intent, builds the views and calls
 * loadPaper. Web pages go through sendPaperRequest. Downloaded articles are read by a
 * ChapterDataSource; its answers reach PaperLoadListener and become HTML through showChapter or
 * showChapterList. Next and previous links arrive through the PaperNavigationListener callbacks,
 * and goNextPage and goPrevPage follow them only when readerStatus and the loading flag allow it.
 * A static instance points at the live reader, only one reader is kept open, and font level and
 * brightness are kept in AppSettings and applied again on every resume.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.localbook.ChapterDataSource;
import com.obletec.bplusc.localbook.listener.ResponseHandler;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.localbook.model.ChapterData;
import com.obletec.bplusc.localbook.model.ChapterRawItem;
import com.obletec.bplusc.localbook.model.PageEntry;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.PagePreloader;
import com.obletec.bplusc.settings.PreferenceHelper;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.obletec.bplusc.web.ShareWebPage;
import com.obletec.bplusc.web.SimpleWebPage;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class MnPaperReader extends CMActivity implements PaperNavigationListener,
		SkinUpdatable {
	/**
	 * Set in onCreate to the newest reader and cleared in onDestroy only while it still points at
	 * this one. The static helpers and showToast read it, so they act on whichever reader was
	 * created last.
	 */
	public static MnPaperReader instance = null;
	SettingsPopup settingsPopup;
	private String shareUrl;
	private String sharePicUrl;
	private String shareSr;
	private String commentIds;
	private MnPaperCommentBar commentBar = null;
	private MnPaperReaderToolbar toolbar;
	private FrameLayout contentFrame = null;
	FrameLayout coverFrame = null;
	private ImageView coverImage = null;
	PaperWebView contentView = null;
	LoadingDialog loadingDialog = null;
	LoadingDialog secondaryDialog = null;
	BookFlipAnimationLayout flipLayout = null;
	RelativeLayout rootLayout = null;
	PagePreloader pagePreloader = null;
	PaperInfo paperInfo = null;
	private PaperInfo nextInfo = null; // 下一章的信息
	private PaperInfo prevInfo = null; // 上一章的信息
	/**
	 * 获取报纸章节信息{@link ChapterDataSource}.
	 */
	ChapterDataSource dataSource = null;
	PaperStateHelper stateHelper = null;
	/**
	 * paper阅读器的状态{@link ReaderStatus}.
	 */
	public ReaderStatus readerStatus = ReaderStatus.EInit;
	private String mebPath;
	String mebPaperName;
	String url = null;
	private String paperTitle;
	/**
	 * True until clearFirstLoad runs, and set again by onNewIntent. While it is set, cancelling
	 * the main loading dialog leaves the reader.
	 */
	boolean firstLoad = true;
	private boolean started = true;
	/**
	 * Once set, exitPaper only closes the dialogs and no longer finishes the activity. It is set
	 * for content_id loads and by markFinishing, and cleared in onNewIntent.
	 */
	private boolean finishing = false;
	boolean fromLocal = false;

	/**
	 * Number of articles in the downloaded paper. The list page appears once chapterBuffer holds
	 * this many distinct ids.
	 */
	int chapterCount;

	/**
	 * Ids of the downloaded articles already cached during the request-0 sweep of loadPaper. A new
	 * list is made each time loadPaper takes that path, so the count starts again from zero.
	 */
	List chapterBuffer;
	ChapterInfo chapterInfo;
	List chapterList;
	/**
	 * The downloaded article now shown. Its previous and next ids drive paging, and RefreshHandler
	 * rebuilds it.
	 */
	ChapterRawItem currentChapter = null;

	boolean fromNotice = false;
	private boolean fromBackNews = false;
	/**
	 * Web page links are kept only when they are reported for the page now shown. goNextPage and
	 * goPrevPage follow them and may rewrite them with the current font query.
	 */
	private String nextUrl = null;
	private String prevUrl = null;

	PaperSession session = null;

	private boolean fromChannel = false;

	private boolean pushInfo = false;

	/**
	 * True while a load is in flight, which blocks paging and blocks the menu key from opening the
	 * settings bar. It is cleared when a page is shown, on errors, and when the secondary dialog
	 * is dismissed.
	 */
	boolean loading;
	/**
	 * Set once the cover is tapped away, so that later loadPaper calls do not extract the cover
	 * again.
	 */
	boolean coverShown;
	boolean contentLoaded;
	/**
	 * True while an article of a downloaded paper is shown and false on its list page. Together
	 * with contentLoaded it decides whether back returns to the list or finishes the reader.
	 */
	boolean readyToPreload = true;
	boolean flipDisabled = false;
	private boolean preloadStarted = false;

	/**
	 * Screen brightness on a 0 to 255 scale. updateBrightnessButtons keeps it between 30 and 255,
	 * and it is applied to the window as brightness / 255.
	 */
	int brightness;
	/**
	 * Text size step from 1 to 5, 3 by default. It is sent to web pages as the fontLevel query
	 * parameter and passed to the article HTML builder.
	 */
	int fontLevel = 3;
	ResponseHandler responseHandler = new PaperLoadListener(this);
	PaperDataListener dataListener = new PaperDataListenerImpl(this);

	private final Handler refreshHandler = new RefreshHandler(this);

	LoginCallback loginCallback = new PaperLoginCallback(this);
	LoginCallback secondaryLoginCallback = new PaperSecondaryLoginCallback(this);

	private final Handler dismissHandler = new DismissHandler(this);

	/**
	 * Uses the static instance as the toast context, not necessarily the reader the call came
	 * from.
	 */
	private static void showToast(int resourceId) {
		Toast.makeText(instance, resourceId, Toast.LENGTH_SHORT).show();
	}

	private View.OnTouchListener settingsTouchListener = new SettingsTouchListener(
			this);

	private View.OnKeyListener settingsKeyListener = new SettingsKeyListener(
			this);

	private void sendPaperRequest(int type, String sendUrl, PaperInfo info) {
		Logger.log("MnPaperReader", "174..paperRequestType=" + type);
		if (sendUrl == null || "".equals(sendUrl)
				|| "null".equalsIgnoreCase(sendUrl)) {
			exitPaper();
		} else if (sendUrl == null ? true : !sendUrl.startsWith("http://")) {
			exitPaper();
			switch (type) {
			case 1000:
			case 1999:
			case 2001:
				Toast.makeText(MnPaperReader.this, getString(R.string.bookreader_format_error),
						Toast.LENGTH_SHORT).show();
				break;
			default:
				break;
			}
		} else {
			// Compares the keys of the normalized new and current URLs. A match means a turn has
			// nowhere to go, so nothing is reloaded.
			if (paperInfo != null
					&& PaperUrlUtil.getUrlKey(PaperUrlUtil.normalizeUrl(sendUrl))
							.equals(PaperUrlUtil.getUrlKey(PaperUrlUtil
									.normalizeUrl(contentView.getUrl())))) {
				dismissDialogs();
				if (type == 1999) {
					Toast.makeText(MnPaperReader.instance,
							R.string.mnpaper_have_no_previous,
							Toast.LENGTH_SHORT).show();
				} else if (type == 2001) {
					Toast.makeText(MnPaperReader.instance,
							R.string.mnpaper_have_no_next, Toast.LENGTH_SHORT)
							.show();
				}
			} else if (!NetworkChecker.getInstance(MnPaperReader.this).isNetworkAvailable()) {
				exitPaper();
				Toast.makeText(MnPaperReader.instance,
						R.string.network_error_hint, Toast.LENGTH_SHORT).show();
			} else {
				contentView.loadUrl(sendUrl);
				contentView.setPaperInfo(info);
				loading = false;
			}
		}
	}

	/**
	 * Renders one downloaded article. The ChapterContent cached under contentKey gets the chapter
	 * and issue details, is built into HTML at the current font level and night mode, and is
	 * loaded with baseUrl. A null or empty key does nothing at all. A cache miss or a missing
	 * chapterInfo shows a format error and closes the reader.
	 */
	static void showChapter(MnPaperReader reader, ChapterRawItem chapter,
			String contentKey, String baseUrl) {
		if (contentKey != null && !"".equals(contentKey)) {
			// Shows the matching loading dialog before rendering; DismissHandler closes it once
			// the result has been handled.
			reader.hidePopups();
			ChapterContent content = ChapterContentCache.getInstance().get(contentKey);
			if (content != null && reader.chapterInfo != null) {
				content.setChapterId(chapter.chapterId);
				content.setPaperId(reader.chapterInfo.paperId);
				content.setIssueTitle(reader.chapterInfo.issueTitle);
				content.setIssueInfo(reader.chapterInfo.issueInfo);
				content.setChapterName(chapter.chapterName);
				String html = new ChapterHtmlBuilder(content, reader.fontLevel,
						instance, isNightMode()).build();
				reader.contentView.loadDataWithBaseURL(baseUrl, html,
						"text/html", "utf-8", null);
				reader.contentView.requestFocus();
				reader.contentView.invalidate();
				reader.currentChapter = chapter;
				reader.loading = false;
				// Setting readyToPreload lets back from this article return to the list.
				reader.readyToPreload = true;
				// Clearing url means a later loadPaper on the downloaded path no longer sees a
				// content_id and builds the list page instead.
				reader.url = null;
			} else {
				Toast.makeText(instance, R.string.format_error,
						Toast.LENGTH_SHORT).show();
				reader.dismissDialogs();
				reader.exitPaper();
				reader.readerStatus = ReaderStatus.EIdle;
			}
		}
	}

	/**
	 * Loads a web URL as the opening page, type 1000, through the same checks as paging.
	 */
	static void requestMainUrl(MnPaperReader reader, String sendUrl,
			PaperInfo info) {
		reader.sendPaperRequest(1000, sendUrl, info);
	}

	/**
	 * Builds the list page of all downloaded articles under the paper name and loads it. A null or
	 * empty list does nothing. After it, contentLoaded is true and readyToPreload false, so back
	 * from this page finishes the reader and showGuide does not run. Any failure while building
	 * shows a format error and closes the reader.
	 */
	static void showChapterList(MnPaperReader reader, ArrayList list,
			String baseUrl) {
		if (list != null && list.size() > 0) {
			try {
				String html = new ChapterListHtmlBuilder(list, instance,
						reader.mebPaperName, isNightMode()).build();
				Logger.log("zc", "_html=" + html);
				reader.contentView.loadDataWithBaseURL(baseUrl, html,
						"text/html", "utf-8", null);
				reader.contentView.requestFocus();
				reader.contentView.invalidate();
				reader.contentLoaded = true;
				reader.readyToPreload = false;
			} catch (Exception e) {
				e.printStackTrace();
				Toast.makeText(instance, R.string.format_error,
						Toast.LENGTH_SHORT).show();
				reader.exitPaper();
				reader.readerStatus = ReaderStatus.EIdle;
			}
		}
	}

	private void loadPaperById(String paperId) {
		// Request 1000 reaches PaperLoadListener. There a failure calls exitPaper, which closes
		// the reader unless finishing is set.
		dataSource.loadChapter(paperId, 1000);
	}

	public static MnPaperReader getInstance() {
		return instance;
	}

	/**
	 * Starts the first load for the current intent. For a downloaded paper, a url of the form
	 * content_id:<id> opens that article directly. Otherwise the data source reads the book info
	 * and the chapter list. With at most one chapter, the cover is hidden and loadPaperById(null)
	 * is called. With more, the cover is extracted once and every chapter is requested as 0, so
	 * PaperLoadListener can count them and show the list when all have arrived. A web paper gets
	 * the font query and is sent as type 1000.
	 */
	private void loadPaper() {
		if (fromLocal) {
			try {
				if (url != null && url.startsWith("content_id:")) {
					// With finishing set, a failed load of this article only closes the dialogs
					// and keeps the activity open.
					finishing = true;
					loading = false;
					// For the url content_id:42, the id passed is 42.
					loadPaperById(url.substring("content_id:".length()));
				} else {
					chapterBuffer = new ArrayList();
					if (dataSource == null) {
						dataSource = new ChapterDataSource(mebPath,
								responseHandler, instance);
					}

					// 获取章节信息
					chapterInfo = dataSource.getBookInfo();
					// The first element of the result holds the chapter list; the range 0 to
					// Integer.MAX_VALUE asks for every chapter.
					chapterList = (List) dataSource.getChapterList(0, Integer.MAX_VALUE).elementAt(0);
					chapterCount = chapterList.size();
					if (chapterList == null || chapterCount <= 1) {
						coverFrame.setVisibility(View.GONE);
						loadPaperById(null);
					} else {
						if (!coverShown && mebPath != null) {
							File file = new File(
									"/data/data/com.melderio.client/bak_image");
							if (!file.exists())
								file.mkdirs();
							
							// The file name comes from the hash of mebPath, so each downloaded
							// paper has its own cover file.
							String imageName = "pre_cover_" + mebPath.hashCode();
							String imagePath = "/data/data/com.melderio.client/bak_image/"
									+ imageName;
							dataSource.extractCover(imagePath);
							Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
							// If extraction or decoding gave no bitmap, the cover frame is hidden
							// instead of being left empty.
							if (bitmap == null) {
								coverFrame.setVisibility(View.GONE);
							} else {
								coverImage.setBackgroundDrawable(new BitmapDrawable(bitmap));
							}
						}
						// loading stays true until the last chapter arrives, which blocks paging
						// and the menu-key settings bar during the sweep.
						loading = true;
						for (int i = 0; i < chapterCount; i++) {
							dataSource
									.loadChapter(((ChapterRawItem) chapterList.get(i)).chapterId, 0);
						}
					}
				}
			} catch (Exception e) {
				// Any failure while reading the book info or chapters closes the reader with a
				// format error.
				e.printStackTrace();
				dismissDialogs();
				exitPaper();
				Toast.makeText(instance, R.string.format_error,
						Toast.LENGTH_SHORT).show();
			}
		} else {
			sendPaperRequest(1000, appendQueryParams(url), paperInfo);
		}
	}

	/**
	 * Builds fontLevel=<n>&tokenid=<token>. The token is left empty until the content view exists.
	 * For example, level 3 with token T gives fontLevel=3&tokenid=T.
	 */
	private String buildFontQuery() {
		return (new StringBuilder("fontLevel=")).append(fontLevel)
				.append("&tokenid=")
				.append(contentView != null ? ErrorMessages.getToken() : "").toString();
	}

	/**
	 * Copies launch flags and strings from the current intent into fields. Once set, mebPath and
	 * mebPaperName keep their first value; url and the flags are replaced on every call. Share and
	 * comment strings are taken only when non-empty, so an empty extra keeps the earlier value.
	 * The paperInfo built at the end holds the url with the font query, or null when the url is
	 * missing.
	 */
	private void readIntentExtras() {
		Intent intent = getIntent();
		fromLocal = intent.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false);
		if (mebPath == null) {
			mebPath = intent.getStringExtra("MN_PAPER_MEB_PATH");
		}
		if (mebPaperName == null) {
			mebPaperName = intent
					.getStringExtra("MN_PAPER_MEB_PAPER_NAME");
		}
		fromNotice = intent.getBooleanExtra("isFromNotice", false);
		fromBackNews = intent.getBooleanExtra("isBackNewsPaper", false);
		url = intent.getStringExtra("URL");
		fromChannel = intent.getBooleanExtra("MN_PAPER_FROM_C", false);
		pushInfo = intent.getBooleanExtra("isPushInf", false);
		if ((getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL") != null)
				&& (getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL")
						.length() > 0)) {
			shareUrl = getIntent().getStringExtra("SHARE_CONTENT_SHARE_URL");
		}
		if ((getIntent().getStringExtra("SHARE_CONTENT_PIC_URL") != null)
				&& (getIntent().getStringExtra("SHARE_CONTENT_PIC_URL")
						.length() > 0)) {
			sharePicUrl = getIntent().getStringExtra("SHARE_CONTENT_PIC_URL");
		}
		if ((getIntent().getStringExtra("SHARE_CONTENT_SR") != null)
				&& (getIntent().getStringExtra("SHARE_CONTENT_SR").length() > 0)) {
			shareSr = getIntent().getStringExtra("SHARE_CONTENT_SR");
		}
		if ((getIntent().getStringExtra("SET_COMMENT_IDS") != null)
				&& (getIntent().getStringExtra("SET_COMMENT_IDS").length() > 0)) {
			commentIds = getIntent().getStringExtra("SET_COMMENT_IDS");
		}
		paperInfo = new PaperInfo(appendQueryParams(url), shareUrl, sharePicUrl, shareSr, commentIds);
		Logger.log("MnPaperReader", "808..mebPath=" + mebPath + ", url=" + url
				+ ", mShareUrl=" + shareUrl + ", mPicUrl=" + sharePicUrl
				+ ", mSR=" + shareSr + ", mIds=" + commentIds);
	}

	/**
	 * updateFontButtons runs first, so the level is clamped to 1 to 5 before it is stored and
	 * sent. The page's setFontLevel script then gets the token and the level. For example, level 6
	 * after an increase is stored and sent as 5.
	 */
	final void applyFontLevel() {
		updateFontButtons();
		AppSettings.setFontLevel(fontLevel);
		String jsCode = (new StringBuilder("javascript:setFontLevel('"))
				.append(ErrorMessages.getToken()).append("','")
				.append(fontLevel).append("')").toString();
		contentView.loadUrl(jsCode);
	}

	static void markCoverShown(MnPaperReader reader) {
		reader.coverShown = true;
	}

	/**
	 * 安全检查大小
	 */
	final void updateBrightnessButtons() {
		// For example, 250 + 30 = 280 is stored as 255 and the up item is disabled; 40 - 30 = 10
		// becomes 30 and the down item is disabled.
		if (brightness >= 255) {
			brightness = 255;
			settingsPopup.setItemEnabled(SettingItem.LIGHT_UP, false);
		} else {
			settingsPopup.setItemEnabled(SettingItem.LIGHT_UP, true);
		}
		if (brightness <= 30) {
			brightness = 30;
			settingsPopup.setItemEnabled(SettingItem.LIGHT_DOWN, false);
		} else {
			settingsPopup.setItemEnabled(SettingItem.LIGHT_DOWN, true);
		}
	}

	private void updateFontButtons() {
		// Same clamp for the font level. Items are turned off at the ends: increase at 5, decrease
		// at 1.
		if (fontLevel >= 5) {
			fontLevel = 5;
			settingsPopup.setItemEnabled(SettingItem.FONT_INCREASE, false);
		} else {
			settingsPopup.setItemEnabled(SettingItem.FONT_INCREASE, true);
		}
		if (fontLevel <= 1) {
			fontLevel = 1;
			settingsPopup.setItemEnabled(SettingItem.FONT_DECREASE, false);
		} else {
			settingsPopup.setItemEnabled(SettingItem.FONT_DECREASE, true);
		}
	}

	/**
	 * Night mode needs both the app setting and the theme to report it.
	 */
	static boolean isNightMode() {
		return AppSettings.isNightMode() && ThemeResources.isNightMode();
	}

	/**
	 * Shows the page preloader at most once per reader, and only for a downloaded paper while an
	 * article is shown.
	 */
	public final void showGuide() {
		if (fromLocal && readyToPreload && !preloadStarted) {
			pagePreloader.show();
			preloadStarted = true;
		}
	}

	public final void setPaperInfo(PaperInfo info) {
		paperInfo = info;
	}

	public final void setTitleText(String title) {
		// A title taken from the URL in onCreate wins; the given title is used only when that one
		// was null or empty.
		if (paperTitle == null || paperTitle.equals("")) {
			mTitleTextView.setText(title);
		}
	}

	@Override
	public final void onNextUrlDelivered(String url, String nextPageUrl, PaperInfo info) {
		// Links reported for a page other than the one shown are dropped, so a late callback
		// cannot redirect paging.
		if (url == null || "".equals(url) || "null".equalsIgnoreCase(url)
				|| !url.equals(contentView.getUrl())) {
			return;
		}
		// The literal "null" means there is no next page and clears the stored link. A null or
		// blank value keeps the earlier link.
		if ("null".equalsIgnoreCase(nextPageUrl)) {
			nextUrl = null;
			return;
		}
		if (nextPageUrl == null || "".equals(nextPageUrl.trim())) {
			return;
		} else {
			Logger.log("MnPaperReader", "1172..deleveryNext=" + nextPageUrl);
			nextInfo = info;
			nextUrl = nextPageUrl;
			return;
		}
	}

	/**
	 * 工具条可见且 autoShow 为 true 时隐藏，不可见且 autoShow 为 false 时显示；
	 * 频道或本地报纸不处理。
	 */
	@Override
	public final void toggleToolbar(boolean autoShow) {
		// Both branches call toggle, so the current visibility picks the direction. Each change
		// makes the content view lay out again.
		if (toolbar.getVisibility() != View.VISIBLE && !autoShow && !fromChannel
				&& !fromLocal) {
			toolbar.toggle();
			contentView.invalidate();
			contentView.requestLayout();
		} else {
			if (toolbar.getVisibility() == View.VISIBLE && autoShow
					& !fromChannel & !fromLocal) {
				toolbar.toggle();
				contentView.invalidate();
				contentView.requestLayout();
			}
		}
	}

	/**
	 * Returns url with the font query added once, after & when the url already has a ?, and after
	 * ? otherwise. A url that already holds the exact current query is returned unchanged. A
	 * missing, empty or "null" url gives null, and an out-of-range fontLevel is first reset to 3.
	 * For example, at level 2 a url ending ?x=1 gains &fontLevel=2&tokenid=<token>. A url holding
	 * an older level would gain a second query, which is why paging strips the query first.
	 */
	public final String appendQueryParams(String url) {
		if (url != null && !"".equals(url) && !"null".equalsIgnoreCase(url)) {
			if (fontLevel <= 0 || fontLevel > 5) {
				fontLevel = 3;
			}

			if (!url.contains(buildFontQuery())) {
				if (url.split("[?]").length > 1) {
					url = (new StringBuilder(String.valueOf(url))).append("&")
							.append(buildFontQuery()).toString();
				} else {
					url = (new StringBuilder(String.valueOf(url))).append("?")
							.append(buildFontQuery()).toString();
				}
			}
		} else {
			url = null;
		}

		return url;
	}

	/**
	 * Always closes the dialogs; the activity is finished only while finishing is false.
	 */
	public final void exitPaper() {
		dismissDialogs();
		if (!finishing) {
			finish();
		}
	}

	@Override
	public final void onPrevUrlDelivered(String url, String prevPageUrl, PaperInfo info) {
		// Same rules as onNextUrlDelivered, applied to the previous link.
		if (url == null || "".equals(url) || "null".equalsIgnoreCase(url)
				|| !url.equals(contentView.getUrl())) {
			return;
		}
		if ("null".equalsIgnoreCase(prevPageUrl)) {
			prevUrl = null;
			return;
		}
		if (prevPageUrl == null || "".equals(prevPageUrl.trim())) {
			return;
		} else {
			Logger.log("MnPaperReader", "1172..deleveryPrev=" + prevPageUrl);
			prevInfo = info;
			prevUrl = prevPageUrl;
			return;
		}
	}

	/**
	 * Posts to RefreshHandler rather than reloading here, so the reload runs later from the
	 * message queue.
	 */
	public final void refreshPage() {
		refreshHandler.sendEmptyMessage(0);
		return;
	}

	/**
	 * Shows a loading dialog for the coming load, unless the flip layout is on screen. A
	 * downloaded paper uses the secondary dialog while the toolbar is hidden. A web paper uses the
	 * main dialog while the toolbar is hidden and the secondary one while it is visible. A dialog
	 * already showing is not shown again.
	 */
	public final void hidePopups() {
		if (flipLayout != null && flipLayout.isShown()) {
			return;
		} else {
			if (fromLocal) {
				if (secondaryDialog != null && !secondaryDialog.isShowing()
						&& toolbar.getVisibility() != View.VISIBLE) {
					secondaryDialog.show();
				}
			}else if (loadingDialog != null && !loadingDialog.isShowing()
					&& toolbar.getVisibility() != View.VISIBLE) {
				loadingDialog.show();
			} else if (secondaryDialog != null && !secondaryDialog.isShowing()
					&& toolbar.getVisibility() == View.VISIBLE) {
				secondaryDialog.show();
			}
			return;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent keyevent) {
		// Back closes the settings bar and clears focus, then dispatch goes on, so onKeyDown and
		// onKeyUp still see the key.
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (settingsPopup.isShowing()) {
				settingsPopup.dismiss();
			}
			if (getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();
			}
		}
		// On release, the menu key closes an open settings bar; otherwise it opens the bar at the
		// bottom, but not while loading.
		if (keyevent.getKeyCode() == KeyEvent.KEYCODE_MENU
				&& keyevent.getAction() == KeyEvent.ACTION_UP) {
			if (settingsPopup.isShowing()) {
				settingsPopup.dismiss();
			} else if (!loading) {
				settingsPopup.showAtLocation(rootLayout, Gravity.BOTTOM, 0, 0);
				settingsPopup.update();
			}
		}
		return super.dispatchKeyEvent(keyevent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent motionevent) {
		switch (motionevent.getAction()) {
		case MotionEvent.ACTION_OUTSIDE:
			if (settingsPopup.isShowing()) {
				settingsPopup.dismiss();
			}
			break;
		default:
			break;
		}

		return super.dispatchTouchEvent(motionevent);
	}

	public final void dismissDialogs() {
		if (loadingDialog != null && loadingDialog.isShowing()) {
			loadingDialog.dismiss();
		}
		if (secondaryDialog != null && secondaryDialog.isShowing()) {
			secondaryDialog.dismiss();
		}
	}

	/**
	 * Turns to the next page only when the reader is idle, the settings bar is closed and nothing
	 * is loading. A downloaded paper asks for the next article id as request 2001 and waits in
	 * EWaitingData until PaperLoadListener makes it idle again. With no next id a toast says so. A
	 * web paper follows nextUrl unless it is missing, "null" or the current page, and shows a
	 * toast when there is no network.
	 */
	@Override
	public final void goNextPage() {
		Logger.log("zc", "808..mReaderStatus=" + readerStatus);
		if (readerStatus != ReaderStatus.EIdle || settingsPopup.isShowing()
				|| loading) {
			return;
		}
		if (fromLocal && readerStatus == ReaderStatus.EIdle) {
			if (currentChapter != null) {
				String nextContentId = currentChapter.nextChapterId;
				if (nextContentId != null && !"".equals(nextContentId)) {
					readerStatus = ReaderStatus.EWaitingData;
					dataSource.loadChapter(nextContentId, 2001);
					return;
				}
			}
			showToast(R.string.mnpaper_have_no_next);
		} else {
			if (nextUrl == null || "".equals(nextUrl)
					|| "null".equalsIgnoreCase(nextUrl)
					|| nextUrl.equalsIgnoreCase(contentView.getUrl())) {
				Toast.makeText(instance, R.string.mnpaper_have_no_next,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PaperUrlUtil.isNetworkAvailable(instance)) {
				Toast.makeText(MnPaperReader.this,
						getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			} else if (contentFrame != null) {
				hidePopups();
				// A link without the current font query has its query removed and rebuilt, so a
				// font change made after the link arrived takes effect.
				if (!nextUrl.contains(buildFontQuery())) {
					nextUrl = appendQueryParams(PaperUrlUtil.removeQueryParams(nextUrl));
				}

				sendPaperRequest(2001, nextUrl, nextInfo);
				return;
			}
		}
	}

	/**
	 * Works like goNextPage, using prevChapterId, prevUrl and request 1999.
	 */
	@Override
	public final void goPrevPage() {
		Logger.log("zc", "808..mReaderStatus=" + readerStatus);
		if (readerStatus != ReaderStatus.EIdle || settingsPopup.isShowing()
				|| loading) {
			return;
		}
		if (fromLocal && readerStatus == ReaderStatus.EIdle && !loading) {
			if (currentChapter != null) {
				String prevContentId = currentChapter.prevChapterId;
				if (prevContentId != null && !"".equals(prevContentId)) {
					readerStatus = ReaderStatus.EWaitingData;
					dataSource.loadChapter(prevContentId, 1999);
					return;
				}
			}
			showToast(R.string.mnpaper_have_no_previous);
		} else {
			if (prevUrl == null || prevUrl == null || "".equals(prevUrl)
					|| "null".equalsIgnoreCase(prevUrl)
					|| prevUrl.equalsIgnoreCase(contentView.getUrl())) {
				Toast.makeText(instance, R.string.mnpaper_have_no_previous,
						Toast.LENGTH_SHORT).show();
				return;
			}
			if (!PaperUrlUtil.isNetworkAvailable(instance)) {
				Toast.makeText(MnPaperReader.this,
						getString(R.string.network_error_hint),
						Toast.LENGTH_LONG).show();
			} else if (contentFrame != null) {
				hidePopups();
				if (!prevUrl.contains(buildFontQuery())) {
					prevUrl = appendQueryParams(PaperUrlUtil.removeQueryParams(prevUrl));
				}
				sendPaperRequest(1999, prevUrl, prevInfo);
				return;
			}
		}
	}

	public final void markFinishing() {
		finishing = true;
	}

	public final void clearFirstLoad() {
		firstLoad = false;
	}

	public final PaperInfo getPaperInfo() {
		return paperInfo;
	}

	@Override
	protected void onBackButtonClick() {
		if (fromLocal && contentLoaded && readyToPreload) {
			loadPaper();
		} else {
			finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only one reader stays open: an older one is finished before this one takes the static
		// instance.
		if (MnPaperReader.instance != null && MnPaperReader.instance != this) {
			instance.finish();
		}

		instance = this;

		ResourceInitializer.getInstance();
		ResourceInitializer.setActivity(instance);
		AppSettings.init(instance);
		session = new PaperSession(instance);
		// Extras are read before the layout, so fromChannel and fromLocal can choose the toolbar
		// and window mode below.
		readIntentExtras();
		setContentView(R.layout.mn_paper_readonline);
		fontLevel = AppSettings.getFontLevel();

		rootLayout = (RelativeLayout) findViewById(R.id.readonline_layout);
		rootLayout.setBackgroundColor(ThemeResources
				.getColor(R.color.booklist_bg_color));
		View settingView = LayoutInflater.from(instance).inflate(
				R.layout.mnpaper_setting_toolbar, null);
		settingsPopup = new SettingsPopup(settingView);
		settingsPopup.init(instance, settingsTouchListener, settingsKeyListener);
		paperTitle = JSWebView.getTitleInUrl(url);
		mTitleTextView.setText(paperTitle);

		// top toolbar

		toolbar = (MnPaperReaderToolbar) rootLayout
				.findViewById(R.id.readerToolbar);
		commentBar = (MnPaperCommentBar) toolbar
				.findViewById(R.id.bottomtoolbar);
		// Channel and downloaded papers hide the toolbar and leave full-screen by clearing both
		// the fullscreen and the no-limits window flags.
		if (fromChannel || fromLocal) {
			toolbar.setVisibility(View.GONE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		} else {
			toolbar.setVisibility(View.VISIBLE);
		}

		commentBar.setCommentClickListener(new CommentClickListener(this));
		commentBar.setShareClickListener(new ShareClickListener(this));

		contentFrame = (FrameLayout) rootLayout
				.findViewById(R.id.simple_page_content_frameLayout);
		contentFrame.setBackgroundColor(ThemeResources
				.getColor(R.color.booklist_bg_color));


		// 初始化阅读view
		LinearLayout.LayoutParams vparams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);

		coverFrame = (FrameLayout) findViewById(R.id.cover_frameLayout);
		coverImage = (ImageView) findViewById(R.id.cover_image);
		// The cover is shown only for a downloaded paper; tapping it or a one-chapter load hides
		// it.
		if (fromLocal) {
			coverFrame.setVisibility(View.VISIBLE);
		} else {
			coverFrame.setVisibility(View.GONE);
		}
		coverImage.setOnClickListener(new CoverClickListener(this));

		contentView = new PaperContentView(this, MnPaperReader.instance,
				MnPaperReader.instance);
		contentFrame.addView(contentView, vparams);
		ResourceInitializer.getInstance();
		boolean internetEnabled = ResourceInitializer.initialized;
		contentView.setVisibility(View.VISIBLE);
		contentView.setBackgroundColor(ThemeResources
				.getColor(R.color.booklist_bg_color));

		// 加载dialog
		loadingDialog = new LoadingDialog(instance, true);
		LoadingDialog.prepare();
		loadingDialog.setOnCancelListener(new LoadingDialogCancelListener(this));

		secondaryDialog = new LoadingDialog(instance, false);
		LoadingDialog.prepare();
		secondaryDialog
				.setOnDismissListener(new LoadingDialogDismissListener(this));
		updateFontButtons();

		if (!fromNotice) {
			pagePreloader = new PagePreloader(this);
		}

		flipLayout = new BookFlipAnimationLayout(instance, true );
		rootLayout.addView(flipLayout, new android.view.ViewGroup.LayoutParams(
				android.view.ViewGroup.LayoutParams.MATCH_PARENT,
				android.view.ViewGroup.LayoutParams.MATCH_PARENT));
		// flipDisabled is false unless changed before this point, so the flip layout is normally
		// initialised.
		if(!flipDisabled) 
			flipLayout.init();
		else {
			flipLayout.setVisibility(View.GONE);
			flipLayout.showFlipState();
		}
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(
				new LayoutChangeListener(this));

		settingsPopup.setPopupListener(new SettingsPopupListener(
				this));
		updateUIResource();
		// Runs last, once the views, dialogs and settings bar exist, because loadPaper and its
		// callbacks use all of them.
		loadPaper();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (dismissHandler != null) {
			dismissHandler.removeMessages(0);
		}
		try {
			File file = new File(SdCardUtil.getRootPath() + "file.txt");
			if (file.exists()) {
				file.delete();
			}
			if (contentView != null) {
				PaperWebView.clearHTTPCache();
				contentView.clearCookies(MnPaperReader.instance);
				contentView.destroy();
				contentView = null;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (flipLayout != null) {
			flipLayout.setFlipping(true);
			flipLayout.setVisibility(View.GONE);
			flipLayout = null;
		}
		dismissDialogs();
		if (settingsPopup.isShowing()) {
			settingsPopup.dismiss();
		}
		if (session != null) {
			session.release();
			session = null;
		}
		loadingDialog = null;
		secondaryDialog = null;
		settingsPopup.setPopupListener(null);
		if (this == MnPaperReader.instance) {
			MnPaperReader.instance = null;
		}
		PreferenceHelper.setSystemBrightness((Context) this, AppSettings.getBrightness());
	}

	/**
	 * Set on back key down and consumed on key up, so a release without a matching press in this
	 * activity does nothing.
	 */
	private boolean backKeyDown = false;

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			backKeyDown = true;
			if (fromBackNews) {
				Intent intent = new Intent(this, LocalMainActivity.class);
				intent.putExtra("CHANNEL_TAG_KEY", "6");
				startActivity(intent);
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK
				&& event.getAction() == KeyEvent.ACTION_UP) {
			if (backKeyDown) {
				backKeyDown = false;
				onBackButtonClick();
			}
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		readIntentExtras();
		if ((fromChannel || fromLocal)) {
			toolbar.setVisibility(View.GONE);
			WindowManager.LayoutParams params = getWindow().getAttributes();
			params.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
			getWindow().setAttributes(params);
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
		}
		dismissDialogs();
		session.reset();
		if (contentView != null) {
			firstLoad = true;
			finishing = false;
			contentView.stopLoading();
			if (url != null && url.startsWith("content_id:")) {
				fromLocal = true;
			} else {
				contentView.clearView();
			}
			hidePopups();
		}
		loadPaper();
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissDialogs();
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (BookReader.getInstance() != null) {
			BookReader.getInstance().finish();
		}
		if (ComicReader.getInstance() != null) {
			ComicReader.getInstance().finish();
		}
		if (ListeningBookActivity.getInstance() != null) {
			ListeningBookActivity.getInstance().finish();
		}
		if (MagazineReader.getInstance() != null) {
			MagazineReader.getInstance().finish();
		}
		int fl = AppSettings.getFontLevel();
		boolean changed = false;
		if (fl != fontLevel) {
			fontLevel = fl;
			changed = true;
		}
		if (changed) {
			applyFontLevel();
		}

		// 安全检查
		brightness = AppSettings.getBrightness();
		updateBrightnessButtons();
		updateFontButtons();
		WindowManager.LayoutParams winParams = getWindow().getAttributes();
		winParams.screenBrightness = brightness / 255F;
		getWindow().setAttributes(winParams);
	}

	@Override
	public void updateUIResource() {
		if (toolbar != null)
			toolbar.updateUIResource();

		if (settingsPopup != null) {
			settingsPopup.refreshUIResource();
		}

	}

	/** Base address of the pages built from a downloaded newspaper. */
	static final String LOCAL_BASE_URL = "file:///android_asset/";

	/** Told of the picture groups of a downloaded newspaper as its articles are read. */
	interface PaperDataListener {
		void onImageGroup(ImageGroup group);
	}

	/** Keeps the picture groups for the picture viewer. */
	static final class PaperDataListenerImpl implements PaperDataListener {
		private final MnPaperReader reader;

		PaperDataListenerImpl(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onImageGroup(ImageGroup group) {
			// Stored in the shared PaperDataManager instance, where the picture viewer can find
			// the group.
			PaperDataManager.getInstance().putImageGroup(group);
		}
	}

	/**
	 * The articles of a downloaded newspaper: all of them (request 0) fill the list page; one asked
	 * for (1000 open, 1999 previous, 2001 next) is shown.
	 */
	static final class PaperLoadListener implements ResponseHandler {
		private final MnPaperReader reader;

		PaperLoadListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onResult(Object result, int request) {
			ChapterData data = (ChapterData) result;
			ImageGroup images = null;
			// An article with no text but with pages is a picture article. Page paths under
			// mebPath are made relative: for example, <mebPath>/img/1.jpg becomes img/1.jpg. The
			// group is then passed to the data listener.
			if (data.content == null && !data.pages.isEmpty() && reader.mebPath != null) {
				List<String> entries = new ArrayList<String>();
				for (Object page : data.pages) {
					String path = ((PageEntry) page).path;
					entries.add(path.startsWith(reader.mebPath + "/") ? path.substring(reader.mebPath.length() + 1) : path);
				}
				images = new ImageGroup(data.chapterId, data.chapterName, reader.mebPath, entries);
				reader.dataListener.onImageGroup(images);
			}
			ChapterContentCache.getInstance().put(data.chapterId,
					new ChapterContent(data.content == null ? null : new String(data.content), images));
			// Request 0 is the list sweep, and each distinct id counts once, so a repeated answer
			// cannot reach chapterCount early. When the count is reached the reader goes idle, the
			// list page is shown and the dialogs close.
			if (request == 0) {
				if (reader.chapterBuffer != null && !reader.chapterBuffer.contains(data.chapterId)) {
					reader.chapterBuffer.add(data.chapterId);
				}
				if (reader.chapterBuffer != null && reader.chapterBuffer.size() >= reader.chapterCount) {
					reader.loading = false;
					reader.readerStatus = ReaderStatus.EIdle;
					showChapterList(reader, new ArrayList(reader.chapterList), LOCAL_BASE_URL);
					reader.dismissHandler.sendEmptyMessage(0);
				}
				return;
			}
			ChapterRawItem chapter = null;
			// The last entry with a matching id is used. If there is none, an item is built from
			// the data's own name and neighbour ids.
			if (reader.chapterList != null) {
				for (Object item : reader.chapterList) {
					if (data.chapterId.equals(((ChapterRawItem) item).chapterId)) {
						chapter = (ChapterRawItem) item;
					}
				}
			}
			if (chapter == null) {
				chapter = new ChapterRawItem();
				chapter.chapterId = data.chapterId;
				chapter.chapterName = data.chapterName;
				chapter.prevChapterId = data.prevChapterId;
				chapter.nextChapterId = data.nextChapterId;
			}
			showChapter(reader, chapter, data.chapterId, LOCAL_BASE_URL);
			// Leaves EWaitingData after a turn, so goNextPage and goPrevPage accept the next one.
			if (reader.readerStatus != ReaderStatus.EIdle && reader.contentView != null) {
				reader.readerStatus = ReaderStatus.EIdle;
			}
			reader.dismissHandler.sendEmptyMessage(0);
		}

		@Override
		public void onError(int status, int request, String message) {
			Logger.error("MnPaperReader", "chapter not read: " + message);
			reader.readerStatus = ReaderStatus.EIdle;
			reader.loading = false;
			reader.dismissDialogs();
			Toast.makeText(reader, R.string.format_error, Toast.LENGTH_SHORT).show();
			if (request == 0 || request == 1000) {
				reader.exitPaper();
			}
		}
	}

	/** Shows the page again: a downloaded article is built anew, a web page reloaded. */
	static final class RefreshHandler extends Handler {
		private final MnPaperReader reader;

		RefreshHandler(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Does nothing once onDestroy has dropped the content view.
			if (reader.contentView == null) {
				return;
			}
			// A downloaded article is rebuilt from the cache with the current font level and night
			// mode; anything else is reloaded by the web view.
			if (reader.fromLocal && reader.currentChapter != null) {
				showChapter(reader, reader.currentChapter, reader.currentChapter.chapterId, LOCAL_BASE_URL);
			} else {
				reader.contentView.reload();
			}
		}
	}

	/** Closes the loading dialogs. */
	static final class DismissHandler extends Handler {
		private final MnPaperReader reader;

		DismissHandler(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			reader.dismissDialogs();
		}
	}

	/** After sign-in: the comment page of the article. */
	static final class PaperLoginCallback implements LoginCallback {
		private final MnPaperReader reader;

		PaperLoginCallback(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			Intent intent = new Intent(reader, SimpleWebPage.class);
			// Uses the comment ids of the current paperInfo, or null ids when there is none.
			intent.putExtra("URL", PaperUrlUtil.getCommentUrl(reader.paperInfo != null ? reader.paperInfo.getIds() : null));
			reader.startActivity(intent);
		}
	}

	/** After sign-in: the share page of the article. */
	static final class PaperSecondaryLoginCallback implements LoginCallback {
		private final MnPaperReader reader;

		PaperSecondaryLoginCallback(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void execute() {
			// Passes the URL now shown plus the share fields of paperInfo, leaving out empty ones,
			// as readIntentExtras ignores them when reading them back.
			PaperInfo info = reader.paperInfo;
			Intent intent = new Intent(reader, ShareWebPage.class);
			intent.putExtra("URL", reader.contentView != null ? reader.contentView.getUrl() : null);
			if (info != null) {
				putIfSet(intent, "SHARE_CONTENT_SHARE_URL", info.getShareUrl());
				putIfSet(intent, "SHARE_CONTENT_PIC_URL", info.getPicUrl());
				putIfSet(intent, "SHARE_CONTENT_SR", info.getSr());
				putIfSet(intent, "SET_COMMENT_IDS", info.getIds());
			}
			reader.startActivity(intent);
		}

		private static void putIfSet(Intent intent, String key, String value) {
			if (value != null && value.length() > 0) {
				intent.putExtra(key, value);
			}
		}
	}

	/**
	 * Comment button: LoginHelper.runWithLogin is given loginCallback, whose execute opens the
	 * comment page.
	 */
	static final class CommentClickListener implements View.OnClickListener {
		private final MnPaperReader reader;

		CommentClickListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.loginCallback);
		}
	}

	/**
	 * Share button: LoginHelper.runWithLogin is given secondaryLoginCallback, whose execute opens
	 * the share page.
	 */
	static final class ShareClickListener implements View.OnClickListener {
		private final MnPaperReader reader;

		ShareClickListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			LoginHelper.runWithLogin(reader, reader.secondaryLoginCallback);
		}
	}

	/** A tap on the cover of a downloaded newspaper goes on to its list. */
	static final class CoverClickListener implements View.OnClickListener {
		private final MnPaperReader reader;

		CoverClickListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onClick(View v) {
			// Hides the cover and marks it shown, so later loadPaper calls skip extracting it.
			reader.coverFrame.setVisibility(View.GONE);
			markCoverShown(reader);
		}
	}

	/** A new layout (turned screen) moves the open settings bar with it. */
	static final class LayoutChangeListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
		private final MnPaperReader reader;

		LayoutChangeListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onGlobalLayout() {
			if (reader.settingsPopup != null && reader.settingsPopup.isShowing()) {
				reader.settingsPopup.update();
			}
		}
	}

	/** Cancelling the loading of the first page leaves the reader. */
	static final class LoadingDialogCancelListener implements android.content.DialogInterface.OnCancelListener {
		private final MnPaperReader reader;

		LoadingDialogCancelListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			// Stops the page at any stage; leaving the reader happens only during the first load.
			if (reader.contentView != null) {
				reader.contentView.stopLoading();
			}
			if (reader.firstLoad) {
				reader.exitPaper();
			}
		}
	}

	/** The loading of a downloaded article is over when its dialog goes. */
	static final class LoadingDialogDismissListener implements android.content.DialogInterface.OnDismissListener {
		private final MnPaperReader reader;

		LoadingDialogDismissListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onDismiss(android.content.DialogInterface dialog) {
			// Any dismissal clears loading, including one made by DismissHandler or
			// dismissDialogs.
			reader.loading = false;
		}
	}

	/** The settings bar: font size and brightness up and down. */
	static final class SettingsPopupListener implements SettingsPopup.PopupListener {
		private final MnPaperReader reader;

		SettingsPopupListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public void onItemClick(SettingItem item) {
			switch (item) {
			case FONT_DECREASE:
				reader.fontLevel--;
				reader.applyFontLevel();
				break;
			case FONT_INCREASE:
				reader.fontLevel++;
				reader.applyFontLevel();
				break;
			case LIGHT_DOWN:
			case LIGHT_UP:
				reader.brightness += item == SettingItem.LIGHT_UP ? 30 : -30;
				reader.updateBrightnessButtons();
				WindowManager.LayoutParams params = reader.getWindow().getAttributes();
				params.screenBrightness = reader.brightness / 255F;
				reader.getWindow().setAttributes(params);
				AppSettings.setBrightness(reader.brightness);
				AppSettings.save();
				break;
			default:
				break;
			}
		}
	}

	/** The menu key and back close the settings bar. */
	static final class SettingsKeyListener implements View.OnKeyListener {
		private final MnPaperReader reader;

		SettingsKeyListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public boolean onKey(View v, int keyCode, KeyEvent event) {
			// Acts only on release and only while the bar is showing; otherwise the key passes on.
			if ((keyCode == KeyEvent.KEYCODE_MENU || keyCode == KeyEvent.KEYCODE_BACK)
					&& event.getAction() == KeyEvent.ACTION_UP && reader.settingsPopup.isShowing()) {
				reader.settingsPopup.dismiss();
				return true;
			}
			return false;
		}
	}

	/** A touch outside the settings bar closes it. */
	static final class SettingsTouchListener implements View.OnTouchListener {
		private final MnPaperReader reader;

		SettingsTouchListener(MnPaperReader reader) {
			this.reader = reader;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The event is consumed after the bar is dismissed; other touches pass on.
			if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
				reader.settingsPopup.dismiss();
				return true;
			}
			return false;
		}
	}
}
