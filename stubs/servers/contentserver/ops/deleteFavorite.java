/*
 * Content server stand-in op (see contentserver.ContentServer): removes a favourite.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentID: 0 once the content is no longer among the account's favourites.
 */
public class deleteFavorite extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        for (Element m : Marks.of(store, "favorite", msisdn, call.param("contentID"))) {
            m.getParentNode().removeChild(m);
        }
        return Reply.ok();
    }
}
