/*
 * Content server stand-in op (see contentserver.ContentServer): the next volume of a content.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * contentId, chapterId: the &lt;fascicle&gt; after the one the chapter belongs to (its fascicleId
 * attribute), as fascicleID and fascicleName; 2002 when there is none; 3101 unknown chapter.
 */
public class getNextFascicle extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        Element chapter = content == null ? null : TextBook.chapter(content, call.param("chapterId"));
        if (chapter == null) {
            return Reply.error("3101");
        }
        List<Element> fascicles = new ArrayList<Element>();
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "fascicle".equals(n.getNodeName())) {
                fascicles.add((Element) n);
            }
        }
        for (int i = 0; i + 1 < fascicles.size(); i++) {
            if (fascicles.get(i).getAttribute("id").equals(chapter.getAttribute("fascicleId"))) {
                return Reply.ok().add("fascicleID", fascicles.get(i + 1).getAttribute("id"))
                        .add("fascicleName", fascicles.get(i + 1).getAttribute("name"));
            }
        }
        return Reply.error("2002");
    }
}
