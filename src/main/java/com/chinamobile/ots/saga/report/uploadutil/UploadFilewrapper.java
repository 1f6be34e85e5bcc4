/*
 * Sends test report files to a server over HTTP in two steps: apply4upload posts an encrypted XML
 * description of the device and app to ask for an upload slot, then the files are posted to the
 * URL it returns. The upload code from that reply is kept in a field that compressReport later
 * uses for the AES zip password, so each report must be applied for before it is compressed. The
 * batch method also rewrites the test type field from each report's first file name before
 * applying, so the apply message carries that report's type. Other entry points copy reports into
 * a local upload folder and record them in a state file, upload the files given to the
 * constructor, or post one raw file to a server-relative path. Results come back as status strings
 * such as "200", "500", "-1" or "", or as booleans, and a Handler can be told about finished
 * uploads.
 */
package com.chinamobile.ots.saga.report.uploadutil;

import com.chinamobile.ots.saga.url.SagaUrl;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.conf.TestTypeManager;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.report.lookup.FileAttrsSplit;
import com.chinamobile.ots.saga.report.mode.ReportMode;
import com.chinamobile.ots.saga.report.upload.UploadReportManager;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.Zip4jUtils;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Map;

public class UploadFilewrapper {
    private static final String TAG                  = UploadFilewrapper.class.getSimpleName();
    /**
     * Test type sent in the apply message; the batch upload overwrites it for every report, so it
     * holds the last report's type afterwards.
     */
    private String              testtye              = "OTS";
    /**
     * Neither constructor assigns this or devMAC, so both keep these defaults unless their setters
     * are called.
     */
    private String              devType              = "Mobile";
    private String              devModel             = "";
    private String              devMAC               = "";
    private String              devImei              = "";
    /**
     * Digest of the six descriptor fields, recomputed on every apply; if hashing throws, the
     * previous value (first "") is sent instead.
     */
    private String              authMD5              = "";
    private Handler             handler              = null;
    private Runnable            uploadingTask        = null;
    private String[]            uploadFileNames      = null;
    private String[]            zipname              = null;
    /**
     * Set by apply4upload from the server reply and read by compressReport, which needs at least
     * 13 characters to build the zip password.
     */
    private String              uploadCode;
    /**
     * Folder that receives copied reports and generated zips; the batch upload deletes zips in it
     * after each attempt.
     */
    private String              upLoadFullPath       = OTSDirManager
                                                             .getFullPath(OTSDirManager.OTS_UPLOAD_DIR);
    /**
     * Name of the state file in the upload folder that uploadFile(appid, filenames) appends
     * "path&appid;" records to.
     */
    private String              FileName             = OTSDirManager.UPLOAD_STATE_FILENAME;
    private String              appID                = "";

    private String              serverHost;

    private String              serverPort;

    /**
     * Files given to the ten-argument constructor; only uploadFile() with no arguments reads them.
     */
    String[]                    fileName;

    /**
     * 
     * @Description: 获取APPID
     * @return String
     */
    public String getAppID() {
        return appID;
    }

    /**
     * 设置appID
     * 
     * @param appID
     */
    public void setAppID(String appID) {
        this.appID = appID;
    }

    /**
     * 
     * @Description: 获取上传的文件夹
     * @return String
     */
    public String getUploadFolder() {
        return upLoadFullPath;
    }

    /**
     * 
     * @Description: 设置上传文件夹
     * @param upLoadFullPath
     */
    public void setUploadFolder(String upLoadFullPath) {
        this.upLoadFullPath = upLoadFullPath;
    }

    /**
     * 初始化
     * 
     * @param appID
     * @param testtye
     * @param devType 未使用
     * @param devModel
     * @param devMAC 未使用
     * @param devImei
     * @param serverhost
     * @param serverport
     */
    public UploadFilewrapper(String appID, String testtye, String devType, String devModel,
            String devMAC, String devImei, String serverhost, String serverport) {
        // devType and devMAC are accepted but not stored here.
        this.appID = appID;
        this.testtye = testtye;
        this.devModel = devModel;
        this.devImei = devImei;
        serverHost = serverhost;
        serverPort = serverport;
    }

    public UploadFilewrapper(String appID, String testtye, String devType, String devModel,
            String devMAC, String devImei, String serverhost, String serverport, String[] filename,
            Handler handler) {
        // Delegates the shared fields to the eight-argument constructor, then keeps the file list
        // and Handler for uploadFile() and sendUploadMessage.
        this(appID, testtye, devType, devModel, devMAC, devImei, serverhost, serverport);
        this.fileName = filename;
        this.handler = handler;
    }

    /**
     * 获取测试类型
     * 
     * @return
     */
    public String getTestMode() {
        return testtye;
    }

    /**
     * 设置测试类型
     * 
     * @param testMode
     */
    public void setTestMode(String testMode) {
        this.testtye = testMode;
    }

    /**
     * 获取设备类型
     */
    public String getDevType() {
        return devType;
    }

    /**
     * 设置设备类型
     * 
     * @param devType
     */
    public void setDevType(String devType) {
        this.devType = devType;
    }

    /**
     * 获取设备型号
     */
    public String getDevModel() {
        return devModel;
    }

    /**
     * 设置设备型号
     * 
     * @param devModel
     */
    public void setDevModel(String devModel) {
        this.devModel = devModel;
    }

    /**
     * 获取设备MAC地址
     */
    public String getDevMAC() {
        return devMAC;
    }

    /**
     * 设置设备MAC地址
     * 
     * @param devMAC
     */
    public void setDevMAC(String devMAC) {
        this.devMAC = devMAC;
    }

    /**
     * 获取设备IMEI号
     */
    public String getDevImei() {
        return devImei;
    }

    /**
     * 设置设备IMEI号
     * 
     * @param devImei
     */
    public void setDevImei(String devImei) {
        this.devImei = devImei;
    }

    /**
     * 
     * @Description: 上传文件
     * @param filename
     * @param isnewThread
     */
    public void uploadFile(String filename, boolean isnewThread) {
        // The task is kept in a field, so a later call replaces the reference held by this object.
        uploadingTask = new UploadTask(this, filename);
        Thread uploadThread = new Thread(uploadingTask);
        if (isnewThread) {
            uploadThread.start();
        }
        else {
            // Thread.run on a thread built from a Runnable only calls that Runnable's run, so the
            // task executes on the caller's thread and this call blocks until it ends.
            uploadThread.run();
        }
    }

    /**
     * 申请上传地址
     * 
     * @param packageNamme 上传文件的应用包名
     * @param targetHost
     * @param targetPort
     * 
     * @return String
     */
    public String apply4upload(String packageNamme, String targetHost, String targetPort) {
        HttpURLConnection connection = null;
        OutputStreamWriter out = null;
        BufferedReader in = null;
        String returnURL = "";
        String oriXMLMsg = "";
        String encryptXMLMsg = "";
        String final_url = "http://" + targetHost + ":" + targetPort + "/uploadapply.action";
        String appid = ComponentUtil.getAppid(packageNamme);
        String[] msg = {
            testtye, devType, devModel, devMAC, devImei, appid
        };
        try {
            // The digest covers the six fields, and the same six plus the digest become the seven
            // values of the XML request built below.
            authMD5 = MD5Builder.getMD5(msg);
        } catch (NoSuchAlgorithmException e1) {
            e1.printStackTrace();
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        // The encoded URL is then used as the key for both encoding the request and decoding the
        // reply, so both must use this same value.
        final_url = OTSCTPEncryptionUtil.encodeUrl(final_url);
        msg = new String[] {
                testtye, devType, devModel, devMAC, devImei, appid, authMD5
        };
        oriXMLMsg = UploadXMLUtil.buileUploadXMLInfo(msg);
        encryptXMLMsg = OTSCTPEncryptionUtil.encode(final_url, oriXMLMsg);
        try {
            URL url = new URL(SagaUrl.toServer(final_url));
            connection = (HttpURLConnection) url.openConnection();
            connection.addRequestProperty("Content-type", "application/xml");
            connection.addRequestProperty("Accept", "application/xml");
            connection.setDoOutput(true);
            connection.setDoInput(true);
            // Both the connect and read limits are 30 seconds, so a stalled server makes the call
            // fall into the catch and return "".
            connection.setConnectTimeout(30000);
            connection.setReadTimeout(30000);
            connection.setRequestMethod("POST");
            out = new OutputStreamWriter(connection.getOutputStream(), "utf8");
            out.write(encryptXMLMsg);
            out.flush();
            if (connection.getResponseCode() == 200) {
                InputStream is = connection.getInputStream();
                in = new BufferedReader(new InputStreamReader(is));
                String returnMessage = "";
                String line = "";
                // Reply lines are joined without line breaks before decoding, e.g. "<A>" and
                // "</A>" become "<A></A>".
                do {
                    line = in.readLine();
                    if (line == null)
                        break;
                    returnMessage += line;
                } while (true);
                returnMessage = OTSCTPEncryptionUtil.decode(final_url, returnMessage);
                String isSucess = UploadXMLUtil.parseServiceStatus(returnMessage,
                        "UploadApplyResponse", "Status");
                if (!TextUtils.isEmpty(isSucess) && isSucess.equals("500")) {
                    return "500";
                }
                else {
                    // Stored for compressReport; buildUploadFileName parses the same tag again to
                    // form the file part of the returned URL.
                    uploadCode = UploadXMLUtil.parseUploadCode(returnMessage, "UploadCode");
                    returnURL = buildUploadFileName(returnMessage);
                    return "http://" + targetHost + ":" + targetPort + "/" + returnURL;
                }
            }
        } catch (Exception e) {
            OTSLog.e("", "111---apply4upload--Exception-->" + e.getMessage());
            return "";
        }
        finally {
            // Runs on every exit path, including the early returns above; the connection itself is
            // not disconnected here.
            try {
                if (out != null) {
                    out.flush();
                    out.close();
                }
                if (null != in) {
                    in.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return "-1";
    }

    /**
     * 上传文件
     * 
     * @param uploadURL 上传URL地址
     * @param filenames 文件路径
     * @return String
     */
    public String uploadFileAction(String uploadURL, String[] filenames) {
        // Null or empty names leave null slots in the array, and the array keeps the same length
        // and order as filenames.
        File[] file = new File[filenames.length];
        for (int i = 0; i < file.length; i++) {
            if (filenames[i] != null && !filenames[i].equals("")) {
                file[i] = new File(filenames[i]);
            }
        }
        return new UploadFile().execute(uploadURL, file);

    }

    /**
     * 把报告复制到上传目录并记录到上传状态文件
     * 
     * @param appid
     * @param filenames
     * @return boolean
     */
    public boolean uploadFile(String appid, String[] filenames) {
        // An empty app id falls back to the OTS package name, so every state record carries some
        // app id.
        if (appid == null || appid.equals("")) {
            appid = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        }
        if (filenames == null || filenames.length == 0) {
            return false;
        }
        File[] file = new File[filenames.length];
        for (int i = 0; i < file.length; i++) {
            if (filenames[i] != null && !filenames[i].equals("")) {
                file[i] = new File(filenames[i]);
            }
        }
        // Overwritten on each copy attempt, so the result reflects the last existing file only;
        // missing files are skipped without changing it.
        boolean isSuccess = false;
        int i = 0;
        String filecontent = "";
        for (i = 0; i < file.length; i++) {

            if (file[i] != null && file[i].exists()) {
                String filename = file[i].getName();
                String toPath = upLoadFullPath + System.getProperty("file.separator") + filename;
                File toFile = new File(toPath);
                // copyFile returns false when the target already exists, so a report already
                // copied is neither copied again nor recorded twice.
                isSuccess = copyFile(file[i], toFile);
                if (isSuccess) {
                    OTSLog.d("", "111----uploadfile---copyreportsuccess--appid-->" + appid);
                    // Each record has the form "copiedPath&appid;" and is appended to the state
                    // file, so records pile up across calls.
                    filecontent = toPath + "&" + appid + ";";
                    FileUtils.WriteFile(upLoadFullPath, FileName, filecontent, true);
                }
            }
        }
        return isSuccess;
    }

    /**
     * 
     * @Description: 根据是否上传字段上传
     * @param uploadURL
     * @param filenames
     * @param isupload
     * @return String
     */
    public String uploadFile(String uploadURL, String[] filenames, boolean isupload) {
        String retcode = 1 + "";

        if (isupload) {
            retcode = uploadFileAction(uploadURL, filenames);
        }
        else {
            OTSLog.d("", "111---uploadFile-->response：isUpload 字段为FALSE，不进行文件上传。-->");
            // Skipping the upload reports "200", which callers such as the batch upload count as
            // success.
            retcode = "200";
        }
        return retcode;
    }

    /**
     * 上传压缩文件
     * 
     * @param remoteFile 上传到后台的文件路径
     * @param localFile 本地文件路径
     * @return boolean
     */
    public boolean uploadZipFile(String remoteFile, String localFile) {
        final int bufferSize = 4096;

        String uploadUrl = "http://" + serverHost + ":" + serverPort + "/" + remoteFile;

        URL url = null;
        HttpURLConnection httpURLConnection = null;

        OutputStream os = null;
        FileInputStream fileInputSteam = null;
        BufferedReader in = null;
        StringBuffer sb = null;

        try {
            url = new URL(SagaUrl.toServer(uploadUrl));
            httpURLConnection = (HttpURLConnection) url.openConnection();
            httpURLConnection.addRequestProperty("Content-type", "application/xml");
            httpURLConnection.addRequestProperty("Accept", "application/xml");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setRequestMethod("POST");

            os = httpURLConnection.getOutputStream();

            File file = new File(localFile);
            fileInputSteam = new FileInputStream(file);
            byte b[] = new byte[bufferSize];
            // The file is sent in 4096-byte chunks as the raw request body, with no multipart
            // framing.
            while (true) {
                int length = fileInputSteam.read(b);
                if (length == -1)
                    break;
                os.write(b, 0, length);
            }

            int responseCode = httpURLConnection.getResponseCode();
            // The reply body is read before the status is checked; if reading it throws, the catch
            // returns false even when a code was received.
            InputStream is = httpURLConnection.getInputStream();
            in = new BufferedReader(new InputStreamReader(is));
            sb = new StringBuffer("");
            String line;
            while ((line = in.readLine()) != null) {
                sb.append(line);
            }
            in.close();
            String msg = parseMessage(sb.toString());

            // Only HTTP 200 counts as success; the reply message text does not affect the result.
            if (responseCode == 200) {
                return true;
            }
            else {
                return false;
            }

        } catch (MalformedURLException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            try {
                // Streams are closed in this order whatever the outcome; the connection is not
                // disconnected.
                if (fileInputSteam != null) {
                    fileInputSteam.close();
                }
                if (os != null) {
                    os.flush();
                    os.close();
                    os = null;
                }
                if (in != null) {
                    in.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 
     * @Description: 把多个文件进行压缩并且上传
     * @param reportMode
     * @return boolean
     */
    public boolean uploadFile(ArrayList reportMode) {
        if (reportMode.size() == 0)
            return false;
        // With a group size of 1, each report that splitReports divides becomes one ReportMode per
        // file, so each file is applied for, zipped and sent on its own.
        reportMode = splitReports(reportMode, 1);
        int len = reportMode.size();
        String uploadUrl = "";
        boolean IsUpload1 = true;
        boolean IsUpload2 = true;

        for (int i = 0; i < len; i++) {
            // The test type is taken from the first file name before applying, because
            // apply4upload puts the testtye field into its request.
            testtye = anlyseDataFileName((String) ((ReportMode) reportMode.get(i)).getFileNames()
                    .get(0));
            uploadUrl = apply4upload(((ReportMode) reportMode.get(i)).getAppID(), serverHost,
                    serverPort);
            // "-1" (non-200 apply) and "" (apply exception) clear IsUpload2 and move to the next
            // report; "500" moves on without touching either flag.
            if (null == uploadUrl || uploadUrl.equals("-1")) {
                IsUpload2 = false;
                continue;
            }

            if (uploadUrl.equals("500")) {
                continue;
            }
            String result;
            if (uploadUrl == null || uploadUrl.equals("")) {
                IsUpload2 = false;
                continue;
            }
            else {
                zipname = new String[1];
                zipname[0] = compressReport(((ReportMode) reportMode.get(i)));
                // isEmpty catches both compressReport failures: null when the upload code is too
                // short and "" when zipping fails.
                if (TextUtils.isEmpty(zipname[0])) {
                    OTSLog.e(TAG, "upload failed:compress failed");
                    IsUpload1 = false;
                    IsUpload2 &= IsUpload1;
                    continue;
                }
                else {
                    result = uploadFile(uploadUrl, zipname, true);
                }
            }
            // IsUpload1 stays true only while every upload result is exactly "500"; any other
            // result, and any success, sets it to false.
            if (TextUtils.isEmpty(result) || !result.equals("500")) {
                IsUpload1 = false;
            }
            // A result counts as success if it contains "200" or "Successed", e.g. "200" from a
            // skipped upload or a reply such as "Successed".
            boolean isSuccess = !TextUtils.isEmpty(result)
                    && (result.contains("200") || result.contains("Successed"));
            if (isSuccess) {
                IsUpload1 = false;
            }

            File uploadFile = new File(zipname[0]);
            if (isSuccess) {
                OTSLog.d(TAG, "上传成功");
                long traffic = uploadFile.length();
                // Only successful uploads add the zip's size to the traffic total and mark the
                // report as uploaded.
                UploadReportManager.getInstance().addUploadReportTraffic(traffic);
                ((ReportMode) reportMode.get(i)).synUploadInfo(isSuccess);
            }
            else {
                OTSLog.e(TAG, "上传失败");
            }
            File versionDir = new File(upLoadFullPath);
            File[] fileArr = versionDir.listFiles();
            // When the folder lists at least one entry, zips carrying the current version code are
            // deleted, IsUpload2 is cleared and the loop goes on; when it is empty or cannot be
            // listed, the whole method returns false at once.
            if (fileArr != null && fileArr.length > 0) {
                // 删除上传目录中当前版本的压缩包
                for (File tempFile : fileArr) {
                    if (tempFile.isFile() && tempFile.getName().endsWith(".zip")
                            && tempFile.getName().contains(OTSDirManager.OTS_VERSION_CODE)) {
                        tempFile.delete();
                    }
                }
                IsUpload2 = false;
                continue;
            }
            return false;
        }
        // The non-short-circuit OR returns true if either flag is still true after all reports.
        return IsUpload1 | IsUpload2;

    }

    /**
     * 
     * @Description: 上传构造时传入的文件
     * @return boolean
     */
    public boolean uploadFile() {
        String retcode = "";
        boolean result = false;
        // An unset app id falls back to the OTS package name before applying, the same rule as
        // uploadFile(appid, filenames).
        if (TextUtils.isEmpty(appID)) {
            appID = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
        }
        String uploadUrl = apply4upload(appID, serverHost, serverPort);
        OTSLog.d("", "111---uploadURL---->" + uploadUrl);

        // Only an empty reply skips the upload; any other reply from apply4upload, including "-1"
        // or "500", is passed on as the upload URL.
        if (uploadUrl != null && !uploadUrl.equals("")) {
            retcode = uploadFileAction(uploadUrl, fileName);
        }

        if (TextUtils.isEmpty(retcode)) {
            result = false;
        }
        else if (retcode.contains("200") && retcode.contains("Successed")) {
            result = true;
        }
        return result;
    }

    /**
     * 
     * @Description: 生成编码
     * @param response
     * @return String
     */
    private String buildUploadFileName(String response) {
        // The file name is the server's UploadCode plus ".upload", e.g. a code "X" gives
        // "X.upload".
        String appCode = UploadXMLUtil.parseUploadCode(response, "UploadCode");
        return appCode + ".upload";
    }

    /**
     * 
     * @Description: 将广播发送的压缩包按照最大n个文件为一组分割开
     * @param reportMode
     * @param n
     * @return ArrayList
     */
    private ArrayList splitReports(ArrayList reportMode, int n) {
        ArrayList result = new ArrayList();
        // Reports for which isMaximizing(n) is false pass through unchanged; only the others are
        // split.
        for (ReportMode rm : (ArrayList<ReportMode>) reportMode) {
            if (!rm.isMaximizing(n)) {
                result.add(rm);
                continue;
            }
            // For 5 files and n = 2, groupCount is ceil(2.5) = 3, giving groups of indices [0,1],
            // [2,3] and [4]; the bounds check below stops the last group at the list end.
            int groupCount = (int) Math.ceil((double) rm.getFileNames().size() / n);
            for (int i = 0; i < groupCount; i++) {
                ReportMode tmpRM = new ReportMode();
                // Each group keeps the parent's app id, so every group is applied for under the
                // same package.
                tmpRM.setAppID(rm.getAppID());
                for (int j = 0; j < n; j++) {
                    if (i * n + j < rm.getFileNames().size()) {
                        tmpRM.addNames((String) rm.getFileNames().get(i * n + j), n);
                    }
                }
                result.add(tmpRM);
            }
        }
        return result;
    }

    /**
     * 
     * @Description: 把多个文件进行压缩包裹
     * @param reportMode
     * @return String
     */
    private String compressReport(ReportMode reportMode) {
        if (reportMode == null) {
            OTSLog.e(TAG, "ReportMode is null");
            return null;
        }
        // The upload code must reach index 12, because the password is the seven characters at
        // indices 6 to 12; a 13-character code is the shortest that works.
        if (uploadCode != null && uploadCode.length() >= 13) {
            // The zip name is appID-versionCode-date.zip in the upload folder; the batch upload's
            // cleanup matches on ".zip" and this version code.
            String upload = upLoadFullPath + File.separator + reportMode.getAppID() + "-"
                    + OTSDirManager.OTS_VERSION_CODE + "-"
                    + DateFormater.format4(System.currentTimeMillis()) + ".zip";
            // 压缩密码取上传码的第6到12位
            String realPWD = uploadCode.substring(6, 13);
            OTSLog.i(TAG, upload);
            if (!Zip4jUtils.compress(reportMode.getFiles(), upload,
                    Zip4jUtils.ENC_METHOD.ENC_METHOD_AES, realPWD, null, true)) {
                OTSLog.e(TAG, "compress failed");
                // A partly written zip is deleted so a failed attempt leaves no archive behind; ""
                // tells the caller it failed.
                File file = new File(upload);
                if (file.exists()) {
                    file.delete();
                }
                return "";
            }
            return upload;
        }
        else {
            OTSLog.e(TAG, "pwd length is less than 13");
            return null;
        }
    }

    /**
     * 解析后台返回的XML文档得到的Message
     * 
     * @param xmlString
     * @return
     */
    private String parseMessage(String xmlString) {
        String msg = "";
        String start = "<Message>";
        String end = "</Message>";
        int startIndex = xmlString.indexOf(start, 0);
        // The closing tag is searched from the opening tag's index, e.g.
        // "<a><Message>ok</Message></a>" gives start 3, end 14 and the text "ok".
        int endIndex = xmlString.indexOf(end, startIndex);
        // When the closing tag is not after the opening one, the empty string is returned.
        if (endIndex > startIndex) {
            msg = xmlString.substring(startIndex + start.length(), endIndex);
        }
        return msg;
    }

    /**
     * 
     * @Description: 发送消息给界面
     * @param isUpload
     * @param filename
     */
    void sendUploadMessage(boolean isUpload, String[] filename) {
        Message m = Message.obtain();
        Bundle b = new Bundle();
        // The receiver reads the keys "isUpload" and "uploadFiles" from the Message data.
        b.putBoolean("isUpload", isUpload);
        b.putStringArray("uploadFiles", filename);
        m.setData(b);
        // Without a Handler the message is built but never sent.
        if (handler != null) {
            handler.sendMessage(m);
        }
        try {
            // The caller always pauses 20 ms after each message, whether or not it was sent.
            Thread.sleep(20);
        } catch (InterruptedException ie) {

        }
    }

    public boolean copyFile(File in, File out) {
        boolean ret = false;
        FileInputStream fis = null;
        FileOutputStream fos = null;
        try {
            // Missing parent folders of the target are created first, so createNewFile does not
            // fail for lack of a folder.
            if (!out.getParentFile().exists()) {
                out.getParentFile().mkdirs();
            }
            // createNewFile returns false when the target exists, so an existing file is never
            // overwritten and the method returns false.
            if (out.createNewFile()) {
                fis = new FileInputStream(in);
                fos = new FileOutputStream(out);
                byte[] buf = new byte[4096];
                int i = 0;
                while ((i = fis.read(buf)) != -1) {
                    fos.write(buf, 0, i);
                }
                // The value returned here is decided before the finally block closes both streams;
                // an IOException during copying gives false.
                return true;
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (fis != null) {
                    fis.close();
                }
                if (fos != null) {
                    fos.close();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return ret;
    }

    /**
     * 
     * @Description: 根据命名规则区分是哪一个模块的上传的
     * @param fileName
     * @return String
     */
    public String anlyseDataFileName(String fileName) {
        String testType = "others";
        // Keywords are checked case-insensitively in this order, so "DeviceInfo_monitor.log"
        // returns "deviceinfo" because the first match wins.
        if (fileName.toLowerCase().contains("deviceinfo")) {
            testType = "deviceinfo";
            return testType;
        }
        else if (fileName.toLowerCase().contains("monitor")) {
            testType = "monitor";
            return testType;
        }
        else if (fileName.toLowerCase().contains("eventlogger")) {
            testType = "eventlogger";
            return testType;
        }
        // Without a keyword, the all-in-one name pattern is tried first and the plain pattern
        // second; if neither matches, the type is "others".
        Map fileNameAttrs = FileAttrsSplit.fileNameSpilt(
                FileAttrsSplit.fileNamePattern_allinone, fileName, FileAttrsSplit.regexName);
        if (fileNameAttrs == null) {
            fileNameAttrs = FileAttrsSplit.fileNameSpilt(FileAttrsSplit.fileNamePattern, fileName,
                    FileAttrsSplit.regexName);
            if (fileNameAttrs == null) {
                return "others";
            }
        }
        // The SERVICEID part of the matched name is turned into a test type by TestTypeManager.
        testType = TestTypeManager.convertTestID2Type((String) fileNameAttrs
                .get("SERVICEID"));
        return testType;
    }

}
