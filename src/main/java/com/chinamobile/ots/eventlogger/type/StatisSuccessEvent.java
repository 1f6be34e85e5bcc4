package com.chinamobile.ots.eventlogger.type;

/**
 * 测试成功率事件.
 */
public class StatisSuccessEvent extends StatisEvent {
    /**
     * 事件子类型: 测试成功率.
     */
    public static final String VALUE_STATIS_TYPE = "STATIS_SUCCESS";

}
