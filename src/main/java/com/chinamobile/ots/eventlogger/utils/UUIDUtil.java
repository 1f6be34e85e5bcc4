/*
 * Returns a random UUID as 32 hex characters with its hyphens removed.
 */
package com.chinamobile.ots.eventlogger.utils;

import java.util.UUID;

/**
 * 生成基础类UUID类
 */
public class UUIDUtil {
    /**
     * 获取UUID编码.
     *
     * @return 去掉“-”的UUID编码
     */
    public static String getUUIDCode() {
        String uuid = UUID.randomUUID().toString();
        return uuid.replace("-", "");
    }
}
