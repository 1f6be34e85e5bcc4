/*
 * Empties table document through a short-lived helper and does nothing while ChannelConfig has no
 * context.
 */
package com.obletec.bplusc.database;

import com.obletec.bplusc.httpservice.config.ChannelConfig;

/**
 * The documents kept from server replies (table document of the reader database); dropped when
 * the app closes.
 */
public final class DatabaseCache {

    private DatabaseCache() {
    }

    public static void clear() {
        if (ChannelConfig.getContext() == null) {
            return;
        }
        PaperDatabaseHelper helper = new PaperDatabaseHelper(ChannelConfig.getContext());
        try {
            helper.getWritableDatabase().delete("document", null, null);
        } finally {
            // Closed in finally so the helper is released even when the delete throws.
            helper.close();
        }
    }
}
