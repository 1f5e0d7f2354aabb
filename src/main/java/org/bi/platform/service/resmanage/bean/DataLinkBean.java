/*
 * Mutable holder of five String fields with plain accessors. runState is a String rather than an
 * enum, so any text is accepted; every field starts null, and nothing validates or relates them.
 */
package org.bi.platform.service.resmanage.bean;

/**
 * 数据链路
 */
public class DataLinkBean {

	private String dataId;
	private String dataName;
	private String companyId;
	private String runState;
	private String createId;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataName() {
		return dataName;
	}

	public void setDataName(String dataName) {
		this.dataName = dataName;
	}

	public String getCompanyId() {
		return companyId;
	}

	public void setCompanyId(String companyId) {
		this.companyId = companyId;
	}

	public String getRunState() {
		return runState;
	}

	public void setRunState(String runState) {
		this.runState = runState;
	}

	public String getCreateId() {
		return createId;
	}

	public void setCreateId(String createId) {
		this.createId = createId;
	}
}
