/*
 * Content server stand-in op (see contentserver.ContentServer): a reader's comment on a paper book.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentID (a paper book), content: 0, kept as &lt;comment id msisdn contentId type="paper"&gt;text&lt;/comment&gt;;
 * 2006 unknown account; 3101 unknown paper book; 7103 an empty comment.
 */
public class addPhyBookComment extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        if (store.find("paperbook", "id", call.param("contentID")) == null) {
            return Reply.error("3101");
        }
        String text = call.param("content");
        if (text == null || text.trim().length() == 0) {
            return Reply.error("7103");
        }
        Element comment = Social.add(store, "comment", msisdn, call.param("contentID"));
        comment.setAttribute("type", "paper");
        comment.setTextContent(text);
        return Reply.ok();
    }
}
