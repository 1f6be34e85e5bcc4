/*
 * Content server stand-in op (see contentserver.ContentServer): the purchase offer of a content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * The offer (ProductInfo) for a content's product: name, description with the price, button
 * text. 2002 when the content is unknown or free.
 */
public class getChargeInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null || !content.hasAttribute("productId")) {
            return Reply.error("2002");
        }
        return Reply.ok().addXml(productInfo(content));
    }

    /** The ProductInfo element of a content's product. */
    static String productInfo(Element content) {
        String price = content.getAttribute("price");
        String yuan = String.format("%d.%02d", Integer.parseInt(price) / 100, Integer.parseInt(price) % 100);
        return "<ProductInfo><productId>" + content.getAttribute("productId") + "</productId>"
                + "<productName>" + Reply.escape(content.getAttribute("name")) + "</productName>"
                + "<productDesc>" + Reply.escape("全本 " + yuan + " 元") + "</productDesc>"
                + "<price>" + price + "</price><chargeMode>" + content.getAttribute("chargeMode") + "</chargeMode>"
                + "<payType>0</payType><contentName>" + Reply.escape(content.getAttribute("name")) + "</contentName>"
                + "</ProductInfo>";
    }
}
