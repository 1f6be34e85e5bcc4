/*
 * Constants for service-usage records: the record type string, the key names in Keys and the
 * service-type strings in Values.
 */
package com.chinamobile.ots.eventlogger.type;

import com.chinamobile.ots.eventlogger.event_attribute.keys.EventKeys;
import com.chinamobile.ots.eventlogger.event_attribute.values.EventValues;

/**
 * 服务使用次数. 每个子类型可以是点击播放视频，下载电子书.
 */
public class ServiceUsage implements EventKeys, EventValues {
    /**
     * 事件记录类型： 服务使用.
     */
    public static final String VALUE_EVENT_TYPE = "TYPE_USAGE";

    /**
     * Key strings under which a usage record stores the service type, use count, tag and name;
     * none shares its text with the page or statistics keys.
     */
    public static class Keys {
        /**
         * 服务类型
         */
        public static final String SERVICE_TYPE = "SERVICE_TYPE";
        /**
         * 服务使用次数
         */
        public static final String SERVICE_COUNTS = "SERVICE_COUNTS";
        /**
         * 服务备注
         */
        public static final String SERVICE_TAG = "SERVICE_TAG";
        /**
         * 服务名称
         */
        public static final String SERVICE_NAME = "SERVICE_NAME";
    }

    /**
     * Each string here is a service type meant to be stored under SERVICE_TYPE.
     */
    public static class Values {
        /**
         * 服务类型：播放视频
         */
        public static final String VALUE_SERVICE_PLAY_VIDEO = "PLAY_VIDEO";
        /**
         * 服务类型：下载电子书
         */
        public static final String VALUE_SERVICE_DOWNLOADBOOK = "DOWNLOAD_BOOK";
    }
}
