/*
 * Translates each test capability between three forms: a short type name, a five-digit string ID,
 * and a display label taken from Android string resources or from fixed literals. Two constant
 * tables define the type names and IDs, and each of the four static methods is a chain of if/else
 * string comparisons that pairs them. convertTestType2ID and convertTestID2Type are inverse
 * lookups: type matching ignores case and ID matching is exact. convertTestID2CHN chains the
 * ID-to-type lookup into the type-to-label lookup. No state is kept between calls, and input that
 * matches nothing ends at the "unknown" constant or at the localized unknown label.
 */
package com.chinamobile.ots.conf;

import android.content.Context;

import com.chinamobile.ots.library.R;

/**
 * Holds only static constants and static lookup methods, so callers use it through the class name.
 * The four methods read the same constant tables, so a capability added here needs a type
 * constant, an ID constant and a branch in each method that should know it.
 */
public class TestTypeManager {

    /**
     * Capability IDs are five-digit numeric strings compared with exact equals, so leading zeros
     * matter: "01001" matches and "1001" does not. The leading digits group related capabilities;
     * for example the 05xxx IDs pair with the dial, answer, SMS and MMS types.
     */
    public static final String OTS_CACAPABILITY_ID_SPEEDTEST = "01001";
    public static final String OTS_CACAPABILITY_ID_SERVICE_USAGE = "01112";
    /**
     * The matching type value "NB-IoT" has mixed case and a hyphen. convertTestType2ID ignores
     * case, so "nb-iot" also gives this ID, and convertTestID2Type always returns the exact
     * "NB-IoT" spelling.
     */
    public static final String OTS_CACAPABILITY_ID_NB_IOT = "01111";
    public static final String OTS_CACAPABILITY_ID_BROWSE = "02001";
    public static final String OTS_CACAPABILITY_ID_VIDEO = "02011";
    public static final String OTS_CACAPABILITY_ID_WEIBO = "02031";
    public static final String OTS_CACAPABILITY_ID_OTT = "02041";
    public static final String OTS_CACAPABILITY_ID_IFLY = "02100";
    public static final String OTS_CACAPABILITY_ID_HEVIDEO = "02200";
    public static final String OTS_CACAPABILITY_ID_HECOMIC = "02300";
    public static final String OTS_CACAPABILITY_ID_HTTP = "03001";
    public static final String OTS_CACAPABILITY_ID_FTP_DOWNLOAD = "03002";
    public static final String OTS_CACAPABILITY_ID_FTP_UPLOAD = "03006";
    public static final String OTS_CACAPABILITY_ID_TCP = "03003";
    public static final String OTS_CACAPABILITY_ID_UDP = "03004";
    public static final String OTS_CACAPABILITY_ID_EMAIL = "03005";
    public static final String OTS_CACAPABILITY_ID_MONITOR = "04001";
    public static final String OTS_CACAPABILITY_ID_DNS = "04003";
    public static final String OTS_CACAPABILITY_ID_TRACEROUTE = "04004";
    public static final String OTS_CACAPABILITY_ID_MTU = "04005";
    public static final String OTS_CACAPABILITY_ID_PING = "04002";
    public static final String OTS_CACAPABILITY_ID_NETWORKLINGERING = "04006";
    public static final String OTS_CACAPABILITY_ID_DRIVETEST = "04007";
    public static final String OTS_CACAPABILITY_ID_DIAL = "05001";
    public static final String OTS_CACAPABILITY_ID_MMS = "05003";
    public static final String OTS_CACAPABILITY_ID_ANSWER = "05004";
    public static final String OTS_CACAPABILITY_ID_DIAL_MOS = "05006";
    public static final String OTS_CACAPABILITY_ID_ANSWER_MOS = "05007";
    public static final String OTS_CACAPABILITY_ID_SMS = "05002";
    public static final String OTS_CACAPABILITY_ID_SMS_QUERY = "05005";
    public static final String OTS_CACAPABILITY_ID_SMS_RECEIVE = "05008";
    /**
     * The newdial and newanswer types get IDs of their own, separate from dial and answer, but
     * convertTestType2CHN gives them the same labels as dial and answer.
     */
    public static final String OTS_CACAPABILITY_ID_DIAL_NEW = "08001";
    public static final String OTS_CACAPABILITY_ID_ANSWER_NEW = "08002";
    public static final String OTS_CACAPABILITY_ID_PCAP = "07001";
    public static final String OTS_CACAPABILITY_ID_LIBPCAP = "07002";
    public static final String OTS_CACAPABILITY_ID_APP_LIST = "06001";

    /**
     * IDs in the 6xxxx range pair with the mixed-case type names declared further down, such as
     * QuickTest and DeviceInfo, and they round-trip through the two ID methods just like the
     * lowercase types.
     */
    public static final String OTS_CACAPABILITY_ID_QUICKTEST = "61000";
    public static final String OTS_CACAPABILITY_ID_CASETEST = "62000";
    public static final String OTS_CACAPABILITY_ID_DEVICEINFO = "62001";
    public static final String OTS_CACAPABILITY_ID_CELLNETWORK = "62002";
    public static final String OTS_CACAPABILITY_ID_SIGNALMONITOR = "62003";
    public static final String OTS_CACAPABILITY_ID_WIFIINFO = "63001";
    public static final String OTS_CACAPABILITY_ID_WIFICHANNEL = "63002";
    public static final String OTS_CACAPABILITY_ID_WIFISIGNAL = "63003";
    public static final String OTS_CACAPABILITY_ID_APPSTATE = "63004";
    public static final String OTS_CACAPABILITY_ID_RESOURCEANALYSIS = "63005";
    public static final String OTS_CACAPABILITY_ID_SYSTEMMONITOR = "63006";
    public static final String OTS_CACAPABILITY_ID_HANDOVER = "63007";
    public static final String OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL = "63008";
    public static final String OTS_CACAPABILITY_ID_BROWSE_MANUAL = "63009";
    public static final String OTS_CACAPABILITY_ID_PING_MANUAL = "63010";
    public static final String OTS_CACAPABILITY_ID_DNS_MANUAL = "63011";
    public static final String OTS_CACAPABILITY_ID_VIDEO_MANUAL = "63012";
    /**
     * The four UI IDs have type constants and take part in both ID conversions, but
     * convertTestType2CHN has no branch for SpeedtestUI, BrowseUI, PingUI or DNSUI, so their label
     * is the resource R.string.unknow.
     */
    public static final String OTS_CACAPABILITY_ID_SPEEDTEST_UI = "63108";
    public static final String OTS_CACAPABILITY_ID_BROWSE_UI = "63109";
    public static final String OTS_CACAPABILITY_ID_PING_UI = "63110";
    public static final String OTS_CACAPABILITY_ID_DNS_UI = "63111";
    public static final String OTS_CACAPABILITY_ID_STOREBUILTIN = "64001";
    public static final String OTS_CACAPABILITY_ID_STOREDOWNLOAD = "64002";
    public static final String OTS_CACAPABILITY_ID_STOREUPDATE = "64003";
    public static final String OTS_CACAPABILITY_ID_REPORT = "65001";
    public static final String OTS_CACAPABILITY_ID_ABOUT = "65002";

    /**
     * Holds the same string as OTS_CACAPABILITY_TYPE_UNKNOWN. As a result, "unknown" passes
     * through both ID methods unchanged, and a caller cannot tell from the string alone whether it
     * holds an ID or a type.
     */
    public static final String OTS_CACAPABILITY_ID_UNKNOWN = "unknown";

    /**
     * Type names are matched ignoring case by convertTestType2ID and convertTestType2CHN, so every
     * value here must differ from every other one ignoring case. Otherwise an earlier branch would
     * shadow a later one. convertTestID2Type returns these exact spellings, which makes it a way
     * to normalize the case of a type name.
     */
    public static final String OTS_CACAPABILITY_TYPE_SPEEDTEST = "speedtest";
    public static final String OTS_CACAPABILITY_TYPE_SERVICE_USAGE ="serviceusage";
    public static final String OTS_CACAPABILITY_TYPE_NB_IOT = "NB-IoT";
    public static final String OTS_CACAPABILITY_TYPE_BROWSE = "browse";
    public static final String OTS_CACAPABILITY_TYPE_VIDEO = "video";
    public static final String OTS_CACAPABILITY_TYPE_WEIBO = "weibo";
    public static final String OTS_CACAPABILITY_TYPE_OTT = "ott";
    public static final String OTS_CACAPABILITY_TYPE_IFLY = "ifly";
    public static final String OTS_CACAPABILITY_TYPE_HTTP = "http";
    public static final String OTS_CACAPABILITY_TYPE_FTP_DOWNLOAD = "ftpdownload";
    public static final String OTS_CACAPABILITY_TYPE_FTP_UPLOAD = "ftpupload";
    public static final String OTS_CACAPABILITY_TYPE_TCP = "tcp";
    public static final String OTS_CACAPABILITY_TYPE_UDP = "udp";
    public static final String OTS_CACAPABILITY_TYPE_EMAIL = "email";
    public static final String OTS_CACAPABILITY_TYPE_MONITOR = "monitor";
    /**
     * No OTS_CACAPABILITY_ID constant pairs with this type. The ID methods map it to and from
     * EVENTLOGGER_CAPACITY_CODE ("09000"), and convertTestType2CHN has no branch for it.
     */
    public static final String OTS_CACAPABILITY_TYPE_EVENT_LOGGER = "eventlogger";
    public static final String OTS_CACAPABILITY_TYPE_PING = "ping";
    public static final String OTS_CACAPABILITY_TYPE_DNS = "dns";
    public static final String OTS_CACAPABILITY_TYPE_TRACEROUTE = "traceroute";
    public static final String OTS_CACAPABILITY_TYPE_MTU = "mtu";
    /**
     * Paired with OTS_UIAUTOMATOR_CAPACITY_CODE ("09005") instead of an OTS_CACAPABILITY_ID
     * constant. Its label is one of the fixed literals in convertTestType2CHN, not a string
     * resource.
     */
    public static final String OTS_CACAPABILITY_TYPE_UIAUTOMATOR = "uiautomator";
    /**
     * The string value "reside" is what the lookups compare, not the constant's name. A caller
     * must pass "reside" (in any case) to get ID "04006" or the R.string.network_host label.
     */
    public static final String OTS_CACAPABILITY_TYPE_NETWORKLINGERING = "reside";
    public static final String OTS_CACAPABILITY_TYPE_DRIVETEST = "drivetest";
    public static final String OTS_CACAPABILITY_TYPE_DIAL = "dial";
    public static final String OTS_CACAPABILITY_TYPE_MMS = "mms";
    public static final String OTS_CACAPABILITY_TYPE_ANSWER = "answer";
    public static final String OTS_CACAPABILITY_TYPE_DIAL_MOS = "dialmos";
    public static final String OTS_CACAPABILITY_TYPE_ANSWER_MOS = "answermos";
    public static final String OTS_CACAPABILITY_TYPE_SMS = "sms";
    public static final String OTS_CACAPABILITY_TYPE_SMS_QUERY = "smsquery";
    public static final String OTS_CACAPABILITY_TYPE_SMS_RECEIVE = "smsreceive";
    public static final String OTS_CACAPABILITY_TYPE_DIAL_NEW = "newdial";
    public static final String OTS_CACAPABILITY_TYPE_ANSWER_NEW = "newanswer";
    public static final String OTS_CACAPABILITY_TYPE_PCAP = "pcap";
    public static final String OTS_CACAPABILITY_TYPE_LIBPCAP = "libpcap";
    public static final String OTS_CACAPABILITY_TYPE_APP_LIST = "applist";

    /**
     * Values in this group are mixed case. Matching ignores case, so a caller may pass "quicktest"
     * or "QUICKTEST". convertTestID2Type, however, hands back these exact spellings, for example
     * "QuickTest" for "61000".
     */
    public static final String OTS_CACAPABILITY_TYPE_QUICKTEST = "QuickTest";
    public static final String OTS_CACAPABILITY_TYPE_CASETEST = "CaseTest";
    public static final String OTS_CACAPABILITY_TYPE_DEVICEINFO = "DeviceInfo";
    public static final String OTS_CACAPABILITY_TYPE_CELLNETWORK = "CellNetwork";
    public static final String OTS_CACAPABILITY_TYPE_SIGNALMONITOR = "SignalMonitor";
    public static final String OTS_CACAPABILITY_TYPE_WIFIINFO = "WifiInfo";
    public static final String OTS_CACAPABILITY_TYPE_WIFICHANNEL = "WifiChannel";
    public static final String OTS_CACAPABILITY_TYPE_WIFISIGNAL = "WifiSignal";
    public static final String OTS_CACAPABILITY_TYPE_APPSTATE = "AppState";
    public static final String OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS = "ResourceAnalysis";
    public static final String OTS_CACAPABILITY_TYPE_SYSTEMMONITOR = "SystemMonitor";
    public static final String OTS_CACAPABILITY_TYPE_HANDOVER = "Handover";
    public static final String OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL = "SpeedtestManual";
    public static final String OTS_CACAPABILITY_TYPE_BROWSE_MANUAL = "BrowseManual";
    public static final String OTS_CACAPABILITY_TYPE_PING_MANUAL = "PingManual";
    public static final String OTS_CACAPABILITY_TYPE_DNS_MANUAL = "DNSManual";
    public static final String OTS_CACAPABILITY_TYPE_VIDEO_MANUAL = "VideoManual";
    public static final String OTS_CACAPABILITY_TYPE_SPEEDTEST_UI = "SpeedtestUI";
    public static final String OTS_CACAPABILITY_TYPE_BROWSE_UI = "BrowseUI";
    public static final String OTS_CACAPABILITY_TYPE_PING_UI = "PingUI";
    public static final String OTS_CACAPABILITY_TYPE_DNS_UI = "DNSUI";
    public static final String OTS_CACAPABILITY_TYPE_STOREBUILTIN = "StoreBuiltIn";
    public static final String OTS_CACAPABILITY_TYPE_STOREDOWNLOAD = "StoreDownload";
    public static final String OTS_CACAPABILITY_TYPE_STOREUPDATE = "StoreUpdate";
    public static final String OTS_CACAPABILITY_TYPE_REPORT = "Report";
    public static final String OTS_CACAPABILITY_TYPE_ABOUT = "About";

    /**
     * Returned as-is by convertTestType2CHN for null or empty input, and by convertTestID2Type as
     * its fallback. It is spelled the same as OTS_CACAPABILITY_ID_UNKNOWN.
     */
    public static final String OTS_CACAPABILITY_TYPE_UNKNOWN = "unknown";

    /**
     * The eventlogger and uiautomator types convert to and from the codes "09000" and "09005" in
     * this group, rather than to an OTS_CACAPABILITY_ID constant. The ID lookups treat these codes
     * like any other ID string.
     */
    public static final String EVENTLOGGER_CAPACITY_CODE = "09000";
    public static final String DEVICEINFO_CAPACITY_CODE = "09001";
    public static final String MONITOR_CAPACITY_CODE = "09002";
    public static final String PCAP_CAPACITY_CODE = "09003";
    public static final String FEEDBACK_CAPACITY_CODE = "09004";
    public static final String OTS_UIAUTOMATOR_CAPACITY_CODE = "09005";

    /**
     * Returns the label for a type name. It compares the input, ignoring case, against the type
     * constants in turn and reads the matching string resource through context.getString, which
     * resolves it for the current configuration. A few branches return fixed literals instead.
     * Several types share one label, so a label cannot be mapped back to a single type.
     */
    public static String convertTestType2CHN(Context context, String testType) {
        // Every path below assigns type, so this empty starting value is never what the method
        // returns.
        String type = "";
        // Null or empty input returns the raw constant "unknown" without touching context, not the
        // localized R.string.unknow text. Passing the string "unknown" instead goes through the
        // branches and does get the localized text. context may therefore be null only on this
        // path and on the fixed-literal branches.
        if (testType == null || testType.equals("")) {
            type = OTS_CACAPABILITY_TYPE_UNKNOWN;
        } else {
            // Matching ignores case because every branch uses equalsIgnoreCase. For example,
            // "QUICKTEST" becomes tmpKey "quicktest", which equals "QuickTest" ignoring case and
            // so yields R.string.recommended_quick_test_title. The type constants differ from one
            // another ignoring case, so reordering the branches does not change any result.
            String tmpKey = testType.toLowerCase();
            if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SPEEDTEST)) {
                type = context.getString(R.string.network_speed);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PING)) {
                type = context.getString(R.string.ping);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_FTP_DOWNLOAD)) {
                // The two FTP labels are fixed English text, not string resources, so they stay
                // the same whatever the device locale is.
                type = "FTP DOWNLOAD";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_FTP_UPLOAD)) {
                type = "FTP UPLOAD";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_HTTP)) {
                type = context.getString(R.string.http);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_IFLY)) {
                type = context.getString(R.string.lingxi);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_BROWSE)) {
                type = context.getString(R.string.browse);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_NETWORKLINGERING)) {
                type = context.getString(R.string.network_host);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_EMAIL)) {
                type = context.getString(R.string.mail);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL)) {
                type = context.getString(R.string.making_calls);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER)) {
                type = context.getString(R.string.telephone_answering);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL_MOS)) {
                // From here on, the dialmos, answermos, smsquery, smsreceive, applist and
                // uiautomator branches return fixed literals rather than resources. These labels
                // do not follow the app's locale.
                type = "电话拨打";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER_MOS)) {
                type = "电话接听";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS)) {
                type = context.getString(R.string.send_sms);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS_QUERY)) {
                type = "短信查询";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS_RECEIVE)) {
                type = "短信接收";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_MMS)) {
                type = context.getString(R.string.send_mms);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PCAP)) {
                type = context.getString(R.string.network_pcap);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_LIBPCAP)) {
                type = context.getString(R.string.network_pcap);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DRIVETEST)) {
                type = context.getString(R.string.driver_test);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_TRACEROUTE)) {
                type = context.getString(R.string.traceroute);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DNS)) {
                type = context.getString(R.string.dns);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL_NEW)) {
                type = context.getString(R.string.making_calls);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER_NEW)) {
                type = context.getString(R.string.telephone_answering);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_APP_LIST)) {
                type = "应用列表";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_UIAUTOMATOR)) {
                type = "业务拨测";
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_VIDEO)) {
                type = context.getString(R.string.video_test);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_QUICKTEST)) {
                type = context.getString(R.string.recommended_quick_test_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_CASETEST)) {
                type = context.getString(R.string.recommended_case_test_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DEVICEINFO)) {
                type = context.getString(R.string.diagnosis_device_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_CELLNETWORK)) {
                type = context.getString(R.string.diagnosis_inter_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SIGNALMONITOR)) {
                type = context.getString(R.string.diagnosis_signal_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFIINFO)) {
                type = context.getString(R.string.diagnosis_wifi_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFICHANNEL)) {
                type = context.getString(R.string.diagnosis_channel_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFISIGNAL)) {
                type = context.getString(R.string.diagnosis_wifihotspot_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_APPSTATE)) {
                type = context.getString(R.string.diagnosis_application_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS)) {
                type = context.getString(R.string.diagnosis_resources_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREBUILTIN)) {
                type = context.getString(R.string.discovery_preset);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREDOWNLOAD)) {
                type = context.getString(R.string.discovery_download);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREUPDATE)) {
                type = context.getString(R.string.discovery_update);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_REPORT)) {
                type = context.getString(R.string.MyTest);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ABOUT)) {
                type = context.getString(R.string.About_titleText);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SYSTEMMONITOR)) {
                type = context.getString(R.string.diagnosis_monitor_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL)) {
                type = context.getString(R.string.recommended_speedtest_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_BROWSE_MANUAL)) {
                type = context.getString(R.string.recommended_website_test_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PING_MANUAL)) {
                type = context.getString(R.string.diagnosis_ping_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DNS_MANUAL)) {
                type = context.getString(R.string.dns_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_HANDOVER)) {
                type = context.getString(R.string.diagnosis_change_title);
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_VIDEO_MANUAL)) {
                type = context.getString(R.string.video_test);
            } else if(tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_UNKNOWN)) {
                type = context.getString(R.string.unknow);
            } else {
                type = context.getString(R.string.unknow);
            }
        }

        return type;
    }

    /**
     * Returns the five-digit ID for a type name. It compares the name, ignoring case, against
     * every type constant and returns the matching OTS_CACAPABILITY_ID constant, or a capacity
     * code for eventlogger and uiautomator. Every type constant has a branch here, and
     * convertTestID2Type has the reverse branch for each resulting ID. So converting any type
     * constant to an ID and back gives the same constant in its declared spelling: "SPEEDTEST"
     * becomes "01001" and then "speedtest".
     */
    public static String convertTestType2ID(String testType) {
        String typeID = "";
        // Comparing the empty string ignoring case behaves the same as equals(""). Null or empty
        // input gives "unknown" and does not fall into the branch chain.
        if (testType == null || testType.equalsIgnoreCase("")) {
            typeID = OTS_CACAPABILITY_ID_UNKNOWN;
        } else {
            // Lowercasing before equalsIgnoreCase leaves the results as they would be without it.
            // For example, "NB-IoT" becomes "nb-iot", which still matches
            // OTS_CACAPABILITY_TYPE_NB_IOT and gives "01111".
            String tmpKey = testType.toLowerCase();
            if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SPEEDTEST)) {
                typeID = OTS_CACAPABILITY_ID_SPEEDTEST;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_BROWSE)) {
                typeID = OTS_CACAPABILITY_ID_BROWSE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_VIDEO)) {
                typeID = OTS_CACAPABILITY_ID_VIDEO;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WEIBO)) {
                typeID = OTS_CACAPABILITY_ID_WEIBO;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_OTT)) {
                typeID = OTS_CACAPABILITY_ID_OTT;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_IFLY)) {
                typeID = OTS_CACAPABILITY_ID_IFLY;
            }  else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_HTTP)) {
                typeID = OTS_CACAPABILITY_ID_HTTP;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_FTP_DOWNLOAD)) {
                typeID = OTS_CACAPABILITY_ID_FTP_DOWNLOAD;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_FTP_UPLOAD)) {
                typeID = OTS_CACAPABILITY_ID_FTP_UPLOAD;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_TCP)) {
                typeID = OTS_CACAPABILITY_ID_TCP;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_UDP)) {
                typeID = OTS_CACAPABILITY_ID_UDP;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_MONITOR)) {
                typeID = OTS_CACAPABILITY_ID_MONITOR;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DNS)) {
                typeID = OTS_CACAPABILITY_ID_DNS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_TRACEROUTE)) {
                typeID = OTS_CACAPABILITY_ID_TRACEROUTE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_MTU)) {
                typeID = OTS_CACAPABILITY_ID_MTU;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PING)) {
                typeID = OTS_CACAPABILITY_ID_PING;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_NETWORKLINGERING)) {
                typeID = OTS_CACAPABILITY_ID_NETWORKLINGERING;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_EMAIL)) {
                typeID = OTS_CACAPABILITY_ID_EMAIL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL)) {
                typeID = OTS_CACAPABILITY_ID_DIAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER)) {
                typeID = OTS_CACAPABILITY_ID_ANSWER;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL_MOS)) {
                typeID = OTS_CACAPABILITY_ID_DIAL_MOS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER_MOS)) {
                typeID = OTS_CACAPABILITY_ID_ANSWER_MOS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS)) {
                typeID = OTS_CACAPABILITY_ID_SMS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS_QUERY)) {
                typeID = OTS_CACAPABILITY_ID_SMS_QUERY;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SMS_RECEIVE)) {
                typeID = OTS_CACAPABILITY_ID_SMS_RECEIVE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_MMS)) {
                typeID = OTS_CACAPABILITY_ID_MMS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PCAP)) {
                typeID = OTS_CACAPABILITY_ID_PCAP;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_LIBPCAP)) {
                typeID = OTS_CACAPABILITY_ID_LIBPCAP;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DRIVETEST)) {
                typeID = OTS_CACAPABILITY_ID_DRIVETEST;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DIAL_NEW)) {
                typeID = OTS_CACAPABILITY_ID_DIAL_NEW;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ANSWER_NEW)) {
                typeID = OTS_CACAPABILITY_ID_ANSWER_NEW;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_APP_LIST)) {
                typeID = OTS_CACAPABILITY_ID_APP_LIST;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_EVENT_LOGGER)) {
                typeID = EVENTLOGGER_CAPACITY_CODE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_UIAUTOMATOR)) {
                typeID = OTS_UIAUTOMATOR_CAPACITY_CODE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_QUICKTEST)) {
                typeID = OTS_CACAPABILITY_ID_QUICKTEST;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_CASETEST)) {
                typeID = OTS_CACAPABILITY_ID_CASETEST;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DEVICEINFO)) {
                typeID = OTS_CACAPABILITY_ID_DEVICEINFO;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_CELLNETWORK)) {
                typeID = OTS_CACAPABILITY_ID_CELLNETWORK;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SIGNALMONITOR)) {
                typeID = OTS_CACAPABILITY_ID_SIGNALMONITOR;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFIINFO)) {
                typeID = OTS_CACAPABILITY_ID_WIFIINFO;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFICHANNEL)) {
                typeID = OTS_CACAPABILITY_ID_WIFICHANNEL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_WIFISIGNAL)) {
                typeID = OTS_CACAPABILITY_ID_WIFISIGNAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_APPSTATE)) {
                typeID = OTS_CACAPABILITY_ID_APPSTATE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS)) {
                typeID = OTS_CACAPABILITY_ID_RESOURCEANALYSIS;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREBUILTIN)) {
                typeID = OTS_CACAPABILITY_ID_STOREBUILTIN;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREDOWNLOAD)) {
                typeID = OTS_CACAPABILITY_ID_STOREDOWNLOAD;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_STOREUPDATE)) {
                typeID = OTS_CACAPABILITY_ID_STOREUPDATE;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_REPORT)) {
                typeID = OTS_CACAPABILITY_ID_REPORT;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_ABOUT)) {
                typeID = OTS_CACAPABILITY_ID_ABOUT;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SYSTEMMONITOR)) {
                typeID = OTS_CACAPABILITY_ID_SYSTEMMONITOR;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL)) {
                typeID = OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_BROWSE_MANUAL)) {
                typeID = OTS_CACAPABILITY_ID_BROWSE_MANUAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PING_MANUAL)) {
                typeID = OTS_CACAPABILITY_ID_PING_MANUAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DNS_MANUAL)) {
                typeID = OTS_CACAPABILITY_ID_DNS_MANUAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_VIDEO_MANUAL)) {
                typeID = OTS_CACAPABILITY_ID_VIDEO_MANUAL;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_HANDOVER)) {
                typeID = OTS_CACAPABILITY_ID_HANDOVER;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SPEEDTEST_UI)) {
                typeID = OTS_CACAPABILITY_ID_SPEEDTEST_UI;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_BROWSE_UI)) {
                typeID = OTS_CACAPABILITY_ID_BROWSE_UI;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_PING_UI)) {
                typeID = OTS_CACAPABILITY_ID_PING_UI;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_DNS_UI)) {
                typeID = OTS_CACAPABILITY_ID_DNS_UI;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_ID_UNKNOWN)) {
                typeID = OTS_CACAPABILITY_ID_UNKNOWN;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_NB_IOT)) {
                typeID = OTS_CACAPABILITY_ID_NB_IOT;
            } else if (tmpKey.equalsIgnoreCase(OTS_CACAPABILITY_TYPE_SERVICE_USAGE)) {
                typeID = OTS_CACAPABILITY_ID_SERVICE_USAGE;
            } else  {
                typeID = OTS_CACAPABILITY_ID_UNKNOWN;
            }
        }
        // The result is never the empty starting value: it is always an ID constant, a capacity
        // code or "unknown".
        return typeID;
    }

    /**
     * Returns the type name for an ID by exact, case-sensitive comparison against the ID constants
     * and the two capacity codes. It is the inverse of convertTestType2ID for every ID that method
     * produces, and it always returns a name in its declared spelling, so its output can be fed
     * straight into convertTestType2CHN.
     */
    public static String convertTestID2Type(String typeID) {
        String type = "";
        // Null or empty IDs return the unknown type name immediately rather than going through the
        // branch chain.
        if (typeID == null || typeID.equals("")) {
            type = OTS_CACAPABILITY_TYPE_UNKNOWN;
        } else {
            // The ID is not trimmed, so " 01001" or "1001" matches nothing and ends at the
            // fallback. The IDs are all distinct, so the order of the branches does not affect any
            // result.
            if (typeID.equals(OTS_CACAPABILITY_ID_SPEEDTEST)) {
                type = OTS_CACAPABILITY_TYPE_SPEEDTEST;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_BROWSE)) {
                type = OTS_CACAPABILITY_TYPE_BROWSE;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_VIDEO)) {
                type = OTS_CACAPABILITY_TYPE_VIDEO;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_WEIBO)) {
                type = OTS_CACAPABILITY_TYPE_WEIBO;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_OTT)) {
                type = OTS_CACAPABILITY_TYPE_OTT;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_IFLY)) {
                type = OTS_CACAPABILITY_TYPE_IFLY;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_HTTP)) {
                type = OTS_CACAPABILITY_TYPE_HTTP;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_FTP_DOWNLOAD)) {
                type = OTS_CACAPABILITY_TYPE_FTP_DOWNLOAD;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_FTP_UPLOAD)) {
                type = OTS_CACAPABILITY_TYPE_FTP_UPLOAD;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_TCP)) {
                type = OTS_CACAPABILITY_TYPE_TCP;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_UDP)) {
                type = OTS_CACAPABILITY_TYPE_UDP;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_MONITOR)) {
                type = OTS_CACAPABILITY_TYPE_MONITOR;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DNS)) {
                type = OTS_CACAPABILITY_TYPE_DNS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_TRACEROUTE)) {
                type = OTS_CACAPABILITY_TYPE_TRACEROUTE;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_MTU)) {
                type = OTS_CACAPABILITY_TYPE_MTU;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_PING)) {
                type = OTS_CACAPABILITY_TYPE_PING;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_NETWORKLINGERING)) {
                type = OTS_CACAPABILITY_TYPE_NETWORKLINGERING;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_EMAIL)) {
                type = OTS_CACAPABILITY_TYPE_EMAIL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DIAL)) {
                type = OTS_CACAPABILITY_TYPE_DIAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_ANSWER)) {
                type = OTS_CACAPABILITY_TYPE_ANSWER;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DIAL_MOS)) {
                type = OTS_CACAPABILITY_TYPE_DIAL_MOS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_ANSWER_MOS)) {
                type = OTS_CACAPABILITY_TYPE_ANSWER_MOS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SMS)) {
                type = OTS_CACAPABILITY_TYPE_SMS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SMS_QUERY)) {
                type = OTS_CACAPABILITY_TYPE_SMS_QUERY;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SMS_RECEIVE)) {
                type = OTS_CACAPABILITY_TYPE_SMS_RECEIVE;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_MMS)) {
                type = OTS_CACAPABILITY_TYPE_MMS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_PCAP)) {
                type = OTS_CACAPABILITY_TYPE_PCAP;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_LIBPCAP)) {
                type = OTS_CACAPABILITY_TYPE_LIBPCAP;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DRIVETEST)) {
                type = OTS_CACAPABILITY_TYPE_DRIVETEST;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DIAL_NEW)) {
                type = OTS_CACAPABILITY_TYPE_DIAL_NEW;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_ANSWER_NEW)) {
                type = OTS_CACAPABILITY_TYPE_ANSWER_NEW;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_APP_LIST)) {
                type = OTS_CACAPABILITY_TYPE_APP_LIST;
            } else if (typeID.equals(EVENTLOGGER_CAPACITY_CODE)) {
                type = OTS_CACAPABILITY_TYPE_EVENT_LOGGER;
            } else if (typeID.equals(OTS_UIAUTOMATOR_CAPACITY_CODE)) {
                type = OTS_CACAPABILITY_TYPE_UIAUTOMATOR;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_QUICKTEST)) {
                type = OTS_CACAPABILITY_TYPE_QUICKTEST;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_CASETEST)) {
                type = OTS_CACAPABILITY_TYPE_CASETEST;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DEVICEINFO)) {
                type = OTS_CACAPABILITY_TYPE_DEVICEINFO;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_CELLNETWORK)) {
                type = OTS_CACAPABILITY_TYPE_CELLNETWORK;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SIGNALMONITOR)) {
                type = OTS_CACAPABILITY_TYPE_SIGNALMONITOR;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_WIFIINFO)) {
                type = OTS_CACAPABILITY_TYPE_WIFIINFO;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_WIFICHANNEL)) {
                type = OTS_CACAPABILITY_TYPE_WIFICHANNEL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_WIFISIGNAL)) {
                type = OTS_CACAPABILITY_TYPE_WIFISIGNAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_APPSTATE)) {
                type = OTS_CACAPABILITY_TYPE_APPSTATE;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_RESOURCEANALYSIS)) {
                type = OTS_CACAPABILITY_TYPE_RESOURCEANALYSIS;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_STOREBUILTIN)) {
                type = OTS_CACAPABILITY_TYPE_STOREBUILTIN;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_STOREDOWNLOAD)) {
                type = OTS_CACAPABILITY_TYPE_STOREDOWNLOAD;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_STOREUPDATE)) {
                type = OTS_CACAPABILITY_TYPE_STOREUPDATE;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_REPORT)) {
                type = OTS_CACAPABILITY_TYPE_REPORT;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_ABOUT)) {
                type = OTS_CACAPABILITY_TYPE_ABOUT;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SYSTEMMONITOR)) {
                type = OTS_CACAPABILITY_TYPE_SYSTEMMONITOR;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SPEEDTEST_MANUAL)) {
                type = OTS_CACAPABILITY_TYPE_SPEEDTEST_MANUAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_BROWSE_MANUAL)) {
                type = OTS_CACAPABILITY_TYPE_BROWSE_MANUAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_PING_MANUAL)) {
                type = OTS_CACAPABILITY_TYPE_PING_MANUAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DNS_MANUAL)) {
                type = OTS_CACAPABILITY_TYPE_DNS_MANUAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_VIDEO_MANUAL)) {
                type = OTS_CACAPABILITY_TYPE_VIDEO_MANUAL;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_HANDOVER)) {
                type = OTS_CACAPABILITY_TYPE_HANDOVER;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_UNKNOWN)) {
                type = OTS_CACAPABILITY_TYPE_UNKNOWN;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SPEEDTEST_UI)) {
                type = OTS_CACAPABILITY_TYPE_SPEEDTEST_UI;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_BROWSE_UI)) {
                type = OTS_CACAPABILITY_TYPE_BROWSE_UI;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_PING_UI)) {
                type = OTS_CACAPABILITY_TYPE_PING_UI;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_DNS_UI)) {
                type = OTS_CACAPABILITY_TYPE_DNS_UI;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_NB_IOT)) {
                type = OTS_CACAPABILITY_TYPE_NB_IOT;
            } else if (typeID.equals(OTS_CACAPABILITY_ID_SERVICE_USAGE)) {
                type = OTS_CACAPABILITY_TYPE_SERVICE_USAGE;
            } else {
                type = OTS_CACAPABILITY_TYPE_UNKNOWN;
            }
        }

        // The result is always a type constant and is never null, so a caller can pass it on
        // without a null check.
        return type;
    }

    /**
     * Gets an ID's label by chaining convertTestID2Type into convertTestType2CHN. For example,
     * "02011" gives "video", which gives R.string.video_test. "04001" gives "monitor", which has
     * no label branch and so ends as R.string.unknow.
     */
    public static String convertTestID2CHN(Context context, String typeID) {
        // A null or empty ID becomes the non-empty type "unknown" at this step. The next call
        // therefore returns the localized R.string.unknow text, unlike
        // convertTestType2CHN(context, null), which returns the raw string "unknown".
        String type = convertTestID2Type(typeID);
        // Because type is always a known constant at this point, the label depends only on which
        // type constants have branches in convertTestType2CHN. For example, "63108" becomes
        // "SpeedtestUI", which has no branch there and so resolves to the unknown label.
        return convertTestType2CHN(context, type);
    }
}
