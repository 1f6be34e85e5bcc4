package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;

import com.obletec.bplusc.database.DownloadDatabase;
import com.obletec.bplusc.database.model.DownloadChapter;
import com.obletec.bplusc.database.model.DownloadData;
import com.obletec.bplusc.httpservice.request.RequestType;
import com.obletec.bplusc.net.callback.ResponseHandler;
import com.obletec.bplusc.presenter.ChapterListPresenter;
import com.obletec.bplusc.presenter.CatalogDownloadPresenter;
import com.obletec.bplusc.presenter.model.ChapterInfo;
import com.obletec.bplusc.presenter.parser.ChapterInfoParser;
import com.obletec.bplusc.presenter.parser.ContentInfoParser;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadHelper;
import com.obletec.bplusc.reader.recentlyread.RecentlyReadType;
import com.obletec.bplusc.reader.ui.block.BlockItem;
import com.obletec.bplusc.util.Logger;

import java.io.Serializable;
import java.util.List;

/**
 * Takes download requests from start intents carrying a Serializable "download" extra and runs
 * them on background HandlerThreads. It also writes parsed content and chapter info into the
 * stored description of the current item.
 */
public class DownloadContentService extends Service
{
    private Looper serviceLooper;
    private HandlerThread serviceThread;

    DownloadDatabase database;
    
    Serializable downloadRequest;
    
    private final String TAG = "DownloadContentService";
    protected ChapterInfo chapterInfo = null;
    private BlockItem contentInfo = null;
    
    Handler downloadHandler;
    
    //handler callbacks
    
    Handler.Callback serviceCallback = new ServiceCallback(this);
    
    DownloadData contentItem = null;
    DownloadData contentCopy;
    
    ChapterListPresenter contentPresenter;
    private CatalogDownloadPresenter catalogPresenter;
    
    //*****************************************************Worker Thread Code *****************************************************
    
    Handler workerHandler;
    Handler.Callback workerCallback = new WorkerCallback(this);
    
    //*****************************************************Worker Thread End **********************************************************

    private Handler mainHandler = new MainHandlerCallback(this);
    
    //receives offline download broadcasts
    private BroadcastReceiver offlineDownloadReceiver = new OfflineDownloadReceiver(this);
    
    ResponseHandler responseHandler = new ResponseHandlerImpl(this);

    @Override
    public IBinder onBind(Intent intent)
    {
        return null;
    }
    
    @Override
    public void onCreate()
    {                      
        serviceThread = new HandlerThread("DownloadService");
        serviceThread.start();
        
        serviceLooper = serviceThread.getLooper();
        // getLooper() waits until the thread's looper exists, so start() must come before it.
        workerHandler = new Handler(serviceLooper, workerCallback);
        
        database = new DownloadDatabase(this);
        
        IntentFilter filter = new IntentFilter("OFFLINE_DOWNLOAD_BROADCAST_com.melderio.client");
        
        try  
        {                 
            // A failed registration is ignored; onDestroy ignores a failed unregister the same
            // way, so teardown does not throw.
            registerReceiver(offlineDownloadReceiver, filter);
        }
        catch (Exception e) 
        {
            
        }
        
        // This second thread runs at background priority and handles the queued download requests,
        // apart from workerHandler's thread.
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
        // A null intent happens when the system restarts the service; nothing is queued and the
        // default start mode is returned.
        if(intent == null)
        {
            return super.onStartCommand(intent, flags, startId);
        }
           
        //extract extra data from intent <==request            
        downloadRequest = intent.getSerializableExtra("download");
        
        if(downloadRequest == null)
           return super.onStartCommand(intent, flags, startId);
          
        //pass data to the download handler
        Bundle bundle = new Bundle();
        bundle.putSerializable("download_req", downloadRequest);
        // Each start queues exactly one message, and the single looper handles them one at a time
        // in arrival order.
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
     * Always returns true, even when parsing throws or yields null.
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
            String summerize = contentInfo.getSummary();   
            // Needs contentCopy set by requestContentInfo or requestCatalog. The row is read again
            // by its ids so only the description changes on the stored copy.
            contentCopy = database.query(contentCopy.contentId, contentCopy.chapterId);
            contentCopy.description = summerize;
            database.update(contentCopy);
        }
        
        return true;
    }
    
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

            // Example: name "Ch1", description "Intro", sold "10", ppc "5", length "300" gives
            // "Ch1||Intro,10,5,300". A null part shows up as "null".
            String fullDes = chapterName + "||" + des + "," + soldnum + "," + ppcnum + "," + length;  
            Logger.debug(TAG, "fullDes: " + fullDes); 
                
            contentCopy = database.query(contentCopy.contentId, contentCopy.chapterId);
            // Appended after "|||", for example "summary|||Ch1||Intro,10,5,300" when the summary
            // was stored first. Every chapter response appends again.
            contentCopy.description += "|||" + fullDes;
            
            database.update(contentCopy);
        }
        
        return true;
    }

    static String getFirstChapterId(DownloadData data)
    {
        List<DownloadChapter> chapters = data.chapterList;
        // A null or empty chapter list gives null.
        return chapters != null && chapters.size() > 0 ? chapters.get(0).chapterId : null;
    }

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
            // Unlisted types use the same action as DOWNLOAD_START_FASCICLE.
            default:
                intent = new Intent("CLIENT_DOWNLOAD_BROADCAST_com.melderio.client");
                break;
        }
        
        // With a null bundle no broadcast is sent at all.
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
        // Needs contentItem and its chapterList to be non-null. Example: downloaded 100 and 200,
        // file sizes "1000" and "" give downloadedSize 300 and fileSize "1000".
        long downloadedSize = 0L;
        long fileSize = 0L;
        
        for (DownloadChapter chapter : contentItem.chapterList)
        {
            downloadedSize += (long) chapter.downloadedSize;
            // Null or empty sizes are skipped; any other value must parse as a long.
            if (chapter.fileSize != null && !"".equals(chapter.fileSize))
            {
                fileSize += Long.parseLong(chapter.fileSize);
            }
        }
        
        // The long total is narrowed to int when stored.
        contentItem.downloadedSize = (int) downloadedSize;
        contentItem.fileSize = String.valueOf(fileSize);
        contentItem.sizeCalculated = true;
    }

    void requestContentInfo()
    {
        if(contentItem != null)
        {
            try
            {
                // Later responses read contentCopy's ids to query the row they update.
                contentCopy = (DownloadData)contentItem.clone();
            }
            catch (CloneNotSupportedException e) 
            {
                e.printStackTrace();
            }
            
            Bundle bundle = new Bundle();
            bundle.putString("contentId", contentCopy.contentId);
            bundle.putString("chapterId", contentCopy.chapterId);
            contentPresenter.sendRequest(bundle);
        }
    }

    public final void requestCatalog() 
    {
        if(contentItem != null)
        {
            try
            {
                contentCopy = (DownloadData)contentItem.clone();
            }
            catch (CloneNotSupportedException e) 
            {
                e.printStackTrace();
            }
            
            Bundle bundle = new Bundle();
            // The chapter id is sent under the "catalogId" key.
            bundle.putString("catalogId", contentCopy.chapterId);
            bundle.putString("contentId", contentCopy.contentId);
            catalogPresenter.sendRequest(bundle);
        }
    } 
}
