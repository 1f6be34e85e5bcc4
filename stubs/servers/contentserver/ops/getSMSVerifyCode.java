/*
 * Content server stand-in op (see contentserver.ContentServer): an SMS code for a payment number.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * "Sends" an SMS code to a payment number (a test reads it as Store.lastVerifyCode()); 2010 when
 * the number is not an 11-digit mobile number.
 */
public class getSMSVerifyCode extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String number = call.param("payMsisdn");
        if (number == null || !number.matches("1\\d{10}")) {
            return Reply.error("2010");
        }
        store.newVerifyCode();
        return Reply.ok();
    }
}
