/*
 * Sends the deleteFavorite call and passes its status and parsed reply on to the handler
 * unchanged.
 */
package com.obletec.bplusc.presenter;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

/**
 * Removes a content from the account's favourites. The handler gets what = REQUEST_CODE (see AbsPresenter.sendResult).
 */
public class DeleteFavoritePresenter extends AbsPresenter
{
    /**
     * This differs from FavoritePresenter's 6, so adding and removing arrive under different
     * codes.
     */
    public static final int REQUEST_CODE = 83;

    public DeleteFavoritePresenter(Context context, Handler handler)
    {
        super(context, handler);
    }

    @Override
    protected String getRequestClassName()
    {
        return "deleteFavorite";
    }

    @Override
    public void onResponse(String resultMsg, Bundle extras)
    {
        sendResult(REQUEST_CODE, extras.getString(RESULT_CODE), parseResponse(resultMsg));
    }
}
