/*
 * Content server stand-in op (see contentserver.ContentServer): reserving the updates of a content
 * (the server tells the account of new chapters or issues).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * catalogId, contentId: 0, kept once as &lt;reserve id msisdn contentId/&gt;; 2006 unknown
 * account; 3101 unknown content.
 */
public class reserveUpdate extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        String contentId = call.param("contentId");
        if (store.find("content", "id", contentId) == null) {
            return Reply.error("3101");
        }
        for (Element e : store.all("reserve")) {
            if (msisdn.equals(e.getAttribute("msisdn")) && contentId.equals(e.getAttribute("contentId"))) {
                return Reply.ok();
            }
        }
        Social.add(store, "reserve", msisdn, contentId);
        return Reply.ok();
    }
}
