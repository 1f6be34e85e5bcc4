/*
 * Builds the contents page of a downloaded newspaper: the paper's name and one link per article,
 * under ChapterHtmlBuilder's head at the middle font level. Each link is CHAPTER_LINK plus the
 * URI-encoded chapter id. PaperContentView's client catches the link, decodes the id and loads
 * that chapter.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.net.Uri;

import com.obletec.bplusc.localbook.model.ChapterRawItem;

import java.util.List;

/**
 * 生成下载报纸的目录页：报纸名称和各篇文章，点击文章打开它
 */
public class ChapterListHtmlBuilder {

	/** A link of the list: this prefix and the article's chapter id. */
	public static final String CHAPTER_LINK = "paper-chapter:";

	private final List list;
	private final Context context;
	private final String paperName;
	private final boolean nightMode;

	public ChapterListHtmlBuilder(List list, Context context, String paperName, boolean nightMode) {
		this.list = list;
		this.context = context;
		this.paperName = paperName;
		this.nightMode = nightMode;
	}

	public final String build() {
		StringBuilder html = new StringBuilder();
		ChapterHtmlBuilder.head(html, nightMode, 3);
		html.append("<h2>").append(ChapterHtmlBuilder.escape(paperName)).append("</h2>");
		for (Object o : list) {
			// Every element must be a ChapterRawItem; anything else throws ClassCastException.
			ChapterRawItem item = (ChapterRawItem) o;
			html.append("<p><a href=\"").append(CHAPTER_LINK).append(Uri.encode(item.chapterId)).append("\">")
					.append(ChapterHtmlBuilder.escape(item.chapterName)).append("</a></p>");
		}
		return html.append("</body></html>").toString();
	}
}
