/*
 * Content server stand-in op (see contentserver.ContentServer): where chapters are downloaded from.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * bookId, chapterIds (comma-separated), voiceCodeRate: 0 with a DownloadInfo (chapterID,
 * chapterName, url, fileSize) per chapter that has a file (an audio chapter's source of that bit
 * rate); 2016 with the ProductInfo of the first chapter not paid for; 2002 unknown content or no
 * chapter with a file.
 */
public class getChapterDownloadInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("bookId"));
        String ids = call.param("chapterIds");
        if (content == null || ids == null) {
            return Reply.error("2002");
        }
        Reply reply = Reply.ok();
        int found = 0;
        for (String id : ids.split(",")) {
            for (Element chapter : Downloads.children(content, "chapter")) {
                Element file = Downloads.fileOf(chapter, call.param("voiceCodeRate"));
                if (!chapter.getAttribute("id").equals(id.trim()) || file == null) {
                    continue;
                }
                if (!Downloads.owned(call, store, chapter, "price")) {
                    return Downloads.offer(content, chapter, "price");
                }
                reply.addXml("<DownloadInfo>").add("chapterID", id.trim()).add("chapterName", chapter.getAttribute("name"))
                        .add("url", Downloads.url(call, file)).add("fileSize", Downloads.size(store, file))
                        .addXml("</DownloadInfo>");
                found++;
            }
        }
        return found == 0 ? Reply.error("2002") : reply;
    }
}
