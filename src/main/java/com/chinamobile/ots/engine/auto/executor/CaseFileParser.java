/*
 * Turns zipped case packages, case JSON text and zipped plan packages into runnable objects.
 * parseCaseFile(File) unzips a case package under executePath, keeps the unpacked folder in
 * caseDirPath, and hands case.json to parseCaseJson, which builds a CaseItem whose script and
 * parameter paths point into that folder. buildCaseObject wraps the item with identifiers, report
 * locations, CaseExecutorConf switches and optional monitor and capture helpers, then
 * resolveCapacity picks the plugin. The list-returning methods repeat this per round and wrap each
 * result in a CaseExecutorThread, while parseFileToTaskObject reads a plan's Task.json into a
 * TaskObject.
 */
package com.chinamobile.ots.engine.auto.executor;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.conf.CaseExecutorConf;
import com.chinamobile.ots.engine.auto.control.AutoEngineManager;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapConfiguration;
import com.chinamobile.ots.engine.auto.executor.pcap.PcapExecuteObject;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorConf;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExecutor;
import com.chinamobile.ots.engine.auto.executor.sysmonitor.SystemMonitorExternalSettings;
import com.chinamobile.ots.engine.auto.model.CaseItem;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.auto.model.TaskObject;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CaseFileParser {
    /**
     * Held weakly so the parser does not keep the Context alive; get() may return null once it is
     * collected, and that value is what executor threads and helpers then receive.
     */
    private WeakReference contextRef;
    /**
     * Root under which case packages are unzipped and report zip directories are placed;
     * TaskExecutor replaces it with the plan execute directory.
     */
    private String executePath;
    /**
     * Root of case report output folders; buildCaseObject checks each computed report folder
     * against it.
     */
    private String reportPath;
    /**
     * 执行case过程中保存临时信息的文件夹
     */
    private String caseDirPath;
    /**
     * 解析计划内的case时的计划标识
     */
    private String planID = "00000000";// 计划标识
    /**
     * case的执行标识
     */
    private String executeID = "0";// 默认为0
    /**
     * 任务名称
     */
    private String taskName = "";// 任务名称
    /**
     * Settings singleton initialised with the constructor's Context; buildCaseObject reads the
     * upload, monitor, capture, device-info and event-logger switches from it for every case.
     */
    private CaseExecutorConf executorConf = null;

    /**
     * Null when the one-argument constructor is used; it is only passed through to each
     * CaseExecutorThread.
     */
    private AutoEngineManager engineManager;

    /**
     * 任务文件解析器的构造函数
     */
    public CaseFileParser(Context c) {
        contextRef = new WeakReference(c);
        executorConf = CaseExecutorConf.getInstance().init(c);
        executePath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL);
        reportPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_REPORT);
        // Starting empty means parseCaseJson leaves the script and parameter paths empty until
        // parseCaseFile has unpacked a package.
        caseDirPath = "";
    }

    /**
     * 任务文件解析器的构造函数
     */
    public CaseFileParser(Context c,AutoEngineManager engineManager) {
        this(c);
        this.engineManager = engineManager;
    }

    /**
     * 设置计划id
     *
     * @param planID 计划标识
     */
    public void setPlanID(String planID) {
        // planID, executeID and taskName are read by buildCaseObject for every later case, so they
        // must be set before parsing and stay in force until changed.
        this.planID = planID;
    }

    public void setExecuteID(String executeID) {
        this.executeID = executeID;
    }

    public void setTaskName(String taskName) {
        this.taskName = taskName;
    }

    public void setExecutePath(String executePath) {
        this.executePath = executePath;
    }

    public void setReportPath(String reportPath) {
        this.reportPath = reportPath;
    }

    /**
     * @param caseFile      脚本文件
     * @param executeCount  case执行id
     * @param repeatTimes   重复次数
     * @param language      case 国际化 语言国家
     * @param appID         应用标识
     * @return case执行线程列表
     */
    public ArrayList parseCaseFile(File caseFile, int executeCount, int repeatTimes, String language, String appID) {
        // Each round unzips and parses the file again, so every executor gets its own CaseObject;
        // a repeatTimes of zero or less gives an empty list. A null CaseObject, which
        // resolveCapacity returns when the item's taskitemname cannot be read, is skipped, so the
        // list can be shorter than repeatTimes.
        ArrayList executors = new ArrayList();
        for (int i = 0; i < repeatTimes; i++) {
            CaseObject caseObject = buildCaseObjectFromFile(caseFile, executeCount, language, appID);
            if (caseObject != null) {
                CaseExecutorThread executor = createExecutorThread(caseObject);
                executors.add(executor);
            }
        }
        return executors;
    }

    /**
     * Same repetition as the file form, but each round parses the bean's JSON text; no package is
     * unpacked here, so the item's paths come from whatever caseDirPath the last parseCaseFile
     * left, or are empty.
     */
    public ArrayList parseCaseJsonObject(CaseJsonBean caseJsonBean, int executeCount, int repeatTimes, String language, String appID) {
        ArrayList executors = new ArrayList();
        for (int i = 0; i < repeatTimes; i++) {
            CaseObject caseObject = buildCaseObjectFromJson(caseJsonBean, executeCount, language, appID);
            if (caseObject != null) {
                CaseExecutorThread executor = createExecutorThread(caseObject);
                executors.add(executor);
            }
        }
        return executors;
    }

    public CaseItem parseCaseFile(File caseFile) {
        //脚本文件的解压
        String unZipName = caseFile.getName().replace(".zip", "");
        ZipUtil.unZip(caseFile.getAbsolutePath(), executePath + File.separator + unZipName);
        // caseDirPath drops the last four characters instead; for a name ending in ".zip" both
        // give the same folder, and the value stays in the field for later parseCaseJson calls.
        caseDirPath = executePath + File.separator + caseFile.getName().substring(0, caseFile.getName().length() - ".zip".length());


        String caseFilePath = caseDirPath + "/case.json";
        // If case.json cannot be read or parsed, parseCaseJson returns a CaseItem with none of its
        // setters called.
        String caseJson = FileUtils.ReadFile(caseFilePath, "");

        return parseCaseJson(caseJson);
    }

    /**
     * Never returns null: any exception, including a value of the wrong type for a known key,
     * abandons the setters below and returns the bare CaseItem.
     */
    public CaseItem parseCaseJson(String json) {
        CaseItem item = new CaseItem();
        try {
            JSONObject jsonObject = new JSONObject(json);
            Iterator<String> iterator = jsonObject.keys();
            String baseStandardNum = "";
            String childFileName = "";
            boolean configflag = false;
            String createtime = "";
            String taskitemname = "";
            String testDomain = "";
            String verson = "";
            String casenumber = "";

            // Keys are matched case-insensitively and unknown keys are ignored; if a key appears
            // in two casings, the one met later in iteration wins.
            while (iterator.hasNext()) {
                String next = iterator.next();
                if (next.equalsIgnoreCase("basestandardnum")) {
                    // Each value is cast directly, so these fields must be JSON strings and
                    // configflag a JSON boolean; a number, or a quoted "true", throws
                    // ClassCastException and the item comes back with no fields set.
                    baseStandardNum = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("childfilename")) {
                    childFileName = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("configflag")) {
                    configflag = (Boolean) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("createtime")) {
                    createtime = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("taskitemname")) {
                    taskitemname = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("testdomain")) {
                    testDomain = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("version")) {
                    verson = (String) jsonObject.get(next);
                } else if (next.equalsIgnoreCase("casenumber")) {
                    casenumber = (String) jsonObject.get(next);
                }
            }
            // 执行脚本文件 脚本参数文件的路径设置
            String caseParamFilePath = TextUtils.isEmpty(caseDirPath) ? "" : caseDirPath + File.separator + "Case"
                    + taskitemname + ".json";
            // For taskitemname "ping" the paths are caseDirPath/Caseping.json and
            // caseDirPath/pingscript.txt; both stay empty when no package folder is known.
            String caseScriptFilePath = TextUtils.isEmpty(caseDirPath) ? "" : caseDirPath + File.separator + taskitemname + "script.txt";
            // Both paths are dropped together if either resolves outside caseDirPath; e.g.
            // taskitemname "/../x" makes the script path caseDirPath//../xscript.txt, which lands
            // in the parent folder.
            if (!TextUtils.isEmpty(caseDirPath)
                    && (!isWithinDir(caseDirPath, new File(caseParamFilePath))
                    || !isWithinDir(caseDirPath, new File(caseScriptFilePath)))) {
                caseParamFilePath = "";
                caseScriptFilePath = "";
            }

            item.setBaseStandardNum(baseStandardNum);
            item.setChildFileName(childFileName);
            item.setConfigflag(configflag);
            item.setCreatetime(createtime);
            item.setTaskitemname(taskitemname);
            item.setTestDomain(testDomain);
            item.setVersion(verson);
            item.setCasenumber(casenumber);
            item.setCaseParamPath(caseParamFilePath);
            item.setCaseScriptPath(caseScriptFilePath);
        } catch (JSONException jsonException) {
        } catch (Exception ex) {
        }

        return item;
    }

    /**
     * Files are handled in list order with one TaskObject added per file, so the result lines up
     * index for index with remoteFiles.
     */
    public List parseFilesToTaskObjects(List remoteFiles) {
        List taskObjects = new ArrayList();
        for (File remoteFile : (List<File>) remoteFiles) {
            TaskObject taskObject = parseFileToTaskObject(remoteFile);
            taskObjects.add(taskObject);
        }
        return taskObjects;

    }

    /**
     * Unzips a plan package into the plan execute directory and fills a TaskObject from its
     * Task.json; each top-level field is read in its own try, so a missing or mistyped key just
     * keeps its default.
     */
    public TaskObject parseFileToTaskObject(File remoteFile) {
        String defaultExecutorPath = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_EXECUTE_DIR_LOCAL);
        String reportpath = OTSDirManager.getFullPath(OTSDirManager.OTS_PLAN_REPORT);

        //解压根据task创建的zip文件 将解压文件目录给zipName之后再与上级目录合并成新的地址
        String zipName = remoteFile.getName().replace(".zip", "");
        // As with case packages, "p1.zip" unpacks into <plan execute dir>/p1 and Task.json is read
        // from there.
        ZipUtil.unZip(remoteFile.getAbsolutePath(), defaultExecutorPath + File.separator + zipName);
        String remotePlanDirPath = defaultExecutorPath + File.separator
                + remoteFile.getName().substring(0, remoteFile.getName().length() - ".zip".length());
        String taskFilePath = remotePlanDirPath + "/Task.json";

        // 读取Task.json中的内容
        String taskJsonTemp = FileUtils.ReadFile(taskFilePath, null);
        TaskObject taskObject = new TaskObject();
        // The file path records the zip itself, not the unpacked folder.
        taskObject.setFilePath(remoteFile.getAbsolutePath());

        // If Task.json cannot be parsed, jo stays null and each getter below throws
        // NullPointerException, which is caught, so the TaskObject keeps every default and gets no
        // items.
        JSONObject jo = null;
        try {
            jo = new JSONObject(taskJsonTemp);
        } catch (JSONException e1) {
        }
        long taskID = 0;
        try {
            taskID = jo.getLong("taskid");
        } catch (Exception e) {
        }
        String taskName = "";
        try {
            taskName = jo.getString("taskname");
        } catch (Exception e) {

        }
        int exectype = 0;
        try {
            exectype = jo.getInt("exectype");
        } catch (Exception e) {
        }
        long settime = 0;
        try {
            settime = jo.getLong("exectime");// 设置的执行时间
        } catch (Exception e) {
        }
        int resultType = 0;
        try {
            resultType = jo.getInt("resultType");
        } catch (Exception e) {
        }

        // interval, execorder and repeattimes fall back to 1; the other numbers fall back to 0 and
        // taskname to empty.
        int interval = 1;
        try {
            interval = jo.getInt("interval");
        } catch (Exception e) {
        }

        int execorder = 1;
        try {
            execorder = jo.getInt("execorder");
        } catch (Exception e) {
        }

        int repeattimes = 1;
        try {
            repeattimes = jo.getInt("repeattimes");
        } catch (Exception e) {
        }

        int taskitemnum = 0;
        try {
            taskitemnum = jo.getInt("taskitemnum");
        } catch (Exception e) {
        }
        int excuteid = 0;
        try {
            excuteid = jo.getInt("excuteid");
        } catch (Exception e) {
        }
        int heartbeat = 0;
        try {
            //1.打开心跳
            heartbeat = jo.getInt("heartbeat");
        } catch (Exception e) {
        }
        int hbinterval = 0;
        try {
            //心跳间隔时间
            hbinterval = jo.getInt("hbinterval");
        } catch (Exception e) {
        }

        taskObject.setTaskID(taskID);
        taskObject.setTaskname(taskName);
        taskObject.setExectype(exectype);
        taskObject.setExectime(settime);
        taskObject.setResultType(resultType);
        taskObject.setInterval(interval);
        taskObject.setExecorder(execorder);
        taskObject.setRepeattimes(repeattimes);
        taskObject.setTaskitemnum(taskitemnum);
        taskObject.setExcuteid(excuteid);// task执行标识
        taskObject.setHeartbeat(heartbeat);
        taskObject.setHeartbeatInterval(hbinterval);
        taskObject.setReportPath(reportpath);
        // The zip log path is the plan execute root with a trailing separator, the same for every
        // task.
        taskObject.setZipLogPath(defaultExecutorPath + File.separator);

        JSONArray JSone = null;
        try {
            JSone = jo.getJSONArray("taskitem");
        } catch (Exception ex) {
        }

        if (JSone != null) {
            // 遍历任务项，缺失的字段沿用上一项的值
            String taskitemname = "";
            String taskItemid = "";
            String scriptitem = "";
            for (int j = 0; j < JSone.length(); j++) {
                TaskObject TB = taskObject;
                // TaskItem is an inner class, so each instance is created through, and bound to,
                // this TaskObject.
                TaskObject.TaskItem taskitem = Objects.requireNonNull(TB).new TaskItem();
                JSONObject al = (JSONObject) JSone.opt(j);

                try {
                    // A missing key throws JSONException and the previous item's value is kept; a
                    // non-string value throws ClassCastException, which is not caught here and
                    // ends the whole parse.
                    taskItemid = (String) al.get("taskItemid");
                } catch (JSONException e) {
                }
                try {
                    taskitemname = (String) al.get("taskitemname");
                } catch (JSONException e) {
                }
                try {
                    scriptitem = al.getString("scriptitem");
                } catch (JSONException e) {
                }
                // 添加TaskID及测试脚本file
                taskitem.taskID = taskObject.getTaskID();
                // The id must be a decimal integer string; if the first item has no id, the
                // initial empty value makes parseInt throw NumberFormatException out of this
                // method.
                taskitem.taskItemid = Integer.parseInt(taskItemid);
                taskitem.taskitemname = taskitemname;
                taskitem.scriptitem = scriptitem;

                String taskPath = OTSDirManager.getFullPath(OTSDirManager.OTS_TASK_DIR);
                // For scriptitem "s1" the script is <task dir>/s1.zip; it is attached only if that
                // file exists and resolves inside the task directory, otherwise scriptFile is null
                // and TaskExecutor leaves the item out.
                String zipfile = taskPath + File.separator + taskitem.scriptitem + ".zip";
                File zip = new File(zipfile);
                if (zip.exists() && isWithinDir(taskPath, zip)) {
                    taskitem.scriptFile = zip;
                } else {
                    taskitem.scriptFile = null;
                }

                // 添加item
                taskObject.taskItemList.add(taskitem);
            }
        }

        return taskObject;
    }

    /**
     * parseCaseFile never returns null, so this always goes on to buildCaseObject; a null result
     * can still come from resolveCapacity.
     */
    private CaseObject buildCaseObjectFromFile(File caseFile, int executeCount, String language,String appID) {
        CaseItem item = parseCaseFile(caseFile);
        return item == null ? null : buildCaseObject(item, executeCount, language,appID);
    }

    private CaseObject buildCaseObjectFromJson(CaseJsonBean caseJsonBean, int executeCount, String language, String appID) {
        CaseItem item = parseCaseJson(caseJsonBean.getCaseJson());
        if (item == null) {
            return null;
        }
        // The bean's parameter JSON is stored on the item alongside any parameter path derived
        // from caseDirPath.
        item.setCaseParam(caseJsonBean.getCaseParamJson());
        return buildCaseObject(item, executeCount, language, appID);
    }

    /**
     * Builds a fresh CaseObject per call, stamped with the current planID, executeID and taskName
     * fields.
     */
    private CaseObject buildCaseObject(CaseItem item, int executeCount, String language,String appID) {
        CaseObject caseObject = new CaseObject();
        caseObject.setAppID(appID);
        caseObject.setLanguage(language);
        caseObject.setCaseItem(item);
        caseObject.setPlanID(planID);// 设置计划id
        caseObject.setExecuteID(executeID);// 设置case执行标识
        caseObject.setTaskName(taskName);// 设置任务名称
        caseObject.setCaseIndexID(executeCount);// case执行id

        caseObject.setUploadReportAnyNW(executorConf.isUploadAnyNetwork());
        caseObject.setUploadReportAuto(executorConf.isUploadReportAuto());

        caseObject.setMonitorCase(executorConf.isMonitorWhenTesting());
        caseObject.setCapturePacket(executorConf.isCapturePacketWhenTesting());
        caseObject.setDeviceInfo(executorConf.isDeviceInfoWhenTesting());
        caseObject.setEventlogger(executorConf.isEventloggerWhenTesting());

        // One timestamp feeds both the result file name and the report folder, so the two match
        // for this run.
        long startTime = System.currentTimeMillis();

        // E.g. planID "00000000", base number "B1" and executeID "0" give "00000000_B1_0-"
        // followed by the formatted time.
        String resultFileName = planID + "_"
                + item.getBaseStandardNum() + "_"
                + executeID + "-"
                + DateFormater.format4(startTime);

        String childFileName = caseObject.getCaseItem().getChildFileName();
        // The report folder is reportPath/planID/childFileName/<formatted time>.
        String caseReportOutputPath = reportPath + File.separator
                + this.planID + File.separator
                + childFileName + File.separator
                + DateFormater.format5(startTime);
        // If childFileName climbs out of reportPath, only its last name component is kept, e.g.
        // "../../x" becomes "x"; a null name becomes an empty segment.
        if (!isWithinDir(reportPath, new File(caseReportOutputPath))) {
            caseReportOutputPath = reportPath + File.separator
                    + this.planID + File.separator
                    + (childFileName == null ? "" : new File(childFileName).getName()) + File.separator
                    + DateFormater.format5(startTime);
        }
        caseObject.setCaseReportOutputPath(caseReportOutputPath);
        // The zip path is the execute root with a trailing separator, not the report folder.
        caseObject.setCaseReportZipPath(executePath + File.separator);

        // Temp, data and log paths append OTSDirManager's constants to external storage,
        // independent of executePath and reportPath.
        caseObject.setCaseTempPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_TEMP_DIR);
        caseObject.setCaseDataPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_DATA_DIR);
        caseObject.setCaseLogPath(Environment.getExternalStorageDirectory() + OTSDirManager.OTS_LOG_DIR);

        if (caseObject.isMonitorCase()) {
            String reportFileName = resultFileName + ".monitor.csv";
            SystemMonitorConf conf = new SystemMonitorConf();
            // The monitor CSV sits inside the case report folder, e.g. <report
            // folder>/<resultFileName>.monitor.csv; its recording interval comes from the external
            // settings, and writeReportInterval is fixed at 2.
            conf.reportFilePath = caseReportOutputPath + File.separator + reportFileName;
            conf.reportZipDirPath = executePath + File.separator;
            conf.recordInterval = SystemMonitorExternalSettings.monitor_interval;
            conf.writeReportInterval = 2;
            conf.isconsum = true;
            conf.isdischarge = true;
            conf.isvillage = true;
            conf.languageCode = language;
            caseObject.setMonitorCaseObject(new SystemMonitorExecutor((Context) contextRef.get(), conf));
        }

        if (caseObject.isCapturePacket()) {
            String resultFileNameWithoutExt = resultFileName + ".pcap";
            PcapConfiguration pcapConf = new PcapConfiguration();
            pcapConf.reportDetailFilePath = resultFileNameWithoutExt + ".pcap.detail.csv";
            pcapConf.reportAbstractFilePath = resultFileNameWithoutExt + ".pcap.summary.csv";
            // The capture helper shares the monitor helper's zip directory.
            pcapConf.reportZipDirPath = executePath + File.separator;
            caseObject.setPcapExecuteObject(new PcapExecuteObject((Context) contextRef.get(), pcapConf));
        }

        // The result is null when resolveCapacity cannot read the item name, which the callers
        // treat as nothing to run.
        return resolveCapacity(caseObject);
    }

    /**
     * True only when the file's canonical path lies strictly below baseDir; the separator is
     * appended before the prefix test so /data/ab is not counted inside /data/a, and baseDir is
     * not inside itself. A null baseDir means the current directory, and a canonicalisation
     * failure counts as outside.
     */
    private static boolean isWithinDir(String baseDir, File file) {
        try {
            String base = new File(baseDir == null ? "" : baseDir).getCanonicalPath();
            String target = file.getCanonicalPath();
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    private CaseExecutorThread createExecutorThread(CaseObject c) {
        // The thread is only created here; callers decide when to start it.
        return new CaseExecutorThread((Context) contextRef.get(), c, null,engineManager);
    }

    // 根据case类型匹配相应的能力插件
    private CaseObject resolveCapacity(CaseObject caseObject) {
        String apkFile = "";
        String className = "";
        String caseItemName = "";
        try {
            // A null item or taskitemname lands in the catch and returns null, so no capacity is
            // set.
            caseItemName = caseObject.getCaseItem().getTaskitemname().toLowerCase();
        } catch (Exception ex) {
            OTSLog.e("", "111---dispathCaseCapacity---" + "exception" + "-->" + ex.getMessage());
            return null;
        }

        // Names are compared after lowercasing, so "Ping" and "PING" both match; dial and answer,
        // dialmos and answermos, and newdial and newanswer each share one plugin. An unmatched
        // name leaves both file and class empty.
        if (caseItemName.equals("speedtest")) {
            apkFile = "OTS_Speedtest.apk";
            className = "com.evrerel.speedtest.SpeedTestManager";
        } else if (caseItemName.equals("ping")) {
            apkFile = "OTS_Ping.apk";
            className = "com.evrerel.ping.PingActivity";
        } else if (caseItemName.equals("ftpdownload") || caseItemName.equals("ftpupload")) {
            apkFile = "OTS_FTP.jar";
            className = "com.evrerel.ftp.OTSFtpPlug";
        } else if (caseItemName.equals("http")) {
            apkFile = "OTS_Http.apk";
            className = "com.evrerel.http.HttpActivity";
        } else if (caseItemName.equals("reside")) {
            apkFile = "OTS_NetworkLingering.apk";
            className = "com.evrerel.networklingering.NetWorkLingeringActivity";
        } else if (caseItemName.equals("browse")) {
            apkFile = "OTS_Browse.apk";
            className = "com.evrerel.browse.WebActivity";
        } else if (caseItemName.equals("sms")) {
            apkFile = "OTS_SMS.apk";
            className = "com.evrerel.sms.MainActivity";
        } else if (caseItemName.equals("mms")) {
            apkFile = "OTS_MMS.apk";
            className = "com.evrerel.mms.MainActivity";
        } else if (caseItemName.equals("dial")) {
            apkFile = "OTS_Phone.apk";
            className = "com.evrerel.phone.MainActivity";
        } else if (caseItemName.equals("answer")) {
            apkFile = "OTS_Phone.apk";
            className = "com.evrerel.phone.MainActivity";
        } else if (caseItemName.equals("dialmos")) {
            apkFile = "OTS_MOSPhone.apk";
            className = "com.chinamobile.ots.mosphone.MosMainActivity";
        } else if (caseItemName.equals("answermos")) {
            apkFile = "OTS_MOSPhone.apk";
            className = "com.chinamobile.ots.mosphone.MosMainActivity";
        } else if (caseItemName.equals("email")) {
            apkFile = "OTS_Email.apk";
            className = "com.evrerel.email.EmailActivity";
        } else if (caseItemName.equals("ifly")) {
            apkFile = "OTS_Lingxi.apk";
            className = "com.evrerel.lingxi.LingxiActivity";
        } else if (caseItemName.equals("pcap")) {
            apkFile = "OTS_PCAP.apk";
            className = "com.evrerel.ots_cap.MainActivity";
        } else if (caseItemName.equalsIgnoreCase("traceroute")) {
            apkFile = "OTS_TraceRoute.jar";
            className = "com.evrerel.ots.plugin.traceroute.OTSTraceRoutePlug";
        } else if (caseItemName.equalsIgnoreCase("libpcap")) {
            apkFile = "OTS_LibPCAP.apk";
            className = "com.chinamobile.ots.stb.LibPcapActivity";
        } else if (caseItemName.equalsIgnoreCase("monitor")) {
            apkFile = "OTS_Monitor.apk";
            className = "com.evrerel.monitor.CasesMonitor";
        } else if (caseItemName.equals("newdial")) {
            apkFile = "OTS_NewPhone.apk";
            className = "com.chinamobile.ots.newcall.MainActivity";
        } else if (caseItemName.equals("newanswer")) {
            apkFile = "OTS_NewPhone.apk";
            className = "com.chinamobile.ots.newcall.MainActivity";
        } else if (caseItemName.equals("smsquery")) {
            apkFile = "OTS_SMSQuery.apk";
            className = "com.evrerel.sms.SMSQuery";
        } else if (caseItemName.equals("smsreceive")) {
            apkFile = "OTS_SMSReceive.apk";
            className = "com.evrerel.sms.SMSReceive";
        } else if (caseItemName.equals("applist")) {
            apkFile = "OTS_Applist.apk";
            className = "com.evrerel.ots.applist.ApplicationListActivity";
        } else if (caseItemName.equals("uiautomator")) {
            apkFile = "OTS_UIAutomator.apk";
            className = "com.chinamobile.ots.uiautomator.UIAutomatorEngine";
        } else if (caseItemName.equals("video")) {
            // video gets a capacity file name but no class name.
            apkFile = "OTS_VIDEO_CAPACITY";
            className = "";
        }

        // Set on every call, so an unknown name stores empty strings instead of keeping earlier
        // values.
        caseObject.setCaseCapacityFileName(apkFile);
        caseObject.setCaseCapacityClassName(className);

        return caseObject;
    }
}
