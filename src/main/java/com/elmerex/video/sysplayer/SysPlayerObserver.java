/*
 * Holds one SysPlayer behind a singleton and forwards the host's player calls to it. InitObserver
 * with the "sys" provider creates the player on first use and tells the activity its media player
 * type. DeInitObserver releases the player and clears the provider, so the next InitObserver
 * builds a new SysPlayer. Forwarding methods read player directly, so they need a successful
 * InitObserver first. DrawPicture, GetPlayerState2, BeginShow, GetRawPicture and EndShow return
 * fixed values without touching the player.
 */
package com.elmerex.video.sysplayer;

import android.util.Log;

import com.elmerex.video.VenusActivity;

public class SysPlayerObserver {
	private static SysPlayerObserver instance = null; 
    public static final String PROVIDER_SYS = "sys";
    
    private String ACTIVE_PROVIDER = null; 
    private SysPlayer player  ;
    private VenusActivity venusHandle			= null;

	private SysPlayerObserver(VenusActivity va)
    {
    	instance = this;   
    	venusHandle =va;
    }
	
	/**
	 * The activity from the first call is kept; later calls return the same instance.
	 */
	public static SysPlayerObserver getInstance(VenusActivity va)
    {
        Log.d("abc", "PlayerObserver::getInstance1-------------------");
    	if (instance == null)
    	{
    		instance = new SysPlayerObserver(va);
            Log.d("abc", "PlayerObserver::getInstance2"); 
    	}
    	return instance;
    }
	
	/**
	 * For any provider other than "sys", the provider is still recorded but no player is created,
	 * and false is returned.
	 */
	public boolean InitObserver(String provider)
    {
		Log.d("abc","InitObserver "+provider);    	
		ACTIVE_PROVIDER = provider;
    	Log.d("abc","InitObserver ----ACTIVE_PROVIDER--"+ACTIVE_PROVIDER);    	
    	if (PROVIDER_SYS.equals(ACTIVE_PROVIDER))
    	{
    		// An existing player is kept, so calling InitObserver again does not recreate it.
    		if(player == null)
    			player = new SysPlayer(venusHandle);        	
        	
    		// 9: system media player type
    		venusHandle.javaSetMediaplayerType(9);
    		Log.d("abc", "InitObserver ----player--"+player);
    		return true;
    	}    
		
    	return false;
    }
	
	public void DeInitObserver()
    {
		ACTIVE_PROVIDER = null;
		if(player != null)
		{
			// playerRelease ends the player's handler thread and frees the MediaPlayer before the
			// reference is dropped.
			player.playerRelease();
			player = null;	
		}
    }
	
	public String getPlayerProvider() {
		return ACTIVE_PROVIDER;
	}
	
	public boolean Create(int nLeft, int nTop, int nWidth, int nHeight) {
		Log.d("abc", "playObserver ----Create--"+nLeft+","+nTop+","+nWidth+","+nHeight);
		return player.playerCreate(nLeft, nTop, nWidth, nHeight);
	}
	
	public boolean Release() {
		return player.playerRelease();
	}
	
	/**
	 * Always reports true, whatever playerMoveWindow returns.
	 */
	public boolean MoveWindow(int nLeft, int nTop, int mWidth, int nHeight) {
		player.playerMoveWindow(nLeft, nTop, mWidth, nHeight);
		return true;
	}
	
	public boolean FullScreen(boolean bFullScreen) {
		return player.FullScreen(bFullScreen);
	}
	
	/**
	 * nNetworkType is not used; nTime is the start position in seconds.
	 */
	public boolean Open(String strUrl, int nTime,int nNetworkType) {
		Log.d("abc", "Open ----IN--"+strUrl);
		return player.playerOpen(strUrl, nTime);
	}
	
	public boolean Play() {
		return player.playerPlay();
	}
	
	public boolean Pause() {
		Log.d("abc","PlayerWD ----Pause");
		return player.playerPause();
	}
	
	public boolean Stop() {
		return player.playerStop();
	}

	public boolean Seek(int nSecond) {
		return player.playerSeek(nSecond);
	}
	
	public int GetVolume() {
		return player.playerGetVolume();
	}
	
	public int SetVolume(int nVolume) {
		return player.playerSetVolume(nVolume);
	}
	
	public boolean DrawPicture(short[] pixels, int nSize, int[] pnWidth,
			int[] pnHeight, int[] pbFullScreen, int[] pnStatus) {
		return true;
	}
	
	public int GetCurTime() {
		return player.playerGetCurTime();
	}
	
	public int GetTotalTime() {
		return player.playerGetTotalTime();
	}
	
	public int GetBufferPercent() {
		return player.playerGetBufferPercent();
	}
	
	public int GetStatus() {
		Log.d("abc","PlayerWD ----GetStatus--"+player.playerGetStatus());
		return player.playerGetStatus();
	}
	
	public boolean Show(boolean bShow) {
		return player.playerShow(bShow);
	}
	
	public boolean UpdateSurface() {
		player.UpdateSurface();
		return true;
	}
	
	

	public int GetPlayerState2(int handle) {
		return 0;
	}
	
	public boolean BeginShow() {
		return true;
	}
	
	public int GetRawPicture(int[] rawPixels) {
		return 0;
	}
	
	public boolean EndShow() {
		return true;
	}
	
	public int GetVideoWidth() {
		return player.playerGetWidth();
	}
	
	public int GetVideoHeight() {
		return player.playerGetHeight();
	}
	

}
