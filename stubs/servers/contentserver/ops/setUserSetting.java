/*
 * Content server stand-in op (see contentserver.ContentServer): keeps client settings of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn; every body parameter but totalRecordCount is kept as the user's
 * attribute "setting-&lt;name&gt;": 0; 2006 unknown account.
 */
public class setUserSetting extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        for (String name : call.paramNames()) {
            if (!"totalRecordCount".equals(name)) {
                user.setAttribute("setting-" + name, call.param(name));
            }
        }
        return Reply.ok();
    }
}
