/*
 * Lays out a block as an optional title over a list or grid that is measured to the height of all
 * its rows. RowAdapter builds each row from two text views. Subclasses decide the text through
 * text(), which returns the title and the detail line. The items list is held, not copied: a
 * caller changes it and then calls showItems or updateItems so the adapter reads it again. Each
 * row carries its item as a tag, so one shared click listener can tell which item was tapped.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.MoreActionView.ContentItem;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * Common body of the block views of a block page (MoreActionView): the block's title and its
 * items in a list (or a grid) that shows every row, since the page itself scrolls. Each row shows
 * what text() gives for its item and carries the item as its tag for the click listener.
 */
public abstract class ItemListBlockView extends BlockView {

    /**
     * The caller's own list; it may be null, which shows no rows, and its elements must be
     * ContentItem.
     */
    protected final ArrayList items;

    /**
     * A FullGridView when more than one column is asked for, otherwise a FullListView.
     */
    protected final AbsListView listView;

    private final View.OnClickListener clickListener;

    protected ItemListBlockView(Context context, String title, ArrayList items, int columns,
            View.OnClickListener clickListener, AbsListView.OnScrollListener scrollListener) {
        super(context);
        this.items = items;
        this.clickListener = clickListener;
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.VERTICAL);
        // A null or empty title adds no title view at all.
        if (title != null && title.length() > 0) {
            TextView titleView = new TextView(context);
            titleView.setText(title);
            titleView.setPadding(dp(12), dp(8), dp(12), dp(8));
            titleView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            layout.addView(titleView);
        }
        // Any count of 1 or less, including 0 or negative, gives the single-column list.
        if (columns > 1) {
            GridView grid = new FullGridView(context);
            grid.setNumColumns(columns);
            listView = grid;
        } else {
            listView = new FullListView(context);
        }
        // The adapter reads items on every call, so later changes show once it is notified.
        adapter = new RowAdapter();
        listView.setAdapter(adapter);
        if (scrollListener != null) {
            listView.setOnScrollListener(scrollListener);
        }
        // Wrap-content height works with the FullListView and FullGridView measuring, so the whole
        // list takes part in the page's own scrolling.
        layout.addView(listView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        view = layout;
    }

    /** The two lines a row shows: a title and a detail line (either may be null). */
    protected abstract String[] text(ContentItem item);

    /** Shows the items as the list now holds them. */
    public void showItems() {
        // Both this and updateItems only notify the adapter; either one redraws the rows from the
        // current list.
        adapter.notifyDataSetChanged();
    }

    /** Shows the items again after the list was refilled. */
    public void updateItems() {
        adapter.notifyDataSetChanged();
    }

    private int dp(int value) {
        // Converts dp to pixels and cuts the result to an int, e.g. 12 dp at density 2.0 gives 24.
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                context.getResources().getDisplayMetrics());
    }

    /**
     * Joins with two spaces and skips a null side: ("A", "B") gives "A  B", (null, "B") gives "B",
     * and both null give null.
     */
    protected static String join(String first, String second) {
        if (first == null) {
            return second;
        }
        return second == null ? first : first + "  " + second;
    }

    private final class RowAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            // A null list counts as empty, so the view shows no rows instead of throwing.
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
            // Rows built below are always a LinearLayout with two TextViews, which makes the
            // recycled cast and the children at 0 and 1 hold.
            LinearLayout row = (LinearLayout) convertView;
            if (row == null) {
                row = new LinearLayout(parent.getContext());
                row.setOrientation(LinearLayout.VERTICAL);
                row.setPadding(dp(12), dp(8), dp(12), dp(8));
                TextView first = new TextView(parent.getContext());
                first.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
                TextView second = new TextView(parent.getContext());
                second.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                row.addView(first);
                row.addView(second);
            }
            // A list element that is not a ContentItem throws ClassCastException here.
            ContentItem item = (ContentItem) items.get(position);
            String[] lines = text(item);
            TextView first = (TextView) row.getChildAt(0);
            TextView second = (TextView) row.getChildAt(1);
            first.setText(lines[0]);
            first.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            second.setText(lines[1]);
            // Visibility is set both ways because rows are reused, and a row hidden for one item
            // must show again for the next.
            second.setVisibility(lines[1] == null ? View.GONE : View.VISIBLE);
            second.setTextColor(ThemeResources.getColor(R.color.reader_base_dialog_text));
            // The tag is replaced on each bind, so a reused row always reports its current item.
            row.setTag(item);
            if (clickListener != null) {
                row.setOnClickListener(clickListener);
            }
            return row;
        }
    }

    /** A list as tall as all its rows. */
    private static final class FullListView extends ListView {
        FullListView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // An AT_MOST spec with a huge size lets the list measure every row. Shifting by 2
            // keeps the size inside the bits a MeasureSpec leaves for size, since the top two bits
            // hold the mode.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }

    /** A grid as tall as all its rows. */
    private static final class FullGridView extends GridView {
        FullGridView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The same measuring as FullListView, so the grid grows to all of its rows.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
        }
    }
}
