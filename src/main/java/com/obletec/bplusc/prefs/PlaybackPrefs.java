/*
 * Stores one snapshot of the last chapter played in the "playback" preferences; each save
 * overwrites every key at once.
 */
package com.obletec.bplusc.prefs;

import android.content.Context;
import android.content.SharedPreferences;

import com.obletec.bplusc.presenter.model.ChapterInfo;

/**
 * The last listening-book chapter played and where it stopped, kept for the mini player. init
 * must run before the getters.
 */
public class PlaybackPrefs {

	/**
	 * Null until init, so save or any getter called before it throws NullPointerException.
	 */
	private static SharedPreferences prefs;

	public static void init(Context context) {
		// Uses the application context; calling init again reopens the same "playback" file.
		prefs = context.getApplicationContext().getSharedPreferences("playback", Context.MODE_PRIVATE);
	}

	public static void save(ChapterInfo info, long progress, long totalDuration) {
		// commit writes synchronously on the calling thread, and progress is not checked against
		// the total. finalChapter is true when the next chapter id is null or the text "null".
		prefs.edit()
				.putString("bookId", info.getContentId())
				.putString("bookName", info.getBookName())
				.putString("chapterId", info.getChapterId())
				.putString("chapterName", info.getChapterName())
				.putString("coverUrl", info.getBigLogo())
				.putString("description", info.getDescription())
				.putLong("progress", progress)
				.putLong("totalDuration", totalDuration)
				.putBoolean("finalChapter", info.getNextChapterId() == null || info.getNextChapterId().equals("null"))
				.commit();
	}

	public static String getBookId() {
		return prefs.getString("bookId", null);
	}

	public static String getBookName() {
		return prefs.getString("bookName", null);
	}

	public static String getChapterId() {
		return prefs.getString("chapterId", null);
	}

	public static String getChapterName() {
		return prefs.getString("chapterName", null);
	}

	public static String getCoverUrl() {
		return prefs.getString("coverUrl", null);
	}

	public static String getDescription() {
		return prefs.getString("description", null);
	}

	public static long getProgress() {
		// 0 when nothing has been saved.
		return prefs.getLong("progress", 0L);
	}

	public static long getTotalDuration() {
		return prefs.getLong("totalDuration", 0L);
	}

	public static boolean isFinalChapter() {
		// Defaults to true, so with nothing saved the chapter counts as the last one.
		return prefs.getBoolean("finalChapter", true);
	}
}
