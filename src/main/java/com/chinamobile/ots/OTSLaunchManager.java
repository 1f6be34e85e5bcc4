/*
 * Brings the library up at application start. initSystem prepares the OTS directories, migrates
 * the old report database and starts a background handler worker. In order, it then sets the
 * license file paths, loads saved settings into GlobalConf, copies capability files, license files
 * and bundled test-data archives out of the APK assets, picks the ctp server and writes it into
 * SagaUrl, refreshes the device list, and starts the silent monitor and a basic test run. init
 * must be called first, because every step reads the Context held in mContext. clear stops the
 * monitor, the test engine and the worker and drops the context.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.content.SharedPreferences;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.LanguageSettingManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SlientMonitor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorItem;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.license.LicenseMetaData;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.updateres.OTSCTPServerCheckManager;
import com.chinamobile.ots.saga.updateres.ResourceUpdateManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.AssertUtils;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class OTSLaunchManager
{
    /**
     * Eagerly created singleton; the constructor leaves it without a context until init is called.
     */
    private static OTSLaunchManager instance = new OTSLaunchManager();
    
    private WeakReference contextRef = null;
    
    private HandlerWorkingManager workingManager = null;
    
    /**
     * setContext fills this from the weak reference straight away, so a strong reference to the
     * context is held until clear() nulls it; the methods here read mContext, not contextRef.
     */
    Context mContext = null;
    
    private SlientMonitor slientMonitor = null;
    private AutoEngineManager autoEngineManager = null;
    
    /**
     * Private Constructor
     */
    private OTSLaunchManager()
    {
        super();
        this.contextRef = null;
    }
    
    /**
     * Get the class single instance
     * 
     * @return
     */
    public static OTSLaunchManager getInstance()
    {
        return instance;
    }
    
    /**
     * Acts on the shared instance, not on this, and returns it for chaining, e.g.
     * OTSLaunchManager.getInstance().init(ctx).initSystem(listener).
     */
    public OTSLaunchManager init(Context context)
    {
        OTSLaunchManager.getInstance().setContext(context);
        return OTSLaunchManager.getInstance();
    }
    
    private void setContext(Context context)
    {
        this.contextRef = new WeakReference(context);
        mContext = (Context)contextRef.get();
    }
    
    /**
     * Stops the silent monitor and the basic test before quitting the worker; afterwards mContext
     * is null, so init must run again before initSystem or any copy method.
     */
    public void clear()
    {
        stopSlientMonitor();
        stopBasicTest();
        if(workingManager!=null)
        {
        	workingManager.quite();
        }
        mContext = null;
        this.contextRef = null;
    }
    
    /**
     * Init OTS System resident services
     * 
     * @return
     */
    public boolean initSystem(AdditionalOTSServiceInitListener listener)
    {
        // isSystemReady returns true unconditionally, so false comes only from a failed root
        // directory or from an exception in the try block below.
        if (isSystemReady())
        {
            if (ensureRootDir())
            {
                // Case, plan and monitor execution output left from an earlier run is deleted at
                // each launch, and only after the root directory is known to exist.
                FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
                FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
                FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));
            }
            else
            {
                return false;
            }
            // Migration and worker start sit outside the try, so an exception in them propagates
            // to the caller instead of becoming false.
            migrateReportDb();
            // The worker starts before the asset steps; if a later step throws and false is
            // returned, the worker keeps running until clear().
            startWorking(listener);
            prepareLaunch();
            try
            {
                // initLicense must come before copyLicenseAssets, which copies to the paths it
                // sets. Any exception from here on is printed and turns into false, skipping every
                // later step: a failed capability copy, for example, means no test data, server
                // choice, monitor or basic test.
                initLicense();
                loadConfiguration();
                copyCapability();
                copyLicenseAssets();
                copyTestData();
                onPrepareStep();
                onPostCopy();
                setOptimumServer();
                
                updateDeviceList();
                // The monitor is given one item, which names this app's own package.
                List<SystemMonitorItem> monitorItemList = new ArrayList<SystemMonitorItem>();
                SystemMonitorItem item = new SystemMonitorItem();
                item.setMonitorConsumeName("OpenTestingSystem_V2.0");
                item.setMonitorConsumePackageName(mContext.getPackageName());
                monitorItemList.add(item);
                startSlientMonitor(LanguageSettingManager.getInstance(mContext).getCurrentLanguageValue(),monitorItemList);
                
                
                //execute basic test
                
                String casePackPathStr = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN) + File.separator + "OSQ.V1.0-04002.9003.zip";
                // The basic test runs one case package from the buildin directory that
                // copyTestData has just extracted buildin.zip into.
                ArrayList<String> coreCaseArray = new ArrayList<String>();
                coreCaseArray.add(casePackPathStr);
                startBasicTest(mContext.getPackageName(),LanguageSettingManager.getInstance(mContext).getCurrentLanguageValue(),coreCaseArray);
                return true;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        return false;
    }

    public void startBasicTest(String ctpAppId,String Language, ArrayList<String> casePacks)
    {
    	// A new engine is created on each call and replaces the stored reference, so stopBasicTest
    	// reaches only the most recent one.
    	autoEngineManager = new AutoEngineManager(mContext);
    	autoEngineManager.setLanguage(Language);
    	autoEngineManager.setAppID(ctpAppId);
    	autoEngineManager.startTestEngine("", casePacks, false);
    }
    
    public void stopBasicTest()
    {
    	if(autoEngineManager!=null)
    	{
    		autoEngineManager.stopTestEngine();
    	}
    }
    
    private void migrateReportDb()
    {
        String oldPath = OTSDirManager.getFullPath(OTSDirManager.OTS_OLD_REPORT_DB_FILE);
        String newPath = OTSDirManager.getFullPath(OTSDirManager.OTS_DB_DIR) + File.separator + "report_db";
        File newDir = new File(newPath);
        // Copies only when the old file exists and nothing is at the new path yet, so an existing
        // new database is never copied over and migration happens at most once.
        if (new File(oldPath).exists() && !newDir.exists())
        {
            FileUtils.copyFile(oldPath, newPath);
        }
    }
    
    private void startWorking(AdditionalOTSServiceInitListener listener)
    {
        // The worker's handler receives this manager and the caller's listener.
        workingManager = new HandlerWorkingManager(new ServiceInitHandler(this, listener));
        workingManager.work(-1L, false, null);
    }
    
    private boolean isSystemReady()
    {
        return true;
    }
    
    private boolean ensureRootDir()
    {
        boolean suc = OTSDirManager.initOTSRootDir();
        if (!suc)
        {
            // On failure the user sees a toast, and initSystem returns false before anything else
            // is touched.
            ToastUtil.getInstance(mContext).showToast(
                    mContext.getString(R.string.open_testing_system_sdcard_folder_create_fail), 0);
        }
        return suc;
    }
    
    private void prepareLaunch()
    {
        
    }
    
    /**
     * All three license paths point into the app's private files directory; LicenseHelper.init
     * runs here, before copyLicenseAssets places the public key.
     */
    void initLicense()
    {
        LicenseMetaData.getInstance().setFunction_capacities_file_path(
                mContext.getFilesDir() + File.separator + "license_capacities.xml");
        LicenseMetaData.getInstance().setLicense_file_path(
                mContext.getFilesDir() + File.separator + "lic_ctp.out");
        LicenseMetaData.getInstance().setPublic_key_for_license_file_path(
                mContext.getFilesDir() + File.separator + "ctp_pubring.asc");
        LicenseHelper.getInstance().init(LicenseMetaData.getInstance().getLicense_file_path(),
                LicenseMetaData.getInstance().getPublic_key_for_license_file_path());
    }
    
    private void onPrepareStep()
    {
        
    }
    
    private void copyLicenseAssets() throws IOException
    {
        // The capacities file is copied from assets on every launch, while the public key is
        // copied only when no file exists at its path.
        AssertUtils.copyDateFromAssetToPhone(mContext, "license_capacities.xml", LicenseMetaData.getInstance()
                .getFunction_capacities_file_path());
        if (!new File(LicenseMetaData.getInstance().getPublic_key_for_license_file_path()).exists())
        {
            AssertUtils.copyDateFromAssetToPhone(mContext, "ctp_pubring.asc", LicenseMetaData.getInstance()
                    .getPublic_key_for_license_file_path());
        }
    }
    
    /**
     * buildin.zip and ad.zip are re-extracted on every launch because alwaysUpdate is true. The
     * two recommended-case archives are extracted only while their language subdirectory (ZH or
     * EN) is missing or empty; that subdirectory decides the check, but the archive is unzipped
     * into the recommended root.
     */
    public void copyTestData()
    {
        copyTestDataFromAPK2Phone("buildin.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN),
                OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN), true);
        copyTestDataFromAPK2Phone("recommendedcases.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_ZH), false);
        copyTestDataFromAPK2Phone("recommendedcases_en.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_RECOMMENDED_CASE_DIR_EN), false);
        copyTestDataFromAPK2Phone("ad.zip", OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR),
                OTSDirManager.getFullPath(OTSDirManager.OTS_AD_DIR), true);
    }
    
    /**
     * Arguments are the asset name, a staging directory for the copied zip, the extraction target,
     * and the path whose contents decide whether extraction is needed.
     */
    public void copyTestDataFromAPK2Phone(String zipFileName, String zipFilePath, String zipTestDatafile,
            String unzipFilePath, boolean alwaysUpdate)
    {
        File f = new File(unzipFilePath);
        // existing, non-empty test data is kept unless an update is forced
        if (f.exists() && !alwaysUpdate)
        {
            // An existing plain file counts as data present; a directory counts only if listFiles
            // returns at least one entry, so an empty or unreadable directory leads to
            // re-extraction.
            if (f.isFile())
            {
                return;
            }
            File[] files = f.listFiles();
            if (files != null && files.length != 0)
            {
                return;
            }
        }
        // Joins directory and name without doubling the separator, e.g. "/tmp/" and "ad.zip" give
        // "/tmp/ad.zip" rather than "/tmp//ad.zip".
        String filePath = zipFilePath.endsWith(File.separator) ? (zipFilePath + zipFileName) : (zipFilePath
                + File.separator + zipFileName);
        try
        {
            AssertUtils.copyDateFromAssetToPhone(mContext, zipFileName, filePath);
        }
        catch (IOException e)
        {
            OTSLog.e("", "copyTestDataFromAPK2Phone-exception->" + e.getMessage());
        }
        // Unzipping runs even when the asset copy failed and was only logged; this path always
        // inserts a separator, unlike filePath above.
        ZipUtil.unZip(zipFilePath + File.separator + zipFileName, zipTestDatafile);
    }
    
    private void loadConfiguration()
    {
        // Reads the private "configuration" preferences into static GlobalConf fields; a missing
        // key takes the default shown, so a fresh install gets automatic upload on, upload on any
        // network on, monitoring and packet capture off, and progress display at 80.
        SharedPreferences pref = mContext.getSharedPreferences("configuration", Context.MODE_PRIVATE);
        GlobalConf.BasicConfiguration.isUploadReportAuto = pref.getBoolean("isUploadReportAuto_key", true);
        GlobalConf.BasicConfiguration.isUploadAnyNetwork = pref.getBoolean("isUploadAnyNetwork_key", true);
        GlobalConf.BasicConfiguration.isMonitorWhenTesting = pref.getBoolean("isMonitorWhenTesting_key", false);
        GlobalConf.BasicConfiguration.isCapturePacketWhenTesting = pref
                .getBoolean("isCapturePacketWhenTesting_key", false);
        GlobalConf.BasicConfiguration.isAutoStartAppWhenBooting_value = pref.getBoolean(
                "isAutoStartAppWhenBooting_key", false);
        GlobalConf.BasicConfiguration.isAutoStartTestWhenBooting_value = pref.getBoolean(
                "isAutoStartTestWhenBooting_key", true);
        GlobalConf.BasicConfiguration.showRateOfProgress = pref.getInt("showRateOfProgress", 80);
        
        GlobalConf.PrivateConfiguration.isUseDefaultSpeedtestServers = pref.getBoolean(
                "isUseDefaultSpeedtestServers_key", true);
        GlobalConf.BasicConfiguration.selfphonenumber = pref.getString("selfphonenumber_key", "");
        GlobalConf.BasicConfiguration.targetphonenumber = pref.getString("targetphonenumber_key", "");
        GlobalConf.BasicConfiguration.testDescription = pref.getString("testDescription_key", "");
        
    }
    
    /**
     * copy capacity to Files directory
     */
    public void copyCapability() throws Exception
    {
        // Nothing is copied unless GlobalConf.isUseInnerCapacity is set.
        if (GlobalConf.isUseInnerCapacity)
        {
            copyAssetsToFiles("OTS_Ping.apk", "OTS_Speedtest.apk",
                    "OTS_Monitor.apk", "OTS_Http.apk",
                    "OTS_FTP.jar", "OTS_Browse.apk",
                    "OTS_SMS.apk", "OTS_MMS.apk",
                    "OTS_Phone.apk", "OTS_Phone.apk",
                    "OTS_MOSPhone.apk", "OTS_MOSPhone.apk",
                    "OTS_Email.apk", "OTS_PCAP.apk",
                    "OTS_TraceRoute.jar", "OTS_DnsPlug.jar",
                    "OTS_NewPhone.apk", "OTS_SMSQuery.apk",
                    "OTS_SMSReceive.apk", "OTS_Applist.apk",
                    "OTS_UIAutomator.apk","OTS_LibPCAP.apk");
        }
    }
    
    /**
     * Copies each asset under the same name into the files directory, in argument order. The first
     * IOException stops the loop and is rethrown as a plain Exception with a fixed message and
     * without the original as its cause, so the files after it are not copied.
     */
    private void copyAssetsToFiles(String... capacityFileNames) throws Exception
    {
        for (String s : capacityFileNames)
        {
            String path = mContext.getFilesDir().getAbsolutePath() + File.separator + s;
            try
            {
                AssertUtils.copyDateFromAssetToPhone(mContext, s, path);
            }
            catch (IOException e)
            {
                throw new Exception("复制能力到手机失败！");
            }
        }
    }
    
    private void onPostCopy()
    {
    	
    }
    
    private void updateDeviceList()
    {
        ResourceUpdateManager.getInstance().init(mContext).updateDeviceListJsonStr();
    }
    
    public void setOptimumServer()
    {
        List<String> ctpServerList = null;
        // 默认使用内置CTP列表
        if (!GlobalConf.isUseDefaultCTPServers)
        {
            ctpServerList = new ArrayList<String>();
            // 获取云端CTP列表
            ResourceUpdateManager mgr = ResourceUpdateManager.getInstance();
            List<ResourceUpdateManager.ServerObject> arrayServers = mgr.queryServerObjects(mgr.updateCloudServerJsonStr(),
                    "ctp");
            for (ResourceUpdateManager.ServerObject object : arrayServers)
            {
                String key = object.value;
                ctpServerList.add(key);
            }
            if (ctpServerList.isEmpty())
            {
                // 加载内置default ctp列表
                String servers[] = mContext.getResources().getStringArray(R.array.ctpServer_list);
                ctpServerList = Arrays.asList(servers);
            }
        }
        else
        {
            // 加载内置default ctp列表
            String servers[] = mContext.getResources().getStringArray(R.array.ctpServer_list);
            ctpServerList = Arrays.asList(servers);
        }
        // OTSCTPServerCheckManager picks one entry from the list; the entry may be "host" or
        // "host:port".
        String optimumServer = OTSCTPServerCheckManager.getAvailableServer(ctpServerList);
        // ip 和 端口分开
        String port = "";
        // Splits at the colon, e.g. "host:8080" gives IP "host" and PORT "8080". A value with no
        // colon leaves port empty, which keeps the current SagaUrl.PORT, and an empty result keeps
        // the current SagaUrl.IP.
        if (optimumServer.contains(":"))
        {
            String[] servers = optimumServer.split(":");
            optimumServer = servers[0].trim();
            port = servers[1].trim();
        }
        if (!optimumServer.equals(""))
        {
            SagaUrl.IP = optimumServer;
        }
        if (!port.equals(""))
        {
            SagaUrl.PORT = port;
        }
        // GlobalConf.DebugCTPType then overrides that choice: cases 0, 1 and 3 write fixed hosts
        // into SagaUrl, while any other value, including 2, keeps the server picked above.
        switch (GlobalConf.DebugCTPType)
        {
        
            case 0:
                // 服务器切换
                SagaUrl.updateIPAndPort("203.0.113.233", "80");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.233", "80");
                SagaUrl.updateRemoteTaskState("203.0.113.233", "80");
                break;
            case 1:
                SagaUrl.updateIPAndPort("203.0.113.170", "80");
                SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.170", "80");
                SagaUrl.updateRemoteTaskState("203.0.113.170", "80");
                break;
            case 3:
                // Case 3 splits the endpoints across two hosts. The base, device, license
                // apply/info and case sync URLs use the first host, with a port argument carrying
                // a path suffix; the remaining resource and license URLs use the second host on
                // port 80.
                SagaUrl.updateIPAndPort("203.0.113.178", "80/v2");
                SagaUrl.ResourceUpdateUrl.updateDeviceServer("203.0.113.178", "80/v2");

                SagaUrl.LicenseUrl.updateLicenseApplyAddress("203.0.113.178", "80/v2");
                SagaUrl.LicenseUrl.updateLicenseInfoObtain("203.0.113.178", "80/v2");
                SagaUrl.SyncCasesUrl.updateSyncCaseUrl("203.0.113.178", "80/v2");
                SagaUrl.updateRemoteTaskState("203.0.113.179", "80");
                SagaUrl.ResourceUpdateUrl.updateLicenseInfo("203.0.113.179", "80");
                SagaUrl.ResourceUpdateUrl.updateTestAndCtpServer("203.0.113.179", "80");
                SagaUrl.ResourceUpdateUrl.updateVideoUrls("203.0.113.179", "80");
                SagaUrl.ResourceUpdateUrl.updateWebUrls("203.0.113.179", "80");
                SagaUrl.LicenseUrl.updateLicenseDownload("203.0.113.179", "80");
                SagaUrl.LicenseUrl.updateRegistBackDepartment("203.0.113.179", "80");
                SagaUrl.LicenseUrl.updateTestRegistBackDepartment("203.0.113.179", "80");
                SagaUrl.LicenseUrl.updateTestSendValidateCode("203.0.113.179", "80");
                break;
            default:
                break;
        }
    }
    
    /**
     * Start system monitor with params
     * 
     * @param languageKey
     * @param monitorConfig
     */
    public void startSlientMonitor(String languageKey, List<SystemMonitorItem> monitorConfig)
    {
        // Each call builds a new monitor and replaces the stored one, so stopSlientMonitor reaches
        // only the latest.
        slientMonitor = new SlientMonitor(mContext);
        slientMonitor.setMonitorConfig(monitorConfig);
        slientMonitor.startSlientMonitor(languageKey);
    }
    
    /**
     * Stop monitor
     */
    public void stopSlientMonitor()
    {
        // Does nothing when no monitor has been started.
        if (slientMonitor != null)
        {
            slientMonitor.stopSlientMonitor();
        }
    }
    
    /**
     * Callback type that initSystem passes on to the worker's handler, which decides when onLaunch
     * is invoked.
     */
    public interface AdditionalOTSServiceInitListener
    {
        public void onLaunch();
    }
}
