/*
 * Content server stand-in op (see contentserver.ContentServer): the volumes (fascicles) of a
 * content, a page at a time.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * contentId, start (1-based), count: 0 with totalRecordCount and FascicleInfoList/FascicleInfo
 * (fascicleID, productID, feeDescription, isOrdered for the account in x-obletec-msisdn,
 * fascicleName, mebSize); 3101 unknown content.
 */
public class getFascicleList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("3101");
        }
        List<Element> fascicles = new ArrayList<Element>();
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "fascicle".equals(n.getNodeName())) {
                fascicles.add((Element) n);
            }
        }
        int start = Math.max(1, parse(call.param("start"), 1));
        int count = Math.max(0, parse(call.param("count"), fascicles.size()));
        StringBuilder list = new StringBuilder("<FascicleInfoList>");
        for (int i = start - 1; i < fascicles.size() && i < start - 1 + count; i++) {
            Element f = fascicles.get(i);
            int fee = parse(f.getAttribute("fee"), 0);
            String feeText = fee == 0 ? "免费" : (fee / 100) + "." + String.format("%02d", fee % 100) + "元";
            boolean ordered = fee == 0 || (call.msisdn() != null && store.isPaid(call.msisdn(), f.getAttribute("productId")));
            list.append("<FascicleInfo>")
                    .append(tag("fascicleID", f.getAttribute("id")))
                    .append(tag("productID", f.getAttribute("productId")))
                    .append(tag("feeDescription", feeText))
                    .append(tag("isOrdered", String.valueOf(ordered)))
                    .append(tag("fascicleName", f.getAttribute("name")))
                    .append(tag("mebSize", f.getAttribute("size")))
                    .append("</FascicleInfo>");
        }
        list.append("</FascicleInfoList>");
        return Reply.ok().add("totalRecordCount", String.valueOf(fascicles.size())).addXml(list.toString());
    }

    private static String tag(String name, String value) {
        return "<" + name + ">" + Reply.escape(value) + "</" + name + ">";
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
