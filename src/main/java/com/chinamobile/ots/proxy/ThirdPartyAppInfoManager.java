/*
 * Lazily created singleton holding a concurrent map of connected app records keyed by id. Callers
 * add, look up and remove records; clear empties the map and drops the singleton, so the next
 * getInstance builds a fresh manager with a new, empty map.
 */
package com.chinamobile.ots.proxy;

import java.util.Collection;
import java.util.concurrent.ConcurrentHashMap;

/**
 * ThirdPartyAppInfoManager
 * 管理其它app 连接的 实体类
 */
public class ThirdPartyAppInfoManager {

	private static ThirdPartyAppInfoManager instance = null;
	private ConcurrentHashMap infoMap = null;

	private ThirdPartyAppInfoManager() {
		infoMap = new ConcurrentHashMap();
	}

	/**
	 * 取单例
	 * 
	 * @return
	 */
	public static ThirdPartyAppInfoManager getInstance() {
		if (instance == null) {
			synchronized (ThirdPartyAppInfoManager.class) {
				if (instance == null) {
					instance = new ThirdPartyAppInfoManager();
				}
			}
		}
		return instance;
	}

	/**
	 * 清理
	 */
	public void clear() {
		// A reference to this manager obtained before clear must not be used afterwards, because
		// its map is now null.
		if (infoMap != null) {
			infoMap.clear();
			infoMap = null;
		}
		if (instance != null) {
			instance = null;
		}
	}

	/**
	 * 取得联入的APP 資料
	 * 
	 * @param id
	 * @return
	 */
	public ThirdPartyAppInfo getThirdPartyAppInfo(String id) {
		// Returns null for an unknown id; ConcurrentHashMap rejects null keys, so get, put and
		// remove with a null key or value throw NullPointerException.
		return (ThirdPartyAppInfo) infoMap.get(id);
	}

	/**
	 * 取出所有联入APP 資料
	 * 
	 * @return
	 */
	public Collection getAllThirdPartyAppInfos() {
		// This is a live view of the map, so later puts and removes show through it.
		return infoMap.values();
	}

	/**
	 * 增加一个联入APP資料
	 * 
	 * @param key
	 * @param value
	 */
	public void put(String key, ThirdPartyAppInfo value) {
		infoMap.put(key, value);
	}

	/**
	 * 清除一个联入APP 的資料
	 * 
	 * @param key
	 */
	public void remove(String key) {
		infoMap.remove(key);
	}
}
