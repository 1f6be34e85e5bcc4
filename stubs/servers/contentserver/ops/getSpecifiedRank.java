/*
 * Content server stand-in op (see contentserver.ContentServer): one page of a rank.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Op;
import contentserver.Reply;
import contentserver.Store;
import contentserver.shop.Shop;

import org.w3c.dom.Element;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * catalogId (a rank entry: a rank of all books or a category) or rankType (a rank group); rankTime
 * (the time option, not used: the stand-in keeps one count per book); start (1-based) and count:
 * 0 with totalRecordCount and ContentList.Content (contentId, contentName, authorName,
 * description, price, saleStatus), best first; 3021 no such rank; 9002 start or count not a
 * number.
 */
public class getSpecifiedRank extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String rankId = call.param("rankType") != null && call.param("rankType").length() > 0
                ? call.param("rankType") : call.param("catalogId");
        Element rank = store.find("rankentry", "id", rankId);
        if (rank == null) {
            rank = store.find("rankgroup", "id", rankId);
        }
        if (rank == null) {
            return Reply.error("3021");
        }
        String start = call.param("start");
        String count = call.param("count");
        if (start == null || count == null || !start.matches("[0-9]+") || !count.matches("[0-9]+")) {
            return Reply.error("9002");
        }
        List<Element> books = new ArrayList<Element>();
        for (Element book : store.all("paperbook")) {
            if (!"2".equals(rank.getAttribute("type")) || rankId.equals(Shop.attr(store, book, "category"))) {
                books.add(book);
            }
        }
        final String order = rank.getAttribute("order");
        final Store data = store;
        Collections.sort(books, new Comparator<Element>() {
            @Override
            public int compare(Element a, Element b) {
                if ("printDate".equals(order)) {
                    return Shop.attr(data, b, "printDate").compareTo(Shop.attr(data, a, "printDate"));
                }
                return Integer.parseInt(Shop.attr(data, b, "sales")) - Integer.parseInt(Shop.attr(data, a, "sales"));
            }
        });
        StringBuilder page = new StringBuilder();
        int from = Math.max(1, Integer.parseInt(start)) - 1;
        for (int i = from; i < books.size() && i < from + Integer.parseInt(count); i++) {
            page.append(Shop.wrap("Content", Shop.contentXml(store, books.get(i))));
        }
        return Reply.ok().add("totalRecordCount", String.valueOf(books.size()))
                .addXml(Shop.wrap("ContentList", page.toString()));
    }
}
