/*
 * Runs one test case, either on its own thread or on the caller's thread, by wrapping a
 * CaseExecutorImpl with optional side tasks. The constructor builds a per-case report folder and
 * file names from the plan ID, base standard number, execute ID and one timestamp, and hands these
 * paths to the case object and its device info, monitor and packet capture helpers. run() starts
 * the enabled side tasks, executes the case and waits for it, then ends those tasks and can upload
 * the report folder. Other threads poll the volatile finished flag, and clear() drops references
 * once the case is over.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.eventlogger.report.EventlogReportManager;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.lang.ref.WeakReference;

public class CaseExecutorThread extends Thread {

	/**
	 * Held weakly, so get() may return null; that value is passed as is to the executor and the
	 * device info writer.
	 */
	private WeakReference contextRef = null;
	private CaseObject caseObject = null;
	private Handler handler;
	private CaseExecutorImpl caseExecutor = null;
	private Looper looper = null;
	private AutoEngineManager engineManager = null;
	/**
	 * Starts as true so a case that was never started reads as finished.
	 */
	private volatile boolean finished = true;

	public CaseExecutorThread(Context context, CaseObject caseObject, Handler handler,
			AutoEngineManager engineManager) {
		super();
		this.contextRef = new WeakReference(context);
		this.caseObject = caseObject;
		this.engineManager = engineManager;
		this.handler = handler;
		this.finished = true;
		// Needs contextRef already set, because the device info writer is built here, before run()
		// ever uses it.
		prepareReportFiles(caseObject,System.currentTimeMillis());
	}

	public CaseObject getCaseObject() {
		return caseObject;
	}

	public void run() {
		// Looper.prepare throws if this thread already has a looper; that exception is swallowed
		// and looper then stays null.
		if (Looper.myLooper() != Looper.getMainLooper()) {
			try {
				Looper.prepare();
				looper = Looper.myLooper();
			} catch (Exception e) {
			}
		}

		this.finished = false;
		try {
		caseExecutor = new CaseExecutorImpl((Context) contextRef.get(),
				caseObject, engineManager);
		String subLogTag=null;
		if(caseObject.isEventlogger()){
			// Example: ".../P_B_D-T.summary.csv" becomes ".../P_B_D-T.eventlogger.csv"; replace
			// changes every "summary" in the full path, folder names included.
			subLogTag = caseObject.getCaseAbstractReportFilePathAbsolute().replace("summary", "eventlogger");
			
			EventlogReportManager.getInstance().setSubLogListener(subLogTag);
		}
		
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().startMonitorThread();
		}
		
		if(caseObject.isCapturePacket()){
			caseObject.getPcapExecuteObject().startPcapThread();
		}
		if (caseObject.isDeviceInfo()) {
			caseObject.getDeviceInfoWriter().writeCsvFile();
		}
		caseExecutor.executeCase();
		// Blocks until the case ends, so side tasks are waited for or stopped only after the case
		// itself.
		caseExecutor.waitForThreadEnd();
		
		if (caseObject.isDeviceInfo()) {
			// Waits at most 10000 ms for the device info writer.
			caseObject.getDeviceInfoWriter().waitForWriterThreadEnd(10000l);
		}
		if (caseObject.isMonitorCase()) {
			caseObject.getMonitorCaseObject().stopMonitorThread();
		}
		if(caseObject.isCapturePacket()){
			caseObject.getPcapExecuteObject().stopPcapThread();
		}
		
		if(caseObject.isEventlogger()){
			EventlogReportManager.getInstance().removeSubLogListener(subLogTag);
		}
		if(caseObject.isUploadReportAuto()){
			// The output path is the per-case folder that prepareReportFiles appended.
			UploadReportManager.getInstance().uploadResultFolder(caseObject.getAppID()
					, caseObject.getCaseItem().getTaskitemname(),
					caseObject.getCaseReportOutputPath(), caseObject.getCaseReportZipPath(),
					true, handler, OTSLibraryConf.isDeleteSrcReportFile);
		}
		
		
		} finally {
			// The flag is set even if the case throws, but the exception then skips the looper
			// cleanup below.
			this.finished = true;
		}
		if (Looper.myLooper() != Looper.getMainLooper()) {
			if (looper != null) {
				// quit() comes first, so the loop() call that follows returns instead of blocking.
				looper.quit();
				Looper.loop();
			}
		}
	}

	public void startCaseExecuteThread(boolean isThreadRun) {
		if (isThreadRun) {
			this.finished = false;
			start();
		} else {
			// Runs on the caller's thread and returns only after the whole case ends.
			run();
		}
	}

	public void stopCaseExecuteThread() {
		// caseExecutor is null until run() has begun and again after clear().
		caseExecutor.stopTask();
	}

	public boolean isCaseExecuteThreadFinish() {
		return finished;
	}

	public void waitForCaseExecuteThreadEnd() {
		while (!isCaseExecuteThreadFinish()) {
			try {
				// Polls every 20 ms and ignores interrupts, so it waits with no time limit.
				Thread.sleep(20);
			} catch (InterruptedException e) {
			}
		}
	}

	public void clear() {
		if (caseExecutor != null) {
			caseExecutor.clear();
			caseExecutor = null;
		}
		caseObject = null;
		handler = null;
		contextRef = null;
	}
	
	
	
	/**
	 * 准备报告文件路径：更新用例文件夹，
	 * 并使设备信息、监控、抓包等分表名与父表文件夹一致
	 * @param caseObject
	 * @param date
	 */
	private void prepareReportFiles(CaseObject caseObject, long date) {
		
		//父表名字
		String planID = caseObject.getPlanID();
		String devId = caseObject.getExecuteID();
		String baseStandardNum = caseObject.getCaseItem().getBaseStandardNum();
		// With plan "P", standard "B" and device "D", the file is "P_B_D-<stamp>.summary.csv" in
		// folder "P_B_D-<stamp>"; every call uses the same date, so all names share one stamp.
		String tableName = planID+"_"+baseStandardNum+"_"+devId+"-"+DateFormater.format4(date)+".summary.csv";
		String folderName = planID+"_"+baseStandardNum+"_"+devId+"-"+DateFormater.format4(date);
		
		// Appends to the current path, so a second call on the same case object would nest
		// folders.
		caseObject.setCaseReportOutputPath(caseObject.getCaseReportOutputPath() + File.separator + folderName);


			String detailPath = tableName.replace(".summary.csv", ".detail.csv");
			caseObject.setCaseAbstractReportFilePathAbsolute(
					caseObject.getCaseReportOutputPath() + File.separator
							+ tableName);
			caseObject.setCaseDetailReportFilePathAbsolute(
					caseObject.getCaseReportOutputPath() + File.separator
							+ detailPath);
		
		
		

		if (caseObject.isDeviceInfo()) {
			String deviceInfoPath =  planID + "_" + baseStandardNum + "_"
					+ devId+"-"+DateFormater.format4(date)+".deviceinfo.csv";
			deviceInfoPath = caseObject.getCaseReportOutputPath() + File.separator
					+ deviceInfoPath;
			DevicewriteCsv deviceInfoWriter = new DevicewriteCsv((Context) contextRef.get(),
					deviceInfoPath, caseObject.getLanguage());
			caseObject.setDeviceInfoWriter(deviceInfoWriter);
		}
		if (caseObject.isMonitorCase()) {
			String monitorPath =  planID + "_" + baseStandardNum + "_"
					+ devId+"-"+DateFormater.format4(date)+".monitor.csv";
			monitorPath = caseObject.getCaseReportOutputPath() + File.separator
					+ monitorPath;
			caseObject.getMonitorCaseObject().updateMonitorReportFilePath(monitorPath);
		}
		if(caseObject.isCapturePacket()){
			String pcapPath = planID + "_" + baseStandardNum + "_"
					+ devId+"-"+DateFormater.format4(date)+".pcap.detail.csv";
			
			pcapPath = caseObject.getCaseReportOutputPath() + File.separator
					+ pcapPath;
			String smryPath = planID + "_" + baseStandardNum + "_"
					+ devId+"-"+DateFormater.format4(date)+".pcap.summary.csv";
			
			smryPath = caseObject.getCaseReportOutputPath() + File.separator
					+ smryPath;
			caseObject.getPcapExecuteObject().updatePcapReportFilePath(pcapPath,smryPath);
		}
	}
}
