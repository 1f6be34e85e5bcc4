/*
 * Content server stand-in op (see contentserver.ContentServer): removes a bookmark.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * bookmarkId: 0 once the account's bookmark is removed; 3101 when it has none of that id.
 */
public class deleteBookmark extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        for (Element m : Marks.of(store, "bookmark", msisdn, null)) {
            if (m.getAttribute("id").equals(call.param("bookmarkId"))) {
                m.getParentNode().removeChild(m);
                return Reply.ok();
            }
        }
        return Reply.error("3101");
    }
}
