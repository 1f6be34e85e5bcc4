/*
 * Plain data holder for one node of a synced case tree. subCase holds child nodes, which makes the
 * structure recursive, and every field starts null until set.
 */
package com.chinamobile.ots.saga.synccases.bean;

import java.util.List;

/**
 * 同步用例树中的一个用例
 */
public class SyncCaseBean {

	/** 用例名称 */
	private String name;
	/** 用例ID */
	private String id;
	/** 下载地址 */
	private String url;
	/** 用例类型 */
	private String type;
	/** 上级用例路径 */
	private String parentName;
	/** 子用例，叶子用例为null */
	private List subCase;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getType() {
		return type;
	}

	public void setType(String type) {
		this.type = type;
	}

	public String getParentName() {
		return parentName;
	}

	public void setParentName(String parentName) {
		this.parentName = parentName;
	}

	/**
	 * Returns the stored list itself, so a caller's changes to it show up in this bean.
	 */
	public List getSubCase() {
		return subCase;
	}

	public void setSubCase(List subCase) {
		this.subCase = subCase;
	}
}
