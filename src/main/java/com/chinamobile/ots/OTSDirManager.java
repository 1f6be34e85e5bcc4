/*
 * Keeps the app's directory layout as a tree of path strings built from OTS_ROOT_DIR and
 * OTS_VERSION_CODE, and creates part of that tree on storage. The paths are mutable statics:
 * refreshDirPaths rebuilds every derived path from the current root and version, and checkAllDir
 * runs that rebuild and then creates a fixed list of folders. The static block calls checkAllDir
 * when the class loads. Paths begin with a separator and carry no storage prefix; getFullPath adds
 * the external-storage path in front.
 */
package com.chinamobile.ots;

import android.os.Environment;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;

public class OTSDirManager {
    
    /**
     * Read once, when the class loads, from the Android Environment API; later changes to external
     * storage are not picked up.
     */
    public static final String SD_PATH = Environment.getExternalStorageDirectory().getAbsolutePath();
    
    /**
     * Used below only for OTS_OLD_REPORT_DB_FILE, which is final and is not rebuilt by
     * refreshDirPaths.
     */
    public static final String OTS_OLD_DIR = "/ots";
    
    /**
     * Not final: changing it and then calling checkAllDir moves every versioned path, e.g. "3.0.0"
     * gives a version directory of "/cmri.ots/3.0.0".
     */
    public static String OTS_VERSION_CODE = "2.2.0"; 
    public final static String LOGVERSION = "_1";
    
    /**
     * Not final, and refreshDirPaths only reads it, so a new root takes effect on the next
     * checkAllDir call.
     */
    public static String OTS_ROOT_DIR = "/cmri.ots";
    /**
     * These initial values match what refreshDirPaths computes. Any new path field must be added
     * both here and there, or it keeps the old root and version after a change.
     */
    public static String OTS_VERSION_DIR = OTS_ROOT_DIR + File.separator + OTS_VERSION_CODE;
    public static String OTS_AD_DIR = OTS_VERSION_DIR + File.separator + "ad";
    public static String OTS_DB_DIR = OTS_VERSION_DIR + File.separator + "db";
    public static String OTS_LOG_DIR = OTS_VERSION_DIR + File.separator + "log";
    public static String OTS_TEMP_DIR = OTS_VERSION_DIR + File.separator + "temp";
    public static String OTS_TASK_DIR = OTS_VERSION_DIR + File.separator + "task";
    public static String OTS_SYNCCASE_DIR = OTS_VERSION_DIR + File.separator + "synccase";
    /**
     * Mixes "/" literals with File.separator; on Android the separator is "/", so both styles give
     * the same string.
     */
    public static String OTS_PLAN_DIR = OTS_VERSION_DIR + "/plan";
    public static String OTS_DATA_DIR = OTS_VERSION_DIR + "/data";
    public static String OTS_REPORT_DIR = OTS_VERSION_DIR + "/detail_report";
    public static String OTS_UPLOAD_DIR = OTS_VERSION_DIR + File.separator + "upload";
    public static String OTS_UPLOADWAV_DIR = OTS_VERSION_DIR + File.separator + "uploadReceivewav";
    public static String OTS_DOWNLOAD_DIR = OTS_VERSION_DIR + File.separator + "download";
    public static String OTS_RECOMMENDED_DIR = OTS_VERSION_DIR + "/recommended";
    public static String OTS_RECOMMENDED_CASE_DIR_ZH=OTS_RECOMMENDED_DIR + "/recommendedcases";
    public static String OTS_RECOMMENDED_CASE_DIR_EN=OTS_RECOMMENDED_DIR + "/recommendedcases_en";
    
    /**
     * The report folders hang off OTS_REPORT_DIR, e.g.
     * "/cmri.ots/2.2.0/detail_report/TestCase_Report" for the default root and version.
     */
    public static String OTS_CASE_REPORT = OTS_REPORT_DIR + "/TestCase_Report";
    public static String OTS_PLAN_REPORT = OTS_REPORT_DIR + "/RemoteTest_Report";
    public static String OTS_REPORT_MANUAL = OTS_REPORT_DIR + "/FreeTest_Report";
    public static String OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/SystemMonitorTask_Report";
    
    public static String OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/ThirdPart_Report";
    public static String OTS_TEMP_REPORT = OTS_REPORT_DIR + "/Temp_Report";
    
    

    public static String OTS_PLAN_EXECUTE_DIR = OTS_PLAN_DIR + "/executedir";
    /**
     * Fixed to the "2.0.0" folder under OTS_OLD_DIR, so it stays the same whatever
     * OTS_VERSION_CODE holds.
     */
    public static final String OTS_OLD_REPORT_DB_FILE = OTS_OLD_DIR + File.separator + "2.0.0" + "/detail_report/report_db";

    public static String OTS_CASE_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/case_temp";

    public static String OTS_PLAN_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/plan_temp";
    
    public static String OTS_MONITOR_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/monitor_temp";

    public static String OTS_CAPACITY_DIR = OTS_DATA_DIR + "/capacities";
    
    public static String OTS_STORE_RESOURCE_DIR=OTS_DATA_DIR+"/storeResource";
    
    public static String OTS_SYNCCASE_QUICKTEST_DIR = OTS_SYNCCASE_DIR + File.separator + "quicktest";

    public static String OTS_CASE_BROWSE = OTS_REPORT_MANUAL + "/" + "browse";
    
    /**
     * With the defaults this is "/cmri.ots/2.2.0/detail_report/TestCase_Report/00000000/video".
     */
    public static String OTS_VIDEO_REPORT = OTS_CASE_REPORT + "/" + "00000000" + "/" + "video";
    
    public static String OTS_FETION_REPORT_MANUAL = OTS_REPORT_MANUAL + "/fetion";
    
    public static String OTS_ANSWER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/answer";
    
    public static String OTS_OTHER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/other";
    
    public static String OTS_MANUAL_REPORT_ZIP_DIR = OTS_VERSION_DIR +  File.separator + "manualExecDir" + File.separator + "zip";
    
    public static String OTS_PCAP_DIR = OTS_LOG_DIR + File.separator + "pcap";

    /**
     * The literal already starts with "/", so the result has a doubled separator:
     * "/cmri.ots/2.2.0//SiteMap".
     */
    public static String OTS_SITEMAP_FOLDER = OTS_VERSION_DIR + File.separator + "/SiteMap";
    
    public static String OTS_SITEMAP_DB_FOLDER = OTS_SITEMAP_FOLDER + File.separator + "dataBase";
    
    /**
     * Same doubled separator as the SiteMap path: "/cmri.ots/2.2.0/plan//casefile". Every
     * OTS_CASE_FILE_* path below inherits it.
     */
    public static String OTS_CASE_FILE_DIR = OTS_PLAN_DIR + File.separator + "/casefile";

    public static String OTS_CASE_FILE_SPEEDTEST = OTS_CASE_FILE_DIR + File.separator + "speedtest";

    public static String OTS_CASE_FILE_BROWSE = OTS_CASE_FILE_DIR + File.separator + "browse";

    public static String OTS_CASE_FILE_VIDEO = OTS_CASE_FILE_DIR + File.separator + "video";

    public static String OTS_CASE_FILE_HTTP= OTS_CASE_FILE_DIR + File.separator + "http";

    public static String OTS_CASE_FILE_FTP_DOWNLOAD= OTS_CASE_FILE_DIR + File.separator + "ftpdownload";
    
    public static String OTS_CASE_FILE_FTP_UPLOAD= OTS_CASE_FILE_DIR + File.separator + "ftpupload";

    public static String OTS_CASE_FILE_TCP= OTS_CASE_FILE_DIR + File.separator + "tcp";

    public static String OTS_CASE_FILE_UDP= OTS_CASE_FILE_DIR + File.separator + "udp";

    public static String OTS_CASE_FILE_MONITOR= OTS_CASE_FILE_DIR + File.separator + "monitor";

    public static String OTS_CASE_FILE_DNS= OTS_CASE_FILE_DIR + File.separator + "dns";

    public static String OTS_CASE_FILE_TRACEROUTE= OTS_CASE_FILE_DIR + File.separator + "traceroute";

    public static String OTS_CASE_FILE_PING= OTS_CASE_FILE_DIR + File.separator + "ping";

    public static String OTS_CASE_FILE_NETWORKLINGERING= OTS_CASE_FILE_DIR + File.separator + "reside";

    public static String OTS_CASE_FILE_EMAIL= OTS_CASE_FILE_DIR + File.separator + "email";

    public static String OTS_CASE_FILE_DIAL= OTS_CASE_FILE_DIR + File.separator + "dial";

    public static String OTS_CASE_FILE_ANSWER= OTS_CASE_FILE_DIR + File.separator + "answer";

    public static String OTS_CASE_FILE_DIAL_MOS= OTS_CASE_FILE_DIR + File.separator + "dialmos";

    public static String OTS_CASE_FILE_ANSWER_MOS= OTS_CASE_FILE_DIR + File.separator + "answermos";

    public static String OTS_CASE_FILE_SMS= OTS_CASE_FILE_DIR + File.separator + "sms";

    public static String OTS_CASE_FILE_MMS= OTS_CASE_FILE_DIR + File.separator + "mms";

    public static String OTS_CASE_FILE_PCAP= OTS_CASE_FILE_DIR + File.separator + "pcap";

    public static String OTS_CASE_FILE_DIAL_NEW= OTS_CASE_FILE_DIR + File.separator + "newdial";

    public static String OTS_CASE_FILE_ANSWER_NEW= OTS_CASE_FILE_DIR + File.separator + "newanswer";

    public static String OTS_CASE_FILE_SMS_QUERY= OTS_CASE_FILE_DIR + File.separator + "smsquery";
    
    public static String OTS_CASE_FILE_SMS_RECEIVE= OTS_CASE_FILE_DIR + File.separator + "smsreceive";
    
    public static String OTS_CASE_FILE_APP_LIST= OTS_CASE_FILE_DIR + File.separator + "applist";
    
    public static String OTS_CASE_FILE_BUILDIN = OTS_CASE_FILE_DIR + "/" + "buildin";
    
    public static String OTS_MONITOR_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "monitor";

    public static String OTS_SPEEDTEST_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "speedtest";

    public static String OTS_DNS_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "dns";

    public static String OTS_NETWORKLINGERING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "reside";

    public static String OTS_NETWORKDATE_REPORT_MANUAL = "";

    public static String OTS_PING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "ping";

    /**
     * A file name rather than a directory; refreshDirPaths sets it back to this same literal.
     */
    public static String UPLOAD_STATE_FILENAME = "Upload_State.txt";

    /**
     * Built on the zip directory, so the default value is "/cmri.ots/2.2.0/manualExecDir/zip/zip".
     */
    public static String OTS_MANUAL_REPORT_ZIP = OTS_MANUAL_REPORT_ZIP_DIR + "/zip";

    /**
     * Same string as OTS_TEMP_DIR on Android, and both are rebuilt together.
     */
    public static String OTS_TEMP = OTS_VERSION_DIR + "/temp";

    static {
        // Static initializers run in textual order, so this runs after every field above has its
        // initial value. The directories are therefore attempted on the class's first use.
        checkAllDir();
    }

    /**
     * The root is first created by checkAllDir and then created again here. Only the root's result
     * from FileUtils.createDirIfNotExists is returned; results for the other folders are dropped.
     */
    public static boolean initOTSRootDir() {
        OTSDirManager.checkAllDir();
        return FileUtils.createDirIfNotExists(OTS_ROOT_DIR);
    }

    /**
     * Creates only the listed folders. OTS_AD_DIR, OTS_DB_DIR, OTS_SITEMAP_FOLDER,
     * OTS_RECOMMENDED_DIR and every OTS_CASE_FILE_* path are not in the list, so code that uses
     * them must create them itself.
     */
    public static void checkAllDir() {
        // Must come before checkDir so that folders are created under the current OTS_ROOT_DIR and
        // OTS_VERSION_CODE rather than the values from the last rebuild.
        refreshDirPaths();
        checkDir(
                OTS_ROOT_DIR,
                OTS_VERSION_DIR,
                OTS_LOG_DIR,
                OTS_TEMP_DIR,
                OTS_TASK_DIR,
                OTS_SYNCCASE_DIR,
                OTS_PLAN_DIR,
                OTS_DATA_DIR,
                OTS_REPORT_DIR,
                OTS_UPLOAD_DIR,
                OTS_CASE_REPORT,
                OTS_PLAN_REPORT,
                OTS_PLAN_EXECUTE_DIR,
                OTS_CASE_EXECUTE_DIR_LOCAL,
                OTS_PLAN_EXECUTE_DIR_LOCAL,
                OTS_MONITOR_EXECUTE_DIR_LOCAL,
                OTS_REPORT_MANUAL,
                OTS_VIDEO_REPORT,
                OTS_CASE_BROWSE,
                OTS_MONITOR_REPORT,
                OTS_PCAP_DIR,
                OTS_CAPACITY_DIR,
                OTS_DOWNLOAD_DIR,
                OTS_SYNCCASE_QUICKTEST_DIR,
                OTS_THIRDPART_REPORT,
                OTS_TEMP
        );
    }

    /**
     * Tries every entry in order and ignores each result, so one failed folder does not stop the
     * rest. An empty argument list does nothing.
     */
    public static void checkDir(String... dirs) {
        for (String s : dirs) {
            FileUtils.createDirIfNotExists(s);
        }
    }


    /**
     * 带SD卡地址的完整目录
     * @param path
     */
    public static String getFullPath(String path) {
        // A relative input such as "cmri.ots" first becomes "/cmri.ots" and then SD_PATH +
        // "/cmri.ots". A null path throws NullPointerException here.
        if (!path.startsWith(File.separator)) {
            path = File.separator + path;
        }
        // Runs after the separator is added, so an input that already starts with SD_PATH is
        // returned unchanged instead of being prefixed twice.
        if (!path.startsWith(SD_PATH)) {
            path = SD_PATH + path;
        }
        return path;
    }

    /**
     * 刷新所有文件夹路径
     */
    private static void refreshDirPaths() {


        /******** 文件夹根目录 ********/
        OTS_VERSION_DIR = OTS_ROOT_DIR + File.separator + OTS_VERSION_CODE;

        // Order matters throughout this method: each path reads fields assigned above it, starting
        // from OTS_VERSION_DIR. Moving a line above its parent would build it from the previous
        // root or version.
        OTS_AD_DIR = OTS_VERSION_DIR + File.separator + "ad";
        OTS_DB_DIR = OTS_VERSION_DIR + File.separator + "db";
        OTS_LOG_DIR = OTS_VERSION_DIR + File.separator + "log";
        OTS_TEMP_DIR = OTS_VERSION_DIR + File.separator + "temp";
        OTS_TASK_DIR = OTS_VERSION_DIR + File.separator + "task";
        OTS_SYNCCASE_DIR = OTS_VERSION_DIR + File.separator + "synccase";
        OTS_PLAN_DIR = OTS_VERSION_DIR + "/plan";
        OTS_DATA_DIR = OTS_VERSION_DIR + "/data";
        OTS_REPORT_DIR = OTS_VERSION_DIR + "/detail_report";
        OTS_UPLOAD_DIR = OTS_VERSION_DIR + File.separator + "upload";
        OTS_UPLOADWAV_DIR = OTS_VERSION_DIR + File.separator + "uploadReceivewav";
        OTS_DOWNLOAD_DIR = OTS_VERSION_DIR + File.separator + "download";
        OTS_RECOMMENDED_DIR = OTS_VERSION_DIR + "/recommended" ;
        OTS_RECOMMENDED_CASE_DIR_ZH=OTS_RECOMMENDED_DIR + "/recommendedcases";
        OTS_RECOMMENDED_CASE_DIR_EN=OTS_RECOMMENDED_DIR + "/recommendedcases_en";

        // Depends on OTS_REPORT_DIR being rebuilt just above. The manual, case and video report
        // paths below in turn depend on these.
        OTS_CASE_REPORT = OTS_REPORT_DIR + "/TestCase_Report";
        OTS_PLAN_REPORT = OTS_REPORT_DIR + "/RemoteTest_Report";
        OTS_REPORT_MANUAL = OTS_REPORT_DIR + "/FreeTest_Report";
        OTS_MONITOR_REPORT = OTS_REPORT_DIR + "/SystemMonitorTask_Report";
        OTS_THIRDPART_REPORT = OTS_REPORT_DIR + "/ThirdPart_Report";
        OTS_TEMP_REPORT = OTS_REPORT_DIR + "/Temp_Report";


        // Needs OTS_PLAN_DIR from above. The three execute temp folders below build on this value.
        OTS_PLAN_EXECUTE_DIR = OTS_PLAN_DIR + "/executedir";

        OTS_CASE_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/case_temp";

        OTS_PLAN_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/plan_temp";

        OTS_MONITOR_EXECUTE_DIR_LOCAL = OTS_PLAN_EXECUTE_DIR + "/monitor_temp";

        OTS_CAPACITY_DIR = OTS_DATA_DIR + "/capacities";
        OTS_STORE_RESOURCE_DIR=OTS_DATA_DIR+"/storeResource";

        OTS_SYNCCASE_QUICKTEST_DIR = OTS_SYNCCASE_DIR + File.separator + "quicktest";

        // Reads OTS_REPORT_MANUAL, which is rebuilt a few lines earlier.
        OTS_CASE_BROWSE = OTS_REPORT_MANUAL + "/" + "browse";

        // After setting OTS_VERSION_CODE to "3.0.0", this becomes
        // "/cmri.ots/3.0.0/detail_report/TestCase_Report/00000000/video".
        OTS_VIDEO_REPORT = OTS_CASE_REPORT + "/" + "00000000" + "/" + "video";

        OTS_FETION_REPORT_MANUAL = OTS_REPORT_MANUAL + "/fetion";

        OTS_ANSWER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/answer";

        OTS_OTHER_REPORT_MANUAL = OTS_REPORT_MANUAL + "/other";

        OTS_MANUAL_REPORT_ZIP_DIR = OTS_VERSION_DIR + File.separator + "manualExecDir" + File.separator + "zip";

        // The pcap folder sits under the log folder, so it moves with OTS_LOG_DIR.
        OTS_PCAP_DIR = OTS_LOG_DIR + File.separator + "pcap";

        OTS_SITEMAP_FOLDER = OTS_VERSION_DIR + File.separator + "/SiteMap";

        OTS_SITEMAP_DB_FOLDER = OTS_SITEMAP_FOLDER + File.separator + "dataBase";


        // Rebuilt before every OTS_CASE_FILE_* line, including OTS_CASE_FILE_BUILDIN further down,
        // which relies on this order.
        OTS_CASE_FILE_DIR = OTS_PLAN_DIR + File.separator + "/casefile";

        OTS_CASE_FILE_SPEEDTEST = OTS_CASE_FILE_DIR + File.separator + "speedtest";

        OTS_CASE_FILE_BROWSE = OTS_CASE_FILE_DIR + File.separator + "browse";

        OTS_CASE_FILE_VIDEO = OTS_CASE_FILE_DIR + File.separator + "video";

        OTS_CASE_FILE_HTTP= OTS_CASE_FILE_DIR + File.separator + "http";

        OTS_CASE_FILE_FTP_DOWNLOAD= OTS_CASE_FILE_DIR + File.separator + "ftpdownload";

        OTS_CASE_FILE_FTP_UPLOAD= OTS_CASE_FILE_DIR + File.separator + "ftpupload";

        OTS_CASE_FILE_TCP= OTS_CASE_FILE_DIR + File.separator + "tcp";

        OTS_CASE_FILE_UDP= OTS_CASE_FILE_DIR + File.separator + "udp";

        OTS_CASE_FILE_MONITOR= OTS_CASE_FILE_DIR + File.separator + "monitor";

        OTS_CASE_FILE_DNS= OTS_CASE_FILE_DIR + File.separator + "dns";

        OTS_CASE_FILE_TRACEROUTE= OTS_CASE_FILE_DIR + File.separator + "traceroute";

        OTS_CASE_FILE_PING= OTS_CASE_FILE_DIR + File.separator + "ping";

        OTS_CASE_FILE_NETWORKLINGERING= OTS_CASE_FILE_DIR + File.separator + "reside";

        OTS_CASE_FILE_EMAIL= OTS_CASE_FILE_DIR + File.separator + "email";

        OTS_CASE_FILE_DIAL= OTS_CASE_FILE_DIR + File.separator + "dial";

        OTS_CASE_FILE_ANSWER= OTS_CASE_FILE_DIR + File.separator + "answer";

        OTS_CASE_FILE_DIAL_MOS= OTS_CASE_FILE_DIR + File.separator + "dialmos";

        OTS_CASE_FILE_ANSWER_MOS= OTS_CASE_FILE_DIR + File.separator + "answermos";

        OTS_CASE_FILE_SMS= OTS_CASE_FILE_DIR + File.separator + "sms";

        OTS_CASE_FILE_MMS= OTS_CASE_FILE_DIR + File.separator + "mms";

        OTS_CASE_FILE_PCAP= OTS_CASE_FILE_DIR + File.separator + "pcap";

        OTS_CASE_FILE_DIAL_NEW= OTS_CASE_FILE_DIR + File.separator + "newdial";

        OTS_CASE_FILE_ANSWER_NEW= OTS_CASE_FILE_DIR + File.separator + "newanswer";

        OTS_CASE_FILE_SMS_QUERY= OTS_CASE_FILE_DIR + File.separator + "smsquery";

        OTS_CASE_FILE_SMS_RECEIVE= OTS_CASE_FILE_DIR + File.separator + "smsreceive";

        OTS_CASE_FILE_APP_LIST= OTS_CASE_FILE_DIR + File.separator + "applist";
        
        OTS_MONITOR_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "monitor";

        OTS_SPEEDTEST_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "speedtest";

        OTS_NETWORKLINGERING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "reside";

        // Not derived from any path; the same constant is reassigned on each rebuild.
        UPLOAD_STATE_FILENAME = "Upload_State.txt";

        // Matches OTS_TEMP_DIR. Both must change together if the temp folder moves.
        OTS_TEMP = OTS_VERSION_DIR + "/temp";

        // Placed late in the method but safe, because OTS_CASE_FILE_DIR was already rebuilt above.
        OTS_CASE_FILE_BUILDIN = OTS_CASE_FILE_DIR + "/" + "buildin";


        // Like the other manual report folders, this depends on OTS_REPORT_MANUAL being current.
        OTS_DNS_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "dns";

        OTS_NETWORKDATE_REPORT_MANUAL = "";

        OTS_PING_REPORT_MANUAL = OTS_REPORT_MANUAL + "/" + "ping";

        // Must follow the rebuild of OTS_MANUAL_REPORT_ZIP_DIR, or it keeps the previous version
        // in its path.
        OTS_MANUAL_REPORT_ZIP = OTS_MANUAL_REPORT_ZIP_DIR + "/zip";
    }
    

}
