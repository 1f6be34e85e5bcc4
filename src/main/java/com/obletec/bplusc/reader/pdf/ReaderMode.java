/*
 * Bare enum; ModeManager holds the current value, which is GALLERY at start.
 */
package com.obletec.bplusc.reader.pdf;

/**
 * PDF阅读器的模式：翻页、章节列表滑动、裁边
 */
public enum ReaderMode {
	GALLERY, SCROLL, CROPING
}
