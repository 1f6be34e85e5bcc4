/*
 * Extends BPlusCWebView into the app's page host. Every URL it loads gets the current tokenid and
 * cm query values plus extra request headers carrying the skin mode and client version, except
 * when the host is an ExternalWebPage or a BSView. Pages call back through onCallBack with an
 * Actions value and a HashMap of string fields. The dispatcher turns each one into a login,
 * dialog, toast, popup, download, broadcast or screen launch on mContext. Back navigation is a
 * two-step handshake: loadUrl starts a 500 ms timer when it runs the go-back asset script, and the
 * page's goBack callback cancels it and may ask for the history step. Many paths cast mContext to
 * Activity, so the view must live in an Activity.
 */
package com.obletec.bplusc.web;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.AssetManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.CacheManager;
import android.webkit.CookieManager;
import android.webkit.WebSettings;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.contacts.PickContactsNew;
import com.obletec.bplusc.contacts.PickContactsNew20;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.downloadmanager.DMActivity;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkType;
import com.obletec.bplusc.httpservice.service.DownloadContentController;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.reader.BindPaymentNumber;
import com.obletec.bplusc.reader.BookChapterList;
import com.obletec.bplusc.reader.listeningbook.ListeningBookActivity;
import com.obletec.bplusc.reader.recentlyread.UnbindPaymentRequest;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.reader.ui.mainscreen.SkinUpdatable;
import com.obletec.bplusc.reader.ui.mainscreen.SuperAbstractActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.MaTokenManager;
import com.melderio.client.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class JSWebView extends BPlusCWebView implements SkinUpdatable {
    /**
     * Threshold in bytes for clearHTTPCache: 50 * 1024 * 1024 = 52,428,800. The cache is pruned
     * only once its recursive size reaches this value.
     */
    private static final int MAX_CACHE_SIZE = 50 * 1024 * 1024; // used for clearing web cache
   
    public static final String START_SIMPLE_PAGE_TAG = "ftl_isTab=1";
    /**
     * Query key read by getTitleInUrl; the title is whatever follows it up to the next '&',
     * URL-decoded.
     */
    public static final String TITLE_TAG = "ftl_title=";
    /**
     * Query key that updatePersonalPageUrl rewrites or appends, always followed by the current
     * login type number.
     */
    private static final String LOGIN_TYPE_NAME = "ftl_loginType=";
    /**
     * Request codes for the contact picker started by startContact: the first for SDK 4 (DONUT),
     * the second for every other version. The host activity receives them with the picker's
     * result.
     */
    public static final int REQUEST_CODE_SDK_FOUR = 1;
    public static final int REQUEST_CODE_SDK_OTHER = 2;
    
    private static final String TAG = "JSWebView";

    private IntentFilter mIntentFilter;
    private PopupWindow mPopupWindow;
       
    /**
     * Set true just before the post-login success URL is opened, by either login path in
     * authenticate.
     */
    public boolean mLoginB = false;
    public static boolean isRefresh = false;
    /**
     * Set true only when authenticate goes through LoginManager.autoLogin rather than LoginHelper.
     */
    public boolean sessionOut = false;
    
    private String mSkinMode;
    private final String EXTRA_HEADER_KEY = "Current-Mode";
    private final String CLIENT_VERSION = "client_version";
    /**
     * Extra HTTP headers sent with every loadUrl on SDK above 8 for hosts other than
     * ExternalWebPage and BSView. initData fills it and updateUIResource refreshes the mode entry.
     */
    private Map mExtraHeaderMap = new HashMap();
    /**
     * Value stored by setPaperUpdateCount and read back through getmUpdateCount.
     */
    private String mUpdateCount;
    /**
     * URL to open after login, set by authenticate from successAction. An empty string makes both
     * success paths do nothing.
     */
    String mSuccessUrl;
    Context mContext;
    private DownloadDatabase mDownloadDao;
    
    /**
     * Runs page-requested navigation on the Looper of the thread that created the view, because
     * onCallBack posts goBack and viewRefresh here instead of acting directly. The message codes
     * are Actions ordinals.
     */
    Handler mWebOperationHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if(msg.what == Actions.goBack.ordinal()){
                goBackHistory();
            } else if (msg.what == Actions.viewRefresh.ordinal()) {
                refreshView();
            }
        }
    };
    
    /**
     * Given to LoginManager.autoLogin; any message it receives is treated as login success. Inside
     * a CommonWebPage it finishes that page and starts a new CommonWebPage from LocalMainActivity
     * with the success URL. In any other host it loads the URL in place through loadUrl, which
     * adds the fresh token.
     */
    private Handler mWebAutoLoginSuccessHandler = new Handler(){
        public void handleMessage(Message msg)
        {
            super.handleMessage(msg);
            if (mSuccessUrl != null && !mSuccessUrl.equalsIgnoreCase("")){
                mLoginB = true;
                if(mContext instanceof CommonWebPage) {
                    ((CommonWebPage)mContext).finish();
                    Intent intent = new Intent(LocalMainActivity.getInstance(), CommonWebPage.class);
                    intent.putExtra("URL", mSuccessUrl);
                    LocalMainActivity.getInstance().startActivity(intent);
                } else {
                    loadUrl(mSuccessUrl);
                }
            }
        }
    };
    
    /**
     * Milliseconds loadUrl waits after running the go-back script before mGoBackTimeoutHandler
     * checks the current page. The page's goBack callback cancels the wait.
     */
    public static final int GO_BACK_TIMEOUT = 500;
    /**
     * Message 0 arrives only when the page did not answer the go-back script in time. If the URL
     * now showing equals one of BSView's init pages and the host is a BSView, the nav back button
     * is hidden. Otherwise nothing changes.
     */
    private Handler mGoBackTimeoutHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case 0:
                // After goBack, if the current is initPage, then set the navBackButton INVISIBLE
                String curUrl = getUrl();
                if(BSView.getInitPageArray() != null) {
                    for(String initPage : BSView.getInitPageArray()) {
                        if(initPage.equals(curUrl)) {
                            if(((Activity)mContext) instanceof BSView) {
                                ((BSView)((Activity)mContext)).setNavBackButtonVisibility(false);
                            }
                            break;
                        }
                    }
                }
                break;
            default:
                break;
            }
        }
    };

    /**
     * Calls AppSettings.init before initData, so the skin mode read there comes from loaded
     * settings. initData must run before initView and any loadUrl, because loadUrl sends
     * mExtraHeaderMap.
     */
    public JSWebView(Context context) {
        super(context);
        this.mContext = context;
        AppSettings.init(mContext);
        mDownloadDao = new DownloadDatabase(mContext);
        initData();
        initView();
    }
    
    /**
     * Unlike the one-argument constructor, this layout-inflation path does not call
     * AppSettings.init before initData reads the skin mode.
     */
    public JSWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.mContext = context;
        mDownloadDao = new DownloadDatabase(mContext);
        initData();
        initView();
    }
     

    /**
     * authenticate: 用户登录，登录成功后打开 successAction 指定的页面
     * 
     * @param callbackInfo
     */
    private void authenticate(HashMap callbackInfo) {
        
        // Picks the post-login URL: successAction when it is non-empty, otherwise an empty string,
        // which makes both success paths below open nothing.
        if (callbackInfo.get("successAction") != null && ((String)callbackInfo.get("successAction")).length()>0) {
            mSuccessUrl = (String)callbackInfo.get("successAction");
        } else {
            mSuccessUrl = "";
        }
        if (callbackInfo.get("background") != null && ((String)callbackInfo.get("background")).length()>0 && ((String)callbackInfo.get("background")).equalsIgnoreCase("true")) {
        }
        // Login type 4 goes through LoginHelper with a callback. Every other type goes through
        // LoginManager.autoLogin with mWebAutoLoginSuccessHandler and marks sessionOut. Both
        // success paths treat mSuccessUrl the same way.
        boolean isCmLogin = LoginManager.getInstance(this.mContext).getLoginType() == 4;
        if (!isCmLogin) {
            sessionOut = true;
            LoginManager.getInstance(this.mContext).autoLogin(true, mWebAutoLoginSuccessHandler);
        } else {
            // LoginHelper.prepare runs before every LoginHelper.login call in this class, here and
            // in startLoginPage.
            LoginHelper.prepare();
            LoginHelper.login(mContext, new LoginCallback() {
                @Override
                public void execute() {
                    // Same success handling as mWebAutoLoginSuccessHandler. mSuccessUrl is read
                    // when the callback runs, so a later authenticate call that changed it decides
                    // what opens.
                    if (mSuccessUrl != null && !mSuccessUrl.equalsIgnoreCase("")){
                        mLoginB = true;
                        if(mContext instanceof CommonWebPage) {
                            ((CommonWebPage)mContext).finish();
                            Intent intent = new Intent(LocalMainActivity.getInstance(), CommonWebPage.class);
                            intent.putExtra("URL", mSuccessUrl);
                            LocalMainActivity.getInstance().startActivity(intent);
                        } else {
                            loadUrl(mSuccessUrl);
                        }
                    }
                }
            });
        }
    }

    /**
     * Headers are prepared only for hosts other than ExternalWebPage and BSView. For those hosts
     * the map stays empty, and loadUrl uses the header-less overload anyway. The cast requires
     * mContext to be an Activity, or it throws ClassCastException.
     */
    private void initData(){
        //the New ExternalWebPage It will not set the header.
        if( (!((Activity)this.mContext instanceof ExternalWebPage)) && (!((Activity)this.mContext instanceof BSView)) ){
            mSkinMode = String.valueOf(AppSettings.getSkinMode());
            mExtraHeaderMap.put(EXTRA_HEADER_KEY, mSkinMode);
            mExtraHeaderMap.put(CLIENT_VERSION,ErrorMessages.getVersionString());
        }
    }
    
    /**
     * Applies the same host exclusion to the custom user agent, then sets cache-first loading,
     * disables saved passwords and configures the scroll bars.
     */
    private void initView() {
        // init default settings
        WebSettings settings = getSettings();
        //the New ExternalWebPage It will not set the header.
        if( (!((Activity)this.mContext instanceof ExternalWebPage)) && (!((Activity)this.mContext instanceof BSView)) )
        {
            settings.setUserAgentString(ErrorMessages.getUserAgent());
        }
        // Cached copies are used whenever present, even if stale. goBack resets this same mode
        // before each history step.
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        settings.setSavePassword(false);
        requestFocus();
        setHorizontalScrollBarEnabled(false);
        setScrollbarFadingEnabled(true);
        setVerticalScrollBarEnabled(true);
        setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // setOverScrollMode exists from API 9, so older devices skip it.
        if (android.os.Build.VERSION.SDK_INT >= 9) {
            setOverScrollMode(View.OVER_SCROLL_NEVER);
        }
        // Disable the long press effect (copy/paste) of webview
        setOnLongClickListener(new  OnLongClickListener()
        { 
             // Returning true consumes the long press, so the WebView never starts text selection.
             public boolean onLongClick(View arg0)
             { 
                     return true; 
             } 
        });
    }
    
    @Override
    public void loadUrl(String url) {
        //the New ExternalWebPage It will not set the header.
        if( (!((Activity)this.mContext instanceof ExternalWebPage)) && (!((Activity)this.mContext instanceof BSView)) )
        {
            if (url != null && !url.equals("") && !url.startsWith("javascript:")) {
                url = updateURLWithToken(url);
            }
            if (!url.equalsIgnoreCase("") && !url.startsWith("javascript:")) {
                url = updateURLWithCm(url);
            }
        }
        
        // Running the go-back script starts the go-back timeout
        String jsRelevantUrl = "javascript:" + getJavaScript("c2b_pressGoBack.js");
        if(url.contains(jsRelevantUrl)) {
            // goBack(HashMap) cancels this timer when the page reports back. Otherwise message 0
            // is handled after 500 ms.
            mGoBackTimeoutHandler.sendEmptyMessageDelayed(0, GO_BACK_TIMEOUT);
        }
        Logger.info(TAG, "url with token is loaded");
        
        // The header-map overload is used only above SDK 8; at or below it the extra headers are
        // not sent.
        if (android.os.Build.VERSION.SDK_INT > 8) {
            //the New ExternalWebPage It will not set the header.
            if( (!((Activity)this.mContext instanceof ExternalWebPage)) && (!((Activity)this.mContext instanceof BSView)) ){
                super.loadUrl(url, mExtraHeaderMap);
            }else{
                super.loadUrl(url);
            }
        } else {
            super.loadUrl(url);
        }    
    }
    
    /**
     * 携带token参数进行url拼接
     * 
     * @param url
     * @return
     */
    private String updateURLWithToken(String url){
        // Does nothing when no token is set. An existing tokenid= value is swapped in place; 8 is
        // the length of "tokenid=". For example, with token new, a?tokenid=old&b=2 becomes
        // a?tokenid=new&b=2. A value equal to the token ignoring case is left as it is.
        if (ErrorMessages.getToken() != null && !ErrorMessages.getToken().equalsIgnoreCase("")){
            String tokenFlag = "tokenid=";
            String newToken = ErrorMessages.getToken();
            if (url.contains(tokenFlag)) {
                int startPos = url.indexOf(tokenFlag);
                int endPos = url.indexOf("&", startPos);
                String oldToken = "";
                if (endPos == -1) {
                    oldToken = url.substring(startPos + 8);
                } else {
                    oldToken = url.substring(startPos + 8, endPos);
                }
                if (!oldToken.equalsIgnoreCase(newToken)) {
                    url = url.substring(0, startPos + 8) + newToken + url.substring(startPos + 8 + oldToken.length());
                }
            } else {
                if (!url.contains("?")) {
                    url += "?";
                } else if (!url.endsWith("?")) {
                    url += "&";
                }
                url += tokenFlag + newToken;
            }
        }
        return url;
    }

    /**
     * 携带cm参数进行url拼接
     * 
     * @param url
     * @return
     */
    private String updateURLWithCm(String url){
        // Same rewrite as updateURLWithToken, applied to the cm parameter using
        // ChannelConfig.getChannelId(); 3 is the length of "cm=". indexOfParam keeps a key that
        // merely ends in cm= from being taken for it. With channel 9, p?xcm=1 becomes
        // p?xcm=1&cm=9, and p?cm=1&y=2 becomes p?cm=9&y=2.
        if (ChannelConfig.getChannelId() != null && !ChannelConfig.getChannelId().equalsIgnoreCase("")){
            String cmFlag = "cm=";
            int startPos = indexOfParam(url, cmFlag);
            if (startPos != -1) {
                int endPos = url.indexOf("&", startPos);
                String oldCm = "";
                if (endPos == -1) {
                    oldCm = url.substring(startPos + 3);
                } else {
                    oldCm = url.substring(startPos + 3, endPos);
                }
                if (!oldCm.equalsIgnoreCase(ChannelConfig.getChannelId())) {
                    url = url.substring(0, startPos + 3) + ChannelConfig.getChannelId() + url.substring(startPos + 3 + oldCm.length());
                }
            } else {
                if (!url.contains("?")) {
                    url += "?";
                } else if (!url.endsWith("?")) {
                    url += "&";
                }
                url += cmFlag + ChannelConfig.getChannelId();
            }
        }
        return url;
    }

    /**
     * Returns the index of flag only where it starts a query parameter, that is right after '?' or
     * '&', and scans forward past other hits. Returns -1 when there is none. A hit at index 0 is
     * returned as it is, because it has no preceding character to check.
     */
    private static int indexOfParam(String url, String flag) {
        int pos = url.indexOf(flag);
        while (pos > 0 && url.charAt(pos - 1) != '?' && url.charAt(pos - 1) != '&') {
            pos = url.indexOf(flag, pos + 1);
        }
        return pos;
    }

    /**
     * 携带_ma_tk_参数进行url拼接
     * 
     * @param url
     * @return
     */
    private String updateURLWithMATKToken(String url){
        // Only appends: when _ma_tk_= is already present the URL is returned unchanged whatever
        // its value. Nothing is added unless a channel id is set.
        if (ChannelConfig.getChannelId() != null && !ChannelConfig.getChannelId().equalsIgnoreCase("") && !url.contains("_ma_tk_=")) {
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?")) {
                url += "&";
            }
            MaTokenManager.getInstance();
            url += "_ma_tk_=" + MaTokenManager.getToken();
        }
        return url;
    }

    /**
     * Empty hook reached through mWebOperationHandler for the viewRefresh action. Because it is
     * protected, a subclass can override it.
     */
    protected void refreshView() {
        
    }

    /**
     * Whether the context is the named screen; screens of the readers are named rather than
     * imported, so that the web pages build without them.
     */
    static boolean isScreen(Context context, String className) {
        // Walks the class and all its superclasses comparing full class names, so a subclass of
        // the named screen also matches.
        for (Class c = context.getClass(); c != null; c = c.getSuperclass()) {
            if (c.getName().equals(className)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Inside either paper reader screen, the activity is finished outright rather than stepping
     * back in web history. Elsewhere it steps back when history exists. With no history it
     * finishes the activity, unless that activity is a SuperAbstractActivity, which stays open.
     */
    final void goBackHistory() {
        if (isScreen(mContext, "com.obletec.bplusc.reader.paper.MnPaperReader")
                || isScreen(mContext, "com.obletec.bplusc.reader.paper.MnPaperRichReader")) {
            ((Activity) mContext).finish();
        } else {
            if (canGoBack()) {
                goBack();
            } else {
                if (!(((Activity)mContext) instanceof SuperAbstractActivity)) {
                    ((Activity) mContext).finish();
                } 
            }
        }
    }

    @Override
    public void reload() {
        super.reload();
    }

    @Override
    public void goBack() {
        // Resets cache mode to cache-first before stepping back, so the earlier page can be
        // restored from cache.
        WebSettings settings = this.getSettings();
        settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        super.goBack();
    }
    
    /**
     * Reads the whole asset into a String in the platform default charset, sizing the buffer from
     * available(). Returns an empty string if the asset can't be opened or read.
     */
    public String getJavaScript(String filename) {
        Logger.info(TAG, "JSWebView.getJavaScript(), file: " + filename);
        AssetManager am = this.mContext.getAssets();
        String javascript = "";  
        try {   
            // 利用AssetManager类的实例，调用其open方法打开指定的文件
            InputStream inStream = am.open(filename);
            // 得到输入流的个数
            int length = inStream.available();
            byte[] buffer = new byte[length];
            // 将某文件从输入流里读出来，放到某个缓存数组中
            inStream.read(buffer);
            javascript = new String(buffer);
            // 关闭输入流
            inStream.close();                          
        } catch (IOException e) {
            e.printStackTrace();
        }catch (Throwable t) {
            
        }   
        
        return javascript;
    }
    
    /**
     * Prunes the WebView cache directory only when its total size reaches MAX_CACHE_SIZE. Below
     * that, or when the directory is missing, it does nothing. Deletion keeps files that
     * ErrorMessages.getFileType types as CSS or JS, and it never removes directories.
     */
    public static void clearHTTPCache() {
        File cacheDir = CacheManager.getCacheFileBaseDir();
        //删除webview 缓存目录
        if(cacheDir != null && cacheDir.exists() && cacheDir.isDirectory()){
            long size = dirSize(cacheDir);
            if ((Long.valueOf(size)) >= MAX_CACHE_SIZE) {
                Logger.info(TAG, "JSWebView.clearHTTPCache(), cache size > 50M, clearing...");
                deleteFile(cacheDir);
            }
        } 
    }
    
    /**
     * Sums file lengths in bytes, recursing into subdirectories; directories themselves add
     * nothing.
     */
    private static long dirSize(File dir) {
        long result = 0;
        File[] fileList = dir.listFiles();
        for (int i = 0; i < fileList.length; i++) {
            // Recursive call if it's a directory
            if (fileList[i].isDirectory()) {
                result += dirSize(fileList[i]);
            } else {
                // Sum the file size in bytes
                result += fileList[i].length();
            }
        }
        return result;
    }
    
    /**
     * Recurses depth-first and deletes only plain files, so every directory, including file
     * itself, remains. The boolean result of delete is not checked.
     */
    private static void deleteFile(File file){
        File[] fileList = file.listFiles();
        for(File f : fileList){
            if(f.isDirectory()){
                deleteFile(f);
            } else {
                String typeExtName = ErrorMessages.getFileType(f.getPath());
                if(!"CSS".equals(typeExtName) && !"JS".equals(typeExtName)){
                    f.delete();
                }
            } 
        }
    }
    
    public String getSuccessUrl()
    {
        return mSuccessUrl;
    }
    
    public String getmUpdateCount() {
        return mUpdateCount;
    }
    
    public void setmUpdateCount(String updateCount) {
        this.mUpdateCount = updateCount;
    }
    
    public void clearCookies(Context context) {
        // Removes every cookie held by the process-wide CookieManager, not only the cookies of
        // this view.
        final CookieManager cookieManager = CookieManager.getInstance(); 
        cookieManager.removeAllCookie();
    }
    
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // While a popup from notifyPopup is showing, a touch only dismisses it and is reported as
        // handled, so the page never sees that event. Later touches reach the WebView as usual.
        boolean dispatched = false;
        //make popup disappears when being touched.
        if(mPopupWindow != null && mPopupWindow.isShowing()){
            mPopupWindow.dismiss();
            dispatched = true;
        }else{
            dispatched = super.dispatchTouchEvent(ev);    
        }
        
        return dispatched;
    }

    /**
     * @param callbackInfo
     */
    private void startSimplePage(HashMap callbackInfo) {
        // Needs a non-empty URL; otherwise nothing starts. isShare becomes true only for the
        // exact, case-sensitive string "true". Each optional field is copied into its extra only
        // when it is non-empty.
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            String url = (String) callbackInfo.get("URL");
            String isShare = (String) callbackInfo.get("isShare");
            Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.web.SimpleWebPage");
            intent.putExtra("URL", url);
            intent.putExtra("isShare", "true".equals(isShare));

            if ((callbackInfo.get("shareUrl") != null) && (((String)callbackInfo.get("shareUrl")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_SHARE_URL", (String) callbackInfo.get("shareUrl"));
            }
            if ((callbackInfo.get("picUrl") != null) && (((String)callbackInfo.get("picUrl")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_PIC_URL", (String) callbackInfo.get("picUrl"));
            }
            if ((callbackInfo.get("sr") != null) && (((String)callbackInfo.get("sr")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_SR", (String) callbackInfo.get("sr"));
            }
            if ((callbackInfo.get("ids") != null) && (((String)callbackInfo.get("ids")).length() > 0)) {
                intent.putExtra("SET_COMMENT_IDS", (String) callbackInfo.get("ids"));
            }
            // close the activity automatically
            if((callbackInfo.get("closeSelf") != null) && (((String)callbackInfo.get("closeSelf")).length() > 0)) {
                intent.putExtra("SIMPLE_PAGE_CLOSE_TAG", (String) callbackInfo.get("closeSelf"));
            }
            this.mContext.startActivity(intent);
        }
    }

    /**
     * @param callbackInfo
     */
    private void startVideoPlayer(HashMap callbackInfo) {
        ErrorMessages.playVideo(mContext, callbackInfo);
    }
    
    /**
     * @param callbackInfo
     */
    private void startPicReader(HashMap callbackInfo) {
        // A true isLocal opens the local image group named by source; Boolean.parseBoolean accepts
        // "true" in any case. Otherwise a non-empty URL is passed. The activity starts even when
        // neither applies, with no extras.
        String url = (String) callbackInfo.get("URL"); 
        String isLocal = (String) callbackInfo.get("isLocal");
        String source = (String) callbackInfo.get("source");
        Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.paper.pic.MnPaperPicture");
        if (isLocal != null && !"null".equals(isLocal) && Boolean.parseBoolean(isLocal)) {
            intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", Boolean.parseBoolean(isLocal));
            intent.putExtra("IMAGE_GROUP", source);
        } else if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            intent.putExtra("URL", url);
        }
        this.mContext.startActivity(intent);
    }

    /**
     * @param callbackInfo
     */
    private void startCommonReader(HashMap callbackInfo) {
        // Nothing happens without a contentID. Only content type 5 opens ListeningBookActivity; a
        // missing, empty or other contentType shows the listening_book_not_valid toast and returns
        // before anything starts. contentType and offset go through Integer.parseInt, so
        // non-numeric text throws NumberFormatException.
        if ((callbackInfo.get("contentID") != null) && (((String)callbackInfo.get("contentID")).length() > 0)) {
            String contentID = (String)callbackInfo.get("contentID");
            Intent intent = null;
            if ((callbackInfo.get("contentType") != null) &&(((String)callbackInfo.get("contentType")).length() > 0)) {
                int contentType = Integer.parseInt((String)callbackInfo.get("contentType"));
                if (contentType != 5) {
                    Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
                    return;
                }
                intent = new Intent(this.mContext, ListeningBookActivity.class);
            } else {
                Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
                return;
            }
            intent.putExtra("CONTENT_ID_TAG", contentID);
            if ((callbackInfo.get("chapterID") != null) &&(((String)callbackInfo.get("chapterID")).length() > 0))
            {
                intent.putExtra("CHAPTER_ID_TAG", (String)callbackInfo.get("chapterID"));
            }
            if ((callbackInfo.get("offset") != null) &&(((String)callbackInfo.get("offset")).length() > 0))
            {
            	// offset arrives as text and is sent as an int chapter number, so "12" becomes 12.
            	int chapterNum = Integer.parseInt((String)callbackInfo.get("offset"));
                intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
            }
            if ((callbackInfo.get("contentName") != null) &&(((String)callbackInfo.get("contentName")).length() > 0))
            {
                intent.putExtra("BOOKNAME_TAG", (String)callbackInfo.get("contentName"));
            }
            // A logo URL containing "null" anywhere is dropped.
            if ((callbackInfo.get("bigLogo") != null) &&(((String)callbackInfo.get("bigLogo")).length() > 0) && !((String)callbackInfo.get("bigLogo")).contains("null"))
            {
                intent.putExtra("BIG_LOGO_TAG", (String)callbackInfo.get("bigLogo"));
            }
            this.mContext.startActivity(intent);
        }
    }

    /**
     * @param callbackInfo
     */
    private void startMagazineReader(HashMap callbackInfo) {
        // Opens the magazine reader by class name for a non-empty contentID. offset is copied as
        // an int, and the name and logo are copied only when present.
        if ((callbackInfo.get("contentID") != null) && (((String)callbackInfo.get("contentID")).length() > 0)) {
            String contentID = (String)callbackInfo.get("contentID");
            Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.mag.MagazineReader");
            intent.putExtra("CONTENT_ID_TAG", contentID);
            if ((callbackInfo.get("offset") != null) &&(((String)callbackInfo.get("offset")).length() > 0))
            {
                int chapterNum = Integer.parseInt((String)callbackInfo.get("offset"));
                intent.putExtra("CHAPTER_NUM_TAG", chapterNum);
            }
            if ((callbackInfo.get("contentName") != null) &&(((String)callbackInfo.get("contentName")).length() > 0))
            {
                intent.putExtra("BOOKNAME_TAG", (String)callbackInfo.get("contentName"));
            }
            if ((callbackInfo.get("bigLogo") != null) &&(((String)callbackInfo.get("bigLogo")).length() > 0))
            {
                intent.putExtra("BIG_LOGO_TAG", (String)callbackInfo.get("bigLogo"));
            }
            this.mContext.startActivity(intent);
        }
    }

    private void jumpCatalog(HashMap callbackInfo) {
    }
    
    /**
     * startChapterList -  start Chapter list activity.
     * 
     * @param callbackInfo
     */
    private void startChapterList(HashMap callbackInfo) {
    	// Checks the type first: unless contentType parses to 5, the toast is shown whatever
    	// contentID holds. With type 5 and a non-empty contentID, each non-empty field is copied,
    	// so contentID and contentType are always present in the intent.
    	if (callbackInfo.get("contentType") == null || ((String)callbackInfo.get("contentType")).length() == 0
    			|| 5 != Integer.parseInt((String)callbackInfo.get("contentType"))) {
    		Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
    	} else if ((callbackInfo.get("contentID") != null) && (((String)callbackInfo.get("contentID")).length() > 0)) {
        		Intent intent = new Intent(this.mContext, BookChapterList.class);
		        if ((callbackInfo.get("contentID") != null) && (((String)callbackInfo.get("contentID")).length() > 0))
		        {
		            intent.putExtra("CONTENT_ID_TAG", (String)callbackInfo.get("contentID"));
		        }
		        if ((callbackInfo.get("contentType") != null) && (((String)callbackInfo.get("contentType")).length() > 0))
		        {
		            intent.putExtra("CONTENT_TYPE_TAG", (String)callbackInfo.get("contentType"));
		        }
		        if ((callbackInfo.get("contentName") != null) && (((String)callbackInfo.get("contentName")).length() > 0))
		        {
		            intent.putExtra("BOOK_NAME_TAG", (String)callbackInfo.get("contentName"));
		        }
		        if ((callbackInfo.get("chargeMode") != null) && (((String)callbackInfo.get("chargeMode")).length() > 0))
		        {
		            intent.putExtra("CHARGE_MODE_TAG", (String)callbackInfo.get("chargeMode"));
		        }
		        if ((callbackInfo.get("bigLogo") != null) && (((String)callbackInfo.get("bigLogo")).length() > 0))
		        {
		            intent.putExtra("BIG_LOGO_TAG", (String)callbackInfo.get("bigLogo"));
		        }
		        if ((callbackInfo.get("authorName") != null) && (((String)callbackInfo.get("authorName")).length() > 0))
		        {
		            intent.putExtra("authorName", (String)callbackInfo.get("authorName"));
		        }
		        if ((callbackInfo.get("speakerName") != null) && (((String)callbackInfo.get("speakerName")).length() > 0))
		        {
		            intent.putExtra("speakerName", (String)callbackInfo.get("speakerName"));
		        }
		        if ((callbackInfo.get("description") != null) && (((String)callbackInfo.get("description")).length() > 0))
		        {
		            intent.putExtra("description", (String)callbackInfo.get("description"));
		        }
		        this.mContext.startActivity(intent);
        	}
    }

    /**
     * @param callbackInfo
     */
    private void startPaperCoverAndCatalogue(HashMap callbackInfo) {
        String url = null;
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            url = (String)callbackInfo.get("URL");
            Intent intent;
            intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.paper.MnPaperRichReader");
            // REORDER_TO_FRONT brings an existing instance of the reader to the front instead of
            // stacking a second one, and delivers this intent with the new URL to it.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("URL", url);
            this.mContext.startActivity(intent);
        }
    }

    /**
     * startNewsReader
     * 
     * @param callbackInfo
     */
    private void startNewsReader(HashMap callbackInfo) {
        String url = null;
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            url = (String)callbackInfo.get("URL");
            Intent intent;
            intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.paper.MnPaperReader");
            // Same reorder behaviour as startPaperCoverAndCatalogue. The share and comment extras
            // use the same keys as startSimplePage.
            intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
            intent.putExtra("URL", url);
            
            if ((callbackInfo.get("shareUrl") != null) && (((String)callbackInfo.get("shareUrl")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_SHARE_URL", (String)callbackInfo.get("shareUrl"));
            }
            if ((callbackInfo.get("picUrl") != null) && (((String)callbackInfo.get("picUrl")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_PIC_URL", (String)callbackInfo.get("picUrl"));
            }
            if ((callbackInfo.get("sr") != null) && (((String)callbackInfo.get("sr")).length() > 0)) {
                intent.putExtra("SHARE_CONTENT_SR", (String)callbackInfo.get("sr"));
            }
            if ((callbackInfo.get("ids") != null) && (((String)callbackInfo.get("ids")).length() > 0)) {
                intent.putExtra("SET_COMMENT_IDS", (String)callbackInfo.get("ids"));
            }
            this.mContext.startActivity(intent);
        }
    }

    /**
     * startExPage
     * 
     * @param callbackInfo
     */
    private void startExPage(HashMap callbackInfo) {
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            String url = (String)callbackInfo.get("URL");
            Intent intent = new Intent(this.mContext, ExternalWebPage.class);
            intent.putExtra("LOADING_URL_TAG", url);
            // From a CommonWebPage the external page is started for a result with request code 2,
            // so that host is told when it finishes. From other hosts it is a plain start.
            if (mContext instanceof CommonWebPage) {
                ((Activity)mContext).startActivityForResult(intent, 2);
            } else {
                this.mContext.startActivity(intent);
            }
        }
    }
    
    /**
     * startIEForDownload: start android system's IE browser to download.
     * @param callbackInfo
     */
    private void startIEForDownload(HashMap callbackInfo) {
        String url = "";
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            url = (String)callbackInfo.get("URL");
            // ACTION_VIEW on the parsed URI lets the system pick an app that handles it. No URL,
            // or an empty one, starts nothing.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            this.mContext.startActivity(intent);
        }
    }
    
    private void closePage() {
        // A SuperAbstractActivity host is left open; any other host activity is finished.
        if ((((Activity)this.mContext) instanceof SuperAbstractActivity)) {
            
        } else {
            ((Activity) this.mContext).finish();
        }
    }

    private void startSetSecurity() {
        Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.recentlyread.MySpaceSetSecurityQuestionActivity");
        this.mContext.startActivity(intent);
    }
    
    
    private void startShakepage(HashMap callbackInfo) {
        // count and URL are copied only when they are non-empty; the shake screen is started in
        // either case.
        Intent intent = new Intent().setClassName(this.mContext, "com.example.shake.LocalYaoActivity");
        if((callbackInfo.get("count") != null) && (((String)callbackInfo.get("count")).length() > 0)) {
            String count = (String) callbackInfo.get("count");
            intent.putExtra("count", count);
        }
        if((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            String url = (String) callbackInfo.get("URL");
            intent.putExtra("URL", url);
        }
        this.mContext.startActivity(intent);
    }

    /**
     * 用户登出，到登录页面
     */
    private void startLoginPage() {
        // Calls LoginHelper.login with no callback, so nothing is loaded after the login finishes.
        LoginHelper.prepare();
        LoginHelper.login(mContext, null);
    }

    private void startChangePassword() {
        Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.recentlyread.WlanModifyPassword");
        this.mContext.startActivity(intent);        
    }

    /**
     * startUserNotes
     */
    private void startUserNotes() {
        Intent intent = new Intent().setClassName(this.mContext, "com.obletec.bplusc.reader.recentlyread.NoteBookActivity");
        this.mContext.startActivity(intent);        
    }

    /**
     * startBindPaymentNumber: start binding service-pay number activity.
     */
    private void startBindPaymentNumber() {
        Intent intent = new Intent(this.mContext, BindPaymentNumber.class);
        intent.putExtra("CONTINUE_SHARE_TAG", "JSWebViewActivity");
        this.mContext.startActivity(intent);
    }


    /**
     * startUnbindPaymentNumber: start unbind service-pay number process.
     * 
     */
    private void sendUnBindPayRequest() {
        // The broadcast asking listeners to show a loading hint goes out before the request is
        // sent, so the hint can appear while the request runs.
        Intent intent = new Intent("PERSONAL_PAGE_BIND_BROADCAST_com.melderio.client");
        intent.putExtra("showLoadingHint", true);
        this.mContext.sendBroadcast(intent);
        
        UnbindPaymentRequest unbindPaymentRequest = new UnbindPaymentRequest(this.mContext);
        unbindPaymentRequest.send();
    }

    private void notifyConfirm(final HashMap callbackInfo) {
        // Builds a type 2 dialog titled with responseInfo. Missing button texts are passed to
        // ConfirmDialog as null. Only the positive button acts: it loads confirmAction through
        // this class's loadUrl, so a normal URL gets tokenid and cm added and a javascript: URL
        // runs as it is.
        final ConfirmDialog dialog = new ConfirmDialog(this.mContext, 2);
        if ((callbackInfo.get("responseInfo") != null) && (((String)callbackInfo.get("responseInfo")).length() > 0)) {
            dialog.setTitleText((String)callbackInfo.get("responseInfo"));
        }
        String button1Text = null;
        if ((callbackInfo.get("positiveText") != null) && (((String)callbackInfo.get("positiveText")).length() > 0)) {
            button1Text =  (String)callbackInfo.get("positiveText");
        }
        dialog.setPositiveButton(button1Text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if ((callbackInfo.get("confirmAction") != null) && (((String)callbackInfo.get("confirmAction")).length() > 0)) {
                    String url = (String) callbackInfo.get("confirmAction");
                    loadUrl(url);
                }
            }
        });
        String button2Text = null;
        if ((callbackInfo.get("nagativeText") != null) && (((String)callbackInfo.get("nagativeText")).length() > 0)) {
            button2Text = (String)callbackInfo.get("nagativeText");
        }
        // The negative button only dismisses the dialog.
        dialog.setNegativeButton(button2Text, new OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                
            }
        });
        dialog.show();
    }
    
    private void notifyAlert(final HashMap callbackInfo) {
        // The alert is shown only when buttonText is given, because show() is chained on
        // setPositiveButton. A closeSelf of "true" is handled separately and right away: the view
        // steps back in history, or finishes a non-SuperAbstractActivity host.
        final ConfirmDialog dialog = new ConfirmDialog(this.mContext, 1);
        if ((callbackInfo.get("responseInfo") != null) && (((String)callbackInfo.get("responseInfo")).length() > 0)) {
            dialog.setMessage((String)callbackInfo.get("responseInfo"));
        }
        if ((callbackInfo.get("buttonText") != null) && (((String)callbackInfo.get("buttonText")).length() > 0)) {
            dialog.setPositiveButton((String) callbackInfo.get("buttonText"), new OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            })
            .show();
        }
        if ((callbackInfo.get("closeSelf") != null) && (((String)callbackInfo.get("closeSelf")).length() > 0) && (((String)callbackInfo.get("closeSelf")).equalsIgnoreCase("true"))) {
            if (canGoBack()) {
                goBack();
            } else {
                if (!(((Activity)this.mContext) instanceof SuperAbstractActivity)) {
                    ((Activity)this.mContext).finish();
                } 
            }
        }
    }
    
    private void notifyResultToast(final HashMap callbackInfo) {
        // The toast is shown first, then the same closeSelf handling as notifyAlert. A toast stays
        // visible after the page goes back or its activity finishes.
        if ((callbackInfo.get("responseInfo") != null) && (((String)callbackInfo.get("responseInfo")).length() > 0)) {
            String responseInfo = (String)callbackInfo.get("responseInfo");
            Toast.makeText(this.mContext, responseInfo, Toast.LENGTH_SHORT).show();
        }
        if ((callbackInfo.get("closeSelf") != null) && (((String)callbackInfo.get("closeSelf")).length() > 0) && (((String)callbackInfo.get("closeSelf")).equalsIgnoreCase("true"))) {
            if (canGoBack()) {
                goBack();
            } else {
                if (!(((Activity)this.mContext) instanceof SuperAbstractActivity)) {
                    ((Activity)this.mContext).finish();
                } 
            }
        }
    }
    
    private void startContact(final HashMap callbackInfo) {
        // DONUT is SDK 4. The request code tells the host's result handling which picker answered.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.DONUT){
            Intent intent = new Intent(this.mContext, PickContactsNew.class);
            ((Activity) this.mContext).startActivityForResult(intent, REQUEST_CODE_SDK_FOUR); 
        } else {
            Intent intent = new Intent(this.mContext, PickContactsNew20.class);
            ((Activity) this.mContext).startActivityForResult(intent, REQUEST_CODE_SDK_OTHER);
        }
    }

    /**
     * Branches on the stored record for contentID. A finished download offers to read it again,
     * any other stored state sends the user to the download manager, and no record starts a new
     * download. On a mobile network other than Wi-Fi, the network dialog comes first unless
     * AppSettings reports the prompt suppressed.
     */
    private void downloadNewspaper(HashMap callbackInfo, Bundle downloadBundle) {
        DownloadData downloadData = getDownloadDataFromDB((String)callbackInfo.get("contentID"));
        if(downloadData != null){
            //check if the issue has been downloaded
            if(downloadData.status == DownloadState.DOWNLOAD_FINISH.ordinal()){
                repeatNotice(downloadData); // prompt the repeat download notice
            } else {
                // let the user jump to the Download Manager
                Intent activityIntent = new Intent(this.mContext, DMActivity.class);
                this.mContext.startActivity(activityIntent);
                
            }
        }else{
            // first check the status of network, if not on wlan env. check the setting and notify the user if needed
            NetworkChecker.getInstance(this.mContext);
            if (NetworkChecker.getNetworkType() != NetworkType.WIFI && NetworkChecker.getInstance(mContext).isMobileNetwork()) { 
                if(!AppSettings.isDownloadPromptSuppressed()){
                    networkNotice(downloadBundle);
                } else {
                    //start downloading specified newspaper.
                    DownloadContentController.getInstance(this.mContext).startDownload(downloadBundle);
                }
            }else{
                // no need to notify the user since is under wlan environment.
                DownloadContentController.getInstance(this.mContext).startDownload(downloadBundle); 
            }
        }
    }

    /**
     * Wraps the single item from DownloadContentController.buildContent in a one-element list
     * stored under "datas", alongside the download type, logo and content type. Content types 2
     * and 7 only get the not-valid toast; every other type starts the download.
     */
    private void startDownloadContent(HashMap callbackInfo, int downloadType) {
        // Bundle for download
        Bundle downloadBundle = new Bundle();
        // ArrayList<Hashmap> to construct download Content
        ArrayList<DownloadData> downloadContentsList = new ArrayList<DownloadData>();
        downloadContentsList.add(DownloadContentController.buildContent(callbackInfo, downloadType));
        downloadBundle.putSerializable("datas", downloadContentsList);
        downloadBundle.putInt("DownloadType", downloadType);
        downloadBundle.putString("imageUrl", (String) callbackInfo.get("bigLogo"));
        // contentType must be numeric text, or parseInt throws. The batchDownloadFascicle case in
        // onCallBack fills it with "1" before calling here.
        int contentType = Integer.parseInt((String)callbackInfo.get("contentType"));
        downloadBundle.putString("contentType", (String) callbackInfo.get("contentType"));
        switch (contentType) {
        case 2:
        case 7:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        default:
            // start downloading specified contents.
            DownloadContentController.getInstance(this.mContext).startDownload(downloadBundle);
            break;
        }
    }
    
    /**
     * Both buttons save the not-prompt choice when the box is ticked, but only the positive button
     * starts the download.
     */
    private void networkNotice(final Bundle downloadBundle) {
        final ConfirmDialog dialog = new ConfirmDialog(this.mContext, 2);
        dialog.setTitleText(mContext.getResources().getString(R.string.download_network_notice));

        LayoutInflater inflater = LayoutInflater.from(mContext);
        LinearLayout soLinear = (LinearLayout) inflater.inflate(R.layout.newspaper_download_network_not_prompt, null);
        final CheckBox dialogNoShow = (CheckBox) soLinear.findViewById(R.id.newspaper_download_not_prompt);
        LinearLayout checkBoxLayout = (LinearLayout) soLinear.findViewById(R.id.newspaper_download_not_prompt_layout);
        // Tapping anywhere on the row flips the box, not only a tap on the box itself.
        checkBoxLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (dialogNoShow.isChecked()) {
                    dialogNoShow.setChecked(false);
                } else {
                    dialogNoShow.setChecked(true);
                }
            }
        });
        dialog.setCustomView(soLinear);

        dialog.setPositiveButton(mContext.getResources().getString(R.string.button_download_continue), new OnClickListener() {
            public void onClick(View v) {
              //start downloading specified newspaper.
                DownloadContentController.getInstance(mContext).startDownload(downloadBundle);
                if (dialogNoShow.isChecked()) {
                    saveNotPrompt(true);
                }
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(mContext.getResources().getString(R.string.button_download_later), new OnClickListener() {
            public void onClick(View v) {
                if (dialogNoShow.isChecked()) {
                    saveNotPrompt(true);
                }
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    private void repeatNotice(final DownloadData downloadData) {
        // "Read now" opens the paper reader on the stored local file, using contentId, filePath
        // and contentName from the finished record.
        final ConfirmDialog dialog = new ConfirmDialog(this.mContext, 2);
        dialog.setTitleText(mContext.getResources().getString(R.string.download_repeat));

        dialog.setPositiveButton(mContext.getResources().getString(R.string.button_read_now), new OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent().setClassName(mContext, "com.obletec.bplusc.reader.paper.MnPaperReader");
                intent.putExtra("MN_PAPER_FROM_LOCAL_MEB", true);
                intent.putExtra("MN_PAPER_MEB_CONTENT_ID", downloadData.contentId);
                intent.putExtra("MN_PAPER_MEB_PATH", downloadData.filePath);
                intent.putExtra("MN_PAPER_MEB_PAPER_NAME", downloadData.contentName);
                mContext.startActivity(intent);
                dialog.dismiss();
            }
        });
        dialog.setNegativeButton(mContext.getResources().getString(R.string.button_no_thanks), new OnClickListener() {
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
    
    /**
     * Queries every download whose content_type is "7", with no sort order, then scans the list in
     * query order for an exact contentId match. Returns null when the list is null, empty or has
     * no match. Records of other content types are never found.
     */
    private DownloadData getDownloadDataFromDB(String contentId) {
        String downloadType = "7";
        String sortByDateFromNewToOld = null;
        final String selection = "download.content_type = ?";
        final String[] selectionArgs = new String[]{downloadType};
        List<DownloadData> downloadDatas = mDownloadDao.queryDownloads(selection,
                selectionArgs, sortByDateFromNewToOld, false);
        DownloadData downloadData = null;
        if(downloadDatas == null || downloadDatas.size() == 0){
            return null;
        }else{
            for(int i = 0 ; i < downloadDatas.size(); i ++){
                downloadData = downloadDatas.get(i);
                if(downloadData.contentId.equals(contentId)){
                    return downloadData;
                }
            }
            return null;
        }

    }
    
    /**
     * save() follows the setter so the choice persists.
     */
    final void saveNotPrompt(boolean isNoShow) {
        AppSettings.setNotPrompt(isNoShow);
        AppSettings.save();
    }
    
    /**
     * Returns null for a null URL or for one without ftl_title=. Otherwise it takes the text up to
     * the next '&' and URL-decodes it as UTF-8. So a?ftl_title=My%20Book&x=1 yields "My Book", and
     * a '+' also becomes a space.
     */
    public static String getTitleInUrl(String urlString){
        String title = null;
        if(urlString == null){
            return title;
        }
        
        int titleKey = urlString.indexOf(TITLE_TAG);
        int end = -1;
        if(titleKey != -1){
            end = urlString.indexOf("&", titleKey);
            if(end != -1){
                title = urlString.substring(titleKey + TITLE_TAG.length(), end);
            }else{
                title = urlString.substring(titleKey + TITLE_TAG.length());
            }
            try {
                title = URLDecoder.decode(title, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }
        
        return title;        
    }

    /**
     * Sets ftl_loginType= to the current LoginManager login type. An existing pair is replaced
     * through String.replace, which changes every identical occurrence; an absent pair is appended
     * after ? or &. With type 2, p?ftl_loginType=1&x=3 becomes p?ftl_loginType=2&x=3, and p
     * becomes p?ftl_loginType=2.
     */
    public static String updatePersonalPageUrl(String url) {
        int loginType = LoginManager.getInstance(ChannelConfig.getContext()).getLoginType();
        if (url.contains(JSWebView.LOGIN_TYPE_NAME)) {
            // 判断类型
            int startPos = url.indexOf(LOGIN_TYPE_NAME);
            int endPos = url.indexOf("&", startPos);
            String oldLoginName = "";
            if (endPos == -1) {
                oldLoginName = url.substring(startPos);
            } else {
                oldLoginName = url.substring(startPos, endPos);
            }
            
            if (!oldLoginName.equalsIgnoreCase(JSWebView.LOGIN_TYPE_NAME + loginType)) {
                url = url.replace(oldLoginName, JSWebView.LOGIN_TYPE_NAME + loginType);
            }
        
            
        
        } else {
            
            if (!url.contains("?")) {
                url += "?";
            } else if (!url.endsWith("?")) {
                url += "&";
            }
            url += JSWebView.LOGIN_TYPE_NAME + loginType;
        }
        return url;
    }

    /**
     * Central dispatch for page callbacks. Several actions only show the listening_book_not_valid
     * toast here, among them startContact, the reader launches, startPic, startShakepage and
     * startUserNotes. addContact and any unlisted action do nothing.
     */
    @Override
    public void onCallBack(Actions action, HashMap callbackInfo) {
        switch (action) {
        case authenticate:
            authenticate(callbackInfo);
            break;
        case addContact:
            break;
        case notifyResultToast:
            notifyResultToast(callbackInfo);
            break;
        case notifyPopup:
            notifyPopup(callbackInfo);
            break;
        case notifyAlert:
            notifyAlert(callbackInfo);
            break;
        case notifyConfirm:
            notifyConfirm(callbackInfo);
            break;
        case notifyFromPage:
            notifyFromPage(callbackInfo);
            break;
        case download:
            startDownloadContent(callbackInfo, 1);
            break;
        case setToken:
            setToken(callbackInfo);
            break;
        case goBack:
            // The page's answer to the go-back script; it cancels the timeout started in loadUrl.
            goBack(callbackInfo);
            break;
        case cityRefresh:
            refresh();
            break;
        case closePage:
            closePage();
            break;
        case startSimplePage:
            startSimplePage(callbackInfo);
            break;
        case startContact:
        case startNewsReader:
        case startVideoPlayer:
        case startPicReader:
        case startMagazineReader:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        case setPaperUpdateCount:
        case startPaperCoverAndCatalogue:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        case startPic:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        case startBindPaymentNumber:
            startBindPaymentNumber();
            break;
        case startUnbindPaymentNumber:
            sendUnBindPayRequest();
            break;
        case startExPage:
            startExPage(callbackInfo);
            break;
        case startCommonReader:
            startCommonReader(callbackInfo);
            break;
        case startChapterList:
            startChapterList(callbackInfo);
            break;
        case startSetSecurityQuestion:
            startSetSecurity();
            break;
        case startChangePassword:
            startChangePassword();
            break;
        case batchDownloadFascicle:
            // Overwrites any contentType with "1", so the parse in startDownloadContent always
            // succeeds and the batch is never refused as type 2 or 7. Download type 2 separates it
            // from the plain download case, which passes 1.
            callbackInfo.put("contentType", "1");
            startDownloadContent(callbackInfo, 2);
            break;
        case logout:
            startLoginPage();
            break;
            
        case startShakepage:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        case viewRefresh:
            // Posted rather than called, so refreshView runs later on the handler's thread.
            mWebOperationHandler.sendEmptyMessage(BPlusCWebView.Actions.viewRefresh.ordinal());
            break;
        case setMemberOnlyCover:
            setMemberOnlyCover(callbackInfo);
            break;
        case startUserNotes:
            Toast.makeText(mContext, mContext.getString(R.string.listening_book_not_valid), Toast.LENGTH_SHORT).show();
            break;
        case startIEForDownload:
            startIEForDownload(callbackInfo);
            break;
        case continueTasksAfterCharge:
            continueTasksAfterCharge();
            break;
        default:
            break;
        }
    }

    private void startPic(HashMap callbackInfo) {
    }
    
    private void continueTasksAfterCharge() {
        // Forwards only when setJsObserver has supplied an observer; otherwise the call is
        // dropped.
        if (null != mJsObserver) {
            mJsObserver.contibueTasksAfterCharge();
        }
    }

    /**
     * @param callbackInfo
     */
    private void setMemberOnlyCover(HashMap callbackInfo) {
        // Broadcasts the cover image URL with the member-zone update action. Nothing is broadcast
        // without a URL.
        String url = null;
        if ((callbackInfo.get("URL") != null) && (((String)callbackInfo.get("URL")).length() > 0)) {
            url = (String)callbackInfo.get("URL");
            Intent intent = new Intent("action_memberZoneImage_update_com.melderio.client");
            intent.putExtra("URL", url);
            mContext.sendBroadcast(intent);
        }
    }
    
    /**
     * setToken: a new token string return from the server should replace the old one.
     * 
     * @param callbackInfo
     */
    private void setToken(HashMap callbackInfo) {
        // A missing or empty token leaves the stored one in place. A new value is used by the next
        // loadUrl, which replaces tokenid in the URL.
        if ((callbackInfo.get("token") != null) && (((String)callbackInfo.get("token")).length() > 0)) {
            ErrorMessages.setToken((String)callbackInfo.get("token"));
        }
    }

    private void goBack(HashMap callbackInfo) {
        // Removing message 0 stops the timeout check started in loadUrl, because the page
        // answered. Only close equal to "true" posts the history step; any other value just
        // cancels the timer.
        mGoBackTimeoutHandler.removeMessages(0);
        if ("true".equals(callbackInfo.get("close"))) {
            mWebOperationHandler.sendEmptyMessage(BPlusCWebView.Actions.goBack.ordinal());
        }
    }
    
    private void notifyFromPage(HashMap callbackInfo) {
        // Only touchstart and touchend matter, compared ignoring case. Other gestures and a
        // missing one are ignored.
        String gesture = (String)callbackInfo.get("gesture");
        if (null != gesture) {
            if(gesture.equalsIgnoreCase("touchstart")) {
          //关闭LocalMainActivity拦截的onTouch事件
          mContext.sendBroadcast(new Intent("MAIN_SCREEN_ABANDON_INTERCEPT_ACTION_com.melderio.client"));
            } else if(gesture.equalsIgnoreCase("touchend")) {
            //开启LocalMainActivity拦截的onTouch事件
            mContext.sendBroadcast(new Intent("MAIN_SCREEN_RECOVER_INTERCEPT_ACTION_com.melderio.client"));
            }
        }
    }

    /**
     * Shows responseInfo, or empty text, in a non-focusable 300 by 200 pixel popup centered on
     * this view. The popup is kept in mPopupWindow so that dispatchTouchEvent dismisses it on the
     * next touch.
     */
    private void notifyPopup(HashMap callbackInfo) {
        String msg = "";
        if((callbackInfo.get("responseInfo") != null) && (((String)callbackInfo.get("responseInfo")).length() > 0)) {
            msg = (String) callbackInfo.get("responseInfo");
        }
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        View popView = inflater.inflate(R.layout.newspaper_popup_layout, null);
        TextView contentTV = (TextView) popView.findViewById(R.id.pop_content);
        contentTV.setText(msg);
        mPopupWindow = new PopupWindow(popView, 300, 200, false);
        mPopupWindow.showAtLocation(JSWebView.this, Gravity.CENTER, 0, 0);
        mPopupWindow.setOutsideTouchable(true);
        // close the activity automatically
        if((callbackInfo.get("closeSelf") != null) && (((String)callbackInfo.get("closeSelf")).length() > 0) && (((String)callbackInfo.get("closeSelf")).equalsIgnoreCase("true"))) {
            if (canGoBack()) {
                goBack();
            } else {
                if (!(((Activity)this.mContext) instanceof SuperAbstractActivity)) {
                    ((Activity)this.mContext).finish();
                } 
            }
        }
    }
    
    /**
     * Stores updateCount only when it is non-empty, keeping the earlier value otherwise.
     */
    private void setPaperUpdateCount(HashMap callbackInfo) {
        if ((callbackInfo.get("updateCount") != null) && (((String)callbackInfo.get("updateCount")).length() > 0)) {
            setmUpdateCount((String)callbackInfo.get("updateCount"));
        }
    }
    
    private void refresh() {
        
        // Sent for the cityRefresh action; the view itself does not reload.
        Intent intent = new Intent("CHANGE_CITY_REFRESH_ACTION_com.melderio.client");
        mContext.sendBroadcast(intent);
        
    }
    
    /**
     * Only addContact is handled. The contacts become a JSON string passed, together with the
     * current token, to the page's addContact function.
     */
    public void submitToServer(Actions action, ArrayList params) {
        switch (action) {
        //add contact
        case addContact:
            String str = generateContact(params);
            // escape the JSON so it stays inside the single-quoted JavaScript string
            str = str.replace("\\", "\\\\").replace("'", "\\'");
            loadUrl("javascript:addContact('" + ErrorMessages.getToken() + "','" + str
                    + "')");
            break;
        default:
            break;
        }
    }
    
    /**
     * Reads the list as alternating name and phone entries and emits one object per pair at each
     * odd index. So [A, 111, B, 222] gives two objects, name A with phoneNumber 111 and name B
     * with phoneNumber 222. A trailing name without a phone is dropped, and a JSON error yields an
     * empty string.
     */
    private String generateContact(ArrayList contactsInfo) {
        String result = "";
        
        try {
            JSONArray array = new JSONArray();
            for (int i = 0; i < contactsInfo.size(); i++) {
                if (i % 2 != 0) {
                    JSONObject object = new JSONObject();
                    object.put("name", contactsInfo.get(i - 1));
                    object.put("phoneNumber", contactsInfo.get(i));
                    array.put(object);
                }
            }
            Logger.info(TAG, "contact" + array.toString());
            return array.toString();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        return result;
    }

    @Override
    public void updateUIResource() {
        // Clears the cache, including disk files, so cache-first loading cannot reuse pages
        // fetched under the old mode. Then it stores the new skin mode in the header map for later
        // loads and tells the current page through its changeMode function.
        this.clearCache(true);
        mSkinMode = String.valueOf(AppSettings.getSkinMode());
        mExtraHeaderMap.put(EXTRA_HEADER_KEY, mSkinMode);
        loadUrl("javascript:changeMode('" + ErrorMessages.getToken() + "','" + mSkinMode + "')");
    }
    
    /**
     * 负责来自JS的回访
     * @param jsObserver
     */
    public void setJsObserver(JsObserver jsObserver) {
        // The observer must be set before continueTasksAfterCharge can forward anything.
        mJsObserver = jsObserver;
    }
    
    private JsObserver mJsObserver;
}
