/*
 * Loads one test case's capability class, either the built-in OTS_VideoTestDoor or a class from a
 * dex or jar file through MyDexClassLoader, creates an instance and drives it by reflection.
 * executeCaseAction calls setup4test with a Bundle of paths and settings; only when the returned
 * string has no "fail" does it call executeTest and start a CaseStatusPoller thread, otherwise it
 * reports the failure reason. taskThreadFinished is the shared state: set false before
 * executeTest, read under synchronization by waitForThreadEnd and set through setTaskThreadFinish.
 * stopTask and runTeardown act on the same instance, and clear drops all references afterwards.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.engine.report.EngineReportManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.videotest.OTS_VideoTestDoor;

import dalvik.system.DexClassLoader;

import java.io.File;
import java.io.Serializable;
import java.lang.ref.WeakReference;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/**
 * 用例执行实现类
 * 
 */
public class CaseExecutorImpl {
	// 同应用间公共变量引用
	private WeakReference contextRef;
	// 用例执行相关对象
	CaseObject caseObject;
	// 用例setup是否失败
	private boolean caseFailed = false;
	// 测试用例线程是否结束
	private boolean taskThreadFinished = true;
	// teardown方法
	private Method teardownMethod = null;
	// setup方法
	private Method setupMethod = null;
	// 调用中途结束任务的方法
	private Method stopTaskMethod = null;
	// 执行测试方法
	private Method executeTestMethod = null;
	// 反射机制获取的执行实体类
	Class taskClass;
	// 执行实体的实例对象
	Object taskInstance;
	// 用例执行过程中任务传递参数
	private Bundle taskArgs;
	// 备用方法引用
	Method spareMethodOne = null;
	Method spareMethodTwo = null;
	Method spareMethodThree = null;
	Method spareMethodFour = null;
	// 文件路径
	private String filesDirPath;
	// 加载用的jar包路径
	private String capacityFilePath;

	/**
	 * May be null; buildTaskBundle checks it before asking for a download folder.
	 */
	private AutoEngineManager engineManager = null;

	// 加载用例能力类的类加载器
	private MyDexClassLoader dexClassLoader;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文环境
	 * @param caseObject
	 *            caseExecuteObject用例执行对象
	 * @param engineManager
	 *            engineManager引擎管理实体
	 */
	public CaseExecutorImpl(Context context, CaseObject caseObject,
			AutoEngineManager engineManager) {
		// Held weakly so the case does not keep the context alive; each use casts the referenced
		// value back to Context.
		this.contextRef = new WeakReference(context);
		this.caseObject = caseObject;
		this.engineManager = engineManager;

		caseFailed = false;
		// Starting as finished makes waitForThreadEnd return at once if the case was never
		// executed.
		taskThreadFinished = true;

		String capacityPath;
		String fileDir = context.getFilesDir().getAbsolutePath();
		// Capability files are read from the app's private files directory or from the OTS
		// capacity directory, depending on the global switch.
		if (GlobalConf.isUseInnerCapacity) {
			capacityPath = fileDir;
		} else {
			capacityPath = OTSDirManager
					.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
		}
		// For a directory "/x" and capability file "a.jar" the result is "/x/a.jar".
		capacityFilePath = capacityPath + File.separator
				+ caseObject.getCaseCapacityFileName();
		filesDirPath = context.getFilesDir().getAbsolutePath() + File.separator;

		// Created before loading the class, since notifyCaseProgress uses it for network-switch
		// messages.
		reportManager = new EngineReportManager(context);
		// Loading happens in the constructor; if it fails, taskClass or taskInstance stay null and
		// the later reflective calls fail inside their try blocks.
		this.loadTaskClass(context, capacityFilePath, filesDirPath);
	}

	/**
	 * 实际执行过程
	 */
	public void executeCase() {
		this.executeCaseAction();
	}

	public void executeCaseAction() {
		String rs = this.runSetup();
		// The check ignores case, so "FAIL" also counts as failure, and a null result goes to the
		// failure branch.
		if (rs != null && !rs.toLowerCase().contains("fail")) {// setup未失败，继续执行测试方法及相关操作
			caseFailed = false;
			// Marked unfinished before executeTest runs, so the poller started next sees the case
			// as running.
			taskThreadFinished = false;
			this.runExecuteTest();
			// 启动监听结束的线程
			this.startCaseStatusPoller();
		} else {// setup返回失败，不调用测试方法
			caseFailed = true;
			taskThreadFinished = true;
			// 组装失败原因
			String failReason = "";
			// The reason is the text before the first '|', prefixed by a timestamp; "no sim|fail"
			// becomes "<time>: no sim". A bare "fail" produces no message.
			if (rs != null && rs.contains("|fail")) {// 包含失败原因
				failReason = DateFormater.format11(System.currentTimeMillis())
						+ ": " + rs.split("\\|")[0];
				List failMessages = new ArrayList();
				failMessages.add(failReason);
				this.notifyCaseProgress(failMessages, false,
						caseObject.getAppID());
			}
		}
	}

	/**
	 * 调用setup方法，并返回测试项内string类型状态
	 * 
	 * @return String类型，出现异常时返回字符串"fail"
	 */
	private String runSetup() {
		// Any exception, including a missing method or a null class, leaves this default so the
		// case counts as failed.
		String result = "fail";
		try {
			// 获取setup方法，准备调度
			setupMethod = taskClass.getDeclaredMethod("setup4test",
					new Class[] { Context.class, Bundle.class });
			// getDeclaredMethod finds methods of any access declared on the class itself, so
			// access checks are switched off before invoking.
			setupMethod.setAccessible(true);

			// Built here rather than in the constructor, after the class loader it carries has
			// been created.
			taskArgs = this.buildTaskBundle();
			result = (String) setupMethod.invoke(taskInstance, new Object[] {
					contextRef.get(), taskArgs });

		} catch (Exception e) {
		}
		return result;
	}

	/**
	 * 停止任务的方法执行
	 */
	public void stopTask() {
		try {
			stopTaskMethod = taskClass.getDeclaredMethod("stopTask");
			stopTaskMethod.setAccessible(true);
			stopTaskMethod.invoke(taskInstance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 用例执行结束后方法
	 */
	final void runTeardown() {
		try {
			// Unlike the other calls, teardown uses getMethod, so it must be public but may be
			// inherited.
			teardownMethod = taskClass.getMethod("teardown4test",
					new Class[] {});
			teardownMethod.invoke(taskInstance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 生成测试用例所需上下文信息，以传参数的方式提供给各测试用例
	 * 
	 * @return 传参使用的bundle类
	 */
	private Bundle buildTaskBundle() {
		Bundle bundle = new Bundle();
		// 测试任务子文件名
		bundle.putString("taskItemChildFileName", caseObject
				.getCaseItem().getChildFileName());
		// 传递测试任务参数路径
		bundle.putString("taskItemParamPath", caseObject
				.getCaseItem().getCaseParamPath());
		// 测试任务参数字符串
		bundle.putString("taskItemParam", caseObject
				.getCaseItem().getCaseParam());
		// 测试脚本路径（RFScript）
		bundle.putString("taskItemScriptPath", caseObject
				.getCaseItem().getCaseScriptPath());
		// 测试项文件输出目录
		bundle.putString("taskItemOutputPath", caseObject
				.getCaseAbstractReportFilePathAbsolute());
		// 测试项详细输出路径
		bundle.putString("taskItemOutputDetailReportPath",
				caseObject.getCaseDetailReportFilePathAbsolute());

		// 优先使用引擎管理实体指定的下载目录
		String tempPath = "";
		if (engineManager != null) {
			tempPath = engineManager.getDownloadFolder();
		}
		// 未指定时使用默认的临时缓存路径
		if (TextUtils.isEmpty(tempPath)) {
			// The engine manager's download folder wins; the case temp path is used only when that
			// is null or empty.
			tempPath = caseObject.getCaseTempPath();
		}
		// 临时文件目录
		bundle.putString("taskItemTempPath", tempPath);

		// 测试数据路径
		bundle.putString("taskItemDataPath", caseObject
				.getCaseDataPath());
		// LOG路径
		bundle.putString("taskItemLogPath", caseObject
				.getCaseLogPath());
		// 本地应用程序的包名以及版本号
		bundle.putString("OTSPackageName", ((Context) contextRef.get())
				.getPackageName());
		// Package and version name let the capability identify the host application.
		bundle.putString("OTSVersionName", ComponentUtil
				.getSelfVersionName((Context) contextRef.get()));
		// 用例标准编号
		bundle.putString("baseStandardNum",
				caseObject.getCaseItem().getBaseStandardNum());
		// 本地及测试目标号码
		bundle.putString("localPhoneNum",
				GlobalConf.BasicConfiguration.selfphonenumber);
		bundle.putString("targetPhoneNum",
				GlobalConf.BasicConfiguration.targetphonenumber);
		// 云端服务器地址
		bundle.putString("OTSCloudServerIP", SagaUrl.IP);
		bundle.putString("OTSCloudServerPort", SagaUrl.PORT);

		// This is the report directory constant, not the full per-case detail path put above.
		bundle.putString("DetailReportPath",
				OTSDirManager.OTS_REPORT_DIR);

		// 传递语言给执行脚本
		bundle.putString("OTSLanguageCode", caseObject
				.getLanguage());

		// 获取第三方用户信息
		EnvironmentInfo.ThirdPartUserInfo info = null;
		// Any lookup error leaves info null, and the third-party user fields are then left out of
		// the bundle.
		try {
			info = EnvironmentInfo.getInstance().getThirdPartUserInfo();
		} catch (Exception err) {
		}

		// 传递第三方用户信息
		if (info != null) {
			// Empty values are sent as "N/A" so the capability always gets a non-empty string.
			bundle.putString("TestPhoneNumber",
					TextUtils.isEmpty(info.getPhoneNum()) ? "N/A" : info
							.getPhoneNum());
			bundle.putString("TestProvince", TextUtils
					.isEmpty(info.getProvince()) ? "N/A" : info.getProvince());
			bundle.putString("TestDistrict",
					TextUtils.isEmpty(info.getDistrict()) ? "N/A" : info
							.getDistrict());
			bundle.putString("TestDescription", TextUtils
					.isEmpty(info.getDescription()) ? "N/A" : info
					.getDescription());
			bundle.putString("UserRole",
					TextUtils.isEmpty(info.getUserRole()) ? "N/A" : info
							.getUserRole());
		}

		// 尝试获取是否是双卡，只要不影响就可以
		try {
			// Left out of the bundle when the network info lookup throws.
			boolean isdual = EnvironmentInfo.getInstance().getNetworkInfo()
					.isDualStandby();
			bundle.putBoolean("DualStandby", isdual);
		} catch (Exception err) {

		}
		// Replaces any TestDescription put above with the global one when the case belongs to this
		// application.
		if (TextUtils.isEmpty(caseObject.getAppID())
				|| caseObject.getAppID().equalsIgnoreCase(
						((Context) contextRef.get()).getPackageName())) {
			// 本应用执行时使用全局配置的测试描述
			bundle.putString("TestDescription",
					GlobalConf.BasicConfiguration.testDescription);
		}

		// 传递类加载器
		bundle.putSerializable("DexClassLoader",
				dexClassLoader);

		return bundle;
	}

	/**
	 * 调用执行测试的方法
	 */
	private void runExecuteTest() {
		try {
			// 获取execute方法，准备调度
			executeTestMethod = taskClass.getDeclaredMethod("executeTest");
			executeTestMethod.setAccessible(true);
			executeTestMethod.invoke(taskInstance, new Object[] {});
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	/**
	 * 加载测试用例的jar包，并利用反射机制获得测试用例的实现类Class
	 * 
	 * @param context
	 *            上下文环境
	 * @param capacityFilePath
	 *            用例所在jar包位置
	 * @param filesDirPath
	 *            优化后dex文件的输出目录
	 */
	private void loadTaskClass(Context context, String capacityFilePath,
			String filesDirPath) {

		// 任务类加载器
		ClassLoader taskclassloader = null;
		// 视频测试能力直接使用内置的类
		if (capacityFilePath.contains("OTS_VIDEO_CAPACITY")) {
			// For the built-in class no dex loader is created, so the bundle carries a null
			// loader.
			taskClass = new OTS_VideoTestDoor().getClass();
		} else {
			// 默认使用系统类加载器，jar包使用当前应用的类加载器
			taskclassloader = ClassLoader.getSystemClassLoader();
			// Files ending in ".jar" get the app's class loader as parent; other files get the
			// system class loader.
			if (capacityFilePath.endsWith(".jar")) {
				taskclassloader = context.getClassLoader();
			}
			try {
				// 利用DexClassLoader进行类加载
				dexClassLoader = new MyDexClassLoader(capacityFilePath,
						filesDirPath, null, taskclassloader);
				// 加载用例能力类
				taskClass = dexClassLoader.loadClass(caseObject
						.getCaseCapacityClassName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		try {
			// The capability class needs a public no-argument constructor.
			taskInstance = taskClass.getConstructor().newInstance();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 测试用例运行状态监听
	 */
	private void startCaseStatusPoller() {
		// The poller gets this object so it can check and update the finish flag.
		new Thread(new CaseStatusPoller(this)).start();
	}

	/**
	 * 线程结束状态获取
	 */
	public synchronized boolean isTaskThreadFinish() {
		// Synchronized with setTaskThreadFinish so a value written on the poller thread is seen by
		// waiting threads.
		return taskThreadFinished;
	}

	/**
	 * 设置测试用例线程管理类线程结束
	 */
	final synchronized void setTaskThreadFinish(boolean taskThreadFinish) {
		this.taskThreadFinished = taskThreadFinish;
	}

	// 报表管理，用于添加网元消息
	EngineReportManager reportManager;

	/**
	 * 模块执行情况通知主线程
	 * 
	 * @param messages
	 *            步骤执行的消息内容，可以直接在UI界面进行显示
	 * @param isNetSwitch
	 *            新网元是由于网元切换成功或失败而来
	 */
	void notifyCaseProgress(List messages, boolean
			isNetSwitch, String appID) {
		// Copied so the caller's list is not handed on; for network switches the report manager's
		// list is sent instead.
		List m = new ArrayList(messages);
		if (isNetSwitch) {
			m = reportManager.addShowListNetMsg(messages, caseObject
					.getLanguage(), appID);
		}
		AutoEngineExecutionStateNotifier.getInstance().notifyOnSingleCaseProgress(engineManager,caseObject,
				(ArrayList) m);

	}

	/**
	 * 等待测试线程结束
	 */
	public void waitForThreadEnd() {
		// Polls once per second; interrupts are ignored, so waiting continues until the flag turns
		// true.
		while (this.isTaskThreadFinish() == false) {
			try {
				Thread.sleep(1000);
			} catch (InterruptedException e) {
			}
		}
	}

	/**
	 * 测试用例执行结束清理测试线程类资源引用，方便GC清理
	 */
	public void clear() {
		taskClass = null;
		taskInstance = null;
		taskArgs = null;
		if (caseObject != null) {
			// The case object is cleared as well, and is null afterwards, so this executor cannot
			// be run again.
			caseObject.clear();
			caseObject = null;
		}
		teardownMethod = null;
		setupMethod = null;
		stopTaskMethod = null;
		executeTestMethod = null;
		spareMethodOne = null;
		spareMethodTwo = null;
	}

	/**
	 * Serializable so the loader can be stored in the task Bundle with putSerializable.
	 */
	public class MyDexClassLoader extends DexClassLoader implements
			Serializable {

		public MyDexClassLoader(String dexPath, String optimizedDirectory,
				String librarySearchPath, ClassLoader parent) {
			super(dexPath, optimizedDirectory, librarySearchPath, parent);
		}

	}

}
