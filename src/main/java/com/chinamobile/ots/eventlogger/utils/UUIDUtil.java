package com.chinamobile.ots.eventlogger.utils;

import java.util.UUID;

/**
 * 生成基础类UUID类
 */
public class UUIDUtil {
    /**
     * 获取UUID编码.
     *
     * @return uuidStr
     */
    public static String getUUIDCode() {
        String uuid = UUID.randomUUID().toString();
        // Removing the dashes leaves 32 hex characters.
        String uuidStr = uuid.replace("-", "");
        return uuidStr;
    }
}
