/*
 * Holds one article of a downloaded newspaper for display. Its text or its picture group is fixed
 * at construction, and the chapter id and name and the issue title and info are set afterwards.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 下载报纸的一篇文章：正文或一组图片，以及它所在的报纸和期号
 */
public class ChapterContent {

	/**
	 * Null for picture articles; ChapterHtmlBuilder splits it on newlines into paragraphs.
	 */
	private final String text;
	/**
	 * When non-null and not empty, ChapterHtmlBuilder shows its first picture.
	 */
	private final ImageGroup images;
	private String chapterId;
	private String chapterName;
	private String paperId;
	private String issueTitle;
	private String issueInfo;

	/**
	 * @param text the article's text, null for a picture article
	 * @param images the article's pictures, null for a text article
	 */
	public ChapterContent(String text, ImageGroup images) {
		this.text = text;
		this.images = images;
	}

	public final String getText() {
		return text;
	}

	public final ImageGroup getImages() {
		return images;
	}

	public final String getChapterId() {
		return chapterId;
	}

	public final void setChapterId(String chapterId) {
		this.chapterId = chapterId;
	}

	public final String getChapterName() {
		return chapterName;
	}

	public final void setChapterName(String chapterName) {
		this.chapterName = chapterName;
	}

	public final void setPaperId(String paperId) {
		this.paperId = paperId;
	}

	public final String getIssueTitle() {
		return issueTitle;
	}

	public final void setIssueTitle(String issueTitle) {
		this.issueTitle = issueTitle;
	}

	public final String getIssueInfo() {
		return issueInfo;
	}

	public final void setIssueInfo(String issueInfo) {
		this.issueInfo = issueInfo;
	}
}
