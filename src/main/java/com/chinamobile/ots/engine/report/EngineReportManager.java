/*
 * Writes capacity-test reports and decorates on-screen result strings with network details.
 * writeReportInfo creates the detail and summary report files through CapacityReportCreator on its
 * first call, then appends rows on each call. addShowListNetMsg rewrites each display string,
 * replacing a marker with a WIFI or cellular summary from buildNetworkMessage and "(midnetmsg)"
 * with a cell summary from buildCellMessage. The instance keeps state across calls: the
 * first-write flag, the header flag, the last WIFI traffic reading and a cache of rewritten
 * strings. The report path setters must be called before the first writeReportInfo call to take
 * effect.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;

import com.chinamobile.ots.engine.auto.model.CaseObject;
import com.chinamobile.ots.engine.report.model.EnginReportStringUtil;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.CellUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.common.TrafficStatsUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 测试报告管理类
 */
public class EngineReportManager {

    // 是否为第一次写入
    private boolean firstWrite = true;
    /**
     * Used to build the report creator and to query network, cell, SIM and WIFI state.
     */
    private Context context = null;
    /**
     * Created on the first writeReportInfo call and reused for every later call.
     */
    private CapacityReportCreator reportCreator = null;
    /**
     * Maps a prepared display string to its fully replaced form. Entries are never removed, so it
     * grows with each distinct string.
     */
    private HashMap replacedContentCache = new HashMap();
    private boolean summaryHeaderAdded = false;
    /**
     * Together with lastWifiFlux, lets buildNetworkMessage show the WIFI traffic used since its
     * previous call rather than the running total.
     */
    private boolean wifiFluxFirst = true;
    private long lastWifiFlux = 0;
    private String detailReportPath = "";
    private String summaryReportPath = "";

    /**
     * With multiline mode, each match is the text of one line without its line terminator.
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");

    public EngineReportManager(Context context) {
        this.context = context;
    }

    public void setDetailReportPath(String detailReportPath) {
        this.detailReportPath = detailReportPath;
    }

    public void setSummaryReportPath(String summaryReportPath) {
        this.summaryReportPath = summaryReportPath;
    }

    /**
     * 创建报告，并将数据写入报告文件
     */
    public void writeReportInfo(List detailReportInfo,
            List summaryReportInfo, CaseObject caseObject) {

        // Files are created only once, using the paths set at this moment. Changing a path later
        // does not move or reopen the reports.
        if (firstWrite) {
            reportCreator = new CapacityReportCreator(context, caseObject
                    .getAppID());
            reportCreator.createDetailReport(detailReportPath);
            reportCreator.createSummaryReport(summaryReportPath);
            // If this returns false, addSummaryHeader is called again before each non-empty
            // summary batch, because the flag is not updated there.
            summaryHeaderAdded = reportCreator.addSummaryHeader();
            // The MOS detail header is added only when the task item name contains "MOS", matched
            // case-sensitively.
            if (caseObject.getCaseItem().getTaskitemname().contains("MOS")) {
                reportCreator.fillDetailMosHeader();
            }
            firstWrite = false;
        }

        // Null or empty lists are skipped, so a call may write only one of the two reports.
        if (summaryReportInfo != null && summaryReportInfo.size() > 0) {
            if (!summaryHeaderAdded) {
                reportCreator.addSummaryHeader();
            }
            reportCreator.addSummaryReportInfo(summaryReportInfo);
        }

        if (detailReportInfo != null && detailReportInfo.size() > 0) {
            reportCreator.addDetaiReportInfo(detailReportInfo, caseObject.getCaseItem()
                    .getTaskitemname());
        }
    }

    /**
     * Returns a new list and leaves originalShowList unchanged. Empty entries are dropped. The
     * network message is built once per call and shared by all entries.
     */
    public List addShowListNetMsg(List originalShowList, String taskName,
            String taskType) {

        List newShowList = new ArrayList();
        List tempShowList = new ArrayList(originalShowList);
        String message = buildNetworkMessage(context);
        for (String showString : (List<String>) tempShowList) {
            String newShowString = "";
            if (TextUtils.isEmpty(showString)) {
                continue;
            }
            // The case-insensitive "|detailContent" marker is renamed first, so the later lookup
            // only has to find "|showNetworkMessageEnd".
            newShowString = showString.replaceAll(
                    "(?i)\\|detailContent",
                    "|showNetworkMessageEnd");
            // 通配符匹配^行的$结束
            Matcher matcher = linePattern.matcher(newShowString);

            // Strings without "|result" are flattened by joining every line with its terminator
            // removed. For example, "a\nb|kpi" becomes "ab|kpi".
            if (!newShowString.contains("|result")) {
                newShowString = "";
                try {
                    while (matcher.find()) {
                        newShowString += matcher.group();
                    }
                } catch (Exception e) {
                }
            } else if (newShowString.contains("(midnetmsg)")) {
                newShowString = newShowString.replace("(midnetmsg)",
                        buildCellMessage());
            }
            // 直接用map上次替换后的结果
            if (replacedContentCache.containsKey(newShowString)) {
                newShowList.add((String) replacedContentCache
                        .get(newShowString));
            } else {
                // On a cache miss, "|result", "|kpi" and "|progress" strings are added twice: once
                // with the marker still in place and once with the marker replaced.
                if (newShowString.contains("|result")
                        || newShowString.contains("|kpi")
                        || newShowString
                                .contains("|progress")) {
                    newShowList.add(newShowString);
                }
                String replacedString = newShowString.replaceAll(
                        "(?i)\\|showNetworkMessageEnd", Matcher.quoteReplacement(message));
                replacedContentCache.put(newShowString, replacedString);
                newShowList.add(replacedString);
            }
        }
        return newShowList;
    }

    // 生成界面展示的网络信息
    private String buildCellMessage() {
        // 获取信息的对象
        String message = "";
        EnvironmentInfo info = EnvironmentInfo.getInstance();
        if (info == null) {
            return message;
        }
        NetworkStandbyUtil.NetworkInfo networkInfo = info.getNetworkInfo();
        if (networkInfo == null) {
            return message;
        }
        String networkType = NetworkUtil.getCurrentInUseNetworkType(context);
        String messageCell = "--";
        String messageSignal = "--";
        String messageNetworkType = networkType;
        String messageSinr = "--";
        // 2G and 3G show LAC/CID, and LTE shows TAC/PCI. SINR is filled only for LTE.
        if (networkType.equals("2G")) {
            NetworkStandbyUtil.GSMNetworkInfo info2g = networkInfo.gsmNetworkInfo;
            if (info2g != null) {
                messageCell = EnginReportStringUtil.na_Unknown2Line(info2g.lac)
                        + "/"
                        + EnginReportStringUtil.na_Unknown2Line(info2g.cid);
                messageNetworkType = EnginReportStringUtil
                        .na_Unknown2Line(info2g.networkType);
                messageSignal = EnginReportStringUtil
                        .na_Unknown2Line(info2g.signal);
                messageSinr = "--";
            }
        } else if (networkType.equals("3G")) {
            NetworkStandbyUtil.GSMNetworkInfo info2g = networkInfo.g3NetworkInfo;
            // If the per-technology info is missing, the network type stays the raw in-use type
            // and the other fields stay "--".
            if (info2g != null) {
                messageCell = EnginReportStringUtil.na_Unknown2Line(info2g.lac)
                        + "/"
                        + EnginReportStringUtil.na_Unknown2Line(info2g.cid);
                messageNetworkType = EnginReportStringUtil
                        .na_Unknown2Line(info2g.networkType);
                messageSignal = EnginReportStringUtil
                        .na_Unknown2Line(info2g.signal);
                messageSinr = "--";
            }
        } else if (networkType.equals("LTE")) {
            NetworkStandbyUtil.LTENetworkInfo letInfo = networkInfo.letNetworkInfo;
            if (letInfo != null) {
                messageCell = EnginReportStringUtil.na_Unknown2Line(letInfo.tac)
                        + "/"
                        + EnginReportStringUtil.na_Unknown2Line(letInfo.pci);
                messageNetworkType = EnginReportStringUtil
                        .na_Unknown2Line(letInfo.networkType);
                messageSignal = EnginReportStringUtil
                        .na_Unknown2Line(letInfo.signal);
                messageSinr = EnginReportStringUtil
                        .na_Unknown2Line(letInfo.sinr);
            }
        } else {
            messageNetworkType = "--";
            messageCell = "--";
            messageSignal = "--";
            messageSinr = "--";
        }
        StringBuilder builder = new StringBuilder();
        if ("zh".equals("en")) {
            builder.append("Network Cell:").append(messageCell)
            .append("\nNetwork Type:").append(messageNetworkType)
            .append("\nNetwork Signal Strength(dBm):").append(messageSignal)
            .append("\nSINR(dB):").append(messageSinr);
        }else{
            builder.append("小区信息:").append(messageCell)
                    .append("\n网络制式:").append(messageNetworkType)
                    .append("\n信号强度(dBm):").append(messageSignal)
                    .append("\nSINR(dB):").append(messageSinr);
        }
        return builder.toString();
        }

    /**
     * Returns an empty string when the environment or its network info is missing. Otherwise the
     * result starts with "\n". It holds only that newline when the connection is cellular but the
     * in-use type is not LTE, 2G or 3G.
     */
    private String buildNetworkMessage(Context context) {
        String currentNetwork = NetworkUtil.getCurrentNetwork(context);
        String showMessage = "";
        EnvironmentInfo envinfo = EnvironmentInfo.getInstance();
        if (envinfo != null) {
            NetworkStandbyUtil.NetworkInfo info = envinfo.getNetworkInfo();
            if (info != null) {
                if ("WIFI".equals(currentNetwork)) {
                    String ssid = NetworkUtil.getWifiSSID(context);
                    String signal = NetworkUtil.getWifiSingal(context);
                    // The first call shows 0 and stores a baseline. Later calls show the
                    // difference from the previous reading. For example, 5,000,000 followed by
                    // 7,000,000 shows about 2 MB.
                    long wifiFlux = TrafficStatsUtil.getWifiFlux();
                    long wifiFluxShow = 0;
                    if (wifiFluxFirst) {
                        wifiFluxFirst = false;
                        lastWifiFlux = wifiFlux;
                        wifiFluxShow = 0;
                    } else {
                        wifiFluxShow = wifiFlux - lastWifiFlux;
                        lastWifiFlux = wifiFlux;
                    }
                    showMessage = "WIFI Network:" + ssid + ",WIFI Signal:"
                            + signal + "dBm,WIFI Traffic:"
                            + Formatter.formatFileSize(context, wifiFluxShow);
                } else {
                    // Cell values are read fresh from CellUtil, while signal and SINR come from
                    // the cached environment info.
                    String networkTypes = NetworkUtil.getNetWorkTypes(context,
                            SIMUtil.getOperatorInfo(context));
                    String lacCellNetworkMessage = EnginReportStringUtil
                            .na_Unknown2Line(splitString(CellUtil.getLac(context)))
                            + "/"
                            + EnginReportStringUtil.na_Unknown2Line(splitString(CellUtil
                                    .getCid(context)));
                    String tacCellNetworkMessage = EnginReportStringUtil
                            .na_Unknown2Line(splitString(CellUtil.getTac(context)))
                            + "/"
                            + EnginReportStringUtil.na_Unknown2Line(splitString(CellUtil
                                    .getPci(context)));
                    String currentInUseNetworkType = NetworkUtil
                            .getCurrentInUseNetworkType(context);
                    // With dual standby on LTE, a second line is added for the 2G standby network.
                    // On 2G or 3G, the output matches the single-standby case.
                    if (info.isDualStandby()) {
                        if ("LTE".equals(currentInUseNetworkType)) {
                            showMessage = "Network(1):"
                                    + networkTypes
                                    + ",Cell:"
                                    + tacCellNetworkMessage
                                    + ",RSRP:"
                                    + (TextUtils
                                            .isEmpty(info.letNetworkInfo.signal) ? "--"
                                            : info.letNetworkInfo.signal)
                                    + "dBm,SINR:"
                                    + info.letNetworkInfo.sinr
                                    + "\nNetwork(2):"
                                    + "2G,Cell:"
                                    + lacCellNetworkMessage
                                    + ",Rxlev:"
                                    + (TextUtils
                                            .isEmpty(info.gsmNetworkInfo.signal) ? "--"
                                            : info.gsmNetworkInfo.signal)
                                    + "dBm";
                        } else if ("2G".equals(currentInUseNetworkType)) {
                            showMessage = "Network:"
                                    + networkTypes
                                    + ",Cell:"
                                    + lacCellNetworkMessage
                                    + ",Rxlev:"
                                    + (TextUtils
                                            .isEmpty(info.gsmNetworkInfo.signal) ? "--"
                                            : info.gsmNetworkInfo.signal)
                                    + "dBm";

                        } else if ("3G".equals(currentInUseNetworkType)) {
                            showMessage = "Network:"
                                    + networkTypes
                                    + ",Cell:"
                                    + lacCellNetworkMessage
                                    + ",RSCP:"
                                    + (TextUtils
                                            .isEmpty(info.g3NetworkInfo.signal) ? "--"
                                            : info.g3NetworkInfo.signal)
                                    + "dBm";
                        }
                    } else {
                        if ("LTE".equals(currentInUseNetworkType)) {
                            showMessage = "Network:"
                                    + networkTypes
                                    + ",Cell:"
                                    + tacCellNetworkMessage
                                    + ",RSRP:"
                                    + (TextUtils
                                            .isEmpty(info.letNetworkInfo.signal) ? "--"
                                            : info.letNetworkInfo.signal)
                                    + "dBm,SINR:" + info.letNetworkInfo.sinr;
                        } else if ("2G".equals(currentInUseNetworkType)) {
                            showMessage = "Network:"
                                    + networkTypes
                                    + ",Cell:"
                                    + lacCellNetworkMessage
                                    + ",Rxlev:"
                                    + (TextUtils
                                            .isEmpty(info.gsmNetworkInfo.signal) ? "--"
                                            : info.gsmNetworkInfo.signal)
                                    + "dBm";

                        } else if ("3G".equals(currentInUseNetworkType)) {
                            showMessage = "Network:"
                                    + networkTypes
                                    + ",Cell:"
                                    + lacCellNetworkMessage
                                    + ",RSCP:"
                                    + (TextUtils
                                            .isEmpty(info.g3NetworkInfo.signal) ? "--"
                                            : info.g3NetworkInfo.signal)
                                    + "dBm";
                        }
                    }
                }
                showMessage = "\n" + showMessage;
            }
        }
        return showMessage;
    }

    /**
     * Returns the input when there is no "=". Otherwise it returns the text between the first and
     * second "=". For example, "LAC=1234" gives "1234".
     */
    public String splitString(String message) {
        String result = message;
        if (message.contains("=")) {
            result = message.split("=")[1];
        }
        return result;
    }
}
