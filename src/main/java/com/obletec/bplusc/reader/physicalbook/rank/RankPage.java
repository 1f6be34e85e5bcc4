/*
 * Shows a channel's ranks as a scrolling column of tappable rows below a status hint. onResume
 * calls loadRanks until one load succeeds. The reply is delivered to RankChannelHandler on the
 * main looper, which passes its status and tree to showRanks. showRanks rebuilds both the rows on
 * screen and the rows list that updateUIResource repaints, and each row opens RankMore for its
 * rank. onDestroy drops any replies still pending.
 */
package com.obletec.bplusc.reader.physicalbook.rank;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.presenter.ChannelRequest;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.AbstractItemView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.ErrorMessages;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The paper book channel's rank tab: the ranks the channel offers (its rank entries and rank
 * groups); a tap opens that rank in RankMore.
 */
public class RankPage extends AbstractItemView implements SkinUpdatable
{
    /**
     * Read from the navigation map's CHANNEL_NAVIGATION_VIEW entry. It is sent as the request's
     * channelID and passed on to RankMore as tab_type.
     */
    private final String channelId;

    private final LinearLayout rankLayout;

    private final TextView hintView;

    /**
     * The rows currently shown, kept so updateUIResource can repaint them when the skin changes.
     */
    private final ArrayList<TextView> rows = new ArrayList<TextView>();

    /**
     * Set only when a reply succeeds, so a failed load is tried again on the next onResume.
     */
    private boolean loaded = false;

    private final Handler handler = new RankChannelHandler(this);

    public RankPage(Context context, HashMap navigationMap)
    {
        super(context, null);
        channelId = (String) navigationMap.get("CHANNEL_NAVIGATION_VIEW");
        ScrollView scrollView = new ScrollView(context);
        LinearLayout content = new LinearLayout(context);
        content.setOrientation(LinearLayout.VERTICAL);
        hintView = new TextView(context);
        hintView.setGravity(Gravity.CENTER);
        // The hint sits above the rank rows in the same scrolled column and spans its full width,
        // so it can show loading, error or empty text in place.
        content.addView(hintView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        rankLayout = new LinearLayout(context);
        rankLayout.setOrientation(LinearLayout.VERTICAL);
        content.addView(rankLayout);
        scrollView.addView(content);
        addView(scrollView, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateUIResource();
    }

    final void loadRanks()
    {
        hintView.setText(R.string.shop_loading);
        hintView.setVisibility(View.VISIBLE);
        Bundle bundle = new Bundle();
        bundle.putString("channelID", channelId);
        // The reply arrives later through handler; until then only the loading hint is shown.
        new ChannelRequest(context, handler).sendRequest(bundle);
    }

    final void showRanks(String status, ResponseTree tree)
    {
        // Old rows are removed before the status check, so an error reply also clears any earlier
        // list.
        rankLayout.removeAllViews();
        rows.clear();
        if (!"0".equals(status))
        {
            // Any status other than "0" shows its error message and leaves loaded false.
            hintView.setText(ErrorMessages.getMessage(status));
            return;
        }
        loaded = true;
        ArrayList<ResponseNode> ranks = new ArrayList<ResponseNode>();
        // Rank entries come first, and only those whose type is "1"; every rank group is then
        // appended. For example, entries of type 1, 2 and 1 plus two groups give four rows, in
        // that order.
        for (ResponseNode entry : ResponseValues.nodes(tree, "RankEntryList.RankEntry"))
        {
            if ("1".equals(ResponseValues.value(entry, "type")))
            {
                ranks.add(entry);
            }
        }
        ranks.addAll(ResponseValues.nodes(tree, "RankGroupList.RankGroup"));
        int pad = (int) (10 * getResources().getDisplayMetrics().density);
        for (ResponseNode rank : ranks)
        {
            // id and name are final so the click listener below captures each row's own values.
            final String id = ResponseValues.value(rank, "id");
            final String name = ResponseValues.value(rank, "name");
            TextView row = new TextView(context);
            row.setText(name);
            row.setPadding(pad, pad, pad, pad);
            row.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    Intent intent = new Intent(context, RankMore.class);
                    intent.putExtra("catalogId", id);
                    intent.putExtra("tab_type", channelId);
                    intent.putExtra("blockName", name);
                    context.startActivity(intent);
                }
            });
            rankLayout.addView(row);
            rows.add(row);
        }
        // The hint gets the empty text but is shown only when no rank was found; otherwise it is
        // hidden.
        hintView.setText(R.string.shop_catalog_empty);
        hintView.setVisibility(ranks.isEmpty() ? View.VISIBLE : View.GONE);
        // Repaints so the new rows get the current theme colors.
        updateUIResource();
    }

    @Override
    public void updateUIResource()
    {
        setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
        hintView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
        for (TextView row : rows)
        {
            row.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            row.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.list_item_bg));
        }
    }

    public boolean onContextItemSelected(MenuItem item)
    {
        return false;
    }

    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo)
    {
    }

    public void onDestroy()
    {
        // Drops pending replies, so showRanks is not called after the page is destroyed.
        handler.removeCallbacksAndMessages(null);
    }

    public void onPause()
    {
    }

    public void onResume()
    {
        if (!loaded)
        {
            loadRanks();
        }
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

    /**
     * Brings the channel's ranks to the page.
     */
    static final class RankChannelHandler extends Handler
    {
        private final RankPage page;

        RankChannelHandler(RankPage page)
        {
            // Bound to the main looper, so showRanks touches the views on the UI thread, whichever
            // thread sends the reply.
            super(Looper.getMainLooper());
            this.page = page;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Messages with any other code are ignored.
            if (msg.what == ChannelRequest.REQUEST_CODE)
            {
                page.showRanks(msg.getData().getString("status"), (ResponseTree) msg.obj);
            }
        }
    }
}
