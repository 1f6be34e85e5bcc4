/*
 * Content server stand-in op (see contentserver.ContentServer): publishes a note.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId, noteContent: 0 with the noteId of the account's new note; 3101 unknown content;
 * 7103 an empty note.
 */
public class addNote extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Marks.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        if (store.find("content", "id", call.param("contentId")) == null) {
            return Reply.error("3101");
        }
        String text = call.param("noteContent");
        if (text == null || text.trim().length() == 0) {
            return Reply.error("7103");
        }
        Element note = Marks.add(store, "note", msisdn, call.param("contentId"));
        note.setTextContent(text);
        return Reply.ok().add("noteId", note.getAttribute("id"));
    }
}
