package com.chinamobile.ots.eventlogger.type;

/**
 * 测试时延事件.
 */
public class StatisDelayEvent extends StatisEvent {
    /**
     * 事件子类型: 测试时延.
     */
    public static final String VALUE_STATIS_TYPE = "STATIS_DELAY";

}
