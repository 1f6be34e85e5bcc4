/*
 * Builds a vertical list of channel rows from three parallel string arrays and tracks which
 * channel is current. The constructor makes one clickable row per tag, and each row carries its
 * tag. A click sets the current channel, which repaints the highlight, and then tells the
 * navigation listener. getChannelUrl looks up a tag's address in the urls array at the same index.
 * After release drops the listener and the rows, repaints touch no rows.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * The channel list of the main shell (arrays reader_shell_channel_tags / _names, index for
 * index). Picking a channel tells the navigation listener its tag; the current channel is drawn
 * highlighted and is this view's selected tab.
 */
public class ChannelNavigationView extends LinearLayout implements Selectable, SkinUpdatable {

    private NavigationListener navigationListener;

    private String currentChannel;

    /**
     * Rows are kept in array order; updateUIResource walks them to repaint the highlight.
     */
    private final ArrayList<TextView> items = new ArrayList<TextView>();

    private final String[] tags;

    private final String[] urls;

    public ChannelNavigationView(Context context) {
        super(context);
        setOrientation(VERTICAL);
        tags = getResources().getStringArray(R.array.reader_shell_channel_tags);
        urls = getResources().getStringArray(R.array.reader_shell_channel_urls);
        String[] names = getResources().getStringArray(R.array.reader_shell_channel_names);
        // Converts a row height of 52dp to pixels, for example 104px at density 2.0. Half of it,
        // 52px at that density, becomes the text's left padding.
        int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 52,
                getResources().getDisplayMetrics());
        // The loop stops at the shorter of tags and names, so a tag without a name gets no row.
        for (int i = 0; i < tags.length && i < names.length; i++) {
            TextView item = new TextView(context);
            item.setText(names[i]);
            item.setTag(tags[i]);
            item.setGravity(Gravity.CENTER_VERTICAL);
            item.setPadding(height / 2, 0, 0, 0);
            item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
            item.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    String tag = (String) v.getTag();
                    // The highlight moves before the listener runs, so getCurrentChannel already
                    // returns the tag when the listener is called.
                    setCurrentChannel(tag);
                    if (navigationListener != null) {
                        navigationListener.onNavigationSelected(ChannelNavigationView.this, tag);
                    }
                }
            });
            items.add(item);
            addView(item, new LayoutParams(LayoutParams.MATCH_PARENT, height));
        }
        updateUIResource();
    }

    public final void setNavigationListener(NavigationListener listener) {
        navigationListener = listener;
    }

    /** The tag of the channel shown, or null before the first one is loaded. */
    public final String getCurrentChannel() {
        return currentChannel;
    }

    public final void setCurrentChannel(String channel) {
        currentChannel = channel;
        updateUIResource();
    }

    /** The address of a web channel's own page; "" when the channel has none of its own. */
    public final String getChannelUrl(String channel) {
        // The loop stops at the shorter of tags and urls. With duplicate tags the first match
        // wins, and an unknown or null channel returns the empty string.
        for (int i = 0; i < tags.length && i < urls.length; i++) {
            if (tags[i].equals(channel)) {
                return urls[i];
            }
        }
        return "";
    }

    @Override
    public final String getSelectedTab() {
        return currentChannel;
    }

    /** Drops the listener and the entries. */
    public final void release() {
        navigationListener = null;
        items.clear();
        removeAllViews();
    }

    @Override
    public void updateUIResource() {
        setBackgroundColor(ThemeResources.getColor(R.color.reader_shell_channel_bg));
        for (TextView item : items) {
            // While currentChannel is null no row matches, so every row is drawn plain. Rows that
            // share a tag are highlighted together.
            boolean selected = item.getTag().equals(currentChannel);
            item.setBackgroundColor(ThemeResources.getColor(selected ? R.color.reader_shell_channel_selected_bg
                    : R.color.reader_shell_channel_bg));
            item.setTextColor(ThemeResources.getColor(selected ? R.color.reader_shell_channel_selected_text
                    : R.color.reader_shell_channel_text));
        }
    }
}
