/*
 * Lists the reading history from the recentlyread table, newest first, with two lines per row.
 * Each onResume reads the table again into records, the adapter's backing list, and notifies the
 * adapter. RecordClickListener picks a reader class from the row's content_type and starts it with
 * the row's ids and name. The read is a local query made at once, so the loading overlay is hidden
 * right after it.
 */
package com.obletec.bplusc.reader.recentlyread;

import android.content.Intent;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.obletec.bplusc.database.PaperDatabaseHelper;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.BaseMainPage;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * 阅读记录页：阅读器与下载记下的阅读历史（表 recentlyread，见 RecentlyReadHelper.addRecord），
 * 最近的在前，一条一行（书名、章节）。点一条用它的阅读器打开（2 漫画、3 杂志、5 听书，其余图书）。
 */
public class RecentlyReadPage extends BaseMainPage
{
    /**
     * Column names of the table, bound to text1 and text2.
     */
    private static final String[] KEYS = { "content_name", "chapter_name" };

    private final ListView listView;

    /**
     * One map per table row, keyed by column name. The adapter shows this list, so list view
     * positions index it directly.
     */
    private final ArrayList<HashMap<String, String>> records = new ArrayList<HashMap<String, String>>();

    public RecentlyReadPage(RecentlyReadMoreActivity activity)
    {
        super(activity, activity);
        listView = new ListView(activity);
        TextView emptyView = new TextView(activity);
        emptyView.setText(R.string.myspace_recently_read_empty);
        emptyView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        emptyView.setPadding(16, 16, 16, 16);
        addView(listView);
        addView(emptyView);
        // The list view shows emptyView whenever records is empty.
        listView.setEmptyView(emptyView);
        listView.setAdapter(new SimpleAdapter(activity, records, android.R.layout.simple_list_item_2, KEYS,
                new int[] { android.R.id.text1, android.R.id.text2 }));
        listView.setOnItemClickListener(new RecordClickListener(this));
    }

    @Override
    public boolean handleResult(int result)
    {
        return false;
    }

    /** Reads the history again. */
    @Override
    public void sendRequest()
    {
        // Cleared first, so each read replaces the list instead of adding to it.
        records.clear();
        PaperDatabaseHelper helper = new PaperDatabaseHelper(getContext());
        try
        {
            // Reads all columns with no filter, ordered by the time column descending, so the row
            // addRecord wrote last comes first.
            Cursor cursor = helper.getReadableDatabase().query("recentlyread", null, null, null, null, null, "time DESC");
            try
            {
                while (cursor.moveToNext())
                {
                    HashMap<String, String> record = new HashMap<String, String>();
                    for (String column : cursor.getColumnNames())
                    {
                        // Every column is read as a string, so content_type reaches the click
                        // listener as text such as "2".
                        record.put(column, cursor.getString(cursor.getColumnIndex(column)));
                    }
                    records.add(record);
                }
            }
            finally
            {
                // The cursor and the helper are each closed in a finally block, the cursor first,
                // so an exception still closes both.
                cursor.close();
            }
        }
        finally
        {
            helper.close();
        }
        ((SimpleAdapter) listView.getAdapter()).notifyDataSetChanged();
    }

    @Override
    public void refresh()
    {
        sendRequest();
    }

    /**
     * The history is read again each time the page shows, as reading adds to it; it is read at
     * once, so the host's loading overlay goes.
     */
    @Override
    public void onResume()
    {
        super.onResume();
        sendRequest();
        hideCancelView();
    }

    /** The page has no level of its own to go back to: the screen closes. */
    public void goBack()
    {
        // Closes the hosting activity.
        mParent.finish();
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
        // Drops the rows held in memory; the table is left as it is.
        records.clear();
    }

    /** Opens a record's content in the reader of its type. */
    static final class RecordClickListener implements AdapterView.OnItemClickListener
    {
        private final RecentlyReadPage page;

        RecordClickListener(RecentlyReadPage page)
        {
            this.page = page;
        }

        @Override
        public void onItemClick(AdapterView parent, View view, int position, long id)
        {
            HashMap<String, String> record = page.records.get(position);
            String type = record.get("content_type");
            String reader;
            // content_type picks the reader: "2" gives ComicReader, "3" MagazineReader, "5"
            // ListeningBookActivity, and anything else, including null, gives BookReader. For
            // example, a row with content_type "5" opens ListeningBookActivity.
            if ("2".equals(type))
            {
                reader = "com.obletec.bplusc.reader.comic.ComicReader";
            }
            else if ("3".equals(type))
            {
                reader = "com.obletec.bplusc.reader.mag.MagazineReader";
            }
            else if ("5".equals(type))
            {
                reader = "com.obletec.bplusc.reader.listeningbook.ListeningBookActivity";
            }
            else
            {
                reader = "com.obletec.bplusc.reader.book.BookReader";
            }
            Intent intent = new Intent();
            // The reader classes are named by string, so a renamed or moved reader is not caught
            // at compile time.
            intent.setClassName(page.mParent, reader);
            intent.putExtra("CONTENT_ID_TAG", record.get("content_id"));
            intent.putExtra("CHAPTER_ID_TAG", record.get("chapter_id"));
            intent.putExtra("BOOKNAME_TAG", record.get("content_name"));
            // The raw type string is passed on too, so the reader gets the same value that chose
            // it.
            intent.putExtra("CONTENT_TYPE_TAG", type);
            page.mParent.startActivity(intent);
        }
    }
}
