/*
 * Holds the login details and serializes them to a JSON login body in toString.
 * GlobalConf.DebugCTPType selects the shape: 0 to 2 build the full body, 3 builds a reduced body,
 * and any other value gives an empty string. Device, SIM, cell, signal and OTS values are not
 * stored here but read from EnvironmentInfo each time the body is built. Bean fields set to null
 * are left out of the JSON, because JSONObject.put removes the key for a null value.
 */
package com.chinamobile.ots.saga.login;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 功能：封装登录用的信息，主要为了序列化CTP登陆消息体
 */
public class LoginBean implements Serializable
{
    /**
     * Written as the top-level "key" in the full body only.
     */
    private String key = null;

    /**
     * Username and password go into the nested "authentication" object of the full body.
     */
    private String username = null;

    private String password = null;

    /**
     * Sent as top-level "driver" in the full body.
     */
    private String driver = null;

    /**
     * Sent as top-level "licenseid" in the full body.
     */
    private String licenseId = null;

    /**
     * Sent as "phoneno" inside attribute.device.
     */
    private String phoneNo = null;

    /**
     * Sent as "belonglocation"; a null value leaves the key out entirely.
     */
    private String belongInfo = null;// 归属地

    /**
     * Sent as "district" in the full body.
     */
    private String districtInfo = null;// 区域信息

    /**
     * The only bean field besides appid and deviceType that the simple body also writes.
     */
    private String description = null;

    /**
     * department, subDepartment, testProject, orgCode and orgName are not written by either JSON
     * builder.
     */
    private String department = null;

    private String subDepartment = null;

    private String testProject = null;

    private String orgCode = null;

    private String orgName = null;

    /**
     * Defaults to "android" and is sent as OS.version; setting null drops that key.
     */
    private String osVersion = "android";

    /**
     * Sent as OS.buildtime.
     */
    private String osBuildtime = null;

    /**
     * Sent as OS.ostype, separate from OS.osversion, which is read from the device.
     */
    private String osType = null;

    private String osVersionNumber = null;

    /**
     * clientid, authcookie and osVersionNumber are kept only for their accessors; neither builder
     * serializes them.
     */
    private String clientid = null;

    private String authcookie = null;

    /**
     * Sent as top-level "code" in the full body.
     */
    private String code = null;

    // APPID
    private String appid = null;

    // APP版本号
    private String appversion = null;

    /**
     * These two flags are not part of either JSON body.
     */
    private boolean autoDownload = false;

    private boolean autoUpload = false;
    /**
     * Unlike the null-defaulted fields, the empty-string default means "type" is always present in
     * both bodies.
     */
    private String deviceType = "";

    /**
     * @return the deviceType
     */
    public String getDeviceType()
    {
        return deviceType;
    }

    /**
     * @param deviceType 要设置的 deviceType
     */
    public void setDeviceType(String deviceType)
    {
        this.deviceType = deviceType;
    }

    /**
     * @return the authcookie
     */
    public String getAuthcookie()
    {
        return authcookie;
    }

    /**
     * @return the belongInfo
     */
    public String getBelongInfo()
    {
        return belongInfo;
    }

    /**
     * @return the clientid
     */
    public String getClientid()
    {
        return clientid;
    }

    /**
     * @return the description
     */
    public String getDescription()
    {
        return description;
    }

    /**
     * @return the districtInfo
     */
    public String getDistrictInfo()
    {
        return districtInfo;
    }

    /**
     * @return the driver
     */
    public String getDriver()
    {
        return driver;
    }

    /**
     * @return the key
     */
    public String getKey()
    {
        return key;
    }

    /**
     * @return the licenseId
     */
    public String getLicenseId()
    {
        return licenseId;
    }

    /**
     * @return the osBuildtime
     */
    public String getOsBuildtime()
    {
        return osBuildtime;
    }

    /**
     * @return the osVersion
     */
    public String getOsVersion()
    {
        return osVersion;
    }

    /**
     * @return the password
     */
    public String getPassword()
    {
        return password;
    }

    /**
     * @return the phoneNo
     */
    public String getPhoneNo()
    {
        return phoneNo;
    }

    /**
     * @return the username
     */
    public String getUsername()
    {
        return username;
    }

    /**
     * @return the autoDownload
     */
    public boolean isAutoDownload()
    {
        return autoDownload;
    }

    /**
     * @return the autoUpload
     */
    public boolean isAutoUpload()
    {
        return autoUpload;
    }

    /**
     * @param authcookie the authcookie to set
     */
    public void setAuthcookie(String authcookie)
    {
        this.authcookie = authcookie;
    }

    /**
     * @param autoDownload the autoDownload to set
     */
    public void setAutoDownload(boolean autoDownload)
    {
        this.autoDownload = autoDownload;
    }

    /**
     * @param autoUpload the autoUpload to set
     */
    public void setAutoUpload(boolean autoUpload)
    {
        this.autoUpload = autoUpload;
    }

    /**
     * @param belongInfo the belongInfo to set
     */
    public void setBelongInfo(String belongInfo)
    {
        this.belongInfo = belongInfo;
    }

    /**
     * @param clientid the clientid to set
     */
    public void setClientid(String clientid)
    {
        this.clientid = clientid;
    }

    /**
     * @param description the description to set
     */
    public void setDescription(String description)
    {
        this.description = description;
    }

    /**
     * @param districtInfo the districtInfo to set
     */
    public void setDistrictInfo(String districtInfo)
    {
        this.districtInfo = districtInfo;
    }

    /**
     * @param driver the driver to set
     */
    public void setDriver(String driver)
    {
        this.driver = driver;
    }

    /**
     * @param key the key to set
     */
    public void setKey(String key)
    {
        this.key = key;
    }

    /**
     * @param licenseId the licenseId to set
     */
    public void setLicenseId(String licenseId)
    {
        this.licenseId = licenseId;
    }

    /**
     * @param osBuildtime the osBuildtime to set
     */
    public void setOsBuildtime(String osBuildtime)
    {
        this.osBuildtime = osBuildtime;
    }

    /**
     * @param osVersion the osVersion to set
     */
    public void setOsVersion(String osVersion)
    {
        // Overrides the "android" default sent as OS.version.
        this.osVersion = osVersion;
    }

    /**
     * @param password the password to set
     */
    public void setPassword(String password)
    {
        // Stored as given and copied unchanged into authentication.password by buildFullBody.
        this.password = password;
    }

    /**
     * @param phoneNo the phoneNo to set
     */
    public void setPhoneNo(String phoneNo)
    {
        this.phoneNo = phoneNo;
    }

    /**
     * @return the department
     */
    public String getDepartment()
    {
        return department;
    }

    /**
     * @param department the department to set
     */
    public void setDepartment(String department)
    {
        this.department = department;
    }

    /**
     * @return the subDepartment
     */
    public String getSubDepartment()
    {
        return subDepartment;
    }

    /**
     * @param subDepartment the subDepartment to set
     */
    public void setSubDepartment(String subDepartment)
    {
        this.subDepartment = subDepartment;
    }

    /**
     * @return the testProject
     */
    public String getTestProject()
    {
        return testProject;
    }

    /**
     * @param testProject the testProject to set
     */
    public void setTestProject(String testProject)
    {
        this.testProject = testProject;
    }

    /**
     * @return the orgName
     */
    public String getOrgName()
    {
        return orgName;
    }

    /**
     * @param orgName the orgName to set
     */
    public void setOrgName(String orgName)
    {
        this.orgName = orgName;
    }

    /**
     * @return the orgCode
     */
    public String getOrgCode()
    {
        return orgCode;
    }

    /**
     * @param orgCode the orgCode to set
     */
    public void setOrgCode(String orgCode)
    {
        this.orgCode = orgCode;
    }

    /**
     * @return the osType
     */
    public String getOsType()
    {
        return osType;
    }

    /**
     * @param osType the osType to set
     */
    public void setOsType(String osType)
    {
        this.osType = osType;
    }

    /**
     * @return the osVersionNumber
     */
    public String getOsVersionNumber()
    {
        return osVersionNumber;
    }

    /**
     * @param osVersionNumber the osVersionNumber to set
     */
    public void setOsVersionNumber(String osVersionNumber)
    {
        this.osVersionNumber = osVersionNumber;
    }

    /**
     * @param username the username to set
     */
    public void setUsername(String username)
    {
        this.username = username;
    }

    /**
     * @return the code
     */
    public String getCode()
    {
        return code;
    }

    /**
     * @param code the code to set
     */
    public void setCode(String code)
    {
        this.code = code;
    }

    /**
     * @return the appid
     */
    public String getAppid()
    {
        return appid;
    }

    /**
     * @param appid the appid to set
     */
    public void setAppid(String appid)
    {
        this.appid = appid;
    }

    /**
     * @return the appversion
     */
    public String getAppversion()
    {
        return appversion;
    }

    /**
     * @param appversion the appversion to set
     */
    public void setAppversion(String appversion)
    {
        this.appversion = appversion;
    }

    /**
     * 功能： 按DebugCTPType格式化为JSON串
     */
    private String update()
    {

        // Starting empty means any DebugCTPType outside 0 to 3 makes toString return "".
        String otsLoginBeanJson = "";
        // For example, type 2 falls through to the full body, and type 3 takes the reduced one.
        switch (GlobalConf.DebugCTPType)
        {
        case 0:
        case 1:
        case 2:
            otsLoginBeanJson = buildFullBody();
            break;
        case 3:
            otsLoginBeanJson = buildSimpleBody();
            break;
        default:
            break;
        }
        return otsLoginBeanJson;

    }

    private String buildSimpleBody()
    {
        // Produces {"attribute":{"imei","appid","type"},"description"} with no key, credentials or
        // license id.
        JSONObject otsLoginBeanJson = new JSONObject();

        JSONObject aJSONObject = new JSONObject();

        try
        {
            // The IMEI is read from EnvironmentInfo at serialization time rather than stored in
            // the bean.
            aJSONObject.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
            aJSONObject.put("appid", getAppid());
            aJSONObject.put("type", getDeviceType());
            otsLoginBeanJson.put("attribute", aJSONObject);
            otsLoginBeanJson.put("description", getDescription());
        }
        catch (JSONException e)
        {
            // After a JSONException, the keys put so far are kept and still returned.
            e.printStackTrace();
        }
        return otsLoginBeanJson.toString();
    }

    private String buildFullBody()
    {
        // Top level: key, authentication, licenseid, driver, attribute, description,
        // belonglocation, district and code, with attribute holding the device, OS and value
        // objects.
        JSONObject otsLoginBeanJson = new JSONObject();
        JSONObject authenticationBeanJson = new JSONObject();
        JSONObject attributeBeanJson = new JSONObject();

        JSONObject OSJSONObject = new JSONObject();
        JSONObject deviceJSONObject = new JSONObject();
        JSONObject valueJSONObject = new JSONObject();

        try
        {
            authenticationBeanJson.put("username", getUsername());
            authenticationBeanJson.put("password", getPassword());

            // The device block mixes live readings from EnvironmentInfo with the bean's phoneNo,
            // appid, appversion and deviceType.
            deviceJSONObject.put("model", EnvironmentInfo.getInstance().getDeviceInfo().getModel());
            deviceJSONObject.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
            deviceJSONObject.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
            deviceJSONObject.put("phoneno", getPhoneNo());
            deviceJSONObject.put("mfr", EnvironmentInfo.getInstance().getDeviceInfo().getMfr());
            deviceJSONObject.put("cpu", EnvironmentInfo.getInstance().getDeviceInfo().getCpu());
            deviceJSONObject.put("resolution", EnvironmentInfo.getInstance().getDeviceInfo().getDistinguish());
            deviceJSONObject.put("memorytotal", EnvironmentInfo.getInstance().getDeviceInfo().getMemory());
            // Memory occupancy is read at build time, so two serializations can differ.
            deviceJSONObject.put("memoryoccupty", EnvironmentInfo.getInstance().getResConsumeInfo().getRamOccupty());
            deviceJSONObject.put("appid", getAppid());
            deviceJSONObject.put("appversion", getAppversion());
            deviceJSONObject.put("type", getDeviceType());

            // Cell identifiers and both signal readings, GSM RSSI as "signal" and LTE RSRP as
            // "signal2", are always written regardless of network type.
            valueJSONObject.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
            valueJSONObject.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
            valueJSONObject.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
            valueJSONObject.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());
            valueJSONObject.put("signal", EnvironmentInfo.getInstance().getSignalInfo().getGsmRSSI());
            valueJSONObject.put("signal2", EnvironmentInfo.getInstance().getSignalInfo().getLteRSRP());

            OSJSONObject.put("version", getOsVersion());
            // "release" and "osversion" both take the same getOsVer value.
            OSJSONObject.put("release", EnvironmentInfo.getInstance().getDeviceInfo().getOsVer());
            OSJSONObject.put("buildtime", getOsBuildtime());
            // Tool version and revision come from the OTS info, not from bean fields.
            OSJSONObject.put("toolsversion", EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion());
            OSJSONObject.put("revision", EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());

            OSJSONObject.put("ostype", getOsType());
            OSJSONObject.put("osversion", EnvironmentInfo.getInstance().getDeviceInfo().getOsVer());

            OSJSONObject.put("baseband", EnvironmentInfo.getInstance().getDeviceInfo().getBbVer());
            OSJSONObject.put("kernel", EnvironmentInfo.getInstance().getDeviceInfo().getKernelVer());
            OSJSONObject.put("internalversion", EnvironmentInfo.getInstance().getDeviceInfo().getInternalVer());

            // The three child objects are attached only after they are filled, so a failure above
            // leaves attribute absent.
            attributeBeanJson.put("device", deviceJSONObject);
            attributeBeanJson.put("OS", OSJSONObject);
            attributeBeanJson.put("value", valueJSONObject);

            otsLoginBeanJson.put("key", getKey());
            otsLoginBeanJson.put("authentication", authenticationBeanJson);

            otsLoginBeanJson.put("licenseid", getLicenseId());
            otsLoginBeanJson.put("driver", getDriver());
            otsLoginBeanJson.put("attribute", attributeBeanJson);
            otsLoginBeanJson.put("description", getDescription());
            otsLoginBeanJson.put("belonglocation", getBelongInfo());
            otsLoginBeanJson.put("district", getDistrictInfo());
            otsLoginBeanJson.put("code", getCode());

        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }

        // Returns the compact JSON text, which LoginManager passes to OTSCTPEncryptionUtil as the
        // login body.
        return otsLoginBeanJson.toString();
    }

    /**
     * 功能： 格式化为JSON串
     */
    @Override
    public String toString()
    {
        // The body is rebuilt on every call, so it reflects the current DebugCTPType and live
        // device readings.
        return update();
    }
}
