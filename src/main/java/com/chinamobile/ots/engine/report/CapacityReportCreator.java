/*
 * Writes three comma-separated text reports (monitor, summary and detail) to files on the device,
 * appending every piece as GB2312 bytes. Each report's create method makes the file and stores it
 * in a field, and each later add call opens an append stream on that stored file, writes, and
 * closes it again, so the create call must come first. Summary and detail input lines carry tag
 * markers that are stripped and replaced with extra columns from ReportTitleAprend and
 * ReportNetworkUtil. All three reports can begin with the same key,value header block from
 * generateSummaryHeader, labelled in Chinese or English by languageCode. The monitor report also
 * owns a ServiceEventMonitorInfo that createMonitorReport starts and that addMonitorReportInfo and
 * addMonitorEnd then read rows from.
 */
package com.chinamobile.ots.engine.report;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.engine.report.model.EnginReportStringUtil;
import com.chinamobile.ots.engine.report.model.ReportNetworkUtil;
import com.chinamobile.ots.engine.report.model.SummaryHeader;
import com.chinamobile.ots.eventlogger.domain.ServiceEventMonitorInfo;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.SIMUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Not thread-confined as a whole: only the two list-writing methods are synchronized, and they
 * share this instance's lock, so summary and detail writes never interleave with each other.
 */
public class CapacityReportCreator {
    private Context context;
    /**
     * Only read in the constructor; every method uses the strong reference kept in context.
     */
    private WeakReference contextRef;

    private String appId;

    /**
     * Each stays null until its create method runs; openAppendStream dereferences the file, so
     * calling an add method before the matching create method throws NullPointerException.
     */
    private File detailFile = null;
    private File summaryFile = null;
    private File monitorFile = null;

    /**
     * Assigned only by createMonitorReport; addMonitorReportInfo and addMonitorEnd call into it
     * and need that call to have happened first.
     */
    private ServiceEventMonitorInfo monitorInfo;

    /**
     * Kept as two instances so the MOS flag set on detailAprend by addDetaiReportInfo never
     * changes what the summary report appends.
     */
    private ReportTitleAprend summaryAprend;
    private ReportTitleAprend detailAprend;

    /**
     * Multiline pattern matching each line's text without its terminator; concatenating all
     * matches joins the lines, e.g. "a\nb" becomes "ab".
     */
    private Pattern linePattern = Pattern.compile("(?m)^.*$");

    /**
     * Column row of the monitor report, terminated by CRLF; each later monitor row comes from
     * monitorInfo.accept().
     */
    private String monitorReportTitle = "测试时间,网络(1)小区信息,网络(2)小区信息,网络(1)网络制式,网络(2)网络制式,网络(1)信号强度(dBm),网络(2)信号强度(dBm),网络(1)SINR(dB),网络(2)SINR(dB),"
            + "SSID,WIFI信号强度(dBm),网络制式,2G(上行/下行)(KB),3G(上行/下行)(KB),4G(上行/下行)(KB),WIFI(上行/下行)(KB),电量,内存,CPU,GPS坐标,GPS速率,应用所占内存(MB),应用所占CPU,应用所占流量(上行/下行)(KB),内网IP,公网IP\r\n";

    private ReportNetworkUtil reportNetworkUtil;

    /**
     * Only the exact value "en" switches header labels to English in generateSummaryHeader; the
     * code is also passed to getCommonTitle for the appended title columns.
     */
    private String languageCode = "zh";

    /**
     * The context is handed to ReportNetworkUtil here, so network values in every later header
     * come from that helper.
     */
    public CapacityReportCreator(Context context, String appId) {
        contextRef = new WeakReference(context);
        this.context = (Context) contextRef.get();
        this.appId = appId;
        summaryAprend = new ReportTitleAprend();
        detailAprend = new ReportTitleAprend();
        reportNetworkUtil = new ReportNetworkUtil(this.context);
    }

    public void setLanguageCode(String code) {
        languageCode = code;
    }

    // =================monitor report=======================

    public void createMonitorReport(String filePath) {
        // Order matters: the file must exist before the header and title are appended, and
        // monitoring begins only after the title row is written.
        monitorFile = createReportFile(filePath);
        addMonitorHeader();
        addMonitorReportTitle();
        monitorInfo = new ServiceEventMonitorInfo();
        monitorInfo.begin(context);
    }

    /**
     * Returns true whenever no exception escapes; if the file is missing the stream is null and
     * gb2312Write silently skips it, so the result is still true.
     */
    public boolean addMonitorHeader() {
        boolean result = false;
        FileOutputStream fos = openAppendStream(monitorFile);
        try {
            // generateSummaryHeader refreshes network state and looks up local and external IPs,
            // so this write can take noticeably longer than the others.
            gb2312Write(generateSummaryHeader(), fos);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        closeStream(fos);
        return result;
    }

    public boolean addMonitorReportTitle() {
        boolean result = false;
        FileOutputStream fos = openAppendStream(monitorFile);
        try {
            gb2312Write(monitorReportTitle, fos);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        closeStream(fos);
        return result;
    }

    public boolean addMonitorReportInfo() {
        boolean result = false;
        FileOutputStream fos = openAppendStream(monitorFile);
        try {
            // Each call appends one row produced by monitorInfo.accept().
            gb2312Write(monitorInfo.accept(), fos);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        closeStream(fos);
        return result;
    }

    /**
     * Unlike the other monitor writers, this checks the stream first and returns false when the
     * file could not be opened, and logs the exception message rather than printing a stack trace.
     */
    public boolean addMonitorEnd() {
        boolean result = false;
        FileOutputStream fos = openAppendStream(monitorFile);
        if (fos != null) {
            try {
                gb2312Write(monitorInfo.end(), fos);
                result = true;
            } catch (Exception e) {
                OTSLog.d("", "addMonitorEnd ex->" + e.getMessage());
            }
        }
        closeStream(fos);
        return result;
    }

    // =================summary report=======================
    public void createSummaryReport(String filePath) {
        summaryFile = createReportFile(filePath);
    }

    public boolean addSummaryHeader() {
        boolean result = false;
        FileOutputStream fos = openAppendStream(summaryFile);
        try {
            gb2312Write(generateSummaryHeader(), fos);
            result = true;
        } catch (Exception e) {
            result = false;
            e.printStackTrace();
        }
        closeStream(fos);
        return result;
    }

    /**
     * Each element is cast to String, so the list must hold only strings; null and empty lists
     * leave the file untouched.
     */
    public synchronized void addSummaryReportInfo(List infoList) {
        if (infoList == null || infoList.equals(null)) {
            return;
        }
        String summaryTitleTag = "|summaryTitle";
        // The regex forms escape the pipe, since a bare | is alternation, and add (?i) so
        // replacement is case-insensitive like the lowercase contains checks.
        String summaryTitleTagIgnoreCase = "(?i)" + "\\|summaryTitle";
        String summaryContentTag = "|summaryContent";
        String summaryContentTagIgnoreCase = "(?i)" + "\\|summaryContent";

        FileOutputStream fos = openAppendStream(summaryFile);
        int size = infoList.size();
        for (int i = 0; i < size; i++) {
            String line = (String) infoList.get(i);
            // Title rows lose the tag and their CR/LF characters, then get the common title
            // columns for the current language appended.
            if (line.toLowerCase().contains(summaryTitleTag.toLowerCase())) {
                line = line.replaceAll(summaryTitleTagIgnoreCase, "");
                line = line.replace("\n", "");
                line = line.replace("\r", "");

                line = line + summaryAprend.getCommonTitle(languageCode);
            } else if (line.toLowerCase().contains(summaryContentTag.toLowerCase())) {
                line = line.replace("\n", "");
                line = line.replace("\r", "");
                // A leading tag yields an empty first segment, so "|summaryContentx" becomes
                // X+x+X.
                String arrs[] = line.split(summaryContentTagIgnoreCase);
                if (arrs.length > 1) {
                    String content = "";
                    for (int j = 0; j < arrs.length; j++) {
                        content += arrs[j] + summaryAprend.getReportContentAprend(reportNetworkUtil);
                    }

                    line = content;
                } else {
                    line = line.replaceAll(summaryContentTagIgnoreCase, "");
                    line = line + summaryAprend.getReportContentAprend(reportNetworkUtil);
                }
            }
            // Lines with neither tag are written exactly as given, line breaks included.
            gb2312Write(line, fos);
        }
        closeStream(fos);
    }

    // =================detail report=======================
    public void createDetailReport(String filePath) {
        detailFile = createReportFile(filePath);
    }

    /**
     * The MOS flag is set per call from testType and stays on detailAprend until the next call;
     * empty strings in the list are skipped entirely.
     */
    public synchronized void addDetaiReportInfo(List infoList, String testType) {
        if (infoList == null || infoList.equals(null)) {
            return;
        }
        if (testType.contains("MOS")) {
            detailAprend.setMosPhoneTest(true);
        } else {
            detailAprend.setMosPhoneTest(false);
        }
        String detailTitleTag = "|detailTitle";
        String detailTitleTagIgnoreCase = "(?i)" + "\\|detailTitle";
        String detailContentTag = "|detailContent";
        String detailContentTagIgnoreCase = "(?i)" + "\\|detailContent";

        FileOutputStream fos = openAppendStream(detailFile);

        String line;
        int size = infoList.size();
        for (int i = 0; i < size; i++) {
            line = (String) infoList.get(i);
            if (!TextUtils.isEmpty(line)) {
                // Joins every line of the element into one string with all CR/LF removed, so the
                // tag handling below sees a single row.
                Matcher matcher = linePattern.matcher(line);
                String result = "";
                while (matcher.find()) {
                    result += matcher.group();
                }

                line = result;
                // Tags are removed wherever they appear in the row before the extra title or
                // content columns are appended.
                if (line.toLowerCase().contains(detailTitleTag.toLowerCase())) {
                    line = line.replaceAll(detailTitleTagIgnoreCase, "");
                    line = line + detailAprend.getCommonTitle(languageCode);
                } else if (line.toLowerCase().contains(detailContentTag.toLowerCase())) {
                    line = line.replaceAll(detailContentTagIgnoreCase, "");
                    line = line + detailAprend.getReportContentAprend(reportNetworkUtil);
                } else {
                    line = line + "\n";
                }
                gb2312Write(line, fos);
            }
        }
        closeStream(fos);

    }

    /**
     * Returns null when the file does not exist or cannot be opened for writing; callers pass that
     * null straight to gb2312Write and closeStream, which both skip it.
     */
    private FileOutputStream openAppendStream(File file) {
        FileOutputStream fos = null;
        if (file.exists()) {
            try {
                fos = new FileOutputStream(file, true);
            } catch (FileNotFoundException e) {
                fos = null;
                OTSLog.e("", "111--", e);
            }
        }
        return fos;
    }

    /**
     * Flushes before closing; IOExceptions are swallowed, so a failed close is not reported to
     * callers.
     */
    private void closeStream(FileOutputStream stream) {
        if (stream != null) {
            try {
                stream.flush();
                stream.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * filePath needs a parent directory component. createNewFile leaves an existing file as it is,
     * so repeating a create call on the same path keeps old content and later writes append after
     * it.
     */
    private File createReportFile(String filePath) {
        File file = new File(filePath);
        if (!file.getParentFile().exists()) {
            file.getParentFile().mkdirs();
        }
        try {
            file.createNewFile();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        return file;
    }

    /**
     * Every write goes through here; on a null stream nothing happens, and any write error is
     * printed or logged but never rethrown. Characters GB2312 cannot encode are replaced by the
     * charset's replacement bytes.
     */
    protected static void gb2312Write(String content, FileOutputStream fos) {
        if (fos != null) {
            try {
                // The string is encoded twice, once for the data and once for the length; both
                // encodings are identical, so the full byte array is written.
                fos.write(content.toString().getBytes("GB2312"), 0,
                        content.toString().getBytes("GB2312").length);
                fos.flush();
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                OTSLog.e("", "111--", e);
            }
        }
    }

    /**
     * Copies the login.txt file under the OTS version data directory into the detail report,
     * decoded and re-encoded as GB2312; nothing is written if that file is absent or cannot be
     * opened.
     */
    public void fillDetailMosHeader() {
        FileOutputStream fos = openAppendStream(detailFile);
        File loginFile = new File(
                new StringBuilder(
                        String.valueOf(OTSDirManager.SD_PATH)).append(OTSDirManager.OTS_VERSION_DIR)
                        .append(File.separator).append("data/login.txt").toString());
        if (loginFile.exists()) {
            FileInputStream loginFis = openInputStream(loginFile);
            if (loginFis != null) {
                String ltxt = FileUtils.readFromInputStream(loginFis, "GB2312");
                gb2312Write(ltxt, fos);
                closeStream(fos);
            }
        }
    }

    /**
     * Returns null instead of throwing when the file cannot be opened.
     */
    private FileInputStream openInputStream(File file) {
        FileInputStream fis = null;
        try {
            fis = new FileInputStream(file);
        } catch (FileNotFoundException e) {
            fis = null;
        }
        return fis;
    }

    /**
     * Collects one snapshot of device, network, SIM and user details for the header. Empty user
     * fields become "N/A" and a missing device info gives "--" for the MAC address.
     */
    private SummaryHeader buildSummaryHeader() {
        EnvironmentInfo environmentInfo = EnvironmentInfo.getInstance();
        EnvironmentInfo.ThirdPartUserInfo testUserInfo = environmentInfo.getThirdPartUserInfo();
        // Refreshes the helper's cached network readings before the getters below, so the cell,
        // signal and SINR values match this header's time.
        reportNetworkUtil.refreshNetWorkMsg(false);
        SummaryHeader header = new SummaryHeader();
        header.time = DateFormater.format7(System.currentTimeMillis());
        header.model = android.os.Build.MODEL;
        header.mainufecturers = android.os.Build.MANUFACTURER;
        header.osversion = android.os.Build.VERSION.RELEASE;
        header.gps = reportNetworkUtil.getGps();
        header.gpsSpeed = reportNetworkUtil.getGpsSpeed();
        header.network = reportNetworkUtil.getConnectedNetwork();
        header.network_name = EnginReportStringUtil.na_Unknown2Line(NetworkUtil.getWifiSSID(context));
        header.server = SagaUrl.IP;
        header.localIp = NetworkUtil.getLocalIP();
        header.publicIp = NetworkUtil.getExternalIP(SagaUrl.IP);
        header.macAddr = environmentInfo.getDeviceInfo() == null ? "--" : environmentInfo.getDeviceInfo().getMac();
        header.cell1 = reportNetworkUtil.getNet1Cell();
        header.cell2 = reportNetworkUtil.getNet2Cell();

        header.net1standard = reportNetworkUtil.getNet1Type();
        header.rssi1 = reportNetworkUtil.getNet1Signal();
        header.net1sinr = reportNetworkUtil.getNet1Sinr();
        header.net2standard = reportNetworkUtil.getNet2Type();
        header.rssi2 = reportNetworkUtil.getNet2Signal();
        header.net2sinr = reportNetworkUtil.getNet2Sinr();
        header.wifirssi = reportNetworkUtil.getWifiSignal();
        header.apn = EnginReportStringUtil.na_Unknown2Line(NetworkUtil.getAPNType(context));
        header.logversion = ComponentUtil.getSelfVersionName(context);

        String imsi = SIMUtil.getIMSI(context);
        // The MNC comes from the IMSI, with "--" passed as the fallback value.
        String mnc = SIMUtil.getMNCByIMSI(imsi, "--");
        header.mnc = mnc;
        header.province = TextUtils.isEmpty(testUserInfo.getProvince()) ? "N/A" : testUserInfo.getProvince();
        header.district = TextUtils.isEmpty(testUserInfo.getDistrict()) ? "N/A" : testUserInfo.getDistrict();
        // The calling app decides the description source: this app's own id uses the global test
        // description, any other id uses the third-party user info.
        if (ComponentUtil.isSelfAppID(appId)) {
            header.description = TextUtils.isEmpty(GlobalConf.BasicConfiguration.testDescription) ? "N/A" : GlobalConf.BasicConfiguration.testDescription;
        } else {
            header.description = TextUtils.isEmpty(testUserInfo.getDescription()) ? "N/A" : testUserInfo.getDescription();
        }
        // A description containing a newline is passed through addQuotes, because a raw break
        // would split the key,value row into two rows.
        if (header.description.contains("\n")) {
            header.description = EnginReportStringUtil.addQuotes(header.description);
        }
        header.userRole = TextUtils.isEmpty(testUserInfo.getUserRole()) ? "N/A" : testUserInfo.getUserRole();
        header.phoneNumber = TextUtils.isEmpty(testUserInfo.getPhoneNum()) ? "N/A" : testUserInfo.getPhoneNum();
        return header;
    }

    /**
     * Labels start in Chinese and are swapped wholesale to English only for "en"; any other code
     * keeps Chinese. APN and MNC use the same label in both languages.
     */
    public String generateSummaryHeader() {
        String timeChs = "测试时间";
        String terminalModelChs = "终端型号";
        String manufacturersChs = "手机厂商";
        String osversionChs = "OS版本";
        String gpsChs = "GPS位置";
        String gpsSpeedChs = "GPS速度";
        String networkChs = "网络类型";
        String network_nameChs = "网络名称";
        String serverChs = "服务器信息";
        String localIpChs = "终端内网地址";
        String publicIpChs = "终端外网地址";
        String macAddrChs = "终端MAC地址";
        String cell1Chs = "网络(1)小区信息";
        String cell2Chs = "网络(2)小区信息";
        String net1standardChs = "网络(1)网络制式";
        String net2standardChs = "网络(2)网络制式";
        String rssi1Chs = "网络(1)信号强度" + "(dBm)";
        String rssi2Chs = "网络(2)信号强度" + "(dBm)";
        String net1sinrChs = "网络(1)SINR" + "(dB)";
        String net2sinrChs = "网络(2)SINR" + "(dB)";
        String wifirssiChs = "WIFI信号强度" + "(dBm)";
        String logversionChs = "日志版本";
        String provinceChs = "省";
        String districtChs = "市";
        String phoneNumberChs = "电话号码";
        String descriptionChs = "测试描述";
        String userRoleChs = "用户角色";


        String timeEnu = "Time";
        String terminalModelEnu = "Terminal Model";
        String manufacturersEnu = "Manufacturers";
        String osversionEnu = "OS Version";
        String gpsEnu = "GPS";
        String gpsSpeedEnu = "GPS Speed";
        String networkEnu = "Network Type";
        String network_nameEnu = "Network Name";
        String serverEnu = "Server Info";
        String localIpEnu = "Internal Address";
        String publicIpEnu = "External Address";
        String macAddrEnu = "MAC";
        String cell1Enu = "Network(1) Cell";
        String cell2Enu = "Network(2) Cell";
        String net1standardEnu = "Network(1) Type";
        String net2standardEnu = "Network(2) Type";
        String rssi1Enu = "Network(1) Signal Strength(dBm)";
        String rssi2Enu = "Network(2) Signal Strength(dBm)";
        String net1sinrEnu = "Network(1) SINR(dB)";
        String net2sinrEnu = "Network(2) SINR(dB)";
        String wifirssiEnu = "WIFI Signal Strength(dBm)";
        String logversionEnu = "Logversion";
        String provinceEnu = "Province";
        String districtEnu = "District";
        String phoneNumberEnu = "Phone Number";
        String descriptionEnu = "TestDescription";
        String userRoleEnu = "User Role";

        if (languageCode.equals("en")) {
            timeChs = timeEnu;
            terminalModelChs = terminalModelEnu;
            manufacturersChs = manufacturersEnu;
            osversionChs = osversionEnu;
            gpsChs = gpsEnu;
            gpsSpeedChs = gpsSpeedEnu;
            networkChs = networkEnu;
            network_nameChs = network_nameEnu;
            serverChs = serverEnu;
            localIpChs = localIpEnu;
            publicIpChs = publicIpEnu;
            macAddrChs = macAddrEnu;
            cell1Chs = cell1Enu;
            cell2Chs = cell2Enu;
            net1standardChs = net1standardEnu;
            net2standardChs = net2standardEnu;
            rssi1Chs = rssi1Enu;
            rssi2Chs = rssi2Enu;
            net1sinrChs = net1sinrEnu;
            net2sinrChs = net2sinrEnu;
            wifirssiChs = wifirssiEnu;
            logversionChs = logversionEnu;
            provinceChs = provinceEnu;
            districtChs = districtEnu;
            phoneNumberChs = phoneNumberEnu;
            descriptionChs = descriptionEnu;
            userRoleChs = userRoleEnu;
        }
        StringBuilder sb = new StringBuilder();
        String comma = ",";
        String return_Line = "\r\n";
        // Built after the labels are chosen; this is where the network refresh and IP lookups
        // actually run.
        SummaryHeader header = buildSummaryHeader();
        // Every row is "label,value\r\n", e.g. in English "Time,<formatted time>\r\n", so the
        // header reads as a two-column CSV block.
        sb.append(timeChs + comma + header.time + return_Line);
        sb.append(terminalModelChs + comma + header.model + return_Line);
        sb.append(manufacturersChs + comma + header.mainufecturers + return_Line);
        sb.append(osversionChs + comma + header.osversion + return_Line);
        sb.append(gpsChs + comma + header.gps + return_Line);
        sb.append(gpsSpeedChs + comma + header.gpsSpeed + return_Line);
        sb.append(networkChs + comma + header.network + return_Line);
        sb.append(network_nameChs + comma + header.network_name + return_Line);
        sb.append(serverChs + comma + header.server + return_Line);
        sb.append(localIpChs + comma + header.localIp + return_Line);
        sb.append(publicIpChs + comma + header.publicIp + return_Line);
        sb.append(macAddrChs + comma + header.macAddr + return_Line);
        sb.append(cell1Chs + comma + header.cell1 + return_Line);
        sb.append(cell2Chs + comma + header.cell2 + return_Line);

        sb.append(net1standardChs + comma + header.net1standard + return_Line);
        sb.append(rssi1Chs + comma + header.rssi1 + return_Line);
        sb.append(net1sinrChs + comma + header.net1sinr + return_Line);
        sb.append(net2standardChs + comma + header.net2standard + return_Line);
        sb.append(rssi2Chs + comma + header.rssi2 + return_Line);
        sb.append(net2sinrChs + comma + header.net2sinr + return_Line);
        sb.append(wifirssiChs + comma + header.wifirssi + return_Line);

        sb.append(logversionChs + comma + header.logversion + return_Line);
        sb.append("APN" + comma + header.apn + return_Line);
        sb.append("MNC" + comma + header.mnc + return_Line);


        // Own-app reports show only the description; others add province, district, phone number
        // and user role. Both end with an extra CRLF, leaving a blank line before whatever is
        // appended next, such as the monitor title row.
        if (ComponentUtil.isSelfAppID(appId)) {
            sb.append(descriptionChs + comma + header.description + return_Line + return_Line);
        } else {
            sb.append(provinceChs + comma + header.province + return_Line);
            sb.append(districtChs + comma + header.district + return_Line);
            sb.append(phoneNumberChs + comma + header.phoneNumber + return_Line);
            sb.append(descriptionChs + comma + header.description + return_Line);
            sb.append(userRoleChs + comma + header.userRole + return_Line + return_Line);
        }


        return sb.toString();

    }
}
