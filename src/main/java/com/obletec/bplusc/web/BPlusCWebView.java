/*
 * Sets up a WebView whose pages reach the client through a JavaScript object named obletec. A page
 * call is matched to an Actions constant by toAction(), its jsData is flattened into a map of
 * strings by toMap(), and the pair is posted to the main thread for onCallBack(), which subclasses
 * override. Unknown types stop on the bridge thread and never reach onCallBack(). In the other
 * direction, submitToServer() answers an addContact call by running the page's addContact function
 * with the token and the contacts as JSON.
 */
package com.obletec.bplusc.web;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 * The app's WebView with the page bridge: pages call obletec.callBackClient(type, text, jsData);
 * type names one of the Actions, jsData is a JSON object whose fields arrive as a HashMap of
 * strings (text, when given, under "responseInfo"), and onCallBack gets both on the main thread.
 */
public class BPlusCWebView extends WebView {

    private static final String TAG = "BPlusCWebView";

    /** The calls a page can make to the client. */
    public enum Actions {
        authenticate, addContact, notifyResultToast, notifyPopup, notifyAlert, notifyConfirm,
        notifyFromPage, download, setToken, goBack, cityRefresh, closePage, startSimplePage,
        startContact, startNewsReader, startVideoPlayer, startPicReader, startMagazineReader,
        setPaperUpdateCount, startPaperCoverAndCatalogue, startPic, startBindPaymentNumber,
        startUnbindPaymentNumber, startExPage, startCommonReader, startChapterList,
        startSetSecurityQuestion, startChangePassword, batchDownloadFascicle, logout,
        startShakepage, viewRefresh, setMemberOnlyCover, startUserNotes, startIEForDownload,
        continueTasksAfterCharge, zoom, noZoom
    }

    /**
     * JavascriptInterface methods run on a WebView background thread, so each call is posted
     * through this handler to reach the main thread.
     */
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public BPlusCWebView(Context context) {
        super(context);
        // Both constructors install the bridge, so a view inflated from layout XML gets it too.
        initBridge();
    }

    public BPlusCWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initBridge();
    }

    private void initBridge() {
        // Without JavaScript the page could not call the bridge at all.
        getSettings().setJavaScriptEnabled(true);
        addJavascriptInterface(new ClientBridge(), "obletec");
    }

    /**
     * Handles a call of the page. The plain web view handles none; subclasses route them.
     */
    public void onCallBack(Actions action, HashMap callbackInfo) {
    }

    /** Whether the page is shown in the night skin. */
    public boolean isNight() {
        return ThemeResources.isNightMode();
    }

    /**
     * Hands a client result to the page: addContact calls the page's addContact(token, json) with
     * the [name, phoneNumber, name, phoneNumber...] list as a JSON array of {name, phoneNumber}.
     */
    public void submitToServer(Actions action, ArrayList params) {
        if (action != Actions.addContact || params == null) {
            return;
        }
        JSONArray contacts = new JSONArray();
        try {
            // Reads the list as name and number pairs: i points at each number and i - 1 at its
            // name, so [A, 1, B, 2, C] gives two contacts and the lone C is dropped.
            for (int i = 1; i < params.size(); i += 2) {
                JSONObject contact = new JSONObject();
                contact.put("name", params.get(i - 1));
                contact.put("phoneNumber", params.get(i));
                contacts.put(contact);
            }
        } catch (JSONException e) {
            Logger.error(TAG, "contacts: " + e);
        }
        // Backslashes are doubled before quotes are escaped, so the JSON fits inside a
        // single-quoted JavaScript string; the other order would double the backslash added for
        // each quote.
        String json = contacts.toString().replace("\\", "\\\\").replace("'", "\\'");
        loadUrl("javascript:addContact('" + ErrorMessages.getToken() + "','" + json + "')");
    }

    /** The action of a bridge type, or null for a type the client does not know. */
    static Actions toAction(String type) {
        if (type == null) {
            return null;
        }
        // An exact, case-sensitive match on the constant's name; unlike Enum.valueOf, an unknown
        // name gives null instead of throwing.
        for (Actions action : Actions.values()) {
            if (action.name().equals(type)) {
                return action;
            }
        }
        return null;
    }

    /** The fields of a bridge jsData object as strings; an empty map for no or bad JSON. */
    static HashMap toMap(String text, String jsData) {
        HashMap map = new HashMap();
        if (jsData != null && jsData.trim().length() > 0) {
            try {
                JSONObject object = new JSONObject(jsData);
                Iterator keys = object.keys();
                while (keys.hasNext()) {
                    String key = (String) keys.next();
                    Object value = object.get(key);
                    // JSON null becomes a null value and every other value becomes its text: the
                    // number 3 gives "3" and a nested object gives its JSON text.
                    map.put(key, value == JSONObject.NULL ? null : String.valueOf(value));
                }
            } catch (JSONException e) {
                // The JSONObject constructor fails before any field is put, so bad JSON leaves the
                // map empty.
                Logger.error(TAG, "bad jsData: " + jsData);
            }
        }
        // text fills responseInfo only when jsData has no such key: jsData {"responseInfo":"a"}
        // with text "b" keeps "a".
        if (text != null && text.length() > 0 && !map.containsKey("responseInfo")) {
            map.put("responseInfo", text);
        }
        return map;
    }

    /** The object pages reach as "obletec". */
    final class ClientBridge {

        @JavascriptInterface
        public void callBackClient(String type, String text, String jsData) {
            final Actions action = toAction(type);
            // Unknown types are logged and dropped before jsData is parsed.
            if (action == null) {
                Logger.warn(TAG, "unknown call from the page: " + type);
                return;
            }
            // The map is built on the bridge thread; only onCallBack() moves to the main thread.
            final HashMap info = toMap(text, jsData);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onCallBack(action, info);
                }
            });
        }
    }
}
