/*
 * Shows a book's issues as rows in a scroll view, lets the user order one, and then stores and
 * downloads it. onCreate first draws the rows handed over in the launching intent, shows a loading
 * dialog and asks the server for the current list. Replies arrive as messages on the main-thread
 * handler, which passes them to handleServerResponse; there the what value picks the request kind
 * (23 list, 24 order). A list reply refills the shared fascicles list and rebuilds the layout. An
 * order reply marks the row ordered, saves the issue in the download database and starts its
 * download. Error codes lead to retry, session or payment dialogs, or close both this page and the
 * reader.
 */
package com.obletec.bplusc.bookshelf;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.CachePresenter;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.OrderPresenter;
import com.obletec.bplusc.presenter.converter.FascicleConverter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.FascicleInfo;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 本地书架下的章节列表页面，展示章节列表并支持订购下载
 */
public class LocalBookShelfFascicleList extends CMActivity implements SkinUpdatable{
    /**
     * Name of the boolean extra that onCreate reads into comeFromBookReader; it defaults to false
     * when the extra is absent.
     */
    public static String          COME_FROM_BOOKREADER_TAG_KEY = "COME_FROM_BOOKREADER_TAG";

    public static boolean         sPendingRefresh              = false;

    /**
     * Static, so the value is shared by every instance and is overwritten by each onCreate.
     */
    private static boolean        comeFromBookReader           = false;

    private LinearLayout          contentLayout;
    private ListView              fascicleListView;
    /**
     * Each row gets its own SuccessConfirmListener; this field only holds the one built last in
     * renderFascicles.
     */
    private SuccessConfirmListener fascicleAdapter;
    private String                contentId;

    // 总记录数
    private int                   totalRecordCount             = 0;

    // 页码（从0开始）
    private int                   pageIndex                    = 0;

    // 获取章节列表需要的页数
    private int                   pageCount                    = 0;

    // 当前页的章节的实际数目
    private int                   currentPageItemCount         = 0;

    // 网络请求实体类
    private FascicleListPresenter fascicleListPresenter;

    /**
     * Built in the constructor and handed to all three presenters in onCreate, so every reply is
     * delivered through it.
     */
    public Handler                handler;

    /**
     * Replaced in onCreate by the intent's list and later cleared and refilled in place by
     * parseFascicleList; the same object is passed to every row, so a row's adapter reads the
     * current contents.
     */
    private List fascicles      = new ArrayList();

    /**
     * Set in onCreate so the first render scrolls to the top; renderFascicles clears it
     * afterwards.
     */
    private boolean               needsScrollReset             = false;

    /**
     * Full-page loading shown during the list request; several reply branches dismiss it without a
     * null check, so it must exist before any request is sent.
     */
    LoadingDialog                 loadingDialog;

    private String                bookName;

    private String                itemName;

    private String                bookId;

    private String                contentType;

    /**
     * Receives each issue whose order reply is 0 or 2022.
     */
    private DownloadDatabase   fascicleDatabase;

    /**
     * Shown by a row's order() while the order request runs, and dismissed by the reply handling.
     */
    LoadingDialog                 progressDialog;

    /**
     * Public so the rows and the retry listener can send or resend order requests.
     */
    public OrderPresenter orderPresenter;

    private String                ownerName;

    private String                chargeMode;

    private String                referenceId;

    /**
     * The most recently created page; onCreate finishes the previous one, so only one such page
     * stays open.
     */
    private static LocalBookShelfFascicleList activeInstance;

    public CachePresenter cachePresenter;

    private ScrollView            scrollView;

    /**
     * Cleared after the first successful list reply.
     */
    boolean firstLoad = true;

    /**
     * Objects recolored by updateUIResource when the skin changes.
     */
    protected List listeners = new ArrayList();

    /**
     * Registered in onCreate and unregistered in onDestroy; both calls must stay paired.
     */
    private BroadcastReceiver     skinSwitchReceiver = new SkinSwitchReceiver(this);

    public LocalBookShelfFascicleList() {
        // The handler is created here, before onCreate runs, because onCreate hands it to the
        // presenters.
        this.handler = new SaveClickListener(this);
    }

    /**
     * 解析章节列表的响应
     * 
     * @param doc
     *            响应文档
     * @return 解析是否成功
     */
    private boolean parseFascicleList(ResponseTree doc) {
        try {
            boolean success = true;
            // Reads the count from the first GetFascicleListRsp node. A missing node or a
            // non-numeric value throws and is caught below, and the method still ends at return
            // true; only a missing FascicleInfo list returns false.
            totalRecordCount = Integer.parseInt(((ResponseNode) ((ResponseNode) doc.getNodes("Response.GetFascicleListRsp")
                    .get(0)).getChildren("totalRecordCount").get(0)).getValue());
            // Pages hold 9999 records. With 10000 records, 10000/9999 gives 1 and the remainder of
            // 1 adds a page, so there are 2 pages. With 9999 records there is exactly 1 page.
            pageCount = totalRecordCount / 9999;
            if (totalRecordCount % 9999 != 0) {
                // 整除时不多请求一页
                pageCount += 1;
            }

            // An empty result returns before fascicles is cleared, so the rows taken from the
            // intent stay on screen.
            if (totalRecordCount == 0) {
                return success;
            }

            // pageIndex stays 0 here. With 50 records pageCount is 1, so page 0 is the last page
            // and holds 50 - 0 = 50 records. With 10000 records page 0 holds 9999 records and page
            // 1 would hold 1.
            if (pageIndex == pageCount - 1) {
                // 末页时为剩下的记录数
                currentPageItemCount = totalRecordCount - (pageCount - 1) * 9999;
            } else {
                currentPageItemCount = 9999;
            }

            ArrayList itemList = doc.getNodes("Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo");
            if (itemList == null) {
                success = false;
                return success;
            }

            // 填充数据
            fascicles.clear();
            // Exactly currentPageItemCount nodes are read by index. If the reply holds fewer, get
            // throws and the outer catch stops the loop; because the list was cleared first, only
            // the rows read so far remain.
            for (int i = 0; i < currentPageItemCount; i++) {
                ResponseNode item = (ResponseNode) itemList.get(i);
                String fascicleId = ((ResponseNode) item.getChildren("fascicleID").get(0)).getValue();
                String productId = ((ResponseNode) item.getChildren("productID").get(0)).getValue();
                String feeDescription = ((ResponseNode) item.getChildren("feeDescription").get(0)).getValue();
                boolean isOrdered = false;
                // Boolean.parseBoolean is true only for the text "true" in any case; a missing
                // isOrdered child throws here and is caught, which leaves false.
                try {
                    if (Boolean
                            .parseBoolean(((ResponseNode) item.getChildren("isOrdered").get(0)).getValue())) {
                        isOrdered = true;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                FascicleInfo info = new FascicleInfo();
                info.fascicleId = fascicleId;
                info.productId = productId;
                info.feeDescription = feeDescription;
                info.isOrdered = isOrdered;
                // Both values are optional and share one try, so a missing fascicleName also skips
                // mebSize; both then stay null, and getView falls back to the id and shows an
                // empty size.
                try {
                    info.fascicleName = ((ResponseNode) item.getChildren("fascicleName").get(0)).getValue();
                    info.mebSize = ((ResponseNode) item.getChildren("mebSize").get(0)).getValue();
                } catch (Exception e) {
                }
                fascicles.add(info);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }

    /**
     * 资源绘制
     */
    private void renderFascicles() {
        // Old rows are removed only when there is something to show, so an empty list leaves the
        // earlier rows in place.
        int i;
        if (fascicles != null && fascicles.size() > 0) {
            contentLayout.removeAllViews();
        }

        scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));

        if (fascicles != null && fascicles.size() > 0) {
            // Each pass builds a listener bound to issue i and asks its adapter for the view at
            // the same index i. Name and size come from the shared list, while fee and the ordered
            // flag are copied into the listener.
            for (i = 0; i < fascicles.size(); i++) {
                Dialog pDialog = progressDialog;
                String pContentType = this.contentType;
                String pContentId = this.contentId;
                String pBookId = this.bookId;
                String pFascicleId = ((FascicleInfo) fascicles.get(i)).fascicleId;
                String pFeeDescription = ((FascicleInfo) fascicles.get(i)).feeDescription;
                String pProductId = ((FascicleInfo) fascicles.get(i)).productId;
                boolean pComeFromBookReader = comeFromBookReader;
                boolean pIsOrdered = ((FascicleInfo) fascicles.get(i)).isOrdered;
                String pBookName = this.bookName;
                String pOwnerName = this.ownerName;
                List pFascicles = this.fascicles;
                String pReferenceId = this.referenceId;

                // The ordered flag is captured at render time, so after an order reply changes
                // isOrdered the page has to render again for the button text to change.
                fascicleAdapter = new SuccessConfirmListener(this, pDialog, pContentId, pBookId, pFascicleId,
                        pFeeDescription, pProductId, pIsOrdered, pFascicles);
                // Registered so that a skin switch can recolor this row.
                registerSkinView(fascicleAdapter);
                contentLayout.addView(fascicleAdapter.adapter.getView(i,
                        null, fascicleListView));
            }
        }

        // need to scroll to top for first page load
        if (needsScrollReset) {
            // Looks up the same scroll view that onCreate stored in scrollView.
            this.findViewById(R.id.book_main_page_scrollview).scrollTo(0, 0);
            needsScrollReset = false;
        }

    }

    /**
     * 显示书币余额不足对话框
     */
    private void showBookTokenNotEnoughDialog() {
        // Shown for reply code 2053. The positive button opens the payment page and the negative
        // button only dismisses the dialog.
        ConfirmDialog dialog = new ConfirmDialog(this, 2);
        dialog.setMessage(
                R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
                .setPositiveButton(
                        R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                        new RenrenClickListener(this, dialog))
                .setNegativeButton(R.string.boutique_reserve_cancel,
                        new ShuokeClickListener(this, dialog));
        dialog.show();
    }

    /**
     * 打开充值页面
     */
    static void openPaymentPage(LocalBookShelfFascicleList activity) {
        // Opens the payment page in BSView with request code 0. The page is named rather than
        // imported, so this list builds without the web pages.
        Intent intent = new Intent().setClassName(activity, "com.obletec.bplusc.web.BSView");
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        activity.startActivityForResult(intent, 0);
    }

    /**
     * 发送请求报文
     */
    public final void requestFascicleList() {
        // start is 1-based: pageIndex 0 gives start 1 and count 9999, and page 1 would start at
        // 10000. The phone-number header goes in as a map under the key "hesders".
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", pageIndex * 9999 + 1);
        bundle.putInt("count", 9999);
        HashMap headers = new HashMap();
        headers.put("x-obletec-msisdn", LoginManager.getInstance(this).getMsisdn());
        bundle.putSerializable("hesders", headers);
        // The reply comes back through handler, with 23 as the request kind.
        fascicleListPresenter.sendRequest(bundle);
    }

    /**
     * 处理网络请求结果
     * 
     * @param key
     *            错误码
     * @param id
     *            请求id
     * @param bundle
     *            请求返回数据
     */
    public final boolean handleServerResponse(String key, int id, Bundle bundle) {
        // flag stays false only for a missing key, id 0 or a failed list reply; all other paths
        // return true. The checks run in a fixed order: shared error codes first, then the switch
        // on the request kind.
        boolean flag = false;
        // With no status or no request kind there is nothing to retry, so the page and the open
        // reader are closed.
        if (id == 0 || key == null) {
            loadingDialog.dismiss();
            new ErrorDialog(this).showDefaultError();
            finish();
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
            return flag;
        }
        flag = true;
        // The error dialog offers a retry of this same request kind. If an error dialog is already
        // showing, none is stacked on top of it.
        if (key.equalsIgnoreCase("-1")
                || key.equalsIgnoreCase("7071")) {
            loadingDialog.dismiss();
            if (progressDialog != null && progressDialog.isShowing()) {
                progressDialog.dismiss();
            }
            if (!ErrorDialog.isShowing(this)) {
                ErrorDialog errDlg = new ErrorDialog(this);
                errDlg.show(key, new SinaClickListener(this, id));
            }
            return flag;
        }
        // Toast duration 0 is Toast.LENGTH_SHORT.
        if (key.equals("-2")) {
            loadingDialog.dismiss();
            Toast.makeText(this, ErrorMessages.getMessage(key), 0).show();
            finish();
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
            return flag;
        } else if ("9002".equals(key)
                || "9003".equals(key)) {
            if (!ErrorDialog.isShowing(this)) {
                ErrorDialog errDlg = new ErrorDialog(this);
                errDlg.show(key, new TencentClickListener(this));
            }
            return flag;
        }
        // Only the dialogs are dismissed; no message is shown and the page stays open.
        if ("9004".equals(key)) {
            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            return flag;
        }
        // 2053 is handled here for both request kinds, before the switch.
        if (key.equalsIgnoreCase("2053")) {
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
            showBookTokenNotEnoughDialog();
            return flag;
        }
        switch (id) {
        case 23:
            // A successful list reply always renders; if the bundle carries no doc, the current
            // list is simply drawn again.
            if (key.equalsIgnoreCase("0")) {
                ResponseTree doc = (ResponseTree) bundle.getSerializable("doc");
                if (doc != null) {
                    parseFascicleList(doc);
                }
                renderFascicles();
                if (loadingDialog != null) {
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                }
                if (firstLoad) {
                    firstLoad = false;
                }
            } else {
                // Any other list code closes this page and the reader.
                loadingDialog.dismiss();
                Toast.makeText(this, ErrorMessages.getMessage(key), 0).show();
                finish();
                if (BookReader.getInstance() != null) {
                    BookReader.getInstance().finish();
                }
                return false;
            }
            break;
        case 24:
            // 隐藏Loading
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            if (loadingDialog != null) {
                if (loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }
            }

            // 0 and 2022 take the same path: the issue is stored and downloaded, and only 0 shows
            // the success toast.
            if (key.equalsIgnoreCase("0")
                    || key.equalsIgnoreCase("2022")) {
                if (key.equalsIgnoreCase("0")) {
                    Toast.makeText(this, this.getString(R.string.boutique_reserve_success), 0).show();
                }
                // Replaces the result 10 that onCreate set, for whoever started this page.
                setResult(2);
                ResponseTree doc = (ResponseTree) bundle.getSerializable("doc");
                DownloadFascicle fascicle = new FascicleConverter(doc).convert();
                // The issue id is taken from the bundle's fascicleId entry, not from the doc.
                fascicle.fascicleId = bundle.getString("fascicleId");
                String fascicleId = fascicle.fascicleId;
                // Only the first row with a matching id is marked. If none matches, the list is
                // left as it is, but the issue is still stored and downloaded.
                for (int i = 0; i < fascicles.size(); ++i) {
                    if (((FascicleInfo) fascicles.get(i)).fascicleId.equals(fascicleId)) {
                        ((FascicleInfo) fascicles.get(i)).isOrdered = true;
                        break;
                    }
                }
                fascicle.contentId = this.contentId;
                fascicleDatabase.insertFascicle(fascicle);
                doc.getFee();
                
                // chargeMode is the CHARGEMODE extra as text; it is converted by
                // UrlChecker.parseInt with -1 passed as the second argument.
                int price = UrlChecker.parseInt(chargeMode, -1);

                // 启动下载
                DownloadData data = new DownloadData();
                data.chargeMode = price;
                data.contentId = contentId;
                data.contentName = bookName;
                data.chapterName = itemName;
                data.authorName = this.ownerName;
                data.contentType = contentType;
                data.fascicles.add(fascicle);
                // The download data carries this one issue, with the book name and the NAME_TAG
                // extra as chapter name.
                DownloadContentController.getInstance(this).startFascicleDownload(data);
                // Rendered again so the ordered row's button reads as download.
                renderFascicles();
            } else if (key.equalsIgnoreCase("2053")) {
                showBookTokenNotEnoughDialog();
            } else {
                Toast.makeText(this, ErrorMessages.getMessage(key), 0).show();
            }
            break;
        default:
            break;
        }
        return flag;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Closes an earlier copy of this page before this one takes its place in activeInstance.
        if (activeInstance != null) {
            activeInstance.finish();
            activeInstance = null;
        }

        // The title feature must be requested before setContentView, as Android requires.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_fasciclelist_page);
        scrollView = (ScrollView) this
                .findViewById(R.id.book_main_page_scrollview);

        mTitleTextView.setText(R.string.fascicle_list_title);

        progressDialog = new LoadingDialog(this, false);
        progressDialog.setMessage(this
                .getString(R.string.boutique_reserve_progress_info));
        // The order progress dialog can be cancelled with Back.
        progressDialog.setCancelable(true);
        contentLayout = (LinearLayout) this
                .findViewById(R.id.book_main_page_layout);

        fascicleDatabase = new DownloadDatabase(this);

        Intent intent = this.getIntent();
        // The initial rows come from the intent's fascicleInfos extra, so the page draws at the
        // end of onCreate; the current list is then asked of the server.
        fascicles = (List) intent.getExtras().getSerializable(
                "fascicleInfos");
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        comeFromBookReader = intent.getBooleanExtra(COME_FROM_BOOKREADER_TAG_KEY, false);
        itemName = intent.getStringExtra("NAME_TAG");
        chargeMode = intent.getStringExtra("CHARGEMODE");
        activeInstance = LocalBookShelfFascicleList.this;
        needsScrollReset = true;
        fascicleListPresenter = new FascicleListPresenter(this, handler);
        orderPresenter = new OrderPresenter(this, handler);
        cachePresenter = new CachePresenter(this, handler);
        // Default result until an order succeeds and sets 2.
        this.setResult(10);
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // The skin-switch action is registered here; the receiver calls updateUIResource.
        this.registerReceiver(skinSwitchReceiver, filter);
        // Draws the rows from the intent right away. loadingDialog is created just after this and
        // before the request, because the reply paths dismiss it.
        renderFascicles();
        loadingDialog = new LoadingDialog(this, true);
        loadingDialog.show();
        requestFascicleList();
    	
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The dialog is dismissed so it doesn't outlive the window, and the field is nulled.
        if (loadingDialog != null) {
            if (loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        // Unregistering a receiver that was never registered throws IllegalArgumentException, so
        // this relies on onCreate having registered it.
        this.unregisterReceiver(skinSwitchReceiver);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back also closes the reader, then falls through to the default handling, which finishes
        // this page.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (BookReader.getInstance() != null) {
                BookReader.getInstance().finish();
            }
        } else if (keyCode == KeyEvent.KEYCODE_MENU) {
            // The Menu key is consumed and does nothing.
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 皮肤更新接口
     */
    @Override
    public void updateUIResource() {
        Iterator it = listeners.iterator();
        while (it.hasNext()) {
            SkinUpdatable updatable = (SkinUpdatable) it.next();
            // Null entries in listeners are skipped.
            if (updatable != null) {
                updatable.updateUIResource();
            }
        }
    }

    /**
     * Replies of the three presenters: what is the request kind (23 list, 24 order), data
     * "status" the result code.
     */
    static class SaveClickListener extends Handler {
        private final LocalBookShelfFascicleList activity;

        SaveClickListener(LocalBookShelfFascicleList activity) {
            // Bound to the main looper, so replies are handled on the UI thread whichever thread
            // posts them.
            super(Looper.getMainLooper());
            this.activity = activity;
        }

        @Override
        public void handleMessage(Message msg) {
            // Replies that arrive after the page started finishing are dropped, so no dialogs or
            // toasts appear on a closing page.
            if (activity.isFinishing()) {
                return;
            }
            Bundle data = msg.getData();
            // msg.what is the request kind and the "status" string is the result code; the whole
            // data bundle travels along for the doc and fascicleId.
            activity.handleServerResponse(data.getString("status"), msg.what, data);
        }
    }

    /**
     * One row of the list and what its button does: an issue not ordered yet is ordered (the
     * order reply then stores and downloads it); an ordered one is asked for again, which the
     * server answers "already ordered" (2022), and is downloaded the same way.
     */
    static class SuccessConfirmListener implements SkinUpdatable {
        private final LocalBookShelfFascicleList activity;
        private final Dialog progress;
        private final String contentId;
        private final String bookId;
        private final String fascicleId;
        private final String feeDescription;
        private final String productId;
        private final boolean ordered;
        private final List fascicles;
        /**
         * The last view built by getView; null until then, which updateUIResource checks.
         */
        private View row;

        final BaseAdapter adapter = new BaseAdapter() {
            @Override
            public int getCount() {
                // Counts the whole shared list, although each listener stands for a single issue.
                return fascicles == null ? 0 : fascicles.size();
            }

            @Override
            public Object getItem(int position) {
                return fascicles.get(position);
            }

            @Override
            public long getItemId(int position) {
                return position;
            }

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // A fresh row is inflated on every call and convertView is ignored; row then
                // points at this newest view.
                row = LayoutInflater.from(activity).inflate(R.layout.local_fascicle_item, parent, false);
                FascicleInfo info = (FascicleInfo) fascicles.get(position);
                ((TextView) row.findViewById(R.id.local_fascicle_name)).setText(
                        info.fascicleName == null ? info.fascicleId : info.fascicleName);
                ((TextView) row.findViewById(R.id.local_fascicle_fee)).setText(feeDescription);
                ((TextView) row.findViewById(R.id.local_fascicle_size)).setText(
                        info.mebSize == null ? "" : info.mebSize + "M");
                Button button = (Button) row.findViewById(R.id.local_fascicle_button);
                // Chooses between download and order using the flag captured when the row was
                // built.
                button.setText(ordered ? R.string.button_download : R.string.reader_bookshelf_order);
                button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        order();
                    }
                });
                // Applies the current skin to the new row at once.
                updateUIResource();
                return row;
            }
        };

        SuccessConfirmListener(LocalBookShelfFascicleList activity, Dialog progress, String contentId, String bookId,
                String fascicleId, String feeDescription, String productId, boolean ordered, List fascicles) {
            this.activity = activity;
            this.progress = progress;
            this.contentId = contentId;
            this.bookId = bookId;
            this.fascicleId = fascicleId;
            this.feeDescription = feeDescription;
            this.productId = productId;
            this.ordered = ordered;
            this.fascicles = fascicles;
        }

        /**
         * The same request is sent whether the row is ordered or not; its reply comes back with 24
         * as the request kind.
         */
        void order() {
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentId);
            bundle.putString("fascicleId", fascicleId);
            bundle.putString("productId", productId);
            HashMap headers = new HashMap();
            headers.put("x-obletec-msisdn", LoginManager.getInstance(activity).getMsisdn());
            bundle.putSerializable("hesders", headers);
            // The progress dialog is shown before sending, and the order reply dismisses it.
            if (progress != null) {
                progress.show();
            }
            activity.orderPresenter.sendRequest(bundle);
        }

        @Override
        public void updateUIResource() {
            if (row != null) {
                row.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
                ((TextView) row.findViewById(R.id.local_fascicle_name)).setTextColor(
                        ThemeResources.getColor(R.color.Unite_Black_Text));
                ((TextView) row.findViewById(R.id.local_fascicle_fee)).setTextColor(
                        ThemeResources.getColor(R.color.Unite_Red_Text));
                ((TextView) row.findViewById(R.id.local_fascicle_size)).setTextColor(
                        ThemeResources.getColor(R.color.Unite_Gray_Text));
                // setBackgroundDrawable is the older name of View.setBackground, kept for older
                // Android versions.
                row.findViewById(R.id.local_fascicle_button).setBackgroundDrawable(
                        ThemeResources.getDrawable(R.drawable.btn_blue_style));
            }
        }
    }

    /** "Pay now" of the book-token dialog: the payment page. */
    static class RenrenClickListener implements View.OnClickListener {
        private final LocalBookShelfFascicleList activity;
        private final ConfirmDialog dialog;

        RenrenClickListener(LocalBookShelfFascicleList activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            // The dialog is closed before the payment page starts.
            dialog.dismiss();
            openPaymentPage(activity);
        }
    }

    /** "Cancel" of the book-token dialog. */
    static class ShuokeClickListener implements View.OnClickListener {
        private final LocalBookShelfFascicleList activity;
        private final ConfirmDialog dialog;

        ShuokeClickListener(LocalBookShelfFascicleList activity, ConfirmDialog dialog) {
            this.activity = activity;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v) {
            dialog.dismiss();
        }
    }

    /** Retry of a failed request (23 the list, 24 the last order); no retry closes the page. */
    static class SinaClickListener implements ResendRequestListener {
        private final LocalBookShelfFascicleList activity;
        private final int requestId;

        SinaClickListener(LocalBookShelfFascicleList activity, int requestId) {
            this.activity = activity;
            this.requestId = requestId;
        }

        @Override
        public void resendRequest(boolean need) {
            // Declining closes the page only for a list request; a declined order leaves the page
            // open.
            if (!need) {
                if (requestId == 23) {
                    activity.finish();
                }
                return;
            }
            // A list retry shows the loading dialog again and sends a new list request. An order
            // retry shows the progress dialog and has orderPresenter resend its last request. Any
            // other request kind is ignored.
            if (requestId == 23) {
                if (activity.loadingDialog != null) {
                    activity.loadingDialog.show();
                }
                activity.requestFascicleList();
            } else if (requestId == 24) {
                if (activity.progressDialog != null) {
                    activity.progressDialog.show();
                }
                activity.orderPresenter.resendRequest();
            }
        }
    }

    /** The session ended (9002, 9003): retrying asks for the list again; not retrying closes. */
    static class TencentClickListener implements ResendRequestListener {
        private final LocalBookShelfFascicleList activity;

        TencentClickListener(LocalBookShelfFascicleList activity) {
            this.activity = activity;
        }

        @Override
        public void resendRequest(boolean need) {
            // The retry sends the list request without showing a loading dialog.
            if (need) {
                activity.requestFascicleList();
            } else {
                activity.finish();
            }
        }
    }

    /** Skin switch: every row takes the new skin's look. */
    static class SkinSwitchReceiver extends BroadcastReceiver {
        private final LocalBookShelfFascicleList activity;

        SkinSwitchReceiver(LocalBookShelfFascicleList activity) {
            this.activity = activity;
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            // A receiver registered without a handler runs on the main thread, so views can be
            // changed here.
            activity.updateUIResource();
        }
    }
}
