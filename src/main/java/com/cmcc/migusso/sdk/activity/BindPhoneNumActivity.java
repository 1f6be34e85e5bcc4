/*
 * Binds a new phone number to the account named by the "userName" intent extra: the user types a
 * number, asks for an SMS code, then submits the number and the code. Both buttons check the input
 * first and then call AuthnHelper. Its TokenListener callbacks turn each result code into a
 * Message whose what value (17 to 22) goes to a main-looper Handler, which updates the views. A
 * successful code request starts a Timer that posts one tick a second; the Handler counts the
 * shared countdown field down and resets the button at zero. A successful bind sets RESULT_OK with
 * the number under "newbindphone", and a failed bind sets RESULT_CANCELED.
 */
package com.cmcc.migusso.sdk.activity;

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
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melderio.client.R;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.CommonReminderDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.HintBubble;
import com.cmcc.migusso.sdk.view.StrokeCircleButton;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.DensityUtils;
import com.cmcc.util.PhoneUtils;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * 绑定手机号
 */
public class BindPhoneNumActivity extends BaseActivity {

	/**
	 * View fields are assigned only in createContentView, so bindListeners, showError and the
	 * handler all rely on it having run first.
	 */
	private TitleBar titleBar;

	private ClearEditText phoneEdit;
	private TextView phoneErrorText;

	private ClearEditText codeEdit;

	private StrokeCircleButton getCodeButton;
	private TextView codeErrorText;

	private CircleButton submitButton;
	private TextView bindErrorText;

	/**
	 * Kept current by the two text watchers; the submit button is enabled only while both are
	 * true. They say only that a field is non-empty, not that it is valid, which onClick checks.
	 */
	private boolean phoneFilled = false;
	private boolean codeFilled = false;

	/**
	 * Read from MiguUI in initData and passed, with appKey, to both AuthnHelper requests.
	 */
	private String appId;

	private String appKey;

	private AuthnHelper authnHelper;

	/**
	 * Non-null only while a countdown runs; replaced on each successful code request and cancelled
	 * by message 18 or onDestroy.
	 */
	Timer countdownTimer;

	/**
	 * Countdown length in seconds, and also the value that message 17 compares against so the
	 * code-sent bubble shows only on the first tick.
	 */
	private int countdownSeconds = 60;

	/**
	 * Seconds left, decremented by the handler on each tick and read by the Timer thread to pick
	 * 17 or 18; countdownSeconds is declared above it, so it starts at 60.
	 */
	int countdown = countdownSeconds;

	/**
	 * Account to bind, taken from the intent; when it is empty, submit stops after validation and
	 * sends nothing.
	 */
	private String userName;

	/**
	 * Set from the phone field on each click; the success dialog and the result intent use the
	 * value from the last click, not the field's current text.
	 */
	private String newPhone;
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the tick thread so it posts no more messages once the screen is destroyed.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	protected final void initData() {

		appId = MiguUI.getInstance().getAppid();
		setAppId(appId);
		appKey = MiguUI.getInstance().getAppkey();

		authnHelper = new AuthnHelper(this);

		// themeColor is replaced only when useThemeColor is set; createContentView then passes it
		// to both edit fields and both buttons.
		if (useThemeColor) {
			themeColor = MiguUI.getInstance().getThemeColor();
		}

		userName = getIntent().getStringExtra("userName");
		
	}

	@Override
	protected final void initViews() {
	}

	@Override
	protected final void bindListeners() {

		titleBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				finish();
			}
		});

		// Rechecks both flags after every edit, so clearing either field disables submit again;
		// e.g. a typed number with an empty code field leaves submit disabled.
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				phoneFilled = !TextUtils.isEmpty(s.toString());
				if (phoneFilled && codeFilled) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				codeFilled = !TextUtils.isEmpty(s.toString());
				if (phoneFilled && codeFilled) {
					submitButton.setEnabled(true);
				} else {
					submitButton.setEnabled(false);
				}
			}
		});

		// The activity handles both buttons itself, telling them apart by the ids set in
		// createContentView.
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		// Get-code button: validates the number, then requests a code; the button's text and state
		// change only through handler messages.
		case R.id.MIGUM_Login_LoginBtn:

			// Clears all three error lines first, so only the newest error shows.
			showError(null, "");
			newPhone = phoneEdit.getText().toString();
			// Empty and malformed numbers get the same message, and either one stops here without
			// a request.
			if (PhoneUtils.isEmpty(newPhone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				break;
			} else {
				if (!PhoneUtils.isPhoneNumber(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
					break;
				}
			}

			if (authnHelper != null) {
				authnHelper.getSmsCode(appId, appKey, newPhone, "6", new TokenListener() {

					@Override
					public void onGetTokenComplete(JSONObject result) {

						// A null result posts 18, which cancels any timer and makes the button
						// usable again.
						if (result == null) {
							Message msg = Message.obtain();
							msg.what = 18;
							handler.sendMessage(msg);
						} else {
							int resultCode = result.optInt("resultCode", -1);
							// 102000 starts the countdown and 102003 re-enables the button, as a
							// null result does. Any other code posts its error text (19), and the
							// button keeps its current state.
							if (resultCode == 102000) {
								// ticks once a second until the countdown is used up, then resets the button
								if (countdownTimer != null) {
									// Cancelling first keeps a previous countdown from posting
									// ticks alongside the new one.
									countdownTimer.cancel();
								}
								// No timer starts once the activity is finishing; the handler
								// would drop its messages anyway.
								if (isFinishing()) {
									return;
								}
								// A daemon Timer with no initial delay, so the first tick shows 60
								// at once; ticks at seconds 0 to 59 show 60 down to 1, and the
								// tick at second 60 sees 0 and posts 18.
								countdownTimer = new Timer(true);
								countdownTimer.schedule(new TimerTask() {
									@Override
									public void run() {
										handler.sendEmptyMessage(countdown > 0 ? 17 : 18);
									}
								}, 0, 1000);
							} else if (resultCode == 102003) {
								Message msg = Message.obtain();
								msg.what = 18;
								handler.sendMessage(msg);
							} else {
								// arg1 carries the code so the handler can choose which error line
								// shows the text from resultMessage.
								Message msg = Message.obtain();
								msg.what = 19;
								msg.arg1 = resultCode;
								msg.obj = resultMessage(resultCode, result);
								handler.sendMessage(msg);
							}
						}
					}
				});
			}
			break;
		// Submit button: checks the number and the code, then binds; the answer comes back as
		// message 20, 21 or 22.
		case R.id.MIGUM_Login_CodeLoginBtn:

			showError(null, "");
			newPhone = phoneEdit.getText().toString();
			String newPhoneCode = codeEdit.getText().toString();

			if (PhoneUtils.isEmpty(newPhone)) {
				showError(phoneErrorText, "请输入正确的手机号码");
				break;
			} else {
				if (!PhoneUtils.isPhoneNumber(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
					break;
				}
			}

			if (TextUtils.isEmpty(newPhoneCode)) {
				showError(codeErrorText, "请输入正确的短信验证码");
				break;
			} else {
				// The code field takes at most 6 digits, so only an exact 6-digit code passes; a
				// shorter one also moves focus back to the code field.
				if (!TextUtils.isEmpty(newPhoneCode) && newPhoneCode.length() < 6) {
					showError(codeErrorText, "请输入正确的短信验证码");
					codeEdit.requestFocus();
					break;
				}
			}

			if (authnHelper != null) {
				// With no userName nothing is sent and no error is shown.
				if (!TextUtils.isEmpty(userName)) {

					// The loading view stays until the next handler message, since every message
					// calls hideLoading.
					showLoading();
					authnHelper.bindNewPhone(appId, appKey, userName, newPhone, newPhoneCode, new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject result) {

							if (result == null) {
								Message msg = Message.obtain();
								msg.what = 22;
								handler.sendMessage(msg);
							} else {
								int resultCode = result.optInt("resultCode", -1);
								// These four codes are handled like a null result (22), but they
								// also carry the text from resultMessage, which here falls to the
								// response's resultString.
								if (resultCode == 102220 || resultCode == 102221 || resultCode == 102222 || resultCode == 102102) {
									Message msg = Message.obtain();
									msg.what = 22;
									msg.obj = resultMessage(resultCode, result);
									handler.sendMessage(msg);
								} else {
									// Only 102000 counts as success (20); any other code goes to
									// 21 with the code in arg1.
									if (resultCode == 102000) {
										Message msg = Message.obtain();
										msg.what = 20;
										handler.sendMessage(msg);
									} else {
										Message msg = Message.obtain();
										msg.what = 21;
										msg.arg1 = resultCode;
										msg.obj = resultMessage(resultCode, result);
										handler.sendMessage(msg);
									}
								}
							}
						}
					});
				}
			}
			break;
		}
	}

	/**
	 * 结果码对应的提示信息
	 */
	static String resultMessage(int resultCode, JSONObject result) {

		String msg = null;

		switch (resultCode) {
		case 103106:
			msg = "请输入正确的手机号码";
			break;
		case 103108:
			msg = "请输入正确的短信验证码";
			break;
		case 103265:
			msg = "该手机号码已被其他用户绑定";
			break;
		case 103142:
			msg = "该手机号码已被其他用户绑定";
			break;
		case 103109:
			msg = "请输入正确的短信验证码";
			break;
		case 103103:
			msg = "手机号码未注册";
			break;
		default:
			if (result != null) {
				msg = result.optString("resultString");
			}
		}

		return msg;
	}

	/**
	 * 统一显示错误提示信息
	 */
	private void showError(TextView errorTextView, String message) {

		bindErrorText.setText("");
		phoneErrorText.setText("");
		codeErrorText.setText("");

		if (errorTextView != null) {
			errorTextView.setText(message);
		}
	}

	/**
	 * Builds the view tree in code, top to bottom: title bar, tip, phone field and its error line,
	 * a row with the code field on the left and the get-code button on the right, the code error
	 * line, the general error line and the submit button. The ids set here are the ones onClick
	 * switches on.
	 */
	@Override
	protected final View createContentView() {

		LinearLayout bodyll = new LinearLayout(context);
		bodyll.setBackgroundColor(Color.WHITE);
		bodyll.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		bodyll.setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(context);

		LayoutParams titleBarParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 40));
		titleBar.setLayoutParams(titleBarParams);

		titleBar.setTitle("手机绑定");
		titleBar.showLeftButton();
		titleBar.showRightButton();

		// 说明
		TextView tipTextView = new TextView(context);
		LayoutParams tipTextViewParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		tipTextViewParams.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 15), 0, 0);
		tipTextView.setLayoutParams(tipTextViewParams);

		tipTextView.setText("绑定手机号码后，下次您可使用该手机号码登录。");
		tipTextView.setTextSize(14);
		tipTextView.setPadding(0, 0, 0, 0);
		tipTextView.setTextColor(-9276814);

		// 手机号
		phoneEdit = new ClearEditText(context, themeColor);

		LayoutParams phoneEditParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		phoneEditParams.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 17), 0);
		phoneEdit.setLayoutParams(phoneEditParams);

		phoneEdit.setHint("请先输入手机号码，再点击获取验证码");
		// At most 11 digits; PhoneUtils still checks the format on click.
		phoneEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(11) });
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		phoneEdit.setTextSize(15);

		// 电话提示
		phoneErrorText = new TextView(context);

		LayoutParams phoneErrorTextParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		phoneErrorTextParams.setMargins(DensityUtils.dip2px(context, 17), 0, 0, 0);
		phoneErrorText.setLayoutParams(phoneErrorTextParams);

		phoneErrorText.setTextSize(12);
		phoneErrorText.setTextColor(Color.RED);
		phoneErrorText.setVisibility(0);

		// 验证码
		RelativeLayout smssl = new RelativeLayout(context);

		LayoutParams smsslParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 34));
		smsslParams.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 17), 0);
		smssl.setLayoutParams(smsslParams);

		codeEdit = new ClearEditText(context, themeColor);

		RelativeLayout.LayoutParams codeEditParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 150),
				LayoutParams.WRAP_CONTENT);
		// Keeps the code field at the bottom of the 34dp row, which is as tall as the get-code
		// button.
		codeEditParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		codeEdit.setLayoutParams(codeEditParams);

		codeEdit.setHint("请输入验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.setFilters(new InputFilter[] { new InputFilter.LengthFilter(6) });
		codeEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		codeEdit.setTextSize(15);
		codeEdit.setGravity(Gravity.BOTTOM);
		smssl.addView(codeEdit);

		getCodeButton = new StrokeCircleButton(context, themeColor);
		// This id marks the get-code button in onClick, despite its name.
		getCodeButton.setId(R.id.MIGUM_Login_LoginBtn);

		RelativeLayout.LayoutParams getCodeButtonParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 150),
				DensityUtils.dip2px(context, 34));
		getCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButton.setLayoutParams(getCodeButtonParams);

		getCodeButton.setText("获取验证码");
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(15);
		smssl.addView(getCodeButton);

		// 验证码提示
		codeErrorText = new TextView(context);

		LayoutParams codeErrorTextParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		codeErrorTextParams.setMargins(DensityUtils.dip2px(context, 17), 0, 0, 0);
		codeErrorText.setLayoutParams(codeErrorTextParams);

		codeErrorText.setTextSize(12);
		codeErrorText.setTextColor(Color.RED);
		codeErrorText.setVisibility(0);

		// 错误提示
		bindErrorText = new TextView(context);

		LayoutParams registErrorTextParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		registErrorTextParams.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 17), 0);
		bindErrorText.setLayoutParams(registErrorTextParams);

		bindErrorText.setTextSize(12);
		bindErrorText.setTextColor(Color.RED);
		bindErrorText.setGravity(Gravity.CENTER);

		/** 确定按钮 */
		submitButton = new CircleButton(context, themeColor);
		submitButton.setId(R.id.MIGUM_Login_CodeLoginBtn);

		LayoutParams registButtonParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 45));
		registButtonParams.setMargins(DensityUtils.dip2px(context, 17), 0, DensityUtils.dip2px(context, 17), 0);
		submitButton.setLayoutParams(registButtonParams);

		submitButton.setTextSize(18);
		// Starts disabled; only the text watchers enable it.
		submitButton.setEnabled(false);
		submitButton.setText("确定");

		bodyll.addView(titleBar);
		bodyll.addView(tipTextView);

		bodyll.addView(phoneEdit);
		bodyll.addView(phoneErrorText);

		bodyll.addView(smssl);
		bodyll.addView(codeErrorText);
		bodyll.addView(bindErrorText);

		bodyll.addView(submitButton);

		bodyll.setFocusable(true);
		bodyll.setFocusableInTouchMode(true);

		return bodyll;
	}

	/**
	 * Bound to the main looper, so results from AuthnHelper callbacks and from the Timer thread
	 * reach the views only through this handler.
	 */
	@SuppressWarnings("all")
	Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			// Messages that arrive after finish are dropped, so late callbacks do not touch a
			// closing screen.
			if (BindPhoneNumActivity.this == null || isFinishing()) {
				return;
			}

			final int what = msg.what;
			// Runs for every message, including countdown ticks and code-request results, where
			// the loading view may not be showing.
			hideLoading();

			switch (what) {
			case 18: // 重置获取验证码按钮
				// Restores the count to 60 as well, so the next request starts a full countdown.
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				countdown = countdownSeconds;
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				break;
			case 17: // 倒计时
				// Only the first tick of a countdown finds the count still at its start value, so
				// the bubble shows once, placed at the top of the phone error line.
				if (countdown == countdownSeconds) {
					new HintBubble(context, "验证码已发送至您的手机，请注意查收").showAt(phoneErrorText.getTop());
				}
				// Shows the count before decrementing it: 60 on the first tick and 1 on the last.
				getCodeButton.setText(countdown + "秒后重新获取");
				countdown--;
				getCodeButton.setEnabled(false);
				break;
			// Bind failure: phone-related codes go under the phone field, code-related ones under
			// the code field, and any other code in the general line; nothing shows if the text is
			// null.
			case 21:
				if (msg.obj != null) {
					switch (msg.arg1) {
					case 103106:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103108:
					case 103109:
						showError(codeErrorText, msg.obj.toString());
						break;
					case 103103:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103265:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103142:
						showError(phoneErrorText, msg.obj.toString());
						break;
					default:
						showError(bindErrorText, msg.obj.toString());
						break;
					}
				}
				break;
			// The dialog text is the same for every cause; the server text, when there is one,
			// also goes into the general line.
			case 22:
				setResult(RESULT_CANCELED);
				new CommonReminderDialog(context, "手机绑定失败", "网络忙，请稍后再试~").show();
				if (msg.obj != null) {
					showError(bindErrorText, msg.obj.toString());
				}
				break;
			case 20: // 手机绑定成功
				// Success returns the number from the last click under "newbindphone" along with
				// RESULT_OK.
				Intent intent = new Intent();
				intent.putExtra("newbindphone", newPhone);
				setResult(RESULT_OK, intent);
				new CommonReminderDialog(context, "手机绑定成功", "手机号" + newPhone + "已绑定您的星云账号，今后请使用该手机号登录。").show();
				break;
			// Code-request failures use the same line choice as a failed bind.
			case 19:
				if (msg.obj != null) {
					switch (msg.arg1) {
					case 103106:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103108:
					case 103109:
						showError(codeErrorText, msg.obj.toString());
						break;
					case 103103:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103265:
						showError(phoneErrorText, msg.obj.toString());
						break;
					case 103142:
						showError(phoneErrorText, msg.obj.toString());
						break;
					default:
						showError(bindErrorText, msg.obj.toString());
						break;
					}
				}
				break;
			}
		}
	};
}
