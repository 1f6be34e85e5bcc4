/*
 * Content server stand-in op (see contentserver.ContentServer): a paper book with its prices and table of contents.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * contentId: 0 with Book (contentId, contentName, authorName, publisher, isbn, cpId, cpName,
 * description, saleStatus, purchaseStatus, PriceList, totalCount, pageSize, VolumeList); 3003 no
 * such book.
 */
public class getPaperBookInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element book = Shop.book(store, call.param("contentId"));
        if (book == null) {
            return Reply.error("3003");
        }
        String cpId = Shop.cpId(store, book);
        String listPrice = Shop.attr(store, book, "listPrice");
        StringBuilder prices = new StringBuilder();
        if (listPrice.length() > 0) {
            prices.append(Shop.wrap("Price", new Shop.Xml().add("name", "定价").add("value", listPrice).toString()));
        }
        prices.append(Shop.wrap("Price", new Shop.Xml().add("name", "售价").add("value", book.getAttribute("price")).toString()));
        StringBuilder volumes = new StringBuilder();
        int chapters = 0;
        Element info = store.find("paperbookinfo", "id", book.getAttribute("id"));
        if (info != null) {
            for (Element volume : Shop.children(info, "tocvolume")) {
                StringBuilder list = new StringBuilder();
                for (Element chapter : Shop.children(volume, "tocchapter")) {
                    list.append(Shop.wrap("Chapter", new Shop.Xml().add("chapterId", chapter.getAttribute("id"))
                            .add("chapterName", chapter.getAttribute("name")).toString()));
                    chapters++;
                }
                volumes.append(Shop.wrap("Volume", new Shop.Xml().add("volumeName", volume.getAttribute("name"))
                        .addXml(Shop.wrap("ChapterList", list.toString())).toString()));
            }
        }
        String account = Shop.account(call, store);
        boolean bought = account != null && store.isPaid(account, book.getAttribute("id"));
        return Reply.ok().addXml(Shop.wrap("Book", new Shop.Xml().add("contentId", book.getAttribute("id"))
                .add("contentName", book.getAttribute("name")).add("authorName", book.getAttribute("author"))
                .add("publisher", book.getAttribute("publisher")).add("isbn", book.getAttribute("isbn"))
                .add("cpId", cpId).add("cpName", Shop.cp(store, cpId).getAttribute("name"))
                .add("description", Shop.attr(store, book, "description")).add("saleStatus", Shop.saleStatus(book))
                .add("purchaseStatus", bought ? "1" : "0").addXml(Shop.wrap("PriceList", prices.toString()))
                .add("totalCount", String.valueOf(chapters)).add("pageSize", "20")
                .addXml(Shop.wrap("VolumeList", volumes.toString())).toString()));
    }
}
