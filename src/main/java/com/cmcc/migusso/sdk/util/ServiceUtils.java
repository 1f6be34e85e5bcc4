/*
 * Finds every installed package that declares the SsoService class for the shared action and picks
 * the one with the highest version code. It starts that service with an explicit intent and
 * returns its package name. Each instance keeps only the Context passed in. startService does all
 * its work in one call and shares no state between calls.
 */
package com.cmcc.migusso.sdk.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * 查找并启动最新的认证服务
 */
public class ServiceUtils {
    public static final String ACTION_SSO_SERVICE = "com.cmcc.migusso.Action.SsoService";
    private static final String SSO_SERVICE = "com.cmcc.migusso.service.SsoService";

    private final Context mContext;

    public ServiceUtils(Context context) {
        mContext = context;
    }

    /**
     * Starts the SsoService of the newest installed package that hosts one (highest version code)
     * and returns that package name; null when no package hosts the service.
     */
    public String startService() {
        PackageManager pm = mContext.getPackageManager();
        List<ResolveInfo> services = pm.queryIntentServices(new Intent(ACTION_SSO_SERVICE), 0);
        String latest = null;
        long latestVersion = -1;
        if (services != null) {
            for (ResolveInfo info : services) {
                // Only entries whose service class name is exactly SSO_SERVICE count; other
                // handlers of the action are skipped.
                if (info.serviceInfo == null || !SSO_SERVICE.equals(info.serviceInfo.name)) {
                    continue;
                }
                String pkg = info.serviceInfo.packageName;
                long version = 0;
                try {
                    PackageInfo pi = pm.getPackageInfo(pkg, 0);
                    version = pi.versionCode;
                } catch (PackageManager.NameNotFoundException e) {
                    continue;
                }
                // latestVersion starts at -1, so even version 0 wins the first time. The strict
                // greater-than keeps the first package found when two packages share a version.
                if (version > latestVersion) {
                    latestVersion = version;
                    latest = pkg;
                }
            }
        }
        if (latest != null) {
            // Naming both package and class makes the intent explicit, so only the chosen
            // package's service is started.
            Intent intent = new Intent(ACTION_SSO_SERVICE);
            intent.setClassName(latest, SSO_SERVICE);
            try {
                mContext.startService(intent);
            } catch (Exception e) {
                LogUtil.warn("start sso service failed: " + e.getMessage());
            }
        }
        LogUtil.info("latest sso service package: " + latest);
        return latest;
    }
}
