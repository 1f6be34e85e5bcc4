/*
 * Sends the addFavorite call and passes its status and parsed reply on to the handler unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Adds a content to the account's favourites: "0" added, 7018 the favourites are full. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class FavoritePresenter extends AbsPresenter
{
    public static final int REQUEST_CODE = 6;

    public FavoritePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "addFavorite";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        // A 7018 status reaches the handler as it stands; this class does not free any room.
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
