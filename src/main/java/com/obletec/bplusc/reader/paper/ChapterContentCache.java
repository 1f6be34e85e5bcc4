/*
 * Keeps the articles in one process-wide map by chapter id, created on the first getInstance.
 * Every method holds a lock, so calls from different threads do not overlap.
 */
package com.obletec.bplusc.reader.paper;

import java.util.HashMap;
import java.util.Map;

/**
 * The articles of the downloaded newspaper being read, by chapter id.
 */
public final class ChapterContentCache {

	private static ChapterContentCache instance;

	private final Map<String, ChapterContent> contents = new HashMap<String, ChapterContent>();

	private ChapterContentCache() {
	}

	public static synchronized ChapterContentCache getInstance() {
		if (instance == null) {
			instance = new ChapterContentCache();
		}
		return instance;
	}

	public synchronized ChapterContent get(String key) {
		return contents.get(key);
	}

	public synchronized void put(String key, ChapterContent content) {
		contents.put(key, content);
	}
}
