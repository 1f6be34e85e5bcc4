/*
 * Hosts the reader's title bar, bottom bar and page-flip animation layer, and manages one reusable
 * popup menu shown just above the bottom bar. The same BottomBarListener is handed to both bars
 * through setListener. showPopup toggles: asking again for the type already open only closes it,
 * while another type swaps in new content. Touches on this view or outside the popup close the
 * popup and clear the bottom bar's selection. release drops the child references and listeners,
 * after which the methods without null checks must not be called.
 */
package com.obletec.bplusc.reader;

import android.app.Activity;
import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;

import com.obletec.bplusc.reader.widget.BookFlipAnimationLayout;
import com.melderio.client.R;

public class ToolsBar extends RelativeLayout {
    private Context context;

    public TitleBar titleBar;
    public BottomBar bottomBar;

    public BookFlipAnimationLayout flipLayout = null;

    private BottomBarListener listener;
    public PopupWindow popupWindow;
    /**
     * Last type passed to showPopup; it is kept after the popup closes, so reopening the same type
     * once dismissed shows it again.
     */
    private ReaderButtonType currentMode;

    public ToolsBar(Context context) {
        super(context);
        this.context = context;
        initViews();
    }

    public ToolsBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        initViews();
    }

    public ToolsBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        initViews();
    }

    private void initViews() {
        String libService = Context.LAYOUT_INFLATER_SERVICE;
        LayoutInflater li;
        li = (LayoutInflater) context.getSystemService(libService);

        // Inflated with this as the parent, so the layout's children become this view's children
        // and findViewById can locate them.
        li.inflate(R.layout.toolsbar, this);

        titleBar = (TitleBar) findViewById(R.id.booktitle_bar);
        bottomBar = (BottomBar) findViewById(R.id.bottombar);

        flipLayout = (BookFlipAnimationLayout) findViewById(R.id.readonline_anim_layout);
        // The listener reads flipLayout at each touch, so it stops consuming once release sets the
        // field to null.
        flipLayout.setOnTouchListener(new ToolsBarTouchListener(this));
    }

    public final void showPopup(View popupView, ReaderButtonType type) {
        // An open popup is always closed first; only a repeat request for the same type stops
        // here, which lets a second tap close the menu.
        if (null != popupWindow) {
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                /*
                 * if the same popup menu, return
                 */
                if (currentMode == type) {
                    return;
                }
            }
        }

        currentMode = type;
        // Created once and reused; later calls only replace the content view.
        if (null == popupWindow) {
            popupWindow = new PopupWindow(context);
            popupWindow.setWidth(LayoutParams.FILL_PARENT);
            popupWindow.setHeight(LayoutParams.WRAP_CONTENT);

            popupWindow.setBackgroundDrawable(new BitmapDrawable(context.getResources()));
            // Lets the popup receive ACTION_OUTSIDE for touches beyond it, which the interceptor
            // below uses to close it.
            popupWindow.setOutsideTouchable(true);

            popupWindow.setTouchInterceptor(new PopupTouchInterceptor(this));
        }

        popupWindow.setContentView(popupView);

        int[] location = new int[2];
        
        Rect r = new Rect();
        ((Activity)context).getWindow().getDecorView().getWindowVisibleDisplayFrame(r);

        bottomBar.getLocationInWindow(location);        
        // With Gravity.BOTTOM the y offset raises the popup from the bottom of the window, so the
        // popup's bottom edge meets the top of the bottom bar: for example, a visible frame ending
        // at 1920 with the bar's top at 1776 gives an offset of 144.
        popupWindow.showAtLocation(bottomBar, Gravity.BOTTOM, 0, r.bottom - location[1]);
    }

    public final void setListener(BottomBarListener listener) {
        this.listener = listener;
        // Both bars share one listener, so title and bottom buttons report to the same handler.
        bottomBar.setListener(this.listener);
        titleBar.setListener(this.listener);
    }

    public final void setBookmarked(boolean bookmarked) {
        titleBar.setBookmarked(bookmarked);
    }

    public final boolean isPopupShowing() {
        // False when no popup has been created yet.
        return popupWindow != null ? popupWindow.isShowing() : false;
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        if (null != popupWindow) {
            // A touch on the bars' area closes the menu and clears the selection before normal
            // touch handling continues.
            if (popupWindow.isShowing()) {
                popupWindow.dismiss();
                bottomBar.clearSelection();
            }
        }
        return super.onTouchEvent(event);
    }

    public final void dismissPopup() {
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            bottomBar.clearSelection();
        }
    }

    public final void setCollected(boolean collected) {
        titleBar.setCollected(collected);
    }

    public final void onTitleShow() {
        TitleBar.onShow();
    }

    public final void onTitleHide() {
        TitleBar.onHide();
    }

    /**
     * Each child is cleaned up before its reference is nulled; afterwards setBookmarked,
     * setCollected and showPopup fail because they use the bars without checking for null.
     */
    public final void release() {
        if (null != titleBar) {
            titleBar.clearListener();
        }
        titleBar = null;
        if (null != bottomBar) {
            bottomBar.release();
        }
        bottomBar = null;
        if (null != flipLayout) {
            flipLayout.setVisibility(View.GONE);
            flipLayout.releaseResources();
            flipLayout.clearBackground();
        }
        flipLayout = null;

        listener = null;
    }

    public final void refreshTheme() {
        // Null checks make this do nothing for a bar that release has already cleared.
        if (titleBar != null) {
            titleBar.refreshTheme();
        }
        if (bottomBar != null) {
            bottomBar.refreshIcons();
        }

    }

    public final ReaderButtonType getCurrentMode() {
        return currentMode;
    }

    /** While the flip animation is shown it keeps the touches, so they do not reach the bars. */
    static final class ToolsBarTouchListener implements View.OnTouchListener {
        private final ToolsBar bar;

        ToolsBarTouchListener(ToolsBar bar) {
            this.bar = bar;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            // Returning true consumes the touch only while the flip layer exists and is visible.
            return bar.flipLayout != null && bar.flipLayout.getVisibility() == View.VISIBLE;
        }
    }

    /** A touch outside the menu closes it and clears the bottom-bar selection. */
    static final class PopupTouchInterceptor implements View.OnTouchListener {
        private final ToolsBar bar;

        PopupTouchInterceptor(ToolsBar bar) {
            this.bar = bar;
        }

        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                bar.dismissPopup();
                return true;
            }
            // Touches inside the popup are left to its own views.
            return false;
        }
    }
}
