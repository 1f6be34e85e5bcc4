/*
 * Content server stand-in op (see contentserver.ContentServer): shares a text to weibo platforms
 * (the server posts it; share platform: plain stand-in).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentID, content, weiboList (platform codes, comma separated): 0 when the account has bound
 * every platform named (its &lt;user&gt; weibo attribute lists the bound ones), kept as
 * &lt;share msisdn contentId platforms&gt;text&lt;/share&gt;; 9006 when one is not bound.
 */
public class shareWeibo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element user = store.user(call.msisdn());
        if (user == null) {
            return Reply.error("2006");
        }
        String list = call.param("weiboList") == null ? "" : call.param("weiboList");
        String bound = "," + user.getAttribute("weibo") + ",";
        for (String platform : list.split(",")) {
            if (platform.trim().length() > 0 && !bound.contains("," + platform.trim() + ",")) {
                return Reply.error("9006");
            }
        }
        Element share = Marks.add(store, "share", user.getAttribute("msisdn"), call.param("contentID"));
        share.setAttribute("platforms", list);
        share.setTextContent(call.param("content") == null ? "" : call.param("content"));
        return Reply.ok();
    }
}
