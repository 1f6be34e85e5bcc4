/*
 * Builds a title-less dialog in code that tells the user the named account must be upgraded. It
 * offers two buttons: "later" only dismisses, and "upgrade" starts UpgradeUserActivity with the
 * user name under the extra key USER_NAME, then dismisses. The user name is fixed at construction.
 * It is read when the layout is built in onCreate and again when the upgrade button is pressed.
 */
package com.cmcc.migusso.sdk.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cmcc.migusso.sdk.activity.UpgradeUserActivity;
import com.cmcc.util.DensityUtils;

/**
 * 提醒用户把旧账号升级为咪咕账号；“立即升级”打开升级界面
 */
public class UpgradeRemindDialog extends Dialog {
    private final String userName;

    public UpgradeRemindDialog(Context context, String userName) {
        super(context);
        this.userName = userName;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which is called at the end of
        // onCreate; calling it after the content is set fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        Context context = getContext();
        // 20 dp converted to pixels, for example 60 px at density 3, used as the padding on all
        // four sides.
        int pad = DensityUtils.dip2px(context, 20);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        root.setBackgroundColor(0xFFFFFFFF);

        TextView message = new TextView(context);
        message.setText("您的账号" + userName + "需要升级为咪咕账号，升级后可使用咪咕账号登录咪咕旗下所有应用");
        message.setTextColor(0xFF3A3A3A);
        message.setTextSize(15);
        root.addView(message);

        LinearLayout buttons = new LinearLayout(context);
        // Gravity.END pushes both buttons to the trailing edge, with "later" placed before
        // "upgrade" as added below.
        buttons.setGravity(Gravity.END);
        Button later = new Button(context);
        later.setText("稍后再说");
        later.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        Button upgrade = new Button(context);
        upgrade.setText("立即升级");
        upgrade.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), UpgradeUserActivity.class);
                intent.putExtra("USER_NAME", userName);
                // Starting an activity from a context that is not an Activity, such as an
                // application context, needs FLAG_ACTIVITY_NEW_TASK, otherwise startActivity
                // throws.
                if (!(getContext() instanceof android.app.Activity)) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                getContext().startActivity(intent);
                dismiss();
            }
        });
        buttons.addView(later);
        buttons.addView(upgrade);
        root.addView(buttons);
        setContentView(root);
    }
}
