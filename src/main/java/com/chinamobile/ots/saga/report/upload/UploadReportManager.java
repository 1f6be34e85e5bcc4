/*
 * Singleton that zips report files, hands them to UploadFilewrapper for upload, and routes upload
 * results to a caller's Handler or to the wav listener through ResultHandler. It also starts and
 * stops background search threads for test reports and wav files, and adds up upload traffic per
 * network type. init must run first because it sets the context and resultHandler that later calls
 * use. close quits the worker, resets the state and drops the singleton, so the next getInstance
 * builds a fresh manager.
 */
package com.chinamobile.ots.saga.report.upload;

import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.saga.report.lookup.FileSearching;
import com.chinamobile.ots.saga.report.uploadutil.UploadFilewrapper;
import com.chinamobile.ots.saga.report.uploadwav.FileSearchingWav;
import com.chinamobile.ots.saga.report.uploadwav.IUploadWavListener;
import com.chinamobile.ots.saga.report.uploadwav.UploadWavFilewrapper;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.NetworkUtil;
import com.chinamobile.ots.util.common.Zip4jUtils;
import com.chinamobile.ots.util.common.ZipUtil;
import com.chinamobile.ots.util.handler.HandlerWorkingManager;

import java.io.File;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

public class UploadReportManager {

    /**
     * Created lazily by getInstance and cleared by close.
     */
    private static UploadReportManager mInstance = null;
    private Context context = null;
    /**
     * Package-private so HandlerInitWorker can assign it from inside initResultHandler.
     */
    ResultHandler resultHandler = null;
    private FileSearching fileSearching;
    private FileSearchingWav fileSearchingWav;
    private IUploadWavListener uploadWavListener = null;
    private HandlerWorkingManager workingManager = null;
    /**
     * These start flags keep each search thread from being started twice until
     * stopTestReportUploadThread clears them.
     */
    private boolean testUploadStarted = false;
    private boolean wavUploadStarted = false;
    private boolean initialized = false;
    private long mobileTraffic = 0;
    private long wifiTraffic = 0;
    private String appId = "";

    /**
     * Receives upload results and sends them either to the wav listener or to the Handler most
     * recently set by uploadResult.
     */
    class ResultHandler extends Handler {
        private Handler callbackHandler = null;

        public ResultHandler() {

        }

        public ResultHandler setCallbackHandler(Handler handler) {
            callbackHandler = handler;
            return this;
        }

        /**
         * Forwards "isUpload" and the file paths in a new Message to callbackHandler; nothing is
         * sent when rst is null or no callback is set.
         */
        private void sendResult(Object rst, String[] uploadFiles) {
            if (rst != null) {
                String sfileNames = "";
                for (String string : uploadFiles) {
                    if (string != null && !string.equals("")) {
                        File f = new File(string);
                        sfileNames += f.getName() + ",";
                    }
                }
                Boolean b = (Boolean) rst;
                if (null != callbackHandler) {
                    Message msg = Message.obtain();
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("isUpload", (Boolean) rst);
                    bundle.putStringArray("uploadFiles", uploadFiles);
                    msg.setData(bundle);
                    callbackHandler.sendMessage(msg);
                }
            }
        }

        @Override
        public void handleMessage(Message msg) {
            // Missing keys fall back to false or null, so a message without "isUploadWav" is
            // treated as a report result.
            boolean isUploadWav = msg.getData().getBoolean("isUploadWav", false);
            boolean isUpload = msg.getData().getBoolean("isUpload", false);
            String uploadfile = msg.getData().getString("uploadWavFile");
            String uploadId = msg.getData().getString("uploadWavId");
            String[] uploadFiles = msg.getData().getStringArray("uploadFiles");
            if (isUploadWav) {
                String[] wavFileAndId = new String[2];
                wavFileAndId[0] = uploadfile;
                wavFileAndId[1] = uploadId;
                if (uploadWavListener != null) {
                    uploadWavListener.onUploadFinish(isUpload, wavFileAndId);
                }
            } else {
                // isUpload is autoboxed here, so sendResult always receives a non-null rst.
                sendResult(isUpload, uploadFiles);
            }
            super.handleMessage(msg);
        }
    }

    public long getUploadReportMobileTraffic() {
        return mobileTraffic;
    }

    public long getUploadReportWifiTraffic() {
        return wifiTraffic;
    }

    /**
     * Mobile is checked first; when neither mobile nor wifi is connected the traffic is not
     * counted. This needs the context set by init.
     */
    public synchronized void addUploadReportTraffic(long traffic) {
        if (NetworkUtil.isMobileConnected(context)) {
            mobileTraffic += traffic;
        } else if (NetworkUtil.isWifiConnected(context)) {
            wifiTraffic += traffic;
        }
    }

    public synchronized static UploadReportManager getInstance() {
        if (mInstance == null) {
            mInstance = new UploadReportManager();
        }
        return mInstance;
    }

    private UploadReportManager() {
    }

    /**
     * The context is replaced on every call, but appId and the handler are set only on the first
     * call after construction or close.
     */
    public UploadReportManager init(Context context, String appId) {
        this.context = context;
        if (!initialized) {
            this.appId = appId;
            resultHandler = initResultHandler();
            testUploadStarted = false;
            wavUploadStarted = false;
            initialized = true;
        }
        return mInstance;
    }

    public void close() {
        if (workingManager != null) {
            // Stops the worker that owns resultHandler before the references are dropped.
            workingManager.quite();
        }
        initialized = false;
        context = null;
        resultHandler = null;
        mobileTraffic = 0;
        wifiTraffic = 0;
        mInstance = null;
    }

    public void uploadManualReports(boolean isTask, String... fileNames) {
        // Zips go into the manual-report zip directory under external storage.
        String dirNames = Environment.getExternalStorageDirectory() + OTSDirManager.OTS_MANUAL_REPORT_ZIP_DIR + File.separator;
        List<String> listStrings = new ArrayList<String>();
        // Null and empty names are dropped before zipping.
        for (String string : fileNames) {
            if (string != null && !string.equals("")) {
                listStrings.add(string);
            }
        }
        uploadResult("", "manualtask", listStrings, dirNames, true, true, isTask);
    }

    /**
     *
     * 压缩并上报单个文件
     *
     */
    public void uploadResult(String module, String type, String fileName, String zipPath, boolean isDownOrLine, boolean isTask, Handler handler,
            final boolean isDelSource) {
        // Wraps the single name in a list so the list overload does the work.
        List<String> listString = new ArrayList<String>();
        listString.add(fileName);
        uploadResult(module, type, listString, zipPath, isDownOrLine, isTask, handler, isDelSource);
    }

    public void uploadResult(String module, String type, List<String> files, String zipPath, boolean isDownOrLine, boolean isTask, Handler handler,
	final boolean isDelSource) {
	// The callback is stored on the shared resultHandler, so results are delivered to the Handler
	// of the most recent call that set one.
	if (resultHandler != null) {
	    resultHandler.setCallbackHandler(handler);
	}
	zipAndUpload(module, type, files, zipPath, isDownOrLine, resultHandler, isDelSource);
    }

    /**
     *
     * 压缩并上报单个文件
     *
     */
    public void uploadResult(String module, String type, String fileName, String zipPath, boolean isDownOrLine, boolean isTask,
	    final boolean isDelSource) {
	List<String> listString = new ArrayList<String>();
	listString.add(fileName);
        uploadResult(module, type, listString, zipPath, isDownOrLine, isTask, isDelSource);
    }
    public void uploadResult(String module, String type, List<String> files, String zipPath, boolean isDownOrLine, boolean isTask, final boolean isDelSource) {
	// Leaves the callback unchanged, so results go to whatever Handler was last set on
	// resultHandler.
	zipAndUpload(module, type, files, zipPath, isDownOrLine, resultHandler, isDelSource);
    }

    /**
     * 针对一般性文件或者文件夹进行上传
     *
     * @param filepath
     *            上传的文件或者文件夹路径
     * @param zipPath
     *            生成的压缩包路径
     */
    public void uploadResultFolder(String module, String type, String filepath, String zipPath, boolean isDownOrLine, Handler handler, final boolean isDelSource) {
	List<String> uploadFiles = new ArrayList<String>();
	// The whole folder goes into one zip; a null result ends the call with no upload, and the
	// source is not deleted.
	String zipFileName = Zip4jUtils.doZipFolder(filepath, zipPath, true);
	if (zipFileName != null) {
	    uploadFiles.add(zipFileName);
            // The source folder is removed only after its zip was created.
            if (isDelSource) {
                FileUtils.delFolder(filepath);
            }
        } else {
            return;
	}

	String[] files = uploadFiles.toArray(new String[uploadFiles.size()]);
	if (files == null || files.equals("") || files.length == 0) {
	    return;
	}
	// The caller's handler is passed straight to the wrapper here, not through resultHandler; the
	// type is lower-cased before sending.
	UploadFilewrapper uw = new UploadFilewrapper(module, type.toLowerCase(), "Mobile", DeviceInfoUtil.getDeviceModel(), "MAC_Adr",
		DeviceInfoUtil.getIMEI(context), SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT, files, handler);

	uw.uploadFile(module, isDownOrLine);
    }

    /**
     * HandlerInitWorker assigns resultHandler inside work(...), and this returns the field as it
     * stands once work returns.
     */
    private synchronized ResultHandler initResultHandler() {
        HandlerInitWorker initWorker = new HandlerInitWorker(this);
        workingManager = new HandlerWorkingManager(initWorker);
        workingManager.work(-1, false, null);
        return resultHandler;
    }

    /**
     *
     * 组装文件，上传文件
     *
     * @param files
     * @param zipPath
     * @param isDelSource
     */
    private synchronized void zipAndUpload(String module, String type, List<String> files, String zipPath, boolean isDownOrLine, Handler handler,
	    final boolean isDelSource) {
	// Each file gets its own zip. A file whose zip fails is skipped and its source kept, while a
	// successfully zipped source is deleted when isDelSource is set.
	List<String> zipFiles = new ArrayList<String>();
	for (String fileName : files) {
	    String zipFileName = ZipUtil.doZipFile(fileName, zipPath);
	    if (zipFileName == null) {
		continue;
	    }
	    zipFiles.add(zipFileName);
	    if (isDelSource) {
		File f = new File(fileName);
		if (f.exists()) {
		    f.delete();
		}
	    }
	}

        String[] uploadFiles = zipFiles.toArray(new String[zipFiles.size()]);
        // Returns without uploading when no file was zipped.
        if (uploadFiles == null || uploadFiles.equals("") || uploadFiles.length == 0) {
            return;
        }
        UploadFilewrapper uw = new UploadFilewrapper(module, type.toLowerCase(), "Mobile", DeviceInfoUtil.getDeviceModel(), "MAC_Adr",
                DeviceInfoUtil.getIMEI(context), SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT, uploadFiles, handler);
        uw.uploadFile(module, isDownOrLine);
    }

    /**
     * Uses the appId from init and the type "other"; later calls do nothing until the thread is
     * stopped.
     */
    public void startTestReportUploadThread() {
	if (!testUploadStarted) {
	    testUploadStarted = true;
	    UploadFilewrapper uw = new UploadFilewrapper(appId, "other", "Mobile", DeviceInfoUtil.getDeviceModel(), "MAC_Adr", DeviceInfoUtil.getIMEI(context),
		    SagaUrl.REPORT_UPLOAD_IP, SagaUrl.REPORT_UPLOAD_PORT);
	    fileSearching = new FileSearching(uw, context);
	    fileSearching.start();
	}
    }

    /**
     * 开启测试报告定时文件搜索上传功能
     */
    public void startTestReportUploadWavThread() {
	if (!wavUploadStarted) {
	    wavUploadStarted = true;
		// Stays "" if MD5 is unavailable, and the wrapper is still built with it.
		String md5 = "";
	    try {
		md5 = MD5Builder.getMD5(ComponentUtil.getSelfVersionName(context));
	    } catch (NoSuchAlgorithmException e) {
		e.printStackTrace();
	    }

	    // Results are sent to resultHandler, which passes wav results to uploadWavListener.
	    UploadWavFilewrapper uw = new UploadWavFilewrapper(context, "Mobile", DeviceInfoUtil.getDeviceModel(), DeviceInfoUtil.getIMEI(context),
		    "203.0.113.10", "7515", md5, resultHandler);

	    fileSearchingWav = new FileSearchingWav(context, uw);
	    fileSearchingWav.start();
	}
    }
    public void setOnUploadWavListener(IUploadWavListener listener) {
	uploadWavListener = listener;
    }
    /**
     * Clears both flags first so either start method can launch a new thread afterwards.
     */
    public void stopTestReportUploadThread() {
	testUploadStarted = false;
	wavUploadStarted = false;
	if (fileSearching != null) {
	    fileSearching.stopThread();
	}
	if (fileSearchingWav != null) {
	    fileSearchingWav.stopThread();
	}
    }
}
