/*
 * Worker that invokes executeTest on the loaded capture instance, then starts status polling only
 * when a handler was supplied.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.lang.reflect.Method;

class PcapExecuteWorker implements OnHandlerWorking
{
    final PcapExecuteThread thread;

    PcapExecuteWorker(PcapExecuteThread thread)
    {
        this.thread = thread;
    }

    @Override
    public Object handlerWorking(Object[] objs)
    {
        try
        {
            final Method method = thread.testClass.getDeclaredMethod("executeTest");
            method.setAccessible(true);
            method.invoke(thread.testInstance);
            // Polling starts only after executeTest returns.
            if (null != thread.handler) {
				thread.checkPcapStatus();
			}
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // Always returns true, even when the invocation threw; errors are only printed.
        return true;
    }
}
