/*
 * Sends the bookmark list request during construction, and only when LoginManager reports a
 * signed-in account; otherwise nothing is sent and the handler hears nothing.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.BookmarkListPresenter;

/**
 * Asks the server for the account's bookmarks of the book a reader opened (its CONTENT_ID_TAG
 * extra); the reply goes to the handler as BookmarkListPresenter's. Nothing is asked without a
 * signed-in account.
 */
public class BookmarkRequester {

    public BookmarkRequester(Activity reader, Handler handler) {
        LoginManager.init(reader);
        if (LoginManager.isLoggedIn()) {
            Bundle bundle = new Bundle();
            // The content id is null when the launching intent has no CONTENT_ID_TAG extra, and it
            // is sent that way.
            bundle.putString("contentID", reader.getIntent().getStringExtra("CONTENT_ID_TAG"));
            new BookmarkListPresenter(reader, handler).sendRequest(bundle);
        }
    }
}
