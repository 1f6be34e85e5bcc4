/*
 * Keeps one process-wide map from group id to ImageGroup, created on the first getInstance, and
 * every access holds a lock. Putting a group whose id is already present replaces the earlier one.
 */
package com.obletec.bplusc.reader.paper;

import java.util.HashMap;
import java.util.Map;

/**
 * The picture groups of the downloaded newspapers read in this run, by id, for the picture viewer.
 */
public final class PaperDataManager {

	private static PaperDataManager instance;

	private final Map<String, ImageGroup> imageGroups = new HashMap<String, ImageGroup>();

	private PaperDataManager() {
	}

	public static synchronized PaperDataManager getInstance() {
		if (instance == null) {
			instance = new PaperDataManager();
		}
		return instance;
	}

	public synchronized void putImageGroup(ImageGroup group) {
		imageGroups.put(group.getId(), group);
	}

	/** The group with the id; null when none was read. */
	public synchronized ImageGroup getImageGroup(String id) {
		return imageGroups.get(id);
	}
}
