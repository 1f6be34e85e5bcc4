/*
 * Supplies what a floating window shows: the content view from createView(), a title, the buttons
 * by index with their text and listeners, and a context menu filled by populateMenu() whose picks
 * come back through onItemSelected().
 */
package com.renvilia.reader.wifi.connecter;

import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;

/**
 * What a Floating window shows: its title, its content view, up to three buttons and an optional
 * context menu.
 */
public interface FloatingMenu {

	View createView();

	CharSequence getTitle();

	int getButtonCount();

	CharSequence getButtonText(int index);

	View.OnClickListener getButtonListener(int index);

	void populateMenu(ContextMenu menu);

	boolean onItemSelected(MenuItem item);
}
