/*
 * Turns a snapshot of raw execution log lines into two deduplicated item lists and posts each
 * non-empty list to the UI handler. Summary items are lines carrying a "|result" marker. Detail
 * items are the remaining lines that lack "|progress". Processing is gated by the controller's
 * shared semaphore, which is acquired first and released on both the early-return path and the
 * normal path. The semaphore and handler are held through weak references.
 */
package com.chinamobile.ots.engine.auto.view.control;

import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.engine.auto.model.CaseObject;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.Semaphore;

public class AutoEngineExecutingFragmentUpdateListviewRunnable implements Runnable{
    private List sourceList = null;
    private List workingList = null;

    private ArrayList detailItems = null;
    private ArrayList summaryItems = null;

    private CaseObject caseObject = null;

    private WeakReference semaphoreRef = null;
    private WeakReference handlerRef = null;

    public AutoEngineExecutingFragmentUpdateListviewRunnable(Semaphore semaphore, Handler handler, List sourceList, CaseObject caseObject){
        this.semaphoreRef = new WeakReference(semaphore);
        this.handlerRef = new WeakReference(handler);
        this.sourceList = sourceList;
        this.caseObject = caseObject;
    }

    @Override
    public void run() {
        processList();
    }

    private void processList(){

        try {
            ((Semaphore)semaphoreRef.get()).acquire();
        } catch(InterruptedException e) { }

        // Null or empty input returns early but still gives the permit back.
        if(sourceList == null || sourceList.isEmpty()) {
            ((Semaphore)semaphoreRef.get()).release();
            return;
        }
        // The copy is trimmed and iterated, so the caller's list is left untouched.
        workingList = new ArrayList(sourceList);

        String resultMsg = "";
        int count = workingList.size();
        if(count >= 1)
            try {
                // The newest line is held aside so that it survives the trimming below.
                resultMsg = (String) workingList.get(count-1);
            }catch (IndexOutOfBoundsException e){

            }

        // keep only the most recent entries, with the last one re-appended
        if(count > 1000){
            // For example, 3000 lines give subList(2000, 2999), which is 999 lines, and re-adding
            // the last one makes 1000.
            if(count%1000 == 0) workingList = workingList.subList(count - 1000, count - 1);
            else {
                int m = (int) Math.floor(count / 1000);
                // For example, 2500 lines give m = 2 and subList(1900, 2499), which is 599 lines,
                // and re-adding the last one makes 600.
                workingList = workingList.subList(1000 * m - 100, count - 1);
            }
            workingList.add(resultMsg);
        }

        detailItems = new ArrayList();
        summaryItems = new ArrayList();

        String detailListStr = "";
        String[] splits = null;
        Iterator itr = workingList.iterator();
        while (itr.hasNext()){
            detailListStr = (String)itr.next();
            if(detailListStr == null)continue;
            if (detailListStr.contains("|result")) {
                // Only the text before the first marker is kept, and an empty prefix is dropped.
                splits = detailListStr.split("\\|result");
                String summaryMsg = splits[0];

                if (!summaryMsg.equals("")) if (!summaryItems.contains(summaryMsg)) summaryItems.add(summaryMsg);
                continue;
            }
            // Progress lines go into neither list, and a duplicate keeps its first position.
            if (!detailListStr.contains("|progress")) if (!detailItems.contains(detailListStr)) detailItems.add(detailListStr);
        }

        // Both messages are sent from this thread, so the handler receives the summary before the
        // detail.
        if (!summaryItems.isEmpty()) dispatchResult(AutoEngineExecutingFragmentController.SUMMARY_LISTVIEW, summaryItems);
        if (!detailItems.isEmpty()) dispatchResult(AutoEngineExecutingFragmentController.DETAIL_LISTVIEW, detailItems);

        workingList = null;
        ((Semaphore)semaphoreRef.get()).release();
    }

    private void dispatchResult(int stage,Object value){
        Message msg = Message.obtain();
        msg.what = stage;
        msg.obj = value;
        ((Handler)handlerRef.get()).sendMessage(msg);
    }
}
