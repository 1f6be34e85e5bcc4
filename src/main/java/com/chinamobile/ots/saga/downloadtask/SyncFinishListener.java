/*
 * Waits for the sync that DownloadTaskMsgDispatch starts, and hands the same successful-file list
 * on to engine startup. Start and progress events are ignored. Finishing is the only event that
 * leads to action.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;

import java.util.ArrayList;

/**
 * This is the class to be notified by the details of synchronizing cases status.</p>
 * When the synchronization finishes, it starts the auto engine.
 *
 */
class SyncFinishListener implements ISyncCaseListener {
    private final ArrayList<String> successfulFiles;
    final DownloadTaskMsgDispatch dispatcher;

    SyncFinishListener(DownloadTaskMsgDispatch dispatcher,ArrayList<String> successfulFiles) {
        this.dispatcher = dispatcher;
        this.successfulFiles = successfulFiles;
    }

    @Override
    public void onStart(int totalNum) {
    }

    @Override
    public void onProgress(int finished, String subCaseID,
            String fileName, String syncType, boolean isSucess) {
    }

    @Override
    public void onFinish(int succeedCaseNum,
            ArrayList failedCaseIDs) {
        // The engine starts even if some cases failed to sync; succeedCaseNum and failedCaseIDs
        // are not checked. The work runs through a HandlerWorkingManager that wraps an
        // EngineStartWorker.
        new HandlerWorkingManager(new EngineStartWorker(this,
                this.successfulFiles)).work(-1L, null);
    }

}
