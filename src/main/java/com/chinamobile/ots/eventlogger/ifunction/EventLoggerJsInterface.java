/*
 * Lets WebView JavaScript log events: the JSON string is parsed into a HashMap, tagged with
 * EVENT_LOG_TYPE TYPE_HTML and handed to OTSEngine.addEventLogger.
 */
package com.chinamobile.ots.eventlogger.ifunction;

import android.webkit.JavascriptInterface;

import com.chinamobile.ots.eventlogger.OTSEngine;
import com.google.gson.Gson;

import java.util.HashMap;

public class EventLoggerJsInterface {

    @JavascriptInterface
    public void OTS_HTML_Logger(String jsonEvent) {
        HashMap map = new Gson().fromJson(jsonEvent, new JsInterfaceTypeToken(this).getType());
        map.put("EVENT_LOG_TYPE", "TYPE_HTML");
        OTSEngine.addEventLogger(map);
    }
}
