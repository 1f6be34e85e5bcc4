/*
 * Shows the result screen after a failed coin top-up. onCreate reads the pass id and entrance type
 * from the launching intent. It then binds and labels the views and asks MiguMoneyRemainingUtil
 * for the current balances, which fill the three balance fields when the request succeeds. The
 * purchased balance from that answer is kept in a field and reused when the user returns to the
 * payment screen. The system back key does nothing, so the user leaves through one of the two
 * buttons.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.MiguMoneyRemainingUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

/***
 * @ClassName: MiGuChargePayFailActivity
 * @Description: 咪咕币充值失败页面
 **/
@SuppressLint("HandlerLeak")
public class MiGuChargePayFailActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private Intent intent;

	/**
	 * A value of 0 means the screen was opened from the main coin page, and any other value means
	 * it came from the payment flow. It is set in initData and read only in goBackToActivity.
	 */
	private int entranceType;
	
	private String passId;

	private Button btnBack;// 返回按钮
	private Button btnContinueCharge;// 继续充值按钮

	private TextView tvAccountName;// 咪咕账号
	private TextView tvChargedMigu;// 充值咪咕币部分
	private TextView tvTotalMigu;// 我的可用额度
	private TextView tvDonateMigu;// 赠送咪咕币部分

	/**
	 * These hold the balances from the last successful balance request and stay 0 until it
	 * answers. chargedMigu also feeds the amount sent back to PayTypeActivity.
	 */
	private long totalMigu;
	private long chargedMigu;
	private long donateMigu;

	@Override
	public void onBackPressed() {
		// Not calling super.onBackPressed keeps the activity open; printing is the only effect of
		// the back key.
		System.out.print("不许按");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 设置页面布局
		setContentView(ResourceUtil.getLayoutId(context,
				"activity_migu_charge_fail"));
		
		// initData must run first because initView starts the balance request with passId, which
		// would otherwise still be null.
		initData();
		initView();
	}

	@Override
	public void onClick(View v) {

	}

	/***
	 * 
	 * @Title: initView
	 * @Description: 初始化控件内容
	 * @return void 返回类型
	 */
	private void initView() {
		ImageView ivBack = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		// INVISIBLE hides the title back arrow but keeps its space in the title bar. Leaving the
		// screen then goes through the two buttons.
		ivBack.setVisibility(View.INVISIBLE);

		TextView tvTitleName = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_title_name"));
		tvTitleName.setText("充值失败");

		// 咪咕账号
		tvAccountName = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_account"));
		tvAccountName.setText(GlobalParamsUtil.getAccountName(context));

		tvChargedMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available_charge"));// 充值咪咕币部分
		tvTotalMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available"));// 可用咪咕币部分
		tvDonateMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available_send"));// 赠送咪咕币部分
		// 按钮
		btnBack = (Button) findViewById(ResourceUtil.getId(context,
				"btn_cancel"));
		btnContinueCharge = (Button) findViewById(ResourceUtil.getId(context,
				"btn_continue_charge"));
		
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				goBackToActivity();//返回
			}
		});
		btnContinueCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				continueCharge();//继续充值
			}
		});
		
		// Called last so that all three balance TextViews are already bound when the success
		// callback writes to them.
		getMyMiGuInfo();//请求数据
	}

	/***
	 * 
	 * @Title: getMyMiGuInfo
	 * @Description: 获取用户咪咕余额
	 * @return void 返回类型
	 */
	private void getMyMiGuInfo(){//请求咪咕币数据
		MiguMoneyRemainingUtil miguMoneyRemainingUtil = new MiguMoneyRemainingUtil(context,passId);
        miguMoneyRemainingUtil.getMiguMoneyRemain(new MiguMoneyRemainingUtil.MiguMoneyRemainListener() {
            @Override
            public void success(Long userTotalValue, Long userPurcharseValue, Long userSendValue) {
            	// The Long arguments are unboxed into long fields, so a null argument would throw
            	// NullPointerException here.
            	totalMigu = userTotalValue;
                chargedMigu = userPurcharseValue;
                donateMigu = userSendValue;
                
                tvChargedMigu.setText(FormatValueStringUtil.fomatLongString(chargedMigu));//充值咪咕币部分 
                tvDonateMigu.setText(FormatValueStringUtil.fomatLongString(donateMigu));//赠送咪咕币部分                
                tvTotalMigu.setText(FormatValueStringUtil.fomatLongString(totalMigu));//可用咪咕币部分    
            }
            // On failure the fields and labels keep their earlier values, so chargedMigu stays 0
            // unless an earlier request succeeded.
            @Override
            public void fail(String resultCode, String resultMessage) {
               
            }
        });
	}
	
	/***
	 * 
	 * @Title: initData
	 * @Description: 初始化数据
	 * @return void 返回类型
	 */
	private void initData() {// 获取传递来的参数
		passId = getIntent().getStringExtra("passId");
		// A missing extra defaults to 0, which is treated as entry from the main page.
		entranceType = getIntent().getIntExtra("entrance_type", 0);  //0:从主页面进入的  非0：从支付页面进入的
	}

	/***
	 * 
	 * @Title: goBackToActivity
	 * @Description: 返回或取消
	 * @return void 返回类型
	 */
	private void goBackToActivity() {

		// Example: entrance_type 3 takes the else branch to PayTypeActivity; an absent extra gives
		// 0 and returns to MyMiGuActivity.
		if(entranceType == 0){
			intent = new Intent(context, MyMiGuActivity.class);
		}else{
			intent = new Intent(context, PayTypeActivity.class);
			intent.putExtra("entrance_type", 5);// 5表示为从咪咕充值页面进入的
			// Sends purchased balance minus GlobalParamsUtil.getPayInitMigu as a long. For
			// example, 1500 purchased and 1000 initial gives 500. If the balance request has not
			// succeeded yet, chargedMigu is 0 and the value can be negative.
			intent.putExtra("chargeMiguNum", chargedMigu- GlobalParamsUtil.getPayInitMigu(context));//充值失败金额
		}
		// setFlags replaces all flags, so it must come before addFlags. Together, SINGLE_TOP and
		// CLEAR_TOP reuse an existing instance of the target through onNewIntent instead of
		// creating a new one.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//清除Task栈中之上的所有Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/***
	 * 
	 * @Title: continueCharge
	 * @Description: 继续充值
	 * @return void 返回类型
	 */
	private void continueCharge() {//返回咪咕币充值页面
		// Unlike goBackToActivity, this passes no extras to the top-up screen.
		intent = new Intent(context, ChargeMiguMoneyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//清除Task栈中之上的所有Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
