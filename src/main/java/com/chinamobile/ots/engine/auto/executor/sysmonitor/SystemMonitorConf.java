package com.chinamobile.ots.engine.auto.executor.sysmonitor;

/**
 * 系统监测的配置，由SystemMonitorExecuteThread传给监测能力
 */
public class SystemMonitorConf
{
    /** 监测报告文件路径 */
    public String reportFilePath = "";

    /** 报告压缩包所在目录 */
    public String reportZipDirPath = "";

    /** 采样周期(秒) */
    public int recordInterval = 10;

    /** 写报告至文件的周期 */
    public int writeReportInterval = 2;

    /** 数据保存时长，0为不限 */
    public int dataStoreTime = 0;

    /** 监测参数JSON */
    public String jsonParam = "";

    /** 是否监测资源消耗 */
    public boolean isconsum = false;

    /** 是否监测电量 */
    public boolean isdischarge = false;

    /** 是否监测各应用消耗 */
    public boolean isitemconsum = false;

    /** 是否监测小区 */
    public boolean isvillage = false;

    /** 报告语言 */
    public String languageCode = "zh";
}
