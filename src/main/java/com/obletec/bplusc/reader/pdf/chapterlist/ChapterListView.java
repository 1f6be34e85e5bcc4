/*
 * Scrollable column with two titled blocks: the document outline and the file's bookmarks. Both
 * are LocalBookChapterListBlock rows that report picks to one ChapterSelectListener. The outline
 * is read from the document once, at construction, while the bookmarks are read from
 * BookmarkManager each time refreshBookmarks runs. Touches reach the view only while
 * interceptTouch is set, and release detaches the listeners and the content.
 */
package com.obletec.bplusc.reader.pdf.chapterlist;

import android.content.Context;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.reader.catalog.model.ChapterInfo;
import com.obletec.bplusc.reader.pdf.BookmarkManager;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

/**
 * PDF的目录（文档的大纲）和书签列表
 */
public class ChapterListView extends ScrollView {

	private final Context context;
	private final String filePath;
	private final LocalBookChapterListBlock chapterBlock;
	private final LocalBookChapterListBlock bookmarkBlock;
	private final List<TextView> headers = new ArrayList<TextView>();
	/**
	 * False at start, so the view takes no touches until setInterceptTouch(true).
	 */
	private boolean interceptTouch = false;

	public ChapterListView(Context context, String filePath, com.foxit.a.a document) {
		super(context);
		this.context = context;
		this.filePath = filePath;
		LinearLayout content = new LinearLayout(context);
		content.setOrientation(LinearLayout.VERTICAL);
		// A ScrollView holds a single child, so the headers and blocks live in this LinearLayout.
		addView(content);

		content.addView(header(R.string.pdf_chapter_list_title));
		chapterBlock = new LocalBookChapterListBlock(context);
		content.addView(chapterBlock);
		content.addView(header(R.string.pdf_bookmark_list_title));
		bookmarkBlock = new LocalBookChapterListBlock(context);
		content.addView(bookmarkBlock);

		List<ChapterInfo> chapters = new ArrayList<ChapterInfo>();
		if (document != null) {
			for (com.foxit.a.a.Bookmark entry : document.getOutline()) {
				// Entries with a negative page index have no target page and are skipped.
				if (entry.pageIndex >= 0) {
					chapters.add(new ChapterInfo(entry.title, entry.level, entry.pageIndex));
				}
			}
			// When the outline gives no usable entry, every page gets one instead, titled with its
			// one-based number. A document with pages therefore never shows an empty chapter list.
			if (chapters.isEmpty()) {
				for (int i = 0; i < document.getPageCount(); i++) {
					chapters.add(pageEntry(i));
				}
			}
		}
		chapterBlock.setChapters(chapters);
		// Bookmarks and colours are filled in once both blocks exist, and the view starts in day
		// colours.
		refreshBookmarks();
		setLightMode(true);
	}

	private TextView header(int textId) {
		TextView header = new TextView(context);
		int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
		header.setPadding(pad, pad, pad, pad);
		header.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		header.setText(textId);
		headers.add(header);
		return header;
	}

	private ChapterInfo pageEntry(int page) {
		// The title shows the one-based page number, while the entry keeps the zero-based index at
		// level 0.
		return new ChapterInfo(context.getString(R.string.pdf_page_title, page + 1), 0, page);
	}

	/** Shows the file's bookmarks as they are stored now. */
	public final void refreshBookmarks() {
		List<ChapterInfo> marks = new ArrayList<ChapterInfo>();
		// A new BookmarkManager reads the stored list each time, so changes made by toggle show on
		// the next call.
		for (Integer page : new BookmarkManager(context, filePath).getPages()) {
			marks.add(pageEntry(page.intValue()));
		}
		bookmarkBlock.setChapters(marks);
	}

	public final void setChapterSelectListener(ChapterSelectListener listener) {
		chapterBlock.setChapterSelectListener(listener);
		bookmarkBlock.setChapterSelectListener(listener);
	}

	/** true while the list is shown: it takes the touches; else it lets them pass. */
	public final void setInterceptTouch(boolean intercept) {
		interceptTouch = intercept;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// When not intercepting, the event is reported as unhandled without being dispatched to
		// the children.
		return interceptTouch && super.dispatchTouchEvent(ev);
	}

	/** Light (day) or dark colours. */
	public final void setLightMode(boolean light) {
		// Only the background and headers are coloured here; the blocks switch their own colours
		// through setNightMode.
		setBackgroundColor(light ? 0xFFF4F1EA : 0xFF2B2B2B);
		for (TextView header : headers) {
			header.setTextColor(light ? 0xFF222222 : 0xFFCCCCCC);
		}
		chapterBlock.setNightMode(!light);
		bookmarkBlock.setNightMode(!light);
	}

	/** Keeps the list below the status bar. */
	public final void setTopOffset(int offset) {
		// Only the top padding changes; the other sides are kept.
		setPadding(getPaddingLeft(), offset, getPaddingRight(), getPaddingBottom());
	}

	public final void release() {
		chapterBlock.setChapterSelectListener(null);
		bookmarkBlock.setChapterSelectListener(null);
		// After this the view holds no content, and the blocks no longer report picks.
		removeAllViews();
	}
}
