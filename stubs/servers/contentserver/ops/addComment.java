/*
 * Content server stand-in op (see contentserver.ContentServer): a reader's comment on a content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentID, comment, commentType, srcCommentID (the comment answered), count, weiboList: 0 with
 * the commentID of the account's new &lt;comment id msisdn contentId type src&gt;text&lt;/comment&gt;
 * (the content's comment list is these elements in order); 2006 unknown account; 3101 unknown
 * content; 7103 an empty comment.
 */
public class addComment extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        if (store.find("content", "id", call.param("contentID")) == null) {
            return Reply.error("3101");
        }
        String text = call.param("comment");
        if (text == null || text.trim().length() == 0) {
            return Reply.error("7103");
        }
        Element comment = Social.add(store, "comment", msisdn, call.param("contentID"));
        comment.setAttribute("type", call.param("commentType") == null ? "1" : call.param("commentType"));
        comment.setAttribute("src", call.param("srcCommentID") == null ? "" : call.param("srcCommentID"));
        comment.setTextContent(text);
        return Reply.ok().add("commentID", comment.getAttribute("id"));
    }
}
