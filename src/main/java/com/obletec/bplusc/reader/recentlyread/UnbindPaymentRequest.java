/*
 * Sends an unbind request with no parameters and turns the reply into a broadcast for the personal
 * page. A caller builds it with a context and calls send, which goes through the base presenter's
 * sendRequest, and onResponse receives the reply's extras.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.obletec.bplusc.presenter.AbsPresenter;

/**
 * Asks the server to drop the account's payment number (unbindPaymentNumber) and tells the
 * personal page the outcome: PERSONAL_PAGE_BIND_BROADCAST_com.melderio.client with
 * showLoadingHint false and UNBIND_SUCCESS.
 */
public class UnbindPaymentRequest extends AbsPresenter {

    public UnbindPaymentRequest(Context context) {
        super(context, null);
    }

    public void send() {
        sendRequest(new Bundle());
    }

    @Override
    protected String getRequestClassName() {
        return "unbindPaymentNumber";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras) {
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCAST_com.melderio.client");
        intent.putExtra("showLoadingHint", false);
        // The flag is true only when the reply's result code is exactly the string "0"; any other
        // code, or none at all, gives false.
        intent.putExtra("UNBIND_SUCCESS", "0".equals(extras.getString(RESULT_CODE)));
        context.sendBroadcast(intent);
    }
}
