/*
 * Content server stand-in op (see contentserver.ContentServer): a part of a picture content, a
 * comic chapter or a magazine issue.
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
 * contentId, chapterId (a magazine issue is its own chapter: "-1" or its id; parameters, the page
 * the reader opens at, changes nothing: the package holds every page): 0 with the ChapterInfo of
 * the part, its filePath the address of its picture package (catalog attribute package, /files/)
 * and its neighbours (the chapters around a comic chapter, the issues before and after a magazine
 * issue); 2016 with the ProductInfo when the part has a price the account has not paid (billing:
 * unpaid unless a test marked it paid); 3101 unknown content or chapter.
 */
public class getPartContent extends Op {

    @Override
    public Reply handle(Call call, Store store) {
        Element content = store.find("content", "id", call.param("contentId"));
        if (content == null) {
            return Reply.error("3101");
        }
        if ("magazine".equals(content.getAttribute("kind"))) {
            return issue(call, store, content);
        }
        List<Element> chapters = chapters(content);
        int index = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (chapters.get(i).getAttribute("id").equals(call.param("chapterId"))) {
                index = i;
            }
        }
        if (index < 0) {
            return Reply.error("3101");
        }
        Element chapter = chapters.get(index);
        if (!paid(call, store, chapter.getAttribute("price"), chapter.getAttribute("id"))) {
            return Reply.error("2016").addXml(offer(content, chapter));
        }
        Reply reply = Reply.ok().addXml("<ChapterInfo>").add("contentID", content.getAttribute("id"))
                .add("contentName", content.getAttribute("name")).add("chapterID", chapter.getAttribute("id"))
                .add("chapterName", chapter.getAttribute("name")).add("chapterOrder", String.valueOf(index + 1))
                .add("filePath", url(call, chapter)).add("fileSuffix", suffix(chapter)).add("resourceType", "1");
        if (index > 0) {
            neighbour(reply, "prev", chapters.get(index - 1), content);
        }
        if (index < chapters.size() - 1) {
            neighbour(reply, "next", chapters.get(index + 1), content);
        }
        return reply.addXml("</ChapterInfo>");
    }

    private static Reply issue(Call call, Store store, Element issue) {
        if (!paid(call, store, issue.getAttribute("price"), issue.getAttribute("id"))) {
            return Reply.error("2016").addXml(offer(issue, issue));
        }
        Reply reply = Reply.ok().addXml("<ChapterInfo>").add("contentID", issue.getAttribute("id"))
                .add("contentName", issue.getAttribute("name")).add("chapterID", issue.getAttribute("id"))
                .add("chapterName", issue.getAttribute("name")).add("filePath", url(call, issue))
                .add("fileSuffix", suffix(issue)).add("resourceType", "1").add("qualityFlag", "0")
                .add("hasNextPage", "0");
        Element prev = store.find("content", "id", issue.getAttribute("prev"));
        if (prev != null) {
            neighbour(reply, "prev", prev, prev);
        }
        Element next = store.find("content", "id", issue.getAttribute("next"));
        if (next != null) {
            neighbour(reply, "next", next, next);
        }
        return reply.addXml("</ChapterInfo>");
    }

    private static List<Element> chapters(Element content) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "chapter".equals(n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    private static boolean paid(Call call, Store store, String price, String product) {
        return price.length() == 0 || "0".equals(price)
                || (call.msisdn() != null && store.isPaid(call.msisdn(), product));
    }

    private static String url(Call call, Element part) {
        String host = call.header("Host");
        return "http://" + (host != null ? host : "127.0.0.1") + "/files/" + part.getAttribute("package");
    }

    private static String suffix(Element part) {
        String file = part.getAttribute("package");
        return file.substring(file.lastIndexOf('.'));
    }

    private static void neighbour(Reply reply, String side, Element part, Element content) {
        String price = part.getAttribute("price");
        boolean free = price.length() == 0 || "0".equals(price);
        reply.add(side + "ChapterID", part.getAttribute("id")).add(side + "ChapterName", part.getAttribute("name"))
                .add(side + "ChargeMode", content.getAttribute("chargeMode")).add(side + "FreeFlag", free ? "0" : "1")
                .add(side + "Price", free ? "0" : price);
    }

    private static String offer(Element content, Element part) {
        return "<ProductInfo><productId>" + part.getAttribute("id") + "</productId><productName>"
                + Reply.escape(part.getAttribute("name")) + "</productName><price>" + part.getAttribute("price")
                + "</price><chargeMode>" + content.getAttribute("chargeMode") + "</chargeMode><contentName>"
                + Reply.escape(content.getAttribute("name")) + "</contentName></ProductInfo>";
    }
}
