/*
 * Part of the content server stand-in (see ContentServer): starts it for the app under test.
 */
package contentserver;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.PaperDatabaseHelper;

/**
 * Starts a content server on 127.0.0.1 and points the app's server-address setting at it: the
 * address of the versiondata row the server version setting picks (row 0 when unset).
 */
public final class LocalServer {

    private LocalServer() {
    }

    public static ContentServer start(Context context) throws Exception {
        ContentServer server = ContentServer.start();
        AppSettings.init(context);
        int row = Math.max(0, AppSettings.getVersionType());
        PaperDatabaseHelper helper = new PaperDatabaseHelper(context);
        try {
            SQLiteDatabase db = helper.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put("address", server.getAddress());
            db.update("versiondata", values, "_id = ?", new String[] { String.valueOf(row) });
        } finally {
            helper.close();
        }
        return server;
    }
}
