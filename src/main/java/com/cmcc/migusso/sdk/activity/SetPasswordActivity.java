/*
 * Lets a user pick a new login password for the account named in the launching intent and submits
 * it through AuthnHelper.changePassword. createContentView builds the form in code, initData loads
 * the app credentials and user name, and bindListeners wires live checks, a local validation chain
 * on the confirm button, and the network call. The request's callback only turns the result code
 * into a Message; the main-looper handler then updates views, sets the activity result and shows a
 * dialog. showError is the single path for writing messages, so only one of the three message
 * views holds text at a time.
 */
package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melderio.client.R;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DensityUtils;
import com.cmcc.util.PhoneUtils;

import org.json.JSONObject;

/*
 * 设置登录密码
 */
public class SetPasswordActivity extends BaseActivity {
	private TitleBar titleBar;
	private ScrollView scrollView;
	private ClearEditText newPasswordInput;
	private TextView strengthText;
	private ClearEditText confirmPasswordInput;
	private TextView confirmErrorText;
	private TextView tipText;
	private CircleButton confirmButton;
	
	/**
	 * Set only by the two TextWatchers; the confirm button is enabled only while both are true, so
	 * each watcher must re-check both flags.
	 */
	private boolean hasNewPassword = false;
	private boolean hasConfirmPassword = false;
	private String userName;
	/**
	 * Copied from the inputs on each confirm click, just before validation.
	 */
	private String newPassword;
	private String confirmedPassword;
	
	private String appId;
	private String appKey;
	private AuthnHelper authnHelper;

	@Override
	public void onClick(View v) {}

	@Override
	protected final void initData() {
		appId = MiguUI.getInstance().getAppid();
		setAppId(appId);
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		if (useThemeColor) {
			themeColor = MiguUI.getInstance().getThemeColor();
		}
		Intent raw = getIntent();
		userName = raw.getStringExtra("userName");
	}

	@Override
	protected final void bindListeners() {
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SetPasswordActivity.this.finish();
			}
		});

		newPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text disables the button even when the confirm field is filled.
				hasNewPassword = !(TextUtils.isEmpty(s.toString()));
				if (hasNewPassword && hasConfirmPassword) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
				// Invalid characters take priority over length; otherwise fewer than six
				// characters clears the label. For example "abc" shows nothing and "abc12345"
				// shows the strength level.
				if(PhoneUtils.hasInvalidChars(s.toString())){
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
				}else if (s.toString().length() < 6) {
					strengthText.setText("");
					strengthText.setTextColor(Color.RED);
				} else {
					int level = PhoneUtils.getPasswordStrength(s.toString());
					// Only levels 0, 1 and 2 are mapped; any other value leaves the label's
					// previous text in place.
					if (level == 0) {
						strengthText.setText("密码强度：弱");
						strengthText.setTextColor(Color.BLACK);
					} else if (level == 1) {
						strengthText.setText("密码强度：中");
						strengthText.setTextColor(Color.BLACK);
					} else if (level == 2) {
						strengthText.setText("密码强度：强");
						strengthText.setTextColor(Color.BLACK);
					}
				}
			}
		});

		confirmPasswordInput.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start,
					int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				hasConfirmPassword = !(TextUtils.isEmpty(s.toString()));
				if (hasNewPassword && hasConfirmPassword) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		
		// Returns false so the touch still reaches the field for focus and the cursor. Touching
		// the confirm field while the new password is shorter than six characters shows the format
		// error early.
		confirmPasswordInput.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				String newPwd = newPasswordInput.getText().toString();
				if(newPwd.length() < 6){
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
				}
				return false;
			}
		});

		confirmButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				newPassword = newPasswordInput.getText().toString();
				confirmedPassword = confirmPasswordInput.getText().toString();

				// Checks run in order and stop at the first failure, each showing one message and
				// moving focus. For example "abc123" and "abc124" pass format checks, fail
				// equality, show the mismatch text under the confirm field, and focus the new
				// password field.
				if (TextUtils.isEmpty(newPassword)) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
					newPasswordInput.requestFocus();
				} else if (!PhoneUtils.isValidPassword(newPassword)) {
					showError(strengthText, "请输入6-16位数字、字母和特殊字符");
					newPasswordInput.requestFocus();
				} else if (TextUtils.isEmpty(confirmedPassword)) {
					showError(confirmErrorText, "您两次输入的密码不一致");
					confirmPasswordInput.requestFocus();
				} else if (!newPassword.equals(confirmedPassword)) {
					showError(confirmErrorText, "您两次输入的密码不一致");
					newPasswordInput.requestFocus();
				} else {
					// Clears every message view before the request, since a null target writes
					// nothing.
					showError(null, "");
					if (authnHelper != null && !TextUtils.isEmpty(userName)) {
						// Passes null in the fourth argument position; only the new password is
						// sent.
						authnHelper.changePassword(appId, appKey, userName, null, newPassword, new TokenListener() {
							@Override
							public void onGetTokenComplete(JSONObject jsonObj) {
								// A null response is treated like a failed request (what 19),
								// which shows the "network busy" dialog.
								if (jsonObj == null) {
									Message m = Message.obtain();
									m.what = 19;
									handler.sendMessage(m);
								} else {
									// A missing resultCode defaults to -1, which falls to the
									// default branch. 102000 maps to success (17); the four listed
									// codes map to 19, whose handler case ignores obj; every other
									// code goes to 18 with the code in arg1.
									int code = jsonObj.optInt("resultCode", -1);
									switch (code) {
										case 102000 :
											Message m0 = Message.obtain();
											m0.what = 17;
											handler.sendMessage(m0);
											break;
										case 102220 :
										case 102221 :
										case 102222 :
										case 102102 :
											Message m1 = Message.obtain();
											m1.what = 19;
											m1.obj = getErrorMessage(code, jsonObj);
											handler.sendMessage(m1);
											break;
										default :
											Message m2 = Message.obtain();
											m2.what = 18;
											m2.arg1 = code;
											m2.obj = getErrorMessage(code, jsonObj);
											handler.sendMessage(m2);
											break;
									}
								}
							}
						});
					}

				}
			}
		});
	}
	
	/**
	 * Bound to the main looper so view updates and dialogs happen on the UI thread, whatever
	 * thread runs onGetTokenComplete. Messages arriving after the activity starts finishing are
	 * dropped.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if(SetPasswordActivity.this == null || SetPasswordActivity.this.isFinishing()){
				return;
			}
			hideLoading();
			switch (msg.what) {
			case 17:
				Intent in0 = new Intent();
				// The "settedPwd" extra marks success for the caller; case 19 sets RESULT_OK
				// without this extra.
				in0.putExtra("settedPwd", true);
				SetPasswordActivity.this.setResult(Activity.RESULT_OK, in0);
				CommonReminderDialog finishDialog = new CommonReminderDialog(context, "密码设置成功", "下次请使用新密码登录");
				finishDialog.show();
				break;
			case 18:
				// With a null message nothing is shown, but hideLoading has already run.
				if(msg.obj != null){
					String errMsg = msg.obj.toString();
					// Codes 103131 and 103266 concern the password itself, so their text goes
					// under the new password field; other codes use the centred tipText. For
					// example code 103131 shows "您的密码过于简单" under the new password field.
					switch (msg.arg1) {
					case 103131:
						showError(strengthText, errMsg);
						break;
					case 103266:
						showError(strengthText, errMsg);
						break;
					default:
						showError(tipText, errMsg);
						break;
					}
				}
				break;
			case 19:
				SetPasswordActivity.this.setResult(Activity.RESULT_OK);
				CommonReminderDialog errorDialog = new CommonReminderDialog(context, "密码设置失败", "网络忙，请稍后再试~");
				errorDialog.show();
				break;

			}
		}
	};
	
	/**
	 * Four codes get fixed texts; any other code uses the response's "resultString", which
	 * optString returns as an empty string when the key is absent. Static so the listener can call
	 * it without the activity's views.
	 */
	private static String getErrorMessage(int resultCode, JSONObject jsonObj) {
		String msg = null;
		switch(resultCode){
		case 103103:
			msg = "手机号码未注册";
			break;
		case 103212:
			msg = "您输入的原密码错误";
			break;
		case 103266:
			msg = "请输入6到16位的数字、字母或字符";
			break;
		case 103131:
			msg = "您的密码过于简单";
			break;
		default:
			msg = jsonObj != null ? jsonObj.optString("resultString") : null;
			break;
		}
		return msg;
	}
	
	/**
	 * Clears tipText, strengthText and confirmErrorText, then writes into errorTextView only.
	 * Resets both smaller labels to red, because the strength display sets black text on
	 * strengthText. A null target leaves all three empty.
	 */
	private void showError(TextView errorTextView, String message) {
		tipText.setText("");
		strengthText.setText("");
		strengthText.setTextColor(Color.RED);
		confirmErrorText.setText("");
		confirmErrorText.setTextColor(Color.RED);
		if(errorTextView != null){
			errorTextView.setText(message);
		}
	}
	
	@Override
	protected final View createContentView() {
		LinearLayout rootView = new LinearLayout(context);
		rootView.setBackgroundColor(Color.WHITE);
		rootView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootView.setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleBarLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 40));
		titleBar.setLayoutParams(titleBarLp);
		titleBar.setTitle("设置登录密码");
		titleBar.showLeftButton();
		titleBar.showRightButton();

		scrollView = new ScrollView(context);
		LinearLayout.LayoutParams scrollViewLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		scrollView.setLayoutParams(scrollViewLp);
		scrollView.setVerticalScrollBarEnabled(false);

		LinearLayout contentView = new LinearLayout(context);
		contentView.setBackgroundColor(Color.WHITE);
		contentView.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		contentView.setOrientation(LinearLayout.VERTICAL);
		
		// themeColor is read here, so initData must have already set it when useThemeColor is on.
		newPasswordInput = new ClearEditText(context, themeColor);
		LinearLayout.LayoutParams newPasswordInputLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		newPasswordInputLp.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 23),
				DensityUtils.dip2px(context, 17), 0);
		newPasswordInput.setLayoutParams(newPasswordInputLp);	
		newPasswordInput.setHint("请输入6~16位数字、字母和特殊字符组合");
		// The 16-character cap matches the upper bound in the format message; the lower bound of 6
		// is enforced only by the listeners.
		newPasswordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
		newPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		newPasswordInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		newPasswordInput.setTextSize(15);
		
		strengthText = new TextView(context);
		LinearLayout.LayoutParams strengthTextLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		strengthTextLp.setMargins(DensityUtils.dip2px(context, 17),0,0,0);
		strengthText.setLayoutParams(strengthTextLp);
		strengthText.setTextSize(12);
		strengthText.setTextColor(Color.RED);
		strengthText.setVisibility(View.VISIBLE);
		
		confirmPasswordInput = new ClearEditText(context, themeColor);
		LinearLayout.LayoutParams confirmPasswordInputLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmPasswordInputLp.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 7),
				DensityUtils.dip2px(context, 17), 0);
		confirmPasswordInput.setLayoutParams(confirmPasswordInputLp);
		confirmPasswordInput.setHint("请再次输入密码");
		confirmPasswordInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		confirmPasswordInput.setTextSize(15);
		confirmPasswordInput.setFilters(new InputFilter[] {new InputFilter.LengthFilter(16)});
		confirmPasswordInput.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			
		confirmErrorText = new TextView(context);
		LinearLayout.LayoutParams confirmErrorTextLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		confirmErrorTextLp.setMargins(DensityUtils.dip2px(context, 17),0,0,0);
		confirmErrorText.setLayoutParams(confirmErrorTextLp);
		confirmErrorText.setTextSize(12);
		confirmErrorText.setTextColor(Color.RED);
		confirmErrorText.setVisibility(View.VISIBLE);
		
		tipText = new TextView(context);
		LinearLayout.LayoutParams tipTextLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tipTextLp.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 80),
				DensityUtils.dip2px(context, 17), 0);
		tipText.setLayoutParams(tipTextLp);
		tipText.setTextSize(12);
		tipText.setGravity(Gravity.CENTER);
		tipText.setTextColor(Color.RED);
		tipText.setVisibility(View.VISIBLE);
		
		confirmButton = new CircleButton(context, themeColor);
		// A fixed resource id gives the button a stable identity; the click is handled by the
		// listener in bindListeners, not by onClick.
		confirmButton.setId(R.id.btn_cmcc_auth_set);
		LinearLayout.LayoutParams confirmButtonLp = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 45));
		confirmButtonLp.setMargins(DensityUtils.dip2px(context, 17), 0,
				DensityUtils.dip2px(context, 17), 0);
		confirmButton.setLayoutParams(confirmButtonLp);
		confirmButton.setText("确定");
		confirmButton.setTextSize(18);
		// Starts disabled; only the two TextWatchers enable it, once both fields contain text.
		confirmButton.setEnabled(false);
	
		contentView.addView(newPasswordInput);
		contentView.addView(strengthText);
		contentView.addView(confirmPasswordInput);
		contentView.addView(confirmErrorText);
		contentView.addView(tipText);
		contentView.addView(confirmButton);
		// Making the container focusable in touch mode lets it hold focus itself rather than
		// passing it to a field.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		
		scrollView.addView(contentView);

		rootView.addView(titleBar);
		rootView.addView(scrollView);
		return rootView;
	}

}
