/*
 * Content server stand-in op (see contentserver.ContentServer): deletes a note.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId, noteId: 0 once the account's note is gone; 3101 when it has no such note.
 */
public class deleteNote extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        for (Element note : Marks.of(store, "note", msisdn, call.param("contentId"))) {
            if (note.getAttribute("id").equals(call.param("noteId"))) {
                note.getParentNode().removeChild(note);
                return Reply.ok();
            }
        }
        return Reply.error("3101");
    }
}
