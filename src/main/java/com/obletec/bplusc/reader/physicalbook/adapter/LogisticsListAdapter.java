/*
 * Wraps a list of LogisticsData.Record in an ArrayAdapter whose rows are TextViews showing each
 * record's time and info through a format string. Each row is colored from ThemeResources whenever
 * it is bound, and only listAdapter is exposed.
 */
package com.obletec.bplusc.reader.physicalbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obletec.bplusc.reader.physicalbook.data.LogisticsData;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The delivery records of an order, one row each (time and what happened). The screen puts the
 * rows of listAdapter into its own layout.
 */
public class LogisticsListAdapter
{
    public final ListAdapter listAdapter;

    public LogisticsListAdapter(final Context context, ArrayList list)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        // Resource 0 is passed because this getView inflates order_list_item itself, bypassing the
        // ArrayAdapter's own row creation.
        listAdapter = new ArrayAdapter<LogisticsData.Record>(context, 0, list)
        {
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                // A recycled row is reused as it is; the layout's root must be a TextView or the
                // cast fails.
                TextView row = (TextView) (convertView != null ? convertView
                        : inflater.inflate(R.layout.order_list_item, parent, false));
                LogisticsData.Record record = getItem(position);
                row.setText(context.getString(R.string.shop_logistics_line, record.time, record.info));
                // The color is set again on every bind, so recycled rows follow the current skin.
                row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
                return row;
            }
        };
    }
}
