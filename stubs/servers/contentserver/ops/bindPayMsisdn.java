/*
 * Content server stand-in op (see contentserver.ContentServer): binds a payment number.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Binds a payment number to the account when the SMS code is one the server sent; 7110 when the
 * code is wrong, 2010 when the number is not a mobile number.
 */
public class bindPayMsisdn extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String number = call.param("payMsisdn");
        if (number == null || !number.matches("1\\d{10}")) {
            return Reply.error("2010");
        }
        if (!store.useVerifyCode(call.param("verifyCode"))) {
            return Reply.error("7110");
        }
        Element user = store.user(call.msisdn());
        if (user != null) {
            user.setAttribute("payMsisdn", number);
        }
        return Reply.ok();
    }
}
