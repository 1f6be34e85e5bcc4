/*
 * The activity shows one catalog page as a column of block views in a pull-to-refresh scroll view,
 * under a title and back button taken from the intent. onResume asks for data when a refresh or
 * reload flag is set. requestData checks the network and sends a CatalogRequest for the catalog id
 * and the app's page id. ReloadHandler takes the reply, builds the blocks with BlockListBuilder
 * and puts them on screen. A failed or cancelled first load closes the screen, while later
 * failures only show a toast. Two broadcasts set the flags that are acted on at the next resume.
 * The menu key opens a login or logout panel through the window manager, and onDestroy releases
 * the panel, the blocks, the dialog and both receivers.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.os.Message;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.CatalogRequest;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.LinkedList;

public class BoutiqueMonthDetail_New extends CMActivity implements PullRefreshListener
{
    private PullRefreshView pageView;

    private CenterMenuItem menuPopupData;

    LinearLayout mainLayout;

    /**
     * Set on every resume and cleared in onDestroy.
     */
    static BoutiqueMonthDetail_New instance;

    ScrollView scrollView;

    /**
     * Static, so the catalog id of each request from any instance of this screen is appended to
     * one shared list.
     */
    static LinkedList catalogIds = new LinkedList();

    ArrayList pageViews = new ArrayList();

    LoadingDialog loadingDialog;

    /**
     * Set by the action broadcast. onResume clears it and loads the page again.
     */
    boolean needsReload = false;

    /**
     * True from creation and after the refresh broadcast. requestData clears it when it sends a
     * request.
     */
    boolean needsRefresh;

    String logTag = "BoutiqueMonthDetail_New";

    private String titleText;

    String catalogId;

    String pendingTitle = null;

    private LayoutInflater inflater;

    private int initState = 0;

    /**
     * Set once a page has been shown. Until then, a failed, offline or cancelled load closes the
     * screen.
     */
    boolean loading = false;

    /**
     * Set by pullRefreshStart and passed to BlockListBuilder. showPageViews clears it when it
     * scrolls back to the top.
     */
    boolean pullRefreshing = false;

    boolean fromPullRefresh = false;

    /**
     * False before the first request, so the first load shows only the loading hint. Later
     * requests also show the dialog.
     */
    private boolean reloading = false;

    private LogionLoadingHintView loadingHintView;

    CenterMenuPanel optionsPopup;

    private WindowManager windowManager;

    private WindowManager.LayoutParams popupLayoutParams;

    /**
     * 42 for a login menu and 43 for a logout one. Any other login option keeps the last value.
     */
    private int menuOption;

    Context context;

    CommonSecondaryPageLayout pageLayout;

    public final void setLoading(boolean isLoading)
    {
        // pageView exists only once onCreate has built it, so calls made earlier have no effect.
        if (pageView != null)
        {
            pageView.setRefreshing(isLoading);
        }
    }

    private BroadcastReceiver actionReceiver = new ActionReceiver(this);

    Handler handler = new ReloadHandler(this);

    final void requestData()
    {
        // With no network the dialog and refresh spinner are stopped and a toast is shown. The
        // screen closes only if no page was shown yet.
        if (!NetworkChecker.getInstance(this.context).isNetworkAvailable())
        {
            if (this.loadingDialog != null && this.loadingDialog.isShowing())
                this.loadingDialog.dismiss();
            setLoading(false);

            Toast.makeText(
                    BoutiqueMonthDetail_New.this, ErrorMessages.getMessage("-2"),
                    Toast.LENGTH_SHORT).show();

            if (loading == false)
            {
                finish();
            }
        }
        else
        {
            if (reloading)
                this.loadingDialog.show();

            reloading = true;

            // Cleared before sending, so a resume while the request is pending does not send it
            // again.
            needsRefresh = false;
            CatalogRequest request = new CatalogRequest(BoutiqueMonthDetail_New.this, handler);
            Bundle params = new Bundle();
            params.putString("catalogId", catalogId);
            params.putString("pageId", AppSettings.getPageId());
            request.sendRequest(params);
            catalogIds.add(catalogId);
        }
    }

    final void applyBackground()
    {

        // The view with this id is looked up inside the hint and given the theme's background
        // colour.
        LogionLoadingHintView centerLayout = (LogionLoadingHintView) this.loadingHintView
                .findViewById(R.id.logion_loading_data_view_layout);
        centerLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }

    /**
     * Builds the block views of the page from the loaded catalog content.
     */
    final void buildPageViews(ResponseTree content)
    {
        // The old list is replaced by the built one. The refresh action and handler are passed so
        // the blocks can use them.
        this.pageViews = new BlockListBuilder(this, content, this.catalogId, this.pendingTitle,
                "boutiquemaindetail_new.action.refresh", this.handler).build(this.logTag, this.pullRefreshing);
    }

    /**
     * Shows the page layout filled with the current block views.
     */
    final void showPageViews()
    {
        // Swaps the content back from the loading hint that onResume may have shown.
        this.setContentView(this.pageLayout);
        // Earlier blocks are removed first, so a reload does not show them twice.
        this.mainLayout.removeAllViews();
        if (this.pageViews != null)
        {
            for (int i = 0; i < this.pageViews.size(); i++)
            {
                // Null entries from the builder are skipped.
                if (this.pageViews.get(i) != null)
                {
                    this.mainLayout.addView(((BlockView) this.pageViews.get(i)).getView());
                }
            }
        }
        this.mainLayout.requestFocus();
        // A pull refresh ends back at the top of the page.
        if (this.pullRefreshing && !this.fromPullRefresh)
        {
            this.scrollView.scrollTo(0, 0);
            this.pullRefreshing = false;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        this.context = this;

        this.loadingHintView = (LogionLoadingHintView)LayoutInflater.from(this.context).inflate(R.layout.logion_loading_data_hint,
                null);

        this.applyBackground();

        // Makes the first onResume show the loading hint and request the page.
        this.needsRefresh = true;

        this.loadingDialog = new LoadingDialog(BoutiqueMonthDetail_New.this, false);
        ((LoadingDialog) this.loadingDialog).prepare();
        this.loadingDialog.setOnCancelListener(new MonthDetailLoadingListener(this));

        IntentFilter bookDetailFilter = new IntentFilter();
        bookDetailFilter.addAction("com.melderio.client.BOUTIQUEMONTHDETAIL_NEW");

        this.registerReceiver(actionReceiver, bookDetailFilter);
        Intent intent = this.getIntent();
        // The catalog id to load and the title text both come from the intent.
        this.catalogId = intent.getStringExtra("TWO_BUTTON_TEXT_IMPL_BLOCK_CATALOGID_TAG");
        this.titleText = intent.getStringExtra("TWO_BUTTON_TEXT_IMPL_BLOCK_BLACK_TAG");

        this.inflater = (LayoutInflater) BoutiqueMonthDetail_New.this
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        scrollView = (ScrollView) this.inflater.inflate(R.layout.new_boutique_month_datail,
                null);
        mainLayout = (LinearLayout) scrollView.findViewById(R.id.book_main_page_layout);
        // The scroll view is wrapped for pull-to-refresh, with this activity as its listener.
        pageView = new PullRefreshView(this, scrollView, this);
        pageLayout = new CommonSecondaryPageLayout(this);
        pageLayout.addView(pageView);
        this.setContentView(pageLayout);

        TextView titleTextView = (TextView)this.findViewById(R.id.secondary_title_text);
        if (titleTextView != null)
        {
            titleTextView.setText(titleText);
        }

        Button backbBtn = (Button)this.findViewById(R.id.secondary_title_back_button);
        backbBtn.setOnClickListener(new BackClickListener(this));

        this.initState = 1;
        // 0 is RESULT_CANCELED, the result a caller gets unless it is changed later.
        this.setResult(0);

        // Blocks broadcast this action to ask for a fresh load at the next resume.
        IntentFilter filter = new IntentFilter("boutiquemaindetail_new.action.refresh");
        this.registerReceiver(refreshReceiver, filter);

        // The three views are registered so skin changes reach them.
        this.registerSkinView(pageView);
        this.registerSkinView(loadingHintView);
        this.registerSkinView(pageLayout);
    }


    @Override
    protected void onPause()
    {
        super.onPause();
        if (this.pageViews != null)
        {
            for (int i = 0; i < this.pageViews.size(); i++)
            {
                // Search header inputs are made non-focusable when the screen pauses, so they hold
                // no focus meanwhile.
                if (this.pageViews.get(i) != null && this.pageViews.get(i) instanceof SearchHeader)
                {
                    if (((SearchHeader) (this.pageViews.get(i))).getInputView() != null)
                    {
                        ((SearchHeader) (this.pageViews.get(i))).getInputView().setFocusable(false);
                    }
                }
            }
        }
    }

    @Override
    protected void onResume()
    {
        // Both checks can fire in one resume. If both flags are set, two requests are sent.
        if (this.needsRefresh)
        {
            this.setContentView(this.loadingHintView);
            requestData();
        }

        if (needsReload)
        {
            needsReload = false;
            requestData();
        }

        // Set before super.onResume, so the static reference names the screen now in front.
        BoutiqueMonthDetail_New.instance = this;
        super.onResume();
    }

    private BroadcastReceiver refreshReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            BoutiqueMonthDetail_New.this.needsRefresh = true;
        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {

        return super.onCreateOptionsMenu(menu);
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            // Any open panel is dismissed and dropped, so the check below always passes and each
            // menu press builds a new panel.
            if (this.optionsPopup != null)
            {
                this.optionsPopup.dismiss();
                this.optionsPopup = null;
            }

            if (null == this.optionsPopup)
            {

                // The menu type follows the current login state.
                switch (LoginHelper.getLoginOption())
                {
                    case OPTION_LOGIN:
                        menuOption = 42;
                        break;
                    case OPTION_LOGOUT:
                        menuOption = 43;
                        break;
                    default:
                        break;
                }

                this.menuPopupData = new CenterMenuItem();
                menuPopupData.setMenuType(menuOption);
                optionsPopup = new CenterMenuPanel(context, menuPopupData
                        .getIconIds(), menuPopupData.getLabelIds(), menuPopupData.getItemIds());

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

                // The panel width comes from CenterMenuPanel. Its height wraps the content, with
                // no x or y offset.
                int centerMenuPanelWidth = CenterMenuPanel.getPanelWidth(context);

                this.popupLayoutParams = new WindowManager.LayoutParams(
                        centerMenuPanelWidth,
                        WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, 1000,
                        WindowManager.LayoutParams.FLAG_DITHER | WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM,
                        PixelFormat.TRANSPARENT);
                // The panel sits at the bottom centre of the screen.
                this.popupLayoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER;

                this.optionsPopup.setOnMenuClickListener(menuClickListener);
            }
            // The panel is added to the window manager only if it is not already attached.
            if (null == optionsPopup.getParent())
            {
                this.windowManager.addView(optionsPopup, this.popupLayoutParams);
            }

            // The menu press is consumed, so the default options menu does not open.
            return true;
        }

        return super.dispatchKeyEvent(event);
    }

    protected View.OnClickListener menuClickListener = new PopupMenuClickListener(
            this);

    @Override
    public void finish()
    {
        super.finish();

    }

    LoginCallback loginListener = new LoginOptionListener(this);

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        BoutiqueMonthDetail_New.instance = null;
        this.mainLayout = null;
        this.logTag = null;
        this.catalogId = null;
        this.titleText = null;
        this.initState = 0;
        this.pendingTitle = null;

        // The panel's child views are removed and its resources released before it is dropped.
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
        this.windowManager = null;
        this.popupLayoutParams = null;

        // Each block view is released before the list is dropped.
        if (pageViews != null && !pageViews.isEmpty())
        {
            for (int i = 0; i < pageViews.size(); i++)
            {
                if (pageViews.get(i) != null)
                {
                    ((BlockView) pageViews.get(i)).release();
                }
            }
            pageViews = null;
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
        // Runs after the dialog is gone and stops the refresh spinner.
        setLoading(false);
        // Both receivers registered in onCreate are unregistered here.
        this.unregisterReceiver(actionReceiver);
        this.actionReceiver = null;

        this.unregisterReceiver(refreshReceiver);

        this.loadingHintView = null;

    }

    @Override
    public void pullRefreshStart()
    {

        // Unlike requestData, an offline pull refresh only stops the spinner and shows a toast; it
        // never closes the screen.
        if (!NetworkChecker.getInstance(this.context)
                .isNetworkAvailable())
        {
            if (this.loadingDialog != null && this.loadingDialog.isShowing())
            {
                this.loadingDialog.dismiss();
            }
            setLoading(false);

            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT)
                    .show();
        }
        else
        {
            // Marks the load as a pull refresh, so the rebuilt page is scrolled to the top.
            this.pullRefreshing = true;
            requestData();
        }

    }

    /**
     * Receives the catalog page and shows its blocks; a first load that fails closes the screen.
     */
    static final class ReloadHandler extends Handler
    {
        private final BoutiqueMonthDetail_New screen;

        ReloadHandler(BoutiqueMonthDetail_New screen)
        {
            this.screen = screen;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Other messages are ignored, as are replies that arrive after onDestroy has dropped
            // the dialog.
            if (msg.what != CatalogRequest.REQUEST_CODE || screen.loadingDialog == null)
            {
                return;
            }
            if (screen.loadingDialog.isShowing())
            {
                screen.loadingDialog.dismiss();
            }
            screen.setLoading(false);
            String status = msg.getData().getString("status");
            // Status "0" means success, and the message object holds the ResponseTree.
            if ("0".equals(status))
            {
                // Marks the screen as having shown a page, so later failures no longer close it.
                screen.loading = true;
                screen.buildPageViews((ResponseTree) msg.obj);
                screen.showPageViews();
            }
            else
            {
                Toast.makeText(screen, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                // For example, a first load that fails closes the screen, but a failed refresh
                // after a page was shown only shows the toast.
                if (!screen.loading)
                {
                    screen.finish();
                }
            }
        }
    }

    /**
     * A reader's broadcast that what the page shows may have changed: it is read again on the
     * next resume.
     */
    static final class ActionReceiver extends BroadcastReceiver
    {
        private final BoutiqueMonthDetail_New screen;

        ActionReceiver(BoutiqueMonthDetail_New screen)
        {
            this.screen = screen;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only sets the flag; the reload happens in onResume.
            screen.needsReload = true;
        }
    }

    static final class BackClickListener implements View.OnClickListener
    {
        private final BoutiqueMonthDetail_New screen;

        BackClickListener(BoutiqueMonthDetail_New screen)
        {
            this.screen = screen;
        }

        @Override
        public void onClick(View v)
        {
            screen.finish();
        }
    }

    /**
     * Cancelling the loading closes a screen that shows nothing yet.
     */
    static final class MonthDetailLoadingListener implements DialogInterface.OnCancelListener
    {
        private final BoutiqueMonthDetail_New screen;

        MonthDetailLoadingListener(BoutiqueMonthDetail_New screen)
        {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            screen.setLoading(false);
            // The screen closes only if no page has been shown yet.
            if (!screen.loading)
            {
                screen.finish();
            }
        }
    }

    /**
     * After a sign-in the page is read again.
     */
    static final class LoginOptionListener implements LoginCallback
    {
        private final BoutiqueMonthDetail_New screen;

        LoginOptionListener(BoutiqueMonthDetail_New screen)
        {
            this.screen = screen;
        }

        @Override
        public void execute()
        {
            screen.requestData();
        }
    }

    /**
     * The menu items, told apart by their tag: 1 the account item, any other refreshes.
     */
    static final class PopupMenuClickListener implements View.OnClickListener
    {
        private final BoutiqueMonthDetail_New screen;

        PopupMenuClickListener(BoutiqueMonthDetail_New screen)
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
            // The tag must be the Integer 1 to mean the account item. Any other tag, null
            // included, refreshes the page.
            if (Integer.valueOf(1).equals(v.getTag()))
            {
                // Runs the login flow, and after it the page is requested again.
                LoginHelper.runWithLogin(screen, screen.loginListener);
            }
            else
            {
                screen.pullRefreshStart();
            }
        }
    }
}
