/*
 * Process-wide audio focus holder. getInstance makes one manager on the application context, and
 * requestFocus asks for lasting music focus with the manager itself as listener.
 * onAudioFocusChange turns focus events into broadcasts, and abandonFocus drops the focus taken
 * under that same listener.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;

/**
 * Holds the music stream's audio focus for the readers' speech and the listening player, and
 * broadcasts its loss ("...losefocus") and return ("...getfocus") to the screens that pause and
 * resume on them.
 */
public class AudioFocusManager implements AudioManager.OnAudioFocusChangeListener {

	private static AudioFocusManager instance;

	private final Context context;

	private final AudioManager audioManager;

	private AudioFocusManager(Context context) {
		// The application context outlives any screen, so the singleton keeps no activity alive.
		this.context = context.getApplicationContext();
		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
	}

	public static synchronized AudioFocusManager getInstance(Context context) {
		if (instance == null) {
			instance = new AudioFocusManager(context);
		}
		return instance;
	}

	/**
	 * True only when the request is granted; a refused request sends no broadcast.
	 */
	public boolean requestFocus() {
		return audioManager.requestAudioFocus(this, AudioManager.STREAM_MUSIC,
				AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED;
	}

	public void abandonFocus() {
		audioManager.abandonAudioFocus(this);
	}

	@Override
	public void onAudioFocusChange(int focusChange) {
		// Only full gain and lasting or transient loss are broadcast;
		// AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK and any other value are ignored.
		if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
			context.sendBroadcast(new Intent("com.melderio.client.linsteningbook.audiofocusManager.getfocus"));
		} else if (focusChange == AudioManager.AUDIOFOCUS_LOSS || focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
			context.sendBroadcast(new Intent("com.melderio.client.linsteningbook.audiofocusManager.losefocus"));
		}
	}
}
