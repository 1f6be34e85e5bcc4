/*
 * Content server stand-in (see contentserver.ContentServer): what readers leave about contents and
 * send to each other - comments, feedback, gifts, recommendations, votes, marks, update
 * reservations - kept in the catalog as elements of the sender's account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.List;

/**
 * Helpers of the social ops: the request's account, new elements &lt;tag id msisdn contentId/&gt;
 * in the catalog, and the receiver numbers of a gift or recommendation.
 */
final class Social {

    private static int nextId = 1;

    private Social() {
    }

    /** The msisdn of the request's account (header x-obletec-msisdn); null when there is none. */
    static String account(Store store, Call call) {
        Element user = store.user(call.msisdn());
        return user == null ? null : user.getAttribute("msisdn");
    }

    static Element add(Store store, String tag, String msisdn, String contentId) {
        Element e = store.catalog().createElement(tag);
        e.setAttribute("id", String.valueOf(800000 + nextId++));
        e.setAttribute("msisdn", msisdn);
        if (contentId != null) {
            e.setAttribute("contentId", contentId);
        }
        store.catalog().getDocumentElement().appendChild(e);
        return e;
    }

    /**
     * The mobile numbers of a list typed or picked by the user ("139..., 137...;135..."); null when
     * the list is empty or holds anything but 11-digit numbers starting with 1.
     */
    static List<String> numbers(String list) {
        List<String> out = new ArrayList<String>();
        if (list == null) {
            return null;
        }
        for (String n : list.split("[,;，；\\s]+")) {
            if (n.length() == 0) {
                continue;
            }
            if (!n.matches("1\\d{10}")) {
                return null;
            }
            out.add(n);
        }
        return out.isEmpty() ? null : out;
    }
}
