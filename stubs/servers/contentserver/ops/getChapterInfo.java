/*
 * Content server stand-in op (see contentserver.ContentServer): one chapter of a content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * The chapter chapterId (or catalogId, as some callers name it) of content contentId with its
 * neighbours and the address of its file (url); an audio chapter's sound files
 * (its source elements) come as a SourceList of /files/ URLs on this server, the first one also
 * as sourceUrl. 2002 when the content is unknown, 2003 when the chapter is; 2016 with the offer
 * (ProductInfo) when the chapter has a price and its content's product is not paid for the caller
 * (billing: unpaid unless a test marks it paid). A text chapter (the element's text, paragraphs
 * on lines) also carries its pages and the text of the page pageOrder asks for (-2: the page
 * holding offset), see TextBook.textFields.
 */
public class getChapterInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("2002");
        }
        String chapterId = call.param("chapterId") != null ? call.param("chapterId") : call.param("catalogId");
        NodeList chapters = content.getElementsByTagName("chapter");
        int index = -1;
        for (int i = 0; i < chapters.getLength(); i++) {
            if (((Element) chapters.item(i)).getAttribute("id").equals(chapterId)) {
                index = i;
            }
        }
        if (index < 0) {
            return Reply.error("2003");
        }
        Element chapter = (Element) chapters.item(index);
        if (parse(chapter.getAttribute("price")) > 0 && !store.isPaid(call.msisdn(), content.getAttribute("productId"))) {
            return Reply.error("2016").addXml(getChargeInfo.productInfo(content));
        }
        Element prev = index > 0 ? (Element) chapters.item(index - 1) : null;
        Element next = index < chapters.getLength() - 1 ? (Element) chapters.item(index + 1) : null;
        Reply reply = Reply.ok().addXml("<ChapterInfo>")
                .add("contentID", content.getAttribute("id"))
                .add("contentName", content.getAttribute("name"))
                .add("authorName", attribute(content, "author"))
                .add("speakerName", attribute(content, "speaker"))
                .add("description", attribute(content, "description"))
                .add("bigLogo", attribute(content, "bigLogo"))
                .add("chapterID", chapter.getAttribute("id"))
                .add("chapterName", chapter.getAttribute("name"));
        if (prev != null) {
            reply.add("prevChapterID", prev.getAttribute("id")).add("prevChapterName", prev.getAttribute("name"))
                    .add("prevFreeFlag", parse(prev.getAttribute("price")) > 0 ? "1" : "0");
        }
        if (next != null) {
            reply.add("nextChapterID", next.getAttribute("id")).add("nextChapterName", next.getAttribute("name"))
                    .add("nextFreeFlag", parse(next.getAttribute("price")) > 0 ? "1" : "0");
        }
        reply.add("fileSize", attribute(chapter, "fileSize")).add("duration", attribute(chapter, "duration"))
                .add("totalDuration", attribute(chapter, "duration"));
        if (chapter.getTextContent().trim().length() > 0) {
            // a text chapter: its pages and the text of the page asked for (text reader)
            reply.addXml(TextBook.textFields(content, chapter,
                    TextBook.toInt(call.param("pageOrder"), 0), TextBook.toInt(call.param("offset"), 0)));
        }
        NodeList sources = chapter.getElementsByTagName("source");
        if (sources.getLength() > 0) {
            String files = "http://" + call.header("Host") + "/files/";
            reply.add("sourceUrl", files + ((Element) sources.item(0)).getAttribute("file")).addXml("<SourceList>");
            for (int i = 0; i < sources.getLength(); i++) {
                Element source = (Element) sources.item(i);
                reply.addXml("<Source>").add("rate", source.getAttribute("rate"))
                        .add("url", files + source.getAttribute("file")).addXml("</Source>");
            }
            reply.addXml("</SourceList>");
        }
        reply.add("url", Downloads.url(call, chapter));
        return reply.addXml("</ChapterInfo>");
    }

    private static String attribute(Element e, String name) {
        return e.hasAttribute(name) ? e.getAttribute(name) : null;
    }

    private static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
