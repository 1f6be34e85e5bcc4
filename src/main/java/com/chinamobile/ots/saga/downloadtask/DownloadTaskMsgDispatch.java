/*
 * Listens to download progress and shows each step as a toast. When the download finishes, it
 * turns the saved files into tasks and starts a case sync for their scripts. The
 * SyncFinishListener later calls startAutoEngine, which runs the auto engine on the same files.
 * UiExecutionObserver passes every engine event on to the UI notifier singleton. It also stops the
 * heartbeat once a case is running and starts it again when the run finishes.
 */
package com.chinamobile.ots.saga.downloadtask;

import android.content.Context;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.LanguageSettingManager;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.CaseFileParser;
import com.chinamobile.ots.engine.auto.model.CaseExecuteStatusObject;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionObserver;
import com.chinamobile.ots.engine.auto.observer.AutoEngineExecutionUIStateNotifier;
import com.chinamobile.ots.library.R;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.synccases.SyncCaseManager;
import com.chinamobile.ots.util.common.ToastUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * This is the class to show the information of downloading status
 * to the UI side.</p>
 * It also provide the method to start the engine to excute.
 *
 */
public class DownloadTaskMsgDispatch implements IDownloadTaskListener {
    /**
     * May be null; in that case toasts are skipped, but the sync and engine start still happen.
     */
    private android.content.Context context;
    
    public DownloadTaskMsgDispatch(Context ctx) {
        this.context = ctx;
    }

    @Override
    public void onPreDownload(int count) {
        if(context != null){
            // The toast text is the prefix string, then the count, then the unit string.
            String str = context.getString(R.string.DownloadTaskMsgDispatch_onPreDownload) + count + context.getString(R.string.DownloadTaskMsgDispatch_ge);
            ToastUtil.getInstance(context).showToast(str, 0);
        }
    }

    @Override
    public void onDownloading(String taskID, int currentProgress, List files, boolean success) {
        if(context != null)
        {
            // Shows the 1-based number of the case just processed. taskID, files and success are
            // not used here.
            String str = context.getString(R.string.DownloadTaskMsgDispatch_onDownloading) + currentProgress + context.getString(R.string.DownloadTaskMsgDispatch_ge);
            ToastUtil.getInstance(context).showToast(str, 0);
        }
    }

    @Override
    public void onDownloadFinish(ArrayList successfulFiles,
            ArrayList failedFiles) {
        if(context != null)
        {
            ToastUtil.getInstance(context).showToast(context.getString(R.string.DownloadTaskMsgDispatch_onDownloadFinish), 0);
            try{
                // Runs on the download thread, so it holds up that thread for 2.5 seconds before
                // the sync starts.
                Thread.sleep(2500);
            }catch(InterruptedException e)
            {
                
            }
        }
        // Runs even when no file succeeded, with an empty list.
        syncCases(successfulFiles);
        
    }
    
    private void syncCases(ArrayList<String> successfulFiles)
    {
        HashMap<TaskObject, List<Object>> covertTask = buildTaskScriptMap(successfulFiles);
        // All tasks' script items go into one list, in the HashMap's iteration order.
        List casesList = collectScripts(covertTask);      
        SyncCaseManager syncCaseManager = new SyncCaseManager();
        syncCaseManager.setTargetCaseIDs(casesList);
        String url = syncCaseManager.createSyncCaseUrl();
        // Synced cases are stored under the task directory that OTSDirManager resolves.
        String localCasePath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
        // The listener is set before doSyncCase so the finish callback reaches it, and it carries
        // the same file list through to the engine start.
        syncCaseManager.setListener(new SyncFinishListener(this, successfulFiles));
        syncCaseManager.doSyncCase(url, localCasePath, null);
    }
    
    private HashMap<TaskObject, List<Object>> buildTaskScriptMap(ArrayList<String> successfulFiles)
    {
        HashMap<TaskObject, List<Object>> covertTask = new HashMap<TaskObject, List<Object>>();
        ArrayList<File> fileList = new ArrayList<File>();
        for(String filePath : successfulFiles){
            fileList.add(new File(filePath));
        }
        // CaseFileParser reads each saved file into TaskObjects, and each TaskItem's scriptitem
        // becomes a case to sync.
        List<TaskObject> taskObjects = new CaseFileParser(context).parseFilesToTaskObjects(fileList);
        for(TaskObject task : taskObjects)
        {
            List<Object> scriptList = new ArrayList<Object>();
            for(TaskObject.TaskItem taskItem : (List<TaskObject.TaskItem>) task.taskItemList){
                scriptList.add(taskItem.scriptitem);
            }
            covertTask.put(task, scriptList); 
        }
        return covertTask;
    }
    
    private List<Object> collectScripts(HashMap<TaskObject, List<Object>> taskMaps)
    {
        List<Object> casesList = new ArrayList<Object>();
        Iterator<Map.Entry<TaskObject, List<Object>>> it = (taskMaps.entrySet()).iterator();
        while(it.hasNext()){
            Map.Entry<TaskObject, List<Object>> entry = it.next();
            casesList.addAll(entry.getValue());
        }
        return casesList;
    }
    
    /**
     * Holds the manager it watches, so it can unregister itself when the whole case run ends.
     */
    private class UiExecutionObserver implements AutoEngineExecutionObserver
    {
        private AutoEngineManager manager;
        
        public UiExecutionObserver(AutoEngineManager engineManager)
        {
            manager = engineManager;
        }

        @Override
        public void onCaseStart(List executeCaseItemList) {
            AutoEngineExecutionUIStateNotifier.getInstance().notifyOnCaseStart(
                    executeCaseItemList);
        }

        @Override
        public void onSingleCasePreStart(
                CaseExecuteStatusObject caseExecuteStatusObject) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleCasePreStart(caseExecuteStatusObject);
            String str = "caseID: "
                    + caseExecuteStatusObject.getExecute_case_id()
                    + ", caseType: "
                    + caseExecuteStatusObject.getExecute_case_type();
        }

        @Override
        public void onSingleCaseProgress(CaseObject caseObject,
                ArrayList testItems) {
            AutoEngineExecutionUIStateNotifier
                    .getInstance()
                    .notifyOnSingleCaseProgress(caseObject, testItems);
            // Called on every progress event; the heartbeat stays stopped until onCaseFinish.
            HeartBeatManager.getInstance().stopHeartbeat();
        }

        @Override
        public void onSingleCaseFinish(String... infoStrings) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleCaseFinish(infoStrings);
        }

        @Override
        public void onCaseProgress() {
            AutoEngineExecutionUIStateNotifier.getInstance().notifyOnProgress();
        }

        @Override
        public void onCaseInterrupt() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnCaseInterrupt();
        }

        @Override
        public void onCaseFinish() {
            AutoEngineExecutionUIStateNotifier.getInstance().notifyOnCaseFinish();
            // Unregisters itself first, then starts the heartbeat again.
            manager.unregisterObserver();
            HeartBeatManager.getInstance().startHeartbeat();
            
        }

        @Override
        public void onSingleTaskStart(TaskObject taskObject,
                int currentTaskIndex, int taskNum) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleTaskStart(taskObject, currentTaskIndex,
                            taskNum);
        }

        @Override
        public void onSingleTaskFinish(TaskObject taskObject) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnSingleTaskFinish(taskObject);
        }

        @Override
        public void onTaskStart(int taskNum) {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskStart(taskNum);
        }

        @Override
        public void onTaskInterrupt() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskInterrupt();
        }

        @Override
        public void onTaskFinish() {
            AutoEngineExecutionUIStateNotifier.getInstance()
                    .notifyOnTaskFinish();
        }
    }

    /**
     * The observer is registered and the language set before startTestEngine, so no early events
     * are missed. The same manager is returned to the caller.
     */
    final AutoEngineManager startAutoEngine(ArrayList<String> successfulFiles)
    {
        AutoEngineManager manager = new AutoEngineManager(context);
        final AutoEngineManager fManager = manager;
        manager.registerObserver(new UiExecutionObserver(fManager));
        manager.setLanguage(LanguageSettingManager
                .getInstance(context).getCurrentLanguageValue());
        manager.startTestEngine(
                context.getString(R.string.DownloadTaskMsgDispatch_doAuoEngine),
                successfulFiles, true, true);
        return fManager;
    }
}
