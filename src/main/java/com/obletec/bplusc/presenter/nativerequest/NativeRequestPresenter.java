/*
 * Sends the account's client settings as a setUserSetting request through AbsPresenter and passes
 * the outcome to the handler.
 */
package com.obletec.bplusc.presenter.nativerequest;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.AbsPresenter;

/**
 * Sends the account's client settings to the server (setUserSetting): bundle "names" and
 * "values" (String[] of the same length) and "totalRecordCount". The handler gets what 0 with the
 * result code.
 */
public class NativeRequestPresenter extends AbsPresenter {

    public NativeRequestPresenter(Context context, Handler handler) {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName() {
        return "setUserSetting";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras) {
        // The code is read from extras under RESULT_CODE, and the parsed reply is sent along with
        // it, under what 0 for every reply.
        sendResult(0, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
