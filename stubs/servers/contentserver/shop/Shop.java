/*
 * Part of the content server stand-in (see contentserver.ContentServer): the paper book shop's
 * data (catalog-shop.xml with the paper books of catalog.xml) and what its ops share.
 */
package contentserver.shop;

import contentserver.Call;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Books (paperbook, with the extra details of paperbookinfo), cps, carts (cartitem: msisdn,
 * contentId, count), orders (paperorder with its orderitem and logistics elements) and addresses
 * (address) of the shop. Prices are in fen.
 */
public final class Shop {

    private Shop() {
    }

    /** The account of a request, or null when it names none the store knows. */
    public static String account(Call call, Store store) {
        Element user = store.user(call.msisdn());
        return user == null ? null : user.getAttribute("msisdn");
    }

    public static Element book(Store store, String id) {
        return store.find("paperbook", "id", id);
    }

    /** An attribute of a book, taken from its paperbookinfo when the paperbook lacks it. */
    public static String attr(Store store, Element book, String name) {
        String value = book.getAttribute(name);
        if (value.length() == 0) {
            Element info = store.find("paperbookinfo", "id", book.getAttribute("id"));
            if (info != null) {
                value = info.getAttribute(name);
            }
        }
        return value;
    }

    public static String cpId(Store store, Element book) {
        String cpId = attr(store, book, "cpId");
        return cpId.length() > 0 ? cpId : store.all("cp").get(0).getAttribute("id");
    }

    public static Element cp(Store store, String cpId) {
        return store.find("cp", "id", cpId);
    }

    public static int price(Element book) {
        return Integer.parseInt(book.getAttribute("price"));
    }

    /** "1" when the book is in stock, "0" when sold out. */
    public static String saleStatus(Element book) {
        return Integer.parseInt(book.getAttribute("stock")) > 0 ? "1" : "0";
    }

    /** Delivery fee of a cp for goods worth total fen: free from the cp's freeAbove on. */
    public static int deliveryFee(Element cp, int total) {
        return total >= Integer.parseInt(cp.getAttribute("freeAbove")) ? 0 : Integer.parseInt(cp.getAttribute("deliveryFee"));
    }

    public static String deliveryTip(Element cp) {
        return "满" + (Integer.parseInt(cp.getAttribute("freeAbove")) / 100) + "元免运费";
    }

    /** &lt;Content&gt; of a book in a list (catalog pages, ranks). */
    public static String contentXml(Store store, Element book) {
        return new Xml().add("contentId", book.getAttribute("id"))
                .add("contentName", book.getAttribute("name")).add("authorName", book.getAttribute("author"))
                .add("description", attr(store, book, "description")).add("price", book.getAttribute("price"))
                .add("saleStatus", saleStatus(book)).toString();
    }

    /** XML inner text wrapped in a tag. */
    public static String wrap(String tag, String inner) {
        return "<" + tag + ">" + inner + "</" + tag + ">";
    }

    /** Builds a run of &lt;name&gt;value&lt;/name&gt; elements (values escaped, nulls left out). */
    public static final class Xml {

        private final StringBuilder xml = new StringBuilder();

        public Xml add(String name, String value) {
            if (value != null) {
                xml.append('<').append(name).append('>').append(Reply.escape(value)).append("</").append(name).append('>');
            }
            return this;
        }

        public Xml addXml(String raw) {
            xml.append(raw);
            return this;
        }

        @Override
        public String toString() {
            return xml.toString();
        }
    }

    /** The cart items of an account, in the order they were put in. */
    public static List<Element> cart(Store store, String msisdn) {
        List<Element> items = new ArrayList<Element>();
        for (Element item : store.all("cartitem")) {
            if (item.getAttribute("msisdn").equals(msisdn)) {
                items.add(item);
            }
        }
        return items;
    }

    /**
     * &lt;CartList&gt; of carts given as {contentId, count} rows: one Cart per cp (only cpId's
     * when it is not null), in the order their first book comes.
     */
    public static String cartListXml(Store store, List<String[]> rows, String cpId) {
        List<String> cps = new ArrayList<String>();
        for (String[] row : rows) {
            Element book = book(store, row[0]);
            if (book != null && !cps.contains(cpId(store, book)) && (cpId == null || cpId.equals(cpId(store, book)))) {
                cps.add(cpId(store, book));
            }
        }
        StringBuilder carts = new StringBuilder();
        for (String id : cps) {
            Element cp = cp(store, id);
            int total = 0;
            StringBuilder contents = new StringBuilder();
            for (String[] row : rows) {
                Element book = book(store, row[0]);
                if (book == null || !id.equals(cpId(store, book))) {
                    continue;
                }
                int count = Integer.parseInt(row[1]);
                total += count * price(book);
                contents.append(wrap("Content", new Xml().add("contentId", row[0])
                        .add("contentName", book.getAttribute("name")).add("count", String.valueOf(count))
                        .add("price", book.getAttribute("price")).add("saleStatus", saleStatus(book)).toString()));
            }
            int fee = deliveryFee(cp, total);
            carts.append(wrap("Cart", new Xml().add("cpId", id).add("cpName", cp.getAttribute("name"))
                    .add("totalAmount", String.valueOf(total + fee)).add("deliveryAmount", String.valueOf(fee))
                    .add("deliveryTip", deliveryTip(cp)).toString() + wrap("ContentList", contents.toString())));
        }
        return wrap("CartList", carts.toString());
    }

    /** The child elements of a tag, in document order. */
    public static List<Element> children(Element parent, String tag) {
        List<Element> out = new ArrayList<Element>();
        for (org.w3c.dom.Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && ((Element) n).getTagName().equals(tag)) {
                out.add((Element) n);
            }
        }
        return out;
    }

    public static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date());
    }

    /** A new id for an element of the tag: prefix and a number that only grows. */
    public static String newId(Store store, String tag, String prefix) {
        Element root = store.catalog().getDocumentElement();
        String counter = "shop-next-" + tag;
        int next = root.getAttribute(counter).length() == 0 ? 1 : Integer.parseInt(root.getAttribute(counter));
        root.setAttribute(counter, String.valueOf(next + 1));
        return prefix + next;
    }

    public static Element address(Store store, String msisdn, String addressId) {
        Element address = store.find("address", "id", addressId);
        return address != null && address.getAttribute("msisdn").equals(msisdn) ? address : null;
    }

    /** &lt;RecepterInfo&gt; of an address. */
    public static String recepterXml(Store store, Element address) {
        return wrap("RecepterInfo", new Xml().add("addressId", address.getAttribute("id"))
                .add("name", address.getAttribute("name")).add("phone", address.getAttribute("phone"))
                .add("provinceId", address.getAttribute("provinceId"))
                .add("provinceName", regionName(store, "province", address.getAttribute("provinceId")))
                .add("cityId", address.getAttribute("cityId"))
                .add("cityName", regionName(store, "city", address.getAttribute("cityId")))
                .add("areaId", address.getAttribute("areaId"))
                .add("areaName", regionName(store, "area", address.getAttribute("areaId")))
                .add("address", address.getAttribute("address")).add("zipCode", address.getAttribute("zipCode"))
                .add("isDefault", address.getAttribute("isDefault")).toString());
    }

    /** The addresses of an account, the default one first. */
    public static List<Element> addresses(Store store, String msisdn) {
        List<Element> out = new ArrayList<Element>();
        for (Element address : store.all("address")) {
            if (address.getAttribute("msisdn").equals(msisdn)) {
                if ("1".equals(address.getAttribute("isDefault"))) {
                    out.add(0, address);
                } else {
                    out.add(address);
                }
            }
        }
        return out;
    }

    /** An order of an account; null when there is none. */
    public static Element order(Store store, String msisdn, String orderId) {
        Element order = store.find("paperorder", "id", orderId);
        return order != null && order.getAttribute("msisdn").equals(msisdn) ? order : null;
    }

    /** The goods total of an order in fen. */
    public static int goodsTotal(Element order) {
        int total = 0;
        for (Element item : children(order, "orderitem")) {
            total += Integer.parseInt(item.getAttribute("count")) * Integer.parseInt(item.getAttribute("price"));
        }
        return total;
    }

    /** &lt;CartContentList&gt; of an order's books. */
    public static String orderItemsXml(Store store, Element order) {
        StringBuilder items = new StringBuilder();
        for (Element item : children(order, "orderitem")) {
            items.append(wrap("CartContent", new Xml().add("contentId", item.getAttribute("contentId"))
                    .add("contentName", book(store, item.getAttribute("contentId")).getAttribute("name"))
                    .add("count", item.getAttribute("count")).add("price", item.getAttribute("price")).toString()));
        }
        return wrap("CartContentList", items.toString());
    }

    /** &lt;ReceiverInfo&gt; of an order's receiver. */
    public static String receiverXml(Store store, Element order) {
        return wrap("ReceiverInfo", new Xml().add("name", order.getAttribute("name"))
                .add("phone", order.getAttribute("phone"))
                .add("provinceName", regionName(store, "province", order.getAttribute("provinceId")))
                .add("cityName", regionName(store, "city", order.getAttribute("cityId")))
                .add("areaName", regionName(store, "area", order.getAttribute("areaId")))
                .add("address", order.getAttribute("address")).add("zipCode", order.getAttribute("zipCode")).toString());
    }

    /** How the order is paid, with whether the payment went through (billing: unpaid unless marked paid). */
    public static String payMode(Store store, Element order) {
        return store.isPaid(order.getAttribute("msisdn"), order.getAttribute("id")) ? "话费支付（已支付）" : "话费支付（未支付）";
    }

    /** The name of a province, city or area id; "" when unknown. */
    public static String regionName(Store store, String tag, String id) {
        Element region = store.find(tag, "id", id);
        return region == null ? "" : region.getAttribute("name");
    }
}
