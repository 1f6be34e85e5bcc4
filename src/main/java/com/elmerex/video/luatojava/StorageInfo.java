/*
 * Immutable value object for one storage volume; every field is set once in the constructor and
 * read directly.
 */
package com.elmerex.video.luatojava;

/**
 * One mounted storage: its path, whether it is the built-in one, whether it is read-only, and the
 * number shown for removable ones (-1 for the built-in one).
 */
public class StorageInfo {
	public final String path;
	public final boolean internal;
	public final boolean readonly;
	public final int displayNumber;

	public StorageInfo(String path, boolean internal, boolean readonly, int displayNumber) {
		this.path = path;
		this.internal = internal;
		this.readonly = readonly;
		this.displayNumber = displayNumber;
	}
}
