/*
 * Content server stand-in op (see contentserver.ContentServer): the plugins on offer.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * PluginList with one Plugin per catalog plugin: pluginID, version, size and url (its download on
 * this server). 0.
 */
public class getPluginList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        StringBuilder xml = new StringBuilder("<PluginList>");
        for (Element plugin : store.all("plugin")) {
            xml.append("<Plugin><pluginID>").append(Reply.escape(plugin.getAttribute("id")))
                    .append("</pluginID><version>").append(Reply.escape(plugin.getAttribute("version")))
                    .append("</version><size>").append(Reply.escape(plugin.getAttribute("size")))
                    .append("</size><url>")
                    .append(Reply.escape("http://" + call.header("Host") + "/files/" + plugin.getAttribute("file")))
                    .append("</url></Plugin>");
        }
        return Reply.ok().addXml(xml.append("</PluginList>").toString());
    }
}
