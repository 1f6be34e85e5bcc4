/*
 * Drives the download of books, chapters and fascicles chosen in the app, through one shared
 * controller instance. startDownload checks the network, the storage space and the request bundle,
 * then asks the server where to fetch the items (ChapterTask, ContentInfoTask, or a generalization
 * DownloadPluginTask). It also queues the cover image. Every server reply comes back on the
 * controller's handler, and DownloadHandlerCallback routes it. "0" starts one DownloadPluginTask
 * per DownloadInfo, "2016" leads to a purchase through BuyPresenter or the ChapterProductInfo
 * page, "9009" leads to a login, and other codes lead to an error dialog or a toast. The login
 * callback, a successful purchase and the error dialog's retry all re-enter through retry, which
 * rebuilds the request from the datas and dataType kept by the last startDownload; callers that
 * gave an outHandler get a what=20 message with the outcome.
 */
package com.obletec.bplusc.httpservice.service;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Toast;

import com.obletec.bplusc.bookshelf.LocalMainActivity;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.download.DownloadThread;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.net.TokenManager;
import com.obletec.bplusc.layout.ErrorDialog;
import com.obletec.bplusc.login.LoginCallback;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.login.LoginSession;
import com.obletec.bplusc.presenter.BuyPresenter;
import com.obletec.bplusc.presenter.ChapterTask;
import com.obletec.bplusc.presenter.ContentInfoTask;
import com.obletec.bplusc.presenter.DownloadPluginTask;
import com.obletec.bplusc.presenter.model.ChapterProductInfoData;
import com.obletec.bplusc.presenter.parser.ResponseValues;
import com.obletec.bplusc.presenter.response.ResponseNode;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.login.LoginHelper;
import com.obletec.bplusc.login.ResendRequestListener;
import com.obletec.bplusc.reader.ChapterProductInfo;
import com.obletec.bplusc.reader.ui.ConfirmDialog;
import com.obletec.bplusc.util.ErrorMessages;
import com.obletec.bplusc.util.SdCardUtil;
import com.obletec.bplusc.util.UrlChecker;
import com.obletec.bplusc.view.LoadingDialog;
import com.melderio.client.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class DownloadContentController {

    /**
     * Static flag read by startFascicleDownload to choose between the "downloading" and the
     * "already downloaded" toast; the handler sets it to true on any DownloadPluginTask reply.
     */
    private static boolean isDownloading = false;
    /**
     * Static context used for every toast, dialog, task and database made here; each non-null
     * context passed to getInstance replaces it.
     */
    static Context appContext;
    /**
     * Rebuilt by each queueChapters with the chapter ids not yet downloading; startDownloads
     * accepts a chapter reply only when its id is in this list, and the buy page gets it as
     * "_chapters".
     */
    ArrayList chapterIds = null;
    /**
     * The items from the "datas" extra of the last startDownload; retry, queueChapters and
     * startDownloads all read it, so it must be set before any reply arrives.
     */
    private ArrayList datas;
    String bookId = null;
    String chapterId;
    int counter;
    DownloadPluginTask fascicleTask;
    private DownloadPluginTask imageTask; 
    private ContentInfoTask contentInfoTask;
    static boolean loaded = false;
    LoadingDialog progressDialog;
    ConfirmDialog confirmDialog;
    /**
     * The item being handled: startDownload resets it to an empty DownloadData, the request
     * methods set it to the first item of datas, and startFascicleDownload sets it to the data it
     * is given.
     */
    DownloadData currentContent;
    public static DownloadContentController instance;
    int retryCount;
    int pendingCount;
    int alreadyDownloadingCount;
    /**
     * Shared by requestGeneralization and requestContentInfo, which clear and refill it rather
     * than make a new bundle for each request.
     */
    Bundle requestBundle;
    private Bundle imageBundle;

    DownloadDatabase database;
    boolean resumeSupported;
    /**
     * Stays -1 until startDownload reads "DownloadType"; retry sends requestContentInfo only for
     * 2, and startDownloads copies it into each started item's type.
     */
    int dataType = -1;

    private final boolean enabled = true;
    /**
     * Given to LoginHelper on a "9009" reply, so a finished login calls retry.
     */
    public LoginCallback loginListener = new DownloadLoginCallback(this);
    BuyPresenter verifyTask;
    String contentId;
    /**
     * Passed unchanged to the buy page as PAGE_ID_TAG; blockId below goes there as BLOCK_ID_TAG.
     */
    String pageId = "-99";
    String blockId = "-1";
    String userType;
    String simsi;
    String stoken;
    int count;
    String catalogId;
    /**
     * Read from "is_have_ordered" (default true); when false, a "2016" reply subscribes at once
     * through requestSubscribe instead of opening the buy page.
     */
    boolean isHaveOrdered = true;
    String contentType;
    String fascicleId;
    String productId;
    String productInfoId;
    int mode;

    /**
     * Set only by startDownloadWithHandler; when non-null, it receives the what=20 result from
     * startDownloads or from a failed reply.
     */
    Handler outHandler;

    private Handler.Callback handlerCallback = new DownloadHandlerCallback(this);

    /**
     * Built with the routing callback below. Handler(Callback) binds to the looper of the thread
     * that builds the controller, the thread of the first getInstance call.
     */
    Handler handler = new Handler(handlerCallback);
    
    public static void prepare() {
      
    }

    /**
     * Turns one server result map into a DownloadData, or returns null when type is neither 1 nor
     * 2. Type 1 takes contentType from the map, and keeps the chapter id and name only when it
     * parses to 2 or 5; type 2 forces "1". chargeMode is parsed before anything else, so a missing
     * or non-numeric value throws NumberFormatException.
     */
    public static DownloadData buildContent(HashMap map, int type) {
        String contentType;
        String contentId = (String) map.get("contentID");
        String author = (String) map.get("authorName");
        String catalogId = (String) map.get("catalogId");
        String contentName = (String) map.get("contentName");
        if (contentName == null) {
            contentName = "";
        }
        String coverUrl = (String) map.get("bigLogo");
        String chapterId = null;
        String chapterName = null;
        String desc = null;
        int price = 0;
        price = Integer.parseInt((String) map.get("chargeMode"));
        switch (type) {
            case 1:
                contentType = (String) map.get("contentType");
                switch (UrlChecker.parseInt(contentType, -1)) {
                    case 2:
                    case 5:
                        chapterId = (String) map.get("chapterID");
                        chapterName = (String) map.get("chapterName");
                        break;
                    case 3:
                    default:
                        chapterId = null;
                }
                desc = (String) map.get("description");
                break;
            case 2:
                contentType = "1";
                break;
            default:
                contentType = null;
                break;
        }
        // Display name example: contentName "Book", chapterName "Ch1", authorName "Ann" give "Book
        // Ch1  ( Ann )", with two spaces before the parenthesis; with no author it is just "Book
        // Ch1".
        String name = contentName;
        if (chapterName != null) {
           name = contentName + " " + chapterName;
        }
        if (author != null) {
            name += "  ( ";
            name += author;
            name += " )";
        }
        DownloadData data;
        if (contentType == null) {
            data = null;
        } else {
            data = new DownloadData();
            data.contentId = contentId;
            data.displayName = name;
            data.contentName = contentName;
            data.chapterId = chapterId;
            data.chapterName = chapterName;
            data.contentType = contentType;
            data.description = desc;
            data.bigLogo = coverUrl;
            // bigLogo and coverImage both get the same cover URL.
            data.coverImage = coverUrl;
            data.status = 0;
            data.chargeMode = price;
            data.catalogId = catalogId;
        }
        return data;
    }

    /**
     * Synchronized so that two callers cannot each create an instance; a null context keeps the
     * earlier appContext, which may still be null if no context has ever been given.
     */
    public static synchronized DownloadContentController getInstance(Context context) {
        if (context != null) {
            appContext = context;
        }
        if (instance == null) {
            instance = new DownloadContentController();
        }
        return instance;
    }

    private DownloadContentController() {
    
    }

    /**
     * Reports to outHandler with what=20, "success" and the "downloadData" item; outHandler must
     * be non-null, and both callers check this first.
     */
    static void sendDownloadResult(DownloadContentController controller, DownloadData data, boolean success) {
        Bundle bundle = new Bundle();
        bundle.putBoolean("success", success);
        bundle.putSerializable("downloadData", data);
        Message message = Message.obtain();
        message.what = 20;
        message.setData(bundle);
        controller.outHandler.sendMessage(message);
    }

    /**
     * Starts a fascicle download: a clone of contentData gets the fascicle list, so contentData's
     * own fascicles field is left as it was. The clone goes out in a DOWNLOAD_START_FASCICLE
     * request, then a DownloadThread starts with the fascicles' ids. Any exception, such as a
     * failed clone or a list element that is not a DownloadFascicle, is printed, and the steps
     * after it are skipped.
     */
    static void startFascicles(DownloadContentController controller, String bookId, List fascicles,
            DownloadData contentData) {
        try {
            DownloadData clone = (DownloadData) contentData.clone();
            clone.fascicles = fascicles;
            controller.fascicleTask = new DownloadPluginTask(appContext, controller.handler,
                    DownloadAction.DOWNLOAD_START_FASCICLE);
            Bundle bundle = new Bundle();
            bundle.putSerializable("downloadData", clone);
            controller.fascicleTask.sendRequest(bundle);
            String[] fascicleIds = new String[fascicles.size()];
            for (int i = 0; i < fascicles.size(); i++) {
                fascicleIds[i] = ((DownloadFascicle) fascicles.get(i)).fascicleId;
            }
            new DownloadThread(bookId, fascicleIds).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void setDownloading(boolean downloading) {
        isDownloading = downloading;
    }

    /**
     * Keeps the product ids for a later requestSubscribe, then opens the buy page with the current
     * item and the request's ids. It always returns true.
     */
    static boolean openChapterProductInfo(DownloadContentController controller, int requestCode, Object data) {
        ChapterProductInfoData productInfo = (ChapterProductInfoData) data;
        controller.productInfoId = productInfo.getProductInfoId();
        controller.productId = productInfo.getProductId();
        Intent intent = new Intent(appContext, ChapterProductInfo.class);
        intent.putExtra("CONTENT_ID_TAG", controller.currentContent.contentId);
        intent.putExtra("CHAPTER_ID_TAG", controller.currentContent.chapterId);
        intent.putExtra("CONTENT_TYPE_TAG", "4");
        intent.putExtra("downloadType", controller.contentType);
        intent.putExtra("REQUEST_TAG", requestCode);
        intent.putExtra("PAGE_ID_TAG", controller.pageId);
        intent.putExtra("BLOCK_ID_TAG", controller.blockId);
        intent.putExtra("CONTENT_PRODUCT_INFO", productInfo);
        intent.putExtra("CHARGEMODE", String.valueOf(controller.currentContent.chargeMode));
        intent.putExtra("_type", controller.dataType);
        intent.putExtra("bookId", controller.bookId);
        intent.putExtra("_chapters", controller.chapterIds);
        // From LocalMainActivity the page is started for result with request 15, so its answer
        // returns to that activity. From any other context, FLAG_ACTIVITY_NEW_TASK is added,
        // because Android requires it when starting an activity from a context that is not an
        // activity.
        if (appContext instanceof LocalMainActivity) {
            ((LocalMainActivity) appContext).startActivityForResult(intent, 15);
        } else {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            appContext.startActivity(intent);
        }
        return true;
    }

     /**
      * Exceptions from building or starting the thread are printed and not passed on.
      */
     static void startDownloadThread(String hashCode, String channelId, String contentType) {
         try {
             DownloadThread thread = new DownloadThread(hashCode, channelId, contentType);
             thread.start();
         } catch (Exception e) {
             e.printStackTrace();
         }
     }
  
    /**
     * True only when the first matching download row has its downloading flag set; a row that
     * exists but is finished gives false. Types 2 and 5 match on content and chapter, while 1, 3
     * and 7 match on content only. Any other type leaves the selection and its arguments null.
     */
    final boolean isDownloaded(final String contentId, final String chapterId, int contentType){
        String selection = null;
        String[] selectionArgs = null;
        switch (contentType) {
        case 1:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
            break;
        case 2:
        case 5:
            selection = "download.content_id= ? and chapter_id= ?";
            selectionArgs = new String[] { contentId, chapterId};
            break;
        case 3:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
            break;
        case 7:
            selection = "download.content_id= ?";
            selectionArgs = new String[] { contentId };
            break;
        default:
            break;
    }
        
       // The database is opened lazily here as well as in startDownload, because queueChapters may
       // reach this method first.
       if (null == database) {
           database = new DownloadDatabase(appContext);

       }
       List duldata = database.query(selection, selectionArgs);
       
       DownloadData dd = null;
        
        if (null != duldata && duldata.size() > 0) {
            dd = (DownloadData) duldata.get(0);
        }
        
        return (dd != null && dd.downloading);
    }

    /**
     * Asks the generalization endpoint for the first item only. Progress is shown before the
     * request, and dismissProgress is left to the reply path.
     */
    private void requestGeneralization() {
        currentContent = (DownloadData) datas.get(0);
        showProgress();
        fascicleTask = new DownloadPluginTask(appContext,handler, DownloadAction.GENERALIZATION_HTTP);
        DownloadData clone = null;
        if (requestBundle != null) {
            requestBundle.clear();
        } else {
            requestBundle = new Bundle();
        }
        // If clone throws, the trace is printed and null goes into the bundle as downloadData.
        try {
            clone = (DownloadData) currentContent
                    .clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }

        String voiceCode = String.valueOf(AppSettings.getVoiceCodeRate());
        requestBundle.putString("voiceCodeRate", voiceCode);
        requestBundle.putSerializable("downloadData",clone);

        requestBundle.putBoolean("isHaveOrdered", isHaveOrdered);
        fascicleTask.sendRequest(requestBundle);
    }
    
    /**
     * Asks ContentInfoTask for the first item's content info; the reply returns to the handler
     * under ContentInfoTask.REQUEST_CODE.
     */
    final void requestContentInfo() {
        currentContent = (DownloadData) datas.get(0);
        showProgress();
        contentInfoTask = new ContentInfoTask(appContext, handler);
        DownloadData clone = null;
        if (null != requestBundle) {
            requestBundle.clear();
        } else {
            requestBundle = new Bundle();
        }
        try {
            clone = (DownloadData) currentContent.clone();
        } catch (CloneNotSupportedException e) {
            e.printStackTrace();
        }
        requestBundle.putString("contentId", clone.contentId);
        requestBundle.putSerializable("downloadData", clone);

        requestBundle.putBoolean("isHaveOrdered", isHaveOrdered);
        contentInfoTask.sendRequest(requestBundle);
    }

    /**
     * Fills the controller's order fields by login type, then sends the BuyPresenter request,
     * whose reply the handler handles. A whole-book order (chapterId null and userType "2" or "3")
     * sends chapterId "-1" and count -1. Login type 5 sends "-1" and -1 in every case. For a
     * chapter order with login type 2, chapterId is kept and count is 1. Login type 2 builds the
     * token from TokenManager.getImsi() and type 5 from LoginSession.current.imsi; other types
     * send counter 0 and no simsi or stoken.
     */
    static void requestSubscribe(DownloadContentController controller) {
        if (controller.chapterId == null && controller.userType != null
                && (controller.userType.equalsIgnoreCase("2") || controller.userType.equalsIgnoreCase("3"))) {
            if (LoginManager.getInstance(appContext).getLoginType() == 2) {
                controller.chapterId = "-1";
                controller.fascicleId = null;
                controller.count = -1;
                TokenManager.getInstance(appContext);
                controller.counter = TokenManager.getCounter();
                controller.simsi = TokenManager.getInstance(appContext).getSimsi();
                TokenManager.getInstance(appContext);
                TokenManager.getInstance(appContext);
                controller.stoken = TokenManager.buildToken(TokenManager.getImsi(), controller.counter);
            } else if (LoginManager.getInstance(appContext).getLoginType() == 5) {
                controller.chapterId = "-1";
                controller.fascicleId = null;
                controller.count = -1;
                TokenManager.getInstance(appContext);
                controller.counter = TokenManager.getCounter();
                controller.simsi = TokenManager.getInstance(appContext).getSimsi();
                TokenManager.getInstance(appContext);
                controller.stoken = TokenManager.buildToken(LoginSession.current.imsi, controller.counter);
            } else {
                controller.chapterId = "-1";
                controller.fascicleId = null;
                controller.count = -1;
                controller.counter = 0;
                controller.simsi = null;
                controller.stoken = null;
            }
        } else if (LoginManager.getInstance(appContext).getLoginType() == 2) {
            controller.fascicleId = null;
            controller.count = 1;
            TokenManager.getInstance(appContext);
            controller.counter = TokenManager.getCounter();
            controller.simsi = TokenManager.getInstance(appContext).getSimsi();
            TokenManager.getInstance(appContext);
            TokenManager.getInstance(appContext);
            controller.stoken = TokenManager.buildToken(TokenManager.getImsi(), controller.counter);
        } else if (LoginManager.getInstance(appContext).getLoginType() == 5) {
            controller.chapterId = "-1";
            controller.fascicleId = null;
            controller.count = -1;
            TokenManager.getInstance(appContext);
            controller.counter = TokenManager.getCounter();
            controller.simsi = TokenManager.getInstance(appContext).getSimsi();
            TokenManager.getInstance(appContext);
            controller.stoken = TokenManager.buildToken(LoginSession.current.imsi, controller.counter);
        } else {
            controller.fascicleId = null;
            controller.count = 1;
            controller.counter = 0;
            controller.simsi = null;
            controller.stoken = null;
        }
        // The msisdn header goes into the bundle as a HashMap, with the key spelled as the
        // BuyPresenter side reads it.
        controller.verifyTask = new BuyPresenter(appContext, controller.handler);
        Bundle bundle = new Bundle();
        bundle.putString("productId", controller.productId);
        bundle.putString("contentId", controller.contentId);
        bundle.putString("chapterId", controller.chapterId);
        bundle.putString("fascicleId", controller.fascicleId);
        bundle.putString("catalogId", controller.catalogId);
        bundle.putInt("count", controller.count);
        bundle.putInt("counter", controller.counter);
        bundle.putString("simsi", controller.simsi);
        bundle.putString("stoken", controller.stoken);
        bundle.putString("verifyCode", null);
        HashMap<String, String> headers = new HashMap<>();
        headers.put("x-obletec-msisdn", LoginManager.getInstance(appContext).getMsisdn());
        bundle.putSerializable("hesders", headers);
        controller.verifyTask.sendRequest(bundle);
    }
    
    /**
     * Sorts datas into chapters to request and chapters already downloading, then sends one
     * ChapterTask for all the chapters to request. bookId is the first item's contentId, and the
     * contentType field is left holding the last item's type. Example: three chapters where the
     * second is downloading give chapterIds of two ids and alreadyDownloadingCount 1. It always
     * returns false.
     */
    final boolean queueChapters() {
        showProgress();
        DownloadData cd;
        bookId = null;
        chapterIds = new ArrayList();
        alreadyDownloadingCount = 0;

        for (Iterator iter = datas.iterator(); iter.hasNext();) {
            cd = (DownloadData) iter.next();
            if (bookId == null) {
                bookId = cd.contentId;
            }
            String chapter = cd.chapterId;
            contentType = cd.contentType;           
            // An empty or null contentType skips the check, so the item is queued; a non-numeric
            // one makes Integer.parseInt throw.
            if (null != contentType && !"".equals(contentType)
                    && isDownloaded(cd.contentId, cd.chapterId, Integer.parseInt(contentType))) {
                if (contentType != null && !"".equals(contentType)) {
                    // content type 7 is a newspaper
                    if (Integer.parseInt(contentType) == 7) {
                        Toast.makeText(appContext, appContext.getString(R.string.newspaper_downloading),
                                Toast.LENGTH_SHORT).show();
                        // A downloading newspaper is skipped without counting it in
                        // alreadyDownloadingCount.
                        continue;
                    }
                }
                Toast.makeText( appContext, cd.chapterName + " " + appContext.getString(R.string.book_downloading), Toast.LENGTH_SHORT).show();
                alreadyDownloadingCount++;
            } else {
                chapterIds.add(chapter);
            }
        }
        // When every item is already downloading, no request is sent, so only the progress dialog
        // is closed and no reply reaches outHandler.
        if (chapterIds.size() <= 0) {
            dismissProgress();
        } else {
            ChapterTask chaptertask =  null;
            
            chaptertask = new ChapterTask(appContext, handler);

            Bundle requestContentBundle = new Bundle();
            String voiceCode = String.valueOf(AppSettings.getVoiceCodeRate());
            requestContentBundle.putString("voiceCodeRate", voiceCode);

            requestContentBundle.putSerializable("datas" ,datas);

            requestContentBundle.putString("bookId", bookId);
            requestContentBundle.putSerializable("chapterId", chapterIds);
            requestContentBundle.putSerializable("datas", datas);
            requestContentBundle.putBoolean("isHaveOrdered", isHaveOrdered);
            chaptertask.sendRequest(requestContentBundle);
        }
        return false;
    }
    
    
    /**
     * Clears the field even when the dialog was not showing, so the next showProgress builds a new
     * dialog.
     */
    final void dismissProgress() {
        if (progressDialog != null && progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
        progressDialog = null;
    }

    /**
     * Assumes database is already open. The delete matches on content_id only, so every row of
     * that content goes, not just the current chapter.
     */
    static void resetDownload(DownloadContentController controller) {
        ChannelConfig.remove(controller.currentContent.taskId);
        controller.currentContent.progress = 0;
        controller.currentContent.status = 0;
        controller.database.delete("content_id = ?", new String[]{controller.currentContent.contentId});
    }

    /**
     * Drops the reference without dismissing, so a dialog still showing is no longer reachable
     * from here.
     */
    static void clearProgressDialog(DownloadContentController controller) {
        controller.progressDialog = null;
    }
    
    /**
     * Checks run in this order: network, storage space, DownloadType equal to 3, a non-empty datas
     * list, and a first item of content type "5"; each failure ends the call with a toast or the
     * storage dialog. currentContent is reset first, so a "2016" reply later falls back to the
     * first item of datas.
     */
    public final void startDownload(Bundle bundle) {
        isHaveOrdered = bundle.getBoolean("is_have_ordered", true);
        currentContent = new DownloadData();
        if (!NetworkChecker.getInstance(appContext).isNetworkAvailable()) {
            // When offline with no context yet, ChannelConfig's context is used for the toast.
            if (appContext == null) {
                appContext = ChannelConfig.getContext();
            }
            Toast.makeText(appContext, ErrorMessages.getMessage("-2"), Toast.LENGTH_SHORT).show();
        } else {

            if (checkStorageSpace()) {
                datas = (ArrayList) bundle.getSerializable("datas");
                dataType = bundle.getInt("DownloadType", -1);
                if (3 != dataType) {
                    Toast.makeText(appContext, appContext.getString(R.string.listening_book_not_valid),
                             Toast.LENGTH_SHORT).show();
                } else {
                    if (datas.size() > 0) {
                        DownloadData data = (DownloadData) datas.get(0);
                        if (!"5".equals(data.contentType)) {
                            Toast.makeText(appContext, appContext.getString(R.string.listening_book_not_valid),
                                     Toast.LENGTH_SHORT).show();
                        } else {

                            if (database == null) {
                                database = new DownloadDatabase(appContext);
                            }

                            switch (dataType) {
                                case 1:
                                    requestGeneralization();
                                    break;
                                case 2: {
                                    requestContentInfo();
                                }
                                    break;
                                case 3: {
                                    queueChapters();
                                }
                                    break;
                            
                                default:
                                    break;
                            }
                            // download the cover image
                            String imageurl = bundle.getString("imageUrl");
                    
                            // The cover image request goes out whatever branch ran above; it has
                            // no handler, so its reply is not routed here.
                            if (imageurl != null && !"".equals(imageurl)) {
                                imageTask = new DownloadPluginTask(appContext,null, DownloadAction.DOWNLOAD_IMAGE_HTTP);
                                imageBundle = new Bundle();
                                imageBundle.putString("url", imageurl);
                                imageTask.sendRequest(imageBundle);
                            }
                        }
                            
                       
                    } else {
                        Toast.makeText(appContext, appContext.getString(R.string.listening_book_not_valid),
                                 Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }
	
	/**
	 * outHandler is set before startDownload so that the replies can report to it; it stays set
	 * for later calls that use startDownload alone.
	 */
	public final void startDownloadWithHandler(Bundle bundle, Handler handler) {
		outHandler = handler;
		startDownload(bundle);
	}
	
	/**
	 * Starts only the first fascicle of contentData, after deciding whether it already exists. An
	 * empty fascicle id counts as existing. A stored record is consulted only when
	 * contentData.downloading is set: a matching fascicle with no localPath, or with a file
	 * present and state 3, exists; a file present in any other state does not. A path whose file
	 * is gone has its row removed, and the download goes ahead. An existing fascicle only gets a
	 * toast.
	 */
	public final void startFascicleDownload(DownloadData contentData) {
        currentContent = contentData;
        contentId = contentData.contentId;
		
        DownloadFascicle fascicle = (DownloadFascicle) contentData.fascicles.get(0);
        
        // true when the fascicle is already downloaded or cannot be downloaded
        boolean fascicleExists = false;
        String fasId = fascicle.fascicleId;
        if ( !UrlChecker.isEmpty(fasId)) {
            if (database == null) {
                database = new DownloadDatabase(appContext);
            }
            // The record is read through the static queryByContentId, while the database instance
            // is needed only for removeFascicle.
            DownloadData existingCd = DownloadDatabase.queryByContentId(contentId);
            if (null != existingCd && contentData.downloading) {
                Iterator iterator = existingCd.fascicles.iterator();
                while (iterator.hasNext()) {
                    DownloadFascicle existingFascicle = (DownloadFascicle) iterator.next();
                    if (null != existingFascicle.fascicleId
                            && existingFascicle.fascicleId
                                    .equals(fasId)) {
                        int state = existingFascicle.state;
                        String path = existingFascicle.localPath;
                        if (null == path) {
                            fascicleExists = true;
                        } else {
                            boolean pathExists = new File(path).exists();
                            if (pathExists) {
                                if (state == 3) {
                                    fascicleExists = true;
                                } else {
                                    fascicleExists = false;
                                }
                            } else {
                                database.removeFascicle(contentId,
                                        fasId);
                            }
                        }
                        break;
                    }
                }
            }
        } else {
            fascicleExists = true;
        }
        
        if (fascicleExists) {
            if (isDownloading) {
                Toast.makeText(appContext,
                        appContext.getString(R.string.book_downloading),
                         Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(appContext,
                        appContext.getString(R.string.book_has_downloaded),
                         Toast.LENGTH_SHORT).show();
            }
        } else {
            // A fascicle with no url, or whose size text parses to 0, gets an error toast instead
            // of a request.
            long fasSize = UrlChecker.parseSize(fascicle.sizeText);
            if (null == fascicle.url || 0 == fasSize) {
                Toast.makeText(appContext,
                        R.string.download_resources_error,
                         Toast.LENGTH_LONG).show();
            } else {
              
                // Same object as contentData, because currentContent was set to it at the start of
                // the method.
                DownloadData cddd = currentContent;
                

                if (cddd.downloading) {
                    if (7 == Integer
                            .parseInt(contentData.contentType)) {
                        Toast.makeText(appContext,
                                appContext.getString(R.string.newspaper_downloading_start),
                                 Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(appContext,
                                appContext.getString(R.string.book_downloading_start),
                                 Toast.LENGTH_SHORT).show();
                    }
                }
                
                fascicleTask = new DownloadPluginTask(appContext,handler, DownloadAction.DOWNLOAD_START_FASCICLE);
                Bundle requestBundle = new Bundle();
                try {                   
                    requestBundle.putSerializable("downloadData", (DownloadData) contentData.clone());
                } catch (CloneNotSupportedException e) {
                    e.printStackTrace();
                }
                fascicleTask.sendRequest(requestBundle);
				
                // ChannelConfig's flag is stored in resumeSupported after the request is sent.
                resumeSupported = ChannelConfig.getFlag();
                
                // The DownloadThread is started only for a non-zero chargeMode; with chargeMode 0
                // only the DOWNLOAD_START_FASCICLE request runs.
                if (cddd.chargeMode != 0) {
                    startDownloadThread(fascicle.fascicleId, null, cddd.contentType);
                }
            }
        }
    }

   /**
     * 检查SD卡空间
     */
    public final boolean checkStorageSpace() {
        // The minimum free space is 5 MiB (5242880 bytes) when an SD card is available and 20 MiB
        // otherwise. For example, 8 MiB free passes with a card and fails without one. On failure
        // a non-cancelable dialog is shown, unless one is already showing, so repeated calls do
        // not stack dialogs.
        String msg = appContext.getString(R.string.download_notenough_space);
        long minSize = SdCardUtil.isSdCardAvailable() ? 5 * 1024 * 1024
                : 20 * 1024 * 1024;

        if (SdCardUtil.getAvailableSize() < minSize) {
            if (null == confirmDialog || !confirmDialog.isShowing()) {
                confirmDialog = new ConfirmDialog(appContext, 1);
                confirmDialog.setMessage(msg).setPositiveButton(R.string.button_confirm, new ConfirmClickListener(this));
                confirmDialog.setCancelable(false);                    
                confirmDialog.show();
            }
            return false;
        } else {
            return true;
        }

    }
    
    /**
     * A dialog that already exists is reused, so the nested calls from startDownload and the
     * request methods share one dialog until dismissProgress clears it.
     */
    public final void showProgress() {
        if (progressDialog == null) {
            progressDialog = new LoadingDialog(appContext, false);
            progressDialog.setMessage(appContext.getString(R.string.boutique_reserve_progress_info));
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }
    
    /**
     * Shows the "-1" error dialog once per context; its listener either retries or drops the
     * progress dialog reference.
     */
    public final void loadLayoutConfig() {
        if (!ErrorDialog.isShowing(appContext)) {
            ErrorDialog dialog = new ErrorDialog(appContext);
            dialog.show("-1", new ErrorDialogClickListener(this));
        }
    }
    
	public final Handler getHandler() {
		return handler;
	}

    /** Asks again what the last request asked (the chapters, or the content). */
    final void retry() {
        if (datas == null || datas.isEmpty()) {
            return;
        }
        if (dataType == 2) {
            requestContentInfo();
        } else {
            queueChapters();
        }
    }

    /**
     * A "0" reply of ChapterTask or ContentInfoTask: each DownloadInfo (chapterID or contentID,
     * url, fileSize) starts the download of the item it names.
     */
    final void startDownloads(ResponseTree tree) {
        // Matching rule: a DownloadInfo without chapterID matches only the very object in
        // currentContent, and one with a chapterID matches the items with that chapter id that
        // were also queued in chapterIds. Entries with no url are skipped. Example: chapterIds
        // ["11","12"] and infos for 12 and 13 start only chapter 12, so started is 1. A single
        // info starts every item that shares its chapter id.
        int started = 0;
        for (ResponseNode info : ResponseValues.nodes(tree, "DownloadInfo")) {
            String chapter = ResponseValues.value(info, "chapterID");
            String url = ResponseValues.value(info, "url");
            for (Iterator iter = datas.iterator(); iter.hasNext();) {
                DownloadData data = (DownloadData) iter.next();
                boolean match = chapter == null ? data == currentContent
                        : chapter.equals(data.chapterId) && chapterIds != null && chapterIds.contains(chapter);
                if (!match || url == null) {
                    continue;
                }
                data.url = url;
                data.fileSize = ResponseValues.value(info, "fileSize");
                data.type = dataType;
                data.downloading = true;
                DownloadPluginTask task = new DownloadPluginTask(appContext, handler, DownloadAction.DOWNLOAD_START);
                Bundle bundle = new Bundle();
                try {
                    bundle.putSerializable("downloadData", (DownloadData) data.clone());
                } catch (CloneNotSupportedException e) {
                    // If cloning fails, the item itself is sent instead of a copy.
                    bundle.putSerializable("downloadData", data);
                }
                bundle.putString("url", url);
                task.sendRequest(bundle);
                started++;
            }
        }
        dismissProgress();
        // The start toast and a true result are given only when at least one download began;
        // otherwise outHandler gets false.
        if (started > 0) {
            Toast.makeText(appContext, appContext.getString(R.string.book_downloading_start), Toast.LENGTH_SHORT).show();
        }
        if (outHandler != null) {
            sendDownloadResult(this, currentContent, started > 0);
        }
    }

    /**
     * The download replies: where to fetch (ChapterTask, ContentInfoTask), the purchase (BuyPresenter,
     * or the buy page, which answers what = its request, arg2 = the result code).
     */
    static class DownloadHandlerCallback implements Handler.Callback {
        private final DownloadContentController controller;

        DownloadHandlerCallback(DownloadContentController controller) {
            this.controller = controller;
        }

        @Override
        public boolean handleMessage(Message msg) {
            // The status comes from the message's data bundle; the buy page's answer may carry it
            // in arg2 instead, which the BuyPresenter case reads.
            String status = msg.getData().getString("status");
            switch (msg.what) {
                case ChapterTask.REQUEST_CODE:
                case ContentInfoTask.REQUEST_CODE:
                    onDownloadInfo(msg.what, status, (ResponseTree) msg.obj);
                    break;
                case BuyPresenter.REQUEST_CODE:
                    // Example: a buy page answer with arg2 0 becomes "0", so the request is sent
                    // again through retry and can now return download info.
                    if (status == null) {
                        status = String.valueOf(msg.arg2);
                    }
                    if ("0".equals(status)) {
                        controller.retry();
                    } else {
                        controller.dismissProgress();
                        Toast.makeText(appContext, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                    }
                    break;
                // Any DownloadPluginTask reply only marks a download as running, whatever its
                // status.
                case DownloadPluginTask.REQUEST_CODE:
                    setDownloading(true);
                    break;
                default:
                    break;
            }
            // Returning true keeps the Handler from passing the message on to its own
            // handleMessage.
            return true;
        }

        /**
         * Handles a ChapterTask or ContentInfoTask reply; request is the reply's what and is
         * passed on as the buy page's request code. Only the last branch reports failure to
         * outHandler; the purchase and login branches wait for retry.
         */
        private void onDownloadInfo(int request, String status, ResponseTree tree) {
            if ("0".equals(status)) {
                controller.startDownloads(tree);
            } else if ("2016".equals(status)) {
                controller.dismissProgress();
                // After startDownload the current item is an empty DownloadData, so the first
                // queued item stands in for it.
                if (controller.currentContent.contentId == null && !controller.datas.isEmpty()) {
                    controller.currentContent = (DownloadData) controller.datas.get(0);
                }
                ChapterProductInfoData productInfo = ChapterProductInfoData.parse(tree);
                ResponseNode body = ResponseValues.body(tree);
                controller.userType = ResponseValues.value(body, "userType");
                // A reply that yields no product info shows the error dialog instead of a buy
                // step.
                if (productInfo == null) {
                    controller.loadLayoutConfig();
                } else if (!controller.isHaveOrdered) {
                    // the caller asked to buy without the buy page
                    controller.productId = productInfo.getProductId();
                    controller.contentId = controller.currentContent.contentId;
                    controller.chapterId = controller.currentContent.chapterId;
                    controller.catalogId = controller.currentContent.catalogId;
                    controller.showProgress();
                    requestSubscribe(controller);
                } else {
                    openChapterProductInfo(controller, request, productInfo);
                }
            } else if ("9009".equals(status)) {
                controller.dismissProgress();
                // The login callback calls retry once sign-in completes.
                LoginHelper.login(appContext, controller.loginListener);
            } else {
                controller.dismissProgress();
                if ("-1".equals(status) || "-2".equals(status)) {
                    controller.loadLayoutConfig();
                } else {
                    // Codes other than "-1" and "-2" are shown through ErrorMessages.
                    Toast.makeText(appContext, ErrorMessages.getMessage(status), Toast.LENGTH_SHORT).show();
                }
                if (controller.outHandler != null) {
                    sendDownloadResult(controller, controller.currentContent, false);
                }
            }
        }
    }

    /** Signed in: the download is asked for again. */
    static class DownloadLoginCallback implements LoginCallback {
        private final DownloadContentController controller;

        DownloadLoginCallback(DownloadContentController controller) {
            this.controller = controller;
        }

        @Override
        public void execute() {
            // Sends the last request again with the datas and dataType kept by startDownload.
            controller.retry();
        }
    }

    /** The storage-space prompt's OK: closes it. */
    static class ConfirmClickListener implements View.OnClickListener {
        private final DownloadContentController controller;

        ConfirmClickListener(DownloadContentController controller) {
            this.controller = controller;
        }

        @Override
        public void onClick(View v) {
            // Only closes the dialog; checkStorageSpace has already returned false, so nothing is
            // retried here.
            if (controller.confirmDialog != null) {
                controller.confirmDialog.dismiss();
            }
        }
    }

    /** The network error dialog: retry asks again, else the download is given up. */
    static class ErrorDialogClickListener implements ResendRequestListener {
        private final DownloadContentController controller;

        ErrorDialogClickListener(DownloadContentController controller) {
            this.controller = controller;
        }

        @Override
        public void resendRequest(boolean need) {
            // need true sends the last request again; false only drops the progress dialog
            // reference, which the reply path has usually already dismissed.
            if (need) {
                controller.retry();
            } else {
                clearProgressDialog(controller);
            }
        }
    }
}
