package com.chinamobile.ots.saga.synccases;

import com.chinamobile.ots.saga.synccases.bean.SyncCaseBean;
import com.chinamobile.ots.saga.synccases.bean.SyncConfBean;
import com.chinamobile.ots.saga.synccases.util.ISyncCaseListener;
import com.chinamobile.ots.saga.synccases.util.SyncCaseXMLParser;
import com.chinamobile.ots.saga.synccases.util.SyncCasesDownloadThread;
import com.chinamobile.ots.saga.url.SagaUrl;
import com.chinamobile.ots.saga.util.OTSCTPEncryptionUtil;
import com.chinamobile.ots.util.http.manager.OTSHttpClientManager;
import com.chinamobile.ots.util.log.OTSLog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Default listener for download threads when no other listener is set. Only onFinish does
 * anything, and it just logs the result counts.
 */
public class SyncCaseManager implements ISyncCaseListener{

	private String saveDir = "";
	private List targetCaseIds;
	private ISyncCaseListener listener;
	private String appId = "";

	/**
	 * 返回执行用例的id
	 * @return targetCaseIDs 执行用例的id
	 *
	 */
	public List getTargetCaseIDs() {
		return targetCaseIds;
	}
	
	/**
	 * 设置执行用例的id
	 * @param targetCaseIDs 执行用例的id
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  List<String> caseIDs = new ArrayList<String>();
	 *  caseIDs.add("W");
	 *  syncCaseManager.setTargetCaseIDs(caseIDs);
	 * </pre>
	 *
	 */
	public void setTargetCaseIDs(List targetCaseIDs) {
		this.targetCaseIds = targetCaseIDs;
	}
	
	/**
	 * 设置同步用例监听器回调方法
	 * @param listener  同步用例监听器
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  syncCaseManager.setListener(this);
	 * </pre>
	 *
	 */
	public void setListener(ISyncCaseListener listener) {
		this.listener = listener;
	}

	/**
	 * 返回用例所属的appID
	 * @return appid 所属appID
	 *
	 */
	public String getAppID() {
		return appId;
	}

	/**
	 * 设置用例所属的appID
	 * @param appid 用例所属的appID
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  String appID = "";
	 *  syncCaseManager.setAppID(appID);
	 * </pre>
	 *
	 */
	public void setAppID(String appid) {
		this.appId = appid;
	}

	/**
	 * 创建用例同步请求Url
	 * @return url 用例同步请求Url
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  String downloadUrl = syncCaseManager.createSyncCaseUrl(); 创建用例同步请求Url
	 *  syncCaseManager.doSyncCase(downloadUrl, getSaveDir());    开始同步用例 ,getSaveDir()为用例保存路径
	 * </pre>
	 *
	 */
	public String createSyncCaseUrl() {
		// The URL text comes from SyncConfBean.toString, so its form depends on
		// GlobalConf.DebugCTPType; a type outside 0..3 gives an empty string. An empty appId makes
		// the query fall back to the package name.
		SyncConfBean config = new SyncConfBean();
		config.setIds("all");
		config.setUser(SagaUrl.SyncCasesUrl.USER_SETTING);
		config.setPwd(SagaUrl.SyncCasesUrl.PWD_SETTING);
		config.setAppID(appId);
		config.setRemoteServer(SagaUrl.SyncCasesUrl.SYNCCASE);
		String downloadUrl = config.toString();
		return downloadUrl;
	}
	

	/**
	 * get获取同步用例，不带回调方法
	 * @param url 用例同步请求Url
	 * @param saveDir 用例文件保存路径
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  String downloadUrl = syncCaseManager.createSyncCaseUrl(); 创建用例同步请求Url
	 *  syncCaseManager.doSyncCase(downloadUrl, getSaveDir());    开始同步用例 ,getSaveDir()为用例保存路径
	 * </pre>
	 *
	 */
	public void doSyncCase(String url, String saveDir) {
		doSyncCase(url, saveDir, null);
	}

	/**
	 * get获取同步用例，带回调方法
	 * @param url 用例同步请求Url
	 * @param saveDir 用例文件保存路径
	 * @param listener 请求监听器
	 * <pre>
	 *  用例
	 *  SyncCaseManager syncCaseManager = new SyncCaseManager();
	 *  String downloadUrl = syncCaseManager.createSyncCaseUrl(); 创建用例同步请求Url
	 *  syncCaseManager.doSyncCase(downloadUrl, getSaveDir());    开始同步用例 ,getSaveDir()为用例保存路径
	 * </pre>
	 *
	 */
	public void doSyncCase(String url, String saveDir,
			SyncCaseGetListener listener) {
		// groupCasesByType reads saveDir when the response arrives, so it is set before the
		// request. A second call before the first response changes the directory used by both
		// syncs.
		this.saveDir = saveDir;

		// Only the outgoing request is encoded. The handler gets the plain url because decode
		// needs it to read the response.
		final String newUrl = OTSCTPEncryptionUtil.encodeUrl(url);

		OTSHttpClientManager.getAsyncHttpClient().get(newUrl,
				new SyncCaseGetHandler(this, url, listener));
	}
	

	@Override
	public void onStart(int totalCount) {
		
	}
	

	@Override
	public void onProgress(int finishedPosition, String caseName, String caseID,
			String savePath, boolean success) {
		
	}
	

	/**
	 * The download thread passes the total leaf-case count as the first argument, so
	 * savePathes.size() is the success count here.
	 */
	@Override
	public void onFinish(int totalSuccessCount,
			ArrayList savePathes) {
		OTSLog.e(
				"",
				"111--SyncCaseUtil-onFinish--success->" + savePathes.size()
						+ "--total-->" + totalSuccessCount);
	}
	
	/**
	 * 解析XML
	 * @param response xml配置文件
	 */
	protected List parseXML2CaseBean(String response){
		// Returns null on any parse failure, including when the parser could not create its
		// builder. groupCasesByType turns null into an empty map.
		SyncCaseXMLParser parser = new SyncCaseXMLParser();
		List caseBeans = null;
		
		try {
			caseBeans = parser.doParse(response);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return caseBeans;
	}
	
	/**
	 * Types "0" and "2" go to auto and all others to manual. Both lists become keys mapped to the
	 * same saveDir, and an empty list still becomes a key but yields no cases. Null or empty input
	 * gives an empty map, so the thread reports onStart(0) and then onFinish(0, empty).
	 */
	final HashMap groupCasesByType(List caseBeans) {
		HashMap caseMap = new HashMap();
		
		if(caseBeans != null && caseBeans.size() > 0){
			List auto = new ArrayList();
			List manual = new ArrayList();
			
			//归类用例
			for(int i=0; i<caseBeans.size();i++){
				SyncCaseBean bean = (SyncCaseBean)caseBeans.get(i);
				
				if(bean.getType().equals("0") || bean.getType().equals("2")){
					auto.add(bean);
				}else{
					manual.add(bean);
				}
			}
			
			caseMap.put(auto, saveDir);
			caseMap.put(manual, saveDir);
		}
		
		return caseMap;
	}
	
	/**
	 * 启动下载线程
	 * @param caseMap 归类的用例
	 */
	final void startDownload(HashMap caseMap){
		// The listener field wins over this manager. The SyncCaseGetListener given to doSyncCase
		// never reaches the thread.
		SyncCasesDownloadThread downloadThread = new SyncCasesDownloadThread(
				caseMap, targetCaseIds);;
		if (listener != null) {
			downloadThread.setSyncFinish(listener);
		} else {
			downloadThread.setSyncFinish(this);
		}
		// Returns at once. Downloads and their callbacks run on the new thread.
		downloadThread.start();
	}
	
}
