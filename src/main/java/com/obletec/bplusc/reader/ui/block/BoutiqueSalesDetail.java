/*
 * Runs the sales detail page. onCreate registers two broadcast receivers, one for the month detail
 * action and one for the refresh action. It builds a scroll view inside a
 * CommonSecondaryPageLayout and sets the title from the TITLE_TAG extra. The receivers and the
 * login callback only set flags on the activity (dataUpdated, pendingRefresh), and onResume lowers
 * pendingRefresh. Each Menu press builds an options panel whose menu type depends on the current
 * login option and attaches it at the bottom of the window; picking the item tagged 1 runs the
 * login flow. onDestroy unregisters both receivers and releases the views, dialog and panel.
 */
package com.obletec.bplusc.reader.ui.block;

import android.content.DialogInterface;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.login.CMAction;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.BlockView;
import com.melderio.client.R;

import java.util.ArrayList;

public class BoutiqueSalesDetail extends CMActivity {
    private String logTag = "BoutiqueSalesDetail";

    private ArrayList itemViews = new ArrayList();

    private LoadingDialog loadingDialog;

    private CommonSecondaryPageLayout pageLayout;

    /** 布局加载器 */
    private LayoutInflater inflater;

    private LinearLayout mainLayout;

    private ScrollView scrollView;

    private String title = null;

    private TextView titleView;

    private static BoutiqueSalesDetail activeInstance;

    /**
     * dataReady is set to true in onCreate. pendingRefresh is raised by the refresh broadcast and
     * by a completed sign-in, and lowered in onResume.
     */
    boolean dataReady = false, pendingRefresh = false;

    private boolean receiverRegistered = false;

    /**
     * Raised by the month detail broadcast.
     */
    boolean dataUpdated = false;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);

        this.getWindow().setBackgroundDrawableResource(R.color.background_color_oct);

        // context and activeState are fields declared further down; context is read when the menu
        // panel is built.
        this.context = this;
        activeInstance = this;
        this.pendingRefresh = false;

        this.dataReady = true;

        activeState = 1;

        this.loadingDialog = new LoadingDialog(this, false);
        // When the dialog is cancelled, the activity finishes.
        this.loadingDialog.setOnCancelListener(new SalesDetailLoadListener(this));

        IntentFilter mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("com.melderio.client.BOUTIQUEMONTHDETAIL_NEW");

        // monthDetailReceiver is a field initializer, so it already exists here. This registration
        // must stay paired with the unregister call in onDestroy, because unregisterReceiver
        // throws IllegalArgumentException for a receiver that was never registered.
        registerReceiver(monthDetailReceiver, mIntentFilter);

        Intent intent = getIntent();
        this.title = intent.getStringExtra("TITLE_TAG");

        this.inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.scrollView = (ScrollView) inflater.inflate(R.layout.new_boutique_month_datail, null);
        this.mainLayout = (LinearLayout) this.scrollView.findViewById(R.id.book_main_page_layout);
        this.pageLayout = new CommonSecondaryPageLayout(this);
        this.pageLayout.addView(this.scrollView);

        setContentView(this.pageLayout);

        // Looked up through the activity, which finds the view only after setContentView has
        // attached the page layout.
        this.titleView = (TextView) findViewById(R.id.secondary_title_text);
        this.titleView.setText(this.title);

        // Registered last in onCreate and unregistered last in onDestroy.
        IntentFilter refreshFilter = new IntentFilter("boutiquesalesdetail.action.refresh");
        registerReceiver(refreshReceiver, refreshFilter);
    }

    private BroadcastReceiver monthDetailReceiver = new MonthDetailReceiver(this);

    public void onDestroy() {
        super.onDestroy();
        this.activeState = 0;

        // The dialog is dismissed before the receivers are unregistered, and released only further
        // down, after the block views.
        if (this.loadingDialog != null && this.loadingDialog.isShowing())
            this.loadingDialog.dismiss();

        unregisterReceiver(this.monthDetailReceiver);
        this.monthDetailReceiver = null;

        // The list is set to null only when it had entries.
        if (null != this.itemViews && !this.itemViews.isEmpty()) {
            int count = this.itemViews.size();
            for (int index = 0; index < count; index++) {
                if (null != this.itemViews.get(index))
                    ((BlockView) this.itemViews.get(index)).release();
            }
            this.itemViews = null;
        }

        if (this.loadingDialog != null)
            this.loadingDialog.release();
        this.loadingDialog = null;
        this.mainLayout = null;
        this.titleView = null;

        // The panel's child views are removed before the panel is released.
        if (this.optionsPopup != null) {
            this.optionsPopup.removeAllViews();
            this.optionsPopup.release();
            this.optionsPopup = null;
        }
        if (this.popupDialog != null) {
            this.popupDialog.release();
            this.popupDialog = null;
        }
        this.windowManager = null;
        this.layoutParams = null;

        activeInstance = null;
        this.logTag = null;
        this.title = null;
        unregisterReceiver(refreshReceiver);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {

        boolean intercept = true;

        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN) {

            // Any existing panel is dismissed and dropped, so the null check that follows always
            // passes and each Menu press builds a new panel.
            if (null != this.optionsPopup) {
                this.optionsPopup.dismiss();
                this.optionsPopup = null;
            }

            if (null == this.optionsPopup) {
                Context context = this.context;
                this.popupDialog = new CenterMenuItem();
                // Menu type 43 when the login option is OPTION_LOGOUT, otherwise 42; the id arrays
                // below are read from that menu item.
                this.popupDialog.setMenuType(CMAction.OPTION_LOGOUT == LoginHelper.getLoginOption() ? 43 : 42);
                // The arrays reach the CenterMenuPanel constructor in the order icon ids, label
                // ids, item ids, whatever the local names say.
                Integer[] textArr = this.popupDialog.getIconIds();
                Integer[] imageIdArr = this.popupDialog.getLabelIds();
                Integer[] focusArr = this.popupDialog.getItemIds();

                this.optionsPopup = new CenterMenuPanel(context, textArr, imageIdArr, focusArr);
                this.optionsPopup.setVisibility(View.VISIBLE);

                // Index 0 shows the login or the logout item to match the current option; any
                // other option leaves it as the menu type set it up.
                CMAction loginMode = LoginHelper.getLoginOption();
                if (CMAction.OPTION_LOGIN == loginMode) {
                    this.optionsPopup.showLoginItem(0);
                } else if (CMAction.OPTION_LOGOUT == loginMode) {
                    this.optionsPopup.showLogoutItem(0);
                }

                this.windowManager = getWindowManager();
                this.optionsPopup.setWindowManager(this.windowManager);
                int width = CenterMenuPanel.getPanelWidth(this.context);
                // -2 is WRAP_CONTENT for the height, and 1000 is
                // WindowManager.LayoutParams.FIRST_SUB_WINDOW, the application panel type, so the
                // panel is laid over this activity's window.
                this.layoutParams = new WindowManager.LayoutParams(width, -2, 0, 0, 1000,
                        WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER,
                        PixelFormat.TRANSPARENT);
                // Centred horizontally along the bottom edge.
                this.layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                this.optionsPopup.setOnMenuClickListener(this.optionClickListener);
            }

            // Adds the panel only when it has no parent, so a view already attached is not added a
            // second time.
            if (this.optionsPopup.getParent() == null) {
                this.windowManager.addView(this.optionsPopup, this.layoutParams);
            }

            // The Menu press is consumed and never reaches the default dispatch.
            return intercept;
        }

        return super.dispatchKeyEvent(event);
    }

    Context context;

    boolean menuShowing = false;

    private int activeState = 0;

    private WindowManager windowManager;

    private WindowManager.LayoutParams layoutParams;

    /** 更多选项弹出窗口 */
    CenterMenuPanel optionsPopup;

    /**
     * Supplies the panel's icon, label and item ids; it is rebuilt on each Menu press and released
     * in onDestroy.
     */
    private CenterMenuItem popupDialog;

    /** 更多选项点击侦听 */
    protected View.OnClickListener optionClickListener = new SalesOptionClickListener(this);

    protected void onActivityResult(int arg0, int arg1, Intent arg2) {
        super.onActivityResult(arg0, arg1, arg2);
    }

    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    protected void onResume() {
        super.onResume();

        // Only lowers the flag; onResume does nothing else.
        if (this.pendingRefresh) {
            this.pendingRefresh = false;
        }
    }

    private LoginCallback loginListener = new SalesLoginListener(this);

    private BroadcastReceiver refreshReceiver = new SalesRefreshReceiver(this);

    /**
     * The month detail broadcast: the sales shown may have changed, so they are marked for
     * reloading.
     */
    static final class MonthDetailReceiver extends BroadcastReceiver {
        private final BoutiqueSalesDetail screen;

        MonthDetailReceiver(BoutiqueSalesDetail screen) {
            this.screen = screen;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            screen.dataUpdated = true;
        }
    }

    /**
     * The refresh broadcast marks a refresh for the next resume.
     */
    static final class SalesRefreshReceiver extends BroadcastReceiver {
        private final BoutiqueSalesDetail screen;

        SalesRefreshReceiver(BoutiqueSalesDetail screen) {
            this.screen = screen;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            screen.pendingRefresh = true;
        }
    }

    /**
     * Cancelling the loading closes the screen.
     */
    static final class SalesDetailLoadListener implements DialogInterface.OnCancelListener {
        private final BoutiqueSalesDetail screen;

        SalesDetailLoadListener(BoutiqueSalesDetail screen) {
            this.screen = screen;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            screen.finish();
        }
    }

    /**
     * After a sign-in the page is marked for a refresh.
     */
    static final class SalesLoginListener implements LoginCallback {
        private final BoutiqueSalesDetail screen;

        SalesLoginListener(BoutiqueSalesDetail screen) {
            this.screen = screen;
        }

        @Override
        public void execute() {
            screen.pendingRefresh = true;
        }
    }

    /**
     * The menu items, told apart by their tag: 1 the account item.
     */
    static final class SalesOptionClickListener implements View.OnClickListener {
        private final BoutiqueSalesDetail screen;

        SalesOptionClickListener(BoutiqueSalesDetail screen) {
            this.screen = screen;
        }

        @Override
        public void onClick(View v) {
            // The panel is dismissed whichever item was picked.
            if (screen.optionsPopup != null) {
                screen.optionsPopup.dismiss();
            }
            // Integer.valueOf(1).equals also handles a null tag or a tag of another type, neither
            // of which matches.
            if (Integer.valueOf(1).equals(v.getTag())) {
                // runWithLogin gets loginListener, whose execute marks the page for a refresh.
                LoginHelper.runWithLogin(screen, screen.loginListener);
            }
        }
    }
}
