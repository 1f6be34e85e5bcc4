/*
 * Bare enum holding no data; it sets no rule for moving between its values.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 报纸阅读器的状态：初始化、空闲、等待数据
 */
public enum ReaderStatus {
	EInit, EIdle, EWaitingData
}
