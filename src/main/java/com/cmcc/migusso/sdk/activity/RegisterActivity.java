/*
 * Drives a phone-number registration screen: the user enters a phone number, an SMS code and a
 * password, which are checked locally before AuthnHelper requests an SMS code or registers the
 * account. Every AuthnHelper callback and timer tick turns its outcome into a Message for
 * uiHandler, and only uiHandler touches the views. A successful registration posts message 21,
 * which calls loginWithPassword with the phoneNumber and password captured at the register click;
 * a non-empty token is then handed to TokenLoginThread. The countdown and countdownTimer fields
 * are shared by the timer task, uiHandler and afterTextChanged to lock the get-code button for
 * sixty ticks after each code request.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.migusso.sdk.ui.TokenProcess;
import com.cmcc.migusso.sdk.dialog.ErrorDialog;
import com.cmcc.migusso.sdk.view.CircleButton;
import com.cmcc.migusso.sdk.view.ClearEditText;
import com.cmcc.migusso.sdk.view.PasswordEditText;
import com.cmcc.migusso.sdk.view.TitleBar;
import com.cmcc.util.NetworkUtil;
import com.cmcc.util.PhoneUtils;
import com.cmcc.util.ResourceUtil;

import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class RegisterActivity extends SsoBaseActivity implements
		TextWatcher, View.OnTouchListener {

	private CircleButton registerButton;
	private CircleButton getSmsButton;
	
	private TextView usernameError;
	private TextView smsCodeError;
	private TextView passwordError;
	
	ClearEditText usernameEdit;
	private ClearEditText smsCodeEdit;
	private PasswordEditText passwordEdit;
	
	private TitleBar titleBar;
	private TextView protocolText;
	/**
	 * Set only in afterTextChanged: each is true while its field is non-empty, and together they
	 * decide whether the buttons are enabled.
	 */
	private boolean phoneFilled = false;
	private boolean smsFilled = false;
	private boolean passwordFilled = false;
	
	/**
	 * Captured from the fields at click time, so loginWithPassword and the 103265 branch of
	 * showResultError use the values that were submitted, not whatever is typed later.
	 */
	private String phoneNumber;
	private String smsCode;
	private String password;
	
	Timer countdownTimer;
	private int maxCountdown = 60;
	/**
	 * Equal to maxCountdown whenever no countdown is running; afterTextChanged relies on this
	 * equality to decide whether the get-code button may be enabled.
	 */
	int countdown = maxCountdown;
	
	private AuthnHelper authnHelper;
	/**
	 * Used by handleLoginResult, which calls afterLogin on both its success and its failure paths.
	 */
	TokenProcess tokenProcess;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(ResourceUtil.getLayoutId(this, "sso_activity_register"));
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

		titleBar = (TitleBar) findViewById(ResourceUtil.getId(this, "sso_register_title_bar"));
		usernameEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_username_edt"));
		usernameError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_username_errtv"));
		smsCodeEdit = (ClearEditText) findViewById(ResourceUtil.getId(this, "sso_register_smscode_edt"));
		getSmsButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_getsms_btn"));
		smsCodeError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_smscode_errtv"));
		passwordEdit = (PasswordEditText) findViewById(ResourceUtil.getId(this, "sso_register_pwd_edt"));
		passwordError = (TextView) findViewById(ResourceUtil.getId(this, "sso_register_pwd_errtv"));
		registerButton = (CircleButton) findViewById(ResourceUtil.getId(this, "sso_register_btn"));
		protocolText = (TextView) findViewById(ResourceUtil.getId(this, "sso_regiter_protocal_tv"));
		
		// Both buttons stay disabled until afterTextChanged finds the required fields filled.
		getSmsButton.setEnabled(false);
		registerButton.setEnabled(false);
		
		titleBar.setOnBackClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				RegisterActivity.this.finish();
			}
		});
		
		// onClick tells these three views apart by comparing resource ids looked up by name.
		getSmsButton.setOnClickListener(this);
		registerButton.setOnClickListener(this);
		protocolText.setOnClickListener(this);
		usernameEdit.setOnTouchListener(this);
		smsCodeEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);
		// One watcher serves all three fields, so any edit recomputes both buttons from the
		// current state of every field.
		usernameEdit.addTextChangedListener(this);
		smsCodeEdit.addTextChangedListener(this);
		passwordEdit.addTextChangedListener(this);
	}
	
	@Override
	protected void onResume() {
		// Clears all three error labels each time the screen comes back to the front.
		showError(null, "");
		super.onResume();
	}
	
	@Override
	protected final void initData() {
		appId = MiguUI.getInstance().getAppid();
		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		
		tokenProcess = MiguUI.getInstance().getTokenProcess();
	}
	
	@Override
	protected void onDestroy() {
		// Pending uiHandler messages are dropped and the timer is cancelled, so no more ticks or
		// result messages are handled after destruction.
		authnHelper = null;
		uiHandler.removeCallbacksAndMessages(null);
		super.onDestroy();
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	public void onClick(View v) {
		showError(null, "");
		
		if (v.getId() == ResourceUtil.getId(this, "sso_register_getsms_btn")) {
			// The request only proceeds when isFastClick returns false; the empty check and the
			// format check show the same message.
			if (!NetworkUtil.isFastClick()) {
				phoneNumber = usernameEdit.getText().toString();
				if (PhoneUtils.isEmpty(phoneNumber)) {
					showError(usernameError, "请输入正确的手机号码");
					usernameEdit.requestFocus();
					return;
				} 
				if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
					showError(usernameError, "请输入正确的手机号码");
					usernameEdit.requestFocus();
					return;
				}
				showError(null, "");
				if (authnHelper != null)
					authnHelper.getSmsCode(appId, appKey, phoneNumber, "1", new TokenListener() {
						
						@Override
						public void onGetTokenComplete(JSONObject jsonobj) {
							String errorString = "";
							if (jsonobj == null) {
								Message msg = Message.obtain();
								msg.what = 19;
								msg.obj = new String("获取短信验证码失败");
								uiHandler.sendMessage(msg);
							} else {
								// With the default of -1, a reply without resultCode counts as a
								// failure. Example: resultCode 103265 maps to a fixed message,
								// while an unmapped code such as 103999 leaves errorString empty,
								// so the server's resultString is shown instead through the
								// default dialog in showResultError.
								int resultCode = jsonobj
										.optInt("resultCode", -1);
								if (resultCode != 102000) {
									Message msg = Message.obtain();
									msg.what = 19;
									msg.arg1 = resultCode;
									switch (resultCode) {
									case 103106:
										errorString = "请输入正确的手机号码";
										break;
									case 103108:
									case 103109:
										errorString = "短信验证码输入有误";
										break;
									case 103131:
										errorString = "您的密码过于简单";
										break;
									case 103265:
										errorString = "该手机号码已注册";
										break;
									case 103266:
										errorString = "密码格式有误，请输入6至16位的数字、字母或字符";
										break;
									}
									if (TextUtils.isEmpty(errorString)) {
										msg.obj = jsonobj
												.optString("resultString");
									} else {
										msg.obj = errorString;
									}
									uiHandler.sendMessage(msg);
								} else {
									// Any earlier timer is cancelled first, so two tasks never
									// post ticks for the same countdown.
									Timer oldTimer = countdownTimer;
									if (oldTimer != null) {
										oldTimer.cancel();
									}
									if (isFinishing()) {
										return;
									}
									// A daemon timer fires at once and then every 1000 ms; from
									// 60, uiHandler shows 60 and decrements on each tick until
									// countdown reaches 0, after which the next tick posts 18 and
									// the count resets to 60.
									countdownTimer = new Timer(true);
									countdownTimer.schedule(new TimerTask() {

										// ticks the countdown once per second, then resets the button
										@Override
										public void run() {
											if (countdown > 0) {
												uiHandler.sendEmptyMessage(17);
											} else {
												uiHandler.sendEmptyMessage(18);
											}
										}
									}, 0, 1000);
								}
							}
						}
					});
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_register_btn")) {
			// Checks run in order (phone, code, password) and stop at the first failure, which
			// focuses that field. Example: a code of "12345" has length 5, below 6, so the code
			// error is shown.
			phoneNumber = usernameEdit.getText().toString();
			smsCode = smsCodeEdit.getText().toString();
			password = passwordEdit.getText().toString();
			
			if (TextUtils.isEmpty(phoneNumber)) {
				showError(usernameError, "请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} 
			if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
				showError(usernameError, "请输入正确的手机号码");
				usernameEdit.requestFocus();
				return;
			} 
			if (TextUtils.isEmpty(smsCode)) {
				showError(smsCodeError, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				return;
			} 
			if (!TextUtils.isEmpty(smsCode) && smsCode.length() < 6) {
				showError(smsCodeError, "短信验证码输入有误");
				smsCodeEdit.requestFocus();
				return;
			} 
			if (TextUtils.isEmpty(password)) {
				showError(passwordError, "密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			}
			if (!PhoneUtils.isValidPassword(password)) {
				showError(passwordError, "密码格式有误，请输入6至16位的数字、字母或字符");
				passwordEdit.requestFocus();
				return;
			}
			showError(null, "");
			if (authnHelper != null) {
				// The loading view shown here is hidden by message 20 on failure, or later by 22
				// or 23 once the follow-up login finishes.
				showLoading();
				authnHelper.registerUser(appId, appKey, phoneNumber, password, smsCode, new TokenListener() {
					
					@Override
					public void onGetTokenComplete(JSONObject jsonobj) {
						String errorString = "";
						if (jsonobj == null) {
							Message msg = Message.obtain();
							msg.what = 20;
							msg.obj = new String("抱歉，注册失败");
							uiHandler.sendMessage(msg);
						} else {
							int resultCode = jsonobj
									.optInt("resultCode", -1);
							// Failures reuse the same code-to-message mapping as the SMS request
							// but post message 20, which also hides the loading view.
							if (resultCode != 102000) {
								Message msg = Message.obtain();
								msg.what = 20;
								msg.arg1 = resultCode;
								switch (resultCode) {
								case 103106:
									errorString = "请输入正确的手机号码";
									break;
								case 103108:
								case 103109:
									errorString = "短信验证码输入有误";
									break;
								case 103131:
									errorString = "您的密码过于简单";
									break;
								case 103265:
									errorString = "该手机号码已注册";
									break;
								case 103266:
									errorString = "密码格式有误，请输入6至16位的数字、字母或字符";
									break;
								}
								if (TextUtils.isEmpty(errorString)) {
									msg.obj = jsonobj
											.optString("resultString");
								} else {
									msg.obj = errorString;
								}
								uiHandler.sendMessage(msg);
							} else {
								// Message 21 makes uiHandler start the password login on the main
								// thread.
								uiHandler.sendEmptyMessage(21);
							}
						}
					}
				});
				
			}
		} else if (v.getId() == ResourceUtil.getId(this, "sso_regiter_protocal_tv")) {
			startActivity(new Intent(this, UserProtocolActivity.class));
		}
	}

	/**
	 * Always clears all three labels first, so at most one error is shown at a time; a null view
	 * only clears them.
	 */
	private void showError(TextView view, String text) {
		usernameError.setText("");
		smsCodeError.setText("");
		passwordError.setText("");
		if (view != null) {
			view.setText(text);
			view.setVisibility(View.VISIBLE);
		}
	}
	
	@Override
	protected final void handleLoginResult(JSONObject jsonobj) {
		boolean result = false;
		String errorString = null;
		// A null result is handled as a login failure.
		if (jsonobj == null) {
			Message msg = Message.obtain();
			msg.what = 22;
			msg.obj = new String("登录出错");
			uiHandler.sendMessage(msg);
		} else {
			result = jsonobj.optBoolean("result");
			jsonobj.optInt("errorCode");
			errorString = jsonobj.optString("errorString");
			if (result) {
				tokenProcess.afterLogin(jsonobj);
				uiHandler.sendEmptyMessage(23);
			} else {
				Message msg = Message.obtain();
				msg.what = 22;
				if (!TextUtils.isEmpty(errorString)) {
					msg.obj = errorString;
				} else {
					msg.obj = new String("登录失败");
				}
				uiHandler.sendMessage(msg);
				tokenProcess.afterLogin(jsonobj);
			}
		}
	}

	/**
	 * Chooses where each code's message appears: 102101 and the four network-busy codes get fixed
	 * dialog texts, 103108 and unknown codes show errorString in a dialog, and the rest show it
	 * under the matching field.
	 */
	private void showResultError(int resultCode, String errorString) {
		switch (resultCode) {
		case 102101:
			ErrorDialog err = new ErrorDialog(context, "网络不可用，请稍后重试~");
			err.show();
			break;
		case 102102:
		case 102220:
		case 102221:
		case 102222:
			ErrorDialog errSomeThingWrong = new ErrorDialog(context, "网络忙，请稍后重试~");
			errSomeThingWrong.show();
			break;
		case 103106:
			showError(usernameError, errorString);
			break;
		case 103108:
			ErrorDialog errWrongInput = new ErrorDialog(context, errorString);
			errWrongInput.show();
			break;
		case 103109:
			showError(smsCodeError, errorString);
			break;
		case 103131:
			showError(passwordError, errorString);
			break;
		case 103265:
			showError(usernameError, errorString);
			// Besides the inline error, a valid number is returned to the caller under
			// "ALREADY_REGISTER_USER" with result code 37; the activity is not finished here.
			if (phoneNumber != null && PhoneUtils.isPhoneNumber(phoneNumber)) {
				Intent intent = new Intent();
				intent.putExtra("ALREADY_REGISTER_USER", phoneNumber);
				setResult(37, intent);
			}
			break;
		case 103266:
			showError(passwordError, errorString);
			break;
		default:
			ErrorDialog errOther = new ErrorDialog(context, errorString);
			errOther.show();
			break;
		}
	}

	// logs the newly registered user in with phone number and password
	private void loginWithPassword() {
		// Checks again the values captured at the register click before requesting a token; an
		// empty password gets its own message instead of the format message.
		if (TextUtils.isEmpty(phoneNumber)) {
			showError(usernameError, "请输入正确的手机号码");
			return;
		}
		if (!PhoneUtils.isPhoneNumber(phoneNumber)) {
			showError(usernameError, "请输入正确的手机号码");
			return;
		}
		if (TextUtils.isEmpty(password)) {
			showError(passwordError, "请输入登录密码");
		} else {
			if (authnHelper != null) {
				showLoading();
				authnHelper.getAccessTokenByCondition(appId, appKey, AuthnHelper.TYPE_PASSWORD,
						phoneNumber, password, new TokenListener() {

							@Override
							public void onGetTokenComplete(
									JSONObject jsonobj) {
								if (jsonobj == null) {
									Message msg = Message.obtain();
									msg.what = 22;
									msg.obj = new String("登录失败");
									uiHandler.sendMessage(msg);
								} else {
									// Only resultCode 102000 with a non-empty token counts as
									// success; every other outcome posts 22, which shows a dialog
									// and finishes the activity.
									int response = jsonobj.optInt("resultCode", -1);
									if (response != 102000) {
										Message msg = Message.obtain();
										msg.what = 22;
										msg.obj = jsonobj.optString("resultString");
										uiHandler.sendMessage(msg);
									} else {
										String token = jsonobj.optString("token", null);
										if (TextUtils.isEmpty(token)) {
											Message msg = Message.obtain();
											msg.what = 22;
											msg.obj = new String("token为空");
											uiHandler.sendMessage(msg);
										} else {
											new TokenLoginThread(RegisterActivity.this, token).start();
										}
									}
								}
							}
						});
			}
		}
	}
	
	/**
	 * Bound to the main looper and ignores messages once the activity is finishing. Codes: 17
	 * tick, 18 countdown end, 19 SMS failure, 20 registration failure, 21 registration success, 22
	 * login failure, 23 login success.
	 */
	Handler uiHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public final void handleMessage(Message msg) {
			if (RegisterActivity.this == null
					|| RegisterActivity.this.isFinishing()) {
				return;
			}
			switch (msg.what) {
			case 17:
				// Shows the current value before decrementing, so the first tick after a request
				// shows 60.
				getSmsButton.setText(countdown + "秒后重新获取");
				countdown--;
				getSmsButton.setEnabled(false);
				break;
			case 18:
				if (countdownTimer != null) {
					countdownTimer.cancel();
					countdownTimer = null;
				}
				countdown = maxCountdown;
				getSmsButton.setText("获取验证码");
				
				// Re-enabled only if the phone field still has text, matching the rule in
				// afterTextChanged.
				if (phoneFilled) {
					getSmsButton.setEnabled(true);
				}
				break;
			case 19:
				if (msg.obj != null) {
					showResultError(msg.arg1, msg.obj.toString());
				}
				break;
			case 20:
				hideLoading();
				if (msg.obj != null) {
					showResultError(msg.arg1, msg.obj.toString());
				}
				break;
			case 21:
				showError(null, "");
				loginWithPassword();
				break;
			case 22:
				hideLoading();
				if (msg.obj != null) {
					// The dialog is shown and the activity is finished at once, whatever the
					// reason for the failure.
					new ErrorDialog(context, msg.obj.toString()).show();
				}
				RegisterActivity.this.finish();
				break;
			case 23:
				hideLoading();
				RegisterActivity.this.setResult(RESULT_OK);
				RegisterActivity.this.finish();
				break;
			default:
				break;
			}
		}
	};

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Touching any field clears the errors; returning false lets the field handle the touch as
		// usual.
		showError(null, "");
		return false;
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,
			int after) {
		
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
		
	}

	@Override
	public void afterTextChanged(Editable s) {
		// Recomputes all three flags from the live field contents, not just from the field that
		// changed.
		showError(null, "");
		phoneFilled = !TextUtils.isEmpty(usernameEdit.getText());
		smsFilled = !TextUtils.isEmpty(smsCodeEdit.getText());
		passwordFilled = !TextUtils.isEmpty(passwordEdit.getText());
		
		// While a countdown runs, countdown differs from maxCountdown, so typing cannot re-enable
		// the button. Example: at 42 seconds left it stays disabled until message 18 resets the
		// count.
		if (phoneFilled && countdown == maxCountdown) {
			getSmsButton.setEnabled(true);
		} else {
			getSmsButton.setEnabled(false);
		}
		
		// Registration needs all three fields non-empty; formats are checked only when the button
		// is clicked.
		if (phoneFilled && smsFilled && passwordFilled) {
			registerButton.setEnabled(true);
		} else {
			registerButton.setEnabled(false);
		}
	}

}
