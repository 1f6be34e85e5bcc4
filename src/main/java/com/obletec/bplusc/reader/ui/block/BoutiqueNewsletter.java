/*
 * Runs a paged list screen: onCreate sets the window background and layout, reads the block and
 * catalog ids from the intent and shows a cancelable loading dialog. NewsletterScrollListener
 * records whether the last row is visible in scrollAtEnd. While that flag is set,
 * dispatchTouchEvent turns a long enough upward swipe into a request for another page by setting
 * loading, raising currentPage and showing the dialog. The menu key builds a popup at the bottom
 * centre whose items follow the login state, and its account item runs the login flow. onDestroy
 * releases the popup, adapter, handler, block views, dialog and lists, then clears the static
 * instance.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.CMAction;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * Paged newsletter list. Another page is loaded by swiping up while the list is at its end.
 */
public class BoutiqueNewsletter extends CMActivity
{
    private LinearLayout contentLayout;

    private static BoutiqueNewsletter instance;

    /**
     * Cleared and set to null in onDestroy. The shown code assigns it nowhere else.
     */
    private BlockListAdapter listAdapter;

    private LoadMoreHandler loadMoreHandler;

    /**
     * Both ids come from intent extras in onCreate and are set to null in onDestroy.
     */
    private String blockId, newsCatalogId;

    /**
     * Entries must be BlockView or null: onDestroy casts and releases each non-null entry.
     */
    private ArrayList pendingViews = new ArrayList();

    /**
     * Another page is requested only when at least pageSize (20) items are present and the count
     * is below maxPages.
     */
    private int pageSize = 20;

    /**
     * Starts at -1 and rises by one for each extra page requested.
     */
    int currentPage = -1;

    private int loadState = 0;

    LoadingDialog loadingDialog;

    /**
     * Compared with items.size() in dispatchTouchEvent, so it bounds the item count, not
     * currentPage.
     */
    private int maxPages = 1;

    ArrayList items = new ArrayList();

    ArrayList listeners = new ArrayList();

    boolean loading = false;

    /**
     * Cleared when a swipe starts another page and set again by NewsletterLoginCallback after a
     * sign-in.
     */
    boolean canLoadMore = false;

    boolean loadingMore = false;
    
    private float startY = 0;
    
    /**
     * Written on every scroll callback by NewsletterScrollListener and read by dispatchTouchEvent
     * before it tracks a swipe.
     */
    boolean scrollAtEnd = false;

    private AbsListView.OnScrollListener scrollListener = new NewsletterScrollListener(this);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView, which is called a few lines
        // below.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
    	// The background is set on the window itself, so it shows behind any content view.
    	BoutiqueNewsletter.this.getWindow().setBackgroundDrawableResource(R.color.background_color_oct);
        
        setContentView(R.layout.single_linearlayout);
        Intent intent = this.getIntent();
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        newsCatalogId = intent.getStringExtra("NEWS_CATALOGID_TAG");
        
        // The static instance is cleared at the end of onDestroy.
        instance = this;
        this.loadingDialog = new LoadingDialog(this, false);
        this.loadingDialog.prepare();
        // Cancelling the dialog finishes the activity, so backing out of the first load closes the
        // screen.
        this.loadingDialog.setOnCancelListener(new NewsletterLoadingListener(this));
        loadingDialog.show();
        // loadState is 1 while the activity exists and 0 after onDestroy.
        this.loadState = 1;
    }

    
    /**
     * Refresh and retry do the same thing here: each sets loading and shows the dialog again.
     */
    protected View.OnClickListener refreshClickListener = new RefreshClickListener(
            this);
    protected View.OnClickListener retryClickListener = new RetryClickListener(
            this);

    protected View.OnClickListener menuClickListener = new NewsletterMenuClickListener(
            this);

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return super.onCreateOptionsMenu(menu);
    }

    CenterMenuPanel optionsPopup;

    private CenterMenuItem menuPopupData;

    private WindowManager windowManager;

    private WindowManager.LayoutParams popupLayoutParams;

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        // Each menu key down throws away any earlier popup and builds a new one, so the items
        // match the current login state.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU
                && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (null != optionsPopup)
            {
                optionsPopup.dismiss();
                optionsPopup = null;
            }

            if (null == optionsPopup)
            {
                this.menuPopupData = new CenterMenuItem();
                // Type 43 is used only for the logout option. Every other state, including unknown
                // ones, gets 42.
                menuPopupData.setMenuType(CMAction.OPTION_LOGOUT == LoginHelper.getLoginOption() ? 43 : 42);
                optionsPopup = new CenterMenuPanel(this, menuPopupData.getIconIds(),
                        menuPopupData.getLabelIds(), menuPopupData.getItemIds());
                optionsPopup.setVisibility(View.VISIBLE);

                switch (LoginHelper.getLoginOption())
                {
                    case OPTION_LOGIN:
                        optionsPopup.showLoginItem(0);
                        break;
                    case OPTION_LOGOUT:
                        optionsPopup.showLogoutItem(0);
                        break;
                    default:
                        break;
                }

                this.windowManager = this.getWindowManager();
                optionsPopup.setWindowManager(this.windowManager);
                // The panel is as wide as CenterMenuPanel reports, as tall as its content, and
                // drawn with a transparent pixel format.
                this.popupLayoutParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(this),
                        WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
                        WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        PixelFormat.TRANSPARENT);
                this.popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

                optionsPopup.setOnMenuClickListener(menuClickListener);
            }
            // The window manager rejects a view that is already attached, so the panel is added
            // only when it has no parent.
            if (null == optionsPopup.getParent())
            {
                this.windowManager.addView(optionsPopup, this.popupLayoutParams);
            }
            // Returning true consumes menu key down, so no options menu opens.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    private LoginCallback loginListener = new NewsletterLoginCallback(this);

    @Override
    public void onDestroy()
    {
        super.onDestroy();

        this.contentLayout = null;

        this.loadState = 0;

        this.blockId = null;
        this.newsCatalogId = null;

        this.windowManager = null;
        this.popupLayoutParams = null;

        if (this.optionsPopup != null)
        {
            this.optionsPopup.removeAllViews();
            this.optionsPopup.release();
            this.optionsPopup = null;
        }

        if (menuPopupData != null)
        {
            menuPopupData.release();
            menuPopupData = null;
        }

        // Order of teardown: adapter, load handler, block views, dialog, items, listeners, then
        // the static instance.
        if (listAdapter != null)
        {
            listAdapter.clear();
        }
        // Set to null whether or not an adapter existed.
        listAdapter = null;

        if (loadMoreHandler != null)
        {
            // Drops every pending callback and message, so no page load runs after the activity is
            // destroyed.
            loadMoreHandler.cancel();
        }
        loadMoreHandler = null;

        if (pendingViews != null && !pendingViews.isEmpty())
        {
            for (int i = 0; i < pendingViews.size(); i++)
            {
                if (pendingViews.get(i) != null)
                {
                    ((BlockView) pendingViews.get(i)).release();
                }
            }
            // Set to null only when it held entries. An empty list stays referenced.
            pendingViews = null;
        }

        if (loadingDialog != null)
        {
        	if(loadingDialog.isShowing())
        	{
        		loadingDialog.dismiss();
        	}
            loadingDialog.release();
            loadingDialog = null;
        }

        if (items != null && false == items.isEmpty())
        {
            items.clear();

        }
        // Unlike pendingViews, items is set to null even when it was already empty.
        items = null;

        // Every entry is cast to ShareBarListener. Any other type throws ClassCastException.
        if (listeners != null && !listeners.isEmpty())
        {
            for (int i = 0; i < listeners.size(); i++)
            {
                ((ShareBarListener) listeners.get(i)).release();
            }
        }
        listeners = null;
        
        BoutiqueNewsletter.instance = null;
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        // On resume, a focused list is scrolled back to its first row.
        View focusView = this.getCurrentFocus();
        // Only a focused ListView is affected. Any other focused view, or no focus, leaves the
        // screen as it is.
        if (focusView instanceof ListView)
        {
            if (focusView != null)
            {
                ListView listView = (ListView) focusView;
                // Selecting position 0 scrolls the list back to its first row.
                listView.setSelection(0);
            }
        }
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev)
    {
        // Swipes are tracked only while scrollAtEnd is set. Otherwise the event goes straight to
        // the superclass.
        if (scrollAtEnd)
        {        	
        	if (ev.getAction() == MotionEvent.ACTION_DOWN) 
            {
                // The start point is stored only while the list is at its end, so swipes that
                // begin elsewhere are not tracked.
                this.startY = ev.getY();
            } 
            else if(ev.getAction() == MotionEvent.ACTION_UP)
            {
                // dy is positive when the finger moved up. Example: down at y 900 and up at y 700
                // gives dy 200.
                float dy = this.startY - ev.getY();
                // The threshold is 1/20 of the screen height, for example 64 px on a 1280-px
                // screen.
                if(dy > this.getResources().getDisplayMetrics().heightPixels / 20.0F)
                {
                    if(null != items)
                	{
                        int size = items.size();
                		// Example: with 20 items and maxPages of 40, both checks pass. With 19
                		// items the pageSize check fails and no page is requested.
                		if(size >= pageSize && size < maxPages)
                        {
                			// The dialog shows and currentPage rises before any data arrives.
                			// canLoadMore stays false until reset elsewhere.
                			this.loading = true;
                        	this.canLoadMore = false;
    	            		this.loadingDialog.show();
    	            		// currentPage starts at -1, so the first extra page takes it to 0.
    	            		currentPage++;
                        }
                	}
                }
            }
        }
        
        // startY is reset on every touch up, whether or not a swipe was tracked.
        if(ev.getAction() == MotionEvent.ACTION_UP)
        {
        	this.startY = 0;
        }
        
        return super.dispatchTouchEvent(ev);
    }

    /** Loads a further page; cancelled when the screen closes. */
    static final class LoadMoreHandler extends android.os.Handler
    {
        void cancel()
        {
            // A null token removes every pending callback and message on this handler.
            removeCallbacksAndMessages(null);
        }
    }

    /** What a share bar of a newsletter item holds; let go when the screen closes. */
    static final class ShareBarListener
    {
        void release()
        {
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class NewsletterLoadingListener implements DialogInterface.OnCancelListener
    {
        private final BoutiqueNewsletter screen;

        NewsletterLoadingListener(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // loading is cleared before finish, so the screen no longer counts as loading while it
            // closes.
            screen.loading = false;
            screen.finish();
        }
    }

    /**
     * After a sign-in more pages may be loaded.
     */
    static final class NewsletterLoginCallback implements LoginCallback
    {
        private final BoutiqueNewsletter screen;

        NewsletterLoginCallback(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void execute()
        {
            // Only the flag changes here. The next page is still asked for by a swipe.
            screen.canLoadMore = true;
        }
    }

    /**
     * The list's end arms paging by swipe.
     */
    static final class NewsletterScrollListener implements AbsListView.OnScrollListener
    {
        private final BoutiqueNewsletter screen;

        NewsletterScrollListener(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState)
        {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
        {
            // Example: first row 10 with 8 rows visible out of 18 gives 10 + 8 >= 18, so the end
            // is reached. A total of 0 never arms swiping.
            screen.scrollAtEnd = totalItemCount > 0 && firstVisibleItem + visibleItemCount >= totalItemCount;
        }
    }

    /**
     * Refresh shows the loading again.
     */
    static final class RefreshClickListener implements View.OnClickListener
    {
        private final BoutiqueNewsletter screen;

        RefreshClickListener(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void onClick(View v)
        {
            // loading is set before the dialog is shown, the same order the swipe path uses.
            screen.loading = true;
            screen.loadingDialog.show();
        }
    }

    /**
     * Retry shows the loading again.
     */
    static final class RetryClickListener implements View.OnClickListener
    {
        private final BoutiqueNewsletter screen;

        RetryClickListener(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void onClick(View v)
        {
            screen.loading = true;
            screen.loadingDialog.show();
        }
    }

    /**
     * The menu items, told apart by their tag: 1 the account item.
     */
    static final class NewsletterMenuClickListener implements View.OnClickListener
    {
        private final BoutiqueNewsletter screen;

        NewsletterMenuClickListener(BoutiqueNewsletter screen)
        {
            this.screen = screen;
        }

        @Override
        public void onClick(View v)
        {
            if (screen.optionsPopup != null)
            {
                screen.optionsPopup.dismiss();
            }
            // Integer.equals returns false for a null tag or a different type, so only tag 1 runs
            // the login flow. Other items only dismiss the popup.
            if (Integer.valueOf(1).equals(v.getTag()))
            {
                LoginHelper.runWithLogin(screen, screen.loginListener);
            }
        }
    }
}
