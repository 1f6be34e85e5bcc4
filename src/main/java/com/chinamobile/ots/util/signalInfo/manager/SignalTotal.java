/*
 * Carries one snapshot of all signal results in a single object. For each of CDMA, GSM and LTE it
 * holds the raw reading bean, a relative percentage bean and a strict percentage bean. It only
 * stores and returns references and does no computing, checking or copying. SignalInfoManager
 * fills all nine fields with setters and then hands the object to onSignalChanged, so a receiver
 * sees one set of beans from a single update.
 */
package com.chinamobile.ots.util.signalInfo.manager;

import com.chinamobile.ots.util.signalInfo.bean.CDMASignal;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.CDMASignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignal;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.GSMSignalPrecentStrict;
import com.chinamobile.ots.util.signalInfo.bean.LTESignal;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentRelative;
import com.chinamobile.ots.util.signalInfo.bean.LTESignalPrecentStrict;

/**
 * 用于设置信号总量的类
 */
public class SignalTotal {

	/**
	 * CDMA raw readings plus their relative and strict percentage forms; each stays null until its
	 * setter runs.
	 */
	private CDMASignal cdmaSignal;
	private CDMASignalPrecentRelative cdmaSignalPrecentRelative;
	private CDMASignalPrecentStrict cdmaSignalPrecentStrict;

	/**
	 * The GSM trio. Its relative bean is reached only through getGSMSignalPrecentRelativel and
	 * setGSMSignalPrecentRelativel, names that differ from the field's.
	 */
	private GSMSignal gsmSignal;
	private GSMSignalPrecentRelative gsmSignalPrecentRelative;
	private GSMSignalPrecentStrict gsmSignalPrecentStrict;

	/**
	 * The LTE trio, stored the same way as the CDMA and GSM fields.
	 */
	private LTESignal lteSignal;
	private LTESignalPrecentRelative lteSignalPrecentRelative;
	private LTESignalPrecentStrict lteSignalPrecentStrict;

	/**
	 * Leaves every field null, so a total that is never filled returns null from all nine getters.
	 */
	public SignalTotal() {
		super();
	}

	/**
	 * 获取CDMA信号
	 * 
	 * @return CDMA信号
	 */
    public CDMASignal getCDMASignal() {
		return cdmaSignal;
	}

	/**
	 * 设置CDMA信号
	 * 
	 * @param cdmaSignal CDMA信号
	 */
    public void setCDMASignal(CDMASignal cdmaSignal) {
		// Stores the reference passed in, including null; the bean is shared with the caller,
		// since only the reference is assigned.
		this.cdmaSignal = cdmaSignal;
	}

	/**
	 * 获取参考精度CDMA信号百分比
	 * 
	 * @return 参考精度CDMA信号百分比
	 */
    public CDMASignalPrecentRelative getCDMASignalPrecentRelative() {
		return cdmaSignalPrecentRelative;
	}

	/**
	 * 设置参考精度CDMA信号百分比
	 * 
	 * @param cdmaSignalPrecentRelative 参考精度CDMA信号百分比
	 */
    public void setCDMASignalPrecentRelative(CDMASignalPrecentRelative cdmaSignalPrecentRelative) {
		this.cdmaSignalPrecentRelative = cdmaSignalPrecentRelative;
	}

	/**
	 * 获取严格精度CDMA信号比例
	 * 
	 * @return 严格精度CDMA信号比例
	 */
    public CDMASignalPrecentStrict getCDMASignalPrecentStrict() {
		return cdmaSignalPrecentStrict;
	}

	/**
	 * 设置严格精度CDMA信号比例
	 * 
	 * @param cdmaSignalPrecentStrict 严格精度CDMA信号比例
	 */
    public void setCDMASignalPrecentStrict(CDMASignalPrecentStrict cdmaSignalPrecentStrict) {
		this.cdmaSignalPrecentStrict = cdmaSignalPrecentStrict;
	}

	/**
	 * 获取GSM信号
	 * 
	 * @return GSM信号
	 */
    public GSMSignal getGSMSignal() {
		return gsmSignal;
	}

	/**
	 * 设置GSM信号
	 * 
	 * @param gsmSignal GSM信号
	 */
    public void setGSMSignal(GSMSignal gsmSignal) {
		this.gsmSignal = gsmSignal;
	}

	/**
	 * 获取参考精度GSM信号比例
	 * 
	 * @return 参考精度GSM信号比例
	 */
    public GSMSignalPrecentRelative getGSMSignalPrecentRelativel() {
		// The accessor names end in "Relativel" while the field's does not; callers must use the
		// names exactly as written.
		return gsmSignalPrecentRelative;
	}

	/**
	 * 设置参考精度GSM信号比例
	 * 
	 * @param gsmSignalPrecentRelativel 参考精度GSM信号比例
	 */
    public void setGSMSignalPrecentRelativel(GSMSignalPrecentRelative gsmSignalPrecentRelativel) {
		this.gsmSignalPrecentRelative = gsmSignalPrecentRelativel;
	}

	/**
	 * 获取严格精度GSM信号比例
	 * 
	 * @return 严格精度GSM信号比例
	 */
    public GSMSignalPrecentStrict getGSMSignalPrecentStrict() {
		return gsmSignalPrecentStrict;
	}

	/**
	 * 设置严格精度GSM信号比例
	 * 
	 * @param gsmSignalPrecentStrict 严格精度GSM信号比例
	 */
    public void setGSMSignalPrecentStrict(GSMSignalPrecentStrict gsmSignalPrecentStrict) {
		this.gsmSignalPrecentStrict = gsmSignalPrecentStrict;
	}

	/**
	 * 获取LTE信号
	 * 
	 * @return LTE信号
	 */
    public LTESignal getLTESignal() {
		return lteSignal;
	}

	/**
	 * 设置LTE信号
	 * 
	 * @param lteSignal LTE信号
	 */
    public void setLTESignal(LTESignal lteSignal) {
		this.lteSignal = lteSignal;
	}

	/**
	 * 获取参考精度LTE信号比例
	 * 
	 * @return 参考精度LTE信号比例
	 */
    public LTESignalPrecentRelative getLTESignalPrecentRelative() {
		return lteSignalPrecentRelative;
	}

	/**
	 * 设置参考精度LTE信号比例
	 * 
	 * @param lteSignalPrecentRelative 参考精度LTE信号比例
	 */
    public void setLTESignalPrecentRelative(LTESignalPrecentRelative lteSignalPrecentRelative) {
		this.lteSignalPrecentRelative = lteSignalPrecentRelative;
	}

	/**
	 * 获取严格精度LTE信号比例
	 * 
	 * @return 严格精度LTE信号比例
	 */
    public LTESignalPrecentStrict getLTESignalPrecentStrict() {
		return lteSignalPrecentStrict;
	}

	/**
	 * 设置严格精度LTE信号比例
	 * 
	 * @param lteSignalPrecentStrict 严格精度LTE信号比例
	 */
    public void setLTESignalPrecentStrict(LTESignalPrecentStrict lteSignalPrecentStrict) {
		// This is the last of the nine setters that SignalInfoManager calls before
		// onSignalChanged.
		this.lteSignalPrecentStrict = lteSignalPrecentStrict;
	}

}
