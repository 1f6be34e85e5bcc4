/*
 * Carries a user's registration data as plain fields with getters and setters.
 * RegisterInfoListener hands an instance to applyLicense, and RegisterSaveListener writes one to
 * shared preferences once a license apply succeeds. Unlike the other holders, the first ten fields
 * have no initializer and read as null until set, while the account and device fields start empty.
 */
package com.chinamobile.ots;

/**
 * 用户注册信息
 * 
 */
public class OTSRegister
{

    /**
     * This field and the nine below it start as null, not "".
     */
    private String phoneNum;
    private String description;
    private String province;
    private String district;
    /**
     * department, subDepartment, orgCode and orgName exist only here, not in OTSLibraryInitInfo or
     * OTSUserInfo.
     */
    private String department;
    private String subDepartment;
    private String orgCode;
    private String orgName;
    private String projectCode;
    private String userRole;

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
	 * OPERATOR
	 */
	private String OPERATOR = "";
	
	/**
	 * The account and device fields start as "", and their setters store whatever they get, null
	 * included.
	 */
	public String getAC_MIGU_ID() {
		return AC_MIGU_ID;
	}

	/**
	 * Operator is stored under OPERATOR, unlike the lower-case operator field in
	 * OTSLibraryInitInfo and OTSUserInfo.
	 */
	public String getOPERATOR() {
		return OPERATOR;
	}

	public void setOPERATOR(String oPERATOR) {
		OPERATOR = oPERATOR;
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

	public String getPhoneNum()
	{
		return phoneNum;
	}

	public void setPhoneNum(String phoneNum)
	{
		this.phoneNum = phoneNum;
	}

	public String getDescription()
	{
		return description;
	}

	public void setDescription(String description)
	{
		this.description = description;
	}

	/**
	 * No suffix stripping happens here; province and district hold whatever the caller set.
	 */
	public String getProvince()
	{
		return province;
	}

	public void setProvince(String province)
	{
		this.province = province;
	}

	public String getDistrict()
	{
		return district;
	}

	public void setDistrict(String district)
	{
		this.district = district;
	}

	public String getDepartment()
	{
		return department;
	}

	public void setDepartment(String department)
	{
		this.department = department;
	}

	public String getSubDepartment()
	{
		return subDepartment;
	}

	public void setSubDepartment(String subDepartment)
	{
		this.subDepartment = subDepartment;
	}

	public String getOrgCode()
	{
		return orgCode;
	}

	public void setOrgCode(String orgCode)
	{
		this.orgCode = orgCode;
	}

	public String getOrgName()
	{
		return orgName;
	}

	public void setOrgName(String orgName)
	{
		this.orgName = orgName;
	}

	public String getProjectCode()
	{
		return projectCode;
	}

	public void setProjectCode(String projectCode)
	{
		this.projectCode = projectCode;
	}

	public String getUserRole()
	{
		return userRole;
	}

	public void setUserRole(String userRole)
	{
		this.userRole = userRole;
	}

}
