/*
 * First step of changing the payment password. The user re-enters the current password in a grid
 * view, and once every cell is filled it is checked through PayPasswordCheck. On success the
 * screen starts ModifyPasswordStepTwoActivity with the same passId and phoneNo extras and finishes
 * itself. On failure the hint line shows the error. A progress dialog shown in initData is
 * dismissed in initView and shown again for each check. The forget link leads to
 * ForgetPasswordStepOneActivity and is visible only for account type 1.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.ProgressDialogUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.widget.PayPasswordCheck;
import com.jungly.gridpasswordview.GridPasswordView;

/**   
* @fileName: ModifyPasswordStepOneActivity.java 
* @description: 修改密码第一步输入密码界面
**/
public class ModifyPasswordStepOneActivity extends BaseActivity implements
		View.OnClickListener {

	private Context context;
	private Intent intent;
	/**
	 * Created in initData; initView and each check use it, so initData must run first.
	 */
	private ProgressDialogUtil progressDialogUtil;

	private TextView tv_title;
	private ImageView ivTitleBack;
	private TextView tv_account;
	private GridPasswordView gridPasswordView;
	private TextView tvPasswordEditHint;
	/**
	 * Holds the last full-length entry and is replaced before each check.
	 */
	private String password = "";
	private String passid;
	private TextView tvForgetPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		context = this;

		setContentView(ResourceUtil.getLayoutId(context,"activity_modify_password_step_one"));

		// Order is required: initData creates the dialog, initView dismisses it and binds the
		// views, and initClick attaches listeners to those views.
		initData();
		initView();
		initClick();
	}

	/***
	 * 
	 * @Title: initClick
	 * @Description: 设置控件点击事件方法
	 * @return void 返回类型
	 */
	private void initClick() {
		ivTitleBack.setOnClickListener(this);
		tvForgetPassword.setOnClickListener(this);
	}

	/***
	 * 
	 * @Title: initView
	 * @Description: 初始化整体界面方法
	 * @return void 返回类型
	 */
	private void initView() {
		tv_title = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_title_name"));
		tv_title.setText(ResourceUtil.getStringId(context,
				"modify_passwordstepone_title"));
		ivTitleBack = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));

		tv_account = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account"));
		tv_account.setText(getIntent().getStringExtra("phoneNo"));
		tvPasswordEditHint = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_edit_hint"));

		tvForgetPassword = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_forget"));
		// Any account type other than 1 hides the forget link. INVISIBLE keeps its space in the
		// layout.
		if (GlobalParamsUtil.getAccountType(context) != 1) {
			tvForgetPassword.setVisibility(View.INVISIBLE);
		}
		progressDialogUtil.dismiss();
		gridPasswordView = (GridPasswordView) findViewById(ResourceUtil
				.getId(context, "password_view"));
		gridPasswordView
				.setOnPasswordChangedListener(new GridPasswordView.OnPasswordChangedListener() {
					@Override
					public void onMaxLength(String psw) {
						// onMaxLength fires once every cell is filled, and each fill starts a new
						// check.
						password = psw;
						requestVerifyPasswd();
					}
					@Override
					public void onChanged(String psw) {
						// Any edit hides the error from the previous attempt.
						tvPasswordEditHint.setVisibility(View.INVISIBLE);
					}
				});
	}

	/***
	 * 
	 * @Title: initData
	 * @Description: 初始化数据方法
	 * @return void 返回类型
	 */
	private void initData() {
		progressDialogUtil = new ProgressDialogUtil(context);
		progressDialogUtil.show(ResourceUtil.getStringId(context,
				"app_progress_msg"));
		passid = getIntent().getStringExtra("passId");
	}

	// 校验当前支付密码，通过后进入下一步
	private void requestVerifyPasswd() {
		progressDialogUtil.show(ResourceUtil.getStringId(context,
				"app_progress_msg"));
		// passid comes from the "passId" extra read in initData.
		PayPasswordCheck check = new PayPasswordCheck(context, passid,
				password);
		check.requestVerifyPasswd(new PayPasswordCheck.PayPasswordCheckListener() {

			@Override
			public void success() {
				tvPasswordEditHint.setVisibility(View.INVISIBLE);
				// Forwards the launching intent's extras directly rather than the fields. Calling
				// finish removes this step, so going back from step two skips it.
				Intent intent = new Intent(context, ModifyPasswordStepTwoActivity.class);
				intent.putExtra("passId", getIntent().getStringExtra("passId"));
				intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
				startActivity(intent);
				finish();
			}

			@Override
			public void fail(int errorCode, String msg) {
				progressDialogUtil.dismiss();
				tvPasswordEditHint.setVisibility(View.VISIBLE);
				// Error code 9102 gets a fixed wrong-password message; any other code shows the
				// message from the check.
				if(errorCode==9102){
					tvPasswordEditHint.setText("支付密码输入错误");
				}else{
					tvPasswordEditHint.setText(msg);
				}
			}
		});
	}
	
	@Override
	public void onClick(View v) {
		// Ids are compared with values ResourceUtil resolves by name at runtime. The two ids
		// differ, so at most one branch runs per click.
		if (v.getId() == ResourceUtil.getId(context, "iv_title_back")) {// 返回按钮
			finish();
		}
		
		if (v.getId() == ResourceUtil.getId(context, "tv_forget")) {// 忘记密码
			// Unlike a successful check, this keeps the current screen in the stack, so backing
			// out of the forget flow returns here.
			Intent intent = new Intent(context, ForgetPasswordStepOneActivity.class);
			intent.putExtra("passId", getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		}

	}

}
