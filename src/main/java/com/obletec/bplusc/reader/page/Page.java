/*
 * Breaks a chapter's text, or the slice of it held, into lines that fit the text area, and groups
 * the lines into pages of BookPageDecorator's lines-per-page. A Page is an index into a shared
 * Text. The public constructor lays the text out and picks the index by offset, while getNextPage
 * and getPrevPage make new Pages over the same Text without laying it out again. Positions within
 * content become chapter offsets by adding base. Layout reads the decorator's measures only when
 * it runs, so relayout is needed after they change.
 */
package com.obletec.bplusc.reader.page;

import android.graphics.Rect;
import android.text.TextPaint;

import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.reader.book.BookPageDecorator;
import com.obletec.bplusc.reader.content.PageInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * One screen page of a chapter's text. The text held (a chapter, or one page of it as the server
 * sends it) is broken into lines and pages with the measures of BookPageDecorator; a Page is one
 * of them, and its neighbours are the pages before and after it in the same text. Offsets are
 * character offsets in the chapter.
 */
public class Page extends PageInfo {

    /** Changes whenever downloaded pictures arrive, so picture pages read them again. */
    static int imageVersion = 0;

    /**
     * Shared with every neighbour Page made from this one; index alone tells them apart.
     */
    private final Text text;

    private int index;

    /**
     * Read by CoverPage.getTitle; null until setBookInfo is given a non-null ChapterInfo.
     */
    String bookName;

    /**
     * Lays out text and picks the page: mode 1 the page holding offset, mode 2 the page ending at
     * offset (-1: the last page).
     *
     * @param title chapter name
     * @param content the text held
     * @param base offset of content's first character in the chapter
     */
    public Page(String title, String content, int base, int offset, int mode) {
        this(new Text(title, content, base), 0);
        // Layout must come before find, which searches the page starts that layout fills in.
        text.layout();
        index = text.find(offset, mode);
    }

    private Page(Text text, int index) {
        this.text = text;
        this.index = index;
    }

    /** Pictures were downloaded: picture pages read their files again. */
    public static void refreshImages() {
        imageVersion++;
    }

    public int getStartOffset() {
        // Example: base 5000 and a page starting at content position 320 give 5320.
        return text.base + text.pageStart(index);
    }

    /** The offset just past the page's last character. */
    public int getEndOffset() {
        return text.base + text.pageEnd(index);
    }

    /** The book the page belongs to (its name shows on the cover). */
    public void setBookInfo(ChapterInfo info) {
        bookName = info == null ? null : info.getBookName();
    }

    public void recycle() {
    }

    /**
     * Lays the text out again with the current measures (font size, spacing), staying on the
     * page that holds this page's first character.
     */
    public final void relayout() {
        // Taken before layout, since layout clears the lines the old start comes from. Pages made
        // by getNextPage or getPrevPage share this Text, so their lines change as well.
        int start = getStartOffset();
        text.layout();
        index = text.find(start, 1);
    }

    @Override
    public PageInfo getNextPage() {
        // The new Page shares text, so it costs no layout; null past the last page.
        return index + 1 < text.pageCount() ? new Page(text, index + 1) : null;
    }

    @Override
    public PageInfo getPrevPage() {
        return index > 0 ? new Page(text, index - 1) : null;
    }

    @Override
    public int getPageCount() {
        return text.pageCount();
    }

    @Override
    public int getPageIndex() {
        return index;
    }

    @Override
    public String getTitle() {
        return text.title;
    }

    /** The page's text lines. */
    @Override
    public Object getProperties() {
        return text.lines(index);
    }

    /**
     * A text broken into lines (each at most the text area's width, a paragraph starting a new
     * line) and the lines into pages.
     */
    private static final class Text {
        final String title;
        final String content;
        final int base;
        /**
         * Each entry is {start, end} in content, end exclusive; a line that ends a paragraph
         * includes its newline.
         */
        final List<int[]> lines = new ArrayList<int[]>();
        /**
         * Index in lines of each page's first line, in ascending order.
         */
        final List<Integer> pageFirstLines = new ArrayList<Integer>();

        Text(String title, String content, int base) {
            this.title = title;
            this.content = content == null ? "" : content;
            this.base = base;
        }

        void layout() {
            lines.clear();
            pageFirstLines.clear();
            TextPaint paint = BookPageDecorator.getTextPaint();
            Rect area = BookPageDecorator.getTextArea();
            int perPage = BookPageDecorator.getLinesPerPage();
            int n = content.length();
            int pos = 0;
            while (pos < n) {
                // Each pass takes one line from the current paragraph, which runs to the next
                // newline or to the end of content.
                int end = content.indexOf('\n', pos);
                if (end < 0) {
                    end = n;
                }
                // breakText counts how many characters from pos fit in the area's width. An empty
                // paragraph, two newlines in a row, skips it and makes a zero-length line.
                int count = end == pos ? 0 : paint.breakText(content, pos, end, true, area.width(), null);
                // A single character wider than the area would give 0; taking it anyway keeps pos
                // moving so the loop ends.
                if (end > pos && count <= 0) {
                    count = 1;
                }
                int lineEnd = pos + count;
                lines.add(new int[] { pos, lineEnd });
                pos = lineEnd;
                // pos < n keeps out the end of the text; a trailing newline is still absorbed
                // here, so no empty last line is made.
                if (pos == end && pos < n) {
                    // the line ends its paragraph: the newline belongs to it
                    pos++;
                    lines.get(lines.size() - 1)[1] = pos;
                }
            }
            // Empty content still gets one zero-length line, so there is one page and pageStart(0)
            // works.
            if (lines.isEmpty()) {
                lines.add(new int[] { 0, 0 });
            }
            for (int i = 0; i < lines.size(); i += perPage) {
                pageFirstLines.add(i);
            }
        }

        int pageCount() {
            return pageFirstLines.size();
        }

        int pageStart(int page) {
            return lines.get(pageFirstLines.get(page))[0];
        }

        int pageEnd(int page) {
            // The last page runs to the end of content, including any trailing newline.
            return page + 1 < pageCount() ? pageStart(page + 1) : content.length();
        }

        int find(int offset, int mode) {
            // Example: base 1000 and offset 1250 give local 250.
            int local = offset - base;
            if (mode == 2) {
                // Mode 2 treats offset as an exclusive end and looks at the character before it.
                // With pages starting at 0, 300 and 600, offset base+600 finds page 1 in mode 2
                // but page 2 in mode 1.
                if (offset == -1 || local >= content.length()) {
                    return pageCount() - 1;
                }
                local--;
            }
            // Scans back from the last page to the first whose start is at or before local; a
            // negative local falls to page 0.
            for (int page = pageCount() - 1; page > 0; page--) {
                if (local >= pageStart(page)) {
                    return page;
                }
            }
            return 0;
        }

        List<String> lines(int page) {
            List<String> out = new ArrayList<String>();
            int last = page + 1 < pageCount() ? pageFirstLines.get(page + 1) : lines.size();
            for (int i = pageFirstLines.get(page); i < last; i++) {
                int[] line = lines.get(i);
                int end = line[1];
                // Drops the line's newline and then a carriage return before it, so a \r\n ending
                // leaves only the text.
                if (end > line[0] && content.charAt(end - 1) == '\n') {
                    end--;
                }
                if (end > line[0] && content.charAt(end - 1) == '\r') {
                    end--;
                }
                out.add(content.substring(line[0], end));
            }
            return out;
        }
    }
}
