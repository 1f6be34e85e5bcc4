/*
 * Supplies the install-package address from a JVM system property, with no fallback value.
 */
package com.cmcc.migusso.sdk.util;

/**
 * 最新认证服务安装包的下载地址
 */
public class HttpUtil {

    /**
     * The address comes from the system property "cmcc.sso.apk.uri"; no update host is built in,
     * so without the setting there is no address (null).
     */
    public static String getLatestAPKUri() {
        return System.getProperty("cmcc.sso.apk.uri");
    }
}
