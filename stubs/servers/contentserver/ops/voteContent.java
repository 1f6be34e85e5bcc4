/*
 * Content server stand-in op (see contentserver.ContentServer): a reader's vote ("flower") for a
 * content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * contentID, vote (how many): 0, kept as &lt;vote id msisdn contentId count/&gt;; 2006 unknown
 * account; 3101 unknown content.
 */
public class voteContent extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        if (store.find("content", "id", call.param("contentID")) == null) {
            return Reply.error("3101");
        }
        Social.add(store, "vote", msisdn, call.param("contentID")).setAttribute("count",
                call.param("vote") == null ? "1" : call.param("vote"));
        return Reply.ok();
    }
}
