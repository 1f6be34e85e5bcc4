/*
 * A singleton holding one snapshot of user info as a string map for event logs, with blank fields
 * replaced by "--". record builds a fresh map from OTSUserInfo, and getUserInfoRecord returns it
 * with the latest external IP added. The context from init is used only when IMEI or IMSI is
 * missing, to query the device instead. The constructor registers the object through add2List, and
 * release clears the singleton, map and context; TaskManager.release calls it.
 */
package com.chinamobile.ots.eventlogger.data_record;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.OTSUserInfo;
import com.chinamobile.ots.eventlogger.ifunction.TempRecorder;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.SIMUtil;

import java.util.HashMap;

/**
 * Records user info .
 *
 */
public class UserInfoRecorder extends TempRecorder {

    /**
     * Null until record runs, so getUserInfoRecord returns null before that.
     */
    private HashMap userInfoRecord;
    private static UserInfoRecorder instance;
    private Context ctx;

    private String externalIP;

    private UserInfoRecorder() {
        // Registration happens in the constructor, so each new instance created after release
        // registers again.
        super.add2List(this);
    }

    public synchronized static UserInfoRecorder getInstance() {
        if (instance == null) {
            instance = new UserInfoRecorder();
        }
        return instance;
    }

    public void init(Context context) {
        this.ctx = context;
    }

    public HashMap getUserInfoRecord() {
        if (userInfoRecord != null) {
            // EXTERNAL_IP is written at read time, so an IP set by addExternalIP after record
            // still appears; null or empty becomes "--".
            userInfoRecord.put("EXTERNAL_IP", valueOrDash(externalIP));
        }

        return userInfoRecord;
    }

    public void addExternalIP(String externalIP) {
        this.externalIP = externalIP;
    }

    @Override
    public void record(OTSUserInfo userInfo) {

        HashMap user = new HashMap();

        user.put("CITY_CODE", valueOrDash(userInfo.getCITY_CODE()));
        user.put("PHONE_NUMBER", valueOrDash(userInfo.getPHONE_NUMBER()));
        user.put("PROVINCE_CODE", valueOrDash(userInfo.getPROVINCE_CODE()));
        user.put("ROLE", valueOrDash(userInfo.getROLE()));
        user.put("IMEI", getSafeImei(userInfo.getIMEI()));
        user.put("IMSI", getSafeImsi(userInfo.getIMSI()));
        user.put("AC_3RD_QQ", valueOrDash(userInfo.getAC_3RD_QQ()));
        user.put("AC_3RD_WEBO", valueOrDash(userInfo.getAC_3RD_WEBO()));
        user.put("AC_3RD_WECHAT", valueOrDash(userInfo.getAC_3RD_WECHAT()));
        user.put("AC_GUEST_COOKIE", valueOrDash(userInfo.getAC_GUEST_COOKIE()));
        user.put("AC_EMAIL", valueOrDash(userInfo.getAC_EMAIL()));
        user.put("AC_MIGU_ID", valueOrDash(userInfo.getAC_MIGU_ID()));
        user.put("OPERATOR", valueOrDash(userInfo.getOperator()));

        // The whole map is replaced, so EXTERNAL_IP is missing until the next getUserInfoRecord
        // call.
        userInfoRecord = user;
    }

    private String valueOrDash(String str) {
        // For example, null or "" gives "--", while "021" is returned unchanged.
        return TextUtils.isEmpty(str) ? "--" : str;
    }

    private String getSafeImsi(String str) {
        // Fallback order: the given value, then the device IMSI through ctx, then "--". A device
        // value containing "N/A" also becomes "--", and without init an empty input always gives
        // "--".
        if (TextUtils.isEmpty(str)) {
            if (ctx == null) {
                return "--";
            } else {
                return SIMUtil.getIMSI(ctx).contains("N/A") ? "--" : SIMUtil.getIMSI(ctx);
            }
        } else {
            return str;
        }
    }

    private String getSafeImei(String str) {
        if (TextUtils.isEmpty(str)) {
            if (ctx == null) {
                return "--";
            } else {
                String imei = DeviceInfoUtil.getIMEI(ctx);
                return imei.contains("N/A") ? "--" : imei;
            }
        } else {
            return str;
        }
    }

    @Override
    public void release() {
        // Clearing instance lets the next getInstance build a new recorder.
        instance = null;
        userInfoRecord = null;
        ctx = null;
    }
}
