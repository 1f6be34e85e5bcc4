/*
 * Shows the phone number passed in, lets the user request a reset code and then submit it; both
 * actions post through request() with passId. A send attempt only reacts to failure, while a
 * passed check opens ModifyPasswordStepTwoActivity with passId, phoneNo and entrance_type
 * forwarded and closes this screen.
 */
package com.cmcc.migupaysdk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import com.cmcc.migupaysdk.util.PayHostRequest;
import com.cmcc.migupaysdk.util.ResourceUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 找回支付密码第一步：向账号绑定的手机发送验证码并验证，通过后设置新密码
 */
public class ForgetPasswordStepOneActivity extends BaseActivity {
    /**
     * The activity itself, held so anonymous listeners can pass it where a Context is needed.
     */
    private final Context context = this;
    private EditText codeInput;
    private TextView hintText;
    private String passId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(ResourceUtil.getLayoutId(context, "activity_forget_password_step_one"));
        // Taken from the launching intent and sent with every request in this screen.
        passId = getIntent().getStringExtra("passId");
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_title_name")))
                .setText(ResourceUtil.getStringId(context, "forget_passwordstepone_title"));
        ((TextView) findViewById(ResourceUtil.getId(context, "tv_phone_num")))
                .setText(getIntent().getStringExtra("phoneNo"));
        findViewById(ResourceUtil.getId(context, "iv_title_back")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        codeInput = (EditText) findViewById(ResourceUtil.getId(context, "et_message"));
        hintText = (TextView) findViewById(ResourceUtil.getId(context, "messageHint"));
        findViewById(ResourceUtil.getId(context, "send_message")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends no fields besides passId; a successful reply is ignored and only a failure
                // shows text.
                request("/pay/sendResetCode.do", new HashMap<String, String>(), false);
            }
        });
        findViewById(ResourceUtil.getId(context, "btn_confirm")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The code is sent exactly as typed, with no length or empty check before posting.
                Map<String, String> fields = new HashMap<String, String>();
                fields.put("validcode", codeInput.getText().toString());
                request("/pay/checkResetCode.do", fields, true);
            }
        });
    }

    private void request(String path, Map<String, String> fields, final boolean verify) {
        // Clears the previous hint so an old message is not shown next to a new result.
        hintText.setText("");
        PayHostRequest.post(context, path, passId, fields, new PayHostRequest.Reply() {
            @Override
            public void success(Map<String, String> reply) {
                if (verify) {
                    Intent intent = new Intent(context, ModifyPasswordStepTwoActivity.class);
                    intent.putExtra("passId", passId);
                    intent.putExtra("phoneNo", getIntent().getStringExtra("phoneNo"));
                    // Forwarded so step two can tell whether to return to PayTypeActivity, which
                    // it does for value 1.
                    intent.putExtra("entrance_type", getIntent().getIntExtra("entrance_type", 0));
                    startActivity(intent);
                    // Closing this step means back from step two does not return here.
                    finish();
                }
            }

            @Override
            public void fail(String code, String message) {
                // A failed check shows a fixed string resource, while a failed send shows the
                // server's message.
                hintText.setText(verify ? getString(ResourceUtil.getStringId(context, "forget_passwordstepone_toast0"))
                        : message);
            }
        });
    }
}
