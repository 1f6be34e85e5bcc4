/*
 * A plain holder with public fields set by the chapter list; ChapterSelection treats two items
 * with the same chapterId as the same chapter.
 */
package com.obletec.bplusc.reader;

/**
 * A chapter picked for batch download in a chapter list, with what the download needs to know.
 */
public class DownloadChapterItem {

	public String chapterId;

	public String chapterName;

	public String contentName;

	public String authorName;

	public String bigLogo;

	public String chargeMode;

	/** Size of the chapter's package, e.g. "120KB" or "1.2M"; "" when the list does not tell it. */
	public String size;
}
