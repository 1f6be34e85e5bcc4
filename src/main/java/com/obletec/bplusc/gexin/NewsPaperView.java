/*
 * A ListView built in code over a list of GexinItems. Each row shows the title and summary, drawn
 * in a dimmer colour once read. Tapping a row starts CommonWebPage with the notice and its Url,
 * marks the in-memory item read, and refreshes the adapter so the row dims at once. release
 * detaches the adapter and drops the list.
 */
package com.obletec.bplusc.gexin;

import android.content.Context;
import android.content.Intent;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.web.CommonWebPage;
import com.melderio.client.R;

import java.util.List;

/**
 * The list of pushed notices (title and summary each, read ones dimmed); a tap opens the notice's
 * page, which marks it read.
 */
public class NewsPaperView extends ListView {

    /**
     * Raw list whose elements are cast to GexinItem; the adapter's getCount treats null as empty
     * after release.
     */
    private List items;

    public NewsPaperView(Context context, List items) {
        super(context);
        this.items = items;
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        setAdapter(new NoticeAdapter());
        setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                GexinItem item = (GexinItem) NewsPaperView.this.items.get(position);
                // No FLAG_ACTIVITY_NEW_TASK is added, so the view's context must be an Activity
                // for startActivity to work.
                Intent intent = new Intent(getContext(), CommonWebPage.class);
                intent.putExtra("URL", item.url);
                intent.putExtra("isFromNotice", true);
                intent.putExtra("GexinItemData", item);
                getContext().startActivity(intent);
                // Only the in-memory item is flagged here; notifyDataSetChanged then redraws the
                // row in the read colour.
                item.read = true;
                ((BaseAdapter) getAdapter()).notifyDataSetChanged();
            }
        });
    }

    public void release() {
        // The adapter is dropped before the list, so no redraw uses the cleared items.
        setAdapter(null);
        items = null;
    }

    final class NoticeAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return items == null ? 0 : items.size();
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
            GexinItem item = (GexinItem) items.get(position);
            // A new row is built on every call and convertView is never reused.
            LinearLayout row = new LinearLayout(getContext());
            row.setOrientation(LinearLayout.VERTICAL);
            // 12 dp in pixels for the current density, for example 24 px at density 2.0.
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    getResources().getDisplayMetrics());
            row.setPadding(padding, padding, padding, padding);
            TextView title = new TextView(getContext());
            title.setText(item.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
            TextView summary = new TextView(getContext());
            summary.setText(item.summary);
            // Title and summary share one colour, chosen by the read flag.
            int color = ThemeResources.getColor(item.read ? R.color.setting_page_textview_color
                    : R.color.Unite_Black_Text);
            title.setTextColor(color);
            summary.setTextColor(color);
            row.addView(title);
            row.addView(summary);
            return row;
        }
    }
}
