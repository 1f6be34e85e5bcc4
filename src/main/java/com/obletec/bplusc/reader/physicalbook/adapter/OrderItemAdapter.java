/*
 * Exposes a BaseAdapter over a raw list of OrderBook objects. getCount treats a null list as
 * empty. Each row, inflated from order_item, shows the book's name in black and, in gray, the
 * formatted price, the unit text and "× count".
 */
package com.obletec.bplusc.reader.physicalbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import com.obletec.bplusc.presenter.entity.OrderBook;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The books of an order (OrderBook), one row each with name, unit price and count. The screens
 * put the rows of listAdapter into their own layout.
 */
public class OrderItemAdapter
{
    public final ListAdapter listAdapter;

    /** The rows of an order's details. */
    public OrderItemAdapter(Context context, ArrayList list, byte kind)
    {
        this(context, list);
    }

    /** The rows of an order being confirmed. */
    public OrderItemAdapter(final Context context, final ArrayList list)
    {
        final LayoutInflater inflater = LayoutInflater.from(context);
        listAdapter = new BaseAdapter()
        {
            @Override
            public int getCount()
            {
                // A null list gives zero rows, so a list view asks for none.
                return list == null ? 0 : list.size();
            }

            @Override
            public Object getItem(int position)
            {
                return list.get(position);
            }

            @Override
            public long getItemId(int position)
            {
                // The position is the id, so ids follow order in the list rather than the book.
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                View row = convertView != null ? convertView : inflater.inflate(R.layout.order_item, parent, false);
                OrderBook book = (OrderBook) list.get(position);
                TextView name = (TextView) row.findViewById(R.id.order_item_name);
                name.setText(book.name);
                // Colors are set again on every bind, so recycled rows follow the current skin.
                name.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
                TextView detail = (TextView) row.findViewById(R.id.order_item_detail);
                // The price goes through UrlChecker.formatPrice, then the unit string, then " × "
                // and the count; a count of 2 ends the text with " × 2".
                detail.setText(UrlChecker.formatPrice(book.price) + context.getString(R.string.paperbookprice_units_price)
                        + " × " + book.count);
                detail.setTextColor(ThemeResources.getColor(R.color.Unite_Gray_Text));
                return row;
            }
        };
    }
}
