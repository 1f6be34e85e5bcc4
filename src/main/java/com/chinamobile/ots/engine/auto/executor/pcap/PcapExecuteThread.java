/*
 * Drives an external capture component loaded from an APK through reflection. Construction hands
 * PcapPrepareWorker to a HandlerWorkingManager; that worker locates the APK, loads its class into
 * testClass/testInstance and calls setup4test with a Bundle built from the configuration. Later
 * calls invoke executeTest, stopTask, isTestFinish and teardown4test on that same instance.
 * testClass and testInstance are shared with the worker and poller classes, so every call after
 * construction depends on loading having succeeded.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * pcap执行线程 <br>
 * ClassName: pcapExecuteThread <br>
 */
@SuppressWarnings("unchecked")
public class PcapExecuteThread extends Thread
{

    Context context;

    private PcapConfiguration pcapConfiguration;

    /**
     * Class loaded by loadTestClass from the APK; every reflective lookup goes through it.
     */
    Class testClass;

    /**
     * Single instance created with the public no-argument constructor; every reflective call
     * targets this object.
     */
    Object testInstance;
    /**
     * Set by PcapPrepareWorker before loading. apkDirPath is passed to DexClassLoader as its
     * optimized-output directory.
     */
    String apkPath;

    String apkDirPath;
    /**
     * Last bundle passed to setup4test; it is rebuilt on each runSetup.
     */
    private Bundle setupBundle;

    /**
     * Stays null when the two-argument constructor is used, and then executeTest runs without
     * status polling.
     */
    Handler handler;
    public PcapExecuteThread(Context context, PcapConfiguration pcapConfiguration, Handler handler)
    {
        this.context = context;
        this.pcapConfiguration = pcapConfiguration;
        this.prepareTestEnvironment();
        this.handler = handler;
    }

    public PcapExecuteThread(Context context, PcapConfiguration pcapConfiguration)
    {
        this.context = context;
        this.pcapConfiguration = pcapConfiguration;
        this.prepareTestEnvironment();
    }

    /**
     * 更新抓包输出路径
     * 
     * @param reportDetailFilePath
     * @param reportAbstractFilePath
     */
    public void updatePcapReportFilePathConfiguration(String reportDetailFilePath,
            String reportAbstractFilePath)
    {
        pcapConfiguration.reportDetailFilePath = reportDetailFilePath;
        pcapConfiguration.reportAbstractFilePath = reportAbstractFilePath;
        // Reuses the setup path instead of reloading the APK: setup4test is invoked again on the
        // existing instance with a freshly built bundle.
        HandlerWorkingManager workingManager = new HandlerWorkingManager(new PcapSetupWorker(this));
        workingManager.work(-1, null);
    }

    /**
     * 准备测试环境
     */
    private void prepareTestEnvironment()
    {
        // Called from both constructors, so loading and setup are requested before any start or
        // stop call can be made.
        HandlerWorkingManager workingManager = new HandlerWorkingManager(new PcapPrepareWorker(this));
        workingManager.work(-1, null);

    }

    /**
     * Collects the report and log paths, server address, package and version name passed to
     * setup4test; the language code is fixed to zh.
     */
    private Bundle buildSetupBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putString("taskItemOutputPath", pcapConfiguration.reportAbstractFilePath);
        bundle.putString("taskItemOutputDetailReportPath", pcapConfiguration.reportDetailFilePath);
        bundle.putString("taskItemLogPath", OTSDirManager.SD_PATH + OTSDirManager.OTS_LOG_DIR);

        bundle.putString("OTSCloudServerIP", SagaUrl.IP);
        bundle.putString("OTSCloudServerPort", SagaUrl.PORT);
        bundle.putString("OTSPackageName", context.getPackageName());
        bundle.putString("OTSVersionName", ComponentUtil.getSelfVersionName(context));
        bundle.putString("OTSLanguageCode", "zh");
        // The manual values are added only when manual is true, so in automatic mode the bundle
        // has no isManual key at all.
        if(pcapConfiguration.isManual()) {
        	bundle.putBoolean("isManual", pcapConfiguration.isManual());
            bundle.putString("stopType",pcapConfiguration.getStopType());
            bundle.putString("taskTime",pcapConfiguration.getTaskTime());
            bundle.putString("packageSize",pcapConfiguration.getPackageSize());
            bundle.putString("timeOut",pcapConfiguration.getTimeOut());
        }


        return bundle;
    }

    /**
     * After a 50 ms pause, polls isTestFinish every 20 ms with no upper bound. Any reflection
     * failure or interrupt is printed, and the method returns as if finished.
     */
    public void waitForPcapEnd()
    {
        try
        {
            Thread.sleep(50);
            final Method checkStateMethod = testClass.getMethod("isTestFinish");
            // The result is unboxed, so isTestFinish must return a Boolean.
            boolean state = (Boolean) checkStateMethod.invoke(testInstance);

            while (!state)
            {
                Thread.sleep(20);
                state = (Boolean) checkStateMethod.invoke(testInstance);
            }
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalArgumentException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {
            e1.printStackTrace();
        }
        catch (InvocationTargetException e1)
        {
            e1.printStackTrace();
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchMethodException e1)
        {
            e1.printStackTrace();
        }
    }

    /**
     * Same polling as waitForPcapEnd, but gives up once more than timeout ms have passed. For
     * example, with 10000 the loop ends after roughly 10000 ms plus one more 20 ms sleep and
     * check. The caller cannot tell a timeout from completion.
     */
    public void waitForPcapEnd(long timeout)
    {
    	try
        {
            Thread.sleep(50);
            final Method checkStateMethod = testClass.getMethod("isTestFinish");
            boolean state = (Boolean) checkStateMethod.invoke(testInstance);
            // The clock starts after the first check, so the initial 50 ms pause is not counted
            // against timeout.
            long startTime = System.currentTimeMillis();
            long currentTime = System.currentTimeMillis();

          while (!state && (currentTime - startTime) <= timeout)
            {
                Thread.sleep(20);
                state = (Boolean) checkStateMethod.invoke(testInstance);
                if (state) {
					break;
				}
              currentTime = System.currentTimeMillis();
            }
        }
        catch (InterruptedException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalArgumentException e1)
        {
            e1.printStackTrace();
        }
        catch (IllegalAccessException e1)
        {
            e1.printStackTrace();
        }
        catch (InvocationTargetException e1)
        {
            e1.printStackTrace();
        }
        catch (SecurityException e1)
        {
            e1.printStackTrace();
        }
        catch (NoSuchMethodException e1)
        {
            e1.printStackTrace();
        }
    }

    public void startPcap()
    {
        // executeTest is invoked by PcapExecuteWorker, which also starts status polling when a
        // handler exists.
        HandlerWorkingManager workingManager = new HandlerWorkingManager(new PcapExecuteWorker(this));
        workingManager.work(-1, null);
    }

    public void stopPcap()
    {

        try
        {
            // getDeclaredMethod with setAccessible reaches stopTask even if it is not public. Any
            // failure, including a null testClass, is printed and ignored.
            final Method method = testClass.getDeclaredMethod("stopTask");
            method.setAccessible(true);
            method.invoke(testInstance);

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Asks the loaded instance to release its test resources through teardown4test; failures are
     * printed and ignored.
     */
    public void clear4Pcap()
    {
        try
        {
            final Method method = testClass.getMethod("teardown4test");
            method.invoke(testInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    final Object loadTestClass(Context context, String apkPath, String apkDirPath)
    {
        // The parent loader is the system class loader rather than this class's own loader.
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        DexClassLoader loader = new DexClassLoader(apkPath, apkDirPath, null, classLoader);
        try
        {
            testClass = loader.loadClass("com.evrerel.ots_cap.MainActivity");
            Constructor constructor = testClass.getConstructor();
            testInstance = constructor.newInstance();
        }
        catch (Exception e)
        {
            // On failure the trace is printed and testInstance is returned unchanged;
            // PcapPrepareWorker ignores the return value.
            e.printStackTrace();
        }
        return testInstance;
    }

    /**
     * Rebuilds the bundle from the current configuration on every call, which is how
     * updatePcapReportFilePathConfiguration pushes new paths. The String that setup4test returns
     * is discarded.
     */
    final void runSetup()
    {
        Method method;
        try
        {
            method = testClass.getDeclaredMethod("setup4test",
                    new Class[] {Context.class, Bundle.class});
            method.setAccessible(true);
            setupBundle = buildSetupBundle();
            String returnState = (String) method.invoke(testInstance, new Object[] {context, setupBundle});

        }
        catch (SecurityException e)
        {
            e.printStackTrace();
        }
        catch (NoSuchMethodException e)
        {
            e.printStackTrace();
        }
        catch (IllegalArgumentException e)
        {
            e.printStackTrace();
        }
        catch (IllegalAccessException e)
        {
            e.printStackTrace();
        }
        catch (InvocationTargetException e)
        {
            e.printStackTrace();
        }

    }

    /**
     * Runs PcapStatusPoller on a separate plain thread.
     */
    public void checkPcapStatus()
    {
        PcapStatusPoller poller = new PcapStatusPoller(this);
        new Thread(poller).start();
    }
}
