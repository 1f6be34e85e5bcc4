/*
 * Starts and stops the local measuring tools that run alongside an external service test: packet
 * capture (root only), a system monitor, a device-info CSV writer and an issue-report CSV writer.
 * Each do method builds a report file name from the case number and a time stamp, configures its
 * executor or writer, and keeps it in a field. The matching stop method and the report-path
 * getters read that field and do nothing, or return "", while it is unset. stopAll stops all four,
 * and getAllReportPath gathers the non-empty capture, monitor and device-info paths.
 */
package com.chinamobile.ots.engine.auto.servicetest;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.DevicewriteCsv;
import com.chinamobile.ots.engine.auto.executor.deviceinfo.IssueReportWriterCsv;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.DeviceInfoUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Pcap，Monitor 工具集合
 */
public class ServiceTestConnectionUtil {

	private Context context;
	private String reportDirPath;
	private String timeTag;
	
	private DevicewriteCsv deviceInfoWriter;
	private PcapExecuteObject pcapExecutor;
	private SystemMonitorExecutor monitorExecutor;
	private IssueReportWriterCsv issueReportWriter;
	
	private String caseDirPath;
	/**
	 * Used as the case number in every report name and replaced by the four-argument constructor's
	 * typeCode; when it is empty, each tool substitutes its own default.
	 */
	private String caseNumber = "00000000";

	public ServiceTestConnectionUtil(Context context, String reportDirPath,
			String timeTag) {
		this.context = context;
		this.timeTag = timeTag;
		this.caseDirPath = OTSDirManager
				.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
		this.reportDirPath = reportDirPath;
		this.caseNumber = "00000000";
	}

	public ServiceTestConnectionUtil(Context context, String reportDirPath,
			String timeTag, String typeCode) {
		this(context, reportDirPath, timeTag);
		this.caseNumber = typeCode;
	}

	/**
	 * 启动抓包工具
	 */
	public void doPacap() {
		// Capture starts only on a rooted device; otherwise pcapExecutor stays null and
		// getPcapReportPath returns "".
		if (DeviceInfoUtil.checkRoot()) {
			String caseNumberTmp = this.caseNumber;
			if (TextUtils.isEmpty(caseNumberTmp)) {
				caseNumberTmp = "09003.000";
			}
			String caseExecuteFloder = OTSDirManager
					.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
			String reportFloder = OTSDirManager.getFullPath(OTSDirManager.OTS_FETION_REPORT_MANUAL);
			// The case number is used as given, without the ".000" suffix the other tools add, and
			// the CSV files go to a fixed report folder rather than reportDirPath; for example,
			// "02200" gives 00000000_02200_0-<timeTag>.pcap.
			String reportPath = "00000000_" + caseNumberTmp + "_0-" + timeTag
					+ ".pcap";

			PcapConfiguration pcapConfig = new PcapConfiguration();
			pcapConfig.reportDetailFilePath = reportFloder + File.separator
					+ reportPath + ".pcap.detail.csv";
			pcapConfig.reportAbstractFilePath = reportFloder + File.separator
					+ reportPath + ".pcap.summary.csv";
			pcapConfig.reportZipDirPath = caseExecuteFloder + File.separator;
			pcapConfig.setManual(true);// 手动启动
			pcapConfig.setStopType("1");
			pcapConfig.setTaskTime("3600");
			pcapConfig.setTimeOut("30");
			pcapExecutor = new PcapExecuteObject(context,pcapConfig);
			pcapExecutor.startPcapThread();
		}
	}

	public void stopPacap() {
		if(pcapExecutor != null){
			pcapExecutor.stopPcapThread();
		}
	}
	
	/**
	 * 启动监控工具
	 * 
	 * @param languageCode
	 * @param typeCode
	 * @param recordInterval
	 */
	public void doMonitor(String languageCode,String typeCode,int recordInterval) {

		String caseNumberTmp = this.caseNumber;
		if (TextUtils.isEmpty(caseNumberTmp)) {
			caseNumberTmp = "09002.000";
		}
		// Adds ".000" when no dot is present, so "02200" becomes "02200.000" and the file is
		// 00000000_02200.000_0-<timeTag>.monitor.csv; the empty-case default already has a dot.
		if(!caseNumberTmp.contains(".")){
			caseNumberTmp += ".000";
		}
		String reportPath = "00000000_" + caseNumberTmp + "_0-" + timeTag
				+ ".monitor.csv";

		SystemMonitorConf monitorConfig = new SystemMonitorConf();
		monitorConfig.reportFilePath = reportDirPath + File.separator
				+ reportPath;
		monitorConfig.reportZipDirPath = caseDirPath + File.separator;
		monitorConfig.recordInterval = recordInterval;// 记录周期
		monitorConfig.writeReportInterval = 2;// 写报告至文件的周期
		monitorConfig.isconsum = true;
		monitorConfig.isdischarge = true;
		monitorConfig.isvillage = true;
		// A null or empty language falls back to "en"; doDeviceInfo and doIssueReportInfo do the
		// same.
		if(languageCode == null || languageCode.equals("")){
			languageCode = "en";
		}
		monitorConfig.languageCode = languageCode;
		// The typeCode parameter goes only to the executor and is separate from caseNumber.
		monitorExecutor = new SystemMonitorExecutor(context,monitorConfig,typeCode);
		monitorExecutor.startMonitorThread();
	}
	
	public void stopMonitor() {
		if(monitorExecutor != null){
			monitorExecutor.stopMonitorThread();
		}
	}
	
	/**
	 * 启动设备信息获取工具
	 * 
	 * @param languageCode
	 * @param listener
	 */
	public void doDeviceInfo(String languageCode,DevicewriteCsv.DeviceInfoWriterListener listener) {

		String caseNumberTmp = this.caseNumber;
		if (TextUtils.isEmpty(caseNumberTmp)) {
			caseNumberTmp = "09001.000";
		}
		if(!caseNumberTmp.contains(".")){
			caseNumberTmp += ".000";
		}
		String reportPath = "00000000_" + caseNumberTmp + "_0-" + timeTag
				+ ".deviceinfo.csv";

		String absoluteReportPath = reportDirPath + File.separator
				+ reportPath;
		
		if(languageCode == null || languageCode.equals("")){
			languageCode = "en";
		}
		deviceInfoWriter = new DevicewriteCsv(context, absoluteReportPath ,languageCode);
		// The listener is set before writeCsvFile is called, so it is in place when writing
		// starts.
		deviceInfoWriter.setListener(listener);
		deviceInfoWriter.writeCsvFile();
	}

	public void stopDeviceInfo() {
		// Waits at most 10,000 ms for the writer thread; stopIssueReport uses the same bound.
		if(deviceInfoWriter != null)
			deviceInfoWriter.waitForWriterThreadEnd(10*1000);
	}
	
	/**
	 * 启动故障报告
	 * 
	 * @param languageCode
	 * @param feedbackMap 故障内容
	 * @param listener
	 */
	public void doIssueReportInfo(String languageCode,Map feedbackMap,IssueReportWriterCsv.IssueReportListener listener) {
		String caseNumberTmp = this.caseNumber;
		if (TextUtils.isEmpty(caseNumberTmp)) {
			caseNumberTmp = "09004.000";
		}
		if(!caseNumberTmp.contains(".")){
			caseNumberTmp += ".000";
		}
		
		// Uses the current time instead of timeTag, so the name carries the moment of the report
		// rather than the session stamp.
		String reportPath = "00000000_" + caseNumberTmp + "_0-" + DateFormater.format4(System.currentTimeMillis())
				+ ".feedback.csv";
		String absoluteReportPath = reportDirPath + File.separator
				+ reportPath;
		
		if(languageCode == null || languageCode.equals("")){
			languageCode = "en";
		}
		issueReportWriter = new IssueReportWriterCsv(context, absoluteReportPath ,languageCode);
		issueReportWriter.setListener(listener);
		issueReportWriter.setFeedbackMap(feedbackMap);
		issueReportWriter.writeCsvFile();
	}
	
	public void stopIssueReport() {
		if(issueReportWriter != null)
			issueReportWriter.waitForWriterThreadEnd(10*1000);
	}
	
	public String getIssueReportPath(){
		return issueReportWriter != null ? issueReportWriter.getReportOutputPath() : "";
	}

	public String getPcapReportPath() {
		return pcapExecutor != null ? pcapExecutor.getPcapConfiguration().reportDetailFilePath : "";
	}

	public String getMonitorReportPath() {
		return monitorExecutor != null ? monitorExecutor.getMonitorConfiguration().reportFilePath : "";
	}

	/**
	 * The issue report path is not included; the order is capture, monitor, device info, and tools
	 * never started are left out.
	 */
	public List getAllReportPath(){
		String pcapReportPath = getPcapReportPath();
		String monitorReportPath = getMonitorReportPath();
		String devicePath = getDeviceInfoReportPath();
		List<String> paths = new ArrayList<String>();
		if(!pcapReportPath.equals("")){
			paths.add(pcapReportPath);
		}
		if(!monitorReportPath.equals("")){
			paths.add(monitorReportPath);
		}
		if(!devicePath.equals("")){
			paths.add(devicePath);
		}
		return paths;
	}
	
	public String getDeviceInfoReportPath() {
		return deviceInfoWriter != null ? deviceInfoWriter.getReportOutputPath() : "";
	}

	/**
	 * stopDeviceInfo and stopIssueReport may each block for up to 10 seconds, so this call can
	 * hold the calling thread for about 20 seconds.
	 */
	public void stopAll() {
		stopPacap();
		stopMonitor();
		stopDeviceInfo();
		stopIssueReport();
	}
	
}
