/*
 * Shows one shop's cart of paper books, chosen by the "cpId" intent extra, and lets the user
 * change counts, delete books, empty the cart and go on to an order. Every change and every read
 * goes through performAction, which either sends a server request when signed in or edits the
 * local ShoppingCartDb and then reads the whole local store back. Each reply lands in CartHandler,
 * which parses it into cart and cartEmpty, then calls refreshView to pick the loading view, the
 * detail view or closing the screen. The nested listeners and callbacks reach the activity through
 * the static helpers, and the static instance and the two static visibility flags are shared
 * across instances of the screen.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.ShoppingCartDb;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.CartInfoPresenter;
import com.obletec.bplusc.presenter.ClearCartPresenter;
import com.obletec.bplusc.presenter.DeleteCartItemPresenter;
import com.obletec.bplusc.presenter.LocalCartInfoPresenter;
import com.obletec.bplusc.presenter.ModifyCartItemPresenter;
import com.obletec.bplusc.presenter.model.ResultCodeParser;
import com.obletec.bplusc.presenter.model.ShoppingCartInfo;
import com.obletec.bplusc.presenter.model.ShoppingCartItem;
import com.obletec.bplusc.presenter.model.ShoppingCartParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;

public class ShoppingCartDetail extends CMActivity {

    /**
     * Set in onCreate to the most recently created screen; refreshView, performAction and
     * showMessageDialog use it in place of this for finishing, strings, toasts and the dialog
     * owner.
     */
    static ShoppingCartDetail instance;

    /**
     * Set by onPause when the detail view was on screen; the next onResume clears it and skips its
     * cart read, so coming back from another screen keeps what was shown.
     */
    public static boolean pausedWithCartVisible = false;

    /**
     * Reset to true by onCreate and after each onPause; when it is false at a pause, the next
     * onResume reads the cart again even if the detail view was showing.
     */
    public static boolean keepCartVisible = true;

    protected WindowManager windowManager;

    /**
     * A non-cancelable dialog shown by performAction for count changes, deletions and, when signed
     * in, emptying the cart; CartHandler dismisses it on any reply.
     */
    LoadingDialog loadingDialog;

    /**
     * Shown by performAction for cart reads; cancelling it finishes the screen, and every reply or
     * the Back key dismisses it.
     */
    private LoadingDialog networkErrorDialog;
    
    private LoadingCancelView loadingView;

    private WindowManager menuWindowManager;
    private WindowManager.LayoutParams menuLayoutParams;
    /**
     * Rebuilt on each Menu key press and added to the window through menuWindowManager; onDestroy
     * removes and releases it.
     */
    CenterMenuPanel menuView;
    private CenterMenuItem menuHelper;
    /**
     * 55 when LoginHelper reports the login option, 56 for logout; any other option keeps the
     * previous value, which starts at 0. It becomes the CenterMenuItem menu type.
     */
    private int menuAction;

    /**
     * contentId, count and requestCode record the last item action: requestCode becomes 56 for a
     * delete and 57 for a count change, and 43 once CartHandler gets the reply.
     */
    String contentId;
    String count;
    String cpId;
    int requestCode;
    Context context;

    protected LayoutInflater layoutInflater;

    /**
     * Stays null until a reply is parsed; parseCart replaces it, and emptying the local cart sets
     * it back to null. While it is null, the adapter lists no rows.
     */
    protected ShoppingCartInfo cart;

    ShoppingCartParser cartParser;

    /**
     * Written from the reply to an item change or a cart clear; it stays "-1" until such a reply
     * arrives.
     */
    String resultCode = "-1";
    /**
     * Time in milliseconds of the last successful cart read.
     */
    long requestTime = 0L;

    LoginCallback loginCallback = new CartLoginCallback(this);

    protected View.OnClickListener clickListener = new MenuClickListener(this);

    /**
     * Every presenter sent by performAction gets this handler, so all replies come back to
     * CartHandler on the thread that created it.
     */
    Handler handler = new CartHandler(this);

    LoginCallback deleteLoginCallback = new DeleteLoginCallback(this);

    LoginCallback settleLoginCallback = new SettleLoginCallback(this);

    /**
     * Action codes for performAction; the presenters' own request codes are what CartHandler
     * switches on.
     */
    final static int DELETE_CONTENT = 1;
    final static int MODIFY_CONTENT = 2;
    final static int SHOPPINGCART_REFRESH = 0x3;
    final static int SHOPPINGCART_DELETE = 55;
    private static final int VISIBLE_CARTDETAIL = 0x1;

    private static final int INVISIBLE = 0x0;

    /**
     * Set to VISIBLE_CARTDETAIL in onCreate and to INVISIBLE in onDestroy.
     */
    private int visibleState = 0;

    /**
     * The message dialog opened by showMessageDialog; dismissDialog closes it and sets it back to
     * null.
     */
    Dialog dialog = null;
    /**
     * The adapter's buttons set it before calling performAction, and each request branch clears it
     * before sending; it is therefore still true in refreshView only when the network was down,
     * which makes refreshView build a new adapter.
     */
    boolean actionPending = false;
    /**
     * True when a reply holds no cart for this screen or the cart was emptied; refreshView then
     * finishes the screen instead of drawing it.
     */
    boolean cartEmpty = false;

    private LinearLayout emptyLayout;

    private Button emptyRetryButton;

    /**
     * Set before a read that follows a change, a sign-in or the menu's refresh item; refreshView
     * clears it after building a fresh adapter.
     */
    boolean forceRefresh = false;

    private View emptyView;

    private RelativeLayout contentLayout;
    private ListView itemListView;
    private TextView totalPriceText;

    private Button backButton;

    private Button settleButton;

    private CartItemAdapter cartAdapter;

    private TextView deliverFeeText;

    private TextView deliverFeeTipText;

    private View detailView;

    private TextView titleText;

    /**
     * Dismissed and set to null when Back is pressed.
     */
    private PopupWindow popupWindow;

    /**
     * Called by CartHandler once a delete or count-change reply arrives.
     */
    static void resetRequestCode(ShoppingCartDetail detail) {
        detail.requestCode = 43;
    }

    /**
     * The message is a span, so LinkMovementMethod makes any links in it tappable; the key
     * listener is set after show(), and Back then closes the dialog.
     */
    static void showAuthDialog(ShoppingCartDetail detail, SpannableStringBuilder message) {
        View view = LayoutInflater.from(detail.context).inflate(R.layout.alert_dialog_no_title, null);
        TextView alertText = (TextView) view.findViewById(R.id.alert_text);
        alertText.setText(message);
        alertText.setMovementMethod(LinkMovementMethod.getInstance());
        ConfirmDialog dialog = new ConfirmDialog(detail, 1);
        dialog.setTitleText(R.string.check_user_auth_message_title_20068).setCustomView(view)
                .setPositiveButton(R.string.paperbookprice_dialog_button, new AuthDialogButtonListener(detail, dialog));
        dialog.setCancelable(true);
        dialog.show();
        dialog.setOnKeyListener(new AuthDialogKeyListener(detail));
    }

    /**
     * Only clear, delete and count-change replies go through this; cart reads go through
     * parseCart.
     */
    static void parseResultCode(ShoppingCartDetail detail, ResponseTree response) {
        detail.resultCode = new ResultCodeParser().getResultCode(response);
    }

    /**
     * type is ShoppingCartParser.TYPE_SERVER or TYPE_LOCAL, chosen by CartHandler from the request
     * code of the reply. The carts are read from ShoppingCartParser's static list after parse(),
     * not from the parser object.
     */
    static void parseCart(ShoppingCartDetail detail, ResponseTree response, int type) {
        detail.cartParser = new ShoppingCartParser(response, type);
        detail.cartParser.parse();
        detail.cartParser = null;
        // An empty list marks the cart empty without touching cart. For a local read, the carts
        // are matched to cpId ignoring case, so a cart with cpId "ab" matches an intent extra
        // "AB"; when cpId is null, equalsIgnoreCase returns false and no local cart matches.
        if (ShoppingCartParser.getCartList().size() != 0) {
            try {
                LoginManager.init(detail.context);
                // logged-in users get their server cart, others pick the local cart of this cpId
                if (LoginManager.isLoggedIn()) {
                    detail.cart = (ShoppingCartInfo) ShoppingCartParser.getCartList().get(0);
                } else {
                    // There is no break, so when several local carts share this cpId the last
                    // match wins. If none matches, the cart keeps its previous value, and
                    // cartEmpty follows whether a cart is held.
                    for (ShoppingCartInfo info : (ArrayList<ShoppingCartInfo>) ShoppingCartParser.getCartList()) {
                        if (info.cpId.equalsIgnoreCase(detail.cpId)) {
                            detail.cart = info;
                        }
                    }
                }
            } catch (Exception e) {
                // malformed cart data keeps the previous cart
            }
            detail.cartEmpty = detail.cart == null;
        } else {
            detail.cartEmpty = true;
        }
    }

    /**
     * "" + message turns a null message into the text "null" instead of failing; the dialog
     * belongs to the static instance, not to detail.
     */
    static void showMessageDialog(ShoppingCartDetail detail, String message) {
        detail.dialog = LoadingDialog.show(instance, "" + message, false, false);
        detail.dialog.setOnKeyListener(new MessageDialogKeyListener(detail));
    }

    /**
     * Only status "-2" is handled here: it closes the network dialog and shows a short toast
     * (duration 0 is Toast.LENGTH_SHORT). A true result makes CartHandler skip its per-request
     * handling and just redraw; a null or other code returns false.
     */
    static boolean handleErrorCode(ShoppingCartDetail detail, String code) {
        boolean handled = false;
        if (code != null && code.equals("-2")) {
            detail.dismissNetworkErrorDialog();
            Toast.makeText(detail, ErrorMessages.getMessage(code), 0).show();
            handled = true;
        }
        return handled;
    }

    static void requestRefresh(ShoppingCartDetail detail) {
        detail.performAction(SHOPPINGCART_REFRESH, null, null);
    }

    static void markForceRefresh(ShoppingCartDetail detail) {
        detail.forceRefresh = true;
    }

    static void markCartEmpty(ShoppingCartDetail detail) {
        detail.cartEmpty = true;
    }

    /**
     * Sums the counts of all items, so an empty item list or all counts at zero give true; counts
     * 2 and 0 give 2, so false. It is only called from refreshView's last branch, where cart is
     * never null.
     */
    private boolean isCartEmpty() {
        int total = 0;
        for (ShoppingCartItem item : (ArrayList<ShoppingCartItem>) cart.items) {
            total += item.count;
        }

        return total == 0;
    }

    /**
     * Does nothing when no message dialog is open, so Back can call it on every press.
     */
    final void dismissDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /**
     * The branches are checked in order: no cart and not empty shows the loading view, so the
     * first onResume shows it until a reply; in the last branch cart is known to be non-null.
     */
    public final void refreshView() {

        // A null cart shows the loading view until a reply marks it empty, and an empty cart
        // closes the screen. The detail
        // view is set only when both checks pass.
        if (cart == null && !cartEmpty) {
            setContentView(loadingView, ContentParams.FULL_SCREEN);
        } else if (cartEmpty) {
            // Uses the static instance, which is the most recently created screen.
            instance.finish();
        } else {

            Logger.debug("cart", "refreshView cartdetail");
            // A new adapter is built on first draw, after a change or sign-in (forceRefresh) or
            // when a change could not be sent (actionPending); otherwise the existing one is told
            // its data changed.
            if (cartAdapter == null || forceRefresh || actionPending) {
                forceRefresh = false;
                cartAdapter = new CartItemAdapter(this, context, itemListView);
                itemListView.setAdapter(cartAdapter);
            } else {
                cartAdapter.notifyDataSetChanged();
            }

            titleText.setText(cart.shopTitle);
            deliverFeeText.setText(getString(R.string.shoppingcart_deliverFee)
                    + UrlChecker.formatPrice(cart.deliveryAmount)
                    + getString(R.string.shoppingcart_totalprice2));

            // A null or empty tip hides the tip text; a tip of "free" is shown as "(free)".
            if (cart.deliveryTip != null
                    && !cart.deliveryTip.equals("")) {
                deliverFeeTipText.setText("("
                        + cart.deliveryTip + ")");
            } else {
                deliverFeeTipText.setVisibility(View.GONE);
            }

            totalPriceText.setText(instance.getString(R.string.shoppingcart_totalprice)
                    + UrlChecker.formatPrice(cart.totalAmount)
                    + instance.getString(R.string.shoppingcart_totalprice2));

            ListViewHelper.adjustHeight(itemListView);
            // A cart whose counts add up to zero cannot be settled.
            if (isCartEmpty()) {
                settleButton.setClickable(false);
            } else {
                settleButton.setClickable(true);
            }

            // The detail view is set as content last, after its texts and list are filled in.
            setContentView(detailView, ContentParams.FULL_SCREEN);
        }
    }

    /**
     * Nothing is sent without a network: a toast appears and the current state is redrawn. With a
     * network, the dialog is chosen first and then the action runs; each signed-in branch sends a
     * server request, and each signed-out branch changes ShoppingCartDb and, except for emptying,
     * reads the whole local store back through LocalCartInfoPresenter, so CartHandler receives a
     * full cart to parse.
     */
    protected final void performAction(int requestCode, String contentId, String count) {

        if (!NetworkChecker.getInstance(context).isNetworkAvailable()) { // network unavailable
            dismissNetworkErrorDialog();
            Toast.makeText(instance, instance.getString(R.string.network_error_hint), 0).show();
            refreshView();
        } else {
            // Count changes and deletions block input with the loading dialog until CartHandler
            // dismisses it.
            if (requestCode == MODIFY_CONTENT || requestCode == DELETE_CONTENT) {
                loadingDialog.show();
            } else if (requestCode == SHOPPINGCART_DELETE) {
                LoginManager.init(context);
                if (LoginManager.isLoggedIn()) {
                    loadingDialog.show();
                }
            } else {
                
               // Cart reads and any other code land here; the check keeps a second read from
               // showing the dialog again while it is still up.
               if(!networkErrorDialog.isShowing())
                   networkErrorDialog.show();
            }

            switch (requestCode) {
            // The local variables named cart hide the cart field in these branches, hence
            // this.cart. Item actions come from adapter rows, which exist only while a cart is
            // held, so this.cart is set when the signed-in request reads its cpId.
            case DELETE_CONTENT: {
                this.contentId = contentId;
                this.count = null;
                this.requestCode = 56;

                LoginManager.init(context);
                if (LoginManager.isLoggedIn()) {
                    actionPending = false;
                    Bundle data = new Bundle();
                    DeleteCartItemPresenter cart = new DeleteCartItemPresenter(context, handler);
                    data.putString("contentId", contentId);
                    data.putString("type", "2");
                    data.putString("cpId", this.cart.cpId);
                    cart.sendRequest(data);
                } else {
                    // The local row is removed first, then the full local store is sent so that
                    // the reply holds the cart as it now stands.
                    ShoppingCartDb shoppingcart = new ShoppingCartDb(contentId);
                    shoppingcart.delete();
                    ShoppingCartDb.logOperation("d", "deletecartitem");

                    actionPending = false;
                    Bundle data = new Bundle();
                    LocalCartInfoPresenter cart = new LocalCartInfoPresenter(context, handler);
                    data.putString("content", ShoppingCartDb.toContent(ShoppingCartDb.queryAll()));
                    cart.sendRequest(data);
                }

                break;
            }
            case MODIFY_CONTENT: {
                this.contentId = contentId;
                this.count = count;
                this.requestCode = 57;

                LoginManager.init(context);
                if (LoginManager.isLoggedIn()) {
                    actionPending = false;
                    Bundle data = new Bundle();
                    ModifyCartItemPresenter cart = new ModifyCartItemPresenter(context, handler);
                    data.putString("contentId", contentId);
                    data.putString("count", count);
                    data.putString("type", "2");
                    data.putString("cpId", this.cart.cpId);
                    cart.sendRequest(data);
                } else {
                    // Writes the new count, a decimal string such as "3", to the local row before
                    // reading the store back.
                    ShoppingCartDb shoppingcart = new ShoppingCartDb(contentId, count);
                    shoppingcart.update();
                    ShoppingCartDb.logOperation("d", "modifycartinfo");
                    actionPending = false;
                    Bundle data = new Bundle();
                    LocalCartInfoPresenter cart = new LocalCartInfoPresenter(context, handler);
                    data.putString("content", ShoppingCartDb.toContent(ShoppingCartDb.queryAll()));
                    cart.sendRequest(data);
                }
                break;
            }

            case SHOPPINGCART_REFRESH:
                LoginManager.init(context);
                if (LoginManager.isLoggedIn()) {
                    actionPending = false;
                    Bundle data = new Bundle();
                    // The server read uses the intent's cpId, whereas deletions and count changes
                    // use the held cart's cpId.
                    CartInfoPresenter cart = new CartInfoPresenter(context, handler);
                    data.putString("cpId", cpId);
                    cart.sendRequest(data);
                } else {
                    ShoppingCartDb.logOperation("d", "getbookcartinfo");
                    
                    actionPending = false;
                    Bundle data = new Bundle();
                    LocalCartInfoPresenter cart = new LocalCartInfoPresenter(context, handler);
                    data.putString("content", ShoppingCartDb.toContent(ShoppingCartDb.queryAll()));
                    cart.sendRequest(data);
                }
                break;
            // When signed in, ClearCartPresenter's reply goes to CartHandler, which marks the cart
            // empty on success.
            case SHOPPINGCART_DELETE: {
                LoginManager.init(context);
                if (LoginManager.isLoggedIn()) {
                    actionPending = false;
                    ClearCartPresenter cart = new ClearCartPresenter(context, handler);
                    cart.sendRequest((Bundle) null);
                } else {
                    // The local clear runs at once, so the toast is shown here with duration 1,
                    // Toast.LENGTH_LONG.
                    ShoppingCartDb.clearAll();
                    ShoppingCartDb.logOperation("d", "clearuserCart");
                    Toast.makeText(this, getString(R.string.shoppingcart_delete_success), 1).show();
                    // When no cart was held, cartEmpty keeps its value and refreshView may show
                    // the loading view, but finish() follows either way.
                    if (cart != null) {
                        cart = null;
                        cartEmpty = true;
                    }
                    refreshView();
                    finish();
                }
                break;
            }
            default:
                break;
            }
        }

    }

    /**
     * Does nothing when the dialog is not showing, so every reply and every Back press call it
     * unconditionally.
     */
    public final void dismissNetworkErrorDialog() {
        if (networkErrorDialog != null && networkErrorDialog.isShowing()) {
            networkErrorDialog.dismiss();
        }

    }

    /**
     * Confirming empties the cart through performAction; the negative button only closes the
     * dialog.
     */
    public final void showDeleteAllConfirm() {
        ConfirmDialog dialog = new ConfirmDialog(this, 2);
        dialog.setTitleText(R.string.book_store_delete_all_history)
                .setPositiveButton(R.string.shoppingcart_button_ok, new DeleteAllConfirmListener(this, dialog))
                .setNegativeButton(R.string.bookstore_reserve_cancel, new DeleteAllCancelListener(this, dialog))
                .show();
    }

    /**
     * Menu key presses are consumed here, down and up alike, so the Activity's own options menu
     * never opens; other keys go on to super, which then reaches onKeyDown and onKeyUp.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU) {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                // Any panel from an earlier press is removed, so the check below always builds a
                // new panel whose items match the current sign-in state and cart.
                if (menuView != null) {
                    if (menuView.getParent() != null)
                        menuWindowManager.removeView(menuView);
                    menuView = null;
                }
                if (menuView == null) {
                    switch (LoginHelper.getLoginOption()) {
                    case OPTION_LOGIN:
                        menuAction = 55;
                        break;
                    case OPTION_LOGOUT:
                        menuAction = 56;
                        break;
                    default:
                        break;
                    }

                    menuHelper = new CenterMenuItem();
                    menuHelper.setMenuType(menuAction);

                    Integer[] iconIds = menuHelper.getIconIds();
                    Integer[] labelIds = menuHelper.getLabelIds();
                    Integer[] itemIds = menuHelper.getItemIds();

                    menuView = new CenterMenuPanel(this, iconIds, labelIds, itemIds);
                    menuView.setVisibility(View.VISIBLE);
                    switch (LoginHelper.getLoginOption()) {
                    case OPTION_LOGIN:
                        menuView.enableItem(0);
                        break;
                    case OPTION_LOGOUT:
                        menuView.enableItem(0);
                        break;
                    default:
                        break;
                    }
                    // Item 2, emptying the cart, is disabled when no cart is held or it has no
                    // items.
                    if (cart==null||(cart!=null&&cart.items.size()==0)) {
                        menuView.disableItem(2);
                    } else {
                        menuView.enableItem(2);
                    }
                    menuWindowManager = getWindowManager();
                    menuView.setWindowManager(menuWindowManager);
                    int menuWidth = CenterMenuPanel.getPanelWidth(this);
                    // The panel is as wide as CenterMenuPanel reports, as tall as its content, and
                    // sits at the bottom centre as an application panel over this window.
                    menuLayoutParams = new WindowManager.LayoutParams(menuWidth,
                            WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                            WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM
                                    | WindowManager.LayoutParams.FLAG_DITHER,
                            PixelFormat.TRANSPARENT);
                    menuLayoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    menuView.setOnMenuClickListener(clickListener);
                }

                // Added only when not already attached, since adding an attached view to a window
                // manager throws.
                if (menuView.getParent() == null)
                    menuWindowManager.addView(menuView, menuLayoutParams);
            }
            return true;
        } else {
            // Back first closes any popup, message dialog and network dialog, then goes on to
            // super, so onKeyDown and onKeyUp still see it.
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                    popupWindow = null;
                }
            }
            if (event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
                dismissDialog();
                dismissNetworkErrorDialog();
            }
            return super.dispatchKeyEvent(event);
        }
    }

    /**
     * Every context item selection is reported as handled.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {

        return true;
    }

    /**
     * Reads the cart's cpId and builds the loading, empty and detail views without setting any of
     * them; the first content is set by onResume, which reads the cart.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is set, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        
        visibleState = VISIBLE_CARTDETAIL;

        windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);

        loadingDialog = new LoadingDialog(this, false);

        loadingDialog.setMessage(getString(R.string.shoppingcart_loading_dialog));
        loadingDialog.setCancelable(false);

        // Both static flags start fresh, so the first onResume always reads the cart.
        pausedWithCartVisible = false;

        keepCartVisible = true;

        networkErrorDialog = new LoadingDialog(this, false);
        networkErrorDialog.prepare();
        networkErrorDialog.setOnCancelListener(new NetworkDialogCancelListener(this));

        // May be null; then a signed-out read matches no local cart and the screen closes, while a
        // signed-in read sends a null cpId.
        cpId = getIntent().getStringExtra("cpId");

        context = this;
        // context and instance are set before any view is inflated, since the adapter and
        // refreshView read them.
        instance = this;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        
        //loadingView
        loadingView = (LoadingCancelView) layoutInflater.inflate(R.layout.loading_data_cancel_view, null);
        loadingView.hideCancelViews();

        // emptyView
        emptyView = layoutInflater.inflate(R.layout.shoppingcart_empty, null);
        ImageView shoppingcart_content_imageview = ((ImageView) emptyView
                .findViewById(R.id.shoppingcart_content_imageview));
        shoppingcart_content_imageview.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getDrawable(R.drawable.shoppingcart_empty));
        View shoppingcart_content_imageview_line = emptyView
                .findViewById(R.id.shoppingcart_content_imageview_line);
        shoppingcart_content_imageview_line
                .setBackgroundColor(com.obletec.bplusc.reader.ui.ThemeResources
                        .getColor(R.color.version_ohter_text_color));

        emptyLayout = (LinearLayout) emptyView.findViewById(R.id.loading_data_cancel_view_layout);
        emptyLayout.setBackgroundColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.background_color_oct));
        emptyRetryButton = (Button) emptyLayout.findViewById(R.id.data_empty2);
        emptyRetryButton.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getDrawable(R.drawable.button_background));
        emptyRetryButton.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Unite_Black_Text));
        // The empty view's retry button reads the cart again without a forced adapter rebuild.
        emptyRetryButton.setOnClickListener(new EmptyRetryClickListener(this));

        // init detailView
        detailView = layoutInflater.inflate(R.layout.shoppingcart_detail_listview_item, null,
                false);

        contentLayout = (RelativeLayout) detailView.findViewById(R.id.shoppingcart_content_layout);

        titleText = (TextView) detailView.findViewById(R.id.secondary_title_text);
        LinearLayout secondary_title_layout = (LinearLayout) detailView
                .findViewById(R.id.secondary_title_layout);
        secondary_title_layout.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getDrawable(R.drawable.title_bar_bg));

        contentLayout = (RelativeLayout) detailView.findViewById(R.id.shoppingcart_content_layout);
        Button secondary_title_bookshelf_button = (Button) detailView
                .findViewById(R.id.secondary_title_bookshelf_button);
        secondary_title_bookshelf_button
                .setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                        .getDrawable(R.drawable.top_title_bookshelf_background));
        backButton = (Button) detailView.findViewById(R.id.secondary_title_back_button);
        backButton.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getDrawable(R.drawable.back_button_background));
        backButton.setOnClickListener(new BackClickListener(this));

        totalPriceText = (TextView) contentLayout.findViewById(R.id.shoppingcart_content_totalprice);
        totalPriceText.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Unite_Black_Text));
        itemListView = (ListView) detailView.findViewById(R.id.shoppingcart_content_item_listview);
        itemListView.setDivider(new ColorDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.background_color_oct)));
        itemListView.setDividerHeight(1);
        itemListView.setCacheColorHint(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.background_color_oct));
        itemListView.setFocusableInTouchMode(false);
        itemListView.setFocusable(false);
        itemListView.setCacheColorHint(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.background_color_oct));
        RelativeLayout shoppingcart_content_bottom = (RelativeLayout) detailView
                .findViewById(R.id.shoppingcart_content_bottom);
        shoppingcart_content_bottom.setBackgroundColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.background_color_oct));
        settleButton = (Button) contentLayout.findViewById(R.id.shoppingcart_content_settle_button);
        settleButton.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                .getDrawable(R.drawable.button_background));
        settleButton.setPadding(0, 0, 0, 0);
        settleButton.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Unite_Black_Text));
        deliverFeeText = (TextView) contentLayout.findViewById(R.id.shoppingcart_content_deliverFee);
        deliverFeeText.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Unite_Black_Text));
        deliverFeeTipText = (TextView) contentLayout.findViewById(R.id.shoppingcart_content_deliverFee_tip);
        deliverFeeTipText.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources
                .getColor(R.color.Unite_Black_Text));

        // The settle button goes through sign-in before opening the order.
        settleButton.setOnClickListener(new SettleClickListener(this));
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
    }

    /**
     * The panel is taken off the window it was added to before it is released, and the static
     * instance is left as is.
     */
    @Override
    protected void onDestroy() {
        if (menuView != null) {
            if (menuView.getParent() != null)
                menuWindowManager.removeView(menuView);
            menuView.removeAllViews();
            menuView.release();
            menuView = null;
        }
        if (menuHelper != null) {
            menuHelper.release();
            menuHelper = null;
        }
        
        visibleState = INVISIBLE;

        super.onDestroy();
    }

    /**
     * Set on a Back press down and cleared on its release; only a release that follows a press
     * seen here finishes the screen.
     */
    private boolean backKeyDown = false;

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The press is consumed and only remembered; nothing closes until the key is released.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN) {
            backKeyDown = true;

        } else {
            return super.onKeyDown(keyCode, event);
        }
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // A release without a recorded press, for example one whose press closed a dialog, is
        // consumed and ignored.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
            if (backKeyDown) {
                backKeyDown = false;
                finish();
            }
        } else {
            return super.onKeyUp(keyCode, event);
        }
        return true;
    }

    @Override
    protected void onPause() {
        pausedWithCartVisible = false;
        // The flag is only set when the detail view is actually shown and keepCartVisible allows
        // it.
        if (detailView != null && detailView.isShown() && keepCartVisible) {
            pausedWithCartVisible = true;
        }
        keepCartVisible = true;

        super.onPause();
    }

    /**
     * When returning to a cart that was shown, one read is skipped; otherwise the cart is read,
     * and refreshView runs at once so the loading view appears until the reply.
     */
    @Override
    protected void onResume() {
        super.onResume();

        if (pausedWithCartVisible) {
            pausedWithCartVisible = false;
        } else {
            // If the network is down, performAction has already redrawn, and the second redraw
            // shows the same state.
            performAction(SHOPPINGCART_REFRESH, null, null);
            refreshView();
        }
    }

    /**
     * After a sign-in the cart is read again (now the account's).
     */
    static final class CartLoginCallback implements LoginCallback {
        private final ShoppingCartDetail detail;

        CartLoginCallback(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void execute() {
            // forceRefresh makes the next refreshView build a new adapter for the account's cart.
            markForceRefresh(detail);
            requestRefresh(detail);
        }
    }

    /**
     * After a sign-in the book chosen for deletion is deleted.
     */
    static final class DeleteLoginCallback implements LoginCallback {
        private final ShoppingCartDetail detail;

        DeleteLoginCallback(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void execute() {
            // Uses the contentId stored by the last delete or count change.
            detail.performAction(DELETE_CONTENT, detail.contentId, null);
        }
    }

    /**
     * Settling opens the order of this cp's cart (type "2"), which needs a signed-in account.
     */
    static final class SettleLoginCallback implements LoginCallback {
        private final ShoppingCartDetail detail;

        SettleLoginCallback(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void execute() {
            Intent intent = new Intent(detail, PaperBookCreatOrder.class);
            intent.putExtra("type", "2");
            // Falls back to the intent's cpId when no cart is held.
            intent.putExtra("cpId", detail.cart != null ? detail.cart.cpId : detail.cpId);
            detail.startActivity(intent);
        }
    }

    /**
     * The settle button: signs in first when needed, then opens the order.
     */
    static final class SettleClickListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        SettleClickListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            LoginHelper.runWithLogin(detail, detail.settleLoginCallback);
        }
    }

    /**
     * The menu items, told apart by their tag: 0 the account item, 1 refresh, 2 empty the cart.
     */
    static final class MenuClickListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        MenuClickListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            if (detail.menuView != null) {
                detail.menuView.dismiss();
            }
            // A missing or non-Integer tag becomes -1, which matches no item, so only the panel is
            // dismissed.
            int item = v.getTag() instanceof Integer ? (Integer) v.getTag() : -1;
            if (item == 0) {
                // When signed in, LoginHelper.handleLoginMenu runs and the cart is then read
                // again; otherwise sign-in runs and loginCallback reads the cart afterwards.
                if (LoginManager.isLoggedIn()) {
                    LoginHelper.handleLoginMenu(detail);
                    requestRefresh(detail);
                } else {
                    LoginHelper.login(detail, detail.loginCallback);
                }
            } else if (item == 1) {
                markForceRefresh(detail);
                requestRefresh(detail);
            } else if (item == 2) {
                detail.showDeleteAllConfirm();
            }
        }
    }

    /**
     * Receives every cart reply: a read cart is shown, a change is followed by reading the cart
     * again, an emptied cart closes the screen.
     */
    static final class CartHandler extends Handler {
        private final ShoppingCartDetail detail;

        CartHandler(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void handleMessage(Message msg) {
            // Both dialogs are closed first, whatever the reply, so a failed reply never leaves
            // input blocked.
            String status = msg.getData().getString("status");
            ResponseTree tree = (ResponseTree) msg.obj;
            detail.dismissNetworkErrorDialog();
            if (detail.loadingDialog.isShowing()) {
                detail.loadingDialog.dismiss();
            }
            // Status "-2" only redraws the current state, whichever request it answers.
            if (handleErrorCode(detail, status)) {
                detail.refreshView();
                return;
            }
            switch (msg.what) {
            case CartInfoPresenter.REQUEST_CODE:
            case LocalCartInfoPresenter.REQUEST_CODE:
                // Only status "0" replaces the cart; on any other status, including null, the old
                // cart is redrawn after the toast.
                if ("0".equals(status)) {
                    // Server and local reads share this branch; the request code picks the parser
                    // type.
                    parseCart(detail, tree, msg.what == CartInfoPresenter.REQUEST_CODE
                            ? ShoppingCartParser.TYPE_SERVER : ShoppingCartParser.TYPE_LOCAL);
                    detail.requestTime = System.currentTimeMillis();
                } else {
                    Toast.makeText(detail, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                }
                detail.refreshView();
                break;
            case ClearCartPresenter.REQUEST_CODE:
                parseResultCode(detail, tree);
                // On success the cart is marked empty, and refreshView then finishes the screen.
                if ("0".equals(status)) {
                    Toast.makeText(detail, detail.getString(R.string.shoppingcart_delete_success), Toast.LENGTH_LONG).show();
                    markCartEmpty(detail);
                    detail.refreshView();
                } else {
                    Toast.makeText(detail, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                }
                break;
            case DeleteCartItemPresenter.REQUEST_CODE:
            case ModifyCartItemPresenter.REQUEST_CODE:
                parseResultCode(detail, tree);
                // The cart is read again even when the change failed, so the list shows the counts
                // actually stored.
                resetRequestCode(detail);
                if (!"0".equals(status)) {
                    Toast.makeText(detail, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                }
                // The read replaces the adapter, so the changed row shows its new count.
                markForceRefresh(detail);
                requestRefresh(detail);
                break;
            default:
                break;
            }
        }
    }

    /**
     * The title bar's back button.
     */
    static final class BackClickListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        BackClickListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            detail.finish();
        }
    }

    /**
     * The empty cart's retry button reads the cart again.
     */
    static final class EmptyRetryClickListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        EmptyRetryClickListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onClick(View v) {
            // No forceRefresh, so an existing adapter is only notified.
            requestRefresh(detail);
        }
    }

    /**
     * Cancelling the reading of the cart closes the screen.
     */
    static final class NetworkDialogCancelListener implements DialogInterface.OnCancelListener {
        private final ShoppingCartDetail detail;

        NetworkDialogCancelListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public void onCancel(DialogInterface dialog) {
            detail.finish();
        }
    }

    /**
     * Back closes the message dialog.
     */
    static final class MessageDialogKeyListener implements DialogInterface.OnKeyListener {
        private final ShoppingCartDetail detail;

        MessageDialogKeyListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Only the release of Back is consumed; the press passes on.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                detail.dismissDialog();
                return true;
            }
            return false;
        }
    }

    /**
     * The auth dialog's button closes it.
     */
    static final class AuthDialogButtonListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        private final ConfirmDialog dialog;

        AuthDialogButtonListener(ShoppingCartDetail detail, ConfirmDialog dialog) {
            this.detail = detail;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * Back closes the auth dialog.
     */
    static final class AuthDialogKeyListener implements DialogInterface.OnKeyListener {
        private final ShoppingCartDetail detail;

        AuthDialogKeyListener(ShoppingCartDetail detail) {
            this.detail = detail;
        }

        @Override
        public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
            // Closes the dialog that received the key, not the message dialog held in
            // detail.dialog.
            if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                dialog.dismiss();
                return true;
            }
            return false;
        }
    }

    /**
     * Confirming empties the whole cart.
     */
    static final class DeleteAllConfirmListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        private final ConfirmDialog dialog;

        DeleteAllConfirmListener(ShoppingCartDetail detail, ConfirmDialog dialog) {
            this.detail = detail;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The confirm dialog is closed before emptying starts, so it is not under the loading
            // dialog.
            dialog.dismiss();
            detail.performAction(SHOPPINGCART_DELETE, null, null);
        }
    }

    /**
     * Cancelling the empty-cart dialog closes it and leaves the cart as is.
     */
    static final class DeleteAllCancelListener implements View.OnClickListener {
        private final ShoppingCartDetail detail;

        private final ConfirmDialog dialog;

        DeleteAllCancelListener(ShoppingCartDetail detail, ConfirmDialog dialog) {
            this.detail = detail;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /**
     * The books of the cart: name, price, count with minus and plus, and a delete button. A count
     * change or a deletion goes through performAction; the count never goes below 1 here.
     */
    static final class CartItemAdapter extends BaseAdapter {
        private final ShoppingCartDetail detail;

        private final Context context;

        private final ListView listView;

        CartItemAdapter(ShoppingCartDetail detail, Context context, ListView listView) {
            this.detail = detail;
            this.context = context;
            this.listView = listView;
        }

        @Override
        public int getCount() {
            // No rows while no cart is held, so the list stays empty before the first read.
            return detail.cart == null ? 0 : detail.cart.items.size();
        }

        @Override
        public Object getItem(int position) {
            // Only called for positions below getCount, so cart is set here.
            return detail.cart.items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Rows are reused, and the texts and all three listeners are set again on each bind so
            // they refer to this position's item.
            View row = convertView != null ? convertView
                    : detail.layoutInflater.inflate(R.layout.shoppingcart_item, parent, false);
            final ShoppingCartItem item = (ShoppingCartItem) getItem(position);
            TextView name = (TextView) row.findViewById(R.id.shoppingcart_item_name);
            name.setText(item.name);
            name.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources.getColor(R.color.Unite_Black_Text));
            TextView price = (TextView) row.findViewById(R.id.shoppingcart_item_price);
            price.setText(UrlChecker.formatPrice(item.price) + context.getString(R.string.shoppingcart_price2));
            price.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources.getColor(R.color.Unite_Red_Text));
            TextView count = (TextView) row.findViewById(R.id.shoppingcart_item_count);
            count.setText(String.valueOf(item.count));
            count.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources.getColor(R.color.Unite_Black_Text));
            Button minus = (Button) row.findViewById(R.id.shoppingcart_item_minus);
            // With a count of 1 the minus button is disabled; with 3 it sends "2".
            minus.setEnabled(item.count > 1);
            minus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detail.actionPending = true;
                    // The new count is sent as a string, e.g. 3 becomes "2" here and "4" from the
                    // plus button; the row's value only changes once the cart is read back.
                    detail.performAction(MODIFY_CONTENT, item.contentId, String.valueOf(item.count - 1));
                }
            });
            Button plus = (Button) row.findViewById(R.id.shoppingcart_item_plus);
            plus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detail.actionPending = true;
                    detail.performAction(MODIFY_CONTENT, item.contentId, String.valueOf(item.count + 1));
                }
            });
            Button delete = (Button) row.findViewById(R.id.shoppingcart_item_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    detail.actionPending = true;
                    // Deletion passes a null count; performAction stores it and sends only the
                    // contentId.
                    detail.performAction(DELETE_CONTENT, item.contentId, null);
                }
            });
            // The buttons are not focusable, so they do not take focus from the list rows.
            for (Button button : new Button[] { minus, plus, delete }) {
                button.setFocusable(false);
                button.setBackgroundDrawable(com.obletec.bplusc.reader.ui.ThemeResources
                        .getDrawable(R.drawable.button_background));
                button.setTextColor(com.obletec.bplusc.reader.ui.ThemeResources.getColor(R.color.Unite_Black_Text));
            }
            return row;
        }
    }
}
