/*
 * Turns a bookmark list reply into a list of string maps, one per bookmark, and remembers the
 * count the reply reported. getTotalCount gives 0 until parse has run.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.os.Handler;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.UrlChecker;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The bookmarks of one content as the bookmark list request answers them
 * (Response.GetBookmarkListRsp: totalCount and BookmarkList.Bookmark items). Each item becomes a
 * map with the keys bookmarkId, chapterId, chapterName, position, content and time.
 */
public class RecentReadList {

	/**
	 * Each key is read from the bookmark's child of the same name and becomes a key of that
	 * bookmark's map.
	 */
	public static final String[] KEYS = { "bookmarkId", "chapterId", "chapterName", "position", "content", "time" };

	private static final String ROOT = "Response.GetBookmarkListRsp";

	final Context context;
	final String contentId;
	final Handler handler;
	private int totalCount;

	public RecentReadList(Context context, String contentId, Handler handler) {
		this.context = context;
		this.contentId = contentId;
		this.handler = handler;
	}

	/** The number of bookmarks the last parsed answer reported. */
	public final int getTotalCount() {
		return totalCount;
	}

	/** The bookmarks of an answer, in its order; null when the answer holds no list. */
	public final ArrayList parse(ResponseTree tree) {
		if (tree == null) {
			return null;
		}
		ArrayList<ResponseNode> total = tree.getNodes(ROOT + ".totalCount");
		ArrayList<ResponseNode> items = tree.getNodes(ROOT + ".BookmarkList.Bookmark");
		// The reported totalCount is used when present, with items.size() as the fallback passed
		// to UrlChecker.parseInt; without the node, the item count is used. For example,
		// totalCount "25" with 10 items gives 25, and no totalCount gives 10.
		totalCount = total.isEmpty() ? items.size() : UrlChecker.parseInt(total.get(0).getValue(), items.size());
		// totalCount is updated before this check, so a reply with no items still sets it.
		if (items.isEmpty()) {
			return null;
		}
		ArrayList list = new ArrayList();
		for (ResponseNode item : items) {
			HashMap<String, String> map = new HashMap<String, String>();
			for (String key : KEYS) {
				ArrayList<ResponseNode> child = item.getChildren(key);
				// A missing field is stored as null, not as an empty string.
				map.put(key, child.isEmpty() ? null : child.get(0).getValue());
			}
			list.add(map);
		}
		return list;
	}
}
