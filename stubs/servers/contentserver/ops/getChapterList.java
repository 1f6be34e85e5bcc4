/*
 * Content server stand-in op (see contentserver.ContentServer): one page of a content's chapter list.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * Chapters start .. start+count-1 (1-based) of a content, grouped into volumes by each chapter's
 * volumeId (a chapter without one belongs to the content's only volume), with the total count,
 * the cover and the latest chapter. 2002 when the content is unknown.
 */
public class getChapterList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("2002");
        }
        NodeList chapters = content.getElementsByTagName("chapter");
        int total = chapters.getLength();
        int start = Math.max(1, parse(call.param("start"), 1));
        int count = Math.max(0, parse(call.param("count"), 20));
        Reply reply = Reply.ok().add("totalCount", String.valueOf(total));
        if (content.hasAttribute("bigLogo")) {
            reply.add("bigLogo", content.getAttribute("bigLogo"));
        }
        if (total > 0) {
            Element last = (Element) chapters.item(total - 1);
            reply.addXml("<LatestChapter>").add("chapterId", last.getAttribute("id"))
                    .add("chapterName", last.getAttribute("name")).addXml("</LatestChapter>");
        }
        reply.addXml("<VolumeList>");
        String volume = null;
        for (int i = start - 1; i < Math.min(total, start - 1 + count); i++) {
            Element chapter = (Element) chapters.item(i);
            String id = chapter.getAttribute("volumeId");
            if (volume == null || !volume.equals(id)) {
                if (volume != null) {
                    reply.addXml("</ChapterList></Volume>");
                }
                volume = id;
                reply.addXml("<Volume>").add("volumeId", id)
                        .add("volumeName", chapter.hasAttribute("volumeName") ? chapter.getAttribute("volumeName") : null)
                        .addXml("<ChapterList>");
            }
            reply.addXml("<Chapter>").add("chapterId", chapter.getAttribute("id"))
                    .add("chapterName", chapter.getAttribute("name")).addXml("</Chapter>");
        }
        if (volume != null) {
            reply.addXml("</ChapterList></Volume>");
        }
        return reply.addXml("</VolumeList>");
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
