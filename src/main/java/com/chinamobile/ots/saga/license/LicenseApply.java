/*
 * Sends a license application for the logged-in user on a background thread and reports the
 * server's answer to a listener. The request body is built as JSON from the LoginBean and the
 * device, SIM, cell and signal data in EnvironmentInfo. Its layout depends on
 * GlobalConf.DebugCTPType. The body is encoded with OTSCTPEncryptionUtil and POSTed, and the reply
 * is decoded with the same address key. On any successful HTTP exchange a flag is written to the
 * "licenseInfo" preferences. Callers construct the object, call setAppVersion and
 * setOnApplyListener, then start(), because run reads both values.
 */
package com.chinamobile.ots.saga.license;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Log;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.login.LoginBean;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.common.ComponentUtil;
import com.chinamobile.ots.util.log.OTSLog;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Being a Thread, run executes on the started thread, so both listener callbacks arrive off the
 * caller's thread.
 */
public class LicenseApply extends Thread{
	private Context context;
	private LoginBean loginBean;

	/**
	 * Starts as the LoginBean app id and is replaced with the ComponentUtil.getAppid result each
	 * time a request body is built.
	 */
	private String appId = "";
	
	private LiscenseApplyListener listener;
	
	/**
	 * When left empty, the body's toolsversion falls back to the OTS version from EnvironmentInfo.
	 */
	private String appVersion = "";
	
	/**
	 * The app id is read from loginBean here, so a null loginBean fails at construction rather
	 * than at run time.
	 */
	public LicenseApply(Context context,LoginBean loginBean) {
		this.context = context;
		this.loginBean = loginBean;
		this.appId = loginBean.getAppid();
	}
	
	public void setAppVersion(String appVersion){
		this.appVersion = appVersion;
	}
	
	public void setOnApplyListener(LiscenseApplyListener listener){
		this.listener = listener;
	}
	
	/**
	 * Timeout, non-200 status and encoding errors all reach onFailure as the exception message;
	 * with no listener set, the outcome is dropped.
	 */
	public void run() {
		super.run();
		
		try{
			String response = sendLicenseApplyRequest();
			if(listener != null){
				listener.onSuccess(response);
			}
		}catch(Exception e){
			if(listener != null){
				listener.onFailure(e.getMessage());
			}
		}
	}
	
	/**
	 * Builds and encodes the body, POSTs it, reads the whole reply as UTF-8, records the sent
	 * flag, then decodes the reply and, for known CTP types, narrows it to its "detail" field.
	 */
	private String sendLicenseApplyRequest() throws Exception{
		BasicHttpParams httpParameters = new BasicHttpParams();
		// Both the connect and the read timeout are 5 * 1000 = 5000 ms.
		HttpConnectionParams.setConnectionTimeout(httpParameters, 5 * 1000);
		HttpConnectionParams.setSoTimeout(httpParameters, 5 * 1000);
		HttpClient httpClient = new DefaultHttpClient(httpParameters);
		// The same LICENSE_APPLY_ADDRESS value is the key for encoding the URL and body and for
		// decoding the reply, so the three must stay in step.
		String urlString = OTSCTPEncryptionUtil.encodeUrl(SagaUrl.LicenseUrl.LICENSE_APPLY_ADDRESS);
		HttpPost httpPost = new HttpPost(SagaUrl.toServer(urlString));
		String postLicenseInfo = buildPostInfo();
		// 请求体含账号密码，只记录长度
		OTSLog.d("", "111---appliy license postInfo length-->" + postLicenseInfo.length());
		// Encoding happens after the length log, so the logged length is that of the plain JSON.
		postLicenseInfo = OTSCTPEncryptionUtil.encode(SagaUrl.LicenseUrl.LICENSE_APPLY_ADDRESS, postLicenseInfo);
		StringEntity entity = null;
		try {
			entity = new StringEntity(postLicenseInfo, "UTF-8");
		} catch (RuntimeException e) {
			
		}
		HttpResponse httpResponse = null;
		try {
			httpPost.addHeader("Content-Type", "text/json");
			httpPost.setEntity(entity);
			// Any failure in execute, not only a timeout, is rethrown with the timeout message.
			httpResponse = httpClient.execute(httpPost);
		} catch (Exception e) {
			Log.e("", "--license--license申请发送失败，连接超时！");
			throw new Exception("Sending registration info. timeout");
		}
		// Only exactly 200 is accepted; for example, 201 or 204 is also reported as a failure with
		// that code.
		if (httpResponse.getStatusLine().getStatusCode() != 200) {
			Log.e("", "--license--license申请发送失败，返回码：" + httpResponse.getStatusLine().getStatusCode());
			throw new Exception("Sending registration info failed, Code: "
					+ httpResponse.getStatusLine().getStatusCode());
		}
		HttpEntity httpEntity = httpResponse.getEntity();
		// The reply is read in chunks of up to 1024 chars and appended until read returns -1.
		char[] responseArray = new char[1024];
		InputStreamReader isr = null;
		StringBuffer responseBuffer = null;
		try {
			isr = new InputStreamReader(httpEntity.getContent(), "UTF-8");
			int len = 0;
			responseBuffer = new StringBuffer();
			while ((len = isr.read(responseArray)) != -1) {
				responseBuffer.append(new String(responseArray, 0, len));
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (isr != null) {
				try {
					isr.close();
				} catch (IOException e) {
					
				}
			}
		}
		// The client is shut down only after the body has been read, since reading needs the open
		// connection.
		httpClient.getConnectionManager().shutdown();
		try{
			// "licenseInfo" is the same preference file in which LicenseStateChecker stores the
			// current license state.
			SharedPreferences pres = context.getApplicationContext().getSharedPreferences("licenseInfo", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = pres.edit();
			// The public flag needs all three fields to equal "public" exactly and
			// case-sensitively; for example, a description of "Public" records the advance flag
			// instead.
			if(loginBean.getBelongInfo() != null && loginBean.getBelongInfo().equals("public") && 
					loginBean.getDescription() != null && loginBean.getDescription().equals("public") &&
					loginBean.getDistrictInfo() != null && loginBean.getDistrictInfo().equals("public")){
				editor.putBoolean("islicenseapplyinfosend_public", true);
			}else{
				editor.putBoolean("islicenseapplyinfosend_advance", true);
			}
			editor.commit();
		}catch(Exception e){
			OTSLog.d("", "111-----exception-publicStr-->" + e.getMessage());
		}
		String response = responseBuffer.toString();
		response = OTSCTPEncryptionUtil.decode(SagaUrl.LicenseUrl.LICENSE_APPLY_ADDRESS, response);
		OTSLog.d("", "111---appliy license response-->" + response);
		// For types 0 to 3, any reply containing the text "detail" is parsed as JSON and replaced
		// by that field. If parsing fails, the full decoded reply is returned; other types return
		// it unchanged.
		switch(GlobalConf.DebugCTPType){
			case 0:
			case 1:
			case 2:
			case 3:
				if(response.contains("detail")){
					try {
						JSONObject jso = new JSONObject(response);
						String detail = jso.getString("detail");
						response = detail;
					} catch (JSONException e) {
						OTSLog.e("", "111--->" + e.getMessage());
					}
				}
				break;
		}
		return response;
	}
	
	/**
	 * Types 0 to 2 send credentials and radio data, and type 3 sends the reduced body. Any other
	 * value yields an empty string, which is still encoded and sent.
	 */
	private String buildPostInfo(){
		String postStr = "";
		// 按 DebugCTPType 选择请求体格式
		switch(GlobalConf.DebugCTPType){
		case 0:
		case 1:
		case 2:
			postStr = buildPostInfoWithAuth();
			break;
		case 3:
			postStr = buildNewPostInfo();
			break;
		}
		return postStr;
	}
	
	/**
	 * Builds the type 3 body: device and OS attributes plus license fields, without the key, the
	 * credentials, or any cell and signal values.
	 */
	private String buildNewPostInfo(){
		JSONObject postJSON = new JSONObject();
		JSONObject os = new JSONObject();
		JSONObject attribute = new JSONObject();
		JSONObject device = new JSONObject();
		appId = ComponentUtil.getAppid(appId);
		try {
			device.put("model", EnvironmentInfo.getInstance().getDeviceInfo().getModel());
			device.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
			device.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
			device.put("phoneno", loginBean.getPhoneNo());
			device.put("mfr", EnvironmentInfo.getInstance().getDeviceInfo().getMfr());
			device.put("cpu", EnvironmentInfo.getInstance().getDeviceInfo().getCpu());
			device.put("resolution", EnvironmentInfo.getInstance().getDeviceInfo().getDistinguish());
			device.put("memorytotal", EnvironmentInfo.getInstance().getDeviceInfo().getMemory());
			device.put("memoryoccupty", EnvironmentInfo.getInstance().getResConsumeInfo().getRamOccupty());
			device.put("appid", appId);
			device.put("type", "MOBILE_ANDROID");
			
			os.put("release", EnvironmentInfo.getInstance().getDeviceInfo().getOsVer());
			// An explicitly set appVersion overrides the OTS version reported by EnvironmentInfo.
			os.put("toolsversion", TextUtils.isEmpty(appVersion)?EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion():appVersion);
			os.put("revision", EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
			
			attribute.put("device", device);
			attribute.put("OS", os);
			
			postJSON.put("licenseid", loginBean.getLicenseId());
			postJSON.put("driver", loginBean.getDriver());
			postJSON.put("attribute", attribute);
			// The three parts are joined with "||". String concatenation turns a null part into
			// "null", so description "a", a null org name and project "p" give "a||null||p".
			postJSON.put("description",loginBean.getDescription() + "||" + loginBean.getOrgName() + "||" + loginBean.getTestProject());
			postJSON.put("belonglocation", loginBean.getBelongInfo());
			// Null district, org and code are sent as empty strings.
			postJSON.put("district", loginBean.getDistrictInfo() == null?"":loginBean.getDistrictInfo());
			postJSON.put("org", loginBean.getOrgCode() == null?"":loginBean.getOrgCode());
			postJSON.put("code", loginBean.getTestProject() == null?"":loginBean.getTestProject());
		} catch (JSONException e) {
			OTSLog.e("", "postLicenseInfoNew exe->" + e.getMessage());
		}
		OTSLog.e("", "postLicenseInfoNew ->" + postJSON.toString());
		return postJSON.toString();
	}
	
	/**
	 * Builds the body for types 0 to 2. It adds the key and an authentication object holding
	 * username and password to the type 3 layout. It also adds cell identifiers, two signal
	 * readings, and the OS version, build time and type from the LoginBean.
	 */
	private String buildPostInfoWithAuth(){
		JSONObject postJSON = new JSONObject();
		JSONObject authentication = new JSONObject();
		JSONObject os = new JSONObject();
		JSONObject attribute = new JSONObject();
		JSONObject device = new JSONObject();
		appId = ComponentUtil.getAppid(appId);
		try {
			authentication.put("username", loginBean.getUsername());
			authentication.put("password", loginBean.getPassword());
			
			device.put("model", EnvironmentInfo.getInstance().getDeviceInfo().getModel());
			device.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
			device.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
			device.put("phoneno", loginBean.getPhoneNo());
			device.put("mfr", EnvironmentInfo.getInstance().getDeviceInfo().getMfr());
			device.put("cpu", EnvironmentInfo.getInstance().getDeviceInfo().getCpu());
			device.put("resolution", EnvironmentInfo.getInstance().getDeviceInfo().getDistinguish());
			device.put("memorytotal", EnvironmentInfo.getInstance().getDeviceInfo().getMemory());
			device.put("memoryoccupty", EnvironmentInfo.getInstance().getResConsumeInfo().getRamOccupty());
			device.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
			device.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
			device.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
			device.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());
			// "signal" carries the GSM RSSI and "signal2" the LTE RSRP.
			device.put("signal", EnvironmentInfo.getInstance().getSignalInfo().getGsmRSSI());
			device.put("signal2", EnvironmentInfo.getInstance().getSignalInfo().getLteRSRP());
			device.put("appid", appId);
			device.put("type", "MOBILE_ANDROID");
			
			os.put("version", loginBean.getOsVersion());
			os.put("release", EnvironmentInfo.getInstance().getDeviceInfo().getOsVer());
			os.put("buildtime", loginBean.getOsBuildtime());
			os.put("toolsversion", TextUtils.isEmpty(appVersion)?EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion():appVersion);
			os.put("revision", EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
			os.put("ostype", loginBean.getOsType());
			
			attribute.put("device", device);
			attribute.put("OS", os);		
			
			postJSON.put("key", loginBean.getKey());
			postJSON.put("authentication", authentication);
			postJSON.put("licenseid", loginBean.getLicenseId());
			postJSON.put("driver", loginBean.getDriver());
			postJSON.put("attribute", attribute);
			postJSON.put("description",loginBean.getDescription() + "||" + loginBean.getOrgName() + "||" + loginBean.getTestProject());
			postJSON.put("belonglocation", loginBean.getBelongInfo());
			postJSON.put("district", loginBean.getDistrictInfo() == null?"":loginBean.getDistrictInfo());
			postJSON.put("org", loginBean.getOrgCode() == null?"":loginBean.getOrgCode());
			postJSON.put("code", loginBean.getTestProject() == null?"":loginBean.getTestProject());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return postJSON.toString();
	}
}
