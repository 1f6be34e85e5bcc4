/*
 * Static entry point that drives an event-logging session through shared static state. One of the
 * initial overloads must run first: it fixes the application context, app id, channel and version,
 * and takes the report directory from OTSLibraryInit. startEventLogger then creates the monitor
 * recorder, picks the CSV report name, re-uploads the leftovers listed in reportInfo.dyr, and
 * writes the header and an app-start event. addEventLogger appends events with a monitor snapshot
 * through TaskManager, and stopEventLogger writes the end event and footer before clearing the
 * flags. CTP registration, heartbeat control and manual uploads are thin delegations to library
 * singletons.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.WebView;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.OTSLibraryInit;
import com.chinamobile.ots.OTSLibraryInitInfo;
import com.chinamobile.ots.OTSMonitorRecoder;
import com.chinamobile.ots.OTSRegister;
import com.chinamobile.ots.OTSUserInfo;
import com.chinamobile.ots.eventlogger.business.TaskManager;
import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.eventlogger.domain.UserMap;
import com.chinamobile.ots.eventlogger.ifunction.EventLoggerJsInterface;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class OTSEngine {

    public static final String TAG = OTSEngine.class.getSimpleName();// 日志tag
    /**
     * Set true by a successful initial call and cleared by stopEventLogger. Every overload of
     * initial returns false while it is true, and startEventLogger, addEventLogger and
     * initialWebViewLogger refuse to work while it is false.
     */
    private static boolean initialized = false; // 初始化开关，为了使接口只能被调用一次
    /**
     * True between startEventLogger and stopEventLogger. addEventLogger checks it, so it must be
     * set before the start event is written.
     */
    private static boolean monitorStarted = false; // 监控开关，为了使接口只能被调用一次
    private static String APP_ID = null; // APP ID
    private static String channelId = null;
    private static String IMEI = null; // 获取IMEI
    private static Context mContext = null;
    private static String appVersion = null;
    /**
     * Created anew in each startEventLogger. addEventLogger reads its current map and
     * stopEventLogger reads its closing map.
     */
    private static OTSMonitorRecoder monitorRecorder = null;
    /**
     * Default directory, replaced by the log path OTSLibraryInit returns when that path is
     * non-empty. stopEventLogger does not reset it.
     */
    private static String reportDir = "mnt/sdcard/";
    /**
     * Replaced in startEventLogger by the name built from the OTSLibraryInit prefix.
     */
    private static String reportFileName = "USER_EVENT_LOG.csv";// 日志文件名
    // 距上次启动的时间间隔(秒)
    public static String APP_INTERVAL = "--";

    /**
     * 初始化
     * 
     * @param context
     *            从manifest读取APP_ID与CHANNEL_ID，APP_ID缺失时使用包名
     */
    public static boolean initial(Context context) {// 初始化
        if (initialized) {
            OTSLog.e(TAG, "has been initial already");
            return false;
        }
        mContext = context.getApplicationContext();
        try {
            // GET_META_DATA is needed for metaData to be filled. If the lookup throws, APP_ID
            // keeps whatever it held and the package-name fallback below may apply.
            ApplicationInfo appInfo = mContext.getPackageManager().getApplicationInfo(
                    mContext.getPackageName(), PackageManager.GET_META_DATA);
            if (appInfo.metaData != null) {
                APP_ID = appInfo.metaData.getString("APP_ID");
                channelId = appInfo.metaData.getString("CHANNEL_ID");
            } else {
                OTSLog.e(TAG, "meteData param is not found in manifest");
            }
        } catch (Exception e) {
            OTSLog.e(TAG, "找不到" + mContext.getPackageName(), e);
        }
        // Example: a manifest without APP_ID leaves null here, so the package name, such as
        // com.example.app, becomes the id.
        if (TextUtils.isEmpty(APP_ID)) {
            APP_ID = mContext.getPackageName();
        }

        // Delegates with the resolved values, so this path records no user info and starts no
        // external IP lookup.
        return initial(mContext, APP_ID, channelId);
    }

    /**
     * 初始化
     * 
     * 输入
     * param context
     * param appId
     * param channelId
     */
    public static boolean initial(Context context, String appId, String channelId) {// 初始化
        if (initialized) {
            OTSLog.e(TAG, "has been initial already");
            return false;
        }

        // Unlike the InitInfo overload, this one neither records user info nor fetches the
        // external IP. It only stores the given ids, reads the version and runs OTSLibraryInit
        // with default info.
        mContext = context.getApplicationContext();
        APP_ID = appId;
        OTSEngine.channelId = channelId;

        if (mContext == null) {
            OTSLog.e(TAG, "miss application context environment");
            return false;
        }

        PackageInfo packageInfo;
        try {
            packageInfo = mContext.getPackageManager().getPackageInfo(mContext.getPackageName(), 0);
            // A missing package falls back to an empty version string instead of failing
            // initialisation.
            appVersion = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            OTSLog.e(TAG, "packagename not found", e);
            appVersion = "";
        }
        // createDefaultInitInfo reads APP_ID, which is assigned above, so the default info carries
        // the caller's app id.
        OTSLibraryInitInfo initInfo = createDefaultInitInfo();
        String logFilePath = OTSLibraryInit.getInstance().init(mContext, initInfo);
        // Only a non-empty path overrides reportDir; otherwise the previous or default directory
        // stays.
        if (!TextUtils.isEmpty(logFilePath))
            reportDir = logFilePath;
        boolean result = true;
        // Reaching this point always counts as success; OTSLibraryInit's outcome only affects
        // reportDir.
        initialized = result;

        return result;
    }

    /**
     * 初始化
     * 
     * 输入
     * OTSLibraryInitInfo对象，为空时使用默认值
     * 
     * @return boolean
     */
    public static boolean initial(Context context, OTSLibraryInitInfo initInfo) {
        // 防止重复初始化
        if (initialized) {
            OTSLog.e(TAG, "has been initial already");
            return false;
        }

        // 获取applicationcontext，防止内存泄露
        if (context == null) {
            OTSLog.e(TAG, "miss context environment");
            return false;
        } else {
            mContext = context.getApplicationContext();
        }
        if (mContext == null) {
            OTSLog.e(TAG, "miss application context environment");
            return false;
        }

        // A null info is replaced by defaults built from the context just stored.
        if (initInfo == null) {
            initInfo = createDefaultInitInfo();
        }

        // Each empty field of the caller's info is filled in place: the package name for the app
        // id, and the installed version name for the version.
        if (TextUtils.isEmpty(initInfo.getAppID())) {
            initInfo.setAppID(mContext.getPackageName());
        }
        if (TextUtils.isEmpty(initInfo.getAppVersion())) {
            initInfo.setAppVersion(ComponentUtil.getAPPVersionName(mContext,
                    mContext.getPackageName()));
        }
        if (TextUtils.isEmpty(initInfo.getChannelID())) {
            // If metaData is absent, calling getString on it throws. The exception is caught, so
            // the channel stays empty and only a warning is logged.
            try {
                initInfo.setChannelID(mContext
                        .getPackageManager()
                        .getApplicationInfo(mContext.getPackageName(),
                                PackageManager.GET_META_DATA).metaData.getString("CHANNEL_ID"));
            } catch (Exception e) {
                OTSLog.w(TAG, "获取channel_iD失败,找不到" + mContext.getPackageName() + ",或者没有metadata元素");
            }
        }

        // The static fields are copied from the completed info, so later header, footer and upload
        // calls use the filled values.
        APP_ID = initInfo.getAppID();
        channelId = initInfo.getChannelID();
        appVersion = initInfo.getAppVersion();

        // 异步获取外网IP，完成后更新用户信息
        NetworkUtil.getExternalIP(SagaUrl.IP, new ExternalIpRecorder());

        // 更新用户信息
        OTSUserInfo userInfo = buildUserInfo(initInfo);
        // UserInfoRecorder is given the context before record is called on it.
        UserInfoRecorder.getInstance().init(mContext);
        UserInfoRecorder.getInstance().record(userInfo);

        // OTSLibraryInit receives the same filled info, including any defaults set above.
        String logFilePath = OTSLibraryInit.getInstance().init(mContext, initInfo);
        if (!TextUtils.isEmpty(logFilePath))
            reportDir = logFilePath;
        boolean initResult = true;
        initialized = initResult;

        return initResult;
    }

    /**
     * 返回当前时间戳(毫秒)，UserMap参数未被使用
     * 
     * @return long 当前时间戳
     */
    public static long registEventLogger(UserMap map) {
        return System.currentTimeMillis();
    }

    /**
     * 为webview添加监听能力
     * 
     * @param view
     */
    public static void initialWebViewLogger(WebView view) { // 给webview添加监听能力,允许js写入event日志
        // 前面的初始化步骤没有做好，拒绝工作
        if (!initialized) {
            OTSLog.e(TAG, "please call initial() first");
            return;
        }
        // monitor模块没启动，拒绝工作
        if (!monitorStarted) {
            OTSLog.e(TAG, "please call startEventLogger() first");
            return;
        }
        // Pages loaded in the view reach the logger as the JavaScript object eventLoggerJs. The
        // interface is added only when both flags show a started session.
        view.addJavascriptInterface(new EventLoggerJsInterface(), "eventLoggerJs");
    }

    /**
     * 启动eventlogger模块
     */
    public static void startEventLogger() {// 启动eventlogger模块
        if (!initialized) {
            OTSLog.e(TAG, "please call initial() first");
            return;
        }
        if (monitorStarted) {
            OTSLog.e(TAG, "has wake up monitor already");
            return;
        }

        // TaskManager gets the app id and context before any header or content is written through
        // it.
        TaskManager.getInstance().init(APP_ID, mContext);

        // 刷新距上次启动的时间间隔
        refreshAppInterval(mContext);
        // 启动monitor监控
        monitorRecorder = new OTSMonitorRecoder(mContext);
        // Begin-of-session monitoring is recorded before any event is written, so addEventLogger
        // can read its map.
        monitorRecorder.recordAtBeging();

        // A timestamped name is set first and then replaced by the OTSLibraryInit prefix plus
        // .eventlogger.csv. Because the suffix is always appended, the prefix-based name is the
        // one used.
        String headStr = DateFormater.format4(System.currentTimeMillis()) + ".eventlogger.csv";
        reportFileName = headStr;
        headStr = OTSLibraryInit.getInstance().getPrefixOfEventLoggerReportName() + ".eventlogger.csv";
        if (!TextUtils.isEmpty(headStr)) {
            reportFileName = headStr;
        }

        // 上传之前没上传完的数据
        uploadSavedReports(reportDir);

        // The device id is read before the header is written, so the header row can include it.
        IMEI = ((TelephonyManager) mContext.getSystemService(Context.TELEPHONY_SERVICE))
                .getDeviceId();
        // The flag is raised before the header and start event because addEventLogger refuses to
        // write while it is false.
        monitorStarted = true;

        // 填充CSV表头数据
        TaskManager.getInstance().addReportHeader(APP_ID, channelId, IMEI, appVersion, reportDir,
                reportFileName);

        // 添加在线写出应用开始事件
        addEventLogger(buildAppStartEvent());
    }

    /**
     * eventlogger 事件监听
     * 输入
     * param map
     */
    @SuppressWarnings("rawtypes")
    public static void addEventLogger(Map map) {// 手动添加监听日志
        // 为了防止sdcard不可写，即无权限
        if (!Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
            // Storage is checked first, so no event is written while external storage is not
            // mounted, whatever the session state.
            OTSLog.e(TAG, "can not write to SDcard , it's generally caused by a lack of permissions");
            return;
        }
        if (map == null) {
            OTSLog.e(TAG, "map is empty");
            return;
        }
        // Requires a completed initial and a running session. Since startEventLogger creates
        // monitorRecorder before raising monitorStarted, monitorRecorder is non-null below.
        if (!initialized || !monitorStarted) {
            OTSLog.e(TAG, "initial environment is not ready or monitor is not work");
            return;
        }

        // 获取当前监控数据
        Map monitor = monitorRecorder.getMonitorMap();

        // 把事件数据填充
        TaskManager.getInstance().addReportContent(map, monitor, reportDir, reportFileName);
    }

    @SuppressWarnings({
            "rawtypes", "unchecked"
    })
    public static void stopEventLogger() {// 停止eventlogger，写入应用结束事件与表尾
        // When no session is running this only logs, and addEventLogger below then rejects the end
        // event because monitorStarted is false.
        if (!monitorStarted) {
            OTSLog.e(TAG, "has been stopped already");
        }
        // 添加应用结束事件
        addEventLogger(buildAppEndEvent());

        // 重要的监控事件
        Map monitor = new LinkedHashMap();
        // If recordAtEnding throws, the empty map created above is passed to the footer.
        try {
            monitor = monitorRecorder.recordAtEnding();
        } catch (Exception e) {
            OTSLog.e(TAG, "recordAtEnding exception-->" + e.getMessage());
        }

        // 填充csv表尾
        TaskManager.getInstance().addReportFooter(monitor, APP_ID, channelId, IMEI, appVersion,
                reportDir, reportFileName);

        // 在session内clear monitor对象里面的信息
        if (monitorRecorder != null) {
            // Clearing happens after the footer, so the footer still receives the closing data.
            monitorRecorder.clear();
        }

        // 结束后初始化变量
        monitorStarted = false;
        // After this, initial must be called again before another session. reportDir,
        // reportFileName, appVersion and monitorRecorder keep their values.
        initialized = false;
        mContext = null;
        APP_ID = null;
        channelId = null;
        IMEI = null;
    }

    /**
     * 关闭
     */
    public static void close() {
        // Only delegates to OTSLibraryInit.close; the session flags and fields here are left as
        // they are.
        OTSLibraryInit.getInstance().close();
    }

    /**
     * 注册CTP目录账户
     * 
     * @param ctpInfo
     */
    public static void registerCTP(OTSRegister ctpInfo, boolean forceRegister,
            LiscenseApplyListener listener) {
        // A null registration is ignored without logging.
        if (ctpInfo == null) {
            return;
        }

        // 同步用户信息至本地
        OTSUserInfo userInfo = new OTSUserInfo();
        // The registration fields are copied into a user info record, so the locally stored user
        // data matches what is sent for registration.
        userInfo.setPHONE_NUMBER(ctpInfo.getPhoneNum());
        userInfo.setCITY_CODE(ctpInfo.getDistrict());
        userInfo.setPROVINCE_CODE(ctpInfo.getProvince());
        userInfo.setROLE(ctpInfo.getUserRole());
        userInfo.setIMEI(ctpInfo.getIMEI());
        userInfo.setIMSI(ctpInfo.getIMSI());
        userInfo.setAC_EMAIL(ctpInfo.getAC_EMAIL());
        userInfo.setAC_GUEST_COOKIE(ctpInfo.getAC_GUEST_COOKIE());
        userInfo.setAC_3RD_QQ(ctpInfo.getAC_3RD_QQ());
        userInfo.setAC_3RD_WEBO(ctpInfo.getAC_3RD_WEBO());
        userInfo.setAC_3RD_WECHAT(ctpInfo.getAC_3RD_WECHAT());
        userInfo.setAC_MIGU_ID(ctpInfo.getAC_MIGU_ID());
        // An empty operator falls back to the SIM operator read through mContext. mContext is the
        // context from the last initial and is null after stopEventLogger.
        userInfo.setOperator(ctpInfo.getOPERATOR().isEmpty() ? SIMUtil.getOperatorInfo(mContext)
                : ctpInfo.getOPERATOR());
        // The recorder is given the same mContext before recording.
        UserInfoRecorder.getInstance().init(mContext);
        UserInfoRecorder.getInstance().record(userInfo);

        // The registration itself, the force flag and the listener are handled by OTSLibraryInit.
        OTSLibraryInit.getInstance().registerCTP(ctpInfo, forceRegister, listener);
    }

    /**
     * 开启心跳
     */
    public static void startHeartbeat() {
        HeartBeatManager.getInstance().startHeartbeat();
    }

    /**
     * 停止心跳
     */
    public static void stopHeartbeat() {
        HeartBeatManager.getInstance().stopHeartbeat();
    }

    /**
     * 检查心跳状态
     */
    public static boolean isHeartbeat() {
        // HeartBeatManager reports a stopped state, so the result is its negation.
        return !HeartBeatManager.getInstance().isHeartbeatStop();
    }

    /**
     * 手动触发文件上传功能
     * @param reportPaths 手动上传文件路径（文件的绝对路径）
     */
    public static void uploadReports(String... reportPaths) {
        // Each argument becomes one path in the list; calling with no arguments gives an empty
        // list.
        List<String> paths = Arrays.asList(reportPaths);
        // Manual uploads use the fixed task id manualtask and the OTS temp directory as backup.
        // OTSLibraryConf decides whether the source files are deleted.
        String taskId = "manualtask";
        UploadReportManager.getInstance().uploadResult(APP_ID, taskId, paths,
                OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), true, true,
                OTSLibraryConf.isDeleteSrcReportFile);
    }

    /**
     * 重新刷新app时间间隔
     * 
     * @param context 上下文参数
     * 
     */
    private static void refreshAppInterval(Context context) {
        if (context == null) {
            OTSLog.e(TAG, "miss context environment");
            return;
        }

        OTSSharedPreferencesUtil shareUtils = new OTSSharedPreferencesUtil(context);
        // "--" marks that no start time has been stored yet, which leaves APP_INTERVAL unchanged.
        String last_start_time = shareUtils.getString("last_start_time", "--");
        long start_time = System.currentTimeMillis();// 毫秒
        if (!TextUtils.isEmpty(last_start_time) && !last_start_time.equals("--")) {
            try {
                Long last_start_time_l = Long.valueOf(last_start_time);
                // Example: a previous start 7,200,000 ms ago gives 7200 seconds, which is under
                // the 7,776,000-second (90-day) limit, so APP_INTERVAL becomes "7200". A gap of
                // 100 days gives "--".
                if ((start_time - last_start_time_l) / (1000) > 60 * 60 * 24 * 90) {// 统计3个月内的
                    APP_INTERVAL = "--";
                } else {
                    APP_INTERVAL = (start_time - last_start_time_l) / (1000) + "";
                }
            } catch (NumberFormatException e) {
                // A stored value that does not parse as a number also yields "--".
                APP_INTERVAL = "--";
            }
        }
        // The current start is stored on every call, including when the interval was discarded, so
        // the next start measures from this one.
        shareUtils.setString("last_start_time", start_time + "");// 更新时间

    }

    /**
     * 创建默认的OTSLibraryInitInfo对象
     * 
     * @return OTSLibraryInitInfo
     */
    private static OTSLibraryInitInfo createDefaultInitInfo() {
        // Only the app id, version and operator get real values; every other field is an empty
        // string.
        OTSLibraryInitInfo initInfo = new OTSLibraryInitInfo();
        // Prefers an APP_ID already set, then the package name, then an empty string.
        initInfo.setAppID(!TextUtils.isEmpty(APP_ID) ? APP_ID : (mContext != null ? mContext
                .getPackageName() : ""));
        initInfo.setAppName("");
        // Requires mContext to be set, because it is read directly for the package name.
        initInfo.setAppVersion(ComponentUtil.getAPPVersionName(mContext, mContext.getPackageName()));
        initInfo.setDescription("");
        initInfo.setDistrict("");
        initInfo.setPhoneNum("");
        initInfo.setProjectCode("");
        initInfo.setProvince("");
        initInfo.setChannelID("");
        initInfo.setUserRole("");
        initInfo.setIMEI("");
        initInfo.setIMSI("");
        initInfo.setAC_EMAIL("");
        initInfo.setAC_GUEST_COOKIE("");
        initInfo.setAC_3RD_QQ("");
        initInfo.setAC_3RD_WEBO("");
        initInfo.setAC_3RD_WECHAT("");
        initInfo.setOperator(SIMUtil.getOperatorInfo(mContext));

        return initInfo;
    }

    /**
     * 构建用户信息
     * 
     * @param ctpInfo
     */
    private static OTSUserInfo buildUserInfo(OTSLibraryInitInfo ctpInfo) {
        // Copies the info's user fields one to one into a new OTSUserInfo, using the same mapping
        // as registerCTP.
        OTSUserInfo userInfo = new OTSUserInfo();
        userInfo.setPHONE_NUMBER(ctpInfo.getPhoneNum());
        userInfo.setCITY_CODE(ctpInfo.getDistrict());
        userInfo.setPROVINCE_CODE(ctpInfo.getProvince());
        userInfo.setROLE(ctpInfo.getUserRole());
        userInfo.setIMEI(ctpInfo.getIMEI());
        userInfo.setIMSI(ctpInfo.getIMSI());
        userInfo.setAC_EMAIL(ctpInfo.getAC_EMAIL());
        userInfo.setAC_GUEST_COOKIE(ctpInfo.getAC_GUEST_COOKIE());
        userInfo.setAC_3RD_QQ(ctpInfo.getAC_3RD_QQ());
        userInfo.setAC_3RD_WEBO(ctpInfo.getAC_3RD_WEBO());
        userInfo.setAC_3RD_WECHAT(ctpInfo.getAC_3RD_WECHAT());
        userInfo.setAC_MIGU_ID(ctpInfo.getAC_MIGU_ID());
        // An empty operator in the info falls back to the SIM operator.
        userInfo.setOperator(ctpInfo.getOperator().isEmpty() ? SIMUtil.getOperatorInfo(mContext)
                : ctpInfo.getOperator());
        return userInfo;
    }

    /**
     * 构建应用开始事件
     */
    private static HashMap buildAppStartEvent() {
        // A raw page-type event map; startEventLogger passes it to addEventLogger right after the
        // header.
        HashMap map = new HashMap();
        map.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        map.put("EVENT_NAME", "App启动");
        map.put("EVENT_TAG", "App");
        map.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_APP_START);

        return map;
    }

    /**
     * 构建应用结束事件
     */
    private static HashMap buildAppEndEvent() {
        // Mirrors the start event with the app-end value; stopEventLogger writes it before the
        // footer.
        HashMap map = new HashMap();
        map.put("EVENT_LOG_TYPE", "TYPE_PAGE");
        map.put("EVENT_NAME", "App结束");
        map.put("EVENT_TAG", "App");
        map.put("PAGE_EVENT_TYPE", PageEvent.Values.VALUE_APP_END);

        return map;
    }

    /**
     * 上传预先保存的测试结果文件
     */
    private static void uploadSavedReports(String filePath) {
        // 读取上次没有上传成功的文件
        String UPLOADREPORT2TEST_INFO_FILE = filePath + File.separator + "reportInfo.dyr";
        // The list file sits in the given directory as reportInfo.dyr and is read as gb2312.
        // Entries are separated by ';' and each entry is shaped appId__path__tasktype.
        File file = new File(UPLOADREPORT2TEST_INFO_FILE);

        if (file.exists()) {
            String reportFilePath = FileUtils.ReadFile(UPLOADREPORT2TEST_INFO_FILE, "gb2312");
            if (!TextUtils.isEmpty(reportFilePath)) {
                // Example: "a1__/sdcard/r.csv__t1;" yields one entry whose parts are a1,
                // /sdcard/r.csv and t1, and it is uploaded if that file exists.
                String[] sss = reportFilePath.split(";");
                // Collects the entries whose parsing or upload threw, so they are written back for
                // the next start. Entries with an empty path or a missing file are dropped.
                String copy = "";
                for (String filestr : sss) {
                    try {
                        String[] lastContent = filestr.split("__");
                        String appId = lastContent[0];
                        String fp = lastContent[1];
                        if (TextUtils.isEmpty(fp)) {
                            OTSLog.e(TAG, "fp is empty");
                        } else {
                            File reportFile = new File(fp);
                            if (!reportFile.exists()) {
                                OTSLog.w(TAG, reportFile.getAbsolutePath() + "is not exist");
                            } else {
                                // The task type is read only once the file is known to exist. An
                                // entry with fewer than three parts throws here and is kept for a
                                // retry.
                                String tasktype = lastContent[2];
                                String backupDir = Environment.getExternalStorageDirectory()
                                        + OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL
                                        + File.separator;
                                // Each upload backs the file up under the monitor execute
                                // directory on external storage.
                                UploadReportManager.getInstance().uploadResult(appId, tasktype, fp,
                                        backupDir, true, true, true);
                            }
                        }
                    } catch (Exception e) {
                        OTSLog.e(TAG, "读取eventlog记录失败" + e.getMessage());
                        copy += filestr + ";";
                    }
                }

                // An empty collection means nothing needs retrying, so the list file is removed.
                // Otherwise the file is overwritten with only the retained entries.
                if (TextUtils.isEmpty(copy)) {
                    // 删除原有历史未上传文件
                    file.delete();
                } else {
                    com.chinamobile.ots.eventlogger.utils.FileUtils.gb2312Write(
                            UPLOADREPORT2TEST_INFO_FILE, copy, false);
                }
            } else {
                // A list file with no content is also removed.
                file.delete();
            }
        }
    }
}
