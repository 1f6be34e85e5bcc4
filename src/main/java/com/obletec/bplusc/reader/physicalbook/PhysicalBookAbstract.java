/*
 * Shows the detail page of a physical book. A background request fetches the book data, and the
 * page is then built from blocks for book info, price, details, introduction, a catalogue preview
 * and one section per volume. onResume puts up the loading layout, sends the request through
 * applyBackground and registers the skin-switch receiver. Results come back as messages to
 * handler, whose DATA_OK case stores the BookInfo, rebuilds the views and stops the
 * pull-to-refresh indicator. A pull-to-refresh and a skin-switch broadcast both rerun the same
 * request through pullRefreshStart.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.PixelFormat;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.presenter.BookDataRequest;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.model.BookInfo;
import com.obletec.bplusc.presenter.model.ChapterEntry;
import com.obletec.bplusc.presenter.model.ChapterGroup;
import com.obletec.bplusc.presenter.model.ChapterGroupBuilder;
import com.obletec.bplusc.presenter.model.ChapterItem;
import com.obletec.bplusc.presenter.model.VolumeInfo;
import com.obletec.bplusc.presenter.parser.PurchaseStatusParser;
import com.obletec.bplusc.reader.physicalbook.block.BookInfoBlock;
import com.obletec.bplusc.reader.physicalbook.block.DetailBlock;
import com.obletec.bplusc.reader.physicalbook.block.PriceBlock;
import com.obletec.bplusc.reader.physicalbook.block.SectionBlock;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.reader.ui.block.ContentListBlock;
import com.obletec.bplusc.reader.ui.block.IntroductionBlock;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshListener;
import com.obletec.bplusc.reader.ui.mainscreen.PullRefreshView;
import com.obletec.bplusc.view.BlockView;
import com.obletec.bplusc.view.CenterMenuItem;
import com.obletec.bplusc.view.CenterMenuPanel;
import com.obletec.bplusc.view.LoadingCancelView;
import com.obletec.bplusc.view.LogionLoadingHintView;
import com.melderio.client.R;

import java.util.ArrayList;
import java.util.List;

public class PhysicalBookAbstract extends AbsBookAbstract implements PullRefreshListener
{
    /**
     * Filled in by the DATA_OK message; loadData and rebuildViews read it without a null check, so
     * they rely on a load having completed first.
     */
    BookInfo bookInfo;
    
    BookInfoBlock bookInfoBlock;
    
    PriceBlock priceBlock;
    
    /**
     * Stays "-1" until updatePurchaseStatus stores a parsed value.
     */
    String purchaseStatus = "-1";
    
    private ContentListBlock contentListBlock;
    
    private DetailBlock detailBlock;
    
    /**
     * Reassigned for every non-empty volume in loadData, so afterwards it holds the block of the
     * last such volume, or its previous value if no volume produced one.
     */
    private BlockView sectionBlock = null;
    
    private LoadingCancelView loadingCancelView;
    
    private LogionLoadingHintView loadingHintView;
    
    private PullRefreshView mainScreenBlock;
	/**
	 * Set in onResume after registering skinReceiver and cleared in onDestroy after unregistering
	 * it, so onDestroy unregisters only when a registration happened.
	 */
	private boolean skinReceiverRegistered = false;

    /**
     * Keeps its previous value (initially 0) when the login option matches neither case in
     * showMenu.
     */
    private int menuLayoutIndex;

    /**
     * 显示带链接文本的提示对话框
     */
    private void showNoticeDialog(SpannableStringBuilder message)
    {
        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_no_title, null);
        TextView textView = (TextView) view.findViewById(R.id.alert_text);
        textView.setText(message);
        // Without this movement method, link spans in the message would render but not respond to
        // taps.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        final ConfirmDialog dialog = new ConfirmDialog(this, 1);
        dialog.setTitleText(R.string.check_user_auth_message_title_20068).setCustomView(view)
                .setPositiveButton(R.string.paperbookprice_dialog_button, new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        dialog.dismiss();
                    }
                });
        // With cancelling off, back and outside taps do not close the dialog; only the positive
        // button dismisses it.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * 从返回数据中解析购买状态
     */
    private void updatePurchaseStatus(ResponseTree data)
    {
        new PurchaseStatusParser();
        // parse is called statically, and its result replaces the current status.
        purchaseStatus = PurchaseStatusParser.parse(data);
    }

    final void applyBackground()
    {
        if (null != retryDialog && retryDialog.isShowing() == false)
        {
            retryDialog.dismiss();
        }

        // Marking data as changed makes later onResume calls skip showing loadingHintView.
        dataChanged = true;
        Bundle bundle = new Bundle();
        BookDataRequest request = new BookDataRequest(context, handler);
        bundle.putString("catalogId", catalogId);
        bundle.putString("contentId", contentId);
        bundle.putString("pageId", pageId);
        bundle.putString("blockId", blockId);
        // The channel id comes from the global configuration rather than from this page's own
        // fields.
        bundle.putString("channelCode", ChannelConfig.getChannelId());
        // The request reports back by posting messages to handler, which is where the page is
        // rebuilt.
        request.sendRequest(bundle);
    }

    final void initLoadingView()
    {
        // The view is found in the layout set by the latest setContentView, so this must run after
        // onResume sets loading_data_cancel_view.
        loadingCancelView = (LoadingCancelView) findViewById(R.id.loading_data_cancel_view_layout);
        loadingCancelView.setBackgroundColor(ThemeResources.getColor(R.color.background_color_oct));
    }
    
    /**
     * 初始化界面视图
     */
    @Override
    protected final void initViews()
    {
        super.initViews();
        // Wraps abstractPage and scrollView in a pull-to-refresh container that calls back into
        // this class through pullRefreshStart.
        mainScreenBlock = new PullRefreshView(this, abstractPage, scrollView, this);
        pageLayout.addView(mainScreenBlock);
        
    }
    
    public final void setBannerVisible(boolean visible)
    {
        // Before initViews has run, mainScreenBlock is null and the call does nothing.
        if (null != mainScreenBlock)
        {
            mainScreenBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * 根据书籍数据创建各区块视图
     */
    @Override
    protected final void loadData()
    {

        // 书籍描述
        bookInfoBlock = new BookInfoBlock(this, bookInfo.getTitle(), bookInfo, pageId, blockId, handler);

        // Blocks are shown in the order they are added to itemViews: info, price, detail,
        // introduction, catalogue, then volume sections.
        itemViews.add(bookInfoBlock);
        registerSkinView(bookInfoBlock);
        
        // 售价
        priceBlock = new PriceBlock(this, getString(R.string.bookabstract_physical_purchase), bookInfo.getPrices(), handler);
        itemViews.add(priceBlock);
        
        detailBlock = new DetailBlock(this, bookInfo, pageId, blockId);
        
        itemViews.add(detailBlock);
        
        // 简介
        introductionBlock = new IntroductionBlock(this, getString(R.string.abstract_introduction),
                bookInfo, pageId, blockId);
        itemViews.add(introductionBlock);
        
        // 初始化目录页View
        // 大于0时显示目录
        if (bookInfo.getTotalCount() > 0)
        {
            // 初始化目录项组件
            List<ChapterItem> list = new ArrayList<ChapterItem>();
            List<ChapterItem> previewList = new ArrayList<ChapterItem>();
            // The builder is given the total chapter count and page size before its groups are
            // read.
            ChapterGroupBuilder chapterGroup = new ChapterGroupBuilder();
            chapterGroup.setTotal(bookInfo.getTotalCount());
            chapterGroup.setPerGroup(bookInfo.getPageSize());
            boolean isShowMore = false;
            List<ChapterGroup> groups = chapterGroup.getGroups();
            if (groups != null)
            {
                // s is the number of chapters taken from the current group (at most 3), t the
                // running total of s, and e how many of them are actually added.
                int s = 0;
                int e = 0;
                int groupCnt = groups.size();
                int t = 0;
                for (int i = 0; i < groupCnt; i++)
                {
                    s = 3;
                    if (groups.get(i).getChapters().size() <= 3)
                    {
                        s = groups.get(i).getChapters().size();
                    }
                    e = s;
                    t += e;
                    // When the total passes 3, e shrinks to the slots left. Example with group
                    // sizes 2 and 5: first group s=2, t=2, both added; second group s=3, t=5,
                    // e=3-(5-3)=1, so one chapter is added, giving 3.
                    if (t > 3)
                    {
                        e = 3 - (t - s);
                    }
                    for (int j = 0; j < e; j++)
                    {
                        previewList.add((ChapterItem) groups.get(i).getChapters().get(j));
                    }
                    // Stops once three preview chapters are collected, so previewList never holds
                    // more than 3 items.
                    if (t >= 3)
                    {
                        break;
                    }
                }
                
                // index counts every chapter across all groups while list collects them all.
                int index = 0;
                for (int i = 0; i < groupCnt; i++)
                {
                    for (int j = 0; j < groups.get(i).getChapters().size(); j++)
                    {
                        index++;
                        list.add((ChapterItem) groups.get(i).getChapters().get(j));
                    }
                }
                
                // The "more" control is enabled only when there are more chapters than the three
                // shown in the preview.
                if (index > 3)
                {
                    isShowMore = true;
                }
            }
            
            bookInfo.getTitle();
            String contentName = getString(R.string.abstract_contentlist_2);
            
            // The catalogue block receives only the preview chapters plus the flag saying whether
            // more exist.
            contentListBlock = new ContentListBlock(this, contentName, previewList, isShowMore);
            
            itemViews.add(contentListBlock);
        }
        
        // 章节列表
        ArrayList<VolumeInfo> mVolumeInfos = bookInfo.getVolumes();
        if (mVolumeInfos != null)
        {
            // 按卷依次显示
            for (int i = 0; i < mVolumeInfos.size(); i++)
            {
                VolumeInfo volume = mVolumeInfos.get(i);
                List<String> chapterTitles = new ArrayList<String>();
                List<String> chapterTitlesPreview = new ArrayList<String>();
                List<ChapterEntry> chapters = null;
                
                String volumeName = volume.getVolumeName();
                chapters = volume.getChapters();
                if (chapters != null)
                {
                    int chapterCount = chapters.size();
                    for (int j = 0; j < chapterCount; j++)
                    {
                        ChapterEntry chapter = chapters.get(j);
                        chapterTitles.add(chapter.getName());
                        // The first three chapter names of each volume also go into the preview
                        // list.
                        if (j < 3)
                        {
                            chapterTitlesPreview.add(chapter.getName());
                        }
                    }
                }
                
                // A volume with no chapters, or a null chapter list, gets no section block and
                // does not change pageIndex.
                if (chapterTitles.size() == 0)
                {
                    continue;
                }
                
                // pageIndex grows by the number of chapters in each non-empty volume, e.g. volumes
                // of 5 and 2 chapters add 7.
                pageIndex += chapterTitles.size();
                
                // A volume with more than 3 chapters gets only its first three titles plus the
                // extra byte argument; a smaller one gets all of its titles. Both receive the full
                // chapter list.
                if (chapterTitles.size() > 3)
                {
                    sectionBlock = new SectionBlock(this, volumeName, chapterTitlesPreview, chapters, pageId, blockId,
                            (byte) 0);
                }
                else
                {
                    sectionBlock = new SectionBlock(this, volumeName, chapterTitles, chapters, pageId, blockId);
                }
                
                itemViews.add(sectionBlock);
            }
        }
        
        // 注册需要换肤的视图
        registerSkinView(loadingHintView);
        registerSkinView(mainScreenBlock);
        registerSkinView(pageLayout);
        registerSkinView(priceBlock);
        registerSkinView(detailBlock);
        registerSkinView(contentListBlock);
        registerSkinView(introductionBlock);
        // Only the section block currently held in sectionBlock is registered here; blocks of
        // earlier volumes are not.
        registerSkinView((SectionBlock) sectionBlock);
    }
    
    /**
     * 重建视图并显示书名
     */
    @Override
    protected final void rebuildViews()
    {
        super.rebuildViews();
        // Shows the loaded book's title in the page header after the base class rebuilds the
        // views.
        titleView.setText(bookInfo.getTitle());
    }
    
    /**
     * 根据登录状态创建菜单
     */
    @Override
    protected final void showMenu()
    {
        // Any open panel is dismissed and cleared first, so the check below always passes and a
        // fresh panel is built on every call.
        if (null != popupView)
        {
            popupView.dismiss();
            popupView = null;
        }
        if (null == popupView)
        {
            // The login option picks the menu type; any other value keeps the last
            // menuLayoutIndex.
            switch (LoginHelper.getLoginOption())
            {
                case OPTION_LOGIN:
		            menuLayoutIndex = 33;
            	    break;
                case OPTION_LOGOUT:
                    menuLayoutIndex = 47;
                	break;

                default:
                    break;
            }
            
            menuView = new CenterMenuItem();
            menuView.setMenuType(menuLayoutIndex);
            popupView = new CenterMenuPanel(context, menuView.getIconIds(), menuView.getLabelIds(), menuView.getItemIds());
            popupView.setVisibility(View.VISIBLE);
            // After the panel is built, the entry at position 0 is switched to match the same
            // login option.
            switch (LoginHelper.getLoginOption())
            {
                case OPTION_LOGIN:
                    popupView.showLoginItem(0);
            	    break;
                case OPTION_LOGOUT:
                    popupView.showLogoutItem(0);
                	break;
                    
                default:
                    break;
            }
            popupView.setWindowManager(this.getWindowManager());
            // The panel is a panel-type window with the panel width and wrap-content height,
            // anchored at the bottom centre by the gravity set next.
            layoutParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(context),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER),
                    PixelFormat.TRANSPARENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            popupView.setOnMenuClickListener(clickListener);
        }
    }
    
    /**
     * 创建默认菜单
     */
    @Override
    protected final void hideMenu()
    {
        if (null != popupView)
        {
            popupView.dismiss();
            popupView = null;
        }
        if (null == popupView)
        {
            menuView = new CenterMenuItem();
            // Same construction as showMenu but with a fixed menu type and no login-dependent
            // entry.
            menuView.setMenuType(25);
            popupView = new CenterMenuPanel(context, menuView.getIconIds(), menuView.getLabelIds(), menuView.getItemIds());
            popupView.setVisibility(View.VISIBLE);
            popupView.setWindowManager(this.getWindowManager());
            layoutParams = new WindowManager.LayoutParams(CenterMenuPanel.getPanelWidth(context),
                    WindowManager.LayoutParams.WRAP_CONTENT, 0, 0, WindowManager.LayoutParams.TYPE_APPLICATION_PANEL,
                    (WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_DITHER),
                    PixelFormat.TRANSPARENT);
            layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
            popupView.setOnMenuClickListener(clickListener);
        }
    }
    
    // 菜单项点击监听
    protected View.OnClickListener clickListener = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
        }
    };

    /**
     * handler监听从子线程工作函数中传递过来的数据，进行加载完成后的事务处理
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            int type = msg.what;
            switch (type)
            {
                // The retry case acts only when the network is down: it shows a toast, calls
                // pollPending and closes the page. With the network up it does nothing.
                case HandlerMessage.TWO_ARG_SET_RETRY_TIP:
                    if (NetworkChecker.getInstance(context).isNetworkAvailable() == false)
                    {
                        Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
                        pollPending();
                        finish();
                    }
                    break;
                    
                // hideMenu runs first so the panel is rebuilt with the default menu type; the
                // refresh indicator is then cleared before the page is refreshed and rebuilt from
                // the new BookInfo.
                case HandlerMessage.DATA_OK:
                    // 关闭菜单
                    hideMenu();
                    bookInfo = (BookInfo) msg.obj;
                    mainScreenBlock.setRefreshing(false);
                    refresh();
                    rebuildViews();
                    break;
                // The purchase, billing and unknown-error cases each show a toast and leave the
                // page as it is.
                case HandlerMessage.ALREADY_BUY:
                    Toast.makeText(context, R.string.book_alread_buy, Toast.LENGTH_SHORT).show();
                    break;
                case HandlerMessage.BILLING_SERVICE_FAILED_REDIRECT:
                    Toast.makeText(context, R.string.get_pay_url_failed, Toast.LENGTH_SHORT).show();
                    break;
                case HandlerMessage.DATA_ERROR_UNKNOWN:
                    Toast.makeText(context, R.string.unkonwn_error, Toast.LENGTH_SHORT).show();
                    break;
                
                default:
                    break;
            }
        }
    };
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        loadingHintView = null;
        // The flag keeps onDestroy from unregistering a receiver that onResume never registered.
        if (skinReceiverRegistered) 
        {
        	context.unregisterReceiver(skinReceiver);
        	skinReceiverRegistered = false;
        }
    }
    
    @Override
    protected void onResume()
    {
        // 准备加载提示页面
        loadingHintView = (LogionLoadingHintView) LayoutInflater.from(context).inflate(
                R.layout.logion_loading_data_hint, null);
        
        // Without a network, the page shows a toast, calls pollPending and asks to finish.
        if (!NetworkChecker.getInstance(context).isNetworkAvailable())
        {
            pollPending();
            Toast.makeText(context, R.string.network_error_hint, Toast.LENGTH_SHORT).show();
            
            finish();
        }
        // Before the first load, the hint view is set as content; applyBackground later sets
        // dataChanged, so later resumes skip this branch.
        if (!dataChanged)
        {
            setContentView(loadingHintView);
        }
        
        // The cancel-view layout is set before initLoadingView, because that method looks its view
        // up in the current content.
        setContentView(R.layout.loading_data_cancel_view);
        initLoadingView();
        loadingCancelView.hideCancelViews();
        // 申请后台线程加载数据
        applyBackground();
        
        // 后台换肤广播
        IntentFilter filter = new IntentFilter();
        filter.addAction("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // The skin broadcast is registered on every resume. skinReceiverRegistered records that an
        // unregister is due in onDestroy.
        context.registerReceiver(skinReceiver, filter);
        skinReceiverRegistered = true;
        
        super.onResume();
    }
    
    private BroadcastReceiver skinReceiver = new BroadcastReceiver()
    {
        
        @Override
        public void onReceive(Context context, Intent intent)
        {

            // Intents without an action are ignored.
            if (intent == null || intent.getAction() == null)
            {
                return;
            }
            
            // A skin-switch broadcast reloads the book data the same way a pull-to-refresh does.
            if (intent.getAction().equalsIgnoreCase("SKIN_SWITCH_BROADCAST_com.melderio.client"))
            {
                pullRefreshStart();
            }
        }
    };
    
    @Override
    public void pullRefreshStart()
    {
        // Pull-to-refresh sends the same request as onResume; the DATA_OK case then clears the
        // refreshing state.
        applyBackground();
    }
}
