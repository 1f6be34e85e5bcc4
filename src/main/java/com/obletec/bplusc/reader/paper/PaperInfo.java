/*
 * Immutable holder of one newspaper page's address and the values its share and comment actions
 * need. Every field is set once in the constructor and is only read afterwards.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 报纸页面的信息：地址及其分享、评论所需的内容
 */
public class PaperInfo {

	private final String url;
	private final String shareUrl;
	private final String picUrl;
	private final String sr;
	private final String ids;

	public PaperInfo(String url, String shareUrl, String picUrl, String sr, String ids) {
		this.url = url;
		this.shareUrl = shareUrl;
		this.picUrl = picUrl;
		this.sr = sr;
		this.ids = ids;
	}

	public String getUrl() {
		return url;
	}

	public String getShareUrl() {
		return shareUrl;
	}

	public String getPicUrl() {
		return picUrl;
	}

	public String getSr() {
		return sr;
	}

	public String getIds() {
		return ids;
	}
}
