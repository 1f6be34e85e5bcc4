/*
 * WebView for newspaper pages. It adds to JSWebView the PaperInfo of the page being loaded, which
 * each setPaperInfo call replaces. It also holds a static gesture ratio shared by every instance:
 * 0.1 on a 1080 px wide screen is 108 px.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;

import com.obletec.bplusc.web.JSWebView;

/**
 * 报纸阅读用的webview：记录当前页面的报纸信息
 */
public class PaperWebView extends JSWebView {

	/** 翻页/工具条手势的距离占屏幕宽度的比例 */
	public static float flipRatio = 0.1f;

	/**
	 * Null until setPaperInfo is first called.
	 */
	protected PaperInfo paperInfo;

	public PaperWebView(Context context) {
		super(context);
	}

	public PaperWebView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The information (share, comment) of the page being loaded. */
	public void setPaperInfo(PaperInfo info) {
		paperInfo = info;
	}
}
