/*
 * Measures every row the adapter produces and sets the list's layout height to their total plus
 * the dividers between them. This lets a list inside a scrolling parent show all rows without
 * scrolling itself.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Lets a list that sits inside a scrolling screen show all its rows: its height becomes the sum
 * of its rows' heights and dividers.
 */
public final class ListViewHelper
{
    private ListViewHelper()
    {
    }

    public static void adjustHeight(ListView listView)
    {
        ListAdapter adapter = listView.getAdapter();
        if (adapter == null)
        {
            // Without an adapter there is nothing to measure, and the height is left as it was.
            return;
        }
        // Before layout the list's width is 0, so the screen width is used as the limit. Rows may
        // be narrower than the limit (AT_MOST), but not wider.
        int width = View.MeasureSpec.makeMeasureSpec(listView.getWidth() > 0 ? listView.getWidth()
                : listView.getResources().getDisplayMetrics().widthPixels, View.MeasureSpec.AT_MOST);
        int height = 0;
        for (int i = 0; i < adapter.getCount(); i++)
        {
            // A null convertView makes the adapter build a new row for every position, so none of
            // the rows on screen is reused here.
            View row = adapter.getView(i, null, listView);
            // An UNSPECIFIED height lets each row take the height its content asks for.
            row.measure(width, View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            height += row.getMeasuredHeight();
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        if (params == null)
        {
            // A list not yet added to a parent has no params, so new ones that fill the parent's
            // width are made.
            params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0);
        }
        // Example: rows of 40, 50 and 40 px with 2 px dividers give 130 + 2 * 2 = 134. An empty
        // adapter gives 0, since max(0, -1) is 0.
        params.height = height + listView.getDividerHeight() * Math.max(0, adapter.getCount() - 1);
        listView.setLayoutParams(params);
    }
}
