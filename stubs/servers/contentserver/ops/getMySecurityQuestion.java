/*
 * Content server stand-in op (see contentserver.ContentServer): the security question of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn: 0 with question; 2006 unknown account; 7155 no question set.
 */
public class getMySecurityQuestion extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        if (user.getAttribute("question").length() == 0) {
            return Reply.error("7155");
        }
        return Reply.ok().add("question", user.getAttribute("question"));
    }
}
