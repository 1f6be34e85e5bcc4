/*
 * Feeds a list from a raw list of maps and builds a new row on every getView call instead of
 * reusing convertView. Each row stacks the chapter name, an optional quoted text and the time. The
 * colours come from ThemeResources at build time, so rebuilt rows follow the current skin. setData
 * and clear only swap the backing list; nothing here calls notifyDataSetChanged.
 */
package com.obletec.bplusc.reader.chapterlist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.Map;

/**
 * The bookmarks of the chapter panel: one row per bookmark (a map with chapterName, content and
 * time, as RecentReadList reads them).
 */
public class ChapterAdapter extends BaseAdapter
{
    private final Context context;

    private ArrayList data;

    private final String contentType;

    public ChapterAdapter(Context context, ArrayList data, String contentType)
    {
        this.context = context;
        // A null list becomes empty, so getCount returns 0 and the list shows no rows.
        this.data = data != null ? data : new ArrayList();
        this.contentType = contentType;
    }

    public final void setData(ArrayList data)
    {
        this.data = data != null ? data : new ArrayList();
    }

    public final void clear()
    {
        // Clearing swaps in a new empty list instead of emptying the old one, so a list the caller
        // passed in keeps its items.
        data = new ArrayList();
    }

    @Override
    public int getCount()
    {
        return data.size();
    }

    @Override
    public Object getItem(int position)
    {
        return data.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        // The position doubles as the id, so ids do not stay with an entry across setData.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        // Every entry must be a Map whose values are Strings; the casts below throw
        // ClassCastException otherwise.
        Map item = (Map) data.get(position);
        LinearLayout row = new LinearLayout(context);
        row.setOrientation(LinearLayout.VERTICAL);
        // The padding is 10 dp, which comes to 20 pixels on each side on a density-2 screen.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        row.setPadding(pad, pad, pad, pad);
        TextView title = new TextView(context);
        title.setText((String) item.get("chapterName"));
        title.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
        row.addView(title);
        // an audio book's bookmark is a place in time, no text is quoted
        Object content = item.get("content");
        // The quote row is left out when the map has no content, as well as for content type "5".
        if (content != null && !"5".equals(contentType))
        {
            TextView quote = new TextView(context);
            quote.setText((String) content);
            quote.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
            row.addView(quote);
        }
        TextView time = new TextView(context);
        time.setText((String) item.get("time"));
        time.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
        row.addView(time);
        return row;
    }
}
