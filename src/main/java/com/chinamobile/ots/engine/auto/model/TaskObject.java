/*
 * Mutable record of one test task: its ids, name, execution time, type, order, interval, repeat
 * and heartbeat settings, log and report paths, and a raw list of task items. The nested TaskItem
 * class holds one item's id, paths, script file and names as public fields. Nothing here ties
 * taskitemnum to the list's size; the two are set separately.
 */
package com.chinamobile.ots.engine.auto.model;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class TaskObject {

    private long exectime;
    private int excuteid;
    private int exectype;
    private String taskname;
    private int taskitemnum;
    private String zipLogPath;
    private String reportPath;
    private String filePath;
    /**
     * Held as a long. The three-argument constructor widens its int taskID, and setTaskID unboxes
     * a Long, so passing null there throws NullPointerException.
     */
    private long taskID;
    /**
     * Separate from excuteid; the three-argument constructor sets the two from different
     * arguments.
     */
    private int executeID;
    private int execorder;
    private int interval;
    private int repeattimes;
    private int resultType;
    private int heartbeat;
    private int heartbeatInterval;

    /**
     * Public and raw, so elements come back as Object and callers must cast. getTaskItemList
     * returns this same list, so changes made through it show up in the task.
     */
    public List taskItemList;

    public TaskObject() {
        // The no-argument constructor is the only one that starts with an empty list.
        taskItemList = new ArrayList();
    }

    public TaskObject(int excuteId, int taskID, int executeID) {
        // This constructor sets only excuteid, taskID and executeID and leaves taskItemList null, so
        // callers must set it before use.
        this.excuteid = excuteId;
        this.taskID = taskID;
        this.executeID = executeID;
    }

    public int getExcuteid() {
        return excuteid;
    }

    public int getExecorder() {
        return execorder;
    }

    public long getExectime() {
        return exectime;
    }

    public int getExectype() {
        return exectype;
    }

    public int getExecuteID() {
        return executeID;
    }

    public String getFilePath() {
        return filePath;
    }

    public int getInterval() {
        return interval;
    }

    public int getRepeattimes() {
        return repeattimes;
    }

    public String getReportPath() {
        return reportPath;
    }

    public int getResultType() {
        return resultType;
    }

    public long getTaskID() {
        return taskID;
    }

    public List getTaskItemList() {
        return taskItemList;
    }

    public int getTaskitemnum() {
        return taskitemnum;
    }

    public String getTaskname() {
        return taskname;
    }

    public String getZipLogPath() {
        return zipLogPath;
    }

    public void setExcuteid(int excuteid) {
        this.excuteid = excuteid;
    }

    public void setExecorder(int execorder) {
        this.execorder = execorder;
    }

    public void setExectime(long exectime) {
        this.exectime = exectime;
    }

    public void setExectype(int exectype) {
        this.exectype = exectype;
    }

    public void setExecuteID(int executeID) {
        this.executeID = executeID;
    }

    public void setFilePath(String filePath) {
        this.filePath = filePath;
    }

    public void setInterval(int interval) {
        this.interval = interval;
    }

    public void setRepeattimes(int repeattimes) {
        this.repeattimes = repeattimes;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    public void setResultType(int resultType) {
        this.resultType = resultType;
    }

    public void setTaskID(Long taskID) {
        this.taskID = taskID;
    }

    public void setTaskItemList(List taskItemList) {
        this.taskItemList = taskItemList;
    }

    public void setTaskitemnum(int taskitemnum) {
        this.taskitemnum = taskitemnum;
    }

    public void setTaskname(String taskname) {
        this.taskname = taskname;
    }

    public void setZipLogPath(String zipLogPath) {
        this.zipLogPath = zipLogPath;
    }

    public int getHeartbeat() {
        return heartbeat;
    }

    public void setHeartbeat(int heartbeat) {
        this.heartbeat = heartbeat;
    }

    public int getHeartbeatInterval() {
        return heartbeatInterval;
    }

    public void setHeartbeatInterval(int heartbeatInterval) {
        this.heartbeatInterval = heartbeatInterval;
    }

    // sub class to store the task item details
    public class TaskItem {

        /**
         * TaskItem is a non-static inner class, so creating one needs an enclosing TaskObject, as
         * in task.new TaskItem().
         */
        public int taskItemid;
        public String taskItemParamPath;
        public String taskItemScriptPath;
        public String taskItemOutputPath;
        /**
         * Shadows the outer taskID inside TaskItem. The enclosing task's value is reached as
         * TaskObject.this.taskID and is not copied here automatically.
         */
        public long taskID;
        public String taskitemname;
        /**
         * A File object kept alongside the String paths; nothing here keeps it in step with
         * taskItemScriptPath.
         */
        public File scriptFile;
        public String scriptitem;
        public String taskitemfile;

    }

}
