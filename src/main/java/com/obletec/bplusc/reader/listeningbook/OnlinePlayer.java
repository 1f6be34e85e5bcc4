/*
 * Stream playback for DefaultPlayer. play sets up a MediaPlayer and prepares it asynchronously;
 * onPrepared then seeks to the stored offset, starts, and tells the owner. The state field drives
 * every check: PREPARING until ready, then PLAYING or PAUSE, STOPPED after stop, and COMPLETED at
 * the end, which stop leaves in place.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * Streams a chapter from its source URL with Android's MediaPlayer; playback starts at the
 * requested offset once the stream is prepared.
 */
public class OnlinePlayer implements MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,
		MediaPlayer.OnErrorListener {

	/** Length of the prepared stream in ms, 0 before. */
	public long duration;

	public PlayState state = PlayState.IDLE;

	private MediaPlayer mediaPlayer;

	/**
	 * Kept from play until onPrepared, when the stream can seek.
	 */
	private int startOffset;

	private final DefaultPlayer owner;

	OnlinePlayer(DefaultPlayer owner) {
		this.owner = owner;
	}

	final void play(String url, int offset) {
		stop();
		startOffset = offset;
		// Reset, so DefaultPlayer's seek arithmetic sees 0 until the new stream is ready.
		duration = 0;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnPreparedListener(this);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(url);
			state = PlayState.PREPARING;
			mediaPlayer.prepareAsync();
		} catch (Exception e) {
			Logger.error("OnlinePlayer", "play " + url + ": " + e);
			stop();
			// A bad URL or a setup failure reports an error to the owner straight away.
			owner.onError();
		}
	}

	public long getCurrentPosition() {
		return isPrepared() ? mediaPlayer.getCurrentPosition() : 0L;
	}

	public boolean isPlaying() {
		return state == PlayState.PLAYING;
	}

	public boolean isPrepared() {
		// Only a started or paused stream counts as prepared; while PREPARING there is no position
		// to read.
		return mediaPlayer != null && (state == PlayState.PLAYING || state == PlayState.PAUSE);
	}

	final void pause() {
		if (state == PlayState.PLAYING) {
			mediaPlayer.pause();
			state = PlayState.PAUSE;
		}
	}

	final boolean resume() {
		// Only a paused stream resumes; any other state returns false, and DefaultPlayer then
		// calls play instead.
		if (state != PlayState.PAUSE) {
			return false;
		}
		mediaPlayer.start();
		state = PlayState.PLAYING;
		return true;
	}

	final boolean seekTo(int position) {
		if (!isPrepared()) {
			return false;
		}
		mediaPlayer.seekTo(position);
		return true;
	}

	/** Ends the chapter as if it had played to its end. */
	public void complete() {
		// Doesn't release the MediaPlayer; a later stop or play does that.
		state = PlayState.COMPLETED;
		owner.onCompletion();
	}

	public void stop() {
		if (mediaPlayer != null) {
			mediaPlayer.release();
			mediaPlayer = null;
		}
		// A completed stream keeps COMPLETED through stop; every other state becomes STOPPED.
		if (state != PlayState.COMPLETED) {
			state = PlayState.STOPPED;
		}
	}

	@Override
	public void onPrepared(MediaPlayer mp) {
		// The length is read before starting, so DefaultPlayer's first progress report already has
		// it.
		duration = mp.getDuration();
		if (startOffset > 0) {
			mp.seekTo(startOffset);
		}
		mp.start();
		state = PlayState.PLAYING;
		owner.onStarted();
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		complete();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("OnlinePlayer", "error " + what + "/" + extra);
		stop();
		owner.onError();
		// True, so MediaPlayer treats the error as handled and does not also call onCompletion.
		return true;
	}
}
