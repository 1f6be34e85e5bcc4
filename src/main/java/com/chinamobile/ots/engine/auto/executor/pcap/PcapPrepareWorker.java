/*
 * Worker run from PcapExecuteThread's construction that resolves the capture APK location, loads
 * its class, then runs setup. That order is required because runSetup needs the loaded class.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.io.File;

class PcapPrepareWorker implements OnHandlerWorking
{
    final PcapExecuteThread thread;

    PcapPrepareWorker(PcapExecuteThread thread)
    {
        this.thread = thread;
    }

    @Override
    public Object handlerWorking(Object[] objs)
    {
        String defaultCapacityBaseDir = thread.context.getFilesDir().getAbsolutePath();
        // The APK is read from app-internal storage when GlobalConf.isUseInnerCapacity is true,
        // otherwise from the OTS capacity directory. The file name is always OTS_PCAP.apk.
        String capacityBaseDir = GlobalConf.isUseInnerCapacity ? defaultCapacityBaseDir
                : OTSDirManager.getFullPath(OTSDirManager.OTS_CAPACITY_DIR);
        thread.apkPath =
                capacityBaseDir + File.separator + "OTS_PCAP.apk";
        // Optimized output always goes to internal storage, whichever directory the APK came from.
        thread.apkDirPath = thread.context.getFilesDir() + File.separator;
        thread.loadTestClass(thread.context, thread.apkPath, thread.apkDirPath);
        thread.runSetup();
        return true;
    }

}
