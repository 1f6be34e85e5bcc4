/*
 * Starts and stops an additional report session through ServiceTestConnectionUtil.
 * createAdditionalReport picks the report directory and report type ID from type, lets ids
 * override the test id and type ID, then starts device-info and monitor collection;
 * stopAdditionalReport hands the latest session to a ReportsStopThread. Only the most recent
 * session is kept.
 */
package com.chinamobile.ots.proxy;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.servicetest.ServiceTestConnectionUtil;
import com.chinamobile.ots.proxy.i.AdditionalReporsListener;
import com.chinamobile.ots.saga.moscheck.db.Mos_Database;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;

/**
 * Proxy管理类。<br>
 * 可以通过这个Manager 创建和停止additional报告。
 */
public class ProxyManager {

	private Context context = null;
	/**
	 * Package-visible so ReportsStopThread can stop it; each createAdditionalReport call replaces
	 * it.
	 */
	ServiceTestConnectionUtil connectionUtil = null;

	public ProxyManager(Context context) {
		this.context = context;
	}

	/**
	 * 创建additional测试
	 * @param name
	 * @param type
	 * @param ids
	 */
	public void createAdditionalReport(String name, int type, String[] ids) {
		String additionalPath = OTSDirManager
				.getFullPath(OTSDirManager.OTS_OTHER_REPORT_MANUAL);
		// Default test id is the current time, used when ids is empty.
		String testid = DateFormater.format4(System.currentTimeMillis());
		String ReportTypeID = "00000000";
		switch (type) {
		case 1000:
			additionalPath = OTSDirManager
					.getFullPath(OTSDirManager.OTS_ANSWER_REPORT_MANUAL);
			// With five ids for type 1000, a MOS status row is recorded using ids[0] as test id,
			// ids[2] as SQN, ids[3] as reference id and ids[4] as MOS type.
			if (ids.length == 5) {
				String mostype = ids[4];
				String SQN = ids[2];
				String ReferenceID = ids[3];
				Mos_Database.getInstance(context).insertmosstatus(ids[0], "",
						"", mostype, SQN, ReferenceID);
			}
			ReportTypeID = "05004";
			break;
		case 544:
			additionalPath = OTSDirManager
					.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
					+ File.separator + name;
			ReportTypeID = "02100";
			break;
		case 571:
			additionalPath = OTSDirManager
					.getFullPath(OTSDirManager.OTS_THIRDPART_REPORT)
					+ File.separator + name;
			ReportTypeID = "01001";
			break;
		default:
			break;
		}
		
		// ids overrides the switch: one element sets only the test id, two or more also replace
		// ReportTypeID with ids[1], so type 544 with {"t1", "09000"} uses "09000". ids must not be
		// null.
		if (ids.length == 1) {
			testid = ids[0];
		} else if (ids.length > 1) {
			testid = ids[0];
			ReportTypeID = ids[1];
		}
		connectionUtil = new ServiceTestConnectionUtil(context, additionalPath,
				testid, ReportTypeID);
		connectionUtil.doDeviceInfo("zh", null);
		connectionUtil.doMonitor("zh", "04001", 5);
	}

	/**
	 * 停止additional测试
	 * @param listener
	 */
	public void stopAdditionalReport(final AdditionalReporsListener listener) {
		// Does nothing if no report was created, and then the listener is never called.
		if (connectionUtil != null) {
			ReportsStopThread stopthread = new ReportsStopThread(this, listener);
			stopthread.start();
		}
	}
}
