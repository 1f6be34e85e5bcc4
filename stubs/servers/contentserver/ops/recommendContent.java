/*
 * Content server stand-in op (see contentserver.ContentServer): recommending a book to phone
 * numbers (the server sends each one a message; SMS: plain stand-in, kept in the catalog).
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.util.List;

/**
 * contentID, chapterID, msisdn (the receivers, comma separated), message, weiboList: 0, one
 * &lt;recommend id msisdn contentId receiver&gt;message&lt;/recommend&gt; per receiver; 7131 no or
 * a wrong number; 2006 unknown account; 3101 unknown content.
 */
public class recommendContent extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        if (store.find("content", "id", call.param("contentID")) == null) {
            return Reply.error("3101");
        }
        return recommend(store, msisdn, call.param("contentID"), call);
    }

    /** Keeps one recommendation per receiver (contentId null: the client itself). */
    static Reply recommend(Store store, String msisdn, String contentId, Call call) {
        List<String> numbers = Social.numbers(call.param("msisdn"));
        if (numbers == null) {
            return Reply.error("7131");
        }
        for (String number : numbers) {
            Element e = Social.add(store, "recommend", msisdn, contentId);
            e.setAttribute("receiver", number);
            e.setTextContent(call.param("message") == null ? "" : call.param("message"));
        }
        return Reply.ok();
    }
}
