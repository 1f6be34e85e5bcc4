/*
 * Gallery adapter whose items are the document's page indices and whose views are PDFPageView
 * objects, built on demand and cached by position. Each new build trims the cache to a window
 * around that page, one page wider on the side being turned toward, and keeps any view still
 * attached to a parent. The activity supplies the zoom for new pages and the current position for
 * getTitle.
 */
package com.obletec.bplusc.reader.pdf.gallery;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.reader.pdf.PDFMainActivity;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 翻页图库的适配器：每一项是一页PDF，只保留当前页附近的页面
 */
public class PDFGalleryAdapter extends BaseAdapter {

	/** Pages kept on each side of the one shown. */
	private static final int KEEP = 2;

	private final PDFMainActivity activity;
	private final com.foxit.a.a document;
	/**
	 * The cache is keyed by position. getView never reuses convertView: it returns the cached view
	 * or renders a new one.
	 */
	private final Map<Integer, PDFPageView> pageViews = new HashMap<Integer, PDFPageView>();
	private TurnDirection turnDirection = TurnDirection.Next;

	public PDFGalleryAdapter(PDFMainActivity activity, com.foxit.a.a document) {
		this.activity = activity;
		this.document = document;
	}

	@Override
	public int getCount() {
		// The count is read from the document on each call.
		return document.getPageCount();
	}

	@Override
	public Object getItem(int position) {
		return Integer.valueOf(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		PDFPageView view = pageViews.get(Integer.valueOf(position));
		if (view == null) {
			view = new PDFPageView(activity, document.loadPage(position));
			// New pages start at the activity's current zoom, so a zoomed reader stays zoomed
			// after a turn.
			view.setZoom(activity.getZoomScale());
			pageViews.put(Integer.valueOf(position), view);
			// Trimming runs only after a new build, and the new view stays because its position
			// lies inside the window.
			dropFarPages(position);
		}
		return view;
	}

	/** The page at position when it is built, else null. */
	public final PDFPageView getPageView(int position) {
		return pageViews.get(Integer.valueOf(position));
	}

	/** The pages built now, by position. */
	public final Map<Integer, PDFPageView> getPageViews() {
		return pageViews;
	}

	/** The way the pages are being turned; the pages behind are let go first. */
	public final void setTurnDirection(TurnDirection direction) {
		turnDirection = direction;
	}

	/** The outline entry the shown page is in; "" when the document has no outline. */
	public final String getTitle() {
		int page = activity.getCurrentPosition();
		String title = "";
		List<com.foxit.a.a.Bookmark> outline = document.getOutline();
		int best = -1;
		for (com.foxit.a.a.Bookmark bookmark : outline) {
			// Example: with outline entries on pages 0, 4 and 9 and current page 6, the entry on
			// page 4 is picked. Because of >=, a later entry on the same page wins.
			if (bookmark.pageIndex <= page && bookmark.pageIndex >= best) {
				best = bookmark.pageIndex;
				title = bookmark.title;
			}
		}
		return title;
	}

	/** Lets go of every page (they are drawn again when shown). */
	public final void clearCache() {
		// Every bitmap is recycled, so no cached view may be drawn after this.
		for (PDFPageView view : pageViews.values()) {
			view.release();
		}
		pageViews.clear();
	}

	private void dropFarPages(int position) {
		// Example from page 10: turning Next keeps pages 8 to 13, and turning the other way keeps
		// pages 7 to 12.
		int behind = turnDirection == TurnDirection.Next ? KEEP : KEEP + 1;
		int ahead = turnDirection == TurnDirection.Next ? KEEP + 1 : KEEP;
		Iterator<Map.Entry<Integer, PDFPageView>> it = pageViews.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<Integer, PDFPageView> entry = it.next();
			int p = entry.getKey().intValue();
			if (p < position - behind || p > position + ahead) {
				// A view that has a parent is still in the gallery, so it is kept even outside the
				// window.
				if (entry.getValue().getParent() == null) {
					entry.getValue().release();
					it.remove();
				}
			}
		}
	}
}
