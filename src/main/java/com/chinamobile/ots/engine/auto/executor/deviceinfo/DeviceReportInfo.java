/*
 * Builds a device report as comma-separated label,value lines from the header fields inherited in
 * mheader, and writes it to outputPath, replacing any earlier file. flush() writes the device rows
 * without the two-network cell, standard, signal, SINR and WIFI rows. flush(Map) writes those rows
 * and then one row per feedback entry. Both methods create missing parent directories, open the
 * file for overwrite, hand the text to gb2312Write and close the stream in finally. Labels are
 * English when languageCode is "en" and Chinese otherwise. The header values must already be
 * filled, which the write tasks do through fillHeader before flushing.
 */
package com.chinamobile.ots.engine.auto.executor.deviceinfo;

import android.content.Context;

import com.chinamobile.ots.util.common.CSVFormatUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class DeviceReportInfo extends DeviceDetailReport {
    private String outputPath = "";// 概要报告输出路径
    private String languageCode = "zh"; //设置语言，中文和英文 简体：zh，美语：en ,默认zh

    public DeviceReportInfo(Context context, String output, String languageCode) {
        super(context);
        this.outputPath = output;
        this.languageCode = languageCode;
    }

    public DeviceReportInfo(Context context, String output, String head, String languageCode) {
        super(context);
        this.outputPath = output;
        this.languageCode = languageCode;
    }

    /**
     * Does nothing; the path and language fixed in the constructor are kept.
     */
    @Override
    public void reset() {
    }

    /**
     * Writes the device report without the per-network rows, since buildReportHeader(true) leaves
     * them out.
     */
    @Override
    public void flush() {
        FileOutputStream fileOutputStream = null;
        File file;
        try {
            file = new File(outputPath);
            File dirs = file.getParentFile();
            // Creates the whole missing directory chain so the stream can be opened on a new path;
            // an existing directory is left alone.
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            // false means overwrite: each flush replaces the file's contents rather than appending
            // to an earlier report.
            fileOutputStream = new FileOutputStream(file, false);
            String flushString = buildReportHeader(true);
            gb2312Write(flushString, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // Closing here runs whether or not the write succeeded; a failure to close is only
            // logged.
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 将意见反馈的基本信息写入到文件中，通信方式那些以键值队的方式写入到文件中，需要换行。
     *
     * @param map 基本信息
     */
    public void flush(Map map) {
        FileOutputStream fileOutputStream = null;
        File file;
        try {
            file = new File(outputPath);
            File dirs = file.getParentFile();
            if (!dirs.exists()) {
                dirs.mkdirs();
            }
            fileOutputStream = new FileOutputStream(file, false);
            // false keeps the network cell, standard, signal, SINR and WIFI rows in the header
            // part.
            String flushString = buildReportHeader(false);
            // A null map writes the header alone; an empty map adds just one extra blank line.
            if (map != null) {
                Set<Map.Entry> set = map.entrySet();
                Iterator<Map.Entry> it = set.iterator();
                while (it.hasNext()) {
                    // Rows follow the map's own iteration order. Keys and values are cast to
                    // String, so any other type throws ClassCastException and stops before
                    // gb2312Write, leaving the already truncated file empty.
                    Map.Entry en = it.next();
                    String key = (String) en.getKey();
                    String value = (String) en.getValue();
                    // Each key and value passes through CSVFormatUtil.formatCommaAndQuoToken
                    // before the comma join, unlike the header values, which are appended as they
                    // are; a row reads key,value followed by CRLF.
                    flushString += CSVFormatUtil.formatCommaAndQuoToken(key) + ","
                            + CSVFormatUtil.formatCommaAndQuoToken(value) + "\r\n";
                }
                // A blank line closes the feedback block.
                flushString += "\r\n";
            }
            gb2312Write(flushString, fileOutputStream);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * @param showNetTypeInfo true - 不输出网络小区、制式、信号强度信息，false - 输出这些信息
     * @return 返回所有的设备信息数据的字符串信息
     */
    private String buildReportHeader(boolean showNetTypeInfo) {
        // Each label carries its own trailing comma except the memory and position labels, which
        // get the comma added where they are appended.
        String strTime = "时间,";
        String strTType = "终端型号,";
        String strSystemType = "系统类型,";
        String strSystemVersion = "系统版本号,";
        String strAppVersion = "软件版本号,";
        String strMaker = "厂商,";
        String strIMEI = "IMEI,";
        String strProcessor = "处理器,";
        String strResolution = "分辨率,";
        String strMemory = "内存";
        String strBaseband = "基带版本,";
        String strInnerVersion = "内核版本,";
        String strCoreVersion = "内部版本号,";
        String strCarrier = "运营商,";
        String strSimSN = "SIM卡序列号,";
        String strIMSI = "IMSI,";
        String strNetType = "网络类型,";
        String strNetState = "网络状态,";
        String strRomaing = "漫游,";
        String strServiceState = "服务状态,";
        String strDataConnect = "数据连接状态,";
        String strCallState = "通话状态,";
        String strgps = "GPS位置,";
        String strPosition = "测试位置";
        String strCurrentnetname = "网络名称,";
        String strServer = "服务器信息,";
        String strLocalip = "终端内网地址,";
        String strPublicip = "终端外网地址,";
        String strMAC = "终端MAC地址,";
        String str1NetCellInfo = "网络(1)小区信息,";
        String str2NetCellInfo = "网络(2)小区信息,";
        String str1NetType = "网络(1)网络制式,";
        String str2NetType = "网络(2)网络制式,";
        String str1NetSignal = "网络(1)信号强度(dBm),";
        String str2NetSignal = "网络(2)信号强度(dBm),";
        String str1NetSINR = "网络(1)SINR(dB),";
        String str2NetSINR = "网络(2)SINR(dB),";
        String strWIFISignalstrength = "WIFI信号强度(dBm),";
        String strNumbers = "手机号码,";
        String strCode = "省编码,";
        // Only the exact string "en" switches to English labels; "zh" or any other code keeps the
        // Chinese ones, and a null code throws NullPointerException here.
        if (languageCode.equals("en")) {
            strTime = "Time,";
            strTType = "Terminal Mode,";
            strSystemType = "OS,";
            strSystemVersion = "OS Version,";
            strAppVersion = "OTS Version,";
            strMaker = "Manufacturer,";
            strIMEI = "IMEI,";
            strProcessor = "CPU,";
            strResolution = "Resolution,";
            strMemory = "Mem";
            strBaseband = "Baseband Version,";
            strInnerVersion = "Kernel Version,";
            strCoreVersion = "Internal Version,";
            strCarrier = "Operator,";
            strSimSN = "SIM Serial,";
            strIMSI = "IMSI,";
            strNetType = "Network Type,";
            strNetState = "Network State,";
            strRomaing = "Roaming,";
            strServiceState = "Service State,";
            strDataConnect = "Connectivity,";
            strCallState = "Call Status,";
            strgps = "GPS,";
            strPosition = "Location";
            strCurrentnetname = "Network Name,";
            strServer = "Service Info,";
            strLocalip = "Internal IP,";
            strPublicip = "External IP,";
            strMAC = "MAC,";
            str1NetCellInfo = "Network(1) Cell,";
            str2NetCellInfo = "Network(2) Cell,";
            str1NetType = "Network(1) Type,";
            str2NetType = "Network(2) Type,";
            str1NetSignal = "Network(1) Signal Strength,";
            str2NetSignal = "Network(2) Signal Strength,";
            str1NetSINR = "Network(1) SINR,";
            str2NetSINR = "Network(2) SINR";
            strWIFISignalstrength = "WIFI Signal,";
            strNumbers = "Phone Number,";
            strCode = "Province Code,";
        }

        // Each row is label,value ending in CRLF. A second CRLF after the internal version, MNC
        // and province code rows leaves a blank line between groups. Values are joined by string
        // concatenation, so a null field appears as the text null.
        StringBuilder contentBuffer = new StringBuilder();
        contentBuffer.append(strTime + mheader.time + "\r\n");
        contentBuffer.append(strTType + mheader.model + "\r\n");
        contentBuffer.append(strSystemType + mheader.systemtype + "\r\n");
        contentBuffer.append(strSystemVersion + mheader.mobileVersion + "\r\n");
        contentBuffer.append(strAppVersion + mheader.currentVersion + "\r\n");
        contentBuffer.append(strMaker + mheader.manufacturer + "\r\n");
        contentBuffer.append(strIMEI + mheader.imei + "\r\n");
        contentBuffer.append(strProcessor + mheader.cpu + "\r\n");
        contentBuffer.append(strResolution + mheader.resolution + "\r\n");
        contentBuffer.append(strMemory + "," + mheader.storage + "\r\n");
        contentBuffer.append(strBaseband + mheader.baseVersion + "\r\n");
        contentBuffer.append(strInnerVersion + mheader.coreVersion + "\r\n");
        contentBuffer.append(strCoreVersion + mheader.insideVersion + "\r\n" + "\r\n");
        contentBuffer.append(strCarrier + mheader.operation + "\r\n");
        contentBuffer.append(strSimSN + mheader.simSerialnum + "\r\n");
        contentBuffer.append(strIMSI + mheader.imsi + "\r\n");
        contentBuffer.append(strNetType + mheader.netWorkType + "\r\n");
        contentBuffer.append(strNetState + mheader.nwStatus + "\r\n");
        contentBuffer.append(strRomaing + mheader.romingStatus + "\r\n");
        contentBuffer.append(strServiceState + mheader.serviceStatus + "\r\n");
        // The cell, standard, signal and SINR rows for two networks, plus the WIFI signal row,
        // appear only when the flag is false. For example, flush() passes true and gets none of
        // these nine rows.
        if (!showNetTypeInfo) {
            contentBuffer.append(str1NetCellInfo + mheader.cell1 + "\r\n");
            contentBuffer.append(str2NetCellInfo + mheader.cell2 + "\r\n");
            contentBuffer.append(str1NetType + mheader.net1standard + "\r\n");
            contentBuffer.append(str2NetType + mheader.net2standard + "\r\n");
            contentBuffer.append(str1NetSignal + mheader.rssi1 + "\r\n");
            contentBuffer.append(str2NetSignal + mheader.rssi2 + "\r\n");
            contentBuffer.append(str1NetSINR + mheader.net1sinr + "\r\n");
            contentBuffer.append(str2NetSINR + mheader.net2sinr + "\r\n");
            contentBuffer.append(strWIFISignalstrength + mheader.wifiRssi + "\r\n");
        }
        contentBuffer.append(strDataConnect + mheader.dateStatus + "\r\n");
        contentBuffer.append(strCallState + mheader.callStatus + "\r\n");
        // The APN and MNC labels are the same in both languages.
        contentBuffer.append("APN," + mheader.apnt + "\r\n");
        contentBuffer.append("MNC," + mheader.mnc + "\r\n" + "\r\n");
        contentBuffer.append(strgps + mheader.gps + "\r\n");
        contentBuffer.append(strPosition + "," + mheader.streetInfo + "\r\n");
        // The network-type label is reused, so the output holds two rows with that label: one for
        // netWorkType and this one for network.
        contentBuffer.append(strNetType + mheader.network + "\r\n");
        contentBuffer.append(strCurrentnetname + mheader.network_name + "\r\n");
        contentBuffer.append(strServer + mheader.server + "\r\n");
        contentBuffer.append(strLocalip + mheader.localIp + "\r\n");
        contentBuffer.append(strPublicip + mheader.publicIp + "\r\n");
        contentBuffer.append(strMAC + mheader.macAddr + "\r\n");
        contentBuffer.append(strNumbers + mheader.phoneNum + "\r\n");
        contentBuffer.append(strCode + mheader.provinceCode + "\r\n" + "\r\n");

        return contentBuffer.toString();
    }
}
