package com.cmcc.migupaysdk.widget;

import android.content.Context;

import com.cmcc.migupaysdk.util.PayHostRequest;
import com.cmcc.migupaysdk.util.SignUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * 校验支付密码；密码错误时返回码为 9102
 */
public class PayPasswordCheck {

    public interface PayPasswordCheckListener {
        void success();

        void fail(int errorCode, String msg);
    }

    private final Context context;
    private final String passId;
    private final String password;

    public PayPasswordCheck(Context context, String passId, String password) {
        this.context = context;
        this.passId = passId;
        this.password = password;
    }

    public void requestVerifyPasswd(final PayPasswordCheckListener listener) {
        Map<String, String> fields = new HashMap<String, String>();
        fields.put("password", SignUtil.md5(password == null ? "" : password));
        PayHostRequest.post(context, "/pay/checkPayPassword.do", passId, fields, new PayHostRequest.Reply() {
            @Override
            public void success(Map<String, String> reply) {
                listener.success();
            }

            @Override
            public void fail(String code, String message) {
                int c;
                try {
                    c = Integer.parseInt(code);
                } catch (NumberFormatException e) {
                    c = 9000;
                }
                listener.fail(c, message);
            }
        });
    }
}
