/*
 * Value holder for a cover on the player screen; everything except the speaker line is fixed at
 * construction.
 */
package com.obletec.bplusc.reader.listeningbook;

/**
 * One disk cover of the player screen: its image, the side its texts stand on (0 left, 1 top,
 * 2 right, 3 bottom), the book name and the speaker line.
 */
public class DiskCover {

	private final int coverResId;

	/**
	 * One of 0 to 3, as in the class comment; the value is not checked here.
	 */
	private final int textPosition;

	private final String bookName;

	private String speakerText;

	public DiskCover(int coverResId, int textPosition, String bookName, String speakerText) {
		this.coverResId = coverResId;
		this.textPosition = textPosition;
		this.bookName = bookName;
		this.speakerText = speakerText;
	}

	/**
	 * Copies the fields, so setSpeakerText on the copy leaves the original unchanged.
	 */
	public DiskCover(DiskCover other) {
		this(other.coverResId, other.textPosition, other.bookName, other.speakerText);
	}

	public int getCoverResId() {
		return coverResId;
	}

	public int getTextPosition() {
		return textPosition;
	}

	public String getBookName() {
		return bookName;
	}

	public String getSpeakerText() {
		return speakerText;
	}

	public void setSpeakerText(String speakerText) {
		this.speakerText = speakerText;
	}
}
