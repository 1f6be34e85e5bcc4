/*
 * Takes a new pay password entered twice in grid views and, on confirm, checks that it has six
 * characters and both entries match. It then posts SignUtil.md5 of it with passId to the pay host.
 * On success it shows a toast and, when entered with entrance_type 1, brings PayTypeActivity back
 * to the top with entrance_type 2 and setresult true before closing. A failure shows a fixed error
 * and keeps the screen open.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;
import android.widget.Toast;

import com.cmcc.migupaysdk.util.PayHostRequest;
import com.cmcc.migupaysdk.util.ResourceUtil;
import com.cmcc.migupaysdk.util.SignUtil;
import com.jungly.gridpasswordview.GridPasswordView;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置新的支付密码（验证原密码或短信验证码之后）。从支付页找回密码（entrance_type 1）时带着结果回到支付页（entrance_type 2）
 */
public class ModifyPasswordStepTwoActivity extends BaseActivity {
    private final Context context = this;
    private GridPasswordView firstInput;
    private GridPasswordView secondInput;
    private TextView errorText;
    private String passId;
    private int entranceType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_modify_forget_password_step_two"));
        passId = getIntent().getStringExtra("passId");
        // 0 when absent, in which case success only closes this screen.
        entranceType = getIntent().getIntExtra("entrance_type", 0);
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_title_name")))
                .setText(ResourceUtil.getStringId(context, "modify_passwordsteptwo_title"));
        findViewById(ResourceUtil.getId(context, "iv_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        errorText = (TextView) findViewById(ResourceUtil.getId(context, "tv_password_input_error"));
        firstInput = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view"));
        secondInput = (GridPasswordView) findViewById(ResourceUtil.getId(context, "password_view_copy"));
        findViewById(ResourceUtil.getId(context, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String password = firstInput.getPassWord();
                // Example: "12345" fails on length; "123456" then "123457" fails on mismatch; both
                // show the same text. Only length and equality are checked here.
                if (password.length() != 6 || !password.equals(secondInput.getPassWord())) {
                    errorText.setText(ResourceUtil.getStringId(context, "setpassword_tv3"));
                    return;
                }
                submit(password);
            }
        });
    }

    private void submit(String password) {
        Map<String, String> fields = new HashMap<String, String>();
        // The field carries the result of SignUtil.md5, not the typed text.
        fields.put("password", SignUtil.md5(password));
        PayHostRequest.post(context, "/pay/modifyPayPassword.do", passId, fields, new PayHostRequest.Reply() {
            @Override
            public void success(Map<String, String> reply) {
                Toast.makeText(context, ResourceUtil.getStringId(context, "setpassword_nopassword_success"),
                        Toast.LENGTH_SHORT).show();
                if (entranceType == 1) {
                    Intent intent = new Intent(context, PayTypeActivity.class);
                    // CLEAR_TOP with SINGLE_TOP reuses an existing PayTypeActivity and closes the
                    // screens above it, so these extras reach it through onNewIntent rather than a
                    // new instance.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
                    intent.putExtra("entrance_type", 2);
                    intent.putExtra("setresult", true);
                    startActivity(intent);
                }
                // Runs in both entrance cases, after the intent is sent when there is one.
                finish();
            }

            @Override
            public void fail(String code, String message) {
                // The server's code and message are not shown; one string resource covers every
                // failure.
                errorText.setText(ResourceUtil.getStringId(context, "setpassword_nopassword_fail"));
            }
        });
    }
}
