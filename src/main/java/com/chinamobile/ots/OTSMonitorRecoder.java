/*
 * Collects monitoring samples on an Android device and sums them up as maps of string values under
 * fixed keys. A session is bracketed by recordAtBeging and recordAtEnding. These snapshot
 * cumulative mobile, Wi-Fi and per-uid traffic counters, plus the report upload manager's traffic,
 * and turn the differences into session totals. Between them, each getMonitorMap call (or
 * getMonitorInfo, its Gson JSON form) reads EnvironmentInfo, NetworkUtil and DeviceInfoUtil and
 * reports traffic since the previous sample. It also appends signal, memory, cpu, battery and
 * unknown-network entries to lists kept in fields, which recordAtEnding turns into ratios,
 * extremes and averages. clear empties those lists and the per-sample baselines, and it also
 * zeroes the app begin counters, so it has to run before recordAtBeging.
 */
package com.chinamobile.ots;

import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DecimalFormatUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;
import com.chinamobile.ots.util.gps.LocationData;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Not synchronized: the counters, baselines and sample lists are shared between calls, so sampling
 * and session calls on one instance need to come from one thread or be ordered by the caller.
 */
public class OTSMonitorRecoder
{
    private Context mContext;
    /**
     * Uid resolved once from this app's own package name; it keys the per-app up/down traffic
     * counters read in both the session and per-sample paths.
     */
    private int uid = 0;
    
    /**
     * Session snapshots of the cumulative mobile counters; the deltas are end minus begin, clamped
     * at zero.
     */
    private long mobileUpBegin = 0;
    private long mobileDownBegin = 0;
    private long mobileUpEnd = 0;
    private long mobileDownEnd = 0;
    private long mobileUpDelta = 0;
    private long mobileDownDelta = 0;
    
    /**
     * Same begin/end/delta scheme as the mobile fields, applied to the Wi-Fi counters.
     */
    private long wifiUpBegin = 0;
    private long wifiDownBegin = 0;
    private long wifiUpEnd = 0;
    private long wifiDownEnd = 0;
    private long wifiUpDelta = 0;
    private long wifiDownDelta = 0;
    
    /**
     * Cumulative counter values from the previous getMonitorMap call, one pair per network type
     * plus the app pair. A value of 0 means there is no baseline yet, and the next sample reports
     * 0 for that pair.
     */
    private long preTraffic_2g_up = 0;
    private long preTraffic_2g_down = 0;
    private long preTraffic_3g_up = 0;
    private long preTraffic_3g_down = 0;
    private long preTraffic_4g_up = 0;
    private long preTraffic_4g_down = 0;
    private long preTraffic_wifi_up = 0;
    private long preTraffic_wifi_down = 0;
    private long preAPPTraffic_up = 0;
    private long preAPPTraffic_down = 0;
    
    /**
     * Snapshots of the traffic the upload report manager has counted, so report uploads can be
     * taken out of the app's session upload figure.
     */
    private long uploadMobileBegin = 0;
    private long uploadMobileEnd = 0;
    
    private long uploadWifiBegin = 0;
    private long uploadWifiEnd = 0;
    
    private long uploadMobileDelta = 0;
    private long uploadWifiDelta = 0;
    
    /**
     * Session snapshots of this uid's own traffic; clear zeroes these too.
     */
    private long appUpBegin = 0;
    private long appDownBegin = 0;
    private long appUpEnd = 0;
    private long appDownEnd = 0;
    private long appUpDelta = 0;
    private long appDownDelta = 0;
    
    /**
     * Number of getMonitorMap calls since the last clear, including calls that return early
     * because no environment is available; it is the denominator of every standby ratio.
     */
    private int monitorCount = 0;
    
    /**
     * Raw lists holding Integer dBm readings for the signal lists, Integer placeholders for
     * unknown network, Double for memory and Integer for cpu and battery. The sum helpers cast to
     * exactly these element types.
     */
    private ArrayList signal2gList;
    private ArrayList signal3gList;
    private ArrayList signal4gList;
    private ArrayList unknownNetworkList;
    private ArrayList memoryList;
    private ArrayList cpuList;
    private ArrayList batteryList;
    
    /**
     * Resolves the uid up front and creates every list, so the lists are never null afterwards.
     */
    public OTSMonitorRecoder(Context context)
    {
        this.mContext = context;
        this.uid = ComponentUtil.getUidByPackageName(mContext,
                mContext.getPackageName());
        signal2gList = new ArrayList();
        signal3gList = new ArrayList();
        signal4gList = new ArrayList();
        unknownNetworkList = new ArrayList();
        memoryList = new ArrayList();
        cpuList = new ArrayList();
        batteryList = new ArrayList();
    }
    
    /**
     * Resets the per-sample baselines, the sample count and the signal, unknown-network, memory,
     * cpu and battery lists.
     */
    public void clear()
    {
        preTraffic_2g_up = 0;
        preTraffic_2g_down = 0;
        preTraffic_3g_up = 0;
        preTraffic_3g_down = 0;
        preTraffic_4g_up = 0;
        preTraffic_4g_down = 0;
        preTraffic_wifi_up = 0;
        preTraffic_wifi_down = 0;
        appUpBegin = 0;
        appDownBegin = 0;
        appUpEnd = 0;
        appDownEnd = 0;
        appUpDelta = 0;
        appDownDelta = 0;
        preAPPTraffic_up = 0;
        preAPPTraffic_down = 0;
        monitorCount = 0;
        signal2gList.clear();
        signal3gList.clear();
        signal4gList.clear();
        unknownNetworkList.clear();
        memoryList.clear();
        cpuList.clear();
        batteryList.clear();
    }
    
    /**
     * Must be paired with a later recordAtEnding. Calling clear after this zeroes appUpBegin and
     * appDownBegin, so the app delta would become the whole cumulative counter.
     */
    public void recordAtBeging()
    {
        mobileUpBegin = TrafficStatsUtil.getMobileUpFlux();
        mobileDownBegin = TrafficStatsUtil.getMobileDownFlux();
        
        wifiUpBegin = TrafficStatsUtil.getWifiUpFlux();
        wifiDownBegin = TrafficStatsUtil.getWifiDownFlux();
        
        uploadMobileBegin = UploadReportManager.getInstance()
                .getUploadReportMobileTraffic();
        uploadWifiBegin = UploadReportManager.getInstance()
                .getUploadReportWifiTraffic();
        
        appUpBegin = TrafficStatsUtil.getUpFluxByUid(uid);
        appDownBegin = TrafficStatsUtil.getDownlFluxByUid(uid);
    }
    
    /**
     * Computes session totals from the begin snapshots and summarizes every sample gathered since
     * the last clear. The lists are not emptied here, so a second call without clear covers the
     * earlier samples again.
     */
    public Map recordAtEnding()
    {
        mobileUpEnd = TrafficStatsUtil.getMobileUpFlux();
        mobileDownEnd = TrafficStatsUtil.getMobileDownFlux();
        // A counter that goes backwards, for example after a reset, gives a negative difference
        // that is forced to 0 on the next lines.
        mobileUpDelta = mobileUpEnd - mobileUpBegin;
        mobileDownDelta = mobileDownEnd - mobileDownBegin;
        mobileUpDelta = mobileUpDelta < 0 ? 0 : mobileUpDelta;
        mobileDownDelta = mobileDownDelta < 0 ? 0 : mobileDownDelta;
        
        wifiUpEnd = TrafficStatsUtil.getWifiUpFlux();
        wifiDownEnd = TrafficStatsUtil.getWifiDownFlux();
        wifiUpDelta = wifiUpEnd - wifiUpBegin;
        wifiDownDelta = wifiDownEnd - wifiDownBegin;
        wifiUpDelta = wifiUpDelta < 0 ? 0 : wifiUpDelta;
        wifiDownDelta = wifiDownDelta < 0 ? 0 : wifiDownDelta;
        
        appUpEnd = TrafficStatsUtil.getUpFluxByUid(uid);
        appDownEnd = TrafficStatsUtil.getDownlFluxByUid(uid);
        appUpDelta = appUpEnd - appUpBegin;
        appDownDelta = appDownEnd - appDownBegin;
        appUpDelta = appUpDelta < 0 ? 0 : appUpDelta;
        appDownDelta = appDownDelta < 0 ? 0 : appDownDelta;
        
        uploadMobileEnd = UploadReportManager.getInstance()
                .getUploadReportMobileTraffic();
        uploadWifiEnd = UploadReportManager.getInstance()
                .getUploadReportWifiTraffic();
        uploadMobileDelta = uploadMobileEnd - uploadMobileBegin;
        uploadWifiDelta = uploadWifiEnd - uploadWifiBegin;
        
        uploadMobileDelta = uploadMobileDelta < 0 ? 0 : uploadMobileDelta;
        uploadWifiDelta = uploadWifiDelta < 0 ? 0 : uploadWifiDelta;
        
        // the report uploads themselves are not counted as app traffic
        appUpDelta = appUpDelta - uploadMobileDelta - uploadWifiDelta;
        // Example: app up 300,000 bytes, mobile uploads 50,000 and Wi-Fi uploads 280,000 give
        // -30,000, which is clamped to 0. Only the upload direction is adjusted.
        appUpDelta = appUpDelta < 0 ? 0 : appUpDelta;
        
        // Each count is the number of accepted samples of that kind, not of all calls, so readings
        // that parsed to 0 dBm are not counted.
        int _2gCount = signal2gList.size();
        int _3gCount = signal3gList.size();
        int _4gCount = signal4gList.size();
        int _unknownNetworkCount = unknownNetworkList.size();
        
        // Share of sampling calls in percent. For example, 3 accepted 2G readings over 12 calls
        // gives 3 / 12 * 100 = 25.0 before formatting. A zero call count gives "0" so the division
        // is skipped.
        String _2gSignalRatio = monitorCount == 0 ? 0 + ""
                : DecimalFormatUtil.format3(1.0 * _2gCount / monitorCount * 100)
                        + "";
        String _3gSignalRatio = monitorCount == 0 ? 0 + ""
                : DecimalFormatUtil.format3(1.0 * _3gCount / monitorCount * 100)
                        + "";
        String _4gSignalRatio = monitorCount == 0 ? 0 + ""
                : DecimalFormatUtil.format3(1.0 * _4gCount / monitorCount * 100)
                        + "";
        String _unknownNetworkRatio = monitorCount == 0 ? 0 + ""
                : DecimalFormatUtil.format3(1.0 * _unknownNetworkCount
                        / monitorCount * 100) + "";
        
        // The readings are negative dBm, so max is the strongest: of -80 and -95, max is -80 and
        // min is -95. An empty list gives "--".
        String _2gSignalMax = signal2gList.isEmpty() ? "--"
                : Collections.max(signal2gList) + "";
        String _2gSignalMin = signal2gList.isEmpty() ? "--"
                : Collections.min(signal2gList) + "";
        // The sum is a double and the cast truncates toward zero. For example, -80 and -95 sum to
        // -175, -175 / 2 = -87.5, and that becomes -87.
        String _2gSignalAverage = signal2gList.isEmpty() ? "--"
                : ((int)(sumInts(signal2gList) / _2gCount)) + "";
        
        String _3gSignalMax = signal3gList.isEmpty() ? "--"
                : Collections.max(signal3gList) + "";
        String _3gSignalMin = signal3gList.isEmpty() ? "--"
                : Collections.min(signal3gList) + "";
        String _3gSignalAverage = signal3gList.isEmpty() ? "--"
                : ((int)(sumInts(signal3gList) / _3gCount)) + "";
        
        String _4gSignalMax = signal4gList.isEmpty() ? "--"
                : Collections.max(signal4gList) + "";
        String _4gSignalMin = signal4gList.isEmpty() ? "--"
                : Collections.min(signal4gList) + "";
        String _4gSignalAverage = signal4gList.isEmpty() ? "--"
                : ((int)(sumInts(signal4gList) / _4gCount)) + "";
        
        // memoryList holds Doubles parsed from the formatted per-sample percentage, hence the
        // Double cast on the max.
        String _memoryMax = (memoryList == null || memoryList.isEmpty() ? 0.0
                : ((Double)Collections.max(memoryList)).doubleValue()) + "";
        String _memoryAverage = memoryList == null || memoryList.isEmpty() ? 0
                + ""
                : DecimalFormatUtil.format3((sumDoubles(memoryList) / memoryList
                        .size()))
                        + "";
        
        String _cpuMax = (cpuList == null || cpuList.isEmpty() ? 0
                : Collections.max(cpuList)) + "";
        // Average of the integer cpu samples, truncated the same way as the signal averages; for
        // example 10, 15 and 20 give 45 / 3 = 15.
        String _cpuAverage = (cpuList == null || cpuList.isEmpty() ? 0
                : ((int)(sumInts(cpuList) / cpuList.size()))) + "";
        
        // Last recorded battery level minus the first one, in list order; for example readings 90,
        // 88, 85 give 85 - 90 = -5, and a single reading gives 0.
        String _batteryTotalConsume = (batteryList == null
                || batteryList.isEmpty() ? 0 : ((Integer)batteryList
                .get(batteryList.size() - 1))
                - ((Integer)batteryList.get(0)))
                + "";
        
        String gpsData = "--" ;
        String gpsSpeed = "--" ;
        
        // The GPS values come from the environment at the moment of this call, not from the
        // samples. A longitude, latitude or speed of -1 is treated as no fix and shown as "--".
        // Coordinates are written as longitude, a space, then latitude.
        EnvironmentInfo environment = EnvironmentInfo.getInstance();
        if (environment != null) {
			LocationData locationInfo = environment.getLocationData();
			gpsData = (locationInfo == null ? "--" : ((locationInfo.longitude == -1.0 || locationInfo.latitude == -1.0) ? "--"
							: locationInfo.longitude + " " + locationInfo.latitude));
			gpsSpeed = (locationInfo == null ? "--"
					: (locationInfo.speed == -1.0f ? "--" : locationInfo.speed)
							+ "");
		}
        
        // Every value put here is a String. Traffic values are byte deltas divided by 1024 with
        // long division, so 1,536 bytes becomes 1 before format3.
        Map map = new HashMap();
        
        map.put("2G\u9a7b\u7559\u5360\u6bd4(%)", _2gSignalRatio);
        map.put("3G\u9a7b\u7559\u5360\u6bd4(%)", _3gSignalRatio);
        map.put("4G\u9a7b\u7559\u5360\u6bd4(%)", _4gSignalRatio);
        map.put("\u672a\u77e5\u7f51\u7edc\u5360\u6bd4(%)",
                _unknownNetworkRatio);
        
        map.put("2G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f3a(dBm)", _2gSignalMax);
        map.put("2G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f31(dBm)", _2gSignalMin);
        map.put("2G\u4fe1\u53f7\u5f3a\u5ea6\u5e73\u5747(dBm)",
                _2gSignalAverage);
        
        map.put("3G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f3a(dBm)", _3gSignalMax);
        map.put("3G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f31(dBm)", _3gSignalMin);
        map.put("3G\u4fe1\u53f7\u5f3a\u5ea6\u5e73\u5747(dBm)",
                _3gSignalAverage);
        
        map.put("4G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f3a(dBm)", _4gSignalMax);
        map.put("4G\u4fe1\u53f7\u5f3a\u5ea6\u6700\u5f31(dBm)", _4gSignalMin);
        map.put("4G\u4fe1\u53f7\u5f3a\u5ea6\u5e73\u5747(dBm)",
                _4gSignalAverage);
        
        map.put("\u5185\u5b58\u6700\u5927\u6d88\u8017(%)", _memoryMax);
        map.put("\u5185\u5b58\u5e73\u5747\u6d88\u8017(%)", _memoryAverage);
        map.put("cpu\u6700\u5927\u6d88\u8017(%)", _cpuMax);
        map.put("cpu\u5e73\u5747\u6d88\u8017(%)", _cpuAverage);
        map.put("\u7535\u91cf\u6d88\u8017(%)", _batteryTotalConsume);
        
        map.put("\u7ec8\u7aefWIFI\u4e0a\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(wifiUpDelta / 1024) + "");
        map.put("\u7ec8\u7aefWIFI\u4e0b\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(wifiDownDelta / 1024) + "");
        map.put("\u7ec8\u7aef\u6570\u636e\u4e1a\u52a1\u4e0a\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(mobileUpDelta / 1024) + "");
        map.put("\u7ec8\u7aef\u6570\u636e\u4e1a\u52a1\u4e0b\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(mobileDownDelta / 1024) + "");
        map.put("\u5f53\u524d\u5e94\u7528\u4e0a\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(appUpDelta / 1024) + "");
        map.put("\u5f53\u524d\u5e94\u7528\u4e0b\u884c\u603b\u6d41\u91cf(KB)",
                DecimalFormatUtil.format3(appDownDelta / 1024) + "");
        map.put("GPS\u5750\u6807", gpsData);
        map.put("GPS\u901f\u7387", gpsSpeed);
        
        return map;
    }
    
    /**
     * Each call counts as a sample and updates the lists and baselines, exactly like
     * getMonitorMap.
     */
    public String getMonitorInfo()
    {
        Gson gson = new Gson();
        return gson.toJson(getMonitorMap());
    }
    
    /**
     * Builds one sample. It counts the call, fills cell, Wi-Fi, traffic, battery, memory, cpu and
     * GPS values, and records readings into the summary lists. It also moves the per-sample
     * traffic baselines forward, so the order of calls decides what each sample reports.
     */
    public Map getMonitorMap()
    {
        // Incremented before the null-environment check, so a sample that returns early still
        // counts in the ratio denominators without adding to any list.
        monitorCount++;
        
        String cellInfo_1 = "--", networkType_1 = "--",
                signalStrength_1 = "--", sinr_1 = "--";
        String cellInfo_2 = "--", networkType_2 = "--",
                signalStrength_2 = "--", sinr_2 = "--";
        String ssid = "--", wifiSignalStrength = "--";
        String operatorInfo = SIMUtil.getOperatorInfo(mContext);
        String networkType = NetworkUtil.getNetWorkTypes(mContext,
                operatorInfo);
        String flux2GUp = "--", flux2GDown = "--", flux3GUp = "--", flux3GDown = "--";
        String flux4GUp = "--", flux4GDown = "--", fluxWIFIUp = "--", fluxWIFIDown = "--";
        String fluxAppUp = "--", fluxAppDown = "--";
        String battery = "--", memoryConsume = "--", cpuConsume = "--";
        String gpsData = "--" ;
        String gpsSpeed = "--" ;
        
        EnvironmentInfo environment = EnvironmentInfo.getInstance();
        
        Map map = new HashMap();
        // With no environment, every value stays at its "--" default except the network type from
        // NetworkUtil. Nothing is added to the lists and the traffic baselines are left untouched.
        if (environment == null) {
			map.put("\u7f51\u7edc(1)\u5c0f\u533a\u4fe1\u606f", sanitizeValue(cellInfo_1));
			map.put("\u7f51\u7edc(2)\u5c0f\u533a\u4fe1\u606f", sanitizeValue(cellInfo_2));
			map.put("\u7f51\u7edc(1)\u7f51\u7edc\u5236\u5f0f", sanitizeValue(networkType_1));
			map.put("\u7f51\u7edc(2)\u7f51\u7edc\u5236\u5f0f", sanitizeValue(networkType_2));
			map.put("\u7f51\u7edc(1)\u4fe1\u53f7\u5f3a\u5ea6", sanitizeValue(signalStrength_1));
			map.put("\u7f51\u7edc(2)\u4fe1\u53f7\u5f3a\u5ea6", sanitizeValue(signalStrength_2));
			map.put("\u7f51\u7edc(1)SINR", sanitizeValue(sinr_1));
			map.put("\u7f51\u7edc(2)SINR", sanitizeValue(sinr_2));
			map.put("SSID", sanitizeValue(ssid));
			map.put("WIFI\u4fe1\u53f7", sanitizeValue(wifiSignalStrength));
			map.put("\u7f51\u7edc\u5236\u5f0f", networkType);
			map.put("\u7ec8\u7aef2G\u4e0a\u884c(KB)", sanitizeValue(flux2GUp));
			map.put("\u7ec8\u7aef2G\u4e0b\u884c(KB)", sanitizeValue(flux2GDown));
			map.put("\u7ec8\u7aef3G\u4e0a\u884c(KB)", sanitizeValue(flux3GUp));
			map.put("\u7ec8\u7aef3G\u4e0b\u884c(KB)", sanitizeValue(flux3GDown));
			map.put("\u7ec8\u7aef4G\u4e0a\u884c(KB)", sanitizeValue(flux4GUp));
			map.put("\u7ec8\u7aef4G\u4e0b\u884c(KB)", sanitizeValue(flux4GDown));
			map.put("\u7ec8\u7aefWIFI\u4e0a\u884c(KB)", sanitizeValue(fluxWIFIUp));
			map.put("\u7ec8\u7aefWIFI\u4e0b\u884c(KB)", sanitizeValue(fluxWIFIDown));
			map.put("\u7535\u91cf(%)", sanitizeValue(battery));
			map.put("\u5185\u5b58(%)", sanitizeValue(memoryConsume));
			map.put("CPU(%)", sanitizeValue(cpuConsume));
			map.put("GPS\u5750\u6807", gpsData);
			map.put("GPS\u901f\u7387", gpsSpeed);
			return map;
		}
        
        NetworkStandbyUtil.NetworkInfo networkInfo = environment
                .getNetworkInfo();
        // All slot fields stay "--" when no network info is available or when no branch below
        // matches.
        if (networkInfo != null) {
			NetworkStandbyUtil.LTENetworkInfo lteNetwork = networkInfo.letNetworkInfo;
			NetworkStandbyUtil.GSMNetworkInfo _3g3gNetWork = networkInfo.g3NetworkInfo;
			NetworkStandbyUtil.GSMNetworkInfo _2gNetWork = networkInfo.gsmNetworkInfo;
			NetworkStandbyUtil.WIFINetworkInfo wifiNetwork = networkInfo.wifiNetworkInfo;
			boolean is2gStandby = networkInfo.isStandBy2G();
			boolean is3g3gStandby = networkInfo.isStandBy3G();
			boolean is4gStandby = networkInfo.isStandByLTE();
			boolean isWIFIStandby = networkInfo.isStandbyWIFI();

			// In dual standby, slot 1 is filled only when LTE is on standby; slot 2 then takes 3G
			// in preference to 2G. Dual standby without LTE fills neither slot.
			if (networkInfo.isDualStandby()) {
				if (is4gStandby) {
					cellInfo_1 = lteNetwork.tac + "/" + lteNetwork.pci;
					networkType_1 = lteNetwork.networkType;
					signalStrength_1 = lteNetwork.signal;
					sinr_1 = lteNetwork.sinr;
					add4gSignal(signalStrength_1);
					if (is3g3gStandby) {
						cellInfo_2 = _3g3gNetWork.lac + "/"
								+ _3g3gNetWork.cid;
						networkType_2 = _3g3gNetWork.networkType;
						signalStrength_2 = _3g3gNetWork.signal;
						add3gSignal(signalStrength_2);
					} else if (is2gStandby) {
						cellInfo_2 = _2gNetWork.lac + "/"
								+ _2gNetWork.cid;
						networkType_2 = _2gNetWork.networkType;
						signalStrength_2 = _2gNetWork.signal;
						add2gSignal(signalStrength_2);
					}
				}
			} else {
				// Single standby fills slot 1 from 3G in preference to 2G. An LTE-only standby
				// fills no slot here, and no 4G reading is recorded.
				if (is3g3gStandby) {
					cellInfo_1 = _3g3gNetWork.lac + "/"
							+ _3g3gNetWork.cid;
					networkType_1 = _3g3gNetWork.networkType;
					signalStrength_1 = _3g3gNetWork.signal;
					add3gSignal(signalStrength_1);
				} else if (is2gStandby) {
					cellInfo_1 = _2gNetWork.lac + "/"
							+ _2gNetWork.cid;
					networkType_1 = _2gNetWork.networkType;
					signalStrength_1 = _2gNetWork.signal;
					add2gSignal(signalStrength_1);
				}
			}

			// The Wi-Fi values are reported but never added to any list, so recordAtEnding has no
			// Wi-Fi signal summary.
			if (isWIFIStandby) {
				ssid = wifiNetwork.ssid;
				wifiSignalStrength = wifiNetwork.signal;
			}
		}
        
        // Adds one placeholder per sample whose overall network type is "UNKNOWN"; only the list
        // size is used later.
        if ("UNKNOWN".equals(networkType))
        {
            addUnknownNetwork();
        }
        
        long currentTraffic_2g_up = 0;
        long currentTraffic_2g_down = 0;
        long currentTraffic_3g_up = 0;
        long currentTraffic_3g_down = 0;
        long currentTraffic_4g_up = 0;
        long currentTraffic_4g_down = 0;
        long currentTraffic_wifi_up = 0;
        long currentTraffic_wifi_down = 0;
        
        // Only the counters of the currently connected type are read. The others stay 0, which
        // also resets their baselines below, so after a switch from WIFI to LTE and back, the
        // first WIFI sample reports 0 again.
        String currentNetworkType = NetworkUtil
                .getCurrentConnectedNetworkType(mContext);
        if (currentNetworkType.equals("2G"))
        {
            currentTraffic_2g_up = TrafficStatsUtil.getMobileFlux();
            currentTraffic_2g_down = TrafficStatsUtil.getMobileDownFlux();
        }
        else if (currentNetworkType.equals("3G"))
        {
            currentTraffic_3g_up = TrafficStatsUtil.getMobileFlux();
            currentTraffic_3g_down = TrafficStatsUtil.getMobileDownFlux() ;
        }
        else if (currentNetworkType.equals("LTE"))
        {
            currentTraffic_4g_up = TrafficStatsUtil.getMobileFlux() ;
            currentTraffic_4g_down = TrafficStatsUtil.getMobileDownFlux() ;
        }
        else if (currentNetworkType.equals("WIFI"))
        {
            currentTraffic_wifi_up = TrafficStatsUtil.getWifiUpFlux();
            currentTraffic_wifi_down = TrafficStatsUtil.getWifiDownFlux();
        }
        
        // App counters are read on every sample, whatever the connection type.
        long currentAppUp = TrafficStatsUtil.getUpFluxByUid(uid);
        long currentAppDown = TrafficStatsUtil.getDownlFluxByUid(uid);
        
        // the first sample after clear() has no previous value and reports 0
        flux2GUp = DecimalFormatUtil.format3((preTraffic_2g_up == 0 || currentTraffic_2g_up == 0 ? 0
                : currentTraffic_2g_up - preTraffic_2g_up) / 1024)
                + "";
        // Example for any of these pairs: baseline 4,194,304 and current 5,242,880 give 1,048,576
        // bytes, which / 1024 gives 1024. A zero on either side gives 0.
        flux2GDown = DecimalFormatUtil.format3((preTraffic_2g_down == 0 || currentTraffic_2g_down == 0 ? 0
                : currentTraffic_2g_down - preTraffic_2g_down) / 1024)
                + "";
        flux3GUp = DecimalFormatUtil.format3((preTraffic_3g_up == 0 || currentTraffic_3g_up == 0 ? 0
                : currentTraffic_3g_up - preTraffic_3g_up) / 1024)
                + "";
        flux3GDown = DecimalFormatUtil.format3((preTraffic_3g_down == 0 || currentTraffic_3g_down == 0 ? 0
                : currentTraffic_3g_down - preTraffic_3g_down) / 1024)
                + "";
        flux4GUp = DecimalFormatUtil.format3((preTraffic_4g_up == 0 || currentTraffic_4g_up == 0 ? 0
                : currentTraffic_4g_up - preTraffic_4g_up) / 1024)
                + "";
        flux4GDown = DecimalFormatUtil.format3((preTraffic_4g_down == 0 || currentTraffic_4g_down == 0 ? 0
                : currentTraffic_4g_down - preTraffic_4g_down) / 1024)
                + "";
        fluxWIFIUp = DecimalFormatUtil
                .format3((preTraffic_wifi_up == 0 || currentTraffic_wifi_up == 0 ? 0
                        : currentTraffic_wifi_up - preTraffic_wifi_up) / 1024)
                + "";
        fluxWIFIDown = DecimalFormatUtil
                .format3((preTraffic_wifi_down == 0 || currentTraffic_wifi_down == 0 ? 0
                        : currentTraffic_wifi_down - preTraffic_wifi_down) / 1024)
                + "";
        // Unlike the network pairs, only the baseline is checked for 0, so a current app counter
        // of 0 with a non-zero baseline yields a negative difference.
        fluxAppUp = DecimalFormatUtil
                .format3((preAPPTraffic_up == 0 ? 0 : currentAppUp
                        - preAPPTraffic_up) / 1024)
                + "";
        fluxAppDown = DecimalFormatUtil
                .format3((preAPPTraffic_down == 0 ? 0 : currentAppDown
                        - preAPPTraffic_down) / 1024)
                + "";
        
        // The current readings become the baselines for the next call, including the zeros for
        // types that were not connected.
        preTraffic_2g_up = currentTraffic_2g_up;
        preTraffic_2g_down = currentTraffic_2g_down;
        preTraffic_3g_up = currentTraffic_3g_up;
        preTraffic_3g_down = currentTraffic_3g_down;
        preTraffic_4g_up = currentTraffic_4g_up;
        preTraffic_4g_down = currentTraffic_4g_down;
        preTraffic_wifi_up = currentTraffic_wifi_up;
        preTraffic_wifi_down = currentTraffic_wifi_down;
        preAPPTraffic_up = currentAppUp;
        preAPPTraffic_down = currentAppDown;
        
        DeviceBean device = environment.getDeviceInfo();
        // The battery and cpu values are whatever strings the device bean holds, or "--" when
        // there is no bean; percent signs are handled later by the add and sanitize helpers.
        battery = device == null ? "--" : (device.getBattery());
        
        double occupiedRamMemory = DeviceInfoUtil
                .getOccupyRAMMemory(mContext);
        double totalRamMemory = DeviceInfoUtil.getTotalRAMMemory();
        
        // Occupied over total RAM as a percentage; for example 1.5 over 3.0 gives 50.0 before
        // formatting. The formatted string is what addMemoryUsage parses back into the list.
        memoryConsume = DecimalFormatUtil
                .format3((occupiedRamMemory / totalRamMemory * 100))
                + "";
        
        cpuConsume = device == null ? "--" : (device.getCpuPercent());
        
        // Each helper skips "--", empty or unparsable values, so a sample may add to some lists
        // and not others.
        addMemoryUsage(memoryConsume);
        addCpuUsage(cpuConsume);
        addBatteryLevel(battery);
        
        LocationData locationInfo = environment.getLocationData();
        gpsData = (locationInfo == null ? "--"
                : ((locationInfo.longitude == -1.0 || locationInfo.latitude == -1.0) ? "--"
                        : locationInfo.longitude + " " + locationInfo.latitude));
        gpsSpeed = (locationInfo == null ? "--"
                : (locationInfo.speed == -1.0f ? "--" : locationInfo.speed)
                        + "");
        
        // The slot 2 SINR is always written as "--" here, while the Wi-Fi traffic values bypass
        // sanitizeValue.
        map.put("\u7f51\u7edc(1)\u5c0f\u533a\u4fe1\u606f", sanitizeValue(cellInfo_1));
        map.put("\u7f51\u7edc(2)\u5c0f\u533a\u4fe1\u606f", sanitizeValue(cellInfo_2));
        map.put("\u7f51\u7edc(1)\u7f51\u7edc\u5236\u5f0f", sanitizeValue(networkType_1));
        map.put("\u7f51\u7edc(2)\u7f51\u7edc\u5236\u5f0f", sanitizeValue(networkType_2));
        map.put("\u7f51\u7edc(1)\u4fe1\u53f7\u5f3a\u5ea6(dBm)", sanitizeValue(signalStrength_1));
        map.put("\u7f51\u7edc(2)\u4fe1\u53f7\u5f3a\u5ea6(dBm)", sanitizeValue(signalStrength_2));
        map.put("\u7f51\u7edc(1)SINR", sanitizeValue(sinr_1));
        map.put("\u7f51\u7edc(2)SINR", sanitizeValue("--"));
        map.put("SSID", sanitizeValue(ssid));
        map.put("WIFI\u4fe1\u53f7(dBm)", sanitizeValue(wifiSignalStrength));
        map.put("\u7f51\u7edc\u5236\u5f0f", sanitizeValue(networkType));
        map.put("\u7ec8\u7aef2G\u4e0a\u884c(KB)", sanitizeValue(flux2GUp));
        map.put("\u7ec8\u7aef2G\u4e0b\u884c(KB)", sanitizeValue(flux2GDown));
        map.put("\u7ec8\u7aef3G\u4e0a\u884c(KB)", sanitizeValue(flux3GUp));
        map.put("\u7ec8\u7aef3G\u4e0b\u884c(KB)", sanitizeValue(flux3GDown));
        map.put("\u7ec8\u7aef4G\u4e0a\u884c(KB)", sanitizeValue(flux4GUp));
        map.put("\u7ec8\u7aef4G\u4e0b\u884c(KB)", sanitizeValue(flux4GDown));
        map.put("\u7ec8\u7aefWIFI\u4e0a\u884c(KB)", fluxWIFIUp);
        map.put("\u7ec8\u7aefWIFI\u4e0b\u884c(KB)", fluxWIFIDown);
        map.put("\u7535\u91cf(%)", sanitizeValue(battery));
        map.put("\u5185\u5b58(%)", sanitizeValue(memoryConsume));
        map.put("CPU(%)", sanitizeValue(cpuConsume));
        map.put("GPS\u5750\u6807", gpsData);
        map.put("GPS\u901f\u7387", gpsSpeed);
        return map;
    }
    
    /**
     * A parse result of 0 means missing or unparsable and is not stored, so a genuine 0 dBm
     * reading would also be dropped.
     */
    private void add2gSignal(String signal)
    {
        int _signal = parseSignalDbm(signal);
        if (_signal != 0)
        {
            signal2gList.add(_signal);
        }
    }
    
    private void add3gSignal(String signal)
    {
        int _signal = parseSignalDbm(signal);
        if (_signal != 0)
        {
            signal3gList.add(_signal);
        }
    }
    
    private void add4gSignal(String signal)
    {
        int _signal = parseSignalDbm(signal);
        if (_signal != 0)
        {
            signal4gList.add(_signal);
        }
    }
    
    /**
     * The stored value is never read; it only makes the list size count unknown-network samples.
     */
    private void addUnknownNetwork()
    {
        unknownNetworkList.add(0);
    }
    
    /**
     * Accepts values such as "42.5" or "42.5%" after the percent sign is removed; anything else is
     * dropped without error.
     */
    private void addMemoryUsage(String memoryConsume)
    {
        if (memoryConsume == null || memoryConsume.equals("--")
                || memoryConsume.equals("")) {
			return;
		} else {
			if (memoryConsume.contains("%"))
				memoryConsume = memoryConsume.replace("%", "");
		}
        
        double memory = 0;
        try
        {
            // The add sits inside the try, so only values that parse are stored.
            memory = Double.parseDouble(memoryConsume);
            memoryList.add(memory);
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Uses Integer.parseInt, so a decimal value such as "12.5" fails to parse and is dropped
     * silently, leaving cpuList unchanged for that sample.
     */
    private void addCpuUsage(String cpuConsume)
    {
        if (cpuConsume == null || cpuConsume.equals("--")
                || cpuConsume.equals("")) {
			return;
		} else {
			if (cpuConsume.contains("%"))
				cpuConsume = cpuConsume.replace("%", "");
		}
        
        int cpu = 0;
        try
        {
            // Only parsed integers reach cpuList, matching the Integer cast in sumInts.
            cpu = Integer.parseInt(cpuConsume);
            cpuList.add(cpu);
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Stores whole-number levels such as "85%" as 85; these are the first and last entries that
     * recordAtEnding subtracts.
     */
    private void addBatteryLevel(String batteryValue)
    {
        if (batteryValue == null || batteryValue.equals("--")
                || batteryValue.equals("")) {
			return;
		} else {
			if (batteryValue.contains("%"))
				batteryValue = batteryValue.replace("%", "");
		}
        
        int battery = 0;
        try
        {
            battery = Integer.parseInt(batteryValue);
            batteryList.add(battery);
        }
        catch (Exception e)
        {
            
        }
    }
    
    /**
     * Maps null, "", "--" and any value containing "N/A" to "--", and removes every percent sign
     * from other values, so "85%" becomes "85".
     */
    private String sanitizeValue(String value)
    {
        if(value == null || value.equals("--") || value.equals("") || value.contains("N/A")){
            return "--";
        }else{
        	if(value.contains("%")){
        		value = value.replace("%", "");
        	}   
            return value;
        }
    }
    
    /**
     * Returns 0 for "--", empty or unparsable input; otherwise it removes "dBm" and parses the
     * rest, so "-95dBm" gives -95.
     */
    private int parseSignalDbm(String signalStrength)
    {
        int signal = 0;
        
        // contains is evaluated before the emptiness check, so a null argument would reach
        // contains first.
        if (signalStrength.contains("--")
                || TextUtils.isEmpty(signalStrength)) {
			return 0;
		} else {
			if (signalStrength.contains("dBm"))
				signalStrength = signalStrength.replace("dBm", "");
		}
        
        try
        {
            // On a NumberFormatException the variable keeps its initial 0, which the callers read
            // as no reading.
            signal = Integer.parseInt(signalStrength);
        }
        catch (Exception e)
        {
            
        }
        
        return signal;
    }
    
    /**
     * Expects Double elements, as memoryList holds; any other element type throws
     * ClassCastException during iteration. Returns a double so the caller's division is floating
     * point.
     */
    private double sumDoubles(List list) {
		double sum = 0;
		if (list == null) {
			return sum;
		}
		for (Double item : (List<Double>) list) {
			sum = sum + item.doubleValue();
		}
		return sum;
	}

	/**
	 * Expects Integer elements, as the signal and cpu lists hold. The sum is a double so the
	 * callers' divisions keep the fraction until their int cast, and large sums cannot overflow an
	 * int.
	 */
	private double sumInts(List list) {
		double sum = 0;
		if (list == null) {
			return sum;
		}
		for (Integer item : (List<Integer>) list) {
			sum += item.intValue();
		}
		return sum;
	}
}
