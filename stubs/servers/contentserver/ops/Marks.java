/*
 * Content server stand-in (see contentserver.ContentServer): an account's bookmarks, favourites
 * and notes.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * The marks an account leaves on contents, kept in the catalog: &lt;bookmark id msisdn contentId
 * chapterId chapterName position/&gt;, &lt;favorite msisdn contentId/&gt;, &lt;note id msisdn
 * contentId&gt;text&lt;/note&gt;. Requests for an unknown account get 2006.
 */
final class Marks {

    /** At most this many bookmarks per account and content (3124 beyond). */
    static final int MAX_BOOKMARKS = 10;

    /** At most this many favourites per account (7018 beyond). */
    static final int MAX_FAVORITES = 50;

    private static int nextId = 1;

    private Marks() {
    }

    /** The msisdn of the request's account; null when there is none. */
    static String account(Store store, Call call) {
        Element user = store.user(call.msisdn());
        return user == null ? null : user.getAttribute("msisdn");
    }

    /** The account's elements of a tag, on one content when contentId is not null. */
    static List<Element> of(Store store, String tag, String msisdn, String contentId) {
        List<Element> out = new ArrayList<Element>();
        for (Element e : store.all(tag)) {
            if (msisdn.equals(e.getAttribute("msisdn")) && (contentId == null || contentId.equals(e.getAttribute("contentId")))) {
                out.add(e);
            }
        }
        return out;
    }

    static Element add(Store store, String tag, String msisdn, String contentId) {
        Element e = store.catalog().createElement(tag);
        e.setAttribute("id", String.valueOf(900000 + nextId++));
        e.setAttribute("msisdn", msisdn);
        e.setAttribute("contentId", contentId);
        store.catalog().getDocumentElement().appendChild(e);
        return e;
    }

    /** The BookmarkList element of bookmarks. */
    static String bookmarkList(List<Element> marks) {
        StringBuilder b = new StringBuilder("<BookmarkList>");
        for (Element m : marks) {
            b.append("<Bookmark><bookmarkID>").append(m.getAttribute("id")).append("</bookmarkID><contentID>")
                    .append(m.getAttribute("contentId")).append("</contentID><chapterID>").append(m.getAttribute("chapterId"))
                    .append("</chapterID><chapterName>").append(Reply.escape(m.getAttribute("chapterName")))
                    .append("</chapterName><position>").append(m.getAttribute("position")).append("</position></Bookmark>");
        }
        return b.append("</BookmarkList>").toString();
    }
}
