/*
 * Shows a payment-method chooser for one order and hands the chosen method to a matching confirm
 * class. onCreate runs initData to read the launch intent into flags and view fields, then
 * initView to pick a default selection, then initEvent to wire clicks. The current choice lives in
 * payAction, which the pay button's handler branches on. For "migumoney", a full password grid is
 * checked through PayPasswordCheck, and only a passed check enables paying. Screens started from
 * here come back through onNewIntent, whose entrance_type updates the flags before initView
 * redraws; backing out reports a cancel result and finishes.
 */
package com.cmcc.migupaysdk.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.PayResultIntent;
import com.cmcc.migupaysdk.bean.PayAskResponseParams;
import com.cmcc.migupaysdk.bean.PayRequestParams;
import com.cmcc.migupaysdk.bean.PayResultXMLParams;
import com.cmcc.migupaysdk.pay.AlipayConfirm;
import com.cmcc.migupaysdk.pay.CMCCpayConfirm;
import com.cmcc.migupaysdk.pay.MiguMoneyPayConfirm;
import com.cmcc.migupaysdk.pay.WechatConfirm;
import com.cmcc.migupaysdk.util.AESUtil;
import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.cmcc.migupaysdk.widget.PayPasswordCheck;
import com.cmcc.migupaysdk.widget.PromptDialog;
import com.jungly.gridpasswordview.GridPasswordView;

import java.text.DecimalFormat;

/**
 * 该类是选择支付方式界面。
 */
public class PayTypeActivity extends BaseActivity {

	private static final String TAG = PayTypeActivity.class.getSimpleName();
	
	/**
	 * Holds this activity; it is used for resource lookups, intents and the confirm classes.
	 */
	private Context context = this;

	private LinearLayout llAlipay, llCmccpay, llWechatpay, llMiguMoneypay,llOtherPaytypes,llPassword, llMiguMoneyAccountDesc, llMiguMoneyUser,llNomiguuserHide;
	private FrameLayout flMiguMoneyDetail;

	private ImageView alipay, cmccpay, wechatpay, ivMiguMoney,ivShowDialog;

	private TextView tvTitleName, tvGoodsName, tvPaySum, tvPayMiguMoneySum, tvPayMigumoneyNum, tvMiguMoneyAvailable, tvForgetPassword, tvPasswordStatus,tvPayMiguMoneyDesc;

	private Button goToPay,btnMiguMoneyPay;
	
	private GridPasswordView gvPasswordInput;

	private ProgressDialog mPayrequestProg;

	/**
	 * payAction starts empty, so pressing pay before any selection only shows a toast. The
	 * *Selected methods set it to "alipay", "cmpay", "wechatpay" or "migumoney".
	 */
	private String payAction = "", passWord,phoneNo,passId;

	/**
	 * isInputPasswordRight gates the pay button while "migumoney" is selected; it is set true only
	 * by a successful password check.
	 */
	private boolean isPasswdExsit, isInputPasswordRight ,isMiguMoneyEnough,isMiguPayOnly,isMiguMoneyUser,isPhoneNumberBind,isPasswdRequired;
	
	private int entranceType = -1;
	
	private PayRequestParams payRequestParams;
	
	private PayAskResponseParams payAskResponseParams;

    /**
     * Assigned only in initData when the response carries a passid, and raised in onNewIntent
     * after a charge.
     */
    private Long canUseMiguMoney;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(ResourceUtil.getLayoutId(context, "activity_paytype"));
		initData();
		initView();
		initEvent();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		if (intent != null) {
			// Entrance 3 and 2 refresh the password flags; 2 also clears the grid and restores the
			// hint. Entrance 5 adds the charged amount: with 300 usable, 200 charged and 450 to
			// use, 500 >= 450 makes the balance enough.
			int entrance = intent.getIntExtra("entrance_type", -1);
			if (entrance == 3) {
				isPasswdExsit = intent.getBooleanExtra("setresult", false);
				isPasswdRequired = intent.getBooleanExtra("paytype", true);
			} else if (entrance == 2) {
				isPasswdExsit = intent.getBooleanExtra("setresult", false);
				gvPasswordInput.setPassword("");
				tvPasswordStatus.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                tvPasswordStatus.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
			} else if (entrance == 5) {
                canUseMiguMoney += intent.getLongExtra("chargeMiguNum", 0);
                // Same rule as initData: enough means canUseMiguMoney is at least getToUseCount.
                isMiguMoneyEnough = canUseMiguMoney < Long.parseLong(payAskResponseParams.getToUseCount())?false:true;
			}
		}
		// initView calls reSetOthers and picks the default again, so any choice made before
		// leaving is replaced using the updated flags.
		initView();
	}

    @Override
	public void onBackPressed() {
		// The progress dialog is closed first, because sendPayCancel finishes the activity.
		dismissMyDialog();
		sendPayCancel();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putSerializable("params", payRequestParams);
	}

	@Override
	protected void onPause() {
		super.onPause();
		dismissMyDialog();
	}

	/**
	 * The reference is nulled after dismissing, so repeated calls from onPause and onBackPressed
	 * do nothing.
	 */
	public void dismissMyDialog() {
		if (mPayrequestProg != null){
			mPayrequestProg.dismiss();
			mPayrequestProg = null;
		}
	}

	/**
	 * Only entrance 4 loads the request and response objects; other entrance values only read the
	 * password booleans from the intent.
	 */
	private void initData() {
		entranceType = getIntent().getIntExtra("entrance_type", -1);

		if (entranceType == 4){
			payRequestParams = (PayRequestParams) getIntent().getExtras().get("payRequestParams");
			payAskResponseParams = (PayAskResponseParams) getIntent().getExtras().get("payAskResponseParams");
			// A non-null passid is what makes the user a migumoney user. Without it, every flag
			// except isMiguMoneyUser keeps its default.
			if (payAskResponseParams != null){
				if (payAskResponseParams.getPassid() != null){
					isMiguMoneyUser = true;
					if (payAskResponseParams.getIsPasswdExsit() != null){
						// Only the exact string "true" counts; null is treated as no password set.
						isPasswdExsit = payAskResponseParams.getIsPasswdExsit().equals("true")?true:false;
					}else {
						isPasswdExsit = false;
					}
					if (payAskResponseParams.getPhoneNo() != null){
						isPhoneNumberBind = true;
					}else {
						isPhoneNumberBind = false;
					}
					// A missing value defaults to required, so the password grid is shown.
					if (payAskResponseParams.getIsPasswdRequired() != null){
						isPasswdRequired = payAskResponseParams.getIsPasswdRequired().equals("true") ? true : false;
					}else {
						isPasswdRequired = true;
					}
					// Counts arrive as strings; Long.parseLong throws NumberFormatException on
					// null or non-numeric text. With 500 usable and 500 to use, the balance is
					// enough.
					canUseMiguMoney = Long.parseLong(payAskResponseParams.getCanUseCount());
					isMiguMoneyEnough = canUseMiguMoney >= Long.parseLong(payAskResponseParams.getToUseCount());
					try {
						// On failure, the error is only logged and passId stays null. That null is
						// then passed to the password check and the set-password, forgot-password
						// and charge screens.
						passId = AESUtil.decrypt(payAskResponseParams.getPassid(), "YOUR_AES_KEY");
					} catch (Exception e) {
						e.printStackTrace();
						Log.e(TAG, e.toString());
					}
					// An idEXT of "6" restricts payment to migumoney; initView then hides the
					// other methods.
					if (payRequestParams.getIdEXT()!= null && payRequestParams.getIdEXT().equals("6")){
						isMiguPayOnly = true;
					}else {
						isMiguPayOnly = false;
					}
					// A bound phone gives account type 1 and the phone as account name; otherwise
					// type 3 and the email. phoneNo then holds the email and is passed on as
					// "phoneNo".
					if (isPhoneNumberBind) {
						GlobalParamsUtil.setAccountType(context, 1);
						phoneNo = payAskResponseParams.getPhoneNo();
					}else {
						GlobalParamsUtil.setAccountType(context, 3);
						phoneNo = payAskResponseParams.getEmail();
					}
					GlobalParamsUtil.setAccountName(context,phoneNo);
				}else {
					isMiguMoneyUser = false;
				}
			}

		}else if (entranceType == 3) {
			isPasswdExsit = getIntent().getBooleanExtra("setresult", false);
			isPasswdRequired = getIntent().getBooleanExtra("paytype",true);
		}else if (entranceType == 2) {
			isPasswdExsit = getIntent().getBooleanExtra("setresult", false);
		}

		// Views are looked up by resource name through ResourceUtil. This must stay after
		// setContentView in onCreate, or every lookup returns null.
		tvTitleName = (TextView) findViewById(ResourceUtil.getId(context,"tv_title_name"));

		tvGoodsName = (TextView) findViewById(ResourceUtil.getId(context,"tv_goods_name"));

		tvPaySum = (TextView) findViewById(ResourceUtil.getId(context,"tv_pay_sum"));

		tvPayMiguMoneySum = (TextView) findViewById(ResourceUtil.getId(context,"tv_pay_migumoney_sum"));

		tvPayMigumoneyNum = (TextView) findViewById(ResourceUtil.getId(context,"tv_pay_migumoney_num"));

		tvMiguMoneyAvailable = (TextView) findViewById(ResourceUtil.getId(context,"tv_pay_migumoney_available"));

		tvForgetPassword = (TextView) findViewById(ResourceUtil.getId(context,"tv_forget_password"));

		tvPasswordStatus = (TextView) findViewById(ResourceUtil.getId(context,"tv_password_status"));

		tvPayMiguMoneyDesc = (TextView) findViewById(ResourceUtil.getId(context,"tv_pay_migu_money_desc"));

		gvPasswordInput = (GridPasswordView) findViewById(ResourceUtil.getId(context,"gv_password_input"));

		llAlipay = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_alipay"));

		llCmccpay = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_cmccpay"));

		llWechatpay = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_wechatpay"));

		llMiguMoneypay = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_migu_money_pay"));

		llOtherPaytypes = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_other_paytypes"));

		llPassword = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_password"));

		llMiguMoneyAccountDesc = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_migu_money_account_desc"));

		llMiguMoneyUser = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_migu_money_user"));

		llNomiguuserHide = (LinearLayout) findViewById(ResourceUtil.getId(context,"ll_nomiguuser_hide"));

		flMiguMoneyDetail = (FrameLayout) findViewById(ResourceUtil.getId(context,"fl_migu_money_detail"));

		alipay = (ImageView) findViewById(ResourceUtil.getId(context,"bt_alipay"));

		cmccpay = (ImageView) findViewById(ResourceUtil.getId(context,"bt_cmpay"));

		wechatpay = (ImageView) findViewById(ResourceUtil.getId(context,"bt_wechatpay"));

		ivMiguMoney = (ImageView) findViewById(ResourceUtil.getId(context,"iv_migu_money"));

		ivShowDialog = (ImageView) findViewById(ResourceUtil.getId(context,"iv_show_dialog"));

		btnMiguMoneyPay = (Button) findViewById(ResourceUtil.getId(context,"btn_migu_money_pay"));

		goToPay = (Button) findViewById(ResourceUtil.getId(context,"bt_goToPay"));
	}

	private void initView(){
		tvTitleName.setText(ResourceUtil.getStringId(context,"payactivity_title_name"));
		tvGoodsName.setText(payRequestParams.getProducatInfo());
		// totalPrice is read in hundredths. For example, "12345" shows as "123.45" on the price
		// line, and the migumoney line multiplies back by 100 and shows "12,345".
		double payPrice = Double.parseDouble(payRequestParams.getTotalPrice()) / 100;
		DecimalFormat df = new DecimalFormat("#,##0.00");
		tvPaySum.setText(df.format(payPrice));
		DecimalFormat df1 = new DecimalFormat("#,###");
		tvPayMiguMoneySum.setText(df1.format(payPrice*100));

		// Clears any previous selection before the default is chosen.
		reSetOthers();
		// A migumoney user gets the migumoney detail if payment is migumoney-only or the balance
		// is enough, otherwise alipay. A non-user has all migumoney rows hidden and gets alipay.
		if (isMiguMoneyUser){
			tvMiguMoneyAvailable.setText(FormatValueStringUtil.fomatLongString(canUseMiguMoney));
			if (isMiguPayOnly){
				showMiGuMoneyDetailView();
				llOtherPaytypes.setVisibility(View.GONE);
			}else {
				if (isMiguMoneyEnough){
					showMiGuMoneyDetailView();
				}else {
					aliPaySelected();
				}
			}
		}else {
			tvPayMiguMoneySum.setVisibility(View.GONE);
			tvPayMigumoneyNum.setVisibility(View.GONE);
			llMiguMoneyUser.setVisibility(View.GONE);
			llNomiguuserHide.setVisibility(View.GONE);
			aliPaySelected();
		}
	}

	private void initEvent() {

		llMiguMoneypay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMiGuMoneyDetailView();
			}
		});

		llAlipay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				aliPaySelected();
			}
		});

		llCmccpay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				cmccPaySelected();
			}
		});

		llWechatpay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				weChatPaySelected();
			}
		});
		
		ivShowDialog.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showMessageDetail(v);
			}
		});
		
		((ImageView) findViewById(ResourceUtil.getId(context,"iv_title_back"))).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				sendPayCancel();
			}
		});
		
		// onMaxLength fires once the grid is full and starts verification. onChanged runs on every
		// edit and disables paying, so a verified password that has since been edited cannot be
		// used.
		gvPasswordInput.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
			@Override
			public void onMaxLength(String psw) {
				passWord = psw;
				requestVerifyPasswd();
			}
			@Override
			public void onChanged(String psw) {
				isInputPasswordRight = false;
				goToPay.setEnabled(isInputPasswordRight);
				tvPasswordStatus.setVisibility(View.VISIBLE);
                tvPasswordStatus.setTextColor(getResources().getColor(ResourceUtil.getColorId(context, "main_text_color")));
                tvPasswordStatus.setText(ResourceUtil.getStringId(context, "payactivity_password_hint"));
			}
		});

		// The migumoney branch passes SignUtil.md5 of the grid's password to MiguMoneyPayConfirm,
		// not the plain text.
		goToPay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Log.e(TAG,payAction);
				if (!payAction.isEmpty()) {
					if (payAction.equals("alipay")) {
						new AlipayConfirm(PayTypeActivity.this,payRequestParams,payAskResponseParams).pay();
					} else if (payAction.equals("cmpay")) {
						new CMCCpayConfirm(PayTypeActivity.this,payRequestParams,payAskResponseParams).pay();
					} else if (payAction.equals("wechatpay")) {
						new WechatConfirm(PayTypeActivity.this,payRequestParams,payAskResponseParams).pay();
					}else if (payAction.equals("migumoney")) {
						new MiguMoneyPayConfirm(context,payRequestParams,payAskResponseParams,SignUtil.md5(gvPasswordInput.getPassWord())).pay();
					}
				}else {
					Toast.makeText(PayTypeActivity.this, getString(ResourceUtil.getStringId(context,"app_choose_payment_method")), Toast.LENGTH_SHORT).show();
				}
			}
		});

	}

	/**
	 * The order id is set only when a response exists. totalPrice fills both the total and the
	 * other price, and the activity finishes after the result intent is sent.
	 */
	private void sendPayCancel(){
		PayResultXMLParams payResultXMLParams = new PayResultXMLParams();
		if (payAskResponseParams != null) {
			payResultXMLParams.setOrderId(payAskResponseParams.getOrderId());
		}
		payResultXMLParams.setTransactionID(payRequestParams.getTransactionId());
		payResultXMLParams.setOrderResult("2");
		payResultXMLParams.setCode("6001");
		payResultXMLParams.setMessage("用户中途取消");
		payResultXMLParams.setTotalPrice(payRequestParams.getTotalPrice());
		payResultXMLParams.setOtherPrice(payRequestParams.getTotalPrice());
		PayResultIntent payIntent = PayResultIntent.getInstance();
		payIntent.sendIntent(context,payResultXMLParams);
		finish();
	}

	/**
	 * The result comes back through the listener. On success, paying is enabled, the status line
	 * is hidden and the soft keyboard is toggled off.
	 */
	private void requestVerifyPasswd(){
		new PayPasswordCheck(context,passId,passWord).requestVerifyPasswd(new PayPasswordCheck.PayPasswordCheckListener() {
			@Override
			public void success() {
				isInputPasswordRight = true;
				goToPay.setEnabled(isInputPasswordRight);
				tvPasswordStatus.setVisibility(View.GONE);
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
			}
			@Override
			public void fail(int errorCode, String msg) {
				isInputPasswordRight = false;
				// 9102: wrong password
				if (9102 == errorCode){
				    tvPasswordStatus.setVisibility(View.VISIBLE);
				    tvPasswordStatus.setTextColor(Color.RED);
                    tvPasswordStatus.setText(ResourceUtil.getStringId(context, "payactivity_password_error"));
				}else if (!TextUtils.isEmpty(msg)){
					tvPasswordStatus.setVisibility(View.VISIBLE);
					tvPasswordStatus.setTextColor(Color.RED);
					tvPasswordStatus.setText(msg);
				}

			}
		});

	}

	/**
	 * If the balance is short, a charge button opens ChargeMiguMoneyActivity, which returns
	 * through entrance 5. If it is enough but no password is set, a set-password button is shown.
	 * If a password exists and is required, the grid is shown, with the forgot link only for a
	 * bound phone. If a password exists but is not required, paying is enabled directly.
	 */
	private void showMiGuMoneyDetailView(){
		miguMoenySelected();
		flMiguMoneyDetail.setVisibility(View.VISIBLE);
		if (isMiguMoneyEnough){
			if (isPasswdExsit){
				llMiguMoneyAccountDesc.setVisibility(View.GONE);
				if (isPasswdRequired){
					llPassword.setVisibility(View.VISIBLE);
					if (isPhoneNumberBind){
						tvForgetPassword.setVisibility(View.VISIBLE);
						// Each call replaces the previous listener, so the extras reflect passId
						// and phoneNo at the time of the latest redraw.
						tvForgetPassword.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
								intent.putExtra("entrance_type", 1);
								intent.putExtra("passId",passId);
								intent.putExtra("phoneNo",phoneNo);
								startActivity(intent);
							}
						});
					}else {
						tvForgetPassword.setVisibility(View.GONE);
					}
				}else {
					// Overrides the disabled state set by miguMoenySelected, since no password has
					// to be verified.
					goToPay.setEnabled(true);
					llPassword.setVisibility(View.GONE);
					llMiguMoneyAccountDesc.setVisibility(View.GONE);
				}
			}else {
				llPassword.setVisibility(View.GONE);
				llMiguMoneyAccountDesc.setVisibility(View.VISIBLE);
                tvPayMiguMoneyDesc.setText(ResourceUtil.getStringId(context, "payactivity_password_unset"));
				btnMiguMoneyPay.setText(ResourceUtil.getStringId(context, "payactivity_buttontext_setpassword"));
				btnMiguMoneyPay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(context, SetPassWordActivity.class);
						intent.putExtra("entrance_type", 1);
						intent.putExtra("passId",passId);
						intent.putExtra("phoneNo",phoneNo);
						startActivity(intent);
					}
				});
			}
		}else {
			llPassword.setVisibility(View.GONE);
			llMiguMoneyAccountDesc.setVisibility(View.VISIBLE);
            tvPayMiguMoneyDesc.setText(ResourceUtil.getStringId(context, "payactivity_migu_money_unenough"));
			btnMiguMoneyPay.setText(ResourceUtil.getStringId(context, "charge_migu_money"));
			btnMiguMoneyPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(context, ChargeMiguMoneyActivity.class);
					intent.putExtra("entrance_type", 1);
                    // Both counts are parsed again here, so a non-numeric value throws at click
                    // time.
                    intent.putExtra("miguTotal", Long.parseLong(payAskResponseParams.getTotalCount()));
                    intent.putExtra("miguDonate", Long.parseLong(payAskResponseParams.getCanUseCount()));
					intent.putExtra("passId",passId);
					startActivity(intent);
				}
			});
		}

	}

	/**
	 * Anchors the prompt dialog at the icon's screen position. With START|TOP gravity, lp.x and
	 * lp.y are offsets from the top-left, and y is raised 120 pixels above the icon's top.
	 */
	private void showMessageDetail(View v){
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		PromptDialog dialog = new PromptDialog(context);
		Window window = dialog.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        window.setBackgroundDrawableResource(android.R.color.transparent);
        window.setGravity(Gravity.START|Gravity.TOP);
        lp.x = location[0];
        lp.y = location[1]-120;
        window.setAttributes(lp);
        dialog.show();
	}

	/**
	 * Every *Selected method starts here, so at most one icon is selected and the migumoney detail
	 * stays hidden unless shown again. Paying is re-enabled, since only migumoney needs the
	 * password gate.
	 */
	private void reSetOthers(){
		alipay.setSelected(false);
		cmccpay.setSelected(false);
		wechatpay.setSelected(false);
		ivMiguMoney.setSelected(false);
		flMiguMoneyDetail.setVisibility(View.GONE);
		goToPay.setEnabled(true);
	}

	/**
	 * Paying stays disabled until the password check has passed; showMiGuMoneyDetailView may
	 * override this when no password is required.
	 */
	private void miguMoenySelected(){
		reSetOthers();
		llMiguMoneyUser.setVisibility(View.VISIBLE);
		payAction = "migumoney";
		ivMiguMoney.setSelected(true);
		goToPay.setEnabled(isInputPasswordRight);
	}

	/**
	 * Alipay needs no password check; the pay button was already enabled by reSetOthers.
	 */
	private void aliPaySelected(){
		reSetOthers();
		payAction = "alipay";
		alipay.setSelected(true);
	}

	private void weChatPaySelected(){
		reSetOthers();
		payAction = "wechatpay";
		wechatpay.setSelected(true);
	}

	private void cmccPaySelected(){
		reSetOthers();
		payAction = "cmpay";
		cmccpay.setSelected(true);
	}
}
