/*
 * Queues pairs of user and monitor maps handed in from other threads, and turns the oldest pair
 * into one report body string when asked. It also holds a single footer monitor map, which the
 * footer builder uses once. The two synchronized lists are always appended together and trimmed
 * together at index 0, so they stay paired in first-in, first-out order. initial must run before
 * dispatchEventlogData, which rejects a missing context. TaskManager's worker handler calls these
 * methods.
 */
package com.chinamobile.ots.eventlogger.business;

import android.content.Context;
import android.os.HandlerThread;

import com.chinamobile.ots.eventlogger.config.EventlogConstants;
import com.chinamobile.ots.eventlogger.event_record.SummaryRecordControler;
import com.chinamobile.ots.eventlogger.utils.JsonUtils;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class EventlogHandlerThread extends HandlerThread {

    private Context ctx;
    private String userCode;

    /**
     * Parallel FIFO queues: entry i of userDataList belongs with entry i of monitorDataList. The
     * synchronized wrappers matter because TaskManager adds from the caller's thread while the
     * handler removes on this thread.
     */
    private List userDataList = Collections.synchronizedList(new ArrayList());
    private List monitorDataList = Collections.synchronizedList(new ArrayList());


    /**
     * Holds one pending footer map. Each set replaces it, and getEventlogFooter clears it to null
     * after use.
     */
    private Map footerMonitorData;


    public EventlogHandlerThread(String name) {
        super(name);
    }


    public void initial(Context ctx, String userCode) {
        this.ctx = ctx;
        this.userCode = userCode;
    }


    /**
     * Appending both maps in one call keeps their indices paired.
     */
    public void setEventlogContentData(Map user, Map monitor) {
        userDataList.add(user);
        monitorDataList.add(monitor);
    }


    public void setLogFooterMonitorData(Map data) {
        this.footerMonitorData = data;
    }


    /**
     * Consumes only the head pair. It throws NullPointerException when either queue is empty or no
     * context was set, and TaskManager's handler catches that. The current time string is
     * converted to milliseconds and passed to dispatchRecod.
     */
    public String dispatchEventlogData() {
        if (monitorDataList.size() == 0) {
            OTSLog.e("EventlogHandlerThread", "monitorData is empty");
            throw new NullPointerException("monitorDatas is empty,please call setEventlogContentMap() first");
        }

        if (userDataList.size() == 0) {
            OTSLog.e("EventlogHandlerThread", "userdata is empty");
            throw new NullPointerException("usrData is empty,please call setEventlogContentMap() first");
        }

        if (ctx == null) {
            OTSLog.e("EventlogHandlerThread", "context is empty");
            throw new NullPointerException("please call initial first");
        }

        String wrap_string = "";
        long startime_second = 0;
        String startime = JsonUtils.getCurrentTime();

        Map monitorData = (Map) monitorDataList.get(0);
        Map dispatchEventAndSummaryTypeInfo = (Map) userDataList
                .get(0);
        startime_second = JsonUtils.convertString2Millisecond(startime);
        dispatchEventAndSummaryTypeInfo = SummaryRecordControler.dispatchRecod(
                dispatchEventAndSummaryTypeInfo, startime_second, ctx,
                userCode);

        // When the dispatched map carries the isvalidcommand key, an empty string is returned and
        // TaskManager writes nothing. Either way the head pair is removed, so the queues stay
        // aligned.
        if (dispatchEventAndSummaryTypeInfo.containsKey(EventlogConstants.KEY_ISVALIDCOMMAND)) {
            wrap_string = "";
            userDataList.remove(0);
            monitorDataList.remove(0);
        } else {
            wrap_string = JsonUtils.wrapperInfo(dispatchEventAndSummaryTypeInfo, monitorData, startime);
            userDataList.remove(0);
            monitorDataList.remove(0);
        }

        return wrap_string;
    }


    public String getEventlogFooter(String appId, String channelId, String imei, String appVersion) {

        if (footerMonitorData == null) {
            OTSLog.e("EventlogHandlerThread", "monitorData is empty");
        }

        String fileEnd = "";
        String resolution = DeviceInfoUtil.getResolution(ctx);
        fileEnd = JsonUtils.getFileEnd(footerMonitorData, appId, channelId, imei, appVersion, resolution);
        // Clearing after use means a second call without a new setLogFooterMonitorData sees null.
        footerMonitorData = null;
        return fileEnd;
    }
}
