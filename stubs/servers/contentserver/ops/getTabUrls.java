/*
 * Content server stand-in op (see contentserver.ContentServer): the newspaper page addresses.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * TabList/Tab (tag, url) for each tab element of the catalog; 0.
 */
public class getTabUrls extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        StringBuilder list = new StringBuilder("<TabList>");
        for (Element tab : store.all("tab")) {
            list.append("<Tab><tag>").append(Reply.escape(tab.getAttribute("tag"))).append("</tag><url>")
                    .append(Reply.escape(tab.getAttribute("url"))).append("</url></Tab>");
        }
        return Reply.ok().addXml(list.append("</TabList>").toString());
    }
}
