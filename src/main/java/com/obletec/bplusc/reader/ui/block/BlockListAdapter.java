package com.obletec.bplusc.reader.ui.block;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obletec.bplusc.view.BlockView;

import java.util.ArrayList;

/**
 * A list of block views, one row per block; addBlocks() appends a page's blocks (as BlockListBuilder
 * builds them), clear() empties it when its page closes.
 */
public class BlockListAdapter extends BaseAdapter
{
    private final ArrayList blocks = new ArrayList();

    public void addBlocks(ArrayList list)
    {
        blocks.addAll(list);
        notifyDataSetChanged();
    }

    public void clear()
    {
        blocks.clear();
        notifyDataSetChanged();
    }

    @Override
    public int getCount()
    {
        return blocks.size();
    }

    @Override
    public Object getItem(int position)
    {
        return blocks.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        return ((BlockView) blocks.get(position)).getView();
    }
}
