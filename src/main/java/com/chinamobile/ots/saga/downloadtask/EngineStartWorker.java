/*
 * The work that HandlerWorkingManager runs once the sync finishes. It calls the dispatcher's
 * startAutoEngine with the saved file list and returns null. The params array is ignored.
 */
package com.chinamobile.ots.saga.downloadtask;

import com.chinamobile.ots.util.handler.OnHandlerWorking;

import java.util.ArrayList;

/**
 * Starts the auto engine for the downloaded files.
 *
 */
class EngineStartWorker implements OnHandlerWorking {
    private final ArrayList<String> successfulFiles;
    final SyncFinishListener syncListener;
    
    EngineStartWorker(SyncFinishListener syncListener, ArrayList<String> successfulFiles) {
        this.syncListener = syncListener;
        this.successfulFiles = successfulFiles;
    }

    @Override
    public Object handlerWorking(Object[] params) {
        syncListener.dispatcher.startAutoEngine(successfulFiles);
        return null;
    }

}
