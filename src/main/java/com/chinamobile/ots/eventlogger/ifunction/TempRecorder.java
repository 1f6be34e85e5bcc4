/*
 * Abstract base for recorders that take OTSUserInfo and keep a public list of child recorders.
 * releaseAll calls release on each child in insertion order, but not on the recorder itself.
 */
package com.chinamobile.ots.eventlogger.ifunction;

import com.chinamobile.ots.OTSUserInfo;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public abstract class TempRecorder {

    public List li = new ArrayList();

    public abstract void record(OTSUserInfo data);

    public abstract void release();

    public void releaseAll() {
        Iterator iter = li.iterator();
        while (iter.hasNext()) {
            TempRecorder recorder = (TempRecorder) iter.next();
            recorder.release();
        }
    }

    public void add2List(TempRecorder recorder) {
        li.add(recorder);
    }
}
