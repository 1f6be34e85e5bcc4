/*
 * Content server stand-in op (see contentserver.ContentServer): a purchase from the text reader
 * (billing: unpaid).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Buys productId as Billing does (2053 unless a test marked it paid) and then answers the chapter
 * bought: chapterId, or without one the first chapter of the volume fascicleId (chapters with that
 * fascicleId attribute), or of the content; pageOrder as getChapterInfo.
 */
public class subscribeContent2 extends Billing {

    @Override
    String product(Call call) {
        return call.param("productId");
    }

    @Override
    public Reply handle(Call call, Store store) {
        Reply bought = super.handle(call, store);
        if (!"0".equals(bought.getResultCode())) {
            return bought;
        }
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("3101");
        }
        Element chapter = TextBook.chapter(content, call.param("chapterId"));
        for (Element c : TextBook.chapters(content)) {
            if (chapter == null && (call.param("fascicleId") == null
                    || call.param("fascicleId").equals(c.getAttribute("fascicleId")))) {
                chapter = c;
            }
        }
        if (chapter == null) {
            return Reply.error("3101");
        }
        return Reply.ok().addXml(TextBook.chapterInfo(content, chapter, TextBook.toInt(call.param("pageOrder"), 0), 0));
    }
}
