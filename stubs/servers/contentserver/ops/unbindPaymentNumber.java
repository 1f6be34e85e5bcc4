/*
 * Content server stand-in op (see contentserver.ContentServer): drops the payment number bound to an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Removes the user's payMsisdn: 0; 2006 for an unknown account.
 */
public class unbindPaymentNumber extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        user.removeAttribute("payMsisdn");
        return Reply.ok();
    }
}
