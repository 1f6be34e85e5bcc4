/*
 * Content server stand-in op (see contentserver.ContentServer): orders a volume (fascicle) of a
 * content (billing: unpaid).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * contentId, fascicleId: 0 with the volume's download (fascicleID, fascicleName, url, size) when
 * the volume is free or its product was paid for (Store.markPaid); 2053 otherwise; 3101 unknown
 * content or volume.
 */
public class subscribeFascicle extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        Element fascicle = null;
        for (Node n = content == null ? null : content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "fascicle".equals(n.getNodeName())
                    && ((Element) n).getAttribute("id").equals(call.param("fascicleId"))) {
                fascicle = (Element) n;
            }
        }
        if (fascicle == null) {
            return Reply.error("3101");
        }
        if (!Downloads.owned(call, store, fascicle, "fee")) {
            return Reply.error("2053");
        }
        return Reply.ok().add("fascicleID", fascicle.getAttribute("id"))
                .add("fascicleName", fascicle.getAttribute("name")).add("url", Downloads.url(call, fascicle))
                .add("size", fascicle.getAttribute("size") + "M");
    }
}
