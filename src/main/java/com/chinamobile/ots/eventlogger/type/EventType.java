package com.chinamobile.ots.eventlogger.type;

/**
 * 事件类型. 用于PageEvent. 系统按照此类型对应的标记进行相应初始化.
 */
public interface EventType {
	/**
	 * 应用开始启动 对应 application的onCreate()
	 */
	String APP_START = "APP_START";
	/**
	 * 页面创建 对应 Activity的onCreate()方法,Fragment的onCreate()方法
	 */
	String PAGE_CREATE = "PAGE_CREATE";
	/**
	 * 页面开始 对应 Activity的onStart()方法
	 */
	String PAGE_START = "PAGE_START";
	/**
	 * 页面恢复 对应 Activity的onResume()方法
	 */
	String PAGE_RESUME = "PAGE_RESUME";
	/**
	 * 页面停止 对应 Activity的onStop()方法
	 */
	String PAGE_STOP = "PAGE_STOP";
	/**
	 * 页面暂停 Activity的onPause()方法
	 */
	String PAGE_PAUSE = "PAGE_PAUSE";
	/**
	 * 页面销毁 对应 Activity的onDestroy()方法
	 */
	String PAGE_DESTROY = "PAGE_DESTROY";
	/**
	 * 页面重启动 对应 Activity的onRestart()方法
	 */
	String PAGE_RESTART = "PAGE_RESTART";
	/**
	 * 页面依附 对应 Fragment的onAttach()方法
	 */
	String PAGE_ATTACH = "PAGE_ATTACH";
	/**
	 * 页面取消依附 对应 Fragment的onDetach()方法
	 */
	String PAGE_DETACH = "PAGE_DETACH";
	/**
	 * 创建界面 对应 Fragment的onCreateView()方法
	 */
	String PAGE_CREATE_VIEW = "PAGE_CREATE_VIEW";
	/**
	 * 页面所依托的activity创建 对应 Fragment的onActivityCreated()方法
	 */
	String PAGE_ACTIVITY_CREATED = "PAGE_ACTIVITY_CREATED";
	/**
	 * 应用退到后台（结束）
	 */
	String APP_END = "APP_END";
	/**
	 * 页面重新接收新意图
	 */
	public static final String PAGE_NEW_INTENT = "PAGE_NEW_INTENT";
}
