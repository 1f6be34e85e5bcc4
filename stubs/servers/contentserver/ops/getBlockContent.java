/*
 * Content server stand-in op (see contentserver.ContentServer): one page of a block's items.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.NodeList;

/**
 * blockId, start (1-based), count: Block.ContentInfoList with one ContentInfo per item (its
 * attributes as elements) and totalRecordCount; 3001 unknown block.
 */
public class getBlockContent extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element block = store.find("block", "id", call.param("blockId"));
        if (block == null) {
            return Reply.error("3001");
        }
        NodeList items = block.getElementsByTagName("item");
        int start = Math.max(1, parse(call.param("start"), 1));
        int count = Math.max(0, parse(call.param("count"), 20));
        StringBuilder xml = new StringBuilder("<Block><blockID>").append(Reply.escape(block.getAttribute("id")))
                .append("</blockID><ContentInfoList>");
        for (int i = start - 1; i < items.getLength() && i < start - 1 + count; i++) {
            xml.append("<ContentInfo>");
            NamedNodeMap attributes = items.item(i).getAttributes();
            for (int a = 0; a < attributes.getLength(); a++) {
                String name = attributes.item(a).getNodeName();
                xml.append('<').append(name).append('>').append(Reply.escape(attributes.item(a).getNodeValue()))
                        .append("</").append(name).append('>');
            }
            xml.append("</ContentInfo>");
        }
        xml.append("</ContentInfoList></Block>");
        return Reply.ok().addXml(xml.toString()).add("totalRecordCount", String.valueOf(items.getLength()));
    }

    private static int parse(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }
}
