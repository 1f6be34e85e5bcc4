/*
 * Holds the login-derived settings and current task fields, and builds from them the JSON text
 * sent as the heartbeat body. init copies the login response onto the shared instance and then
 * calls update. update picks the simple or full JSON layout from GlobalConf.DebugCTPType and
 * stores the result in heartBeatInfo. The JSON mixes the bean's own fields with location, cell,
 * signal, SIM, device and app details read from EnvironmentInfo and LoginManager each time it is
 * built. Other classes read the stored text through getHeartBeatInfo and write the server's reply
 * back through setHeartBeatResp.
 */
package com.chinamobile.ots.saga.heartbeat;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.saga.login.LoginManager;
import com.chinamobile.ots.saga.login.LoginResponse;
import com.chinamobile.ots.util.common.DecimalFormatUtil;
import com.chinamobile.ots.util.common.MD5Builder;

import java.security.NoSuchAlgorithmException;

import org.json.JSONException;
import org.json.JSONObject;

/**<br>
 *  心跳信息实体对象<br>
 *  心跳信息大致包括：<br>
 *  1、登录信息<br>
 *  2、有线参数<br>
 */
public class HeartbeatBean {
	/* 以下属性从登录之后获得 */
	
	/*
	 * CTP配置参数interval
	 */
	private long interval = 15000;
	
	/*
	 * CTP配置参数privilege
	 */
	private String privilege = null;
	
	/*
	 * CTP分配的心跳通信地址
	 */
	private String heartBeatUrl = null;
	
	/*
	 * clientid
	 */
	private String clientId = null;
	
	/**
	 * 授权码
	 */
	private String authCookie = null;
	
	/**
	 * 解除license的绑定标识
	 */
	private String licenseState = null;
	
	/**
	 * 登录标识
	 */
	private String loginStatus = null;
	
	
	
	/**
	 * 当前心跳信息
	 */
	private String heartBeatInfo = null;
	
	/**
	 * 当前心跳信息响应结果
	 */
	private String heartBeatResp = null;
	
	
	/**
	 * 任务状态
	 */
	private String state = null;
	
	/**
	 * 当前任务id
	 */
	private String taskId = null;
	
	/**
	 * 当前任务数据和值
	 */
	private String value = null;

	/**
	 * 内部类单例模式实现<br>
	 */
	private static class InstanceHolder {
		/**
		 * Created once, the first time the holder class is loaded by getInstance.
		 */
		private static HeartbeatBean instance = new HeartbeatBean();
	}

	/**
	 * 私有构造方法，只可内部调用
	 */
	private HeartbeatBean() {
	}

	/**
	 * 获取HeardBeat实例
	 */
	public static HeartbeatBean getInstance() {
		return InstanceHolder.instance;
	}

	/**
	 * 初始化HeartbeatBean
	 * 
	 * @param resp
	 */
	public HeartbeatBean init(LoginResponse resp) {
		// Copying the response before calling update means the first JSON already carries the new
		// client id and auth cookie.
		applyLoginResponse(resp);
		update();
		return getInstance();
	}

	/**
	 * 收集登录信息，生成HeartBeatURL
	 * 
	 * @param resp
	 */
	private void applyLoginResponse(LoginResponse resp) {
		getInstance().setInterval(resp.getInterval());
		getInstance().setPrivilege(resp.getPrivilege());
		// The server address from the login response becomes the heartbeat URL, which is the
		// address heartbeats are posted to.
		getInstance().setHeartBeatUrl(resp.getServer());
		getInstance().setCliendID(resp.getClientid());
		getInstance().setAuthcookie(resp.getAuthcookie());
		getInstance().setLicenseState(resp.getLicensestate());
		getInstance().setLoginstatus(resp.getLoginstatus());
	}

	/**
	 * 刷新HeartbeatInfo
	 */
	public String update() {
		// The empty default is returned only when DebugCTPType matches no case; heartBeatInfo then
		// keeps its previous value.
		String  ret ="";
		// 获取面板信息，生成HeartbeatInfo
		switch (GlobalConf.DebugCTPType) {
		// Types 0 to 2 share the full layout.
		case 0:
		case 1:
		case 2:
			ret = buildFullHeartbeatInfo();
			break;
		// Type 3 sends the reduced layout, without client id, versions, signal, device or app
		// fields.
		case 3:
			ret = buildSimpleHeartbeatInfo();
			break;
		// Any other type builds nothing and sends whatever JSON was last stored.
		default:
			break;
		}
		return ret;
	}

	/**
	 * 构建简单版心跳信息
	 */
	private String buildSimpleHeartbeatInfo() {
		// With org.json, putting a null value removes the key, so fields such as state or taskid
		// are simply absent from the JSON while unset.
		JSONObject jsonObj = new JSONObject();
		
		try {
			jsonObj.put("authcookie", getAuthcookie());
			jsonObj.put("state", getState());
			jsonObj.put("taskid", getTaskid());
			jsonObj.put("values", getValue());
			// LocationInfo
			jsonObj.put("longitude", String.valueOf(DecimalFormatUtil.convertLongitudeToSexagesimal(
					EnvironmentInfo.getInstance().getLocationData().longitude)));
			// Latitude and longitude pass through DecimalFormatUtil before being stored as
			// strings, and speed is sent as a string as well.
			jsonObj.put("latitude", String.valueOf(DecimalFormatUtil.convertLatitudeToSexagesimal(
					EnvironmentInfo.getInstance().getLocationData().latitude)));
			jsonObj.put("velocity", String.valueOf(EnvironmentInfo.getInstance().getLocationData().speed));
			// CellInfo
			jsonObj.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
			jsonObj.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
			jsonObj.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
			jsonObj.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// A JSONException stops filling midway, but whatever keys were already added are still
		// stored and sent.
		heartBeatInfo = jsonObj.toString();
		return jsonObj.toString();
	}
	
	/**
	 * 构建全功能版心跳信息
	 */
	private String buildFullHeartbeatInfo() {
		JSONObject jsonObj = new JSONObject();
		
		try {
			// Only the full layout carries clientid, which comes from the login response.
			jsonObj.put("clientid", getCliendID());
			jsonObj.put("authcookie", getAuthcookie());
			jsonObj.put("state", getState());
			jsonObj.put("taskid", getTaskid());
			jsonObj.put("values", getValue());
			// OTS info
			jsonObj.put("toolsversion", EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion());
			jsonObj.put("revision", EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
			// LocationInfo
			jsonObj.put("longitude",
					String.valueOf(DecimalFormatUtil.convertLongitudeToSexagesimal(
							EnvironmentInfo.getInstance().getLocationData().longitude)));
			jsonObj.put("latitude", 
					String.valueOf(DecimalFormatUtil.convertLatitudeToSexagesimal(
							EnvironmentInfo.getInstance().getLocationData().latitude)));
			jsonObj.put("velocity",
					String.valueOf(EnvironmentInfo.getInstance().getLocationData().speed));
			// CellInfo
			jsonObj.put("cid", EnvironmentInfo.getInstance().getCellInfo().getCid());
			jsonObj.put("lac", EnvironmentInfo.getInstance().getCellInfo().getLac());
			jsonObj.put("pci", EnvironmentInfo.getInstance().getCellInfo().getPci());
			jsonObj.put("tac", EnvironmentInfo.getInstance().getCellInfo().getTac());
			// Signal
			jsonObj.put("signal", EnvironmentInfo.getInstance().getSignalInfo().getGsmRSSI());
			jsonObj.put("signal2", EnvironmentInfo.getInstance().getSignalInfo().getLteRSRP());
			// DeviceInfo
			jsonObj.put("imsi", EnvironmentInfo.getInstance().getSimInfo().getImsi());
			jsonObj.put("imei", EnvironmentInfo.getInstance().getDeviceInfo().getImei());
			jsonObj.put("model", EnvironmentInfo.getInstance().getDeviceInfo().getModel());
			// APP
			String OTSPackageName = LoginManager.getInstance().getAppID();
			// The app id from LoginManager wins; a null or empty id falls back to the OTS package
			// name.
			if (OTSPackageName ==null||OTSPackageName.equals("")) {
				OTSPackageName = EnvironmentInfo.getInstance().getOtsInfo().getOtsPackageName();
			}
			// The id is sent as its MD5 hash. If MD5 is unavailable, the exception is only printed
			// and the unhashed name is sent instead.
			try {
				// 编码
				OTSPackageName = MD5Builder.getMD5(OTSPackageName);
			} catch (NoSuchAlgorithmException e) {
				e.printStackTrace();
			}
			jsonObj.put("appid", OTSPackageName);
			jsonObj.put("appversion", LoginManager.getInstance().getAppVersion());
			// category is always the fixed string "0" in this layout.
			jsonObj.put("category", "0");

			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		heartBeatInfo = jsonObj.toString();
		return jsonObj.toString();
	}
	
	/**
	 * 重写toString()方法
	 */
	@Override
	public String toString() {
		// Gives the last built JSON, or null before the first update.
		return heartBeatInfo;
	}

	/**
	 * 获取HeartbeatInfo
	 */
	public String getHeartBeatInfo() {
		// Reads under the instance lock, the same lock setHeartBeatResp takes.
		synchronized(this)
		{
			return heartBeatInfo;
		}
	}

	/**
	 * 获取heartBeatURL
	 */
	public String getHeartBeatUrl() {
		// A null URL reads as an empty string, so callers that encode or post it never receive
		// null.
		return heartBeatUrl == null ? "" : heartBeatUrl;
	}

	/**
	 * 设置heartBeatURL
	 * 
	 * @param heartBeatURL
	 */
	public void setHeartBeatUrl(String heartBeatURL) {
		this.heartBeatUrl = heartBeatURL;
	}

	/**
	 * 获取心跳间隔
	 */
	public long getInterval() {
		return interval;
	}

	/**
	 * 设置心跳间隔，用于成员变量赋值
	 * 
	 * @param interval
	 */
	public void setInterval(long interval) {
		this.interval = interval;
	}

	/**
	 * 获取privilege
	 */
	public String getPrivilege() {
		return privilege;
	}

	/**
	 * 设置privilege,用于成员变量赋值
	 * 
	 * @param privilege
	 */
	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	/**
	 * 获取心跳返回结果
	 */
	public String getHeartBeatResp() {
		return heartBeatResp;
	}

	/**
	 * 设置心跳返回结果
	 */
	public synchronized void setHeartBeatResp(String heartBeatResp) {
		this.heartBeatResp = heartBeatResp;
	}


	public String getCliendID() {
		return clientId;
	}

	public void setCliendID(String cliendID) {
		this.clientId = cliendID;
	}

	public String getAuthcookie() {
		return authCookie;
	}

	public void setAuthcookie(String authcookie) {
		this.authCookie = authcookie;
	}

	
	public String getState() {
		return state;
	}

	public void setState(String state) {
		this.state = state;
	}

	public String getTaskid() {
		return taskId;
	}

	public void setTaskid(String taskid) {
		this.taskId = taskid;
	}

	public String getValue() {
		return value;
	}

	public void setValue(String values) {
		this.value = values;
	}

	
	public String getLicenseState() {
		return licenseState;
	}

	public void setLicenseState(String licenseState) {
		this.licenseState = licenseState;
	}

	public String getLoginstatus() {
		return loginStatus;
	}

	public void setLoginstatus(String loginstatus) {
		this.loginStatus = loginstatus;
	}



}
