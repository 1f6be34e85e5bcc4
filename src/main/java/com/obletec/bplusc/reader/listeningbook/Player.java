/*
 * Contract that listening screens use to drive DefaultPlayer: setChapterInfo chooses what play
 * starts, and the transport calls act on that chapter. In DefaultPlayer, next and prev go through
 * ChapterController, so the new chapter arrives later through setChapterInfo and play.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;

import com.obletec.bplusc.presenter.model.ChapterInfo;

import java.util.List;

/**
 * The shared player of listening books (ListeningBookApplication.getController()): it holds the
 * chapter being played, plays a downloaded chapter through its LocalPlayer and a streamed one
 * through its OnlinePlayer, and reports to its PlayerListeners.
 */
public interface Player {

	ChapterInfo getChapterInfo();

	/** The chapter that play() starts: online through its source URL, offline from its file, at its offset. */
	void setChapterInfo(ChapterInfo info);

	List getPlaylist();

	void setPlaylist(List playlist);

	void addListener(PlayerListener listener);

	LocalPlayer getLocalPlayer();

	/**
	 * Creates the file player once; repeated calls keep the existing one.
	 */
	void initLocalPlayer(Context context);

	OnlinePlayer getOnlinePlayer();

	void initOnlinePlayer(Context context);

	void play();

	void playLocal();

	/**
	 * Plays the downloaded chapter again from its beginning.
	 */
	void replayLocal();

	void pause();

	/**
	 * Pauses while playing; otherwise resumes, or calls play when nothing is paused.
	 */
	void togglePause();

	/**
	 * Online chapters take the seek bar's 0-1000 progress, downloaded ones a time in ms. Returns 0
	 * when the seek was made, -1 when nothing is ready to seek.
	 */
	int seekTo(int target);

	boolean isPlaying();

	void next();

	void prev();

	void stop();

	void release();
}
