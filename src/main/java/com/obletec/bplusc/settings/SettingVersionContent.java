/*
 * Shows and edits one entry of SettingVersionContent.versionList, which OptionVersionType fills,
 * chosen by the "position" extra. onCreate builds four list rows in a fixed order: type, address,
 * DRM address and number. The type is shown as "true" for 0 and "false" for 1.
 * ContentItemClickListener writes each edit into that entry's ContentValues and into the row map
 * behind the SimpleAdapter, then sets modified. onKeyDown writes the edited entry to the
 * versiondata table once modified is set. versionList must be filled before this activity starts.
 */
package com.obletec.bplusc.settings;

import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SettingVersionContent extends CMActivity {

    /**
     * Row maps behind the SimpleAdapter, in the fixed order type, address, DRM address, number;
     * the listener's COLUMNS array is indexed by the same positions.
     */
    private List items;
    private HashMap item;
    private BlockListView contentListView;
    private AdapterView.OnItemClickListener itemClickListener = new ContentItemClickListener(this) ;
    /**
     * Filled by OptionVersionType with all versiondata rows before this screen starts; edits
     * change these ContentValues in place.
     */
    public static ArrayList versionList;
    /**
     * Index into versionList of the entry shown, taken from the "position" extra.
     */
    int position;
    View anchorView;
    /**
     * These views are set on each click so the dialog callback can read the typed text and show
     * the new value in the clicked row.
     */
    EditText editText;
    TextView titleText;
    TextView contentText;
    String typeValue;
    String addressValue;
    /**
     * Set by markModified after any edit and never cleared here, so once it is true every later
     * key down writes the row again.
     */
    boolean modified;

    static void markModified(SettingVersionContent content) {
        content.modified = true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_version_content);

        contentListView = (BlockListView) findViewById(R.id.version_list);
        // The launching intent must carry extras with "position"; getExtras() returns null when it
        // has none.
        position = getIntent().getExtras().getInt("position");
        items = new ArrayList();
        // type
        item = new HashMap();
        item.put("title", getString(R.string.server_type));
        // Type 0 shows as "true" and 1 as "false"; any other value leaves this row without a
        // "content" entry.
        if (((ContentValues) versionList.get(position)).getAsInteger("type").intValue() == 0) {
            item.put("content", String.valueOf(true));
        } else if (((ContentValues) versionList.get(position)).getAsInteger("type").intValue() == 1) {
            item.put("content", String.valueOf(false));
        }
        items.add(item);
        // address
        item = new HashMap();
        item.put("title", getString(R.string.server_add));
        // String.valueOf turns a missing column into the text "null".
        item.put("content", String.valueOf(((ContentValues) versionList.get(position)).getAsString("address")));
        items.add(item);
        // drmaddress
        item = new HashMap();
        item.put("title", getString(R.string.server_drm));
        item.put("content", String.valueOf(((ContentValues) versionList.get(position)).getAsString("drm_address")));
        items.add(item);
        // number
        item = new HashMap();
        item.put("title", getString(R.string.server_number));
        item.put("content", String.valueOf(((ContentValues) versionList.get(position)).getAsString("number")));
        items.add(item);
        // Binds "title" and "content" of each map to the two text views of a content_item row.
        SimpleAdapter adapter = new SimpleAdapter(this, items, R.layout.content_item,
                new String[] { "title", "content" }, new int[] { R.id.content_title,
                        R.id.content_message });
        contentListView.setAdapter(adapter);
        contentListView.setOnItemClickListener(itemClickListener);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Writes only for ACTION_DOWN and only after an edit; the key then goes on to the default
        // handling, so back leaves after saving.
        switch (event.getAction()) {
        case KeyEvent.ACTION_DOWN:
            if (modified){
            PaperDatabaseHelper dbHelper = new PaperDatabaseHelper(this);
            SQLiteDatabase db = dbHelper.getWritableDatabase();
                // Updates the versiondata row whose _id equals the list index, using every column
                // of the edited ContentValues.
                db.update("versiondata", (ContentValues)versionList.get(position),
                        "_id = ? ", new String[] { String.valueOf(position) });
            dbHelper.close();
            db.close();
            }
        }
        return super.onKeyDown(keyCode, event);
    }
  

    /**
     * Edits the clicked field of the version: the type flips between formal and test, the other
     * fields are typed in. A change marks the version modified; it is written when the screen is
     * left.
     */
    static class ContentItemClickListener implements AdapterView.OnItemClickListener {
        /**
         * Column for each list row, in the order onCreate builds them: row 1 edits address, row 2
         * drm_address and row 3 number; row 0 is handled on its own.
         */
        private static final String[] COLUMNS = { "type", "address", "drm_address", "number" };

        private final SettingVersionContent content;

        ContentItemClickListener(SettingVersionContent content) {
            this.content = content;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
            // This is the same object held in versionList, so the change reaches the database on
            // the next key down.
            final ContentValues values = (ContentValues) versionList.get(content.position);
            content.anchorView = view;
            content.titleText = (TextView) view.findViewById(R.id.content_title);
            content.contentText = (TextView) view.findViewById(R.id.content_message);
            if (position == 0) {
                // Flips the value: 0 becomes 1, shown as "false", and 1 (or any other value)
                // becomes 0, shown as "true".
                int type = values.getAsInteger("type").intValue() == 0 ? 1 : 0;
                values.put("type", type);
                content.typeValue = String.valueOf(type == 0);
                // Both the visible TextView and the backing map are updated, so the row keeps the
                // new value when the adapter draws it again.
                content.contentText.setText(content.typeValue);
                ((HashMap) content.items.get(position)).put("content", content.typeValue);
                markModified(content);
                return;
            }
            // A fresh single-line field is made on each click, preloaded with the column's current
            // value.
            content.editText = new EditText(content);
            content.editText.setSingleLine(true);
            content.editText.setText(values.getAsString(COLUMNS[position]));
            final ConfirmDialog dialog = new ConfirmDialog(content, 2);
            dialog.setTitleText(content.titleText.getText()).setCustomView(content.editText)
                    .setPositiveButton(R.string.button_confirm, new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The trimmed text replaces the column even when it is empty; Cancel
                            // leaves the entry and the row unchanged.
                            content.addressValue = content.editText.getText().toString().trim();
                            values.put(COLUMNS[position], content.addressValue);
                            content.contentText.setText(content.addressValue);
                            ((HashMap) content.items.get(position)).put("content", content.addressValue);
                            markModified(content);
                            dialog.dismiss();
                        }
                    }).setNegativeButton(R.string.button_cancel, null);
            dialog.show();
        }
    }
}
