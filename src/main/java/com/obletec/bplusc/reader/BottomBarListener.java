package com.obletec.bplusc.reader;

import android.view.View;

/**
 * What a reader hears from its tool bars (title bar, bottom bar and their panels).
 */
public interface BottomBarListener {

	/** A tool bar button was clicked; the view's tag is its ReaderButtonType. */
	void onButtonClick(View view);

	/** The tool bars were shown (hidden false) or hidden (hidden true) by a toggle. */
	void onToolbarToggled(boolean hidden);

	/** The tool bars' visibility changed (hidden true when they went away). */
	void onToolsVisibilityChanged(boolean hidden);
}
