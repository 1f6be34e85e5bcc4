/*
 * Title bar for the main screen: a title text, a channel-switch button and a bookshelf button from
 * the top_title_view layout. Each constructor registers a broadcast receiver on the given context,
 * which stays registered until unregisterUpdateReceiver is called. The receiver sets the title
 * when a broadcast names the same channel and bottom tab as the last setNavigation, and clears it
 * on refresh broadcasts. The channel-switch button sends a broadcast and the bookshelf button
 * starts the local bookshelf activity by class name. Theme drawables are reapplied through
 * updateUIResource.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ResourceInitializer;
import com.melderio.client.R;

import java.util.HashMap;

public class TopTitleView extends FrameLayout implements
        Selectable, SkinUpdatable {
    Context context;

    String channelNavigation;

    String bottomNavigation;

    String currentChannel;

    String currentBottom;

    String operation = "othser_operation";

    HashMap navigationParams = new HashMap();

    private IntentFilter filter;

    private LayoutInflater inflater;

    private View contentView;

    private Button channelSwitchButton;

    private Button bookshelfButton;
    
    private LinearLayout bottomLayout;

    private OnClickListener channelSwitchListener = new ChannelSwitchListener(this);

    private OnClickListener bookshelfListener = new BookshelfListener(this);

    private BroadcastReceiver updateReceiver = new UpdateReceiver(this);

    public TopTitleView(Context context) {
        super(context);
        this.context = context;
        registerUpdateReceiver();
        initViews();
    }

    public TopTitleView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        registerUpdateReceiver();
        initViews();
    }

    /**
     * Sends a track event with the view's context; both button listeners call it before acting.
     */
    static void reportOperation(TopTitleView view, String key, String value) {
        new HashMap().put(key, value);
        ResourceInitializer.getInstance();
        Context context = view.context;
        String operation = view.operation;
        ResourceInitializer.reportTrackEvent(context);
    }

    public static void reset() {
    }

    static void updateNavigationTags(String putChannel, String putBottom) {
        HashMap tags = new HashMap();
        tags.put("CHANNEL_NAVIGATION_VIEW", putChannel);
        tags.put("BOTTOM_NAVIGATION_VIEW", putBottom);
    }
    
    /**
     * Registered on the context given to the constructor; unregisterUpdateReceiver must use the
     * same context to remove it.
     */
    private void registerUpdateReceiver() {
        filter = new IntentFilter();
        filter.addAction("MAIN_SCREEN_TOP_TITLE_UPDATE_com.melderio.client");
        filter.addAction("CHANGE_CITY_REFRESH_ACTION_com.melderio.client");
        filter.addAction("WEB_VIEW_REFRESH_ACTION_com.melderio.client");
        context.registerReceiver(updateReceiver, filter);
    }
    
    private void initViews() {
        inflater = (LayoutInflater)context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no root, so the layout parameters are set here before the view is added.
        contentView = inflater.inflate(R.layout.top_title_view, null);
        LayoutParams topTitleLayoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        contentView.setLayoutParams(topTitleLayoutParams);
        bottomLayout = (LinearLayout)contentView.findViewById(R.id.bottom_layout);
        addView(contentView);

        // Found through this view once contentView is added as its child.
        channelSwitchButton = (Button)findViewById(R.id.top_title_channel_switch_button);
        channelSwitchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_channel_switch_background));
        channelSwitchButton.setOnClickListener(channelSwitchListener);

        bookshelfButton = (Button)findViewById(R.id.top_title_bookshelf_button);
        bookshelfButton.setOnClickListener(bookshelfListener);
        bookshelfButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));

        // Also sets the bottom layout's background, which the lines above leave unset.
        updateUIResource();
    }

    @Override
    public final String getSelectedTab() {
        // Always null, so collectSelectableStates stores null for this view.
        return null;
    }

    /**
     * Stays until the next updateUIResource resets it to the theme drawable.
     */
    public final void setBookshelfBackground(Drawable drawable) {
        bookshelfButton.setBackgroundDrawable(drawable);
    }

    /**
     * Channel and bottom are stored even when the bar is hidden; with a null bottom no title
     * broadcast can match, since a non-null equal bottom is required.
     */
    public final void setNavigation(String channel, String bottom) {
        channelNavigation = channel;
        bottomNavigation = bottom;
        if (bottomNavigation == null) {
            setVisibility(View.GONE);
        } else {
            setVisibility(View.VISIBLE);
            updateNavigationTags(channel, bottom);
        }
    }

    public final void unregisterUpdateReceiver() {
        context.unregisterReceiver(updateReceiver);
    }

    /**
     * Stays until the next updateUIResource resets it to the theme drawable.
     */
    public final void setChannelSwitchBackground(Drawable drawable) {
        channelSwitchButton.setBackgroundDrawable(drawable);
    }

    @Override
    public void updateUIResource() {
        bottomLayout.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.title_bar_bg));
        channelSwitchButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_channel_switch_background));
        bookshelfButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.top_title_bookshelf_background));
    }

    /** Uncovers the channel list of the main shell. */
    static final class ChannelSwitchListener implements OnClickListener {

        private final TopTitleView view;

        ChannelSwitchListener(TopTitleView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            reportOperation(view, "channel_switch", view.channelNavigation);
            // The broadcast carries no extras.
            view.context.sendBroadcast(new Intent(
                    "MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CHANNEL_SWITCH_ACTION_com.melderio.client"));
        }
    }

    /** Opens the local bookshelf through the main shell. */
    static final class BookshelfListener implements OnClickListener {

        private final TopTitleView view;

        BookshelfListener(TopTitleView view) {
            this.view = view;
        }

        @Override
        public void onClick(View v) {
            reportOperation(view, "bookshelf", view.channelNavigation);
            Intent intent = new Intent();
            intent.setClassName(view.context, "com.obletec.bplusc.bookshelf.LocalMainActivity");
            // REORDER_TO_FRONT brings a running bookshelf instance forward instead of starting a
            // second one.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("return_local_bookshelf", true);
            view.context.startActivity(intent);
        }
    }

    /**
     * Shows the title a page reports for the channel and bottom tab this bar stands for; a refresh
     * of the pages clears it until the page reports again.
     */
    static final class UpdateReceiver extends BroadcastReceiver {

        private final TopTitleView view;

        UpdateReceiver(TopTitleView view) {
            this.view = view;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // With the title view missing, the broadcast is ignored.
            TextView title = (TextView) view.findViewById(R.id.top_title_text);
            if (title == null) {
                return;
            }
            if ("MAIN_SCREEN_TOP_TITLE_UPDATE_com.melderio.client".equals(intent.getAction())) {
                // Both fields take the broadcast's values whether or not they match.
                view.currentChannel = intent.getStringExtra("CHANNEL_NAVIGATION_VIEW");
                view.currentBottom = intent.getStringExtra("BOTTOM_NAVIGATION_VIEW");
                // Both extras must be present and equal to the stored navigation. For example,
                // after setNavigation("3", "TAB_TAG_MAGAZINE_BRAND"), a broadcast with channel "3"
                // and that bottom tab sets the title, while one naming another bottom tab changes
                // nothing.
                if (view.currentChannel != null && view.currentChannel.equals(view.channelNavigation)
                        && view.currentBottom != null && view.currentBottom.equals(view.bottomNavigation)) {
                    title.setText(intent.getStringExtra("TOP_TITLE_VIEW"));
                }
            } else {
                // The city-change and web-view refresh actions clear the title.
                title.setText("");
            }
        }
    }
}
