/*
 * Content server stand-in op (see contentserver.ContentServer): registers an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Name from x-obletec-msisdn, password (encrypted by the client), verifyCode: 0 (the account is
 * added); 2045 name taken; 7110 wrong verification code.
 */
public class register extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String name = call.msisdn();
        if (name == null || store.user(name) != null) {
            return Reply.error("2045");
        }
        if (!store.useVerifyCode(call.param("verifyCode"))) {
            return Reply.error("7110");
        }
        Element user = store.catalog().createElement("user");
        user.setAttribute("name", name);
        user.setAttribute("msisdn", name);
        String password = Passwords.decrypt(call.param("password"));
        user.setAttribute("password", password == null ? "" : password);
        user.setAttribute("question", "");
        user.setAttribute("answer", "");
        store.catalog().getDocumentElement().appendChild(user);
        return Reply.ok().add("userName", name);
    }
}
