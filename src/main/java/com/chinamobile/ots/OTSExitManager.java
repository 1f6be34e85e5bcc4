/*
 * Provides one shutdown routine for the library. onExit first runs the caller's listener, then
 * stops or closes, in a fixed sequence, the login, server-state receiver, toast, environment
 * monitor, version check, launch manager, installed-package, report database, license and report
 * upload services, and finally drops its own context. The single instance comes from a holder
 * class; init stores a weak reference to a context on it and clear removes that reference.
 */
package com.chinamobile.ots;

import android.content.Context;

import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.common.ToastUtil;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

import java.lang.ref.WeakReference;

public class OTSExitManager {
	
	public interface ExitListener {
		public void onExit();
	}
	
	/**
	 * The nested holder is loaded only when getInstance first runs, and JVM class initialization
	 * makes that creation thread-safe without locking.
	 */
	private static class OTSExitManagerHolder {
		private static OTSExitManager instance = new OTSExitManager();
	}

	public static OTSExitManager getInstance() {
		return OTSExitManagerHolder.instance;
	}

	private WeakReference contextRef = null;

	private OTSExitManager() {
		super();
		this.contextRef = null;
	}

	/**
	 * Always works on the shared instance rather than on this, so calling it through any reference
	 * has the same effect.
	 */
	public OTSExitManager init(Context context) {
		OTSExitManager.getInstance().setContext(context);
		return OTSExitManager.getInstance();
	}

	public void clear() {
		this.contextRef = null;
	}

	public void onExit(final ExitListener _listener) {
		
		// The listener runs before any service is stopped, so those services are still available
		// to it; a null listener just skips this step.
		if(_listener != null){
			_listener.onExit();
		}
		LoginManager.getInstance().close();
		//停止服务器调整监听广播接收器
		ServerStateListener.getInstance().unRegisterServerStateReceiver();
		
		ToastUtil.clear();
		EnvironmentMonitorManager.getInstance().stop();
		VersionManager.getInstance().stopCheck();
		OTSLaunchManager.getInstance().clear();
		
		InstalledPackageUtil.getInstance().clear();
		// getInstance can return null here, hence the check before close.
		if(ReportDBCRUDUtil.getInstance() != null){
			ReportDBCRUDUtil.getInstance().close();
		}
		LicenseStateChecker.getInstance().close();
		LicenseHelper.getInstance().close();
		
		// The upload thread is stopped before the upload manager itself is closed.
		UploadReportManager.getInstance().stopTestReportUploadThread();
		UploadReportManager.getInstance().close();
		OTSExitManager.getInstance().clear();
	}

	private void setContext(Context context) {
		this.contextRef = new WeakReference(context);
	}
}
