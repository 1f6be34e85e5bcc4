/*
 * File playback for DefaultPlayer: play prepares synchronously, starts at once and returns whether
 * it worked, while completion and errors are passed back to the owning DefaultPlayer. The
 * MediaPlayer and the playing flag are static, so every LocalPlayer shares them, and a new play
 * releases whatever any instance had open.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.media.AudioManager;
import android.media.MediaPlayer;

import com.obletec.bplusc.util.Logger;

/**
 * Plays a downloaded chapter file with Android's MediaPlayer. There is one file player at a
 * time, so position, length and state are read statically.
 */
public class LocalPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

	private static MediaPlayer mediaPlayer;

	/**
	 * Set on start and cleared on pause, stop and completion; MediaPlayer's own isPlaying is never
	 * consulted.
	 */
	private static boolean playing;

	/** Set when the chapter has played to its end; cleared before the next chapter plays. */
	public boolean finished;

	private final DefaultPlayer owner;

	LocalPlayer(DefaultPlayer owner) {
		this.owner = owner;
	}

	public static int getPosition() {
		return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
	}

	public static long getDuration() {
		return mediaPlayer != null ? mediaPlayer.getDuration() : 0L;
	}

	public static boolean isPlaying() {
		return mediaPlayer != null && playing;
	}

	/** Starts the file at offset ms; false when it can't be opened. */
	final boolean play(String path, int offset) {
		// Releases any previous player, so only one file is open at a time.
		stop();
		finished = false;
		try {
			mediaPlayer = new MediaPlayer();
			mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
			mediaPlayer.setOnCompletionListener(this);
			mediaPlayer.setOnErrorListener(this);
			mediaPlayer.setDataSource(path);
			// Blocks the calling thread until the file is ready.
			mediaPlayer.prepare();
			// An offset of 0 or less starts at the beginning.
			if (offset > 0) {
				mediaPlayer.seekTo(offset);
			}
			mediaPlayer.start();
			playing = true;
			return true;
		} catch (Exception e) {
			Logger.error("LocalPlayer", "play " + path + ": " + e);
			// A half-built player is released and the flag cleared, so isPlaying stays false after
			// a failure.
			stop();
			return false;
		}
	}

	final void pause() {
		if (isPlaying()) {
			mediaPlayer.pause();
			playing = false;
		}
	}

	/** Continues a paused chapter; false when no chapter is open. */
	final boolean resume() {
		// A finished chapter can't be resumed; togglePause then plays it again through
		// DefaultPlayer.
		if (mediaPlayer == null || finished) {
			return false;
		}
		mediaPlayer.start();
		playing = true;
		return true;
	}

	final boolean seekTo(int position) {
		if (mediaPlayer == null) {
			return false;
		}
		mediaPlayer.seekTo(position);
		return true;
	}

	public void stop() {
		playing = false;
		if (mediaPlayer != null) {
			// The static field is cleared after release, so position and length then read 0.
			mediaPlayer.release();
			mediaPlayer = null;
		}
	}

	@Override
	public void onCompletion(MediaPlayer mp) {
		playing = false;
		// finished is set before the owner is told, so resume already refuses during onCompletion.
		finished = true;
		owner.onCompletion();
	}

	@Override
	public boolean onError(MediaPlayer mp, int what, int extra) {
		Logger.error("LocalPlayer", "error " + what + "/" + extra);
		stop();
		owner.onError();
		// Returning true marks the error as handled, so MediaPlayer does not also call
		// onCompletion.
		return true;
	}
}
