/*
 * Runs a batch of test cases on its own thread. A constructor fixes report paths and the shared
 * CaseExecutorConf flags, and one of the start methods stores the case list and launches run.
 * executeCases then turns each File or CaseJsonBean entry into CaseExecutorThread objects through
 * CaseFileParser and starts them in list order. In sequential mode each thread's report paths go
 * to AutoEngineExecutionStateNotifier and the thread is released before the next one; in parallel
 * mode threads stay in executorThreads and are awaited at the end. stopLocalCases sets a flag that
 * both loops check, and the wake lock is held until executeCases returns.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionStateNotifier;
import com.chinamobile.ots.util.common.AlertWakeLock;
import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * 用例执行线程
 * 
 */
public class CaseExecutor implements Runnable {
	// 用例执行器相关类-----------------------------------
	// 引擎管理实体
	private AutoEngineManager engineManager = null;
	/**
	 * Created in init; it turns each list entry into executor threads and carries the plan,
	 * execute and report paths set by the constructors.
	 */
	private CaseFileParser caseFileParser = null;

	// 用例执行线程管理相关-------------------------------
	// 同应用间公共变量引用
	private WeakReference contextRef = null;
	// 用例执行类线程对象
	private List executorThreads = null;
	// 用例执行状态对象
	private List statusObjects = null;
	// 请求停止用例执行，会驱动测试线程关闭循环，进行执行结束前的收尾工作
	private boolean stopRequested = false;

	// 控制执行的变量-------------------------------------
	// 是否并行执行
	private boolean parallelExecute = false;
	/**
	 * File entries from startLocalCaseFiles or the task constructor; when non-empty this list
	 * takes priority over caseJsonList in executeCases.
	 */
	private List caseList = null;
	// json格式的用例
	private List caseJsonList = null;
	// 用例重复执行次数
	private int repeatTimes = 0;

	/**
	 * 构造方法
	 * 
	 * @param context
	 *            上下文环境
	 * @param monitorWhenTesting
	 *            测试时是否进行监控
	 * @param caseList
	 *            用例列表
	 * @param task
	 *            任务对象
	 * @param engineManager
	 *            引擎管理实体
	 */
	public CaseExecutor(Context context, boolean monitorWhenTesting,
			List caseList, TaskObject task, AutoEngineManager engineManager) {
		// Must be assigned before init, because init hands engineManager to the CaseFileParser
		// constructor.
		this.engineManager = engineManager;
		init(context);
		caseFileParser.setExecutePath(OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL));
		caseFileParser.setReportPath(OTSDirManager
				.getFullPath(OTSDirManager.OTS_PLAN_REPORT));
		// Numeric task ids are turned into strings by concatenating with an empty string.
		caseFileParser.setPlanID(task.getTaskID() + "");
		caseFileParser.setExecuteID(task.getExcuteid()+"");
		caseFileParser.setTaskName(task.getTaskname());

		// CaseExecutorConf is a shared instance, so these setters overwrite what any earlier
		// executor set; automatic report upload is on only when the task result type is 0.
		CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(monitorWhenTesting);
		CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(true);
		CaseExecutorConf.getInstance().init(context).setUploadReportAuto(task.getResultType() == 0);;
		CaseExecutorConf.getInstance().init(context).setCapturePacketWhenTesting(false);
		
		// Kept for executeCases, which passes it to every parse call as oneTimeResultID.
		repeatTimes = task.getRepeattimes();
		this.caseList = caseList;

	}

	/**
	 * 构造方法1
	 * 
	 * @param context
	 *            上下文环境
	 * @param engineManager
	 *            引擎管理实例
	 */
	public CaseExecutor(Context context, AutoEngineManager engineManager) {
		this.engineManager = engineManager;
		init(context);

		// Reports are redirected only when appID is non-empty and differs from the fixed package
		// id compared here; otherwise the parser keeps its default report path.
		if (engineManager.getAppID() != null
				&& !engineManager.getAppID().equals("")
				&& !engineManager.getAppID()
						.equals("com.chinamobile.ots")) {// 待测软件不为OTS时将报告进入待测软件的工作目录。
			caseFileParser.setReportPath(OTSDirManager
					.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT
							+ File.separator + engineManager.getAppID()));
		}

		// Settings are copied from the current GlobalConf values instead of from a task.
		CaseExecutorConf.getInstance().init(context).setMonitorWhenTesting(GlobalConf.BasicConfiguration.isMonitorWhenTesting);
		CaseExecutorConf.getInstance().init(context).setUploadAnyNetwork(GlobalConf.BasicConfiguration.isUploadAnyNetwork);
		CaseExecutorConf.getInstance().init(context).setUploadReportAuto(GlobalConf.BasicConfiguration.isUploadReportAuto);
		CaseExecutorConf.getInstance().init(context).setCapturePacketWhenTesting(GlobalConf.BasicConfiguration.isCapturePacketWhenTesting);
	}

	/**
	 * 线程开始任务
	 */
	public void run() {
		// 每次用例开始时清理temp文件夹
		FileUtils.delAllFile(Environment.getExternalStorageDirectory()
				+ File.separator + OTSDirManager.OTS_TEMP_DIR);
		// 获取WakeLock，保持工作，防止进入休眠状态
		AlertWakeLock.acquire((Context) contextRef.get());
		// Runs synchronously on this thread and includes waiting for all case threads, so the wake
		// lock covers the whole batch.
		this.executeCases();
		AlertWakeLock.release();
	}

	/**
	 * 执行本地的文件格式的用例
	 * 
	 * @param caseList
	 *            用例列表
	 * @param parallelExecute
	 *            是否支持并行
	 */
	public void startLocalCaseFiles(List caseList,
			boolean parallelExecute) {
		this.parallelExecute = parallelExecute;
		this.caseList = caseList;
		// Local runs always execute each entry once.
		this.repeatTimes = 1;
		new Thread(this).start();
	}

	/**
	 * 执行已经转化好了的JSON格式的用例
	 * 
	 * @param caseList
	 *            用例列表
	 * @param parallelExecute
	 *            是否支持并行
	 */
	public void startLocalCaseJson(List caseList,
			boolean parallelExecute) {
		this.parallelExecute = parallelExecute;
		// A null list becomes empty, so executeCases only sends the start and finish
		// notifications.
		if (caseList == null) {
			caseList = new ArrayList();
		}
		this.caseJsonList = caseList;
		this.repeatTimes = 1;
		new Thread(this).start();
	}

	/**
	 * 执行远程用例
	 */
	public void startRemoteCases() {
		// Uses caseList and repeatTimes set by the task constructor, always in sequential mode.
		this.parallelExecute = false;
		new Thread(this).start();
	}

	/**
	 * 停止执行
	 */
	public void stopLocalCases() {
		// The flag is read by the loops in executeCases on the run thread; threads already in
		// executorThreads are stopped directly.
		this.stopRequested = true;
		if (executorThreads != null) {
			for (CaseExecutorThread thread : (List<CaseExecutorThread>) executorThreads) {
				thread.stopCaseExecuteThread();
			}
		}

	}

	/**
	 * 初始化相关类
	 */
	private void init(Context context) {
		// Held weakly so the executor does not keep the context alive; run casts the referenced
		// value back to Context.
		this.contextRef = new WeakReference(context);

		this.caseFileParser = new CaseFileParser(context, engineManager);

		this.executorThreads = new ArrayList();
		this.statusObjects = new ArrayList();
		this.stopRequested = false;
	}

	/**
	 * 循环执行各个测试用例直至全部结束，或接到停止执行的请求
	 */
	private void executeCases() {
		int oneTimeResultID = repeatTimes;
		// 获取当前需要执行的用例列表
		List list = (this.caseList != null && !this.caseList.isEmpty()) ? this.caseList
				: this.caseJsonList;
		// waitForAllCaseExecuteManagerThreadsEnd sets this list to null after a run, so it is
		// recreated here.
		if (executorThreads == null) {
			executorThreads = new ArrayList();
		} else {
			executorThreads.clear();
		}

		if (statusObjects == null) {
			statusObjects = new ArrayList();
		} else {
			statusObjects.clear();
		}

		ArrayList caseExecutorThreadList = null;

		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseStart(engineManager,caseList);

		if (list != null) {// 集合不为空
			int currentRepeatTime = 1;
			String preCaseId = "N/A";
			// The outer loop also ends as soon as a stop is requested.
			for (int i = 0; i < list.size() && stopRequested == false; i++) {
				Object object = list.get(i);
				// The entry's runtime type decides which parser method builds the threads.
				if (object instanceof File) {
					caseExecutorThreadList = caseFileParser.parseCaseFile(
							(File) object, i, oneTimeResultID,
							engineManager.getLanguage(),engineManager.getAppID());
				} else if (object instanceof CaseJsonBean) {
					caseExecutorThreadList = caseFileParser.parseCaseJsonObject(
							(CaseJsonBean) object, i, oneTimeResultID,
							engineManager.getLanguage(),engineManager.getAppID());
				}
				// 根据caseExecutorList来处理相关线程
				for (CaseExecutorThread thread : (ArrayList<CaseExecutorThread>) caseExecutorThreadList) {
					// 如果收到请求停止任务变量，跳出循环
					if (stopRequested == true) {
						// 通知本次任务中断
						AutoEngineExecutionStateNotifier.getInstance()
								.notifyOnCaseInterrupt(engineManager);
						break;
					}

					CaseObject caseObject = thread.getCaseObject();
					// 加入执行队列
					executorThreads.add(thread);
					// 新建状态类
					CaseExecuteStatusObject statusObject = new CaseExecuteStatusObject();
					statusObject.setExecute_case_id(caseObject.getCaseItem().getBaseStandardNum());
					statusObject.setExecute_case_type(caseObject.getCaseItem().getTaskitemname());
					statusObject.setExecute_case_index(caseObject.getCaseIndexID());
					// Total count is the number of list entries, not the number of threads they
					// produce.
					statusObject.setTotal_case_count(list.size());

					if (parallelExecute == false) {
						// 计算repeat次数
						if (preCaseId.equals(caseObject.getCaseItem()
								.getBaseStandardNum())) {
							// Counts up while consecutive threads share the same base standard
							// number; two threads for case A report repeat times 1 and then 2.
							currentRepeatTime++;
						} 
						statusObject.setExecute_case_repeattime(currentRepeatTime);
						// 非并行模式，在执行用例前先进行UI更新
						AutoEngineExecutionStateNotifier.getInstance()
								.notifyOnSingleCasePreStart(engineManager,statusObject);
					}
					// 启动用例前再次检查是否收到停止执行的请求
					if (stopRequested == true) {
						// 通知主线程用例执行中断
						AutoEngineExecutionStateNotifier.getInstance()
								.notifyOnCaseInterrupt(engineManager);
						// This break happens after the thread was added to executorThreads, so the
						// final wait still clears it.
						break;
					}

					thread.startCaseExecuteThread(parallelExecute);
					// 如果并行模式，存入statusObjects中，如果非并行，通知单个用例执行完成
					if (parallelExecute == false) {
						// Remembered only after the thread has been started, for the repeat count
						// of the next thread.
						preCaseId = caseObject.getCaseItem()
								.getBaseStandardNum();
						// 收集本次用例的各报告路径
						String detailpath = caseObject.getCaseDetailReportFilePathAbsolute();
						String abstractpath = caseObject.getCaseAbstractReportFilePathAbsolute();
						// Paths default to empty strings when the case has no device info writer,
						// monitor or pcap object.
						String deviceinfopath = "";
						if (caseObject.getDeviceInfoWriter() != null) {
							deviceinfopath = caseObject.getDeviceInfoWriter()
									.getReportOutputPath();
						}
						String monitorpath = "";
						if (caseObject.getMonitorCaseObject() != null) {
							monitorpath = caseObject.getMonitorCaseObject()
									.getMonitorConfiguration().reportFilePath;
						}

						String pcapabstractpath = "";
						if (caseObject.getPcapExecuteObject() != null) {
							pcapabstractpath = caseObject.getPcapExecuteObject()
									.getPcapConfiguration().reportAbstractFilePath;
						}

						AutoEngineExecutionStateNotifier
								.getInstance()
								.notifyOnSingleCaseFinish(engineManager,
										detailpath, abstractpath,
										deviceinfopath, monitorpath,
										pcapabstractpath);
					} else {
						// In parallel mode status objects are only collected, marked unfinished.
						statusObject.setExecuteFinish(false);
						statusObjects.add(statusObject);
					}

					try {
						// Together with the second sleep, this adds about two seconds between
						// threads, around an explicit garbage collection request.
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					System.gc();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					// Sequential threads are removed and cleared here, so the final wait only
					// handles parallel threads and any thread left by a break.
					if (parallelExecute == false && executorThreads != null
							&& executorThreads.contains(thread)) {
						executorThreads.remove(thread);
						thread.clear();
					}
				} // end for
			} // end for
		}

		// 循环结束后，等待所有用例执行线程结束
		this.waitForAllCaseExecuteManagerThreadsEnd();
		// 清理列表
		if (caseExecutorThreadList != null) {
			// Only the thread list from the last parsed entry is cleared here.
			caseExecutorThreadList.clear();
		}
		if (stopRequested == true) {
			// 通知主线程用例执行中断
			AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseInterrupt(
					engineManager);
		}
		// The finish notification is always sent last, after any interrupt notification.
		AutoEngineExecutionStateNotifier.getInstance().notifyOnCaseFinish(engineManager);
	}

	/**
	 * 等待用例执行线程管理类线程结束
	 */
	public void waitForAllCaseExecuteManagerThreadsEnd() {
		// Waits on each unfinished thread in list order, clears every thread, then drops the list.
		if (executorThreads != null) {
			for (CaseExecutorThread thread : (List<CaseExecutorThread>) executorThreads) {
				if (thread.isCaseExecuteThreadFinish() == false) {
					thread.waitForCaseExecuteThreadEnd();
				}
				thread.clear();
			}
			executorThreads = null;
		}
	}

}
