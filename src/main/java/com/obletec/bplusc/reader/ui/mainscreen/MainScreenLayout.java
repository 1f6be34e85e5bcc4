/*
 * Stacks the channel list under the content in a frame, and uncovers the list by shifting the
 * content sideways. addView sizes each child by its order, and getContent takes the second child.
 * channelsShown records which side is showing, so the back key can undo the shift.
 */
package com.obletec.bplusc.reader.ui.mainscreen;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.FrameLayout;

/**
 * The main shell's root: the channel list (first child, channelWidth wide) lies under the content
 * (second child). showChannels slides the content right by channelWidth to uncover the list;
 * showContent slides it back.
 */
public class MainScreenLayout extends FrameLayout {

    private final int channelWidth;

    private boolean channelsShown;

    public MainScreenLayout(Context context, int channelWidth) {
        super(context);
        this.channelWidth = channelWidth;
    }

    @Override
    public void addView(View child) {
        // Only this one-argument overload sizes children. The first child is made channelWidth
        // wide; every later one fills the frame.
        if (getChildCount() == 0) {
            super.addView(child, new LayoutParams(channelWidth, LayoutParams.MATCH_PARENT));
        } else {
            super.addView(child, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }
    }

    private View getContent() {
        return getChildCount() > 1 ? getChildAt(1) : null;
    }

    public final void showChannels() {
        View content = getContent();
        if (content != null) {
            // With channelWidth 300, the content's left edge moves to x 300, leaving the list's
            // strip from 0 to 300 visible. Without content nothing moves and the flag stays unset.
            content.setTranslationX(channelWidth);
            channelsShown = true;
        }
    }

    public final void showContent() {
        View content = getContent();
        if (content != null) {
            content.setTranslationX(0);
        }
        channelsShown = false;
    }

    /** Back while the channel list is uncovered covers it again, and the shell shows its content. */
    public final void handleBackKey() {
        // The broadcast is sent only when the list was uncovered, so a back key while content is
        // showing does nothing here.
        if (channelsShown) {
            showContent();
            getContext().sendBroadcast(new Intent(
                    "MAIN_SCREEN_VIEW_MODE_CHANGE_TO_CONTENT_DISPLAY_ACTION_LISTEN_ET_com.melderio.client"));
        }
    }

    public final void release() {
        removeAllViews();
    }
}
