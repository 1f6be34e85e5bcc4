/*
 * Builds reader page addresses by appending a type and a content id to a fixed recommendation
 * address.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 拼接阅读器打开的页面地址
 */
public final class UrlBuilder {

	/** The recommendation page shown after a content's last chapter. */
	private static final String RECOMMEND_URL = "http://wap.reader.example/rbc/p/recommend.jsp?vt=3";

	private UrlBuilder() {
	}

	/** The recommendations of the given kind (1 book) after the content contentId. */
	public static String buildRecommendUrl(int type, String contentId) {
		// Example: type 1 and id "42" give RECOMMEND_URL + "&type=1&contentId=42"; a null id
		// leaves the value empty.
		return RECOMMEND_URL + "&type=" + type + "&contentId=" + (contentId == null ? "" : contentId);
	}
}
