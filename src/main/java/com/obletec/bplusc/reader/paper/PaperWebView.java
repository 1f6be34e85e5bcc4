package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.CookieManager;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.web.BPlusCWebView;

import java.io.File;

/**
 * 报纸阅读用的webview：记录当前页面的报纸信息
 */
public class PaperWebView extends BPlusCWebView {

	/** 翻页/工具条手势的距离占屏幕宽度的比例 */
	public static float flipRatio = 0.1f;

	/** The WebView cache folders under the app's cache directory. */
	private static final String[] CACHE_DIRS = { "WebView", "webviewCache", "org.chromium.android_webview" };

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

	/** 清除webview的缓存文件 */
	public static void clearHTTPCache() {
		Context context = ChannelConfig.getContext();
		if (context == null) {
			return;
		}
		for (String name : CACHE_DIRS) {
			deleteFiles(new File(context.getCacheDir(), name));
		}
	}

	private static void deleteFiles(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteFiles(child);
			}
		}
		file.delete();
	}

	/** 清除cookie，每次访问时都刷新数据 */
	public void clearCookies(Context context) {
		CookieManager.getInstance().removeAllCookie();
	}
}
