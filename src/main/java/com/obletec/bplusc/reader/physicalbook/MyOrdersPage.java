/*
 * Builds a vertical column of two tappable text rows; each starts OrderMore with its own orderType
 * extra. The constructor creates both rows before it calls updateUIResource, because that method
 * reads both row fields. Skin changes repaint the page background and both rows from
 * ThemeResources. The lifecycle and context-menu methods do nothing, since the page keeps no data
 * to load, save or restore.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.Context;
import android.content.Intent;
import android.view.ContextMenu;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.AbstractItemView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.melderio.client.R;

import java.util.HashMap;

/**
 * The paper book channel's order tab: the orders in trade and the completed orders, each opening
 * that list in OrderMore (orderType "1" and "3").
 */
public class MyOrdersPage extends AbstractItemView implements SkinUpdatable
{
    /**
     * Kept so updateUIResource can recolor this row after a skin change.
     */
    private final TextView tradingRow;

    private final TextView completedRow;

    public MyOrdersPage(Context context)
    {
        super(context, null);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        tradingRow = addRow(content, R.string.book_store_order_trading, "1");
        completedRow = addRow(content, R.string.book_store_order_completetrade, "3");
        // Added as the first child, filling the page in both directions.
        addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUIResource();
    }

    private TextView addRow(LinearLayout content, int textId, final String orderType)
    {
        // 12 dp in pixels: on a density 1.5 screen, 12 * 1.5 = 18 px; the cast drops any fraction.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        TextView row = new TextView(context);
        row.setText(textId);
        row.setPadding(pad, pad, pad, pad);
        row.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(context, OrderMore.class);
                // orderType is a final parameter, so each listener keeps its own row's value: "1"
                // for the trading row, "3" for the completed row.
                intent.putExtra("orderType", orderType);
                context.startActivity(intent);
            }
        });
        content.addView(row);
        return row;
    }

    @Override
    public void updateUIResource()
    {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        // Only the two rows are styled; the column behind them shows the page background.
        for (TextView row : new TextView[] { tradingRow, completedRow })
        {
            row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        }
    }

    /**
     * Returns false so the item is left for other handling; this page adds no menu items.
     */
    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    public void onDestroy()
    {
    }

    public void onPause()
    {
    }

    public void onResume()
    {
    }

    public void onStop()
    {
    }

    public void savePageVariables()
    {
    }

    public void setResumed(boolean resumed)
    {
    }

    public void updatePageVariables(HashMap navigationMap)
    {
    }
}
