/*
 * Content server stand-in op (see contentserver.ContentServer): sign-in. It accepts the accounts of
 * the catalog with their password and refuses others.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * account + password: 0 with token, msisdn, userName and the bound mobile number (bindPhone) if
 * any; 2006 unknown account; 2007 wrong password.
 */
public class authenticate4 extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.param("account"));
        if (user == null) {
            return Reply.error("2006");
        }
        if (!user.getAttribute("password").equals(call.param("password"))) {
            return Reply.error("2007");
        }
        String msisdn = user.getAttribute("msisdn");
        // an account named by a mobile number has that number bound for payment
        return Reply.ok().add("token", store.newSession(msisdn)).add("msisdn", msisdn)
                .add("userName", user.getAttribute("name"))
                .add("bindPhone", msisdn.matches("1[0-9]{10}") ? msisdn : null);
    }
}
