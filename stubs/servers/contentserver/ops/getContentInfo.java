/*
 * Content server stand-in op (see contentserver.ContentServer): a content's description and chapters.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId: 0 with ContentInfo (contentID, contentName, authorName, speakerName, description,
 * bigLogo, chargeMode, ChapterList.Chapter with chapterID, chapterName); 2002 unknown content.
 */
public class getContentInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("2002");
        }
        Reply reply = Reply.ok().addXml("<ContentInfo>").add("contentID", content.getAttribute("id"))
                .add("contentName", content.getAttribute("name")).add("authorName", content.getAttribute("author"))
                .add("speakerName", content.hasAttribute("speaker") ? content.getAttribute("speaker") : null)
                .add("description", content.getAttribute("description"))
                .add("bigLogo", content.hasAttribute("bigLogo") ? content.getAttribute("bigLogo") : null)
                .add("chargeMode", content.getAttribute("chargeMode")).addXml("<ChapterList>");
        for (Element chapter : Downloads.children(content, "chapter")) {
            reply.addXml("<Chapter>").add("chapterID", chapter.getAttribute("id"))
                    .add("chapterName", chapter.getAttribute("name")).addXml("</Chapter>");
        }
        return reply.addXml("</ChapterList></ContentInfo>");
    }
}
