/*
 * Asks the pay host whether the user has a pay password and whether this is the first password
 * setup, reducing both answers to booleans. Failures from PayHostRequest reach the listener
 * unchanged.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * 查询用户的支付密码情况：是否已设置，是否为首次设置
 */
public class MiguUserInfoUtil {

    public interface MiguQueryPayUserInfoListener {
        void success(boolean isExist, boolean isFirstSetPwd);

        void fail(String code, String message);
    }

    private final Context context;
    private final String passId;

    public MiguUserInfoUtil(Context context, String passId) {
        this.context = context;
        this.passId = passId;
    }

    public void getMiguUserPayInfo(final MiguQueryPayUserInfoListener listener) {
        PayHostRequest.post(context, "/query/queryPayUserInfo.do", passId, new HashMap<String, String>(),
                new PayHostRequest.Reply() {
                    @Override
                    public void success(Map<String, String> reply) {
                        // Only the exact text true counts; a missing element or any other
                        // spelling, such as TRUE, gives false.
                        listener.success("true".equals(reply.get("isPasswdExsit")),
                                "true".equals(reply.get("isFirstSetPwd")));
                    }

                    @Override
                    public void fail(String code, String message) {
                        listener.fail(code, message);
                    }
                });
    }
}
