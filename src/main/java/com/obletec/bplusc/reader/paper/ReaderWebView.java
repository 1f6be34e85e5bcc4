/*
 * WebView for newspaper cover and contents pages that handles two page callbacks itself.
 * startNewsReader opens MnPaperReader on the given article and carries the share and comment
 * values as intent extras. viewRefresh reloads the page through MnPaperRichReader. Every other
 * action goes to JSWebView.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.web.JSWebView;

import java.util.HashMap;

/**
 * 报纸封面、目录页面的webview：页面上的文章在报纸阅读器中打开，刷新请求重新加载
 */
public class ReaderWebView extends JSWebView {

	private final MnPaperRichReader reader;

	public ReaderWebView(Context context, MnPaperRichReader reader) {
		super(context);
		this.reader = reader;
	}

	@Override
	public void onCallBack(Actions action, HashMap callbackInfo) {
		switch (action) {
		case startNewsReader:
			String url = (String) callbackInfo.get("URL");
			// Without an address there is nothing to open, so the callback is dropped.
			if (url == null || url.length() == 0) {
				return;
			}
			Intent intent = new Intent(reader, MnPaperReader.class);
			// REORDER_TO_FRONT brings a running MnPaperReader forward instead of stacking a second
			// one.
			intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			intent.putExtra("URL", url);
			putIfSet(intent, "SHARE_CONTENT_SHARE_URL", callbackInfo.get("shareUrl"));
			putIfSet(intent, "SHARE_CONTENT_PIC_URL", callbackInfo.get("picUrl"));
			putIfSet(intent, "SHARE_CONTENT_SR", callbackInfo.get("sr"));
			putIfSet(intent, "SET_COMMENT_IDS", callbackInfo.get("ids"));
			reader.startActivity(intent);
			break;
		case viewRefresh:
			reader.reloadPage();
			break;
		default:
			// Every other action keeps JSWebView's handling.
			super.onCallBack(action, callbackInfo);
			break;
		}
	}

	private static void putIfSet(Intent intent, String key, Object value) {
		// Values are turned into strings. Null and empty ones are left out, so the extra stays
		// absent rather than empty.
		if (value != null && String.valueOf(value).length() > 0) {
			intent.putExtra(key, String.valueOf(value));
		}
	}
}
