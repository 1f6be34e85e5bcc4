/*
 * Content server stand-in op (see contentserver.ContentServer): is there a newer client?
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * clientVersion: when the catalog's client is newer, ClientInfo with updateVersion, updateURL (its
 * download on this server), mustUpdate and updateMessage; otherwise an empty reply. 0 either way.
 */
public class checkUpdate extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element client = first(store);
        if (client == null || compare(client.getAttribute("version"), call.param("clientVersion")) <= 0) {
            return Reply.ok();
        }
        StringBuilder xml = new StringBuilder("<ClientInfo>");
        xml.append("<updateVersion>").append(Reply.escape(client.getAttribute("version"))).append("</updateVersion>");
        xml.append("<updateURL>").append(Reply.escape("http://" + call.header("Host") + "/files/"
                + client.getAttribute("file"))).append("</updateURL>");
        xml.append("<mustUpdate>").append(Reply.escape(client.getAttribute("mustUpdate"))).append("</mustUpdate>");
        xml.append("<updateMessage>").append(Reply.escape(client.getAttribute("message"))).append("</updateMessage>");
        return Reply.ok().addXml(xml.append("</ClientInfo>").toString());
    }

    private static Element first(Store store) {
        return store.all("client").isEmpty() ? null : store.all("client").get(0);
    }

    /** Compares dotted versions part by part as numbers ("2.0" > "1.10" is false). */
    static int compare(String a, String b) {
        String[] x = a == null ? new String[0] : a.split("\\.");
        String[] y = b == null ? new String[0] : b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? num(x[i]) : 0;
            int q = i < y.length ? num(y[i]) : 0;
            if (p != q) {
                return p < q ? -1 : 1;
            }
        }
        return 0;
    }

    private static int num(String s) {
        try {
            return Integer.parseInt(s.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
