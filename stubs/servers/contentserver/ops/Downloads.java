/*
 * Content server stand-in (see contentserver.ContentServer): what the download and description ops
 * share.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads contents and their chapters and issues from the catalog, the address of an element's file
 * (GET /files/&lt;file&gt; of this server) and its size.
 */
final class Downloads {

    private Downloads() {
    }

    /** The direct children of an element with that tag. */
    static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && tag.equals(n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    /**
     * The element holding a chapter's file: the chapter itself, or for an audio chapter its source
     * of the bit rate asked for (the first source when none fits); null when it has no file.
     */
    static Element fileOf(Element chapter, String rate) {
        if (chapter.hasAttribute("file")) {
            return chapter;
        }
        List<Element> sources = children(chapter, "source");
        for (Element source : sources) {
            if (source.getAttribute("rate").equals(rate)) {
                return source;
            }
        }
        return sources.isEmpty() ? null : sources.get(0);
    }

    /** The address the element's file is fetched from; null when it has none. */
    static String url(Call call, Element e) {
        if (!e.hasAttribute("file")) {
            return null;
        }
        String host = call.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1") + "/files/" + e.getAttribute("file");
    }

    /** Bytes of the element's file, as text. */
    static String size(Store store, Element e) {
        byte[] bytes = store.file(e.getAttribute("file"));
        return bytes == null ? null : String.valueOf(bytes.length);
    }

    /** True when the account may have the item: it is free, or it was paid for. */
    static boolean owned(Call call, Store store, Element item, String priceAttribute) {
        int price = parse(item.getAttribute(priceAttribute));
        String product = item.hasAttribute("productId") ? item.getAttribute("productId") : item.getAttribute("id");
        return price == 0 || (call.msisdn() != null && store.isPaid(call.msisdn(), product));
    }

    /** 2016 with the ProductInfo of an item to buy first. */
    static Reply offer(Element content, Element item, String priceAttribute) {
        String product = item.hasAttribute("productId") ? item.getAttribute("productId") : item.getAttribute("id");
        return Reply.error("2016").addXml("<ProductInfo>").add("productId", product)
                .add("productInfoId", item.getAttribute("id")).add("productName", item.getAttribute("name"))
                .add("productDesc", String.format("%d.%02d 元", parse(item.getAttribute(priceAttribute)) / 100,
                        parse(item.getAttribute(priceAttribute)) % 100))
                .add("price", item.getAttribute(priceAttribute)).add("chargeMode", content.getAttribute("chargeMode"))
                .add("contentName", content.getAttribute("name")).addXml("</ProductInfo>");
    }

    static int parse(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return 0;
        }
    }
}
