/*
 * Dialog-styled activity that asks whether downloads should continue after the app is left, with a
 * "don't prompt again" checkbox. onCreate sizes and themes the view, then wires the label, the
 * checkbox and the two buttons to their listeners. Ticking the box saves the prompt setting at
 * once, on every change. Confirm and cancel each save the offline-download flag as true or false
 * and then close the activity.
 */
package com.obletec.bplusc.login;

import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

public class OfflineDownloadAlert extends CMActivity{
	private LinearLayout rootView;
	private Button confirmButton;
	private Button cancelButton;
	private TextView checkboxText;
	private LinearLayout.LayoutParams layoutParams;
	private LayoutInflater inflater;
	
	/**
	 * Package access so the nested listeners can read and toggle it.
	 */
	CheckBox noPromptCheck;
	DownloadDatabase downloadDatabase;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		
		inflater = LayoutInflater.from(this);
		int scrWidth, margin;
		// Width is the screen width minus a margin on each side; for example, 720 px with a 24 px
		// margin gives 672 px.
		margin = getResources().getDimensionPixelSize(R.dimen.alert_dialog_view_margin);
		scrWidth = getApplicationContext().getResources().getDisplayMetrics().widthPixels - margin * 2;
		layoutParams = new LinearLayout.LayoutParams(scrWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		// Initialised before any listener can call the AppSettings setters.
		AppSettings.init(this);
		rootView = (LinearLayout) inflater.inflate(R.layout.offline_download_remind_view, null);
		noPromptCheck = (CheckBox)rootView.findViewById(R.id.offline_download_no_prompt);
		checkboxText = (TextView)rootView.findViewById(R.id.offline_download_checkbox_text);
		confirmButton = (Button) rootView.findViewById(R.id.offline_download_remind_confirm);
		confirmButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.blue_button_bg));
		cancelButton = (Button) rootView.findViewById(R.id.offline_download_remind_cancel);
		cancelButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		
		// Lets the label text act as part of the checkbox.
		checkboxText.setOnClickListener(new NoPromptTextClickListener(this));
		
		noPromptCheck.setOnCheckedChangeListener(new NoPromptCheckedListener(this));
		confirmButton.setOnClickListener(new OfflineConfirmClickListener(this, (byte) 0));
		cancelButton.setOnClickListener(new OfflineCancelClickListener(this, (byte) 0));
		
		//初始化数据库
		downloadDatabase = new DownloadDatabase(this);
		
		setContentView(rootView, layoutParams);
	}
	
	/**
	 * Adds nothing to the superclass handling, so Back saves no setting.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return super.onKeyDown(keyCode, event);
	}

	/** Tapping the label ticks the box. */
	static class NoPromptTextClickListener implements View.OnClickListener {
		private final OfflineDownloadAlert alert;

		NoPromptTextClickListener(OfflineDownloadAlert alert) {
			this.alert = alert;
		}

		@Override
		public void onClick(View v) {
			// Toggling through setChecked fires NoPromptCheckedListener, so a tap on the label
			// also saves the setting.
			alert.noPromptCheck.setChecked(!alert.noPromptCheck.isChecked());
		}
	}

	/** "Don't prompt again" turns the prompt off (and on again when cleared). */
	static class NoPromptCheckedListener implements CompoundButton.OnCheckedChangeListener {
		private final OfflineDownloadAlert alert;

		NoPromptCheckedListener(OfflineDownloadAlert alert) {
			this.alert = alert;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Stored inverted: a ticked box saves the prompt as off, and clearing it saves the
			// prompt as on.
			AppSettings.setOfflineDownloadPrompt(!isChecked);
			AppSettings.save();
		}
	}

	/** Downloads go on after the app is left. */
	static class OfflineConfirmClickListener implements View.OnClickListener {
		private final OfflineDownloadAlert alert;

		OfflineConfirmClickListener(OfflineDownloadAlert alert, byte unused) {
			this.alert = alert;
		}

		@Override
		public void onClick(View v) {
			// Saved before finish, so the choice is stored even though the activity closes right
			// away.
			AppSettings.setOfflineDownload(true);
			AppSettings.save();
			alert.finish();
		}
	}

	/** Downloads stop with the app. */
	static class OfflineCancelClickListener implements View.OnClickListener {
		private final OfflineDownloadAlert alert;

		OfflineCancelClickListener(OfflineDownloadAlert alert, byte unused) {
			this.alert = alert;
		}

		@Override
		public void onClick(View v) {
			// The negative choice is stored as well, replacing an earlier "true".
			AppSettings.setOfflineDownload(false);
			AppSettings.save();
			alert.finish();
		}
	}
}
