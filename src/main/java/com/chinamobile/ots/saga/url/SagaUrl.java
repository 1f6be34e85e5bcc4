package com.chinamobile.ots.saga.url;

/*
 * 请谨慎修改该类中的代码
 */
public class SagaUrl {
	/**
	 * 服务器地址设置（host:port）。非空时，代码中写定的服务器地址（http://203.0.113.x[:端口]）在连接时都换成这个地址，路径不变
	 */
	public static String SERVER_ADDRESS_SETTING = "";

	/**
	 * 按服务器地址设置换掉url中写定的服务器地址
	 */
	public static String toServer(String url) {
		// A null url is returned as null, and a null or empty setting returns every url unchanged.
		if (url == null || SERVER_ADDRESS_SETTING == null || SERVER_ADDRESS_SETTING.length() == 0) {
			return url;
		}
		return url.replaceFirst("^http://203\\.0\\.113\\.\\d{1,3}(:\\d+)?", "http://" + SERVER_ADDRESS_SETTING);
	}

	/**
	 * Default host and port of the main server; LoginUrl and the other nested classes read them
	 * when first initialized.
	 */
	public static String IP = "203.0.113.10";
	public static String PORT = "80";
	/**
	 * Report upload host and port, set either directly or parsed from a report server URL.
	 */
	public static String REPORT_UPLOAD_IP = "203.0.113.10";
	public static String REPORT_UPLOAD_PORT = "9000";
	public static String DEVICE_ONLINE_CHECK_SERVER = "http://203.0.113.10/ctp/device/service/loginCase.do";

	/**
	 * Besides IP and PORT, only LoginUrl.LOGIN is rebuilt here; REMOTE_TASK_STATE_UPLOAD and the
	 * URLs in the other nested classes keep their values until their own update methods run.
	 */
	public static void updateIPAndPort(String ip, String port) {
		IP = ip;
		PORT = port;
		LoginUrl.LOGIN = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/service/loginCase.do").toString();
	}
	public static void updateReportIPAndPort(String reportServer){
		if (reportServer!=null&&reportServer.contains("http://")) {
			String serverAddress = reportServer.split("http://")[1];
			String address=serverAddress.split("/")[0];
			String[] split = address.split(":");
			updateReportIPAndPort(split[0], split.length > 1 ? split[1] : "80");
		}
	}
	/**
	 * Overwrites both fields without checking them; the String overload above delegates here.
	 */
	public static void updateReportIPAndPort(String ip, String port) {
		REPORT_UPLOAD_IP = ip;
		REPORT_UPLOAD_PORT = port;
	}

	/**
	 * Stores the whole URL as given, unlike the host-and-port updaters.
	 */
	public static void updateCheckIPAndPort(String checkServer) {
		DEVICE_ONLINE_CHECK_SERVER = checkServer;
	}
	
	/**
	 * Built once when SagaUrl is initialized, from IP and PORT as declared above it;
	 * updateIPAndPort does not touch it.
	 */
	public static String REMOTE_TASK_STATE_UPLOAD = "http://" + IP + ":"+ PORT +"/ctp/device/updateDeviceByJson.do";

	/**
	 * Takes host and port separately and leaves IP and PORT untouched.
	 */
	public static void updateRemoteTaskState(String ip, String port) {
		REMOTE_TASK_STATE_UPLOAD = "http://" + ip + ":" + port + "/ctp/device/updateDeviceByJson.do";
	}

	/**
	 * 用于认证APP用户登陆参数的URL
	 */
	public static class LoginUrl {
		/**
		 * Computed when LoginUrl is first initialized; updateIPAndPort overwrites it with the same
		 * path on the new host and port.
		 */
		public static String LOGIN = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/service/loginCase.do").toString();
	}

	/**
	 * license相关url
	 */
	public static class LicenseUrl {
		/**
		 * Each URL here is fixed from IP and PORT at the moment LicenseUrl is first initialized.
		 * Each has its own update method below that rebuilds it with the same path.
		 */
		public static String LICENSE_INFO_OBTAIN = new StringBuilder("http://")
				.append(IP).append(":")
				.append(PORT).append("/ctp/sagav3/device/getLicenceManage.do?").toString();

		// license申请地址
		public static String LICENSE_APPLY_ADDRESS = new StringBuilder("http://")
				.append(IP).append(":")
				.append(PORT).append("/ctp/service/createLicenseFile.do").toString();
		// 注册-查询归属地
		public static String REGIST_BACK_DEPARTMENT = new StringBuilder("http://")
				.append(IP).append(":")
				.append(PORT).append("/ctp/orginfo/v3/query/querybyloacation.do").toString();
		public static String TEST_REGIST_BACK_DEPARTMENT = new StringBuilder("http://")
				.append(IP).append(":")
				.append(PORT).append("/ctp/orginfo/v3/query/getSecondOrgsByCode.do").toString();
		public static String TEST_SEND_VALIDATE_CODE = new StringBuilder("http://")
				.append(IP).append(":")
				.append(PORT).append("/ctp/orginfo/v3/query/validateCode.do").toString();
		//license获取的url
		public static String LISCENSE_DOWNLOAD_URL = null;
		static {
			// Static initializers run in textual order, so this block replaces the null initial
			// value before any code outside the class can read it.
			LISCENSE_DOWNLOAD_URL = new StringBuilder("http://")
					.append(IP).append(":").append(PORT)
					.append("/ctp/loadLicenseUrl.do").toString();
		}
		/**
		 * Keeps the trailing "?" so callers can append query parameters directly.
		 */
		public static void updateLicenseInfoObtain(String ip,String port){
			LICENSE_INFO_OBTAIN = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/sagav3/device/getLicenceManage.do?").toString();
		}
		public static void updateLicenseApplyAddress(String ip,String port){
			LICENSE_APPLY_ADDRESS = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/service/createLicenseFile.do").toString();
		}
		public static void updateRegistBackDepartment(String ip,String port){
			REGIST_BACK_DEPARTMENT = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/orginfo/v3/query/querybyloacation.do").toString();
		}
		public static void updateTestRegistBackDepartment(String ip,String port){
			TEST_REGIST_BACK_DEPARTMENT = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/orginfo/v3/query/getSecondOrgsByCode.do").toString();
		}
		public static void updateTestSendValidateCode(String ip,String port) {
			TEST_SEND_VALIDATE_CODE = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/orginfo/v3/query/validateCode.do").toString();
		}
		
		public static void updateLicenseDownload(String ip,String port){
			LISCENSE_DOWNLOAD_URL = new StringBuilder("http://")
					.append(ip).append(":")
					.append(port).append("/ctp/loadLicenseUrl.do").toString();
		}
	}

	/**
	 * These are prefixes ending in a query parameter name or type prefix, so the caller appends
	 * the value, e.g. a device model after deviceModel=.
	 */
	public static class ResourceUpdateUrl {
		//test,ctpserver接口
		public static String TESTANDCTPSERVER_PREFIXURL = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/getServerInfo.do?type=").toString();
		public static String DEVICESERVER_PREFIXURL = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/device/findDeviceInfor.do?deviceModel=").toString();
		public static String LICENSEINFO_PREFIXURL = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/orginfo/v3/query/getRootOrgs.do?cmp=").toString();
		/**
		 * Unlike the other prefixes, the initial web and video URLs carry no port, so the HTTP
		 * default port 80 applies; the update methods below add ":" + port.
		 */
		public static String WEB_PREFIXURL = new StringBuilder("http://")
				.append(IP)
				.append("/ctp/sagav3/resource/getGlobalRes.do?type=weblist_")
				.toString();
		public static String VIDEO_PREFIXURL = new StringBuilder("http://")
				.append(IP)
				.append("/ctp/sagav3/resource/getGlobalRes.do?type=videolist_")
				.toString();

		/**
		 * Rebuilds all five prefixes at once with the same host and port; the single-field methods
		 * below change one prefix each.
		 */
		public static void updateResourceUrl(String ip, String port){
			TESTANDCTPSERVER_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/getServerInfo.do?type=").toString();
			DEVICESERVER_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/device/findDeviceInfor.do?deviceModel=").toString();
			LICENSEINFO_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/orginfo/v3/query/getRootOrgs.do?cmp=").toString();
			WEB_PREFIXURL = new StringBuilder("http://")
					.append(ip)
					.append(":").append(port)
					.append("/ctp/sagav3/resource/getGlobalRes.do?type=weblist_")
					.toString();
			VIDEO_PREFIXURL = new StringBuilder("http://")
					.append(ip)
					.append(":").append(port)
					.append("/ctp/sagav3/resource/getGlobalRes.do?type=videolist_")
					.toString();
		}
		
		/**
		 * test地址+ctpserver地址
		 * @param ip
		 * @param port
		 */
		public static void updateTestAndCtpServer(String ip, String port){
			TESTANDCTPSERVER_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/getServerInfo.do?type=").toString();
		}
		
		/**
		 * device地址
		 * @param ip
		 * @param port
		 */
		public static void updateDeviceServer(String ip,String port){
			DEVICESERVER_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/device/findDeviceInfor.do?deviceModel=").toString();
		}
		
		/**
		 * 营业部信息
		 * @param ip
		 * @param port
		 */
		public static void updateLicenseInfo(String ip,String port){
			LICENSEINFO_PREFIXURL = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/orginfo/v3/query/getRootOrgs.do?cmp=").toString();
		}
		/**
		 * 网页拨测更新地址
		 * @param ip
		 * @param port
		 */
		public static void updateWebUrls(String ip, String port){
			// Gives WEB_PREFIXURL the same value updateResourceUrl would, leaving the other
			// prefixes unchanged.
			WEB_PREFIXURL = new StringBuilder("http://")
					.append(ip)
					.append(":").append(port)
					.append("/ctp/sagav3/resource/getGlobalRes.do?type=weblist_")
					.toString();
		}
		/**
		 * 视频拨测更新地址
		 * @param ip
		 * @param port
		 */
		public static void updateVideoUrls(String ip, String port){
			VIDEO_PREFIXURL = new StringBuilder("http://")
					.append(ip)
					.append(":").append(port)
					.append("/ctp/sagav3/resource/getGlobalRes.do?type=videolist_")
					.toString();
		}
	}
	/**
	 * app测试case及测试工具更新接口
	 *
	 */
	public static class SyncCasesUrl {
		/**
		 * Ends in "?" so request parameters can be appended.
		 */
		public static String SYNCCASE = new StringBuilder("http://")
				.append(IP).append(":").append(PORT)
				.append("/ctp/ipauto/getImeiDepartmentFiles.do?").toString();
		/**
		 * 用例同步请求的用户名和密码设置
		 */
		public static String USER_SETTING = "admin";
		public static String PWD_SETTING = "password";
		public static void updateSyncCaseUrl(String ip, String port){
			SYNCCASE = new StringBuilder("http://")
					.append(ip).append(":").append(port)
					.append("/ctp/ipauto/getImeiDepartmentFiles.do?").toString();
		}
	}

	/**
	 * 版本管理URL
	 */
	public static class VersionManagerUrl {
		/**
		 * Fixed host with no update method; toServer can still redirect it because it matches the
		 * 203.0.113.x form.
		 */
		public static String VERSION = "http://203.0.113.20/cgi-bin/checkver_android2.cgi?ver=latest";
	}

	/**
	 * tool详情url
	 */
	public static final String COMMON_TOOL_DETAIL_URL = "http://203.0.113.10:7514/ostore/ots/classification/appDetail.html?packageName=";
	// 百度地理编码查询接口
	public static final String BAUDU_WEB_API_URL = "http://api.map.baidu.com/geocoder/v2/?ak=YOUR_BAIDU_AK&output=json&location=";

	/**
	 * 话机升级URL
	 */
	public static class APKStateUpdateUrl {
		/**
		 * These are final, so no code can reassign them; only toServer can redirect them when a
		 * URL is used.
		 */
		public static final String URL_USERINFO = "http://203.0.113.10:7514/ostore/sagav3/device/getUpdateSoftware.do";
		public static final String URL_GETAPKINFO = "http://203.0.113.10:7514/ostore/sagav3/resource/getGlobalRes.do?type=software_manage";
		public static final String URL_UPDATEAPK = "http://203.0.113.10:7514/ostore/ots/update/updateApps.html";
		public static final String URL_DOWNLOADAPK = "http://203.0.113.10:7514/ostore/ots/classification/index.html";
	}

	/**
	 * MOS相关功能URL
	 */
	public static class MosURL {
		/**
		 * The MOS host and port are final constants, and the two URLs below are built from them
		 * when MosURL is initialized.
		 */
		public static final String MOS_IP = "203.0.113.10";
		public static final String MOS_PORT = "7515";
		public static final String URL_MOSCHECK = "http://"+MosURL.MOS_IP+":"+MosURL.MOS_PORT+"/ctp/getSpecifiedFile";
		
		public static final String URL_MOSCHECK_SCORE = "http://"+MosURL.MOS_IP+":"+MosURL.MOS_PORT+"/ctp/getMOSFilesInfo";
	}
	public static final String FANDQ_URL="http://203.0.113.10:80/ctp/terminal/docs/Q&A_license.txt ";
	//ue网络修复工具下载地址
	public static String UENETWORKREPAIRTOOL = "http://203.0.113.20/OpenTestingSystem/uerepair/1.0/release/uenetworkrepairtool_1.0.0.apk";
}
