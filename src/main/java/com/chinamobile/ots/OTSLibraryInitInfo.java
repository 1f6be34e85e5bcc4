/*
 * Holds the registration details the SDK collects at init, as string fields read and written
 * through getters and setters that do no checks. Every field starts as an empty string, so getters
 * return "" rather than null until a setter stores null. AddressObtainListener fills province and
 * district from a geocoder reply. LoginSuccessHandler reads the app ID to choose its path after
 * login.
 */
package com.chinamobile.ots;

/**
 * SDK初始化用户注册信息
 */
public class OTSLibraryInitInfo {

	/**
	 * 地市名称
	 */
	private String district = "";
	/**
	 * 手机号
	 */
	private String phoneNum = "";
	/**
	 * 用户描述
	 */
	private String description = "";
	/**
	 * 项目代码
	 */
	private String projectCode = "";
	/**
	 * 应用ID
	 */
	private String appId = "";
	/**
	 * 探针ID
	 */
	private String probeId = "";
	/**
	 * 应用版本
	 */
	private String appVersion = "";
	/**
	 * 应用名称
	 */
	private String appName = "";
	/**
	 * 渠道
	 */
	private String channelId = "";
	/**
	 * 用户身份
	 */
	private String userRole = "";
	/**
	 * 省份
	 */
	private String province = "";
	/**
	 * 运营商
	 */
	private String operator = "";
	/**
	 * IMSI
	 */
	private String IMSI = "";
	/**
	 * IMEI
	 */
	private String IMEI = "";
	/**
	 * 游客Cookie
	 */
	private String AC_GUEST_COOKIE = "";
	/**
	 * 邮箱Email
	 */
	private String AC_EMAIL = "";
	/**
	 * 微信ID
	 */
	private String AC_3RD_WECHAT = "";
	/**
	 * QQID
	 */
	private String AC_3RD_QQ = "";
	/**
	 * 微博ID
	 */
	private String AC_3RD_WEBO = "";
	/**
	 * 咪咕ID
	 */
	private String AC_MIGU_ID = "";

	/**
	 * OTSRegister keeps its operator in a field named OPERATOR, with getOPERATOR and setOPERATOR.
	 */
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	public String getAC_MIGU_ID() {
		return AC_MIGU_ID;
	}

	public void setAC_MIGU_ID(String aC_MIGU_ID) {
		AC_MIGU_ID = aC_MIGU_ID;
	}

	public String getIMSI() {
		return IMSI;
	}

	/**
	 * Setters store the argument as given, null included, so passing null here makes getIMSI
	 * return null despite the empty default.
	 */
	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getAC_GUEST_COOKIE() {
		return AC_GUEST_COOKIE;
	}

	public void setAC_GUEST_COOKIE(String aC_GUEST_COOKIE) {
		AC_GUEST_COOKIE = aC_GUEST_COOKIE;
	}

	public String getAC_EMAIL() {
		return AC_EMAIL;
	}

	public void setAC_EMAIL(String aC_EMAIL) {
		AC_EMAIL = aC_EMAIL;
	}

	public String getAC_3RD_WECHAT() {
		return AC_3RD_WECHAT;
	}

	public void setAC_3RD_WECHAT(String aC_3RD_WECHAT) {
		AC_3RD_WECHAT = aC_3RD_WECHAT;
	}

	public String getAC_3RD_QQ() {
		return AC_3RD_QQ;
	}

	public void setAC_3RD_QQ(String aC_3RD_QQ) {
		AC_3RD_QQ = aC_3RD_QQ;
	}

	public String getAC_3RD_WEBO() {
		return AC_3RD_WEBO;
	}

	public void setAC_3RD_WEBO(String aC_3RD_WEBO) {
		AC_3RD_WEBO = aC_3RD_WEBO;
	}

	/**
	 * AddressObtainListener sets this with suffixes such as 省 already removed.
	 */
	public void setProvince(String province) {
		this.province = province;
	}

	public String getDistrict() {
		return district;
	}

	/**
	 * When AddressObtainListener sets this, it holds the city value from addressComponent.
	 */
	public void setDistrict(String district) {
		this.district = district;
	}

	public String getPhoneNum() {
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum) {
		this.phoneNum = phoneNum;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getProjectCode() {
		return projectCode;
	}

	public void setProjectCode(String projectCode) {
		this.projectCode = projectCode;
	}

	/**
	 * The accessor names use ID while the field is appId. LoginSuccessHandler compares this value
	 * after login, and a null value sends it to the direct sync.
	 */
	public String getAppID() {
		return appId;
	}

	public void setAppID(String appID) {
		this.appId = appID;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public String getAppName() {
		return appName;
	}

	public void setAppName(String appName) {
		this.appName = appName;
	}

	public String getProvince() {
		return province;
	}

	public String getUserRole() {
		return userRole;
	}

	public void setUserRole(String userRole) {
		this.userRole = userRole;
	}

	/**
	 * Reads and writes the channelId field; the accessor spelling ID differs from the field name.
	 */
	public String getChannelID() {
		return channelId;
	}

	public void setChannelID(String channelID) {
		this.channelId = channelID;
	}

	/**
	 * Uses the same naming as the channel accessors: the probeId field sits behind the ProbeID
	 * methods.
	 */
	public String getProbeID() {
		return probeId;
	}

	public void setProbeID(String probeID) {
		this.probeId = probeID;
	}
}
