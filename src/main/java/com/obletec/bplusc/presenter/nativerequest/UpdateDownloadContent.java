/*
 * Describes an HTTP GET download: setRequestParams builds a DownloadData from the bundle's content
 * fields and a composed display name, keeps any headers, and derives the byte count from a Range
 * header. The stored headers reach getReqHeader through addCustomHeaders. getBookName is a static
 * helper that cuts a title at the opening bracket of its last bracketed group.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.os.Bundle;

import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.httpservice.download.DownloadAction;

import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;

public class UpdateDownloadContent extends downloadContent {

	private static final long serialVersionUID = 1L;

	private DownloadData mDownloadData;

	private DownloadAction mDownloadType;

	private int mDownloadContentLength;

	@Override
	protected void addCustomHeaders(Map hostParams) {
		// mHeaders comes from downloadContent; when it is null no custom headers are added.
		if (mHeaders != null) {
			hostParams.putAll(mHeaders);
		}
	}

	@Override
	public boolean equals(Object o) {
		return false;
	}

	@Override
	public DownloadAction getRequestMsgType() {
		// With no type set the request counts as GENERALIZATION_HTTP.
		if (mDownloadType == null) {
			return DownloadAction.GENERALIZATION_HTTP;
		} else {
			return mDownloadType;
		}
	}

	@Override
	public RequestType getRequestType() {
		return RequestType.HTTP_GET;
	}

	@Override
	public String getRequestURL() {
		return mDownloadData.url;
	}

	@Override
	public String getXMLParam() {
		return null;
	}

	@Override
	public int getmDownloadContentLength() {
		return mDownloadContentLength;
	}

	@Override
	public DownloadData getmDownloadData() {
		return mDownloadData;
	}

	@Override
	public void setRequestParams(Bundle params) {

		DownloadData downloadData = new DownloadData();
		// A missing CHARGEMODE counts as "0"; a non-numeric one throws NumberFormatException.
		downloadData.chargeMode = Integer.parseInt(params.getString("CHARGEMODE") == null ? "0" : params.getString("CHARGEMODE"));
		// 内容ID
		downloadData.contentId = params.getString("CONTENTID");
		// 内容名称
		downloadData.contentName = params.getString("CONTENTNAME");
		// 下载url
		downloadData.url = params.getString("url");
		String authorName = params.getString("AUTHORNAME");
		String chapterName = params.getString("CHAPTERNAME");
		// Display name example: contentName "Book", chapter "Ch1" and author "Ann" give "Book Ch1
		// ( Ann )"; missing chapter or author parts are left out.
		String one = downloadData.contentName;
		if (chapterName != null) {
			one += " " + chapterName;
		}
		if (authorName != null) {
			one += "  ( " + authorName + " )";
		}
		// 内容显示名称
		downloadData.displayName = one;

		downloadData.chapterName = chapterName;

		String imageUri = params.getString("IMAGEURI");

		// 图片全路径
		downloadData.coverImage = imageUri;
		// 内容形态
		downloadData.contentType = params.getString("CONTENTTYPE") == null ? "0" : params.getString("CONTENTTYPE");
		// 图书类型章节id
		downloadData.chapterId = params.getString("CHAPTERID");
		HashMap<String, String> headers = (HashMap<String, String>) params.getSerializable("hesders");

		this.setmDownloadData(downloadData);
		if (headers != null) {
			setmHeaders(headers);
			// Range must start with a six-character prefix such as "bytes=". "bytes=100-199" gives
			// 199 - 100 + 1 = 100 bytes. When no end follows the dash, the count is not known and is 0.
			String rangeHeader = headers.get("Range");
			if (rangeHeader != null) {
				// split drops trailing empty strings, so "bytes=100-" yields one element and the
				// end stays null.
				String[] rangeHeader_split = rangeHeader.split("-");
				String start = rangeHeader_split[0];
				String secondarySparent = rangeHeader_split.length > 1 ? rangeHeader_split[1] : null;
				String sparent = start.substring(6).trim();
				this.setmDownloadContentLength(secondarySparent == null ? 0 : Integer.parseInt(secondarySparent) - Integer.parseInt(sparent) + 1);
			}
		}
	}

	@Override
	public void setmDownloadContentLength(int downloadContentLength) {
		this.mDownloadContentLength = downloadContentLength;
	}

	@Override
	public void setmDownloadData(DownloadData downloadData) {
		this.mDownloadData = downloadData;
	}

	@Override
	public void setmDownloadType(DownloadAction downloadType) {
		this.mDownloadType = downloadType;
	}

	/**
	 * 提取出纯书名
	 * 
	 * @param str
	 * @return
	 */
	public static String getBookName(String str) {
		// Example: "Title  ( Ann )" reversed is ") nnA  ( eltiT"; the ')' is queued, the '(' at
		// reversed index 6 empties the queue, and reversing revStr.substring(7) gives "Title  "
		// with its trailing spaces.
		int index = 0;
		Queue<Character> queue = new LinkedList<Character>();
		StringBuilder builder = new StringBuilder(str);
		String revStr = builder.reverse().toString();
		for (index = 0; index < revStr.length(); index++) {
			char ch = revStr.charAt(index);
			// The queue only counts unmatched ')' seen from the end; each '(' removes one, and the
			// first '(' that leaves it empty ends the scan, also when nothing was queued.
			if (ch == ')') {
				queue.offer(ch);
			} else if (ch == '(') {
				queue.poll();
				if (queue.isEmpty()) {
					break;
				}
			}
		}
		// 未找到匹配的括号时返回原字符串
		if (index >= revStr.length()) {
			index = 0;
		}
		// index 0 also covers a string ending in '(', which stops the scan at once and returns str
		// unchanged.
		if (index != 0) {
			builder = new StringBuilder(revStr.substring(index + 1));
			return builder.reverse().toString();
		} else {
			return str;
		}
	}

}
