/*
 * Reads and writes the shelf's records in the shared app database. Downloads come from
 * DownloadDatabase, matched by hand with their shelfprogress row; files come from the localbook
 * table. Both are returned as DownloadData so the shelf can show them alike. One searcher is kept
 * per application context in the static instance, which FileUtils reads directly. Every query goes
 * through db(), which opens the database on first use or after close.
 */
package com.obletec.bplusc.bookshelf;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.download.DownloadState;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

/**
 * The records of the local shelf: files put on it from storage (table localbook of reader.db)
 * and the downloaded contents, each with the reading progress the readers leave (table
 * shelfprogress for downloads, the localbook row for files). Shelf entries are DownloadData of
 * category "5".
 */
public class LocalBookSearcher {

	/** Category of the entries the shelf shows. */
	static final String SHELF_CATEGORY = "5";

	/** Content types of the downloads the shelf shows: book, comic, magazine, audio. */
	static final List SHELF_TYPES = java.util.Arrays.asList("1", "2", "3", "5");

	/** The one searcher of the process (FileUtils reaches it without a context). */
	static LocalBookSearcher instance;

	private final Context context;

	private SQLiteDatabase db;

	private LocalBookSearcher(Context context) {
		this.context = context;
	}

	public static synchronized LocalBookSearcher getInstance(Context context) {
		// Compared against the application context, so every activity of the process gets the same
		// searcher.
		if (instance == null || instance.context != context.getApplicationContext()) {
			instance = new LocalBookSearcher(context.getApplicationContext());
		}
		return instance;
	}

	public synchronized void open() {
		if (db == null || !db.isOpen()) {
			// The connection comes from the shared PaperDatabaseHelper and is reopened if it was
			// closed.
			db = PaperDatabaseHelper.getInstance(context).getWritableDatabase();
		}
	}

	/** Lets go of the database; the shared connection stays open for the other users. */
	public synchronized void close() {
		db = null;
	}

	private synchronized SQLiteDatabase db() {
		open();
		return db;
	}

	/**
	 * The downloads, one entry per content (its own row, else its first), with the reading
	 * progress; contents read on the shelf (books, comics, magazines, audio: content types 1, 2, 3,
	 * 5) are of category "5", the others (newspapers, plug-ins) keep their content type.
	 */
	public List getRecords() {
		// The order puts rows with no chapter_id before chapter rows (false sorts before true),
		// then sorts by _id. So the first row met for a content is its own row when it has one.
		List rows = new DownloadDatabase(context).queryDownloads(null, null, "chapter_id IS NOT NULL, _id", false);
		HashMap byContent = new HashMap();
		List result = new ArrayList();
		for (int i = 0; i < rows.size(); i++) {
			DownloadData data = (DownloadData) rows.get(i);
			String key = String.valueOf(data.contentId);
			// Only the first row of each content survives; later chapter rows of the same content
			// are skipped.
			if (byContent.containsKey(key)) {
				continue;
			}
			byContent.put(key, data);
			String type = data.contentType == null ? "" : data.contentType;
			// Example: type "2" becomes category "5", type "4" keeps "4", and a missing type gets
			// "".
			data.category = SHELF_TYPES.contains(type) ? SHELF_CATEGORY : type;
			data.visible = true;
			if (data.bookId == null) {
				data.bookId = data.contentId;
			}
			// One query per content. Without a shelfprogress row, the progress fields stay as the
			// download row loaded them.
			Cursor c = db().query("shelfprogress", new String[] { "progress", "read_time", "chapter_id", "offset" },
					"content_id=?", new String[] { key }, null, null, null);
			try {
				if (c.moveToFirst()) {
					data.readProgress = c.getString(0);
					data.readTime = c.getLong(1);
					// The saved chapter replaces the row's chapter, and openBook passes this
					// chapterId to the reader.
					data.chapterId = c.getString(2);
					data.readOffset = c.getInt(3);
				}
			} finally {
				c.close();
			}
			result.add(data);
		}
		return result;
	}

	/** The files put on the shelf: orderBy 1 by name, anything else the last read or put first. */
	public List getLocalBooks(int orderBy) {
		// Example for the default order: a file put on the shelf at time 100 and read at 300 sorts
		// as 300, while one never read sorts by its import time.
		String order = orderBy == 1 ? "name COLLATE NOCASE" : "MAX(import_time, IFNULL(read_time, 0)) DESC";
		Cursor c = db().query("localbook", new String[] { "path", "name", "type", "size", "import_time",
				"read_time", "progress" }, null, null, null, null, order);
		List books = new ArrayList();
		try {
			while (c.moveToNext()) {
				books.add(toEntry(c));
			}
		} finally {
			c.close();
		}
		return books;
	}

	private static DownloadData toEntry(Cursor c) {
		DownloadData data = new DownloadData();
		String path = c.getString(0);
		data.category = SHELF_CATEGORY;
		// The path is the key everywhere: content id, book id and both paths, which is what
		// deleteBook and openBook use for a file.
		data.contentId = path;
		data.bookId = path;
		data.filePath = path;
		data.localPath = path;
		data.contentName = c.getString(1);
		data.contentType = c.getString(2);
		data.fileSize = String.valueOf(c.getLong(3));
		// Same rule as the default sort: the later of import time and read time, with a null read
		// time counting as 0.
		data.readTime = Math.max(c.getLong(4), c.isNull(5) ? 0 : c.getLong(5));
		data.readProgress = c.getString(6);
		data.status = DownloadState.DOWNLOAD_FINISH.ordinal();
		data.visible = true;
		data.isLocalFile = true;
		return data;
	}

	/**
	 * The shelf entries (downloads and files, category "5") whose name holds the keyword, ignoring
	 * case; an empty keyword finds nothing.
	 */
	public List search(String keyword) {
		List hits = new ArrayList();
		if (keyword == null || keyword.trim().length() == 0) {
			return hits;
		}
		// Example: "  Tale " searches for "tale" and matches "The Fairy Tale".
		String key = keyword.trim().toLowerCase(Locale.getDefault());
		List all = new ArrayList();
		// Downloads come first, then files in most-recent order. Only category "5" entries can
		// match, so newspapers and plug-ins never do.
		all.addAll(getRecords());
		all.addAll(getLocalBooks(0));
		for (int i = 0; i < all.size(); i++) {
			DownloadData data = (DownloadData) all.get(i);
			if (SHELF_CATEGORY.equals(data.category) && data.contentName != null
					&& data.contentName.toLowerCase(Locale.getDefault()).contains(key)) {
				hits.add(data);
			}
		}
		return hits;
	}

	/** Path to Boolean.TRUE for every file on the shelf. */
	public HashMap getImportedFiles() {
		HashMap map = new HashMap();
		Cursor c = db().query("localbook", new String[] { "path" }, null, null, null, null, null);
		try {
			while (c.moveToNext()) {
				// Only the keys matter; the map serves as a set of paths for quick lookups.
				map.put(c.getString(0), Boolean.TRUE);
			}
		} finally {
			c.close();
		}
		return map;
	}

	/**
	 * Reading progress of a downloaded content: resource type, chapter, offset in it and the
	 * progress text the shelf shows.
	 */
	public void updateProgress(int resourceType, String contentId, String chapterId, int offset, String progress) {
		if (contentId == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("content_id", contentId);
		values.put("resource_type", resourceType);
		values.put("chapter_id", chapterId);
		values.put("offset", offset);
		values.put("progress", progress);
		values.put("read_time", System.currentTimeMillis());
		// An existing row that clashes with the new one on a unique key is replaced rather than
		// the insert failing. read_time is always the moment of the save.
		db().insertWithOnConflict("shelfprogress", null, values, SQLiteDatabase.CONFLICT_REPLACE);
	}

	/**
	 * Reading progress of a file on the shelf (PDF, Office): the title of the place, the page
	 * (0-based) and the progress text. A file not on the shelf is left alone.
	 */
	public void updateProgress(String path, String title, String page, String progress) {
		if (path == null) {
			return;
		}
		ContentValues values = new ContentValues();
		values.put("title", title);
		// Parsed leniently: " 12 " gives 12, and a null or non-numeric page gives 0.
		values.put("readPosition", parseInt(page));
		values.put("progress", progress);
		values.put("read_time", System.currentTimeMillis());
		db().update("localbook", values, "path=?", new String[] { path });
	}

	private static int parseInt(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (Exception e) {
			return 0;
		}
	}

	/** Puts a file on the shelf; true when it is on it afterwards (already there counts). */
	boolean addLocalBook(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		ContentValues values = new ContentValues();
		values.put("path", file.getAbsolutePath());
		// The extension is cut from the name: "novel.txt" gives name "novel" and type "txt", while
		// ".hidden" (dot at 0) keeps its whole name.
		values.put("name", dot > 0 ? name.substring(0, dot) : name);
		values.put("type", FileUtils.getExtension(name));
		values.put("size", file.length());
		values.put("import_time", System.currentTimeMillis());
		values.put("readPosition", 0);
		// With CONFLICT_IGNORE, a row already there makes the insert return -1, so the path is
		// then looked up and an existing entry counts as success. A failed insert of a new path
		// gives false.
		return db().insertWithOnConflict("localbook", null, values, SQLiteDatabase.CONFLICT_IGNORE) != -1
				|| isOnShelf(file.getAbsolutePath());
	}

	private boolean isOnShelf(String path) {
		Cursor c = db().query("localbook", new String[] { "path" }, "path=?", new String[] { path }, null, null,
				null);
		try {
			return c.moveToFirst();
		} finally {
			c.close();
		}
	}

	/** Takes a file off the shelf (the file stays on storage); true when it was on it. */
	boolean removeLocalBook(String path) {
		// Deletes by the exact path string, so the path must match the one stored at import.
		return db().delete("localbook", "path=?", new String[] { path }) > 0;
	}
}
