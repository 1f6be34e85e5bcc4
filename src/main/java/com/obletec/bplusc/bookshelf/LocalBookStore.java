/*
 * Acts on one shelf entry, a DownloadData from LocalBookSearcher. openBook sends a file to
 * FileUtils, and a downloaded content to a reader activity named by class string, with its
 * content, chapter, name and type as extras. deleteBook removes only a file's shelf row, but for a
 * download it removes the database rows, their files and the local folder.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;

import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;

import java.io.File;
import java.util.List;

/**
 * What the shelf screens do with one of their books: open it in its reader, and take it off the
 * shelf.
 */
public class LocalBookStore {

	/** Readers of downloaded contents by content type; named, as they are separate screens. */
	private static final String BOOK_READER = "com.obletec.bplusc.reader.book.BookReader";

	private static final String COMIC_READER = "com.obletec.bplusc.reader.comic.ComicReader";

	private static final String MAGAZINE_READER = "com.obletec.bplusc.reader.mag.MagazineReader";

	private static final String LISTENING_BOOK = "com.obletec.bplusc.reader.listeningbook.ListeningBookActivity";

	private final Context context;

	public LocalBookStore(Context context) {
		this.context = context;
	}

	/** True when the book's file is still on storage. */
	boolean isFilePresent(DownloadData entry) {
		// False for an entry with no path as well as for a file that is gone.
		return entry.filePath != null && new File(entry.filePath).exists();
	}

	/**
	 * Opens a book: a file of the shelf in the reader of its type, a downloaded content offline in
	 * the reader of its content type (2 comic, 3 magazine, 5 audio, else text).
	 */
	void openBook(DownloadData entry) {
		if (entry.isLocalFile) {
			// Files are opened by extension through FileUtils; the content type below applies only
			// to downloads.
			FileUtils.openFile(context, entry.filePath);
			return;
		}
		String reader;
		if ("2".equals(entry.contentType)) {
			reader = COMIC_READER;
		} else if ("3".equals(entry.contentType)) {
			reader = MAGAZINE_READER;
		} else if ("5".equals(entry.contentType)) {
			reader = LISTENING_BOOK;
		} else {
			reader = BOOK_READER;
		}
		Intent intent = new Intent();
		// An unknown content type, null included, opens the book reader.
		intent.setClassName(context, reader);
		intent.putExtra("CONTENT_ID_TAG", entry.contentId);
		intent.putExtra("CHAPTER_ID_TAG", entry.chapterId);
		intent.putExtra("BOOKNAME_TAG", entry.contentName);
		intent.putExtra("CONTENT_TYPE_TAG", entry.contentType);
		// Both flags mark the content as downloaded and opened offline.
		intent.putExtra("DOWNLOAD_FLAG", true);
		intent.putExtra("COME_FROM_OFFLINE", true);
		context.startActivity(intent);
	}

	/**
	 * Takes a book off the shelf: a file leaves the shelf (it stays on storage); a downloaded
	 * content is deleted (all its rows) with its downloaded files. True when it was on the shelf.
	 */
	boolean deleteBook(DownloadData entry) {
		if (entry.isLocalFile) {
			return LocalBookSearcher.getInstance(context).removeLocalBook(entry.filePath);
		}
		DownloadDatabase database = new DownloadDatabase(context);
		// Every row of the content, chapters included, is removed, each with its file tree deleted
		// before the row itself.
		List rows = database.query("content_id = ?", new String[] { entry.contentId });
		for (int i = 0; i < rows.size(); i++) {
			DownloadData row = (DownloadData) rows.get(i);
			if (row.filePath != null) {
				deleteTree(new File(row.filePath));
			}
			database.delete(row);
		}
		// The entry's local folder is deleted too, even when no row was found.
		if (entry.localPath != null) {
			deleteTree(new File(entry.localPath));
		}
		// True only when at least one database row existed; files deleted without a row still give
		// false.
		return !rows.isEmpty();
	}

	private static void deleteTree(File file) {
		// listFiles is null for a plain file or an unreadable folder. Children go first because a
		// folder must be empty to be deleted, and failures are ignored.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				deleteTree(child);
			}
		}
		file.delete();
	}
}
