/*
 * Sets up a secondary page for one newsletter item. onCreate reads a title suffix and the catalog
 * and content ids from the launching intent. It inflates a scroll view into a
 * CommonSecondaryPageLayout and shows a loading dialog; cancelling that dialog finishes the
 * activity. onDestroy releases the loaders, the block views and the dialog, and clears the static
 * instance reference. The Menu key is swallowed, so no options menu appears.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

/**
 * 新品快递 单个新品快递详情
 * 
 * 
 */
public class BoutiqueNewsletterDetail extends CMActivity {

    /**
     * Holds BlockView objects: onDestroy casts each non-null entry to BlockView and releases it,
     * so any other type stored here would fail that cast.
     */
    private ArrayList itemViews = new ArrayList();

    private CommonSecondaryPageLayout pageLayout;

    /** 布局加载器 */
    private LayoutInflater inflater;

    /**
     * 滚动视图
     */
    private ScrollView scrollContainer;

    private LinearLayout mainLayout;

    private NewsletterDataLoader dataLoader;

    private NewsletterContentLoader contentLoader;

    private ScrollView scrollView;

    /**
     * Static, so it is shared by every instance; onDestroy of any instance dismisses it and sets
     * it to null.
     */
    public static LoadingDialog loadingDialog;

    private String catalogId, contentId;

    private int pageSize = 20;

    /**
     * 1 once onCreate has finished, 0 again after onDestroy.
     */
    private int activeState = 0;

    /**
     * Points at the most recently created instance and is cleared in onDestroy.
     */
    private static BoutiqueNewsletterDetail activeInstance;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, because window features must be set before the content
        // is attached.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        Intent intent = getIntent();

        String title = getString(R.string.boutiques_title);

        // The heading is the string resource followed by the BOUTIQUE_NEWS_TAG extra; if that
        // extra is absent, string concatenation appends the text null.
        setTitle(title + intent.getStringExtra("BOUTIQUE_NEWS_TAG"));

        catalogId = intent.getStringExtra("NEWS_CATALOGID_TAG");
        contentId = intent.getStringExtra("NEWS_CONTENTID_TAG");

        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with no parent, so the scroll view is attached only when it is added to
        // pageLayout below.
        scrollContainer = (ScrollView) inflater.inflate(R.layout.new_boutique_month_datail, null);
        mainLayout = (LinearLayout) scrollContainer.findViewById(R.id.book_main_page_layout);
        pageLayout = new CommonSecondaryPageLayout(this);
        pageLayout.addView(scrollContainer);
        setContentView(pageLayout);

        activeInstance = this;

        this.loadingDialog = new LoadingDialog(this, false);
        LoadingDialog.prepare();
        // When the dialog is cancelled, the activity finishes.
        this.loadingDialog.setOnCancelListener(new NewsletterDetailLoadListener(BoutiqueNewsletterDetail.this));
        this.loadingDialog.show();

        activeState = 1;
    }

    public void onDestroy() {

        super.onDestroy();
        activeInstance = null;
        activeState = 0;
        mainLayout = null;
        if (contentLoader != null)
            contentLoader.release();
        contentLoader = null;
        scrollView = null;
        if (dataLoader != null)
            dataLoader.release();
        dataLoader = null;
        contentId = null;
        catalogId = null;

        // The list is set to null only when it had entries; an empty list stays allocated.
        if (null != itemViews && !itemViews.isEmpty()) {
            int count = itemViews.size();
            for (int index = 0; index < count; index++) {
                if (null != itemViews.get(index))
                    ((BlockView) itemViews.get(index)).release();
            }
            itemViews = null;
        }

        if (loadingDialog != null) {
            if (loadingDialog.isShowing())
                loadingDialog.dismiss();

            loadingDialog = null;

        }

    }

    public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean intercept = true;

        // Menu presses are consumed here; every other key goes to the default handling.
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {
            return intercept;
        }

        return super.onKeyDown(keyCode, event);
    }
    
    protected void onResume() {
        super.onResume();              
    }

    /** Loads the newsletter's data; let go when the screen closes. */
    static final class NewsletterDataLoader {
        void release() {
        }
    }

    /** Loads the newsletter's content; let go when the screen closes. */
    static final class NewsletterContentLoader {
        void release() {
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class NewsletterDetailLoadListener implements DialogInterface.OnCancelListener {
        private final BoutiqueNewsletterDetail screen;

        NewsletterDetailLoadListener(BoutiqueNewsletterDetail screen) {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            screen.finish();
        }
    }
}
