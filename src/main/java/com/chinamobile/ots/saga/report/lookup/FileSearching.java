/*
 * Background thread that regularly scans an upload directory tree, groups eligible report files by
 * app id into ReportMode entries and hands each batch to UploadFilewrapper. run waits 6 s, then
 * loops every time ms while running is true. On each pass where the network type is allowed, it
 * sets a size limit by network type before findFile walks the tree. App ids come from a state file
 * of path&appid; records in the upload directory, or from a fixed collection id for names
 * containing 01111. The loop ends when uploadFile keeps returning true beyond the retry budget, or
 * when running is cleared.
 */
package com.chinamobile.ots.saga.report.lookup;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.mode.ReportMode;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

public class FileSearching extends Thread {
    // 文件名包含01111的文件统一归到此appId下
    private static final String COLLECTION_APP_ID = "YOUR_COLLECTION_APP_ID";

    private Context mContext = null;
    /**
     * Default root; the two-argument constructor rebuilds this same path, and the three-argument
     * one replaces it.
     */
    private String root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR
            + System.getProperty("file.separator");    //搜索根目录
    private UploadFilewrapper uploadFilewrapper = null; //分组与封装
    /**
     * Delay in milliseconds between scans; defaults to 30 seconds.
     */
    private long time = 30 * 1000;                //time为周期
    /**
     * Stays 0 until run sets it on an allowed pass; files at or above this size are deleted during
     * the scan.
     */
    private long maxFileSize;
    /**
     * Cleared by stopThread or setInterval(false) and checked only at the top of each loop, so a
     * scan already under way finishes first.
     */
    private boolean running = true;
    /**
     * Shared across recursive calls: the number of further true results from uploadFile that are
     * turned into false before the scan reports true.
     */
    int retryCount = 3;//判断上传多少次后不再上传同一个数据文件 3次

    public FileSearching(String root, UploadFilewrapper uploadFilewrapper, Context context) {
        this.mContext = context;
        this.root = root;
        this.uploadFilewrapper = uploadFilewrapper;
    }

    public FileSearching(UploadFilewrapper uploadFilewrapper, Context context) {
        this.mContext = context;
        this.uploadFilewrapper = uploadFilewrapper;
        //搜索根目录
        root = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_UPLOAD_DIR + System.getProperty("file.separator");    //搜索根目录
    }

    public String getRoot() {
        return root;
    }

    public void setRoot(String root) {
        this.root = root;
    }

    public UploadFilewrapper getMyHUU() {
        return uploadFilewrapper;
    }

    public void setMyHUU(UploadFilewrapper uploadFilewrapper) {
        this.uploadFilewrapper = uploadFilewrapper;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public boolean isInterval() {
        return running;
    }

    public void setInterval(boolean b) {
        this.running = b;
    }

    public void stopThread() {
        running = false;
    }

    @Override
    public void run() {
        try {
            // Initial 6-second delay before the first scan; an interrupt only cuts it short.
            sleep(6000);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        String networkType = "";
        while (running) {
            if (mContext != null) {
                // Without a context networkType stays empty, so uploads run only when
                // isUploadAnyNetwork is set.
                networkType = NetworkUtil.getCurrentConnectedNetworkType(mContext);
            }
            if (GlobalConf.BasicConfiguration.isUploadAnyNetwork || networkType.equalsIgnoreCase("3G")
                    || networkType.equalsIgnoreCase("LTE")
                    || networkType.equalsIgnoreCase("WIFI")) {
                if (networkType.equalsIgnoreCase("WIFI")) {
                    // 20 * 1024 * 1024 = 20971520 bytes on WIFI; other allowed networks get half
                    // that.
                    maxFileSize = 1024 * 1024 * 20;
                } else {
                    maxFileSize = 1024 * 1024 * 10;
                }
                // A true result ends the thread for good.
                if (findFile()) {
                    OTSLog.d("FileSearching", "stop upload thread");
                    break;
                }
            }
            try {
                sleep(time);
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Only entries whose names end in zip or contain 01111 are looked at, including directories,
     * which are recursed into. Every call, nested ones included, passes the shared array to
     * uploadFile, and the nested return value is ignored.
     */
    public boolean traverseAndGroupAndUpload(ArrayList<ReportMode> array, String path) {
        OTSLog.d("FileSearching", " 扫描目录:" + path);
        File[] currentFiles;
        File root = new File(path);
        currentFiles = root.listFiles();
        //在此拦截非zip文件
        boolean findFile = false;
        if (currentFiles != null) {
            if (array == null) {
                array = new ArrayList<ReportMode>();
            }

            for (int i = 0; i < currentFiles.length; i++) {
                File file = currentFiles[i];
                if (file == null || !file.exists()) {
                    continue;
                }
                //只处理zip后缀或文件名包含01111的文件
                if (file.getName().endsWith("zip") || file.getName().contains("01111")) {
                    //文件名包含版本号的不上传
                    if (file.getName().contains(OTSDirManager.OTS_VERSION_CODE)) {
                        continue;
                    }
                    if (currentFiles[i].isDirectory()) {
                        traverseAndGroupAndUpload(array, currentFiles[i].getAbsolutePath());
                    } else if (currentFiles[i].isFile()) {
                        try {
                            // Files at or over maxFileSize are deleted, not just skipped.
                            if (file.length() >= maxFileSize) {//过滤掉大文件
                                file.delete();
                                continue;
                            }
                        } catch (Exception e) {
                            OTSLog.e("FileSearching", "error-->" + e.getMessage());
                            continue;
                        }
                        // The upload state file itself is never grouped.
                        if (!currentFiles[i].getName().contains(OTSDirManager.UPLOAD_STATE_FILENAME)) {
                            //分组
                            analyzeAndGroup(currentFiles[i], array);
                        }
                    }
                }
            }
            // Example with retryCount 3: four consecutive calls where uploadFile returns true
            // yield false, false, false, then true; any false result resets the budget to 3.
            findFile = uploadFilewrapper.uploadFile(array);
            if (findFile) {
                if (retryCount > 0) {
                    findFile = false;
                    retryCount--;
                } else {
                    return true;
                }
            } else {
                retryCount = 3;
            }
        } else {
            // Reached when the directory can't be listed, for example because it doesn't exist;
            // the result is then false.
            OTSLog.e("FileSearching", "no file to upload");
        }
        return findFile;
    }

    /**
     * 描述：分组，拆分封装到list<reportmode>中
     *
     * @return ArrayList 分组后的集合
     */

    public ArrayList analyzeAndGroup(File file, ArrayList<ReportMode> array) {
        // Default app id, the OTS package name, used when the state file has no entry for this
        // file.
        String appID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        // The whole state file is reread for every file being grouped.
        String fileAttr = FileUtils.ReadFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR) + File.separator
                + OTSDirManager.UPLOAD_STATE_FILENAME, "UTF-8");
        String fileName = file.getName();
        ArrayList lists = null;
        if (fileName.contains("01111")) {
            String appId = COLLECTION_APP_ID;
            // Appends one path&appId; record per name; contains is a substring test, so a name
            // that appears inside any recorded text counts as already present.
            if (TextUtils.isEmpty(fileAttr) || !fileAttr.contains(fileName)) {
                FileUtils.WriteFile(OTSDirManager.getFullPath(OTSDirManager.OTS_UPLOAD_DIR), OTSDirManager.UPLOAD_STATE_FILENAME, file.getAbsolutePath() + "&" + appId + ";", true);
            }
            lists = groupFileByAppId(array, appId, file);
        } else {
            if (!TextUtils.isEmpty(fileAttr)) {
                String[] fileInfos = fileAttr.split(";");
                for (String fileInfo : fileInfos) {
                    // The first record whose text contains the file name and splits into exactly
                    // two parts on & decides the app id.
                    if (fileInfo.contains(fileName)) {
                        String[] fileInfoParts = fileInfo.split("&");
                        if (fileInfoParts.length == 2) {
                            appID = fileInfoParts[1];
                            break;
                        }
                    }
                }
            }
            lists = groupFileByAppId(array, appID, file);
        }
        return lists;
    }

    /**
     * 描述：遍历根目录并上传找到的文件
     *
     * @return boolean 连续上传成功超过重试次数时返回true
     */
    public boolean findFile() {
        return traverseAndGroupAndUpload(null, root);
    }

    /**
     * Names containing deviceinfo or monitor, in any case, take those types. Otherwise the
     * SERVICEID segment under fileNamePattern is mapped through TestTypeManager. Names whose
     * segment count differs from the pattern's stay "others".
     */
    public String anlyseDataFileName(String dataFileName) {
        String testType = "others";
        //源数据文件
        if (dataFileName.toLowerCase().contains("deviceinfo")) {
            testType = "deviceinfo";
        } else if (dataFileName.toLowerCase().contains("monitor")) {
            testType = "monitor";
        } else {
            Map map = FileAttrsSplit.fileNameSpilt(FileAttrsSplit.fileNamePattern, dataFileName, FileAttrsSplit.regexName);
            if (map != null) {
                testType = TestTypeManager.convertTestID2Type((String) map.get("SERVICEID"));
            }
        }
        return testType;
    }

    /**
     * 描述：outer 根据appId分组集合 return 有可能修改后的outer
     *
     * @return ArrayList
     */
    private ArrayList groupFileByAppId(ArrayList<ReportMode> outer, String appID, File file) {
        // Adds the file to every existing entry whose id equals appID or its MD5, so either form
        // matches; a new entry is appended only when none matched, and an exception from the MD5
        // call just skips that entry.
        boolean whetherHas = false;
        for (ReportMode iterator : outer) {
            if (iterator != null && !TextUtils.isEmpty(iterator.getAppID())) {
                try {
                    if (iterator.getAppID().equals(appID) || iterator.getAppID().equals(MD5Builder.getMD5(appID))) {
                        whetherHas = true;
                        ArrayList<String> names = iterator.getFileNames();
                        names.add(file.getName());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        if (!whetherHas) {
            ArrayList<String> names = new ArrayList<String>();
            names.add(file.getName());
            ReportMode map = new ReportMode();
            map.setAppID(appID);
            map.setFileNames(names);
            outer.add(map);
        }
        return outer;
    }

}
