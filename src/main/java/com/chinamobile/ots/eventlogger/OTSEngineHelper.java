/*
 * Bridges eventlogger internals to the library. One method turns stored user info into a forced
 * CTP registration. The other stamps the current time and hands an event and a monitor snapshot to
 * a new ReportWriterThread. Each addLogs call starts its own thread and returns without waiting
 * for the write.
 */
package com.chinamobile.ots.eventlogger;

import android.content.Context;

import com.chinamobile.ots.OTSLibraryInit;
import com.chinamobile.ots.OTSRegister;
import com.chinamobile.ots.OTSUserInfo;
import com.chinamobile.ots.eventlogger.ifunction.WriteReportCallBack;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;

import java.util.Map;

/**
 * 
 * 该类仅仅提供给eventlogger包内部类使用，不提供外面的接口
 *
 */
public class OTSEngineHelper {
    protected static void registerCTPByUserInfo(OTSUserInfo info) {
        // Copies the district, phone, province, role, IMEI, IMSI and account fields. The
        // organisation and project fields are left blank, registration is forced and no listener
        // is given.
        OTSRegister ctpInfo = new OTSRegister();
        ctpInfo.setDepartment("");
        ctpInfo.setDescription("");
        ctpInfo.setDistrict(info.getCITY_CODE());
        ctpInfo.setOrgCode("");
        ctpInfo.setOrgName("");
        ctpInfo.setPhoneNum(info.getPHONE_NUMBER());
        ctpInfo.setProjectCode("");
        ctpInfo.setProvince(info.getPROVINCE_CODE());
        ctpInfo.setSubDepartment("");
        ctpInfo.setUserRole(info.getROLE());
        ctpInfo.setIMEI(info.getIMEI());
        ctpInfo.setIMSI(info.getIMSI());
        ctpInfo.setAC_GUEST_COOKIE(info.getAC_GUEST_COOKIE());
        ctpInfo.setAC_EMAIL(info.getAC_EMAIL());
        ctpInfo.setAC_3RD_QQ(info.getAC_3RD_QQ());
        ctpInfo.setAC_3RD_WEBO(info.getAC_3RD_WEBO());
        ctpInfo.setAC_3RD_WECHAT(info.getAC_3RD_WECHAT());

        OTSLibraryInit.getInstance().registerCTP(ctpInfo, true, null);
    }

    protected static synchronized void addLogs(Map eventMap, Map monitorMap, String dispatchType,
            String reportDir, String reportFileName, WriteReportCallBack callback,
            Context mContext, String userId) {
        // The time is taken under the class lock when addLogs is called, before the thread starts,
        // so it records when the event was added rather than when it is written. The lock does not
        // cover the write itself.
        String currentTime = JsonUtils.getCurrentTime();
        new ReportWriterThread(eventMap, monitorMap, currentTime, mContext, userId, reportDir,
                reportFileName, dispatchType, callback).start();
    }
}
