/*
 * Content server stand-in op (see contentserver.ContentServer): counts downloads of paid items.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId (optional), itemIds (comma-separated issue or chapter ids), channelId, contentType: each
 * named chapter or issue found in the catalog has its "downloads" count raised; 0 with the count of
 * items found.
 */
public class notifyDownload extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        int counted = 0;
        String ids = call.param("itemIds");
        for (String id : ids == null ? new String[0] : ids.split(",")) {
            Element item = store.find("fascicle", "id", id.trim());
            if (item == null) {
                item = store.find("chapter", "id", id.trim());
            }
            if (item != null) {
                item.setAttribute("downloads", String.valueOf(Downloads.parse(item.getAttribute("downloads")) + 1));
                counted++;
            }
        }
        return Reply.ok().add("count", String.valueOf(counted));
    }
}
