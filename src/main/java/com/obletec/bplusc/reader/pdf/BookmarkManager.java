/*
 * Keeps PDF bookmarks per file in SharedPreferences, as a comma-separated string of zero-based
 * page numbers keyed by the file path. Every call reads that string again through getPages, so
 * separate instances on one path see each other's changes. toggle writes the whole list back.
 */
package com.obletec.bplusc.reader.pdf;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;

/**
 * 本地PDF书签：每个文件记录加了书签的页（从0开始）
 */
public class BookmarkManager {

	private static final String PREFS = "pdf_bookmarks";

	private final SharedPreferences prefs;
	private final String path;

	public BookmarkManager(Context context, String path) {
		this.prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		this.path = path;
	}

	public final boolean isBookmarked(int page) {
		return getPages().contains(Integer.valueOf(page));
	}

	/** Adds the page's bookmark, or removes it when it has one; true when it has one afterwards. */
	public final boolean toggle(int page) {
		List<Integer> pages = getPages();
		// remove(Object) with a boxed Integer removes the value, not the element at that index. It
		// returns true when the page was already bookmarked.
		boolean add = !pages.remove(Integer.valueOf(page));
		if (add) {
			pages.add(Integer.valueOf(page));
			// Sorting keeps the stored string in page order; for example, [2, 7] plus 5 is stored
			// as "2,5,7".
			java.util.Collections.sort(pages);
		}
		StringBuilder value = new StringBuilder();
		for (Integer p : pages) {
			value.append(value.length() == 0 ? "" : ",").append(p);
		}
		// commit writes synchronously, so the next getPages call reads the new list.
		prefs.edit().putString(path, value.toString()).commit();
		return add;
	}

	/** The bookmarked pages, in page order. */
	public final List<Integer> getPages() {
		List<Integer> pages = new ArrayList<Integer>();
		String value = prefs.getString(path, "");
		// An empty stored string splits to a single empty piece, which the length check skips,
		// giving no pages.
		for (String p : value.split(",")) {
			if (p.length() > 0) {
				pages.add(Integer.valueOf(p));
			}
		}
		return pages;
	}
}
