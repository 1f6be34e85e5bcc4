package com.chinamobile.ots.util.log;

/**
 * 
 * 类名: IOTSLoggerConf <br>
 * 功能: 日志的配置<br>
 */
public class IOTSLoggerConf{
  /**
   * 是否开启日志
   */
  public static boolean DEBUG = false;
}
