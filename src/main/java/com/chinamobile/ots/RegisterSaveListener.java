/*
 * Wraps a license-apply callback. On success it stores the OTSRegister in shared preferences, logs
 * it, then forwards the reply; on failure it only forwards. The wrapped callback may be null.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.util.log.OTSLog;

class RegisterSaveListener implements LiscenseApplyListener {

    private final OTSRegister registerInfo;
    private final LiscenseApplyListener callback;

    RegisterSaveListener(OTSLibraryInit libraryInit, OTSRegister registerInfo, LiscenseApplyListener callback) {
        this.libraryInit = libraryInit;
        this.registerInfo = registerInfo;
        this.callback = callback;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void onSuccess(String response) {
        // Saving before forwarding means the callback's onSuccess runs after the register info is
        // persisted.
        libraryInit.sharedPreferencesUtil.setPreferencesObject(registerInfo);
        OTSLog.d("", "111-----registerInfo saved!");
        if (callback != null)
            callback.onSuccess(response);
    }

    @Override
    public void onFailure(String response) {
        if (callback != null)
            callback.onFailure(response);
    }
}
