/*
 * Content server stand-in op (see contentserver.ContentServer): changes a password.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn, newPassword, and oldPassword or answer as proof (passwords
 * encrypted by the client): 0; 2007 wrong old password; 7116 wrong answer; 2006 unknown account.
 */
public class modifyPassword extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        String old = call.param("oldPassword") == null ? null : String.valueOf(Passwords.decrypt(call.param("oldPassword")));
        if (old != null) {
            if (!old.equals(user.getAttribute("password"))) {
                return Reply.error("2007");
            }
        } else if (!user.getAttribute("answer").equals(call.param("answer"))) {
            return Reply.error("7116").add("desc", "密保答案不正确");
        }
        String password = Passwords.decrypt(call.param("newPassword"));
        if (password == null) {
            return Reply.error("-1");
        }
        user.setAttribute("password", password);
        return Reply.ok();
    }
}
