/*
 * Acts as a singleton front end that starts the OTS test library inside a host app and shuts it
 * down again. init() fills in missing caller info and then hands off to doInit(), which prepares
 * directories, copies capabilities and test data, and picks server URLs by CTP type. doInit() then
 * starts environment monitoring, report upload, the optional result DB and license checks, logs
 * in, and starts device-info upload and the basic test. Many public methods do nothing until
 * doInit() sets the initialized flag. close() undoes that startup and clears the singleton, so the
 * next getInstance() builds a fresh object.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.os.Debug;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineDBHelper;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.engine.auto.view.AutoEngineViewContainer;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.proxy.ProxyManager;
import com.chinamobile.ots.proxy.i.AdditionalReporsListener;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.license.LicenseApply;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.LiscenseApplyListener;
import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.login.LoginListener;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.moscheck.IMosCheckLoopListener;
import com.chinamobile.ots.saga.moscheck.MosCheckManager;
import com.chinamobile.ots.saga.register.RegisterInfoObtain;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.report.uploadwav.IUploadWavListener;
import com.chinamobile.ots.saga.synccases.SyncCaseGetListener;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSSystemNotificationUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.gps.BDWebServiceUtil;
import com.chinamobile.ots.util.gps.LocationData;
import com.chinamobile.ots.util.log.IOTSLoggerConf;
import com.chinamobile.ots.util.log.OTSFileLogger;
import com.chinamobile.ots.util.log.OTSLog;
import com.chinamobile.ots.util.sharedpreferences.OTSSharedPreferencesUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Holds the host app's context, the appID and the service-test helper, which the other methods
 * share. The saved registration lives in the "OTSSDKLibrarySP" shared preferences.
 */
public class OTSLibraryInit {
	
	/**
	 *单例模式
	 */
	private static OTSLibraryInit instance=null;
	
	private OTSLibraryInit(){}; 
	
	/**
	 * The outer null check skips locking once the object exists. The inner check stops two threads
	 * that both saw null from each creating one. close() sets instance back to null, so a call
	 * after close returns a new, uninitialised object.
	 */
	public static OTSLibraryInit getInstance(){
		if(instance==null){
			synchronized (OTSLibraryInit.class) {
				if(instance==null){
					instance=new OTSLibraryInit();
				}
			}
		}
		
		return instance;
	}
	
	private Context mContext;
	ServiceTestConnectionUtil serviceTestUtil;
	OTSLibraryInitInfo libraryInitInfo;//初始化时传入的信息
	String appID="";
	/**
	 * Set true near the end of doInit() and false in close(). Guarded methods return early or
	 * return an empty result while it is false.
	 */
	private boolean initialized=false;
	/**
	 * Becomes false only when startMonitor() actually starts monitoring, and true again in
	 * stopMonitor().
	 */
	boolean monitorStopped=true;
	private AutoEngineManager autoEngineManager=null;
	private AutoEngineDBHelper dbHelper=null;//开启结果入库时记录用例执行结果
	
	OTSSharedPreferencesUtil sharedPreferencesUtil=null;
	
	/**
	 * Time of the last doInit(). Both report name prefixes are formatted from it, so before init
	 * they use 0.
	 */
	private long initTimeMillis=0;
	
	/**
	 * Passed to LoginManager.login() in doInit(), so login results come back to this instance.
	 */
	private LoginListener loginListener=new LoginSuccessHandler(this);
	
	/**
	 * 初始化第三方APK，调用OTSLibraryInit.getInstance().init即可完成初始化
	 * @param context 例如MainActivity.this
	 * @param libraryInitInfo 初始化信息
	 * @return 返回第三方APK植入的报告的目录
	 */
	public String init(Context context,OTSLibraryInitInfo libraryInitInfo){
		// A null argument becomes an empty info object, so every getter below can be called
		// safely.
		if(libraryInitInfo==null){
			libraryInitInfo=new OTSLibraryInitInfo();
		}
		String packageName="";
		if(context!=null){
			packageName=context.getPackageName();
		}
		// An empty app ID falls back to the package name. With a null context the package name
		// stays "", so the app ID is "" too.
		if(TextUtils.isEmpty(libraryInitInfo.getAppID())){
			libraryInitInfo.setAppID(packageName);
		}
		if(TextUtils.isEmpty(libraryInitInfo.getAppVersion())){
			libraryInitInfo.setAppVersion(ComponentUtil.getAPPVersionName(context, packageName));
		}
		this.libraryInitInfo=libraryInitInfo;
		
		appID=libraryInitInfo.getAppID();
		if(appID.equals("com.example.datiba.servey")){
			//不需要任何操作
		} else if(appID.equals("net.zdsoft.szxy.android")){
		} else {
			if(appID.equals("zz.dela.cmcc.traffic")){
			}
		}
		
		// Turns a null or empty project code into "" before the CTP type is checked.
		if(TextUtils.isEmpty(libraryInitInfo.getProjectCode())){
			this.libraryInitInfo.setProjectCode("");
		}
		// CTP type 3 overrides any caller project code with "android". applyLicense() applies the
		// same override to registrations.
		switch (OTSLibraryConf.CTPType) {
		case 3:
			this.libraryInitInfo.setProjectCode("android");
			break;
		default:
			break;
		}
		
		return doInit(context, appID);
	}
	
	/**
	 * 在第三方APK退出时需要调用的方法
	 */
	public void close(){
		// Calling close() on an instance that was never initialised, or is already closed, does
		// nothing.
		if(initialized==false){
			return;
		}
		// Runs first because stopDeviceInfo() returns early once initialized is false.
		stopDeviceInfo();
		OTSLaunchManager.getInstance().stopBasicTest();
		OTSLaunchManager.getInstance().stopSlientMonitor();
		EnvironmentMonitorManager.getInstance().stop();
		UploadReportManager.getInstance().stopTestReportUploadThread();//停止报告上传线程
		LoginManager.getInstance().logout();
		LoginManager.getInstance().close();
		if(OTSLibraryConf.isCheckLicense){
			LicenseStateChecker.getInstance().close();
		}
		OTSLaunchManager.getInstance().clear();
		// dbHelper exists only if isRecordDB was set in doInit(), which is where it was registered
		// with the notifier.
		if(dbHelper!=null){
			AutoEngineExecutionUIStateNotifier.getInstance().unregister(dbHelper);
		}
		// The result DB closes here, not on the cleanup thread: run later, that thread closed the DB
		// of the next init.
		if(OTSLibraryConf.isRecordDB&&ReportDBCRUDUtil.getInstance()!=null){
			ReportDBCRUDUtil.getInstance().close();
		}
		
		// Ends the method trace that doInit() started under the same flag.
		if(OTSLibraryConf.isTrace){
			Debug.stopMethodTracing();
		}
		
		new ReportCleanupThread(OTSLibraryInit.this).start();
		// Cancelling and purging drops any scheduled tasks, so no task runs after close.
		if(timer!=null){
			timer.cancel();
			timer.purge();
			timer=null;
		}
		mContext=null;
		// Clears the singleton so the next getInstance() builds a new object, with its own
		// serviceTestUtil and dbHelper.
		instance=null;
		sharedPreferencesUtil=null;
		initialized=false;
	}
	
	/**
	 * 获取注册时使用的appID
	 * @return
	 */
	public String getAppID(){
		return appID;
	}
	
	/**
	 * 重新注册CTP的方法
	 * @param ctpRegister 注册的信息实体
	 * @param forceReRegister 是否强制重新注册
	 */
	public void registerCTP(OTSRegister ctpRegister,boolean forceReRegister,LiscenseApplyListener listener){
		if(initialized==false){
			return;
		}
		// Without forcing, nothing happens when the new phone number is empty or matches the saved
		// one. For example, saved "x" plus new "x" returns here. Forcing always goes on to
		// applyLicense().
		if(forceReRegister==false){//不强制重新注册
			if(ctpRegister.getPhoneNum()==null||ctpRegister.getPhoneNum().equals("")){//注册号码为空则不注册
				return;
			} else {//注册号码跟现有相同则不注册
				OTSRegister otsRegister=getOTSRegisterObject();
				if(otsRegister!=null&&ctpRegister.getPhoneNum().equals(otsRegister.getPhoneNum())){
					return;
				}
			}
		}
		
		//重新申请
		applyLicense(ctpRegister,listener);
	}
	
	/**
	 * 申请license
	 * @param ctpRegister 申请license所需要提供的注册信息
	 * @param listener 监听
	 */
	void applyLicense(OTSRegister ctpRegister,LiscenseApplyListener listener){
		if(initialized==false){
			return;
		}
		// Besides needing initialization, a null registration is ignored here, so the listener is
		// never called.
		if(ctpRegister==null){
			return;
		}
		
		switch (OTSLibraryConf.CTPType) {
		case 3:
			ctpRegister.setProjectCode("android");
			break;
		default:
			break;
		}
		
		//设置注册用户基本信息
		
		EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(ctpRegister.getPhoneNum());
		EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(ctpRegister.getProvince());
		EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(ctpRegister.getDistrict());
		EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(ctpRegister.getDescription());
		EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(ctpRegister.getUserRole());
		
		// The login bean comes from LoginManager and is filled from the registration, with the
		// appid set from this instance.
		LoginBean loginBean = LoginManager.getInstance().getLoginBean(mContext);
		loginBean.setPhoneNo(ctpRegister.getPhoneNum());
		loginBean.setDescription(ctpRegister.getDescription());
		loginBean.setBelongInfo(ctpRegister.getProvince());
		loginBean.setDistrictInfo(ctpRegister.getDistrict());
		loginBean.setDepartment(ctpRegister.getDepartment());
		loginBean.setSubDepartment(ctpRegister.getSubDepartment());
		loginBean.setTestProject(ctpRegister.getProjectCode());
		loginBean.setOrgCode(ctpRegister.getOrgCode());
		loginBean.setOrgName(ctpRegister.getOrgName());
		loginBean.setAppid(appID);
		
		// The outcome goes to RegisterSaveListener along with the registration and the caller's
		// listener. That listener may be null when syncRegisterInfo() calls this.
		LicenseApply licenseApply = new LicenseApply(mContext,loginBean);
		licenseApply.setOnApplyListener(new RegisterSaveListener(OTSLibraryInit.this,ctpRegister,listener));
		licenseApply.start();
	}
	
	/**
	 * 获取已注册成功的注册信息
	 * @return
	 */
	public OTSRegister getOTSRegisterObject(){
		// Returns null before init, after close(), or when nothing has been saved.
		OTSRegister ctpRegister=null;
		if(initialized&&sharedPreferencesUtil!=null){
			ctpRegister=(OTSRegister) sharedPreferencesUtil.getPreferencesObject(OTSRegister.class);
		}
		return ctpRegister;
	}
	
	/**
	 * 获取服务器端注册信息
	 * @param onRegisterInfoListener 监听
	 */
	public void obtainRegisterInfoAsync(RegisterInfoObtain.OnRegisterInfoListener onRegisterInfoListener){
		if(initialized==false){
			return;
		}
		// The result arrives asynchronously on the listener, and this method returns at once.
		RegisterInfoObtain registerInfoObtain=new RegisterInfoObtain(mContext);
		registerInfoObtain.setAppid(appID);
		registerInfoObtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
		registerInfoObtain.getRegisterInfoAsync(onRegisterInfoListener);
	}
	
	/**
	 * 获取服务器端项目编号方法
	 * @return 服务器端注册信息描述中以||间隔的第三项，获取不到时返回""
	 */
	public String obtainProjectCodeOfRegisterInfoSync(){
		String projectCode="";
		
		if(initialized){
			RegisterInfoObtain registerInfoObtain=new RegisterInfoObtain(mContext);
			registerInfoObtain.setAppid(appID);
			registerInfoObtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
			// Runs getRegisterInfo() on the calling thread, so this method returns only after that
			// call completes.
			String responseStr=registerInfoObtain.getRegisterInfo();
			RegisterInfoObtain.RegisteredInfo registeredInfo=registerInfoObtain.parseRegisterInfoJsonStr(responseStr);
			if(registeredInfo!=null&&registeredInfo.description!=null){
				String description=registeredInfo.description;
				if(description.contains("||")){
					try {
						// Splits on the literal "||". "a||b||c" gives "c". "a||b" has no third
						// item, and the index error is caught, so "" is returned.
						String[] tempArr=description.split("\\|\\|");
						projectCode=tempArr[2];
					} catch (Exception e) {
						e.printStackTrace();
					} 
				}
			}
		}
		
		return projectCode;
	}
	
	/**
	 * 初始化
	 * @param context
	 * @param requestedAppID 为空时使用应用包名
	 * @return 返回第三方APK植入的报告的目录
	 */
	private String doInit(Context context,String requestedAppID){	
		// Stored first because every step below uses mContext.
		this.mContext=context;
		
		sharedPreferencesUtil=new OTSSharedPreferencesUtil(mContext,"OTSSDKLibrarySP");
		
		// The report path is the third-party report dir plus the appID. The root dir is set up
		// before this subfolder is checked.
		String thridPartReportDirPath=OTSDirManager.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)+File.separator+appID;
		OTSDirManager.initOTSRootDir();
		OTSDirManager.checkDir(thridPartReportDirPath);
		
		// Empties the local case, plan and monitor execution dirs, so each init starts without
		// leftover execution files.
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		FileUtils.delAllFile(OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL));

		if(requestedAppID==null||requestedAppID.equals("")){
			appID=mContext.getPackageName();
		}
		
		OTSCrashManager.enable(mContext);

		// A failed capability copy is printed and init carries on. copyTestData() on the next line
		// has no such guard.
		try {
			OTSLaunchManager.getInstance().init(mContext).copyCapability();
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		OTSLaunchManager.getInstance().copyTestData();//copy testdata
		
		// The config file is read before the OTSLibraryConf values are copied into global state,
		// so values from the file take effect.
		if(OTSLibraryConf.isReadConfigFile){
			OTSLibraryConf.readConfigFile();
		}
		
		GlobalConf.DebugCTPType=OTSLibraryConf.CTPType;
		GlobalConf.BasicConfiguration.isMonitorWhenTesting=OTSLibraryConf.isMonitorDuringTest;
		CaseExecutorConf.getInstance().init(mContext).setDeviceInfoWhenTesting(OTSLibraryConf.isDeviceInfoWhenTesting);
		CaseExecutorConf.getInstance().init(mContext).setEventloggerWhenTesting(OTSLibraryConf.isEventloggerWhenTesting);
		IOTSLoggerConf.DEBUG=OTSLibraryConf.isDebug;
		
		// Chooses the server host for the CTP type. Type 3 passes "80/v2" as the port, which adds
		// a path segment. Other types leave SagaUrl unchanged.
		switch (GlobalConf.DebugCTPType) {
		case 0:
			SagaUrl.updateIPAndPort("203.0.113.10","80");
			SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.10","80");
			SagaUrl.updateRemoteTaskState("203.0.113.10", "80");
			break;
		case 1:
			SagaUrl.updateIPAndPort("203.0.113.20","80");
			SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.20", "80");
			SagaUrl.updateRemoteTaskState("203.0.113.20", "80");
			break;
		case 3:
			SagaUrl.updateIPAndPort("203.0.113.30","80/v2");
			SagaUrl.ResourceUpdateUrl.updateResourceUrl("203.0.113.30","80/v2");
			SagaUrl.updateRemoteTaskState("203.0.113.30", "80/v2");
			break;
		default:
			break;
		}
		
		EnvironmentMonitorManager.getInstance().init(mContext).start();
		OTSSystemNotificationUtil.init(mContext, AutoEngineViewContainer.class);
		//设置用户基本信息
		EnvironmentInfo.getInstance().getSimInfo().setPhoneNum(libraryInitInfo==null?"N/A":libraryInitInfo.getPhoneNum());
		EnvironmentInfo.getInstance().getSimInfo().setAreaCode(libraryInitInfo==null?"N/A":libraryInitInfo.getProvince());
		
		OTSRegister registerInfo=getOTSRegisterObject();
		// With no phone number in the init info, the user info comes from the saved registration,
		// or "N/A" if nothing is saved. Otherwise it comes from the init info.
		if(libraryInitInfo==null||(TextUtils.isEmpty(libraryInitInfo.getPhoneNum())&&TextUtils.isEmpty(libraryInitInfo.getPhoneNum())&&TextUtils.isEmpty(libraryInitInfo.getPhoneNum()))){
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(registerInfo==null?"N/A":registerInfo.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(registerInfo==null?"N/A":registerInfo.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(registerInfo==null?"N/A":registerInfo.getDistrict());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(registerInfo==null?"N/A":registerInfo.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(registerInfo==null?"N/A":registerInfo.getUserRole());
		} else if(libraryInitInfo!=null&&(TextUtils.isEmpty(libraryInitInfo.getPhoneNum())==false||TextUtils.isEmpty(libraryInitInfo.getPhoneNum())==false||TextUtils.isEmpty(libraryInitInfo.getPhoneNum())==false)){
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setPhoneNum(libraryInitInfo==null?"N/A":libraryInitInfo.getPhoneNum());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setProvince(libraryInitInfo==null?"N/A":libraryInitInfo.getProvince());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDistrict(libraryInitInfo==null?"N/A":libraryInitInfo.getDistrict());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setDescription(libraryInitInfo==null?"N/A":libraryInitInfo.getDescription());
			EnvironmentInfo.getInstance().getThirdPartUserInfo().setUserRole(libraryInitInfo==null?"N/A":libraryInitInfo.getUserRole());
		}
		
		UploadReportManager.getInstance().init(mContext, appID);
		
		GlobalConf.BasicConfiguration.isUploadReportAuto=OTSLibraryConf.isUploadReport;
		GlobalConf.BasicConfiguration.isUploadAnyNetwork=OTSLibraryConf.isUploadReportAnyNetwork;
		CaseExecutorConf.getInstance().setRecordToDB(OTSLibraryConf.isRecordDB);
		// With result recording on, the report DB is opened and dbHelper is registered for
		// execution state. close() unregisters it and closes the DB.
		if(OTSLibraryConf.isRecordDB){
			ReportDBCRUDUtil.init(mContext, "");
			dbHelper=new AutoEngineDBHelper(mContext);
			AutoEngineExecutionUIStateNotifier.getInstance().register(dbHelper);
		}
		if(OTSLibraryConf.isCheckLicense){
			OTSLaunchManager.getInstance().initLicense();
			LicenseStateChecker.getInstance().init(mContext);
		}
		
		LoginManager.getInstance().setAppID(appID);
		LoginManager.getInstance().setAppName(libraryInitInfo.getAppName());
		LoginManager.getInstance().setAppVersion(libraryInitInfo.getAppVersion());
		// Login uses the heartbeat and license flags, and the result goes to loginListener.
		LoginManager.getInstance().login(mContext, OTSLibraryConf.isHeartbeat,OTSLibraryConf.isCheckLicense, loginListener);

		
		
		initTimeMillis=System.currentTimeMillis();
		String strDate=DateFormater.format4(initTimeMillis);
		
		
		String reportDirPath=OTSDirManager.getFullPath(OTSDirManager.OTS_MONITOR_REPORT);
		// Built only once per object, so a repeated doInit() on the same instance keeps the first
		// helper and its date.
		if(serviceTestUtil==null){
			serviceTestUtil=new ServiceTestConnectionUtil(mContext, reportDirPath, strDate, null);
		}
		
		// Must be set before doDeviceInfo(), because that method returns early while the flag is
		// false.
		initialized=true;
		doDeviceInfo();
		
		//启动基本能力测试
		String basicTestCaseZipPath1=OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN)+File.separator+"OSQ.V1.0-04002.9003.zip";
		String basicTestCaseZipPath2=OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_FILE_BUILDIN)+File.separator+"OSQ.V1.0-02001.9003.zip";
		ArrayList<String> basicTestCaseZipPathList=new ArrayList<String>();
		basicTestCaseZipPathList.add(basicTestCaseZipPath1);
		if(appID.equalsIgnoreCase("zz.dela.cmcc.traffic")){
			basicTestCaseZipPathList.add(basicTestCaseZipPath2);
		}
		OTSLaunchManager.getInstance().startBasicTest(appID, "zh", basicTestCaseZipPathList);
		
		OTSLog.addOTSLogger(new OTSFileLogger());
		
		// The trace file goes in the log dir, named by timestamp plus "-traceview". close() stops
		// it.
		if(OTSLibraryConf.isTrace){
			String tempPath=OTSDirManager.getFullPath(OTSDirManager.OTS_LOG_DIR)+File.separator;
			String tempName=DateFormater.format6(System.currentTimeMillis())+"-traceview";
			Debug.startMethodTracing(tempPath+tempName);
		}
		
		// This is the directory built at the start, under the third-party report dir and named by
		// appID.
		return thridPartReportDirPath;
	}
	
	Timer timer=null;
	
	/**
	 * Looks up a street address for the current location. An exception while reading the location
	 * leaves lat and lng null, and the lookup is skipped.
	 */
	class LocationReportTask extends TimerTask{
		final OTSLibraryInit libraryInit = OTSLibraryInit.this;

		@Override
		public void run() {
			String lat=null;
			String lng=null;
			try {
				
				LocationData locationData=EnvironmentInfo.getInstance().getLocationData();
				// Appending "" turns the coordinate values into strings for the empty checks
				// below.
				lat=locationData.latitude+"";
				lng=locationData.longitude+"";
				
			} catch (Exception e) {
				//无定位数据时不查询地址
			}
			OTSLog.e("", "111----lng-->"+lng+"---lat-->"+lat);
			if(TextUtils.isEmpty(lat)==false&&TextUtils.isEmpty(lng)==false){
				// The coordinates are sent as "wgs84ll", and the address result goes to
				// AddressObtainListener with this task.
				BDWebServiceUtil.obtainAddressInfoByCoordinate(lng,lat,"wgs84ll",new AddressObtainListener(LocationReportTask.this));
			}
		}
	}

	/**
	 * 开启心跳方法
	 */
	public void startHeartbeat(){
		HeartBeatManager.getInstance().startHeartbeat();
	}
	
	/**
	 * 停止心跳方法
	 */
	public void stopHeartbeat(){
		HeartBeatManager.getInstance().stopHeartbeat();
	}
	
	/**
	 * @return 是否心跳开启
	 */
	public boolean isHeartbeat(){
		// Inverts HeartBeatManager's stopped flag.
		if(HeartBeatManager.getInstance().isHeartbeatStop()){
			return false;
		} else {
			return true;
		}
	}
	
	/**
	 * 自动化引擎
	 * @return
	 */
	public AutoEngineManager getAutoEngineManager(){
		// Builds a new engine on every call and replaces the field, with this appID and the "zh"
		// language.
		autoEngineManager = new AutoEngineManager(mContext);
		autoEngineManager.setAppID(appID);
		autoEngineManager.setLanguage("zh");
		return autoEngineManager;
	}
	
	
	/**
	 * 同步测试用例
	 * @param iSyncCaseListener 同步用例监听
	 * @param syncCaseGetListener 获取用例监听
	 */
	public void doSyncCases(ISyncCaseListener iSyncCaseListener,SyncCaseGetListener syncCaseGetListener){
		if(initialized==false){
			return;
		}
		
		// Cases are synced into the sync-case dir under a subfolder named by appID.
		SyncCaseManager syncCaseManager=new SyncCaseManager();
		syncCaseManager.setAppID(appID);
		String syncCaseUrl=syncCaseManager.createSyncCaseUrl();
		syncCaseManager.setListener(iSyncCaseListener);
		syncCaseManager.doSyncCase(syncCaseUrl, OTSDirManager.getFullPath(OTSDirManager.OTS_SYNCCASE_DIR+File.separator+appID), syncCaseGetListener);
	}
	
	/**
	 * 上传设备信息
	 */
	public void doDeviceInfo(){
		if(initialized==false){
			return;
		}
		if(serviceTestUtil!=null){
			// Progress goes to DeviceInfoUploadListener. Nothing happens if doInit() never created
			// serviceTestUtil.
			serviceTestUtil.doDeviceInfo("zh", new DeviceInfoUploadListener(OTSLibraryInit.this));
		}
	}
	
	/**
	 * 停止上传设备信息
	 */
	public void stopDeviceInfo(){
		if(initialized==false){
			return;
		}
		if(serviceTestUtil!=null){
			serviceTestUtil.stopDeviceInfo();
		}
	}
	
	/**
	 * 上传问题反馈报告
	 * @param conditions
	 */
	public void reportFeedback(Map<String, String> conditions){
		if(initialized==false){
			return;
		}
		if(serviceTestUtil!=null){
			// Sends the conditions map with language "zh", and the outcome goes to
			// IssueReportUploadListener.
			serviceTestUtil.doIssueReportInfo("zh", conditions,new IssueReportUploadListener(OTSLibraryInit.this));
		}
	}

	/**
	 * 外插能力，对某个应用执行该能力
	 * @param capabilityId 能力ID
	 * @param capacityargs 能力参数
	 * @return 返回停止Additional report的管理类
	 */
	public ProxyManager createAdditionalReport(int capabilityId,String[] capacityargs){
		// Has no init check. The returned manager is the handle that stopAdditionalReport() needs.
		ProxyManager proxyManager=new ProxyManager(mContext);
		proxyManager.createAdditionalReport(appID, capabilityId, capacityargs);
		return proxyManager;
	}

	/**
	 * 停止创建出来的外插能力
	 * @param proxyManager 创建外插能力时返回的实例，根据该实例来关闭
	 * @param additionalReporsListener 关闭外插能力是否成功的监听
	 */
	public void stopAdditionalReport(ProxyManager proxyManager,AdditionalReporsListener additionalReporsListener){
		// A null manager is ignored, and the listener is not called.
		if(proxyManager!=null){
			proxyManager.stopAdditionalReport(additionalReporsListener);
		}
	}
	
	/**
	 * Runs on the calling thread with the given URLs and does not check initialization.
	 */
	public List checkMosOnce(String[] url){
		return MosCheckManager.getInstance(mContext).getMos(url);
	}
	
	/**
	 * 启动MOS分数循环监测功能
	 * @param iMosCheckListener mos监听结果回调
	 */
	public void checkMosLoopStart(IMosCheckLoopListener iMosCheckListener){
		MosCheckManager.getInstance(mContext).startMosCheckThread(appID,iMosCheckListener);		
	}
	
	/**
	 * 停止MOS分数循环监测功能
	 */
	public void checkMosLoopStop(){
		MosCheckManager.getInstance(mContext).stopMosCheckThread();
	}
	
	/**
	 * Wav上传状态监测
	 */
	public void checkMosWavUploadSate(IUploadWavListener iUploadWavListener){
		UploadReportManager.getInstance().setOnUploadWavListener(iUploadWavListener);
	}
	
	/**
	 * 手动上传报告
	 * @param paths
	 */
	public void uploadReports(String...paths){
		// Arrays.asList wraps the varargs array in a fixed-size list. Uploads go as "manualtask",
		// staged in the temp dir.
		List<String> pathList=Arrays.asList(paths);
		
		UploadReportManager.getInstance().uploadResult(appID, "manualtask", pathList, OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), true, true,OTSLibraryConf.isDeleteSrcReportFile);
	}
	
	/**
	 * @return 事件日志报告名前缀
	 */
	public String getPrefixOfEventLoggerReportName(){
		// Uses initTimeMillis, so the prefix stays the same for one init session.
		return "00000000_09000.000_0-"+DateFormater.format4(initTimeMillis);
	}
	
	/**
	 * 开始监测
	 * @return 返回监测报告名前缀，未初始化时返回""
	 */ 
	public String startMonitor(){
		if(initialized==false){
			return "";
		}
		// The prefix is returned even when serviceTestUtil is null. In that case monitoring is not
		// started and monitorStopped stays true.
		String tempPrefix="00000000_09002.000_0-"+DateFormater.format4(initTimeMillis);
		if(serviceTestUtil!=null){
			serviceTestUtil.doMonitor("zh", "09002", 30);
			monitorStopped=false;
		}
		return tempPrefix;
	}
	
	/**
	 * 结束监测
	 * @return 返回结束时的时间戳，单位ms
	 */
	public long stopMonitor(){
		// Returns 0 when not initialised. Otherwise it returns the current time in milliseconds
		// after stopping.
		if(initialized==false){
			return 0;
		}
		if(serviceTestUtil!=null){
			serviceTestUtil.stopMonitor();
			String tempRootFilePath="";
			String tempXmlFilePath="";
			// The upload's root folder is the local monitor execution dir on external storage. The
			// XML report path comes from serviceTestUtil.
			tempRootFilePath=Environment.getExternalStorageDirectory()+OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL+File.separator;
			tempXmlFilePath=serviceTestUtil.getMonitorReportPath();
			
			UploadReportManager.getInstance().uploadResult(appID, "monitor", tempXmlFilePath, tempRootFilePath, true, true,OTSLibraryConf.isDeleteSrcReportFile);
		}
		monitorStopped=true;
		long executeTime=System.currentTimeMillis();
		return executeTime;
	}
	
	/**
	 * 结束监测，线程中处理
	 * @param monitorStopListener 监测结束的回调
	 */
	public void stopMonitorInThread(MonitorStopListener monitorStopListener){
		if(initialized==false){
			return;
		}
		// Stops monitoring on a MonitorStopThread and reports back on the listener, so the
		// caller's thread is not held up.
		new MonitorStopThread(OTSLibraryInit.this, monitorStopListener).start();
	}
	
	/**
	 * Callback for stopMonitorInThread().
	 */
	public interface MonitorStopListener{
		/**
		 * 监测结束
		 */
		public void onStop();
	}
	
	final void syncRegisterInfo(){
		// Returns when the init info has no phone, province or district, since there is nothing to
		// register.
		if(libraryInitInfo==null||(TextUtils.isEmpty(libraryInitInfo.getPhoneNum())&&TextUtils.isEmpty(libraryInitInfo.getProvince())&&TextUtils.isEmpty(libraryInitInfo.getDistrict()))){
			return;
		}
		
		// The candidate registration is built from the init info, with department and org fields
		// left empty.
		final OTSRegister registerInfo=new OTSRegister();
		registerInfo.setDepartment("");
		registerInfo.setDescription(libraryInitInfo.getDescription());
		registerInfo.setDistrict(libraryInitInfo.getDistrict());
		registerInfo.setOrgCode("");
		registerInfo.setOrgName("");
		registerInfo.setPhoneNum(libraryInitInfo.getPhoneNum());
		registerInfo.setProjectCode(libraryInitInfo.getProjectCode());;
		registerInfo.setProvince(libraryInitInfo.getProvince());
		registerInfo.setSubDepartment("");
		
		OTSRegister savedRegisterInfo=getOTSRegisterObject();
		// An empty or changed saved registration triggers a new license application with no
		// listener. Otherwise the server record is checked asynchronously, and
		// RegisterInfoListener receives the candidate.
		if(isRegisterEmpty(savedRegisterInfo)||isRegisterChanged(savedRegisterInfo)){
			applyLicense(registerInfo, null);
		} else {//检测服务器端是否注册成功，如果失败，则重新注册
			RegisterInfoObtain obtain=new RegisterInfoObtain(mContext);
			obtain.setAppid(appID);
			obtain.setCheckLicenseState(OTSLibraryConf.isCheckLicense);
			obtain.getRegisterInfoAsync(new RegisterInfoListener(OTSLibraryInit.this, registerInfo));
		}
	}
	
	/**
	 * A registration counts as empty when it is null or when phone, province and district are all
	 * empty. Any one of them set makes it non-empty.
	 */
	private boolean isRegisterEmpty(OTSRegister registerInfo){
		if(registerInfo==null||(TextUtils.isEmpty(registerInfo.getPhoneNum())&&TextUtils.isEmpty(registerInfo.getProvince())&&TextUtils.isEmpty(registerInfo.getDistrict()))){
			return true;
		}
		return false;
	}
	
	/**
	 * An empty saved registration counts as unchanged, because syncRegisterInfo() already handles
	 * that case. Province is compared ignoring case and the other fields exactly, so "ab" against
	 * "AB" is unchanged.
	 */
	private boolean isRegisterChanged(OTSRegister savedRegisterInfo){
		if(isRegisterEmpty(savedRegisterInfo)){
			return false;
		}
		if(savedRegisterInfo.getProvince().equalsIgnoreCase(libraryInitInfo.getProvince())==false||savedRegisterInfo.getPhoneNum().equals(libraryInitInfo.getPhoneNum())==false||savedRegisterInfo.getDistrict().equals(libraryInitInfo.getDistrict())==false){
			return true;
		}
		return false;
	}
	
}
