/*
 * Content server stand-in op (see contentserver.ContentServer): a purchase (billing: unpaid).
 */
package contentserver.ops;

import contentserver.Call;

/**
 * Buys the product named by productId; answers as Billing (unpaid unless a test marked it paid).
 */
public class subscribeChapters extends Billing {

    @Override
    String product(Call call) {
        return call.param("productId");
    }
}
