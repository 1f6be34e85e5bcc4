package com.chinamobile.ots.eventlogger.event_attribute;

/**
 * CTP系统扩展属性
 * 
 */
public class CTPItem {
	// 业务统一账号
	public static final String AC_MIGU_ID = "AC_MIGU_ID";

	// 业务统一账号别名
	public static final String AC_GUEST_COOKIE = "AC_GUEST_COOKIE";

	// 业务统一账号关联邮箱
	public static final String AC_EMAIL = "AC_EMAIL";

	// 业务统一账号关联的微信第三方账号
	public static final String AC_3RD_WECHAT = "AC_3RD_WECHAT";

	// 业务统一账号关联的微博第三方账号
	public static final String AC_3RD_WEBO = "AC_3RD_WEBO";

	// 业务统一账号关联的QQ第三方账号
	public static final String AC_3RD_QQ = "AC_3RD_QQ";

	// 用户角色
	public static final String ROLE = "ROLE";

	// 用户所属省分
	public static final String PROVINCE_CODE = "PROVINCE_CODE";

	// 用户所属地市
	public static final String CITY_CODE = "CITY_CODE";

	// 用户手机号
	public static final String PHONE_NUMBER = "PHONE_NUMBER";

	// 用户手机所使用的运营商
	public static final String OPERATOR = "OPERATOR";

	// 用户手机的IMSI
	public static final String IMSI = "IMSI";

	// 生成该日志的项目编码
	public static final String PROJECT_CODE = "PROJECT_CODE";

	// 手机的IMEI
	public static final String IMEI = "IMEI";

	// 到主程序为止的路由IP
	public static final String EXTERNAL_IP = "EXTERNAL_IP";

}
