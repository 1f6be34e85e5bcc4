/*
 * Checks the contact picker against a small contacts provider registered under
 * ContactsContract.AUTHORITY. The picker loads on its own thread, filters by a typed search,
 * enables confirm once a row is picked, and returns the name and number to its caller.
 */
package com.obletec.bplusc.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.melderio.client.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class PickContactsNew20Test {

    /** The device's contacts: phone rows of ContactsContract.Data, queried with the caller's SQL. */
    public static class Contacts extends ContentProvider {
        /**
         * An in-memory database, created anew in each onCreate, so every run starts with the same
         * three rows.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // data1 holds either a phone number or an email address, and mimetype tells which kind
            // the row is.
            db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, data1 TEXT, display_name TEXT, mimetype TEXT)");
            add("Zhang Wei", "13900001111", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            add("Li Na", "13700002222", ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE);
            // Li Na also has an email row, so a picker that did not filter on the phone mimetype
            // would list three rows instead of two.
            add("Li Na", "li.na@example.org", ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE);
            return true;
        }

        private void add(String name, String data, String type) {
            ContentValues v = new ContentValues();
            v.put("display_name", name);
            v.put("data1", data);
            v.put("mimetype", type);
            db.insert("data", null, v);
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
            // The caller's projection, selection and arguments go to SQLite unchanged. COLLATE
            // LOCALIZED is removed so plain SQLite is not asked for that Android collation. A sort
            // order must be passed, since null would throw here.
            return db.query("data", projection, selection, args, null, null, sortOrder.replace("COLLATE LOCALIZED", ""));
        }

        @Override
        public String getType(Uri uri) {
            // The other provider operations are inert: they return no type, no inserted row, and
            // nothing deleted or updated.
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    private static void waitForLoad(PickContactsNew20 picker) throws InterruptedException {
        // Waits up to 5 seconds for the picker's load thread, then idles the main looper so the
        // results it posted reach the list. A search replaces loadThread, so call this again after
        // each change.
        picker.loadThread.join(5000);
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void searchedContactPickedFromTheProviderIsReturnedToTheWebPage() throws Exception {
        // Registered before the activity is built, so its first query reaches this provider.
        Robolectric.setupContentProvider(Contacts.class, ContactsContract.AUTHORITY);
        // JSWebView.startContact: for result, request code 2 on this platform
        ActivityController<PickContactsNew20> controller = Robolectric.buildActivity(PickContactsNew20.class,
                new Intent(RuntimeEnvironment.getApplication(), PickContactsNew20.class)).setup();
        PickContactsNew20 picker = controller.get();
        waitForLoad(picker);
        ListView list = picker.getListView();
        // phone rows only, by name
        assertEquals(2, list.getAdapter().getCount());
        assertFalse(picker.confirmButton.isEnabled());

        // 3700 occurs only in Li Na's phone number 13700002222, so the search leaves one row.
        picker.searchBox.setText("3700");
        waitForLoad(picker);
        assertEquals(1, list.getAdapter().getCount());

        // The row view is taken from the adapter, so the click handler receives a real item view.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.confirmButton.isEnabled());
        picker.confirmButton.performClick();

        assertTrue(picker.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
        Intent result = shadowOf(picker).getResultIntent();
        // the keys the web pages read back (SimpleWebPage.onActivityResult)
        assertEquals("Li Na", result.getStringExtra("PICKER_CONTACT_NAME"));
        assertEquals("13700002222", result.getStringExtra("PICKER_CONTACT_NUMBER"));
    }
}
