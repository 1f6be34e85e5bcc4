/*
 * Content server stand-in op (see contentserver.ContentServer): adds a favourite.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * contentID: 0 once the content is among the account's favourites; 2019 when it was already;
 * 7018 when the account holds MAX_FAVORITES; 3101 unknown content.
 */
public class addFavorite extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        String contentId = call.param("contentID");
        if (store.find("content", "id", contentId) == null) {
            return Reply.error("3101");
        }
        if (!Marks.of(store, "favorite", msisdn, contentId).isEmpty()) {
            return Reply.error("2019");
        }
        if (Marks.of(store, "favorite", msisdn, null).size() >= Marks.MAX_FAVORITES) {
            return Reply.error("7018");
        }
        Marks.add(store, "favorite", msisdn, contentId);
        return Reply.ok();
    }
}
