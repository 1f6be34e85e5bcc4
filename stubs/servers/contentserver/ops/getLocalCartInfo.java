/*
 * Content server stand-in op (see contentserver.ContentServer): prices the carts a signed-out user keeps on the phone.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * content "contentId:count;contentId:count": 0 with CartList (one Cart per cp; unknown books left
 * out); 9002 content not readable.
 */
public class getLocalCartInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String content = call.param("content");
        List<String[]> rows = new ArrayList<String[]>();
        if (content != null && content.length() > 0) {
            for (String part : content.split(";")) {
                String[] row = part.split(":");
                if (row.length != 2 || !row[1].matches("[0-9]+")) {
                    return Reply.error("9002");
                }
                rows.add(row);
            }
        }
        return Reply.ok().addXml(Shop.cartListXml(store, rows, null));
    }
}
