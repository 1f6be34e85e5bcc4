/*
 * Takes download requests on one background thread and runs the file transfers they start, one at
 * a time, on a second thread, so a pause or delete can be handled while a transfer is still
 * reading. start builds a Transfer, enters it in transfers under its key and posts it to the
 * worker thread. run opens the connection, appends to any partly written file and reports through
 * responseHandler, which stores state with keep and broadcasts describe's extras. pause and delete
 * take the entry out of transfers and set its cancelled flag, which the read loop checks between
 * chunks. Description replies arrive on the main looper and are replayed on the worker thread, so
 * they run between transfers and never during one.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadChapter;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.database.model.DownloadFascicle;
import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.download.DownloadAction;
import com.obletec.bplusc.httpservice.download.DownloadState;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.net.callback.ResponseHandler;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.CatalogDownloadPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.nativerequest.PlugInDownloadContent;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.recentlyread.DownloadNotifier;
import com.obletec.bplusc.reader.recentlyread.NotificationType;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadHelper;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadType;
import com.obletec.bplusc.reader.ui.block.BlockItem;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.PathUtil;
import com.obletec.bplusc.util.SdCardUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.Serializable;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Takes download requests from start intents carrying a Serializable "download" extra and runs
 * them on background HandlerThreads. It also writes parsed content and chapter info into the
 * stored description of the current item.
 * <p>
 * A request is a downloadContent (MainService hands over those DownloadPluginTask sends): start,
 * pause or delete by its DownloadAction. Started files are fetched one at a time with a GET that
 * asks by Range for what is not yet on storage, into Books/ of SdCardUtil's folder (plugins into
 * Plugins/, covers into Images/); contents and their issues are kept in DownloadDatabase. Every
 * change is broadcast (CLIENT_DOWNLOAD_BROADCAST, CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST for content
 * type "7", CLIENT_DOWNLOAD_PLUGIN, CLIENT_UPDATE_BROADCAST, each with suffix
 * "_com.melderio.client") with extras "downloadData" (a copy), "contentId", "chapterId", "status"
 * (DownloadState ordinal), "progress" (percent), "downloadedSize", "fileSize", "filePath" and, for
 * a failure, "error" (the HTTP status or "-1"), for a delete "deleted" true.
 */
public class DownloadContentService extends Service
{
    /**
     * The looper of serviceThread, the worker thread that runs transfers and the description
     * updates posted by MainHandlerCallback; onDestroy quits it.
     */
    private Looper serviceLooper;
    private HandlerThread serviceThread;

    /**
     * Shared by the queue thread (start, pause, delete) and the worker thread (keep, description
     * updates).
     */
    DownloadDatabase database;
    
    /**
     * Set from each start intent and only read inside onStartCommand, which wraps it in a message
     * for downloadHandler.
     */
    Serializable downloadRequest;
    
    private final String TAG = "DownloadContentService";
    /**
     * Last parsed chapter reply; each onChapterResponse overwrites it, and a parse failure leaves
     * the previous value in place.
     */
    protected ChapterInfo chapterInfo = null;
    private BlockItem contentInfo = null;
    
    /**
     * Handler on the background-priority queue thread; every request, whether from an intent or
     * from queue, passes through it to handleRequest.
     */
    Handler downloadHandler;
    
    //handler callbacks
    
    Handler.Callback serviceCallback = new ServiceCallback(this);
    
    /**
     * The item whose catalog is requested. It is set on the main thread by the runnable that start
     * posts, and onProgress compares it by identity with the reporting item before summing chapter
     * sizes.
     */
    DownloadData contentItem = null;
    /**
     * The item a description reply belongs to. MainHandlerCallback sets it just before calling
     * onContentInfoResponse or onChapterResponse, and those methods replace it with the row read
     * back from the database.
     */
    DownloadData contentCopy;
    
    /**
     * Built in onCreate with mainHandler, whose item is null, so replies sent to mainHandler are
     * dropped; requestCatalog and requestContentInfo each create a new presenter with a handler
     * bound to their own item.
     */
    ChapterListPresenter contentPresenter;
    private CatalogDownloadPresenter catalogPresenter;
    
    //*****************************************************Worker Thread Code *****************************************************
    
    Handler workerHandler;
    /**
     * Posted Runnables do not reach this callback, because Handler runs a message's own callback
     * first; only the Transfer messages from start do.
     */
    Handler.Callback workerCallback = new WorkerCallback(this);
    
    //*****************************************************Worker Thread End **********************************************************

    private Handler mainHandler = new MainHandlerCallback(this);
    
    //receives offline download broadcasts
    private BroadcastReceiver offlineDownloadReceiver = new OfflineDownloadReceiver(this);
    
    /**
     * run calls this for progress, finish and error; each of its methods reads currentTransfer, so
     * it is only valid while run is active.
     */
    ResponseHandler responseHandler = new ResponseHandlerImpl(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {                      
        // The worker thread has to be running before workerHandler can be built on its looper.
        serviceThread = new HandlerThread("DownloadService");
        serviceThread.start();
        
        serviceLooper = serviceThread.getLooper();
        workerHandler = new Handler(serviceLooper, workerCallback);
        
        database = new DownloadDatabase(this);
        
        // The app's close broadcast; OfflineDownloadReceiver decides whether to resume or pause
        // the downloads.
        IntentFilter filter = new IntentFilter("OFFLINE_DOWNLOAD_BROADCAST_com.melderio.client");
        
        try  
        {                 
            // A registration failure is swallowed; onDestroy swallows an unregister failure in the
            // same way.
            registerReceiver(offlineDownloadReceiver, filter);
        }
        catch (Exception e) 
        {
            
        }
        
        // The queue thread runs at background priority, separate from the worker, so a request can
        // be handled while a transfer blocks in a read.
        HandlerThread thread = new HandlerThread("DOWNLOAD_SERVICE_THREAD", Process.THREAD_PRIORITY_BACKGROUND);
        thread.start();

        downloadHandler = new Handler(thread.getLooper(), serviceCallback);    
        
        contentPresenter = new ChapterListPresenter(this, mainHandler);
        catalogPresenter = new CatalogDownloadPresenter(this, mainHandler);
        
        super.onCreate();  
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) 
    {
        // A restart of the service can deliver a null intent; nothing is queued in that case.
        if(intent == null)
        {
            return super.onStartCommand(intent, flags, startId);
        }
           
        //extract extra data from intent <==request            
        downloadRequest = intent.getSerializableExtra("download");
        
        // A missing extra, or one that is not Serializable, is ignored.
        if(downloadRequest == null)
           return super.onStartCommand(intent, flags, startId);
          
        //pass data to the download handler
        Bundle bundle = new Bundle();
        // This has the same message shape as queue: the key "download_req" is what ServiceCallback
        // reads.
        bundle.putSerializable("download_req", downloadRequest);
        Message message = Message.obtain();
        message.setData(bundle);
        downloadHandler.sendMessage(message);
        
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public boolean onUnbind(Intent intent)
    {
        return super.onUnbind(intent);
    }   
    
    @Override
    public void onDestroy()
    {
        // Looper.quit drops the messages still queued on both threads, but a transfer that is
        // already reading keeps going until run returns.
        serviceThread.quit();
        downloadHandler.getLooper().quit();
        DownloadDatabase.release();
        
        try
        {
            unregisterReceiver(offlineDownloadReceiver);
        }
        catch (Exception e) 
        {
            
        }
        
        super.onDestroy(); 
    }
    
    /**
     * Always returns true, even on a parse failure; MainHandlerCallback ignores the result.
     */
    final boolean onContentInfoResponse(Object response)
    {
        try
        {
            ContentInfoParser contentInfoParser = ContentInfoParser.getInstance();
            contentInfo = contentInfoParser.parse((ResponseTree)response);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return true;
        }
        
        if(null == contentInfo)
        {
            Logger.debug(TAG, "mContentInfo response is null");
        }
        else
        {           
            // The summary replaces the whole description. onChapterResponse appends to it
            // afterwards, because a chapter request is sent only after this write (see
            // MainHandlerCallback).
            String summerize = contentInfo.getSummary();   
            // Needs contentCopy, the item of this response (see MainHandlerCallback). The row is
            // read again by its ids so only the description changes on the stored copy.
            DownloadData row = database.query(contentCopy.contentId, contentCopy.chapterId);
            // If the row was deleted while the request was in flight, nothing is written.
            if (row == null)
            {
                return true;
            }
            contentCopy = row;
            contentCopy.description = summerize;
            database.update(contentCopy);
        }
        
        return true;
    }
    
    /**
     * Appends chapter details to the row's description. For example, after a summary "S", a
     * chapter named "Ch1" with description "intro", sold 5, ppc 2 and length 30 gives
     * "S|||Ch1||intro,5,2,30".
     */
    final boolean onChapterResponse(Object response)
    {
        try 
        {
            ChapterInfoParser chapterInfoParser = ChapterInfoParser.getInstance();
            chapterInfo = chapterInfoParser.parse((ResponseTree)response);
        } 
        catch (Exception e) 
        {
            e.printStackTrace();
            return true;
        }
        
        if (null == chapterInfo) 
        {
            Logger.debug(TAG, "chapter response is null");
        } 
        else 
        {                 
            String des = chapterInfo.getDescription();
            String soldnum = chapterInfo.getSoldNum();
            String ppcnum = chapterInfo.getPpcNum();
            String length = chapterInfo.getLength();

            String chapterName = chapterInfo.getChapterName();

            // Fields are joined in a fixed order, with "||" after the name and commas between the
            // other values; the text is stored without escaping.
            String fullDes = chapterName + "||" + des + "," + soldnum + "," + ppcnum + "," + length;  
            Logger.debug(TAG, "fullDes: " + fullDes); 
                
            DownloadData row = database.query(contentCopy.contentId, contentCopy.chapterId);
            if (row == null)
            {
                return true;
            }
            contentCopy = row;
            contentCopy.description += "|||" + fullDes;
            
            database.update(contentCopy);
        }
        
        return true;
    }

    /**
     * Returns null when the item has no chapter list or the list is empty.
     */
    static String getFirstChapterId(DownloadData data)
    {
        List<DownloadChapter> chapters = data.chapterList;
        return chapters != null && chapters.size() > 0 ? chapters.get(0).chapterId : null;
    }

    /**
     * Picks the broadcast action from the request type. Fascicle and newspaper starts get their
     * own actions, the four plugin types share one, and DOWNLOAD_UPDATE has its own; image
     * downloads and anything else fall to the general download action.
     */
    void sendDownloadBroadcast(Bundle bundle, RequestType type)
    {
        Intent intent;
        switch (type)
        {
            case DOWNLOAD_UPDATE:
                intent = new Intent("CLIENT_UPDATE_BROADCAST_com.melderio.client");
                break;
            case DOWNLOAD_START_FASCICLE:
                intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_com.melderio.client");
                break;
            case DOWNLOAD_START_NEWSPAPER:
                intent = new Intent("CLIENT_DOWNLOAD_NEWSPAPER_BROADCAST_com.melderio.client");
                break;
            case DOWNLOAD_PLUGIN:
            case DOWNLOAD_PLUGIN_PAUSE:
            case DOWNLOAD_PLUGIN_ALL_PAUSE:
            case DOWNLOAD_PLUGIN_DELETE:
                intent = new Intent("CLIENT_DOWNLOAD_PLUGIN_com.melderio.client");
                break;
            default:
                intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_com.melderio.client");
                break;
        }
        
        // A null bundle sends nothing; every caller in this class passes describe's bundle, so it
        // is never null here.
        if (bundle != null)
        {
            intent.putExtras(bundle);
            sendBroadcast(intent);
        }
    }

    void addRecentlyRead(DownloadData data)
    {
        RecentlyReadHelper.addRecord(getApplicationContext(), data, data.contentName, RecentlyReadType.NOTIFICATION_DOWNLOAD);
    }

    //sums the sizes of all chapters into the content item
    void updateContentSize()
    {
        // Sums into long before narrowing to the int field. Blank or null chapter sizes are
        // skipped; for example, chapters 100/"300" and 50/"" give downloadedSize 150 and fileSize
        // "300". A non-numeric size throws NumberFormatException.
        long downloadedSize = 0L;
        long fileSize = 0L;
        
        for (DownloadChapter chapter : contentItem.chapterList)
        {
            downloadedSize += (long) chapter.downloadedSize;
            if (chapter.fileSize != null && !"".equals(chapter.fileSize))
            {
                fileSize += Long.parseLong(chapter.fileSize);
            }
        }
        
        contentItem.downloadedSize = (int) downloadedSize;
        contentItem.fileSize = String.valueOf(fileSize);
        contentItem.sizeCalculated = true;
    }

    /**
     * Sends the chapter request for an item, with a handler bound to a copy of it.
     * MainHandlerCallback calls this on the worker thread after the catalog reply has been stored.
     */
    void requestContentInfo(DownloadData item)
    {
        if(item != null)
        {
            DownloadData copy = item;
            try
            {
                // The response reads the copy's ids to query the row it updates.
                copy = (DownloadData)item.clone();
            }
            catch (CloneNotSupportedException e) 
            {
                // If cloning fails, the live item is used as the copy.
                e.printStackTrace();
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("contentId", copy.contentId);
            bundle.putString("chapterId", copy.chapterId);
            // A new presenter per request, so the reply handler carries this copy's ids.
            new ChapterListPresenter(this, new MainHandlerCallback(this, copy)).sendRequest(bundle);
        }
    }

    /**
     * Only the runnable that start posts calls this, on the main thread, right after setting
     * contentItem. The chapter id is sent as the catalog id.
     */
    public final void requestCatalog() 
    {
        if(contentItem != null)
        {
            DownloadData copy = contentItem;
            try
            {
                copy = (DownloadData)contentItem.clone();
            }
            catch (CloneNotSupportedException e) 
            {
                e.printStackTrace();
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("catalogId", copy.chapterId);
            bundle.putString("contentId", copy.contentId);
            // Each request answers to a handler of its own item, so overlapping downloads
            // do not write into each other's row
            new CatalogDownloadPresenter(this, new MainHandlerCallback(this, copy)).sendRequest(bundle);
        }
    }

    // ------------------------------------------------------------------ the download loop

    /** One file transfer: what is fetched, where to, how it is reported. */
    static final class Transfer
    {
        /**
         * Provides the extra request headers and, for a plugin, the unzip path read in onFinish.
         */
        final downloadContent request;

        /**
         * This object is changed in place by start, run and responseHandler; describe broadcasts a
         * clone of it.
         */
        final DownloadData data;

        /**
         * Made by keyOf; pause and delete must compute the same key from their own request to find
         * this transfer.
         */
        final String key;

        /**
         * The destination file; run appends to it when the server resumes with 206.
         */
        final File file;

        /**
         * Chooses the broadcast action, and whether keep writes plugin state to ChannelConfig.
         */
        final RequestType type;

        /** Kept in table download (contents and issues). */
        final boolean stored;

        /** The issue fetched; null for a content or chapter. */
        final DownloadFascicle fascicle;

        /**
         * Volatile because it is set on the queue thread by pause or delete and read by the worker
         * thread in run's loop.
         */
        volatile boolean cancelled;

        Transfer(downloadContent request, DownloadData data, String key, File file, RequestType type, boolean stored,
                DownloadFascicle fascicle)
        {
            this.request = request;
            this.data = data;
            this.key = key;
            this.file = file;
            this.type = type;
            this.stored = stored;
            this.fascicle = fascicle;
        }
    }

    /** Transfers waiting or running, by key, in arrival order. */
    final Map<String, Transfer> transfers = Collections.synchronizedMap(new LinkedHashMap<String, Transfer>());

    /** The transfer the worker thread runs. */
    Transfer currentTransfer;

    /**
     * Stored items are keyed by their ids, everything else by URL. For example, contentId "c1"
     * with chapterId null gives "c1/null".
     */
    static String keyOf(DownloadData data, String url)
    {
        return data == null || data.contentId == null ? url : data.contentId + "/" + data.chapterId;
    }

    /**
     * DOWNLOAD_START, DOWNLOAD_START_FASCICLE and the pause and delete actions not listed here all
     * fall to the default, which is the newspaper type for content type "7" and the fascicle type
     * otherwise.
     */
    static RequestType typeOf(DownloadAction action, DownloadData data)
    {
        switch (action)
        {
            case DOWNLOAD_PLUGIN:
                return RequestType.DOWNLOAD_PLUGIN;
            case DOWNLOAD_PLUGIN_PAUSE:
                return RequestType.DOWNLOAD_PLUGIN_PAUSE;
            case DOWNLOAD_PLUGIN_DELETE:
                return RequestType.DOWNLOAD_PLUGIN_DELETE;
            case DOWNLOAD_IMAGE_HTTP:
                return RequestType.DOWNLOAD_IMAGE_HTTP;
            case GENERALIZATION_HTTP:
                return RequestType.DOWNLOAD_UPDATE;
            default:
                return data != null && "7".equals(data.contentType) ? RequestType.DOWNLOAD_START_NEWSPAPER
                        : RequestType.DOWNLOAD_START_FASCICLE;
        }
    }

    /** Runs one request on the queue thread. */
    void handleRequest(downloadContent request)
    {
        // Runs on the queue thread. Pause and delete act while the worker thread may be inside run
        // for the same transfer.
        DownloadAction action = request.getRequestMsgType();
        DownloadData data = request.getmDownloadData();
        switch (action)
        {
            case DOWNLOAD_PAUSE:
            case DOWNLOAD_PLUGIN_PAUSE:
                pause(data, request.getRequestURL(), typeOf(action, data));
                break;
            case DOWNLOAD_ALL_PAUSE:
                pauseAll();
                break;
            case DOWNLOAD_DELETE:
            case DOWNLOAD_PLUGIN_DELETE:
                delete(data, request.getRequestURL(), typeOf(action, data));
                break;
            default:
                start(request, action, data);
                break;
        }
    }

    /**
     * Fills in the item, picks the file and records the transfer before queuing it. The request
     * always goes to the worker thread, so start never blocks on the network.
     */
    void start(downloadContent request, DownloadAction action, DownloadData data)
    {
        if (data == null)
        {
            data = new DownloadData();
        }
        DownloadFascicle fascicle = null;
        // Only the first issue of the list is used. Its id becomes chapterId, which gives each
        // issue its own key, file name and row.
        if (action == DownloadAction.DOWNLOAD_START_FASCICLE && !data.fascicles.isEmpty())
        {
            fascicle = (DownloadFascicle) data.fascicles.get(0);
            data.chapterId = fascicle.fascicleId;
            if (data.chapterName == null)
            {
                data.chapterName = fascicle.fascicleName;
            }
            if (fascicle.url != null)
            {
                data.url = fascicle.url;
            }
        }
        // The request's URL takes precedence over the issue's URL.
        if (request.getRequestURL() != null)
        {
            data.url = request.getRequestURL();
        }
        RequestType type = typeOf(action, data);
        // Without a URL an error broadcast with "-1" is sent and nothing is queued or stored.
        if (data.url == null)
        {
            Bundle bundle = describe(data);
            bundle.putString("error", "-1");
            sendDownloadBroadcast(bundle, type);
            return;
        }
        String key = keyOf(data, data.url);
        // A second start for a key that is already waiting or running is ignored. The entry is
        // cleared by onFinish, onError, pause and delete.
        if (transfers.containsKey(key))
        {
            return;
        }
        // The suffix is chosen in order: the request's custom suffix, the stored fileSuffix, the
        // URL file name's extension, then "zip". For example, "book.epub" gives "epub"; the test
        // "> 0" means a name like ".cfg" yields no extension.
        String suffix = request.getCustomSuffix();
        if (suffix == null || suffix.length() == 0)
        {
            suffix = data.fileSuffix;
        }
        String name = PathUtil.getFileName(data.url);
        if ((suffix == null || suffix.length() == 0) && name.lastIndexOf('.') > 0)
        {
            suffix = name.substring(name.lastIndexOf('.') + 1);
        }
        if (suffix == null || suffix.length() == 0)
        {
            suffix = "zip";
        }
        data.fileSuffix = suffix;
        File file;
        boolean stored = false;
        // getRootPath is joined to the folder name without a separator. Stored items go to Books
        // as contentId, then "_chapterId" when present, then ".suffix", for example "c1_ch2.epub".
        switch (action)
        {
            case DOWNLOAD_IMAGE_HTTP:
                file = new File(SdCardUtil.getImageDirectory(), name);
                break;
            case DOWNLOAD_PLUGIN:
                file = new File(SdCardUtil.getRootPath() + "Plugins", data.contentId + "." + suffix);
                break;
            case GENERALIZATION_HTTP:
                file = new File(SdCardUtil.getRootPath() + "Update", name);
                break;
            default:
                stored = true;
                file = new File(SdCardUtil.getRootPath() + "Books",
                        data.contentId + (data.chapterId != null ? "_" + data.chapterId : "") + "." + suffix);
                break;
        }
        // The result of mkdirs is not checked; if the folder is missing, opening the output stream
        // in run fails and is reported as error "-1".
        file.getParentFile().mkdirs();
        data.filePath = file.getAbsolutePath();
        data.downloading = true;
        data.status = DownloadState.DOWNLOAD_WAITING.ordinal();
        // Only Books downloads get a row. The existing row's downloadId and readPosition are
        // carried over so the rewrite keeps them.
        if (stored)
        {
            DownloadData old = database.query(data.contentId, data.chapterId);
            if (old != null)
            {
                data.downloadId = old.downloadId;
                data.readPosition = old.readPosition;
            }
            database.update(data);
            if (fascicle != null)
            {
                fascicle.contentId = data.contentId;
                fascicle.contentType = data.contentType;
                fascicle.localPath = data.filePath;
                fascicle.state = data.status;
                database.insertFascicle(fascicle);
            }
        }
        Transfer transfer = new Transfer(request, data, key, file, type, stored, fascicle);
        // The entry goes into transfers before the message is posted, so a pause that arrives
        // while the transfer is still waiting finds it and run then skips it.
        transfers.put(key, transfer);
        sendDownloadBroadcast(describe(data), type);
        workerHandler.sendMessage(workerHandler.obtainMessage(0, transfer));
        // Catalog details are requested only for stored chapter downloads that are not issues. The
        // request is posted to the main thread, where contentItem is set.
        if (stored && fascicle == null && data.chapterId != null)
        {
            final DownloadData item = data;
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    contentItem = item;
                    requestCatalog();
                }
            });
        }
    }

    /** Stops a download where it stands; it may be started again later. */
    void pause(DownloadData data, String url, RequestType type)
    {
        // When no transfer matches the key (already finished, or never started), the request's own
        // data is paused instead.
        Transfer transfer = data == null && url == null ? null : transfers.remove(keyOf(data, url));
        if (transfer != null)
        {
            transfer.cancelled = true;
            data = transfer.data;
        }
        if (data == null)
        {
            return;
        }
        data.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
        // The stored row is re-read and only its status changed, so a pause of an untracked item
        // does not overwrite other columns with the request's copy.
        if (transfer == null || transfer.stored)
        {
            DownloadData row = data.contentId == null ? null : database.query(data.contentId, data.chapterId);
            if (row != null)
            {
                row.status = data.status;
                database.update(row);
                data = row;
            }
        }
        if (transfer != null)
        {
            keep(transfer);
        }
        else if (type == RequestType.DOWNLOAD_PLUGIN_PAUSE && data.contentId != null)
        {
            ChannelConfig.setValue(data.contentId, "status", String.valueOf(data.status));
        }
        sendDownloadBroadcast(describe(data), type);
    }

    void pauseAll()
    {
        List<Transfer> all;
        // Iterating a synchronizedMap's view needs its lock. The snapshot is also needed because
        // pause removes entries, which would break a live iteration.
        synchronized (transfers)
        {
            all = new ArrayList<Transfer>(transfers.values());
        }
        for (Transfer transfer : all)
        {
            pause(transfer.data, transfer.data.url, transfer.type);
        }
    }

    /** Stops a download and removes its file and records. */
    void delete(DownloadData data, String url, RequestType type)
    {
        // Like pause, this first cancels any running transfer. It then removes the row, the issue
        // record, the plugin settings and the file.
        Transfer transfer = data == null && url == null ? null : transfers.remove(keyOf(data, url));
        if (transfer != null)
        {
            transfer.cancelled = true;
            data = transfer.data;
        }
        if (data == null)
        {
            return;
        }
        String path = data.filePath;
        if (data.contentId != null)
        {
            // The stored path takes precedence over the request's path; the row is removed by its
            // _id, and its issue record by contentId and chapterId.
            DownloadData row = database.query(data.contentId, data.chapterId);
            if (row != null)
            {
                path = row.filePath;
                database.delete("_id = ?", new String[] { String.valueOf(row.downloadId) });
                if (row.chapterId != null)
                {
                    database.removeFascicle(row.contentId, row.chapterId);
                }
            }
            if (path == null)
            {
                // Plugins have no row, so their path comes from the localPath that keep saved in
                // ChannelConfig.
                path = ChannelConfig.getValue(data.contentId, "localPath");
            }
            ChannelConfig.remove(data.contentId);
        }
        if (path != null)
        {
            // The result of the file delete is not checked; the "deleted" broadcast goes out
            // either way.
            new File(path).delete();
        }
        Bundle bundle = describe(data);
        bundle.putBoolean("deleted", true);
        sendDownloadBroadcast(bundle, type);
    }

    /** Runs one transfer on the worker thread. */
    void run(Transfer transfer)
    {
        // A transfer paused or deleted while waiting is dropped here without any report.
        if (transfer.cancelled)
        {
            return;
        }
        // responseHandler finds the transfer through this field, since its callbacks receive only
        // the item.
        currentTransfer = transfer;
        DownloadData data = transfer.data;
        data.status = DownloadState.DOWNLOAD_STARTING.ordinal();
        keep(transfer);
        if (transfer.stored)
        {
            DownloadNotifier.showNotification(this, data, data.status, NotificationType.NOTIFICATION_DOWNLOAD_CONTENT);
        }
        HttpURLConnection connection = null;
        try
        {
            // Bytes already on storage set the resume offset. For example, 4096 bytes on disk send
            // "Range: bytes=4096-".
            long have = transfer.file.exists() ? transfer.file.length() : 0;
            connection = (HttpURLConnection) new URL(data.url).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            Map headers = transfer.request.getReqHeader();
            for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry header = (Map.Entry) it.next();
                // Any Range header supplied by the request is dropped, so the offset always comes
                // from the file length.
                if (header.getKey() != null && header.getValue() != null && !"Range".equals(header.getKey()))
                {
                    connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                }
            }
            if (have > 0)
            {
                connection.setRequestProperty("Range", "bytes=" + have + "-");
            }
            int code = connection.getResponseCode();
            // A 416 with bytes on disk is taken to mean the file is already complete: progress is
            // reported as have of have, then the download finishes.
            if (code == 416 && have > 0)
            {
                responseHandler.onProgress(data, have, have);
                responseHandler.onFinish(data);
                return;
            }
            // Any other status besides 200 or 206 is reported as an error carrying the status
            // text, for example "404"; the file is left as it is.
            if (code != 200 && code != 206)
            {
                responseHandler.onError(data, String.valueOf(code));
                return;
            }
            // A 200 means the server ignored Range, so the file is rewritten from zero instead of
            // appended to.
            boolean append = code == 206;
            if (!append)
            {
                have = 0;
            }
            long total = -1;
            String range = connection.getHeaderField("Content-Range");
            // With 206, the total comes from the part after '/' in Content-Range; for example,
            // "bytes 4096-9999/10000" gives 10000. A value such as "*" leaves the total unknown
            // (-1).
            if (append && range != null && range.lastIndexOf('/') >= 0)
            {
                try
                {
                    total = Long.parseLong(range.substring(range.lastIndexOf('/') + 1).trim());
                }
                catch (NumberFormatException e)
                {
                    total = -1;
                }
            }
            else if (connection.getContentLength() >= 0)
            {
                // Without a Content-Range, the total is the bytes already counted plus
                // Content-Length; a length of -1 leaves the total unknown.
                total = have + connection.getContentLength();
            }
            InputStream in = connection.getInputStream();
            FileOutputStream out = new FileOutputStream(transfer.file, append);
            try
            {
                byte[] buf = new byte[8192];
                long reported = System.currentTimeMillis();
                int n;
                // Cancellation is checked before each read of up to 8192 bytes, so a pause stops
                // the transfer within one chunk; a read returning 0 also ends the loop.
                while (!transfer.cancelled && (n = in.read(buf)) > 0)
                {
                    out.write(buf, 0, n);
                    have += n;
                    // Progress is reported at most once every 300 ms, to limit database writes and
                    // broadcasts.
                    if (System.currentTimeMillis() - reported >= 300)
                    {
                        reported = System.currentTimeMillis();
                        responseHandler.onProgress(data, have, total);
                    }
                }
            }
            finally
            {
                out.close();
                in.close();
            }
            if (!transfer.cancelled)
            {
                // When the total is unknown, have is used as the total, so the last progress
                // report reads 100.
                responseHandler.onProgress(data, have, total < 0 ? have : total);
                responseHandler.onFinish(data);
            }
        }
        catch (Exception e)
        {
            Logger.e(TAG, "download " + data.url + " failed: " + e);
            // A failure after a pause or delete is only logged; that request has already sent its
            // own broadcast.
            if (!transfer.cancelled)
            {
                responseHandler.onError(data, "-1");
            }
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
            // Cleared on every path, including the early returns for cancellation, 416 and error
            // codes.
            currentTransfer = null;
        }
    }

    /** Writes a transfer's state where it is kept (table download, or ChannelConfig for plugins). */
    void keep(Transfer transfer)
    {
        // Stored transfers update their row and issue state. Plugins save url, path, sizes and
        // status in ChannelConfig under their contentId. Image and update downloads are not
        // persisted.
        DownloadData data = transfer.data;
        if (transfer.stored)
        {
            database.update(data);
            if (transfer.fascicle != null)
            {
                transfer.fascicle.state = data.status;
                database.insertFascicle(transfer.fascicle);
            }
        }
        else if (transfer.type == RequestType.DOWNLOAD_PLUGIN && data.contentId != null)
        {
            ChannelConfig.setValue(data.contentId, "url", data.url);
            ChannelConfig.setValue(data.contentId, "localPath", data.filePath);
            ChannelConfig.setValue(data.contentId, "totalSize", data.fileSize);
            ChannelConfig.setValue(data.contentId, "downloadSize", String.valueOf(data.downloadedSize));
            ChannelConfig.setValue(data.contentId, "status", String.valueOf(data.status));
        }
    }

    /** The broadcast extras of a download. */
    static Bundle describe(DownloadData data)
    {
        Bundle bundle = new Bundle();
        try
        {
            // Receivers get a clone taken at this moment; if cloning fails, the live object is put
            // instead.
            bundle.putSerializable("downloadData", (DownloadData) data.clone());
        }
        catch (CloneNotSupportedException e)
        {
            bundle.putSerializable("downloadData", data);
        }
        bundle.putString("contentId", data.contentId);
        bundle.putString("chapterId", data.chapterId);
        bundle.putInt("status", data.status);
        bundle.putInt("progress", data.progress);
        bundle.putInt("downloadedSize", data.downloadedSize);
        bundle.putString("fileSize", data.fileSize);
        bundle.putString("filePath", data.filePath);
        return bundle;
    }

    /** Queues a request on the download thread. */
    void queue(downloadContent request)
    {
        // Used by OfflineDownloadReceiver, so its requests go through the same queue thread as
        // intent requests.
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_req", request);
        Message message = Message.obtain();
        message.setData(bundle);
        downloadHandler.sendMessage(message);
    }

    /** Takes the requests of the start intents, on the download thread. */
    static class ServiceCallback implements Handler.Callback
    {
        private final DownloadContentService service;

        ServiceCallback(DownloadContentService service)
        {
            this.service = service;
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            // Anything other than a downloadContent is dropped; returning true marks the message
            // as handled.
            Serializable request = msg.getData().getSerializable("download_req");
            if (request instanceof downloadContent)
            {
                service.handleRequest((downloadContent) request);
            }
            return true;
        }
    }

    /** Runs the transfers, one at a time, on the worker thread. */
    static class WorkerCallback implements Handler.Callback
    {
        private final DownloadContentService service;

        WorkerCallback(DownloadContentService service)
        {
            this.service = service;
        }

        @Override
        public boolean handleMessage(Message msg)
        {
            // Runs the transfer on the worker thread; the next message waits until run returns,
            // which is why transfers run one at a time.
            service.run((Transfer) msg.obj);
            return true;
        }
    }

    /** Replies of the content and chapter description requests, kept in the row on the worker thread. */
    static class MainHandlerCallback extends Handler
    {
        private final DownloadContentService service;

        /** The item the request was sent for. */
        private final DownloadData item;

        MainHandlerCallback(DownloadContentService service)
        {
            this(service, null);
        }

        MainHandlerCallback(DownloadContentService service, DownloadData item)
        {
            super(Looper.getMainLooper());
            this.service = service;
            this.item = item;
        }

        @Override
        public void handleMessage(final Message msg)
        {
            // Replies whose status is not "0", and replies sent to the shared mainHandler (item
            // null), are ignored.
            if (!"0".equals(msg.getData().getString("status")) || item == null)
            {
                return;
            }
            final int what = msg.what;
            final Object reply = msg.obj;
            // the row is rewritten on the worker thread, after the transfer it may be running
            service.workerHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // contentCopy is set first because both response methods query the row by its
                    // ids. A catalog reply stores the summary, then triggers the chapter request
                    // whose reply appends to it.
                    service.contentCopy = item;
                    if (what == CatalogDownloadPresenter.REQUEST_CODE)
                    {
                        service.onContentInfoResponse(reply);
                        service.requestContentInfo(item);
                    }
                    else if (what == ChapterListPresenter.REQUEST_CODE)
                    {
                        service.onChapterResponse(reply);
                    }
                }
            });
        }
    }

    /**
     * The app closes: with offline download on, the unfinished downloads go on (those waiting or
     * running when it closed); else every download is paused.
     */
    static class OfflineDownloadReceiver extends BroadcastReceiver
    {
        private final DownloadContentService service;

        OfflineDownloadReceiver(DownloadContentService service)
        {
            this.service = service;
        }

        @Override
        public void onReceive(Context context, Intent intent)
        {
            // With the setting off, one DOWNLOAD_ALL_PAUSE request is queued.
            if (!AppSettings.isOfflineDownload())
            {
                PlugInDownloadContent pauseAll = new PlugInDownloadContent();
                pauseAll.setmDownloadType(DownloadAction.DOWNLOAD_ALL_PAUSE);
                service.queue(pauseAll);
                return;
            }
            // Selects rows whose status ordinal is lower than DOWNLOAD_PAUSE's and restarts each
            // as DOWNLOAD_START. start skips any key already in transfers, so downloads that are
            // still running are not duplicated.
            List rows = service.database.queryDownloads("download.status < ?",
                    new String[] { String.valueOf(DownloadState.DOWNLOAD_PAUSE.ordinal()) }, null, false);
            for (Object row : rows)
            {
                DownloadData data = (DownloadData) row;
                PlugInDownloadContent resume = new PlugInDownloadContent();
                resume.setmDownloadData(data);
                resume.setmDownloadType(DownloadAction.DOWNLOAD_START);
                service.queue(resume);
            }
        }
    }

    /** Keeps and broadcasts what the transfers report, on the worker thread. */
    static class ResponseHandlerImpl implements ResponseHandler
    {
        private final DownloadContentService service;

        ResponseHandlerImpl(DownloadContentService service)
        {
            this.service = service;
        }

        @Override
        public void onProgress(DownloadData data, long downloaded, long total)
        {
            // Only valid during run, since it reads currentTransfer. For example, 2500 of 10000
            // bytes gives progress 25; an unknown total gives progress 0 and fileSize "".
            Transfer transfer = service.currentTransfer;
            data.downloadedSize = (int) downloaded;
            data.fileSize = total > 0 ? String.valueOf(total) : "";
            data.sizeCalculated = total > 0;
            data.progress = total > 0 ? (int) (downloaded * 100 / total) : 0;
            // When the reporting item is the catalog item with chapters, its sizes are replaced by
            // the chapter totals.
            if (data == service.contentItem && !data.chapterList.isEmpty())
            {
                service.updateContentSize();
            }
            service.keep(transfer);
            service.sendDownloadBroadcast(describe(data), transfer.type);
        }

        @Override
        public void onFinish(DownloadData data)
        {
            Transfer transfer = service.currentTransfer;
            // Removing the key lets the same item be started again.
            service.transfers.remove(transfer.key);
            data.status = DownloadState.DOWNLOAD_FINISH.ordinal();
            data.progress = 100;
            service.keep(transfer);
            service.sendDownloadBroadcast(describe(data), transfer.type);
            if (transfer.stored)
            {
                service.addRecentlyRead(data);
                DownloadNotifier.showNotification(service, data, data.status, NotificationType.NOTIFICATION_DOWNLOAD_CONTENT);
            }
            else if (transfer.type == RequestType.DOWNLOAD_PLUGIN)
            {
                Intent intent;
                // An APK plugin is handed on for install; any other suffix is handed on to be
                // unzipped, with the unzip path only when the request is a PlugInDownloadContent.
                if ("apk".equalsIgnoreCase(data.fileSuffix))
                {
                    intent = new Intent("PLUGIN_INSTALL_ACTION_com.melderio.client");
                    intent.putExtra("APK_PATH", data.filePath);
                }
                else
                {
                    intent = new Intent("PLUGIN_UNZIP_ACTION_com.melderio.client");
                    intent.putExtra("ZIP_PATH", data.filePath);
                    intent.putExtra("UNZIP_PATH", transfer.request instanceof PlugInDownloadContent
                            ? ((PlugInDownloadContent) transfer.request).getUnzipPath() : null);
                    intent.putExtra("PLUGIN_ID_TAG", data.contentId);
                }
                service.sendBroadcast(intent);
            }
        }

        @Override
        public void onError(DownloadData data, String code)
        {
            Transfer transfer = service.currentTransfer;
            service.transfers.remove(transfer.key);
            // A failed download is stored as paused, so it can be started again and resumes from
            // the bytes already on disk.
            data.status = DownloadState.DOWNLOAD_PAUSE.ordinal();
            service.keep(transfer);
            Bundle bundle = describe(data);
            bundle.putString("error", code);
            service.sendDownloadBroadcast(bundle, transfer.type);
        }
    }
}
