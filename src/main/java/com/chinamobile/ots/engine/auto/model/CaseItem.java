/*
 * Mutable description of one test case: its name, creation time, domain, number, version, script
 * and parameter locations, and a config flag. Each is reached through a plain getter and setter
 * with no validation.
 */
package com.chinamobile.ots.engine.auto.model;

/**
 * 用例实体类
 * 
 */
public class CaseItem {

	private String taskitemname;
	/**
	 * Kept as a String; no date format is parsed or enforced here.
	 */
	private String createtime; // 创建时间
	private String testDomain; // 测试域
	private String casenumber; // 用例编号
	private String version; // 用例版本号
	/**
	 * Starts false; every String field starts null until it is set.
	 */
	private boolean configflag;
	private String childFileName;// 子文件信息
	private String baseStandardNum;
	/**
	 * caseScriptPath, caseParamPath and caseParam are stored exactly as given. Nothing here
	 * resolves a path or checks that it exists, and caseParam is kept separately from
	 * caseParamPath, so the two can disagree.
	 */
	private String caseScriptPath;
	private String caseParamPath;
	private String caseParam;

	public String getBaseStandardNum() {
		return baseStandardNum;
	}

	public void setBaseStandardNum(String baseStandardNum) {
		this.baseStandardNum = baseStandardNum;
	}

	public String getChildFileName() {
		return childFileName;
	}

	public void setChildFileName(String childFileName) {
		this.childFileName = childFileName;
	}

	public boolean isConfigflag() {
		return configflag;
	}

	public void setConfigflag(boolean configflag) {
		this.configflag = configflag;
	}

	public String getCreatetime() {
		return createtime;
	}

	public void setCreatetime(String createtime) {
		this.createtime = createtime;
	}

	public String getTaskitemname() {
		return taskitemname;
	}

	public void setTaskitemname(String taskitemname) {
		this.taskitemname = taskitemname;
	}

	public String getTestDomain() {
		return testDomain;
	}

	public void setTestDomain(String testDomain) {
		this.testDomain = testDomain;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getCasenumber() {
		return casenumber;
	}

	public void setCasenumber(String casenumber) {
		this.casenumber = casenumber;
	}

	public String getCaseParamPath() {
		return caseParamPath;
	}

	public void setCaseParamPath(String caseParamPath) {
		this.caseParamPath = caseParamPath;
	}

	public String getCaseScriptPath() {
		return caseScriptPath;
	}

	public void setCaseScriptPath(String caseScriptPath) {
		this.caseScriptPath = caseScriptPath;
	}

	public String getCaseParam() {
		return caseParam;
	}

	public void setCaseParam(String caseParam) {
		this.caseParam = caseParam;
	}

}
