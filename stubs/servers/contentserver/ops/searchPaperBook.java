/*
 * Content server stand-in op (see contentserver.ContentServer): searches the paper books.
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
 * searchContent (words of a book's name or author; an empty keyword finds nothing), catID and
 * cpID (filters, "" for all), sortRuleID ("" or "1" copies sold, "2" the same, "3" print date),
 * start (1-based), count: 0 with totalRecordCount, CategoryList.Category and CpList.Cp (id, name;
 * an "all" entry with id "" first) and ContentList.Content (contentId, contentName, description,
 * originalCost, minPrice, saleStatus); 9002 start or count not a number.
 */
public class searchPaperBook extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        String start = call.param("start");
        String count = call.param("count");
        if (start == null || count == null || !start.matches("[0-9]+") || !count.matches("[0-9]+")) {
            return Reply.error("9002");
        }
        String keyword = call.param("searchContent") == null ? "" : call.param("searchContent").trim();
        String catId = call.param("catID") == null ? "" : call.param("catID");
        String cpId = call.param("cpID") == null ? "" : call.param("cpID");
        List<Element> found = new ArrayList<Element>();
        for (Element book : store.all("paperbook")) {
            if (keyword.length() > 0
                    && (book.getAttribute("name").contains(keyword) || book.getAttribute("author").contains(keyword))
                    && (catId.length() == 0 || catId.equals(Shop.attr(store, book, "category")))
                    && (cpId.length() == 0 || cpId.equals(Shop.cpId(store, book)))) {
                found.add(book);
            }
        }
        final boolean byDate = "3".equals(call.param("sortRuleID"));
        final Store data = store;
        Collections.sort(found, new Comparator<Element>() {
            @Override
            public int compare(Element a, Element b) {
                return byDate ? Shop.attr(data, b, "printDate").compareTo(Shop.attr(data, a, "printDate"))
                        : Integer.parseInt(Shop.attr(data, b, "sales")) - Integer.parseInt(Shop.attr(data, a, "sales"));
            }
        });
        StringBuilder categories = new StringBuilder(Shop.wrap("Category", new Shop.Xml().add("id", "").add("name", "全部分类").toString()));
        for (Element category : store.all("papercategory")) {
            categories.append(Shop.wrap("Category", new Shop.Xml().add("id", category.getAttribute("id"))
                    .add("name", category.getAttribute("name")).toString()));
        }
        StringBuilder cps = new StringBuilder(Shop.wrap("Cp", new Shop.Xml().add("id", "").add("name", "全部商家").toString()));
        for (Element cp : store.all("cp")) {
            cps.append(Shop.wrap("Cp", new Shop.Xml().add("id", cp.getAttribute("id")).add("name", cp.getAttribute("name")).toString()));
        }
        StringBuilder page = new StringBuilder();
        int from = Math.max(1, Integer.parseInt(start)) - 1;
        for (int i = from; i < found.size() && i < from + Integer.parseInt(count); i++) {
            Element book = found.get(i);
            String listPrice = Shop.attr(store, book, "listPrice");
            page.append(Shop.wrap("Content", new Shop.Xml().add("contentId", book.getAttribute("id"))
                    .add("contentName", book.getAttribute("name"))
                    .add("description", book.getAttribute("author") + " " + book.getAttribute("publisher"))
                    .add("originalCost", listPrice.length() > 0 ? listPrice : book.getAttribute("price"))
                    .add("minPrice", book.getAttribute("price")).add("saleStatus", Shop.saleStatus(book)).toString()));
        }
        return Reply.ok().add("totalRecordCount", String.valueOf(found.size()))
                .addXml(Shop.wrap("CategoryList", categories.toString())).addXml(Shop.wrap("CpList", cps.toString()))
                .addXml(Shop.wrap("ContentList", page.toString()));
    }
}
