/*
 * Builds the account login screen entirely in code, wires its controls, and turns token responses
 * into either a finished login or an on-screen error. Configuration comes from the shared MiguUI
 * instance in initParams, which also fills the third-party icon slots that setContentView reads.
 * Password login and one-tap login both call AuthnHelper, and both route their JSON replies to
 * parseResponseFromGetToken. That method hands a valid token to TokenProcess on a worker thread.
 * Errors and dialog dismissal reach the UI through mHandler on the main looper. Any child screen
 * (SMS login, password recovery, registration) that returns RESULT_OK closes this activity.
 */
package com.cmcc.migusso.sdk.ui;

import android.content.Intent;
import android.content.res.Resources.NotFoundException;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputFilter.LengthFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.auth.TokenListener;
import com.cmcc.migusso.sdk.util.LogUtil;
import com.cmcc.migusso.sdk.util.ResUtil;
import com.elmerex.activity.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;

import org.json.JSONObject;

/**
 * 这个类是登录页面
 * 
 */
public class LoginActivity extends BaseActivity {

	

	private static final String TAG = "LoginActivity";
	public static final int LOGIN_ERROR = 20;
	/**
	 * Request codes passed to startActivityForResult in onClick and matched again in
	 * onActivityResult.
	 */
	private static final int GO_SMSLOGINACTIVITY = 50;
	private static final int GO_FINDPASSWORDACTIVITY = 51;
	private static final int GO_REGISTERACTIVITY = 52;

	/**
	 * Sizes below are in dp and are converted to pixels with ResUtil.dp2px each time they are
	 * used.
	 */
	private static final float MARGIN_TOP = 5f;
	private static final float MARGIN_LEFT = 17f;

	private static final float EDIT_MARGIN_LEFT = 17f;
	private static final float LOGO_WIDTH = 100f;
	private static final float LOGO_HEIGHT = 32f;

	private static final float THIRD_ICON_WIDTH = 48f;

	/*** 组件id定义 **/
	private static final int titleBarId = R.string.migu_money_account_available_charge;
	/**
	 * View ids reuse R.string constants. They must be distinct because onClick tells the clicked
	 * view apart by them, and the left and right icons are placed relative to centerImgvId.
	 */
	private static final int logoImgvId = R.string.payactivity_dialog_text;

	private static final int usernameEtId = R.string.migu_money_account_charge_amount;
	private static final int passwordEtId = R.string.migu_money_account_charge_desc;
	private static final int forgetPwdTvId = R.string.migu_money_unit;

	private static final int loginBtnId = R.string.charge_amount_other;
	private static final int messageTvId = R.string.migu_money_paytype_text;

	private static final int autoLoginBtnId = R.string.payactivity_title_name;

	private static final int smsLoginTvId = R.string.payactivity_migu_money_unenough;
	private static final int registerTvId = R.string.payactivity_buttontext_setpassword;

	private static final int leftImgvId = R.string.payactivity_password_unset;
	private static final int centerImgvId = R.string.payactivity_password_hint;
	private static final int rightImgvId = R.string.payactivity_password_error;

	private TitleBar titleBar;

	private ImageView logoImgv;
	private CustomEditText usernameEt;
	private CustomEditText passwordEt;
	private TextView forgetPwdTv;
	private TextView messageTv;

	private CircleButton loginBtn;
	private CircleButton autoLoginBtn;
	private TextView smsLoginTv;
	private TextView registerTv;

	private ImageView centerImgv;
	private ImageView leftImgv;
	private ImageView rightImgv;

	private TextView thirdLoginTv;

	private String userName;
	private String password;

	/**
	 * Shared by both text watchers; the login button is enabled only while both flags are true.
	 */
	private boolean userNotEmpty = false;
	private boolean pwdNotEmpty = false;
	private AuthnHelper mAuthnHelper;

	private String mAppid;
	private String mAppkey;

	/**
	 * Receives the token after a successful authentication call and decides the final login result
	 * through parseToken and afterLogin.
	 */
	private TokenProcess mTokenProcess;

	private int mLogoResId;

	/**
	 * Asset names of the icons for the three third-party slots; each stays null when its slot's
	 * event id is not 1, 2 or 3.
	 */
	private String mCenterStr;// 第三方登录图标名称
	private String mLeftStr;
	private String mRightStr;

	/**
	 * Keyed by third-party event id, and each value supplies the listener fired when its icon is
	 * tapped.
	 */
	private Map<Integer, ThirdEventProcess> mThirdEventProcessMap;// 第三方登录回调方式Map

	/**
	 * A slot with no assigned id keeps 0. No map entry is found for 0 in setContentView, so that
	 * slot's icon stays blank.
	 */
	private int centerEventId;// 第三方登录回调方式id
	private int leftEventId;
	private int rightEventId;

	/**
	 * Sorted copy of the map's keys, used only to decide which id goes to which slot.
	 */
	private ArrayList<Integer> mEventIds = new ArrayList<Integer>();

	/**
	 * Bound to the main looper, so worker threads and token callbacks can update messageTv through
	 * it. A message with a null obj, as sent by sendEmptyMessage(0), only dismisses the progress
	 * dialog.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper()) {
		public void handleMessage(android.os.Message msg) {
			if (null != msg.obj)
				messageTv.setText(msg.obj.toString());
			dismissProgressDialog();
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Clears any error left from an earlier attempt each time the screen returns to the
		// foreground.
		messageTv.setText("");
	}

	/**
	 * setContentView reads the third-party fields, mThemeColor and mLogoResId, so these values
	 * must be loaded before the view is built.
	 */
	@Override
	protected void initParams() {
		// appid, appkey
		mAppid = MiguUI.getInstance().getAppid();
		loadUIPramasByAppid(mAppid);
		mAppkey = MiguUI.getInstance().getAppkey();

		mAuthnHelper = MiguUI.getInstance().getAuthnHelper();
		mTokenProcess = MiguUI.getInstance().getTokenProcess();

		// 第三方登录相关参数
		loadThirdEventProcess();

		// In free mode the theme color and a logo resource id come from the singleton; otherwise
		// the logo is drawn from the asset named by mLogoStr.
		if (isFree) {
			mThemeColor = MiguUI.getInstance().getThemeColor();// 主题颜色
			mLogoResId = MiguUI.getInstance().getLogo();// logo
		}

	}

	/**
	 * 加载第三方登录信息
	 */
	private void loadThirdEventProcess() {
		// When the map is null, every slot id stays 0 and all three icons and the third-party
		// label stay hidden.
		mThirdEventProcessMap = MiguUI.getInstance()
				.getThirdEventProcessesMap();
		if (mThirdEventProcessMap != null) {
			for (Map.Entry<Integer, ThirdEventProcess> entry : mThirdEventProcessMap
					.entrySet()) {
				mEventIds.add(entry.getKey());
			}
			// Sorting fixes the slot order. For ids {1, 2, 3}, center gets 1, left 2 and right 3.
			// For {1, 3}, left gets 1, right 3 and center stays empty. With four or more ids none
			// of the branches match and no slot is filled.
			Collections.sort(mEventIds);
			if (mEventIds.size() == 3) {
				centerEventId = mEventIds.get(0);
				leftEventId = mEventIds.get(1);
				rightEventId = mEventIds.get(2);
			} else if (mEventIds.size() == 2) {
				leftEventId = mEventIds.get(0);
				rightEventId = mEventIds.get(1);
			} else if (mEventIds.size() == 1) {
				centerEventId = mEventIds.get(0);
			}

			// 1: QQ, 2: 微博, 3: 微信
			switch (centerEventId) {
			// Maps each slot's event id to the asset name of its icon; ids 1, 2 and 3 each have
			// their own name.
			case 1:
				mCenterStr = "icon_qq";
				break;
			case 2:
				mCenterStr = "icon_weibo";
				break;
			case 3:
				mCenterStr = "icon_wechat";
				break;
			}

			switch (leftEventId) {
			case 1:
				mLeftStr = "icon_qq";
				break;
			case 2:
				mLeftStr = "icon_weibo";
				break;
			case 3:
				mLeftStr = "icon_wechat";
				break;
			}

			switch (rightEventId) {
			case 1:
				mRightStr = "icon_qq";
				break;
			case 2:
				mRightStr = "icon_weibo";
				break;
			case 3:
				mRightStr = "icon_wechat";
				break;
			}
		}

	}

	/**
	 * Builds the whole view tree top to bottom: title bar, logo, username, password row, message
	 * line, two buttons, SMS/register row, and the third-party area.
	 */
	@Override
	protected View setContentView() {
		// 根容器
		LinearLayout layoutRoot = new LinearLayout(mContext);
		layoutRoot.setBackgroundColor(Color.WHITE);
		layoutRoot.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT));
		layoutRoot.setOrientation(LinearLayout.VERTICAL);

		// Title Bar
		titleBar = new TitleBar(mContext);
		LinearLayout.LayoutParams titleBarParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 41));
		titleBar.setLayoutParams(titleBarParams);
		// The underline starts hidden; the username touch listener shows it once the logo is
		// dismissed.
		titleBar.setUnderlineVisiable(false);// onTouch 时进行处理
		// logo imageview
		if (!isFree) {
			// Non-free mode: the logo is a fixed 100x32 dp image loaded from assets by name and
			// cropped to fit.
			logoImgv = new ImageView(mContext);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					ResUtil.dp2px(mContext, LOGO_WIDTH),
					ResUtil.dp2px(mContext, LOGO_HEIGHT));
			logoImgvParams.topMargin = ResUtil.dp2px(mContext, 30);
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(mContext,
					mLogoStr));

			logoImgv.setScaleType(ScaleType.CENTER_CROP);
			logoImgv.setVisibility(View.VISIBLE);
			logoImgv.setLayoutParams(logoImgvParams);
		} else {
			// Free mode: the logo keeps the size of the supplied resource and sits closer to the
			// title bar.
			logoImgv = new ImageView(mContext);
			logoImgv.setId(logoImgvId);
			LinearLayout.LayoutParams logoImgvParams = new LinearLayout.LayoutParams(
					LayoutParams.WRAP_CONTENT, // 要与源文件大小一致
					LayoutParams.WRAP_CONTENT); // 要与源文件大小一致
			logoImgvParams.gravity = Gravity.CENTER_HORIZONTAL;
			logoImgvParams.topMargin = ResUtil.dp2px(mContext, 10);
			logoImgv.setImageResource(mLogoResId);
			logoImgv.setVisibility(View.VISIBLE);
			logoImgv.setScaleType(ScaleType.CENTER_CROP);
			logoImgv.setLayoutParams(logoImgvParams);
		}

		// //////// username
		// /////////////////////////////////////////////////////////////////////
		usernameEt = new CustomEditText(mContext, mThemeColor);
		usernameEt.setId(usernameEtId);
		usernameEt.setInputType(InputType.TYPE_CLASS_TEXT);
		LinearLayout.LayoutParams userParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The 85 dp top margin leaves room under the logo; the touch listener later shrinks it to
		// 25 dp after the logo is removed.
		userParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
				ResUtil.dp2px(mContext, 85), ResUtil.dp2px(mContext,
						EDIT_MARGIN_LEFT), 0);
		usernameEt.setLayoutParams(userParams);
		usernameEt.setHint("请输入手机号/邮箱");
		// Usernames are capped at 30 characters and passwords at 20 by length filters.
		usernameEt.setFilters(new InputFilter[] { new LengthFilter(30) });
		usernameEt.setHintTextColor(Color
				.parseColor("#a4a4a4"));
		usernameEt.setTextSize(15);

		// 密码、忘记密码布局
		RelativeLayout pwdRL = new RelativeLayout(mContext);
		LinearLayout.LayoutParams pwdRLParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		pwdRLParams.setMargins(ResUtil.dp2px(mContext, EDIT_MARGIN_LEFT),
				ResUtil.dp2px(mContext, 22), ResUtil.dp2px(mContext,
						EDIT_MARGIN_LEFT), 0);
		pwdRL.setLayoutParams(pwdRLParams);

		// Password EditText
		passwordEt = new CustomEditText(mContext, mThemeColor);
		passwordEt.setId(passwordEtId);
		RelativeLayout.LayoutParams passwordEtParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		passwordEt.setLayoutParams(passwordEtParams);
		passwordEt.setHint("请输入密码");
		passwordEt.setFilters(new InputFilter[] { new LengthFilter(20) });
		// The text class combined with the password variation masks the typed characters.
		passwordEt.setInputType(InputType.TYPE_CLASS_TEXT
				| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		passwordEt.setHintTextColor(Color
				.parseColor("#a4a4a4"));
		passwordEt.setTextSize(15);
		passwordEt.setPadding(0, ResUtil.dp2px(mContext, 6), 0,
				ResUtil.dp2px(mContext, 6));
		pwdRL.addView(passwordEt);

		// 忘记密码布局位置
		forgetPwdTv = new TextView(mContext);
		RelativeLayout.LayoutParams forgetPwdTvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		forgetPwdTvParams.addRule(RelativeLayout.CENTER_VERTICAL);
		forgetPwdTv.setId(forgetPwdTvId);
		forgetPwdTv.setText("忘记密码？");
		forgetPwdTv.setTextSize(15);
		try {
			forgetPwdTv.setTextColor(mThemeColor);
		} catch (NotFoundException e) {
			e.printStackTrace();
		}
		forgetPwdTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		forgetPwdTv.setLayoutParams(forgetPwdTvParams);
		pwdRL.addView(forgetPwdTv);

		/**** message field ***********/
		messageTv = new TextView(mContext);
		LinearLayout.LayoutParams messageTvParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		messageTvParams.setMargins(0, ResUtil.dp2px(mContext, 3), 0,
				ResUtil.dp2px(mContext, 3));
		messageTv.setLayoutParams(messageTvParams);
		messageTv.setPadding(0, 0, 0, 0);
		messageTv.setText("");
		messageTv.setTextSize(12);
		messageTv.setTextColor(Color.RED);
		messageTv.setGravity(Gravity.CENTER);

		loginBtn = new CircleButton(mContext, mThemeColor);
		loginBtn.setId(loginBtnId);
		LinearLayout.LayoutParams loginBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 45));
		loginBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT), 0,
				ResUtil.dp2px(mContext, MARGIN_LEFT), 0);
		loginBtn.setText("登录");
		loginBtn.setTextSize(18);
		loginBtn.setLayoutParams(loginBtnParams);
		// Starts disabled because both fields are empty; the text watchers enable it later.
		loginBtn.setEnabled(false);

		autoLoginBtn = new CircleButton(mContext, mThemeColor);
		autoLoginBtn.setId(autoLoginBtnId);
		LinearLayout.LayoutParams autoLoginBtnParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, ResUtil.dp2px(mContext, 45));
		autoLoginBtnParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
				ResUtil.dp2px(mContext, 20), ResUtil.dp2px(mContext,
						MARGIN_LEFT), 0);
		autoLoginBtn.setText("一键登录（中国移动用户）");
		autoLoginBtn.setTextSize(18);
		autoLoginBtn.setLayoutParams(autoLoginBtnParams);

		/********* sms + register ************/
		RelativeLayout loginRegisterRL = new RelativeLayout(mContext);
		LinearLayout.LayoutParams loginRLParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		loginRLParams.setMargins(ResUtil.dp2px(mContext, MARGIN_LEFT),
				ResUtil.dp2px(mContext, 15), ResUtil.dp2px(mContext,
						MARGIN_LEFT), 0);
		loginRegisterRL.setLayoutParams(loginRLParams);

		// SMS_login
		smsLoginTv = new TextView(mContext);
		RelativeLayout.LayoutParams smsLoginTvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		smsLoginTv.setId(smsLoginTvId);
		smsLoginTv.setText("短信登录");
		smsLoginTv.setTextSize(15);
		smsLoginTv.setTextColor(0xff858585);
		smsLoginTv.setPadding(0, 0, 0, 0);

		smsLoginTv.setLayoutParams(smsLoginTvParams);
		loginRegisterRL.addView(smsLoginTv);

		// register
		registerTv = new TextView(mContext);
		RelativeLayout.LayoutParams registerTvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		registerTvParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		registerTv.setId(registerTvId);
		registerTv.setText("注册账号");
		registerTv.setTextSize(15);
		registerTv.setPadding(0, 0, 0, 0);
		registerTv.setTextColor(mThemeColor);
		registerTv.setLayoutParams(registerTvParams);
		loginRegisterRL.addView(registerTv);

		/***************** 3个第三方登录图标 *******************/
		RelativeLayout thirdLoginRL = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams thirdLoginRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		// The third-party block is pinned to the bottom of its own container rather than following
		// the buttons.
		thirdLoginRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginRL.setLayoutParams(thirdLoginRLParams);

		// 第三方登录标题
		thirdLoginTv = new TextView(mContext);
		RelativeLayout.LayoutParams thirdLoginTvParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// The icon row sits 20 dp above the bottom and its icons are 48 dp tall, so it spans up to
		// 68 dp. A 93 dp bottom margin leaves a 25 dp gap between the label and the icons.
		thirdLoginTvParams.bottomMargin = ResUtil.dp2px(mContext, 93);
		thirdLoginTvParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thirdLoginTv.setGravity(Gravity.CENTER);
		thirdLoginTv.setTextSize(15);
		thirdLoginTv.setTextColor(0xffa4a4a4);
		thirdLoginTv.setPadding(0, 0, 0, 0);
		thirdLoginTv.setText("第三方登录");
		// Becomes visible as soon as any of the three slots finds a matching entry in the map.
		thirdLoginTv.setVisibility(View.GONE);// 默认不显示，有第三方登录方式时再显示
		thirdLoginTv.setLayoutParams(thirdLoginTvParams);
		thirdLoginRL.addView(thirdLoginTv);

		// 第三方登录图标
		RelativeLayout thridLoginImgRL = new RelativeLayout(mContext);
		RelativeLayout.LayoutParams thridLoginImgRLParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		thridLoginImgRLParams.bottomMargin = ResUtil.dp2px(mContext, 20);
		thridLoginImgRLParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		thridLoginImgRL.setLayoutParams(thridLoginImgRLParams);

		// 中间
		centerImgv = new ImageView(mContext);
		centerImgv.setId(centerImgvId);
		RelativeLayout.LayoutParams centerImgvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		centerImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		centerImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		// The center icon is the anchor; the left and right icons are placed 30 dp to either side
		// of it by id.
		centerImgvParams.addRule(RelativeLayout.CENTER_IN_PARENT);
		centerImgv.setLayoutParams(centerImgvParams);
		centerImgv.setClickable(true);
		centerImgv.setScaleType(ScaleType.CENTER_CROP);

		if (mThirdEventProcessMap != null) {
			// An icon is drawn only when its slot id has an entry in the map; otherwise the view
			// stays in place, clickable but without an image.
			if (mThirdEventProcessMap.get(centerEventId) != null) {
				centerImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(
						mContext, mCenterStr));
				thirdLoginTv.setVisibility(View.VISIBLE);
			}
		}

		thridLoginImgRL.addView(centerImgv);

		// 左
		leftImgv = new ImageView(mContext);
		leftImgv.setId(leftImgvId);
		RelativeLayout.LayoutParams leftImgvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		leftImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		leftImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		leftImgvParams.addRule(RelativeLayout.LEFT_OF, centerImgvId);
		leftImgvParams.rightMargin = ResUtil.dp2px(mContext, 30);
		leftImgv.setLayoutParams(leftImgvParams);
		leftImgv.setClickable(true);
		leftImgv.setScaleType(ScaleType.CENTER_CROP);

		if (mThirdEventProcessMap != null) {
			if (mThirdEventProcessMap.get(leftEventId) != null) {
				leftImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(
						mContext, mLeftStr));
				thirdLoginTv.setVisibility(View.VISIBLE);
			}
		}

		thridLoginImgRL.addView(leftImgv);

		// 右
		rightImgv = new ImageView(mContext);
		rightImgv.setId(rightImgvId);
		RelativeLayout.LayoutParams rightImgvParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		rightImgvParams.width = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		rightImgvParams.height = ResUtil.dp2px(mContext, THIRD_ICON_WIDTH);
		rightImgvParams.addRule(RelativeLayout.RIGHT_OF, centerImgvId);
		rightImgvParams.leftMargin = ResUtil.dp2px(mContext, 30);
		rightImgv.setLayoutParams(rightImgvParams);
		rightImgv.setClickable(true);
		rightImgv.setScaleType(ScaleType.CENTER_CROP);

		if (mThirdEventProcessMap != null) {
			if (mThirdEventProcessMap.get(rightEventId) != null) {
				rightImgv.setImageDrawable(ResUtil.getDrawableFromAsserts(
						mContext, mRightStr));
				thirdLoginTv.setVisibility(View.VISIBLE);
			}
		}

		thridLoginImgRL.addView(rightImgv);

		thirdLoginRL.addView(thridLoginImgRL);

		// add to RootLayout
		layoutRoot.addView(titleBar);
		layoutRoot.addView(logoImgv);
		layoutRoot.addView(usernameEt);
		layoutRoot.addView(pwdRL);
		layoutRoot.addView(messageTv);
		layoutRoot.addView(loginBtn);
		layoutRoot.addView(autoLoginBtn);
		layoutRoot.addView(loginRegisterRL);
		layoutRoot.addView(thirdLoginRL);

		// Lets the root layout hold focus itself, so focus does not have to start in an input
		// field.
		layoutRoot.setFocusable(true);
		layoutRoot.setFocusableInTouchMode(true);

		return layoutRoot;
	}

	@Override
	protected void initView() {

	}

	@Override
	protected void setListener() {
		// Registers all listeners; the title bar's left image just closes the screen.
		titleBar.setLeftImageListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});

		usernameEt.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The first touch on the username field collapses the header: the logo is hidden,
				// the field moves up, and the title bar shows an underline and a title.
				logoImgv.setVisibility(View.GONE);

				LinearLayout.LayoutParams userNameParams = (LinearLayout.LayoutParams) usernameEt
						.getLayoutParams();
				userNameParams.topMargin = ResUtil.dp2px(mContext, 25);
				titleBar.setUnderlineVisiable(true);
				titleBar.setTitle("登录"); // 标题显示为登录
				// Returning false lets the edit text still handle the touch, so it gains focus and
				// shows the cursor.
				return false;
			}
		});

		usernameEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Runs after every edit. It updates this field's flag and then re-evaluates the
				// login button from both flags together.
				if (TextUtils.isEmpty(s.toString())) {
					userNotEmpty = false;
				} else {
					userNotEmpty = true;
				}
				if (userNotEmpty && pwdNotEmpty) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});
		passwordEt.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (TextUtils.isEmpty(s.toString())) {
					pwdNotEmpty = false;
				} else {
					pwdNotEmpty = true;
				}
				if (userNotEmpty && pwdNotEmpty) {
					loginBtn.setEnabled(true);
				} else {
					loginBtn.setEnabled(false);
				}
			}
		});

		// Every remaining control shares the activity as click listener, and onClick dispatches on
		// the view id.
		forgetPwdTv.setOnClickListener(this);
		loginBtn.setOnClickListener(this);
		autoLoginBtn.setOnClickListener(this);
		smsLoginTv.setOnClickListener(this);
		registerTv.setOnClickListener(this);
		centerImgv.setOnClickListener(this);
		leftImgv.setOnClickListener(this);
		rightImgv.setOnClickListener(this);

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Each child screen that returns RESULT_OK closes this activity as well; a cancel or any
		// other result keeps the login screen open.
		switch (requestCode) {
		case GO_SMSLOGINACTIVITY:
			if (resultCode == RESULT_OK) {
				finish();
			}
			break;
		case GO_FINDPASSWORDACTIVITY:
			if (resultCode == RESULT_OK) {
				Log.d(TAG, "BACK FROM RESET PASSWORD SUCCESS.");
				// 认为密码更改成功
				finish();
			}
			break;
		case GO_REGISTERACTIVITY:
			if (resultCode == RESULT_OK) {
				// 注册 返回时，finish
				finish();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		// Dispatches on the view ids assigned in setContentView; the three icon ids forward to the
		// event id held by their slot.
		switch (v.getId()) {
		case loginBtnId:// 登录
			onLogin();
			break;
		case autoLoginBtnId:// 一键登录
			onAutoLogin();
			break;
		case forgetPwdTvId:// 忘记密码
			// The extra flag tells the recovery screen it was opened from this default login page.
			Intent findpwdIntent = new Intent(this, FindPasswordActivity.class);
			findpwdIntent.putExtra("FROM_DEFAULT_LOGINACTIVITY", true);
			startActivityForResult(findpwdIntent, GO_FINDPASSWORDACTIVITY);
			break;
		case smsLoginTvId:// 短信登录
			Intent serialSMSIntent = new Intent(this, SmsLoginActivity.class);
			startActivityForResult(serialSMSIntent, GO_SMSLOGINACTIVITY);
			break;
		case registerTvId:// 注册
			Intent intent = new Intent(this, RegisterActivity.class);
			startActivityForResult(intent, GO_REGISTERACTIVITY);
			break;
		case leftImgvId:
			onThirdEventCallBack(leftEventId);
			break;
		case centerImgvId:
			onThirdEventCallBack(centerEventId);
			break;
		case rightImgvId:
			onThirdEventCallBack(rightEventId);
			break;
		default:
			break;
		}
	}

	/**
	 * 第三方图标各自回调
	 * 
	 * @param event
	 *            第三方类型
	 */
	private void onThirdEventCallBack(int event) {
		// Does nothing when the map, the entry or its listener is missing; otherwise it passes the
		// event id to the listener's onCallBack.
		if (mThirdEventProcessMap != null) {
			if (mThirdEventProcessMap.get(event) != null) {
				if (mThirdEventProcessMap.get(event).getThirdListener() != null) {
					mThirdEventProcessMap.get(event).getThirdListener()
							.onCallBack(event);
				}
			}
		}

	}

	private void onAutoLogin() {
		// When no AuthnHelper is configured the tap is ignored and no progress dialog appears.
		if (null != mAuthnHelper) {
			showProgressDialog();
			// One-tap login sends no credentials; its reply follows the same parsing path as
			// password login.
			mAuthnHelper.getAccessToken(mAppid, mAppkey, null,
					"default", new TokenListener() {

						@Override
						public void onGetTokenComplete(JSONObject jsonobj) {
							parseResponseFromGetToken(jsonobj);
						}
					});
		}
	}

	/**
	 * Reads both fields again at click time rather than trusting the watcher flags, and shows the
	 * same generic message for either empty field.
	 */
	private void onLogin() {
		userName = usernameEt.getText().toString();
		password = passwordEt.getText().toString();
		if (TextUtils.isEmpty(userName)) {
			messageTv.setText("用户名或密码错误");
		} else if (TextUtils.isEmpty(password)) {
			messageTv.setText("用户名或密码错误");
		} else {
			if (null != mAuthnHelper) {
				showProgressDialog();
				// The username and password entered in the fields are passed directly to
				// AuthnHelper; the progress dialog stays up until mHandler or the success path
				// dismisses it.
				mAuthnHelper.getAccessTokenByCondition(mAppid, mAppkey,
						2, userName, password,
						new TokenListener() {

							@Override
							public void onGetTokenComplete(JSONObject jsonobj) {
								parseResponseFromGetToken(jsonobj);
							}
						});
			}
		}
	}

	/**
	 * 解析网络返回数据
	 * 
	 * @param json
	 *            网络返回结果
	 */
	private void parseResponseFromGetToken(JSONObject json) {
		// A missing resultCode is logged and treated as -1.
		Log.d(TAG, "resultCode : " + (json == null ? null : json.optInt("resultCode", -1)));
		if (null == json) {

			Message msg = Message.obtain();
			msg.obj = "登录失败";
			mHandler.sendMessage(msg);
			return;
		} else {
			// Any resultCode other than 102000 counts as failure. With -1 as the default, a reply
			// that has no resultCode also fails.
			final int resultCode = json.optInt(
					"resultCode", -1);
			if (resultCode != 102000) {
				Message msg = Message.obtain();
				// Example: resultCode 103105 shows the wrong-credentials text. An unmapped code
				// such as -1 gives an empty string, and the server's own resultString is shown
				// instead.
				String resultString = getLoginErrorString(resultCode);// 根据错误码动态显示错误string
				if (TextUtils.isEmpty(resultString))
					msg.obj = json
							.optString("resultString");
				else
					msg.obj = resultString;
				mHandler.sendMessage(msg);
			} else {
				// 解析 token
				final String token = json.optString(
						"token", null);

				// Even when the code reports success, an empty or missing token is shown as an
				// error and stops the flow.
				if (TextUtils.isEmpty(token)) { // token 为空？
					Message msg = Message.obtain();
					msg.obj = new String("token为空");
					mHandler.sendMessage(msg);
					return;
				}
				// parseToken runs off the main thread; all UI text changes go back through
				// mHandler.
				new Thread() {
					@Override
					public void run() {
						if (mTokenProcess == null) {
							Log.d(TAG, "mTokenProcess is null");
							// Without a TokenProcess the message only dismisses the dialog, so the
							// user sees no error text.
							mHandler.sendEmptyMessage(0);
						} else {
							JSONObject resultJson = mTokenProcess
									.parseToken(token);
							if (null != resultJson) {
								Log.d(TAG, resultJson.toString());
								boolean resultFlag = resultJson
										.optBoolean("result");
								resultJson
										.optInt("errorCode");
								String resutString = resultJson
										.optString("errorString");
								if (resultFlag) {
									// On success the activity closes after afterLogin receives the
									// parsed result.
									dismissProgressDialog();// 登录成功，屏蔽progressdialog
									mTokenProcess.afterLogin(resultJson);
									finish();
								} else {
									Message msg = Message.obtain();
									if (!TextUtils.isEmpty(resutString))
										msg.obj = resutString;
									else
										msg.obj = new String("登录失败");
									mHandler.sendMessage(msg);
									// afterLogin is also told about failures, receiving the same
									// JSON after the error text is queued.
									mTokenProcess.afterLogin(resultJson);
								}
							} else {
								// A null result from parseToken only dismisses the dialog and
								// leaves the screen unchanged.
								mHandler.sendEmptyMessage(0);
							}
						}
					}
				}.start();
			}
		}

	}

	/**
	 * Maps a few known result codes to local messages; every other code returns an empty string,
	 * which makes the caller fall back to the server's text.
	 */
	private String getLoginErrorString(int code) {
		String resultString = "";
		switch (code) {
		case 102201:
			resultString = "自动登录失败";
			break;
		case 103103:
		case 103105:
		case 103106:
			resultString = "用户名或密码错误";
			break;
		default:
			break;
		}
		return resultString;
	}

	/**
	 * Handles a result JSON delivered from outside this class with the same success/failure rules
	 * as the worker thread in parseResponseFromGetToken; a null result shows an error message.
	 */
	@Override
	protected void handleAsyncResult(JSONObject resultJson) {

		if (null == resultJson) {
			Message msg = Message.obtain();
			msg.obj = new String("登录出错");
			mHandler.sendMessage(msg);
			return;
		}
		LogUtil.debug("LoginActivity handleAsyncResult", resultJson.toString());
		// result decides the outcome; errorString becomes the displayed message when present, and
		// the generic failure text is used otherwise.
		boolean resultFlag = resultJson.optBoolean("result");
		resultJson.optInt("errorCode");
		String resutString = resultJson.optString("errorString");
		if (resultFlag) {// 处理成功，执行后续逻辑
			dismissProgressDialog();
			mTokenProcess.afterLogin(resultJson);
			finish();

		} else {
			Message msg = Message.obtain();
			if (!TextUtils.isEmpty(resutString))
				msg.obj = resutString;
			else
				msg.obj = new String("登录失败");
			mHandler.sendMessage(msg);
			mTokenProcess.afterLogin(resultJson);
		}
	}
}
