/*
 * Shows a dialog-styled activity asking whether to sign in on the Wi-Fi network whose name arrives
 * in the "ssid" extra. Confirm sends LOGIN_PROMPT_CLICK_CONFIRM to the handler of CmccAutoLogin's
 * login instance and then closes, while cancel just closes. The static isShowing flag is set at
 * the end of onCreate and cleared in onDestroy, so other code can tell whether the prompt is up,
 * and PromptHandler lets the sign-in side close the prompt by sending it a message.
 */
package com.renvilia.reader.wifi.connecter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * 移动自动登陆dialog
 */
public class CmccLoginPromtDialog extends CMActivity {
	/**
	 * Static, so every instance shares it; true from the end of onCreate until onDestroy.
	 */
	public static boolean isShowing = false;
	private TextView promptText;
	private LayoutInflater inflater;
	private LinearLayout rootView;
	private Button confirmButton;
	private Button cancelButton;
	private LinearLayout.LayoutParams layoutParams;
	Context context;

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// The window feature has to be requested before any content view is set.
		getWindow().requestFeature(Window.FEATURE_NO_TITLE);

		context = CmccLoginPromtDialog.this;

		Intent intent = getIntent();

		inflater = LayoutInflater.from(this);

		int margin = getResources().getDimensionPixelSize(
				R.dimen.alert_dialog_view_margin);
		DisplayMetrics dm = getApplicationContext().getResources().getDisplayMetrics();
		int screenWidth = dm.widthPixels;
		// The dialog width leaves the margin on both sides: a 1080 px screen with a 24 px margin
		// gives 1080 - 48 = 1032 px.
		int wid = screenWidth - margin * 2;
		layoutParams = new LinearLayout.LayoutParams(wid, LinearLayout.LayoutParams.WRAP_CONTENT);

		AppSettings.init(this);

		String ssid = intent.getStringExtra("ssid");

		rootView = (LinearLayout) inflater.inflate(
				R.layout.cmcc_login_promp_dialog, null);
		confirmButton = (Button) rootView
				.findViewById(R.id.offline_download_remind_confirm);
		confirmButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.blue_button_bg));

		cancelButton = (Button) rootView
				.findViewById(R.id.offline_download_remind_cancel);
		cancelButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.btn_white_style));

		promptText = (TextView) rootView.findViewById(R.id.cmcc_login_promt_txt);
		
		String format = getString(R.string.cmcc_login_promt);
		// The network name fills the placeholder in the prompt string resource.
		String text = String.format(format, ssid);
		promptText.setText(text);
		
		confirmButton.setOnClickListener(new ConfirmClickListener());
		cancelButton.setOnClickListener(new CancelClickListener());
		// The layout params give the root the computed width and a height that wraps its content.
		setContentView(rootView, layoutParams);

		isShowing = true;

	}

	@Override
	protected void onDestroy() {
		isShowing = false;

		// References to the views are dropped as the activity is destroyed.
		inflater = null;
		rootView = null;
		layoutParams = null;
		confirmButton = null;
		cancelButton = null;
		promptText = null;

		super.onDestroy();
	}

	public Handler handler = new PromptHandler(this);

	private class ConfirmClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			Message msg = new Message();
			msg.what = CmccAutoLogin.LOGIN_PROMPT_CLICK_CONFIRM;
			// The sign-in is told about the confirm before this prompt finishes.
			CmccAutoLogin.getLoginInstance().handler.sendMessage(msg);
			finish();
		}

	}

	private class CancelClickListener implements OnClickListener {

		@Override
		public void onClick(View v) {
			finish();
		}

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}

	/** Closes the prompt when the sign-in tells it to (any message). */
	static final class PromptHandler extends Handler {
		private final CmccLoginPromtDialog dialog;

		PromptHandler(CmccLoginPromtDialog dialog) {
			this.dialog = dialog;
		}

		@Override
		public void handleMessage(Message msg) {
			// The message's content is not read, so every message closes the prompt.
			dialog.finish();
		}
	}
}
