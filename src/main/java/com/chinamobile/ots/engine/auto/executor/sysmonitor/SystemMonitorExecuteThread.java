/*
 * Drives an external monitor component loaded from an APK by reflection. Construction reads the
 * record-to-DB flag and hands MonitorApkCopyWorker to a HandlerWorkingManager. The package-visible
 * loadMonitorClass and setupMonitor fill testClass/testInstance and call setup4monitor.
 * startMonitor records a begin action, hands MonitorExecuteWorker to a second manager and starts
 * MonitorStatusPoller; stopMonitor, waitForMonitorEnd and clear4Monitor then stop, wait and tear
 * down. Most entry points skip their work when testClass is null.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.content.Context;
import android.os.Bundle;

import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.db.util.UserBehaviorMonitor;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;

import dalvik.system.DexClassLoader;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

/**
 * 系统监控器线程 <br>
 * ClassName: SystemMonitorExecuteThread <br>
 */
@SuppressWarnings("unchecked")
public class SystemMonitorExecuteThread extends Thread
{
    Context context;

    private SystemMonitorConf monitorConf;

    /**
     * Empty unless the three-argument constructor is used; recorded as the begin action's case.
     */
    private String caseName = "";

    long startTime = 0;

    /**
     * Read once from CaseExecutorConf at construction; later changes there are not seen.
     */
    boolean recordToDb = false;

    UserBehaviorMonitor userBehaviorMonitor;

    Class testClass;

    Object testInstance;

    private Bundle setupBundle;

    /**
     * Both managers are kept so clear4Monitor can quit them and clear the references.
     */
    private HandlerWorkingManager monitorInitManager;

    private HandlerWorkingManager monitorWorkManager;

    String apkPath;

    String apkDirPath;

    public SystemMonitorExecuteThread(Context context, SystemMonitorConf monitorConf)
    {
        this.context = context;
        this.monitorConf = monitorConf;
        this.recordToDb = CaseExecutorConf.getInstance().isRecordToDB();
        this.userBehaviorMonitor = new UserBehaviorMonitor(context, recordToDb);
        initMonitor();
    }

    public SystemMonitorExecuteThread(Context context, SystemMonitorConf monitorConf, String caseName)
    {
    	// The delegate runs first, so initMonitor is called while caseName is still empty.
    	this(context, monitorConf);
        this.caseName = caseName;
    }

    /**
     * 更新系统监控输出路径
     * 
     * @param reportDirPath
     */
    public void updateMonitorReportFilePathConfiguration(String reportDirPath)
    {
        // The value becomes the report file path used by the next setup bundle and by the ending
        // DB record.
        monitorConf.reportFilePath = reportDirPath;
    }

    private void initMonitor()
    {
        monitorInitManager = new HandlerWorkingManager(new MonitorApkCopyWorker(this));
        monitorInitManager.work(-1, false, null);;
    }

    /**
     * Maps every SystemMonitorConf field onto a setup key; unlike the capture bundle, the language
     * code comes from the configuration.
     */
    private Bundle buildSetupBundle()
    {
        Bundle bundle = new Bundle();
        bundle.putInt("MonitorRecordInterval", monitorConf.recordInterval);
        bundle.putInt("MonitorExecuteFrequency", monitorConf.writeReportInterval);
        bundle.putInt("MonitorDataStoreTime", monitorConf.dataStoreTime);
        bundle.putString("MonitorReportOutputPath", monitorConf.reportFilePath);
        bundle.putString("MonitorParamJson", monitorConf.jsonParam);
        bundle.putBoolean("MonitorIsConsum", monitorConf.isconsum);
        bundle.putBoolean("MonitorIsDischarge", monitorConf.isdischarge);
        bundle.putBoolean("MonitorIsItemconsum", monitorConf.isitemconsum);
        bundle.putBoolean("MonitorIsVillage", monitorConf.isvillage);
        bundle.putString("OTSPackagename", context.getPackageName());

        bundle.putString("OTSCloudServerIP", SagaUrl.IP);
        bundle.putString("OTSCloudServerPort", SagaUrl.PORT);
        bundle.putString("OTSVersionName", ComponentUtil.getSelfVersionName(context));
        bundle.putString("OTSLanguageCode", monitorConf.languageCode);

        return bundle;
    }

    /**
     * 等待监控结束
     */
    public void waitForMonitorEnd()
    {
        // Returns at once if the class never loaded. Otherwise it polls isMonitorFinish every 20
        // ms without limit and, unlike the timed variant, does not tear down.
        if (null != testClass)
        {
            try
            {
                Thread.sleep(50);
                final Method checkStateMethod = testClass.getMethod("isMonitorFinish");
                boolean state = (Boolean) checkStateMethod.invoke(testInstance);

                while (!state)
                {
                    Thread.sleep(20);
                    state = (Boolean) checkStateMethod.invoke(testInstance);
                }
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Same loop with a time limit, followed by clear4Monitor whether the monitor finished or the
     * limit passed, unless polling itself throws. stopMonitorThread passes 10000, so teardown
     * follows roughly 10 s after the stop request at most.
     */
    public void waitForMonitorEnd(long timeout)
    {
        if (null != testClass)
        {
            try
            {
                Thread.sleep(50);
                final Method checkStateMethod = testClass.getMethod("isMonitorFinish");
                boolean state = (Boolean) checkStateMethod.invoke(testInstance);
                long startTime = System.currentTimeMillis();
                long currentTime = System.currentTimeMillis();

                while (!state && (currentTime - startTime) <= timeout)
                {
                    Thread.sleep(20);
                    state = (Boolean) checkStateMethod.invoke(testInstance);
                    if (state)
                    {
                        break;
                    }
                    currentTime = System.currentTimeMillis();
                }
                this.clear4Monitor();
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 系统监控开始
     */
    public void startMonitor()
    {
        startTime = System.currentTimeMillis();
        // 用户行为相关记录
        if(recordToDb)
        {
            // The begin action is recorded before the work manager is created.
            this.userBehaviorMonitor.recordBeginningAction(caseName);
        }
        monitorWorkManager = new HandlerWorkingManager(new MonitorExecuteWorker(this));
        monitorWorkManager.work(-1, true, null);

        // Polling is skipped when the class failed to load.
        this.checkMonitorStatus();

    }

    /**
     * 停止系统监控
     */
    public void stopMonitor()
    {
        // Only requests the stop; waiting and teardown are separate calls. A null testClass ends
        // in a printed exception.
        try
        {
            final Method method = testClass.getDeclaredMethod("stopMonitor");
            method.setAccessible(true);
            method.invoke(testInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    /**
     * 停止监控测试服务，释放资源
     */
    public void clear4Monitor()
    {
        // Teardown is attempted first, and the managers are quit even if it fails. They are
        // nulled, so a repeated call skips them, but with recordToDb it records the end action
        // again.
        try
        {
            final Method method = testClass.getMethod("teardown4monitor");
            method.invoke(testInstance);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        if (null != monitorInitManager)
        {
            monitorInitManager.quite();
            monitorInitManager = null;
        }

        if (null != monitorWorkManager)
        {
            monitorWorkManager.quite();
            monitorWorkManager = null;
        }
        //用户行为监控
        if(recordToDb)
        {
            userBehaviorMonitor.recordEndingActionIntoDB(new String[]{monitorConf.reportFilePath});
        }
    }

    final Object loadMonitorClass(Context context, String apkPath, String apkDirPath)
    {
        // The DexClassLoader is created inside the try, so a bad path is printed, not thrown.
        // testInstance stays null if nothing loaded.
        ClassLoader classLoader = ClassLoader.getSystemClassLoader();
        try
        {
            DexClassLoader loader = new DexClassLoader(apkPath, apkDirPath, null, classLoader);
            testClass = loader.loadClass("com.evrerel.monitor.CasesMonitor");
            Constructor constructor = testClass.getConstructor();
            testInstance = constructor.newInstance();
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return testInstance;
    }

    /**
     * Builds a fresh bundle on every call so path changes take effect; the returned String is
     * ignored.
     */
    final void setupMonitor()
    {
        if (null != testClass)
        {
            try
            {
                Method method = testClass.getDeclaredMethod("setup4monitor",
                        new Class[] {Context.class, Bundle.class});
                method.setAccessible(true);
                setupBundle = buildSetupBundle();
                String returnState = (String) method.invoke(testInstance, new Object[] {context, setupBundle});

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * 检测系统监控状态
     */
    public void checkMonitorStatus()
    {
        if (null != testClass)
        {
            MonitorStatusPoller poller = new MonitorStatusPoller(this);
            new Thread(poller).start();
        }
    }
}
