/*
 * Shows the account's Migu balance and opens the pay-password and top-up screens. onCreate first
 * copies the launching intent's extras into fields and GlobalParamsUtil, then binds the views,
 * then queries the balance. A successful balance query then starts a second query, which decides
 * whether the password button leads to first-time setup or to password management. The
 * isFirstSetPayPassword flag links that callback to the button's click handler, so a click before
 * the second query answers takes the management branch.
 */
package com.cmcc.migupaysdk.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.FormatValueStringUtil;
import com.cmcc.migupaysdk.util.GlobalParamsUtil;
import com.cmcc.migupaysdk.util.MiguMoneyRemainingUtil;
import com.cmcc.migupaysdk.util.MiguUserInfoUtil;
import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 咪咕商户sdk---我的咪咕界面，展示咪咕余额，进入修改密码、咪咕充值
 */
@SuppressLint("HandlerLeak") public class MyMiGuActivity extends BaseActivity {

	private Context context;
	private Intent intent;
	private TextView tvAccountName;
	private TextView tvDonateMigu , tvChargedMigu , tvTotalMigu;
	private Button btnPayPassword , btnMiGuCharge;
	
	private long totalMigu , chargedMigu , donateMigu;
	private String accountName;
	/**
	 * Starts false, so the button is labelled for, and opens, password management until
	 * getUserPayInfo reports a first-time setup.
	 */
	private boolean isFirstSetPayPassword;
	private String passId;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_my_migu"));
		// initData must run before initView and getMyMiGuInfo, because initView reads the account
		// name back from GlobalParamsUtil and both queries are built with the passId that initData
		// sets.
		initData();
		initView();
		getMyMiGuInfo();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Only the queries are repeated; initData is not called again, so passId and the account
		// name stay those of the first launch.
		getMyMiGuInfo();
	}
	
	private void initView() {
		((ImageView)findViewById(ResourceUtil.getId(context, "iv_title_back"))).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((TextView)findViewById(ResourceUtil.getId(context, "tv_title_name"))).setText(ResourceUtil.getStringId(context, "mymiguactivity"));
		tvAccountName = (TextView)findViewById(ResourceUtil.getId(context, "tv_account_name"));
		tvDonateMigu = (TextView)findViewById(ResourceUtil.getId(context, "tv_donate_migu"));
		tvChargedMigu = (TextView)findViewById(ResourceUtil.getId(context, "tv_charged_migu"));
		tvTotalMigu = (TextView)findViewById(ResourceUtil.getId(context, "tv_total_migu"));
		
		// Shows the account prefix string followed by the name stored by initData.
		tvAccountName.setText(getString(ResourceUtil.getStringId(context, "modify_passwordstepone_zhanghao")) + GlobalParamsUtil.getAccountName(context));
		btnPayPassword = (Button) findViewById(ResourceUtil.getId(context, "btn_key_manage"));
		btnMiGuCharge = (Button) findViewById(ResourceUtil.getId(context, "btn_charge"));
		// No code sets the flag before this point, so this always picks the management label;
		// getUserPayInfo relabels the button later.
		if(isFirstSetPayPassword){
			//设置支付密码
			btnPayPassword.setText(ResourceUtil.getStringId(context, "setpassword_title"));
		}else{
			//密码管理
			btnPayPassword.setText(ResourceUtil.getStringId(context, "password_manager_title"));
		}
		btnPayPassword.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The flag is read at click time, so the target screen follows the latest
				// getUserPayInfo answer.
				if(isFirstSetPayPassword){
					//设置支付密码
					intent = new Intent(context , SetPassWordActivity.class);
					intent.putExtra("passId", passId);
					intent.putExtra("phoneNo", accountName);
					startActivity(intent);
				}else{
					//密码管理
					intent = new Intent(context , PayPasswordManageActivity.class);
					intent.putExtra("passId", passId);
					intent.putExtra("phoneNo", accountName);
					startActivity(intent);
				}
			}
		});
		
		btnMiGuCharge.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				intent = new Intent(context , ChargeMiguMoneyActivity.class);
				intent.putExtra("passId", passId);
				// Unlike the password screens, the top-up screen gets passId and an entrance_type
				// of 0, not the phone number.
				intent.putExtra("entrance_type", 0);
				startActivity(intent);
			}
		});
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
	}
	
	/**
	 * 获取咪咕余额
	 */
	private void getMyMiGuInfo(){
		// A new util is built on every call, using the passId read in initData.
		MiguMoneyRemainingUtil miguMoneyRemainingUtil = new MiguMoneyRemainingUtil(context, passId);
		miguMoneyRemainingUtil.getMiguMoneyRemain(new MiguMoneyRemainingUtil.MiguMoneyRemainListener() {
			
			@Override
			public void success(Long totalMiguMoney, Long changedMiguMoney,
					Long donateMiguMoney) {
				// Each Long is auto-unboxed into a long field, so a null argument here would throw
				// a NullPointerException.
				totalMigu = totalMiguMoney;
				chargedMigu = changedMiguMoney;
				donateMigu = donateMiguMoney;
				tvChargedMigu.setText(FormatValueStringUtil.fomatLongString(chargedMigu));
				tvDonateMigu.setText(FormatValueStringUtil.fomatLongString(donateMigu));
				tvTotalMigu.setText(FormatValueStringUtil.fomatLongString(totalMigu));
				// The pay-info query starts only after the balance query succeeds.
				getUserPayInfo();
			}
			
			// On failure the balance views keep their old text, and getUserPayInfo is not called,
			// so the button label stays unchanged too.
			@Override
			public void fail(String failCode, String failMsg) {
				
			}
		});
	}
	
	/**
	 * 查询是否设置了支付密码
	 */
	private void getUserPayInfo(){
		MiguUserInfoUtil miguUserInfoUtil = new MiguUserInfoUtil(context, passId);
		miguUserInfoUtil.getMiguUserPayInfo(new MiguUserInfoUtil.MiguQueryPayUserInfoListener() {
			
			// isExist is ignored; only isFirstSetPwd sets the flag, and the button label is
			// changed to match it.
			@Override
			public void success(boolean isExist, boolean isFirstSetPwd) {
				//isFirstSetPwd true代表第一次设置支付密码
				if(isFirstSetPwd){
					isFirstSetPayPassword = true;
					btnPayPassword.setText(ResourceUtil.getStringId(context, "setpassword_title"));
				}else{
					isFirstSetPayPassword = false;
					btnPayPassword.setText(ResourceUtil.getStringId(context, "password_manager_title"));
				}
			}
			
			// On failure the flag and the label keep their previous values.
			@Override
			public void fail(String failCode, String errorMessage) {
				
			}
		});
	}

	private void initData(){
		accountName = getIntent().getStringExtra("accountName");
		GlobalParamsUtil.setAccountName(context, accountName);
		// accountType falls back to 1 when the extra is absent.
		GlobalParamsUtil.setAccountType(context, getIntent().getIntExtra("accountType", 1));
		GlobalParamsUtil.setUrlHost(context, getIntent().getStringExtra("urlHost"));
		// passId is null if the caller leaves it out; it is forwarded unchanged to both queries
		// and to every screen launched from here.
		passId = getIntent().getStringExtra("passId");
	}
	
}
