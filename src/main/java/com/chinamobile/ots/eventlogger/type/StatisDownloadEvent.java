/*
 * Download-rate statistic subtype, plus a KPI key whose text equals the one in
 * StatisUploadEvent.Keys.
 */
package com.chinamobile.ots.eventlogger.type;

/**
 * 下载速率测试事件.
 */
public class StatisDownloadEvent extends StatisEvent {
    /**
     * 事件子类型: TCP上传/下载.
     */
    public static final String VALUE_STATIS_TYPE = "STATIS_DOWNLOAD";

    public static class Keys {
        /**
         * 测试KPI.
         */
        public static final String KEY_OPER_STATIC_KPI = "OPER_STATIC_KPI";
    }
}
