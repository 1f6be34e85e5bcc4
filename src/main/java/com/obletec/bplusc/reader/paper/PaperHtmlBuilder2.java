/*
 * Builds the picture viewer page. All of a group's pictures are inlined at once, hidden by the pic
 * class, and show() makes one of them visible at a time.
 */
package com.obletec.bplusc.reader.paper;

/**
 * 生成看图页面：一次显示图片组中的一张，prevPicture/nextPicture翻看，页面打开后允许缩放
 */
public class PaperHtmlBuilder2 {

	private final ImageGroup group;

	public PaperHtmlBuilder2(ImageGroup group) {
		this.group = group;
	}

	public final String build() {
		// show ignores indexes out of range, so nextPicture on the last picture, or an empty
		// group, changes nothing. On load the first picture is shown and a zoom callback is sent.
		StringBuilder html = new StringBuilder("<html><head><meta charset=\"utf-8\"/>")
				.append("<style>body{margin:0;background:#000;color:#EEE;text-align:center;}img{max-width:100%;}")
				.append(".pic{display:none;}</style><script>var current=0;")
				.append("function show(i){var p=document.getElementsByClassName('pic');")
				.append("if(i<0||i>=p.length){return;}p[current].style.display='none';current=i;")
				.append("p[current].style.display='block';}")
				.append("function prevPicture(token){show(current-1);}function nextPicture(token){show(current+1);}")
				.append("window.onload=function(){show(0);obletec.callBackClient('zoom','','{}');};")
				.append("</script></head><body><p>").append(ChapterHtmlBuilder.escape(group.getName())).append("</p>");
		// Each picture carries its position, such as 2/3. One that cannot be read still takes a
		// slot, with no picture in it.
		for (int i = 0; i < group.getPictureCount(); i++) {
			html.append("<div class=\"pic\">").append(ChapterHtmlBuilder.picture(group, i)).append("<p>").append(i + 1)
					.append('/').append(group.getPictureCount()).append("</p></div>");
		}
		return html.append("</body></html>").toString();
	}
}
