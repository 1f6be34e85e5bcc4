/*
 * One callback through which the brightness panel hands the pressed button's type to its owner.
 */
package com.obletec.bplusc.reader.pdf.toolbar;

import com.obletec.bplusc.reader.ReaderButtonType;

/**
 * Told when a button of the brightness panel (LIGHTDOWN, LIGHTUP) is pressed.
 */
public interface BrightSettingCallback {

	void onBrightnessButton(ReaderButtonType type);
}
