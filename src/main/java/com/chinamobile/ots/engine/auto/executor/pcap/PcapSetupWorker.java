/*
 * Worker that reruns setup4test on the already loaded capture instance after the report paths
 * change; it does not reload the APK.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

class PcapSetupWorker implements OnHandlerWorking
{
    final PcapExecuteThread thread;

    PcapSetupWorker(PcapExecuteThread thread)
    {
        this.thread = thread;
    }
    
    @Override
    public Object handlerWorking(Object[] objs)
    {
        thread.runSetup();
        return true;
    }

}
