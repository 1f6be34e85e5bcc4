/*
 * Offers the two password options and forwards the account to the chosen screen. The activity
 * itself is the one click listener for the back arrow and both rows. onClick compares the clicked
 * view's id with ids looked up by resource name, then either calls finish() or starts a new
 * screen. Both target screens get passId and phoneNo copied from the intent that started this one.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.ResourceUtil;

/**
 * 密码管理界面，功能包含修改密码，设置免密支付
 */
public class PayPasswordManageActivity extends BaseActivity implements OnClickListener{

	private ImageView ivTitleBack;
	private TextView tv_title;
	private RelativeLayout rlModifyPassword , rlSetNoPassword;
	private Context context;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		setContentView(ResourceUtil.getLayoutId(context, "activity_password_management"));
		initView();
		// initClick must follow initView, since it registers the listener on the views that
		// initView looks up.
		initClick();
	}
	
	private void initView(){
		tv_title = (TextView) findViewById(ResourceUtil.getId(context, "tv_title_name"));
		tv_title.setText(ResourceUtil.getStringId(context, "password_manager_title"));
		ivTitleBack = (ImageView)findViewById(ResourceUtil.getId(context, "iv_title_back"));
		rlModifyPassword = (RelativeLayout)findViewById(ResourceUtil.getId(context, "rl_modify_password"));
		rlSetNoPassword = (RelativeLayout)findViewById(ResourceUtil.getId(context, "rl_set_no_password"));
	}
	
	private void initClick(){
		ivTitleBack.setOnClickListener(this);
		rlModifyPassword.setOnClickListener(this);
		rlSetNoPassword.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Ids are resolved by name on every click rather than cached, and a view matching none of
		// the three ids is ignored.
		if(v.getId() == ResourceUtil.getId(context, "iv_title_back")){
			finish();
		}else if(v.getId() == ResourceUtil.getId(context, "rl_modify_password")){
			Intent intent = new Intent(context , ModifyPasswordStepOneActivity.class);
			// Values are copied straight from the incoming intent, so a missing extra is passed on
			// as null.
			intent.putExtra("passId", getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		}else if(v.getId() == ResourceUtil.getId(context, "rl_set_no_password")){
			Intent intent = new Intent(context , SetNoPasswordPayActivity.class);
			intent.putExtra("passId", getIntent().getStringExtra("passId"));
			intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
			startActivity(intent);
		}
	}
}
