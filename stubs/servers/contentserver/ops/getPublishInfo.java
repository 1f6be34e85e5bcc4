/*
 * Content server stand-in op (see contentserver.ContentServer): the publishing details of a paper book.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

/**
 * contentId: 0 with PublishInfo (isbn, printDate, publisher, author, edition, printOrder, pageCount,
 * format, charCount, paper, packaging, language); 3003 no such book.
 */
public class getPublishInfo extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element book = Shop.book(store, call.param("contentId"));
        if (book == null) {
            return Reply.error("3003");
        }
        Shop.Xml info = new Shop.Xml().add("isbn", book.getAttribute("isbn"))
                .add("printDate", Shop.attr(store, book, "printDate")).add("publisher", book.getAttribute("publisher"))
                .add("author", book.getAttribute("author"));
        String[][] more = { { "edition", "edition" }, { "printOrder", "printOrder" }, { "pageCount", "pages" },
                { "format", "format" }, { "charCount", "charCount" }, { "paper", "paper" },
                { "packaging", "packaging" }, { "language", "language" } };
        for (String[] field : more) {
            String value = Shop.attr(store, book, field[1]);
            info.add(field[0], value.length() > 0 ? value : null);
        }
        return Reply.ok().addXml(Shop.wrap("PublishInfo", info.toString()));
    }
}
