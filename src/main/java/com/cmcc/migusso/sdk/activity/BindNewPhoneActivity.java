/*
 * Lets the user replace the account's bound phone number in two steps: request an SMS code for the
 * entered number, then submit that number, the code and the old number taken from the intent.
 * createContentView builds the views in code. bindListeners then adds text watchers that enable
 * the confirm button only while both fields are non-empty. Neither network callback touches views;
 * each posts numbered messages to a main-looper Handler, which updates the countdown, the error
 * labels and the dialogs. A daemon Timer drives the resend countdown by posting one message per
 * second, and onDestroy cancels it.
 */
package com.cmcc.migusso.sdk.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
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

public class BindNewPhoneActivity extends BaseActivity {

	/**
	 * 标题栏
	 */
	private TitleBar titleBar;

	/**
	 * 手机号输入框
	 */
	private ClearEditText phoneEdit;

	/**
	 * 验证码输入框
	 */
	private ClearEditText codeEdit;

	/**
	 * 确定按钮
	 */
	private CircleButton confirmButton;

	/**
	 * 获取验证码按钮<br>
	 * 初始显示为 获取验证码<br>
	 * 倒计时中显示为 N秒后重新获取
	 */
	private StrokeCircleButton getCodeButton;

	/**
	 * 电话错误提示
	 */
	private TextView phoneErrorText;

	/**
	 * 验证码错误提示
	 */
	private TextView codeErrorText;

	/**
	 * 其他错误提示（如网络异常）
	 */
	private TextView errorText;

	/**
	 * The number the account is bound to now, read from the "oldmsisdn" extra in initData and sent
	 * unchanged with the bind request.
	 */
	private String oldPhone;

	/**
	 * Overwritten from the phone field on every button click, so the success dialog and the result
	 * extra carry the number from the last confirm.
	 */
	private String newPhone;

	private String appId;

	private String appKey;

	/**
	 * Created in initData; both onClick branches skip their request without any message while it
	 * is null.
	 */
	private AuthnHelper authnHelper;
	/**
	 * 手机号是否已填写
	 */
	private boolean phoneFilled = false;

	/**
	 * 验证码是否已填写
	 */
	private boolean codeFilled = false;

	/**
	 * 倒计时秒数
	 */
	private int countdownSeconds = 60;

	/**
	 * The timer thread reads remainingSeconds to choose between messages 17 and 18, while only the
	 * handler on the main thread changes it.
	 */
	Timer countdownTimer;

	/**
	 * Starts at countdownSeconds and is restored to it by message 18; message 17 compares against
	 * countdownSeconds to detect the first tick.
	 */
	int remainingSeconds = countdownSeconds;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancelling stops further ticks once the screen is gone; messages already queued are
		// dropped by the isFinishing check in the handler.
		if (countdownTimer != null) {
			countdownTimer.cancel();
			countdownTimer = null;
		}
	}

	@Override
	protected void initData() {
		appId = MiguUI.getInstance().getAppid();

		//检查鉴权信息
		setAppId(appId);

		appKey = MiguUI.getInstance().getAppkey();
		authnHelper = new AuthnHelper(this);
		// 获取界面主题色
		if (useThemeColor) {
			themeColor = MiguUI.getInstance().getThemeColor();
		}
		// May be null when the extra is absent; it is passed as it is to bindNewPhone.
		oldPhone = getIntent().getStringExtra("oldmsisdn");
	}

	@Override
	protected void initViews() {

	}

	/**
	 * Relies on createContentView having run first, since every view field dereferenced here is
	 * created there.
	 */
	@Override
	protected void bindListeners() {
		titleBar.setOnBackClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		phoneEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				// Only emptiness is tracked here; format and length are checked on click, so the
				// button can be enabled for a number that will still be rejected.
				if (TextUtils.isEmpty(editable.toString())) {
					phoneFilled = false;
				} else {
					phoneFilled = true;
				}
				if (phoneFilled && codeFilled) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}

			}
		});
		codeEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable editable) {
				if (TextUtils.isEmpty(editable.toString())) {
					codeFilled = false;
				} else {
					codeFilled = true;
				}
				if (phoneFilled && codeFilled) {
					confirmButton.setEnabled(true);
				} else {
					confirmButton.setEnabled(false);
				}
			}
		});
		// The activity itself handles both clicks; onClick tells the buttons apart by the ids set
		// in createContentView.
		getCodeButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int viewId = v.getId();
		switch (viewId) {
			// 获取验证码按钮
			case R.id.get_code:
				// Clears all three labels before validating, so an old error never stays next to a
				// new one.
				showError(null, "");
				newPhone = phoneEdit.getText().toString();
				// Empty and malformed numbers show the same text under the phone field and send no
				// request.
				if (PhoneUtils.isEmpty(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
				} else if (!PhoneUtils.isPhoneNumber(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
				} else {
					if (authnHelper != null) {
						// Only 102000 starts the countdown (17 every second, then 18). Every other
						// outcome posts 18, which resets the button so the user can retry. That
						// includes a null result, or a missing resultCode, where optInt gives 0.
						authnHelper.getSmsCode(appId, appKey, newPhone, "6",
								new TokenListener() {

									@Override
									public void onGetTokenComplete(JSONObject result) {
										if (result == null) {
											Message msg = Message.obtain();
											msg.what = 18;
											msg.obj = result;
											handler.sendMessage(msg);
											return;
										}
										// optInt defaults to 0 here, unlike the bind path, which
										// uses -1.
										int resultCode = result.optInt("resultCode");
										switch (resultCode) {

											case 102000:
												// ticks once a second until the countdown is used up, then resets the button
												if (countdownTimer != null) {
													// Cancelling a timer left from an earlier request
													// keeps two timers from ticking at once and
													// decrementing the count twice per second.
													countdownTimer.cancel();
												}
												// The reply can arrive after the screen has begun
												// closing; returning then avoids starting a timer
												// that onDestroy, possibly already run, would never
												// cancel.
												if (isFinishing()) {
													return;
												}
												// Timer(true) runs on a daemon thread, and the zero
												// delay makes the first tick, which shows the full
												// count, immediate.
												countdownTimer = new Timer(true);
												countdownTimer.schedule(new TimerTask() {
													@Override
													public void run() {
														// Worked example with 60 seconds: ticks display 60
														// down to 1, each one decrementing; the 61st tick
														// sees 0 and posts 18, which cancels the timer and
														// restores the button.
														handler.sendEmptyMessage(remainingSeconds > 0 ? 17 : 18);
													}
												}, 0, 1000);
												break;
											default:
												// Message 19 carries the code in arg1 so the handler
												// can pick the label for the text in obj. The 18
												// sent after it re-enables the button, and because
												// 18 clears no label, the error stays visible.
												Message errorMsg = Message.obtain();
												errorMsg.what = 19;
												errorMsg.arg1 = resultCode;
												errorMsg.obj = getResultMessage(resultCode, result);
												handler.sendMessage(errorMsg);
												Message resetMsg = Message.obtain();
												resetMsg.what = 18;
												resetMsg.obj = result;
												handler.sendMessage(resetMsg);
												break;
										}
									}
								});
					}
				}
				break;
			// 手机号绑定确定按钮
			case R.id.confirm_phone_bind:
				showError(null, "");
				newPhone = phoneEdit.getText().toString();
				String code = codeEdit.getText().toString();

				if (PhoneUtils.isEmpty(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
				} else if (!PhoneUtils.isPhoneNumber(newPhone)) {
					showError(phoneErrorText, "请输入正确的手机号码");
				} else if (TextUtils.isEmpty(code)) {
					showError(codeErrorText,"请输入正确的短信验证码");
				} else if (!TextUtils.isEmpty(code) && code.length() < 6) {
					showError(codeErrorText, "请输入正确的短信验证码");
					codeEdit.requestFocus();
				} else {
					if (authnHelper != null) {
						// The loading indicator stays up until the handler receives any message,
						// because handleMessage hides it first for every message.
						showLoading();
						authnHelper.bindNewPhone(appId, appKey, oldPhone, newPhone,
								code, new TokenListener() {

									@Override
									public void onGetTokenComplete(JSONObject result) {
										// A null reply becomes message 22 with no text, so only
										// the failure dialog appears.
										if (result == null) {
											Message msg = Message.obtain();
											msg.what = 22;
											handler.sendMessage(msg);
											return;
										}

										// With the -1 default, a reply lacking resultCode goes to
										// message 21 and shows the server's resultString.
										int resulCode = result.optInt("resultCode", -1);
										switch (resulCode) {
											// These four codes open the failure dialog through
											// message 22 and also put the server's resultString in
											// the general label, since getResultMessage has no
											// fixed text for them.
											case 102220:
											case 102221:
											case 102222:
											case 102102:
												Message msg1 = Message.obtain();
												msg1.what = 22;
												msg1.obj = getResultMessage(resulCode, result);
												handler.sendMessage(msg1);
												break;
											default:
												// Only 102000 reports success and returns the new
												// number; every other code is shown, through message
												// 21, under the field its code maps to.
												if (resulCode == 102000) {
													// 已成功绑定
													Message msg2 = Message.obtain();
													msg2.what = 20;
													handler.sendMessage(msg2);
												} else {
													Message msg3 = Message.obtain();
													msg3.what = 21;
													msg3.arg1 = resulCode;
													String resultMessage = getResultMessage(resulCode, result);
													msg3.obj = resultMessage;
													handler.sendMessage(msg3);
												}
										}
									}
								});
					}
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Bound to the main looper, so views change only on the main thread whichever thread posted,
	 * whether a request callback or the timer.
	 */
	Handler handler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(Message msg) {
			// Messages arriving while the screen is finishing are dropped, so no dialog or label
			// is touched after finish.
			if (BindNewPhoneActivity.this == null
					|| BindNewPhoneActivity.this.isFinishing()) {
				return;
			}
			int what = msg.what;
			// hideLoading runs for every message, countdown ticks included.
			hideLoading();
			switch (what) {
				// 1. 获取验证码有误
				case 19:
					// Routing by arg1: 103103, 103106, 103142 and 103265 go to the phone label,
					// 103108 and 103109 to the code label, and anything else to the general label;
					// message 21 routes the same way.
					if (msg.obj != null) {
						switch (msg.arg1) {
							case 103103:
								showError(phoneErrorText, msg.obj.toString());
								break;
							case 103106:
								showError(phoneErrorText, msg.obj.toString());
								break;
							case 103108:
							case 103109:
								showError(codeErrorText, msg.obj.toString());
								break;
							case 103142:
							case 103265:
								showError(phoneErrorText, msg.obj.toString());
								break;
							default:
								showError(errorText, msg.obj.toString());
								break;
						}
					}

					break;
				// 2. 成功获取验证码
				case 17:
					// Equality holds only on the first tick of a countdown, so the "code sent"
					// bubble appears once per request.
					if (remainingSeconds == countdownSeconds) {
						new HintBubble(context, "验证码已发送至您的手机，请注意查收").showAt(phoneErrorText.getTop());
					}
					getCodeButton.setText(remainingSeconds + "秒后重新获取");
					// The text is set before decrementing, so the button shows 60 first and 1
					// last.
					remainingSeconds--;
					getCodeButton.setEnabled(false);
					break;
				// 3. 短信验证码可重新获取
				case 18:
					if (countdownTimer != null) {
						countdownTimer.cancel();
						countdownTimer = null;
					}
					// Resetting the count here lets the next successful request start a full
					// countdown again.
					remainingSeconds = countdownSeconds;
					getCodeButton.setText("获取验证码");
					getCodeButton.setEnabled(true);
					break;
				// 4. 手机绑定成功
				case 20:
					// 0、将新手机号码作为结果返回
					// 1、弹出提示框通知用户今后使用新手机号码登录
					Intent intent = new Intent();
					intent.putExtra("newbindphone", newPhone);
					// -1 is Activity.RESULT_OK, and the caller finds the new number in the
					// "newbindphone" extra; the screen itself stays open behind the dialog.
					BindNewPhoneActivity.this.setResult(-1, intent);
					CommonReminderDialog dialog = new CommonReminderDialog(
							BindNewPhoneActivity.this.context, "手机绑定成功", "手机号" + newPhone
							+ "已绑定您的咪咕账号，今后请使用该手机号登录。");
					dialog.show();
					break;
				// 5、手机绑定失败，按错误码显示提示
				case 21:
					if (msg.obj != null) {
						switch (msg.arg1) {
							case 103103:
								showError(phoneErrorText, msg.obj.toString());
								break;
							case 103106:
								showError(phoneErrorText, msg.obj.toString());
								break;
							case 103108:
							case 103109:
								showError(codeErrorText, msg.obj.toString());
								break;
							case 103142:
							case 103265:
								showError(phoneErrorText, msg.obj.toString());
								break;
							default:
								showError(errorText, msg.obj.toString());
								break;
						}
					}
					break;
				// 6.手机号码绑定失败,网络异常
				case 22:
					// 0 is Activity.RESULT_CANCELED: the bind failed, so no new number is returned.
					BindNewPhoneActivity.this.setResult(0);
					CommonReminderDialog reminderDialog = new CommonReminderDialog(
							BindNewPhoneActivity.this.context, "手机绑定失败", "网络忙，请稍后再试~");
					reminderDialog.show();
					// obj is set only for the four bind codes routed here; a null reply leaves the
					// labels as they were cleared at click time.
					if (msg.obj != null) {
						showError(errorText, msg.obj.toString());
					}
					break;
			}
		}
	};

	/**
	 * Five known codes get fixed texts; any other code takes resultString from the reply, which
	 * optString turns into "" when absent, so the result is null only for an unknown code with a
	 * null reply.
	 */
	static String getResultMessage(int resultCode,JSONObject result){
		String message = null;
		switch (resultCode) {
			case 103103:
				message = "手机号码未注册";
				break;
			case 103106:
				message = "请输入正确的手机号码";
				break;
			case 103108:
			case 103109:
				message = "请输入正确的短信验证码";
				break;
			case 103142:
			case 103265:
				message = "该手机号码已被其他用户绑定";
				break;
			default:
				if (result != null) {
					message = result.optString("resultString");
				}
				break;
		}
		return message;
	}


	/**
	 * 统一显示错误提示
	 *
	 * @param errorText 显示提示的控件，为 null 时只清空所有提示
	 * @param message 提示内容
	 */
	private void showError(TextView errorText, String message) {
		// 先清空，再显示
		this.errorText.setText("");
		// The parameter shadows the errorText field, which is why the general label is reached
		// through this.
		phoneErrorText.setText("");
		codeErrorText.setText("");
		// Passing null leaves all three labels empty.
		if (errorText != null) {
			errorText.setText(message);
		}
	}

	@Override
	protected View createContentView() {
		// Builds the whole screen in code, without a layout resource; the view fields assigned
		// here are what bindListeners and onClick use.
		LinearLayout root = new LinearLayout(context);
		root.setBackgroundColor(Color.WHITE);
		ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		root.setLayoutParams(params);
		root.setOrientation(LinearLayout.VERTICAL);

		//标题栏
		titleBar = new TitleBar(context);
		LinearLayout.LayoutParams titleBL = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 40));
		titleBar.setLayoutParams(titleBL);
		titleBar.setTitle("更改绑定手机");
		titleBar.showLeftButton();
		titleBar.hideRightButton();
		//顶部提示
		TextView tipsText = new TextView(context);
		LinearLayout.LayoutParams linearParams1 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams1.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 15), 0, 0);
		tipsText.setLayoutParams(linearParams1);
		tipsText.setText("更换手机后，下次登录请使用新手机号码登录");
		tipsText.setTextSize(14);
		tipsText.setPadding(0, 0, 0, 0);
		tipsText.setTextColor(0xff727272);

		//输入手机号码
		phoneEdit = new ClearEditText(context,themeColor);
		LinearLayout.LayoutParams linearParams2 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams2.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 25), DensityUtils.dip2px(context, 17), 0);
		phoneEdit.setLayoutParams(linearParams2);
		phoneEdit.setHint("请先输入手机号码，再点击获取验证码");
		// Caps input at 11 numeric characters; the full format check is PhoneUtils.isPhoneNumber,
		// run on click.
		phoneEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
		phoneEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		phoneEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		phoneEdit.setTextSize(15);

		//输入手机号码错误提示
		phoneErrorText = new TextView(context);
		LinearLayout.LayoutParams linearParams3 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams3.setMargins(DensityUtils.dip2px(context, 17), 0, 0, 0);
		phoneErrorText.setLayoutParams(linearParams3);
		phoneErrorText.setTextSize(12);
		phoneErrorText.setTextColor(Color.RED);
		phoneErrorText.setVisibility(View.VISIBLE);

		//输入验证码
		RelativeLayout codelayout = new RelativeLayout(context);
		LinearLayout.LayoutParams linearParams4 = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 33));
		linearParams4.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 10), DensityUtils.dip2px(context, 17), 0);
		codelayout.setLayoutParams(linearParams4);

			codeEdit = new ClearEditText(context,themeColor);
		RelativeLayout.LayoutParams linearParams5 = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 150), ViewGroup.LayoutParams.WRAP_CONTENT);
		linearParams5.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		codeEdit.setLayoutParams(linearParams5);
		codeEdit.setHint("请输入验证码");
		codeEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
		codeEdit.setFilters(new InputFilter[]{new InputFilter.LengthFilter(6)});
		codeEdit.setHintTextColor(Color.parseColor("#a4a4a4"));
		codeEdit.setTextSize(15);
		codelayout.addView(codeEdit);

		//获取验证码
		getCodeButton = new StrokeCircleButton(context,themeColor);
		// onClick switches on this id; without it a click would fall to the default case and do
		// nothing.
		getCodeButton.setId(R.id.get_code);
		RelativeLayout.LayoutParams btParams = new RelativeLayout.LayoutParams(
				DensityUtils.dip2px(context, 150), DensityUtils.dip2px(context, 33));
		btParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		getCodeButton.setLayoutParams(btParams);
		getCodeButton.setText("获取验证码");
		getCodeButton.setGravity(Gravity.CENTER);
		getCodeButton.setTextSize(15);
		codelayout.addView(getCodeButton);

		//短信验证码错误提示
		codeErrorText = new TextView(context);
		LinearLayout.LayoutParams codeErrorParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		codeErrorParams.setMargins(DensityUtils.dip2px(context, 17), 0, 0, 0);
		codeErrorText.setLayoutParams(codeErrorParams);
		codeErrorText.setTextSize(12);
		codeErrorText.setTextColor(Color.RED);
		codeErrorText.setVisibility(View.VISIBLE);

		//网络异常等等
		errorText = new TextView(context);
		LinearLayout.LayoutParams errorParams = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		errorParams.setMargins(DensityUtils.dip2px(context, 17), DensityUtils.dip2px(context, 30), DensityUtils.dip2px(context, 17), 0);
		errorText.setLayoutParams(errorParams);
		errorText.setTextSize(12);
		errorText.setTextColor(Color.RED);
		errorText.setGravity(Gravity.CENTER);

		//确定按钮
		confirmButton = new CircleButton(context,themeColor);
		// Same as the get-code button: this id selects the bind branch in onClick.
		confirmButton.setId(R.id.confirm_phone_bind);
		LinearLayout.LayoutParams lpButton = new LinearLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT, DensityUtils.dip2px(context, 45));
		lpButton.setMargins(DensityUtils.dip2px(context, 17), 0, DensityUtils.dip2px(context, 17), 0);
		confirmButton.setLayoutParams(lpButton);
		confirmButton.setTextSize(18);
		// Stays disabled until both fields hold text, as the two watchers enforce.
		confirmButton.setEnabled(false);
		confirmButton.setText("确定");

		root.addView(titleBar);
		root.addView(tipsText);
		root.addView(phoneEdit);
		root.addView(phoneErrorText);
		root.addView(codelayout);

		root.addView(codeErrorText);
		root.addView(errorText);
		root.addView(confirmButton);

		// Making the root focusable in touch mode lets the container hold focus itself rather than
		// one of the input fields.
		root.setFocusable(true);
		root.setFocusableInTouchMode(true);

		return root;
	}

}
