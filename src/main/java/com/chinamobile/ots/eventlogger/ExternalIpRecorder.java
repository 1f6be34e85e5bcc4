/*
 * Receives the external IP that NetworkUtil obtains asynchronously and adds it to the shared
 * UserInfoRecorder user information.
 */
package com.chinamobile.ots.eventlogger;

import com.chinamobile.ots.eventlogger.data_record.UserInfoRecorder;
import com.chinamobile.ots.util.common.NetworkUtil;

class ExternalIpRecorder implements NetworkUtil.ExternalIpListener {

    @Override
    public void onExternalIpObtain(String externalIP) {
        // 通知数据记录类更新用户信息
        UserInfoRecorder.getInstance().addExternalIP(externalIP);
    }

}
