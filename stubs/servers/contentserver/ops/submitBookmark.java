/*
 * Content server stand-in op (see contentserver.ContentServer): the reading position of a book.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentID, chapterID, position: kept as the account's system bookmark of the content (as
 * addSystemBookmark keeps it); 3101 unknown content or chapter.
 */
public class submitBookmark extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        Element content = store.find("content", "id", call.param("contentID"));
        if (content == null || TextBook.chapter(content, call.param("chapterID")) == null) {
            return Reply.error("3101");
        }
        Element mark = null;
        for (Element e : store.all("systembookmark")) {
            if (msisdn.equals(e.getAttribute("msisdn")) && content.getAttribute("id").equals(e.getAttribute("contentId"))) {
                mark = e;
            }
        }
        if (mark == null) {
            mark = store.catalog().createElement("systembookmark");
            mark.setAttribute("msisdn", msisdn);
            mark.setAttribute("contentId", content.getAttribute("id"));
            store.catalog().getDocumentElement().appendChild(mark);
        }
        mark.setAttribute("chapterId", call.param("chapterID"));
        mark.setAttribute("position", call.param("position") == null ? "0" : call.param("position"));
        return Reply.ok();
    }
}
