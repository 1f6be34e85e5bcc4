/*
 * Interface only; each implementer decides how turning pictures and switching zoom behave.
 */
package com.obletec.bplusc.reader.paper.pic;

/**
 * What the picture page asks of the picture viewer: turning pictures and zooming.
 */
public interface PaperPictureControl {

	void prevPicture();

	void nextPicture();

	boolean isZoom();

	void enableZoom();

	void disableZoom();
}
