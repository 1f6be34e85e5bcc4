/*
 * Volume panel for listening mode. It has a seek bar bound to the music stream's volume, two icons
 * whose opacity marks the muted and loudest steps, and three rate buttons exposed through getters.
 * initViews inflates the content, reads the stream's maximum and current volume and sets the bar
 * from them; onFinishInflate skips it when a constructor has already run it. While the panel is
 * shown, run reposts itself every 3 seconds on the handler until hidePanel clears looping and
 * removes the pending post.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ResourceInitializer;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * 听书音量调节栏
 */

public class ListeningBookVoiceBar extends RelativeLayout implements Runnable {
	protected Handler handler = new Handler();
	protected SeekBar seekBar;

	protected AudioManager audioManager;
	protected int maxVolume = 0;
	/**
	 * Cached stream volume, taken from the system at init and from user drags afterwards;
	 * syncVolume and showPanel restore the bar from it.
	 */
	protected int volume = 0;
	/**
	 * Checked by run; showPanel sets it and hidePanel clears it.
	 */
	boolean looping = false;
	String tag = "read_listeningBook";
	private ImageView smallIcon;
	private ImageView bigIcon;

	private Button normalRateButton;
	private Button clearRateButton;
	private Button highRateButton;

	private Context context;

	private SeekBar.OnSeekBarChangeListener seekListener = new VolumeSeekBarListener(this);

	public ListeningBookVoiceBar(Context context) {
		super(context);
		this.context = context;
		initViews();
	}

	public ListeningBookVoiceBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		initViews();
	}
	@Override
	public void onFinishInflate() {
		// Both constructors already call initViews, so this guard keeps the XML path from
		// inflating the content a second time.
		if (seekBar == null) {
			initViews();
		}
	}
	private void initViews() {

		LayoutInflater inflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		RelativeLayout contentLayout = (RelativeLayout) inflater.inflate(R.layout.listengingbook_voice, null);
		if (contentLayout != null) {
			this.addView(contentLayout);
		}

		audioManager = (AudioManager) this.context.getSystemService(Context.AUDIO_SERVICE);
		maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

		if (volume <= 0) {
			volume = 0;
		}

		seekBar = (SeekBar) this.findViewById(R.id.voiceprogress);

		volume = audioManager.getStreamVolume( AudioManager.STREAM_MUSIC);
		// Writes back the volume just read, with flags 0 so no system volume UI is shown.
		audioManager.setStreamVolume( AudioManager.STREAM_MUSIC, volume, 0);

		// The bar's range equals the stream's steps, for example 0 to 15 when the maximum is 15,
		// so a progress value is directly a volume index.
		seekBar.setMax(maxVolume);
		seekBar.setProgress(volume);

		seekBar.setOnSeekBarChangeListener(seekListener);

		smallIcon = (ImageView) this.findViewById(R.id.voice_small);
		bigIcon = (ImageView) this.findViewById(R.id.voice_big);
		smallIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voice_small));
		bigIcon.setImageDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voice_big));
		seekBar.setProgressDrawable(ThemeResources.getDrawable(R.drawable.listeningbook_voicebar_seekbar));
		// The larger thumb is applied only when the theme supplies one.
		if (ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb_big) != null) {
			seekBar.setThumb(ThemeResources.getDrawable(R.drawable.reader_toolbar_thumb_big));
		}

		normalRateButton = (Button) this.findViewById(R.id.rate_normal);
		clearRateButton = (Button) this.findViewById(R.id.rate_clear);
		highRateButton = (Button) this.findViewById(R.id.rate_high);
	}

	public final void stopUpdates() {
		handler.removeCallbacks(this);
	}

	@Override
	public void run() {
		if (looping) {
			handler.removeCallbacks(this);
			handler.postDelayed(this, 3000);
		}

	}

	protected final void reportStat(final String key, final String value,
			final String tag) {

		HashMap map = new HashMap();
		map.put(key, value);
		this.tag = tag;

		ResourceInitializer.getInstance();
		ResourceInitializer.init(this.context);
	}


	/**
	 * Adds a post without clearing earlier ones; run removes all pending posts of itself before
	 * reposting, so the loop collapses to one.
	 */
	public final void scheduleUpdate() {
		handler.postDelayed(this, 3000);
	}
	
    /**
     * Only while the bar is not visible is the seek bar re-enabled and reset to the cached
     * volume.
     */
    public final void syncVolume() {
        if (getVisibility() != View.VISIBLE) {
            if (seekBar != null) {

                seekBar.setEnabled(true);
            }
            seekBar.setProgress(volume);
        }
    }

	public final Button getNormalRateButton() {
		return normalRateButton;
	}

	public final Button getClearRateButton() {
		return clearRateButton;
	}

	public final Button getHighRateButton() {
		return highRateButton;
	}


	/** The small icon shows the muted state, the large one the loudest step. */
	public final void updateIcon() {
		// Example with maximum 15: volume 0 dims the small icon to 0.4, volume 15 brings the large
		// icon to full opacity, and values in between leave the small icon at 1.0 and the large
		// one at 0.6.
		smallIcon.setAlpha(volume == 0 ? 0.4f : 1.0f);
		bigIcon.setAlpha(volume == maxVolume ? 1.0f : 0.6f);
	}

	/**
	 * Starts the 3-second loop, which runs until hidePanel is called because run keeps reposting
	 * while looping is true.
	 */
	public final void showPanel() {
		seekBar.setProgress(volume);
		looping = true;
		scheduleUpdate();
	}

	public final void hidePanel() {
		looping = false;
		stopUpdates();
	}

	/** Drags of the volume bar set the music stream's volume. */
	static class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final ListeningBookVoiceBar bar;

		VolumeSeekBarListener(ListeningBookVoiceBar bar) {
			this.bar = bar;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
			// setProgress calls from code also reach this listener, but with fromUser false, so
			// only drags change the stream.
			if (fromUser) {
				bar.volume = progress;
				// progress is already a stream index because the bar's maximum was set to the
				// stream's maximum.
				bar.audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);
				bar.updateIcon();
			}
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
		}
	}
}
