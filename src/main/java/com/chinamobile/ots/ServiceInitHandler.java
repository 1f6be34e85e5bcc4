/*
 * Runs the SDK's service start-up work. It calls the optional listener's onLaunch first, then
 * initializes each service singleton with the launch manager's context in the written order, and
 * returns true.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.device.DeviceInfoManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.db.util.ReportDBCRUDUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentMonitorManager;
import com.chinamobile.ots.saga.license.LicenseStateChecker;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.ServerStateListener;
import com.chinamobile.ots.saga.version.VersionManager;
import com.chinamobile.ots.util.handler.OnHandlerWorking;
import com.chinamobile.ots.util.installedpackage.InstalledPackageUtil;

class ServiceInitHandler implements OnHandlerWorking {

    final OTSLaunchManager launchManager;
    private final OTSLaunchManager.AdditionalOTSServiceInitListener initListener;

    ServiceInitHandler(OTSLaunchManager launchManager, OTSLaunchManager.AdditionalOTSServiceInitListener initListener) {
        this.launchManager = launchManager;
        this.initListener = initListener;
    }

    @Override
    public Object handlerWorking(Object[] params) {
        if (initListener != null)
            initListener.onLaunch();
        ServerStateListener.getInstance().registerServerStateReceiver();
        DeviceInfoManager.getInstance().initDeviceBean(launchManager.mContext);
        // Unlike the plain init calls, this call also starts the environment monitor, begins the
        // version check and checks installed packages.
        EnvironmentMonitorManager.getInstance().init(launchManager.mContext).start();
        VersionManager.getInstance().init(launchManager.mContext).startCheck();
        // The upload manager and the report DB helper are both initialized with an empty string as
        // their second argument.
        UploadReportManager.getInstance().init(launchManager.mContext, "");
        CaseExecutorConf.getInstance().init(launchManager.mContext);
        InstalledPackageUtil.getInstance().init(launchManager.mContext).checkInstalledPackage();
        ReportDBCRUDUtil.init(launchManager.mContext, "");
        LicenseStateChecker.getInstance().init(launchManager.mContext);
        return true;
    }
}
