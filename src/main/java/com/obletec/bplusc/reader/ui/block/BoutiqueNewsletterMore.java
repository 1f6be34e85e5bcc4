/*
 * Drives the newsletter list page. onCreate reads the catalog, content and title extras, puts
 * fixed defaults in place of missing ids, and shows a loading dialog whose cancel closes the
 * screen. The nested click listeners change shared page state (pageNumber, selectedIndex,
 * menuEnabled) and show the loading dialog again. dispatchKeyEvent attaches or detaches an options
 * panel through the WindowManager. onDestroy releases the block views, loaders, panel, overlay and
 * dialog before clearing the static instance.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * 新品快递 列表页
 * 
 * 
 */
public class BoutiqueNewsletterMore extends CMActivity {

    /**
     * Holds BlockView objects: onDestroy casts each non-null entry to BlockView and releases it.
     */
    private ArrayList itemViews = new ArrayList();

    private LinearLayout mainLayout;

    private NewsletterListDataLoader dataLoader;

    private NewsletterListPageLoader pageLoader;
    /** 滚动视图 */
    private ScrollView scrollView;
    /**
     * Package-private so the nested listeners can show it; they rely on onCreate having run,
     * because it is null before that and after onDestroy.
     */
    LoadingDialog loadingDialog;
    Context context;

    private String catalogId, contentId, title;

    private int pageSize = 20;

    /**
     * Index of the item picked for sharing, or -1 when the tapped view carried no Integer tag.
     */
    int selectedIndex = -1;

    /**
     * Page counter starting at 1: Reload sets it back to 1 and More adds one, so after two More
     * taps it is 3.
     */
    int pageNumber = 1;

    /**
     * 1 once onCreate has finished, 0 after onDestroy.
     */
    private int createdState = 0;

    private boolean loadingFlag = false;

    private static BoutiqueNewsletterMore activeInstance;

    boolean interceptFlag = false;

    CenterMenuPanel optionsPopup;

    /** 更多选项弹出窗口的窗口管理器对象 */
    private WindowManager windowManager;

    /** 更多选项弹出窗口布局 */
    private WindowManager.LayoutParams layoutParams;

    private CenterMenuItem overlayView;

    /**
     * Set back to true by the login callback after a sign-in.
     */
    boolean menuEnabled = true;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Comes after requestWindowFeature, which must be called before any content is set.
        setContentView(R.layout.boutiquenewsletter_main_page);
        context = this;

        Intent intent = getIntent();

        this.catalogId = intent.getStringExtra("CATALOG_ID_TAG");
        this.contentId = intent.getStringExtra("CONTENT_ID_TAG");
        this.title = intent.getStringExtra("TITLE_TAG");

        activeInstance = this;

        // A missing extra falls back to catalog id 301 and content id 750, so both ids are always
        // non-null after onCreate.
        if (null == this.catalogId) {
            this.catalogId = "301";
        }
        if (null == this.contentId) {
            this.contentId = "750";
        }
        // Logs the ids in use after the defaults have been applied.
        Logger.e("BoutiqueNewsletterMore", "mCatalogID: " + this.catalogId + " mContentID: " + this.contentId);

        this.loadingDialog = new LoadingDialog(this, false);
        LoadingDialog.prepare();
        // When the dialog is cancelled, the activity finishes.
        this.loadingDialog.setOnCancelListener(new NewsletterMoreLoadListener(this));
        this.loadingDialog.show();

        createdState = 1;

    }

    /**
     * Field initializers run before onCreate, so these listeners exist from construction and each
     * holds a reference to this activity.
     */
    protected View.OnClickListener backClickListener = new NewsletterBackClickListener(this);

    protected View.OnClickListener retryClickListener = new NewsletterRetryClickListener(this);

    protected View.OnClickListener moreClickListener = new NewsletterMoreClickListener(this);

    protected View.OnClickListener shareClickListener = new NewsletterShareClickListener(this);

    protected View.OnClickListener reloadClickListener = new NewsletterReloadClickListener(this);

    private LoginCallback loginListener = new NewsletterLoginListener(this);

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    public void onDestroy() {
        super.onDestroy();
        createdState = 0;
        mainLayout = null;

        if (null != itemViews && !itemViews.isEmpty()) {
            int count = itemViews.size();
            for (int index = 0; index < count; index++) {
                if (null != itemViews.get(index))
                    ((BlockView) itemViews.get(index)).release();
            }
            itemViews = null;
        }

        if (dataLoader != null)
            dataLoader.release();
        dataLoader = null;
        scrollView = null;
        catalogId = null;
        contentId = null;
        title = null;

        if (pageLoader != null)
            pageLoader.release();
        pageLoader = null;

        // The panel's child views are removed before the panel itself is released.
        if (optionsPopup != null) {
            optionsPopup.removeAllViews();
            optionsPopup.release();
            optionsPopup = null;
        }
        if (overlayView != null) {
            overlayView.release();
            overlayView = null;
        }
        windowManager = null;
        layoutParams = null;

        // Dismissed first if it is showing, then released and dropped.
        if (this.loadingDialog != null) {
            if (loadingDialog.isShowing())
                this.loadingDialog.dismiss();
            this.loadingDialog.release();
            this.loadingDialog = null;
        }

        // Cleared last, after every other field has been let go.
        activeInstance = null;
    }

    /**
     * The Menu key toggles the options panel. It is removed if it is attached to a window and
     * added otherwise. It does so only when optionsPopup, windowManager and layoutParams are set;
     * otherwise the key goes to the default dispatch.
     */
    public boolean dispatchKeyEvent(KeyEvent event) {
        boolean intercept = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN
                && optionsPopup != null && windowManager != null && layoutParams != null) {

            // A non-null parent means the panel is attached now, so this press removes it; the
            // next press adds it back with the stored layoutParams.
            if (optionsPopup.getParent() != null) {
                windowManager.removeView(optionsPopup);
            } else {
                windowManager.addView(optionsPopup, layoutParams);
            }

            // Returns true so the Menu press is consumed and does not reach the default menu
            // handling.
            return intercept;
        }

        return super.dispatchKeyEvent(event);
    }
    
    protected void onResume() {
        super.onResume();
    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    /** Loads the list's data; let go when the screen closes. */
    static final class NewsletterListDataLoader {
        void release() {
        }
    }

    /** Loads further pages of the list; let go when the screen closes. */
    static final class NewsletterListPageLoader {
        void release() {
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class NewsletterMoreLoadListener implements DialogInterface.OnCancelListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterMoreLoadListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            screen.finish();
        }
    }

    /**
     * After a sign-in the menu is offered again.
     */
    static final class NewsletterLoginListener implements LoginCallback {
        private final BoutiqueNewsletterMore screen;

        NewsletterLoginListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void execute() {
            screen.menuEnabled = true;
        }
    }

    /**
     * The back button closes the list.
     */
    static final class NewsletterBackClickListener implements View.OnClickListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterBackClickListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            screen.finish();
        }
    }

    /**
     * Retry shows the loading again.
     */
    static final class NewsletterRetryClickListener implements View.OnClickListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterRetryClickListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Only shows the dialog again; pageNumber stays unchanged.
            screen.loadingDialog.show();
        }
    }

    /**
     * Reload starts again from the first page.
     */
    static final class NewsletterReloadClickListener implements View.OnClickListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterReloadClickListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Resets to the first page before the dialog is shown.
            screen.pageNumber = 1;
            screen.loadingDialog.show();
        }
    }

    /**
     * More asks for the next page.
     */
    static final class NewsletterMoreClickListener implements View.OnClickListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterMoreClickListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // Incremented before the dialog shows, for example from 1 to 2; no upper bound is
            // checked here.
            screen.pageNumber++;
            screen.loadingDialog.show();
        }
    }

    /**
     * Share keeps the chosen item.
     */
    static final class NewsletterShareClickListener implements View.OnClickListener {
        private final BoutiqueNewsletterMore screen;

        NewsletterShareClickListener(BoutiqueNewsletterMore screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // A view whose tag is null or not an Integer gives -1 instead of throwing a
            // ClassCastException.
            screen.selectedIndex = v.getTag() instanceof Integer ? (Integer) v.getTag() : -1;
        }
    }
}
