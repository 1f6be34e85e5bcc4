/*
 * Runnable started by checkPcapStatus. Once a second it reads the finished flag and the
 * checkStatus2 list from the loaded instance, then posts the list to the thread's handler in a
 * what=250 message.
 */
package com.chinamobile.ots.engine.auto.executor.pcap;

import android.os.Message;

import java.lang.reflect.Method;
import java.util.List;

class PcapStatusPoller implements Runnable
{
    final PcapExecuteThread thread;

    PcapStatusPoller(PcapExecuteThread thread)
    {
        this.thread = thread;
    }

    @Override
    public void run()
    {
        try
        {
            Thread.sleep(1000);
            Method checkStateMethod = thread.testClass.getMethod("isTestFinish");
            boolean state = false;
            // The flag is read before the list, so one final list is still posted after the
            // instance reports finished. Any exception ends polling, apart from the printed trace.
            while (!state)
            {
            	state = (Boolean) checkStateMethod.invoke(thread.testInstance);
                final Method checkStatus = thread.testClass.getMethod("checkStatus2");
                List fileNameList = (List) checkStatus.invoke(thread.testInstance);
                Message msg = Message.obtain();
                msg.what = 250;
                msg.obj = fileNameList;
                thread.handler.sendMessage(msg);
                Thread.sleep(1000);
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
    }
}
