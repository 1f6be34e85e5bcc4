/*
 * Content server stand-in op (see contentserver.ContentServer): an account's bookmarks.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

/**
 * contentID: the account's bookmarks of the content (all its bookmarks without one) as
 * BookmarkList.Bookmark (bookmarkID, contentID, chapterID, chapterName, position), oldest first.
 */
public class getBookmarkList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        return Reply.ok().addXml(Marks.bookmarkList(Marks.of(store, "bookmark", msisdn, call.param("contentID"))));
    }
}
