/*
 * TypeToken subclass that gives Gson the raw HashMap type for parsing JavaScript events, holding a
 * reference to the creating interface.
 */
package com.chinamobile.ots.eventlogger.ifunction;

import com.google.gson.reflect.TypeToken;

import java.util.HashMap;

class JsInterfaceTypeToken extends TypeToken<HashMap> {
    final EventLoggerJsInterface jsInterface;

    JsInterfaceTypeToken(EventLoggerJsInterface eventloggerjsinterface) {
        this.jsInterface = eventloggerjsinterface;
    }
}
