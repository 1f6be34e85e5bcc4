/*
 * Content server stand-in op (see contentserver.ContentServer): the page that binds a share account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * The catalog's weibolink of the asked share type: 0 with url; 2051 when that type has none.
 */
public class getWeiboBindLink extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element link = store.find("weibolink", "type", call.param("type"));
        if (link == null) {
            return Reply.error("2051");
        }
        return Reply.ok().add("url", link.getAttribute("url"));
    }
}
