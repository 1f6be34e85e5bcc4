/*
 * Full-screen PDF reader that opens the file named by the launch intent and shows its pages in a
 * gallery that sits inside a chapter-list panel, under a flip-animation layer and a tool bar. The
 * gallery adapter is created at the first global layout and opens at the last read page stored in
 * the local book database. Tool bar buttons, corner taps, keys and the page indicator all go
 * through static helpers that take the activity. These helpers keep the selected page, bookmark
 * state, indicator bar and view mode (gallery, scroll, cropping) in step. Crop detection runs on a
 * worker thread behind a progress dialog and reports back through a main-looper handler, while
 * zoom per file, brightness, orientation and reading progress are written through AppSettings and
 * the book searcher.
 */
package com.obletec.bplusc.reader.pdf;

import FoxitEMBSDK.EMBJavaSupport;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Gallery;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalBookSearcher;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.LocalBookDao;
import com.obletec.bplusc.database.model.LocalBookRecord;
import com.obletec.bplusc.reader.BottomBarListener;
import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.catalog.model.ChapterInfo;
import com.obletec.bplusc.reader.pdf.chapterlist.ChapterListPanel;
import com.obletec.bplusc.reader.pdf.chapterlist.ChapterListView;
import com.obletec.bplusc.reader.pdf.chapterlist.ChapterSelectListener;
import com.obletec.bplusc.reader.pdf.gallery.PDFGallery;
import com.obletec.bplusc.reader.pdf.gallery.PDFGalleryAdapter;
import com.obletec.bplusc.reader.pdf.gallery.PDFPageView;
import com.obletec.bplusc.reader.pdf.gallery.TurnDirection;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingCallback;
import com.obletec.bplusc.reader.pdf.toolbar.BrightSettingView;
import com.obletec.bplusc.reader.pdf.toolbar.IndicatorController;
import com.obletec.bplusc.reader.pdf.toolbar.PdfScrollableIndicatorBar;
import com.obletec.bplusc.reader.pdf.toolbar.ReaderToolsBar;
import com.obletec.bplusc.reader.pdf.view.ViewController;
import com.obletec.bplusc.reader.pdf.view.ViewListener;
import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.obletec.bplusc.reader.widget.SeekListener;
import com.obletec.bplusc.settings.PreferenceHelper;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.R;

import java.lang.reflect.Field;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

public class PDFMainActivity extends Activity implements ChapterSelectListener {
	Context appContext; // 应用程序的上下文
	String downloadPath;
	com.foxit.a.a pdfDocument;
	public com.foxit.a.b foxitDocument = null;
	RelativeLayout rootLayout; // 根布局
	/**
	 * Stays 0 until the document opens; onPause saves progress only when it is non-zero.
	 */
	int pageCount = 0; // PDF文档的页码数
	/**
	 * Static so the static helpers can read the sizes; each new instance overwrites them in
	 * onCreate and onConfigurationChanged.
	 */
	public static int screenWidth;
	public static int screenHeight;
	public static int statusBarHeight;

	/**
	 * Loaded per file in onCreate, written back per launch path in onDestroy, and reset to 1 when
	 * the orientation really changes.
	 */
	float zoomScale; // 缩放值
	ReaderToolsBar toolsBar; // 工具条
	ChapterListView chapterListView;
	public ChapterListPanel chapterListPanel;
	BookmarkManager bookmarkManager = null;
	/**
	 * Flipped each time brightness reaches a limit, with its old value passed to
	 * chapterListView.setLightMode.
	 */
	boolean toolsVisible = true;
	/**
	 * 1-based number of the page shown when the tools were last opened; RESETBUTTON returns to it
	 * and stays disabled while the gallery is on that page.
	 */
	int menuPosition = 0;

	PdfScrollableIndicatorBar scrollIndicatorBar;
	PDFGallery pageGallery;
	PDFPageView currentPageView;

	PDFGalleryAdapter galleryAdapter;
	
	BookFlipAnimationLayout flipLayout = null;

	String launchPath = null;
	
	/**
	 * Starts at 0, which matches neither Configuration orientation constant, so the first switch
	 * into the target orientation rebuilds the page cache.
	 */
	private int lastOrientation = 0;
    private int targetOrientation = 0;
    
	/**
	 * About one sixth: each corner tap zone is a sixth of the height tall and, with the ratio
	 * doubled, a third of the width wide.
	 */
	private final float tapZoneRatio = 0.167f;

	DisplayMetrics displayMetrics;
	/**
	 * Tap zones are laid out from viewWidth and viewHeight, which follow the display metrics in
	 * onCreate and onConfigurationChanged.
	 */
	private int viewWidth;

	private int viewHeight;

	private BottomBarListener readerListener = new ReaderBarHandler(this);
	/**
	 * Set by loadLastPosition when the stored record has a non-empty download path; onPause then
	 * saves the adapter's title with the progress.
	 */
	boolean pathMissing;
	String filePath;
	String fileName;

	// 亮度状态
	BrightSettingView brightSettingView;
	/**
	 * Kept within 30..255 by adjustBrightness and updateBrightnessButtons; the window brightness
	 * is this value divided by 255.
	 */
	int brightness;
	
	IndicatorController toolbarController;
	ViewController viewController;

	private static int getStatusBarHeight(Activity activity)
	{
		Rect frame = new Rect();
		activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
		// frame.top is where the visible area starts below the status bar; with the fullscreen
		// flag set in onCreate it can be 0, which triggers the fallback.
		int statusBarHeight = frame.top;

		// 取不到可见区域时，通过系统内部资源读取状态栏高度
		if(statusBarHeight == 0)
		{
			int resourceId = 0;

			try {
				// The fallback reads the status_bar_height id from the internal dimen class by
				// reflection; any of the caught exceptions prints its trace and leaves the height
				// at 0.
				Class<?> clazz = Class.forName("com.android.internal.R$dimen");
				Object obj = clazz.newInstance();

				Field field = clazz.getField("status_bar_height");

				// The static field's value is the resource id as an int; it is turned into text
				// and parsed before being resolved to pixels.
				resourceId = Integer.parseInt(field.get(obj).toString());

				statusBarHeight = activity.getResources().getDimensionPixelSize(resourceId);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (NumberFormatException e){
				e.printStackTrace();
			} catch (IllegalArgumentException e){
				e.printStackTrace();
			} catch (SecurityException e){
				e.printStackTrace();
			} catch (NoSuchFieldException e){
				e.printStackTrace();
			}
		}

		return statusBarHeight;
	}
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		boolean isMaxIndex = false;
    	// isMaxIndex is true when the current resources and newConfig disagree on orientation; it
    	// only decides whether zoomScale goes back to 1 at the end.
    	if (getResources().getConfiguration().orientation != newConfig.orientation) {
    		isMaxIndex = true;
    	}
    	super.onConfigurationChanged (newConfig);
    	// Metrics are refreshed for the new size before the indicator bar, the tap-zone size and
    	// the chapter panel width are updated from them.
    	getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
		screenWidth = displayMetrics.widthPixels;
		screenHeight = displayMetrics.heightPixels;
		if(scrollIndicatorBar!=null){
			scrollIndicatorBar.setLayoutMetrics(displayMetrics.widthPixels,displayMetrics.density);
		}
		viewWidth = screenWidth;
		viewHeight = screenHeight;
        if(chapterListPanel!=null) {
        	chapterListPanel.onScreenWidthChanged(this, screenWidth);
		}
        
		// The target orientation comes from the saved setting, not from newConfig.
		if (AppSettings.isLandscape()) {
            targetOrientation = Configuration.ORIENTATION_LANDSCAPE;
        }
        else {
            targetOrientation = Configuration.ORIENTATION_PORTRAIT;
        }
        // The page cache is cleared only once for each real switch into the orientation the
        // settings ask for; a change to the other orientation, or a repeat of the same one, keeps
        // the cached pages.
        if (galleryAdapter != null && newConfig.orientation != lastOrientation
                && newConfig.orientation == targetOrientation) {
            galleryAdapter.clearCache();
            galleryAdapter.notifyDataSetChanged();
            lastOrientation = targetOrientation;
        }
        // Posted to the tool bar so that tap zones and page centring run after the new layout, not
        // during this callback.
        toolsBar.post(new ConfigChangeRunnable(this));
        if (isMaxIndex) {
        	zoomScale = 1.0f;
        }
    }
	
	SeekListener seekListener = new PageSeekHandler(this);

	BrightSettingCallback pageChangeListener = new BrightSettingHandler(this);
	/**
	 * Raw static list: each onCreate adds its instance, and any instance's onDestroy finishes
	 * every listed activity and clears the list.
	 */
	private static List activeActivities = new ArrayList();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Both window settings come before setContentView, because requestWindowFeature must be
		// called before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		activeActivities.add(this);
		appContext = this;

		Bundle sysBundle = this.getIntent().getExtras();
		if(sysBundle!=null)
		{
			launchPath = sysBundle.getString("PATH");
		}

		// A data URI path overrides the PATH extra when both are present; with neither, the
		// activity finishes at once.
		Uri sysUri = this.getIntent().getData();
		
		if (sysUri != null)
			launchPath = sysUri.getPath();
		
		if (launchPath == null) {
			finish();
			return;
		}

		// For "/sdcard/books/a.pdf", index is 13 and fileName is "a.pdf"; a path with no slash
		// gives index -1 and keeps the whole string.
		int index = launchPath.lastIndexOf("/");

		fileName = launchPath.substring(index + 1);
		filePath = launchPath;		
		// If the document cannot be opened, a format-error toast is shown and the activity
		// finishes before any view is built.
		try {
			pdfDocument = new com.foxit.a.a(filePath);
			pageCount = pdfDocument.getPageCount();
		} catch (java.io.IOException e) {
			Toast.makeText(this, R.string.format_error, Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		AppSettings.init(this);
		zoomScale = AppSettings.getZoomScale(filePath);
		
		// Width and height are swapped for landscape because the metrics are read before the
		// requested orientation takes effect.
		if(AppSettings.isLandscape()) {
			screenWidth = metrics.heightPixels;
			screenHeight = metrics.widthPixels;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		} else {
			screenWidth = metrics.widthPixels;
			screenHeight = metrics.heightPixels;
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		// Read after the fullscreen flag is set, so the reflection fallback in getStatusBarHeight
		// may supply the value.
		statusBarHeight = getStatusBarHeight(this);

		// init the basic container view
		rootLayout = new RelativeLayout(this);
		// Children of rootLayout stack in the order they are added: the gallery at the bottom,
		// then the flip layer, then the tool bar container on top.
		Gallery.LayoutParams params = new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout.setLayoutParams(params);

		// add gallery to root
		pageGallery = new PDFGallery(this);
		Gallery.LayoutParams params3 = new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		pageGallery.setVerticalFadingEdgeEnabled(false);
		pageGallery.setHorizontalFadingEdgeEnabled(false);
		pageGallery.setBackgroundColor(Color.DKGRAY);
		pageGallery.setLayoutParams(params3);
        // 10dp of spacing rounded to whole pixels; at density 3.0 this is (int)(30 + 0.5) = 30.
        pageGallery.setSpacing((int) (10 * getResources().getDisplayMetrics().density + 0.5f));
        // Taps on the gallery go to GalleryCropHandler, which turns pages in the corner zones.
        pageGallery.setCropListener(galleryListener);
		rootLayout.addView(pageGallery);
		
		flipLayout = new BookFlipAnimationLayout(this, true);
		Gallery.LayoutParams lp = new Gallery.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		rootLayout.addView(flipLayout, lp);
		flipLayout.init();
		
		// The adapter is not set here; RootLayoutListener creates it once the tree has been laid
		// out and returns early on every later layout pass.
		rootLayout.getViewTreeObserver().addOnGlobalLayoutListener(new RootLayoutListener(this));

		displayMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);

		viewWidth = displayMetrics.widthPixels;
		viewHeight = displayMetrics.heightPixels;

		AppSettings.init(this);


		RelativeLayout toolbarContainer = new RelativeLayout(this);
		Gallery.LayoutParams containerParams = new Gallery.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		toolbarContainer.setLayoutParams(containerParams);

		toolsBar = new ReaderToolsBar(this);
 		toolbarContainer.addView(toolsBar);
    	AppSettings.isLandscape();
    	toolsBar.releaseBottomBar();
		rootLayout.addView(toolbarContainer);

		toolsBar.setVisibilityListener(new ToolsBarHandler(this));
		// The tool bar starts hidden; the menu key, the back key and non-corner taps show it.
		toolsBar.setVisibility(View.INVISIBLE);
		toolsBar.setToolsListener(readerListener);
		toolsBar.setTitle(fileName);

		// The chapter list and rootLayout both live in chapterListPanel, which is the content
		// view; its open/closed state drives the SCROLL and GALLERY modes through viewListener.
		chapterListView = new ChapterListView(this,filePath,pdfDocument);
		chapterListView.setChapterSelectListener(this);
		chapterListPanel = new ChapterListPanel(this, screenWidth);
		chapterListPanel.setViewListener(viewListener);
		chapterListPanel.addView(chapterListView);
		chapterListPanel.addView(rootLayout);

		// Shifts the chapter list down by the status bar height.
		chapterListView.setTopOffset(statusBarHeight);

		setContentView(chapterListPanel);

		// Runs now because applyViewMode returns early until both the gallery and the panel exist.
		applyViewMode();
		
		chapterListView.setLightMode(false);

		// 初始化书签
		bookmarkManager = new BookmarkManager(this, launchPath);
		// Needs the gallery, the tool bar and viewWidth and viewHeight, all set above.
		layoutTapZones();
	}

	static void runWithProgress(Activity parent, final String message, final Runnable lengthyJob, final Handler notify) {
		// Show a progress spinner, and kick off a background task to perform
		// the lengthyJob.
		final ProgressDialog pd = ProgressDialog.show(parent, null, message, true, false);

		// The dialog is indeterminate and not cancelable; the wrapper closes it through notify
		// once the job ends, even if the job throws.
		final Runnable longJobWrapper =new ProgressRunnable(lengthyJob,pd,notify);
		new Thread(longJobWrapper).start();
	}

	// 页面在纵向上居中显示所需的矩阵
	static Matrix getPageOffsetMatrix(PDFMainActivity activity) {
		// The result is an identity matrix plus a vertical translation; for screenHeight 1920 and
		// a display height of 1500 the page moves down by 210.
		float offsetY;
		if (activity.pageGallery != null) {
			PDFPageView selectedView = (PDFPageView) activity.pageGallery.getSelectedView();
			offsetY = (screenHeight - selectedView.getDisplayHeight()) / 2.0F;
		} else {
			offsetY = 0.0F;
		}
		// Row-major 3x3 values: index 5 is the y translation and every other value is the
		// identity.
		float[] values = {1.0F, 0.0F, 0.0F, 0.0F, 1.0F, offsetY, 0.0F, 0.0F, 1.0F};
		Matrix matrix = new Matrix();
		matrix.setValues(values);
		return matrix;
	}

	// 从数据库读取上次阅读的位置
	static int loadLastPosition(PDFMainActivity activity) {
		// Stays 0 when there is no record or the stored position is not positive.
		int position = 0;
		new LocalBookDao(activity);
		// The path is quoted in the query, and any double quote inside it is doubled.
		List list = LocalBookDao.query("path=\"" + String.valueOf(activity.filePath).replace("\"", "\"\"") + "\"");
		if (list != null && list.size() > 0) {
			LocalBookRecord record = (LocalBookRecord) list.get(0);
			if (record.readPosition > 0) {
				position = record.readPosition;
			}
			// The record's download path is copied to the activity, and a non-empty one sets
			// pathMissing.
			activity.downloadPath = record.downloadPath;
			if (!UrlChecker.isEmpty(activity.downloadPath)) {
				activity.pathMissing = true;
			}
		}
		return position;
	}

	static void turnToNextPage(PDFMainActivity activity) {
		// At the last page only a toast is shown; otherwise the gallery selects the next page in
		// the Next direction, and that page is given the saved zoom.
		if (activity.pageGallery != null && activity.galleryAdapter != null) {
			if (activity.pageGallery != null
					&& activity.pageGallery.getSelectedItemPosition() == activity.pageGallery.getCount() - 1) {
				Toast.makeText(activity.appContext, R.string.bookreader_reach_end, Toast.LENGTH_SHORT).show();
			} else {
				int position = activity.pageGallery.getSelectedItemPosition();
				activity.galleryAdapter.setTurnDirection(TurnDirection.Next);
				activity.pageGallery.setSelection(position + 1);
				PDFPageView pageView = activity.galleryAdapter.getPageView(position + 1);
				if (pageView != null) {
					pageView.setZoom(activity.zoomScale);
					float[] values = new float[9];
					pageView.getImageMatrix().getValues(values);
					pageView.getScale();
					pageView.getBaseWidth();
					// Shifts by minus the matrix's x translation (index 2), the amount that brings
					// the page's left edge back to x = 0.
					pageView.translate(-values[2], 0.0F);
				}
			}
		}
	}

	static void turnToPreviousPage(PDFMainActivity activity) {
		if (activity.pageGallery != null && activity.galleryAdapter != null) {
			// At the first page only a toast is shown; otherwise the previous page is selected and
			// zoomed the same way.
			if (activity.pageGallery != null && activity.pageGallery.getSelectedItemPosition() == 0) {
				Toast.makeText(activity.appContext, R.string.bookreader_reach_head, Toast.LENGTH_SHORT).show();
			} else {
				int position = activity.pageGallery.getSelectedItemPosition();
				activity.galleryAdapter.setTurnDirection(TurnDirection.Previous);
				activity.pageGallery.setSelection(position - 1);
				PDFPageView pageView = activity.galleryAdapter.getPageView(position - 1);
				if (pageView != null) {
					pageView.setZoom(activity.zoomScale);
					float[] values = new float[9];
					pageView.getImageMatrix().getValues(values);
					// The previous page is aligned to its right edge: for screenWidth 1080, scale
					// 2, base width 1080 and x offset 0, the shift is 1080 - 2160 - 0 = -1080.
					float scaledWidth = pageView.getScale() * pageView.getBaseWidth();
					float offsetX = values[2];
					pageView.translate(screenWidth - scaledWidth - offsetX, 0.0F);
				}
			}
		}
	}

	static void updateZoomState(PDFMainActivity activity) {
		// Only a PDFPageView selection updates currentPageView and the bottom bar controls.
		View selectedView = activity.pageGallery.getSelectedView();
		if (selectedView instanceof PDFPageView) {
			activity.currentPageView = (PDFPageView) selectedView;
			if (activity.currentPageView.getScale() > 1.0F) {
				activity.toolsBar.hideBottomBarControls();
			} else {
				activity.toolsBar.hideBottomBarControls();
			}
		}
	}

	static void changeViewMode(PDFMainActivity activity, ReaderMode viewMode) {
		activity.setViewMode(viewMode);
	}

	static void adjustBrightness(PDFMainActivity activity, ReaderButtonType buttonType) {
		WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
		// Each press moves brightness by 30, clamped to [30, 255]: from 100, LIGHTDOWN gives 70,
		// and from 50 it gives 30; the window value is then brightness / 255, for example 70 / 255
		// ≈ 0.27.
		switch (buttonType) {
		case LIGHTDOWN:
			activity.brightness = Math.max(activity.brightness - 30, 30);
			attributes.screenBrightness = activity.brightness / 255.0F;
			activity.getWindow().setAttributes(attributes);
			break;
		case LIGHTUP:
			activity.brightness = Math.min(activity.brightness + 30, 255);
			attributes.screenBrightness = activity.brightness / 255.0F;
			activity.getWindow().setAttributes(attributes);
			break;
		default:
			break;
		}
		// The new level is broadcast on every call, including other button types that leave it
		// unchanged, and it is saved to AppSettings.
		Intent intent = new Intent("pdf_broadcast_receiver_com.melderio.client");
		intent.putExtra("BRIGHTNESS", activity.brightness);
		activity.appContext.sendBroadcast(intent);
		AppSettings.setBrightness(activity.brightness);
		AppSettings.save();
		// 亮度到达上下限时切换状态
		if (activity.brightness == 255 || activity.brightness == 30) {
			activity.toolsBar.showBottomBarControls();
			activity.chapterListView.setLightMode(activity.toolsVisible);
			activity.toolsVisible = !activity.toolsVisible;
		}
		activity.updateBrightnessButtons();
	}

	static void updateResetButton(PDFMainActivity activity) {
		// Compares the 1-based current page with menuPosition, so reset is disabled while still on
		// the page where the tools were opened.
		if (activity.menuPosition == activity.pageGallery.getSelectedItemPosition() + 1) {
			activity.scrollIndicatorBar.setButtonEnabled(ReaderButtonType.RESETBUTTON, false);
		} else {
			activity.scrollIndicatorBar.setButtonEnabled(ReaderButtonType.RESETBUTTON, true);
		}
	}

	static void startCropDetection(PDFMainActivity activity) {
		// Skipped while finishing; the detection itself runs on a new thread behind a progress
		// dialog whose dismissal is posted to uiHandler.
		if (!activity.isFinishing()) {
			View selectedView = activity.pageGallery.getSelectedView();
			if (selectedView instanceof PDFPageView) {
				activity.currentPageView = (PDFPageView) selectedView;
				runWithProgress(activity, activity.getResources().getString(R.string.runningFaceDetection),
						new CropDetectRunnable(activity), activity.uiHandler);
			}
		}
	}

	static void indicatorNext(PDFMainActivity activity) {
		// Each indicator step moves the controller and then refreshes the indicator text, the
		// next/previous buttons and the bookmark state; nothing happens before the progress popup
		// has created the controller.
		if (activity.toolbarController != null) {
			activity.toolbarController.next();
			activity.updateIndicatorBar();
			activity.updateIndicatorButtons();
			activity.updateBookmarkButton();
		}
	}

	static void indicatorPrevious(PDFMainActivity activity) {
		if (activity.toolbarController != null) {
			activity.toolbarController.previous();
			activity.updateIndicatorBar();
			activity.updateIndicatorButtons();
			activity.updateBookmarkButton();
		}
	}

	static void indicatorReset(PDFMainActivity activity) {
		if (activity.toolbarController != null) {
			activity.toolbarController.reset(activity.menuPosition);
			activity.updateIndicatorBar();
			activity.updateIndicatorButtons();
			activity.updateBookmarkButton();
		}
	}

	/**
	 * Created during construction of the activity, so it posts to the thread that builds the
	 * activity; runWithProgress uses it to dismiss the dialog.
	 */
	final Handler uiHandler = new Handler();

	Runnable hideRunnable = new HideToolsRunnable(this);
	ViewListener viewListener = new OverlayEventHandler(this);
	
	@Override
	protected void onDestroy() {
		// Native document and library teardown come first, then the views; any exception is
		// printed so that the settings below are still saved.
		try {
			pdfDocument.a();
			EMBJavaSupport.FSDestroyLibrary();
			// 销毁内存
			EMBJavaSupport.FSMemDestroyMemory();
			chapterListView.release();

			if (galleryAdapter != null) {
				galleryAdapter.clearCache();
				galleryAdapter = null;
			}
			// Nulling the gallery makes ReaderHandler and ConfigChangeRunnable ignore anything
			// that arrives afterwards.
			pageGallery = null;
			
			if (toolsBar != null) {
				toolsBar.release();
			}
			
			if (flipLayout != null) {
				flipLayout.setFlipping(true);
				flipLayout.releaseResources();
				flipLayout = null;
			}
			
			System.gc();
		}catch(Exception e){
			e.printStackTrace();
		}

		// Zoom is saved under launchPath, the same key that filePath holds when onCreate loads it.
		AppSettings.setReaderOrientation(0);

		// 保存PDF阅读器的缩放比例
		AppSettings.setZoomScale(launchPath, zoomScale);

		AppSettings.save();

		// Every activity recorded in onCreate is finished here, this one included, and the list is
		// emptied.
		if (null!=activeActivities)
		{
			int size = activeActivities.size();

			for (int i=0;i<size;i++)
			{
				((Activity)activeActivities.get(i)).finish();
			}
			activeActivities.clear();
		}

		super.onDestroy();
	}
	
	private CropListener galleryListener = new GalleryCropHandler(this);
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 响应KEYCODE为“回退”、“菜单”的按键动作
		boolean isConsumed = true;
		// The switch is on the event's key code; keyCode is used only when the event is passed to
		// super.
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_MENU:
			// The menu key is swallowed while cropping or while the chapter list is open.
			if (ModeManager.getMode() == ReaderMode.CROPING) {
				return isConsumed;
			}
			if (chapterListPanel.isListShown()) {
				return isConsumed;
			}
			updateBookmarkButton();
			try{
				// The 1-based page is recorded before the tools toggle, so reset and the reset
				// button refer to it.
				menuPosition = pageGallery.getSelectedItemPosition()+1;
			}catch(Exception e){
				e.printStackTrace();
			}

			toolsBar.toggleVisibility();

			break;
		case KeyEvent.KEYCODE_BACK:
			if(getCurrentFocus() != null) {
				getCurrentFocus().clearFocus();
			}
			// With the tools shown, back only hides them; otherwise it leaves crop mode, marks the
			// open list to close on key up, or finishes.
			if (toolsBar.isHidden() || chapterListPanel.isListShown()) {
				if (ModeManager.getMode() == ReaderMode.CROPING) {
					switchToGallery();
				} else if (chapterListPanel != null && chapterListPanel.isListShown()) {
					// The list is closed in onKeyUp rather than here.
					pendingClose = true;
				} else
					finish();
			} else {
				toolsBar.toggleVisibility();
			}
			break;
		default:
			isConsumed = super.onKeyDown(keyCode, event);
			break;
		}

		return isConsumed;
	}
	
	private boolean pendingClose = false;

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		boolean isConsumed = true;
		switch (event.getKeyCode()) {
		case KeyEvent.KEYCODE_BACK:
			// Closes the chapter list only when onKeyDown set pendingClose and the list is still
			// open.
			if (pendingClose) {
				if (chapterListPanel != null && chapterListPanel.isListShown()) {					
					chapterListPanel.closeList();
				}
			}
			break;
		default:
			isConsumed = super.onKeyUp(keyCode, event);
			break;
		}

		return isConsumed;
	}

	final void updateIndicatorBar() {		
		// Both the controller and the bar are created lazily by PROGRESSBUTTON, so nothing happens
		// before that.
		if (null!=toolbarController && null != scrollIndicatorBar) {
			scrollIndicatorBar.setPageInfo(toolbarController);
		}
	}

	final void updateIndicatorButtons(){
		scrollIndicatorBar.setButtonEnabled(ReaderButtonType.NEXTBUTTON, toolbarController.hasNext());
		scrollIndicatorBar.setButtonEnabled(ReaderButtonType.PREBUTTON, toolbarController.hasPrevious());
	}

	final void updateBookmarkButton(){
		// Bookmarks are keyed by the 0-based gallery position.
		boolean alreadyBookmarked = bookmarkManager.isBookmarked(pageGallery.getSelectedItemPosition());

		toolsBar.setBookmarked(alreadyBookmarked);
	}

	public final void updateBrightnessButtons() {
		// Clamps brightness to [30, 255] and disables the button that would push it past the
		// matching limit, so 255 disables LIGHTUP and 30 disables LIGHTDOWN.
		if (brightness >= 0xff) {
			brightness = 0xff;
			brightSettingView.setButtonEnabled(ReaderButtonType.LIGHTUP, false);
		} else {
			brightSettingView.setButtonEnabled(ReaderButtonType.LIGHTUP, true);
		}

		if (brightness <= 0x1e) {
			brightness = 0x1e;
			brightSettingView.setButtonEnabled(ReaderButtonType.LIGHTDOWN, false);
		} else {
			brightSettingView.setButtonEnabled(ReaderButtonType.LIGHTDOWN, true);
		}
	}
	
	@Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch is consumed and dropped until RootLayoutListener has created the adapter,
		// and after onDestroy has cleared it.
		if (pageGallery == null || galleryAdapter == null) {
			return true;
		}
		// The chapter list intercepts touches only while it is shown.
		if (null != chapterListPanel && !chapterListPanel.isListShown() && chapterListView != null) {
			chapterListView.setInterceptTouch(false);
		} else {
			chapterListView.setInterceptTouch(true);
		}	
    	return super.dispatchTouchEvent(ev);
    }
	
	
	public final float getZoomScale() {
		return zoomScale;
	}

	public final void setZoomScale(float scale) {
		zoomScale = scale;
	}
	
	public final int getCurrentPosition(){
		// 0-based; returns 0 when there is no gallery.
		if(pageGallery!=null){
			return pageGallery.getSelectedItemPosition();
		}
		return 0;
	}
	private void setViewMode(ReaderMode viewMode) {
		ModeManager.setMode(viewMode);
		applyViewMode();
	}

	private void applyViewMode() {
		// Modes map as follows: GALLERY has zoom on and panel scroll off; SCROLL has zoom off and
		// panel scroll on; CROPING has both off and puts the current page in crop mode.
		ReaderMode viewMode = ModeManager.getMode();
		if (pageGallery == null || chapterListPanel == null) {
			return;
		}
		switch (viewMode) {
		case GALLERY:
			pageGallery.setZoomEnabled(true);
			chapterListPanel.setScrollEnabled(false);
			if (currentPageView != null) {				
				currentPageView.setCropMode(false);				
			}
			break;
		case SCROLL:
			pageGallery.setZoomEnabled(false);
			chapterListPanel.setScrollEnabled(true);
			if (currentPageView != null) {				
				currentPageView.setCropMode(false);
			}
			break;
		case CROPING:
			pageGallery.setZoomEnabled(false);
			chapterListPanel.setScrollEnabled(false);
			if (currentPageView != null) {
				currentPageView.setCropMode(true);
			}
			break;
		default:
			break;
		}	
	}
	
	/**
	 * Bound to the main looper, so CropDetectRunnable can post to it from its worker thread.
	 */
	public Handler asyncHandler = new ReaderHandler(this);
	final void switchToGallery() {		
		if (currentPageView != null) {
			// Cancels the page's crop before returning to gallery mode, which also clears its crop
			// mode.
			currentPageView.cancelCrop();
		}
		setViewMode(ReaderMode.GALLERY);		
	}
	
	final void layoutTapZones() {
		// The four corner zones are top-left, bottom-left, top-right and bottom-right; at
		// 1080x1920 the top-left one is (0, 0, 360, 320) and the bottom ones start at y = 1599.
		Rect topRect = new Rect(0, 0, (int) (viewWidth * tapZoneRatio * 2.0f), (int) (viewHeight * tapZoneRatio));
		Rect bottomRect = new Rect(0, (int) (viewHeight * 0.833f), (int) (viewWidth * tapZoneRatio * 2.0f), viewHeight);
		Rect nextRect = new Rect((int) (viewWidth * 0.666f), 0, viewWidth, (int) (viewHeight * tapZoneRatio));
		Rect prevRect = new Rect((int) (viewWidth * 0.666f), (int) (viewHeight * 0.833f), viewWidth,
		        viewHeight);
		pageGallery.setCropRects(topRect, bottomRect, nextRect, prevRect);
		// The tool bar's touch area follows the same width.
		toolsBar.updateTouchArea(viewWidth);
	}
	
	@Override
	protected void onPause() {
		// Progress is the 1-based page over the page count at one decimal: page index 4 of 10
		// gives 5/10, stored as "50.0%", and index 0 of 3 gives 33.333336, stored as "33.3%".
		if (pageCount != 0) {
			int page = pageGallery.getSelectedItemPosition();
			float pageGallery = page + 1;
			float curPos = pageGallery / pageCount;
			String percentage = String.valueOf(curPos * 100);
			BigDecimal b = new BigDecimal(percentage);
			percentage = b.setScale(1, BigDecimal.ROUND_HALF_EVEN).toString();
			percentage += "%";
			String title = pathMissing ? galleryAdapter.getTitle() : "";
			// The page index itself is stored 0-based as text next to the percentage.
			LocalBookSearcher.getInstance(PDFMainActivity.this).updateProgress(filePath, title, String.valueOf(page), percentage);
		}
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Refreshed on each return so the chapter list reflects current data.
		if(chapterListPanel!=null){
			chapterListPanel.refresh();
		}
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		if(hasFocus){
			toolsBar.updateTouchArea(viewWidth);
			// With auto brightness on and no stored level, the system level is used and broadcast;
			// otherwise the stored level is used, and either one is then written to the system and
			// the window.
			if (AppSettings.isAutoBrightness() && AppSettings.getBrightness() == 0) {
				brightness = PreferenceHelper.getSystemBrightness(this);

				Intent intent = new Intent("pdf_broadcast_receiver_com.melderio.client");
				intent.putExtra("BRIGHTNESS", PreferenceHelper.getSystemBrightness(this));
				intent.putExtra("FIRSTINREADER", false);
				appContext.sendBroadcast(intent);
			} else {
				brightness = AppSettings.getBrightness();
			}

			PreferenceHelper.setSystemBrightness(this, brightness);

			WindowManager.LayoutParams lp = getWindow().getAttributes();
			float percent = brightness;
			// For brightness 128 the window value is 128 / 255 ≈ 0.50.
			lp.screenBrightness = Float.valueOf(percent / 255.0f);
			getWindow().setAttributes(lp);
		}
	
		super.onWindowFocusChanged(hasFocus);
	}
	@Override
	public final void onChapterSelected(ChapterInfo chapterInfo) {
		
		chapterListPanel.closeList();

		// The chapter's page index is used as a 0-based gallery position; any index of pageCount
		// or more only shows a toast.
		int pos = chapterInfo.pageIndex;

		if(pos < pageCount){
			pageGallery.setSelection(pos);
			toolsBar.toggleVisibility();
		}else{
			Toast.makeText(PDFMainActivity.this, getString(R.string.no_this_page), Toast.LENGTH_SHORT).show();
		}		
	}

	/** Messages the pages send the reader. */
	public static final class ReaderHandler extends Handler {
		/** The gallery shows another page. */
		public static final int PAGE_SELECTED = 1;
		/** Crop detection found the frame (obj: the Rect). */
		public static final int CROP_DETECTED = 2;
		/** The page zoomed to its crop frame (obj: the Float scale). */
		public static final int CROP_APPLIED = 3;

		private final PDFMainActivity activity;

		ReaderHandler(PDFMainActivity activity) {
			// Bound to the main looper so that handleMessage always runs on the UI thread, whoever
			// sends the message.
			super(android.os.Looper.getMainLooper());
			this.activity = activity;
		}

		@Override
		public void handleMessage(android.os.Message msg) {
			// Messages that arrive after onDestroy nulls the gallery are dropped.
			if (activity.pageGallery == null) {
				return;
			}
			switch (msg.what) {
			case PAGE_SELECTED:
				activity.updateBookmarkButton();
				// The indicator refresh is skipped until the progress popup has created its bar
				// and controller.
				if (activity.scrollIndicatorBar != null && activity.toolbarController != null) {
					activity.updateIndicatorBar();
					activity.updateIndicatorButtons();
					updateResetButton(activity);
				}
				break;
			case CROP_DETECTED:
				if (activity.currentPageView != null) {
					// The detected frame is handed to the current page, and cropping mode then
					// turns the page's crop mode on.
					activity.currentPageView.setCropRect((Rect) msg.obj);
					changeViewMode(activity, ReaderMode.CROPING);
				}
				break;
			case CROP_APPLIED:
				// The scale the page settled on becomes the saved zoom, and the reader goes back
				// to gallery mode.
				activity.setZoomScale(((Float) msg.obj).floatValue());
				changeViewMode(activity, ReaderMode.GALLERY);
				updateZoomState(activity);
				break;
			default:
				break;
			}
		}
	}

	/** At the first layout the pages are put in the gallery, at the page last read. */
	static final class RootLayoutListener implements android.view.ViewTreeObserver.OnGlobalLayoutListener {
		private final PDFMainActivity activity;

		RootLayoutListener(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onGlobalLayout() {
			// The adapter check makes this run once; later layout passes return early because the
			// listener is never removed.
			if (activity.galleryAdapter != null || activity.pdfDocument == null || activity.pageGallery == null
					|| activity.isFinishing()) {
				return;
			}
			activity.galleryAdapter = new PDFGalleryAdapter(activity, activity.pdfDocument);
			activity.pageGallery.setAdapter(activity.galleryAdapter);
			// Opens at the stored page, capped at the last page of the document.
			activity.pageGallery.setSelection(Math.min(loadLastPosition(activity), activity.pageCount - 1));
			activity.flipLayout.setFlipping(true);
		}
	}

	/** The tool bars' buttons. */
	static final class ReaderBarHandler implements BottomBarListener {
		private final PDFMainActivity activity;

		ReaderBarHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onButtonClick(View view) {
			// Clicks on views without a ReaderButtonType tag, or before the adapter exists, are
			// ignored.
			if (!(view.getTag() instanceof ReaderButtonType) || activity.pageGallery == null
					|| activity.galleryAdapter == null) {
				return;
			}
			switch ((ReaderButtonType) view.getTag()) {
			case LEAVEREADERPAGE:
				activity.finish();
				break;
			case CHAPTERANDBOOKMARK:
				activity.toolsBar.toggleVisibility();
				activity.chapterListPanel.openList();
				break;
			case ADDBOOKMARK:
				// toggle returns the new bookmark state, which the button shows; the list is
				// refreshed to include the change.
				activity.toolsBar.setBookmarked(activity.bookmarkManager.toggle(activity.getCurrentPosition()));
				activity.chapterListPanel.refresh();
				break;
			case PROGRESSBUTTON:
				// The indicator bar and its controller are built on the first press and reused
				// afterwards.
				if (activity.scrollIndicatorBar == null) {
					activity.scrollIndicatorBar = new PdfScrollableIndicatorBar(activity, activity.pageCount);
					activity.scrollIndicatorBar.setSeekListener(activity.seekListener);
					activity.scrollIndicatorBar.setLayoutMetrics(screenWidth, activity.displayMetrics.density);
					activity.toolbarController = new IndicatorController(activity.pageGallery, activity.fileName);
				}
				activity.updateIndicatorBar();
				activity.updateIndicatorButtons();
				updateResetButton(activity);
				activity.toolsBar.showPopup(activity.scrollIndicatorBar, ReaderButtonType.PROGRESSBUTTON);
				break;
			case BRIGHTBUTTON:
				if (activity.brightSettingView == null) {
					activity.brightSettingView = new BrightSettingView(activity);
					activity.brightSettingView.setCallback(activity.pageChangeListener);
				}
				activity.updateBrightnessButtons();
				activity.toolsBar.showPopup(activity.brightSettingView, ReaderButtonType.BRIGHTBUTTON);
				break;
			case CUTTINGBUTTON:
				activity.toolsBar.toggleVisibility();
				startCropDetection(activity);
				break;
			case ZOOMBUTTON:
				View selected = activity.pageGallery.getSelectedView();
				if (selected instanceof PDFPageView) {
					// Passes true when the page is at scale 1 or less and false otherwise; the
					// page's scale after that call becomes the saved zoom.
					activity.pageGallery.zoomSelectedPage(((PDFPageView) selected).getScale() <= 1.0F, null);
					activity.setZoomScale(((PDFPageView) selected).getScale());
					updateZoomState(activity);
				}
				break;
			case ORIENTATIONBUTTON:
				// The flipped setting is saved before the orientation is requested, so
				// onConfigurationChanged reads the new target.
				AppSettings.setLandscape(!AppSettings.isLandscape());
				AppSettings.save();
				activity.setRequestedOrientation(AppSettings.isLandscape() ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
						: ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
				break;
			case NEXTBUTTON:
				indicatorNext(activity);
				break;
			case PREBUTTON:
				indicatorPrevious(activity);
				break;
			case RESETBUTTON:
				indicatorReset(activity);
				break;
			default:
				break;
			}
		}

		@Override
		public void onToolbarToggled(boolean hidden) {
			onToolsVisibilityChanged(hidden);
		}

		/** Shown tools start from the page shown now (reset goes back to it). */
		@Override
		public void onToolsVisibilityChanged(boolean hidden) {
			// Only showing the tools records the 1-based current page and refreshes the bookmark
			// button.
			if (!hidden && activity.pageGallery != null) {
				activity.menuPosition = activity.pageGallery.getSelectedItemPosition() + 1;
				activity.updateBookmarkButton();
			}
		}
	}

	/** The tools bar going away closes its open panel. */
	static final class ToolsBarHandler implements ReaderToolsBar.ToolsVisibilityListener {
		private final PDFMainActivity activity;

		ToolsBarHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onVisibilityChanged(int visibility) {
			// Any state other than VISIBLE closes the open popup.
			if (visibility != View.VISIBLE && activity.toolsBar != null) {
				activity.toolsBar.dismissPopup();
			}
		}
	}

	/** Taps on the pages: the corners turn the page, elsewhere the tools are shown. */
	static final class GalleryCropHandler implements CropListener {
		private final PDFMainActivity activity;

		GalleryCropHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onTap(int zone) {
			// Taps are ignored while the chapter list is open.
			if (activity.chapterListPanel.isListShown()) {
				return;
			}
			switch (zone) {
			// The NEXT and BOTTOM zones turn forward and the PREVIOUS and TOP zones turn back; any
			// other zone shows the tools if they are hidden.
			case CropHelper.ZONE_NEXT:
			case CropHelper.ZONE_BOTTOM:
				turnToNextPage(activity);
				break;
			case CropHelper.ZONE_PREVIOUS:
			case CropHelper.ZONE_TOP:
				turnToPreviousPage(activity);
				break;
			default:
				if (activity.toolsBar.isHidden()) {
					activity.toolsBar.toggleVisibility();
				}
				break;
			}
		}
	}

	static final class BrightSettingHandler implements BrightSettingCallback {
		private final PDFMainActivity activity;

		BrightSettingHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onBrightnessButton(ReaderButtonType type) {
			adjustBrightness(activity, type);
		}
	}

	/** The indicator bar moved to a page (1-based). */
	static final class PageSeekHandler implements SeekListener {
		private final PDFMainActivity activity;

		PageSeekHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onPageChanged(int page, int offset) {
			// The page is 1-based; values outside 1..pageCount are ignored.
			if (activity.pageGallery == null || page < 1 || page > activity.pageCount) {
				return;
			}
			// Converted to the gallery's 0-based position before the indicator, bookmark and reset
			// buttons are refreshed.
			activity.pageGallery.setSelection(page - 1);
			activity.updateIndicatorBar();
			activity.updateIndicatorButtons();
			activity.updateBookmarkButton();
			updateResetButton(activity);
		}
	}

	/** The chapter list shown lets it scroll; hidden, the pages turn again. */
	static final class OverlayEventHandler implements ViewListener {
		private final PDFMainActivity activity;

		OverlayEventHandler(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void onViewShown() {
			// Opening the chapter list turns off page zoom and lets the panel scroll; closing it
			// brings gallery mode back.
			changeViewMode(activity, ReaderMode.SCROLL);
		}

		@Override
		public void onViewHidden() {
			changeViewMode(activity, ReaderMode.GALLERY);
		}
	}

	/** After a turn of the screen: the tap zones for the new size, the pages centred again. */
	static final class ConfigChangeRunnable implements Runnable {
		private final PDFMainActivity activity;

		ConfigChangeRunnable(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Skipped once onDestroy has nulled the gallery.
			if (activity.pageGallery != null) {
				activity.layoutTapZones();
				activity.pageGallery.centerPages();
			}
		}
	}

	/** Hides the tools bar when it is shown. */
	static final class HideToolsRunnable implements Runnable {
		private final PDFMainActivity activity;

		HideToolsRunnable(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Toggles only when the bar is showing, so running it twice never shows the bar again.
			if (activity.toolsBar != null && !activity.toolsBar.isHidden()) {
				activity.toolsBar.toggleVisibility();
			}
		}
	}

	/** Finds the current page's margins (off the main thread) and hands the frame to the reader. */
	static final class CropDetectRunnable implements Runnable {
		private final PDFMainActivity activity;

		CropDetectRunnable(PDFMainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void run() {
			// Runs on the worker thread started by runWithProgress; the detected bounds go to
			// asyncHandler, which applies them on the main thread.
			PDFPageView page = activity.currentPageView;
			if (page != null) {
				activity.asyncHandler.obtainMessage(ReaderHandler.CROP_DETECTED, page.detectContentBounds()).sendToTarget();
			}
		}
	}

	/** Runs the job, then closes its progress dialog on the notify handler's thread. */
	static final class ProgressRunnable implements Runnable {
		private final Runnable job;
		private final ProgressDialog dialog;
		private final Handler notify;

		ProgressRunnable(Runnable job, ProgressDialog dialog, Handler notify) {
			this.job = job;
			this.dialog = dialog;
			this.notify = notify;
		}

		@Override
		public void run() {
			// The dismissal is posted in finally, so the dialog closes even when the job throws.
			try {
				job.run();
			} finally {
				notify.post(new Runnable() {
					@Override
					public void run() {
						// Checks that the dialog is still showing before dismissing it, so a
						// second dismiss is not attempted.
						if (dialog.isShowing()) {
							dialog.dismiss();
						}
					}
				});
			}
		}
	}
}
