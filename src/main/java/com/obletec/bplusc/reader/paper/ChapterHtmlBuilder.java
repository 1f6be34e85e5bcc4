/*
 * Builds a self-contained HTML page for one downloaded article. The page has a head with day or
 * night colours, the font size and two script functions, then the issue line, the heading, a
 * picture group's first picture with its count, and the paragraphs. ChapterListHtmlBuilder and
 * PaperHtmlBuilder2 also use head, escape and picture, so changing them changes those pages too.
 * Pictures are read from the issue's zip and inlined as base64.
 */
package com.obletec.bplusc.reader.paper;

import android.content.Context;
import android.util.Base64;

import com.melderio.client.R;

import java.io.IOException;

/**
 * 生成下载报纸一篇文章的页面：期号、标题、正文段落，图片栏目显示第一张图片，点击打开看图
 */
public class ChapterHtmlBuilder {

	/** Text size (px) of font levels 1..5. */
	static final int[] FONT_SIZES = { 14, 16, 18, 20, 22 };

	private final ChapterContent content;
	private final int fontLevel;
	private final Context context;
	private final boolean nightMode;

	public ChapterHtmlBuilder(ChapterContent content, int fontLevel, Context context, boolean nightMode) {
		this.content = content;
		// Clamped to 1..5 so the FONT_SIZES lookup stays in range: 0 becomes 1 (14 px) and 9
		// becomes 5 (22 px).
		this.fontLevel = Math.max(1, Math.min(5, fontLevel));
		this.context = context;
		this.nightMode = nightMode;
	}

	public final String build() {
		StringBuilder html = new StringBuilder();
		head(html, nightMode, fontLevel);
		String issue = join(content.getIssueTitle(), content.getIssueInfo());
		if (issue.length() > 0) {
			html.append("<div class=\"issue\">").append(escape(issue)).append("</div>");
		}
		html.append("<h2>").append(escape(content.getChapterName())).append("</h2>");
		ImageGroup images = content.getImages();
		// Only the first picture is inlined; the onclick passes the group id to openPictures,
		// which sends it as source.
		if (images != null && images.getPictureCount() > 0) {
			html.append("<a onclick=\"openPictures('").append(escape(jsString(images.getId()))).append("')\">").append(picture(images, 0)).append("<p>")
					.append(escape(context.getString(R.string.paper_picture_count, images.getPictureCount())))
					.append("</p></a>");
		}
		if (content.getText() != null) {
			// Splitting on \n alone leaves any \r on a paragraph, but trim removes it; blank lines
			// give no paragraph.
			for (String paragraph : content.getText().split("\n")) {
				if (paragraph.trim().length() > 0) {
					html.append("<p>").append(escape(paragraph.trim())).append("</p>");
				}
			}
		}
		return html.append("</body></html>").toString();
	}

	/** The page head: colours for day or night, the text size, and the page's setFontLevel. */
	static void head(StringBuilder html, boolean nightMode, int fontLevel) {
		// The font size repeats the constructor's clamp, since ChapterListHtmlBuilder calls head
		// directly.
		html.append("<html><head><meta charset=\"utf-8\"/>")
				.append("<meta name=\"viewport\" content=\"width=device-width\"/><style>body{margin:12px;font-size:")
				.append(FONT_SIZES[Math.max(1, Math.min(5, fontLevel)) - 1]).append("px;line-height:1.6;")
				.append(nightMode ? "color:#9E9E9E;background:#1E1E1E;" : "color:#222222;background:#F4F1EA;")
				.append("}a{color:inherit;text-decoration:none;display:block;}img{max-width:100%;}")
				.append(".issue{font-size:0.8em;opacity:0.7;}</style><script>")
				.append("var sizes=[").append(FONT_SIZES[0]);
		// sizes is written from FONT_SIZES so setFontLevel can resize the page without rebuilding
		// it: level 3 sets sizes[2], 18 px. Its token argument is ignored.
		for (int i = 1; i < FONT_SIZES.length; i++) {
			html.append(',').append(FONT_SIZES[i]);
		}
		// isLocal is sent as the string 'true'; PaperContentView.onCallBack reads isLocal and
		// source for startPicReader.
		html.append("];function setFontLevel(token,level){document.body.style.fontSize=sizes[level-1]+'px';}")
				.append("function openPictures(id){obletec.callBackClient('startPicReader','',")
				.append("JSON.stringify({isLocal:'true',source:id}));}")
				.append("</script></head><body>");
	}

	/** An img of the group's picture at index, its bytes inline; "" when it cannot be read. */
	static String picture(ImageGroup images, int index) {
		try {
			// The type is judged from the entry name's extension, and anything unrecognised counts
			// as JPEG.
			String name = images.getPictureName(index).toLowerCase(java.util.Locale.US);
			String type = name.endsWith(".png") ? "image/png" : name.endsWith(".gif") ? "image/gif"
					: name.endsWith(".svg") ? "image/svg+xml" : "image/jpeg";
			return "<img src=\"data:" + type + ";base64,"
					+ Base64.encodeToString(images.readPicture(index), Base64.NO_WRAP) + "\"/>";
		} catch (IOException e) {
			return "";
		}
	}

	static String join(String a, String b) {
		a = a == null ? "" : a.trim();
		b = b == null ? "" : b.trim();
		// Example: (" Morning ", "Page 3") gives "Morning Page 3"; a null or blank part drops the
		// space.
		return a.length() == 0 ? b : b.length() == 0 ? a : a + " " + b;
	}

	static String escape(String s) {
		if (s == null) {
			return "";
		}
		// & goes first so the entities added by the later replacements are not escaped again: a<b
		// becomes a&lt;b.
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;")
				.replace("'", "&#39;");
	}

	/** The text as the body of a quoted script string: every character but ASCII letters and digits as a \\u escape. */
	private static String jsString(String s) {
		if (s == null) {
			return "";
		}
		StringBuilder out = new StringBuilder();
		for (char c : s.toCharArray()) {
			if ((c >= 'a' && c <= 'z') || (c >= 'A' && c <= 'Z') || (c >= '0' && c <= '9')) {
				out.append(c);
			} else {
				out.append(String.format(java.util.Locale.US, "\\u%04x", (int) c));
			}
		}
		return out.toString();
	}
}
