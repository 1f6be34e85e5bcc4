/*
 * Content server stand-in op (see contentserver.ContentServer): the personal page addresses.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Every personallink of the catalog as LinkList/Link (type, description, url); 2006 when the
 * request names no known account.
 */
public class getPersonalLink extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        if (store.user(call.msisdn()) == null) {
            return Reply.error("2006");
        }
        StringBuilder list = new StringBuilder("<LinkList>");
        for (Element link : store.all("personallink")) {
            list.append("<Link><type>").append(Reply.escape(link.getAttribute("type"))).append("</type><description>")
                    .append(Reply.escape(link.getAttribute("description"))).append("</description><url>")
                    .append(Reply.escape(link.getAttribute("url"))).append("</url></Link>");
        }
        return Reply.ok().addXml(list.append("</LinkList>").toString());
    }
}
