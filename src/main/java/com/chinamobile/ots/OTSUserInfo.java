/*
 * Holds SDK registration details as string fields with plain getters and setters that do no
 * checks. Every field starts as an empty string, and each setter stores its argument as given,
 * null included. Province and city appear here as codes, PROVINCE_CODE and CITY_CODE, rather than
 * the names kept in OTSLibraryInitInfo.
 */
package com.chinamobile.ots;

/**
 * SDK注册信息
 */
public class OTSUserInfo
{
	/**
	 * IMSI
	 */
	private String IMSI = "";
	/**
	 * IMEI
	 */
	private String IMEI = "";
	/**
	 * CITY_CODE
	 */
	private String CITY_CODE = "";
	/**
	 * PROVINCE_CODE
	 */
	private String PROVINCE_CODE = "";
	/**
	 * ROLE
	 */
	private String ROLE = "";
	/**
	 * 联系电话
	 */
	private String PHONE_NUMBER = "";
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
	 * 运营商
	 */
	private String operator = "";

	/**
	 * Operator uses the lower-case field name here, as in OTSLibraryInitInfo.
	 */
	public String getOperator() {
		return operator;
	}

	public void setOperator(String operator) {
		this.operator = operator;
	}

	/**
	 * The account IDs from AC_GUEST_COOKIE to AC_MIGU_ID mirror the AC_ fields of OTSRegister and
	 * OTSLibraryInitInfo.
	 */
	public String getAC_MIGU_ID() {
		return AC_MIGU_ID;
	}

	public void setAC_MIGU_ID(String aC_MIGU_ID) {
		AC_MIGU_ID = aC_MIGU_ID;
	}

	public String getIMSI() {
		return IMSI;
	}

	public void setIMSI(String iMSI) {
		IMSI = iMSI;
	}

	public String getIMEI() {
		return IMEI;
	}

	public void setIMEI(String iMEI) {
		IMEI = iMEI;
	}

	public String getCITY_CODE() {
		return CITY_CODE;
	}

	public void setCITY_CODE(String cITY_CODE) {
		CITY_CODE = cITY_CODE;
	}

	public String getPROVINCE_CODE() {
		return PROVINCE_CODE;
	}

	public void setPROVINCE_CODE(String pROVINCE_CODE) {
		PROVINCE_CODE = pROVINCE_CODE;
	}

	/**
	 * ROLE sits where the other holders use userRole.
	 */
	public String getROLE() {
		return ROLE;
	}

	public void setROLE(String rOLE) {
		ROLE = rOLE;
	}

	/**
	 * The phone number is PHONE_NUMBER here and phoneNum in OTSRegister and OTSLibraryInitInfo.
	 */
	public String getPHONE_NUMBER() {
		return PHONE_NUMBER;
	}

	public void setPHONE_NUMBER(String pHONE_NUMBER) {
		PHONE_NUMBER = pHONE_NUMBER;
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


}
