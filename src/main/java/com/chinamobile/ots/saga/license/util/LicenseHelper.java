/*
 * Decodes a license file with a public key and checks it against this device, exposing the
 * licensed capability codes. Every check calls getLiscenseObject, which decodes the file at
 * licPath afresh through License3j, caches the JSON in licenseJson and maps it to a LiscenseObject
 * whose missing fields become empty strings. Both paths must be supplied through init or the
 * setters before any check runs. The helper is a lazily created singleton that close discards, and
 * getCapacitiesFromLicense returns the default list unless the IMEI and expiry checks both pass.
 */
package com.chinamobile.ots.saga.license.util;

import android.util.Log;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.license.LicenseMetaData;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/** 
 * 读取许可文件数据 
 */
public class LicenseHelper
{
    public static final int FIRENDLY_USER = 0;

    public static final int PROFESSIONAL_USER = 1;

    /**
     * Created lazily by getInstance and reset to null by close.
     */
    private static LicenseHelper instance = null;

    /** 解密使用 */
    private License3j licenseDecoder = null;

    /** json 结构有解密后获得 */
    private JSONObject licenseJson = null;

    /** 公钥地址 */
    private String publicPath = null;

    /** license地址 */
    private String licPath = null;

    /**
     * 构造函数
     */
    private LicenseHelper()
    {
        // One decoder per helper, used by readLicenseJson together with publicPath and licPath.
        licenseDecoder = new License3j();
    }

    /**
     * 获取实例
     */
    public static synchronized LicenseHelper getInstance()
    {
        // The method is synchronized, so concurrent first calls still build only one helper.
        if (instance == null)
        {
            instance = new LicenseHelper();
        }
        return instance;
    }

    /**
     * Only stores the paths; nothing is read or decoded until a check runs.
     */
    public void init(String licPath, String publicPath)
    {
        this.licPath = licPath;
        this.publicPath = publicPath;
    }

    public void close()
    {
        // The next getInstance builds a fresh helper whose paths stay null until init is called
        // again, while callers still holding this object keep its paths.
        instance = null;
        licenseJson = null;
    }

    /**
     * 得到模块的license字符串
     * 
     * @return 模块操作列表
     */
    public String[] getCapacitiesFromLicense()
    {
        // The file is decoded here and again inside each check, so one call decodes it up to three
        // times; this first result supplies the capability string.
        LiscenseObject liscenseObject = getLiscenseObject();

        // license和IMEI要匹配
        if (!(checkLicenseIMEIValid() && checkLicenseDateValid()))
        {
            // Capability format is not checked here; splitCapacities applies its own length guard.
            return LicenseMetaData.DEFAULT_CAPACITIES;
        }
        else
        {
            return splitCapacities(liscenseObject.capability);
        }
    }

    /** 
     * 是否存在license文件 
     */
    public boolean isLicenseFileExist()
    {
        // An unset or empty path counts as absent without touching the file system.
        if (licPath == null || licPath.equals(""))
        {
            return false;
        }

        File licFile = new File(licPath);
        return licFile.exists();
    }

    /**
     * 删除license文件，如果存在
     */
    public void deleteLicenseFile()
    {
        // Whenever the path is non-empty, the cached JSON is cleared whether or not a file was
        // actually deleted.
        if (licPath != null && licPath.equals("") == false)
        {
            File licFile = new File(licPath);
            if (licFile.exists() && licFile.isFile())
            {
                licFile.delete();
                clearLicenseJsonStr();
            }
            clearLicenseJsonStr();
        }
    }

    /** 
     * 检测license的合法性，文件，能力，日期，IMEI均验证通过 
     * @return License合法返回true,不合法返回false
     */
    public boolean isLicenseValid()
    {
        // The chain stops at the first false, so a missing file returns false without any
        // decoding.
        return isLicenseFileExist() && checkLicenseCapacitiesValid() && checkLicenseDateValid() && checkLicenseIMEIValid();
    }

    /** 
     * 检测license是否过期
     * @return 过期返回false,未过期返回true
     */
    public boolean checkLicenseDateValid()
    {
        LiscenseObject liscenseObject = getLiscenseObject();
        // The pattern matches the minute-precision expiretime format and is interpreted in the
        // device's default time zone.
        SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date = new Date();
        Date expiredDate = null;
        try
        {
            expiredDate = df.parse(liscenseObject.expiretime);
        }
        catch (Exception e)
        {
            // An unparsable or empty expiretime falls back to the current time instead of
            // throwing.
            expiredDate = new Date();
        }
        // before is strict, so a license is already invalid at its exact expiry instant.
        return date.before(expiredDate);
    }

    /** 
     * 检测license的IMEI是否与本机IMEI一致
     * @return IMEI匹配返回true,不匹配返回false
     */
    public boolean checkLicenseIMEIValid()
    {
        LiscenseObject liscenseObject = getLiscenseObject();

        String imei = EnvironmentInfo.getInstance().getDeviceInfo().getImei();
        // The license IMEI is never null because parseLicense defaults every field to an empty
        // string, so this equals cannot throw.
        if (liscenseObject.imei.equals(imei))
        {
            return true;
        }
        return false;
    }

    /** 
     * 检测license的能力字符串长度是否为18
     * @return 合法返回true,不合法返回false
     */
    public boolean checkLicenseCapacitiesValid()
    {
        LiscenseObject liscenseObject = getLiscenseObject();

        // Only the length is checked, not the content; 18 characters is exactly what
        // splitCapacities cuts into nine pairs.
        if (liscenseObject.capability.length() == 18)
        {
            return true;
        }
        return false;
    }

    /**
     * 解密并解析license文件
     */
    public LiscenseObject getLiscenseObject()
    {
        // The cached licenseJson is overwritten on every call; no earlier decode is reused.
        licenseJson = readLicenseJson(licPath);
        return parseLicense(licenseJson);
    }

    /** 
     * 清除全局license内容
     */
    public void clearLicenseJsonStr()
    {
        licenseJson = null;
    }

    /**
     * 得到公钥地址
     * @return public path
     */
    public String getPublicpath()
    {
        return publicPath;
    }

    public void setPublicpath(String publicpath)
    {
        this.publicPath = publicpath;
    }

    /**
     * 得到license地址
     */
    public String getLicpath()
    {
        return licPath;
    }

    public void setLicpath(String licpath)
    {
        this.licPath = licpath;
    }

    /**
     * 获取the json of license store in file(*.lic)
     * 
     * @param licPath 文件路径
     * @return the json of file license
     */
    private JSONObject readLicenseJson(String licPath)
    {
        JSONObject licenseJson = null;
        try
        {
            // Any exception from decoding is swallowed and null is returned, which parseLicense
            // turns into an all-empty object.
            licenseJson = licenseDecoder.decode(publicPath, licPath);
        }
        catch (Exception e)
        {
        }
        return licenseJson;
    }

    /**
     * Parse the json of the license
     * 
     * @param licenseJson the json of the license
     * @return the object of the json string of the license 
     */
    private LiscenseObject parseLicense(JSONObject licenseJson)
    {
        String licenseid = "";
        String toolsversion = "";
        String capability = "";
        String distributetime = "";
        String expiretime = "";
        String imei = "";
        String imsi = "";
        String phoneno = "";

        // Each field has its own try, so one missing key empties only that field, and a null
        // licenseJson makes every getString throw, leaving all fields empty instead of aborting.
        try
        {
            licenseid = licenseJson.getString("licenseid");
        }
        catch (Exception e)
        {
        }

        try
        {
            toolsversion = licenseJson.getString("toolsversion");
        }
        catch (Exception e)
        {
        }

        try
        {
            capability = licenseJson.getString("capability");
        }
        catch (Exception e)
        {
        }

        try
        {
            distributetime = licenseJson.getString("distributetime");
        }
        catch (Exception e)
        {
        }

        try
        {
            expiretime = licenseJson.getString("expiretime");
        }
        catch (Exception e)
        {
        }

        try
        {
            imei = licenseJson.getString("imei");
        }
        catch (Exception e)
        {
        }

        try
        {
            imsi = licenseJson.getString("imsi");
        }
        catch (Exception e)
        {
        }

        try
        {
            phoneno = licenseJson.getString("phoneno");
        }
        catch (Exception e)
        {
        }

        // Every field of the result is non-null.
        LiscenseObject liscenseObject = new LiscenseObject();
        liscenseObject.licenseid = licenseid;
        liscenseObject.toolsversion = toolsversion;
        liscenseObject.capability = capability;
        liscenseObject.distributetime = distributetime;
        liscenseObject.expiretime = expiretime;
        liscenseObject.imei = imei;
        liscenseObject.imsi = imsi;
        liscenseObject.phoneno = phoneno;

        return liscenseObject;
    }

    /**
     * 分隔模块对应字符串为数组
     * 
     * @param capablity 模块对应字符串
     * @return 该字符串分隔后对应的数组
     */
    private String[] splitCapacities(String capablity)
    {
        Log.e("", "-----capability-------" + capablity);
        // A wrong length returns the default list before the array is allocated.
        if (capablity.length() != 18)
        {
            return LicenseMetaData.DEFAULT_CAPACITIES;
        }
        String[] caps = new String[9];
        if (capablity != null && capablity.equals("") == false && capablity.length() == 18)
        {
            for (int i = 0; i < 9; i++)
            {
                // i << 1 and (i + 1) << 1 are 2i and 2i + 2, so "010203040506070809" yields "01",
                // "02", up to "09" in caps[0] through caps[8].
                caps[i] = capablity.substring(i << 1, (i + 1) << 1);
            }
        }

        return caps;
    }

    /**
     * 表示license中解析出的内容
     */
    public class LiscenseObject
    {
        public String licenseid;

        public String toolsversion;

        public String capability;

        public String distributetime;

        //#yyyy-MM-dd HH:mm，精确到分钟
        public String expiretime;

        public String imei;

        public String imsi;

        public String phoneno;

        @Override
        public String toString()
        {
            // Lists every field, including imei, imsi and phoneno, in one line.
            return "licenseid: " + licenseid + ", toolsversion: " + toolsversion + ", capability: " + capability
                    + ", distributetime: " + distributetime + ", expiretime: " + expiretime + ", imei: " + imei
                    + ", imsi: " + imsi + " , phoneno: " + phoneno;
        }
    }
}
