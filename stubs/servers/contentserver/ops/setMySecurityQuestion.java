/*
 * Content server stand-in op (see contentserver.ContentServer): sets a security question and answer.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.net.URLDecoder;

/**
 * Account from x-obletec-msisdn, question, answer (URL-encoded by the client): 0; 7120 empty
 * question; 7121 empty answer; 2006 unknown account.
 */
public class setMySecurityQuestion extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        String question = decode(call.param("question"));
        String answer = decode(call.param("answer"));
        if (question == null || question.length() == 0) {
            return Reply.error("7120");
        }
        if (answer == null || answer.length() == 0) {
            return Reply.error("7121");
        }
        user.setAttribute("question", question);
        user.setAttribute("answer", answer);
        return Reply.ok();
    }

    private static String decode(String s) {
        try {
            return s == null ? null : URLDecoder.decode(s, "UTF-8");
        } catch (Exception e) {
            return s;
        }
    }
}
