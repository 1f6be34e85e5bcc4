/*
 * Calls the static release of the download, then the favorite, database class.
 */
package com.obletec.bplusc.database;

/**
 * Closes the reader database's shared connections when the app closes.
 */
public final class DatabaseManager {

    private DatabaseManager() {
    }

    public static void closeAll() {
        DownloadDatabase.release();
        FavoriteDatabase.release();
    }
}
