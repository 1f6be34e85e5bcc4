/*
 * Shows the result screen after a successful coin top-up. initData parses the charged amount from
 * the intent's "chargeAmount" string and derives the coin count at 100 coins per unit. initView
 * shows both values, wires the confirm button and the continue link, and requests the current
 * balances. The purchased part of those balances is stored for the return trip. Confirm returns to
 * MyMiGuActivity or PayTypeActivity according to the entrance type, the continue link reopens
 * ChargeMiguMoneyActivity, and the system back key does nothing.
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
 * @ClassName: MiGuChargePaySuccessActivity
 * @Description: 充值成功页面
 **/
@SuppressLint("HandlerLeak")
public class MiGuChargePaySuccessActivity extends BaseActivity implements
		View.OnClickListener {
	private Context context;
	private Intent intent;

	private int entranceType;// 进入类型
	private String passId;
	/**
	 * Boxed Double parsed once in initData from a string extra; initView reads it, so initData
	 * must run first.
	 */
	private Double chargeMoney;// 充值金额
	/**
	 * Derived from chargeMoney rather than passed in, so it always matches the shown amount at 100
	 * coins per unit.
	 */
	private int chargeMiguNum;// 充值咪咕币 数目

	/**
	 * Declared as a plain TextView but given a click listener, so it works as a text link.
	 */
	private TextView tvContinueCharge; // 继续充值按钮
	private TextView tvAccountName; // 咪咕账号
	private TextView tvChargedMigu;
	private TextView tvTotalMigu; // 总可用额度
	private TextView tvDonateMigu; // 赠送部分

	private Button btnConfirm;// 确认支付
	private TextView tvChargeMoney;
	private TextView tvChargeMiguNum;//咪咕币数目

	/**
	 * Filled only by a successful balance request. Until then they are 0, and chargedMigu feeds
	 * the value sent to PayTypeActivity.
	 */
	private long totalMigu;  //可用额度
	private long chargedMigu;  //充值部分
	private long donateMigu;  //赠送部分

	@Override
	public void onBackPressed() {
		// Leaving out super.onBackPressed is what keeps the back key from closing the screen.
		System.out.print("不许按");// 不许按返回键
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题栏
		// 设置页面布局
		setContentView(ResourceUtil.getLayoutId(context,
				"activity_migu_charge_success"));
		
		// Order matters: initView formats chargeMoney and chargeMiguNum, which initData sets, and
		// uses passId for the balance request.
		initData();
		initView();
	}

	@Override
	public void onClick(View v) {
		
	}
	
	/***
	 * 
	 * @Title: initView
	 * @Description: 初始化界面
	 * @return void 返回类型
	 */
	private void initView() {
		ImageView ivBack = (ImageView) findViewById(ResourceUtil.getId(context,
				"iv_title_back"));
		ivBack.setVisibility(View.INVISIBLE);//不可返回
		TextView tvTitleName = (TextView) findViewById(ResourceUtil.getId(
				context, "tv_title_name"));
		tvTitleName.setText("充值成功");
		// 咪咕账号
		tvAccountName = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_account"));
		tvAccountName.setText(GlobalParamsUtil.getAccountName(context));

		tvChargedMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available_charge"));
		tvTotalMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available"));
		tvDonateMigu = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_account_available_send"));
		// 继续充值
		tvContinueCharge = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_continue_charge"));

		// 充值信息提示
		tvChargeMoney = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_migu_money"));//充值金额
		// fomatDoubleString unboxes chargeMoney, which initData has already set or failed on.
		tvChargeMoney.setText(FormatValueStringUtil.fomatDoubleString(chargeMoney));
		
		tvChargeMiguNum = (TextView) findViewById(ResourceUtil.getId(context,
				"tv_charge_migu_num"));//充值数目
		tvChargeMiguNum.setText(FormatValueStringUtil.fomatIntString(chargeMiguNum));

		// 按钮
		btnConfirm = (Button) findViewById(ResourceUtil.getId(context,
				"btn_confirm_pay"));  //确认返回支付页面
		btnConfirm.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//确认返回
				goBackToActivity();
			}
		});
		tvContinueCharge.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {//回到咪咕充值页面
				continueCharge();
			}
		});
		// Started after every balance TextView is bound, so the success callback can write to all
		// three.
		getMyMiGuInfo();//请求数据
	}

	/***
	 * 
	 * @Title: getMyMiGuInfo
	 * @Description: 获取用户个人咪咕信息
	 * @return void 返回类型
	 */
	private void getMyMiGuInfo(){//请求数据
		MiguMoneyRemainingUtil miguMoneyRemainingUtil = new MiguMoneyRemainingUtil(context,passId);
        miguMoneyRemainingUtil.getMiguMoneyRemain(new MiguMoneyRemainingUtil.MiguMoneyRemainListener() {
            @Override
            public void success(Long userTotalValue, Long userPurcharseValue, Long userSendValue) {
            	// Unboxing the callback's Long values means a null argument would throw here.
            	totalMigu = userTotalValue;   //可用咪咕币部分
                chargedMigu = userPurcharseValue; //充值咪咕币部分
                donateMigu = userSendValue;  //赠送咪咕币部分
                
                tvChargedMigu.setText(FormatValueStringUtil.fomatLongString(chargedMigu)); 
                tvDonateMigu.setText(FormatValueStringUtil.fomatLongString(donateMigu));                
                tvTotalMigu.setText(FormatValueStringUtil.fomatLongString(totalMigu));    
         }
          // A failed request leaves the balance labels at their layout defaults and chargedMigu at
          // 0.
          @Override
          public void fail(String resultCode, String resultMessage) {
              
          }
		  });
	}
	
	/***
	 * 
	 * @Title: initData
	 * @Description: 初始化数据，获取传递的数据
	 * @return void 返回类型
	 */
	private void initData() {// 获取传递进来的参数
		passId = getIntent().getStringExtra("passId");
		// getStringExtra gives null if the extra is missing, and parseDouble then throws
		// NullPointerException. A non-numeric string throws NumberFormatException, so the launcher
		// must pass a numeric string.
		chargeMoney = Double.parseDouble(getIntent().getStringExtra(
				"chargeAmount"));//充值金额
		// The int cast drops any fraction. For example, "12.5" gives 1250 and "0.015" gives 1.
		chargeMiguNum = (int) (chargeMoney * 100);//咪咕币
		entranceType = getIntent().getIntExtra("entrance_type", 0);  //0:从主页面进入的  非0：从支付页面进入的
	}

	/***
	 * 
	 * @Title: goBackToActivity
	 * @Description: 根据进入类型，返回页面
	 * @return void 返回类型
	 */
	private void goBackToActivity() {

		// A missing entrance_type extra defaults to 0, so confirm returns to MyMiGuActivity.
		if(entranceType == 0){
			intent = new Intent(context, MyMiGuActivity.class);
		}else{
			intent = new Intent(context, PayTypeActivity.class);
			// Purchased balance minus GlobalParamsUtil.getPayInitMigu, sent as a long. For
			// example, 2000 purchased and 1500 initial gives 500.
			intent.putExtra("chargeMiguNum", chargedMigu- GlobalParamsUtil.getPayInitMigu(context));
			intent.putExtra("entrance_type", 5);// 5表示为从咪咕充值页面进入的
		}
		// setFlags overwrites any earlier flags and addFlags then adds CLEAR_TOP. An existing
		// instance of the target is reused through onNewIntent.
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);//清除之上的Activity
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/***
	 * 
	 * @Title: continueCharge
	 * @Description: 返回继续充值页面（继续充值）
	 * @return void 返回类型
	 */
	private void continueCharge() {
		// No extras are passed, so the top-up screen starts from its own defaults.
		intent = new Intent(context, ChargeMiguMoneyActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}
}
