/*
 * Runs the sign-up page, which shows one of two panels chosen by the network type that
 * NetworkHelper reports: an SMS panel that opens a message composer to smsNumber, or a form for
 * name, password and a picture verification code. Network type 0 brings up the form, and types 1
 * to 3 bring up the SMS panel. On the form, local checks run first, and then requesters send work
 * to the server and report back through the RequestHandler, AccountHandler and VerifyHandler
 * instances held in fields. A successful registration leaves the encoded name and plain password
 * in static fields and in the extras passed to WLanSetMySecurity. The nested static listeners and
 * handlers each keep a reference to this activity and reach its package-private views directly.
 */
package com.obletec.bplusc.layout;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.InputType;
import android.util.Base64;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkHelper;
import com.obletec.bplusc.login.PasswordEncryptor;
import com.obletec.bplusc.presenter.RegisterRequester;
import com.obletec.bplusc.presenter.UserNameCheckRequester;
import com.obletec.bplusc.presenter.VerifyCodeRequester;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.MaskingImageView;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * wlan注册页
 */
public class WLanRegister extends CMActivity implements
		android.view.View.OnClickListener, android.view.View.OnTouchListener {

	/**
	 * Set by onTouch whenever the name, password or code field is touched, and cleared by the next
	 * back-key release, which it lets through to the default handling once.
	 */
	private boolean touchFlag;

	/** 请求注册 */
	private Handler requestHandler = new RequestHandler(this);
	/** 账户Hanlder处理 */
	Handler accountHandler = new AccountHandler(this);
	/** 验证码 */
	private Handler verifyHandler = new VerifyHandler(this);
	EditText usernameEdit = null;
	/** 密码 */
	EditText passwordEdit = null;
	/** 验证码 */
	EditText verifyCodeEdit = null;
	private TextView sendPresentationText = null;
	TextView errorText = null;
	private TextView passwordText = null;
	private TextView agreementText = null;
	private TextView phoneRegisterLink = null;
	private CheckBox passwordCheckBox, agreementCheckBox;
	TextView verifyErrorText = null;
	Button registerButton = null;
	private Button sendPasswordButton = null;
	Dialog progressDialog = null;
	private Button backButton = null;
	/** 注册方式 */
	private final String registerType = "5";
	/** 设置验证码返回刷新 */
	ImageView verifyCodeImage = null;
	/** 本机号码 */
	LinearLayout phoneNumberLayout;
	private LinearLayout notPhoneNumberLayout;
	Context activity;
	/**
	 * Network type read once in onCreate; back handling compares it with 1, 2 and 3, and the send
	 * button treats any value other than 1 as needing the charge warning.
	 */
	private int registerMode;
	private RelativeLayout usernameLayout;
	private RelativeLayout passwordTextLayout;
	private LinearLayout passwordVisibilityLayout;
	private RelativeLayout verificationCodeLayout;
	private LinearLayout errorLayout;

	String logTag = "WLanRegister";

	private int status = 0;
	/** 短信号码 */
	String smsNumber;

	/**
	 * The back key is handled only on release; the press (ACTION_DOWN) falls through to the final
	 * return true and is consumed without reaching super.
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
			if (event.getAction() == KeyEvent.ACTION_UP) {
				// Right after a field was touched, this one back release goes to the default
				// handling instead of changing panels or closing.
				if (touchFlag) {
					touchFlag = false;
					return super.dispatchKeyEvent(event);
				}
				// Phone panel hidden means the form is showing; with mode 1, 2 or 3 the back key
				// returns to the SMS panel instead of closing, and any other mode finishes the
				// page.
				if (phoneNumberLayout.getVisibility() == View.GONE) {

					if (registerMode == 1) {
						showRegisterStatus();
						return true;
					}
					if (registerMode == 2
							|| registerMode == 3) {
						showRegisterStatus();
						return true;
					}
				}
				finish();
			}
		} else {
			return super.dispatchKeyEvent(event);
		}
		return true;
	}

	/**
	 * One listener serves every clickable view registered in onCreate, told apart by view id.
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.secondary_title_back_button :
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				if (imm.isActive()) {
					imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),
							0);
				}
				// Same panel rule as the back key: on the form with mode 1 to 3 the SMS panel
				// comes back, otherwise the page closes.
				if (phoneNumberLayout.getVisibility() == View.GONE) {
	
					if (registerMode == 1) {
						showRegisterStatus();
						break;
					}
					if (registerMode == 2
							|| registerMode == 3) {
						showRegisterStatus();
						break;
					}
				}
				finish();
				break;
			case R.id.register_sendpwdbutton :
				// Modes other than 1 show a charge confirmation first, and only its positive
				// button opens the composer; mode 1 opens it at once.
				if (registerMode != 1) {
					ConfirmDialog confirmDialog = new ConfirmDialog(this, 2);
					confirmDialog.setTitleText(R.string.sms_charge_title);
					confirmDialog.setMessage(R.string.sms_charge_message);
					confirmDialog.setPositiveButton(R.string.sms_charge_confirm,
							new ChargeConfirmListener(this, confirmDialog));
					confirmDialog.setNegativeButton(R.string.sms_charge_cancel,
							new ChargeCancelListener(this, confirmDialog));
					confirmDialog.show();
				} else {
					sendSmsTo(smsNumber);
				}
				break;
			case R.id.not_phonenumber_register_link :
				resetForm();
				break;

			// The dialog shown here is closed by VerifyHandler when the new picture, or the
			// failure, arrives.
			case R.id.verification_code_imageview :
				showRegisteringDialog();
				requestVerifyCode();
				break;
			case R.id.agreement_text :
				Intent intent = new Intent(this, RegisterAgreePage.class);
				startActivity(intent);
				break;
			case R.id.immediately_register :
				doRegister();
				break;
			default :
				break;
		}
	}

	/**
	 * Re-reads the network type each time rather than using registerMode, so the panel follows the
	 * current network: type 0 resets to the form, types 1 to 3 fill the SMS prompt with smsNumber
	 * and show the phone panel. Uses the activity field, so it must run after onCreate assigns it.
	 */
	private void showRegisterStatus() {
		NetworkHelper.init(this);
		int currentNetworkType = NetworkHelper
				.getNetworkType();
		switch (currentNetworkType) {
		case 0:
			resetForm();
			break;
		case 1:
			String presentationText = String.format(activity
					.getString(R.string.register_mobile_sendpresentationtext),
					smsNumber);
			sendPresentationText.setText(presentationText);
			break;
		case 2:
		case 3:
			String unionText = activity
					.getString(R.string.register_unicon_ctmobile_sendpresentationtext);
			sendPresentationText.setText(String.format(unionText,
					smsNumber));
			break;
		// Any other type leaves the prompt text as it was, but the block below still switches to
		// the phone panel because the type is not 0.
		default:
			break;
		}

		// Hides every form row and the register button so that only the SMS prompt and the link
		// back to the form remain.
		if (currentNetworkType != 0) {
				phoneNumberLayout.setVisibility(View.VISIBLE);
				notPhoneNumberLayout.setVisibility(View.VISIBLE);
				usernameLayout.setVisibility(View.GONE);
				passwordTextLayout.setVisibility(View.GONE);
				passwordVisibilityLayout.setVisibility(View.GONE);
				verificationCodeLayout.setVisibility(View.GONE);
				errorLayout.setVisibility(View.GONE);
				registerButton.setVisibility(View.GONE);
				verifyCodeImage.setBackgroundColor(getResources().getColor(
						R.color.background_color_oct));
		} 
	}

	/**
	 * 关闭注册中dialog
	 */
	static void dismissProgressDialog(WLanRegister register) {
		// Clearing the field after dismissing makes a second call a no-op, which matters because
		// both RequestHandler and VerifyHandler call this.
		if (register.progressDialog != null) {
			register.progressDialog.dismiss();
			register.progressDialog = null;
		}
	}

	/**
	 * 校验用户名并请求检查账户
	 */
	static void checkAccountName(WLanRegister register, String accountName) {
		// Checks run in order (empty, format, network) and stop at the first failure; only a name
		// that passes all three is sent, and AccountHandler shows the server's answer.
		if (accountName == null || "".equals(accountName)) {
			register.errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			register.errorText.setText(R.string.register_name_null);
			register.usernameEdit.setFocusable(true);
			return;
		}

		if (!register.checkUserName(accountName)) {
			register.usernameEdit.setFocusable(true);
			return;
		}

		// Error code "-2" is the same text RequestHandler shows for a "-2" server status.
		if (!NetworkChecker.getInstance(register).isNetworkAvailable()) {
			Toast.makeText(register, ErrorMessages.getMessage("-2"),
					Toast.LENGTH_SHORT).show();
			return;
		}

		Bundle args = new Bundle();
		args.putString("accountName", accountName);
		UserNameCheckRequester requester = new UserNameCheckRequester(
				register, register.accountHandler);
		requester.sendRequest(args);
	}

	/**
	 * 校验用户名
	 * 
	 * @param userName
	 *            要校验的用户名
	 * @return 校验结果
	 */
	final boolean checkUserName(String userName) {
		// Rules, in order: at least 5 chars, not all digits, and only CJK chars U+4E00–U+9FA5,
		// ASCII letters, digits, '_', '.' and '@'. For example "abc12" passes, "12345" fails the
		// digit rule, and "ab cd1" fails on the space. Only the first failing rule's message is
		// shown, and a pass leaves errorText untouched.
		boolean retValue = true;
		if (userName.length() < 5) {
			retValue = false;
			errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			errorText.setText(R.string.register_username_counterror);
		} else {
			// With matches() this tests the whole string, so a name of 5 or more chars that is
			// made only of digits is refused.
			Pattern pattern = Pattern.compile("[0-9]*");
			Matcher m = pattern.matcher(userName);
			if (m.matches()) {
				retValue = false;
				errorText.setTextColor(ThemeResources
						.getColor(R.color.Unite_Red_Text));
				errorText.setText(R.string.register_username_numbererror);
			} else {
				// Without UNICODE_CHARACTER_CLASS, \w covers only [a-zA-Z0-9_], so accented Latin
				// letters are refused.
				pattern = Pattern.compile("[\\u4E00-\\u9FA5\\w._@]*");
				m = pattern.matcher(userName);
				if (!m.matches()) {
					retValue = false;
					errorText.setTextColor(ThemeResources
							.getColor(R.color.Unite_Red_Text));
					errorText.setText(R.string.register_username_text_hint);
				}
			}
		}
		return retValue;
	}

	/**
	 * 恢复初始状态
	 */
	private void resetForm() {
		// Asks for a fresh verification picture without a progress dialog, then shows only the
		// form rows and clears every field and the error text.
		requestVerifyCode();
		phoneNumberLayout .setVisibility(View.GONE);
		notPhoneNumberLayout .setVisibility(View.GONE);
		usernameLayout.setVisibility(View.VISIBLE);
		passwordTextLayout.setVisibility(View.VISIBLE);
		passwordVisibilityLayout.setVisibility(View.VISIBLE);
		verificationCodeLayout.setVisibility(View.VISIBLE);
		errorLayout.setVisibility(View.VISIBLE);
		registerButton.setVisibility(View.VISIBLE);
		usernameEdit.setText("");
		usernameEdit.setFocusable(true);
		passwordEdit.setText("");
		verifyCodeEdit.setText("");
		errorText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Red_Text));
		errorText.setText("");
		verifyCodeImage.setBackgroundResource(R.drawable.verification_code_refresh);
	}

	/**
	 * Opens the user's SMS app addressed to num; the user still has to send the message, and if no
	 * app handles smsto: nothing happens.
	 */
	final void sendSmsTo(String num) {
		Uri uri = Uri.parse("smsto:" + num);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		try {
			startActivity(intent);
		} catch (android.content.ActivityNotFoundException e) {
			// 没有可处理短信的应用
		}
	}

	/**
	 * Plain password of the last submitted form, stored here so RequestHandler can pass it to
	 * WLanSetMySecurity.
	 */
	public static String password;
	public static String encodedUserName;
	/** The account just registered, which WLanSetMySecurity sets the question for. */
	public static String phoneNumber;

	/**
	 * 注册
	 */
	final void doRegister() {
		// Validation order: name empty, name format, code empty, password empty, password length
		// of at least 4, then network. The first failure sets errorText and returns before
		// anything is sent. Values are trimmed, so "  abc  " counts as "abc".
		String userName = usernameEdit.getText().toString().trim();
		String password = passwordEdit.getText().toString().trim();
		String verificationCode = verifyCodeEdit.getText().toString().trim();

		if (userName == null || "".equalsIgnoreCase(userName)) {
			errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			errorText.setText(R.string.register_name_null);
			usernameEdit.setFocusable(true);
			return;
		}

		if (!checkUserName(userName)) {
			usernameEdit.setFocusable(true);
			return;
		}

		// 验证码不能为空校验
		if (verificationCode == null || "".equalsIgnoreCase(verificationCode)) {
			errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			errorText
					.setText(R.string.server_response_7110);
			verifyCodeEdit.setFocusable(true);
			return;
		}
		// 密码不能为空校验
		if (password == null || "".equalsIgnoreCase(password)) {
			errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			errorText.setText(R.string.wlan_error_message_empty_password);
			passwordEdit.setFocusable(true);
			return;
		}
		// 密码格式校验
		if (password.length() < 4) {
			errorText.setTextColor(ThemeResources
					.getColor(R.color.Unite_Red_Text));
			errorText
					.setText(R.string.wlan_error_message_password_length_less_than_four);
			passwordEdit.setFocusable(true);
			return;
		}

		// The progress dialog appears only once every local check has passed; RequestHandler
		// dismisses it.
		NetworkChecker nc = NetworkChecker
				.getInstance(this);
		if (!nc.isNetworkAvailable()) {
			Toast.makeText(this, ErrorMessages.getMessage("-2"),Toast.LENGTH_SHORT).show();
			return;
		} else {
			showRegisteringDialog();
		}
		
		// UTF-8 is always supported, so the catch is not reached in practice.
		try {
			encodedUserName= URLEncoder.encode(userName, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		// The local password shadows the static field, hence the class-qualified name when storing
		// and encrypting it.
		WLanRegister.password = password;
		String encryptedPassword = PasswordEncryptor.getInstance(this).encrypt(WLanRegister.password);

		Bundle args = new Bundle();
		args.putBoolean("includeResponse", true);
		args.putString("password", encryptedPassword);
		args.putString("verifyCode", verificationCode);
		// The encoded name is sent as an x-obletec-msisdn header map in the bundle, while only the
		// encrypted password and the code go as plain arguments.
		Map<String, String> header = new HashMap<String, String>();
		header.put("x-obletec-msisdn", encodedUserName);
		args.putSerializable("hesders", (Serializable) header);
		RegisterRequester requester = new RegisterRequester(this,requestHandler);
		requester.sendRequest(args);
	}

	/**
	 * 向内容平台请求验证码
	 * 
	 */
	final void requestVerifyCode() {
		// Hides any earlier failure hint so that VerifyHandler shows it again only if this request
		// fails; the account name is left empty.
		verifyErrorText.setVisibility(View.GONE);
		Bundle args = new Bundle();
		args.putString("type", registerType);
		args.putString("accountName", "");
		VerifyCodeRequester requester = new VerifyCodeRequester(
				this, verifyHandler);
		requester.sendRequest(args);
	}

	/**
	 * 显示注册中dialog
	 */
	private void showRegisteringDialog() {
		// Keeps the dialog in progressDialog so that dismissProgressDialog can close it from a
		// handler.
		progressDialog = LoadingDialog.show(
				this, ""
						+ getString(R.string.wlan_registering),
				false, false);
	}

	/**
	 * 初始化控件颜色和背景
	 */
	final void initViews() {
		// Looks up the views and reapplies theme colours and drawables. It runs from onCreate and
		// again from SmsReceiver when the skin changes. Several fields that onCreate later uses
		// (buttons, check boxes, verifyCodeEdit, verifyCodeImage, phoneNumberLayout) are first
		// assigned here.
		TextView hintText = (TextView) findViewById(R.id.not_phonenumber_register);
		hintText.setTextColor(ThemeResources
				.getColor(R.color.gray_text));

		sendPresentationText = (TextView) findViewById(R.id.register_sendpresentationtext);
		sendPresentationText.setTextColor(ThemeResources
				.getColor(R.color.gray_text));

		sendPasswordButton = (Button) findViewById(R.id.register_sendpwdbutton);

		sendPasswordButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.btn_blue_style));

		sendPasswordButton
				.setTextColor(ThemeResources.getColor(R.color.white));

		phoneNumberLayout = (LinearLayout) findViewById(R.id.phone_number_register);
		phoneNumberLayout.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.list_item_bg));

		phoneRegisterLink = (TextView) findViewById(R.id.not_phonenumber_register_link);
		phoneRegisterLink.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.text_link_background));
		phoneRegisterLink.setTextColor(ThemeResources
				.getColor(R.color.Unite_Link_Text));

		hintText = (TextView) findViewById(R.id.username_text);

		hintText.setTextColor(ThemeResources.getColor(R.color.gray));

		hintText = (TextView) findViewById(R.id.user_name_hint);
		hintText.setTextColor(ThemeResources
				.getColor(R.color.gray_text));

		hintText = (TextView) findViewById(R.id.password_hint);
		hintText.setTextColor(ThemeResources.getColor(R.color.gray));

		hintText = (TextView) findViewById(R.id.show_password);
		hintText.setTextColor(ThemeResources
				.getColor(R.color.gray_text));

		hintText = (TextView) findViewById(R.id.verification_code_text);
		hintText.setTextColor(ThemeResources.getColor(R.color.gray));

		hintText = (TextView) findViewById(R.id.verification_hint);
		hintText.setTextColor(ThemeResources
				.getColor(R.color.gray_text));

		hintText = (TextView) findViewById(R.id.agreement_text);
		hintText.setTextColor(ThemeResources
				.getColor(R.color.Unite_Link_Text));
		hintText.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.text_link_background));

		usernameEdit = (EditText) findViewById(R.id.username_edittext);
		usernameEdit.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.settinglist_whole_pressed));
		// Applies equal left and right padding, which replaces the padding that onCreate sets on
		// this field just before calling initViews.
		usernameEdit.setPadding((int) this.getResources().getDimension(
				R.dimen.wlan_login_edittext_padding), 0, (int) this
				.getResources().getDimension(
						R.dimen.wlan_login_edittext_padding), 0);

		passwordText = (TextView) findViewById(R.id.password_text);
		passwordText.setTextColor(ThemeResources.getColor(R.color.gray));

		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		passwordEdit.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.settinglist_whole_pressed));
		passwordEdit.setPadding((int) this.getResources().getDimension(
				R.dimen.wlan_login_edittext_padding), 0, (int) this
				.getResources().getDimension(
						R.dimen.wlan_login_edittext_padding), 0);

		passwordCheckBox = (CheckBox) findViewById(R.id.password_checkbox);
		passwordCheckBox.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.checkbox_style));

		verifyCodeEdit = (EditText) findViewById(R.id.register_verification_code_edittext);
		verifyCodeEdit.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.settinglist_whole_pressed));
		verifyCodeEdit.setPadding((int) this.getResources().getDimension(
				R.dimen.wlan_login_edittext_padding), 0, (int) this
				.getResources().getDimension(
						R.dimen.wlan_login_edittext_padding), 0);

		// The layout must supply a MaskingImageView for this id, or the cast throws.
		verifyCodeImage = (MaskingImageView) findViewById(R.id.verification_code_imageview);
		verifyCodeImage.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.verification_code_refresh));

		agreementCheckBox = (CheckBox) findViewById(R.id.agreement_checkbox);
		agreementCheckBox.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.checkbox_style));

		registerButton = (Button) findViewById(R.id.immediately_register);
		registerButton.setBackgroundDrawable(ThemeResources
				.getDrawable(R.drawable.btn_blue_style));

		registerButton.setTextColor(ThemeResources.getColor(R.color.white));
	}

	// 广播接收，切换皮肤当前页面变换颜色
	private BroadcastReceiver smsReceiver = new SmsReceiver(this);

	/**
	 * The steps depend on each other: activity must be set before showRegisterStatus reads it, and
	 * initViews must run before the listener setup because it assigns registerButton,
	 * sendPasswordButton, verifyCodeEdit and others.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wlan_register);
		// Extra "smsNum" supplies the SMS target; it is null when the starter does not set it.
		activity = this;

		Intent intent = getIntent();
		smsNumber = intent.getStringExtra("smsNum");
		status = 1;

		View bookShelfButton = findViewById(R.id.secondary_title_bookshelf_button);
		bookShelfButton.setVisibility(View.INVISIBLE);
		mTitleTextView.setText(getResources()
				.getString(R.string.user_register));
		backButton = (Button) findViewById(R.id.secondary_title_back_button);
		sendPresentationText = (TextView) findViewById(R.id.register_sendpresentationtext);
		usernameEdit = (EditText) findViewById(R.id.username_edittext);
		usernameEdit.setPadding((int) getResources().getDimension(R.dimen.wlan_username_paddingLeft), 0,
				(int) getResources().getDimension(R.dimen.wlan_registerusername_paddingRight), 0);
		initViews();
		passwordEdit = (EditText) findViewById(R.id.password_edittext);
		agreementText = (TextView) findViewById(R.id.agreement_text);
		verifyErrorText = (TextView) findViewById(R.id.show_erification_code_error);
		errorText = (TextView) findViewById(R.id.register_username_error_text);
		notPhoneNumberLayout = (LinearLayout) findViewById(R.id.not_phonenumber);
		usernameLayout = (RelativeLayout) findViewById(R.id.register_username);
		passwordTextLayout = (RelativeLayout)findViewById(R.id.register_password_text);
		passwordVisibilityLayout = (LinearLayout)findViewById(R.id.register_password_visibility_Layout);
		verificationCodeLayout = (RelativeLayout)findViewById(R.id.register_register_verification_code_text);
		errorLayout = (LinearLayout)findViewById(R.id.register_username_error_Layout);
		/** 检测当前手机所在网络网络 **/
		NetworkHelper.init(this);
		// Stored mode is fixed for the page's lifetime, while showRegisterStatus reads the type
		// again on each call.
		registerMode = NetworkHelper
				.getNetworkType();
		usernameEdit.setOnFocusChangeListener(new FocusChangeListener(this));
		agreementCheckBox.setOnCheckedChangeListener(new AgreementCheckListener(this));
		passwordCheckBox.setOnCheckedChangeListener(new PasswordCheckListener(this));
		passwordText.setText(getString(R.string.wlan_login_password1) + "   "
				+ getString(R.string.wlan_login_password2));
		usernameEdit.setOnTouchListener(this);
		passwordEdit.setOnTouchListener(this);
		passwordEdit.setPressed(false);
		verifyCodeEdit.setOnTouchListener(this);
		registerButton.setOnClickListener(this);
		sendPasswordButton.setOnClickListener(this);
		agreementText.setOnClickListener(this);
		verifyCodeImage.setOnClickListener(this);
		phoneRegisterLink.setOnClickListener(this);
		backButton.setOnClickListener(this);
		// Picks the first panel; with network type 0 this resets the form, which also requests the
		// first verification picture.
		showRegisterStatus();
		IntentFilter skinFilter = new IntentFilter();
		skinFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
		// Despite the field name, the receiver listens for the skin-switch action and recolours
		// the page.
		registerReceiver(smsReceiver, skinFilter);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		status = 0;
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Returning false lets the touch go on to the field, so focus and the keyboard work as usual;
	 * only the flag is recorded.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		touchFlag = true;
		return false;
	}

	/**
	 * Result of the registration: on success the new account goes on to WLanSetMySecurity;
	 * otherwise the server's reason is shown and a fresh code is fetched.
	 */
	static class RequestHandler extends Handler {
		private final WLanRegister register;

		RequestHandler(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void handleMessage(Message msg) {
			// Runs once the registration request completes; the dialog from doRegister is closed
			// whatever the status.
			dismissProgressDialog(register);
			String status = msg.getData().getString("status");
			if ("0".equals(status)) {
				// Status "0" means success: the next page gets the trimmed raw name and the plain
				// password, and this page finishes so that back does not return to it.
				WLanRegister.phoneNumber = WLanRegister.encodedUserName;
				Intent intent = new Intent(register, WLanSetMySecurity.class);
				intent.putExtra("Username", register.usernameEdit.getText().toString().trim());
				intent.putExtra("strPassWord", WLanRegister.password);
				register.startActivity(intent);
				register.finish();
			} else if ("-2".equals(status)) {
				Toast.makeText(register, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
			} else {
				register.errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
				register.errorText.setText(ErrorMessages.getMessage(status));
				// A code is good for one try.
				register.verifyCodeEdit.setText("");
				register.requestVerifyCode();
			}
		}
	}

	/** Result of the user name check. */
	static class AccountHandler extends Handler {
		private final WLanRegister register;

		AccountHandler(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void handleMessage(Message msg) {
			// "0" means the name is free and is shown in gray; any other status shows the server's
			// message in red.
			String status = msg.getData().getString("status");
			if ("0".equals(status)) {
				register.errorText.setTextColor(ThemeResources.getColor(R.color.gray_text));
				register.errorText.setText(R.string.reader_account_register_name_free);
			} else {
				register.errorText.setTextColor(ThemeResources.getColor(R.color.Unite_Red_Text));
				register.errorText.setText(ErrorMessages.getMessage(status));
			}
		}
	}

	/** The verification code picture (Base64 PNG), or the hint to tap for another. */
	static class VerifyHandler extends Handler {
		private final WLanRegister register;

		VerifyHandler(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void handleMessage(Message msg) {
			dismissProgressDialog(register);
			Bitmap picture = null;
			ResponseTree tree = (ResponseTree) msg.obj;
			// Needs status "0" and a tree; only the first image node is used, and its text is read
			// as Base64.
			if ("0".equals(msg.getData().getString("status")) && tree != null) {
				ArrayList<ResponseNode> image = tree.getNodes("Response.GetVerifyCodeRsp.image");
				if (!image.isEmpty()) {
					byte[] png = Base64.decode(image.get(0).getValue(), Base64.DEFAULT);
					// decodeByteArray returns null for bytes that are not an image, which leads to
					// the failure hint below.
					picture = BitmapFactory.decodeByteArray(png, 0, png.length);
				}
			}
			// The bitmap is set as the image content, drawn over the refresh drawable set as the
			// background.
			if (picture != null) {
				register.verifyCodeImage.setImageBitmap(picture);
			} else {
				register.verifyErrorText.setVisibility(View.VISIBLE);
			}
		}
	}

	/** Leaving the name field asks the server whether the name is free. */
	static class FocusChangeListener implements View.OnFocusChangeListener {
		private final WLanRegister register;

		FocusChangeListener(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void onFocusChange(View v, boolean hasFocus) {
			// Only losing focus triggers the check, so each time the user leaves the field the
			// trimmed name is validated and, if valid, sent.
			if (!hasFocus) {
				checkAccountName(register, register.usernameEdit.getText().toString().trim());
			}
		}
	}

	/** Registering needs the agreement ticked. */
	static class AgreementCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final WLanRegister register;

		AgreementCheckListener(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Only toggling changes the button's state, so its starting state comes from the
			// layout.
			register.registerButton.setEnabled(isChecked);
		}
	}

	/** Shows or hides the password. */
	static class PasswordCheckListener implements CompoundButton.OnCheckedChangeListener {
		private final WLanRegister register;

		PasswordCheckListener(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
			// Keeps the text class and switches only the variation between visible and masked.
			register.passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | (isChecked
					? InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD));
			// Moves the caret back to the end, since changing the input type can reposition it.
			register.passwordEdit.setSelection(register.passwordEdit.getText().length());
		}
	}

	/** The SMS charge is accepted: the composer opens. */
	static class ChargeConfirmListener implements View.OnClickListener {
		private final WLanRegister register;
		private final ConfirmDialog dialog;

		ChargeConfirmListener(WLanRegister register, ConfirmDialog dialog) {
			this.register = register;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// The dialog is closed before the composer opens, so it is not left showing when the
			// user returns.
			dialog.dismiss();
			register.sendSmsTo(register.smsNumber);
		}
	}

	static class ChargeCancelListener implements View.OnClickListener {
		private final WLanRegister register;
		private final ConfirmDialog dialog;

		ChargeCancelListener(WLanRegister register, ConfirmDialog dialog) {
			this.register = register;
			this.dialog = dialog;
		}

		@Override
		public void onClick(View v) {
			// Cancelling only closes the dialog; no composer opens.
			dialog.dismiss();
		}
	}

	/** A skin switch recolours the page. */
	static class SmsReceiver extends BroadcastReceiver {
		private final WLanRegister register;

		SmsReceiver(WLanRegister register) {
			this.register = register;
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			// Runs initViews again, which refetches views and reapplies theme colours without
			// touching entered text.
			register.initViews();
		}
	}
}
