/*
 * A holder for cover-kind constants; the private constructor keeps it from being instantiated.
 */
package com.obletec.bplusc.reader.widget;

/**
 * Kinds of the covers shown on a reader's opening animation.
 */
public final class DiskCoverItem2 {

	/** A newspaper issue (the paper reader's guide is recorded only for this kind). */
	public static final int PAPER_TYPE = 6;

	private DiskCoverItem2() {
	}
}
