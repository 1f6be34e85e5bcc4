/*
 * Static string helpers for newspaper page addresses. They build the comment page address,
 * normalise addresses, and strip the reader's own query parameters, so that loads of one page
 * compare equal through getUrlKey. Display metrics and network state lookups are passed on to the
 * context and to NetworkChecker.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.DisplayMetrics;

import com.obletec.bplusc.httpservice.network.NetworkChecker;

/**
 * 报纸页面地址的辅助方法
 */
public final class PaperUrlUtil {

	/** The comment page of the newspaper pages. */
	private static final String COMMENT_URL = "http://wap.reader.example/rbc/p/paper_comment.jsp?vt=3&ids=";

	/** The query parameters the reader adds to a page address (font level and token). */
	private static final String[] READER_PARAMS = { "fontLevel", "tokenid" };

	private PaperUrlUtil() {
	}

	/** The comment page of the given comment ids. */
	public static String getCommentUrl(String ids) {
		// A null ids value gives the bare comment address, ending in "ids=".
		return COMMENT_URL + (ids == null ? "" : ids);
	}

	public static DisplayMetrics getDisplayMetrics(Context context) {
		return context.getResources().getDisplayMetrics();
	}

	public static boolean isNetworkAvailable(Context context) {
		return NetworkChecker.getInstance(context).isNetworkAvailable();
	}

	/** The address without entities, fragment and surrounding blanks; null stays null. */
	public static String normalizeUrl(String url) {
		if (url == null) {
			return null;
		}
		// Blanks are trimmed and "&amp;" from page markup becomes "&". For example, "
		// a?x=1&amp;y=2#top " ends as "a?x=1&y=2" once the fragment is cut below.
		String result = url.trim().replace("&amp;", "&");
		int hash = result.indexOf('#');
		if (hash >= 0) {
			result = result.substring(0, hash);
		}
		return result;
	}

	/** The address without the parameters the reader adds (font level, token). */
	public static String removeQueryParams(String url) {
		if (url == null) {
			return null;
		}
		// An address without '?' has no parameters and is returned as given.
		int mark = url.indexOf('?');
		if (mark < 0) {
			return url;
		}
		StringBuilder query = new StringBuilder();
		// Empty pieces from "&&" or a trailing "&" are dropped. Names match without case, so
		// "TokenID=5" is removed too.
		for (String param : url.substring(mark + 1).split("&")) {
			if (param.length() == 0 || isReaderParam(param)) {
				continue;
			}
			if (query.length() > 0) {
				query.append('&');
			}
			query.append(param);
		}
		// Example: "p.jsp?id=3&fontLevel=2&tokenid=x" gives "p.jsp?id=3", and "p.jsp?fontLevel=2"
		// also loses its '?' and gives "p.jsp".
		return query.length() == 0 ? url.substring(0, mark) : url.substring(0, mark + 1) + query;
	}

	/** What tells two page addresses apart: the address without the reader's parameters; "" for null. */
	public static String getUrlKey(String url) {
		// The address is not normalised here, so "&amp;" or a fragment still makes two keys
		// differ.
		String key = removeQueryParams(url);
		return key == null ? "" : key;
	}

	private static boolean isReaderParam(String param) {
		int eq = param.indexOf('=');
		// A piece without '=' is a bare name and is compared whole.
		String name = eq < 0 ? param : param.substring(0, eq);
		for (String readerParam : READER_PARAMS) {
			if (readerParam.equalsIgnoreCase(name)) {
				return true;
			}
		}
		return false;
	}
}
