/*
 * Content server stand-in op (see contentserver.ContentServer): a user's feedback on the client.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * content (the text with the client's description): 0, kept as &lt;feedback id msisdn&gt;text&lt;/feedback&gt;
 * (msisdn empty without an account); 7103 an empty text.
 */
public class addFeedback extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String text = call.param("content");
        if (text == null || text.trim().length() == 0) {
            return Reply.error("7103");
        }
        String msisdn = Social.account(store, call);
        Element feedback = Social.add(store, "feedback", msisdn == null ? "" : msisdn, null);
        feedback.setTextContent(text);
        return Reply.ok();
    }
}
