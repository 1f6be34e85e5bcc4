/*
 * One callback that a delete dialog makes back into its screen once the user confirms.
 */
package com.obletec.bplusc.plugin;

/**
 * A plugin screen that asks to confirm a delete: called with the id of the confirmed dialog
 * (1 = remove the download, 2 = remove the installed plugin).
 */
public interface DeleteCallback {

    void onPluginOperation(int dialogId);
}
