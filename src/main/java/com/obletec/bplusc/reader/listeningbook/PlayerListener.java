/*
 * Registered through Player.addListener; Player offers no way to remove a listener.
 */
package com.obletec.bplusc.reader.listeningbook;

import com.obletec.bplusc.presenter.model.ChapterInfo;

/**
 * Told by the Player when its chapter or play state changes and, once a second while playing,
 * of the position.
 */
public interface PlayerListener {

	void updatePlayInfo(ChapterInfo info);

	/**
	 * Both values are in ms, and 0 when no player is open.
	 */
	void updateProgress(long position, long duration);
}
