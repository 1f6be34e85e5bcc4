package com.cmcc.migusso.sdk.ui;

import android.app.Activity;

import com.cmcc.migusso.sdk.activity.SsoBaseActivity;
import com.cmcc.migusso.sdk.auth.AuthnHelper;
import com.cmcc.migusso.sdk.common.JSONCallBack;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 应用为SDK界面设置的参数与回调
 */
public class MiguUI {
    private static MiguUI instance;

    private String appid;
    private String appkey;
    private AuthnHelper authnHelper;
    private TokenProcess tokenProcess;
    private int logo;
    private int themeColor;
    private int userProtocol;
    private BoolCallBack findPwdCallBack;
    private ICallBack pwdSafeCallBack;
    private BoolCallBack upgradeCallBack;
    private ICallBack cancelBack;
    private JSONCallBack visitorCallBack;
    private Map<Integer, ThirdEventProcess> thirdEventProcessesMap;

    public static synchronized MiguUI getInstance() {
        if (instance == null) {
            instance = new MiguUI();
        }
        return instance;
    }

    public String getAppid() {
        return appid;
    }

    public void setAppid(String appid) {
        this.appid = appid;
    }

    public String getAppkey() {
        return appkey;
    }

    public void setAppkey(String appkey) {
        this.appkey = appkey;
    }

    public AuthnHelper getAuthnHelper() {
        return authnHelper;
    }

    public void setAuthnHelper(AuthnHelper authnHelper) {
        this.authnHelper = authnHelper;
    }

    public TokenProcess getTokenProcess() {
        return tokenProcess;
    }

    public void setTokenProcess(TokenProcess tokenProcess) {
        this.tokenProcess = tokenProcess;
    }

    public int getLogo() {
        return logo;
    }

    public void setLogo(int logo) {
        this.logo = logo;
    }

    public int getThemeColor() {
        return themeColor;
    }

    public void setThemeColor(int themeColor) {
        this.themeColor = themeColor;
    }

    public int getUserProtocol() {
        return userProtocol;
    }

    public void setUserProtocol(int userProtocol) {
        this.userProtocol = userProtocol;
    }

    public BoolCallBack getFindPwdCallBack() {
        return findPwdCallBack;
    }

    public void setFindPwdCallBack(BoolCallBack findPwdCallBack) {
        this.findPwdCallBack = findPwdCallBack;
    }

    public ICallBack getPwdSafeCallBack() {
        return pwdSafeCallBack;
    }

    public void setPwdSafeCallBack(ICallBack pwdSafeCallBack) {
        this.pwdSafeCallBack = pwdSafeCallBack;
    }

    public BoolCallBack getUpgradeCallBack() {
        return upgradeCallBack;
    }

    public void setUpgradeCallBack(BoolCallBack upgradeCallBack) {
        this.upgradeCallBack = upgradeCallBack;
    }

    public ICallBack getCancelBack() {
        return cancelBack;
    }

    public JSONCallBack getVisitorCallBack() {
        return visitorCallBack;
    }

    public synchronized void setThirdAuthn(int type, ThirdEventListener listener) {
        if (thirdEventProcessesMap == null) {
            thirdEventProcessesMap = new HashMap<Integer, ThirdEventProcess>();
        }
        thirdEventProcessesMap.put(type, new ThirdEventProcess(type, listener));
    }

    public Map<Integer, ThirdEventProcess> getThirdEventProcessesMap() {
        return thirdEventProcessesMap;
    }

    /** 把应用得到的登录结果交给最上层的登录界面 */
    public void notifyCurrentActivity(JSONObject ret) {
        Activity top = MiguActivityManager.getInstance().currentActivity();
        if (top instanceof SsoBaseActivity) {
            ((SsoBaseActivity) top).receiveLoginResult(ret);
        }
    }
}
