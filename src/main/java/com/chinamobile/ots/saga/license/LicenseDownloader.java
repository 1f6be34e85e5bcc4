/*
 * Downloads the license file on a background thread. It POSTs a JSON description of this client to
 * the server and writes the response stream to the license path held by LicenseMetaData. The
 * request carries the heartbeat client id and auth cookie, the device model, IMEI, IMSI and phone
 * number, the tool version and an MD5 of the app id. LicenseStateChecker starts it when the server
 * reports that the license needs updating. Success and failure are not reported beyond the file
 * itself.
 */
package com.chinamobile.ots.saga.license;

import com.chinamobile.ots.saga.url.SagaUrl;
import android.content.Context;
import android.text.TextUtils;

import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.heartbeat.HeartbeatBean;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.common.DeviceInfoUtil;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.MD5Builder;
import com.chinamobile.ots.util.common.SIMUtil;

import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class LicenseDownloader extends Thread {

	private Context context = null;
	/**
	 * Relative address that SagaUrl.toServer turns into the full URL; null or empty aborts before
	 * any connection.
	 */
	private String downloadUrl = null;

	public LicenseDownloader(Context context, String downloadUrl) {
		this.context = context;
		this.downloadUrl = downloadUrl;
	}

	/**
	 * An empty result and any thrown exception both end the thread with no further action.
	 */
	public void run() {
		try {
			List<String> lst = downloadLicense();
			if (lst == null || lst.size() == 0) {
				throw new Exception("License Download Failed");
			}
			
		} catch (Exception e) {
			
		}

	}

	private List<String> downloadLicense() throws Exception {
		List<String> downloadLicInfoLsit = new ArrayList<String>();
		if (downloadUrl == null || "".equals(downloadUrl)) {
			throw new Exception("Download information is not complete!");
		}

		URL url = new URL(SagaUrl.toServer(downloadUrl));
		HttpURLConnection httpsConnection = (HttpURLConnection) url.openConnection();

		httpsConnection.addRequestProperty("Content-type", "application/json");
		// The reply is asked for as gzip and handed to FileUtils.WriteFile unchanged; nothing here
		// decompresses it.
		httpsConnection.addRequestProperty("Accept", "application/x-gzip");
		httpsConnection.setDoOutput(true);
		httpsConnection.setDoInput(true);		
		httpsConnection.setRequestMethod("POST");
		
		// The JSON body is written as UTF-8 and flushed before getInputStream, which completes the
		// request and waits for the reply.
		OutputStreamWriter out = new OutputStreamWriter(httpsConnection.getOutputStream(), "utf8");		
		out.write(buildRequestInfo());
		out.flush();		
		
		InputStream in = httpsConnection.getInputStream();
		// The path must already be set in LicenseMetaData; otherwise its default empty string is
		// passed to the writer.
		String ctp_server_licFilename = LicenseMetaData.getInstance().getLicense_file_path();
		writeLicenseFile(in, ctp_server_licFilename);
		downloadLicInfoLsit.add(ctp_server_licFilename);
		return downloadLicInfoLsit;
	}

	/**
	 * FileUtils.WriteFile returning null is treated as a write failure.
	 */
	private void writeLicenseFile(InputStream in, String filename) throws Exception {
		String result = null;
		result = FileUtils.WriteFile(filename, in);
		if (result == null) {
			throw new Exception("Writing file error!");
		}

	}

	private String buildRequestInfo() {
		String strJSON = "";
		try {
			String clientID = HeartbeatBean.getInstance().getCliendID();
			String authcookie = HeartbeatBean.getInstance().getAuthcookie();

			String model = DeviceInfoUtil.getDeviceModel();
			String imei = DeviceInfoUtil.getIMEI(context);
			String imsi = SIMUtil.getIMSI(context);
			String phoneNo = LoginManager.getInstance().getLoginBean(context).getPhoneNo();

			String ots_versionCode = ComponentUtil.getSelfVersionName(context);
			
			// The package name is used when no app id is known; either value is then sent as its
			// MD5. If MD5 is unavailable, the plain value is sent.
			String appid =  LoginManager.getInstance().getAppID();
			if(TextUtils.isEmpty(appid)){
				appid = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
			}
			
			try {
				appid = MD5Builder.getMD5(appid);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}

			JSONObject json = new JSONObject();
			// Null fields are sent as empty strings, so every key is present in the request.
			json.put("clientid", clientID == null ? "" : clientID);
			json.put("authcookie", authcookie == null ? "" : authcookie);
			json.put("model", model == null ? "" : model);
			json.put("imei", imei == null ? "" : imei);
			json.put("imsi", imsi == null ? "" : imsi);
			json.put("phoneno", phoneNo == null ? "" : phoneNo);
			json.put("tools_version", ots_versionCode == null ? "" : ots_versionCode);
			json.put("appid", appid);

			strJSON = json.toString();
		} catch (JSONException e) {
			e.printStackTrace();
		}

		return strJSON;
	}

}
