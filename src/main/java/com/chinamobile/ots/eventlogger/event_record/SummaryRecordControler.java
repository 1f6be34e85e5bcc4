/*
 * Routes each event map to one recorder singleton, chosen from EVENT_LOG_TYPE and, for statistic
 * events, from OPER_STATIS_TYPE, and gathers the recorders' summaries for callers. The chosen
 * recorder stays in the static currentRecorder between calls. A branch that picks nothing, such as
 * TYPE_HTML, an unknown statistic type or an unknown log type, therefore sends the event to
 * whichever recorder was chosen last. If none has been chosen yet, it logs and returns the map.
 */
package com.chinamobile.ots.eventlogger.event_record;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.eventlogger.ifunction.Recorder;
import com.chinamobile.ots.eventlogger.type.PageEvent;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SummaryRecordControler{

	/**
	 * Last chosen recorder; shared by all calls and not cleared by release.
	 */
	private static Recorder currentRecorder;

	/**
	 * 按事件类型选择记录器并交其处理数据
	 * @param infoMap
	 * @param timestamp
	 * @param context 
	 * @param updateUrl 
	 */
	public static Map dispatchRecod(Map infoMap,long timestamp, Context context, String updateUrl) {
		String eventLogType = (String) infoMap.get("EVENT_LOG_TYPE");
		// Both EVENT_TAG and EVENT_LOG_TYPE must be non-empty before any recorder is touched.
		if (TextUtils.isEmpty((String) infoMap.get("EVENT_TAG")) ||
				TextUtils.isEmpty(eventLogType)) {
			OTSLog.e(SummaryRecordControler.class.getSimpleName(), "error: primary field 'EVENT_TAG' or 'EVENT_LOG_TYPE' is empty");
			return infoMap;
		}
		if(eventLogType.equals("TYPE_HTML"))
		{
			// HTML 事件不切换记录器
		}
		else if(eventLogType.equals("TYPE_PAGE"))
		{
			// Searches all values, so an app start or end constant under any key selects the app
			// recorder.
			if(infoMap.values().contains(PageEvent.Values.VALUE_APP_START) ||
					infoMap.values().contains(PageEvent.Values.VALUE_APP_END))
			{
				currentRecorder = AppSummaryRecorder.getInstance();
			}else
			{
				currentRecorder = PageSummaryRecorder.getInstance();
			}
		}else if(eventLogType.equals("TYPE_STATIS"))
		{
			String statisType = (String) infoMap.get("OPER_STATIS_TYPE");
			// Only a missing type is stopped here; an empty one falls through to the logging
			// branch below.
			if(statisType == null)
			{
				OTSLog.e(SummaryRecordControler.class.getSimpleName(), "error: field 'OPER_STATIS_TYPE' is missing");
				return infoMap;
			}
			if(statisType.equals("STATIS_DOWNLOAD") || statisType.equals("STATIS_UPLOAD"))
			{
				currentRecorder = StatisIOSummaryRecorder.getInstance();
			}
			else if(statisType.equals("STATIS_DELAY"))
			{
				currentRecorder = StatisDelaySummaryRecorder.getInstance();
			}else if(statisType.equals("STATIS_SUCCESS"))
			{
				currentRecorder = StatisSuccessSummaryRecorder.getInstance();
			}
			else
			{
				OTSLog.e(SummaryRecordControler.class.getSimpleName(), "error statis_type for "+statisType);
			}
		}else if(eventLogType.equals("TYPE_CUSTOM"))
		{
			currentRecorder = CustomSummaryRecorder.getInstance();
		}else if(eventLogType.equals("TYPE_USAGE"))
		{
			currentRecorder = ServiceUsageRecorder.getInstance();
		}else if(eventLogType.equals("TYPE_SERVICE"))
		{
			currentRecorder = ServiceRecorder.getInstance();
			// init receives context and updateUrl on every service event, before the event is
			// handled.
			ServiceRecorder.getInstance().init(context, updateUrl);
		}
		
		if(currentRecorder == null)
		{
			OTSLog.e(SummaryRecordControler.class.getSimpleName(), "error: no recorder chosen for "+eventLogType);
			return infoMap;
		}
		// The recorder may add fields to the map it returns, such as a delay or speed.
		infoMap = currentRecorder.handlerInfo(infoMap, timestamp);
		return infoMap;
	}
	
	
	/**
	 * Each getInstance may create a recorder just to release it; for the three statistic
	 * recorders, release then leaves their instance null, so the next use builds fresh lists.
	 */
	public static void release(){
		PageSummaryRecorder.getInstance().release();
		CustomSummaryRecorder.getInstance().release();
		AppSummaryRecorder.getInstance().release();
		StatisIOSummaryRecorder.getInstance().release();
		StatisDelaySummaryRecorder.getInstance().release();
		ServiceUsageRecorder.getInstance().release();
		StatisSuccessSummaryRecorder.getInstance().release();
		ServiceRecorder.getInstance().release();
	}
	
	public static List getPageSummaryRecord()
	{
		return PageSummaryRecorder.getInstance().getRecord();
	}
	
	public static ArrayList getUsageSummaryRecord()
	{
		return ServiceUsageRecorder.getInstance().getRecord();
	}
	
	public static List getCustomSummaryRecord()
	{
		return CustomSummaryRecorder.getInstance().getRecord();
	}
	
	public static HashMap getAppSummaryRecord()
	{
		return AppSummaryRecorder.getInstance().getRecord();
	}
	
	public static List getAppServiceSummary()
	{
		return ServiceRecorder.getInstance().getRecord();
	}
	
	/**
	 * Joins rows in the order IO, success, delay, and returns null rather than an empty list when
	 * all three have none.
	 */
	public static List getOperEventSummaryRecord()
	{
		ArrayList result = new ArrayList();
		if(StatisIOSummaryRecorder.getInstance().getRecord()!=null)
			result.addAll(StatisIOSummaryRecorder.getInstance().getRecord());
		if(StatisSuccessSummaryRecorder.getInstance().getRecord()!=null)
			result.addAll(StatisSuccessSummaryRecorder.getInstance().getRecord());
		if(StatisDelaySummaryRecorder.getInstance().getRecord()!=null)
			result.addAll(StatisDelaySummaryRecorder.getInstance().getRecord());
		if(result==null || result.size()<=0)
			return null;
		else 
			return result;
	}
}
