/*
 * Fetches a book's publishing details for the content ID passed in the launching intent and shows
 * them as one block of labelled lines. onCreate builds the screen, shows a loading dialog and
 * sends the request through PublishInfoPresenter, with dataHandler as the reply target. On status
 * "0", PublishDataHandler dismisses the dialog, parses the reply into the string fields, joins
 * them into publishInfoText and puts the result on screen; on any other status it shows an error
 * toast. A skin-switch broadcast reapplies theme colours and redraws text that has already loaded.
 * A static field keeps one instance open by finishing the previous one on creation.
 */
package com.obletec.bplusc.reader.physicalbook;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.app.CMActivity;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.presenter.PublishInfoPresenter;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.parser.PublishInfoParser;
import com.obletec.bplusc.reader.ui.ThemeResources;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

/**
 * 图书出版信息界面
 * 
 */
public class BookPublish extends CMActivity
{
    private Button backButton;
    private TextView titleText;
    /**
     * Looked up in initViews rather than onCreate, so it is found again on every skin switch.
     */
    TextView publishContentView;
    LoadingDialog loadingDialog;
    
    // 图书出版信息界面的ContentID
    String contentId;
    // 书号
    String isbn;
    // 出版时间
    String publishDate;
    // 出版社
    String publisher;
    // 作者
    String author;
    // 版次
    String edition;
    // 印刷时间
    String printDate;
    // 印刷次数
    String printOrder;
    // 页数
    String pageCount;
    // 开本
    String format;
    // 字数
    String chapterCount;
    // 用纸
    String paper;
    // 装帧
    String packaging;
    // 语言
    String language;
    // 图书出版信息界面内容显示信息
    String publishInfoText;
    /**
     * Set only after a successful parse; the skin receiver checks it so it redraws the text only
     * once a reply has been parsed.
     */
    boolean loaded = false;
    // 用以保存向服务端发送请求的加锁状态
    boolean requesting = false;
    
    // 标识back键是否按下
    private boolean backPressed = false;
    
    /**
     * Created with the activity, registered in onCreate and unregistered in onDestroy, so there is
     * one registration per screen lifetime.
     */
    private BroadcastReceiver skinSwitchReceiver = new SkinSwitchReceiver(this);
    
    // 用于处理异步请求返回的消息
    Handler dataHandler = new PublishDataHandler(this);
    
    // 同一时间只能存在一个BookPublish
    private static BookPublish activeInstance;
    
    /**
     * 初始化用户界面
     */
    final void initViews()
    {
        // Needs titleText and backButton already looked up, which is why onCreate finds both
        // before calling this; the skin receiver calls it again to pick up the new theme's colours
        // and drawable.
        titleText.setTextColor(ThemeResources.getColor(R.color.gallery_title_color));
        backButton.setBackgroundDrawable(ThemeResources.getDrawable(R.drawable.back_button_background));
        
        publishContentView = (TextView)findViewById(R.id.publish_content);
        publishContentView.setTextColor(ThemeResources.getColor(R.color.Unite_Black_Text));
    }
    
    /**
     * 解析服务端返回的出版信息并拼接显示内容
     */
    void parsePublishData(ResponseTree data)
    {
        PublishInfoParser parser = new PublishInfoParser(data);
        isbn = parser.getPublishInfo().getIsbn();
        publishDate = parser.getPublishInfo().getPrintDate();
        publisher = parser.getPublishInfo().getPublisher();
        author = parser.getPublishInfo().getAuthor();
        edition = parser.getPublishInfo().getEdition();
        printDate = parser.getPublishInfo().getPrintDate();
        printOrder = parser.getPublishInfo().getPrintOrder();
        pageCount = parser.getPublishInfo().getPageCount();
        format = parser.getPublishInfo().getFormat();
        // The character count is turned into a string by concatenation so it can go through the
        // same emptiness check as the text fields.
        chapterCount = "" + parser.getPublishInfo().getCharCount();
        paper = parser.getPublishInfo().getPaper();
        packaging = parser.getPublishInfo().getPackaging();
        language = parser.getPublishInfo().getLanguage();
        
        // Rebuilt from the heading on every parse, so a later reply replaces the text instead of
        // appending to it. For example, if isbn is "X" and every other field is null or empty, the
        // result is the heading, a newline, the ISBN prefix, "X" and a newline.
        publishInfoText = getString(R.string.bookabstract_publish) + "\n";
        
        // 只拼接非空的字段
        if (isbn != null && !isbn.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_isbn_prefix_2) + isbn + "\n";
        }
        if (publishDate != null && !publishDate.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_date) + publishDate + "\n";
        }
        if (publisher != null && !publisher.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publisher_2) + publisher + "\n";
        }
        if (author != null && !author.equals(""))
        {
            publishInfoText += getString(R.string.abstract_book_author_physical) + author + "\n";
        }
        if (edition != null && !edition.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_edition) + edition + "\n";
        }
        if (printDate != null && !printDate.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_printdate) + printDate + "\n";
        }
        if (printOrder != null && !printOrder.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_printorder) + printOrder + "\n";
        }
        if (pageCount != null && !pageCount.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_pagenum) + pageCount + "\n";
        }
        if (format != null && !format.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_format) + format + "\n";
        }
        // Besides null and empty, a character count of exactly "-1" is also left out.
        if (chapterCount != null && !chapterCount.equals("") && !"-1".equals(chapterCount))
        {
            publishInfoText += getString(R.string.bookabstract_publish_chrnum) + chapterCount + "\n";
        }
        if (paper != null && !paper.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_paper) + paper + "\n";
        }
        if (packaging != null && !packaging.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_package) + packaging + "\n";
        }
        if (language != null && !language.equals(""))
        {
            publishInfoText += getString(R.string.bookabstract_publish_language) + language + "\n";
        }
    }
    
    /**
     * 关闭加载提示
     */
    void dismissLoadingDialog()
    {
        // No null check here; the handler calls this only after confirming loadingDialog is
        // non-null, because onDestroy clears it.
        if (loadingDialog.isShowing())
        {
            loadingDialog.dismiss();
        }
    }
    
    /**
     * 解除请求锁
     */
    void resetRequesting()
    {
        requesting = false;
    }
    
    /**
     * 未在请求中时重新向服务器请求图书数据
     */
    void requestPublishData()
    {
        // Skipped while requesting is set, so repeated calls while a reply is outstanding send no
        // second request; the handler clears the flag through resetRequesting.
        if (!requesting)
        {
            loadingDialog.show();
            Bundle bundle = new Bundle();
            PublishInfoPresenter bookDataPresenter = new PublishInfoPresenter(this, dataHandler);
            bundle.putString("contentId", contentId);
            bookDataPresenter.sendRequest(bundle);
            requesting = true;
        }
    }
    
    /**
     * 显示图书出版信息
     */
    void showPublishInfo()
    {
        // Shows whatever publishInfoText holds; before any reply it is only the heading set in
        // onCreate.
        publishContentView.setText(publishInfoText);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        
        // Because the field is static, opening a second publish screen finishes the earlier one,
        // so only the newest stays open.
        if (null != activeInstance && activeInstance != this)
        {
            activeInstance.finish();
            activeInstance = null;
        }
        activeInstance = this;
        
        // 首先判断是否有网络
        if (!NetworkChecker.getInstance(this).isNetworkAvailable())
        {
            finish();
        }
        
        // 设置界面无标题栏
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置用户界面的显示信息文件
        setContentView(R.layout.book_publish);
        
        activeInstance = this;
        
        // 获取该界面的contentID
        Intent mintent = getIntent();
        // The ID under the "contentId" extra is the only input the request needs;
        // requestPublishData sends it again the same way.
        contentId = mintent.getStringExtra("contentId");
        
        // 显示加载图书出版信息的提示栏
        loadingDialog = new LoadingDialog(this, false);
        LoadingDialog.prepare();
        // Cancelling the loading dialog finishes the screen through PublishLoadingListener.
        loadingDialog.setOnCancelListener(new PublishLoadingListener(this));
        
        // 设置标题
        titleText = (TextView)findViewById(R.id.secondary_title_text);
        titleText.setText(R.string.bookabstract_publish_1);
        // 设置二级菜单返回按钮
        backButton = (Button)findViewById(R.id.secondary_title_back_button);
        backButton.setOnClickListener(new PublishBackClickListener(this));
        // 初始化用户界面
        initViews();
        
        // 初始化图书出版信息内容
        publishInfoText = getString(R.string.bookabstract_publish) + "\n";
    
        // 提示客户端正在加载数据
        loadingDialog.show();
        
        Bundle bundle = new Bundle();
        PublishInfoPresenter bookDataPresenter = new PublishInfoPresenter(this, dataHandler);
        // 向服务器请求图书数据
        bundle.putString("contentId", contentId);
        // The reply comes back as a Message to dataHandler, which handles it in
        // PublishDataHandler.handleMessage.
        bookDataPresenter.sendRequest(bundle);
        
        // 注册换肤广播接收者（注意：注销操作在onDestroy中）
        IntentFilter filter = new IntentFilter("SKIN_SWITCH_BROADCAST_com.melderio.client");
        // The matching unregister is in onDestroy; both calls use the same receiver instance.
        registerReceiver(skinSwitchReceiver, filter);
    }
    
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        
        // 结束加载数据
        if (null != loadingDialog)
        {
            if (loadingDialog.isShowing())
            {
                loadingDialog.dismiss();
            }
            
            // Clearing the dialog is the signal PublishDataHandler checks, so a reply that arrives
            // after destruction is ignored instead of updating a closed screen.
            loadingDialog = null;
        }
        
        // 取消注册广播接收者
        unregisterReceiver(skinSwitchReceiver);
    }
    
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        // A back key down is consumed and only remembered; the screen closes on the matching key
        // up. All other keys go to the superclass.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN)
        {
            backPressed = true;
        }
        else
        {
            flag = super.onKeyDown(keyCode, event);
        }
        
        return flag;
    }
    
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        boolean flag = true;
        
        if (event.getKeyCode() == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP)
        {
            // Closing only when the down was seen here means a back press whose down went to an
            // earlier window does not close this screen when released.
            if (backPressed)
            {
                backPressed = false;
                finish();
            }
        }
        else
        {
            flag = super.onKeyUp(keyCode, event);
        }
        
        return flag;
    }
    
    /**
     * Receives the publishing details and shows them.
     */
    static final class PublishDataHandler extends Handler
    {
        private final BookPublish screen;
        
        PublishDataHandler(BookPublish screen)
        {
            this.screen = screen;
        }
        
        @Override
        public void handleMessage(Message msg)
        {
            // Ignores messages with another request code, and any reply after onDestroy has
            // cleared loadingDialog.
            if (msg.what != PublishInfoPresenter.REQUEST_CODE || screen.loadingDialog == null)
            {
                return;
            }
            screen.dismissLoadingDialog();
            // The lock is cleared before the status is checked, so requestPublishData can send
            // again after either a success or an error.
            screen.resetRequesting();
            String status = msg.getData().getString("status");
            // "0" means success; any other value, including null, goes through
            // ErrorMessages.getMessage to a toast.
            if ("0".equals(status))
            {
                screen.parsePublishData((ResponseTree) msg.obj);
                // Set before the text is shown so later skin switches redraw the parsed text.
                screen.loaded = true;
                screen.showPublishInfo();
            }
            else
            {
                Toast.makeText(screen, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
            }
        }
    }
    
    /**
     * Cancelling the loading closes the screen.
     */
    static final class PublishLoadingListener implements DialogInterface.OnCancelListener
    {
        private final BookPublish screen;
        
        PublishLoadingListener(BookPublish screen)
        {
            this.screen = screen;
        }
        
        @Override
        public void onCancel(DialogInterface dialog)
        {
            screen.finish();
        }
    }
    
    static final class PublishBackClickListener implements View.OnClickListener
    {
        private final BookPublish screen;
        
        PublishBackClickListener(BookPublish screen)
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
     * A skin switch repaints the screen.
     */
    static final class SkinSwitchReceiver extends BroadcastReceiver
    {
        private final BookPublish screen;
        
        SkinSwitchReceiver(BookPublish screen)
        {
            this.screen = screen;
        }
        
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Colours are reapplied first, then the text is shown again, but only once a reply has
            // been parsed.
            screen.initViews();
            if (screen.loaded)
            {
                screen.showPublishInfo();
            }
        }
    }
}
