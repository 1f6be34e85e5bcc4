/*
 * Implements Player on top of one LocalPlayer and one OnlinePlayer. Each is created on first use,
 * and starting one stops the other, so they never sound together. The sub-players call back
 * onStarted, onCompletion and onError; these notify listeners, send broadcasts, and start or stop
 * a main-thread task that reports the position each second. savePlayback runs whenever playback
 * pauses, stops or completes.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.obletec.bplusc.prefs.PlaybackPrefs;
import com.obletec.bplusc.presenter.model.ChapterInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * The application's Player. A downloaded chapter (not online) plays from its file through the
 * LocalPlayer, a streamed one from its source URL through the OnlinePlayer, both at the chapter's
 * offset. State changes reach the listeners and the broadcasts the listening screens register
 * for; the position is reported once a second while playing and saved to PlaybackPrefs when
 * playback stops, so the mini player can offer it again.
 */
public class DefaultPlayer implements Player {

	private static final long PROGRESS_INTERVAL = 1000L;

	private final ListeningBookApplication app;

	private ChapterInfo chapterInfo;

	/**
	 * Stored for callers only; nothing in this class reads it.
	 */
	private List playlist;

	/**
	 * Raw list of PlayerListener; addListener keeps out null and duplicates, and nothing here
	 * removes entries.
	 */
	private final List listeners = new ArrayList();

	private LocalPlayer localPlayer;

	private OnlinePlayer onlinePlayer;

	private final Handler handler = new Handler(Looper.getMainLooper());

	/**
	 * Reposts itself only while playing, so a pause or stop ends the ticks after one last report.
	 */
	private final Runnable progressTask = new Runnable() {
		@Override
		public void run() {
			reportProgress();
			if (isPlaying()) {
				handler.postDelayed(this, PROGRESS_INTERVAL);
			}
		}
	};

	DefaultPlayer(ListeningBookApplication app) {
		this.app = app;
	}

	@Override
	public ChapterInfo getChapterInfo() {
		return chapterInfo;
	}

	@Override
	public void setChapterInfo(ChapterInfo info) {
		chapterInfo = info;
	}

	@Override
	public List getPlaylist() {
		return playlist;
	}

	@Override
	public void setPlaylist(List playlist) {
		this.playlist = playlist;
	}

	@Override
	public void addListener(PlayerListener listener) {
		if (listener != null && !listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	@Override
	public LocalPlayer getLocalPlayer() {
		return localPlayer;
	}

	@Override
	public void initLocalPlayer(Context context) {
		if (localPlayer == null) {
			localPlayer = new LocalPlayer(this);
		}
	}

	@Override
	public OnlinePlayer getOnlinePlayer() {
		return onlinePlayer;
	}

	@Override
	public void initOnlinePlayer(Context context) {
		if (onlinePlayer == null) {
			onlinePlayer = new OnlinePlayer(this);
		}
	}

	@Override
	public void play() {
		if (chapterInfo == null) {
			return;
		}
		// A chapter not flagged online always goes through playLocal.
		if (!chapterInfo.isOnline()) {
			playLocal();
			return;
		}
		// The file player is stopped so the two players never sound together.
		if (localPlayer != null) {
			localPlayer.stop();
		}
		initOnlinePlayer(app);
		AudioFocusManager.getInstance(app).requestFocus();
		// The start is asynchronous: OnlinePlayer calls onStarted once the stream is prepared, or
		// onError on failure.
		onlinePlayer.play(chapterInfo.getSourceUrl(), chapterInfo.getOffset());
	}

	@Override
	public void playLocal() {
		if (chapterInfo == null) {
			return;
		}
		if (onlinePlayer != null) {
			onlinePlayer.stop();
		}
		initLocalPlayer(app);
		AudioFocusManager.getInstance(app).requestFocus();
		// LocalPlayer prepares synchronously, so success or failure is known here and reported at
		// once.
		if (localPlayer.play(chapterInfo.getFilePath(), chapterInfo.getOffset())) {
			onStarted();
		} else {
			onError();
		}
	}

	@Override
	public void replayLocal() {
		if (chapterInfo != null) {
			// Offset 0 makes playLocal start the file from its beginning.
			chapterInfo.setOffset(0);
		}
		playLocal();
	}

	@Override
	public void pause() {
		// When nothing is playing there is no state change to report.
		if (!isPlaying()) {
			return;
		}
		if (localPlayer != null) {
			localPlayer.pause();
		}
		if (onlinePlayer != null) {
			onlinePlayer.pause();
		}
		onStateChanged();
	}

	/**
	 * Pauses while playing. Otherwise continues the paused chapter, or plays the chapter info
	 * from its offset when nothing is open.
	 */
	@Override
	public void togglePause() {
		if (isPlaying()) {
			pause();
			return;
		}
		boolean resumed;
		// Resumes through the sub-player of the chapter's kind; with no chapter info, the online
		// player is tried.
		if (chapterInfo != null && !chapterInfo.isOnline()) {
			resumed = localPlayer != null && localPlayer.resume();
		} else {
			resumed = onlinePlayer != null && onlinePlayer.resume();
		}
		if (resumed) {
			AudioFocusManager.getInstance(app).requestFocus();
			onStateChanged();
		} else {
			// Nothing is paused to continue, for example after stop or a finished chapter, so the
			// chapter starts anew from its stored offset.
			play();
		}
	}

	@Override
	public int seekTo(int target) {
		boolean done;
		if (chapterInfo != null && chapterInfo.isOnline()) {
			// Online progress is in thousandths of the stream length: with a duration of 600000
			// ms, a target of 250 seeks to 150000 ms. The multiply is done on long, so it can't
			// overflow int before the divide.
			done = onlinePlayer != null && onlinePlayer.seekTo((int) (onlinePlayer.duration * target / 1000L));
		} else {
			done = localPlayer != null && localPlayer.seekTo(target);
		}
		if (!done) {
			return -1;
		}
		reportProgress();
		return 0;
	}

	@Override
	public boolean isPlaying() {
		// && binds tighter than ||: either the file player is playing, or the online player is
		// playing.
		return localPlayer != null && LocalPlayer.isPlaying() || onlinePlayer != null && onlinePlayer.isPlaying();
	}

	@Override
	public void next() {
		if (chapterInfo != null) {
			ChapterController.getInstance().playChapter(chapterInfo, chapterInfo.getNextChapterId());
		}
	}

	@Override
	public void prev() {
		if (chapterInfo != null) {
			ChapterController.getInstance().playChapter(chapterInfo, chapterInfo.getPrevChapterId());
		}
	}

	@Override
	public void stop() {
		// Read before stopping, since stopping clears both players' state.
		boolean wasPlaying = isPlaying();
		if (wasPlaying) {
			// Saved while the position is still readable; after stop, both players report 0.
			savePlayback();
		}
		if (localPlayer != null) {
			localPlayer.stop();
		}
		if (onlinePlayer != null) {
			onlinePlayer.stop();
		}
		// Listeners hear of a stop only when something was playing.
		if (wasPlaying) {
			onStateChanged();
		}
	}

	@Override
	public void release() {
		stop();
		// Dropping both forces fresh sub-players on the next play.
		localPlayer = null;
		onlinePlayer = null;
		AudioFocusManager.getInstance(app).abandonFocus();
	}

	private long getPosition() {
		// A prepared stream wins; otherwise the file player's static position is used, and 0 when
		// there is neither.
		if (onlinePlayer != null && onlinePlayer.isPrepared()) {
			return onlinePlayer.getCurrentPosition();
		}
		return localPlayer != null ? LocalPlayer.getPosition() : 0L;
	}

	private long getDuration() {
		if (onlinePlayer != null && onlinePlayer.isPrepared()) {
			return onlinePlayer.duration;
		}
		return localPlayer != null ? LocalPlayer.getDuration() : 0L;
	}

	private void reportProgress() {
		long position = getPosition();
		long duration = getDuration();
		// Iterates over a copy, so a listener may add listeners during the call without a
		// ConcurrentModificationException.
		for (Object listener : new ArrayList(listeners)) {
			((PlayerListener) listener).updateProgress(position, duration);
		}
	}

	private void savePlayback() {
		if (chapterInfo != null) {
			PlaybackPrefs.init(app);
			PlaybackPrefs.save(chapterInfo, getPosition(), getDuration());
		}
	}

	private void broadcast(String action) {
		app.sendBroadcast(new Intent(action));
	}

	private void notifyInfo() {
		// The application's playing flag is updated to match the player before listeners read it.
		app.playing = isPlaying();
		for (Object listener : new ArrayList(listeners)) {
			((PlayerListener) listener).updatePlayInfo(chapterInfo);
		}
	}

	/** A chapter has started: listeners, the play-info broadcast and the position ticks. */
	final void onStarted() {
		notifyInfo();
		broadcast("com.melderio.client.listeningbook.preparedcomplete");
		broadcast("action_update_playinfo_com.melderio.client");
		// Removed before posting, so repeated starts never run two tick chains.
		handler.removeCallbacks(progressTask);
		handler.post(progressTask);
	}

	private void onStateChanged() {
		// A pause or stop stores the position so it can be resumed later.
		if (!isPlaying()) {
			savePlayback();
		}
		notifyInfo();
		broadcast("com.melderio.client.listeningbook.playstatechanged");
		handler.removeCallbacks(progressTask);
		if (isPlaying()) {
			handler.post(progressTask);
		}
	}

	final void onCompletion() {
		handler.removeCallbacks(progressTask);
		if (chapterInfo != null) {
			// A finished chapter is saved with offset 0, so the next play starts it from the
			// beginning.
			chapterInfo.setOffset(0);
		}
		savePlayback();
		notifyInfo();
		broadcast("com.melderio.client.listeningbook.palyedcomplete");
	}

	final void onError() {
		// Ticks stop; listeners get the chapter info again, and the error broadcast lets screens
		// react.
		handler.removeCallbacks(progressTask);
		notifyInfo();
		broadcast("com.melderio.client.listeningbook.EXCEPTION");
	}
}
