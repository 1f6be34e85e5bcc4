/*
 * Builds the text-to-speech panel of the reader's bottom bar: a play/pause control, a speech-speed
 * bar with slow and fast labels, female/male voice choice and local/online source choice, plus a
 * "more" button that reveals the extra settings. initViews inflates the layout, tags each control
 * with a ReaderButtonType and attaches four nested listeners that hold a reference back to the
 * view. Those listeners update the radio state, save the speed through AppSettings and forward
 * every action to the TtsMoreListener given in setListener. The reader pushes state back through
 * setPlaying, checkVoice, checkVoiceSource, setOnlineVoice and applyTheme.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.plugin.TtsResourceChecker;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class TTSMoreView extends RelativeLayout {
	// TTS 播放按钮
	private RelativeLayout playItemLayout;
	private ImageButton playButton;
	private TextView playStatusText;
	// 慢速
	private TextView slowSpeedText;
	// 快速
	private TextView fastSpeedText;
	// 语速
	private TextView speedText;
	// seekbar
	protected SeekBar seekBar;
	private int maxProgress = 0;
	// 语音类型
	private TextView voiceTypeText;
	// 语音类型自选的radio
	private RadioButton femaleVoiceRadio;
	private RadioButton maleVoiceRadio;
	// 返回的监听
	protected TtsCallback ttsCallback;
	// 朗读来源
	private TextView onlineVoiceText;
	private RadioButton localVoiceRadio;
	private RadioButton onlineVoiceRadio;
	// 更多
	private ImageView moreButton;
	TtsMoreListener viewListener;
	// 整体的layout
	private LinearLayout moreLayout;
	// 男声和女声未下载的提示
	private TextView maleNotInstalledText;
	private TextView femaleNotInstalledText;
	private Context context;

	public TTSMoreView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initViews(context);
	}

	public TTSMoreView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	/**
	 * 自定义view的监听
	 */
	private OnClickListener voiceClickListener = new VoiceClickListener(this);
	/**
	 * Field initializers run after super() returns but before the rest of the constructor, so
	 * these listeners already exist when initViews attaches them.
	 */
	private OnClickListener controlClickListener = new ControlClickListener(this);
	private OnClickListener voiceSourceClickListener = new VoiceSourceClickListener(this);

	/**
	 * Both constructors go through here, so every field is bound, and the theme applied, before
	 * the view can be used.
	 */
	private void initViews(Context context) {
		this.context = context;
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.bottombar_tts_layout, this);
		playItemLayout = (RelativeLayout) findViewById(R.id.tts_item_playbtn);
		seekBar = (SeekBar) findViewById(R.id.seek_control_panel_seekbar);

		playButton = (ImageButton) findViewById(R.id.tts_play);
		playStatusText = (TextView) findViewById(R.id.tts_play_status_text);
		femaleVoiceRadio = (RadioButton) findViewById(R.id.tts_voice_choise_female);
		maleVoiceRadio = (RadioButton) findViewById(R.id.tts_voice_choise_male);
		localVoiceRadio = (RadioButton) findViewById(R.id.tts_local_voice);
		onlineVoiceRadio = (RadioButton) findViewById(R.id.tts_online_voice);

		// 语速group
		slowSpeedText = (TextView) findViewById(R.id.reader_textview_speed_slow);
		fastSpeedText = (TextView) findViewById(R.id.reader_textview_speed_fast);
		fastSpeedText.setOnClickListener(controlClickListener);
		slowSpeedText.setOnClickListener(controlClickListener);
		speedText = (TextView) findViewById(R.id.tts_textview_speed);
		// 语类型
		voiceTypeText = (TextView) findViewById(R.id.reader_textview_voice_type);
		onlineVoiceText = (TextView) findViewById(R.id.reader_textview_voice_online);
		moreButton = (ImageView) findViewById(R.id.reader_tts_more);
		moreLayout = (LinearLayout) findViewById(R.id.reader_tts_more_linearlayout);

		maleNotInstalledText = (TextView) findViewById(R.id.setting_tts_male_no_install_text);
		femaleNotInstalledText = (TextView) findViewById(R.id.setting_tts_female_no_install_text);
		// Order matters here: maxProgress keeps the max declared in the layout, and the max becomes
		// 100 before the saved progress is set, so the saved value is not clamped to the layout max.
		maxProgress = seekBar.getMax();
		seekBar.setMax(100);
		seekBar.setProgress(AppSettings.getTtsSpeed());
		seekBar.setOnSeekBarChangeListener(new SpeedSeekBarListener(this));

		// The custom padding is applied on API level 7 only; other levels keep the layout's
		// padding.
		if (Build.VERSION.SDK_INT == 7) {
			seekBar.setPadding((int) getResources().getDimension(R.dimen.seek_bar_padding_left), 0,
					(int) getResources().getDimension(R.dimen.seek_bar_padding_right), 0);
		}

		// The listeners read these tags to know which action a tap means; the slow and fast labels
		// get no tag because ControlClickListener tells them apart by identity.
		femaleVoiceRadio.setTag(ReaderButtonType.VOICE_FEMALE);
		maleVoiceRadio.setTag(ReaderButtonType.VOICE_MALE);
		// 在线和本地
		localVoiceRadio.setTag(ReaderButtonType.TTS_LOCAL);
		onlineVoiceRadio.setTag(ReaderButtonType.TTS_ONLINE);
		// The row and the button carry the same tag, so tapping either sends the same play action.
		playItemLayout.setTag(ReaderButtonType.TTSPLAYBUTTON);
		playButton.setTag(ReaderButtonType.TTSPLAYBUTTON);
		moreButton.setTag(ReaderButtonType.TTSMOREBUTTON);
		localVoiceRadio.setOnClickListener(voiceSourceClickListener);
		onlineVoiceRadio.setOnClickListener(voiceSourceClickListener);

		playItemLayout.setOnClickListener(controlClickListener);
		playButton.setOnClickListener(controlClickListener);
		moreButton.setOnClickListener(controlClickListener);
		femaleVoiceRadio.setOnClickListener(voiceClickListener);
		maleVoiceRadio.setOnClickListener(voiceClickListener);
		applyTheme();
	}

	/** The reader that hears the panel's controls. */
	public final void setListener(TtsMoreListener listener) {
		viewListener = listener;
	}

	/**
	 * 显示更多的设置
	 */
	public final void showMoreLayout() {
		// Each time the panel opens, the "not installed" hints are recomputed, so voice data
		// installed meanwhile is reflected.
		moreLayout.setVisibility(View.VISIBLE);
		moreButton.setVisibility(View.GONE);
		updateVoiceAvailability();
	}

	/**
	 * 选择语音
	 * 
	 * @param type
	 */
	public final void checkVoice(ReaderButtonType  type) {
		// Both radios are cleared first, so a type other than the two voices leaves neither
		// checked.
		femaleVoiceRadio.setChecked(false);
		maleVoiceRadio.setChecked(false);
		switch (type) {
		case VOICE_FEMALE:
			femaleVoiceRadio.setChecked(true);
			break;
		case VOICE_MALE:
			maleVoiceRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	/**
	 * 根据播放状态变换界面
	 * 
	 * @param isPlaying
	 */
	public final void setPlaying(boolean isPlaying) {
		if (isPlaying) {
			// Only the drawable and status text change; the play/pause action the reader receives
			// is the same tag in both states.
			playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_btn_pause));
			playStatusText.setText(R.string.tts_voice_isplaying);
		} else {
			playButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_btn_play));
			playStatusText.setText(R.string.tts_voice_clicktoplay);
		}
	}

	/**
	 * 根据女声和男声是否安装判断女声和男声发音选项
	 */
	public final void updateVoiceAvailability() {
		// When the speech data is ready both hints are hidden; otherwise each voice is checked on
		// its own, so one hint can show while the other stays hidden.
		boolean isTtsInstalledAndUpdated = AppSettings.isTtsDataReady();
		if (isTtsInstalledAndUpdated) {
			// INVISIBLE rather than GONE keeps the hint's space, so the radios do not shift when
			// it appears.
			maleNotInstalledText.setVisibility(View.INVISIBLE);
			femaleNotInstalledText.setVisibility(View.INVISIBLE);
		} else {
			boolean isMaleInstalled = TtsResourceChecker.isMaleVoiceInstalled();
			if (isMaleInstalled) {
				maleNotInstalledText.setVisibility(View.INVISIBLE);
			} else {
				maleNotInstalledText.setVisibility(View.VISIBLE);
			}
			boolean isFemaleInstalled = TtsResourceChecker.isFemaleVoiceInstalled();
			if (isFemaleInstalled) {
				femaleNotInstalledText.setVisibility(View.INVISIBLE);
			} else {
				femaleNotInstalledText.setVisibility(View.VISIBLE);
			}
		}
	}

	/**
	 * 选择语音来源
	 * 
	 * @param type
	 */
	public final void checkVoiceSource(ReaderButtonType  type) {
		// Same pattern as checkVoice: clear both, then check the one matching the type.
		localVoiceRadio.setChecked(false);
		onlineVoiceRadio.setChecked(false);
		switch (type) {
		case TTS_ONLINE:
			onlineVoiceRadio.setChecked(true);
			break;
		case TTS_LOCAL:
			localVoiceRadio.setChecked(true);
			break;
		default:
			break;
		}
	}

	public final void setOnlineVoice(boolean isOnlineVoice) {
		// Choosing online without a network only shows a toast; both radios keep their previous
		// check state.
		if (isOnlineVoice) {
			// 在线
			if (NetworkChecker.getInstance(context).isNetworkAvailable()) {
				onlineVoiceRadio.setClickable(true);
				onlineVoiceRadio.setChecked(true);
				localVoiceRadio.setChecked(false);
			} else {
				Toast.makeText(context, R.string.tts_online_voice_disconnect_toast, Toast.LENGTH_LONG).show();
			}
		} else {
			// 本地
			localVoiceRadio.setClickable(true);
			onlineVoiceRadio.setChecked(false);
			localVoiceRadio.setChecked(true);
		}

	}

	/**
	 * 应用主题的文字颜色和按钮背景
	 */
	public final void applyTheme() {
		// Colors and drawables are read from ThemeResources on each call, so calling this again
		// repaints the panel with whatever theme is current.
		playStatusText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));

		// 语速group
		slowSpeedText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		fastSpeedText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		speedText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		voiceTypeText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		onlineVoiceText.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));

		femaleVoiceRadio.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_radiobtn_female));
		maleVoiceRadio.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.tts_radiobtn_male));

		femaleVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		maleVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		localVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));
		onlineVoiceRadio.setTextColor(ThemeResources.getColor(R.color.bookreader_title_color));

	}

	/** Speed steps of the slow and fast labels on the 0 to 100 bar. */
	private static final int SPEED_STEP = 10;

	/** Stores a speed and tells the reader. */
	final void applySpeed(int speed) {
		// The speed is saved before the reader hears of it, so a listener reading AppSettings sees
		// the new value.
		AppSettings.setTtsSpeed(speed);
		if (viewListener != null) {
			viewListener.onSpeedChanged(speed);
		}
	}

	final void notifyAction(ReaderButtonType type) {
		// Until setListener is called, actions and speed changes are dropped here, though the
		// speed is still saved by applySpeed.
		if (viewListener != null) {
			viewListener.onTtsAction(type);
		}
	}

	/** Female or male voice: checks it and tells the reader. */
	static final class VoiceClickListener implements OnClickListener {
		private final TTSMoreView view;

		VoiceClickListener(TTSMoreView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// Only the two voice radios, which got tags in initViews, use this listener.
			ReaderButtonType type = (ReaderButtonType) v.getTag();
			view.checkVoice(type);
			view.notifyAction(type);
		}
	}

	/** Play/pause and "more" go to the reader; the slow and fast labels move the speed a step. */
	static final class ControlClickListener implements OnClickListener {
		private final TTSMoreView view;

		ControlClickListener(TTSMoreView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			// The speed labels are matched first because they carry no tag; all other controls
			// forward their tag.
			if (v == view.slowSpeedText || v == view.fastSpeedText) {
				int step = v == view.slowSpeedText ? -SPEED_STEP : SPEED_STEP;
				// Clamped to 0..max, where max is 100 from initViews: progress 95 plus 10 gives
				// 100, and progress 5 minus 10 gives 0.
				int speed = Math.max(0, Math.min(view.seekBar.getMax(), view.seekBar.getProgress() + step));
				// Setting progress from code reaches only onProgressChanged, which is empty, so
				// the speed is applied once, by the next line.
				view.seekBar.setProgress(speed);
				view.applySpeed(speed);
			} else {
				view.notifyAction((ReaderButtonType) v.getTag());
			}
		}
	}

	/** Local or online speech: checks it and tells the reader. */
	static final class VoiceSourceClickListener implements OnClickListener {
		private final TTSMoreView view;

		VoiceSourceClickListener(TTSMoreView view) {
			this.view = view;
		}

		@Override
		public void onClick(View v) {
			ReaderButtonType type = (ReaderButtonType) v.getTag();
			// The source radios are checked without the network test that setOnlineVoice makes;
			// any check is left to the reader.
			view.checkVoiceSource(type);
			view.notifyAction(type);
		}
	}

	/** The speed is taken when the bar is let go. */
	static final class SpeedSeekBarListener implements SeekBar.OnSeekBarChangeListener {
		private final TTSMoreView view;

		SpeedSeekBarListener(TTSMoreView view) {
			this.view = view;
		}

		@Override
		public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
		}

		@Override
		public void onStartTrackingTouch(SeekBar seekBar) {
		}

		@Override
		public void onStopTrackingTouch(SeekBar seekBar) {
			// A drag therefore saves and reports a single value, the final position, instead of
			// one per step.
			view.applySpeed(seekBar.getProgress());
		}
	}
}
