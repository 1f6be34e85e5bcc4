/*
 * Keeps a process-wide map from newspaper tab tag to address in a private preferences file, filled
 * from the server's getTabUrls reply. getInstance builds the single manager and fires the request
 * once. TabUrlPresenter passes a reply with code "0" to store, which writes the tabs, commits,
 * broadcasts and then calls each registered listener.
 */
package com.obletec.bplusc.bookshelf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;

import java.util.ArrayList;

/**
 * The addresses of the newspaper pages by tab tag (e.g. "pub_foci_catalog_id"). They come from the
 * server (getTabUrls: TabList.Tab with tag and url), are kept in preferences, and each time they
 * arrive NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client is broadcast and the listeners are told;
 * until then a tab's address is "".
 */
public class BookshelfUrlManager {

    private static final String PREFS = "newspaper_tab_urls";

    private static BookshelfUrlManager instance;

    private final Context context;

    private final SharedPreferences prefs;

    private final ArrayList<ShelfSortComparator> listeners = new ArrayList<ShelfSortComparator>();

    private BookshelfUrlManager(Context context) {
        // The application context keeps this long-lived singleton from holding on to an activity.
        this.context = context.getApplicationContext();
        prefs = this.context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    /** The manager; the first call asks the server for the addresses. */
    public static synchronized BookshelfUrlManager getInstance(Context context) {
        if (instance == null) {
            instance = new BookshelfUrlManager(context);
            // The request is sent only when the instance is created, so later calls never ask
            // again.
            new TabUrlPresenter(instance).sendRequest(new Bundle());
        }
        return instance;
    }

    /** Told each time the addresses arrive. */
    public void addListener(ShelfSortComparator listener) {
        // Null and an already registered listener are ignored, so each listener is told once per
        // arrival.
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public String getUrl(String tabTag) {
        return prefs.getString(tabTag, "");
    }

    final void store(ResponseTree tree) {
        SharedPreferences.Editor editor = prefs.edit();
        ArrayList<ResponseNode> tabs = tree.getNodes("Response.GetTabUrlsRsp.TabList.Tab");
        for (ResponseNode tab : tabs) {
            // A Tab lacking either a tag or a url is skipped, and only the first of each is used.
            // Tags the reply doesn't mention keep their stored addresses.
            if (!tab.getChildren("tag").isEmpty() && !tab.getChildren("url").isEmpty()) {
                editor.putString(tab.getChildren("tag").get(0).getValue(), tab.getChildren("url").get(0).getValue());
            }
        }
        // The commit comes before the broadcast, so receivers calling getUrl see the new
        // addresses.
        editor.commit();
        context.sendBroadcast(new Intent("NEWSPAPER_TAB_URL_AVAILABLE_com.melderio.client"));
        // Iterates over a copy, so a listener that registers another during the call doesn't break
        // the loop.
        for (ShelfSortComparator listener : new ArrayList<ShelfSortComparator>(listeners)) {
            listener.onShelfChanged();
        }
    }

    /** Asks for the tab addresses and keeps what a successful reply holds. */
    static final class TabUrlPresenter extends AbsPresenter {

        private final BookshelfUrlManager manager;

        TabUrlPresenter(BookshelfUrlManager manager) {
            // Passes no handler; this presenter acts on the reply in onResponse.
            super(manager.context, null);
            this.manager = manager;
        }

        @Override
        protected String getRequestClassName() {
            return "getTabUrls";
        }

        @Override
        public void onResponse(String resultMsg, Bundle extras) {
            ResponseTree tree = parseResponse(resultMsg);
            // A failed code or a null tree stores nothing and tells no one, and getUrl keeps its
            // earlier values.
            if ("0".equals(extras.getString(RESULT_CODE)) && tree != null) {
                manager.store(tree);
            }
        }
    }
}
