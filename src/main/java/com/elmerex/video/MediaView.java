/*
 * Hosts video output in a SurfaceView for several player back-ends, and the static
 * MEDIA_PLAYER_TYPE chooses the back-end. Commands arrive through mediaControl as a type code with
 * one string and four ints; a call made off the main thread is packed into a Bundle and replayed
 * on the main looper, so doMPFunc runs on the main thread. Geometry lives in instance and static
 * fields (current, portrait, normal and sysnormal rectangles) and is applied as AbsoluteLayout
 * params, either directly or after aspect-fit math against the decoded video size. For the TMPC
 * and PE types, RefreshHandler repeatedly calls update(), which draws m_bitmap through matrix
 * under surfaceLock. The SurfaceHolder callbacks pass the surface to native code or to
 * SysPlayerObserver depending on the type.
 */
package com.elmerex.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.Xml;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.AbsoluteLayout;
import android.widget.LinearLayout;

import com.elmerex.video.connection.SystemConnectionManager;
import com.elmerex.video.sysplayer.SysPlayerObserver;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

import org.xmlpull.v1.XmlPullParser;

public class MediaView extends SurfaceView implements SurfaceHolder.Callback {
	/**
	 * Static, so every MediaView instance uses this one lock. It guards m_bitmap, matrix,
	 * m_rectDest, m_paint and the picture offsets, because the resize methods rebuild them while
	 * update() and cleanvideoview() draw with them.
	 */
	private static final Object surfaceLock = new Object();

	/**
	 * Chooses how isRun reads S_bFloatPlay: an inner view runs while float play is off and an
	 * outer view runs while it is on.
	 */
	public static final int MT_INNER = 1;
	public static final int MT_OUTER = 2;

	/**
	 * Player states held in m_state; update() draws only when the state is above PLAYER_STOPED.
	 */
	public static final int PLAYER_CLOSE = 0;
	public static final int PLAYER_STOPED = 1;
	public static final int PLAYER_STARTED = 2;
	public static final int PLAYER_GOTINFO = 3;
	public static final int PLAYER_PAUSED = 4;
	public static final int PLAYER_BUFFERING = 5;
	public static final int PLAYER_PLAYING = 6;

	/**
	 * Back-end ids compared against MEDIA_PLAYER_TYPE; each surface callback and layout method
	 * branches on these values.
	 */
	public static final int SYSTEM_MEDIA_PALYER = 9;
	private static final int PE_MEDIA_PLAYER = 2;
	private static final int PE_MEDIA_PALYER_OVERLEY = 4;
	private static final int PE_MEDIA_PLAYER_Skia = 7;
	private static final int PE_MEDIA_PLAYER_Surface = 8;
	private static final int PE_MEDIA_PLAYER_HW = 10;
	private static final int TMPC_MEDIA_PLAYER = 1;
	private static final int TMPC_MEDIA_PLAYER_PublicSurface = 3;
	private static final int WD_MEDIA_PLAYER_PublicSurface = 5;
	private static final int WDJAVA_MEDIA_PALYER = 6;
	/**
	 * Command codes for mediaControl. They are chars, but they widen to int, so the int msgType in
	 * doMPFunc can be switched on them directly.
	 */
	public static final char Enum_CmdType_MP_Create = 0;
	public static final char Enum_CmdType_MP_SetHandle = 1;
	public static final char Enum_CmdType_MP_SetInfo = 2;
	public static final char Enum_CmdType_MP_Normal = 3;
	public static final char Enum_CmdType_MP_FullScreen = 4;
	public static final char Enum_CmdType_MP_AudioTrack = 5;
	public static final char Enum_CmdType_MP_Stop = 6;
	public static final char Enum_CmdType_MP_Visble = 7;
	public static final char Enum_CmdType_MP_Hidden = 8;
	public static final char Enum_CmdType_MP_UrlRoute = 9;
	public static final char Enum_CmdType_MP_CleanSurface = 10;
	public static final char Enum_CmdType_MP_AudioFocus = 11;
	public static final char Enum_CmdType_MP_ResizeSizeFormat = 12;
	public static final char Enum_CmdType_MP_VideoOutput = 13;
	public static final char Enum_CmdType_MP_FloatWindow = 14;
	public static final char Enum_CmdType_MP_EndFlag = 15;
	public static final char Enum_CmdType_MP_ExtSendParam = 16;
	public static final char Enum_CmdType_MP_GetImageData = 17;
	public static final char Enum_CmdType_MP_ResetViewSize = 18;
	public static final char Enum_CmdType_MP_DelayResetViewFormat = 19;
	public static final char Enum_CmdType_MP_SetFixedSize = 20;
	public static final char Enum_CmdType_MP_ResizeTMPCSize = 21;
	public static final char Enum_CmdType_MP_MoveWindow = 22;
	public static final char Enum_CmdType_MP_GetLogFlag = 23;
	/**
	 * GEOMETRIC scales by the smaller ratio so the whole picture fits, FULL scales by the larger
	 * ratio so the area is covered and the picture is cropped, and FULL1 stretches each axis on
	 * its own.
	 */
	private static final int RESIZE_FORMAT_GEOMETRIC = 0;
	private static final int RESIZE_FORMAT_FULL = 1;
	private static final int RESIZE_FORMAT_FULL1 = 2;
	/**
	 * Last resize format requested. Stop resets it to GEOMETRIC, and surfaceChanged and
	 * ResizeTMPCSize reuse it.
	 */
	private static int nResizeFormat = RESIZE_FORMAT_GEOMETRIC;

	public static boolean S_bFloatPlay = false;
	private static int m_tmpcHandle = 0;
	private static int mLogFlag = 0;
	public static boolean bHaveFull = false;
	public static boolean bSysHaveFull = false;
	/**
	 * True after fullScreen and false after changeWindow; it decides whether the portrait
	 * rectangle is saved and whether the render size replaces the requested size.
	 */
	private static boolean g_bfull = false;
	/**
	 * Set by resetViewSize in full screen and consumed by surfaceChanged for the Skia type once
	 * the native player reports PLAYER_PAUSED; stop clears it.
	 */
	private static boolean m_bResetView = false;
	/**
	 * update() draws only while this is set and clears it after each pass, so each resize or new
	 * bitmap gives one redraw.
	 */
	private static boolean m_bVideoDirty = false;
	public static int MEDIA_PLAYER_TYPE = 0;

	/**
	 * Player type ids read from mediaplayercfg.xml; an id stays at -1 when its name is not found
	 * in the file.
	 */
	private static int m_neris = -1;
	private static int m_nTMPC = -1;
	private static int m_nHUAWEI = -1;
	private static int m_nHLS = -1;
	/**
	 * Gates update_HW, update_HW2 and update_sys, so none of them changes the layout before the
	 * player has been marked as created.
	 */
	private static boolean m_bPlayerCreated = false;
	
	private int m_state;
	private SurfaceHolder m_holder = null;
	private LinearLayout.LayoutParams m_Params = null;
	private Surface m_Surface = null;
	private VenusActivity m_VenusInstanc = null;
	private AudioManager audioMgr = null;
	/**
	 * Built during field initialisation, before either constructor body runs, so the
	 * RefreshHandler constructor sees whatever MEDIA_PLAYER_TYPE holds at that moment.
	 */
	private RefreshHandler m_RedrawHandler = new RefreshHandler(Looper.getMainLooper());
	/**
	 * Current video rectangle in parent layout coordinates; it starts at 1x1 until create,
	 * changeWindow, fullScreen or setVisibility sets it.
	 */
	public int m_videoSurfaceX = 0, m_videoSurfaceY = 0, m_videoSurfaceWidth = 1, m_videoSurfaceHeight = 1;
	/**
	 * Windowed rectangle saved by setVisibility, update_HW and moveWindow; resetViewSize puts it
	 * back when the view is not full screen.
	 */
	private int m_videoPortraitSurfaceX = 0, m_videoPortraitSurfaceY = 0, m_videoPortraitSurfaceWidth = 1, m_videoPortraitSurfaceHeight = 1;
	/**
	 * m_rawWidth and m_rawHeight give the size of m_bitmap. m_videoRawWidth and m_videoRawHeight
	 * give the size reported through SetInfo or serviceRun, and rawPictureSizeChanged copies that
	 * reported size into the bitmap size.
	 */
	private int m_rawWidth = 0, m_rawHeight = 0, m_videoRawWidth = 0, m_videoRawHeight = 0;
	private RectF m_rectDest;
	private Bitmap m_bitmap = null;
	/**
	 * Drawing offset of the bitmap, stored in pre-scale units because it is divided by the matrix
	 * scale after the destination rectangle is built.
	 */
	float m_pictureX = 0, m_pictureY = 0, m_pictureW = 0, m_pictureH = 0;
	private Matrix matrix = null;
	public boolean m_VideoIsFull = false;
	public boolean m_bSurfaceViewFull = false;
	private Paint m_paint = null;
	/**
	 * Target redraw period in milliseconds for the update() loop.
	 */
	private long WAIT_TIME = 15;
	/**
	 * Video size read from native code for the HW type; create and stop zero it so the next
	 * update_HW reads it again.
	 */
	private int m_realWidth_HW = 0, m_realHeight_HW = 0;
	private int m_sysrealWidth = 0, m_sysrealHeight = 0;
	private int m_realWidth, m_realHeight;
	/**
	 * ARGB pixels of the last image loaded by getImageData, stored row by row with a stride of
	 * m_imageWidth.
	 */
	public int[] m_imageData = null;
	public int m_imageWidth = 0;
	public int m_imageHeight = 0;
	public int m_Media_Type = -1;

	/**
	 * Outer view: transparent background and left visible, with no activity reference. Methods
	 * that use m_VenusInstanc therefore need the other constructor.
	 */
	public MediaView(Context context) {        
		super(context); 
		m_holder = getHolder();
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		m_holder.addCallback(this);
		this.setBackgroundColor(0x00000000);
		m_Media_Type = MT_OUTER;
	}

	/**
	 * Inner view: black background and hidden until create or setVisibility(true) shows it.
	 */
	public MediaView(Context context, VenusActivity instance) {        
		super(context); 
		m_holder = getHolder();
		m_holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
		m_holder.addCallback(this);
		m_Media_Type = MT_INNER;
		m_VenusInstanc = instance;
		this.setBackgroundColor(0xff000000);
		setVisibility(INVISIBLE);
	}
	
	/**
	 * Runs one command on the main thread. Create and Normal take para1 and para2 as width and
	 * height, and para3 and para4 as x and y; for example (640, 360, 100, 50) places a 640x360
	 * view at (100, 50).
	 */
	private void doMPFunc(int msgType, String msg, int para1, int para2, int para3, int para4) {
		switch (msgType) {
		case Enum_CmdType_MP_Create:
			create(para3, para4, para1, para2);
			break;
		case Enum_CmdType_MP_SetHandle:
			setTMPCHandle(para1);
			break;
		case Enum_CmdType_MP_SetInfo:
			Log.d("abc", "Enum_CmdType_MP_SetInfo");
			setVideoRewSize(para1, para2);
			break;
		case Enum_CmdType_MP_Normal:
			changeWindow(para3, para4, para1, para2);
			break;
		case Enum_CmdType_MP_FullScreen:
			fullScreen();
			break;
		case Enum_CmdType_MP_AudioTrack:
			creatAudioTrack(para1, para2, para3);
			break;
		case Enum_CmdType_MP_Stop:
			stop();
			// Resets the remembered format so the next playback starts with aspect-fit sizing.
			nResizeFormat = RESIZE_FORMAT_GEOMETRIC;
			break;
		case Enum_CmdType_MP_Visble:
			Log.d("abc", "---Enum_CmdType_MP_Visble---");
			// Visible and Hidden pass para1 to para4 in the order width, height, x, y.
			setVisibility(true, para1, para2, para3, para4);
			break;
		case Enum_CmdType_MP_Hidden:
			setVisibility(false, para1, para2, para3, para4);
			break;
		case Enum_CmdType_MP_UrlRoute:
			changeRoute(msg);
			break;
		case Enum_CmdType_MP_CleanSurface:
			cleanvideoview();
			break;
		case Enum_CmdType_MP_AudioFocus:
			requestAudioFocus();
			break;
		case Enum_CmdType_MP_ResizeSizeFormat:
			// For the HW type, para1 is a resetView format (0 fit, 1 fill, 2 raw rectangle); the
			// other types treat it as a resize format.
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW)
				resetView(para1);
			else
				resizeSize(para1);

			break;
		case Enum_CmdType_MP_VideoOutput:
			// Skips native Skia rendering while the activity is paused.
			if (!VenusActivity.bActivityPaused) {
				renderSkia();
			}
			break;
		case Enum_CmdType_MP_FloatWindow:
			if (para1 == 1) {
				startFloatWindow(msg);
			} else {
				endFloatWindow();
			}

			break;
		case Enum_CmdType_MP_ExtSendParam:
			setConfigFlag(true);
			break;
		case Enum_CmdType_MP_GetImageData:
			getImageData(msg);
			break;
		case Enum_CmdType_MP_ResetViewSize:
			Log.d("abc", "Enum_CmdType_MP_ResetViewSize width: " + m_VenusInstanc.javaGetRenderWidth() + " g_bfull: " + g_bfull + " MEDIA_PLAYER_TYPE: " + MEDIA_PLAYER_TYPE);
			resetViewSize();
			break;
		case Enum_CmdType_MP_DelayResetViewFormat:
			// Each request queues its own message, so several requests within 500 ms cause the
			// native reset to run several times.
			delayResetViewHandler.sendEmptyMessageDelayed(0, 500);
			break;
		case Enum_CmdType_MP_SetFixedSize:
			setFixedSize(para1, para2);
			break;
		case Enum_CmdType_MP_ResizeTMPCSize:
			Log.d("abc", "Enum_CmdType_MP_ResizeTMPCSize");
			// Uses the size from SetInfo and the last remembered format.
			resizeTMPCVideoToView(m_videoRawWidth, m_videoRawHeight, nResizeFormat);
			break;
		case Enum_CmdType_MP_MoveWindow:
			moveWindow(para1, para2, para3, para4);
			break;
		case Enum_CmdType_MP_GetLogFlag:
			// A resource value that is not numeric makes parseInt throw, and the exception is not
			// caught here.
			mLogFlag = Integer.parseInt(VenusApplication.getInstance().getResString("debug"));
			Log.d("abc", "mLogFlag: " + mLogFlag);
			break;
		}
	}

	/**
	 * Always returns 0. For Normal, Stop and Create, m_VideoIsFull is cleared at once on the
	 * calling thread, even when the command itself is queued.
	 */
	public int mediaControl(final int msgType, final String msg, final int para1, final int para2, final int para3, final int para4) {
		if (msgType == Enum_CmdType_MP_Normal || msgType == Enum_CmdType_MP_Stop || msgType == Enum_CmdType_MP_Create) {
			m_VideoIsFull = false;
		}
		// commands are always executed on the main thread
		if (Looper.myLooper() == Looper.getMainLooper()) {
			doMPFunc(msgType, msg, para1, para2, para3, para4);
		} else {
			// The Bundle keys must match the ones mediaControlHandler reads back.
			Message msg_ = new Message();
			msg_.what = 0;
			Bundle bundle = new Bundle();
			bundle.putInt("type" , msgType);
			bundle.putString("title", msg);
			bundle.putInt("param1", para1);
			bundle.putInt("param2", para2);
			bundle.putInt("param3", para3);
			bundle.putInt("param4", para4);
			msg_.setData(bundle);
			// The call returns before the command runs. Commands queued on this handler run in the
			// order they were sent.
			mediaControlHandler.sendMessage(msg_);
		}

		return 0;
	}

	/**
	 * Unpacks the Bundle built by mediaControl and dispatches it; msg.what is not checked.
	 */
	Handler mediaControlHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			Bundle bundle = msg.getData();
			int msgType = bundle.getInt("type");
			String title = bundle.getString("title");
			int para1 = bundle.getInt("param1"), para2 = bundle.getInt("param2"), para3 = bundle.getInt("param3"), para4 = bundle.getInt("param4");
			doMPFunc(msgType, title, para1, para2, para3, para4);
		}
	};

	/**
	 * For the HW type, update_HW sizes the view to the video aspect instead of the requested
	 * rectangle; the other types take the rectangle as given.
	 */
	public void create(int x , int y, int width , int height) {
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			setBackgroundColor(0xff000000);
		} 
		m_videoSurfaceWidth = width;
		m_videoSurfaceHeight = height;
		m_videoSurfaceX = x;
		m_videoSurfaceY = y;
		bSysHaveFull = false;
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
			m_realWidth_HW = 0;
			m_realHeight_HW = 0;
			Log.d("abc","update_HW4");
			update_HW();
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(m_videoSurfaceWidth, m_videoSurfaceHeight, m_videoSurfaceX, m_videoSurfaceY));
		}

		// RefreshHandler draws only for TMPC and PE; for the two WD types the message is delivered
		// but update() is not called.
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER) {
			m_state = PLAYER_PLAYING;
			m_RedrawHandler.enable(true);
			// RefreshHandler acts on any message whatever its what code, so 11 only labels the
			// start of the loop.
			Message msgupdate = m_RedrawHandler.obtainMessage(11);
			m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
		}
		setVisibility(VISIBLE);
		m_VideoIsFull = false;
	}
	
	/**
	 * Restarts the redraw message for the same types as create, but does not re-enable the
	 * handler; if stop disabled it, update() clears the surface instead of scheduling the next
	 * frame.
	 */
	public void resume() {
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER) {
			Message msgupdate = m_RedrawHandler.obtainMessage(11);
			m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
		}
		setVisibility(VISIBLE);
	}

	/**
	 * The flags are set before the display frame is checked. If the visible frame is empty,
	 * g_bfull is still true but the layout and sizes are left unchanged.
	 */
	public void fullScreen() {
		g_bfull = true;
		m_bSurfaceViewFull = true;

		if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER){
			bSysHaveFull = true;
		} else {
			bHaveFull = true;
		}

		View v = VenusActivity.appActivity.getWindow().findViewById(android.R.id.content);
		Rect rect = new Rect();
		v.getWindowVisibleDisplayFrame(rect);
		if (!rect.isEmpty()) {
			m_VenusInstanc.setBarVisibility(false);
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Surface || MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
				// These return values are discarded.
				m_VenusInstanc.javaGetRenderWidth();
				m_VenusInstanc.javaGetRenderHeight();
				DisplayMetrics dm=new DisplayMetrics();           
				@SuppressWarnings("static-access")			
				WindowManager wm =   VenusActivity.appActivity.getWindowManager();
				wm.getDefaultDisplay().getMetrics(dm); 
				setLayoutParams(0, 0, dm.widthPixels, dm.heightPixels, true);
			} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
				update_HW();
			} else {
				DisplayMetrics dm = new DisplayMetrics(); 
				WindowManager wm = VenusActivity.appActivity.getWindowManager();
				wm.getDefaultDisplay().getMetrics(dm); 
				setLayoutParams(0, 0, dm.widthPixels, dm.heightPixels, true);
			}
			// The render size is swapped so width is not below height; a 720x1280 render becomes a
			// 1280x720 video rectangle.
			m_videoSurfaceWidth = m_VenusInstanc.javaGetRenderWidth();
			m_videoSurfaceHeight = m_VenusInstanc.javaGetRenderHeight();
			if (m_videoSurfaceWidth < m_videoSurfaceHeight) {
				int tmp = m_videoSurfaceWidth;
				m_videoSurfaceWidth = m_videoSurfaceHeight;
				m_videoSurfaceHeight = tmp;
			}

			m_videoSurfaceX = 0;
			m_videoSurfaceY = 0;
			m_VideoIsFull = true;
		}
	}

	/**
	 * Returns to the windowed rectangle and restores the bar visibility the activity recorded. The
	 * first type group gets no layout change here.
	 */
	public void changeWindow(int x,int y,int width ,int height) {
		g_bfull = false;
		m_bSurfaceViewFull = false;
		m_videoSurfaceWidth = width;
		m_videoSurfaceHeight = height;
		m_videoSurfaceX = x;
		m_videoSurfaceY = y;
		m_VideoIsFull = false;
		bSendConfig = true;
		m_VenusInstanc.setBarVisibility(m_VenusInstanc.mHaveStatusBar);
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Surface) {
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
			// g_bfull was set to false above, so this branch always takes the else path and
			// applies the normal rectangle last fitted by update_HW.
			if (bHaveFull == false && g_bfull == true)
				setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
			else {
				setLayoutParams(new AbsoluteLayout.LayoutParams(normalwidth, normalheight, normalx, normaly));
				m_videoSurfaceWidth = normalwidth;
				m_videoSurfaceHeight = normalheight;
				m_videoSurfaceX = normalx;
				m_videoSurfaceY = normaly;
			}
			
		} else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		}
	}

	/**
	 * Records the full-screen flag. For the HW type the given rectangle is ignored and update_HW
	 * recomputes it from the video aspect.
	 */
	public void setLayoutParams(int x ,int y ,int width ,int height,boolean bfull) {
		g_bfull = bfull;
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW)
			update_HW();
		else {
			setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
		}    
	}

	/**
	 * Disabling the handler makes the next update() clear the surface instead of scheduling
	 * another frame, which ends the loop.
	 */
	public void stop() {
		if (m_RedrawHandler != null) {
			m_RedrawHandler.enable(false);
		}
		m_bPlayerCreated = false;
		if (MEDIA_PLAYER_TYPE != PE_MEDIA_PALYER_OVERLEY && MEDIA_PLAYER_TYPE != PE_MEDIA_PLAYER_Skia && MEDIA_PLAYER_TYPE != PE_MEDIA_PLAYER_Surface) {
			cleanvideoview();
		}
		// While the activity is paused the HW format is kept, so the video comes back with the
		// same scaling.
		if (!VenusActivity.bActivityPaused)
			m_format = 0;
		m_realWidth_HW = 0;
		m_realHeight_HW = 0;
		bSendConfig = false;
		m_VideoIsFull = false;
		m_bResetView = false;
	}

	public static void setPlayerCreated(boolean flag) {
		m_bPlayerCreated = flag;
	}
	
	/**
	 * Ignored on the general platform and for a null or empty url; otherwise the url is posted to
	 * the connection manager as event 0.
	 */
	public void changeRoute(String url) {
		if (VenusActivity.PHONE_PLATFORM != Util.PHONE_PLATFORM_GENERAL && url != null && url.length() != 0) {
			Bundle bundle = new Bundle();
			bundle.putString("route", url);
			SystemConnectionManager.getInstance().PostEvent(0, bundle);
		}
	}

	/**
	 * Each type takes its source size from a different place: the SetInfo size for TMPC public
	 * surface, the size given to getRealSurfaceSize for WD public surface, and the bitmap size
	 * otherwise.
	 */
	public void resizeSize(int nFormat) {
		nResizeFormat = nFormat;
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			resizeTMPCVideoToView(m_videoRawWidth, m_videoRawHeight, nFormat);
		} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
			resizeTMPCVideoToView(m_realWidth, m_realHeight, nFormat);
		} else {
			resizeVideoToView(m_rawWidth, m_rawHeight, nFormat);
		}
	}

	public static int m_format = 0;
	/**
	 * Format 0 fits the video inside the rectangle, 1 fills it, and 2 applies the stored rectangle
	 * unchanged. Any other value is only stored in m_format. In full screen the width is refreshed
	 * from the render width first.
	 */
	public void resetView(int format) {
		m_format = format;
		if (g_bfull) {
			m_videoSurfaceWidth	= m_VenusInstanc.javaGetRenderWidth();
		}
		switch (format) {
    	case 0:
    		update_HW();
    		break;
    	case 1:
    		update_HW2();
    		break;
    	case 2:
    		setLayoutParams(new AbsoluteLayout.LayoutParams(m_videoSurfaceWidth, m_videoSurfaceHeight, m_videoSurfaceX, m_videoSurfaceY));
    		break;
		}
	}

	/**
	 * When shown in windowed mode, the requested rectangle is also saved as the portrait
	 * rectangle. When hidden, the view shrinks to 1x1 at the origin and becomes GONE.
	 */
	public void setVisibility(boolean bShow, int width, int height, int x, int y) {
		if (bShow) {
			m_bPlayerCreated = true;
			setVisibility(VISIBLE);
			if (!g_bfull) {
				m_videoSurfaceWidth		= 	width;
				m_videoSurfaceHeight	= 	height;
				m_videoSurfaceX			= 	x;
				m_videoSurfaceY			= 	y;
				m_videoPortraitSurfaceX = 	x;
				m_videoPortraitSurfaceY = 	y;
				m_videoPortraitSurfaceWidth = m_videoSurfaceWidth;
				m_videoPortraitSurfaceHeight = m_videoSurfaceHeight; 
			}

			// The swap also applies in full screen, keeping the stored width at least the height.
			if (m_videoSurfaceWidth < m_videoSurfaceHeight) {
				int tmp = m_videoSurfaceWidth;
				m_videoSurfaceWidth = m_videoSurfaceHeight;
				m_videoSurfaceHeight = tmp;
			}
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
				resetView(m_format);
			} else if (!g_bfull) {
				// Uses the unswapped arguments, so a tall windowed rectangle keeps its shape on
				// screen even though the stored fields were swapped.
				setLayoutParams(new AbsoluteLayout.LayoutParams(width, height, x, y));
			} else {
				setLayoutParams(new AbsoluteLayout.LayoutParams(m_videoSurfaceWidth, m_videoSurfaceHeight, m_videoSurfaceX, m_videoSurfaceY));
			}

			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER) {
				m_state = PLAYER_PLAYING;
				m_RedrawHandler.enable(true);
				Message msgupdate = m_RedrawHandler.obtainMessage(11);
				m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
			}
		} else {
			// The surface is cleared to black only for back-ends outside this list.
			if (MEDIA_PLAYER_TYPE != PE_MEDIA_PALYER_OVERLEY && MEDIA_PLAYER_TYPE != PE_MEDIA_PLAYER_Skia && MEDIA_PLAYER_TYPE != PE_MEDIA_PLAYER_Surface && MEDIA_PLAYER_TYPE != PE_MEDIA_PLAYER_HW && MEDIA_PLAYER_TYPE != SYSTEM_MEDIA_PALYER) {
				cleanvideoview();
			}

			setLayoutParams(new AbsoluteLayout.LayoutParams(1, 1, 0, 0));
			setVisibility(GONE);
		}
	}

	public void setTMPCHandle(int nHandle) {
		m_tmpcHandle = nHandle;
	}

	public void setVideoRewSize(int w, int h) {
		m_videoRawWidth = w;
		m_videoRawHeight = h;
	}

	/**
	 * Stores the size and posts setFixedSize on the activity's handler, so the holder change
	 * happens later on that handler's thread.
	 */
	public void getRealSurfaceSize(int w, int h) {
		m_realWidth = w;
		m_realHeight = h;
		m_VenusInstanc.venusEventHandler.post(new Runnable(){
			@Override
			public void run() {
				m_holder.setFixedSize(m_realWidth, m_realHeight);
				invalidate();
			}
		});
	}

	/**
	 * Reads into the shared static rect; returns 0 only if no frame has ever been read.
	 */
	public int getSurfaceViewWidth() {
		if (m_holder != null) {
			rect = m_holder.getSurfaceFrame();
		}
		return rect != null ? rect.width() : 0;
	}

	public int getSurfaceViewHeight() {
		if (m_holder != null) {
			rect = m_holder.getSurfaceFrame();
		}
		return rect != null ? rect.height() : 0;
	}

	/**
	 * Runs whenever the surface size or format changes. It re-applies per-type format settings and
	 * hands the new surface to whichever back-end is active.
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width,
			int height) {
		m_holder = holder;
		Log.d("abc", "===surfaceChanged===MEDIA_PLAYER_TYPE =" + MEDIA_PLAYER_TYPE + " width: " + width + " height: " + height + " bsendconfig: " + bSendConfig);
		m_Surface = holder.getSurface();
		// A very wide surface, for example 1280x400 where 1280 >= 3 x 400, is reset to the full
		// render size at the origin.
		if (width >= 3 * height) {
			setLayoutParams(new AbsoluteLayout.LayoutParams(m_VenusInstanc.javaGetRenderWidth(), m_VenusInstanc.javaGetRenderHeight(), 0, 0));
		}
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			m_bVideoDirty = true;
			setPictureFixToHolder(m_rawWidth, m_rawHeight);
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			// TMPC draws into RGBX_8888 and PE into RGB_565; surfaceCreated uses the same mapping.
			holder.setFormat(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER ? PixelFormat.RGBX_8888 : PixelFormat.RGB_565);
			resizeSize(nResizeFormat);
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.setFormat(PixelFormat.TRANSLUCENT);			
			Rect rect = holder.getSurfaceFrame();
			m_videoSurfaceWidth = rect.right - rect.left;
			m_videoSurfaceHeight = rect.bottom - rect.top;
            m_VenusInstanc.nativeupdatesurface();			
		} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) { 
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Surface = holder.getSurface();
			m_VenusInstanc.mSurface = m_Surface;
			Log.d("abc","update surface: " + m_Surface);
            m_VenusInstanc.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Surface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {			
			// A width or height of 1 matches the 1x1 layout used while the view is hidden.
			if (width != 1 && height != 1 && isRun()) {
				// skip degenerate, overly stretched surfaces
				if (width < 3 * height && height < 3 * width) {
					if (!VenusActivity.bActivityPaused)
						setCfgInfo();
				}
			}
			if (m_bResetView && MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia) { 
				if (VenusActivity.nativeGetPlayerStatus() == PLAYER_PAUSED) {
					VenusActivity.nativeResetViewFormat();
					m_bResetView = false;
				}
			}
		} else if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			SysPlayerObserver.getInstance(m_VenusInstanc).UpdateSurface();
		}
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		m_holder = holder;
		if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
			m_bVideoDirty = true;
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			holder.setFormat(MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER ? PixelFormat.RGBX_8888 : PixelFormat.RGB_565);
			m_Surface = holder.getSurface();			
			setPictureFixToHolder(m_rawWidth, m_rawHeight);			
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY || MEDIA_PLAYER_TYPE == WDJAVA_MEDIA_PALYER) {		
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			holder.setFormat(PixelFormat.TRANSLUCENT);
			m_Surface = holder.getSurface();
			setPictureFixToHolder(m_rawWidth, m_rawHeight);
	        m_VenusInstanc.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) { 
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Surface = holder.getSurface();
			m_VenusInstanc.mSurface = m_Surface;
            m_VenusInstanc.nativeupdatesurface();
		} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Surface || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {			
			setWindow();
			// The window surface is set first, so the native player starts with a surface to draw
			// on.
			VenusActivity.nativeStartPlayer();				
		} else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_NORMAL);
			m_Surface = holder.getSurface();
			VenusActivity.nativeSetWindowSurface(m_Surface);			
		}
		if (MEDIA_PLAYER_TYPE == SYSTEM_MEDIA_PALYER) {
			Log.d("abc", "surfaceCreated==SYSTEM_MEDIA_PALYER=");
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
			SysPlayerObserver.getInstance(m_VenusInstanc).UpdateSurface();
		}		
	}

	/**
	 * m_holder is cleared first, so setWindow passes a null surface and setCfgInfo sends a
	 * zero-sized display.
	 */
	public void surfaceDestroyed(SurfaceHolder holder) {
		m_holder = null;
		bSendConfig = true;
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PALYER_OVERLEY) {
            m_VenusInstanc.nativeupdatesurface();
		}
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
			setWindow();
			setCfgInfo();
		}	
	}

	/**
	 * Shared by every instance and written by getSurfaceViewWidth and getSurfaceViewHeight.
	 */
	static Rect rect = null;
	private static Rect m_rectClip = new Rect();
	  /**
	   * Last windowed rectangle fitted by update_HW; changeWindow restores it for the HW type.
	   */
	  static int normalwidth = 1, normalheight = 1, normalx = 1, normaly = 1;
	  /**
	   * Last rectangle fitted by update_sys.
	   */
	  static int sysnormalwidth = 1, sysnormalheight = 1, sysnormalx = 1, sysnormaly = 1;

	/**
	 * Creates params filling the parent when none are given. The right and bottom margins are the
	 * space left to the render edges, clamped at 0; with a render width of 1280, x 100 and width
	 * 640, the right margin is 540. In full screen all margins are 0.
	 */
	private LinearLayout.LayoutParams changeLinearLayoutParams(
			LinearLayout.LayoutParams pStruParams, int width, int height, int x,
			int y) {
		if (pStruParams == null) {
			pStruParams = new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT,
					LinearLayout.LayoutParams.MATCH_PARENT);
		}

		int right = m_VenusInstanc.javaGetRenderWidth() - (x + width);
		int bottom = m_VenusInstanc.javaGetRenderHeight() - (y + height);

		if (right < 0 ) {
			right = 0;
		}

		if (bottom < 0 ) {
			bottom = 0;
		}

		if (g_bfull == true) {
			pStruParams.setMargins(0, 0, 0, 0);
		} else {
			pStruParams.setMargins(x, y, right, bottom);
		}

		return pStruParams;
	}
	
	//video

	public void update_HW() {
		// Fits the video inside the current rectangle. For a 1280x720 rectangle and 640x480 video,
		// the scales are 2 and 1.5, so the smaller 1.5 gives 960x720 at x = 160, y = 0. A player
		// status of 7 leaves the layout untouched.
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW && m_bPlayerCreated) {
			int playerstatus = VenusActivity.nativeGetPlayerStatus();
			if (playerstatus == 7)
				return;
			m_realWidth_HW = VenusActivity.nativeGetVideoWidth();
			m_realHeight_HW = VenusActivity.nativeGetVideoHeight();
			if(m_realWidth_HW == 0 || m_realHeight_HW == 0) {
				// video size not known yet, retry later
				updateHandler.removeMessages(12);
				Message msgupdate = updateHandler.obtainMessage(12);
				updateHandler.sendMessageDelayed(msgupdate, 500);
			} else {
				float v_scale = (float)m_videoSurfaceWidth/m_realWidth_HW;
				float h_scale = (float)m_videoSurfaceHeight/m_realHeight_HW;
				float scale = h_scale < v_scale ? h_scale : v_scale;

				int tmp1_width	= new Float(m_realWidth_HW * scale).intValue();
				int tmp1_height	= new Float(m_realHeight_HW * scale).intValue();
				int tmp1_x		= tmp1_width < m_videoSurfaceWidth ? m_videoSurfaceX + (m_videoSurfaceWidth - tmp1_width) / 2 : m_videoSurfaceX;
				int tmp1_y		= tmp1_height < m_videoSurfaceHeight ? m_videoSurfaceY + (m_videoSurfaceHeight - tmp1_height) / 2 : m_videoSurfaceY; 
				// In windowed mode the result is also saved as the normal and portrait rectangles,
				// so changeWindow and resetViewSize can restore it.
				if (!g_bfull) {
					normalwidth	= tmp1_width;
					normalheight= tmp1_height;
					normalx		= tmp1_x;
					normaly		= tmp1_y;
					m_videoPortraitSurfaceX = normalx;
					m_videoPortraitSurfaceY = normaly;
					m_videoPortraitSurfaceWidth = normalwidth;
					m_videoPortraitSurfaceHeight = normalheight;
					setLayoutParams(new AbsoluteLayout.LayoutParams(normalwidth, normalheight, normalx, normaly));
				} else {
					Log.d("abc", "tmp1 width: " + tmp1_width + " height: " + tmp1_height + " x: " + tmp1_x + " y: " + tmp1_y);					
					setLayoutParams(new AbsoluteLayout.LayoutParams(tmp1_width, tmp1_height, tmp1_x, tmp1_y));
				}
			}

			
		}
	}

	/**
	 * Fills the rectangle by using the larger scale, centring even when the video overflows. With
	 * a 1280x720 rectangle and 640x480 video, scale 2 gives 1280x960 at y = (720 - 960) / 2 =
	 * -120.
	 */
	public void update_HW2() {
		if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW && m_bPlayerCreated) {
			int playerstatus = VenusActivity.nativeGetPlayerStatus();
			if (playerstatus == 7)
				return;
			m_realWidth_HW = VenusActivity.nativeGetVideoWidth();
			m_realHeight_HW = VenusActivity.nativeGetVideoHeight();
			if(m_realWidth_HW == 0 || m_realHeight_HW == 0) {
				updateHandler.removeMessages(14);
				Message msgupdate = updateHandler.obtainMessage(14);
				updateHandler.sendMessageDelayed(msgupdate, 500);
			} else {
				float v_scale = (float)m_videoSurfaceWidth/m_realWidth_HW;
				float h_scale = (float)m_videoSurfaceHeight/m_realHeight_HW;
				float scale = h_scale > v_scale ? h_scale : v_scale;

				int tmp2_width	= new Float(m_realWidth_HW * scale).intValue();
				int tmp2_height = new Float(m_realHeight_HW * scale).intValue();
				int tmp2_x		= m_videoSurfaceX + (m_videoSurfaceWidth - tmp2_width) / 2;
				int tmp2_y		= m_videoSurfaceY + (m_videoSurfaceHeight - tmp2_height) / 2;
				Log.d("abc", "tmp2  width: " + tmp2_width + " height: " + tmp2_height + " x: " + tmp2_x + " y: " + tmp2_y);

				setLayoutParams(new AbsoluteLayout.LayoutParams(tmp2_width, tmp2_height, tmp2_x, tmp2_y));
			}
		}
	}

	/**
	 * Keeps the last non-zero size reported by the system player and retries after 500 ms while
	 * that size is still zero.
	 */
	public void update_sys() {
		if (m_bPlayerCreated) {
			int tempW = m_VenusInstanc.sysPlayerObserver.GetVideoWidth();
			int tempH = m_VenusInstanc.sysPlayerObserver.GetVideoHeight();
			if (tempW != 0 && tempH != 0) {
				m_sysrealWidth = tempW;
				m_sysrealHeight = tempH;
			}
			Log.d("abc", "hwx m_sysrealWidth = " + m_sysrealWidth + ",m_sysrealHeight = " + m_sysrealHeight);
			if(m_sysrealWidth == 0 || m_sysrealHeight == 0) {
				updateHandler.removeMessages(13);
				Message msgupdate = updateHandler.obtainMessage(13);
				updateHandler.sendMessageDelayed(msgupdate, 500);
			} else {
				float v_scale = (float)m_videoSurfaceWidth/m_sysrealWidth;
				float h_scale = (float)m_videoSurfaceHeight/m_sysrealHeight;
				float scale = h_scale < v_scale ? h_scale : v_scale;
				int tempScreenWidth = new Float(m_sysrealWidth * scale).intValue();
				int tempScreenHeight = 0;
				if (bSysHaveFull) {
					tempScreenHeight = new Float(m_sysrealHeight * scale).intValue();
				} else {
					// In windowed mode a scale above 3 uses one less for the height only. For
					// example, 320x240 in 1280x960 gives scale 4, width 1280 and height 720,
					// centred at y = 120.
					if(scale > 3)
						tempScreenHeight = new Float(m_sysrealHeight * (scale-1)).intValue();
					else 
						tempScreenHeight = new Float(m_sysrealHeight * scale).intValue();
				}
				int tempScreenX = tempScreenWidth < m_videoSurfaceWidth ? m_videoSurfaceX + (m_videoSurfaceWidth - tempScreenWidth) / 2 : m_videoSurfaceX;
				int tempScreenY = tempScreenHeight < m_videoSurfaceHeight ? m_videoSurfaceY + (m_videoSurfaceHeight - tempScreenHeight) / 2 : m_videoSurfaceY;
				sysnormalwidth	= tempScreenWidth;
				sysnormalheight= tempScreenHeight;
				sysnormalx		= tempScreenX;
				sysnormaly		= tempScreenY;
				
				setLayoutParams(new AbsoluteLayout.LayoutParams(tempScreenWidth, tempScreenHeight, tempScreenX, tempScreenY));
			}
		}
	}
	
	/**
	 * Created with the no-argument Handler constructor, so it uses the looper of the thread that
	 * builds this view. Messages 12, 13 and 14 are the retries of the three fit methods.
	 */
	Handler updateHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 12:
				update_HW();
				break;
			case 13:
				update_sys();
				break;
			case 14:
				update_HW2();
				break;
			}
		}
	};

	/**
	 * In full screen, the layout is rebuilt for the active back-end. Otherwise the saved portrait
	 * rectangle is restored, except for the system player.
	 */
	private void resetViewSize() {
		if (g_bfull) {
			if (MEDIA_PLAYER_TYPE != SYSTEM_MEDIA_PALYER)
				m_bResetView = true;
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
				resetView(m_format);
			} else if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER_PublicSurface) {
				setVisibility(true, 0, 0, 0, 0);
			} else if (MEDIA_PLAYER_TYPE == WD_MEDIA_PLAYER_PublicSurface) {
				resizeSize(0);
			} else {
				setLayoutParams(new AbsoluteLayout.LayoutParams(m_VenusInstanc.javaGetRenderWidth(), m_VenusInstanc.javaGetRenderHeight(), 0, 0));
			}
		} else {
			if (MEDIA_PLAYER_TYPE != SYSTEM_MEDIA_PALYER) {
				setLayoutParams(new AbsoluteLayout.LayoutParams(m_videoPortraitSurfaceWidth, m_videoPortraitSurfaceHeight, m_videoPortraitSurfaceX, m_videoPortraitSurfaceY));
			}
		}
	}

	/**
	 * Runs the native view-format reset for the DelayResetViewFormat command.
	 */
	private Handler delayResetViewHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 0:
				VenusActivity.nativeResetViewFormat();
				break;
			}
		}
	};

	/**
	 * Also saves the rectangle as portrait, so a later resetViewSize outside full screen returns
	 * to it.
	 */
	private void moveWindow(int x, int y, int w, int h) {
		setLayoutParams(new AbsoluteLayout.LayoutParams(w, h, x, y));
		m_videoPortraitSurfaceX = x;
		m_videoPortraitSurfaceY = y;
		m_videoPortraitSurfaceWidth = w;
		m_videoPortraitSurfaceHeight = h; 
	}
	
	/**
	 * Sets the size on the activity's static view, which may be a different instance, then re-fits
	 * this instance with the geometric format.
	 */
	private void setFixedSize(int w, int h) {
		if (VenusActivity.mediaView != null) {
			Log.d("abc","mediaView setFixedSize");		    
			VenusActivity.mediaView.getHolder().setFixedSize(w, h);
			resizeSize(RESIZE_FORMAT_GEOMETRIC);
		}
	}

	/**
	 * Reallocates the bitmap only when the size changes and both sides are positive. The
	 * reallocation happens inside the lock so update() never draws a bitmap of the wrong size.
	 */
	private void rawPictureSizeChanged(int width, int height) {
		if ((m_rawWidth != width || m_rawHeight != height) && width > 0 && height > 0) {
			m_rawWidth = width;
			m_rawHeight = height;
			synchronized (surfaceLock) {
				m_bVideoDirty = true;
				m_bitmap = Bitmap.createBitmap(m_rawWidth, m_rawHeight, Bitmap.Config.ARGB_8888);
			}
			setPictureFixToHolder(m_rawWidth, m_rawHeight);
		}
	}

	/**
	 * Fits the picture into the holder frame and rotates it by 90 degrees when the picture and
	 * frame differ in orientation. For 320x240 in a 480x800 frame: scale min(800/320, 480/240) =
	 * 2, X = 80, Y = -480, then 40 and -240 after dividing by 2. Scaled and rotated, this fills
	 * 480 wide from y = 80 to 720.
	 */
	private void setPictureFixToHolder(int pictureWidth, int pictureHeight) {
		if (m_holder == null || pictureWidth <= 0 || pictureHeight <= 0)
			return;
		synchronized (surfaceLock) {
			float scale = 1;
			matrix = new Matrix();
			m_rectDest = new RectF(m_holder.getSurfaceFrame());
			float rectw = m_rectDest.right - m_rectDest.left;
			float recth = m_rectDest.bottom - m_rectDest.top;
			int degree = 0;
			float h_scale, v_scale;
			String usrAgent = Util.getUserAgent();
			// device specific drawable heights
			if (!m_VideoIsFull) {
				if (usrAgent.startsWith("htc_chacha_a810e_android"))
					recth = 104;
				if (usrAgent.startsWith("motorola_mb502_android"))
					recth = 79;
			} else {
				if (usrAgent.startsWith("htc_chacha_a810e_android"))
				    recth = 320;
				if (usrAgent.startsWith("motorola_mb502_android"))
					recth = 240;
			}
			// Rotation is needed when a landscape picture meets a portrait frame, or the reverse.
			if ((pictureWidth > pictureHeight && rectw < recth) || (pictureWidth < pictureHeight && rectw > recth))
				degree = 90;
			if (degree == 0) {
				h_scale = rectw / pictureWidth;
				v_scale = recth / pictureHeight;

				scale = (h_scale < v_scale) ? h_scale : v_scale;
				if (!usrAgent.startsWith("htc_chacha_a810e_android") && !usrAgent.startsWith("motorola_mb502_android")) {
					// A fit scale below 0.5 is replaced by 1, so the picture is drawn at its own
					// size at offset 0 and overflows the frame.
					if (scale < 0.5)
						scale = 1;
				}
				m_pictureW = pictureWidth * scale;
				m_pictureH = pictureHeight * scale;

				if (m_pictureW < rectw)
					m_pictureX = (rectw - m_pictureW) / 2;
				else
					m_pictureX = 0;

				if (m_pictureH < recth)
					m_pictureY = (recth - m_pictureH) / 2;
				else
					m_pictureY = 0;

				m_rectDest.set(m_pictureX, m_pictureY, m_pictureX + m_pictureW, m_pictureY + m_pictureH);

			} else if (degree == 90) {
				h_scale = recth / pictureWidth;
				v_scale = rectw / pictureHeight;

				scale = (h_scale < v_scale) ? h_scale : v_scale;

				m_pictureW = pictureWidth * scale;
				m_pictureH = pictureHeight * scale;

				if (m_pictureW < recth)
					m_pictureX = (recth - m_pictureW) / 2;
				else
					m_pictureX = 0;

				if (m_pictureH < rectw)
					m_pictureY = (rectw - m_pictureH) / 2 - rectw;
				else
					m_pictureY = -rectw;

				m_rectDest.set(m_pictureY, m_pictureX, m_pictureY + m_pictureH, m_pictureX + m_pictureW);
			}
			// drawBitmap positions are applied before the matrix scale, so the offsets are
			// converted back to unscaled units.
			m_pictureX /= scale;
			m_pictureY /= scale;

			m_paint = null;
			// Bitmap filtering is enabled only when the picture is actually scaled.
			if (scale != 1) {
				m_paint = new Paint();
				m_paint.setFlags(Paint.FILTER_BITMAP_FLAG);
			}

			matrix.postScale(scale, scale);
			if (degree != 0)
				matrix.postRotate(degree);
			m_bVideoDirty = true;
		}
	}

	/**
	 * Sizes the view from the screen metrics rather than the holder frame and lays out the
	 * activity's static view. With a 1280x720 screen and 640x480 picture, GEOMETRIC gives 960x720
	 * at (160, 0) and FULL gives 1280x960 at (0, -120).
	 */
	private void resizeTMPCVideoToView(int pictureWidth, int pictureHeight, int nFormat) {
		SurfaceHolder holder = this.getHolder();
		if (holder == null || pictureWidth <= 0 || pictureHeight <= 0)
			return;

		DisplayMetrics dm = new DisplayMetrics();
		WindowManager wm = VenusActivity.appActivity.getWindowManager();
		wm.getDefaultDisplay().getMetrics(dm);

		int screenWidth = dm.widthPixels;
		int screenHeight = dm.heightPixels;

		float wScale = (float) screenWidth / pictureWidth;
		float hScale = (float) screenHeight / pictureHeight;
		float realScale;

		if (nFormat == RESIZE_FORMAT_GEOMETRIC) {
			realScale = wScale < hScale ? wScale : hScale;
			if (realScale < 0.5)
				realScale = 1;
			int realWidth = (int) (pictureWidth * realScale);
			int realHeight = (int) (pictureHeight * realScale);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(realWidth, realHeight, (screenWidth - realWidth) / 2,
					(screenHeight - realHeight) / 2);
			VenusActivity.mediaView.setLayoutParams(params);
		} else if (nFormat == RESIZE_FORMAT_FULL) {
			realScale = (wScale > hScale) ? wScale : hScale;
			if (realScale < 0.5)
				realScale = 1;
			int realWidth = (int) (pictureWidth * realScale);
			int realHeight = (int) (pictureHeight * realScale);

			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(realWidth, realHeight, (screenWidth - realWidth) / 2,
					(screenHeight - realHeight) / 2);
			VenusActivity.mediaView.setLayoutParams(params);
		} else if (nFormat == RESIZE_FORMAT_FULL1) {
			AbsoluteLayout.LayoutParams params = new AbsoluteLayout.LayoutParams(screenWidth, screenHeight, 0, 0);
			VenusActivity.mediaView.setLayoutParams(params);
		}
	}

	/**
	 * Follows setPictureFixToHolder for GEOMETRIC without the per-device heights, and adds the
	 * FULL and FULL1 formats. Each format rebuilds matrix and m_rectDest under the lock and marks
	 * the frame dirty.
	 */
	private void resizeVideoToView(int pictureWidth, int pictureHeight, int nFormat) {
		SurfaceHolder holder = this.getHolder();
		if (holder == null || pictureWidth <= 0 || pictureHeight <= 0)
			return;

		float h_scale = 1, v_scale = 1, scale = 1;
		int degree = 0;

		if (nFormat == RESIZE_FORMAT_GEOMETRIC) {
			synchronized (surfaceLock) {
				m_rectDest = new RectF(holder.getSurfaceFrame());
				matrix = new Matrix();				
				float rectw = m_rectDest.right - m_rectDest.left;
				float recth = m_rectDest.bottom - m_rectDest.top;
				if ((pictureWidth > pictureHeight && rectw < recth)	|| (pictureWidth < pictureHeight && rectw > recth))
					degree = 90;
				if (degree == 0) {
					h_scale = rectw / pictureWidth;
					v_scale = recth / pictureHeight;
					scale = (h_scale < v_scale) ? h_scale : v_scale;
					if (scale < 0.5)
						scale = 1;

					m_pictureW = pictureWidth * scale;
					m_pictureH = pictureHeight * scale;

					if (m_pictureW < rectw)
						m_pictureX = (rectw - m_pictureW) / 2;
					else
						m_pictureX = 0;

					if (m_pictureH < recth)
						m_pictureY = (recth - m_pictureH) / 2;
					else
						m_pictureY = 0;

					m_rectDest.set(m_pictureX, m_pictureY, m_pictureX + m_pictureW, m_pictureY + m_pictureH);

				} else if (degree == 90) {
					h_scale = recth / pictureWidth;
					v_scale = rectw / pictureHeight;

					scale = (h_scale < v_scale) ? h_scale : v_scale;

					m_pictureW = pictureWidth * scale;
					m_pictureH = pictureHeight * scale;

					if (m_pictureW < recth)
						m_pictureX = (recth - m_pictureW) / 2;
					else
						m_pictureX = 0;

					if (m_pictureH < rectw)
						m_pictureY = (rectw - m_pictureH) / 2 - rectw;
					else
						m_pictureY = -rectw;

					m_rectDest.set(m_pictureY, m_pictureX, m_pictureY + m_pictureH, m_pictureX + m_pictureW);
				}
				m_pictureX /= scale;
				m_pictureY /= scale;

				m_paint = null;
				if (scale != 1) {
					m_paint = new Paint();
					m_paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				}

				matrix.postScale(scale, scale);
				// Rotating by 0 leaves the matrix unchanged, so this step is harmless for
				// unrotated pictures.
				matrix.postRotate(degree);
				m_bVideoDirty = true;
			}
		} else if (nFormat == RESIZE_FORMAT_FULL) {
			synchronized (surfaceLock) {
				m_rectDest = new RectF(holder.getSurfaceFrame());
				matrix = new Matrix();
				float rectw = m_rectDest.right - m_rectDest.left;
				float recth = m_rectDest.bottom - m_rectDest.top;
				if ((pictureWidth > pictureHeight && rectw < recth)	|| (pictureWidth < pictureHeight && rectw > recth))
					degree = 90;
				if (degree == 0) {
					h_scale = rectw / pictureWidth;
					v_scale = recth / pictureHeight;
					scale = (h_scale > v_scale) ? h_scale : v_scale;
					m_pictureW = pictureWidth * scale;
					m_pictureH = pictureHeight * scale;

					// In FULL mode the centring offset is negative when the scaled picture is
					// larger than the frame, which crops it evenly on both sides.
					if (m_pictureW > rectw)
						m_pictureX = (rectw - m_pictureW) / 2;
					else
						m_pictureX = 0;

					if (m_pictureH > recth)
						m_pictureY = (recth - m_pictureH) / 2;
					else
						m_pictureY = 0;

					m_rectDest.set(m_pictureX, m_pictureY, m_pictureX + m_pictureW, m_pictureY + m_pictureH);

				} else if (degree == 90) {
					h_scale = recth / pictureWidth;
					v_scale = rectw / pictureHeight;
					scale = (h_scale > v_scale) ? h_scale : v_scale;
					m_pictureW = pictureWidth * scale;
					m_pictureH = pictureHeight * scale;

					if (m_pictureW > recth)
						m_pictureX = (recth - m_pictureW) / 2;
					else
						m_pictureX = 0;

					if (m_pictureH > rectw)
						m_pictureY = (rectw - m_pictureH) / 2 - rectw;
					else
						m_pictureY = -rectw;

					m_rectDest.set(m_pictureY, m_pictureX, m_pictureY + m_pictureH, m_pictureX + m_pictureW);
				}				
				m_pictureX /= scale;
				m_pictureY /= scale;
				m_paint = null;
				// Filtering is enabled unless both axis ratios are exactly 1.
				if (h_scale != 1 || v_scale != 1) {
					m_paint = new Paint();
					m_paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				}
				matrix.postScale(scale, scale);
				if (degree != 0)
					matrix.postRotate(degree);
				m_bVideoDirty = true;
			}
		} else if (nFormat == RESIZE_FORMAT_FULL1) {
			synchronized (surfaceLock) {
				m_rectDest = new RectF(holder.getSurfaceFrame());
				matrix = new Matrix();
				float rectw = m_rectDest.right - m_rectDest.left;
				float recth = m_rectDest.bottom - m_rectDest.top;
				if ((pictureWidth > pictureHeight && rectw < recth)	|| (pictureWidth < pictureHeight && rectw > recth))
					degree = 90;
				// FULL1 scales each axis separately, so the aspect ratio is not kept.
				if (degree == 0) {
					h_scale = rectw / pictureWidth;
					v_scale = recth / pictureHeight;
					m_pictureX = 0;
					m_pictureY = 0;
				} else if (degree == 90) {
					h_scale = recth / pictureWidth;
					v_scale = rectw / pictureHeight;
					m_pictureX = 0;
					// The rotation shift is divided by the vertical scale because the offset is in
					// unscaled units.
					m_pictureY = -rectw / v_scale;
				}

				m_paint = null;
				if (h_scale != 1 || v_scale != 1) {
					m_paint = new Paint();
					m_paint.setFlags(Paint.FILTER_BITMAP_FLAG);
				}

				matrix.postScale(h_scale, v_scale);
				if (degree != 0)
					matrix.postRotate(degree);
				m_bVideoDirty = true;
			}
		}
	}

	// draws the current frame and schedules the next redraw
	private void update() {
		// Frames are spaced WAIT_TIME minus the time this call took, with a minimum of 5 ms; a 4
		// ms draw schedules the next call in 11 ms, and a 12 ms draw in 5 ms.
		Canvas canvas = null;
		long updatetime = System.currentTimeMillis();
		// Without a holder, or in a stopped or closed state, nothing is drawn but the loop keeps
		// running.
		if (m_holder != null && m_state > PLAYER_STOPED) {
			rawPictureSizeChanged(m_videoRawWidth, m_videoRawHeight);
			if (m_bVideoDirty) {
				// Returning here leaves m_bVideoDirty set, so the draw is tried again on the next
				// call once the bitmap has a size.
				if (m_rawWidth == 0 || m_rawHeight == 0) {
					updatetime = System.currentTimeMillis() - updatetime;
					updatetime = WAIT_TIME - updatetime;
					if (updatetime < 5)
						updatetime = 5;
					if (m_RedrawHandler.isRun()) {
						m_RedrawHandler.sleep(updatetime);
					}
					return;
				}
				synchronized (surfaceLock) {
					if (m_Surface != null && m_rectDest != null) {
						try {
							// Failures to lock are only printed; the frame is skipped.
							canvas = m_holder.lockCanvas();
						} catch (Exception e) {
							e.printStackTrace();
						}
						if (canvas != null) {
							canvas.save();
							canvas.drawColor(0xff000000);
							canvas.concat(matrix);
							if (m_bitmap != null)
								canvas.drawBitmap(m_bitmap, m_pictureX, m_pictureY, m_paint);
							canvas.restore();
							m_holder.unlockCanvasAndPost(canvas);
						}
					}
				}
			}
		}
		// Cleared even when the lock or draw failed, so that frame is not retried until something
		// marks it dirty again.
		m_bVideoDirty = false;
		updatetime = System.currentTimeMillis() - updatetime;
		updatetime = WAIT_TIME - updatetime;
		if (updatetime < 5)
			updatetime = 5;
		// When the handler is disabled or this view should not run, the surface is cleared and no
		// further message is sent, which ends the loop.
		if (m_RedrawHandler.isRun() && isRun()) {
			m_RedrawHandler.sleep(updatetime);
		} else {
			cleanvideoview();
		}
	}

	/**
	 * Drives update() on the main looper. sleep replaces any pending message 0, so several start
	 * messages collapse into a single chain.
	 */
	class RefreshHandler extends Handler {
		public static final int SLEEP_TIME = 5;
		private boolean HandlerRun = false;

		public RefreshHandler(Looper l) {
			super(l);
			// For PE, the main thread's priority is raised to 10 when the handler is built; the
			// getLooper result is discarded.
			if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
				this.getLooper();
				Looper.getMainLooper().getThread().setPriority(10);
			}
		}

		public void handleMessage(Message msg) {
			if (MEDIA_PLAYER_TYPE == TMPC_MEDIA_PLAYER || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER) {
				update();
			}
		}

		public void sleep(long delayMillis) {
			this.removeMessages(0);
			sendMessageDelayed(obtainMessage(0), delayMillis);
		}

		public void enable(boolean bRun) {
			HandlerRun = bRun;
		}

		public boolean isRun() {
			return HandlerRun;
		}
	}

	/**
	 * The inner and outer views read S_bFloatPlay with opposite meanings, so only one of them is
	 * active at a time; any other media type always runs.
	 */
	public boolean isRun() {
		if (m_Media_Type == MT_INNER)
			return !S_bFloatPlay;
		else if (m_Media_Type == MT_OUTER)
			return S_bFloatPlay;
		else
			return true;
	}

	/**
	 * Records the video size and starts the redraw loop, just as create does for the software
	 * types.
	 */
	public void serviceRun(int width, int height) {
		m_videoRawWidth = width;
		m_videoRawHeight = height;
		m_RedrawHandler.enable(true);
		Message msgupdate = m_RedrawHandler.obtainMessage(11);
		m_RedrawHandler.sendMessageDelayed(msgupdate, 0);
	}

	/**
	 * Does nothing without a holder. Otherwise it blacks out both the bitmap and the surface under
	 * surfaceLock, so a later frame shows black rather than old content.
	 */
	public void cleanvideoview() {
		Rect rectDest = null;
		if (m_holder != null) {
			rectDest = m_holder.getSurfaceFrame();
			synchronized (surfaceLock) {
				Canvas canvas = null;
				if (m_bitmap != null)
					m_bitmap.eraseColor(0xff000000);

				if (m_Surface != null && rectDest != null) {

					try {
						canvas = m_holder.lockCanvas();
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (canvas != null) {
						canvas.save();
						canvas.drawColor(0xff000000);
						canvas.restore();
						m_holder.unlockCanvasAndPost(canvas);
					}
				}
			}
		}
	}

	/**
	 * On permanent or transient loss, focus is abandoned and is not requested again here.
	 */
	private AudioManager.OnAudioFocusChangeListener mAudioFocusListener = new AudioManager.OnAudioFocusChangeListener() {
		public void onAudioFocusChange(int focusChange) {
			if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
				audioMgr.abandonAudioFocus(mAudioFocusListener);
			}
		}
	};

	/**
	 * The manager is fetched once and then cached; focus is requested only when Util.GetSDK()
	 * reports a value above 2.
	 */
	private void requestAudioFocus() {
		if (audioMgr == null)
			audioMgr = (AudioManager) VenusActivity.appActivity.getSystemService(Context.AUDIO_SERVICE);
		if (Util.GetSDK() > 2) {
			audioMgr.requestAudioFocus(mAudioFocusListener, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
		}
	}

	/**
	 * Plain holder for the rectangle passed to nativeSetDisplay.
	 */
	public class Display {
		int x;
		int y;
		int width;
		int height;
	}

	/**
	 * Sends the holder frame size with origin 0,0, or zeros when there is no holder, and sets the
	 * pixel format for the current back-end. It also keeps the screen on.
	 */
	private void setCfgInfo() {
		Display display = new Display();		
		if (m_holder != null) {
			m_holder.setKeepScreenOn(true);
			Rect rect = m_holder.getSurfaceFrame();
			display.x = 0;
			display.y = 0;
			display.width = rect.right - rect.left;
			display.height = rect.bottom - rect.top;
			m_holder.setKeepScreenOn(true);
			if ( MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Skia || MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_HW) {
				m_holder.setFormat(PixelFormat.RGBA_8888);
				m_holder.setType(SurfaceHolder.SURFACE_TYPE_GPU);
			} else if (MEDIA_PLAYER_TYPE == PE_MEDIA_PLAYER_Surface) {
				m_holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
				m_holder.setFormat(PixelFormat.TRANSLUCENT);
			} else {
				m_holder.setFormat(PixelFormat.RGBA_8888);
			}
		} else {
			display.x = 0;
			display.y = 0;
			display.width = 0;
			display.height = 0;
		}
		VenusActivity.nativeSetDisplay(display);
	}

	/**
	 * Passes the current surface, or null once the holder is gone.
	 */
	private void setWindow() {
		if (m_holder != null) {			
			VenusActivity.nativeSetWindowSurface(m_holder.getSurface()); 
		} else {
			VenusActivity.nativeSetWindowSurface(null);
		}
	}

	/**
	 * Locks on this instance rather than surfaceLock. A null canvas skips the frame without
	 * posting.
	 */
	public void renderSkia() {
		SurfaceHolder holder = m_holder;
		if (holder != null) {
			synchronized (this) {				
				Canvas canvas = holder.lockCanvas();				
				if (canvas != null) {				 
					VenusActivity.nativeskiaRender(canvas);
					holder.unlockCanvasAndPost(canvas);
				}
			}
		}
	}

	/**
	 * Set by ExtSendParam, changeWindow and surfaceDestroyed, and cleared by stop; surfaceChanged
	 * logs it.
	 */
	private static boolean bSendConfig = false;
	public void setConfigFlag(boolean flag) {
		bSendConfig = flag;
	}

	
	public int audiotrack_buffersize = 0;
	/**
	 * Returns without creating a track for a sample size other than 8 or 16, or a channel count
	 * other than 1 or 2. The buffer is four times the platform minimum; a minimum of 3528 bytes
	 * gives 14112.
	 */
	private void creatAudioTrack(int sampleRate ,int sampleSize ,int channel) {
		int audioFormat;
		int channelConfig;		
		switch(sampleSize) {
		case 8:
			audioFormat = AudioFormat.ENCODING_PCM_8BIT;
			break;
		case 16:
			audioFormat = AudioFormat.ENCODING_PCM_16BIT;
			break;
		default:
			return;
		}
		

		switch(channel) {
		case 1:		
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_MONO;
			break;
		case 2:
			channelConfig = AudioFormat.CHANNEL_CONFIGURATION_STEREO;
			break;
		default:
			return;
		}
		audiotrack_buffersize = AudioTrack.getMinBufferSize(sampleRate, channelConfig,audioFormat)*4;
		if  (audiotrack_buffersize < 1024) {
		}
		
		AudioTrack newAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC, sampleRate, channelConfig, audioFormat, audiotrack_buffersize, AudioTrack.MODE_STREAM);
		// The track and its buffer size are handed to the activity, which holds them from then on.
		this.m_VenusInstanc.mAudioTrack = newAudioTrack;
		this.m_VenusInstanc.audiotrack_buffersize = audiotrack_buffersize;
	}

	public void startFloatWindow(String msg) {
	}

	public void endFloatWindow() {
	}

	public boolean nativemediaControl(String controlTag, String controlString,  int type)
	{
		return false;
	}

	/**
	 * True from surfaceCreated until surfaceDestroyed.
	 */
	public boolean isSurfaceViewReady() {
		return m_holder != null;
	}

	/**
	 * Reads a decodable image file into ARGB pixels. A null or empty path, a missing file or a
	 * failed decode leaves the previous data in place.
	 */
	public void getImageData(String msg) {
		if (msg != null && !msg.equalsIgnoreCase("")) {
			File imageFile = new File(msg);
			if (imageFile.exists() == true) {
				Bitmap m_imageBitmap = BitmapFactory.decodeFile(msg);
				if (m_imageBitmap == null)
					return;
	            m_imageWidth = m_imageBitmap.getWidth();
	            m_imageHeight = m_imageBitmap.getHeight();
	            m_imageData = new int[m_imageWidth * m_imageHeight];
	            m_imageBitmap.getPixels(m_imageData, 0, m_imageWidth, 0, 0, m_imageWidth, m_imageHeight);
			}
		}
	} 
	
	// reads the player type ids from the config file, then picks one by the installed player library
	public static int getMediaPlayerType()
	{
		// Any read or parse error is swallowed, so ids not yet read keep their earlier values,
		// which start at -1.
		XmlPullParser parser = Xml.newPullParser();
		try {
			File fStream = new File(VenusApplication.appAbsPath + "module/mediaplayercfg.xml");
			BufferedReader bufferedReader = new BufferedReader(new FileReader(fStream));
			parser.setInput(bufferedReader);
			int eventCode = parser.getEventType(); 
			while (eventCode != XmlPullParser.END_DOCUMENT) {
				switch (eventCode) {
					case XmlPullParser.START_TAG:
						if ("Item".equalsIgnoreCase(parser.getName()))
							queryMediaPlayerType(parser);
						break;
				}
				eventCode = parser.next(); 
			}
		} catch(Exception e) {
		}

		// The library check order sets priority: libPE wins, then libplayback, then libtmpc, and
		// otherwise the HLS id is returned.
		String libPath = VenusApplication.appAbsPath + "/lib2/mediaplayer/";
		if(new File(libPath + "libPE.so").exists()) 
			return m_nHUAWEI;
		if(new File(libPath + "libplayback.so").exists())
			return m_neris;
		else if(new File(libPath + "libtmpc.so").exists()) 
			return m_nTMPC;
		else
			return m_nHLS;
	}
	
	/**
	 * Reads the name and type attributes of one Item element in any order. Names other than eris,
	 * TMPC, HUAWEI and HLS are ignored, and a type that is not numeric throws into the caller's
	 * catch, which ends parsing.
	 */
	private static void queryMediaPlayerType(XmlPullParser parser)
	{
		String attrName = new String();
	    String attrvalue = new String();
	    for (int i = 0; i < parser.getAttributeCount(); i++) { 
	        String attr = parser.getAttributeName(i);  
	        if (attr.equalsIgnoreCase("name")) {
	        	attrName = parser.getAttributeValue(i);
	        	attrName = attrName.trim();
	        } else if (attr.equalsIgnoreCase("type")) { 
	        	attrvalue = parser.getAttributeValue(i); 
	        	attrvalue = attrvalue.trim();
	        }
	    }
	    
	    if (attrName.equalsIgnoreCase("eris")) {
	    	m_neris = Integer.valueOf(attrvalue);
	    } else if (attrName.equalsIgnoreCase("TMPC")) {
	    	m_nTMPC = Integer.valueOf(attrvalue);
	    } else if (attrName.equalsIgnoreCase("HUAWEI")) {
	    	m_nHUAWEI = Integer.valueOf(attrvalue);
	    } else if (attrName.equalsIgnoreCase("HLS")) {
	    	m_nHLS = Integer.valueOf(attrvalue);
	    }
	}

	/**
	 * Stays 0 until a GetLogFlag command has read the debug resource.
	 */
	public static int getLogFlag() {
		return mLogFlag;
	}
	
}
