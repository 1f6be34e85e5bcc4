/*
 * Content server stand-in op (see contentserver.ContentServer): the blocks of a store catalog page.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * catalogId (pageId not used): 0 with catalogId, catalogName and BlockList.Block (blockId,
 * blockName, blockType "search" with searchType, or "list" with ContentList.Content); 3030 no such
 * catalog.
 */
public class getCatalogInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element catalog = store.find("shopcatalog", "id", call.param("catalogId"));
        if (catalog == null) {
            return Reply.error("3030");
        }
        StringBuilder blocks = new StringBuilder();
        for (Element block : Shop.children(catalog, "shopblock")) {
            Shop.Xml xml = new Shop.Xml().add("blockId", block.getAttribute("id")).add("blockName", block.getAttribute("name"));
            if ("search".equals(block.getAttribute("type"))) {
                xml.add("blockType", "search").add("searchType", block.getAttribute("searchType"));
            } else {
                StringBuilder contents = new StringBuilder();
                for (String id : block.getAttribute("books").split(" ")) {
                    Element book = Shop.book(store, id);
                    if (book != null) {
                        contents.append(Shop.wrap("Content", Shop.contentXml(store, book)));
                    }
                }
                xml.add("blockType", "list").addXml(Shop.wrap("ContentList", contents.toString()));
            }
            blocks.append(Shop.wrap("Block", xml.toString()));
        }
        return Reply.ok().add("catalogId", catalog.getAttribute("id")).add("catalogName", catalog.getAttribute("name"))
                .addXml(Shop.wrap("BlockList", blocks.toString()));
    }
}
