package com.chinamobile.ots.eventlogger.type;

/**
 * 通信点信息表.
 */
public class CTPItem {
	/**
	 * 项目编号
	 */
	public static final String PROJECT_CODE = "PROJECT_CODE";
	/**
	 * 省份编号
	 */
	public static final String PROVINCE_CODE = "PROVINCE_CODE";
	/**
	 * 地市编号
	 */
	public static final String CITY_CODE = "CITY_CODE";
	/**
	 * 角色
	 */
	public static final String ROLE = "ROLE";
	/**
	 * PHONE_NUMBER
	 */
	public static final String PHONE_NUMBER = "PHONE_NUMBER";
}
