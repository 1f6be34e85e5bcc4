/*
 * Turns a subclass's descriptor and parameter JSON into a test case. It either writes case.json
 * plus a per-capacity parameter file into a case folder and zips it, or returns both strings in a
 * CaseJsonBean. Both public paths call init first. init fetches a fresh descriptor into the shared
 * field and derives the folder path, and buildCaseJsonString and zipCaseFolder read that state, so
 * they must not run before init.
 */
package com.chinamobile.ots.engine.auto.casefilecreator;

import android.text.TextUtils;

import com.chinamobile.ots.OTSDirManager;
import com.chinamobile.ots.engine.auto.model.CaseJsonBean;
import com.chinamobile.ots.util.common.DateFormater;
import com.chinamobile.ots.util.common.FileUtils;
import com.chinamobile.ots.util.common.ZipUtil;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * @ClassName CaseBaseCreator
 * @Description 用例创建工具
 */
public abstract class CaseBaseCreator {
	/**
	 * Set only by init, and it keeps its previous value when getCaseFileJsonBean returns null.
	 */
	private String caseDirPath = "";// 用例路径
	private CaseJsonDescriptor caseJsonDescriptor;

	/**
	 * 创建用例
	 *
	 * @throws JSONException
	 */
	public String createCaseJsonFile() throws JSONException {
		init();
		String caseJsonStr = this.buildCaseJsonString();
		FileUtils.WriteFile(caseDirPath, "case.json", caseJsonStr, false);
		String paramJsonStr = this.getParamJson();
		// The parameter file is named from the upper-cased capacity name, so "Browse" gives
		// caseBROWSE.json. This line needs a non-null descriptor.
		FileUtils.WriteFile(caseDirPath, "case" + caseJsonDescriptor.getCapacityName().toUpperCase() + ".json", paramJsonStr, false);
		return zipCaseFolder();
	}

	/**
	 * 创建用例
	 *
	 * @throws JSONException
	 */
	public CaseJsonBean createCaseJson() throws JSONException {
		init();
		String caseJsonStr = this.buildCaseJsonString();
		String paramJsonStr = this.getParamJson();
		CaseJsonBean rst = new CaseJsonBean();
		rst.setCaseJson(caseJsonStr);
		rst.setCaseParamJson(paramJsonStr);
		return rst;
	}

	/**
	 * 初始化
	 */
	private void init() {
		caseJsonDescriptor = getCaseFileJsonBean();
		if (caseJsonDescriptor != null) {
			if (TextUtils.isEmpty(caseJsonDescriptor.getCaseID())) {
				// 取时间戳的后5位作为caseID
				String currentTime = System.currentTimeMillis() + "";
				// A millisecond count ending in 98765 gives the ID "98765". The shown subclasses
				// all set "00000000", so they skip this branch.
				String prefix = currentTime.substring(currentTime.length() - 5, currentTime.length());
				caseJsonDescriptor.setCaseID(prefix);
			}
			// Capacity "02001" with case "00000000" gives the case execute directory followed by
			// OSQ.V1.0-02001.00000000.
			caseDirPath = OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + File.separator + "OSQ.V1.0-" + caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID();
		}
	}

	/**
	 * 获取用例描述
	 */
	public abstract CaseJsonDescriptor getCaseFileJsonBean();

	/**
	 * 获取用例参数
	 */
	public abstract String getParamJson();

	/**
	 * 构建用例json
	 */
	private String buildCaseJsonString() throws JSONException {
		// Without a descriptor this returns an empty string, so createCaseJson then carries an
		// empty case JSON.
		if (caseJsonDescriptor == null) {
			return "";
		}

		if (TextUtils.isEmpty(caseJsonDescriptor.getCaseID())) {
			String currentTime = System.currentTimeMillis() + "";
			String prefix = currentTime.substring(currentTime.length() - 5, currentTime.length());
			caseJsonDescriptor.setCaseID(prefix);
		}
		JSONObject object = new JSONObject();
		// With capacity "02001" and case "00000000", baseStandardNum is "02001.00000000" and
		// caseNumber is "OSQ.V1.0-02001.00000000", the same name as the folder from init.
		object.put("baseStandardNum", caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID());
		object.put("caseNumber", "OSQ.V1.0-" + caseJsonDescriptor.getCapacityID() + "." + caseJsonDescriptor.getCaseID());
		object.put("childFileName", caseJsonDescriptor.getCaseName());
		object.put("cid", caseJsonDescriptor.getCaseID());
		object.put("config", "");
		object.put("configflag", true);
		object.put("createtime", DateFormater.format11(System.currentTimeMillis()));
		object.put("id", "");
		object.put("remark", "");
		object.put("taskitemname", caseJsonDescriptor.getCapacityName().toUpperCase());
		object.put("testDomain", caseJsonDescriptor.getCapacityName());
		object.put("version", "1.0");
		return object.toString();
	}

	/**
	 * zip用例文件夹
	 */
	private String zipCaseFolder() {
		// Zips the case folder into its parent directory and returns whatever ZipUtil.doZipFolder
		// returns.
		return ZipUtil.doZipFolder(caseDirPath, OTSDirManager.getFullPath(OTSDirManager.OTS_CASE_EXECUTE_DIR_LOCAL) + File.separator, false);
	}

}
