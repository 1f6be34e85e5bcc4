/*
 * Hosts the reading page view, two share pickers and a share toolbar, and applies reader settings
 * to them. onFinishInflate reads AppSettings and looks up the child views, and most later calls
 * depend on it having run. Typography setters push values into BookPageDecorator's static state
 * and then call relayout, which re-lays out the current Page and redraws the last flip content.
 * loadFonts scans a directory for TTF files and keeps name-to-file maps that setFontName and
 * hasFont consult. setBackground also needs a PageLayout from setPageLayout.
 */
package com.obletec.bplusc.reader.book;

import android.app.Activity;
import android.content.Intent;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.content.PageInfo;
import com.obletec.bplusc.reader.page.Page;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.R;
import com.neusoft.reader.ui.pageflip.PageFlipContent;
import com.neusoft.reader.ui.pageflip.PageLayout;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 阅读的内容的显示VIEW
 *
 */
public class ContentDisplayView extends RelativeLayout {
	/**
	 * Log tag passed to Logger.
	 */
	private final String tag = "ContentDisplayView";
	
	/** 调试标志 */
	public static boolean debugEnabled = false;
	
    /**context*/
    private Context context;
    
    /** 显示页面内容的视图容器 */
    private PageContentView pageContent;
    
    /**显示模式*/
    private int settingMode;
    
    /**分享的时候是否显示*/
    private boolean shareVisible = false;
    
    /**分享的时候的开始定位图高*/
    private int pickerBeginHeight;
    
    /**分享的时候的结束定位图高*/
    private int pickerEndHeight;
    
    /**分享的开始定位图片*/
    private ImageView pickerBegin;
    private ImageView pickerEnd;
    
    /**屏幕尺寸信息*/
    private DisplayMetrics displayMetrics;
    
    /**get屏幕宽高*/
    private int screenWidth;
    private int screenHeight;
    
    private BitmapFactory.Options decodeOptions;
    
    /**改变的事件监听*/
    ContentChangeListener changeListener;
    
    /**
     * hitTestPicker takes twice this width as the picker's touch width.
     */
    private int pickerWidth = 19;
    
    /**页面的布局*/
    private PageLayout pageLayout;
    
    /**偏移量*/
    private int pickerOffset = 47;
    
    /**
     * The TTF files found by the last loadFonts scan, used to skip files already loaded and to
     * drop files that have since disappeared.
     */
    private List fontFiles = null;
    
    /**
     * Holds the font name last passed to setFontName. onFinishInflate replaces this initial value
     * with the saved name.
     */
    private String fontPath = "汉仪楷体K Regular";
    
    /**字体名字与字体文件的对应关系*/
    public Map fontNameToFile;
    public Map fileToFontName;
    
    /**背景样式索引*/
    public int themeIndex;
    
    /**
     * Created on the first loadFont call; its getFontName is read right after a successful load.
     */
    private FontLoader fontLoader;
    
    /**背景的样式*/
    public int styleMode;
    
    /**分享的工具栏*/
    private ShareToolBar shareToolBar;
    
    private PointF pickerBeginPoint = null;
    
    private PointF pickerEndPoint = null;
    
    private float touchX = 0;
    
    private float touchY = 0;
    
    /**行间距*/
    private float lineSpacing;
    
    /** 首次布局时取页面尺寸 */
    public static boolean firstLayout = true;
    
    /** 翻页模式 */
    public int flipMode;
    
    /** 当前显示的页 */
    private PageInfo page;
    
    /** 最后绘制的翻页位图 */
    private PageFlipContent shownContent;

    public ContentDisplayView(Context context) {
        this(context, null);
    }

    public ContentDisplayView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
    }

    /**
     * 递归查找目录下的字体文件
     * @param root 目录
     * @return 找到的ttf文件
     */
    private List findFontFiles(File root) {
    	List fileArray = new ArrayList();
    	// A missing path, a plain file, or a directory whose listing returns null all yield an
    	// empty list.
    	if (!root.exists() || !root.isDirectory()) {
    		return fileArray;
    	}
    	
    	File[] files = root.listFiles();
    	if (files == null) {
    		return fileArray;
    	}
    	
    	for (int i = 0, n = files.length; i < n; i++) {
    		File file = files[i];
    		if (file.isDirectory()) {
    			fileArray.addAll(findFontFiles(file));
    		} else {
    			String fileName = file.getAbsolutePath();
    			// The extension test is case-insensitive, so "a.TTF" matches, while a name with no
    			// dot is skipped.
    			int dotIndex = fileName.lastIndexOf('.');
    			if (dotIndex >= 0) {
    				String ext = fileName.substring(dotIndex);
    				if (ext.equalsIgnoreCase(".ttf")) {
    					fileArray.add(file);
    				}
    			}
    		}
    	}
    	return fileArray;
    }
    
    /**
     * 加载字体
     * @param file 字体文件
     * @return 是否加载成功
     */
    private boolean loadFont(File file) {
    	if (!file.exists()) {
    		return false;
    	}
    	
    	if (fontLoader == null) {
    		fontLoader = new FontLoader();
    	}
    	
    	boolean res = true;
    	try {
    		// Only an IOException is turned into false; any other exception from load propagates
    		// to loadFonts.
    		fontLoader.load(file.getAbsolutePath());
    	} catch (IOException e) {
    		res = false;
    	}
    	
    	return res;
    }
    
    /**
     * 判断触点落在哪个定位图上
     * @param x
     * @param y
     * @return 0 开始定位图，1 结束定位图，-1 都不是
     */
    public final int hitTestPicker(int x, int y) {
    	int[] beginLocation = new int[2];
    	int[] endLocation = new int[2];
    	
    	pickerBegin.getLocationOnScreen(beginLocation);
		pickerEnd.getLocationOnScreen(endLocation);
		
    	// Each rect pads the picker by 10 px on every side, in screen coordinates. A begin picker
    	// at (100, 200) that is 40 px high covers x 90–148 and y 190–250. Begin is tested first,
    	// so a touch in an overlap reports 0.
    	Rect pickerBeginRect = new Rect(beginLocation[0] - 10, beginLocation[1] - 10,
    			beginLocation[0] + pickerWidth * 2 + 10, beginLocation[1] + pickerBeginHeight + 10);
    	
    	Rect pickerEndRect = new Rect(endLocation[0] - 10, endLocation[1] - 10,
    			endLocation[0] + pickerWidth * 2 + 10, endLocation[1] + pickerEndHeight + 10);
    	
    	if (pickerBeginRect.contains(x, y)) {
    		return 0;
    	} else if (pickerEndRect.contains(x, y)) {
    		return 1;
    	}
    	return -1;
    }

    /**
     * 释放资源
     */
    public final void release() {
        if (pageContent != null) {
            pageContent.release();
            pageContent = null;
        }
        
        if (displayMetrics != null) {
            displayMetrics = null;
        }
        
        if (decodeOptions != null) {
        	decodeOptions = null;
        }
        
        if (changeListener != null) {
            changeListener = null;
        }
        
        if (pageLayout != null) {
        	// The layout is destroyed before its callback is cleared and the reference dropped.
        	pageLayout.destroy();
        	pageLayout.setCallback(null);
        	pageLayout = null;
        }
        
        if (shareToolBar != null) {
        	shareToolBar.removeAllViews();
        	shareToolBar = null;
        }
        
        if (pickerBegin != null) {
        	pickerBegin = null;
        }
        
        if (pickerEnd != null) {
        	pickerEnd = null;
        }
        
        Drawable background = getBackground();
        
        // The background bitmap is recycled here, so this view must not draw its background after
        // release.
        if (background != null) {
        	background.setCallback(null);
        	if (background instanceof BitmapDrawable) {
        		((BitmapDrawable) background).getBitmap().recycle();
        	}
        	
        	System.gc();
        }
        
        for (int i = 0; i < 3; i++) {
        	System.gc();
        }
    }
    
    public final void setLineSpacing(float spacing) {
    	this.lineSpacing = spacing;
    	// The decorator is updated before relayout, so the new layout uses this spacing. The
    	// stored field is what onSettingsChanged compares against.
    	BookPageDecorator.setLineSpacing(spacing);
    	relayout();
    }
    
    /**
     * 设置字号，当前页按新字号重新排版
     */
    public final void setFontSize(int size) {
    	BookPageDecorator.setTextSize(size);
    	relayout();
    	// The size is applied and the page relaid out before the value is saved to AppSettings.
    	AppSettings.setFontSize(size);
    	AppSettings.save();
    }
    
    /**
     * 设置要显示的页
     */
    public final void setPage(PageInfo page) {
    	// The page is stored even when pageContent is null, so a later relayout still finds it.
    	this.page = page;
    	if (pageContent != null) {
    		pageContent.setCurrentPage(page);
    	}
    }
    
    /** 按当前的排版参数重排当前页并重绘 */
    private void relayout() {
    	// Only Page instances are re-laid out. Any other PageInfo is redrawn as it is.
    	if (page instanceof Page) {
    		((Page) page).relayout();
    	}
    	if (pageContent != null) {
    		if (shownContent != null) {
    			// Redraws the last shown content with user set to true.
    			pageContent.drawCurrentPage(shownContent, true);
    		}
    		pageContent.invalidate();
    	}
    }
    
    public final void setDisplayMode(int mode) {
    	settingMode = mode;
    	AppSettings.setDisplayMode(mode);
    	AppSettings.save();
    }
    
    public final void setChangeListener(ContentChangeListener l) {
    	this.changeListener = l;
    }
    
    /**
     * 清空缓存
     */
    public final void clearSelection(PageInfo pageInfo) {
    	if (pageInfo != null && pageContent != null) {
    		// Clears the static buffer of PageContentView. pageInfo only serves as the non-null
    		// gate.
    		PageContentView.clearBuffer();
    	}
    }
    
    /**
     * 设置翻页布局
     * @param mLayout
     */
    public final void setPageLayout(PageLayout mLayout) {
    	this.pageLayout = mLayout;
    }
    
    /**
     * @param content 页面内容
     */
    public final void showPage(PageFlipContent content, boolean user) {
    	shownContent = content;
    	if (pageContent != null) {
    		pageContent.drawCurrentPage(content, user);
    	}
    }
    
    /**
     * 加载目录下的字体
     */
    public final void loadFonts(String path) {
        // Works incrementally. With a previous scan of {a, b} and a new one of {b, c}, c is loaded
        // and mapped, a is removed from both maps, and b is left untouched. fontFiles then becomes
        // {b, c}.
        if (fontNameToFile == null) {
            fontNameToFile = new HashMap();
        }
        
        if (fileToFontName == null) {
            fileToFontName = new HashMap();
        }
        
        if (fontFiles == null) {
            fontFiles = new ArrayList();
        }
        
        File root = new File(path);
        List fileArray = findFontFiles(root);
        
        int i=0, n=fileArray.size();
        while (i < n) {
        	File file = (File) fileArray.get(i++);
        	
        	// Files found by the previous scan are skipped. Comparison uses File.equals, which
        	// compares paths.
        	if (fontFiles.contains(file)) {
        		continue;
        	}
        
        	// A file that fails to load stays in fileArray, so it becomes part of fontFiles and is
        	// skipped on the next scan. If two files report the same font name, the later one
        	// replaces the earlier in fontNameToFile.
        	if (loadFont(file)) {
        		String fontName = fontLoader.getFontName();
        		fontNameToFile.put(fontName, file);
        		fileToFontName.put(file, fontName);
        		Logger.debug(tag, "fontname = <" + fontName + ">");
        	}
        }
        
        n = fontFiles.size();
        for (i = 0; i < n; i++) {
        	File file = (File) fontFiles.get(i);
        	if (fileArray.contains(file)) {
        		continue;
        	}
        	
        	String fontName = (String) fileToFontName.get(file);
        	fontNameToFile.remove(fontName);
        	fileToFontName.remove(file);
        }
        
        fontFiles.clear();
        fontFiles = fileArray;
    }
    
    /**
     * 设置分享模式是否显示
     * @param visible
     */
    public final void setShareVisible(boolean visible) {
    	// Uses the toolbar and pickers found in onFinishInflate. The flag set at the end decides
    	// whether onTouchEvent consumes touches.
    	if (!visible) {
    		if (shareToolBar.getVisibility() == View.VISIBLE) {
				shareToolBar.hideBar();
			}
    		pickerBegin.setVisibility(View.INVISIBLE);
    		pickerEnd.setVisibility(View.INVISIBLE);
    		// Passing null to showText clears the share hint set in the other branch.
    		PageContentView.showText(null);
    	} else {
    		shareToolBar.setVisibility(View.VISIBLE);
			pickerBegin.setVisibility(View.VISIBLE);
    		pickerEnd.setVisibility(View.VISIBLE);
    		
        	String shareHintText = context.getString(R.string.share_hint_text);
        	PageContentView.showText(shareHintText);
    	}
    	shareVisible = visible;
    }
    
    /**
     * 监听touch的时候是否在分享工具栏上
     * @param event
     * @return
     */
    public final boolean isTouchOnShareBar(MotionEvent event) {
    	Rect rect = new Rect();
    	// getHitRect gives the toolbar's rect in its parent's coordinates, which is then compared
    	// with the event's coordinates in this view.
    	shareToolBar.getHitRect(rect);
    	return rect.contains((int) event.getX(), (int) event.getY());
    }
    
    /**
     * 收到settings设置的时候
     */
    public final void onSettingsChanged() {
    	boolean changed = false;
    	
    	AppSettings.init(this.context);
    	
    	/**获取行间距参数*/
    	float lineSpacing = AppSettings.getLineSpacing();
    	/**获取显示模式参数*/
    	int displayMode = AppSettings.getDisplayMode();
    	
    	// Only line spacing and display mode are compared. The fields are updated before the
    	// listener runs, so a repeated call with unchanged settings does not fire it again.
    	if (lineSpacing != this.lineSpacing || displayMode != this.settingMode) {
    		this.lineSpacing = lineSpacing;
    		this.settingMode = displayMode;
    		changed = true;
    	}
    	
    	if (changed && this.changeListener != null) {
    		this.changeListener.onChanged();
    	}
    }
    
    /**
     * 切换背景色
     * @param index
     */
    public final void setBackground(int index) {
    	int resource = 0;
    	Logger.debug(tag, "setBackGround()");
    	
    	Integer[] backgroundDrawables = null;
    	
    	boolean isGalleryMode = false;
    	// Check whether the theme mode is gallery mode (this is a style value)
    	if (styleMode == 1) {
    		backgroundDrawables = ThemeColors.diffuseBackgrounds;
    		isGalleryMode = false;
    	} else {
    		backgroundDrawables = ThemeColors.galleryBackgrounds;
    		isGalleryMode = true;
    	}
    	
    	this.themeIndex = index;
    	// index is used in the flipTypes, textColors and shadowColors arrays, so it must be within
    	// the range of all three.
    	int flipType = ThemeColors.flipTypes[this.themeIndex];
    	pageContent.setTextColor(ThemeColors.textColors[this.themeIndex].intValue());
    	int shadowColor = ThemeColors.shadowColors[this.themeIndex];
    	pageLayout.setFlipDirection(flipType); // 配置翻页
    	// The old bitmap is recycled before a new one is decoded.
    	pageContent.recycleBitmap();
    	
    	Bitmap background = null;
    	switch (this.themeIndex) {
	    	case 1:
    		case 4:
	    	case 0:
	    		// With the gallery set, themes 0, 1 and 4 get no bitmap, while 2 and 3 always get
	    		// one. Any index outside 0–4 also leaves resource at 0.
	    		if (!isGalleryMode) {
	    			resource = backgroundDrawables[this.themeIndex];
	    		}
	    		break;
	    	case 2:
	    	case 3:
	    		resource = backgroundDrawables[this.themeIndex];
	    		break;
    	}
    	
    	if (resource != 0) {
    		// Draw background bitmap
    		BitmapFactory.Options options = new BitmapFactory.Options();
    		// RGB_565 stores 2 bytes per pixel instead of ARGB_8888's 4.
    		options.inPreferredConfig = Bitmap.Config.RGB_565;
    		options.inPurgeable = true;
    		options.inInputShareable = true;
    		background = BitmapFactory.decodeStream(
    				this.context.getResources().openRawResource(resource), null, options);
    	}
    	
    	// Even though the resource is 0, we still have to invoke this method.
    	pageContent.setPage(background, flipType, shadowColor);
    	// Redraws the last content so the new colours and background show at once.
    	if (shownContent != null) {
    		pageContent.drawCurrentPage(shownContent, true);
    	}
    	pageContent.invalidate();
    }
    
    /**
     * 设置字体的名字
     * @param name
     */
    public final void setFontName(String name) {
    	fontPath = name;
    	// 已加载的字体文件用于排版和绘制，否则用系统字体
    	File fontFile = fontNameToFile != null ? (File) fontNameToFile.get(name) : null;
    	BookPageDecorator.setTypeface(fontFile != null ? Typeface.createFromFile(fontFile) : Typeface.DEFAULT);
    	relayout();
    	
    	//将名字存储起来
    	AppSettings.setFontName(name);
    	AppSettings.save();
    }
    
    /**
     * 刷新内容
     */
    public final void invalidateContent() {
    	if (pageContent != null) {
    		pageContent.requestRedraw();
    	}
    }
    
    /**
     * 是否加载对应的字体
     *
     * @param fontName 字体名字
     * @return true if loaded
     */
    public final boolean hasFont(String fontName) {
    	if (fontNameToFile != null) {
    		// Returns false until loadFonts has built the map, and afterwards for any name not
    		// found by the latest scan.
    		return fontNameToFile.containsKey(fontName);
    	}
    	return false;
    }
    
    /**
     * 隐藏分享工具条
     */
    public final void dismissShareBar() {
    	if (shareToolBar != null) {
    		shareToolBar.hideBar();
    	}
    }
    
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        
        AppSettings.init(this.context);
        
        // The cast requires this view to be created with an Activity context.
        displayMetrics = new DisplayMetrics();
        ((Activity) this.context).getWindowManager()
                .getDefaultDisplay().getMetrics(displayMetrics);
        decodeOptions = new BitmapFactory.Options();
        decodeOptions.outHeight = displayMetrics.heightPixels;
        decodeOptions.outWidth = displayMetrics.widthPixels;
        // pageContent is looked up before setFontName below, so the relayout that call triggers
        // can redraw it.
        pageContent = (PageContentView) findViewById(R.id.reader_customize);
        settingMode = AppSettings.getDisplayMode();
        lineSpacing = AppSettings.getLineSpacing();
        themeIndex = AppSettings.getThemeIndex();
        styleMode = AppSettings.getStyleMode(); //this is a style value
        fontPath = AppSettings.getFontName();
        setFontName(fontPath);
        
        pickerBegin = (ImageView) findViewById(R.id.reader_picker_begin);
        pickerEnd = (ImageView) findViewById(R.id.reader_picker_end);
        shareToolBar = (ShareToolBar) findViewById(R.id.reader_sharetoolbar);
        // Must run before any setShareVisible, isTouchOnShareBar or dismissShareBar call, since
        // those use the views found here.
        shareToolBar.setShareListener(new ShareBarListener(this));
        screenHeight = displayMetrics.heightPixels;
        screenWidth = displayMetrics.widthPixels;
    }
    
    /**
     * 触屏的时候检测一下
     *
     * @param event 事件
     * @return 分享模式下消费事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Consumes every touch while share mode is shown, and otherwise returns false so the touch
        // passes on.
        return shareVisible;
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // 页面按显示区域的尺寸排版
        if (w > 0 && h > 0 && (firstLayout || w != oldw || h != oldh)) {
            firstLayout = false;
            BookPageDecorator.setPageSize(w, h);
            relayout();
        }
    }

    /**
     * 显示设置（行间距、显示模式）改变的监听
     */
    public interface ContentChangeListener {
        void onChanged();
    }

    /**
     * 分享工具栏的按钮：分享和笔记都打开笔记页，带上当前页的文字
     */
    static final class ShareBarListener implements ShareToolBar.ShareActionListener {
        private final ContentDisplayView view;

        ShareBarListener(ContentDisplayView view) {
            this.view = view;
        }

        @Override
        public void onAction(ShareToolBar.ShareAction action) {
            // The action is not inspected, so every toolbar action takes the same path. Share mode
            // is closed first.
            view.setShareVisible(false);
            StringBuilder text = new StringBuilder();
            if (view.page != null && view.page.getProperties() instanceof List) {
                // Each element of the page's properties list is appended with no separator.
                for (Object line : (List) view.page.getProperties()) {
                    text.append(line);
                }
            }
            Intent intent = new Intent();
            intent.setClassName(view.context, "com.obletec.bplusc.reader.book.NoteIssue");
            if (view.context instanceof Activity) {
                // The content id is copied from the host activity's own intent, when the context
                // is an Activity.
                intent.putExtra("CONTENT_ID_TAG", ((Activity) view.context).getIntent().getStringExtra("CONTENT_ID_TAG"));
            }
            intent.putExtra("NOTE_CONTENT_ID", text.toString());
            view.context.startActivity(intent);
        }
    }
}
