/*
 * Content server stand-in (see contentserver.ContentServer): the billing answer of the purchase ops.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * Billing stand-in: a product is bought only when a test marked it paid for the account
 * (Store.markPaid); otherwise the answer is 2053, the account's balance does not cover it.
 */
abstract class Billing extends Op {

    /** The product the request buys. */
    abstract String product(Call call);

    @Override
    public Reply handle(Call call, Store store) {
        String product = product(call);
        if (call.msisdn() == null || call.msisdn().length() == 0) {
            return Reply.error("9009");
        }
        if (product != null && store.isPaid(call.msisdn(), product)) {
            return Reply.ok().add("productId", product);
        }
        return Reply.error("2053");
    }
}
