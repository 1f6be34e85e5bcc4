/*
 * Lets the user pick the server version type from the type_item string array, with a radio-style
 * mark on the picked row. The starting pick comes from AppSettings, where -1 means nothing has
 * been picked. A click moves the mark, loads every versiondata row into
 * SettingVersionContent.versionList and opens that screen for the clicked index. The adapter and
 * the click listener share the activity's selectedIndex and adapter fields. The pick is written
 * back to AppSettings on key down.
 */
package com.obletec.bplusc.settings;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.reader.pdf.chapterlist.BlockListView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class OptionVersionType extends CMActivity {
    /**
     * One HashMap per entry of type_item, holding its name under the key "VersionType"; the
     * adapter reads rows from it by position.
     */
    private List versionTypes;
    private BlockListView versionListView;
    private HashMap typeItem;
    private String[] typeNames;
    /**
     * Built during field initialisation and tied to this activity; it reaches back through
     * selectedIndex, adapter and startActivity.
     */
    private AdapterView.OnItemClickListener itemClickListener = new VersionTypeClickListener(this);
    /**
     * Package-private so the click listener can call notifyDataSetChanged after moving the mark.
     */
    VersionTypeAdapter adapter;
    /**
     * Index of the checked row: written by the click listener, read by getView, and stored on key
     * down.
     */
    int selectedIndex;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.setting_version_content);
        AppSettings.init(this);
        // A stored -1 means no type was picked yet, so the first row is checked; a stored 2 checks
        // the third row.
        if (AppSettings.getVersionType() == -1) {
            selectedIndex = 0;
        } else {
            selectedIndex = AppSettings.getVersionType();
        }
        // The list has exactly one row per array entry, and the clicked row index is also used as
        // the index into the versiondata rows.
        typeNames=getResources().getStringArray(R.array.type_item);
        versionTypes = new ArrayList();
        for (int i = 0; i < typeNames.length; i++) {
            typeItem = new HashMap();
            typeItem.put("VersionType", typeNames[i]);
            versionTypes.add(typeItem);
        }

        versionListView = (BlockListView) findViewById(R.id.version_list);
        
        int[] viewIds = new int[] { R.id.version_type };
        // The key array names the map entry each row shows; only its first element is read.
        adapter = new VersionTypeAdapter(this,this,versionTypes,new String[]{"VersionType"});
        versionListView.setAdapter(adapter);
        versionListView.setOnItemClickListener(itemClickListener);

    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Runs for any key before the default handling, so pressing back stores the pick before
        // the activity finishes.
        AppSettings.setVersionType(selectedIndex);
        AppSettings.save();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * One row per server version: its name, and a check mark on the chosen one.
     */
    static class VersionTypeAdapter extends BaseAdapter {
        private final Context context;

        private final OptionVersionType owner;

        private final List items;

        private final String[] keys;

        VersionTypeAdapter(Context context, OptionVersionType owner, List items, String[] keys) {
            this.context = context;
            this.owner = owner;
            this.items = items;
            this.keys = keys;
        }

        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A recycled row still shows its former position's values, so both the name and the
            // mark are bound again every time.
            View row = convertView != null ? convertView
                    : LayoutInflater.from(context).inflate(R.layout.version_type_item, parent, false);
            ((TextView) row.findViewById(R.id.version_type)).setText(
                    String.valueOf(((HashMap) items.get(position)).get(keys[0])));
            ((ImageView) row.findViewById(R.id.version_type_check)).setImageResource(
                    position == owner.selectedIndex ? R.drawable.radiobutton_checked
                            : R.drawable.radiobutton_not_checked);
            return row;
        }
    }

    /**
     * Picks a server version and opens its fields (address...) for editing; the pick is saved when
     * the screen is left.
     */
    static class VersionTypeClickListener implements AdapterView.OnItemClickListener {
        private final OptionVersionType owner;

        VersionTypeClickListener(OptionVersionType owner) {
            this.owner = owner;
        }

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The index is set before notifying, so the redraw checks the clicked row.
            owner.selectedIndex = position;
            owner.adapter.notifyDataSetChanged();
            ArrayList rows = new ArrayList();
            PaperDatabaseHelper helper = new PaperDatabaseHelper(owner);
            try {
                SQLiteDatabase db = helper.getReadableDatabase();
                // Reads every column of every versiondata row in _id order, so list position i
                // picks the i-th row.
                Cursor c = db.query("versiondata", null, null, null, null, null, "_id");
                try {
                    while (c.moveToNext()) {
                        ContentValues row = new ContentValues();
                        // Each row gets its own ContentValues, so edits on the next screen change
                        // only that entry.
                        DatabaseUtils.cursorRowToContentValues(c, row);
                        rows.add(row);
                    }
                } finally {
                    // The inner finally closes the cursor and the outer one closes the helper,
                    // even if the query or a copy throws.
                    c.close();
                }
            } finally {
                helper.close();
            }
            // Handed over through a static field rather than the intent, so it must be set before
            // startActivity: the next screen's onCreate reads it at once.
            SettingVersionContent.versionList = rows;
            Intent intent = new Intent(owner, SettingVersionContent.class);
            intent.putExtra("position", position);
            owner.startActivity(intent);
        }
    }
}
