/*
 * Keeps SDK settings in one private SharedPreferences file, each under a fixed key, with a default
 * returned when nothing was saved. PayHostRequest builds every request URL from the stored host,
 * so it must be set before any query runs.
 */
package com.cmcc.migupaysdk.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 支付SDK保存的参数：支付服务地址、账号及类型（1 手机号，3 邮箱）、从支付页进入充值的标记、进入充值前的咪咕币数
 */
public class GlobalParamsUtil {
    private static final String SP_NAME = "migupaysdk_params";

    private static SharedPreferences sp(Context context) {
        return context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
    }

    public static void setUrlHost(Context context, String urlHost) {
        // commit writes synchronously, so the value is on disk before the call returns.
        sp(context).edit().putString("urlHost", urlHost).commit();
    }

    public static String getUrlHost(Context context) {
        // With the default empty host, PayHostRequest's URL is just the path, which fails to parse
        // and is reported as 7002.
        return sp(context).getString("urlHost", "");
    }

    public static void setAccountType(Context context, int type) {
        sp(context).edit().putInt("accountType", type).commit();
    }

    public static int getAccountType(Context context) {
        // Defaults to 1, the phone-number account type.
        return sp(context).getInt("accountType", 1);
    }

    public static void setAccountName(Context context, String name) {
        sp(context).edit().putString("accountName", name).commit();
    }

    public static String getAccountName(Context context) {
        return sp(context).getString("accountName", "");
    }

    public static void setIsFirstFromPayToCharge(Context context, boolean first) {
        sp(context).edit().putBoolean("isFirstFromPayToCharge", first).commit();
    }

    public static boolean getIsFirstFromPayToCharge(Context context) {
        // Defaults to false when the flag was never stored.
        return sp(context).getBoolean("isFirstFromPayToCharge", false);
    }

    public static void setPayInitMigu(Context context, long migu) {
        sp(context).edit().putLong("payInitMigu", migu).commit();
    }

    public static long getPayInitMigu(Context context) {
        // Defaults to 0 coins when nothing was stored.
        return sp(context).getLong("payInitMigu", 0);
    }
}
