/*
 * Shows one book's chapter list in pages of 20 chapters. Each page comes either from the network
 * through presenter requests or from a local file through ChapterDataSource, and the user can
 * page, refresh, pick chapters for batch download and open a centre menu. Replies arrive on
 * ChapterListHandler and go to handleResult, which polls the static pendingRequests queue of
 * "contentId_page" keys and renders only when the head key matches the page now wanted. A
 * successful load fills chapterListData, then updateChapterList, updateView and updateData rebuild
 * blockViews, and refreshChapterViews puts those blocks into chapterContainer. currentPage,
 * lastPage and needUpdate are shared by every paging path, and lastPage is the page restored when
 * a load fails or is cancelled.
 */
package com.obletec.bplusc.reader;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.error.ErrorActivityLauncher;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.localbook.ChapterDataSource;
import com.obletec.bplusc.localbook.listener.ResponseHandler;
import com.obletec.bplusc.localbook.model.ChapterRawItem;
import com.obletec.bplusc.presenter.MonthTicketPresenter;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.CatalogDownloadPresenter;
import com.obletec.bplusc.presenter.ChapterPresenter;
import com.obletec.bplusc.presenter.FavoritePresenter;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupBuilder;
import com.obletec.bplusc.presenter.model.ChapterHead;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.ContentInfo;
import com.obletec.bplusc.presenter.parser.ChapterParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.parser.TicketParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.book.BookReader;
import com.obletec.bplusc.reader.comic.ComicReader;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.mag.MagazineReader;
import com.obletec.bplusc.reader.chapterlist.ChapterPager;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.BlockItem;
import com.obletec.bplusc.reader.ui.block.BoutiqueBlock;
import com.obletec.bplusc.reader.ui.block.BoutiqueSalesBlock;
import com.obletec.bplusc.reader.ui.block.ChapterBlock;
import com.obletec.bplusc.reader.ui.block.MagazineChapterBlock;
import com.obletec.bplusc.reader.ui.block.SimpleChapterBlock;
import com.obletec.bplusc.reader.ui.mainscreen.CommonSecondaryPageLayout;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.widget.PageChangeListener;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingDialog;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * The activity passes itself as the listener to ChapterPager and PullRefreshView in initView. Its
 * static nested classes each keep a reference to it so they can reach its package-private fields
 * and the static access$ helpers.
 */
public class BookChapterList extends CMActivity
        implements
            ResponseHandler,
            PullRefreshListener,
            SkinUpdatable,
            PageChangeListener
{
    /**
     * Written in onCreate from the "CHARGEMODE" extra. Because it is static, each newly created
     * screen overwrites the value the previous one left.
     */
    public static String chargeMode;
    /**
     * The live screen. onCreate finishes any earlier instance before replacing it, and toasts,
     * presenters, menus and blocks use it as their Context.
     */
    static BookChapterList instance;
    /**
     * Keys of requests still waiting for a reply, oldest first: "contentId_page" for chapter-list
     * requests and the bare contentId for the request sent in onCreate's else branch. Each reply
     * handled by handleResult polls one key. Because the queue is static, one screen's leftover
     * key can reach the next screen, which is why onCreate and onDestroy each poll one.
     */
    static LinkedList pendingRequests = new LinkedList();

    //按键
    CenterMenuPanel menuPopup;
    /**
     * Both are built in dispatchKeyEvent and used there to attach menuPopup to the window.
     */
    private WindowManager windowManager;
    private WindowManager.LayoutParams windowParams;
    private CenterMenuItem menuData;
    /**
     * Starts from the "BIG_LOGO_TAG" extra. handleResult fills it from the parsed chapter list
     * only while it is still null.
     */
    String bigLogo;
    /**
     * While false, handleResult drops the next reply after polling its key. Each paging or reload
     * call sets it to true, and LoadingCancelListener sets it to false.
     */
    boolean needUpdate;
    /**
     * The page that was shown before the request in flight. A load that fails, finds no network or
     * is cancelled copies it back into currentPage and the pager.
     */
    int lastPage;
    /**
     * Defaults to "-99" in onCreate when the extra is missing or empty, and is passed to the
     * latest-chapter block.
     */
    private String pageId;
    /**
     * Defaults to "-1" in onCreate when the extra is missing or empty.
     */
    private String blockId;
    private DisplayMetrics displayMetrics;
    /**
     * Chosen in dispatchKeyEvent from contentType. A content type not handled there keeps the
     * previous value, which is 0 at first.
     */
    private int menuType;
    String chargeModeTag;
    private TextView bottomTextView;
    /**
     * ticketTitle and ticketSubtitle are copied from the "7107" reply. TicketConfirmClickListener
     * sends the subtitle as "PRICEDESC".
     */
    String ticketTitle;
    String ticketSubtitle;
    /**
     * Parsed from a type 15 reply, and read by TicketConfirmClickListener for the ticket code.
     */
    private MonthTicketInfo ticketInfo;
    /**
     * Parsed by ContentInfoParser from a type 76 reply. updateData uses it only for content type
     * "3".
     */
    private BlockItem pageData;

    //Presenter
    private CatalogDownloadPresenter blockPresenter;
    /**
     * chapterPresenter and the next three presenters are created only on onCreate's online path
     * for content types other than "3". Elsewhere they stay null, and every caller checks for null
     * first.
     */
    private ChapterPresenter chapterPresenter;
    private FavoritePresenter subscribePresenter;
    private BuyPresenter boutiquePresenter;
    private MonthTicketPresenter ticketPresenter;

    /**
     * Start value of the last chapter-list request, whether a 1-based index or -1. It is handed to
     * the pager on every setPageInfo call.
     */
    int startIndex;

    //Resource
    private LayoutInflater layoutInflater;
    /**
     * Root view set by initView. It replaces the loading hint view.
     */
    private CommonSecondaryPageLayout pageLayout;
    private RelativeLayout contentLayout;
    /**
     * Inflated chapter page. updateUIResource does nothing while it is still null, that is, before
     * initView runs.
     */
    private View mainPageView;
    /**
     * Pull-to-refresh wrapper around mainPageView. finishRefresh stops its spinner.
     */
    private PullRefreshView skinPage;
    /**
     * The download row views are found only for content types "2" and "5", so for other types they
     * stay null.
     */
    CheckBox downloadCheckBox;
    TextView downloadTitleView;
    TextView downloadSizeView;
    private Button downloadButton;
    private LinearLayout internalLine;
    /**
     * Created only for content types "2" and "5". For other types BookChapterSelectionListener
     * finds it null and ignores checks.
     */
    ChapterSelection downloadSelection;// 批量下载
    String authorName;
    private LogionLoadingHintView loadingHintView;
    /**
     * Holds the rendered block views inside mainScrollView. refreshChapterViews clears it and
     * fills it again.
     */
    private LinearLayout chapterContainer;
    private ScrollView mainScrollView;
    /**
     * The page of chapters now shown, split into volumes. ChapterParser fills it online and
     * loadLocalChapterList fills it offline.
     */
    ChapterGroupBuilder chapterListData;
    /**
     * Created in onCreate only after the first data check succeeds. Several reply paths dismiss it
     * without a null check.
     */
    private LoadingDialog loadingDialog;
    private Dialog progressDialog;
    private IntentFilter skinFilter;

    //参数
    String contentId;
    /**
     * Book title from "BOOK_NAME_TAG". It is the fallback whenever the "CONTENTNAME" extra is
     * absent.
     */
    String bookName;
    private String filePath;// 离线小说的存储路径
    /**
     * Passed to every ChapterBlock built in updateData.
     */
    private String fascicleId;
    /**
     * downloadTotalText and downloadMegaText are the text placed before and after the total size
     * in downloadSizeView.
     */
    String downloadTotalText;
    String downloadMegaText;
    /**
     * Page bar created in initView and anchored to the bottom of contentLayout. Its orientation
     * value, 1 or 2, also decides whether the latest-chapter block is shown.
     */
    ChapterPager pageBar;
    /**
     * onCreate overwrites this default with the "CONTENT_TYPE_TAG" extra, mapping "6" to "2".
     * Types "2" and "5" enable batch download, and "3" switches to the single pageData block.
     */
    String contentType = "1";// 内容类型
    /**
     * Same extra as contentType with the same "6" to "2" mapping. It is passed to the blocks as a
     * separate value.
     */
    private String contentTypeValue = null;
    /**
     * Every block to render, in display order. updateData rebuilds it, and refreshChapterViews may
     * insert latestBlock at index 0. onDestroy sets it to null, and ChapterListHandler checks for
     * that to drop late replies.
     */
    ArrayList blockViews = new ArrayList();
    /**
     * 1-based page number, -1 until onCreate computes it from the chapter number extra.
     */
    int currentPage = -1;
    /**
     * Number of 20-chapter pages. For offline books onCreate briefly stores the raw chapter total
     * here until updateView divides it.
     */
    private int pageCount = 1;
    /**
     * Only the per-volume ChapterBlocks, where index i belongs to volume i. updateChapterList uses
     * this to reuse, add or drop blocks.
     */
    private ArrayList chapterBlocks = new ArrayList();
    private MagazineChapterBlock pageBlock = null;
    /**
     * Created on the first local load and reused for later pages. onDestroy closes it.
     */
    public ChapterDataSource chapterListLoader = null;
    /**
     * Set on a back-key down event. The screen closes only on an up event that follows a recorded
     * down.
     */
    private boolean backPressed = false;
    /**
     * False when a local "PATH" extra was passed. Offline paging reads from chapterListLoader
     * instead of sending requests.
     */
    boolean isOnline = true;
    /**
     * Block for the latest chapter. It is kept out of chapterBlocks, and refreshChapterViews
     * decides whether it is shown.
     */
    private SimpleChapterBlock latestBlock = null;
    /**
     * Taken from the first chapterListData that updateData sees and never replaced afterwards.
     */
    private ContentInfo chapterInfo = null;
    private boolean downloadFlag = false;
    /**
     * Built in onCreate from the "tempChapterID", "tempChaterName" and "tempOffset" extras, only
     * when the id is non-empty.
     */
    private ContentInfo startChapter = null;
    /**
     * 1 after onCreate and 0 after onDestroy.
     */
    private int activeState = 0;
    private boolean fromDownloadCompleted = false;
    /**
     * True until the first page has rendered. While it is true, a failed or cancelled load closes
     * the screen instead of restoring a page.
     */
    boolean firstLoad = true;
    private boolean fromOffline = false;// 从离线跳过来
    /**
     * Set by OrderNumReceiver. onResume reloads the current page once and clears it.
     */
    boolean needReload = false;
    /**
     * skippedCount and pendingDownloadCount count "0KB" chapters in a batch, and downloadCount and
     * downloadSessionCount count queued ones. DownloadButtonClickListener resets all four before
     * each batch, and access$200's toast check relies on that.
     */
    int skippedCount = 0;
    int downloadCount = 0;
    int downloadSessionCount = 0;
    int pendingDownloadCount = 0;
    /**
     * Receives every presenter reply and forwards it to handleResult.
     */
    Handler handler = new ChapterListHandler(this);
    protected View.OnClickListener popupClickListener = new MenuItemClickListener(this);
    private BroadcastReceiver orderReceiver = new OrderNumReceiver(this);
    ChapterSelectionListener blockListener = new BookChapterSelectionListener(this);
    private BroadcastReceiver skinReceiver = new SkinSwitchReceiver(this);

    /**
     * Resets downloadCount before a new batch.
     */
    static void access$000(BookChapterList chapterList)
    {
        chapterList.downloadCount = 0;
    }

    /**
     * Resets downloadSessionCount, which access$200's toast check compares against the selection
     * size.
     */
    static void access$100(BookChapterList chapterList)
    {
        chapterList.downloadSessionCount = 0;
    }

    // 批量下载选中的章节，已下载的章节会被跳过
    static void access$200(BookChapterList chapterList)
    {
        // With no network nothing is queued and the selection is left untouched.
        if (!NetworkChecker.getInstance(instance).isNetworkAvailable())
        {
            Toast.makeText(instance, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
        }
        else
        {
            // iterator.remove works on this same vector, so chapters whose download record matches
            // are removed from the vector that the steps below use.
            Vector selectedChapters = chapterList.downloadSelection.getSelected();
            List downloadedDataList = chapterList.queryDownloadedChapters();
            // Filtering runs only when records exist and something is selected.
            // queryDownloadedChapters returns null rather than an empty list.
            if (downloadedDataList != null && selectedChapters != null && selectedChapters.size() != 0)
            {
                for (int i = 0; i < downloadedDataList.size(); i++)
                {
                    DownloadData downloadData = (DownloadData) downloadedDataList.get(i);
                    // Records of other books in the query result are ignored.
                    if (downloadData.contentId.equals(chapterList.contentId))
                    {
                        Iterator iterator = selectedChapters.iterator();
                        while (iterator.hasNext())
                        {
                            DownloadChapterItem item = (DownloadChapterItem) iterator.next();
                            if (downloadData.chapterId.equals(item.chapterId))
                            {
                                iterator.remove();
                            }
                        }
                    }
                }
            }
            // Checked again after filtering, since every selected chapter may already have been
            // downloaded.
            if (selectedChapters != null && selectedChapters.size() != 0)
            {
                ArrayList downloadList = new ArrayList();
                for (int i = 0; i < selectedChapters.size(); i++)
                {
                    // A size of "0KB", in any letter case, is not queued. It is counted so the
                    // toast below can report it.
                    if (((DownloadChapterItem) selectedChapters.get(i)).size.equalsIgnoreCase("0KB"))
                    {
                        chapterList.skippedCount++;
                        chapterList.pendingDownloadCount++;
                    }
                    else
                    {
                        chapterList.downloadCount++;
                        chapterList.downloadSessionCount++;
                        // One map per chapter is turned into a download entry by buildContent.
                        // catalogId is always sent empty.
                        HashMap map = new HashMap();
                        map.put("contentID", chapterList.contentId);
                        map.put("authorName", chapterList.authorName);
                        map.put("catalogId", "");
                        map.put("contentName", ((DownloadChapterItem) selectedChapters.get(i)).contentName);
                        map.put("bigLogo", ((DownloadChapterItem) selectedChapters.get(i)).bigLogo);
                        map.put("chargeMode", ((DownloadChapterItem) selectedChapters.get(i)).chargeMode);
                        map.put("contentType", chapterList.contentType);
                        map.put("chapterID", ((DownloadChapterItem) selectedChapters.get(i)).chapterId);
                        map.put("chapterName", ((DownloadChapterItem) selectedChapters.get(i)).chapterName);
                        downloadList.add(DownloadContentController.buildContent(map, 1));
                    }
                    // skippedCount plus downloadSessionCount grows by one per item, so with both
                    // starting at 0 this holds only on the last item. Example with two items,
                    // "0KB" then "12KB": at i=1 skipped is 1 and size minus session is 2−1, which
                    // is also 1, and pending is 1, so the toast reports 1.
                    if (chapterList.skippedCount == selectedChapters.size() - chapterList.downloadSessionCount
                            && chapterList.pendingDownloadCount > 0)
                    {
                        Toast.makeText(instance,
                                instance.getString(R.string.add_book) + chapterList.pendingDownloadCount
                                + instance.getString(R.string.book_downloading_list), Toast.LENGTH_SHORT).show();
                    }
                }
                // Shows the size of the selection as it stands after filtering.
                chapterList.downloadSizeView.setText(chapterList.downloadTotalText
                        + ChapterSelection.getTotalSize(selectedChapters) + chapterList.downloadMegaText);
                // Sent whenever something stayed selected, even if every item was "0KB" and
                // downloadList is empty. The image URL comes from the first remaining item.
                Bundle bundle = new Bundle();
                bundle.putSerializable("datas", downloadList);
                bundle.putString("imageUrl", ((DownloadChapterItem) selectedChapters.get(0)).bigLogo);
                bundle.putInt("DownloadType", 3);
                DownloadContentController.getInstance(chapterList).startDownload(bundle);
                return;
            }
            // Reached when nothing was selected or every selected chapter was already downloaded.
            Toast.makeText(instance, R.string.chapterlist_download_no_selected, Toast.LENGTH_SHORT).show();
            chapterList.downloadSizeView.setText(chapterList.downloadTotalText
                    + ChapterSelection.getTotalSize(selectedChapters) + chapterList.downloadMegaText);
        }
    }

    /**
     * For the given content id, finds download records whose chapter is currently selected and
     * marks that chapter downloaded in every SimpleChapterBlock and ChapterBlock. It returns null
     * in every case, so only this side effect matters.
     */
    static DownloadData access$500(BookChapterList chapterList, String downloadedContentId)
    {
        List downloadedDataList = chapterList.queryDownloadedChapters();
        Vector selectedChapters = chapterList.downloadSelection.getSelected();
        if (downloadedDataList != null && selectedChapters != null)
        {
            for (int i = 0; i < downloadedDataList.size(); i++)
            {
                DownloadData downloadData = (DownloadData) downloadedDataList.get(i);
                if (downloadData.contentId.equals(downloadedContentId))
                {
                    for (int j = 0; j < selectedChapters.size(); j++)
                    {
                        if (downloadData.chapterId.equals(((DownloadChapterItem) selectedChapters.get(j)).chapterId))
                        {
                            String chapterId = downloadData.chapterId;
                            for (int k = 0; k < chapterList.blockViews.size(); k++)
                            {
                                // Null entries in blockViews are skipped.
                                if (chapterList.blockViews.get(k) != null)
                                {
                                    BlockView blockView = (BlockView) chapterList.blockViews.get(k);
                                    if (blockView instanceof SimpleChapterBlock)
                                    {
                                        ((SimpleChapterBlock) blockView).setChapterDownloaded(chapterId);
                                    }
                                    // This is a separate check, not an else, so a block that
                                    // matches both types gets both calls.
                                    if (blockView instanceof ChapterBlock)
                                    {
                                        ((ChapterBlock) blockView).setChapterDownloaded(chapterId);
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Sets downloaded to true when a record for this book and chapter exists and its file is on
     * disk. The same object comes back, unchanged when there is no match, and the flag is never
     * cleared.
     */
    private ChapterHead markDownloadedContent(ChapterHead chapterHead)
    {
        List downloadedDataList = queryDownloadedChapters();
        if (downloadedDataList != null && downloadedDataList.size() != 0)
        {
            for (int i = 0; i < downloadedDataList.size(); i++)
            {
                DownloadData downloadData = (DownloadData) downloadedDataList.get(i);
                // A record whose file is gone does not count, so the search continues with the
                // next record.
                if (downloadData.contentId.equals(contentId) && downloadData.chapterId.equals(chapterHead.chapterId)
                        && new File(downloadData.filePath).exists())
                {
                    chapterHead.downloaded = true;
                    return chapterHead;
                }
            }
            return chapterHead;
        }
        return chapterHead;
    }

    /**
     * Forwards to markDownloadedContent.
     */
    static ChapterHead access$600(BookChapterList chapterList, ChapterHead chapterHead)
    {
        return chapterList.markDownloadedContent(chapterHead);
    }

    /**
     * Forwards to markDownloadedChapters.
     */
    static ArrayList access$800(BookChapterList chapterList, ArrayList chaptersList)
    {
        return chapterList.markDownloadedChapters(chaptersList);
    }

    /**
     * Marks items of chaptersList in place and returns the same list. For each record of this
     * book, the first item with that chapter id and an existing file is marked, and the inner loop
     * stops. Example: records for c2 and c5 with items c1..c5 mark c2 and c5.
     */
    private ArrayList markDownloadedChapters(ArrayList chaptersList)
    {
        List downloadedDataList = queryDownloadedChapters();
        if (downloadedDataList != null && downloadedDataList.size() != 0)
        {
            for (int chapterIndex = 0; chapterIndex < downloadedDataList.size(); chapterIndex++)
            {
                DownloadData downloadData = (DownloadData) downloadedDataList.get(chapterIndex);
                if (downloadData.contentId.equals(contentId))
                {
                    for (int i = 0; i < chaptersList.size(); i++)
                    {
                        if (downloadData.chapterId.equals(((ChapterItem) chaptersList.get(i)).getChapterId()))
                        {
                            // An exception from the file check is printed, and the scan moves on
                            // to the next item.
                            try
                            {
                                if (downloadData.filePath != null && new File(downloadData.filePath).exists())
                                {
                                    ((ChapterItem) chaptersList.get(i)).setDownloaded();
                                    break;
                                }
                            }
                            catch (Exception ex)
                            {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
            }
        }
        return chaptersList;
    }

    /**
     * Sends one chapter's check state to every SimpleChapterBlock and ChapterBlock, whichever
     * block the click came from.
     */
    static void access$1000(BookChapterList chapterList, String chapterId, boolean checked)
    {
        for (int i = 0; i < chapterList.blockViews.size(); i++)
        {
            if (chapterList.blockViews.get(i) != null)
            {
                BlockView blockView = (BlockView) chapterList.blockViews.get(i);
                if (blockView instanceof SimpleChapterBlock)
                {
                    ((SimpleChapterBlock) blockView).updateChapterState(chapterId, checked);
                }
                if (blockView instanceof ChapterBlock)
                {
                    ((ChapterBlock) blockView).updateChapterState(chapterId, checked);
                }
            }
        }
    }

    /**
     * Checks or clears every chapter in every SimpleChapterBlock and ChapterBlock.
     */
    static void access$1100(BookChapterList chapterList, boolean checked)
    {
        for (int i = 0; i < chapterList.blockViews.size(); i++)
        {
            if (chapterList.blockViews.get(i) != null)
            {
                BlockView blockView = (BlockView) chapterList.blockViews.get(i);
                if (blockView instanceof SimpleChapterBlock)
                {
                    ((SimpleChapterBlock) blockView).setAllSelected(checked);
                }
                if (blockView instanceof ChapterBlock)
                {
                    ((ChapterBlock) blockView).setAllSelected(checked);
                }
            }
        }
    }

    /**
     * The "CONTENTNAME" extra takes priority, and bookName is used when it is absent. Author, logo
     * and charge mode tag are passed along unchanged.
     */
    private void bindBlockInfo(ChapterBlock blockView)
    {
        String contentName = getIntent().getStringExtra("CONTENTNAME");
        blockView.setContentInfo(contentName == null ? bookName : contentName,
                getIntent().getStringExtra("AUTHORNAME"), bigLogo, chargeModeTag);
    }

    /**
     * Reads 20 chapters from the local file starting at the 0-based offset start, for example 40
     * for page 3. It returns null when the loader's result is not a two-element vector or reading
     * throws.
     */
    private ChapterGroupBuilder loadLocalChapterList(int start)
    {
        Logger.debug("BookAbstract", "BookChapterList.getChapterList(start=" + start + ", number=20) entered");
        // The loader is created once and reused for later pages. onDestroy closes it.
        if (chapterListLoader == null)
        {
            chapterListLoader = new ChapterDataSource(filePath, this, this);
        }
        try
        {
            Vector chapterList = chapterListLoader.getChapterList(start, 20);
            // 第一项为章节列表，第二项为章节总数
            if (chapterList != null && chapterList.size() == 2)
            {
                // The total chapter count is kept so updateView can work out the page count.
                ChapterGroupBuilder chapterListData = new ChapterGroupBuilder();
                chapterListData.setTotalCount(((Integer) chapterList.elementAt(1)).intValue());
                List chapterRawList = (List) chapterList.elementAt(0);
                int rawListSize = chapterRawList.size();
                ChapterGroup chapterGroup = new ChapterGroup();
                String preVolume = null;
                // Consecutive items with the same volumeId, compared case-insensitively, share one
                // ChapterGroup. Example: volume ids A, A, B give group A with two chapters, then
                // group B with one.
                for (int i = 0; i < rawListSize; i++)
                {
                    ChapterItem chapterItem = new ChapterItem();
                    chapterItem.setChapterId(((ChapterRawItem) chapterRawList.get(i)).chapterId);
                    chapterItem.setChapterName(((ChapterRawItem) chapterRawList.get(i)).chapterName);
                    chapterItem.setType(100);
                    // The first item sets the starting volume.
                    if (preVolume == null)
                    {
                        preVolume = ((ChapterRawItem) chapterRawList.get(i)).volumeId;
                    }
                    if (!((ChapterRawItem) chapterRawList.get(i)).volumeId.equalsIgnoreCase(preVolume))
                    {
                        preVolume = ((ChapterRawItem) chapterRawList.get(i)).volumeId;
                        // A finished group takes its name from its own last item, i−1, before a
                        // new group starts.
                        chapterGroup.setVolumeName(((ChapterRawItem) chapterRawList.get(i - 1)).volumeName);
                        chapterListData.addVolume(chapterGroup);
                        chapterGroup = new ChapterGroup();
                    }
                    // Every chapter gets type 100.
                    chapterGroup.addChapter(chapterItem);
                }
                // Closes the group still open after the loop, named from the last item.
                chapterGroup.setVolumeName(((ChapterRawItem) chapterRawList.get(rawListSize - 1)).volumeName);
                chapterListData.addVolume(chapterGroup);
                return chapterListData;
            }
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
        }
        return null;
    }

    static void access$1800(BookChapterList chapterList)
    {
        chapterList.needReload = true;
    }

    /**
     * Replaces the loading hint with the chapter page. It must run before updateView and
     * refreshChapterViews because it creates pageBar, chapterContainer and mainScrollView. On the
     * online path handleResult calls it on the first successful chapter reply.
     */
    private void initView()
    {
        Logger.info("BookAbstract", "BookChapterList.initView() entered");
        pageLayout = new CommonSecondaryPageLayout(this);
        setContentView(pageLayout);
        layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        mainPageView = layoutInflater.inflate(R.layout.chapterlist_main_page, null);

        View downloadView = mainPageView.findViewById(R.id.chapter_list_multidownload_item);
        // Only content types "2" and "5" show the batch-download row and get a ChapterSelection.
        if ("2".equals(contentType) || "5".equals(contentType))
        {
            downloadTotalText = getResources().getString(R.string.chapterlist_download_totaltext);
            downloadMegaText = getResources().getString(R.string.chapterlist_download_mega);
            downloadCheckBox = (CheckBox) downloadView.findViewById(R.id.chapter_checkbox_download_status);
            downloadTitleView = (TextView) downloadView.findViewById(R.id.text);
            downloadSizeView = (TextView) downloadView.findViewById(R.id.text_size);
            internalLine = (LinearLayout) downloadView.findViewById(R.id.interal_line);
            downloadCheckBox.setOnClickListener(new SelectAllClickListener(this));
            downloadButton = (Button) downloadView.findViewById(R.id.buttondownload);
            downloadButton.setOnClickListener(new DownloadButtonClickListener(this));
            downloadView.setVisibility(View.VISIBLE);
            downloadSelection = new ChapterSelection();
        }
        else
        {
            downloadView.setVisibility(View.GONE);
        }

        // The screen width and density give the pager its size.
        displayMetrics = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        bottomTextView = (TextView) mainPageView.findViewById(R.id.chapter_list_bottom);
        bottomTextView.setVisibility(View.VISIBLE);

        chapterContainer = (LinearLayout) mainPageView.findViewById(R.id.book_main_page_layout);
        mainScrollView = (ScrollView) mainPageView.findViewById(R.id.book_main_page_scrollview);
        mTitleTextView.setText(getResources().getString(R.string.abstract_contentlist));
        mTitleButtonRight.setVisibility(View.INVISIBLE);

        pageBar = new ChapterPager(this, this);
        // Landscape is passed as 2 and anything else as 1. refreshChapterViews later reads this
        // value back.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            pageBar.setScreenOrientation(2);
        }
        else
        {
            pageBar.setScreenOrientation(1);
        }
        // Stays invisible until updateView knows whether there is more than one page.
        pageBar.setVisibility(View.INVISIBLE);
        pageBar.setScreenSize(displayMetrics.widthPixels, displayMetrics.density);

        // Anchored to the parent's bottom so the pager sits over the pull-to-refresh view inside
        // contentLayout.
        RelativeLayout.LayoutParams pagerParam = new RelativeLayout.LayoutParams(pageBar.getLayoutParams());
        pagerParam.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // skinPage is registered here, and onCreate registers it again at its end.
        skinPage = new PullRefreshView(this, mainPageView, mainScrollView, this);
        registerSkinView(skinPage);

        contentLayout = new RelativeLayout(this);
        contentLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
        contentLayout.addView(skinPage);
        contentLayout.addView(pageBar, pagerParam);

        pageLayout.addView(contentLayout);
        // Applies the current theme now that mainPageView and its children exist.
        updateUIResource();
    }

    /**
     * Only types "2" and "5" have the row. Its views are null-checked because this also runs from
     * onDestroy.
     */
    private void resetDownloadCheckBox()
    {
        if (contentType.equals("2") || contentType.equals("5"))
        {
            if (downloadCheckBox != null)
            {
                downloadCheckBox.setChecked(false);
            }

            if (downloadTitleView != null)
            {
                downloadTitleView.setText(R.string.chapterlist_download_select_all);
            }

            if (downloadSizeView != null)
            {
                downloadSizeView.setText("");
            }
            // Also clears the ChapterSelection, so a new page starts with nothing picked.
            blockListener.onSelectionReset();
        }
    }

    /**
     * Download records for this book with type "3". It returns null both when the query gives null
     * and when it gives an empty list.
     */
    final List queryDownloadedChapters()
    {
        List downloadedList = new DownloadDatabase(this).queryDownloads("download.content_id = ? AND download.type = ?",
                new String[]{contentId, "3"}, null, false);
        return downloadedList == null || downloadedList.size() == 0 ? null : downloadedList;
    }

    /**
     * Rebuilds blockViews from the current data but does not touch chapterContainer, so
     * refreshChapterViews has to follow.
     */
    private void updateData()
    {
        Logger.debug("BookAbstract", "BookChapterList.updateData() entered");
        // blockViews is null after onDestroy, and then nothing is built.
        if (blockViews != null)
        {
            blockViews.clear();
            resetDownloadCheckBox();

            float screenHeight = getWindowManager().getDefaultDisplay().getHeight();
            float displayHeight = getWindowManager().getDefaultDisplay().getHeight();
            // Content type "3" shows one MagazineChapterBlock made from pageData and has no
            // chapter paging.
            if (contentType.equals("3"))
            {
                if (bottomTextView != null)
                {
                    // Setting the height to 0 hides the bottom text for this type.
                    bottomTextView.getLayoutParams().height = 0;
                }
                if (pageData != null)
                {
                    pageBlock = new MagazineChapterBlock(instance, pageData, pageData.getItems());
                    blockViews.add(pageBlock);
                }
            }
            else
            {
                if (chapterListData != null)
                {
                    // Taken only the first time, so later pages keep the first page's info.
                    if (chapterInfo == null)
                    {
                        chapterInfo = chapterListData.getChapterInfo();
                    }

                    ChapterHead chapterHead = chapterListData.getLatestChapter();
                    if (chapterHead != null)
                    {
                        // For types other than "2" and "5" the latest block cannot be selected and
                        // gets no listener.
                        if (!contentType.equals("2") && !contentType.equals("5"))
                        {
                            latestBlock = new SimpleChapterBlock(this, getString(R.string.abstract_updatelatest), bookName,
                                    contentId, chapterHead, false, downloadFlag, contentTypeValue, bigLogo, pageId,
                                    blockId, displayHeight, screenHeight, "CHAPTER_LIST_VIEW_FROM_BOOKABS");
                            latestBlock.inChapterList = true;
                        }
                        else
                        {
                            // For "2" and "5" the latest chapter is first checked against
                            // downloads. It is then built as selectable and tied to blockListener.
                            ChapterHead markedHead = markDownloadedContent(chapterHead);
                            latestBlock = new SimpleChapterBlock(this, getString(R.string.abstract_updatelatest), bookName,
                                    contentId, markedHead, true, downloadFlag, contentTypeValue, bigLogo, pageId,
                                    blockId, displayHeight, screenHeight, "CHAPTER_LIST_VIEW_FROM_BOOKABS");
                            latestBlock.setSelectListener(blockListener);
                            latestBlock.inChapterList = true;
                            String contentName = getIntent().getStringExtra("CONTENTNAME");
                            latestBlock.setContentInfo(contentName == null ? bookName : contentName,
                                    getIntent().getStringExtra("AUTHORNAME"), bigLogo, chargeModeTag);
                        }
                    }

                    // Cleared and refilled on every call, so blocks made earlier by
                    // updateChapterList are replaced here.
                    chapterBlocks.clear();
                    ArrayList groupList = chapterListData.getVolumes();
                    if (groupList != null)
                    {
                        int groupCount = groupList.size();
                        for (int i = 0; i < groupCount; i++)
                        {
                            String groupName = ((ChapterGroup) groupList.get(i)).getVolumeName();
                            // A volume with no name is titled with the contents-list string.
                            if (groupName == null)
                            {
                                groupName = getString(R.string.abstract_contentlist);
                            }
                            ChapterBlock chapterListView;
                            if (!contentType.equals("2") && !contentType.equals("5"))
                            {
                                chapterListView = new ChapterBlock(this, bookName, groupName,
                                        ((ChapterGroup) groupList.get(i)).getChapters(), contentId, false, downloadFlag,
                                        contentTypeValue, bigLogo, fromOffline, "CHAPTER_LIST_VIEW_FROM_BOOKABS");
                                chapterListView.inChapterList = true;
                                bindBlockInfo(chapterListView);
                            }
                            else
                            {
                                ArrayList markedList = markDownloadedChapters(((ChapterGroup) groupList.get(i)).getChapters());
                                chapterListView = new ChapterBlock(this, bookName, groupName, markedList, contentId,
                                        true, downloadFlag, contentTypeValue, bigLogo, fromOffline,
                                        "CHAPTER_LIST_VIEW_FROM_BOOKABS");
                                chapterListView.inChapterList = true;
                                bindBlockInfo(chapterListView);
                                chapterListView.setSelectListener(blockListener);
                            }
                            // Only a display of exactly 240×400 pixels gets a header 30 taller.
                            DisplayMetrics metrics = new DisplayMetrics();
                            getWindowManager().getDefaultDisplay().getMetrics(metrics);
                            // 240x400 小屏幕上加高列表
                            if (metrics.heightPixels == 400 && metrics.widthPixels == 240)
                            {
                                chapterListView.headerView.getLayoutParams().height += 30;
                            }

                            chapterListView.setFascicleId(fascicleId);
                            chapterBlocks.add(chapterListView);
                            blockViews.add(chapterListView);
                        }
                    }
                }
                // Only the paged types update the pager buttons here.
                updatePageButtons();
            }
        }
    }

    /**
     * Keeps the pager's orientation value in step after rotation. Without a pager nothing happens.
     */
    private void updateOrientation()
    {
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
        {
            if (pageBar != null)
            {
                pageBar.setScreenOrientation(2);
            }
        }
        else if (pageBar != null)
        {
            pageBar.setScreenOrientation(1);
        }
    }

    /**
     * Sets the pager's page count and position and shows it only when there is more than one page.
     * Content type "3" returns without touching it.
     */
    private void updateView()
    {
        Logger.debug("BookAbstract", "BookChapterList.updateView() entered");
        if (contentType.equalsIgnoreCase("3"))
        {
            Logger.debug("BookAbstract", "BookChapterList.updateView() exiting with doing nothing on magazine content");
        }
        else
        {
            // The page count is computed only while firstLoad is true, rounding up. Example: 45
            // chapters give 45/20 = 2, plus 1 for the remainder, which makes 3 pages; 40 chapters
            // give 2.
            if (firstLoad)
            {
                pageCount = chapterListData.getTotalCount() / 20;
                if (chapterListData.getTotalCount() % 20 != 0)
                {
                    pageCount++;
                }
            }

            pageBar.setPageCount(pageCount);
            pageBar.setPageInfo(startIndex, 20, currentPage);

            // With one page or none, the pager is hidden entirely.
            if (pageCount > 1)
            {
                pageBar.setVisibility(View.VISIBLE);
                updateOrientation();
            }
            else
            {
                pageBar.setVisibility(View.GONE);
            }

            updatePageButtons();
        }
    }

    /**
     * Closes progressDialog if one is open and forgets it.
     */
    private void dismissDialog()
    {
        if (progressDialog != null)
        {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    /**
     * Fits chapterBlocks to the volumes of the new page. A block whose index already exists gets
     * the new chapters, a new volume gets a new block plus its rows in chapterContainer, and
     * blocks beyond the volume count are removed.
     */
    private void updateChapterList()
    {
        Logger.debug("BookAbstract", "BookChapterList.updateChapterListst() entered");
        if (blockViews != null)
        {
            ArrayList groupList = chapterListData.getVolumes();
            if (groupList != null)
            {
                Logger.debug("BookAbstract", "BookChapterList.updateChapterListst(), mVolumnInfoList size is "
                        + groupList.size() + ", mChapterBlocks.size() is "
                        + (chapterBlocks != null ? Integer.valueOf(chapterBlocks.size()) : null));
                for (int i = 0; i < groupList.size(); i++)
                {
                    String tempString = ((ChapterGroup) groupList.get(i)).getVolumeName();
                    if (tempString == null)
                    {
                        tempString = getString(R.string.abstract_contentlist);
                    }
                    // Reached when this page has more volumes than the blocks built so far.
                    if (chapterBlocks != null && i >= chapterBlocks.size())
                    {
                        ArrayList dataList = ((ChapterGroup) groupList.get(i)).getChapters();
                        // For "2" and "5" the new chapters are checked against downloads and the
                        // block is built as selectable.
                        if (contentType.equals("2") || contentType.equals("5"))
                        {
                            dataList = markDownloadedChapters(dataList);
                        }
                        boolean selectable = contentType.equals("2") || contentType.equals("5");
                        ChapterBlock chapterListView = new ChapterBlock(this, bookName, tempString, dataList,
                                contentId, selectable, downloadFlag, contentTypeValue, bigLogo, fromOffline, null);
                        chapterListView.inChapterList = true;
                        bindBlockInfo(chapterListView);
                        chapterBlocks.add(chapterListView);
                        blockViews.add(chapterListView);

                        // A separator titled with the block name, followed by one view per adapter
                        // row, is added straight to chapterContainer.
                        View layoutView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                                .inflate(R.layout.block_item_separator, null);
                        chapterContainer.addView(layoutView);
                        ((TextView) layoutView.findViewById(R.id.block_separator_comm)).setText(chapterListView.title);
                        ListAdapter adapter = chapterListView.adapter;
                        for (int j = 0; j < adapter.getCount(); j++)
                        {
                            View view = adapter.getView(j, null, null);
                            view.setFocusable(false);
                            chapterContainer.addView(view);
                        }
                    }
                    else if (chapterBlocks != null && chapterBlocks.size() >= 0)
                    {
                        ((ChapterBlock) chapterBlocks.get(i)).updateChapters(
                                ((ChapterGroup) chapterListData.getVolumes().get(i)).getChapters(),
                                contentType.equals("2") || contentType.equals("5"), tempString);
                    }
                }

                // 移除多余的分卷
                int i = 0;
                // i only advances when nothing is removed, because remove(i) moves the next block
                // into slot i. Example: three blocks and one volume remove index 1 twice.
                while (i < chapterBlocks.size())
                {
                    if (i >= groupList.size())
                    {
                        blockViews.remove(chapterBlocks.get(i));
                        ListAdapter adapter = ((ChapterBlock) chapterBlocks.get(i)).adapter;
                        for (int j = 0; j < adapter.getCount(); j++)
                        {
                            chapterContainer.removeView(adapter.getView(j, null, null));
                        }
                        chapterBlocks.remove(i);
                        continue;
                    }
                    i++;
                }
                updatePageButtons();
                return;
            }
            Logger.error("BookAbstract", "BookChapterList.updateChapterListst() exiting, mVolumnInfoList is null");
        }
    }

    /**
     * Clears needUpdate so handleResult drops the next reply.
     */
    static void access$2600(BookChapterList chapterList)
    {
        chapterList.needUpdate = false;
    }

    /**
     * Clears chapterContainer and adds each block's view in blockViews order. latestBlock is
     * placed first only while the pager orientation is 1, and is left out otherwise.
     */
    private void refreshChapterViews()
    {
        if (blockViews != null)
        {
            chapterContainer.removeAllViews();

            if (latestBlock != null)
            {
                blockViews.remove(latestBlock);
                if (pageBar.getScreenOrientation() == 1)
                {
                    blockViews.add(0, latestBlock);
                }
            }

            for (int i = 0; i < blockViews.size(); i++)
            {
                if (blockViews.get(i) != null)
                {
                    chapterContainer.addView(((BlockView) blockViews.get(i)).getView());
                }
            }
        }
    }

    /**
     * Asks again for the page being shown. With no network it only shows a toast and stops the
     * spinner.
     */
    final void reloadCurrentPage()
    {
        if (!NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
            if (loadingDialog != null && loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            finishRefresh(false);
        }
        else
        {
            // The loading dialog is shown only for online screens.
            if (isOnline && loadingDialog != null)
            {
                showLoading();
            }
            needUpdate = true;
            // Pages 0 and 1 request start -1 with key "contentId_1". Later pages request
            // (page−1)×20+1, so page 4 asks for start 61 under key "contentId_4".
            if (currentPage < 2)
            {
                sendGetChapterListRequest(-1);
                pendingRequests.add(contentId + "_1");
            }
            else
            {
                sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                pendingRequests.add(contentId + "_" + currentPage);
            }
        }
    }

    /**
     * The first flag is false on page 1 or below and the second is false on the last page. With a
     * single page the first case wins, giving (false, true).
     */
    final void updatePageButtons()
    {
        if (pageBar != null)
        {
            if (currentPage <= 1)
            {
                pageBar.setButtonsEnabled(false, true);
            }
            else if (currentPage == pageCount)
            {
                pageBar.setButtonsEnabled(true, false);
            }
            else
            {
                pageBar.setButtonsEnabled(true, true);
            }
        }
    }

    /**
     * Drops the oldest key, if any.
     */
    private static void pollPendingRequest()
    {
        if (pendingRequests != null && pendingRequests.size() > 0)
        {
            pendingRequests.poll();
        }
    }

    /**
     * Resets skippedCount before a new batch.
     */
    static void access$3800(BookChapterList chapterList)
    {
        chapterList.skippedCount = 0;
    }

    /**
     * Resets pendingDownloadCount before a new batch.
     */
    static void access$3900(BookChapterList chapterList)
    {
        chapterList.pendingDownloadCount = 0;
    }

    /**
     * Does nothing before onCreate creates the dialog.
     */
    public final void showLoading()
    {
        if (loadingDialog != null)
        {
            loadingDialog.show();
        }
    }

    /**
     * Asks chapterPresenter for 20 chapters from start. Callers add the matching key to
     * pendingRequests themselves.
     */
    public final void sendGetChapterListRequest(int start)
    {
        Bundle bundle = new Bundle();
        bundle.putString("contentId", contentId);
        bundle.putInt("start", start);
        bundle.putInt("count", 20);
        if (chapterPresenter != null)
        {
            chapterPresenter.sendRequest(bundle);
        }
        // Recorded even when there is no presenter, so the pager still shows the requested start.
        startIndex = start;
        Logger.info("BookAbstract", "sendGetChapterlistRequest");
    }

    /**
     * Called with the page the user picks. The same page does nothing, and a new one is fetched
     * online or read locally.
     */
    @Override
    public final void seekToPage(int pageNum, int lastNum)
    {
        Logger.debug("BookAbstract", "BookChapterList.seekToPage(pageNum=" + pageNum + ", lastNum=" + lastNum
                + "), mCurrPageIndex=" + currentPage + ", isOnLine=" + isOnline);
        if (currentPage != pageNum)
        {
            updatePageButtons();
            // Saves the old page so a failure can restore it.
            lastPage = currentPage;
            needUpdate = true;
            currentPage = pageNum;
            if (isOnline)
            {
                if (!NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    // The pager display and currentPage are moved back to lastPage.
                    currentPage = lastPage;
                    pageBar.setPageInfo(startIndex, 20, lastPage);
                }
                else
                {
                    sendGetChapterListRequest((pageNum - 1) * 20 + 1);
                    pendingRequests.add(contentId + "_" + pageNum);
                    Logger.debug("BookAbstract", "BookChapterList.seekToPage(pageNum=" + pageNum + ", lastNum="
                            + lastNum + "), send getchapterlist request by contentid=" + contentId + ", start="
                            + ((pageNum - 1) * 20 + 1) + ", count=20");
                    showLoading();
                }
            }
            else
            {
                // Offline pages are read at a 0-based offset, for example 40 for page 3. A failed
                // read shows an error and closes the screen.
                chapterListData = loadLocalChapterList((currentPage - 1) * 20);
                if (chapterListData == null)
                {
                    new ErrorDialog(this).showDefaultError();
                    finish();
                }
                else
                {
                    // updateChapterList, then updateData, then refreshChapterViews, so the
                    // container ends up showing the rebuilt blocks.
                    updateChapterList();
                    updateData();
                    refreshChapterViews();
                    mainScrollView.scrollTo(0, 0);
                }
            }
        }
    }

    /**
     * With the network back, the screen counts as online again and the current page is requested
     * once more, but only after a first page has rendered. Without a network the status goes to
     * ErrorActivityLauncher.
     */
    @Override
    public final void onError(int status, int request, String message)
    {
        if (NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            isOnline = true;
            if (!firstLoad)
            {
                sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                pendingRequests.add(contentId + "_" + currentPage);
            }
        }
        else
        {
            ErrorActivityLauncher.from(instance).handleError(status);
        }
    }

    @Override
    public final void onResult(Object result, int request)
    {
    }

    /**
     * Handles one presenter reply, where result is its status string, type is the message's what
     * and responseData is the parsed tree or null. Apart from a "0" type 67 reply whose key does
     * not match, every paging branch ends by stopping the spinner or rendering the page.
     */
    protected final void handleResult(String result, int type, ResponseTree responseData)
    {
        Logger.debug("BookAbstract", "BookChapterList.handleResult(request=" + type + ") entered, mNeedUpdate="
                + needUpdate + ", status=" + result);
        // The reply is not wanted after a cancel, but its key is still removed so later replies
        // stay matched.
        if (!needUpdate)
        {
            pendingRequests.poll();
        }
        else if (result != null && (result.equalsIgnoreCase("-1") || result.equalsIgnoreCase("7071")))
        {
            pendingRequests.poll();
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            finishRefresh(false);
            // After the first page, a failed page change puts the pager back on lastPage.
            if (!firstLoad && !contentType.equalsIgnoreCase("3"))
            {
                currentPage = lastPage;
                pageBar.setPageInfo(startIndex, 20, currentPage);
                updatePageButtons();
            }
            // Only one error dialog is shown at a time. Its retry goes through RetryClickListener
            // with this request type.
            if (!ErrorDialog.isShowing(this))
            {
                new ErrorDialog(this).show(result, new RetryClickListener(this, type));
            }
        }
        else if (result != null && result.equals("-2"))
        {
            pendingRequests.poll();
            if (loadingDialog != null)
            {
                loadingDialog.dismiss();
            }
            finishRefresh(false);
            Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
            if (isOnline)
            {
                finish();
            }
        }
        else if (type == 67 && !contentType.equalsIgnoreCase("3"))
        {
            // A non-"0" status before the first page closes the screen, and after it restores
            // lastPage.
            if (!result.equalsIgnoreCase("0"))
            {
                pendingRequests.poll();
                if (firstLoad)
                {
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    finish();
                }
                else
                {
                    currentPage = lastPage;
                    pageBar.setPageInfo(startIndex, 20, currentPage);
                    updatePageButtons();
                }
            }
            else
            {
                String id = (String) pendingRequests.poll();
                Logger.debug("BookAbstract", "BookChapterList.handleResult(request=" + type + "), request id=" + id
                        + ", mContentID+curPage=" + contentId + "_" + currentPage);
                // Renders only when the head key is this page's key. Example: key "c_3" renders
                // while currentPage is 3, but after the user has moved to page 4 it no longer
                // matches.
                if (id != null && id.equalsIgnoreCase(contentId + "_" + currentPage))
                {
                    // The first chapter reply builds the views before anything uses pageBar or
                    // chapterContainer.
                    if (firstLoad)
                    {
                        initView();
                    }
                    updatePageButtons();
                    ChapterParser.getInstance();
                    chapterListData = ChapterParser.parse(responseData);
                    // A tree that cannot be parsed closes the screen.
                    if (chapterListData == null)
                    {
                        loadingDialog.dismiss();
                        finishRefresh(false);
                        new ErrorDialog(this).showDefaultError();
                        finish();
                    }
                    else
                    {
                        if (bigLogo == null)
                        {
                            bigLogo = chapterListData.getBigLogo();
                        }
                        mainScrollView.scrollTo(0, 0);
                        updateChapterList();
                        updateView();
                        // Once the page is shown, lastPage follows it so later failures come back
                        // here.
                        lastPage = currentPage;
                        updateData();
                        refreshChapterViews();
                        if (loadingDialog.isShowing())
                        {
                            loadingDialog.dismiss();
                        }
                        finishRefresh(true);
                        firstLoad = false;
                    }
                }
                else
                {
                    loadingDialog.dismiss();
                    finishRefresh(false);
                    // Only the head entry is removed, so the newer page's key stays for its reply.
                }
            }
        }
        else if (type == 76)
        {
            if (!NetworkChecker.getInstance(this).isNetworkAvailable())
            {
                pollPendingRequest();
                Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                // Without a network an online screen closes and an offline one stays open with the
                // dialog dismissed.
                if (isOnline)
                {
                    finish();
                }
                else
                {
                    loadingDialog.dismiss();
                }
            }
            else
            {
                String id = (String) pendingRequests.poll();
                Logger.info("BookAbstract", "BookAbstract.java handleResult() !mContentID.equalsIgnoreCase(id) = "
                        + !contentId.equalsIgnoreCase(id));
                // Any other key at the head means this reply is not for this screen.
                if (!contentId.equalsIgnoreCase(id))
                {
                    loadingDialog.dismiss();
                    finishRefresh(false);
                }
                else if (result != null && !result.equalsIgnoreCase("0"))
                {
                    loadingDialog.dismiss();
                    finishRefresh(false);
                    if (result != null && result.length() > 0)
                    {
                        Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                    }
                    else
                    {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                    }
                    finish();
                }
                else if (responseData == null)
                {
                    Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                    loadingDialog.dismiss();
                    finishRefresh(false);
                    finish();
                }
                else
                {
                    ContentInfoParser.getInstance();
                    // The tree is released right after ContentInfoParser reads it.
                    pageData = ContentInfoParser.parse(responseData);
                    responseData.release();
                    if (pageData == null)
                    {
                        loadingDialog.dismiss();
                        finishRefresh(false);
                        new ErrorDialog(this).showDefaultError();
                        finish();
                    }
                    else
                    {
                        if (firstLoad)
                        {
                            initView();
                        }
                        // updateData builds the block from pageData, updateView returns early for
                        // type "3", and refreshChapterViews shows the block.
                        updateData();
                        updateView();
                        refreshChapterViews();
                        firstLoad = false;
                        loadingDialog.dismiss();
                        finishRefresh(true);
                    }
                }
            }
        }
        else
        {
            // Types 7, 15, 6, 11 and 8 only report results and never touch pendingRequests.
            if (type == 7)
            {
                dismissDialog();
                if (result != null && !result.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.uilit_send_flower) + getString(R.string.success),
                            Toast.LENGTH_SHORT).show();
                }
            }
            else if (type == 15)
            {
                // "7107" is kept out of the generic error toast and handled below with a confirm
                // dialog built from TicketParser.parseShortageResult.
                dismissDialog();
                if (result != null && !result.equalsIgnoreCase("0") && !result.equalsIgnoreCase("7107"))
                {
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_LONG).show();
                }
                else if (result != null && result.equalsIgnoreCase("0"))
                {
                    if (responseData == null)
                    {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    TicketParser.getInstance();
                    // A successful submit stores the parsed ticket info and confirms with a toast.
                    ticketInfo = TicketParser.parseSubmitResult(responseData);
                    if (ticketInfo == null)
                    {
                        Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                        return;
                    }
                    Toast.makeText(this, R.string.submit_minthly_ticket_successed, Toast.LENGTH_LONG).show();
                }
                else if ("7107".equalsIgnoreCase(result))
                {
                    // 月票不足
                    try
                    {
                        if (responseData == null)
                        {
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            return;
                        }
                        TicketParser.getInstance();
                        ticketInfo = TicketParser.parseShortageResult(responseData);
                        if (ticketInfo == null)
                        {
                            Toast.makeText(this, R.string.network_error_hint, Toast.LENGTH_LONG).show();
                            return;
                        }
                        if (ticketInfo != null)
                        {
                            ticketTitle = ticketInfo.getTitle();
                            ticketSubtitle = ticketInfo.getSubtitle();
                            // The confirm button opens the purchase screen through
                            // TicketConfirmClickListener, and cancel only closes the dialog.
                            ConfirmDialog overflowDialog = new ConfirmDialog(this, 2);
                            overflowDialog.setMessage(R.string.monthly_ticket_notenough)
                                    .setPositiveButton(R.string.setting_alert_ok,
                                            new TicketConfirmClickListener(this, overflowDialog))
                                    .setNegativeButton(R.string.setting_alert_cancel,
                                            new TicketCancelClickListener(this, overflowDialog));
                            overflowDialog.show();
                        }
                    }
                    catch (Exception e)
                    {
                        e.printStackTrace();
                        return;
                    }
                }
            }
            else if (type == 6)
            {
                dismissDialog();
                // Status "7018" shows a confirm dialog whose only button closes it.
                if (result != null && result.equalsIgnoreCase("7018"))
                {
                    ConfirmDialog fullDialog = new ConfirmDialog(this, 1);
                    fullDialog.setMessage(R.string.abstract_favoriate_full)
                            .setPositiveButton(R.string.button_confirm, new FavoriteFullClickListener(this, fullDialog))
                            .show();
                }
                else if (result != null && !result.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this, ErrorMessages.getMessage(result), Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this,
                            getString(R.string.abstract_favoriate_toast)
                            + getString(R.string.success)
                            + getString(R.string.abstract_favoriate2),
                            Toast.LENGTH_SHORT).show();
                }
            }

            //订购回调消息
            if (type == 11)
            {
                // Both blocks refresh their reserve names first. The sales block's name is
                // preferred, and an empty string is used when neither block has one.
                BoutiqueBlock.refreshReserveName();
                BoutiqueSalesBlock.refreshReserveName();
                String errorMessage = ErrorMessages.getMessage(result);
                String reserveName = "";
                if (BoutiqueSalesBlock.reserveName != null)
                {
                    reserveName = BoutiqueSalesBlock.reserveName;
                }
                else if (BoutiqueBlock.reserveName != null)
                {
                    reserveName = BoutiqueBlock.reserveName;
                }
                if (result != null && result.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this,
                            getString(R.string.boutique_reserve_success1)
                            + reserveName
                            + getString(R.string.boutique_reserve_success_boutiquesales2),
                            Toast.LENGTH_SHORT).show();
                    // A successful order reloads the shown page.
                    reloadCurrentPage();
                }
                else if (result != null && result.equalsIgnoreCase("2049"))
                {
                    Toast.makeText(this, getString(R.string.server_response_2049), Toast.LENGTH_LONG).show();
                }
                else if (result != null && result.equalsIgnoreCase("2027"))
                {
                    Toast.makeText(this, getString(R.string.subscribe_catalog_limit_non_cm_user), Toast.LENGTH_LONG)
                            .show();
                }
                else if (result != null && !result.equalsIgnoreCase("-1") && errorMessage != null
                        && errorMessage.length() > 0)
                {
                    Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                }
            }
            // Type 8 only reports success, "2049" or a generic failure.
            if (type == 8)
            {
                if (result != null && result.equalsIgnoreCase("0"))
                {
                    Toast.makeText(this, getString(R.string.boutique_reserve_success), Toast.LENGTH_SHORT).show();
                }
                else if (result != null && result.equalsIgnoreCase("2049"))
                {
                    Toast.makeText(this, getString(R.string.server_response_2049), Toast.LENGTH_LONG).show();
                }
                else
                {
                    Toast.makeText(this, getString(R.string.boutique_reserve_failed), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    /**
     * Stops the pull-to-refresh spinner once the view exists.
     */
    public final void finishRefresh(boolean success)
    {
        if (skinPage != null)
        {
            skinPage.setRefreshing(false);
        }
    }

    /**
     * Moves to the next page. Example: on page 3 of 3 the page becomes 4, is clamped back to 3 and
     * nothing is sent; a page of 0 or below is treated as 1 first.
     */
    @Override
    public final void gotoNextChapter()
    {
        Logger.info("BookAbstract", "BookChapterList.gotoNextChapter() entered, isOnLine=" + isOnline);
        if (currentPage <= 0)
        {
            currentPage = 1;
        }
        // lastPage is saved before the increment so failures can restore it.
        lastPage = currentPage;
        needUpdate = true;
        currentPage++;
        if (currentPage > pageCount)
        {
            currentPage = pageCount;
        }
        else
        {
            // The pager shows the new page before the data arrives.
            pageBar.setPageInfo(startIndex, 20, currentPage);
            if (isOnline)
            {
                if (!NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    currentPage = lastPage;
                    pageBar.setPageInfo(startIndex, 20, lastPage);
                }
                else
                {
                    sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                    pendingRequests.add(contentId + "_" + currentPage);
                    showLoading();
                }
            }
            else
            {
                // Offline, the new page is read at (page−1)×20, for example offset 20 for page 2.
                chapterListData = loadLocalChapterList((currentPage - 1) * 20);
                if (chapterListData == null)
                {
                    new ErrorDialog(this).showDefaultError();
                    finish();
                }
                else
                {
                    updateChapterList();
                    updateData();
                    refreshChapterViews();
                    mainScrollView.scrollTo(0, 0);
                }
            }
        }
    }

    /**
     * Moves to the previous page. Example: page 1 becomes 0, is clamped to 1 and nothing is sent.
     */
    @Override
    public final void gotoPrevChapter()
    {
        Logger.info("BookAbstract", "BookChapterList.gotoPrevChapter() entered, isOnLine=" + isOnline);
        lastPage = currentPage;
        needUpdate = true;
        currentPage--;
        if (currentPage <= 0)
        {
            currentPage = 1;
        }
        else
        {
            pageBar.setPageInfo(startIndex, 20, currentPage);
            if (isOnline)
            {
                if (!NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    currentPage = lastPage;
                    pageBar.setPageInfo(startIndex, 20, lastPage);
                }
                else
                {
                    sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                    pendingRequests.add(contentId + "_" + currentPage);
                    showLoading();
                }
            }
            else
            {
                // Offline, the previous page is read at its 0-based offset and rendered the same
                // way as in gotoNextChapter.
                chapterListData = loadLocalChapterList((currentPage - 1) * 20);
                if (chapterListData == null)
                {
                    new ErrorDialog(this).showDefaultError();
                    finish();
                }
                else
                {
                    updateChapterList();
                    updateData();
                    refreshChapterViews();
                    mainScrollView.scrollTo(0, 0);
                }
            }
        }
    }

    /**
     * A menu-key press is always consumed. With a network it opens a freshly built
     * CenterMenuPanel, and without one nothing appears.
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        boolean handled;
        if (event.getKeyCode() == KeyEvent.KEYCODE_MENU && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            if (NetworkChecker.getInstance(this).isNetworkAvailable())
            {
                // An open panel is dismissed and dropped, so a new one is built on every press.
                if (menuPopup != null)
                {
                    menuPopup.dismiss();
                    menuPopup = null;
                }
                if (menuPopup == null)
                {
                    menuData = new CenterMenuItem();
                    // "1" gives menu type 63, "2" or "5" gives 64 and "3" gives 65. Any other type
                    // keeps menuType's previous value.
                    if (contentType.equals("1"))
                    {
                        menuType = 63;
                    }
                    else if (!contentType.equals("2") && !contentType.equals("5"))
                    {
                        if (contentType.equals("3"))
                        {
                            menuType = 65;
                        }
                    }
                    else
                    {
                        menuType = 64;
                    }
                    menuData.setMenuType(menuType);
                    menuPopup = new CenterMenuPanel(instance, menuData.getIconIds(), menuData.getLabelIds(),
                            menuData.getItemIds());
                    menuPopup.setVisibility(View.VISIBLE);
                    // Item 0 is disabled while offline.
                    if (!isOnline)
                    {
                        menuPopup.disableItem(0);
                    }
                    else
                    {
                        menuPopup.enableItem(0);
                    }
                    windowManager = getWindowManager();
                    menuPopup.setWindowManager(windowManager);
                    int centerMenuWidth = CenterMenuPanel.getPanelWidth(instance);
                    // The panel gets the width reported by CenterMenuPanel and is placed at the
                    // bottom centre.
                    windowParams = new WindowManager.LayoutParams(centerMenuWidth,
                            WindowManager.LayoutParams.WRAP_CONTENT, 0, 0,
                            WindowManager.LayoutParams.TYPE_APPLICATION_PANEL, 135168, PixelFormat.TRANSPARENT);
                    windowParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM;
                    menuPopup.setOnMenuClickListener(popupClickListener);
                }
                // The panel is added to the window only if it is not already attached.
                if (menuPopup.getParent() == null)
                {
                    windowManager.addView(menuPopup, windowParams);
                }
            }
            handled = true;
        }
        else
        {
            handled = super.dispatchKeyEvent(event);
        }
        return handled;
    }

    /**
     * Every close, including the ones from error paths, plays the same exit animation.
     */
    @Override
    public void finish()
    {
        super.finish();
        overridePendingTransition(R.anim.out_anim_left_to_right, R.anim.out_anim_left_to_right);
    }

    /**
     * The activity handles rotation itself here, and only the pager's orientation value changes.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        updateOrientation();
    }

    /**
     * Closes any open reader screens, takes over as the single instance and reads the intent. It
     * then starts either the online chapter request or a local build plus the other presenter
     * request. An error closes the screen before the loading dialog is created.
     */
    @Override
    protected void onCreate(Bundle paramBundle)
    {
        super.onCreate(paramBundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // 关闭已打开的阅读器
        if (ComicReader.getInstance() != null)
        {
            ComicReader.getInstance().finish();
        }
        if (ListeningBookActivity.getInstance() != null)
        {
            ListeningBookActivity.getInstance().finish();
        }
        if (MagazineReader.getInstance() != null)
        {
            MagazineReader.getInstance().finish();
        }
        if (BookReader.getInstance() != null)
        {
            BookReader.getInstance().finish();
        }

        activeState = 1;
        // Only one chapter-list screen stays open, because an older one is finished.
        if (instance != null && instance != this)
        {
            instance.finish();
        }
        instance = this;

        loadingHintView = (LogionLoadingHintView) LayoutInflater.from(this)
                .inflate(R.layout.logion_loading_data_hint, null);

        // Both receivers are unregistered in onDestroy.
        IntentFilter filter = new IntentFilter("BROADCAST_ORDER_NUM");
        registerReceiver(orderReceiver, filter);

        skinFilter = new IntentFilter();
        skinFilter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        registerReceiver(skinReceiver, skinFilter);

        needUpdate = false;
        lastPage = 1;
        // Drops one key possibly left in the static queue by an earlier screen.
        pollPendingRequest();

        Logger.debug("BookAbstract", "BookChapterList.getIntentData() entered");
        Intent intent = getIntent();
        fromDownloadCompleted = intent.getBooleanExtra("COME_FROM_DOWNLOADCOMPLETED", false);

        String firstChapterId = intent.getStringExtra("tempChapterID");
        String chapterName = intent.getStringExtra("tempChaterName");
        int chapterOffset = intent.getIntExtra("tempOffset", 0);

        int chapterNum = intent.getIntExtra("CURRENT_CHAPTER_NUM_TAG", 1);
        fromOffline = intent.getBooleanExtra("COME_FROM_OFFLINE", false);

        if (firstChapterId != null && !"".equals(firstChapterId))
        {
            startChapter = new ContentInfo();
            startChapter.setChapterId(firstChapterId);
            startChapter.setChapterName(chapterName);
            startChapter.setOffset(chapterOffset);
        }
        // 获取离线存储路径
        filePath = intent.getStringExtra("PATH");

        // 获取分册ID
        fascicleId = intent.getStringExtra("FASCICLE_ID_TAG");

        // A local path means offline mode.
        if (filePath == null)
        {
            isOnline = true;
        }
        else
        {
            isOnline = false;
        }

        contentId = intent.getStringExtra("CONTENT_ID_TAG");
        Logger.debug("BookAbstract", "BookChapterList.getIntentData(), mContentID=" + contentId + ", isOnline="
                + isOnline + ", mPath=" + filePath);

        // 获取书籍名称
        bookName = intent.getStringExtra("BOOK_NAME_TAG");

        // 获取计费方式
        chargeMode = intent.getStringExtra("CHARGEMODE");

        //判断是否已经下载
        downloadFlag = intent.getBooleanExtra("DOWNLOAD_FLAG", false);

        // 获取内容类型
        contentType = intent.getStringExtra("CONTENT_TYPE_TAG");
        // "6" is handled as "2", which enables batch download.
        if ("6".equals(contentType))
        {
            contentType = "2";
        }
        contentTypeValue = intent.getStringExtra("CONTENT_TYPE_TAG");
        if ("6".equals(contentTypeValue))
        {
            contentTypeValue = "2";
        }

        chargeModeTag = intent.getStringExtra("CHARGE_MODE_TAG");

        // 获取大图标
        bigLogo = intent.getStringExtra("BIG_LOGO_TAG");

        // 获取作者名
        authorName = intent.getStringExtra("authorName");

        int orderNum = intent.getIntExtra("ORDER_NUM", 1);
        // Online screens take their starting chapter from "ORDER_NUM" instead of
        // "CURRENT_CHAPTER_NUM_TAG".
        if (isOnline)
        {
            chapterNum = orderNum;
        }

        // 获取页面ID
        pageId = intent.getStringExtra("PAGE_ID_TAG");
        if (pageId == null || pageId.equals(""))
        {
            pageId = "-99";
        }
        blockId = intent.getStringExtra("BLOCK_ID_TAG");
        if (blockId == null || blockId.equals(""))
        {
            blockId = "-1";
        }

        // 计算起始页数，每页20章
        chapterNum--;
        // Chapter numbers are 1-based. Example: chapter 45 becomes 44, and 44/20+1 gives page 3;
        // chapter 20 gives page 1 and chapter 21 gives page 2.
        currentPage = chapterNum / 20 + 1;

        boolean loaded;
        // Offline books other than type "3" must read their first page now, and a failed read
        // closes the screen.
        if (!isOnline && !contentType.equalsIgnoreCase("3"))
        {
            chapterListData = loadLocalChapterList((currentPage - 1) * 20);
            if (chapterListData == null)
            {
                loaded = false;
            }
            else
            {
                // This raw chapter total is replaced by the page count when updateView runs in the
                // else branch below while firstLoad is still true.
                pageCount = chapterListData.getTotalCount();
                loaded = true;
            }
        }
        else
        {
            loaded = true;
        }

        if (!loaded)
        {
            if (isOnline)
            {
                new ErrorDialog(this).showDefaultError();
            }
            finish();
        }
        else
        {
            loadingDialog = new LoadingDialog(this, false);
            // Cancelling the dialog goes through LoadingCancelListener.
            loadingDialog.setOnCancelListener(new LoadingCancelListener(this));
            LoadingDialog.prepare();
            // Online non-"3" screens show the loading hint and wait for the chapter reply, which
            // later builds the views in handleResult.
            if (isOnline && !contentType.equalsIgnoreCase("3"))
            {
                loadingHintView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
                setContentView(loadingHintView);

                // Without a network the screen closes at once.
                if (!NetworkChecker.getInstance(this).isNetworkAvailable())
                {
                    Toast.makeText(this, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
                    if (loadingDialog != null && loadingDialog.isShowing())
                    {
                        loadingDialog.dismiss();
                    }
                    finish();
                    return;
                }

                instance = this;
                needUpdate = true;
                // All four presenters report back through the same handler.
                chapterPresenter = new ChapterPresenter(instance, handler);
                subscribePresenter = new FavoritePresenter(instance, handler);
                boutiquePresenter = new BuyPresenter(instance, handler);
                ticketPresenter = new MonthTicketPresenter(instance, handler);
                sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                // The key matches the request, so handleResult renders the reply.
                pendingRequests.add(contentId + "_" + currentPage);
            }
            else
            {
                // Offline books and type "3" build their views at once and then send the
                // CatalogDownloadPresenter request, keyed by the bare contentId.
                instance = this;
                needUpdate = true;
                blockPresenter = new CatalogDownloadPresenter(instance, handler);

                initView();
                updateData();
                updateView();
                refreshChapterViews();

                Bundle bundle = new Bundle();
                bundle.putString("catalogId", "-99");
                bundle.putString("contentId", contentId);
                bundle.putString("blockId", "-1");
                bundle.putString("pageId", "-99");
                if (blockPresenter != null)
                {
                    blockPresenter.sendRequest(bundle);
                }
                Logger.info("BookAbstract", "sendGetChapterlistRequest");
                pendingRequests.add(contentId);

                showLoading();
                // Set here so later failures on this path restore the page instead of closing the
                // screen.
                firstLoad = false;
            }

            // Skin related
            registerSkinView(loadingHintView);
            registerSkinView(loadingDialog);
            registerSkinView(pageLayout);
            registerSkinView(skinPage);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Releases presenters, dialogs, receivers and blocks. blockViews ends up null, so replies that
     * arrive later are ignored by ChapterListHandler.
     */
    @Override
    public void onDestroy()
    {
        if (loadingHintView != null)
        {
            loadingHintView.setVisibility(View.GONE);
            loadingHintView = null;
        }

        if (chapterPresenter != null)
        {
            chapterPresenter.release();
            chapterPresenter = null;
        }
        if (subscribePresenter != null)
        {
            subscribePresenter.release();
            subscribePresenter = null;
        }
        if (boutiquePresenter != null)
        {
            boutiquePresenter.release();
            boutiquePresenter = null;
        }
        if (ticketPresenter != null)
        {
            ticketPresenter.release();
            ticketPresenter = null;
        }

        activeState = 0;
        // A still-open loading dialog is closed along with the refresh spinner.
        if (loadingDialog != null && loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
            finishRefresh(false);
        }
        loadingDialog = null;

        if (menuPopup != null)
        {
            menuPopup.enableItem(0);
            menuPopup = null;
        }

        if (chapterListLoader != null)
        {
            chapterListLoader.close();
        }
        // Drops one key from the shared queue so a reply for this closed screen is not matched by
        // the next instance. A newer instance has already dropped it in its onCreate.
        if (instance == this)
        {
            pollPendingRequest();
        }

        // orderReceiver and skinReceiver were both registered in onCreate.
        unregisterReceiver(orderReceiver);
        if (skinReceiver != null)
        {
            unregisterReceiver(skinReceiver);
        }
        // Once the list is null, later registerSkinView calls do nothing.
        mSkinViewList.clear();
        mSkinViewList = null;

        pageId = null;
        blockId = null;

        // Every block is released, and then the selection and the select-all row are reset.
        if (blockViews != null && !blockViews.isEmpty())
        {
            for (int i = 0; i < blockViews.size(); i++)
            {
                if (blockViews.get(i) != null)
                {
                    ((BlockView) blockViews.get(i)).release();
                }
            }
            blockViews.clear();
            resetDownloadCheckBox();
            blockViews = null;
        }

        super.onDestroy();
    }

    /**
     * Only records that the back key went down, and the screen closes in onKeyUp.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            backPressed = true;
        }
        else
        {
            handled = super.onKeyDown(keyCode, event);
        }
        return handled;
    }

    /**
     * A back-key up closes the screen only after a recorded down. The back key is always consumed
     * here.
     */
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean handled = true;
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK)
        {
            if (event.getAction() == KeyEvent.ACTION_UP && backPressed)
            {
                backPressed = false;
                finish();
            }
        }
        else
        {
            handled = super.onKeyUp(keyCode, event);
        }
        return handled;
    }

    /**
     * Content type "3" rebuilds its single block on every resume. Other types refresh the pager
     * buttons and reload the page once after an order broadcast.
     */
    @Override
    protected void onResume()
    {
        Logger.debug("BookAbstract", "BookChapterList.onResume() entered,  isOnLine=" + isOnline);
        super.onResume();
        if (contentType.equalsIgnoreCase("3"))
        {
            updateData();
            refreshChapterViews();
            mainScrollView.scrollTo(0, 0);
        }
        else
        {
            updatePageButtons();
            Logger.error("BookChapterList", "onResume123");
            if (needReload)
            {
                if (isOnline)
                {
                    sendGetChapterListRequest((currentPage - 1) * 20 + 1);
                    pendingRequests.add(contentId + "_" + currentPage);
                    showLoading();
                }
                else
                {
                    // The offline reload reads the current page's 0-based offset again, and a
                    // failed read closes the screen.
                    chapterListData = loadLocalChapterList((currentPage - 1) * 20);
                    if (chapterListData == null)
                    {
                        new ErrorDialog(this).showDefaultError();
                        finish();
                        return;
                    }
                    updateView();
                    updateChapterList();
                    updateData();
                    refreshChapterViews();
                    mainScrollView.scrollTo(0, 0);
                }
                needReload = false;
            }
        }
    }

    @Override
    public void onStart()
    {
        super.onStart();
        overridePendingTransition(R.anim.in_anim_left_to_right, R.anim.in_anim_left_to_right);
    }

    /**
     * Pull-to-refresh reloads only online. lastPage is set first so a failure stays on this page.
     */
    @Override
    public void pullRefreshStart()
    {
        if (isOnline)
        {
            lastPage = currentPage;
            reloadCurrentPage();
        }
    }

    /**
     * Ignored after onDestroy has set the list to null.
     */
    @Override
    public void registerSkinView(SkinUpdatable skinView)
    {
        if (mSkinViewList != null)
        {
            mSkinViewList.add(skinView);
        }
    }

    /**
     * Applies the current theme colours and drawables to this screen, its blocks, the pager and
     * every registered view. It does nothing until initView has inflated mainPageView.
     */
    @Override
    public void updateUIResource()
    {
        if (mainPageView != null)
        {
            View downloadView = mainPageView.findViewById(R.id.chapter_list_multidownload_item);
            // The download row views are looked up again before they are styled.
            if ("2".equals(contentType) || "5".equals(contentType))
            {
                downloadView.setVisibility(View.VISIBLE);
                downloadView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
                downloadCheckBox = (CheckBox) downloadView.findViewById(R.id.chapter_checkbox_download_status);
                downloadCheckBox.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.multidownload_checkbox_style));
                downloadTitleView = (TextView) downloadView.findViewById(R.id.text);
                downloadTitleView.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
                downloadSizeView = (TextView) downloadView.findViewById(R.id.text_size);
                downloadSizeView.setTextColor(ThemeResources.getColor(R.color.chapterlist_item_text_bg));
                internalLine = (LinearLayout) downloadView.findViewById(R.id.interal_line);
                internalLine.setBackgroundColor(ThemeResources.getColor(R.color.chapterlist_interal_line));
                downloadButton = (Button) downloadView.findViewById(R.id.buttondownload);
                downloadButton.setTextColor(ThemeResources.getColor(R.color.booklist_title_unclick_color));
                downloadButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.button_background));
            }
            mainPageView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            chapterContainer.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            mainScrollView = (ScrollView) mainPageView.findViewById(R.id.book_main_page_scrollview);
            mainScrollView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            mTitleTextView.setText(getResources().getString(R.string.abstract_contentlist));
            contentLayout.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            if (bottomTextView != null)
            {
                bottomTextView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
            }

            // 夜间模式下分隔线使用深色
            if (AppSettings.isNightMode() && ThemeResources.isNightMode())
            {
                if (internalLine != null)
                {
                    internalLine.setBackgroundColor(-11975612);
                }
            }
            else if (internalLine != null)
            {
                internalLine.setBackgroundColor(-2434342);
            }

            if (chapterBlocks != null)
            {
                for (ChapterBlock chapterListView : (ArrayList<ChapterBlock>) chapterBlocks)
                {
                    chapterListView.updateUIResource();
                }
            }
            if (latestBlock != null)
            {
                latestBlock.updateUIResource();
            }
            if (pageLayout != null)
            {
                pageLayout.updateUIResource();
            }
            if (pageBar != null)
            {
                pageBar.updateUIResource();
            }
            // Entries may be null on the online path and are skipped.
            for (SkinUpdatable skinUpdatable : (List<SkinUpdatable>) mSkinViewList)
            {
                if (skinUpdatable != null)
                {
                    skinUpdatable.updateUIResource();
                }
            }
        }
    }

    /** Presenter replies: status, request type (what) and the reply. */
    static final class ChapterListHandler extends Handler
    {
        private final BookChapterList list;

        ChapterListHandler(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void handleMessage(Message msg)
        {
            // Replies that arrive after onDestroy are dropped.
            if (list.blockViews == null)
            {
                return;
            }
            // A message whose obj is not a ResponseTree is handled with a null tree, and its
            // "status" string comes from the message data.
            ResponseTree tree = msg.obj instanceof ResponseTree ? (ResponseTree) msg.obj : null;
            list.handleResult(msg.getData().getString("status"), msg.what, tree);
        }
    }

    /** The option menu: 1 refresh, 2 add to favourites, 3 monthly ticket, 4 back. */
    static final class MenuItemClickListener implements View.OnClickListener
    {
        private final BookChapterList list;

        MenuItemClickListener(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onClick(View v)
        {
            // The panel is dismissed before the item's action runs.
            if (list.menuPopup != null)
            {
                list.menuPopup.dismiss();
            }
            // A view whose tag is not an Integer counts as id 0 and does nothing.
            int id = v.getTag() instanceof Integer ? ((Integer) v.getTag()).intValue() : 0;
            switch (id)
            {
            case 1:
                // Refresh saves the page first so a failed reload restores it.
                list.lastPage = list.currentPage;
                list.reloadCurrentPage();
                break;
            case 2:
                // Favourite and ticket requests are skipped on screens whose presenters were never
                // created.
                if (list.subscribePresenter != null)
                {
                    Bundle favorite = new Bundle();
                    favorite.putString("contentID", list.contentId);
                    list.subscribePresenter.sendRequest(favorite);
                }
                break;
            case 3:
                if (list.ticketPresenter != null)
                {
                    Bundle ticket = new Bundle();
                    ticket.putString("contentId", list.contentId);
                    ticket.putString("type", "1");
                    list.ticketPresenter.sendRequest(ticket);
                }
                break;
            case 4:
                list.finish();
                break;
            default:
                break;
            }
        }
    }

    /** An order was placed in a reader: the page is loaded again when this screen comes back. */
    static final class OrderNumReceiver extends BroadcastReceiver
    {
        private final BookChapterList list;

        OrderNumReceiver(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Sets needReload, which onResume consumes.
            access$1800(list);
        }
    }

    /** Keeps the picked chapters, the blocks and the select-all row in step. */
    static final class BookChapterSelectionListener implements ChapterSelectionListener
    {
        private final BookChapterList list;

        BookChapterSelectionListener(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onChapterChecked(DownloadChapterItem item, boolean checked)
        {
            // Types without batch download have no selection and ignore checks.
            if (list.downloadSelection == null)
            {
                return;
            }
            list.downloadSelection.setSelected(item, checked);
            access$1000(list, item.chapterId, checked);
            // All is true only if every ChapterBlock reports all selected. latestBlock is not
            // counted, and with no ChapterBlock all stays true.
            boolean all = true;
            for (int i = 0; i < list.blockViews.size(); i++)
            {
                Object block = list.blockViews.get(i);
                if (block instanceof ChapterBlock && !((ChapterBlock) block).isAllSelected())
                {
                    all = false;
                }
            }
            list.downloadCheckBox.setChecked(all);
            list.downloadTitleView.setText(all ? R.string.chapterlist_download_cacel_all
                    : R.string.chapterlist_download_select_all);
            list.downloadSizeView.setText(list.downloadTotalText
                    + ChapterSelection.getTotalSize(list.downloadSelection.getSelected()) + list.downloadMegaText);
        }

        @Override
        public void onSelectionReset()
        {
            // Clears the picked chapters. resetDownloadCheckBox calls this.
            if (list.downloadSelection != null)
            {
                list.downloadSelection.clear();
            }
        }
    }

    /**
     * Registered in onCreate for the skin-switch broadcast. It reapplies the theme to the whole
     * screen.
     */
    static final class SkinSwitchReceiver extends BroadcastReceiver
    {
        private final BookChapterList list;

        SkinSwitchReceiver(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            list.updateUIResource();
        }
    }

    /** The select-all box picks, or clears, every chapter of the page. */
    static final class SelectAllClickListener implements View.OnClickListener
    {
        private final BookChapterList list;

        SelectAllClickListener(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onClick(View v)
        {
            // CheckBox has already changed its state when the click listener runs, so this reads
            // the new value.
            boolean checked = list.downloadCheckBox.isChecked();
            access$1100(list, checked);
            list.downloadTitleView.setText(checked ? R.string.chapterlist_download_cacel_all
                    : R.string.chapterlist_download_select_all);
            // Shows the size of whatever the blocks now report as selected.
            list.downloadSizeView.setText(list.downloadTotalText
                    + ChapterSelection.getTotalSize(list.downloadSelection.getSelected()) + list.downloadMegaText);
        }
    }

    /** Downloads the picked chapters; the counters start again for this batch. */
    static final class DownloadButtonClickListener implements View.OnClickListener
    {
        private final BookChapterList list;

        DownloadButtonClickListener(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onClick(View v)
        {
            // The four counters are reset before access$200 so its last-item toast check starts
            // from zero.
            access$000(list);
            access$100(list);
            access$3800(list);
            access$3900(list);
            access$200(list);
        }
    }

    /** The error dialog: retry sends the failed request again; giving up before any page closes. */
    static final class RetryClickListener implements ResendRequestListener
    {
        private final BookChapterList list;

        private final int type;

        RetryClickListener(BookChapterList list, int type)
        {
            this.list = list;
            this.type = type;
        }

        @Override
        public void resendRequest(boolean need)
        {
            // Retry resends only requests of ChapterPresenter.REQUEST_CODE. Giving up closes the
            // screen only before a first page has rendered.
            if (need && type == ChapterPresenter.REQUEST_CODE)
            {
                list.reloadCurrentPage();
            }
            else if (!need && list.firstLoad)
            {
                list.finish();
            }
        }
    }

    /** Not enough monthly tickets: the ticket on sale is offered for purchase. */
    static final class TicketConfirmClickListener implements View.OnClickListener
    {
        private final BookChapterList list;

        private final ConfirmDialog dialog;

        TicketConfirmClickListener(BookChapterList list, ConfirmDialog dialog)
        {
            this.list = list;
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            // The purchase screen gets the content id, the ticket code from ticketInfo and the
            // subtitle as price text.
            dialog.dismiss();
            Intent intent = new Intent(list, BuyMonthticket.class);
            intent.putExtra("CONTENT_ID_TAG", list.contentId);
            intent.putExtra("TICKETCODE", list.ticketInfo.getTicketCode());
            intent.putExtra("PRICEDESC", list.ticketSubtitle);
            list.startActivity(intent);
        }
    }

    /**
     * Only closes the dialog.
     */
    static final class TicketCancelClickListener implements View.OnClickListener
    {
        private final ConfirmDialog dialog;

        TicketCancelClickListener(BookChapterList list, ConfirmDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }

    /**
     * Only closes the favourites-full dialog.
     */
    static final class FavoriteFullClickListener implements View.OnClickListener
    {
        private final ConfirmDialog dialog;

        FavoriteFullClickListener(BookChapterList list, ConfirmDialog dialog)
        {
            this.dialog = dialog;
        }

        @Override
        public void onClick(View v)
        {
            dialog.dismiss();
        }
    }

    /**
     * The loading dialog was cancelled: the reply on its way is not wanted, the pager goes back to
     * the page shown; before the first page the screen closes.
     */
    static final class LoadingCancelListener implements DialogInterface.OnCancelListener
    {
        private final BookChapterList list;

        LoadingCancelListener(BookChapterList list)
        {
            this.list = list;
        }

        @Override
        public void onCancel(DialogInterface dialog)
        {
            // needUpdate is cleared first so the reply in flight is dropped, though handleResult
            // still polls its key.
            access$2600(list);
            list.finishRefresh(false);
            if (list.firstLoad)
            {
                list.finish();
            }
            else if (list.pageBar != null)
            {
                list.currentPage = list.lastPage;
                list.pageBar.setPageInfo(list.startIndex, 20, list.currentPage);
                list.updatePageButtons();
            }
        }
    }
}
