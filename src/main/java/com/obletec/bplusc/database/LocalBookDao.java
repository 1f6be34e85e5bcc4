/*
 * Reads the last reading positions of the local shelf from table localbook. The constructor stores
 * the application context in a static field. The static query uses that field to open a helper of
 * its own, read each matching row into a LocalBookRecord and close the helper again.
 */
package com.obletec.bplusc.database;

import android.content.Context;
import android.database.Cursor;

import com.obletec.bplusc.database.model.LocalBookRecord;

import java.util.ArrayList;
import java.util.List;

/**
 * The files on the local shelf (table localbook of the reader database) as the readers look them
 * up. An instance must have been made once before the static query.
 */
public class LocalBookDao {

    private static Context appContext;

    public LocalBookDao(Context context) {
        appContext = context.getApplicationContext();
    }

    /** The records matching a selection on table localbook. */
    public static List query(String selection) {
        List<LocalBookRecord> out = new ArrayList<LocalBookRecord>();
        PaperDatabaseHelper helper = new PaperDatabaseHelper(appContext);
        try {
            // selection is raw SQL with no bound arguments, and null selects every row. The column
            // indexes 0 to 2 read below follow this projection's order.
            Cursor c = helper.getReadableDatabase().query("localbook", new String[] { "path", "readPosition", "downloadPath" },
                    selection, null, null, null, null);
            try {
                while (c.moveToNext()) {
                    LocalBookRecord r = new LocalBookRecord();
                    r.path = c.getString(0);
                    r.readPosition = c.getInt(1);
                    r.downloadPath = c.getString(2);
                    out.add(r);
                }
            } finally {
                c.close();
            }
        } finally {
            // Made and closed on every call, so no database stays open between queries; a
            // selection that matches nothing gives an empty list.
            helper.close();
        }
        return out;
    }
}
