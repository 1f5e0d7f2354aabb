/*
 * Mutable holder of five String fields with plain getters and setters, all null until set.
 * proIdList is a single String, so any several ids it holds share that one value, and the class
 * neither parses nor checks it.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 维度
 */
public class DimBean {

	private String dimId;
	private String dimName;
	private String companyId;
	private String dbId;
	private String proIdList;

	public String getDimId() {
		return dimId;
	}

	public void setDimId(String dimId) {
		this.dimId = dimId;
	}

	public String getDimName() {
		return dimName;
	}

	public void setDimName(String dimName) {
		this.dimName = dimName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getDbId() {
		return dbId;
	}

	public void setDbId(String dbId) {
		this.dbId = dbId;
	}

	public String getProIdList() {
		return proIdList;
	}

	public void setProIdList(String proIdList) {
		this.proIdList = proIdList;
	}
}
