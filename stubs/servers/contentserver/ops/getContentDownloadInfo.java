/*
 * Content server stand-in op (see contentserver.ContentServer): where a whole content is downloaded
 * from.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

/**
 * contentId: 0 with DownloadInfo (contentID, url, fileSize); 2016 with the ProductInfo when the
 * content is not paid for; 2002 unknown content or one without a file.
 */
public class getContentDownloadInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null || !content.hasAttribute("file")) {
            return Reply.error("2002");
        }
        if (!Downloads.owned(call, store, content, "price")) {
            return Downloads.offer(content, content, "price");
        }
        return Reply.ok().addXml("<DownloadInfo>").add("contentID", content.getAttribute("id"))
                .add("url", Downloads.url(call, content)).add("fileSize", Downloads.size(store, content))
                .addXml("</DownloadInfo>");
    }
}
