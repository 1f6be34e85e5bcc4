/*
 * Collects the current cellular, Wi-Fi and GPS state into display strings for reports.
 * refreshNetWorkMsg reads one network snapshot from the NetworkStandbyUtil singleton and decides
 * which of its LTE, 3G and 2G records feed the net1 and net2 slots, based on dual or single
 * standby. It normalises each value through EnginReportStringUtil.na_Unknown2Line and then formats
 * the location from EnvironmentInfo. The getters only return what earlier refreshes stored, so
 * refreshNetWorkMsg must run before they are read, and any field a refresh does not overwrite
 * keeps its earlier value.
 */
package com.chinamobile.ots.engine.report.model;

import android.content.Context;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.gps.LocationData;

/**
 * 进行详细的网络信息更新
 */
public class ReportNetworkUtil {
    /**
     * Used for the NetworkUtil and SIMUtil lookups during a refresh.
     */
    private Context context;

    public ReportNetworkUtil(Context context) {
        this.context = context;
    }

    //小区ID与物理ID
    private String net1Cell = "--/--", net2Cell = "--/--";

    //网络类型
    private String net1Type = "--", net2Type = "--";

    //信号强度
    private String net1Signal = "--", net2Signal = "--";

    //SINR
    private String net1Sinr = "--", net2Sinr = "--";

    /**
     * Stays null until a refresh sees a non-null network snapshot; after that it holds "--" or
     * "longitude latitude".
     */
    private String gps;//格经纬度
    private String gpsSpeed;//格式速度

    /**
     * Raw result of NetworkUtil.getCurrentNetwork; it stays null before the first refresh with a
     * non-null snapshot.
     */
    private String currentNetwork;
    private NetworkStandbyUtil.NetworkInfo networkInfo;
    /**
     * Updated only while Wi-Fi is on standby, so it keeps its last value when Wi-Fi is no longer
     * on standby.
     */
    private String wifiSignal = "--";
    /**
     * Either "WIFI" or the type string NetworkUtil.getNetWorkTypes derives from the SIM operator
     * info.
     */
    private String connectedNetwork = "--";

    /**
     * 更新网络信息
     */
    public void refreshNetWorkMsg(boolean useECI) {
        // When the snapshot is null the whole refresh is skipped, including GPS, and every field
        // keeps its previous value.
        networkInfo = NetworkStandbyUtil.getInstance().getNetworkInfo();
        if (networkInfo != null) {
            currentNetwork = NetworkUtil.getCurrentNetwork(context);
            // Wi-Fi takes precedence, so the SIM operator is only consulted when the active
            // connection is not Wi-Fi.
            if ("WIFI".equals(currentNetwork)) {
                connectedNetwork = "WIFI";
            } else {
                connectedNetwork = NetworkUtil.getNetWorkTypes(context, SIMUtil.getOperatorInfo(context));
            }
            if (networkInfo != null) {
                NetworkStandbyUtil.LTENetworkInfo lteNetworkInfo = networkInfo.letNetworkInfo;
                NetworkStandbyUtil.GSMNetworkInfo g3NetworkInfo = networkInfo.g3NetworkInfo;
                NetworkStandbyUtil.GSMNetworkInfo g2NetworkInfo = networkInfo.gsmNetworkInfo;
                NetworkStandbyUtil.WIFINetworkInfo wificNetwoInfo = networkInfo.wifiNetworkInfo;

                boolean is2GonStandby = networkInfo.isStandBy2G();
                boolean is3GonStandby = networkInfo.isStandBy3G();
                boolean isLTEonStandby = networkInfo.isStandByLTE();
                boolean isWIFIonStandby = networkInfo.isStandbyWIFI();
                // In dual standby, net1 comes from LTE and net2 from the other radio; without LTE,
                // net1 takes the 3G or 2G record and net2 is cleared.
                if (networkInfo.isDualStandby()) {
                    //双待
                    if (isLTEonStandby) {
                        // useECI picks the second half of the LTE cell string: "tac/ci" when true,
                        // "tac/pci" otherwise. Each half is normalised separately, so tac 4321
                        // with pci 57 gives "4321/57", while a pci of "N/A" gives "4321/--".
                        if (useECI) {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.tac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.ci)).toString();
                        } else {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.tac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.pci)).toString();
                        }
                        net1Type = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.networkType);
                        net1Signal = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.signal);
                        net1Sinr = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.sinr);

                        // 3G is preferred over 2G for the second slot; if neither is on standby,
                        // the net2 fields keep their previous values.
                        if (is3GonStandby) {
                            net2Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid)).toString();
                            net2Type = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                            net2Signal = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                            net2Sinr = "--";//3G状态无SINR
                        } else if (is2GonStandby) {
                            net2Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.lac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.cid)).toString();
                            net2Type = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.networkType);
                            net2Signal = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.signal);
                            net2Sinr = "--";//2G状态无SINR
                        }
                    } else {
                        if (is3GonStandby) {
                            // Here lac and cid are joined first and the joined string is
                            // normalised once; for example, lac 100 with cid "UNKNOWN" gives
                            // "100/--".
                            net1Cell = EnginReportStringUtil.na_Unknown2Line(new StringBuilder(String.valueOf(g3NetworkInfo.lac)).append("/").append(g3NetworkInfo.cid).toString());
                            net1Type = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                            net1Signal = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                            net1Sinr = "--";//3G状态无SINR
                        } else if (is2GonStandby) {
                            net1Cell = EnginReportStringUtil.na_Unknown2Line(new StringBuilder(String.valueOf(g2NetworkInfo.lac)).append("/").append(g2NetworkInfo.cid).toString());
                            net1Type = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.networkType);
                            net1Signal = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.signal);
                            net1Sinr = "--";//2G状态无SINR
                        }
                        // The cleared net2 cell is "--" in this branch, whereas the single-standby
                        // branch uses "--/--".
                        net2Cell = "--";
                        net2Type = "--";
                        net2Signal = "--";
                        net2Sinr = "--";
                    }
                } else {
                    //单待,net1为主
                    if (isLTEonStandby) {
                        if (useECI) {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.tac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.ci)).toString();
                        } else {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.tac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.pci)).toString();
                        }
                        net1Type = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.networkType);
                        net1Signal = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.signal);
                        net1Sinr = EnginReportStringUtil.na_Unknown2Line(lteNetworkInfo.sinr);
                    } else {
                        // Without LTE, 3G wins over 2G for net1; if no radio is on standby, the
                        // net1 fields keep their previous values.
                        if (is3GonStandby) {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.lac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.cid)).toString();
                            net1Type = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.networkType);
                            net1Signal = EnginReportStringUtil.na_Unknown2Line(g3NetworkInfo.signal);
                            net1Sinr = "--";//3G状态无SINR
                        } else if (is2GonStandby) {
                            net1Cell = new StringBuilder(EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.lac)).append("/").append(EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.cid)).toString();
                            net1Type = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.networkType);
                            net1Signal = EnginReportStringUtil.na_Unknown2Line(g2NetworkInfo.signal);
                            net1Sinr = "--";//2G状态无SINR
                        }
                    }
                    // Single standby always resets net2, so no values left from an earlier
                    // dual-standby refresh are reported.
                    net2Cell = "--/--";
                    net2Type = "--";
                    net2Signal = "--";
                    net2Sinr = "--";
                }
                //处于wifi待机时
                if (isWIFIonStandby) {
                    // The Wi-Fi signal is stored as given, without passing through
                    // na_Unknown2Line.
                    wifiSignal = wificNetwoInfo.signal;
                }

            }

            //GPS信息解析
            //注意：GPS为 -1.0 时视为无效
            EnvironmentInfo environmentInfo = EnvironmentInfo.getInstance();
            // Reset before reading, so a missing EnvironmentInfo yields "--" instead of the
            // previous fix.
            gps = "--";
            gpsSpeed = "--";
            if (environmentInfo != null) {
                LocationData m_curLocationInfo = environmentInfo.getLocationData();
                // A coordinate of exactly -1.0 marks an invalid fix; otherwise the result is
                // longitude then latitude separated by a space, e.g. 116.4 and 39.9 give "116.4
                // 39.9".
                gps = m_curLocationInfo == null ? "--" : (m_curLocationInfo.longitude == -1.0 || m_curLocationInfo.latitude == -1.0 ? "--" : m_curLocationInfo.longitude + " " + m_curLocationInfo.latitude);
                // A speed of -1 maps to "--"; any other value is turned into text by string
                // concatenation, e.g. 0 becomes "0".
                gpsSpeed = m_curLocationInfo == null ? "--" : (m_curLocationInfo.speed == -1 ? "--" : m_curLocationInfo.speed) + "";
            }
        }
    }

    public String getGps() {
        return gps;
    }

    public String getGpsSpeed() {
        return gpsSpeed;
    }

    /**
     * Returns the raw snapshot from the last refresh, which may be null.
     */
    public NetworkStandbyUtil.NetworkInfo getNet() {
        return networkInfo;
    }

    /**
     * The net1 getters describe the primary slot and return the initial placeholders "--/--" or
     * "--" until a refresh fills them.
     */
    public String getNet1Cell() {
        return net1Cell;
    }

    public String getNet2Cell() {
        return net2Cell;
    }

    public String getNet1Type() {
        return net1Type;
    }

    public String getNet2Type() {
        return net2Type;
    }

    public String getNet1Signal() {
        return net1Signal;
    }

    public String getNet2Signal() {
        return net2Signal;
    }

    public String getNet1Sinr() {
        return net1Sinr;
    }

    public String getNet2Sinr() {
        return net2Sinr;
    }

    public String getWifiSignal() {
        return wifiSignal;
    }

    public String getConnectedNetwork() {
        return connectedNetwork;
    }

    public String getCurrentNetworkStr() {
        return currentNetwork;
    }
}
