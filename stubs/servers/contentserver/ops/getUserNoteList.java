/*
 * Content server stand-in op (see contentserver.ContentServer): the notes of an account.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * Account from x-obletec-msisdn: 0 with NoteList/Note (noteID, contentID, contentName,
 * noteContent) for each of its &lt;note id msisdn contentId&gt;text&lt;/note&gt; (addNote), in
 * the order they were written; 2006 unknown account.
 */
public class getUserNoteList extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String msisdn = Social.account(store, call);
        if (msisdn == null) {
            return Reply.error("2006");
        }
        StringBuilder list = new StringBuilder("<NoteList>");
        for (Element note : store.all("note")) {
            if (!msisdn.equals(note.getAttribute("msisdn"))) {
                continue;
            }
            Element content = store.find("content", "id", note.getAttribute("contentId"));
            list.append("<Note><noteID>").append(note.getAttribute("id")).append("</noteID><contentID>")
                    .append(note.getAttribute("contentId")).append("</contentID><contentName>")
                    .append(Reply.escape(content == null ? "" : content.getAttribute("name")))
                    .append("</contentName><noteContent>").append(Reply.escape(note.getTextContent()))
                    .append("</noteContent></Note>");
        }
        return Reply.ok().addXml(list.append("</NoteList>").toString());
    }
}
