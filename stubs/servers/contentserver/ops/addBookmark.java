/*
 * Content server stand-in op (see contentserver.ContentServer): adds a bookmark.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.List;

/**
 * contentID, chapterID, position: 0 with the bookmarkID; 3125 when one stands at that place
 * already; 3124 with the account's BookmarkList of the content when it holds MAX_BOOKMARKS;
 * 3101 unknown content or chapter.
 */
public class addBookmark extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        Element content = store.find("content", "id", call.param("contentID"));
        Element chapter = content == null ? null : TextBook.chapter(content, call.param("chapterID"));
        if (chapter == null) {
            return Reply.error("3101");
        }
        String position = call.param("position") == null ? "0" : call.param("position");
        List<Element> marks = Marks.of(store, "bookmark", msisdn, content.getAttribute("id"));
        for (Element m : marks) {
            if (m.getAttribute("chapterId").equals(chapter.getAttribute("id")) && m.getAttribute("position").equals(position)) {
                return Reply.error("3125");
            }
        }
        if (marks.size() >= Marks.MAX_BOOKMARKS) {
            return Reply.error("3124").addXml(Marks.bookmarkList(marks));
        }
        Element mark = Marks.add(store, "bookmark", msisdn, content.getAttribute("id"));
        mark.setAttribute("chapterId", chapter.getAttribute("id"));
        mark.setAttribute("chapterName", chapter.getAttribute("name"));
        mark.setAttribute("position", position);
        return Reply.ok().add("bookmarkID", mark.getAttribute("id"));
    }
}
