package com.cmcc.migusso.sdk.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;

import com.cmcc.migusso.sdk.ui.MiguActivityManager;
import com.cmcc.migusso.sdk.ui.MiguUI;
import com.cmcc.util.ResourceUtil;

/**
 * 账号界面的基类。onCreate 依次调用 initData、createContentView、initViews、bindListeners、loadUserInfo；
 * 界面登记在 MiguActivityManager 中
 */
public abstract class BaseActivity extends Activity implements View.OnClickListener {
    /** appId 中含这些编号的咪咕产品使用自带的主题色 */
    private static final String[] MIGU_PRODUCTS = { "206004", "205004", "220006", "203005", "204001" };

    protected Context context;
    protected int themeColor;
    /** 为 true 时使用应用通过 MiguUI 设置的主题色 */
    protected boolean useThemeColor;
    private ProgressDialog loadingDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        MiguActivityManager.getInstance().addActivity(this);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        themeColor = getResources().getColor(ResourceUtil.getColorId(this, "sso_color_maintheme"));
        initData();
        View contentView = createContentView();
        if (contentView != null) {
            setContentView(contentView);
        }
        initViews();
        bindListeners();
        loadUserInfo();
    }

    @Override
    protected void onDestroy() {
        hideLoading();
        MiguActivityManager.getInstance().removeActivity(this);
        super.onDestroy();
    }

    protected void initData() {
    }

    /** The screen built in code; null when the subclass sets its own layout. */
    protected View createContentView() {
        return null;
    }

    protected void initViews() {
    }

    protected void bindListeners() {
    }

    protected void loadUserInfo() {
    }

    /** Apps other than the Migu products take the theme colour set through MiguUI, if any. */
    protected void setAppId(String appId) {
        boolean miguProduct = false;
        if (!TextUtils.isEmpty(appId)) {
            for (String product : MIGU_PRODUCTS) {
                if (appId.contains(product)) {
                    miguProduct = true;
                }
            }
        }
        useThemeColor = !miguProduct && MiguUI.getInstance().getThemeColor() != 0;
    }

    protected void showLoading() {
        showLoading("请稍候...");
    }

    protected void showLoading(String message) {
        if (isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new ProgressDialog(this);
            loadingDialog.setCancelable(false);
        }
        loadingDialog.setMessage(message);
        loadingDialog.show();
    }

    protected void hideLoading() {
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
