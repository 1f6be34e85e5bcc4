/*
 * Keeps the picked chapters in a Vector in pick order and matches items by chapterId rather than
 * by object, so a fresh item for the same chapter counts as picked. getTotalSize adds up the
 * package sizes of any list of such items.
 */
package com.obletec.bplusc.reader;

import com.obletec.bplusc.util.UrlChecker;

import java.util.List;
import java.util.Locale;
import java.util.Vector;

/**
 * The chapters picked for batch download in a chapter list (DownloadChapterItem, one per
 * chapter id, in the order picked).
 */
public class ChapterSelection {

	private final Vector selected = new Vector();

	/** The picked chapters; the list itself, so callers may drop items from it. */
	public final Vector getSelected() {
		return selected;
	}

	public final boolean isSelected(DownloadChapterItem item) {
		return indexOf(item.chapterId) >= 0;
	}

	/** Picks a chapter, or drops it when checked is false. */
	public final void setSelected(DownloadChapterItem item, boolean checked) {
		// Picking an id already held, or dropping one not held, changes nothing, so no id is
		// stored twice.
		int index = indexOf(item.chapterId);
		if (checked && index < 0) {
			selected.add(item);
		} else if (!checked && index >= 0) {
			selected.remove(index);
		}
	}

	public final void clear() {
		selected.clear();
	}

	private int indexOf(String chapterId) {
		for (int i = 0; i < selected.size(); i++) {
			String id = ((DownloadChapterItem) selected.get(i)).chapterId;
			// Items with a null chapterId never match.
			if (id != null && id.equals(chapterId)) {
				return i;
			}
		}
		return -1;
	}

	/** The packages' total size in megabytes, two decimals ("1.25"). */
	public static String getTotalSize(List items) {
		long bytes = 0;
		if (items != null) {
			for (Object item : items) {
				bytes += UrlChecker.parseSize(((DownloadChapterItem) item).size);
			}
		}
		// Locale.US keeps a dot as the decimal mark. For example, 1,310,720 bytes gives "1.25",
		// and a null or empty list gives "0.00".
		return String.format(Locale.US, "%.2f", bytes / (1024.0 * 1024.0));
	}
}
