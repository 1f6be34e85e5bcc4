/*
 * Content server stand-in op (see contentserver.ContentServer): a purchase (billing: unpaid).
 */
package contentserver.ops;

import contentserver.Call;

/**
 * Buys the product named by catalogId; answers as Billing (unpaid unless a test marked it paid).
 */
public class subscribeCatalog extends Billing {

    @Override
    String product(Call call) {
        return call.param("catalogId");
    }
}
