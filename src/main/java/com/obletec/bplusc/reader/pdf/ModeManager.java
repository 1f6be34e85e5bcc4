/*
 * The mode is static, so it outlives any single reader and keeps its last value. It starts as
 * GALLERY.
 */
package com.obletec.bplusc.reader.pdf;

/**
 * The PDF reader's current mode, shared by the reader and its page gallery.
 */
public final class ModeManager {

	private static ReaderMode mode = ReaderMode.GALLERY;

	private ModeManager() {
	}

	public static ReaderMode getMode() {
		return mode;
	}

	public static void setMode(ReaderMode newMode) {
		mode = newMode;
	}
}
