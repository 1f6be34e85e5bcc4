/*
 * Content server stand-in op (see contentserver.ContentServer): the address of a web store page.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * The catalog's link of the asked type (type 4 is the charge page; billing stays unpaid, the
 * page only shows the charge offer): 0 with url; 2051 when there is no page of that type.
 */
public class getLinkInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element link = store.find("link", "type", call.param("type"));
        if (link == null) {
            return Reply.error("2051");
        }
        String url = link.getAttribute("url");
        String objectId = call.param("objectId");
        if (objectId != null && objectId.length() > 0) {
            url = url + (url.contains("?") ? "&" : "?") + "objectId=" + objectId;
        }
        return Reply.ok().add("url", url);
    }
}
