/*
 * Sleep-timer panel for listening mode, with six duration buttons, an on/off pair and a status
 * label. A duration button records its slot in selectedIndex, highlights itself and sends its
 * length in milliseconds to the application, which forwards it to PlayerService; the off control
 * sends 0. While inflating, the panel registers its ClockListener with the application. onTick
 * then writes the remaining time onto the selected button, and onFinish returns all buttons and
 * the status pair to their off look. The nested listeners hold a reference to the panel and change
 * its fields directly, so the selection state lives only in the panel.
 */
package com.obletec.bplusc.reader.listeningbook;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ReaderButtonType;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class ListeningBookTimer extends RelativeLayout {
	
	Context context;
	private RelativeLayout contentLayout;
	private TextView settingText;
	private TextView statusText;
	Button statusOnButton;
	Button statusOffButton;
	Button button10;
	Button button20;
	Button button30;
	Button button60;
	Button button90;
	Button button120;
	
	/**
	 * Durations in milliseconds computed in int, for example 90 * 60 * 1000 = 5,400,000; even 120
	 * minutes (7,200,000) fits well within int range.
	 */
	long duration10Min = 10 * 60 * 1000;
	long duration20Min = 20 * 60 * 1000;
	long duration30Min = 30 * 60 * 1000;
	long duration60Min = 60 * 60 * 1000;
	long duration90Min = 90 * 60 * 1000;
	long duration120Min = 120 * 60 * 1000;
	public long updateInterval = 30 * 1000;
	
	/**
	 * 0 means no clock is selected; 1 to 6 map to the 10, 20, 30, 60, 90 and 120 minute buttons,
	 * as selectedButton shows.
	 */
	private int selectedIndex = 0;
	
	/**
	 * Field initialisers run before the constructor bodies, so this listener already exists when
	 * intiViews registers it.
	 */
	ClockListener clockListener = new TimerClockListener(this);
	
	private View.OnClickListener clickListener = new TimerButtonClickListener(this);
	
	public ListeningBookTimer(Context context) {
		super(context);
		this.context = context;
		intiViews();
	}

	public ListeningBookTimer(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
		intiViews();
	}

	public ListeningBookTimer(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		intiViews();
	}
	
	/**
	 * Every constructor calls this, including the XML ones, so each instance inflates its own
	 * content. It requires ListeningBookApplication to have been created, because it reads that
	 * application's instance and playing flag.
	 */
	private void intiViews() {
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		contentLayout = (RelativeLayout) inflater.inflate(
				R.layout.listenbook_timer, null);
		if (contentLayout != null) {
			this.addView(contentLayout);
		}
		button10 = (Button) contentLayout.findViewById(R.id.timer10);
		button20 = (Button) contentLayout.findViewById(R.id.timer20);
		button30 = (Button) contentLayout.findViewById(R.id.timer30);
		button60 = (Button) contentLayout.findViewById(R.id.timer60);
		button90 = (Button) contentLayout.findViewById(R.id.timer90);
		button120 = (Button) contentLayout.findViewById(R.id.timer120);
		// Looked up through this view, whose search also covers the content layout added just
		// above.
		settingText = (TextView) this.findViewById(R.id.listenbook_timer_setting_txt);
		settingText.setTextColor(ThemeResources.getColor(R.color.setting_page_textview_color));
		
		statusText = (TextView) this.findViewById(R.id.listenbook_timer_status);
		statusText.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_orange_button_bg));
		
		statusOnButton = (Button) this.findViewById(R.id.listenbook_timer_status_on);
		statusOffButton = (Button) this.findViewById(R.id.listenbook_timer_status_off);

		// Highlights the status button matching current playback. While playing, the on button
		// gets the white background; otherwise the off button does.
		if (!ListeningBookApplication.getInstance().playing) {
			statusOnButton.setBackgroundDrawable(null);
			statusOnButton.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_textview_textcolor));
			statusOffButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
			statusOffButton.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));
		} else {
			statusOnButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
			statusOnButton.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));
			statusOffButton.setBackgroundDrawable(null);
			statusOffButton.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_textview_textcolor));
		}

		View.OnClickListener statusClickListener = new TimerStatusClickListener(this);
		
		statusText.setOnClickListener(statusClickListener);
		statusOnButton.setOnClickListener(statusClickListener);
		statusOffButton.setOnClickListener(statusClickListener);
		
		// The tags let the one shared click listener tell the six buttons apart by
		// ReaderButtonType.
		button10.setTag(ReaderButtonType.TIMER10);
		button20.setTag(ReaderButtonType.TIMER20);
		button30.setTag(ReaderButtonType.TIMER30);
		button60.setTag(ReaderButtonType.TIMER60);
		button90.setTag(ReaderButtonType.TIMER90);
		button120.setTag(ReaderButtonType.TIMER120);
		
		button10.setOnClickListener(clickListener);
		button20.setOnClickListener(clickListener);
		button30.setOnClickListener(clickListener);
		button60.setOnClickListener(clickListener);
		button90.setOnClickListener(clickListener);
		button120.setOnClickListener(clickListener);
		
		// Registering also makes the application ask PlayerService to start the clock, and it
		// replaces any callback an earlier panel registered.
		ListeningBookApplication.getInstance().setTimerCallback(clockListener);
	}

	// 恢复所有定时按钮的默认文字和背景
	static void resetTimerButtons(ListeningBookTimer timer) {
		timer.button10.setText(R.string.button10_text);
		timer.button20.setText(R.string.button20_text);
		timer.button30.setText(R.string.button30_text);
		timer.button60.setText(R.string.button60_text);
		timer.button90.setText(R.string.button90_text);
		timer.button120.setText(R.string.button120_text);
		timer.button10.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
		timer.button20.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
		timer.button30.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
		timer.button60.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
		timer.button90.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
		timer.button120.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.listen_changetime_button));
	}

	/** The button of the running clock, or null. */
	static Button selectedButton(ListeningBookTimer timer) {
		switch (timer.selectedIndex) {
		case 1:
			return timer.button10;
		case 2:
			return timer.button20;
		case 3:
			return timer.button30;
		case 4:
			return timer.button60;
		case 5:
			return timer.button90;
		case 6:
			return timer.button120;
		default:
			return null;
		}
	}

	/** Shows whether the clock is on (white background) or off. */
	static void showStatus(ListeningBookTimer timer, boolean on) {
		Button lit = on ? timer.statusOnButton : timer.statusOffButton;
		Button plain = on ? timer.statusOffButton : timer.statusOnButton;
		lit.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_white_button_bg));
		lit.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_button_textcolor));
		plain.setBackgroundDrawable(null);
		plain.setTextColor(ThemeResources.getColor(R.color.setting_custom_bplusc_textview_textcolor));
	}

	/** A duration button starts the sleep clock with its time. */
	static class TimerButtonClickListener implements View.OnClickListener {
		private final ListeningBookTimer timer;

		TimerButtonClickListener(ListeningBookTimer timer) {
			this.timer = timer;
		}

		@Override
		public void onClick(View v) {
			// A tag that is not one of the six durations returns before any state or UI change.
			long duration;
			switch ((ReaderButtonType) v.getTag()) {
			case TIMER10:
				timer.selectedIndex = 1;
				duration = timer.duration10Min;
				break;
			case TIMER20:
				timer.selectedIndex = 2;
				duration = timer.duration20Min;
				break;
			case TIMER30:
				timer.selectedIndex = 3;
				duration = timer.duration30Min;
				break;
			case TIMER60:
				timer.selectedIndex = 4;
				duration = timer.duration60Min;
				break;
			case TIMER90:
				timer.selectedIndex = 5;
				duration = timer.duration90Min;
				break;
			case TIMER120:
				timer.selectedIndex = 6;
				duration = timer.duration120Min;
				break;
			default:
				return;
			}
			// Resets every button first so only the newly chosen one keeps the orange background;
			// a previously running button also loses its countdown text.
			resetTimerButtons(timer);
			v.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.setting_orange_button_bg));
			showStatus(timer, true);
			// Sends the chosen duration in milliseconds, for example 1,800,000 for the 30-minute
			// button.
			ListeningBookApplication.getInstance().setClockTime(duration);
		}
	}

	/** The running clock's time left on its button; at its end the panel returns to off. */
	static class TimerClockListener implements ClockListener {
		private final ListeningBookTimer timer;

		TimerClockListener(ListeningBookTimer timer) {
			this.timer = timer;
		}

		@Override
		public void onTick(long remaining) {
			// With selectedIndex 0 there is no button, so ticks arriving after the clock is
			// switched off are dropped and the default texts stay.
			Button button = selectedButton(timer);
			if (button != null) {
				// remaining is divided by 1000 before formatting, so 125,900 is passed on as 125
				// whole seconds.
				button.setText(TimeFormat.format(remaining / 1000));
			}
		}

		@Override
		public void onFinish() {
			// Clearing the index first stops any later tick from writing onto a button.
			timer.selectedIndex = 0;
			resetTimerButtons(timer);
			showStatus(timer, false);
		}
	}

	/** "Off" (or the status text) stops the clock; "on" waits for a duration. */
	static class TimerStatusClickListener implements View.OnClickListener {
		private final ListeningBookTimer timer;

		TimerStatusClickListener(ListeningBookTimer timer) {
			this.timer = timer;
		}

		@Override
		public void onClick(View v) {
			// On only moves the highlight; no clock starts until a duration button is pressed.
			if (v == timer.statusOnButton) {
				showStatus(timer, true);
				return;
			}
			// Any other view handled here, the off button or the status label, clears the
			// selection and sends 0 to stop the clock.
			timer.selectedIndex = 0;
			resetTimerButtons(timer);
			showStatus(timer, false);
			ListeningBookApplication.getInstance().setClockTime(0);
		}
	}
}
