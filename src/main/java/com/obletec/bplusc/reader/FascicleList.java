/*
 * Activity that lists the volumes of one book, one row each, and lets the user order any of them;
 * the book's details come from the launching intent in onCreate. The three presenters built in
 * onCreate all receive the shared handler, and FascicleListHandler passes msg.what into
 * handleResponse as the transaction id: 23 fills the list, 24 handles a volume order and starts
 * its download, and 8 handles a whole-book order. reloadFascicles shows the loading dialog, clears
 * fetchPending and sends the list request; cancelling that dialog sets fetchPending, so replies
 * that arrive later are dropped. parseFascicleList turns the reply tree into FascicleInfo entries
 * in the shared fascicles list, and handleResponse builds one row view per entry into the
 * container. Skin broadcasts reach updateUIResource, which passes them on to every entry in
 * listeners.
 */
package com.obletec.bplusc.reader;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.bookshelf.BookshelfListener;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.FascicleListPresenter;
import com.obletec.bplusc.presenter.OrderPresenter;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.converter.FascicleConverter;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.web.BSView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * 分册列表界面
 * 
 */
public class FascicleList extends CMActivity implements SkinUpdatable
{
    /**
     * Set in onCreate. A newly created list screen first finishes the instance recorded here and
     * then takes its place.
     */
    private static FascicleList activeInstance;
    
    /** 是否从阅读器进入的标志键 */
    public static String comeFromBookReaderTag = "COME_FROM_BOOKREADER_TAG";
    
    public static boolean sEnabled = false;
    
    /**
     * Read in onCreate from the intent extra named by comeFromBookReaderTag. Because the field is
     * static, it holds the value of the most recently created screen.
     */
    private static boolean fromBookReader = false;
    
    /** 书的名字 */
    private String bookName;
    
    /** 作者名字 */
    private String authorName;
    
    /** 收费模式 */
    private String chargeMode;
    
    /** 内容ID */
    private String contentId;
    
    /** 目录ID */
    private String catalogId;
    
    /** 内容类别 */
    private String contentType;
    
    /** 分册ID */
    private String fascicleId;
    
    /** 产品id */
    private String productId;
    
    /** 大封面Logo */
    private String bigLogo;
    
    /** 页面ID */
    private String pageId;
    
    /** 区块ID */
    private String blockId;
    
    /** 提示文本 */
    private String tipMessage;
    
    /** 获取剩余章节数 */
    private String chapterRemaining;
    
    /** 最近创建的分册项视图 */
    private FascicleItemView currentItemView;
    
    /**
     * Built in onCreate and given the shared handler, so its replies reach handleResponse through
     * the same path as the list's.
     */
    public BuyPresenter chapterPresenter;
    
    /**
     * Used by FascicleItemView.order to send a volume order. handleResponse deals with the reply
     * under case 24.
     */
    public OrderPresenter orderPresenter;
    
    /** 用于获取分册列表 */
    private FascicleListPresenter listPresenter;
    
    /** 分册列表 */
    private ListView listView;
    
    /** 滚动列表 */
    private ScrollView scrollView;
    
    /**
     * Created once in onCreate. Shown by FascicleItemView.order while an order is in flight, and
     * dismissed by the order replies and by several error branches.
     */
    LoadingDialog progressDialog;
    
    /**
     * Created lazily by the first reloadFascicles, which onCreate calls, and set to null again in
     * onDestroy. Several branches of handleResponse dismiss it without a null check, so they rely
     * on that first reload having run.
     */
    LoadingDialog loadingDialog;
    
    /** 当前页索引 */
    int pageIndex = 0;
    
    /** 总共的请求得到的总页数 */
    private int pageCount = 0;
    
    /** 总体分册数量 */
    private int totalCount = 0;
    
    /** 当前页分册数量 */
    private int currentPageSize = 0;
    
    /** 列表中的FascicleItem的List */
    private ArrayList fascicles = new ArrayList();
    
    /** 当前页面是否需要回到初始位置 */
    private boolean scrollToTop = false;
    
    /** 可预约分册列表ScrollView最外层容器 */
    private LinearLayout container;
    
    /** 为true时忽略网络请求返回的消息 */
    boolean fetchPending;
    
    /** 界面初始化完成标志 */
    boolean firstLoad = true;
    
    /** 实例化标志 */
    private int ALIVE = 0;
    
    /**
     * Skin listeners that updateUIResource walks in order. Null entries are skipped.
     */
    protected List listeners = new ArrayList();
    
    /**
     * Created with no Looper argument, so it is bound to the looper of the thread that constructs
     * the activity. All three presenters are given this same handler.
     */
    public Handler handler = new FascicleListHandler(this);
    
    /**
     * 解析分册列表数据
     * 
     * @param bean
     *            ResponseTree
     * @return 返回值true
     */
    private boolean parseFascicleList(ResponseTree bean)
    {
        // A missing node or an unparsable count anywhere in this block ends up in the outer catch,
        // which still returns true. If the failure happens inside the loop, fascicles may be left
        // partly filled.
        try
        {
            ResponseNode rsp;
            // Only the first GetFascicleListRsp node is read, and its first totalRecordCount child
            // gives the total.
            ArrayList responseNodes = bean.getNodes("Response.GetFascicleListRsp");
            rsp = (ResponseNode)responseNodes.get(0);
            ArrayList temp = rsp.getChildren("totalRecordCount");
            ResponseNode totalRecordNode = (ResponseNode)temp.get(0);
            String totalRecord = totalRecordNode.getValue();
            totalCount = Integer.parseInt(totalRecord);
            
            // 计算分册页码
            pageCount = totalCount / 9999;
            // Ceiling division with 9999 as the page size. For example, totalCount 10000 gives 1
            // and then 2 pages, while 9999 gives exactly 1 page.
            if (totalCount % 9999 != 0)
            {
                pageCount = pageCount + 1;
            }
            
            // With no records, the method returns before currentPageSize or fascicles are touched.
            if (totalCount == 0)
            {
                return true;
            }
            
            // 更新当前页最大分册数量
            if (pageIndex == pageCount - 1)
            {
                // The last page holds the remainder. For example, with totalCount 10005, pageCount
                // is 2, and on pageIndex 1 currentPageSize is 10005 - 9999 = 6.
                currentPageSize = totalCount - (pageCount - 1) * 9999;
            }
            else
            {
                // Every page before the last one is full.
                currentPageSize = 9999;
            }
            
            // The loop below reads currentPageSize entries from this list by index. A reply with
            // fewer FascicleInfo nodes than the count throws, and the outer catch handles it.
            ArrayList fascicleInfoNodes = bean.getNodes("Response.GetFascicleListRsp.FascicleInfoList.FascicleInfo");
            if (null == fascicleInfoNodes)
            {
                return false;
            }
            
            // Cleared only once the reply has parsed this far, so a failure earlier in the parse
            // keeps the previous entries.
            fascicles.clear();
            for (int i = 0; i < currentPageSize; i++)
            {
                ResponseNode fascicleInfo = (ResponseNode)fascicleInfoNodes.get(i);
                
                responseNodes = fascicleInfo.getChildren("fascicleID");
                rsp = (ResponseNode)responseNodes.get(0);
                String fascicleId = rsp.getValue();
                
                responseNodes = fascicleInfo.getChildren("productID");
                rsp = (ResponseNode)responseNodes.get(0);
                String productId = rsp.getValue();
                
                responseNodes = fascicleInfo.getChildren("feeDescription");
                rsp = (ResponseNode)responseNodes.get(0);
                String feeDescription = rsp.getValue();
                
                boolean isOrdered;
                // If the node is missing, the catch sets isOrdered to false. Boolean.parseBoolean
                // also gives false for any text other than "true", ignoring case.
                try
                {
                    temp = fascicleInfo.getChildren("isOrdered");
                    String tody = ((ResponseNode)temp.get(0)).getValue();
                    isOrdered = Boolean.parseBoolean(tody);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    isOrdered = false;
                }
                
                FascicleInfo fi = new FascicleInfo();
                fi.fascicleId = fascicleId;
                fi.productId = productId;
                fi.feeDescription = feeDescription;
                fi.isOrdered = isOrdered;
                // Name and size are optional. If fascicleName is missing, neither field is set. If
                // only mebSize is missing, the name is kept. The row then shows the ID in place of
                // the name and leaves out the size.
                try
                {
                    
                    responseNodes = fascicleInfo.getChildren("fascicleName");
                    rsp = (ResponseNode)responseNodes.get(0);
                    String fascicleName = rsp.getValue();
                    fi.fascicleName = fascicleName;
                    responseNodes = fascicleInfo.getChildren("mebSize");
                    rsp = (ResponseNode)responseNodes.get(0);
                    String mebSize = rsp.getValue();
                    fi.mebSize = mebSize;
                }
                catch (Exception e)
                {
                    
                }
                fascicles.add(fi);
            }
        }
        catch (Exception e)
        {
            Logger.error("FascicleList", "parseData failed");
            e.printStackTrace();
            // Returns true even when parsing fails. handleResponse does not look at the result.
            return true;
        }
        
        return true;
    }
    
    /**
     * 重新加载列表
     */
    final void reloadFascicles()
    {
        // The dialog and its cancel listener are built once and reused on every reload until
        // onDestroy drops the dialog.
        if (loadingDialog == null)
        {
            loadingDialog = new LoadingDialog(FascicleList.this, false);
            LoadingDialog.prepare();
            loadingDialog.setOnCancelListener(new LoadListener(this));
        }
        loadingDialog.show();
        // Cleared before the request is sent, so the reply to it is handled even if an earlier
        // cancel had set the flag.
        fetchPending = false;
        requestFascicleList();
    }
    
    /**
     * 之后到达的网络请求返回消息不再处理
     */
    static void setFetchPending(FascicleList list)
    {
        // Called from LoadListener. In this class, only reloadFascicles clears the flag again.
        list.fetchPending = true;
    }
    
    /**
     * <预约并读>对话框
     */
    private void showBookTokenDialog()
    {
        // When the screen runs inside a parent activity, the dialog is given the parent as its
        // context.
        Context ct = (getParent() != null) ? getParent() : FascicleList.this;
        ConfirmDialog bookTokenDialog = new ConfirmDialog(ct, 2);
        bookTokenDialog.setMessage(R.string.subscribe_Content_booktoken_not_enough_confirm_to_pay)
            .setPositiveButton(R.string.subscribe_Content_booktoken_not_enough_immediately_to_pay,
                new PayNowListener(this, bookTokenDialog)).setNegativeButton(R.string.boutique_reserve_cancel,
                new CancelPayListener(this, bookTokenDialog));
        bookTokenDialog.show();
        
    }
    
    /**
     * <开始阅读>对话框
     */
    final void openBookReader()
    {
        // Null IDs are passed to the reader as empty strings. The IDs come from
        // setFascicleAndProduct, which FascicleItemView.order calls.
        String fascicleId = this.fascicleId != null ? this.fascicleId : "";
        String productId = this.productId != null ? this.productId : "";
        
        Logger.error("FascicleList", "startSendSubscribe: send Request reading");
        Intent it = new Intent(FascicleList.this, BookReader.class);
        
        it.putExtra("CONTENT_ID_TAG", contentId);
        it.putExtra("BOOKNAME_TAG", bookName);
        it.putExtra("BIG_LOGO_TAG", bigLogo);
        it.putExtra("PAGE_ID_TAG", pageId);
        it.putExtra("BLOCK_ID_TAG", blockId);
        it.putExtra("ProductId", productId);
        it.putExtra("FASCICLE_ID_TAG", fascicleId);
        it.putExtra("CATALOG_ID_FLAG", catalogId);
        
        this.startActivity(it);
        // The list finishes once the reader has been started, so leaving the reader does not
        // return to this screen.
        FascicleList.this.finish();
    }
    
    /**
     * 打开支付页面
     */
    static void openPaymentPage(FascicleList list)
    {
        Intent intent = new Intent(list, BSView.class);
        intent.putExtra("PAYMENT_LINK_TYPE", 4);
        // Request code 0. The result comes back to onActivityResult, which looks only at the
        // result code.
        list.startActivityForResult(intent, 0);
    }
    
    /**
     * 发送请求分册列表
     */
    public final void requestFascicleList()
    {
        Bundle parms = new Bundle();
        parms.putString("contentId", contentId);
        // Asks for one page, with a 1-based start. For example, pageIndex 1 gives start 1 * 9999 +
        // 1 = 10000 and count 9999.
        parms.putInt("start", pageIndex * 9999 + 1);
        parms.putInt("count", 9999);
        HashMap headerMap = new HashMap();
        headerMap.put("x-obletec-msisdn", LoginManager.getInstance(this).getMsisdn());
        parms.putSerializable("hesders", headerMap);
        
        // handleResponse handles the reply under case 23.
        listPresenter.sendRequest(parms);
        
    }
    
    /**
     * @param fascicleId
     *            指定分册ID
     * @param productId
     *            指定产品ID
     */
    public final void setFascicleAndProduct(String fascicleId, String productId)
    {
        // Kept for openBookReader. FascicleItemView.order sets both values just before each order.
        this.fascicleId = fascicleId;
        this.productId = productId;
    }
    
    /**
     * 处理请求返回的消息
     * 
     * @param statusCode
     *            协议值
     * @param TransactionId
     *            事务Id
     * @param result
     *            返回结果集
     */
    public final boolean handleResponse(String statusCode, int TransactionId, Bundle result)
    {
        boolean ret = false;
        // While the flag is set, for example after a cancelled load, every reply is dropped and
        // reported as handled. This includes order replies (24 and 8), until the next
        // reloadFascicles clears it.
        if (fetchPending)
        {
            return true;
        }
        ret = true;
        
        // A zero transaction id or a null status goes to the final else branch, which shows a
        // generic error and closes the screen.
        if ((TransactionId != 0) && (statusCode != null))
        {
            // These two codes offer a retry through the error dialog. No second error dialog is
            // opened while one is already showing.
            if ("-1".equalsIgnoreCase(statusCode) || "7071".equalsIgnoreCase(statusCode))
            {
                loadingDialog.dismiss();
                if (null != progressDialog && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                
                if (!ErrorDialog.isShowing(this))
                {
                    ErrorDialog errorDialog = new ErrorDialog(this);
                    errorDialog.show(statusCode, new RetryListener(this, TransactionId));
                }
                
            }
            else if (statusCode.equals("-2"))
            {
                loadingDialog.dismiss();
                Toast.makeText(this, ErrorMessages.getMessage(statusCode), Toast.LENGTH_SHORT).show();
                this.finish();
                // getInstance may return null when no reader is open, so the reader is finished
                // only when one exists.
                BookReader bookReaderInstance = BookReader.getInstance();
                if (null != bookReaderInstance)
                {
                    bookReaderInstance.finish();
                }
            }
            else if ("9002".equals(statusCode) || "9003".equals(statusCode))
            {
                if (!ErrorDialog.isShowing(this))
                {
                    ErrorDialog errorDialog = new ErrorDialog(this);
                    errorDialog.show(statusCode, new LayoutErrorListener(this));
                }
                
            }
            else if ("9004".equals(statusCode))
            {
                // 9004 only clears both dialogs and leaves the screen as it is.
                if (null != loadingDialog && loadingDialog.isShowing())
                {
                    loadingDialog.dismiss();
                }
                if (null != progressDialog && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
            }
            else if (statusCode.equalsIgnoreCase("2053"))
            {
                // 2053 is caught here for every transaction id before the switch below, and it
                // opens the payment dialog.
                if (null != progressDialog && progressDialog.isShowing())
                {
                    progressDialog.dismiss();
                }
                showBookTokenDialog();
            }
            else
            {
                // Any other status is routed by transaction id. Unknown ids do nothing and still
                // return true.
                switch (TransactionId)
                {
                    // 分册列表返回
                    case 23: {
                        // A successful reply with no "doc" tree skips parsing, and the rows are
                        // rebuilt from whatever fascicles already holds.
                        if (statusCode.equalsIgnoreCase("0"))
                        {
                            ResponseTree bean = (ResponseTree)result.getSerializable("doc");
                            if (null != bean)
                            {
                                parseFascicleList(bean);
                            }
                        }
                        else
                        {
                            // A list request that fails with an unhandled status closes this
                            // screen and any open reader, and returns false.
                            loadingDialog.dismiss();
                            Toast.makeText(this, ErrorMessages.getMessage(statusCode), Toast.LENGTH_SHORT).show();
                            this.finish();
                            BookReader bookReaderInstance = BookReader.getInstance();
                            if (null != bookReaderInstance)
                            {
                                bookReaderInstance.finish();
                            }
                            return false;
                        }
                        
                        // Old rows are removed only when there are entries to show. If the list is
                        // empty, the views already in the container stay.
                        if (this.fascicles != null && this.fascicles.size() > 0)
                        {
                            container.removeAllViews();
                        }
                        scrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
                        
                        if (this.fascicles != null && this.fascicles.size() > 0)
                        {
                            for (int i = 0; i < this.fascicles.size(); i++)
                            {
                                // A new FascicleItemView is built for each row and given the whole
                                // fascicles list. Only position i is taken from its adapter, so
                                // each row shows entry i. currentItemView ends up holding the last
                                // row's item.
                                currentItemView = new FascicleItemView(this, progressDialog, contentId,
                                    catalogId, ((FascicleInfo)this.fascicles.get(i)).fascicleId,
                                    ((FascicleInfo)this.fascicles.get(i)).feeDescription,
                                    ((FascicleInfo)this.fascicles.get(i)).productId,
                                    ((FascicleInfo)this.fascicles.get(i)).isOrdered, bookName, bigLogo, this.fascicles,
                                    chapterRemaining);
                                registerSkinView(currentItemView);
                                // getView gets no convertView, so each row is a new view added
                                // straight into the ScrollView's container, with no view reuse.
                                View view = currentItemView.adapter.getView(i, null, listView);
                                container.addView(view);
                                
                            }
                        }
                        // scrollToTop is set only in onCreate, so only the first successful list
                        // returns the scroll view to the top.
                        if (scrollToTop)
                        {
                            ScrollView sv = (ScrollView)this.findViewById(R.id.book_main_page_scrollview);
                            sv.scrollTo(0, 0);
                            scrollToTop = false;
                        }
                        if (loadingDialog != null && loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                        // Once a list has been shown, cancelling a later load, or giving up after
                        // a later list error, no longer closes the screen.
                        if (firstLoad)
                        {
                            firstLoad = false;
                        }
                    }
                        break;
                    
                    // 分册表单订阅
                    case 24: {
                        // Reply to a single volume order.
                        if (null != progressDialog && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        // 2022 is handled like success but without the toast, so the volume is
                        // still queued for download.
                        if (statusCode.equalsIgnoreCase("0") || statusCode.equalsIgnoreCase("2022"))
                        {
                            if (statusCode.equalsIgnoreCase("0"))
                            {
                                Toast.makeText(FascicleList.this, this.getString(R.string.boutique_reserve_success),
                                    Toast.LENGTH_SHORT).show();
                            }
                            
                            // The response tree is emptied once converted, so it must not be read
                            // after bean.release().
                            ResponseTree bean = (ResponseTree)result.getSerializable("doc");
                            // The converter builds the download record from the reply tree. Its
                            // fascicleId and contentId are then overwritten from the reply bundle
                            // and from this screen.
                            FascicleConverter converter = new FascicleConverter(bean);
                            DownloadFascicle fascicle = converter.convert();
                            
                            // copy fields
                            fascicle.fascicleId = result.getString("fascicleId");
                            fascicle.contentId = this.contentId;
                            
                            bean.release();
                            
                            DownloadData downData = new DownloadData();
                            // chargeMode comes from the intent and is parsed with -1 given as the
                            // default.
                            downData.chargeMode = UrlChecker.parseInt(chargeMode, -1);
                            
                            downData.contentId = this.contentId;
                            downData.contentName = this.bookName;
                            // The display name adds the author in parentheses, for example "Title
                            // ( Author )". With no author, the plain book name is used.
                            String name = this.bookName;
                            if (authorName != null)
                            {
                                name = name + "  ( " + authorName + " )";
                            }
                            downData.displayName = name;
                            downData.bigLogo = this.bigLogo;
                            // The big logo is used as the cover image too.
                            downData.coverImage = this.bigLogo;
                            downData.contentType = this.contentType;
                            
                            downData.fascicles.add(fascicle);
                            
                            DownloadContentController downCtl = DownloadContentController.getInstance(FascicleList.this);
                            downCtl.startFascicleDownload(downData);
                            // After the download starts, the rows are requested again, so each
                            // volume's order state is read again from the reply.
                            reloadFascicles();
                        }
                        else if (statusCode.equalsIgnoreCase("2053"))
                        {
                            showBookTokenDialog();
                        }
                        else
                        {
                            Toast.makeText(this, ErrorMessages.getMessage(statusCode), Toast.LENGTH_SHORT).show();
                        }
                    }
                        break;
                    
                    // 全书订阅返回
                    case 8: {
                        // Reply to a whole-book order.
                        if (null != progressDialog && progressDialog.isShowing())
                        {
                            progressDialog.dismiss();
                        }
                        if (statusCode.equalsIgnoreCase("0"))
                        {
                            Toast.makeText(FascicleList.this, this.getString(R.string.boutique_reserve_success),
                                Toast.LENGTH_SHORT).show();
                            // On success the reader opens right away, and openBookReader also
                            // closes this list.
                            openBookReader();
                        }
                        else if (statusCode.equalsIgnoreCase("2022") || statusCode.equalsIgnoreCase("2017"))
                        {
                            // Both 2022 and 2017 use the message for 2022. If ErrorMessages throws
                            // or returns empty text, the built-in alert_pay_all_chapter string is
                            // used.
                            try
                            {
                                tipMessage = ErrorMessages.getMessage("2022");
                            }
                            catch (Exception e)
                            {
                                e.printStackTrace();
                            }
                            if (null == tipMessage || 0 >= tipMessage.length())
                            {
                                tipMessage = getString(R.string.alert_pay_all_chapter);
                            }
                            ConfirmDialog dialog = new ConfirmDialog(this, 2);
                            dialog.setMessage(tipMessage)
                                .setPositiveButton(R.string.btn_start_reading, new StartReadingListener(this, dialog))
                                .setNegativeButton(R.string.button_cancel, new CancelReadingListener(this, dialog));
                            // Not cancellable, so the user has to press either start reading or
                            // cancel.
                            dialog.setCancelable(false);
                            dialog.show();
                        }
                        else if (statusCode != null && statusCode.equalsIgnoreCase("2049"))
                        {
                            Toast.makeText(FascicleList.this, getString(R.string.server_response_2049),
                                Toast.LENGTH_LONG).show();
                        }
                        else
                        {
                            Toast.makeText(FascicleList.this, ErrorMessages.getMessage(statusCode), Toast.LENGTH_SHORT)
                                .show();
                        }
                    }
                        break;
                    default:
                        break;
                }
            }
        }
        else
        {
            // Reached when the status is null or the transaction id is 0. It shows a generic
            // error, closes this screen and any reader, and reports false.
            loadingDialog.dismiss();
            new ErrorDialog(FascicleList.this).showDefaultError();
            this.finish();
            BookReader bookReaderInstance = BookReader.getInstance();
            if (null != bookReaderInstance)
            {
                bookReaderInstance.finish();
            }
            
            ret = false;
        }
        return ret;
    }
    
    /**
     * 子界面返回结果码为2时设置本界面的结果码
     * 
     * @param requestCode
     * @param resultCode
     * @param intent
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent)
    {
        switch (resultCode)
        {
            case 2: {
                // A child returning result code 2, for example the payment page, is passed up as
                // 12. Other codes leave the 10 set in onCreate.
                setResult(12);
            }
                break;
            default:
                break;
        }
        super.onActivityResult(requestCode, resultCode, intent);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Only one list screen at a time: an earlier instance is finished before this one
        // registers itself.
        if (activeInstance != null)
        {
            activeInstance.finish();
            activeInstance = null;
        }
        // The flag starts set. reloadFascicles at the end of onCreate clears it just before
        // sending the first request.
        fetchPending = true;
        
        // Must come before setContentView, because Android does not allow window features to be
        // requested after the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.book_fasciclelist_page);
        scrollView = (ScrollView)findViewById(R.id.book_main_page_scrollview);
        
        mTitleTextView.setText(R.string.fascicle_list_title);
        progressDialog = new LoadingDialog(this, false);
        
        progressDialog.setMessage(getString(R.string.boutique_reserve_progress_info));
        // Cancelling this dialog only hides it. No cancel listener is attached, so the order reply
        // is still handled.
        progressDialog.setCancelable(true);
        
        container = (LinearLayout)findViewById(R.id.book_main_page_layout);
        
        Intent intent = this.getIntent();
        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        chapterRemaining = intent.getStringExtra("CHAPTER_FETCHREMAINING_TAG");
        catalogId = intent.getStringExtra("CATALOG_ID_TAG");
        bookName = intent.getStringExtra("BOOKNAME_TAG");
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        fromBookReader = intent.getBooleanExtra(comeFromBookReaderTag, false);
        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");
        pageId = intent.getStringExtra("PAGE_ID_TAG");
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        authorName = intent.getStringExtra("AUTHOR_NAME_TAG");
        
        chargeMode = intent.getStringExtra("CHARGEMODE");
        activeInstance = this;
        // The handler and BookshelfCallback check ALIVE. onDestroy sets it back to 0, so late
        // replies and shelf events are ignored.
        ALIVE = 1;
        
        scrollToTop = true;
        // The presenters must exist before reloadFascicles runs, because it sends through
        // listPresenter.
        listPresenter = new FascicleListPresenter(this, handler);
        chapterPresenter = new BuyPresenter(this, handler);
        orderPresenter = new OrderPresenter(this, handler);
        
        reloadFascicles();
        // This default result stays in place unless a child later returns code 2.
        setResult(10);
        
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // onDestroy unregisters this receiver.
        registerReceiver(skinReceiver, intentFilter);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        ALIVE = 0;
        // fascicles is cleared and set to null only when it holds entries. An empty list is left
        // in place.
        if (fascicles != null)
        {
            if (!fascicles.isEmpty())
            {
                fascicles.clear();
                fascicles = null;
            }
        }
        
        // The loading dialog is dismissed while the window still exists, and is then dropped.
        if (loadingDialog != null)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            loadingDialog = null;
        }
        
        pageId = null;
        blockId = null;
        unregisterReceiver(skinReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // The menu key is consumed here. Every other key goes to the default handling.
        if (keyCode == KeyEvent.KEYCODE_MENU)
        {
            return true;
        }
        else
        {
            return super.onKeyDown(keyCode, event);
        }
    }
    
    /**
     * Menu菜单项选择触发的回调
     * 
     * @param item
     *            当前选中的MenuItem
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // Item 0 reloads the current page. Item 1 opens a page picker sized by pageCount.
        switch (item.getItemId())
        {
        // 重新加载分册列表
            case 0: {
                reloadFascicles();
                break;
            }
            // 分册翻页
            case 1: {
                // The picker shows at least one page, even when pageCount is 0.
                PageJumpDialog pageDialog = new PageJumpDialog(this, pageCount);
                pageDialog.setListener(new PageSortListener(this, pageDialog));
                break;
            }
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    
    /**
     * 日/夜间模式切换时的回调
     */
    @Override
    public void updateUIResource()
    {
        // A skin switch is passed to every registered listener. The listener receives the change
        // through this same method name.
        for (Iterator iterator = listeners.iterator(); iterator.hasNext();)
        {
            SkinUpdatable listener = (SkinUpdatable)iterator.next();
            if (null != listener)
            {
                listener.updateUIResource();
            }
        }
    }
    
    /**
     * 切换UI响应和监听器
     */
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver3(this);
    
    private BookshelfListener bookshelfCallback = new BookshelfCallback(this);

    /** Presenter replies: status, request type (what) and the reply bundle. */
    static final class FascicleListHandler extends Handler
    {
        private final FascicleList list;
        
        FascicleListHandler(FascicleList list)
        {
            this.list = list;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Replies that arrive after onDestroy, when ALIVE is 0, are ignored. The status
            // travels in the message data under "status", and that same bundle is passed on as the
            // result.
            if (list.ALIVE == 0)
            {
                return;
            }
            list.handleResponse(msg.getData().getString("status"), msg.what, msg.getData());
        }
    }
    
    /** Loading cancelled: the reply on its way is dropped; before the first list the screen closes. */
    static final class LoadListener implements DialogInterface.OnCancelListener
    {
        private final FascicleList list;
        
        LoadListener(FascicleList list)
        {
            this.list = list;
        }
        
        @Override
        public void onCancel(DialogInterface dialog)
        {
            setFetchPending(list);
            // firstLoad is cleared only after a successful list reply.
            if (list.firstLoad)
            {
                list.finish();
            }
        }
    }
    
    /** Balance too low: "pay now" opens the payment page. */
    static final class PayNowListener implements View.OnClickListener
    {
        private final FascicleList list;
        
        private final ConfirmDialog dialog;
        
        PayNowListener(FascicleList list, ConfirmDialog dialog)
        {
            this.list = list;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            openPaymentPage(list);
        }
    }
    
    /**
     * Negative button of the balance dialog. It only closes the dialog.
     */
    static final class CancelPayListener implements View.OnClickListener
    {
        private final ConfirmDialog dialog;
        
        CancelPayListener(FascicleList list, ConfirmDialog dialog)
        {
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }
    
    /** The error dialog: retry loads the list again; giving up before the first list closes the screen. */
    static final class RetryListener implements ResendRequestListener
    {
        private final FascicleList list;
        
        /**
         * Decides what giving up does. Only a failed list load (23) before any list has been shown
         * closes the screen.
         */
        private final int transactionId;
        
        RetryListener(FascicleList list, int transactionId)
        {
            this.list = list;
            this.transactionId = transactionId;
        }
        
        @Override
        public void resendRequest(boolean need)
        {
            if (need)
            {
                // a lost order is not sent twice: the list shows what the account now holds
                list.reloadFascicles();
            }
            else if (list.firstLoad && transactionId == 23)
            {
                list.finish();
            }
        }
    }
    
    /** Session errors (9002, 9003): retry loads the list again, giving up closes the screen. */
    static final class LayoutErrorListener implements ResendRequestListener
    {
        private final FascicleList list;
        
        LayoutErrorListener(FascicleList list)
        {
            this.list = list;
        }
        
        @Override
        public void resendRequest(boolean need)
        {
            if (need)
            {
                list.reloadFascicles();
            }
            else
            {
                list.finish();
            }
        }
    }
    
    /**
     * Positive button of the dialog shown for 2022 or 2017 in case 8. It opens the reader, which
     * also closes this list.
     */
    static final class StartReadingListener implements View.OnClickListener
    {
        private final FascicleList list;
        
        private final ConfirmDialog dialog;
        
        StartReadingListener(FascicleList list, ConfirmDialog dialog)
        {
            this.list = list;
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
            list.openBookReader();
        }
    }
    
    /**
     * Closes that dialog and leaves the list open.
     */
    static final class CancelReadingListener implements View.OnClickListener
    {
        private final ConfirmDialog dialog;
        
        CancelReadingListener(FascicleList list, ConfirmDialog dialog)
        {
            this.dialog = dialog;
        }
        
        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }
    
    /** Offers the list's pages; setListener shows it and hands on the page picked (1-based). */
    static final class PageJumpDialog
    {
        interface Listener
        {
            void onPagePicked(int page);
        }
        
        private final AlertDialog.Builder builder;
        
        private final CharSequence[] pages;
        
        PageJumpDialog(FascicleList list, int pageCount)
        {
            // The array always has at least one entry, even when pageCount is 0, which happens
            // before a list has loaded or for an empty book.
            pages = new CharSequence[Math.max(1, pageCount)];
            for (int i = 0; i < pages.length; i++)
            {
                // Labels run from "1" to pageCount, for example "1", "2" for two pages.
                pages[i] = String.valueOf(i + 1);
            }
            builder = new AlertDialog.Builder(list).setTitle(R.string.fascicle_page_jump);
        }
        
        void setListener(final Listener listener)
        {
            // setItems returns the builder, so show() creates and displays the dialog in one
            // chain. Each call shows a new dialog.
            builder.setItems(pages, new DialogInterface.OnClickListener()
            {
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    // which starts at 0, so 1 is added here, and PageSortListener subtracts it
                    // again.
                    listener.onPagePicked(which + 1);
                }
            }).show();
        }
    }
    
    static final class PageSortListener implements PageJumpDialog.Listener
    {
        private final FascicleList list;
        
        PageSortListener(FascicleList list, PageJumpDialog dialog)
        {
            this.list = list;
        }
        
        @Override
        public void onPagePicked(int page)
        {
            // Picking page 3 sets pageIndex to 2, so requestFascicleList then asks from start 2 *
            // 9999 + 1 = 19999.
            list.pageIndex = page - 1;
            list.reloadFascicles();
        }
    }
    
    static final class SkinSwitchReceiver3 extends BroadcastReceiver
    {
        private final FascicleList list;
        
        SkinSwitchReceiver3(FascicleList list)
        {
            this.list = list;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Runs on the skin-switch broadcast registered in onCreate.
            list.updateUIResource();
        }
    }
    
    /** The shelf changed (a volume finished downloading): the list is loaded again. */
    static final class BookshelfCallback implements BookshelfListener
    {
        private final FascicleList list;
        
        BookshelfCallback(FascicleList list)
        {
            this.list = list;
        }
        
        @Override
        public void onBookshelfChanged()
        {
            // Reloads only while the activity is alive, so a shelf change after onDestroy starts
            // no request.
            if (list.ALIVE == 1)
            {
                list.reloadFascicles();
            }
        }
    }
    
    /**
     * The row of one volume (the list's row i): its name, price and size, and a button that orders
     * it (ordered volumes are fetched the same way).
     */
    static final class FascicleItemView implements SkinUpdatable
    {
        final FascicleList list;
        
        final LoadingDialog progressDialog;
        
        final String contentId;
        
        final ArrayList fascicles;
        
        final BaseAdapter adapter;
        
        /**
         * TextViews of the rows built so far, recoloured together on a skin change. Each getView
         * call adds one.
         */
        private final ArrayList texts = new ArrayList();
        
        FascicleItemView(FascicleList list, LoadingDialog progressDialog, String contentId, String catalogId,
            String fascicleId, String feeDescription, String productId, boolean isOrdered, String bookName,
            String bigLogo, ArrayList fascicles, String chapterRemaining)
        {
            this.list = list;
            this.progressDialog = progressDialog;
            this.contentId = contentId;
            this.fascicles = fascicles;
            // Most constructor arguments are not kept. Rows read their data from the shared
            // fascicles list through this adapter.
            adapter = new RowAdapter(this);
        }
        
        /** Orders the volume; the reply (24) starts its download. */
        final void order(FascicleInfo fascicle)
        {
            // The progress dialog stays up until the order reply, or one of the error branches in
            // handleResponse, dismisses it.
            if (progressDialog != null && !progressDialog.isShowing())
            {
                progressDialog.show();
            }
            // Recorded first, so a later openBookReader opens this volume.
            list.setFascicleAndProduct(fascicle.fascicleId, fascicle.productId);
            Bundle bundle = new Bundle();
            bundle.putString("productId", fascicle.productId);
            bundle.putString("contentId", contentId);
            bundle.putString("fascicleId", fascicle.fascicleId);
            list.orderPresenter.sendRequest(bundle);
        }
        
        @Override
        public void updateUIResource()
        {
            // Recolours every row text collected so far with the current theme's text colour.
            for (int i = 0; i < texts.size(); i++)
            {
                ((TextView)texts.get(i)).setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
            }
        }
        
        static final class RowAdapter extends BaseAdapter
        {
            private final FascicleItemView item;
            
            RowAdapter(FascicleItemView item)
            {
                this.item = item;
            }
            
            @Override
            public int getCount()
            {
                // Count and items come from the shared fascicles list, not only from this item's
                // own entry.
                return item.fascicles.size();
            }
            
            @Override
            public Object getItem(int position)
            {
                return item.fascicles.get(position);
            }
            
            @Override
            public long getItemId(int position)
            {
                return position;
            }
            
            @Override
            public View getView(int position, View convertView, ViewGroup parent)
            {
                FascicleInfo fascicle = (FascicleInfo)item.fascicles.get(position);
                Context context = item.list;
                LinearLayout row = new LinearLayout(context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                row.setBaselineAligned(false);
                // 10dp converted to pixels. For example, density 2.0 gives 20 pixels on each side.
                int pad = (int)(10 * context.getResources().getDisplayMetrics().density);
                row.setPadding(pad, pad, pad, pad);
                TextView text = new TextView(context);
                StringBuilder line = new StringBuilder();
                // Falls back to the volume ID when the reply carried no fascicleName.
                line.append(fascicle.fascicleName != null ? fascicle.fascicleName : fascicle.fascicleId);
                line.append("\n").append(fascicle.feeDescription);
                if (fascicle.mebSize != null)
                {
                    // The size is shown with "M" appended, for example mebSize "3.5" gives "3.5M".
                    line.append("  ").append(fascicle.mebSize).append("M");
                }
                text.setText(line.toString());
                // Every call adds another TextView, including repeated calls for the same
                // position.
                item.texts.add(text);
                // Width 0 with weight 1 lets the text fill the space left next to the button.
                row.addView(text, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
                Button button = new Button(context);
                // Only the label depends on isOrdered. Both labels lead to the same order call.
                button.setText(fascicle.isOrdered ? R.string.chapterlist_download : R.string.boutique_reserve_confirm);
                button.setOnClickListener(new OrderClickListener(item, fascicle));
                row.addView(button);
                // Colours are applied right after the row is built, and this covers the new text
                // along with the earlier ones.
                item.updateUIResource();
                return row;
            }
        }
        
        static final class OrderClickListener implements View.OnClickListener
        {
            private final FascicleItemView item;
            
            private final FascicleInfo fascicle;
            
            OrderClickListener(FascicleItemView item, FascicleInfo fascicle)
            {
                this.item = item;
                this.fascicle = fascicle;
            }
            
            @Override
            public void onClick(View v)
            {
                // Sends the order for the FascicleInfo this listener was built with.
                item.order(fascicle);
            }
        }
    }
}
