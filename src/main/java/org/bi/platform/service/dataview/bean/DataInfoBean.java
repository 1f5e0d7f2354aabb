/*
 * Mutable holder of four string fields and one int, with plain accessors and no validation.
 */
package org.bi.platform.service.dataview.bean;

/**
 * 数据表基本信息
 */
public class DataInfoBean {

	private String dataId;
	private String dataName;
	private String dataType;
	private String createTime;
	/**
	 * Because this is a primitive int, an unset count reads as 0 and cannot be told apart from a
	 * count that was set to zero.
	 */
	private int rowCount;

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

	public String getDataType() {
		return dataType;
	}

	public void setDataType(String dataType) {
		this.dataType = dataType;
	}

	public String getCreateTime() {
		return createTime;
	}

	public void setCreateTime(String createTime) {
		this.createTime = createTime;
	}

	public int getRowCount() {
		return rowCount;
	}

	public void setRowCount(int rowCount) {
		this.rowCount = rowCount;
	}
}
