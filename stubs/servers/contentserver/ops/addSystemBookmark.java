/*
 * Content server stand-in op (see contentserver.ContentServer): the server shelf of an account
 * with the reading position of each book on it (the system bookmark).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId, chapterId, position for the account in x-obletec-msisdn: 0 once stored as
 * &lt;systembookmark msisdn contentId chapterId position/&gt; (one per account and content, the
 * newest kept); 2006 unknown account; 3101 unknown content or chapter.
 */
public class addSystemBookmark extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null || !hasChapter(content, call.param("chapterId"))) {
            return Reply.error("3101");
        }
        String msisdn = user.getAttribute("msisdn");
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
        mark.setAttribute("chapterId", call.param("chapterId"));
        mark.setAttribute("position", call.param("position") == null ? "0" : call.param("position"));
        return Reply.ok();
    }

    private static boolean hasChapter(Element content, String chapterId) {
        for (org.w3c.dom.Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "chapter".equals(n.getNodeName())
                    && ((Element) n).getAttribute("id").equals(chapterId)) {
                return true;
            }
        }
        return false;
    }
}
