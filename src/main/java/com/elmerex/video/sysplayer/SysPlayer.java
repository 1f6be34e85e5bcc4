/*
 * Drives an android MediaPlayer for the host VenusActivity and reports its state as numeric status
 * codes. playerCreate must run first: it builds the player, saves the half-screen rectangle and
 * starts a looper thread for RefreshHandler. playerOpen then sets the source and prepares
 * asynchronously, and UpdateSurface attaches the display and registers the listeners once the
 * MediaView surface is ready. Status, buffering, start offset and path are static fields, written
 * by the static listeners from player callbacks and read by playerGetStatus, so all instances
 * share them.
 */
package com.elmerex.video.sysplayer;

import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.elmerex.video.MediaView;
import com.elmerex.video.VenusActivity;

import java.io.IOException;
import java.util.concurrent.CountDownLatch;

public class SysPlayer
{
	private static final int	MSG_TIMER		= 0;	//消息类型为计时器
	private static final int	MSG_PLAYERQUIT	= 1;	//消息类型为退出线程的消息


	private static final int STATUS_IDLE	    = 0;	//空闲状态
	private static final int STATUS_CONNECTING  = 1;	//正在连接视频源状态
	private static final int STATUS_READY	    = 2;	//准备就绪状态
	private static final int STATUS_BUFFERING   = 3;	//播放器缓存中
	private static final int STATUS_PLAYING		= 4;	//正在播放状态
	private static final int STATUS_PAUSED      = 5;	//暂停状态
	private static final int STATUS_STOPPED		= 6;	//停止状态
	private static final int STATUS_FINISHED	= 7;	//播放结束状态
	private static final int STATUS_ERROR		= 8;	//播放时出错
	private static final int STATUS_TIMEOUT		= 9;	//播放超时
	private static final int STATUS_INVALIDURL	= 10;	//无效的url
	     
    /**
     * Last known status, written by the listeners and playerOpen. The playing, paused and stopped
     * checks in playerGetStatus override it.
     */
    private static int	m_nStatus;

	public RefreshHandler playerHandler;

	/**
	 * Released by the player thread once playerHandler is assigned, so playerCreate does not
	 * return before the handler exists.
	 */
	private final CountDownLatch handlerInitLatch = new CountDownLatch(1);

	private static int m_nBufferingPercent		 = 0;
	private static int m_nHalfScrLeft			 ;
	private static int m_nHalfScrTop			 ;
	private static int m_nHalfScrWidth			 ;
	private static int m_nHalfScrHeight			 ;
	/**
	 * Start offset in milliseconds for the next prepare; playerOpen sets it and PreparedListener
	 * consumes it.
	 */
	private static int m_posttime 				 = 0;
					   
	private static boolean m_bIsPaused			= false;
	private static boolean m_bIsStopped			= false;
					   
    private int[] m_rectDisplay; 
    
	private static String m_strPath				= "";
	private MediaPlayer m_pMediaPlayer			 = null;
    private boolean 	m_bInitPlayer			 = false;
    private VenusActivity venusHandle			= null;
    private int totalTime						= -1;


	/**
	 * Live player state takes precedence: actually playing wins, then the paused flag, then the
	 * stopped flag. Otherwise the stored value from the last listener or playerOpen is returned.
	 * Because the info listener stores raw info codes, the result can be a value outside the
	 * STATUS_ constants.
	 */
	public int playerGetStatus()
	{  
		if (m_pMediaPlayer.isPlaying()) m_nStatus = STATUS_PLAYING;
		else if (m_bIsPaused) {
			Log.d("abc", "m_nStatus = STATUS_PAUSED");
			m_nStatus = STATUS_PAUSED;
		}
		else if (m_bIsStopped) m_nStatus = STATUS_STOPPED;
		
		return m_nStatus;
	}
	
    public SysPlayer(VenusActivity va)
    {
    	venusHandle=va;
    	m_bInitPlayer=false;
    	m_bIsPaused = false;
    }

	/**
	 * Returns false without changes once a MediaPlayer exists, so only the first call creates the
	 * thread and the element.
	 */
	public boolean playerCreate(int nLeft, int nTop, int nWidth, int nHeight)
	{
		if (m_pMediaPlayer==null)
		{
			Log.d("abc", "[SysPlayer playerCreate : "+nLeft+","+nTop+","+nWidth+","+nHeight+"]") ;
			m_pMediaPlayer = new MediaPlayer();
		    m_nHalfScrLeft		 = nLeft;
		    m_nHalfScrTop		 = nTop;
		    m_nHalfScrWidth		 = nWidth;
		    m_nHalfScrHeight	 = nHeight;
		    
			// handler thread with its own looper
			Runnable playerTask = new Runnable() {

				@Override
				public void run() {
					// The handler is created after Looper.prepare on this thread, so it binds to
					// this thread's looper and its messages run here.
					Looper.prepare();
					playerHandler = new RefreshHandler();
					handlerInitLatch.countDown();
					Looper.loop();
				}

			};
			 Thread threadPlayer = new Thread(playerTask);
			 threadPlayer.start();
			 try {
				// Blocks until the handler is assigned; if interrupted, the stack trace is printed
				// and creation continues.
				handlerInitLatch.await();
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
			
			
			venusHandle.JavaCreateElement(0, "PlayerSYS::Create", nWidth, nHeight, nLeft, nTop);
			return true;
		}
		
		return false;
	}

	/**
	 * nTime is a start position in seconds, stored in milliseconds for PreparedListener; e.g. 90
	 * becomes 90000. Returns true once preparation has started. Returns false when setDataSource
	 * or prepareAsync throws, for instance when the player is not in its idle state.
	 */
	public boolean playerOpen(String strUrl, int nTime)
	{
		int posttime = nTime ;
		m_posttime = posttime * 1000;
		
		try {
			Log.d("abc", "[SysPlayer playerOpen : "+strUrl+"]") ;
			m_strPath = strUrl;
			playerShow(true);
			m_nStatus	= STATUS_CONNECTING;	//正在连接视频源状态
			// Clears the cached duration so playerGetTotalTime reads it again for the new source.
			totalTime = -1;
			m_pMediaPlayer.setDataSource(strUrl);
			m_pMediaPlayer.prepareAsync();
			
			if (!m_bInitPlayer)
			{
				m_pMediaPlayer.setOnInfoListener(InfoListener);
				m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
				m_pMediaPlayer.setOnCompletionListener(CompletionListener);
				m_pMediaPlayer.setOnPreparedListener(PreparedListener);
				m_pMediaPlayer.setOnErrorListener(ErrorListener);
			}
			_playerMoveWindowAtBegin(m_nHalfScrLeft, m_nHalfScrTop, m_nHalfScrWidth, m_nHalfScrHeight);

			m_bIsStopped = false;
			
			return true;
			
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
			return false;
		} catch (IllegalStateException e) {
			e.printStackTrace();
			return false;
		} catch (IOException e) {
			e.printStackTrace();
			return false;
		}
	}

	/**
	 * Pauses only when playing; in any other state nothing happens and true is still returned.
	 */
	public boolean playerPause()
	{
		try {
			if(playerGetStatus() == STATUS_PLAYING)
			{
				m_pMediaPlayer.pause();
				m_bIsPaused = true;
			}
		} catch (Exception e) {
			m_bIsPaused = false;
			e.printStackTrace();
			return false;
		}       
		return true;
	}


	/**
	 * Returns false while the surface is not ready. Playback starts only from paused or ready;
	 * other states return true without starting.
	 */
	public boolean playerPlay()
	{
		
		MediaView mediaview=(MediaView) venusHandle.getSurfaceView();
		if(mediaview.isSurfaceViewReady())
		{		
			try {
				if(playerGetStatus() == STATUS_PAUSED || playerGetStatus() == STATUS_READY )
				{
					m_pMediaPlayer.start();

					m_bIsPaused = false;
				}
			} catch (Exception e) {
				e.printStackTrace();
				return false;
			}
			
			return true;
		}
		return false;
	}

	public int playerGetTotalTime()
	{
		// Before preparation or after an error, 0 is reported instead of asking the player.
		if(m_nStatus == STATUS_CONNECTING || m_nStatus == STATUS_ERROR)
			return 0;
		
		// Cached in whole seconds until playerOpen resets it; e.g. a duration of 125400 ms gives
		// 125.
		if(totalTime == -1){
			totalTime = m_pMediaPlayer.getDuration()/1000;
		}
		return totalTime;
	}

	public int playerGetCurTime()
	{
		// Refreshes the cached total time as a side effect, when the player is prepared.
		if(m_nStatus != STATUS_CONNECTING && m_nStatus != STATUS_ERROR && !m_bIsStopped)
			totalTime = m_pMediaPlayer.getDuration()/1000;
		// Integer division truncates, so 59999 ms reports 59.
		return (int)m_pMediaPlayer.getCurrentPosition()/1000;
	}

	public int playerGetBufferPercent()
	{
		return m_nBufferingPercent;
	}


	public boolean playerStop()
	{
		try {
			m_pMediaPlayer.stop();
			// reset returns the player to its idle state, which lets playerOpen or
			// playerSwitchStopOpen set a data source again.
			m_pMediaPlayer.reset();
			playerShow(false);

			m_bIsPaused = false;
			m_bIsStopped = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public boolean playerSeek(int nSecond)
	{
		try {
			if(playerGetStatus() == STATUS_PLAYING) 
			{
				// Seconds become milliseconds. In any state other than playing, the seek is
				// skipped and true is returned.
				m_pMediaPlayer.seekTo(nSecond*1000);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		}
		return true;
	}

	public int playerGetVolume()
	{		
		return 0;
	}

	public int playerSetVolume(int nVolume)
	{		
		return 0;
	}

	public void UpdateSurface()
	{
		MediaView mediaview=(MediaView) venusHandle.getSurfaceView();
		// Nothing happens until the MediaView surface is ready; this method is what attaches that
		// surface to the player.
		if(mediaview.isSurfaceViewReady()){
			if(m_bInitPlayer){
				m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
				
				switch (playerGetStatus()) {
				// After the surface is attached again, paused playback resumes through playerPlay.
				case STATUS_PAUSED:				
					playerPlay();
					break;

				default:		
					Log.d("abc", "UpdateSurface");
					break;
				}
			}else{
				Log.d("abc", "PlayerWD ----UpdateSurface---playinit--in");
				m_pMediaPlayer.setDisplay(venusHandle.getSurfaceView().getHolder());
				
				if (!m_bInitPlayer)
				{
					m_pMediaPlayer.setOnInfoListener(InfoListener);
					m_pMediaPlayer.setOnBufferingUpdateListener(BufferingUpdateListener);
					m_pMediaPlayer.setOnCompletionListener(CompletionListener);
					m_pMediaPlayer.setOnPreparedListener(PreparedListener);
					m_pMediaPlayer.setOnErrorListener(ErrorListener);
					
					// Set only here, which also stops playerOpen from registering the listeners
					// again.
					m_bInitPlayer=true;
				}
			}			
		}
	}


	public boolean playerShow(boolean bShow)
	{	
		return true;
	}

	public boolean playerMoveWindow(int nLeft, int nTop, int nWidth, int nHeight)
	{
		venusHandle.sendMoveWindowMessage(nLeft, nTop, nWidth, nHeight);
		
		return true;
	}
	
	 //set full screen
    public boolean FullScreen(boolean bFullScreen){
	    // Full screen uses a fixed 800 by 480 area at the origin; leaving it restores the
	    // rectangle saved by playerCreate.
	    if(bFullScreen)
	    	venusHandle.JavaCreateElement(4, "PlayerSYS::FullScreen", 800, 480, 0, 0);
	    else
	    	venusHandle.JavaCreateElement(3, "PlayerSYS::FullScreen", m_nHalfScrWidth, m_nHalfScrHeight, m_nHalfScrLeft, m_nHalfScrTop);
        return true;
    }

	public boolean playerRelease()
	{	
		// Posts the quit message so the handler thread's looper ends, then releases the player.
		// The field keeps its reference, so playerCreate returns false on this instance
		// afterwards.
		playerHandler.sendEmptyMessageDelayed(MSG_PLAYERQUIT, 0);

		m_pMediaPlayer.release();
		
		return true;
	}

	public int playerGetWidth()
	{
		
		Log.d("abc", "video true Width is : "+m_pMediaPlayer.getVideoWidth());
		return m_pMediaPlayer.getVideoWidth();
	}

	public int playerGetHeight()
	{

		Log.d("abc", "video true Height is : "+m_pMediaPlayer.getVideoHeight());
		return m_pMediaPlayer.getVideoHeight();
	}


	private boolean _playerMoveWindowAtBegin(int nLeft, int nTop, int nWidth, int nHeight)
	{
		venusHandle.JavaCreateElement(7, "test", nWidth, nHeight, nLeft, nTop);
		
		return true;
	}

	private static final MediaPlayer.OnInfoListener InfoListener = new MediaPlayer.OnInfoListener() {
		@Override
		public boolean onInfo(MediaPlayer mp, int what, int extra)
		{			
			Log.d("abc", "status : "+what);
			// Stores the raw info code, so m_nStatus holds a MediaPlayer info value rather than a
			// STATUS_ constant until the next update.
			m_nStatus = what;
			return false;
		}
		
	};
	
	private static final MediaPlayer.OnBufferingUpdateListener BufferingUpdateListener = new MediaPlayer.OnBufferingUpdateListener() {
		@Override
		public void onBufferingUpdate(MediaPlayer mp, int percent){
			Log.d("abc", "percent : "+percent);
			m_nBufferingPercent	 = percent;
		}
		
	};
	
	private static final MediaPlayer.OnPreparedListener PreparedListener = new MediaPlayer.OnPreparedListener() {
		
		@Override
		public void onPrepared(MediaPlayer mp) {
			// Marks the player ready, seeks to the saved start offset capped at the duration, and
			// starts playback without waiting for playerPlay. For example, an offset of 90000 ms
			// on a 60000 ms clip seeks to 60000.
			m_nStatus = STATUS_READY;	
			if (m_posttime > 0)
			{		
				if (m_posttime > mp.getDuration())
				{
					m_posttime = mp.getDuration();
				}
				mp.seekTo(m_posttime);
			}
			mp.start();
		}
	};
	
	private final MediaPlayer.OnCompletionListener CompletionListener = new MediaPlayer.OnCompletionListener() {
		
		@Override
		public void onCompletion(MediaPlayer mp) {

			m_nStatus = STATUS_FINISHED;

		}
	};
	
	public static MediaPlayer.OnErrorListener ErrorListener = new MediaPlayer.OnErrorListener() {
		
		@Override
		public boolean onError(MediaPlayer mp, int what, int extra) {
			Log.d("abc", "onError : "+what);
			m_nStatus = STATUS_ERROR;
			// Returning true marks the error as handled, so MediaPlayer does not go on to call the
			// completion listener.
			return true;
		}
		
		
	};
	
		/**
		 * Toggles between stopped and playing the last opened path. Reopening uses the blocking
		 * prepare, so the calling thread waits until the source is ready.
		 */
		public void playerSwitchStopOpen()
		{
			if(m_bIsStopped){
				try {
					Log.d("abc", "playerSwitchStopOpen------to open");
					playerShow(true);
					m_pMediaPlayer.setDataSource(m_strPath);
					m_pMediaPlayer.prepare();
					m_pMediaPlayer.start();
					
					// The conditional evaluates to false, which clears the stopped flag.
					m_bIsStopped = true?false:true;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				Log.d("abc", "playerSwitchStopOpen------to stop");
				playerStop();
			}
		}
	
		public void playerSwitchPausePlay(){
			if(m_pMediaPlayer.isPlaying()){
				playerPause();
			}else{
				playerPlay();
			}
		}
	public class RefreshHandler extends Handler {

        private static final int SLEEP_TIME = 500; 
     
        private boolean HandlerRun=false;

        private boolean m_bIsRunning=true;
        @Override
        public void handleMessage(Message msg) {	
        	// Once the quit message has been handled, later messages are ignored.
        	if(m_bIsRunning){
        		switch (msg.what) {   
                case MSG_TIMER:  
                {
            		long updatetime=System.currentTimeMillis();
            		// Schedules the next tick before polling, so the timer repeats every
            		// SLEEP_TIME ms while it runs.
            		sleep(updatetime);
            		int status=playerGetStatus();         	
            		Log.d("abc", "playerGetStatus is : "+status);		       	
                }            
                   break;
                case MSG_PLAYERQUIT:
                {
                	m_bIsRunning=false;
                	Looper.myLooper().quit();
                } 
                   break;           
        		}
        	}
                
        }

        // reschedules the timer message; the argument is ignored
        public void sleep(long delayMillis) {
            // Removing pending timer messages first keeps at most one tick queued.
            removeMessages(MSG_TIMER);
            sendMessageDelayed(obtainMessage(MSG_TIMER), SLEEP_TIME); 
        }
    };
}
