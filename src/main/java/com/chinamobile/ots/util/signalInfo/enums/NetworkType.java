/*
 * Lists the three network families that signal readings are grouped under.
 */
package com.chinamobile.ots.util.signalInfo.enums;

/**
 * 信号所属的网络类型
 */
public enum NetworkType {
	GSM, CDMA, LTE
}
