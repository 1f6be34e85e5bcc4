/*
 * The zone is one of CropHelper's ZONE_ values, reported once for each detected tap.
 */
package com.obletec.bplusc.reader.pdf;

/**
 * Told of a tap on the page gallery (see {@link CropHelper}): the zone it hit, or
 * {@link CropHelper#ZONE_NONE} elsewhere.
 */
public interface CropListener {

	void onTap(int zone);
}
