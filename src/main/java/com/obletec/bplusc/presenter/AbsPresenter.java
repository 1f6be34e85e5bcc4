package com.obletec.bplusc.presenter;

import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.presenter.xml.ResponseTree;
import com.obletec.bplusc.presenter.xml.XmlDocParser;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.util.UrlChecker;
import com.melderio.client.httpservice.aidl.ICallBack;
import com.melderio.client.httpservice.aidl.NativeService;

import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Base for screen presenters. It builds a NativeRequest by class name, sends a copy through the
 * shared NativeService, and queues that copy while the service is not bound.
 */
public abstract class AbsPresenter
{
    /**
     * Parallel to pendingCallBacks: the callback at position i belongs to the request at position
     * i, so both lists are always added to together.
     */
    static List pendingRequests = new ArrayList();

    static List pendingCallBacks = new ArrayList();

    protected Handler handler;

    protected NativeRequest request;

    protected ICallBack callBack;

    protected Context context;

    protected static NativeService nativeService;

    private static Context appContext;

    private static ServiceConnection serviceConnection = new NativeServiceConnection();

    private int reqId;

    public AbsPresenter(Context context, Handler handler)
    {
        this.context = context;
        this.handler = handler;
        callBack = new PresenterCallBack(this);
    }
    
    /**
     * Binds only while no service is held. Binding also drops anything queued in pendingRequests
     * and pendingCallBacks before this call.
     */
    public static final void bindService(Context context){
        ChannelConfig.init(context);
        if(nativeService == null){
            context.bindService(new Intent(
                    NativeService.class.getName()), serviceConnection,
                    Context.BIND_AUTO_CREATE);
            appContext = context;
            pendingRequests.clear();
            pendingCallBacks.clear();
        }
    }

    public final int sendRequest()
    {
        return sendRequest(new Bundle());
    }
    
    public final int sendRequest(Bundle initBundle)
    {
        int returnId;
        // With no request class name nothing is sent and the previous id is returned, which is 0
        // if nothing was ever sent.
        if (UrlChecker.isEmpty(getRequestClassName()))
        {
            returnId = reqId;
        }
        else
        {
            // A new id in the range 0 to 999999 is drawn for every send.
            reqId = (int) (Math.random() * 1000000);
            String pkgName = ChannelConfig.getRequestPackageName();
            // The full class name is the channel's request package, a dot, then the simple name,
            // e.g. "p.q" and "Foo" give "p.q.Foo".
            String className = new StringBuilder(String.valueOf(pkgName)).append(".")
                    .append(getRequestClassName()).toString();
            Class requestClazz = null;
            NativeRequest request = null;
            Bundle requestBundle = null;
            try
            {
                requestClazz = Class.forName(className);
                request = (NativeRequest) requestClazz.newInstance();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            if (initBundle != null)
            {
                // prepareParams works on a copy of the caller's bundle, so keys it adds or removes
                // do not reach the caller. When initBundle is null it receives null.
                requestBundle = (Bundle) initBundle.clone();
            }
            prepareParams(requestBundle);
            this.request = request;
            this.request.setmReq_Id(reqId);
            this.request.setRequestParams(requestBundle);
            // Only this copy is sent or queued. this.request keeps the state from before
            // prepareRequest, and resendRequest sends that state.
            NativeRequest requestClone = null;
            try
            {
                requestClone = (NativeRequest) this.request.clone();
            }
            catch (CloneNotSupportedException e)
            {
                e.printStackTrace();
            }
            prepareRequest(requestClone);
            // Requests made before binding are queued together with their callback.
            if (nativeService != null)
            {
                nativeService.execute(requestClone, callBack);
            }
            else
            {
                Logger.e("AbsPresenter",
                         "NativeService not bind!");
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
        // Null when no request has been sent. For example, PlugInDownloadContent with suffix "x"
        // gives ".../cache/PlugInDownloadContent_x.xml".
        String path = null;
        if (request == null)
        {
            path = null;
        }
        else
        {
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
        // Returns null when no request exists or when the file cannot be opened or parsed. The
        // stream is closed in every case.
        ResponseTree doc = null;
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
        // After this call, resendRequest and getCacheFilePath do nothing useful, because request
        // is null.
        handler = null;
        callBack = null;
        request = null;
    }

    public final int getReqId()
    {
        return reqId;
    }

}
