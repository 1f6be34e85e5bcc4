/*
 * Holds two JSON strings for a case, the case JSON and its parameter JSON, as raw text without
 * parsing.
 */
package com.chinamobile.ots.engine.auto.model;

public class CaseJsonBean {
	private String caseJson;
	private String caseParamJson;

	public String getCaseJson() {
		return caseJson;
	}

	public void setCaseJson(String caseJson) {
		this.caseJson = caseJson;
	}

	public String getCaseParamJson() {
		return caseParamJson;
	}

	public void setCaseParamJson(String caseParamJson) {
		this.caseParamJson = caseParamJson;
	}

}
