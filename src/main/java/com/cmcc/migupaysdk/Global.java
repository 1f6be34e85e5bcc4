/*
 * Static fields shared across the SDK; each stays null until other code assigns it.
 */
package com.cmcc.migupaysdk;

/**
 * 支付SDK的全局参数：支付服务地址，及最近一次错误的返回码与信息
 */
public class Global {
    public static String URL_PAY_ROOT;
    public static String code;
    public static String message;
}
