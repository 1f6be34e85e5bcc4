/*
 * Names the authenticate4 request. When the status is "0" and a tree was parsed, it stores the
 * reply's token in ErrorMessages before passing the result on. LoginManager.signIn relies on this
 * order.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.util.ErrorMessages;

import java.util.ArrayList;

/**
 * Signs in ("account", "password"). On success the session token of the reply
 * (Response.Authenticate4Rsp.token) becomes the token every later request carries. The handler
 * gets what = REQUEST_CODE with the result code and the parsed reply (see AbsPresenter.sendResult).
 */
public class AuthenticatePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 40;

    public AuthenticatePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "authenticate4";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        String status = extras.getString(RESULT_CODE);
        ResponseTree tree = parseResponse(resultMsg);
        // A refused sign-in or an unparsed reply leaves the current token as it is.
        if ("0".equals(status) && tree != null)
        {
            ArrayList<ResponseNode> token = tree.getNodes("Response.Authenticate4Rsp.token");
            // A successful reply without a token node also keeps the old token.
            if (!token.isEmpty())
            {
                ErrorMessages.setToken(token.get(0).getValue());
            }
        }
        // Sent after the token is set, so the handler sees it already in ErrorMessages.
        sendResult(REQUEST_CODE, status, tree);
    }
}
