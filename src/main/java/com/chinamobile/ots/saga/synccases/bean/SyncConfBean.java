/*
 * Collects the parameters of a case-sync request and renders them in toString as the request URL:
 * the remote server prefix followed by key=value pairs joined with "&&". GlobalConf.DebugCTPType
 * chooses the form; 0 to 2 include user and pwd, 3 leaves them out, and any other value yields an
 * empty string. The IMEI, tool version and revision are read from EnvironmentInfo each time
 * toString runs, and the app id is sent as its MD5.
 */
package com.chinamobile.ots.saga.synccases.bean;

import com.chinamobile.ots.conf.GlobalConf;
import com.chinamobile.ots.monitor.environment.EnvironmentInfo;
import com.chinamobile.ots.util.common.MD5Builder;

import java.security.NoSuchAlgorithmException;

public class SyncConfBean {
	private String user;
	private String pwd;
	private String ids;

	/**
	 * Prepended with nothing added after it, so it must already end with whatever separator the
	 * first "ids=" pair needs.
	 */
	private String remoteServer;
	
	private String appId;// appid

	/**
	 * Optional; the caseId pair is written only when this is non-null and non-empty.
	 */
	private String caseId;

	public String getCaseId() {
		return caseId;
	}

	public void setCaseId(String caseId) {
		this.caseId = caseId;
	}

	public String getUser() {
		return user;
	}

	public void setUser(String user) {
		this.user = user;
	}

	public String getPwd() {
		return pwd;
	}

	public void setPwd(String pwd) {
		this.pwd = pwd;
	}

	public String getIds() {
		return ids;
	}

	public void setIds(String ids) {
		this.ids = ids;
	}

	public String getRemoteServer() {
		return remoteServer;
	}

	public void setRemoteServer(String remoteServer) {
		this.remoteServer = remoteServer;
	}

	public String getAppID() {
		return appId;
	}

	public void setAppID(String appid) {
		this.appId = appid;
	}

	@Override
	public String toString() {
		String savePath = "";
		// For example, with type 3, ids "all" and no caseId, the result is the server prefix
		// followed by "ids=all&&imei=...&&appid=...&&toolVersion=...&&reVersion=...".
		switch (GlobalConf.DebugCTPType) {
		case 0:
		case 1:
		case 2:
			savePath = buildQueryWithAuth();
			break;
		case 3:
			savePath = buildQueryNoAuth();
			break;
		}
		return savePath;
	}

	private String buildQueryNoAuth() {
		StringBuilder builder = new StringBuilder();
		builder.append(getRemoteServer());
		builder.append("ids=" + getIds() + "&&");
		if (getCaseId() != null && !getCaseId().equals("")) {
			builder.append("caseId=" + getCaseId() + "&&");
		}
		builder.append("imei="
				+ EnvironmentInfo.getInstance().getDeviceInfo().getImei()
				+ "&&");

		// The package name is the default, replaced by the bean's own app id when that is set and
		// non-empty.
		String appId = EnvironmentInfo.getInstance().getOtsInfo()
				.getOtsPackageName();
		if (getAppID() != null && !getAppID().equals("")) {
			appId = getAppID();
		}
		// If MD5 is unavailable the exception is only printed, and the unhashed id is sent.
		try {
			appId = MD5Builder.getMD5(appId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}
		builder.append("appid=" + appId + "&&");
		builder.append("toolVersion="
				+ EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion()
				+ "&&");
		// The last pair has no trailing "&&".
		builder.append("reVersion="
				+ EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());
		return builder.toString();
	}

	/**
	 * Builds the same query as buildQueryNoAuth, except that user and pwd are added around ids, in
	 * the order user, ids, pwd.
	 */
	private String buildQueryWithAuth() {
		StringBuilder builder = new StringBuilder();
		builder.append(getRemoteServer());
		builder.append("user=" + getUser() + "&&");
		builder.append("ids=" + getIds() + "&&");
		builder.append("pwd=" + getPwd() + "&&");

		if (getCaseId() != null && !getCaseId().equals("")) {
			builder.append("caseId=" + getCaseId() + "&&");
		}
		builder.append("imei="
				+ EnvironmentInfo.getInstance().getDeviceInfo().getImei()
				+ "&&");

		String appId = EnvironmentInfo.getInstance().getOtsInfo()
				.getOtsPackageName();
		if (getAppID() != null && !getAppID().equals("")) {
			appId = getAppID();
		}

		try {
			appId = MD5Builder.getMD5(appId);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		}

		builder.append("appid=" + appId + "&&");
		builder.append("toolVersion="
				+ EnvironmentInfo.getInstance().getOtsInfo().getOtsVersion()
				+ "&&");
		builder.append("reVersion="
				+ EnvironmentInfo.getInstance().getOtsInfo().getOtsRevision());

		return builder.toString();
	}

}
