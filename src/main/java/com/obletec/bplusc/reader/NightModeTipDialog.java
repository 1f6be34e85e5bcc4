/*
 * Shows a plain alert with the night tip message and one confirm button, which closes it. The
 * plugin id is kept only in a field and is not saved with the fragment's state.
 */
package com.obletec.bplusc.reader;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentManager;

import com.melderio.client.R;

/**
 * Tells the reader that night mode has no night skin to show with: the skin plugin (its id given)
 * is not installed.
 */
public class NightModeTipDialog extends DialogFragment {

    private String pluginId;

    /**
     * The fragment framework re-creates the dialog through this no-argument constructor, and
     * pluginId is then null.
     */
    public NightModeTipDialog() {
    }

    public NightModeTipDialog(String pluginId) {
        this.pluginId = pluginId;
    }

    /** Shows the tip over the screen of the fragment manager. */
    public final void showDialog(FragmentManager manager, String tag) {
        show(manager, tag);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return new AlertDialog.Builder(getActivity())
                .setMessage(R.string.reader_text_night_tip)
                .setPositiveButton(R.string.button_confirm, null)
                .create();
    }
}
