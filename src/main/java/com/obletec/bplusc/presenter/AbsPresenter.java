/*
 * Base for presenters that turn a screen's parameters into a NativeRequest, send it through one
 * NativeService shared by every presenter, and hand the reply back on the main thread. sendRequest
 * builds the request class by reflection and lets subclasses adjust the bundle and the sent copy.
 * It then either executes the request or queues it in static lists until the connection opened by
 * bindService arrives. Replies travel from PresenterCallBack to the subclass's onResponse, which
 * can use parseResponse to parse and cache the XML and sendResult to post it to the screen's
 * handler. release cuts a presenter off from replies still in flight.
 */
package com.obletec.bplusc.presenter;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.service.MainService;
import com.obletec.bplusc.presenter.response.ResponseTree;
import com.obletec.bplusc.presenter.xml.XmlDocParser;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.httpservice.aidl.ICallBack;
import com.melderio.client.httpservice.aidl.NativeService;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

public abstract class AbsPresenter
{
    /**
     * Key of the result code in the extras of ICallBack.onResult: "0" for success, the server's
     * code otherwise, "-1" when the exchange failed and "-2" when there is no network.
     */
    public static final String RESULT_CODE = "result-code";

    /** Key of the request id in the extras of ICallBack.onResult. */
    public static final String REQUEST_ID = "request-id";

    /**
     * Parallel queues filled while no service is bound: the request at index i goes with the
     * callback at index i, so both lists are added to and removed from together. Being static,
     * they hold requests from every presenter.
     */
    static List pendingRequests = new ArrayList();

    static List pendingCallBacks = new ArrayList();

    protected Handler handler;

    protected NativeRequest request;

    protected ICallBack callBack;

    protected Context context;

    /**
     * Static, so all presenters share one binding; null until onServiceConnected and again after
     * onServiceDisconnected, and while null sendRequest queues instead of sending.
     */
    protected static NativeService nativeService;

    private static Context appContext;

    private static ServiceConnection serviceConnection = new NativeServiceConnection();

    /**
     * Id of the latest request this presenter sent; 0 until the first send.
     */
    private int reqId;

    public AbsPresenter(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        // Each presenter owns its callback; release clears this field, which PresenterCallBack
        // checks before delivering a reply.
        callBack = new PresenterCallBack(this);
    }
    
    /**
     * Binds only while no service is held. Anything queued in pendingRequests and pendingCallBacks
     * before this call is sent once the service connects.
     */
    public static final void bindService(Context context){
        // ChannelConfig is set up on every call, even when the service is already bound.
        ChannelConfig.init(context);
        if(nativeService == null){
            context.bindService(new Intent(
                    NativeService.class.getName()).setClass(context, MainService.class), serviceConnection,
                    Context.BIND_AUTO_CREATE);
            appContext = context;
        }
    }

    /** The context presenters use without a screen (set by MainService for remote clients). */
    public static void setContext(Context context)
    {
        appContext = context;
        ChannelConfig.init(context);
    }

    public final int sendRequest()
    {
        return sendRequest(new Bundle());
    }
    
    public final int sendRequest(Bundle initBundle)
    {
        int returnId;
        // With no request class name nothing is sent and the previous id (0 if none) is returned.
        if (UrlChecker.isEmpty(getRequestClassName()))
        {
            returnId = reqId;
        }
        else
        {
            // Random id from 0 to 999999, drawn fresh for each send.
            reqId = (int) (Math.random() * 1000000);
            String pkgName = ChannelConfig.getRequestPackageName();
            // The full class name is the configured request package plus the subclass's name, e.g.
            // the name "UpdateDownloadContent" gives <package>.UpdateDownloadContent.
            String className = new StringBuilder(String.valueOf(pkgName)).append(".")
                    .append(getRequestClassName()).toString();
            Class requestClazz = null;
            NativeRequest request = null;
            Bundle requestBundle = null;
            try
            {
                requestClazz = Class.forName(className);
                // newInstance needs a public no-argument constructor in the request class.
                request = (NativeRequest) requestClazz.newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (initBundle != null)
            {
                // A copy goes to prepareParams and the request, so the caller's bundle is left
                // unchanged; a null bundle stays null.
                requestBundle = (Bundle) initBundle.clone();
            }
            prepareParams(requestBundle);
            this.request = request;
            this.request.setmReq_Id(reqId);
            this.request.setRequestParams(requestBundle);
            NativeRequest requestClone = null;
            try
            {
                // The sent object is a shallow clone: prepareRequest changes only affect that
                // copy, while this.request keeps the state used by resendRequest and
                // getCacheFilePath. Fields holding objects, such as the header map, are still
                // shared.
                requestClone = (NativeRequest) this.request.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            prepareRequest(requestClone);
            if (nativeService != null)
            {
                nativeService.execute(requestClone, callBack);
            }
            else
            {
                Logger.e("AbsPresenter",
                         "NativeService not bind!");
                // Added together so onServiceConnected can pair each request with its callback by
                // position.
                pendingRequests.add(requestClone);
                pendingCallBacks.add(callBack);
            }
            returnId = reqId;
        }
        return returnId;
    }

    protected void prepareRequest(NativeRequest request)
    {

    }

    public void prepareParams(Bundle bundle)
    {

    }

    protected abstract String getRequestClassName();

    /**
     * 获取请求缓存文件路径
     * 
     * @return
     */
    protected final String getCacheFilePath()
    {
        String path = null;
        // Before any send there is no request and so no cache path.
        if (request == null)
        {
            path = null;
        }
        else
        {
            // The path is the fixed cache directory plus the request's class name and optional
            // suffix, e.g. PlugInDownloadContent with suffix "zip" gives
            // .../cache/PlugInDownloadContent_zip.xml, and without one
            // .../cache/PlugInDownloadContent.xml.
            StringBuilder builder = new StringBuilder(
                    "/data/data/com.melderio.client/cache/");
            builder.append(request.getClass().getSimpleName());
            if (!UrlChecker.isEmpty(request.getCustomSuffix()))
            {
                builder.append("_").append(request.getCustomSuffix());
            }
            builder.append(".xml");
            path = builder.toString();
        }
        return path;
    }

    public abstract void onResponse(String resultMsg, Bundle initParams);

    /**
     * 重新请求
     */
    public final void resendRequest()
    {
        // Sends the stored request again, not the copy prepareRequest changed; while unbound or
        // before any send it does nothing and nothing is queued.
        if (nativeService != null && request != null)
        {
            nativeService.execute(request, callBack);
        }
    }

    /**
     * 获取缓存Doc
     * 
     * @return
     */
    protected final ResponseTree loadCachedDoc()
    {
        ResponseTree doc = null;
        // Null when no request was sent, the file is missing or it fails to parse; failures are
        // only logged.
        if (request != null)
        {
            String filepath = getCacheFilePath();
            FileInputStream inStream = null;
            try
            {
                inStream = new FileInputStream(new File(filepath));
                doc = new XmlDocParser().parse(inStream,
                        filepath);
            }
            catch (Exception e1)
            {
                Logger.e("AbsPresenter", "get doc from filename error : " + e1.toString());
            }
            finally
            {
                try
                {
                    if (inStream != null)
                    {
                        inStream.close();
                    }
                }
                catch (Exception e2)
                {
                    e2.printStackTrace();
                }
            }
        }
        return doc;
    }

    /**
     * 释放Handler、回调与请求对象的引用
     */
    public final void release()
    {
        // Clearing callBack stops PresenterCallBack from delivering later replies, and a null
        // handler makes sendResult return early; reqId is kept.
        handler = null;
        callBack = null;
        request = null;
    }

    public final int getReqId()
    {
        return reqId;
    }

    /**
     * Parses a reply and keeps it as this request's cache file (see loadCachedDoc); null when the
     * reply is empty or not XML.
     */
    protected final ResponseTree parseResponse(String resultMsg)
    {
        if (resultMsg == null || resultMsg.length() == 0)
        {
            return null;
        }
        ResponseTree tree = null;
        try
        {
            // The same UTF-8 bytes are parsed and written, so the cache file holds exactly the
            // reply. A parse failure jumps to the catch before anything is written and leaves the
            // tree null, while a failed write still returns the parsed tree.
            byte[] bytes = resultMsg.getBytes("UTF-8");
            tree = new XmlDocParser().parse(new ByteArrayInputStream(bytes), "reply");
            String path = getCacheFilePath();
            if (path != null)
            {
                File file = new File(path);
                // Creates the cache directory when it does not exist yet.
                file.getParentFile().mkdirs();
                FileOutputStream out = new FileOutputStream(file);
                try
                {
                    out.write(bytes);
                }
                finally
                {
                    out.close();
                }
            }
        }
        catch (Exception e)
        {
            Logger.e("AbsPresenter", "reply not kept: " + e);
        }
        return tree;
    }

    /**
     * Hands a result to the screen's handler: what = the request kind, arg1 = the result code as a
     * number (-1 when it is not one), obj = the parsed reply; data "status" = the result code,
     * "doc" = the parsed reply.
     */
    protected final void sendResult(int what, String status, ResponseTree tree)
    {
        if (handler == null)
        {
            return;
        }
        // The tree goes both in obj and in the data bundle, so a handler can read it either way.
        Message msg = handler.obtainMessage(what, UrlChecker.parseInt(status, -1), 0, tree);
        Bundle data = new Bundle();
        data.putString("status", status);
        data.putSerializable("doc", tree);
        msg.setData(data);
        handler.sendMessage(msg);
    }

    /**
     * Receives the bound NativeService and sends the requests queued while it was not bound.
     */
    static class NativeServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            // The cast takes the binder from MainService to be a NativeService itself.
            nativeService = (NativeService) service;
            // Flushes in the order queued, taking index 0 from both lists at once to keep each
            // request with its callback.
            while (!pendingRequests.isEmpty())
            {
                NativeRequest queued = (NativeRequest) pendingRequests.remove(0);
                ICallBack queuedCallBack = (ICallBack) pendingCallBacks.remove(0);
                nativeService.execute(queued, queuedCallBack);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            // Later sends queue again until a new connection arrives.
            nativeService = null;
        }
    }

    /**
     * Brings a reply from the service's worker thread to the main thread and into the presenter's
     * onResponse; a released presenter gets nothing.
     */
    static class PresenterCallBack implements ICallBack
    {
        private final AbsPresenter presenter;

        /**
         * Bound to the main looper, so onResponse runs on the main thread whatever thread onResult
         * is called on.
         */
        private final Handler mainHandler = new Handler(Looper.getMainLooper());

        PresenterCallBack(AbsPresenter presenter)
        {
            this.presenter = presenter;
        }

        @Override
        public void onResult(final String content, final Bundle extras)
        {
            mainHandler.post(new Runnable()
            {
                @Override
                public void run()
                {
                    // Uses the presenter's callBack field as the released flag.
                    if (presenter.callBack != null)
                    {
                        presenter.onResponse(content, extras);
                    }
                }
            });
        }
    }

}
