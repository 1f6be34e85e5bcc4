/*
 * Lets a user prove control of the currently bound phone number with an SMS code before going on
 * to bind a new one. initData reads the old number from the launching intent, createContentView
 * builds the whole layout in code, and initViews shows the number masked. The get-code and confirm
 * taps call AuthnHelper. Its callbacks turn each result into a Message code posted to uiHandler,
 * which runs the resend countdown, routes errors to one of three text views, or opens
 * BindNewPhoneActivity. When that page returns RESULT_OK, a valid new number is handed back to
 * this activity's caller and this activity finishes.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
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

public class VerifyOldPhoneActivity extends BaseActivity {
	private StrokeCircleButton getCodeButton;
	private CircleButton submitButton;
	private ClearEditText codeInput;
	private TitleBar titleBar;
	private TextView maskedPhoneView, phoneErrorText, codeErrorText,
	generalErrorText;
	/**
	 * Set only by the code input's text watcher: true while the input is non-empty. The submit
	 * button's enabled state follows it.
	 */
	private boolean codeFilled = false;
	// 短信验证码计时
	private int countdownTotal = 60;
	/**
	 * Countdown value shown on the get-code button. The Timer thread reads it, while uiHandler on
	 * the main thread decrements it and resets it to countdownTotal.
	 */
	int secondsLeft = countdownTotal;
	/**
	 * Non-null only while a countdown runs. It is cancelled and cleared when the countdown ends
	 * and in onDestroy.
	 */
	Timer countdownTimer;
	private AuthnHelper authnHelper;
	private String appId;
	private String appKey;
	private String verifyCode;
	/**
	 * Taken from the "msisdn" extra and may be null. Both click paths check it with PhoneUtils
	 * before any request.
	 */
	private String oldMsisdn;

	// 在主线程处理倒计时与接口返回结果
	Handler uiHandler = new Handler(Looper.getMainLooper()) {

		// Runs on the main looper, so every view update for network results and timer ticks
		// happens here rather than on the callback or Timer threads.
		@Override
		public void handleMessage(Message msg) {
			// Messages can still arrive after the user has left. Returning early stops view
			// updates on a finishing activity.
			if (VerifyOldPhoneActivity.this == null
					|| VerifyOldPhoneActivity.this.isFinishing()) {
				return;
			}
			int msgWhat = msg.what;
			// Called for every message, so the loading shown on confirm is dismissed whatever the
			// outcome, including code 21 from a null response, which falls to default.
			hideLoading();
			String errorMsg;
			switch (msgWhat) {
			// One countdown tick. With countdownTotal 60, the first tick sees 60, shows the hint
			// bubble, and labels the button "60秒后重新获取". It then decrements, so the button counts
			// 60 down to 1 and stays disabled.
			case 17:
				if (secondsLeft == countdownTotal) {
					// 显示提示框
					new HintBubble(context, "验证码已发送至您的手机，请注意查收")
							.showAt(phoneErrorText.getTop());
				}
				getCodeButton.setText(secondsLeft + "秒后重新获取");
				secondsLeft--;
				getCodeButton.setEnabled(false);
				break;
			// Posted once secondsLeft reaches 0. It stops the timer, restores the full count and
			// re-enables the button so a new code can be requested.
			case 18:
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				secondsLeft = countdownTotal;
				getCodeButton.setText("获取验证码");
				getCodeButton.setEnabled(true);
				break;
			// Failure from the SMS-code request. arg1 holds the result code and chooses the
			// target: a dialog, the phone error line, the code error line, or the general line. A
			// null text skips display entirely.
			case 19:
				if (msg.obj != null) {
					int resultCode = msg.arg1;
					errorMsg = msg.obj.toString();
					switch (resultCode) {
					case 102101:
					case 102102:
						new ErrorDialog(context, errorMsg).show();
						break;
					case 103103:
						// 手机号码未注册
						showError(phoneErrorText, errorMsg);
						break;
					case 103106:
						showError(phoneErrorText, errorMsg);
						break;
					case 103108:
					case 103109:
						showError(codeErrorText, errorMsg);
						break;
					default:
						showError(generalErrorText, errorMsg);
						break;
					}
				}
				break;
			// Request code 100 here is the one onActivityResult matches to receive the new number.
			case 20:
				// 进入绑定新手机页面
				Intent intent = new Intent();
				intent.setClass(VerifyOldPhoneActivity.this,
						BindNewPhoneActivity.class);
				intent.putExtra("oldmsisdn", oldMsisdn);
				startActivityForResult(intent, 100);
				break;
			// Failure from the verification request, routed by the same result-code table as case
			// 19.
			case 22:
				if (msg.obj != null) {
					int resultCode = msg.arg1;
					errorMsg = msg.obj.toString();
					switch (resultCode) {
					case 102101:
					case 102102:
						new ErrorDialog(context, errorMsg).show();
						break;
					case 103103:
						// 手机号码未注册
						showError(phoneErrorText, errorMsg);
						break;
					case 103106:
						showError(phoneErrorText, errorMsg);
						break;
					case 103108:
					case 103109:
						showError(codeErrorText, errorMsg);
						break;
					default:
						showError(generalErrorText, errorMsg);
						break;
					}
				}
				break;
			default:
				break;
			}
		}

	};

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling here stops the TimerTask from posting ticks to a destroyed activity.
		if (null != countdownTimer) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	protected void initData() {
		// appId and appKey are passed unchanged to every AuthnHelper call in onClick.
		appId = MiguUI.getInstance().getAppid();
		setAppId(appId);
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		if (useThemeColor) {
			themeColor = MiguUI.getInstance().getThemeColor();
		}
		// Read under "msisdn" but forwarded to the next page under "oldmsisdn".
		oldMsisdn = getIntent().getStringExtra("msisdn");
	}

	@Override
	protected View createContentView() {
		LinearLayout rootLayout = new LinearLayout(context);
		rootLayout.setBackgroundColor(Color.WHITE);
		rootLayout.setLayoutParams(new ViewGroup.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));
		rootLayout.setOrientation(LinearLayout.VERTICAL);

		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 40));
		titleBar.setLayoutParams(titleBarParams);
		titleBar.showLeftButton();
		titleBar.setTitle("修改绑定手机");
		titleBar.showRightButton();

		TextView tipView = new TextView(context);
		LinearLayout.LayoutParams tipParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		tipParams.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 15), 0, 0);
		tipView.setLayoutParams(tipParams);
		tipView.setText("请先验证您当前绑定的手机号码");
		tipView.setTextSize(14);
		tipView.setTextColor(-9276814);

		RelativeLayout maskedPhoneLayout = new RelativeLayout(
				context);
		LinearLayout.LayoutParams maskedPLayoutParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 34));
		maskedPLayoutParams.setMargins(DensityUtils.dip2px(context,
				17), DensityUtils.dip2px(context, 20),
				DensityUtils.dip2px(context, 17), 0);
		maskedPhoneLayout.setLayoutParams(maskedPLayoutParams);
		// 添加脱敏手机号和获取验证码按钮
		maskedPhoneView = new TextView(context);
		RelativeLayout.LayoutParams maskedPhoneParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		maskedPhoneParams.addRule(RelativeLayout.CENTER_VERTICAL);
		maskedPhoneView.setLayoutParams(maskedPhoneParams);
		maskedPhoneView.setText("");
		maskedPhoneView.setTextSize(15);

		// This id is the one onClick switches on for the get-code tap.
		getCodeButton = new StrokeCircleButton(context, themeColor);
		getCodeButton.setId(2131296294);
		RelativeLayout.LayoutParams getCodeButtonParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 150),
				DensityUtils.dip2px(context, 34));
		getCodeButtonParams.addRule(RelativeLayout.CENTER_VERTICAL);
		getCodeButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButton.setLayoutParams(getCodeButtonParams);
		getCodeButton.setText("获取验证码");
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(15);

		maskedPhoneLayout.addView(maskedPhoneView);
		maskedPhoneLayout.addView(getCodeButton);

		phoneErrorText = new TextView(context);
		LinearLayout.LayoutParams phoneErrorParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		phoneErrorParams.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 2), 0, 0);
		phoneErrorText.setLayoutParams(phoneErrorParams);
		phoneErrorText.setTextSize(12);
		phoneErrorText.setTextColor(Color.RED);
		phoneErrorText.setVisibility(View.VISIBLE);

		codeInput = new ClearEditText(context, themeColor);
		LinearLayout.LayoutParams codeInputParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		codeInputParams.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 17), 0);
		codeInput.setLayoutParams(codeInputParams);
		codeInput.setHint("请输入验证码");
		codeInput.setInputType(InputType.TYPE_CLASS_NUMBER);
		// Caps the code at 6 characters. Together with the length check in onClick, only a
		// 6-character code is submitted.
		InputFilter[] filters = { new InputFilter.LengthFilter(6) };
		codeInput.setFilters(filters);
		codeInput.setHintTextColor(Color.parseColor("#a4a4a4"));
		codeInput.setTextSize(15);

		codeErrorText = new TextView(context);
		LinearLayout.LayoutParams codeErrorParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		codeErrorParams.setMargins(DensityUtils.dip2px(context, 17), 0, 0,
				0);
		codeErrorText.setLayoutParams(codeErrorParams);
		codeErrorText.setTextSize(12);
		codeErrorText.setTextColor(Color.RED);
		codeErrorText.setVisibility(View.VISIBLE);

		generalErrorText = new TextView(context);
		LinearLayout.LayoutParams generalErrorParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		generalErrorParams.setMargins(DensityUtils.dip2px(context, 17),
				DensityUtils.dip2px(context, 35), DensityUtils.dip2px(context, 17), 0);
		generalErrorText.setLayoutParams(generalErrorParams);
		generalErrorText.setTextSize(12);
		generalErrorText.setTextColor(Color.RED);
		generalErrorText.setGravity(Gravity.CENTER);

		submitButton = new CircleButton(context, themeColor);
		// This id is the one onClick switches on for the confirm tap.
		submitButton.setId(2131296295);
		LinearLayout.LayoutParams submitButtonParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				DensityUtils.dip2px(context, 45));
		submitButtonParams.setMargins(DensityUtils.dip2px(context, 17), 0,
				DensityUtils.dip2px(context, 17), 0);
		submitButton.setLayoutParams(submitButtonParams);
		submitButton.setTextSize(18);
		// Starts disabled. The text watcher enables it once the code input has text.
		submitButton.setEnabled(false);
		submitButton.setText("确定");

		// The order of these addView calls is the top-to-bottom order on screen.
		rootLayout.addView(titleBar);
		rootLayout.addView(tipView);
		rootLayout.addView(maskedPhoneLayout);
		rootLayout.addView(phoneErrorText);
		rootLayout.addView(codeInput);
		rootLayout.addView(codeErrorText);
		rootLayout.addView(generalErrorText);
		rootLayout.addView(submitButton);

		rootLayout.setFocusable(true);
		rootLayout.setFocusableInTouchMode(true);
		return rootLayout;
	}

	@Override
	protected void bindListeners() {
		titleBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View paramView) {
				finish();
			}
		});

		codeInput.addTextChangedListener(new TextWatcher() {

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
				// Empty text disables submit again, for example after the clear control empties
				// the field.
				if (TextUtils.isEmpty(s.toString())) {
					codeFilled = false;
				} else {
					codeFilled = true;
				}

				if (codeFilled) {
					// 已填写验证码
					submitButton.setEnabled(true);
				} else {
					// 未填写验证码
					submitButton.setEnabled(false);
				}
			}
		});

		codeInput.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View paramView, MotionEvent paramMotionEvent) {
				// Passing null clears all three error lines. Returning false lets the input still
				// receive the touch for focus and the cursor.
				showError(null, "");
				return false;
			}
		});
		// Both buttons are dispatched by view id in onClick below.
		getCodeButton.setOnClickListener(this);
		submitButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// 获取验证码按钮
		case 2131296294:
			// Clears the errors left by a previous attempt before validating again.
			showError(null, "");
			if (PhoneUtils.isEmpty(oldMsisdn)) {
				showError(
						phoneErrorText,
						"原手机号码格式不正确");
				return;
			}

			if (!PhoneUtils.isPhoneNumber(oldMsisdn)) {
				showError(
						phoneErrorText,
						"原手机号码格式不正确");
				return;
			}

			if (null != authnHelper) {
				// 调用获取验证码接口
				authnHelper.getSmsCode(appId, appKey, oldMsisdn, "7",
						new TokenListener() {

							@Override
							public void onGetTokenComplete(JSONObject json) {
								if (null == json) {
									Message message = Message.obtain();
									message.what = 21;
									uiHandler
											.sendMessage(message);
								} else {
									int resultCode = json.optInt("resultCode",
											-1);
									switch (resultCode) {
									// Treated as "code sent". Any previous timer is cancelled so
									// that repeated taps never run two countdowns at once.
									case 102000:
										// 每秒刷新一次倒计时
										if (null != countdownTimer) {
											countdownTimer.cancel();
										}
										// Avoids starting a timer that would outlive an activity
										// that is already closing.
										if (isFinishing()) {
											return;
										}
										countdownTimer = new Timer();
										// A delay of 0 and a period of 1000 ms make the first tick
										// run immediately, then once per second.
										countdownTimer
												.schedule(
														new TimerTask() {

															@Override
															public void run() {
																// The timer only reads secondsLeft. The decrement
																// and reset happen in uiHandler cases 17 and 18.
																if (secondsLeft <= 0) {
																	Message msg = Message
																			.obtain();
																	msg.what = 18;
																	uiHandler
																			.sendMessage(msg);
																} else {
																	Message msg = Message
																			.obtain();
																	msg.what = 17;
																	uiHandler
																			.sendMessage(msg);
																}
															}
														}, 0, 1000);
										break;
									case 102101:
									case 102102:
									case 102103:
									case 102103011:
										// Failures are posted as 19 with the code in arg1. The
										// text comes from getErrorMessage, so these codes show the
										// server's resultString.
										Message msg4 = Message.obtain();
										msg4.what = 19;
										msg4.arg1 = resultCode;
										msg4.obj = getErrorMessage(resultCode,
												json);
										uiHandler
												.sendMessage(msg4);
										break;
									default:
										Message msg5 = Message.obtain();
										msg5.what = 19;
										msg5.arg1 = resultCode;
										msg5.obj = getErrorMessage(resultCode,
												json);
										uiHandler
												.sendMessage(msg5);
										break;
									}
								}
							}
						});
			}
			break;
		// 确定按钮
		case 2131296295:
			showError(null, "");
			// 保存输入的验证码
			verifyCode = codeInput.getText().toString();
			if (PhoneUtils.isEmpty(oldMsisdn)) {
				showError(
						phoneErrorText,
						"原手机号码格式不正确");
				return;
			}

			if (!PhoneUtils.isPhoneNumber(oldMsisdn)) {
				showError(
						phoneErrorText,
						"原手机号码格式不正确");
				return;
			}

			if (TextUtils.isEmpty(verifyCode)) {
				showError(codeErrorText, "请输入正确的短信验证码");
				return;
			}

			// The empty case has already returned above, so this rejects 1 to 5 characters and
			// puts focus back on the input for correction.
			if (!TextUtils.isEmpty(verifyCode) && verifyCode.length() < 6) {
				showError(codeErrorText, "请输入正确的短信验证码");
				codeInput.requestFocus();
				return;
			}

			if (null != authnHelper) {
				// The loading shown here is removed by hideLoading when uiHandler receives the
				// next message.
				showLoading();
				authnHelper.verifyOldPhone(appId, appKey, oldMsisdn,
						verifyCode, new TokenListener() {

							@Override
							public void onGetTokenComplete(JSONObject json) {
								if (null == json) {
									Message msg1 = Message.obtain();
									msg1.what = 21;
									uiHandler
											.sendMessage(msg1);
								} else {
									int resultCode = json.optInt("resultCode",
											-1);
									switch (resultCode) {
									case 102000: // 验证成功
										// Success moves on to the new-phone page via uiHandler
										// case 20.
										Message msg2 = Message.obtain();
										msg2.what = 20;
										uiHandler
												.sendMessage(msg2);
										break;
									case 102220:
									case 102221:
									case 102222:
									case 102102:
										// These codes post 22 with text and arg1.
										Message msg3 = Message.obtain();
										msg3.what = 22;
										msg3.arg1 = resultCode;
										msg3.obj = getErrorMessage(resultCode,
												json);
										uiHandler
												.sendMessage(msg3);
										break;
									default:
										Message msg4 = Message.obtain();
										msg4.what = 22;
										msg4.arg1 = resultCode;
										msg4.obj = getErrorMessage(resultCode,
												json);
										uiHandler
												.sendMessage(msg4);
										break;
									}
								}
							}
						});
			}
			break;
		}
	}

	/**
	 * Maps a result code to display text. 103103, 103106, 103108 and 103109 get fixed text. Any
	 * other code uses the response's "resultString". For example, 102101 shows whatever the server
	 * sent, and with a null json the result is null, so uiHandler shows nothing.
	 */
	static String getErrorMessage(int resultCode, JSONObject json) {
		String errorMsg = null;
		switch (resultCode) {
		case 103103: // 手机号码未注册
			errorMsg = "手机号码未注册";
			break;
		case 103106:
			errorMsg = "请输入正确的手机号码";
			break;
		case 103108:
		case 103109:
			errorMsg = "请输入正确的短信验证码";
			break;
		default:
			if (null != json) {
				errorMsg = json.optString("resultString");
			}
			break;
		}
		return errorMsg;
	}

	/**
	 * Keeps at most one error visible: it clears all three lines first, then writes the text to
	 * the given view. Passing null just clears them.
	 */
	private void showError(TextView textView, String text) {
		generalErrorText.setText("");
		phoneErrorText.setText("");
		codeErrorText.setText("");
		if (null != textView) {
			textView.setText(text);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent intent) {
		// Any result other than RESULT_OK leaves the user on this page to try again.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
			case 100:
				if (!isFinishing()) {
					String newMsisdn = "";
					if (null != intent) {
						newMsisdn = intent.getStringExtra("newbindphone");
					}
					// The new number is forwarded only when it passes the phone check. The
					// activity finishes either way once the bind page reports success.
					if (!TextUtils.isEmpty(newMsisdn)
							&& PhoneUtils.isPhoneNumber(newMsisdn)) {
						Intent resultIntent = new Intent();
						resultIntent.putExtra("newbindphone", newMsisdn);
						setResult(Activity.RESULT_OK, resultIntent);
					}
					finish();
				}
				break;
			default:
				break;
			}
		}
		// Called on every path, including non-OK results and other request codes.
		super.onActivityResult(requestCode, resultCode, intent);
	}

	@Override
	protected void initViews() {
		// Relies on createContentView having built maskedPhoneView and on initData having read
		// oldMsisdn.
		if (!TextUtils.isEmpty(oldMsisdn)) {
			StringBuilder stringBuilder = new StringBuilder(oldMsisdn);
			// Replaces characters 3 to 6 with stars: "12345678901" is shown as "123****8901".
			stringBuilder.replace(3, 7, "****");
			maskedPhoneView.setText(stringBuilder.toString());
		}
	}

}
