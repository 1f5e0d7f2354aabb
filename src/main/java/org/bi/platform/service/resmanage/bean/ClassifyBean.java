/*
 * Mutable holder for four String values, each with one getter and one setter; every field starts
 * null until set, and the class neither checks nor relates them.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 数据分类
 */
public class ClassifyBean {

	private String classifyId;
	private String classifyName;
	/**
	 * proIdList is one String, not a collection, so if it carries several ids they share that
	 * single value; nothing here splits or checks it.
	 */
	private String proIdList;
	private String dbId;

	public String getClassifyId() {
		return classifyId;
	}

	public void setClassifyId(String classifyId) {
		this.classifyId = classifyId;
	}

	public String getClassifyName() {
		return classifyName;
	}

	public void setClassifyName(String classifyName) {
		this.classifyName = classifyName;
	}

	public String getProIdList() {
		return proIdList;
	}

	public void setProIdList(String proIdList) {
		this.proIdList = proIdList;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}
}
