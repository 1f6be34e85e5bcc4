/*
 * Screen shown after registration where the user sets a security question and answer, or skips it.
 * onCreate builds and themes the views, shows the new username and password taken from the
 * launching intent, and wires the buttons and a skin-switch receiver. Committing checks the input
 * and the network, shows a loading dialog and sends the URL-encoded question and answer through
 * SetSecurityQuestionPresenter, which replies via RegisterHandler to onRegisterResult. That method
 * closes the dialog and acts on the returned status string: "0" opens WLanRegisterEnd, "7071"
 * opens an ErrorDialog that can resend, and other codes show a toast. The static cur_instance
 * keeps at most one instance alive, because each new one finishes the previous one.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.SetSecurityQuestionPresenter;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.HashMap;

public class WLanSetMySecurity extends CMActivity implements View.OnTouchListener {
	/**
	 * 记录是否点过
	 */
	private boolean touched;
	EditText mysecurityquestion = null;
	EditText securityanswer = null;
	private Button passcommit_btn;
	private Button commit_btn;
	Dialog progressDialog = null;
	/**
	 * Set to 1 in onCreate and back to 0 in onDestroy.
	 */
	private int active = 0;
	private String username;
	private String password;
	private TextView register_success;
	private TextView register_forget;
	/**
	 * The most recently created instance; onCreate finishes an older one, and onRegisterResult
	 * starts the next screen from it.
	 */
	private static WLanSetMySecurity cur_instance = null;

	String phoneNumber;

	String log_tag = "WLan_SetMySecurity";
	/**
	 * Receives the presenter's reply messages and forwards their "status" to onRegisterResult.
	 */
	Handler handler = new RegisterHandler(this);
	
	/**
	 * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
	 */
	private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);

	/**
	 * Runs once from onCreate and again on each skin switch, so it must be able to run repeatedly:
	 * it looks the views up again, reassigns the fields and reapplies the current theme's colours
	 * and drawables.
	 */
	final void initViews()
	{
		TextView txt = ((TextView)this.findViewById(R.id.mysecurityquestion_text));
		txt.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		txt = ((TextView)this.findViewById(R.id.securityanswer_text));
		txt.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
		
		register_success = ((TextView)this.findViewById(R.id.register_success));
		register_success.setTextColor(ThemeResources.getColor(R.color.gray_dark_text));
		
		register_forget = ((TextView)this.findViewById(R.id.register_forget));
		register_forget.setTextColor(ThemeResources.getColor(R.color.gray_dark_text));
		
		mysecurityquestion = ((EditText) this.findViewById(R.id.mysecurityquestion_edittext));
        // Padding is set after the background because setting a background can replace the view's
        // padding.
        mysecurityquestion.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_normal));
        mysecurityquestion.setPadding((int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
        						0,
        						(int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
        						0);
        
		securityanswer = ((EditText) this.findViewById(R.id.securityanswer_edittext));
		securityanswer.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.settinglist_whole_normal));
		securityanswer.setPadding((int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
						0,
						(int)getResources().getDimension(R.dimen.wlan_login_edittext_padding),
						0);
		
		passcommit_btn = ((Button) this.findViewById(R.id.passcommit_button));
		passcommit_btn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_white_style));
		passcommit_btn.setTextColor(ThemeResources.getColor(R.color.gray_text));
		
		commit_btn = ((Button) this.findViewById(R.id.commit_button));
		commit_btn.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.btn_blue_style));
		commit_btn.setTextColor(ThemeResources.getColor(R.color.white));
	}

	/**
	 * 校验输入后提交密保问题和答案
	 */
	static void commitSecurityQuestion(WLanSetMySecurity security) {
		// Shared by the commit button and by StatusCallback's resend, so both go through the same
		// checks, in this order: empty question, empty answer, no network; each failure shows a
		// toast and sends nothing. Only the empty string counts as empty, so a question of "  "
		// passes.
		String question = security.mysecurityquestion.getText().toString();
		String answer = security.securityanswer.getText().toString();
		if (question.equalsIgnoreCase("")) {
			Toast.makeText(security, security.getResources().getString(R.string.set_security_question_alert_question),
					Toast.LENGTH_SHORT).show();
		} else if (answer.equalsIgnoreCase("")) {
			Toast.makeText(security, security.getResources().getString(R.string.set_security_question_alert_answer),
					Toast.LENGTH_SHORT).show();
		} else {
			Logger.info(security.log_tag, question);
			if (!NetworkChecker.getInstance(security).isNetworkAvailable()) {
				Toast.makeText(security, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
			} else {
				// Stays open until onRegisterResult dismisses it.
				security.progressDialog = LoadingDialog.show(security, "" + security.getString(R.string.wlan_registering),
						false, false);
				// The number comes from WLanRegister's static field and is sent in the
				// x-obletec-msisdn header.
				security.phoneNumber = WLanRegister.phoneNumber;
				Bundle bundle = new Bundle();
				bundle.putString("question", UrlChecker.encode(question));
				bundle.putString("answer", UrlChecker.encode(answer));
				HashMap<String, String> headers = new HashMap<String, String>();
				headers.put("x-obletec-msisdn", security.phoneNumber);
				// The headers map is stored under the key "hesders"; anything reading this bundle
				// must use that same spelling.
				bundle.putSerializable("hesders", headers);
				new SetSecurityQuestionPresenter(security, security.handler).sendRequest(bundle);
			}
		}
	}
	
	/**
	 * Returns false only for a null or "-1" status and true otherwise, including for errors and
	 * "7071". The loading dialog is closed first so that every branch leaves it closed. For
	 * example, "7120" closes the dialog, shows its toast and returns true.
	 */
	public final boolean onRegisterResult(String status) {
		boolean success = true;
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}

		Logger.info(log_tag, "status: " + status);
		if (status != null && status.equalsIgnoreCase("7071")) {
			// Checking whether a dialog is already showing keeps repeated "7071" replies from
			// stacking several ErrorDialogs.
			if (!ErrorDialog.isShowing(this))
				new ErrorDialog(this).show(status, new StatusCallback(this));
			return success;
		} else if (status == null || status.equalsIgnoreCase("-1")) {
			Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
			success = false;
		} else if (status.equals("-2")) {
			Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
		} else if (status.equalsIgnoreCase("0")) { // 请求服务器成功
			Intent intent = new Intent(WLanSetMySecurity.cur_instance, WLanRegisterEnd.class);
			// Reads the fields again, so the next screen gets the unencoded text rather than what
			// was sent; the answer extra is keyed "answner".
			String question = mysecurityquestion.getText().toString();
			String answer = securityanswer.getText().toString();
			intent.putExtra("question", question);
			intent.putExtra("answner", answer);
			WLanSetMySecurity.cur_instance.startActivity(intent);
			finish();
		}
		else if (status.equalsIgnoreCase("7120")){
			Toast.makeText(this, R.string.server_response_7120, Toast.LENGTH_SHORT).show();
		}
		else if (status.equalsIgnoreCase("7121")){
			Toast.makeText(this, R.string.server_response_7121, Toast.LENGTH_SHORT).show();
		}
		else if (ErrorMessages.getMessage(status) == null || "".equals(ErrorMessages.getMessage(status))) {
			// do nothing here
		} else {
			Toast.makeText(this, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
		}

		return success;
	}
	
	/**
	 * 返回键抬起时:点过输入框则只交给系统处理一次,否则关闭页面
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Back key-down events are consumed and never reach super; only the release acts. With
		// touched true, the first release goes to super and clears the flag, and the next release
		// finishes the page.
		boolean result = true;
		int keyCode = event.getKeyCode();
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
            	if (touched) {
					touched = false;
					result = super.dispatchKeyEvent(event);
				}
				else {
					finish();
				}
            }
		}
		else
			result = super.dispatchKeyEvent(event);
		return result;
	}

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // Must run before setContentView, which the framework requires for window features.
	    requestWindowFeature(Window.FEATURE_NO_TITLE);  
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlan_setmysecurityquestion);
		// Keeps a single instance: any earlier one is closed before this one takes its place.
		if (cur_instance != null && cur_instance != this) {
			cur_instance.finish();
			cur_instance = null;
		}

		cur_instance = this;
		active = 1;
		findViewById(R.id.secondary_title_bookshelf_button).setVisibility(View.INVISIBLE);
		mysecurityquestion = (EditText) this.findViewById(R.id.mysecurityquestion_edittext);
		Resources resource = getResources();
		mTitleTextView.setText(resource.getString(R.string.set_security_question));
		initViews();
		mysecurityquestion.setOnTouchListener(this);
		securityanswer.setOnTouchListener(this);
		Intent intent = getIntent();
		username = intent.getStringExtra("Username");
		password = intent.getStringExtra("strPassWord");
		StringBuilder send = new StringBuilder();
		// The username and password come from the "Username" and "strPassWord" extras; if one is
		// missing, StringBuilder appends the text "null".
		send.append( "\t   " ).append(getString(R.string.register_success)).append(username);
		send.append(getString(R.string.register_password)).append(password).append(getString(R.string.register_success1));
		register_success.setText(send.toString());
		
		StringBuilder find = new StringBuilder();
		find.append( "\t   " ).append(getString(R.string.register_success_findpassword));
		register_forget.setText(find.toString());
		
		commit_btn.setOnClickListener(new CommitClickListener(this));
		passcommit_btn.setOnClickListener(new PassCommitClickListener(this));
		
		IntentFilter skinSwitchFilter = new IntentFilter();
		skinSwitchFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		cur_instance.registerReceiver(skinSwitchReceiver, skinSwitchFilter);
	}

	/**
	 * The receiver registered in onCreate is released here.
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		active = 0;
		unregisterReceiver(skinSwitchReceiver);
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		// Returns false so the edit field still receives and handles the touch itself.
		touched = true;
		return false;
	}

	/** Result of setSecurityQuestion. */
	static class RegisterHandler extends Handler {
		/**
		 * Keeps a strong reference to the activity for as long as the handler lives.
		 */
		private final WLanSetMySecurity security;

		RegisterHandler(WLanSetMySecurity security) {
			this.security = security;
		}

		@Override
		public void handleMessage(Message msg) {
			security.onRegisterResult(msg.getData().getString("status"));
		}
	}

	static class CommitClickListener implements View.OnClickListener {
		private final WLanSetMySecurity security;

		CommitClickListener(WLanSetMySecurity security) {
			this.security = security;
		}

		@Override
		public void onClick(View v) {
			commitSecurityQuestion(security);
		}
	}

	/** "Skip": the account stays without a security question. */
	static class PassCommitClickListener implements View.OnClickListener {
		private final WLanSetMySecurity security;

		PassCommitClickListener(WLanSetMySecurity security) {
			this.security = security;
		}

		@Override
		public void onClick(View v) {
			security.finish();
		}
	}

	/** A skin switch recolours the page. */
	static class SkinSwitchReceiver extends BroadcastReceiver {
		private final WLanSetMySecurity security;

		SkinSwitchReceiver(WLanSetMySecurity security) {
			this.security = security;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			security.initViews();
		}
	}

	/** The error dialog's answer: send the question again or leave it. */
	static class StatusCallback implements ResendRequestListener {
		private final WLanSetMySecurity security;

		StatusCallback(WLanSetMySecurity security) {
			this.security = security;
		}

		@Override
		public void resendRequest(boolean need) {
			// When need is false nothing is sent and the page stays as it is.
			if (need) {
				commitSecurityQuestion(security);
			}
		}
	}
}
