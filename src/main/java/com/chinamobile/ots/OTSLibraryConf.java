/*
 * Holds library-wide switches as mutable static fields and stores four of them,
 * isDeleteSrcReportFile, isHeartbeat, CTPType and isDebug, in config.txt under the OTS version
 * directory. When the file is missing, readConfigFile first writes the current values out through
 * saveConfigFile. It then reads the file back and overwrites those four fields from what it
 * contains. The other switches keep their initial values unless other code assigns them.
 */
package com.chinamobile.ots;

import com.chinamobile.ots.util.common.FileUtils;

import java.io.File;
import java.util.ArrayList;

public class OTSLibraryConf
{
	
	public static boolean isReadConfigFile = false;
	
	public static boolean isMosSDK = false;

    /**
     * Stored in config.txt under the key CTPServerType, not CTPType.
     */
    public static int CTPType = 3;
    
    public static boolean isDebug = false;
    
    public static boolean isTrace = false;
    
    public static boolean isDeleteSrcReportFile = true;
    
    public static boolean isHeartbeat = false;
    
    public static boolean isRecordDB = false;
    
    public static boolean isCheckLicense = false;
    
    public static boolean isUploadReport = true;
    
    public static boolean isUploadReportAnyNetwork = false;
    
    public static boolean isMonitorDuringTest = false;
    
    public static boolean isDeviceInfoWhenTesting = true;
    
    public static boolean isEventloggerWhenTesting = true;
    
    /**
     * These are non-static inner classes, but their fields are compile-time constants, so they can
     * be read through the class name without an outer instance.
     */
    public class APPConfig
    {
        public static final String XIAOXUNTONG_PROJECT_CODE = "";
        
        public static final String DATIBA_PROJECT_CODE = "";
        
        public static final String LTEONLINE_PROJECT_CODE = "";
    }
    
    public class APPIDList
    {
        public static final String XIAOXUNTONG_APPID = "net.zdsoft.szxy.android";
        
        public static final String DATIBA_APPID = "com.example.datiba.servey";
        
        public static final String LTEONLINE_APPID = "zz.dela.cmcc.traffic";
    }
    
    /**
     * 自动保存配置文件
     */
    public static void saveConfigFile()
    {
        // Each entry becomes "name=value", e.g. "CTPServerType=3", and entries are joined by a
        // semicolon plus CRLF, which readConfigFile splits apart again.
        String configDir = OTSDirManager.getFullPath(OTSDirManager.OTS_VERSION_DIR);
        String configFilePath = "config.txt";
        ArrayList<String> arrayList = new ArrayList<>();
        
        arrayList.add("isDeleteSrcReportFile=" + isDeleteSrcReportFile);
        arrayList.add("isHeartbeat=" + isHeartbeat);
        arrayList.add("CTPServerType=" + CTPType);
        arrayList.add("isDebug=" + isDebug);
        FileUtils.WriteFile(configDir, configFilePath, arrayList, ";\r\n", false);
    }
    
    /**
     * 读取配置文件
     */
    public static void readConfigFile()
    {
        String configDir = OTSDirManager.getFullPath(OTSDirManager.OTS_VERSION_DIR);
        String configFilePath = configDir + File.separator + "config.txt";
        // A missing file is first created from the current in-memory values, so the first read
        // just reproduces the defaults.
        if (!(new File(configFilePath).exists()))
        {
            saveConfigFile();
        }
        String result = FileUtils.ReadFile(configFilePath, "");
        // Splitting on ';' leaves the CRLF at the start of the items that follow, and trim()
        // removes it before the key is compared; an empty trailing item matches no key.
        String[] configItems = result.split(";");
        for (String item : configItems)
        {
            // Each item is parsed on its own: a bad number such as "CTPServerType=x", or an item
            // with no '=', throws inside the try and is swallowed. That field keeps its value and
            // the remaining items are still read.
            try
            {
                String[] itemName = item.trim().split("=");
                // Keys match case-insensitively and unknown keys are ignored; Boolean.parseBoolean
                // never throws, so any boolean value other than "true" (in any case) sets the flag
                // to false.
                if (itemName[0].equalsIgnoreCase("isDeleteSrcReportFile"))
                {
                    isDeleteSrcReportFile = Boolean.parseBoolean(itemName[1]);
                    continue;
                }
                if (itemName[0].equalsIgnoreCase("isHeartbeat"))
                {
                    isHeartbeat = Boolean.parseBoolean(itemName[1]);
                    continue;
                }
                if (itemName[0].equalsIgnoreCase("CTPServerType"))
                {
                    CTPType = Integer.parseInt(itemName[1]);
                    continue;
                }
                if (itemName[0].equalsIgnoreCase("isDebug"))
                {
                    isDebug = Boolean.parseBoolean(itemName[1]);
                    continue;
                }
            }
            catch (Exception e)
            {
                
            }
        }
    }
    
}
