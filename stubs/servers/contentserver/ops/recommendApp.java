/*
 * Content server stand-in op (see contentserver.ContentServer): recommending the client to phone
 * numbers (SMS: plain stand-in, kept in the catalog).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * msisdn (the receivers, comma separated), message, weiboList: 0, one &lt;recommend id msisdn
 * receiver&gt;message&lt;/recommend&gt; per receiver; 7131 no or a wrong number; 2006 unknown account.
 */
public class recommendApp extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        return recommendContent.recommend(store, msisdn, null, call);
    }
}
