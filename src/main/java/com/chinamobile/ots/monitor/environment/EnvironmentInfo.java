/*
 * Holds one process-wide snapshot of the device environment. Device, network and location objects
 * are replaced whole through their setters. The OTS, SIM, third-party user, cell, signal and
 * resource holders are created once and updated field by field through their own setters. Readers
 * get the live objects, not copies, so a value read later may differ from one read earlier. None
 * of the accessors synchronize.
 */
package com.chinamobile.ots.monitor.environment;

import com.chinamobile.ots.device.DeviceBean;
import com.chinamobile.ots.saga.util.NetworkStandbyUtil;
import com.chinamobile.ots.util.gps.LocationData;

/**
 * 环境信息：EnvironmentMonitorManager定时采样写入，其他模块读取
 */
public class EnvironmentInfo {

	/**
	 * Created eagerly at class load, so getInstance never returns null.
	 */
	private static EnvironmentInfo instance = new EnvironmentInfo();

	/**
	 * Null until the first setDeviceInfo; ResConsumeInfo reports "N/A" while it stays null.
	 */
	private DeviceBean deviceInfo = null;
	/**
	 * Null until the first setNetworkInfo, so readers must handle null.
	 */
	private NetworkStandbyUtil.NetworkInfo networkInfo = null;
	/**
	 * Starts as an empty LocationData instead of null, so readers can call its getters before any
	 * location is set.
	 */
	private LocationData locationData = new LocationData();
	/**
	 * The final holders are never replaced; callers obtain them and change their fields in place.
	 */
	private final OtsInfo otsInfo = new OtsInfo();
	private final SIMInfo simInfo = new SIMInfo();
	private final ThirdPartUserInfo thirdPartUserInfo = new ThirdPartUserInfo();
	private final CellInfo cellInfo = new CellInfo();
	private final SignalInfo signalInfo = new SignalInfo();
	private final ResConsumeInfo resConsumeInfo = new ResConsumeInfo();

	private EnvironmentInfo() {
	}

	public static EnvironmentInfo getInstance() {
		return instance;
	}

	public DeviceBean getDeviceInfo() {
		return deviceInfo;
	}

	public void setDeviceInfo(DeviceBean deviceInfo) {
		this.deviceInfo = deviceInfo;
	}

	public NetworkStandbyUtil.NetworkInfo getNetworkInfo() {
		return networkInfo;
	}

	public void setNetworkInfo(NetworkStandbyUtil.NetworkInfo networkInfo) {
		this.networkInfo = networkInfo;
	}

	public LocationData getLocationData() {
		return locationData;
	}

	public void setLocationData(LocationData locationData) {
		this.locationData = locationData;
	}

	public OtsInfo getOtsInfo() {
		return otsInfo;
	}

	public SIMInfo getSimInfo() {
		return simInfo;
	}

	public ThirdPartUserInfo getThirdPartUserInfo() {
		return thirdPartUserInfo;
	}

	public CellInfo getCellInfo() {
		return cellInfo;
	}

	public SignalInfo getSignalInfo() {
		return signalInfo;
	}

	public ResConsumeInfo getResConsumeInfo() {
		return resConsumeInfo;
	}

	public static class OtsInfo {
		private String otsPackageName = "";
		private String otsVersion = "";
		private String otsRevision = "";

		public String getOtsPackageName() {
			return otsPackageName;
		}

		public void setOtsPackageName(String otsPackageName) {
			this.otsPackageName = otsPackageName;
		}

		public String getOtsVersion() {
			return otsVersion;
		}

		public void setOtsVersion(String otsVersion) {
			this.otsVersion = otsVersion;
		}

		public String getOtsRevision() {
			return otsRevision;
		}

		public void setOtsRevision(String otsRevision) {
			this.otsRevision = otsRevision;
		}
	}

	public static class SIMInfo {
		/**
		 * Each field stays "N/A" until a sampler sets it. The setters accept any string, including
		 * null.
		 */
		private String imsi = "N/A";
		private String phoneNum = "N/A";
		private String areaCode = "N/A";

		public String getImsi() {
			return imsi;
		}

		public void setImsi(String imsi) {
			this.imsi = imsi;
		}

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getAreaCode() {
			return areaCode;
		}

		public void setAreaCode(String areaCode) {
			this.areaCode = areaCode;
		}
	}

	/**
	 * Defaults are empty strings, unlike the SIM, cell and signal holders, which start at "N/A".
	 */
	public static class ThirdPartUserInfo {
		private String phoneNum = "";
		private String province = "";
		private String district = "";
		private String description = "";
		private String userRole = "";

		public String getPhoneNum() {
			return phoneNum;
		}

		public void setPhoneNum(String phoneNum) {
			this.phoneNum = phoneNum;
		}

		public String getProvince() {
			return province;
		}

		public void setProvince(String province) {
			this.province = province;
		}

		public String getDistrict() {
			return district;
		}

		public void setDistrict(String district) {
			this.district = district;
		}

		public String getDescription() {
			return description;
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public String getUserRole() {
			return userRole;
		}

		public void setUserRole(String userRole) {
			this.userRole = userRole;
		}
	}

	public static class CellInfo {
		/**
		 * All values are kept as strings so "N/A" can mark a value that was not read.
		 */
		private String bid = "N/A";
		private String ci = "N/A";
		private String cid = "N/A";
		private String lac = "N/A";
		private String pci = "N/A";
		private String tac = "N/A";

		public String getBid() {
			return bid;
		}

		public void setBid(String bid) {
			this.bid = bid;
		}

		public String getCi() {
			return ci;
		}

		public void setCi(String ci) {
			this.ci = ci;
		}

		public String getCid() {
			return cid;
		}

		public void setCid(String cid) {
			this.cid = cid;
		}

		public String getLac() {
			return lac;
		}

		public void setLac(String lac) {
			this.lac = lac;
		}

		public String getPci() {
			return pci;
		}

		public void setPci(String pci) {
			this.pci = pci;
		}

		public String getTac() {
			return tac;
		}

		public void setTac(String tac) {
			this.tac = tac;
		}
	}

	public static class SignalInfo {
		/**
		 * Same convention as the cell fields: strings, with "N/A" until a reading is stored.
		 */
		private String cdmaRSSI = "N/A";
		private String gsmRSSI = "N/A";
		private String lteRSRP = "N/A";
		private String lteSINR = "N/A";

		public String getCdmaRSSI() {
			return cdmaRSSI;
		}

		public void setCdmaRSSI(String cdmaRSSI) {
			this.cdmaRSSI = cdmaRSSI;
		}

		public String getGsmRSSI() {
			return gsmRSSI;
		}

		public void setGsmRSSI(String gsmRSSI) {
			this.gsmRSSI = gsmRSSI;
		}

		public String getLteRSRP() {
			return lteRSRP;
		}

		public void setLteRSRP(String lteRSRP) {
			this.lteRSRP = lteRSRP;
		}

		public String getLteSINR() {
			return lteSINR;
		}

		public void setLteSINR(String lteSINR) {
			this.lteSINR = lteSINR;
		}
	}

	/**
	 * 资源占用，取自设备信息中最近一次采样的内存占用
	 */
	public class ResConsumeInfo {

		/**
		 * As a non-static inner class, it reads the enclosing instance's deviceInfo on each call,
		 * so the value follows the latest setDeviceInfo without being stored here.
		 */
		public String getRamOccupty() {
			return deviceInfo == null ? "N/A" : deviceInfo.getOccupyRAM();
		}
	}
}
