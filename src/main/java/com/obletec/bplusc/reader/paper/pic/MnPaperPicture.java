/*
 * Shows a paper's pictures in one full-screen WebView. The content is either an HTML page built
 * from a stored image group (local mode) or the URL passed in the launching intent (online mode).
 * onCreate stores the activity in a static instance field, finishing any earlier one, then sets up
 * the WebView and loads the content. The WebView calls back into the PaperPictureControl methods
 * here for flings and zoom changes. Page turns run JavaScript functions in the loaded page, and
 * the nested listener classes keep a reference to the activity to route clicks, sign-in changes,
 * dialog cancel and long presses to it.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.ResourceInitializer;
import com.obletec.bplusc.util.SessionManager;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.reader.paper.ImageGroup;
import com.obletec.bplusc.reader.paper.MnPaperCommentBar;
import com.obletec.bplusc.reader.paper.PaperDataManager;
import com.obletec.bplusc.reader.paper.PaperHtmlBuilder2;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.JSWebView;
import com.melderio.client.R;

/**
 * 在线刊看图片window版主Activity
 */
public class MnPaperPicture extends CMActivity implements PaperPictureControl {
    /** tag */
    String tag = "MnPaperPicture";
    
    /** 视图层context */
    protected Context context;
    
    /** 整体容器 */
    protected FrameLayout container = null;

    /** 视图区 */
    private RelativeLayout rootLayout = null;
    private RelativeLayout webLayout;

    /** 内容呈现区webview */
    public MnPaperPictureWebView webView = null;

    /** 当前实例 */
    private static MnPaperPicture instance;
    
    /** 顶部工具条 */
    public LoadingDialog topBar = null;
    
    /** 底部工具条 */
    public LoadingDialog bottomBar = null;

    /** session管理 */
    private SessionManager sessionManager;

    /** 异步处理 */
    private Handler handler = new Handler();

    /** 接收呈现页面url  */
    private String url;
    
    /** true, 当前可以翻页 */
    public boolean canFlip = true;
    
    /** true, 当前正在执行页面加载的逻辑*/
    public boolean loading = false;

    /** intent传递过来的使用本地数据的标志 */
    private  boolean fromLocal;

    /** 全局设置 */
    private WebSettings settings;
    
    /** 评论栏 */
    private MnPaperCommentBar commentBar = null;
    
    /** 缩放标记：允许缩放时为true */
    private boolean zoomed = false;
    
    final private int modeLocal = 1;
    
    final private int modeOnline = 2;
    
    /**
     * Key read from the IMAGE_GROUP extra; in local mode PaperDataManager resolves it to the
     * ImageGroup that is rendered as HTML.
     */
    private String imageGroup;

    String contentId;

    String chapterId;

    String pictureId;
    
    /**
     * 获取当前对象实体
     * @return MnPaperPicture
     */
    public static MnPaperPicture getInstance()
    {
        // Set in onCreate; the WebView and its client read it to reach the viewer and treat null
        // as no viewer present.
        return instance;
    }

    /**
     * 停止自动浏览
     */
	public final void stopAutoPlay() {
		// Auto browsing is represented by the bottomBar dialog, so stopping it means dismissing
		// that dialog. Nothing happens when the bar was never created or is already hidden.
		if(bottomBar != null&& bottomBar.isShowing())
		{
			bottomBar.dismiss();
		}
	}
	
	/**
	 * 开启自动浏览
	 */
	public final void startAutoPlay() {
		// Shows the bar only when it exists and is hidden, so repeated calls don't show it twice.
		if(bottomBar != null&& !bottomBar.isShowing() )
		{
			bottomBar.show();
		}
	}
	
	
	/**
	 * 翻到上一页
	 */
	@Override
	public final void prevPicture() {
        // Calls the page's prevPicture JavaScript function, passing the ErrorMessages token as a
        // quoted argument; the page decides which picture is previous. webView is null after
        // onDestroy, so this must not be called after that.
        String url = "javascript:prevPicture('" + ErrorMessages.getToken() + "')";
		webView.loadUrl(url);
	}
	
	/**
	 * 翻到下一页
	 */
	@Override
	public final void nextPicture() {
        // Same pattern as prevPicture, but calls the page's nextPicture function.
        String url = "javascript:nextPicture('" + ErrorMessages.getToken() + "')";
		webView.loadUrl(url);
	}
	
	/**
	 * 允许缩放
	 */
	@Override
	public final void enableZoom() {
        // Set before the settings change so that isZoom reports the requested state. Needs
        // settings, so it only works after onCreate has initialised it.
        zoomed = true;
        Logger.debug(tag, "zoom()");
        settings.setSupportZoom(true);
        settings.setBuiltInZoomControls(true);
        
        // android2.2至3.0以下版本处理缩放按钮
        if (Build.VERSION.SDK_INT > 7 && Build.VERSION.SDK_INT < 11
                && !Build.MODEL.equals("MT870") && !Build.MODEL.equals("MT917"))
        {
        	// Example: SDK_INT 9 on any model other than the two excluded ones takes this branch,
        	// while SDK_INT 11 or 7 keeps the default zoom controller.
        	MnPaperPictureWebView.replaceZoomController(webView);
        }
	}
	
	/**
	 * 禁止缩放
	 */
	@Override
	public final void disableZoom() {
		 // Clears the flag before changing the settings, like enableZoom. A controller swapped in
		 // by enableZoom is not put back here.
		 zoomed = false;
         Logger.debug(tag, "zoom()");
        
		 // 禁止缩放
         settings.setSupportZoom(false);
         settings.setBuiltInZoomControls(false);
	}
	
	/**
	 * 是否允许缩放
	 */
	@Override
	public final boolean isZoom() {
			Logger.debug(tag, "MnPaperPicture.java isZoom() isZoom = "+zoomed);
        	return zoomed;
	} 
	
    /**
     * 初始化界面与webview，加载图片页面
     * @see android.app.Activity#onCreate(android.os.Bundle)
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        /* 不显示标题栏 */
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The no-title request above has to come before setContentView; Android rejects window
        // features requested after content is added.
        super.onCreate(savedInstanceState);

        /* 设置布局文件 */
        setContentView(R.layout.mn_paper_picture);
        
        // 记录当前实例，如果已经有实例，则把上次实例退出并将实例覆盖
        if (instance != null && instance != this)
        {
            // Only one viewer is kept: an earlier instance is finished before this one replaces it
            // in the static field.
            instance.finish();
            instance = null;
        }
        
        AppSettings.apply(this);  
        this.context = this;
        instance = this;
        
        sessionManager = new SessionManager(context);
        
        Intent ite = getIntent();
        /* 网页url从intent中获取 */
        url = ite.getStringExtra("URL");
        /* 判断是否为本地文件 */
        fromLocal = ite.getBooleanExtra("MN_PAPER_FROM_LOCAL_MEB", false);
        imageGroup = ite.getStringExtra("IMAGE_GROUP");

        Logger.debug(tag, "MnPaperPicture.java url="+url);
        // Online mode with a null, empty or literal "null" URL shows a message and finishes.
        if(!fromLocal && (url == null || "".equals(url) || "null".equalsIgnoreCase(url)))
        {
            Toast.makeText(context, R.string.mn_paper_picture_urlNull, Toast.LENGTH_LONG).show();
            finish();
        }
        
        // Online mode also needs an available network; local mode skips both checks.
        if(!fromLocal && !NetworkChecker.getInstance(context).isNetworkAvailable()){
        	Toast.makeText(context, R.string.network_error_hint , Toast.LENGTH_LONG).show();
        	finish();
        }

        rootLayout = (RelativeLayout)findViewById(R.id.mn_paper_picture_layout);

        // 获取webview布局
        webLayout = (RelativeLayout)rootLayout.findViewById(R.id.readonline_webview_layout);

        webView = (MnPaperPictureWebView)webLayout
                .findViewById(R.id.pictureWebView);  
        
        ResourceInitializer.getInstance();
        boolean initFlag = ResourceInitializer.initialized; 
        
        // 初始化webview
        settings = webView.getSettings();
        // Overridden further down by LOAD_NO_CACHE, since the last call to setCacheMode wins.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSavePassword(false);
        settings.setSaveFormData(false);
        // Needed for the javascript: calls used by prevPicture and nextPicture.
        settings.setJavaScriptEnabled(true);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.requestFocus();
        webView.requestFocusFromTouch();
        // Makes this activity the control the WebView calls for flings and zoom callbacks.
        this.webView.setPictureListener(this);
        
        // 清楚cookie,每次访问时都刷新数据
        webView.clearCookies(this);
        
        // 每次访问时都不使用缓存
        webView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
        
        // 长按事件监听
        webView.setOnLongClickListener(new SaveImageListener(this)); 
        
        try
        {
            // Local mode builds HTML from the stored image group; when imageGroup is null, nothing
            // is loaded.
            if(fromLocal){

            	if(imageGroup != null) {
            		String temp = "MnpaperPicture...325.." + imageGroup;
            		
            		ImageGroup group = PaperDataManager.getInstance().getImageGroup(imageGroup);
            		
            		temp = "MnpaperPicture...327.." + group.toString();
                   
                    String content = new PaperHtmlBuilder2(group).build();
            		
            		temp = "MnpaperPicture...330.." + content;
                    
                    // The asset base URL lets the generated HTML refer to files under the app's
                    // assets by relative path.
                    webView.loadDataWithBaseURL("file:///android_asset/", content, "text/html", "utf-8", null);
                    webView.requestFocus();
                    webView.invalidate();
            	}
            }
            else
            {
        		Logger.debug("ZM", "MnPaperPicture setWebView before loadUrl");
                // Online mode loads the intent's URL as it is.
                webView.loadUrl(url);
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        // start/stopAutoPlay do nothing before this line runs, because bottomBar is still null.
        // Cancelling the dialog routes through ControlBarListener to stopAutoPlay.
        bottomBar = new LoadingDialog(instance,false);
        LoadingDialog.prepare();
        bottomBar.setOnCancelListener(new ControlBarListener(this));

    }
    
    /*
     * @see com.obletec.bplusc.app.CMActivity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
    	// Cookie, cache and WebView cleanup share one try block, so a failure partway skips the
    	// rest of the WebView teardown. The toolbar cleanup and super.onDestroy still run.
    	try{
    		// 清楚cookie
		    CookieSyncManager.createInstance(this);
    		// CookieSyncManager.getInstance throws unless createInstance has run, which is why
    		// createInstance comes first.
    		CookieSyncManager.getInstance().startSync();
		    CookieManager.getInstance().removeSessionCookie();
		    
    		if (null != webView)
    		{
    			// 清理缓存
    		    JSWebView.clearHTTPCache();
    		    
    		    // The view is hidden and its history cleared before destroy. Afterwards webView is
    		    // set to null, and the listeners and onDetachedFromWindow check for that.
    		    webView.setVisibility(View.GONE);
    		    webView.clearHistory();
    		    settings.setBuiltInZoomControls(false);

    		    setVisible(false);
    		    webView.destroy();
    		    webView = null;
    		}
    	}catch(Exception e){
    		e.printStackTrace();
    	}
    	
    	// 如果自动浏览正在运行，停止
        stopAutoPlay();

    	// 销毁工具条
        if (null != topBar)
        {
        	topBar = null;
        }
        if (null != bottomBar)
        {
			bottomBar = null;
        }
        
        super.onDestroy();
    }

	/**
	 * 从Window中remove view时触发
	 * @see com.obletec.bplusc.app.CMActivity#onDetachedFromWindow()
	 */
	@Override
	public void onDetachedFromWindow() 
	{
		// Can run after onDestroy, when webView is already null, hence the check.
		super.onDetachedFromWindow();
		if(webView != null)
		{
			webView.getSettings().setBuiltInZoomControls(false);
			webView.setVisibility(View.GONE);
		}
		setVisible(false);
	}

	/*
	 * @see com.obletec.bplusc.app.CMActivity#onPause()
	 */
	@Override
    protected void onPause() {
        super.onPause();
        // Paired with onResume, which turns the WebView platform notifications back on.
        WebView.disablePlatformNotifications();
    }

    /*
     * @see com.obletec.bplusc.app.CMActivity#onResume()
     */
    @Override
    protected void onResume() {
        super.onResume();
        WebView.enablePlatformNotifications();
    }
    
    /**
     * 登陆后的监听器实现
     */
    LoginCallback loginListener = new LoginSuccessListener(this);
    
    /**
     * 注销后的监听器实现
     */
    LoginCallback logoutListener = new LogoutListener(this);
    
    /**
     * 点击事件的监听器
     */
    protected View.OnClickListener prevClickListener = new PrevClickListener(this);
    
    /**
     * 点击事件的监听器
     */
    protected View.OnClickListener nextClickListener = new NextClickListener(this);

	/** Cancelling the auto browsing bar stops it. */
	static final class ControlBarListener implements android.content.DialogInterface.OnCancelListener {
		private final MnPaperPicture picture;

		ControlBarListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public void onCancel(android.content.DialogInterface dialog) {
			picture.stopAutoPlay();
		}
	}

	/** After sign-in the pictures are loaded again for the signed-in user. */
	static final class LoginSuccessListener implements LoginCallback {
		private final MnPaperPicture picture;

		LoginSuccessListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public void execute() {
			// Only online pages are reloaded. The webView null check skips the reload once
			// onDestroy has run.
			if (picture.webView != null && !picture.fromLocal) {
				picture.webView.reload();
			}
		}
	}

	/** After sign-out the pictures are loaded again without the user. */
	static final class LogoutListener implements LoginCallback {
		private final MnPaperPicture picture;

		LogoutListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public void execute() {
			if (picture.webView != null && !picture.fromLocal) {
				// Cookies are cleared before the reload so that the page is requested without the
				// previous session's cookies.
				picture.webView.clearCookies(picture);
				picture.webView.reload();
			}
		}
	}

	static final class PrevClickListener implements View.OnClickListener {
		private final MnPaperPicture picture;

		PrevClickListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public void onClick(View v) {
			picture.prevPicture();
		}
	}

	static final class NextClickListener implements View.OnClickListener {
		private final MnPaperPicture picture;

		NextClickListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public void onClick(View v) {
			picture.nextPicture();
		}
	}

	/** A long press on a picture saves it among the device's pictures. */
	static final class SaveImageListener implements View.OnLongClickListener {
		private final MnPaperPicture picture;

		SaveImageListener(MnPaperPicture picture) {
			this.picture = picture;
		}

		@Override
		public boolean onLongClick(View v) {
			// The hit test describes what lay under the last touch. Only image hits that carry a
			// source string go on to be saved.
			WebView.HitTestResult hit = picture.webView.getHitTestResult();
			if (hit == null || (hit.getType() != WebView.HitTestResult.IMAGE_TYPE
					&& hit.getType() != WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE) || hit.getExtra() == null) {
				// Returning true consumes the long press even when nothing is saved, so no default
				// long-press handling follows.
				return true;
			}
			final String source = hit.getExtra();
			// The application context outlives the activity, so the result toast can still appear
			// after the viewer has closed.
			final Context appContext = picture.getApplicationContext();
			// Download and file write run on a separate thread; Android forbids network access on
			// the main thread, and disk work there would block the UI.
			new Thread(new Runnable() {
				@Override
				public void run() {
					String saved = null;
					try {
						byte[] bytes;
						// Data URIs carry the picture inline: everything after the first comma is
						// Base64-decoded, so data:image/png;base64,XYZ decodes XYZ. Any other
						// source is fetched with URL.openStream.
						if (source.startsWith("data:")) {
							bytes = android.util.Base64.decode(source.substring(source.indexOf(',') + 1),
									android.util.Base64.DEFAULT);
						} else {
							java.io.InputStream in = new java.net.URL(source).openStream();
							java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
							byte[] buf = new byte[8192];
							int n;
							// Copies in 8 KB chunks until read reports end of stream with -1.
							while ((n = in.read(buf)) > 0) {
								out.write(buf, 0, n);
							}
							in.close();
							bytes = out.toByteArray();
						}
						java.io.File dir = android.os.Environment
								.getExternalStoragePublicDirectory(android.os.Environment.DIRECTORY_PICTURES);
						dir.mkdirs();
						// The file name comes from the current time in milliseconds, as
						// paper_<millis>.jpg; the extension is always .jpg.
						java.io.File file = new java.io.File(dir, "paper_" + System.currentTimeMillis() + ".jpg");
						java.io.FileOutputStream out = new java.io.FileOutputStream(file);
						out.write(bytes);
						out.close();
						// saved stays null after any failure in the try, which selects the failure
						// message below.
						saved = file.getAbsolutePath();
					} catch (Exception e) {
						Logger.error("MnPaperPicture", "picture not saved: " + e);
					}
					final String path = saved;
					// Toasts must be shown on the main thread, so the result is posted to the main
					// looper.
					new Handler(android.os.Looper.getMainLooper()).post(new Runnable() {
						@Override
						public void run() {
							Toast.makeText(appContext, path != null ? appContext.getString(R.string.picture_saved, path)
									: appContext.getString(R.string.picture_save_failed), Toast.LENGTH_SHORT).show();
						}
					});
				}
			}).start();
			return true;
		}
	}
}
