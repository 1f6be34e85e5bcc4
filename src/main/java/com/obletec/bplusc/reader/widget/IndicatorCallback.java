/*
 * Drag callbacks for a progress indicator: touch start, then progress with its maximum, then touch
 * end.
 */
package com.obletec.bplusc.reader.widget;

/**
 * Told while the user drags a reader's progress indicator.
 */
public interface IndicatorCallback {

	void onIndicatorProgress(int progress, int max);

	void onIndicatorTouchStart();

	void onIndicatorTouchEnd();
}
