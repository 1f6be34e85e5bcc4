/*
 * Content server stand-in op (see contentserver.ContentServer): a reader's score of a content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId, mark (1-5 stars): 0 with a description, kept as &lt;mark id msisdn contentId
 * value/&gt;; 7101 the account has scored the content before; 7102 a score out of range, with
 * a description; 2006 unknown account; 3101 unknown content.
 */
public class markContent extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        String contentId = call.param("contentId");
        if (store.find("content", "id", contentId) == null) {
            return Reply.error("3101");
        }
        int mark = Integer.parseInt("0" + String.valueOf(call.param("mark")).replaceAll("\\D", ""));
        if (mark < 1 || mark > 5) {
            return Reply.error("7102").add("description", "请选择1到5颗星");
        }
        for (Element e : store.all("mark")) {
            if (msisdn.equals(e.getAttribute("msisdn")) && contentId.equals(e.getAttribute("contentId"))) {
                return Reply.error("7101");
            }
        }
        Social.add(store, "mark", msisdn, contentId).setAttribute("value", String.valueOf(mark));
        return Reply.ok().add("description", "评分" + mark + "星");
    }
}
