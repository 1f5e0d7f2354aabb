/*
 * Mutable holder of three string fields, each with a plain getter and setter. Nothing is validated
 * or defaulted, so unset values are null.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 数据表属性树查询参数
 */
public class DataAttrBean {

	private String dataId;
	private String dataType;
	private String adminId;

	public String getDataId() {
		return dataId;
	}

	public void setDataId(String dataId) {
		this.dataId = dataId;
	}

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getAdminId() {
		return adminId;
	}

	public void setAdminId(String adminId) {
		this.adminId = adminId;
	}
}
