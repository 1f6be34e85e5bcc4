package com.cmcc.migupaysdk.activity;

import android.app.Activity;

/**
 * 支付SDK界面的基类
 */
public class BaseActivity extends Activity {
}
