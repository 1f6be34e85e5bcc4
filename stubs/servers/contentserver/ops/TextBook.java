/*
 * Content server stand-in (see contentserver.ContentServer): the text reader's chapters.
 */
package contentserver.ops;

import contentserver.Call;
import contentserver.Reply;
import contentserver.Store;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.util.ArrayList;
import java.util.List;

/**
 * How the server serves a text chapter: the chapter's text (the &lt;chapter&gt; element's text,
 * paragraphs on lines) is sent in pages of three paragraphs; a ChapterInfo element carries the
 * chapter, its neighbours, the page layout (PageInfoList) and the text of one page. A chapter
 * with a price is read only once its content's product is bought.
 */
final class TextBook {

    private static final int PARAGRAPHS_PER_PAGE = 3;

    private TextBook() {
    }

    static List<Element> chapters(Element content) {
        List<Element> out = new ArrayList<Element>();
        for (Node n = content.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element && "chapter".equals(n.getNodeName())) {
                out.add((Element) n);
            }
        }
        return out;
    }

    static Element chapter(Element content, String chapterId) {
        for (Element c : chapters(content)) {
            if (c.getAttribute("id").equals(chapterId)) {
                return c;
            }
        }
        return null;
    }

    /** True when the chapter is free or the account bought the content's product. */
    static boolean readable(Store store, Call call, Element content, Element chapter) {
        String price = chapter.getAttribute("price");
        if (price.length() == 0 || "0".equals(price)) {
            return true;
        }
        return call.msisdn() != null && store.isPaid(call.msisdn(), content.getAttribute("productId"));
    }

    /** Start offsets of the chapter's pages in its text, with the text's length last. */
    static List<Integer> pageStarts(String text) {
        List<Integer> starts = new ArrayList<Integer>();
        starts.add(0);
        int pos = 0;
        int paragraphs = 0;
        while ((pos = text.indexOf('\n', pos)) >= 0) {
            pos++;
            if (++paragraphs % PARAGRAPHS_PER_PAGE == 0 && pos < text.length()) {
                starts.add(pos);
            }
        }
        starts.add(text.length());
        return starts;
    }

    /**
     * The ChapterInfo element of a text chapter with its neighbours and textFields.
     */
    static String chapterInfo(Element content, Element chapter, int pageOrder, int offset) {
        List<Element> all = chapters(content);
        int order = all.indexOf(chapter);
        Element prev = order > 0 ? all.get(order - 1) : null;
        Element next = order + 1 < all.size() ? all.get(order + 1) : null;
        StringBuilder b = new StringBuilder("<ChapterInfo>");
        field(b, "contentID", content.getAttribute("id"));
        field(b, "contentName", content.getAttribute("name"));
        field(b, "authorName", content.getAttribute("author"));
        field(b, "bigLogo", content.getAttribute("bigLogo"));
        field(b, "chapterID", chapter.getAttribute("id"));
        field(b, "chapterName", chapter.getAttribute("name"));
        if (prev != null) {
            field(b, "prevChapterID", prev.getAttribute("id"));
            field(b, "prevChapterName", prev.getAttribute("name"));
            field(b, "prevChargeMode", "0".equals(prev.getAttribute("price")) ? "0" : "1");
            field(b, "prevPrice", prev.getAttribute("price"));
        }
        if (next != null) {
            field(b, "nextChapterID", next.getAttribute("id"));
            field(b, "nextChapterName", next.getAttribute("name"));
            field(b, "nextChargeMode", "0".equals(next.getAttribute("price")) ? "0" : "1");
            field(b, "nextPrice", next.getAttribute("price"));
        }
        return b.append(textFields(content, chapter, pageOrder, offset)).append("</ChapterInfo>").toString();
    }

    /**
     * The fields of a text chapter inside its ChapterInfo: its place, the page layout
     * (PageInfoList) and the text of page pageOrder; -2 picks the page holding offset, -1 the last
     * page.
     */
    static String textFields(Element content, Element chapter, int pageOrder, int offset) {
        String text = chapter.getTextContent();
        List<Integer> starts = pageStarts(text);
        int pages = starts.size() - 1;
        int page = pageOrder;
        if (pageOrder == -1 || pageOrder >= pages) {
            page = pages - 1;
        } else if (pageOrder < 0) {
            page = 0;
            while (page + 1 < pages && offset >= starts.get(page + 1)) {
                page++;
            }
        }
        List<Element> all = chapters(content);
        StringBuilder b = new StringBuilder();
        field(b, "chapterOrder", String.valueOf(all.indexOf(chapter)));
        field(b, "chapterCount", String.valueOf(all.size()));
        field(b, "downloadAttribute", content.getAttribute("downloadAttribute"));
        field(b, "pageIndex", String.valueOf(page));
        field(b, "pageCount", String.valueOf(pages));
        field(b, "totalLength", String.valueOf(text.length()));
        b.append("<PageInfoList>");
        for (int i = 0; i < pages; i++) {
            b.append("<PageInfo><index>").append(i).append("</index><startOffset>").append(starts.get(i))
                    .append("</startOffset><length>").append(starts.get(i + 1) - starts.get(i))
                    .append("</length></PageInfo>");
        }
        b.append("</PageInfoList>");
        field(b, "content", text.substring(starts.get(page), starts.get(page + 1)));
        return b.toString();
    }

    static int toInt(String s, int def) {
        try {
            return Integer.parseInt(s.trim());
        } catch (Exception e) {
            return def;
        }
    }

    private static void field(StringBuilder b, String name, String value) {
        if (value != null && value.length() > 0) {
            b.append('<').append(name).append('>').append(Reply.escape(value)).append("</").append(name).append('>');
        }
    }
}
