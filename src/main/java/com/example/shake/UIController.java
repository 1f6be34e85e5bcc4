/*
 * Maps a dialog kind to its title and message strings and shows a plain alert with one confirm
 * button.
 */
package com.example.shake;

import android.app.Activity;
import android.app.AlertDialog;

import com.melderio.client.R;

/**
 * The dialogs a shake opens.
 */
public class UIController {

	/** What the shake found: a local sketch. */
	public static final int DIALOG_LOCAL_SKETCH_DIALOG = 1;

	/** The day's sign-in. */
	public static final int DIALOG_SIGNIN_DIALOG = 2;

	/**
	 * Used only through its static methods.
	 */
	private UIController() {
	}

	/** Shows the dialog of the given kind over the activity; an unknown kind shows nothing. */
	public static void parse(Activity activity, int dialog) {
		if (dialog == DIALOG_LOCAL_SKETCH_DIALOG) {
			show(activity, R.string.shake_sketch_title, R.string.shake_sketch_message);
		} else if (dialog == DIALOG_SIGNIN_DIALOG) {
			show(activity, R.string.shake_signin_title, R.string.shake_signin_message);
		}
	}

	private static void show(Activity activity, int title, int message) {
		// The null listener makes the confirm button only close the dialog.
		new AlertDialog.Builder(activity).setTitle(title).setMessage(message)
				.setPositiveButton(R.string.button_confirm, null).show();
	}
}
