/*
 * Sets the user's pay mode through a signed PayHostRequest to the free-password endpoint. The pay
 * password is hashed before sending and the type is passed through as given. The listener hears
 * success, or a numeric failure code with its message.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 设置支付方式：type 1 每次输入支付密码，2 免密支付；需验证支付密码
 */
public class MiguFreePwdPayUtil {

    public interface SetFreePwdPayListener {
        void success();

        void fail(int code, String message);
    }

    private final Context context;
    private final String passId;
    private final String payPassword;
    private final String type;
    private final SetFreePwdPayListener listener;

    public MiguFreePwdPayUtil(Context context, String passId, String payPassword, String type,
            SetFreePwdPayListener listener) {
        this.context = context;
        this.passId = passId;
        this.payPassword = payPassword;
        this.type = type;
        this.listener = listener;
    }

    public void requestSetFreePwdPay() {
        Map<String, String> fields = new HashMap<String, String>();
        // The server receives the lower-case hex MD5 of the password, never the plain text.
        fields.put("password", SignUtil.md5(payPassword));
        fields.put("type", type);
        PayHostRequest.post(context, "/pay/setFreePwdPay.do", passId, fields, new PayHostRequest.Reply() {
            @Override
            public void success(Map<String, String> reply) {
                listener.success();
            }

            @Override
            public void fail(String code, String message) {
                // Turns the string code into an int; a null or non-numeric code, such as a missing
                // code in the reply, becomes 9000.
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
