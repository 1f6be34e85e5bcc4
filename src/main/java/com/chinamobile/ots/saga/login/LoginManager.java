package com.chinamobile.ots.saga.login;

import android.content.Context;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.heartbeat.HeartBeatManager;
import com.chinamobile.ots.saga.license.util.LicenseHelper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.UnsupportedEncodingException;
import java.security.NoSuchAlgorithmException;

import org.apache.http.Header;
import org.apache.http.entity.StringEntity;
import org.apache.http.message.BasicHeader;

/**
 * This is LoginManager to manage the login information
 */
public class LoginManager
{
    /**
     * The encrypted body of the login request
     */
    private StringEntity loginEntity = null;

    /**
     * The information of log in
     */
    private LoginBean loginBean = null;

    /**
     * To send login message and receive log in result
     */
    private LoginMsgDispatch loginMsgDispatch = null;

    /**
     * APPID
     */
    private String appID = "";

    /**
     * APP VERSION
     */
    private String appVersion = "";

    /**
     * APP NAME
     */
    private String appName = "";

    /**
     * Whether is the log in by license
     */
    private boolean useLicense = false;

    /**
     * the state of login
     */
    private boolean loggedIn = false;

    /**
     * Constructor with null parameter
     */
    private LoginManager()
    {
        super();
    }

    /**
     * Get Instance of this class.
     * @return LoginManager
     */
    public static LoginManager getInstance()
    {
        // The holder class is loaded on first access, which gives lazy, thread-safe creation
        // without locking.
        return InstanceHolder.instance;
    }

    private static class InstanceHolder
    {
        private static LoginManager instance = new LoginManager();
    }

    /**
     * function get the appID for login
     * @return appID
     */
    public String getAppID()
    {
        return appID;
    }

    /**
     * function set the appID for login
     * @param appID data to set
     */
    public void setAppID(String appID)
    {
        this.appID = appID;
    }

    /**
     * function get the appName for login
     * @return appName
     */
    public String getAppName()
    {
        return appName;
    }

    /**
     * function set the appName for login
     * @param appName data to set
     */
    public void setAppName(String appName)
    {
        this.appName = appName;
    }

    /**
     * function get the appVersion for login
     * @return appVersion
     */
    public String getAppVersion()
    {
        return appVersion;
    }

    /**
     * function set the appVersion for login
     * @param appVersion data to set
     */
    public void setAppVersion(String appVersion)
    {
        this.appVersion = appVersion;
    }

    /**
     * function to check whether is login success
     * @return true log in successful or else false
     */
    public boolean isLoginSuccess()
    {
        return loginMsgDispatch != null ? loginMsgDispatch.isLoginSuccess() : false;
    }

    /**
     * function to check whether is login
     * @return true is logging in or else false
     */
    public boolean isLogin()
    {
        return loggedIn;
    }

    /**
     * Try to Login to the Server with the given context
     */
    public void login(Context activity)
    {
        // doLogin sets useLicense to true here, but loggedIn is left unchanged, unlike the other
        // overloads.
        doLogin(activity, true, true, null);
    }

    /**
     * Try to Login to the Server to register, with the given context,
     * whether a license file is needed, and register parameters
     */
    public void login(Context activity, boolean isSync, boolean isNeedLicense)
    {
        useLicense = isNeedLicense;
        doLogin(activity, isSync, isNeedLicense, null);
        // Set as soon as the request is queued, not when it succeeds. isLoginSuccess() reports the
        // dispatcher's result.
        loggedIn = true;
    }

    /**
     * Try to Login to the Server to register, with the given context,
     * whether a license file is needed, a login listener and register parameters
     */
    public void login(Context activity, boolean isSync, boolean isNeedLicense, LoginListener listener)
    {
        useLicense = isNeedLicense;
        doLogin(activity, isSync, isNeedLicense, listener);
        loggedIn = true;
    }

    /**
     * Logout from the Server
     */
    public void logout()
    {
        // Cancels the pending login before stopping the heartbeat. The dispatcher is then dropped,
        // so isLoginSuccess() returns false afterwards.
        if (getInstance().getLoginMsgDispatch() != null)
        {
            getInstance().getLoginMsgDispatch().cancelLogin();
        }
        if (HeartBeatManager.getInstance() != null)
        {
            HeartBeatManager.getInstance().stopHeartbeat();
        }
        loggedIn = false;
        loginMsgDispatch = null;
    }

    /**
     * function to release the cached login information
     */
    public void close()
    {
        // Dropping the cached bean forces the next login to build a new one instead of reusing it.
        loginBean = null;
    }

    /**
     * Try to Login to the Server to register, with the given context,
     * whether a license file is needed, a login listener to listen to the login action,
     * and register parameters
     * @param activity context
     * @param isSync passed on to the login dispatcher
     * @param isNeedLicense is need license file
     * @param listener login listener to listen to the login action
     */
    private void doLogin(Context activity, boolean isSync, boolean isNeedLicense, LoginListener listener)
    {
        useLicense = isNeedLicense;
        // Order matters: the entity is built from the bean just stored, and the post below reads
        // both the entity and the dispatcher through the getters.
        getInstance().setLoginBean(getLoginBean(activity));
        getInstance().setLoginEntity(getLoginEntity(getInstance().getCachedLoginBean()));
        getInstance().setLoginMsgDispatch(new LoginMsgDispatch(activity, isSync, isNeedLicense, listener));

        // Asks the server to close the connection after this request.
        Header[] headers2 = new Header[] { new BasicHeader("Connection", "Close") };
        OTSLog.d("", "111---login server encryption-->" + OTSCTPEncryptionUtil.encodeUrl(SagaUrl.LoginUrl.LOGIN));
        OTSLog.d("",
                "111---login body encryption-->" + OTSCTPEncryptionUtil.encode(SagaUrl.LoginUrl.LOGIN, loginBean.toString()));

        // The post uses the stored encrypted entity, and the dispatcher handles the response.
        OTSHttpClientManager.getAsyncHttpClient().post(null, OTSCTPEncryptionUtil.encodeUrl(SagaUrl.LoginUrl.LOGIN), headers2,
                getInstance().getStringEntity(), null, getInstance().getLoginMsgDispatch());

    }

    /**
     * Get login information
     * @param activity used context to login
     */
    public LoginBean getLoginBean(Context activity)
    {
        switch (GlobalConf.DebugCTPType)
        {
        case 0:
        case 1:
        case 2:
            // For types 0–2 a cached bean is reused only if its key is non-empty; type 3 reuses
            // any cached bean. The licence id is refreshed each time because useLicense may have
            // changed.
            if ((getInstance().getCachedLoginBean() != null) && (!getInstance().getCachedLoginBean().getKey().equals("")))
            {
                getInstance().getCachedLoginBean()
                        .setLicenseId(useLicense ? LicenseHelper.getInstance().getLiscenseObject().licenseid : "");
                return getInstance().getCachedLoginBean();
            }
            break;
        case 3:
            if (getInstance().getCachedLoginBean() != null)
            {
                getInstance().getCachedLoginBean()
                        .setLicenseId(useLicense ? LicenseHelper.getInstance().getLiscenseObject().licenseid : "");
                return getInstance().getCachedLoginBean();
            }
            break;
        default:
            break;
        }

        LoginBean loginBean = new LoginBean();
        // The key is the literal prefix "IMEI" followed by the device IMEI.
        loginBean.setKey("IMEI" + DeviceInfoUtil.getIMEI(activity));
        loginBean.setUsername("admin");
        loginBean.setPassword("password");
        loginBean.setDriver("SPEEDTESTING_FOR_MOBILE");
        loginBean.setPhoneNo("");
        loginBean.setLicenseId(useLicense ? LicenseHelper.getInstance().getLiscenseObject().licenseid : "");

        loginBean.setOsVersion("android");
        loginBean.setOsBuildtime("2013-04-26 14:42:01");
        loginBean.setOsType("android");
        loginBean.setBelongInfo("");
        loginBean.setDescription("");
        loginBean.setDistrictInfo("");

        loginBean.setDepartment("");
        loginBean.setSubDepartment("");
        loginBean.setTestProject("");

        loginBean.setCode("android");
        String myAppID = appID;
        // An unset appID falls back to the package name, and the result is sent as its MD5.
        if (myAppID == null || myAppID.equals(""))
        {
            myAppID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        }
        try
        {
            myAppID = MD5Builder.getMD5(myAppID);
        }
        catch (NoSuchAlgorithmException e)
        {
        }

        loginBean.setAppid(myAppID);
        loginBean.setAppversion(getAppVersion());

        loginBean.setDeviceType("MOBILE_ANDROID");

        // Caching the new bean lets later logins take the reuse path above.
        getInstance().setLoginBean(loginBean);

        return loginBean;
    }

    public StringEntity getLoginEntity(LoginBean loginBean)
    {
        StringEntity entity = null;
        // The body is the bean's JSON, encrypted for the login URL and sent as UTF-8. If the
        // entity cannot be built, null is returned.
        String body = OTSCTPEncryptionUtil.encode(SagaUrl.LoginUrl.LOGIN, loginBean.toString());
        try
        {
            entity = new StringEntity(body, "UTF-8");
        }
        catch (RuntimeException e)
        {
            e.printStackTrace();
        }

        return entity;
    }

    private void setLoginEntity(StringEntity stringEntity)
    {
        loginEntity = stringEntity;
    }

    private StringEntity getStringEntity()
    {
        return loginEntity;
    }

    private void setLoginBean(LoginBean loginBean)
    {
        this.loginBean = loginBean;
    }

    private LoginBean getCachedLoginBean()
    {
        return loginBean;
    }

    private LoginMsgDispatch getLoginMsgDispatch()
    {
        return loginMsgDispatch;
    }

    private void setLoginMsgDispatch(LoginMsgDispatch loginMsgDispatch)
    {
        this.loginMsgDispatch = loginMsgDispatch;
    }
}
