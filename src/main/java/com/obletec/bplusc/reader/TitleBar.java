/*
 * Builds the reader's top bar from the title_bar layout: book, author and chapter names plus icon
 * buttons for bookmark, favourite, share, timer, menu and comment. Clicks on the bookmark, back
 * and favourite views go through one shared TitleBarClickListener to the BottomBarListener set by
 * setListener, which tells them apart by their ReaderButtonType tag. Several setters replace that
 * shared listener on a single view with a caller-supplied one. Toggle states are kept in boolean
 * fields so refreshTheme can redraw the icons from ThemeResources after a theme change.
 */
package com.obletec.bplusc.reader;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.melderio.client.R;

/**
 * Composite view that inflates its layout and adds the inflated tree as its only child.
 */
public class TitleBar extends LinearLayout {
    public RelativeLayout titleBarLayout;
    private View rootView;

    private TextView bookNameView;
    private TextView authorNameView;
    private RelativeLayout collectLayout;
    private ImageView shareView;
    private RelativeLayout bookmarkLayout;
    private ImageView timerView;

    private TextView chapterNameView;
    private ImageView menuView;
    private ImageView commentView;

    private RelativeLayout goBackLayout;
    private Button backButton;
    /**
     * Receives forwarded clicks; may be null, in which case those clicks do nothing.
     */
    BottomBarListener listener;

    ImageView collectView;
    public ImageView bookmarkView;

    /**
     * Flags remember each toggle so refreshTheme can pick the matching clicked or unclicked
     * drawable again.
     */
    private boolean bookmarked = false;
    private boolean collected = false;
    private boolean timerOn = false;
    private boolean shared = false;

    /**
     * Created at field initialisation, so it exists before the constructors call initViews and
     * register it.
     */
    private View.OnClickListener clickListener = new TitleBarClickListener(this);
    private Context context;

    public TitleBar(Context context) {
        super(context);
        this.context = context;
        initViews(this.context);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews(this.context);
    }

    private void initViews(Context context) {
        String libService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(libService);

        // Inflated without a parent and attached below with addView, so the layout's root becomes
        // a child of this LinearLayout.
        rootView = li.inflate(R.layout.title_bar, null);

        titleBarLayout = (RelativeLayout) rootView.findViewById(R.id.title_bar_layout);

        bookNameView = (TextView)rootView.findViewById(R.id.bookname);
        authorNameView = (TextView)rootView.findViewById(R.id.authorname);
        collectView = (ImageView)rootView.findViewById(R.id.collect);
        timerView = (ImageView)rootView.findViewById(R.id.timer);
        shareView = (ImageView)rootView.findViewById(R.id.share);
        chapterNameView = (TextView)rootView.findViewById(R.id.chaptername);
        menuView = (ImageView)rootView.findViewById(R.id.menu);
        commentView = (ImageView)rootView.findViewById(R.id.comment);
        
        goBackLayout = (RelativeLayout) rootView.findViewById(R.id.go_back);
        backButton = (Button) rootView.findViewById(R.id.list_go_back);
        bookmarkView = (ImageView)rootView.findViewById(R.id.bookmark);
        
        collectLayout = (RelativeLayout) rootView.findViewById(R.id.collect_layout);
        bookmarkLayout = (RelativeLayout) rootView.findViewById(R.id.bookmark_layout);
        
        addView(rootView);

        // Both each icon and its surrounding layout get the same listener and tag, so a tap on
        // either is reported as the same button type.
        bookmarkView.setOnClickListener(clickListener);
        bookmarkLayout.setOnClickListener(clickListener);
        goBackLayout.setOnClickListener(clickListener);
        backButton.setOnClickListener(clickListener);
        collectView.setOnClickListener(clickListener);
        collectLayout.setOnClickListener(clickListener);

        // The tag carries the button type to the BottomBarListener, which receives only the View.
        bookmarkView.setTag(ReaderButtonType.ADDBOOKMARK);
        bookmarkLayout.setTag(ReaderButtonType.ADDBOOKMARK);
        goBackLayout.setTag(ReaderButtonType.LEAVEREADERPAGE);
        backButton.setTag(ReaderButtonType.LEAVEREADERPAGE);
        collectView.setTag(ReaderButtonType.COLLECTION);
        collectLayout.setTag(ReaderButtonType.COLLECTION);

        // Sets the initial drawables; with all flags still false, favourite and bookmark start
        // unclicked and the menu unselected.
        refreshTheme();
    }

    public static void onShow() {
    }

    public static void onHide() {
    }

    public static void onResume() {
    }

    /**
     * Exposes the timer icon so callers can change or position it directly.
     */
    public final ImageView getTimerView() {
        return timerView;
    }

    /**
     * Replaces the shared listener on the bookmark icon only; its surrounding layout still
     * forwards to the BottomBarListener.
     */
    public final void setBookmarkClickListener(
            android.view.View.OnClickListener onClickListener) {
        bookmarkView.setOnClickListener(onClickListener);
    }

    // consumes all touches so they do not reach the views below
    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        return true;
    }

    public final void setListener(BottomBarListener listener) {
        this.listener = listener;
    }

    /**
     * Only the favourite and bookmark icons are handled; any other type is ignored, and nothing
     * here makes a view unclickable again.
     */
    public final void enableButton(ReaderButtonType type) {
        switch(type) {
        case COLLECTION:
            collectView.setClickable(true);
            break;

        case ADDBOOKMARK:
            bookmarkView.setClickable(true);
            break;

        default: break;
        }
    }

    public final void setBookName(String name) {
        // Made visible on every call, whatever visibility the layout gave the view.
        bookNameView.setVisibility(VISIBLE);
        bookNameView.setText(name);
    }

    /**
     * When hosted by a BookReader the icon always shows the clicked drawable and the bookmarked
     * flag is left unchanged; otherwise the flag is stored and picks the icon.
     */
    public final void setBookmarked(boolean bookmarked) {
        if (context instanceof BookReader) {
            bookmarkView.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_click));
        } else {
            this.bookmarked = bookmarked;
            if (this.bookmarked) {
                bookmarkView.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_click));
            } else {
                bookmarkView.setImageDrawable(ThemeResources.getDrawable(R.drawable.bookmark_unclick));
            }
        }
    }

    /** The chapter being played or read, under the book name. */
    public final void setChapterName(String name) {
        chapterNameView.setVisibility(VISIBLE);
        chapterNameView.setText(name);
    }

    /** Shows the menu button; the listener opens the reader's menu. */
    public final void setMenuListener(android.view.View.OnClickListener onClickListener) {
        menuView.setVisibility(VISIBLE);
        menuView.setOnClickListener(onClickListener);
    }

    /** The menu icon shows whether the reader's menu is open. */
    public final void setMenuSelected(boolean selected) {
        // Drawn from the current theme each time, so a theme change needs this called again;
        // refreshTheme resets it to unselected.
        menuView.setImageDrawable(ThemeResources.getDrawable(selected ? R.drawable.menu_click : R.drawable.menu_unclick));
    }

    /** Shows the comment button with its listener. */
    public final void setCommentListener(android.view.View.OnClickListener onClickListener) {
        commentView.setVisibility(VISIBLE);
        commentView.setOnClickListener(onClickListener);
    }

    /** A downloaded book plays without the server: sharing is not offered. */
    public final void enableLocalMode() {
        // Hides the share icon without removing its listener; enableOnlineMode shows it again.
        shareView.setVisibility(GONE);
    }

    public final void enableOnlineMode() {
        shareView.setVisibility(VISIBLE);
    }

    /**
     * Replaces the shared listener on the back button only; the go-back layout still forwards
     * LEAVEREADERPAGE to the BottomBarListener.
     */
    public final void setBackClickListener(
            android.view.View.OnClickListener onClickListener) {
        backButton.setOnClickListener(onClickListener);
    }

    public final void setAuthorName(String name) {
        authorNameView.setVisibility(VISIBLE);
        authorNameView.setText(name);
    }

    /**
     * Stores the flag so refreshTheme can restore the same icon under a new theme.
     */
    public final void setCollected(boolean collected) {
        this.collected = collected;
        if (this.collected) {
            collectView.setImageDrawable(ThemeResources.getDrawable(R.drawable.collect_click));
        } else {
            collectView.setImageDrawable(ThemeResources.getDrawable(R.drawable.collect_unclick));
        }
    }

    public final void setShareClickListener(
            android.view.View.OnClickListener onClickListener) {
        shareView.setOnClickListener(onClickListener);
    }

    public final void setShared(boolean shared) {
        this.shared = shared;
        if (this.shared) {
            shareView.setImageDrawable(ThemeResources.getDrawable(R.drawable.share_click));
        } else {
            shareView.setImageDrawable(ThemeResources.getDrawable(R.drawable.share_unclick));
        }
    }

    /**
     * Replaces the shared listener on the favourite icon only; the collect layout keeps forwarding
     * COLLECTION.
     */
    public final void setCollectClickListener(
            android.view.View.OnClickListener onClickListener) {
        collectView.setOnClickListener(onClickListener);
    }

    public final void setTimerOn(boolean timerOn) {
        this.timerOn = timerOn;
        if (this.timerOn) {
            timerView.setImageDrawable(ThemeResources.getDrawable(R.drawable.timer_click));
        } else {
            timerView.setImageDrawable(ThemeResources.getDrawable(R.drawable.timer_unclick));
        }
    }

    /**
     * After this, clicks reaching TitleBarClickListener are dropped by its null check rather than
     * failing.
     */
    public final void clearListener() {
        listener = null;
    }

    public final void setTimerClickListener(
            android.view.View.OnClickListener onClickListener) {
        timerView.setOnClickListener(onClickListener);
    }

    /**
     * Re-reads colour and drawables from ThemeResources; the share and timer icons are not redrawn
     * here.
     */
    public final void refreshTheme() {
        int titleColor = ThemeResources.getColor(R.color.bookreader_title_color);
        bookNameView.setTextColor(titleColor);
        // Passing the stored flag back in reloads the matching drawable for the new theme.
        setCollected(collected); // change icon drawable
        setBookmarked(bookmarked);
        if (null != backButton) {
            backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.reader_title_back_left));
        }
        // The menu icon is always reset to its unselected drawable, whatever state it had before.
        setMenuSelected(false);
        commentView.setImageDrawable(ThemeResources.getDrawable(R.drawable.comment_unclick));
    }

    /** Hands the bookmark, back and favourite buttons (by their ReaderButtonType tag) to the reader. */
    static final class TitleBarClickListener implements View.OnClickListener {
        private final TitleBar bar;

        TitleBarClickListener(TitleBar bar) {
            this.bar = bar;
        }

        @Override
        public void onClick(View v) {
            if (bar.listener != null) {
                bar.listener.onButtonClick(v);
            }
        }
    }
}
