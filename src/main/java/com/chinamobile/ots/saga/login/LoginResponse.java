/*
 * Holds the fields that LoginMsgDispatch.parseResponse extracts from a login reply; any field
 * missing from the reply stays null, or 0 for interval.
 */
package com.chinamobile.ots.saga.login;

public class LoginResponse {

	String authcookie;

	String clientid;

	/**
	 * Read as a long from the nested "config" object.
	 */
	long interval;

	String privilege;
	String server;
	String sync;

	/**
	 * Filled from the "upload" key of "config", not from a key of this name.
	 */
	String uploadServer;

	String licensestate;

	public String getSync() {
		return sync;
	}

	public void setSync(String sync) {
		this.sync = sync;
	}

	/**
	 * Filled from "userstate" or "loginstatus", depending on GlobalConf.DebugCTPType at parse
	 * time.
	 */
	String loginstatus;

	public String getUploadServer() {
		return uploadServer;
	}

	public void setUploadServer(String uploadServer) {
		this.uploadServer = uploadServer;
	}



	public String getAuthcookie() {
		return authcookie;
	}

	public void setAuthcookie(String authcookie) {
		this.authcookie = authcookie;
	}

	public String getClientid() {
		return clientid;
	}

	public void setClientid(String clientid) {
		this.clientid = clientid;
	}

	public long getInterval() {
		return interval;
	}

	public void setInterval(long interval) {
		this.interval = interval;
	}

	public String getPrivilege() {
		return privilege;
	}

	public void setPrivilege(String privilege) {
		this.privilege = privilege;
	}

	public String getServer() {
		return server;
	}

	public void setServer(String server) {
		this.server = server;
	}

	public String getLicensestate() {
		return licensestate;
	}

	public void setLicensestate(String licensestate) {
		this.licensestate = licensestate;
	}

	public String getLoginstatus() {
		return loginstatus;
	}

	public void setLoginstatus(String loginstatus) {
		this.loginstatus = loginstatus;
	}
}
