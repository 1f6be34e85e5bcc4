/*
 * Upload-rate statistic subtype, with a KPI key that shares its text with
 * StatisDownloadEvent.Keys.
 */
package com.chinamobile.ots.eventlogger.type;

/**
 * 上传速率测试事件.
 */
public class StatisUploadEvent extends StatisEvent {
    /**
     * 事件子类型: TCP上传/下载.
     */
    public static final String VALUE_STATIS_TYPE = "STATIS_UPLOAD";

    public static class Keys {
        /**
         * 测试KPI.
         */
        public static final String KEY_OPER_STATIC_KPI = "OPER_STATIC_KPI";
    }
}
