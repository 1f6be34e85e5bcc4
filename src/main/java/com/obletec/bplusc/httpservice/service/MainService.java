package com.obletec.bplusc.httpservice.service;

import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.IBinder;

import com.obletec.bplusc.httpservice.config.ChannelConfig;
import com.obletec.bplusc.httpservice.network.NetworkChecker;
import com.obletec.bplusc.httpservice.network.NetworkHelper;
import com.obletec.bplusc.login.LoginManager;
import com.obletec.bplusc.presenter.AbsPresenter;
import com.obletec.bplusc.settings.AppSettings;
import com.obletec.bplusc.util.Logger;
import com.melderio.client.httpservice.aidl.NativeService;
import com.melderio.client.httpservice.aidl.RemoteService;

public class MainService extends Service 
{    
    private final static String TAG = "MainService";
    
    @Override
    public IBinder onBind(Intent intent)
    {
        Logger.info(TAG, "MainService onBind: " + intent.getAction());
        Binder binder = null;
        
        // Only these two actions get a binder; any other action gets null, so the bind yields no
        // connection.
        if (NativeService.class.getName().equals(intent.getAction()))
        {            
            binder = new NativeBinder(this);
        }
        else if (RemoteService.class.getName().equals(intent.getAction()))
        {
            // The presenter context is set before the RemoteBinder is built.
            AbsPresenter.setContext(getApplicationContext());
            binder = new RemoteBinder(this);
        }
        
        return binder;
    }
    
    @Override
    public void onCreate()
    {
        ChannelConfig.init(MainService.this);
        
        Logger.info(TAG, "MainService onCreate");
        
        //enable settings
        AppSettings.init(this);
        
        LoginManager.init(getApplicationContext());
        
        //initialize network info
        NetworkHelper.getInstance(this).initNetworkInfo();
        //start monitor on network while change
        NetworkHelper.getInstance(this).startMonitor();      
    }
    

    @Override
    public void onDestroy()
    {
        Logger.info(TAG, "MainService onDestroy");
        
        //SIGQUIT, then SIGKILL to the own process
        android.os.Process.sendSignal(android.os.Process.myPid(), 3);
        // The process is signalled right after the quit signal, so nothing later in the process is
        // relied on to finish.
        android.os.Process.sendSignal(android.os.Process.myPid(), 9);
        
        //unregister network listener
        NetworkChecker.getInstance(this).unregisterListener();
    } 
}
