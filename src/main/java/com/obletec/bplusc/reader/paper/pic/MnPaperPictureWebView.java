/*
 * A WebView for the picture viewer that turns horizontal flings into page turns and passes zoom
 * callbacks to the PaperPictureControl set through setPictureListener. init derives the fling
 * threshold from the screen size and installs a client that flags the current MnPaperPicture as
 * loading while a page loads. Touches are consumed with no effect while there is no listener or no
 * viewer instance. Otherwise they go to the GestureDetector and then to normal WebView handling.
 * replaceZoomController uses reflection to install a zoom controller whose buttons are hidden.
 */
package com.obletec.bplusc.reader.paper.pic;

import android.content.Context;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.ZoomButtonsController;
import android.widget.ZoomControls;

import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.reader.paper.PaperUrlUtil;
import com.obletec.bplusc.web.BPlusCWebView.Actions;
import com.obletec.bplusc.web.JSWebView;

import java.lang.reflect.Field;
import java.util.HashMap;

/**
 * 线刊看图片window版专用webview
 */
public class MnPaperPictureWebView extends JSWebView{
	protected Context context;
	
    /** 翻页高度距离占屏幕高度的比例 */
    private static float flipHeightRatio = 0.125f;
    /** 向左或向右翻页时，翻页宽度距离占屏幕宽度的比例 */
    private static float flipWidthRatio = 0.020833f;
    /** 翻页高度距离（像素） */
    private int flipHeightDistance;
    /** 翻页宽度距离（像素） */
    int flipWidthDistance;
    
	/**
	 * Null until MnPaperPicture.onCreate sets it; onTouchEvent and onFling check for that.
	 */
	PaperPictureControl pictureListener;

    public void setPictureListener(PaperPictureControl listener) {
        this.pictureListener = listener;
    }
    
    private GestureDetector gestureDetector;
	private PictureWebClient webClient;
    
	
	/** 构造函数
	 * @param context 视图层环境对象
	 */
    public MnPaperPictureWebView(Context context) {
        super(context);
        init(context);
    }

    /** 构造函数
     * @param context 视图层环境对象
     * @param attrs 属性对象
     */
    public MnPaperPictureWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    
    /**
     * 初始化
     * @param context 视图层环境对象
     */
    private void init(Context context) {    	
    	setBackgroundColor(0xff000000);
    	this.context = context;
        
    	webClient = new PictureWebClient();
        // The client keeps the viewer's loading flag in step with page starts and finishes.
        this.setWebViewClient(webClient);
        
        // 计算翻页阈值
        int height = PaperUrlUtil.getDisplayMetrics(context).heightPixels;
        int width  = PaperUrlUtil.getDisplayMetrics(context).widthPixels;
        // Example on a 1080 x 1920 portrait display: 1920 * 0.125 = 240 and 1080 * 0.020833 =
        // 22.49, which the int cast truncates to 22.
        flipHeightDistance = (int)(height * flipHeightRatio);
        flipWidthDistance  = (int)(width * flipWidthRatio);
        Logger.info("MnPaperPictureWebView", "43.." + "flipHeightDistince=" + flipHeightDistance + ", flipWidthDistince=" + flipWidthDistance);

        // 手势识别
        gestureDetector = new GestureDetector(context, new GestureListener(this));
    }
    
    /**
     * 替换缩放按钮控制器，并隐藏缩放按钮
     * @param view 视图对象
     */
    public static void replaceZoomController(View view) {
        try {
            // Looks up the private WebView field by name. Where it doesn't exist,
            // NoSuchFieldException is printed and the view is left unchanged.
            Field declaredField = WebView.class.getDeclaredField("mZoomButtonsController");
            declaredField.setAccessible(true);
            // The new controller's buttons are hidden before it is stored into the view, so the
            // installed controller shows none.
            ZoomButtonsController controller = new ZoomButtonsController(view);
            ZoomControls zoomControls = (ZoomControls) controller.getZoomControls();
            zoomControls.setVisibility(View.GONE);
            try {
                declaredField.set(view, controller);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
    }
    
    @Override
    public void onCallBack(Actions action, HashMap callbackData)
    {
    	// The superclass handles the callback first. A null pictureListener throws inside the try,
    	// and the exception is only printed.
    	super.onCallBack(action, callbackData);
        try
        {
		    switch(action)
            {
                	//支持缩放
                case zoom:
                	pictureListener.enableZoom();
                	break;
                	
                	//不支持缩放
                case noZoom:
                	pictureListener.disableZoom();
                	break;
                	
                default:
                	break;
            }
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
    }
	
	/* 从窗口移除时隐藏webview */
	@Override
	protected void onDetachedFromWindow()
	{
	    setVisibility(GONE);
	    super.onDetachedFromWindow();
	}
    
    /**
     * 点击事件处理
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
    	// 容错处理，退出时监听器或实例可能为空
        if (pictureListener == null
                || MnPaperPicture.getInstance() == null)
        {
            // Returning true consumes the event, so nothing reacts to touches during teardown.
            return true;
        }
        
        // The detector sees every event first, then WebView still does its own scrolling and
        // zooming.
        gestureDetector.onTouchEvent(event);
        
        return super.onTouchEvent(event);
    }

    /** A horizontal fling turns the picture: to the left the next, to the right the previous. */
    static final class GestureListener extends GestureDetector.SimpleOnGestureListener {
        private final MnPaperPictureWebView view;

        GestureListener(MnPaperPictureWebView view) {
            this.view = view;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // onFling can receive a null start event; in that case, or with no listener, the fling
            // is not handled here.
            if (e1 == null || e2 == null || view.pictureListener == null) {
                return false;
            }
            float dx = e2.getX() - e1.getX();
            // Turns the page only when horizontal travel exceeds the threshold and is at least the
            // vertical travel. With a threshold of 22: dx -40, dy 10 goes to the next picture; dx
            // 20 does nothing; dx 30, dy 50 does nothing.
            if (Math.abs(dx) <= view.flipWidthDistance || Math.abs(dx) < Math.abs(e2.getY() - e1.getY())) {
                return false;
            }
            if (dx < 0) {
                view.pictureListener.nextPicture();
            } else {
                view.pictureListener.prevPicture();
            }
            return true;
        }
    }

    /** Pages stay in this view; the viewer knows while one loads. */
    final class PictureWebClient extends android.webkit.WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Returning false keeps every link loading inside this view.
            return false;
        }

        @Override
        public void onPageStarted(WebView view, String url, android.graphics.Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // The static instance can be null during teardown, so it is checked before loading is
            // set.
            if (MnPaperPicture.getInstance() != null) {
                MnPaperPicture.getInstance().loading = true;
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            if (MnPaperPicture.getInstance() != null) {
                MnPaperPicture.getInstance().loading = false;
            }
        }
    }
}
