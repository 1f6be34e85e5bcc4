/*
 * Content server stand-in op (see contentserver.ContentServer): checks a security answer.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn, answer: 0; 7116 with desc when the answer is wrong; 2006 unknown
 * account.
 */
public class validateMySecurityQuestion extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        if (!user.getAttribute("answer").equals(call.param("answer"))) {
            return Reply.error("7116").add("desc", "密保答案不正确");
        }
        return Reply.ok().add("desc", "验证通过");
    }
}
