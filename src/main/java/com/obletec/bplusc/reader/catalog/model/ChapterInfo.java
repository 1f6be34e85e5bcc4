/*
 * A plain mutable holder for one table-of-contents entry; every field is public and is first given
 * by the constructor.
 */
package com.obletec.bplusc.reader.catalog.model;

/**
 * An entry of a local book's table of contents: its title, depth and the 0-based page it starts on.
 */
public class ChapterInfo {

	public String title;

	/** 0 for a top entry. */
	public int level;

	public int pageIndex;

	public ChapterInfo(String title, int level, int pageIndex) {
		this.title = title;
		this.level = level;
		this.pageIndex = pageIndex;
	}
}
