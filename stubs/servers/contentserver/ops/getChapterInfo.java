/*
 * Content server stand-in op (see contentserver.ContentServer): one chapter with its text and its
 * neighbours.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.List;

/**
 * contentId and chapterId (or catalogId naming the chapter): 0 with ChapterInfo (contentID,
 * contentName, authorName, speakerName, description, chapterID, chapterName, chapterOrder, the
 * neighbours' prev/nextChapterID, -Name, -ChargeMode, -FreeFlag, length, content and its one-page
 * PageInfoList, duration, and for a chapter with a file its url); 2016 with the ProductInfo when the
 * chapter is not paid for; 2002 unknown content or chapter.
 */
public class getChapterInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        String id = call.param("chapterId") != null ? call.param("chapterId") : call.param("catalogId");
        if (content == null) {
            return Reply.error("2002");
        }
        List<Element> chapters = Downloads.children(content, "chapter");
        int index = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAttribute("id").equals(id) || (id == null && i == 0)) {
                index = i;
                break;
            }
        }
        if (index < 0) {
            return Reply.error("2002");
        }
        Element chapter = chapters.get(index);
        if (!Downloads.owned(call, store, chapter, "price")) {
            return Downloads.offer(content, chapter, "price");
        }
        String text = Downloads.text(chapter).trim();
        Reply reply = Reply.ok().addXml("<ChapterInfo>").add("contentID", content.getAttribute("id"))
                .add("contentName", content.getAttribute("name")).add("authorName", content.getAttribute("author"))
                .add("speakerName", content.hasAttribute("speaker") ? content.getAttribute("speaker") : null)
                .add("description", content.getAttribute("description"))
                .add("chapterID", chapter.getAttribute("id")).add("chapterName", chapter.getAttribute("name"))
                .add("chapterOrder", String.valueOf(index + 1)).add("chapterCount", String.valueOf(chapters.size()));
        if (index > 0) {
            neighbour(reply, "prev", chapters.get(index - 1));
        }
        if (index + 1 < chapters.size()) {
            neighbour(reply, "next", chapters.get(index + 1));
        }
        if (chapter.hasAttribute("duration")) {
            reply.add("duration", chapter.getAttribute("duration")).add("length", chapter.getAttribute("duration"));
        } else {
            reply.add("length", String.valueOf(text.length())).add("content", text).add("pageIndex", "0")
                    .add("pageCount", "1").add("totalLength", String.valueOf(text.length()))
                    .addXml("<PageInfoList><PageInfo>").add("index", "0").add("startOffset", "0")
                    .add("length", String.valueOf(text.length())).addXml("</PageInfo></PageInfoList>");
        }
        reply.add("url", Downloads.url(call, chapter));
        return reply.addXml("</ChapterInfo>");
    }

    private static void neighbour(Reply reply, String side, Element chapter) {
        boolean free = Downloads.parse(chapter.getAttribute("price")) == 0;
        reply.add(side + "ChapterID", chapter.getAttribute("id")).add(side + "ChapterName", chapter.getAttribute("name"))
                .add(side + "ChargeMode", free ? "0" : "1").add(side + "FreeFlag", free ? "0" : "1");
    }
}
