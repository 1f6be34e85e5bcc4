/*
 * Content server stand-in op (see contentserver.ContentServer): a text chapter for the reader.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId, chapterId, pageOrder (-2: the page holding offset), offset: 0 with the ChapterInfo
 * (see TextBook); 2016 with the ProductInfo when the chapter has a price and the account has not
 * bought the content's product (billing: unpaid unless a test marked it paid); 3101 unknown
 * content or chapter.
 */
public class getChapterInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        Element chapter = content == null ? null : TextBook.chapter(content, call.param("chapterId"));
        if (chapter == null) {
            return Reply.error("3101");
        }
        if (!TextBook.readable(store, call, content, chapter)) {
            return Reply.error("2016").addXml(getChargeInfo.productInfo(content));
        }
        return Reply.ok().addXml(TextBook.chapterInfo(content, chapter,
                TextBook.toInt(call.param("pageOrder"), 0), TextBook.toInt(call.param("offset"), 0)));
    }
}
