/*
 * Sets up configuration, settings, login and network monitoring in onCreate, and onBind hands out
 * one of two binders chosen by the intent action. Both binders send requests through the static
 * perform, which turns a NativeRequest into one HTTP exchange and reports the outcome as a result
 * code in an extras bundle. NativeBinder serves callers in this process and passes download
 * requests to DownloadContentService. RemoteBinder builds requests from a class name for other
 * processes, runs them on a single thread and answers over AIDL callbacks.
 */
package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.config.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.obletec.bplusc.presenter.nativerequest.NativeRequest;
import com.obletec.bplusc.presenter.nativerequest.downloadContent;
import com.melderio.client.httpservice.aidl.BlockParcel;
import com.melderio.client.httpservice.aidl.ICallBack;
import com.melderio.client.httpservice.aidl.IRemoteCallBack;
import com.melderio.client.httpservice.aidl.IRemoteLoginCallBack;
import com.melderio.client.httpservice.aidl.NativeService;
import com.melderio.client.httpservice.aidl.RemoteRequest;
import com.melderio.client.httpservice.aidl.RemoteService;
import com.melderio.client.httpservice.aidl.RemoteService$Stub;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class MainService extends Service 
{    
    private final static String TAG = "MainService";
    
    @Override
    public IBinder onBind(Intent intent)
    {
        // Any other action returns null, so that binding gets no binder.
        Logger.info(TAG, "MainService onBind: " + intent.getAction());
        Binder binder = null;
        
        if (NativeService.class.getName().equals(intent.getAction()))
        {            
            binder = new NativeBinder(this);
        }
        else if (RemoteService.class.getName().equals(intent.getAction()))
        {
            // Presenters get the application context only when a remote client binds.
            AbsPresenter.setContext(getApplicationContext());
            binder = new RemoteBinder(this);
        }
        
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        // ChannelConfig is set up first; RemoteBinder later reads its request package name from
        // it.
        ChannelConfig.init(MainService.this);
        
        Logger.info(TAG, "MainService onCreate");
        
        //enable settings
        AppSettings.init(this);
        
        LoginManager.init(getApplicationContext());
        
        //initialize network info
        NetworkHelper.init(this);
        //start monitor on network while change
        NetworkChecker.getInstance(this).start();      
    }
    

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "MainService onDestroy");
        
        //SIGQUIT, then SIGKILL to the own process
        android.os.Process.sendSignal(android.os.Process.myPid(), 3);
        android.os.Process.sendSignal(android.os.Process.myPid(), 9);
        
        //unregister network listener
        NetworkChecker.getInstance(this).stop();
    } 

    /**
     * Carries out one request over HTTP and returns its reply. The extras hold the request id
     * (AbsPresenter.REQUEST_ID) and the result code (AbsPresenter.RESULT_CODE): the server's
     * "result-code" header ("0" when it sends none), "-2" without a network, "-1" when the exchange
     * fails. The reply is null unless the server answered.
     */
    static String perform(Context context, NativeRequest request, Bundle extras)
    {
        // The request id is set first, so the no-network and failure replies also carry it.
        extras.putInt(AbsPresenter.REQUEST_ID, request.getmReq_Id());
        if (!NetworkChecker.getInstance(context).isNetworkAvailable())
        {
            // Without a network no connection is attempted, and the result is "-2".
            extras.putString(AbsPresenter.RESULT_CODE, "-2");
            return null;
        }
        HttpURLConnection connection = null;
        try
        {
            connection = (HttpURLConnection) new URL(request.getRequestURL()).openConnection();
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(30000);
            Map headers = request.getReqHeader();
            for (Iterator it = headers.entrySet().iterator(); it.hasNext();)
            {
                Map.Entry header = (Map.Entry) it.next();
                if (header.getKey() != null && header.getValue() != null)
                {
                    connection.setRequestProperty(header.getKey().toString(), header.getValue().toString());
                }
            }
            // A non-null body makes this a POST; otherwise HttpURLConnection's default GET is
            // used.
            String body = request.getPostEntity();
            if (body != null)
            {
                byte[] bytes = body.getBytes("UTF-8");
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
                // The fixed length is the UTF-8 byte count, not the character count; for example,
                // "é" counts as 2 bytes.
                connection.setFixedLengthStreamingMode(bytes.length);
                OutputStream out = connection.getOutputStream();
                out.write(bytes);
                out.close();
            }
            int httpCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null, in
            // which case the reply is an empty string.
            InputStream in = httpCode < 400 ? connection.getInputStream() : connection.getErrorStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            if (in != null)
            {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) > 0)
                {
                    reply.write(buf, 0, n);
                }
                in.close();
            }
            // The server's result-code header takes precedence over the HTTP status. For example,
            // a 500 without the header gives "-1", yet the error body is still returned.
            String code = connection.getHeaderField("result-code");
            if (code == null)
            {
                code = httpCode < 400 ? "0" : "-1";
            }
            extras.putString(AbsPresenter.RESULT_CODE, code);
            return reply.toString("UTF-8");
        }
        catch (Exception e)
        {
            Logger.e(TAG, "request " + request.getClass().getSimpleName() + " failed: " + e);
            extras.putString(AbsPresenter.RESULT_CODE, "-1");
            return null;
        }
        finally
        {
            if (connection != null)
            {
                connection.disconnect();
            }
        }
    }

    /**
     * The in-process binder presenters use: runs each request on a worker thread and answers through
     * its ICallBack; a download request goes to DownloadContentService and is answered "0" at once.
     */
    static class NativeBinder extends Binder implements NativeService
    {
        private final Context context;

        /**
         * Up to three requests run at once, so their callbacks can arrive in a different order
         * from the calls.
         */
        private final ExecutorService worker = Executors.newFixedThreadPool(3);

        NativeBinder(Context context)
        {
            this.context = context;
        }

        @Override
        public void execute(final NativeRequest nativeRequest, final ICallBack iCallBack)
        {
            // The request crosses as an intent extra; DownloadContentService reads it with
            // getSerializableExtra, so it only arrives if it is Serializable.
            if (nativeRequest instanceof downloadContent)
            {
                // downloads run in DownloadContentService, which reports them by broadcast
                Intent intent = new Intent(context, DownloadContentService.class);
                intent.putExtra("download", nativeRequest);
                context.startService(intent);
                if (iCallBack != null)
                {
                    Bundle extras = new Bundle();
                    extras.putInt(AbsPresenter.REQUEST_ID, nativeRequest.getmReq_Id());
                    // "0" here means the request was handed over, not that the download finished;
                    // results come only through the broadcasts.
                    extras.putString(AbsPresenter.RESULT_CODE, "0");
                    iCallBack.onResult(null, extras);
                }
                return;
            }
            worker.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Bundle extras = new Bundle();
                    String content = perform(context, nativeRequest, extras);
                    if (iCallBack != null)
                    {
                        iCallBack.onResult(content, extras);
                    }
                }
            });
        }
    }

    /**
     * The binder other processes use: runs a request named by a RemoteRequest and answers through an
     * IRemoteCallBack; also reports connectivity and sign-in status and calls static methods by name.
     */
    static class RemoteBinder extends RemoteService$Stub
    {
        private final Context context;

        /**
         * Remote requests run one after another, in the order they arrive.
         */
        private final ExecutorService worker = Executors.newSingleThreadExecutor();

        RemoteBinder(Context context)
        {
            this.context = context;
        }

        @Override
        public void send(final RemoteRequest remoteRequest, final IRemoteCallBack respBinder)
        {
            worker.execute(new Runnable()
            {
                @Override
                public void run()
                {
                    Bundle extras = new Bundle();
                    String content = null;
                    try
                    {
                        // The class is the configured package plus requestName, created through
                        // its no-argument constructor. An unknown class, a failed cast or a
                        // failure in setting params ends with "-1" and null content.
                        NativeRequest request = (NativeRequest) Class.forName(
                                ChannelConfig.getRequestPackageName() + "." + remoteRequest.requestName).newInstance();
                        request.setRequestParams(remoteRequest.params == null ? new Bundle() : remoteRequest.params);
                        content = perform(context, request, extras);
                    }
                    catch (Exception e)
                    {
                        Logger.e(TAG, "remote request " + remoteRequest.requestName + ": " + e);
                        extras.putString(AbsPresenter.RESULT_CODE, "-1");
                    }
                    if (respBinder != null)
                    {
                        // The reply goes both inside the parcel, with the extras, and as a
                        // separate argument.
                        BlockParcel parcel = new BlockParcel(content);
                        parcel.extras = extras;
                        try
                        {
                            respBinder.notifyResult(parcel, content);
                        }
                        catch (RemoteException e)
                        {
                            Logger.e(TAG, "remote client gone: " + e);
                        }
                    }
                }
            });
        }

        /** Tells a new login callback at once whether an account is signed in. */
        @Override
        public boolean registerLoginCallBack(IRemoteLoginCallBack callBack)
        {
            if (callBack == null)
            {
                return false;
            }
            try
            {
                // A non-null msisdn counts as signed in; the second argument is always 0.
                callBack.onLoginStatus(LoginManager.getInstance(context).getMsisdn() != null, 0);
                return true;
            }
            catch (RemoteException e)
            {
                return false;
            }
        }

        @Override
        public boolean isConnected()
        {
            return NetworkChecker.getInstance(context).isNetworkAvailable();
        }

        /**
         * Calls the public static no-argument method of a class and returns its result as text, for a
         * caller signed like this app.
         */
        @Override
        public String invoke(String className, String methodName)
        {
            // The calling uid's signatures must match this app's own; otherwise nothing is called
            // and null is returned.
            if (context.getPackageManager().checkSignatures(Binder.getCallingUid(),
                    android.os.Process.myUid()) != PackageManager.SIGNATURE_MATCH)
            {
                Logger.e(TAG, "invoke refused for uid " + Binder.getCallingUid());
                return null;
            }
            try
            {
                // getMethod finds only public methods, and invoke(null) works only for static
                // ones; an instance method or one that takes arguments throws, is logged, and
                // gives null.
                Object result = Class.forName(className).getMethod(methodName).invoke(null);
                return result == null ? null : String.valueOf(result);
            }
            catch (Exception e)
            {
                Logger.e(TAG, "invoke " + className + "." + methodName + ": " + e);
                return null;
            }
        }
    }
}
