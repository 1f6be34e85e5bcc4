/*
 * Reacts to a successful login. For one specific app ID it copies buildin.zip from the APK into
 * that app's sync-case folder and schedules a LocationReportTask; any other app ID calls
 * syncRegisterInfo straight away. Nothing happens when the init info is null or when login fails.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.saga.login.LoginListener;

import java.io.File;
import java.util.Timer;

class LoginSuccessHandler implements LoginListener {
    LoginSuccessHandler(OTSLibraryInit libraryInit) {
        this.libraryInit = libraryInit;
    }

    final OTSLibraryInit libraryInit;

    @Override
    public void onSuccess(String response) {
        if (libraryInit.libraryInitInfo != null) {
            if (libraryInit.libraryInitInfo.getAppID() != null) {
                if (libraryInit.libraryInitInfo.getAppID().equals("com.example.datiba.servey")) {
                    String extraDir = OTSDirManager.OTS_SYNCCASE_DIR
                            + File.separator
                            + libraryInit.libraryInitInfo.getAppID();
                    String extraPath = OTSDirManager.getFullPath(extraDir);
                    OTSLaunchManager.getInstance().copyTestDataFromAPK2Phone("buildin.zip",
                            OTSDirManager.getFullPath(OTSDirManager.OTS_TEMP_DIR), extraPath,
                            extraPath, true);
                    // Cancel and purge the old timer so that only one location task stays pending.
                    // The new task fires after 60000 ms, which is 60 s.
                    if (libraryInit.timer != null) {
                        libraryInit.timer.cancel();
                        libraryInit.timer.purge();
                        libraryInit.timer = null;
                    }
                    libraryInit.timer = new Timer();
                    libraryInit.timer.schedule(libraryInit.new LocationReportTask(), 60000);
                    // Returning here skips the direct sync below.
                    return;
                }
            }
            // Reached for a null app ID or any other app ID.
            libraryInit.syncRegisterInfo();
        }

    }

    @Override
    public void onFailuer(String response) {

    }
}
