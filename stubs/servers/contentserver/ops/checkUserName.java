/*
 * Content server stand-in op (see contentserver.ContentServer): is a user name free?
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * accountName: 0 free; 2045 taken.
 */
public class checkUserName extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        return store.user(call.param("accountName")) == null ? Reply.ok() : Reply.error("2045");
    }
}
