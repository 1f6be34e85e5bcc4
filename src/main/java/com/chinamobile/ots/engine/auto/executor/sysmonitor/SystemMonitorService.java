/*
 * Runs system monitoring as a foreground service. Each start builds a SystemMonitorConf from the
 * static SystemMonitorExternalSettings, names a CSV report under external storage and starts a
 * SystemMonitorExecutor. Destruction stops that executor and hands the report path to
 * UploadReportManager. The executor and conf fields carry state from start to destroy, and a
 * repeated start overwrites them, so only the latest pair is stopped and uploaded. Binding is not
 * supported, since onBind returns null.
 */
package com.chinamobile.ots.engine.auto.executor.sysmonitor;

import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.os.IBinder;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.OTSLibraryConf;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.OTSSystemNotificationUtil;
import com.chinamobile.ots.util.common.DateFormater;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统监控后台服务类
 */
public class SystemMonitorService extends Service {

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	private SystemMonitorExecutor executor;
	private SystemMonitorConf conf;

	@Override
	public void onCreate() {
		super.onCreate();
	}

	@Override
	public boolean onUnbind(Intent intent) {
		return super.onUnbind(intent);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// The string resource id doubles as the notification id, which startForeground requires to
		// be nonzero.
		startForeground(R.string.service_started,OTSSystemNotificationUtil.getInstance().getNotification());
		conf = new SystemMonitorConf();
        // jsonParam is built only when per-item consumption monitoring is on; otherwise it keeps
        // SystemMonitorConf's default.
        if (SystemMonitorExternalSettings.isitemconsum) {
			conf.jsonParam = buildJsonParam();
		}
		// Embeds the current time, formatted by DateFormater.format4, between a fixed prefix and
		// the .monitor.csv suffix.
		String reportName = "00000000_04001.000_00000000-"
				+ DateFormater.format4(System.currentTimeMillis())
				+ ".monitor.csv";
        conf.reportFilePath = Environment.getExternalStorageDirectory()+ OTSDirManager.OTS_MONITOR_REPORT+ File.separator + reportName;
		conf.recordInterval = SystemMonitorExternalSettings.monitor_interval;
		conf.isconsum = SystemMonitorExternalSettings.isconsum;
		conf.isdischarge = SystemMonitorExternalSettings.isdischarge;
		conf.isitemconsum = SystemMonitorExternalSettings.isitemconsum;
		conf.isvillage = SystemMonitorExternalSettings.isvillage;
		executor = new SystemMonitorExecutor(getApplicationContext(), conf);
		executor.startMonitorThread();
		// START_NOT_STICKY means the system does not recreate the service after killing it unless
		// new start intents are pending.
		return Service.START_NOT_STICKY;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		stopForeground(true);
		// Depends on onStartCommand having run, because executor and conf are assigned only there.
		// The monitor thread is stopped before its report path is queued for upload.
		executor.stopMonitorThread();
		String locallyReportPath=Environment.getExternalStorageDirectory()+ OTSDirManager.OTS_MONITOR_EXECUTE_DIR_LOCAL+File.separator;
		List<String> fileList=new ArrayList<String>();
		fileList.add(conf.reportFilePath);
		UploadReportManager.getInstance().uploadResult(this.getPackageName(),"manualtask",fileList,locallyReportPath,true,true,OTSLibraryConf.isDeleteSrcReportFile);
	}

	private String buildJsonParam() {
		StringBuilder builder = new StringBuilder();
		try {
			builder.append('[');
			// Example: items (A, pa) and (B, pb) give
			// [{"monitorConsumeName":"A","monitorConsumePackageName":"pa"},{"monitorConsumeName":"B","monitorConsumePackageName":"pb"}].
			// An empty list gives "[]", because the last character is then '[' and nothing is
			// deleted.
			for (SystemMonitorItem item : (List<SystemMonitorItem>) SystemMonitorExternalSettings.monitor_parkage) {
				builder.append('{');
				builder.append("\"monitorConsumeName\":\"").append(item.getMonitorConsumeName()).append("\",");
				builder.append("\"monitorConsumePackageName\":\"").append(item.getMonitorConsumePackageName()).append("\"");
				builder.append("},");
			}
			// 去掉最后一项后的逗号
			if (builder.charAt(builder.length() - 1) == ',') {
				builder.deleteCharAt(builder.length() - 1);
			}
			builder.append(']');
		} catch (Exception e) {

		}
		return builder.toString();
	}

}
