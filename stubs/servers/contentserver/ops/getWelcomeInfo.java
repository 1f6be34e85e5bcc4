/*
 * Content server stand-in op (see contentserver.ContentServer): the welcome pages the client shows at start.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * The catalog's welcome element: pollingType, pollingTime and ItemList/Item (showType, detailUrl,
 * imageUrl, shareText, onlineUrl) for each of its item children; 0 with no items when there is
 * no welcome element.
 */
public class getWelcomeInfo extends Op {

    private static final String[] FIELDS = { "showType", "detailUrl", "imageUrl", "shareText", "onlineUrl" };

    @Override
    public Reply handle(Call call, Store store) {
        Reply reply = Reply.ok();
        StringBuilder list = new StringBuilder("<ItemList>");
        if (!store.all("welcome").isEmpty()) {
            Element welcome = store.all("welcome").get(0);
            reply.add("pollingType", welcome.getAttribute("pollingType"));
            reply.add("pollingTime", welcome.getAttribute("pollingTime"));
            for (Element item : store.all("welcomeitem")) {
                list.append("<Item>");
                for (String field : FIELDS) {
                    list.append('<').append(field).append('>').append(Reply.escape(item.getAttribute(field)))
                            .append("</").append(field).append('>');
                }
                list.append("</Item>");
            }
        }
        return reply.addXml(list.append("</ItemList>").toString());
    }
}
