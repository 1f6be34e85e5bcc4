/*
 * Content server stand-in op (see contentserver.ContentServer): which share accounts a user has bound.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * BindList/Bind (type, bound) for each weibolink type: bound "1" when the user's "bound"
 * attribute lists the type; 2006 for an unknown account.
 */
public class getBindInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        String bound = "," + user.getAttribute("bound") + ",";
        StringBuilder list = new StringBuilder("<BindList>");
        for (Element link : store.all("weibolink")) {
            String type = link.getAttribute("type");
            list.append("<Bind><type>").append(Reply.escape(type)).append("</type><bound>")
                    .append(bound.contains("," + type + ",") ? "1" : "0").append("</bound></Bind>");
        }
        return Reply.ok().addXml(list.append("</BindList>").toString());
    }
}
